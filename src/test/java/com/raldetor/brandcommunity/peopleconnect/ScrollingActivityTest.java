/*
 * Runs the launcher screen against the test web service. The tests cover the ward-number title and
 * news list it loads, the section grid and language toggle in the menu, share and settings, the
 * message and call buttons, back-to-exit and opening a news row. Most tests begin with launch,
 * which starts the activity from the launcher intent and idles until both loads are done: three
 * news rows and a toolbar title beginning with "Ward". Waiting first keeps later assertions from
 * racing those loads. Tests that count sent messages read service.messages before acting and
 * compare against that baseline.
 */
package com.raldetor.brandcommunity.peopleconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ScrollingActivityTest extends AppTest {

    /** Starts the app from the launcher and waits for the ward number and the news. */
    private ScrollingActivity launch() throws Exception {
        final ScrollingActivity activity = start(launcherIntent());
        final ListView list = activity.findViewById(R.id.listView);
        // Both conditions are needed because the title and the news come from separate loads, and
        // waiting on just one could leave the other unfinished.
        idleUntil(() -> list.getCount() == 3 && activity.toolbar.getTitle().toString().startsWith("Ward"));
        return activity;
    }

    private static String tileLabel(GridView grid, int position) {
        // A tile's label is the textView1 of the view the grid's adapter builds for that position.
        return rowText(grid, position, R.id.textView1);
    }

    @Test
    public void startShowsWardNumberAndNewsRows() throws Exception {
        ScrollingActivity activity = launch();
        assertEquals("Ward No.12", activity.toolbar.getTitle().toString());
        final ListView list = activity.findViewById(R.id.listView);
        assertEquals("Station Road resurfacing begins", rowText(list, 0, R.id.title));
        // Row 1 is the entry with id 2, which other tests open and notify by that id.
        assertEquals("2026-12-03", rowText(list, 1, R.id.date));
        // The second news has no thumbnail; its row, reused for the third, shows that one's.
        View row = list.getAdapter().getView(1, null, list);
        // Built with no convertView, so this is a fresh row for the news without a thumbnail.
        assertEquals(View.GONE, row.findViewById(R.id.thumbnail).getVisibility());
        // Passing the hidden row back as convertView makes the adapter reuse it for row 2. This
        // fails if the adapter hides the thumbnail for a row without one but never sets it back to
        // VISIBLE.
        final ImageView thumb = list.getAdapter().getView(2, row, list).findViewById(R.id.thumbnail);
        assertEquals(View.VISIBLE, thumb.getVisibility());
        // The row's thumbnail is the 160 px wide image that the service serves for this news.
        idleUntil(() -> thumb.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 160);
    }

    @Test
    public void menuShowsAndHidesTheSectionGrid() throws Exception {
        ScrollingActivity activity = launch();
        GridView grid = activity.findViewById(R.id.gridView1);
        // The grid stays hidden until the Menu item is pressed.
        assertEquals(View.GONE, grid.getVisibility());
        shadowOf(activity).clickMenuItem(R.id.menu);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // There are 16 tiles, in the same order as SectionScreensTest.TILES. Position 3 is Videos,
        // hence the video icon.
        assertEquals(16, grid.getCount());
        assertEquals("Biography", tileLabel(grid, 0));
        assertEquals("Voting Details", tileLabel(grid, 15));
        ImageView icon = grid.getAdapter().getView(3, null, grid).findViewById(R.id.imageView1);
        // getCreatedFromResId names the drawable resource the icon was loaded from, so the check
        // does not depend on pixels.
        assertEquals(R.drawable.video_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The same menu item hides the grid again.
        shadowOf(activity).clickMenuItem(R.id.menu);
        assertEquals(View.GONE, grid.getVisibility());
    }

    @Test
    public void langSwitchesTheGridLabels() throws Exception {
        ScrollingActivity activity = launch();
        GridView grid = activity.findViewById(R.id.gridView1);
        // The first switch turns the English grid to Marathi; then each one toggles.
        shadowOf(activity).clickMenuItem(R.id.lang);
        // The language switch changes the toolbar title as well as every tile label.
        assertEquals("पीपल कनेक्ट", activity.toolbar.getTitle().toString());
        assertEquals("जीवनचरित्र", tileLabel(grid, 0));
        assertEquals("मतदान तपशील", tileLabel(grid, 15));
        // A second press switches back to English.
        shadowOf(activity).clickMenuItem(R.id.lang);
        assertEquals("People Connect", activity.toolbar.getTitle().toString());
        assertEquals("Biography", tileLabel(grid, 0));
    }

    @Test
    public void shareOffersTheAppAndSettingOpensSettings() throws Exception {
        ScrollingActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share starts a chooser that wraps the send intent, so the text is read from the
        // chooser's EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Download People Connect App"));

        shadowOf(activity).clickMenuItem(R.id.setting);
        // The settings intent is started too, to check that it opens a working SettingActivity
        // with its own title.
        SettingActivity setting = start(nextStarted());
        assertEquals("Setting", setting.getActionBar().getTitle().toString());
    }

    @Test
    public void messageYesPostsItAsTheStoredUser() throws Exception {
        // A user is stored before launch. The message must then be posted with createdby "u7".
        new DatabaseHandler(app).insertUser("9000000001", "u7");
        ScrollingActivity activity = launch();
        // Baseline taken after launch, so only the message sent below is counted.
        int sent = service.messages.size();
        activity.fabmsg.performClick();
        // The button first shows a confirmation dialog with the prepared text. Nothing is sent
        // until Yes is pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please call me back about a civic problem in our ward.",
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The send runs in the background, so the test waits for its success toast before reading
        // the service's record.
        idleUntil(() -> "Your message has been sent".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(sent + 1, service.messages.size());
        assertEquals("u7", service.messages.get(sent).get("createdby"));
        assertEquals("Please call me back about a civic problem in our ward.", service.messages.get(sent).get("msgDesc"));
        // Messages sent from this button are posted with msgtype "Private".
        assertEquals("Private", service.messages.get(sent).get("msgtype"));
    }

    @Test
    public void messageNoOrOfflineSendsNothing() throws Exception {
        ScrollingActivity activity = launch();
        int sent = service.messages.size();
        activity.fabmsg.performClick();
        // No closes the dialog without sending.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Clears the recorded dialog so that the null check below only sees dialogs opened while
        // offline.
        ShadowAlertDialog.reset();
        goOffline();
        activity.fabmsg.performClick();
        // Offline, the button shows this toast and opens no dialog at all.
        assertEquals("Internet service is not available", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The sleep and the main-looper idle give any background send time to finish before the
        // count is compared.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The count is unchanged after both No and offline, so neither path sent a message.
        assertEquals(sent, service.messages.size());
    }

    @Test
    public void callButtonDialsTheRepresentative() throws Exception {
        ScrollingActivity activity = launch();
        activity.fabcall.performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number dialed is the representative's phone from the data loaded at launch.
        assertEquals("tel:9820012345", dial.getDataString());
    }

    @Test
    public void startedOfflineMessageAndCallWaitForTheRepresentativeAndMessagesStillOpen() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        goOffline();
        ScrollingActivity activity = start(launcherIntent());
        // The saved network is restored after an offline launch, so the clicks below run online
        // without the launch-time loads having succeeded.
        shadowOf(cm).setActiveNetworkInfo(online);
        activity.fabmsg.performClick();
        // Even online, the message button opens no dialog and the call button starts nothing,
        // because launch ran offline.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        activity.fabcall.performClick();
        assertNull(nextStarted());
        shadowOf(activity).clickMenuItem(R.id.menu);
        // Position 5 is the Messages tile, which still opens without the representative's data.
        shadowOf((GridView) activity.findViewById(R.id.gridView1)).performItemClick(5);
        assertEquals(Messages.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() throws Exception {
        ScrollingActivity activity = launch();
        // The clock moves 5 s before the first press and 1 s before the second, so only the second
        // press falls within two seconds of a previous one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        activity.onBackPressed();
        assertEquals("Press back again to close this app", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newsRowOpensThatNews() throws Exception {
        ScrollingActivity activity = launch();
        ListView list = activity.findViewById(R.id.listView);
        // Row 1 holds the news with id 2. A tap from the list passes isNtfc "0", against "1" from
        // a notification.
        shadowOf(list).performItemClick(1);
        Intent detail = nextStarted();
        assertEquals(DispNewsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("NewsId"));
        assertEquals("0", detail.getStringExtra("isNtfc"));
    }
}
