package com.selletra.jksx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selletra.jksx.server.FitnessServer;
import com.selletra.jksx.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh server replacement on loopback for each test, at the one port that AppConfig's
 * base URL names for the whole run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected FitnessServer server;

    @Before
    public void startServer() throws IOException {
        String url = System.getProperty("jksx.base_url");
        int port;
        if (url == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
        } else {
            port = Integer.parseInt(url.replaceAll(".*:(\\d+)/", "$1"));
        }
        server = FitnessServer.start(port);
        System.setProperty("jksx.base_url", server.baseUrl());
        // The preferences object is cached across tests: start each test logged out.
        prefs().clear();
    }

    /**
     * A tap as a person makes it. xUtils drops a click on an @Event view that comes within 300 ms (real time) of the
     * last one, as a double tap: that clock is cleared first.
     */
    protected static void tap(View view) {
        try {
            Field lastClick = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler")
                    .getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            lastClick.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        view.performClick();
    }

    protected static SharedPreferencesUtil prefs() {
        return new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; the app's requests answer on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Taps a view of the screen, then lets the main looper run what the tap posted. */
    protected static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Changes a picture as the user does: the gallery (the dialog's item 0), then the crop screen's bitmap. */
    protected static void pickPicture(Activity activity, int viewId) {
        tap(activity, viewId);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivity();
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = shadow.getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap picture = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
    }

    /** waitFor, with the main looper's clock going on meanwhile (for the screens' delayed loads and refreshes). */
    /** Waits for the AsyncTasks started so far: they run one after another. */
    protected static void waitForTasks() {
        boolean[] done = {false};
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                done[0] = true;
            }
        }.execute();
        waitFor(() -> done[0]);
    }

    protected static void waitWhileTimePasses(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Waits for an alert dialog (android.app, not a progress dialog) to show, and answers its message. */
    protected static String waitForDialog() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected Map<String, Object> addUser(String phone, String password) {
        return server.store.add("users", "user_id", server.store.newId(), "phone", phone, "password", password,
                "nick_name", "跑者" + phone.substring(7), "photo", "", "cloudId", "im" + phone, "token", "t" + phone);
    }
}
