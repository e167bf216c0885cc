/*
 * Lists voting details from ws_voting_list.php by id, with default row keys and no detail screen.
 */
package com.raldetor.brandcommunity.peopleconnect;

/**
 * Voting details.
 */
public class VotingDetails extends SectionListActivity {
    public VotingDetails() {
        super(R.string.voting_details, "ws_voting_list.php", R.string.urlLink, "id");
    }
}
