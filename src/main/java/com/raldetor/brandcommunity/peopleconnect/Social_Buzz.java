/*
 * Lists social posts from ws_socialbuzz_list.php by id; rows use the default keys and taps open
 * nothing.
 */
package com.raldetor.brandcommunity.peopleconnect;

/**
 * Social media posts.
 */
public class Social_Buzz extends SectionListActivity {
    public Social_Buzz() {
        super(R.string.social_buzz, "ws_socialbuzz_list.php", R.string.urlLink, "id");
    }
}
