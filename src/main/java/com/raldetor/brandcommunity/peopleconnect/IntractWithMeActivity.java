package com.raldetor.brandcommunity.peopleconnect;

/**
 * Ways to interact with the representative.
 */
public class IntractWithMeActivity extends SectionListActivity {
    public IntractWithMeActivity() {
        // Default row keys; a notification passes its id under "id".
        super(R.string.interact_with_me, "ws_interact_list.php", R.string.urlLink, "id");
    }
}
