package com.raldetor.brandcommunity.peopleconnect;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import webservice.WebService;

/**
 * Starts the web service stand-in and lets each test start screens as the app does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected WebService service;
    protected Application app;

    @Before
    public void startService() throws Exception {
        // Runs before every test. app is the Robolectric application for that test.
        service = WebService.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Lets the app's clock run and its main looper work until the condition holds, while
     * background tasks finish.
     */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 s: 10_000_000_000 ns.
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end) {
            // Advancing the looper by 10 ms runs posted work such as onPostExecute. The sleep
            // below gives background threads time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        // Reached only when the condition is still false after 10 s.
        fail("timed out waiting for the screen");
    }

    /** Starts the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() runs onCreate through onResume, so each screen's fetch starts here.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected Intent intent(Class<?> screen, String... extras) {
        Intent intent = new Intent(app, screen);
        // Extras come as key, value pairs. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    /** The launcher's intent for this app. */
    protected Intent launcherIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** The next screen that the app started, or null. */
    protected Intent nextStarted() {
        // Each call takes one started intent off the queue. Calling again returns the next one.
        return shadowOf(app).getNextStartedActivity();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of a view in one row of a list. */
    protected static String rowText(AdapterView<?> list, int position, int id) {
        // Builds a fresh row with no convertView, so the list need not be laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected void goOffline() {
        // A null active network makes isInternetAvailable return false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
