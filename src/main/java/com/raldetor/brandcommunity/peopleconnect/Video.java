/*
 * Lists videos from ws_video_list.php with Video_title, videoThumb and Videodate rows; a tap opens
 * DispVideoActivity with VideoId.
 */
package com.raldetor.brandcommunity.peopleconnect;

/**
 * The videos.
 */
public class Video extends SectionListActivity {
    public Video() {
        super(R.string.video, "ws_video_list.php", R.string.urlLink_videos, "VideoId");
        rows("Video_title", "videoThumb", "Videodate");
        opens(DispVideoActivity.class, "VideoId");
    }
}
