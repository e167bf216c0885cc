/*
 * Drives the six detail screens against the WebService that AppTest starts, each described by a
 * Screen. open starts a screen with an id and isNtfc and waits for its progress bar to hide.
 * openSaved also waits until the entry's image file on external storage matches the served bytes.
 * The tests cover loading and saving, likes that the service keeps, unknown ids and offline
 * starts, both share buttons, the full-size image, the message's dial link, the video player and
 * the return path after a notification.
 */
package com.raldetor.brandcommunity.peopleconnect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import webservice.WebService;

public class DetailScreensTest extends AppTest {

    /** One detail screen, the entry that it opens on and the list screens that it names. */
    static class Screen {
        /**
         * type is the screen to start and key is the extra name it reads the entry id from; title
         * and description are the expected texts of entry 1.
         */
        final Class<? extends Activity> type;
        final String key, title, description, thumb;
        /**
         * base is the image base string resource and thumb is the file served for entry 1; the
         * full-size address is base's string followed by thumb.
         */
        final int base;
        /**
         * The list screen that up or back must start after a notification.
         */
        final Class<?> up;

        Screen(Class<? extends Activity> type, String key, String title, String description, int base, String thumb,
               Class<?> up) {
            this.type = type;
            this.key = key;
            this.title = title;
            this.description = description;
            this.base = base;
            this.thumb = thumb;
            this.up = up;
        }
    }

    /**
     * Also the first element of SCREENS.
     */
    static final Screen NEWS = new Screen(DispNewsActivity.class, "NewsId", "Station Road resurfacing begins",
            "Work on Station Road starts on Monday and will take two weeks. Please use Market Lane meanwhile.",
            R.string.urlLink_news, "road.png", News.class);
    /**
     * Order matters: the tests take index 3 as the message screen and index 5 as the video screen,
     * and the image-tap test skips the last element.
     */
    static final Screen[] SCREENS = {
            NEWS,
            new Screen(DispEventActivity.class, "event_id", "Ward meeting on the new garden plan",
                    "All residents are invited to the community hall on 20 December at 6 pm.",
                    R.string.urlLink_event, "meeting.png", Event.class),
            new Screen(DispMediaActivity.class, "MediaId", "Daily paper covers the health camp",
                    "The morning paper wrote about last month's health camp and its 400 patients.",
                    R.string.urlLink_media, "camp.png", MediaCoverage.class),
            new Screen(DispMessageActivity.class, "msgId", "Greetings for the new year from your representative",
                    "Thank you for your support this year. My office is always open to you.",
                    R.string.urlLink_message, "park.png", Messages.class),
            new Screen(DispToDoTaskActivity.class, "taskId", "Repair the street lights on Lane 4",
                    "Six street lights on Lane 4 are out; the electricity department has been asked to repair them.",
                    R.string.urlLink_todo, "road.png", TODOTASKActivity.class),
            new Screen(DispVideoActivity.class, "VideoId", "A walk through the ward's new garden",
                    "See the garden that opened last month.",
                    R.string.urlLink_videos, "park.png", Video.class),
    };

    private Activity open(Screen screen, String id, String isNtfc) throws Exception {
        // isNtfc is passed as given; with "1", up and back must start screen.up.
        final Activity activity = start(intent(screen.type, screen.key, id, "isNtfc", isNtfc));
        final View progress = activity.findViewById(R.id.progressBar);
        // Waits until the progress bar is GONE again, within AppTest's ten-second limit.
        idleUntil(() -> progress.getVisibility() == View.GONE);
        return activity;
    }

    /** Opens the screen on entry 1 and waits until its image is saved whole. */
    private Activity openSaved(Screen screen) throws Exception {
        Activity activity = open(screen, "1", "0");
        final File saved = savedImage(screen);
        final byte[] served = served(screen.thumb);
        // Lengths are compared first, so the byte comparison does not run on a file that is still
        // being written; equal sizes must then also match byte for byte.
        idleUntil(() -> saved.length() == served.length);
        assertArrayEquals(served, Files.readAllBytes(saved.toPath()));
        return activity;
    }

    private static File savedImage(Screen screen) {
        // The file name is the full entry title plus .png under Connect People/pictures, e.g.
        // Station Road resurfacing begins.png for NEWS.
        return new File(Environment.getExternalStorageDirectory(), "Connect People/pictures/" + screen.title + ".png");
    }

    private static byte[] served(String file) throws Exception {
        // Reads the same file the service sends, from the files resources next to the WebService
        // class.
        return WebService.class.getResourceAsStream("files/" + file).readAllBytes();
    }

    private static void waitForImage(final ImageView image) throws Exception {
        // The service's images are 160 px wide; the placeholder is not.
        idleUntil(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 160);
    }

    private Intent sharedIntent() {
        // The share buttons start a chooser, and the intent actually shared travels inside it as
        // EXTRA_INTENT.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void openingShowsTheEntryAndSavesItsImage() throws Exception {
        for (Screen screen : SCREENS) {
            Activity activity = openSaved(screen);
            // Titles show their first 15 characters plus "...", e.g. "Station Road re..." for
            // NEWS.
            assertEquals(screen.title.substring(0, 15) + "...", text(activity, R.id.txtNewsTitle));
            assertEquals(screen.description, text(activity, R.id.txtDescription));
            // Any whole number passes here, because the count's value is not fixed.
            assertTrue(text(activity, R.id.txtlike).matches("\\d+"));
            waitForImage(activity.findViewById(R.id.imgDetailImage));
        }
    }

