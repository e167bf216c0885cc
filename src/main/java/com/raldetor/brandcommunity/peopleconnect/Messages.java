/*
 * Lists messages from ws_message_list.php; rows read msgTitle, msgThumb and msgDate, and a tap
 * opens DispMessageActivity with msgId.
 */
package com.raldetor.brandcommunity.peopleconnect;

/**
 * The representative's messages.
 */
public class Messages extends SectionListActivity {
    public Messages() {
        super(R.string.message, "ws_message_list.php", R.string.urlLink_message, "msgId");
        rows("msgTitle", "msgThumb", "msgDate");
        opens(DispMessageActivity.class, "msgId");
    }
}
