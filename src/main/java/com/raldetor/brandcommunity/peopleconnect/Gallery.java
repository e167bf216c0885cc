/*
 * Lists gallery entries from ws_gallery_list.php by gallery_id; taps open nothing.
 */
package com.raldetor.brandcommunity.peopleconnect;

/**
 * The photo gallery.
 */
public class Gallery extends SectionListActivity {
    public Gallery() {
        super(R.string.photo, "ws_gallery_list.php", R.string.urlLink, "gallery_id");
    }
}
