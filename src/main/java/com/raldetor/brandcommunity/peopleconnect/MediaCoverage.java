/*
 * Lists media coverage from ws_media_list.php; rows read MediaTitle, MediaThumb and MediaDate, and
 * a tap opens DispMediaActivity with MediaId.
 */
package com.raldetor.brandcommunity.peopleconnect;

/**
 * Media coverage.
 */
public class MediaCoverage extends SectionListActivity {
    public MediaCoverage() {
        super(R.string.media_coverage, "ws_media_list.php", R.string.urlLink_media, "MediaId");
        rows("MediaTitle", "MediaThumb", "MediaDate");
        opens(DispMediaActivity.class, "MediaId");
    }
}
