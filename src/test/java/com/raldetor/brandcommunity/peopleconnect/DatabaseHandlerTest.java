/*
 * Checks DatabaseHandler's user table: two inserts read back in insertion order with their U_IDs,
 * countUser reports 2, and deleteUnits empties both the count and getUser's list.
 */
package com.raldetor.brandcommunity.peopleconnect;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class DatabaseHandlerTest extends AppTest {

    @Test
    public void storesReadsCountsAndDeletesUsers() {
        DatabaseHandler db = new DatabaseHandler(app);
        db.insertUser("9000000001", "u1");
        db.insertUser("9000000002", "u2");
        List<ModelUserDonor> users = db.getUser();
        assertEquals(2, users.size());
        assertEquals("u1", users.get(0).getU_ID());
        assertEquals("u2", users.get(1).getU_ID());
        assertEquals(2, db.countUser());
        db.deleteUnits();
        assertEquals(0, db.countUser());
        assertEquals(0, db.getUser().size());
    }
}
