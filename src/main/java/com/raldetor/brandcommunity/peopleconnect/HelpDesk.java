/*
 * Lists help desk entries from ws_helpdesk_list.php by helpdeskId; taps open nothing.
 */
package com.raldetor.brandcommunity.peopleconnect;

/**
 * The help desk.
 */
public class HelpDesk extends SectionListActivity {
    public HelpDesk() {
        super(R.string.help_desk, "ws_helpdesk_list.php", R.string.urlLink, "helpdeskId");
    }
}
