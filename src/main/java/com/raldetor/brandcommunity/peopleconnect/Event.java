/*
 * Lists events from ws_event_list.php with heading, ethumb and edate rows; a tap opens
 * DispEventActivity with event_id.
 */
package com.raldetor.brandcommunity.peopleconnect;

/**
 * The events.
 */
public class Event extends SectionListActivity {
    public Event() {
        super(R.string.events, "ws_event_list.php", R.string.urlLink_event, "event_id");
        rows("heading", "ethumb", "edate");
        opens(DispEventActivity.class, "event_id");
    }
}
