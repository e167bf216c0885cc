/*
 * Lists complaints from ws_complaint_list.php, keyed by shankaid, with default row keys and no
 * detail screen.
 */
package com.raldetor.brandcommunity.peopleconnect;

/**
 * Complaints and feedback.
 */
public class HelpFeedbackListActivity extends SectionListActivity {
    public HelpFeedbackListActivity() {
        super(R.string.feedback, "ws_complaint_list.php", R.string.urlLink, "shankaid");
    }
}
