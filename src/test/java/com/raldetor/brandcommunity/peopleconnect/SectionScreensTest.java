/*
 * Opens each section screen the way the app does and checks what it lists and where its rows lead.
 * TILES pairs every grid tile, in grid order, with its screen class, its action-bar title and the
 * title of its first row. The grid test walks TILES from the launcher's menu. loaded starts a
 * screen and idles until its list holds an expected number of rows and its progress bar is gone,
 * and the row-click, notification-id and bare-intent checks rely on it. The remaining tests cover
 * the offline toast and the speech player's intent.
 */
package com.raldetor.brandcommunity.peopleconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SectionScreensTest extends AppTest {

    /** The grid's screens in tile order, with their first entry's title. */
    static final Object[][] TILES = {
            {BioGraphyActivity.class, "Biography", "Asha Patil, ward representative since 2022"},
            {Gallery.class, "Photo Gallery", "Garden opening"},
            {News.class, "News", "Station Road resurfacing begins"},
            {Video.class, "Videos", "A walk through the ward's new garden"},
            {IntractWithMeActivity.class, "Interact With Me", "Meet the representative every Saturday, 10 to 12"},
            {Messages.class, "Messages", "Greetings for the new year from your representative"},
            {HelpFeedbackListActivity.class, "Complaint / Feedback", "Garbage not collected on Lane 2"},
            {MediaCoverage.class, "Media Coverage", "Daily paper covers the health camp"},
            {TODOTASKActivity.class, "To Do Task", "Repair the street lights on Lane 4"},
            {Speeches.class, "Speeches", "Speech at the ward meeting"},
            {Event.class, "Events", "Ward meeting on the new garden plan"},
            {Social_Buzz.class, "Social Buzz", "The garden opening was shared 300 times"},
            {HelpDesk.class, "Help Desk", "Ward office: 022 2400 1234"},
            {ImportantContacts.class, "Important Contacts", "Civic hospital: 022 2410 0000"},
            {MyProfile.class, "My Profile", "Asha Patil, ward 12"},
            {VotingDetails.class, "Voting Details", "Polling booth: Ward School, room 3"},
    };

    private ListView loaded(Intent intent, final int rows) throws Exception {
        Activity activity = start(intent);
        final ListView list = activity.findViewById(R.id.listView);
        // The row count alone could be reached while loading is still under way. Waiting for the
        // progress bar to be gone too makes sure the screen has finished.
        idleUntil(() -> list.getCount() == rows && activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return list;
    }

    @Test
    public void eachGridTileOpensItsSectionWithItsEntries() throws Exception {
        // A stored user makes the tiles pass U_ID "u7".
        new DatabaseHandler(app).insertUser("9000000001", "u7");
        final ScrollingActivity main = start(launcherIntent());
        // Only the title is awaited, because the grid does not depend on the news list.
        idleUntil(() -> main.toolbar.getTitle().toString().startsWith("Ward"));
        GridView grid = main.findViewById(R.id.gridView1);
        for (int tile = 0; tile < TILES.length; tile++) {
            // The menu is reopened on each pass, because clicking a tile hides the grid, as
            // checked just below.
            shadowOf(main).clickMenuItem(R.id.menu);
            shadowOf(grid).performItemClick(tile);
            assertEquals(View.GONE, grid.getVisibility());
            Intent intent = nextStarted();
            assertEquals(((Class<?>) TILES[tile][0]).getName(), intent.getComponent().getClassName());
            // Every tile but the gallery's hands on the stored user; Messages also gets is_admin.
            assertEquals(tile == 1 ? null : "u7", intent.getStringExtra("U_ID"));
            // Only the Messages tile, position 5, passes is_admin, and its value is "0".
            assertEquals(tile == 5 ? "0" : null, intent.getStringExtra("is_admin"));
            Activity section = start(intent);
            final ListView list = section.findViewById(R.id.listView);
            // Sections hold different numbers of entries, so any row at all counts as loaded.
            idleUntil(() -> list.getCount() > 0);
            assertEquals(TILES[tile][1], section.getActionBar().getTitle().toString());
            assertEquals(TILES[tile][2], rowText(list, 0, R.id.title));
        }
    }

    @Test
    public void aRowOpensItsDetailScreenOnThatEntry() throws Exception {
        // Each row holds the list screen, the extra that carries the clicked entry's id and the
        // detail screen it must open.
        Object[][] details = {
                {News.class, "NewsId", DispNewsActivity.class},
                {Event.class, "event_id", DispEventActivity.class},
                {MediaCoverage.class, "MediaId", DispMediaActivity.class},
                {Messages.class, "msgId", DispMessageActivity.class},
                {Video.class, "VideoId", DispVideoActivity.class},
                {TODOTASKActivity.class, "taskId", DispToDoTaskActivity.class},
                {Speeches.class, "audioid", DispSpeechesActivity.class},
        };
        for (Object[] detail : details) {
            // News lists three entries and every other section here lists two. In each case row 1
            // is the entry with id 2.
            ListView list = loaded(intent((Class<?>) detail[0], "isNtfc", "0"), detail[0] == News.class ? 3 : 2);
            String secondTitle = rowText(list, 1, R.id.title);
            shadowOf(list).performItemClick(1);
            Intent intent = nextStarted();
            assertEquals(((Class<?>) detail[2]).getName(), intent.getComponent().getClassName());
            assertEquals("2", intent.getStringExtra((String) detail[1]));
            assertEquals("0", intent.getStringExtra("isNtfc"));
            final Activity screen = start(intent);
            // Detail titles may be cut and end in "...". That suffix is stripped, and the row's
            // full title must start with what remains, so "Free health cam..." is checked as "Free
            // health cam".
            idleUntil(() -> secondTitle.startsWith(text(screen, R.id.txtNewsTitle).replace("...", "")));
        }
    }

    @Test
    public void aNotificationIdListsThatEntryAlone() throws Exception {
        // Each row holds the screen, the extra naming the notified entry and the title of entry 2.
        Object[][] notified = {
                {Gallery.class, "gallery_id", "Health camp"},
                {HelpFeedbackListActivity.class, "shankaid", "Low water pressure in Block B"},
                {TODOTASKActivity.class, "todoId", "Clean the drain"},
                {HelpDesk.class, "helpdeskId", "Water complaints: 022 2400 5678"},
                {ImportantContacts.class, "impcontId", "Police station: 100"},
        };
        for (Object[] n : notified) {
            // With an id and isNtfc "1", the screen lists exactly one row, the notified entry.
            ListView list = loaded(intent((Class<?>) n[0], (String) n[1], "2", "isNtfc", "1"), 1);
            assertEquals(n[2], rowText(list, 0, R.id.title));
        }
        // Biography only needs to list one entry, for id 1; its title is not checked.
        loaded(intent(BioGraphyActivity.class, "bio_id", "1", "isNtfc", "1"), 1);
        // Started with no extras at all, as DispNewsActivity's Back starts it, News lists everything.
        loaded(new Intent(app, News.class), 3);
    }

    @Test
    public void offlineSectionShowsTheToastAndNoRows() throws Exception {
        goOffline();
        // Started with no extras while offline.
        Activity activity = start(intent(Event.class));
        assertEquals("Internet service is not available", ShadowToast.getTextOfLatestToast());
        // The list stays empty, so no cached or partial rows are shown.
        assertEquals(0, ((ListView) activity.findViewById(R.id.listView)).getCount());
    }

    @Test
    public void speechShowsAndItsPlayButtonStartsThePlayer() throws Exception {
        final Activity activity = start(intent(DispSpeechesActivity.class, "audioid", "1", "isNtfc", "1"));
        // Waits for the background load to fill in the title before reading the description.
        idleUntil(() -> text(activity, R.id.txtNewsTitle).equals("Speech at the ward meeting"));
        assertEquals("The representative on the garden plan and the water supply.", text(activity, R.id.txtDescription));
        activity.findViewById(R.id.btnPlay).performClick();
        Intent player = nextStarted();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        // Play hands the speech's audio URL to any app that can view audio, rather than playing it
        // in the screen.
        assertEquals("http://localhost:18089/speech1.wav", player.getDataString());
        assertEquals("audio/*", player.getType());
        // Back from the speech starts the Speeches list and finishes this screen.
        activity.onBackPressed();
        assertEquals(Speeches.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
