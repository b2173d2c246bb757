/*
 * Drives the run screens end to end against the test server, using GPS readings fed through the
 * shadow location manager and main-looper time moved on by idle to act as the phone moving and the
 * clock running. A run is recorded on StartRunningActivity and then saved or dropped through its
 * finish dialog. The tests then check the stored run row and the screens' texts.
 * RunningRecordActivity and RunningRecordPageActivity read runs back from rows in server.store,
 * put there by a recorded run or by the run helper. Each test logs in through StepsTest.logIn and
 * grants fine location before any run screen is built.
 */
package com.selletra.jksx.steps;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selletra.jksx.AppTest;
import com.selletra.jksx.R;
import com.selletra.jksx.activity.RunningRecordActivity;
import com.selletra.jksx.activity.RunningRecordPageActivity;
import com.selletra.jksx.activity.StartRunningActivity;
import com.selletra.jksx.server.FitnessServer;
import com.selletra.jksx.utils.TimeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.selletra.jksx.steps.StepsTest.logIn;
import static com.selletra.jksx.steps.StepsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recording a run, the run history and one run's track. */
public class RunTest extends AppTest {

    private static void idle(int seconds) {
        // Advances the main looper's clock by whole seconds and runs the tasks that fall due, so
        // the run screen's countdown and timers move as if that time had passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The phone is at lat, lng (GPS, 5 m accurate). */
    private static void at(double lat, double lng) {
        // Each call delivers a new reading stamped with the current wall-clock time and 5 m
        // accuracy. The GPS provider is enabled every time so that listeners registered for it
        // receive the simulated location.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.simulateLocation(location);
    }

    private static RunningRecordActivity history() {
        // setup() takes the activity through create, start and resume before the wait for its
        // first list row begins.
        RunningRecordActivity history = Robolectric.buildActivity(RunningRecordActivity.class).setup().get();
        // The list loads by a pull-to-refresh started half a second after the screen opens.
        waitWhileTimePasses(() -> ((ListView) history.findViewById(R.id.lv_running_data)).getAdapter().getCount() > 0);
        return history;
    }

    @Test
    public void aRunIsMeasuredUploadedAndShownInTheHistory() {
        Map<String, Object> me = addUser("13800000011", "pw");
        logIn(me);
        // The stored power is derived from this weight: 0.5 km × 50 = 25.0.
        prefs().putString("weight", "50");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        at(34.26, 108.94);
        StartRunningActivity run = Robolectric.buildActivity(StartRunningActivity.class).setup().get();
        idle(8);    // the countdown, and the three steady fixes that start the track
        // Five readings two seconds apart. 0.0009° of latitude is about 100 m, so the track grows
        // by 0.5 km over 10 s.
        for (int i = 1; i <= 5; i++) {
            at(34.26 + 0.0009 * i, 108.94);    // about 100 m north each time
            idle(2);
        }
        assertEquals("0.5", text(run, R.id.mDistance));
        assertEquals("30.0", text(run, R.id.calorie));

        // Finishing asks for confirmation in a dialog. Confirming uploads the run and, once that
        // succeeds, closes the screen, so the store is read only after isFinishing.
        tap(run.findViewById(R.id.running_image_finish));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm));
        waitFor(run::isFinishing);
        Map<String, Object> stored = server.store.find("runs", "userId", me.get("user_id"));
        assertEquals("0.5", stored.get("length"));
        assertEquals("25.0", stored.get("power"));    // km × the stored weight
        // times is the run's length in ms. Five steps of 2 s give at least 10 000, and the screen
        // shows the same value through TimeUtil.getFormatTime.
        long times = (Long) stored.get("times");
        assertTrue(times >= 10000);
        assertEquals(TimeUtil.getFormatTime(times), text(run, R.id.time));
        // 100 m in the last 2 s is 50 m/s, and 50 × 3.6 gives 180.0 km/h.
        assertEquals("180.0", stored.get("speed"));    // km/h at the last fix, 10 s into the run
        assertEquals(stored.get("speed"), text(run, R.id.speed));
        // Splitting on commas gives ten parts, five lat,lng pairs, so the start point set before
        // the countdown is not in the track.
        assertEquals(10, ((String) stored.get("latLng")).split(",").length);    // the five points moved to

