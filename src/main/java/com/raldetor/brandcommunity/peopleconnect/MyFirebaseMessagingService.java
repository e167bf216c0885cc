/*
 * Receives Firebase Cloud Messaging pushes and turns each one into a system notification that
 * opens the screen for a content section. onMessageReceived reads a section and an id from two
 * independent places: the notification body, parsed as JSON, and the data payload. Each place that
 * yields both values calls sendNotification on its own, so a push carrying both can post two
 * notifications. sendNotification maps the section string to an activity class and an extra key,
 * wraps the launch intent in a PendingIntent, and posts the built notification under a random id.
 * displayMessage is a separate helper that broadcasts a text string and shares only the two
 * constants with the rest of the class.
 */
package com.raldetor.brandcommunity.peopleconnect;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

import org.json.JSONObject;
import org.json.JSONTokener;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Action string that displayMessage broadcasts under; a receiver must register an intent
     * filter for exactly this value to get the text.
     */
    public static final String DISPLAY_MESSAGE_ACTION = "com.raldetor.brandcommunity.peopleconnect.DISPLAY_MESSAGE";

    /**
     * Extra key under which displayMessage stores the text on the broadcast intent.
     */
    public static final String EXTRA_MESSAGE = "message";

    public static final String SENDER_ID = "YOUR_SENDER_ID";

    /**
     * Entry point for every incoming push. The notification branch and the data branch run one
     * after the other with no else, so a failure in the first never stops the second.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // These defaults are empty rather than null, so the data branch still passes a non-null
        // title to setContentTitle when the payload has no "title" key.
        String msg = "";
        String title = "";
        String  id="";
        String section ="" ;

        Log.d("remoteMessage", "From: " + remoteMessage.getFrom());

        // getNotification() returns null when the push carries only a data payload; in that case
        // only the data branch below can post anything.
        if (remoteMessage.getNotification() != null) {
            Log.d("FCM", "Notification Message Body: " + remoteMessage.getNotification().getBody());

            // The body is expected to be JSON text such as {"section":"event","id":"42"}, not
            // readable message text.
            msg = remoteMessage.getNotification().getBody();

            String sectionType = "";
            String dataId = "";
            String mTitle = "";

            JSONObject finalResult = null;
            // Invalid JSON or a missing "section" or "id" key throws inside this block. The catch
            // only logs it, so this branch posts nothing in that case.
            try {
                // notification body is a JSON object carrying section and id
                final JSONTokener je = new JSONTokener(msg);
                finalResult = new JSONObject(je);

                // JSONObject.getString throws JSONException when the key is absent, which sends
                // control straight to the catch below and skips sendNotification.
                sectionType = finalResult.getString("section");
                dataId = finalResult.getString("id");
                // The title comes from the notification part itself, not from the JSON in the
                // body.
                mTitle = remoteMessage.getNotification().getTitle();

                Log.i("finalResult", "=: " + finalResult.toString());

                // id, section and title are the outer locals, which are only filled in the data
                // branch, so here they still log as empty strings.
                Log.d("MSG11", "=>" + id + "+"+section+ "MSG"+msg+"title=>"+title);

                // The service itself is the Context passed in; sendNotification needs it to get
                // the NotificationManager and build the intents.
                sendNotification(MyFirebaseMessagingService.this, mTitle, sectionType, dataId);

            } catch (final Exception e) {
                e.printStackTrace();
                Log.i("Exception", "Json Response :" + e.getMessage());
            }

        }
        // Both "section" and "id" must be present in the data map, or this branch does nothing.
        if (remoteMessage.getData().containsKey("section")) {
            if ((remoteMessage.getData().containsKey("id"))) {
                Log.d("PostTXT ID", remoteMessage.getData().get("section").toString());
                Log.d("PostTXT Title", remoteMessage.getData().get("id").toString());

                id = remoteMessage.getData().get("id").toString();
                section = remoteMessage.getData().get("section").toString();
                // Only section and id are required; without "title" the title stays "".
                if (remoteMessage.getData().containsKey("title")) {
                    title = remoteMessage.getData().get("title").toString();
                }


                // This second call is independent of the one at 66, so a push with a JSON
                // notification body and a data payload can produce two notifications.
                sendNotification(MyFirebaseMessagingService.this, title, section, id);

            }
        }
    }


    /**
     * Picks the target screen by comparing section with exact, case-sensitive equals. "News" is
     * capitalised and the other values are lower case, so "news" matches nothing. A null section
     * throws NullPointerException at the first comparison. The branches differ only in the
     * activity class, the extra key that carries the id, and the ticker and content text. Every
     * branch also sets "isNtfc" to "1".
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private static void sendNotification(Context mContext, String title, String section, String id) {
        Intent notificationIntent = null;
        NotificationCompat.Builder notificationBuilder = null;


        PendingIntent pendingIntent = null;
        // Cast to int at each PendingIntent.getActivity call, which keeps only the low 32 bits of
        // the milliseconds. It becomes the request code, so pushes received at different times get
        // distinct PendingIntents. With flags 0, a request code and intent matching an existing
        // PendingIntent would reuse it and keep its old extras, for example an earlier id.
        long when = System.currentTimeMillis(); // notification time
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The default notification ringtone is set on whichever builder is chosen below.
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (section.equals("News"))
        {
            notificationIntent = new Intent(mContext, DispNewsActivity.class);
            // id is already a String, so the concatenation with "" changes nothing.
            notificationIntent.putExtra("NewsId", "" + id);
            notificationIntent.putExtra("isNtfc", "1");
            // If the target activity is already in the task, CLEAR_TOP finishes the activities
            // above it and SINGLE_TOP delivers the intent to the existing instance rather than
            // starting a new one.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Flags 0 means no FLAG_UPDATE_CURRENT, so the distinct request code from 101 keeps
            // each notification's extras separate.
            pendingIntent = PendingIntent.getActivity(mContext,
                    (int) when, notificationIntent, 0);
            // setAutoCancel(true) removes the notification when tapped, and setOngoing(false) lets
            // the user swipe it away.
            notificationBuilder = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker("People-Connect - New News Added")
                    .setContentTitle(title)
                    .setContentText("New News") // message for notification
                    .setAutoCancel(true) // clear notification after click
                    .setOngoing(false)
                    .setSubText("People-Connect")
                    .setSound(defaultSound)
                    .setContentIntent(pendingIntent);
        }

        else if (section.equals("event"))
        {
            Log.d("section", "=: " +section + "ID"+id );
            notificationIntent = new Intent(mContext, DispEventActivity.class);
            notificationIntent.putExtra("event_id", "" + id);
            notificationIntent.putExtra("isNtfc", "1");
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(mContext,
                    (int) when, notificationIntent, 0);
            notificationBuilder = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker("People-Connect - New Event Added")
                    .setContentTitle(title)
                    .setContentText("New Event") // message for notification
                    .setAutoCancel(true) // clear notification after click
                    .setOngoing(false)
                    .setSubText("People-Connect")
                    .setSound(defaultSound)
                    .setContentIntent(pendingIntent);
        }
        else if (section.equals("message"))
        {
            Log.d("section", "=: " +section + "ID"+id );
            notificationIntent = new Intent(mContext, DispMessageActivity.class);
            notificationIntent.putExtra("msgId", "" + id);
            notificationIntent.putExtra("isNtfc", "1");
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(mContext,
                    (int) when, notificationIntent, 0);
            notificationBuilder = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker("People-Connect - New Message Added")
                    .setContentTitle(title)
                    .setContentText("New Message") // message for notification
                    .setAutoCancel(true) // clear notification after click
                    .setOngoing(false)
                    .setSubText("People-Connect")
                    .setSound(defaultSound)
                    .setContentIntent(pendingIntent);
        }
        else if (section.equals("gallery"))
        {
            Log.d("section", "=: " +section + "ID"+id );
            // The gallery branch opens Gallery and passes the id as "gallery_id".
            notificationIntent = new Intent(mContext, Gallery.class);
            notificationIntent.putExtra("gallery_id", "" + id);
            notificationIntent.putExtra("isNtfc", "1");
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(mContext,
                    (int) when, notificationIntent, 0);
            notificationBuilder = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker("People-Connect - New Photos Added")
                    .setContentTitle(title)
                    .setContentText("New Gallery") // message for notification
                    .setAutoCancel(true) // clear notification after click
                    .setOngoing(false)
                    .setSubText("People-Connect")
                    .setSound(defaultSound)
                    .setContentIntent(pendingIntent);
        }
        else if (section.equals("biography"))
        {
            Log.d("section", "=: " + section + "ID" + id);
            // The biography branch opens BioGraphyActivity and passes the id as "bio_id".
            notificationIntent = new Intent(mContext, BioGraphyActivity.class);
            notificationIntent.putExtra("bio_id", "" + id);
            notificationIntent.putExtra("isNtfc", "1");
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(mContext,
                    (int) when, notificationIntent, 0);
            notificationBuilder = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker("People-Connect - New Content Added")
                    .setContentTitle(title)
                    .setContentText("New Biography") // message for notification
                    .setAutoCancel(true) // clear notification after click
                    .setOngoing(false)
                    .setSubText("People-Connect")
                    .setSound(defaultSound)
                    .setContentIntent(pendingIntent);

        }
        else if (section.equals("speeches"))
        {
            Log.d("section", "=: " +section + "ID"+id );
            notificationIntent = new Intent(mContext, DispSpeechesActivity.class);
            notificationIntent.putExtra("audioid", "" + id);
            notificationIntent.putExtra("isNtfc", "1");
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(mContext,
                    (int) when, notificationIntent, 0);
            notificationBuilder = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker("People-Connect - New Speeches Added")
                    .setContentTitle(title)
                    .setContentText("New Speeches") // message for notification
                    .setAutoCancel(true) // clear notification after click
                    .setOngoing(false)
                    .setSubText("People-Connect")
                    .setSound(defaultSound)
                    .setContentIntent(pendingIntent);
        }
        else if (section.equals("video"))
        {
            Log.d("section", "=: " +section + "ID"+id );
            notificationIntent = new Intent(mContext, DispVideoActivity.class);
            notificationIntent.putExtra("VideoId", "" + id);
            notificationIntent.putExtra("isNtfc", "1");
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(mContext,
                    (int) when, notificationIntent, 0);
            notificationBuilder = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker("People-Connect - New Video Added")
                    .setContentTitle(title)
                    .setContentText("New Video") // message for notification
                    .setAutoCancel(true) // clear notification after click
                    .setOngoing(false)
                    .setSubText("People-Connect")
                    .setSound(defaultSound)
                    .setContentIntent(pendingIntent);
        }
        else if (section.equals("complaint"))
        {
            Log.d("section", "=: " +section + "ID"+id );
            // The complaint section opens HelpFeedbackListActivity and passes the id under the key
            // "shankaid".
            notificationIntent = new Intent(mContext, HelpFeedbackListActivity.class);
            notificationIntent.putExtra("shankaid", "" + id);
            notificationIntent.putExtra("isNtfc", "1");
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(mContext,
                    (int) when, notificationIntent, 0);
            notificationBuilder = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker("People-Connect - New Complaint Added")
                    .setContentTitle(title)
                    .setContentText("New Complaint/Feedback") // message for notification
                    .setAutoCancel(true) // clear notification after click
                    .setOngoing(false)
                    .setSubText("People-Connect")
                    .setSound(defaultSound)
                    .setContentIntent(pendingIntent);
        }
        else if (section.equals("todotask"))
        {
            Log.d("section", "=: " +section + "ID"+id );
            notificationIntent = new Intent(mContext, TODOTASKActivity.class);
            notificationIntent.putExtra("todoId", "" + id);
            notificationIntent.putExtra("isNtfc", "1");
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(mContext,
                    (int) when, notificationIntent, 0);
            notificationBuilder = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker("People-Connect - New Task Added")
                    .setContentTitle(title)
                    .setContentText("New Task") // message for notification
                    .setAutoCancel(true) // clear notification after click
                    .setOngoing(false)
                    .setSubText("People-Connect")
                    .setSound(defaultSound)
                    .setContentIntent(pendingIntent);
        }
        else if (section.equals("media"))
        {
            Log.d("section", "=: " +section + "ID"+id );
            notificationIntent = new Intent(mContext, DispMediaActivity.class);
            notificationIntent.putExtra("MediaId", "" + id);
            notificationIntent.putExtra("isNtfc", "1");
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(mContext,
                    (int) when, notificationIntent, 0);
            notificationBuilder = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker("People-Connect - New Media Content Added")
                    .setContentTitle(title)
                    .setContentText("New Media") // message for notification
                    .setAutoCancel(true) // clear notification after click
                    .setOngoing(false)
                    .setSubText("People-Connect")
                    .setSound(defaultSound)
                    .setContentIntent(pendingIntent);
        }
        else if (section.equals("helpdesk"))
        {
            Log.d("section", "=: " +section + "ID"+id );
            // The helpdesk branch opens HelpDesk and passes the id as "helpdeskId"; its ticker
            // text is the same one the biography and impcontact branches use.
            notificationIntent = new Intent(mContext, HelpDesk.class);
            notificationIntent.putExtra("helpdeskId", "" + id);
            notificationIntent.putExtra("isNtfc", "1");
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(mContext,
                    (int) when, notificationIntent, 0);
            notificationBuilder = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker("People-Connect - New Content Added")
                    .setContentTitle(title)
                    .setContentText("New Help Desk") // message for notification
                    .setAutoCancel(true) // clear notification after click
                    .setOngoing(false)
                    .setSound(defaultSound)
                    .setSubText("People-Connect")
                    .setContentIntent(pendingIntent);
        }
        else if (section.equals("impcontact"))
        {
            Log.d("section", "=: " +section + "ID"+id );
            // The impcontact branch opens ImportantContacts and passes the id as "impcontId".
            notificationIntent = new Intent(mContext, ImportantContacts.class);
            notificationIntent.putExtra("impcontId", "" + id);
            notificationIntent.putExtra("isNtfc", "1");
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(mContext,
                    (int) when, notificationIntent, 0);
            notificationBuilder = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker("People-Connect - New Content Added")
                    .setContentTitle(title)
                    .setContentText("New Important Contact") // message for notification
                    .setAutoCancel(true) // clear notification after click
                    .setOngoing(false)
                    .setSound(defaultSound)
                    .setSubText("People-Connect")
                    .setContentIntent(pendingIntent);
        }

        // A section that matches none of the listed values has no screen to open, so nothing is
        // posted.
        if (notificationBuilder == null) {
            return;
        }
        // build() is called first, so the flags and defaults changes below are applied to the
        // finished Notification and not through the builder.
        Notification notification = notificationBuilder.build();
        // This sets the same auto-cancel bit that setAutoCancel(true) already set on the builder.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Vibration is added as a default here, and DEFAULT_SOUND is added at 370 on top of the
        // sound set through setSound.
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        int Low = 0;
        Random r = new Random();
        // With Low at 0 this is nextInt(10000), giving ids 0 to 9999. Random ids let each push
        // appear as a new notification instead of replacing the last one. Two pushes that draw the
        // same id replace each other, a 1 in 10000 chance for any pair.
        int n_id = r.nextInt(10000 - Low) + Low;
        notification.defaults |= Notification.DEFAULT_SOUND; // Sound

        // Posting with the random id from 369 means the app keeps no handle to cancel or update
        // this notification later.
        notificationManager.notify(n_id, notification);


    }

    /**
     * Notifies UI to display a message.
     */
    public static void displayMessage(Context context, String message) {
        // The intent is implicit, naming only the action, so any registered receiver with a
        // matching filter gets the message under EXTRA_MESSAGE.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }}
