/*
 * Drives the app's messaging service the way the push service does, then checks which
 * notifications it posts and what tapping each one starts. deliver turns alternating key and value
 * strings into a messaging-event intent and runs the service once. posted reads every notification
 * posted so far, and tap finds one by title and returns the intent inside its content
 * PendingIntent. Notifications pile up across deliveries within a test, so a count taken after a
 * second delivery shows whether that delivery posted anything.
 */
package com.raldetor.brandcommunity.peopleconnect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class PushNotificationsTest extends AppTest {

    /** The push service delivers a message by starting the app's messaging service. */
    private void deliver(String... extras) {
        Intent intent = intent(MyFirebaseMessagingService.class, extras);
        // Firebase's messaging service recognizes incoming messages by this action.
        intent.setAction("com.google.firebase.MESSAGING_EVENT");
        // create then startCommand runs the service once, with no flags and start id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private List<Notification> posted() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** The intent that tapping the notification with this title starts. */
    private Intent tap(String title) {
        for (Notification notification : posted()) {
            // The title must match exactly. A notification without a title never matches, since
            // equals with a null argument is false.
            if (title.equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                // getSavedIntent gives the Intent the PendingIntent was built from, which is what
                // a tap would start, without launching anything.
                return shadowOf(notification.contentIntent).getSavedIntent();
            }
        }
        // Throwing here, rather than returning null, makes a missing notification fail with its
        // title in the message.
        throw new AssertionError("no notification titled " + title);
    }

    @Test
    public void dataMessageNotificationOpensTheSectionsScreen() throws Exception {
        // Each row holds the section value that is sent, the screen a tap must open and the extra
        // that must carry the id.
        Object[][] routes = {
                {"News", DispNewsActivity.class, "NewsId"},
                {"event", DispEventActivity.class, "event_id"},
                {"message", DispMessageActivity.class, "msgId"},
                {"gallery", Gallery.class, "gallery_id"},
                {"biography", BioGraphyActivity.class, "bio_id"},
                {"speeches", DispSpeechesActivity.class, "audioid"},
                {"video", DispVideoActivity.class, "VideoId"},
                {"complaint", HelpFeedbackListActivity.class, "shankaid"},
                {"todotask", TODOTASKActivity.class, "todoId"},
                {"media", DispMediaActivity.class, "MediaId"},
                {"helpdesk", HelpDesk.class, "helpdeskId"},
                {"impcontact", ImportantContacts.class, "impcontId"},
        };
        for (Object[] route : routes) {
            // Each title is distinct, so tap finds this delivery's notification even though
            // earlier ones stay posted.
            deliver("from", "server", "section", (String) route[0], "id", "2", "title", "New in " + route[0]);
            Intent opened = tap("New in " + route[0]);
            assertEquals(((Class<?>) route[1]).getName(), opened.getComponent().getClassName());
            assertEquals("2", opened.getStringExtra((String) route[2]));
            // A notification tap passes isNtfc "1", while a tap on an in-app list row passes "0".
            assertEquals("1", opened.getStringExtra("isNtfc"));
        }
        // Twelve deliveries leave twelve notifications, so each route posted exactly one and none
        // replaced another.
        assertEquals(routes.length, posted().size());
    }

    @Test
    public void tappingANewsNotificationShowsThatNews() throws Exception {
        deliver("section", "News", "id", "2", "title", "Health camp");
        final Activity screen = start(tap("Health camp"));
        // The detail screen loads its news in the background. The title is only read once the
        // progress bar is gone.
        idleUntil(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // The title is shown cut to 15 characters followed by "...".
        assertEquals("Free health cam...", text(screen, R.id.txtNewsTitle));
    }

    @Test
    public void jsonNotificationBodyIsRoutedAndOtherBodiesPostNothing() throws Exception {
        // A notification payload whose body is JSON is routed by its section and id, like a data
        // message.
        deliver("notification.title", "Meeting tonight", "notification.body", "{\"section\":\"event\",\"id\":\"1\"}");
        Intent opened = tap("Meeting tonight");
        assertEquals(DispEventActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", opened.getStringExtra("event_id"));

        deliver("notification.title", "Hello", "notification.body", "Hello from the ward");
        // The count stays at one, so the plain-text body posted nothing.
        assertEquals(1, posted().size());
    }

    @Test
    public void dataMessageWithoutTitleNotifiesAndUnknownSectionPostsNothing() {
        deliver("section", "event", "id", "1");
        assertEquals(1, posted().size());
        // There is no title to search by, so the only notification is read by position.
        Intent opened = shadowOf(posted().get(0).contentIntent).getSavedIntent();
        assertEquals(DispEventActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", opened.getStringExtra("event_id"));

        // Sections are matched case-sensitively: "event" routes, but "Event" matches nothing, so
        // the count stays at one.
        deliver("section", "Event", "id", "1", "title", "Meeting");
        assertEquals(1, posted().size());
    }

    @Test
    public void displayMessageBroadcastsTheText() {
        MyFirebaseMessagingService.displayMessage(app, "Registered");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast is the one checked, since earlier ones may already be recorded.
        Intent broadcast = sent.get(sent.size() - 1);
        assertEquals(MyFirebaseMessagingService.DISPLAY_MESSAGE_ACTION, broadcast.getAction());
        assertEquals("Registered", broadcast.getStringExtra("message"));
    }
}
