/*
 * Lists biography entries from ws_biography_list.php, keyed by bio_id; rows use the default keys
 * and taps open nothing.
 */
package com.raldetor.brandcommunity.peopleconnect;

/**
 * The representative's biography.
 */
public class BioGraphyActivity extends SectionListActivity {
    public BioGraphyActivity() {
        super(R.string.biography, "ws_biography_list.php", R.string.urlLink, "bio_id");
    }
}
