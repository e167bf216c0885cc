/*
 * Lists contacts from ws_impcontact_list.php, keyed by impcontId, with default row keys and no
 * detail screen.
 */
package com.raldetor.brandcommunity.peopleconnect;

/**
 * Important contacts.
 */
public class ImportantContacts extends SectionListActivity {
    public ImportantContacts() {
        super(R.string.important_contacts, "ws_impcontact_list.php", R.string.urlLink, "impcontId");
    }
}