        // The history screen reads the same run back from the server, and its one row reports the
        // stored 0.5 km.
        RunningRecordActivity history = history();
        assertEquals(1, ((ListView) history.findViewById(R.id.lv_running_data)).getAdapter().getCount());
        assertEquals("距离：0.5 KM", text(history, R.id.tv_gongli));
    }

    @Test
    public void aRunWhoseUploadFailsStaysToBeSavedAgain() throws IOException {
        Map<String, Object> me = addUser("13800000015", "pw");
        logIn(me);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        at(34.26, 108.94);
        ActivityController<StartRunningActivity> controller = Robolectric.buildActivity(StartRunningActivity.class).setup();
        StartRunningActivity run = controller.get();
        idle(8);
        at(34.2609, 108.94);
        idle(2);
        // Keeps the server's port so the server can be restarted at the address the app already
        // uses. The greedy regex keeps only the digits between the last colon and the trailing
        // slash, so a base URL ending in ":8080/" gives 8080.
        int port = Integer.parseInt(server.baseUrl().replaceAll(".*:(\\d+)/", "$1"));
        // With the server down, confirming the finish must end in the network-timeout toast and
        // leave the screen open, so the run is not lost.
        server.stop();
        tap(run.findViewById(R.id.running_image_finish));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm));
        waitFor(() -> ShadowToast.showedToast("网络连接超时，请检查网络!"));
        assertFalse(run.isFinishing());

        // Back online, having run on, the user saves the whole track.
        server = FitnessServer.start(port);
        server.store.add("users", "user_id", me.get("user_id"));
        at(34.2618, 108.94);
        idle(2);
        // The latest dialog is confirmed again without another tap on finish. The saved track
        // holds both points, the one before the failed upload and the one after, in that order.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm));
        waitFor(run::isFinishing);
        assertEquals("34.2609,108.94,34.2618,108.94", server.store.find("runs", "userId", me.get("user_id")).get("latLng"));

        // Closed, the run clock stops.
        controller.pause().stop().destroy();
        // The time text is read right after destroy and again after 4 s of looper time. Equal
        // texts show that no timer still updates the view.
        String time = text(run, R.id.time);
        idle(4);
        assertEquals(time, text(run, R.id.time));
    }

    @Test
    public void aRunTooShortToSaveEndsWithoutUpload() {
        logIn(addUser("13800000014", "pw"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        at(34.26, 108.94);
        StartRunningActivity run = Robolectric.buildActivity(StartRunningActivity.class).setup().get();
        idle(8);
        at(34.26001, 108.94);    // about a metre: no distance
        idle(2);
        assertEquals("0.00", text(run, R.id.mDistance));
        tap(run.findViewById(R.id.running_image_finish));
        // With nothing to save, cancelling the dialog closes the screen at once, with no wait, and
        // no run row reaches the server.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_cancel));
        assertTrue(run.isFinishing());
        assertTrue(server.store.table("runs").isEmpty());
    }

    @Test
    public void theHistoryListsMyRunsAndOpensOnesTrackOnTheMap() {
        Map<String, Object> me = addUser("13800000012", "pw");
        me.put("nickname", "晨跑者");
        logIn(me);
        // Two runs for the logged-in user and one for another user: the list must show only the
        // user's own two.
        run(me, "2024-03-04 07:30:00", "3.2", 1200000L, "34.26,108.94,34.27,108.94");
        // This track's third latitude is written "a34.262". For it the track page is expected to
        // draw two polylines, with markers only at the first and last latitudes.
        run(me, "2024-03-05 18:10:00", "1.5", 600000L, "34.26,108.94,34.261,108.94,a34.262,108.94,34.263,108.94");
        run(addUser("13800000013", "pw"), "2024-03-06 08:00:00", "9.9", 60000L, "");

        RunningRecordActivity history = history();
        assertEquals("晨跑者", text(history, R.id.run_name));
        ListView list = history.findViewById(R.id.lv_running_data);
        assertEquals(2, list.getAdapter().getCount());
        View older = list.getAdapter().getView(1, null, list);    // newest first
        assertEquals("2024年03月04日 星期一 07:30am", text(older, R.id.createDate));
        // 1200000 ms is 20 minutes.
        assertEquals("用时：20 min", text(older, R.id.tv_time));
        assertEquals("相当于绕古城西安0.23圈", text(older, R.id.tv_circle));

        // One record's map, then the other's: each shows only its own start and end.
        tap(older.findViewById(R.id.ll_running));
        ActivityController<RunningRecordPageActivity> first =
                Robolectric.buildActivity(RunningRecordPageActivity.class, shadowOf(history).getNextStartedActivity()).setup();
        first.pause().stop().destroy();    // its map is released
        assertTrue(((MapView) first.get().findViewById(R.id.bmapView_running_page)).getMap().getOverlays().isEmpty());
        // getView builds a fresh row for position 0, the newer run. Tapping it queues an activity
        // intent, which getNextStartedActivity then takes.
        tap(list.getAdapter().getView(0, null, list).findViewById(R.id.ll_running));
        Intent toTrack = shadowOf(history).getNextStartedActivity();
        RunningRecordPageActivity page = Robolectric.buildActivity(RunningRecordPageActivity.class, toTrack).setup().get();
        assertEquals("1.5", text(page, R.id.length));
        // 600000 ms formats as 00:10:00.
        assertEquals("00:10:00", text(page, R.id.times));
        List<OverlayOptions> overlays = ((MapView) page.findViewById(R.id.bmapView_running_page)).getMap().getOverlays();
        List<Double> markers = new ArrayList<>();
        int lines = 0;
        for (OverlayOptions overlay : overlays) {
            if (overlay instanceof MarkerOptions) {
                markers.add(((MarkerOptions) overlay).getPosition().latitude);
            } else if (overlay instanceof PolylineOptions) {
                lines++;
            }
        }
        assertEquals(2, lines);    // the run was paused once: two stretches
        assertEquals(Arrays.asList(34.26, 34.263), markers);

        // A refresh the server turns down ends, with the list emptied.
        server.on("trackPage.jhtml", request -> Map.of("result", 0, "message", "系统繁忙"));
        PullToRefreshScrollView pull = history.findViewById(R.id.scrollView_running_data);
        // setRefreshing starts the same load a pull would. The wait ends once the refresh is over,
        // and the refused answer must leave the list with no rows.
        pull.setRefreshing();
        waitWhileTimePasses(() -> !pull.isRefreshing());
        assertEquals(0, list.getCount());
    }

    /**
     * Seeds one run row straight into the server store. endTime repeats startTime, and speed,
     * power and address are fixed, so rows differ only in the given fields.
     */
    private void run(Map<String, Object> user, String startTime, String length, long times, String latLng) {
        server.store.add("runs", "id", server.store.newId(), "userId", user.get("user_id"), "startTime", startTime,
                "endTime", startTime, "length", length, "speed", "9.6", "power", "100.0", "address", "西安城墙",
                "latLng", latLng, "times", times);
    }
}