    @Test
    public void likeRaisesTheCountAndTheServiceKeepsIt() throws Exception {
        for (Screen screen : SCREENS) {
            final Activity activity = open(screen, "1", "0");
            final int likes = Integer.parseInt(text(activity, R.id.txtlike));
            activity.findViewById(R.id.btnlike1).performClick();
            // Waits for the screen's own count to show one more than before.
            idleUntil(() -> text(activity, R.id.txtlike).equals("" + (likes + 1)));
            // A fresh screen on the same entry must show the raised count, which proves that the
            // service stored the like.
            assertEquals("" + (likes + 1), text(open(screen, "1", "0"), R.id.txtlike));
        }
    }

    @Test
    public void unknownEntryOrOfflineLeavesTheScreenEmpty() throws Exception {
        for (Screen screen : SCREENS) {
            // The service does not know entry 99, so nothing fills the title.
            Activity activity = open(screen, "99", "0");
            assertEquals("", text(activity, R.id.txtNewsTitle));
            activity.findViewById(R.id.btnlike1).performClick();
            // Gives any background reply to the like 300 ms, then runs the main looper so that a
            // late update would show before the check.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("", text(activity, R.id.txtlike));
        }
        // Offline nothing loads; a like that the service still takes leaves the unknown count empty.
        goOffline();
        for (Screen screen : SCREENS) {
            Activity activity = start(intent(screen.type, screen.key, "1", "isNtfc", "0"));
            // Each offline start shows this toast instead of loading.
            assertEquals("Internet service is not available", ShadowToast.getTextOfLatestToast());
            assertEquals("", text(activity, R.id.txtNewsTitle));
            activity.findViewById(R.id.btnlike1).performClick();
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("", text(activity, R.id.txtlike));
        }
    }

    @Test
    public void shareCarriesTitleTextAndSavedImage() throws Exception {
        for (Screen screen : SCREENS) {
            Activity activity = openSaved(screen);
            activity.findViewById(R.id.btnshare).performClick();
            Intent share = sharedIntent();
            // The subject is the truncated title that the screen displays.
            assertEquals(text(activity, R.id.txtNewsTitle), share.getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString());
            // The text starts with the full, untruncated title, then a blank line, then the
            // description.
            assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith(screen.title + "\n\n" + screen.description));
            assertEquals(Uri.parse("file:///" + savedImage(screen).getPath()), share.getParcelableExtra(Intent.EXTRA_STREAM));

            activity.findViewById(R.id.btnshare_text).performClick();
            share = sharedIntent();
            // The text-only button sends the description first and no stream.
            assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith(screen.description + "\n\n"));
            assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void tappingTheImageShowsItFullSize() throws Exception {
        // DispVideoActivity sets no listener on its image.
        for (int i = 0; i < SCREENS.length - 1; i++) {
            Screen screen = SCREENS[i];
            open(screen, "1", "0").findViewById(R.id.imgDetailImage).performClick();
            Intent full = nextStarted();
            // The full-size screen receives base's string followed by thumb as its description
            // extra.
            assertEquals(app.getString(screen.base) + screen.thumb, full.getStringExtra("description"));
            // Starts that intent as the system would and waits for the full 160 px bitmap.
            waitForImage(start(full).findViewById(R.id.imgDetailImage));
        }
    }

    @Test
    public void messageShowsItsAuthorAndDialsTheirNumber() throws Exception {
        // SCREENS[3] is the messages screen.
        Activity activity = open(SCREENS[3], "1", "0");
        // The author's name and mobile number come from entry 1. Tapping the number opens the
        // dialer with it filled in, which does not place a call.
        assertEquals("Added By: Asha Patil", text(activity, R.id.txtUser));
        assertEquals("Mob. 9820012345", text(activity, R.id.txtMob));
        activity.findViewById(R.id.txtMob).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9820012345", dial.getDataString());
    }

    @Test
    public void videoButtonPlaysTheVideo() throws Exception {
        // SCREENS[5] is the video screen; its myFAB button starts YoutubeActivity with the video
        // address in vedio.
        open(SCREENS[5], "1", "0").findViewById(R.id.myFAB).performClick();
        Intent player = nextStarted();
        assertEquals("http://localhost:18089/ward-walk.html", player.getStringExtra("vedio"));
        WebView web = start(player).findViewById(R.id.webView);
        // The player screen must load that same address into its WebView.
        assertEquals("http://localhost:18089/ward-walk.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void upOrBackAfterANotificationOpensTheList() throws Exception {
        for (Screen screen : SCREENS) {
            // With isNtfc "1", up must start screen.up and finish the detail screen.
            Activity activity = open(screen, "1", "1");
            shadowOf(activity).clickMenuItem(android.R.id.home);
            assertEquals(screen.up.getName(), nextStarted().getComponent().getClassName());
            assertTrue(activity.isFinishing());

            activity = open(screen, "1", "1");
            // Back must take the same path as up.
            activity.onBackPressed();
            assertEquals(screen.up.getName(), nextStarted().getComponent().getClassName());

            // With isNtfc "0", up only finishes the screen and starts nothing.
            activity = open(screen, "1", "0");
            shadowOf(activity).clickMenuItem(android.R.id.home);
            assertNull(nextStarted());
            assertTrue(activity.isFinishing());
        }
    }
}
