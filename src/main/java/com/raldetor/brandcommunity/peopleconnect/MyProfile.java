/*
 * Lists profile entries from ws_profile_list.php by id, with default row keys and no detail
 * screen.
 */
package com.raldetor.brandcommunity.peopleconnect;

/**
 * The representative's profile.
 */
public class MyProfile extends SectionListActivity {
    public MyProfile() {
        super(R.string.my_profile, "ws_profile_list.php", R.string.urlLink, "id");
    }
}
