/*
 * Checks the step screens and the background step counter against the test server's steps rows and
 * the app's local step database. Fragments are hosted in a bare FragmentActivity. Sensors are
 * added to and fired through the shadow SensorManager, and chart pages are fetched over HTTP from
 * the URLs the web views were given. RunTest shares the static logIn and text helpers. logIn
 * writes the preferences the screens read, so it must run before a screen is built.
 */
package com.selletra.jksx.steps;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.selletra.jksx.AppTest;
import com.selletra.jksx.R;
import com.selletra.jksx.fragment.HomeFragment_new;
import com.selletra.jksx.fragment.StepFragment;
import com.yc.pedometer.sdk.BandStandIn;
import com.yc.pedometer.sdk.WriteCommandToBLE;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.selletra.jksx.DBSteps.DBManager;
import com.selletra.jksx.service.TimeService;

import android.view.View;
import android.webkit.WebView;

import com.selletra.jksx.activity.HistoryRecordActivity;
import com.selletra.jksx.config.AppConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The step tab and the steps counted in the background. */
public class StepsTest extends AppTest {

    /** Logs the user in as the screens read it. */
    static String logIn(Map<String, Object> user) {
        // Only these three preferences are written. The returned user_id lets a test build the
        // URLs that carry it.
        prefs().putString("user_id", (String) user.get("user_id"));
        prefs().putString("nick_name", (String) user.get("nick_name"));
        prefs().putBoolean("login_success", true);
        return (String) user.get("user_id");
    }

    void steps(Map<String, Object> user, LocalDate date, int steps, int wristSteps) {
        // One steps row per user and day, with the date stored as the ISO yyyy-MM-dd string that
        // LocalDate.toString gives. The chart labels are compared in the same form.
        server.store.add("steps", "userId", user.get("user_id"), "date", date.toString(), "steps", steps,
                "wristSteps", wristSteps);
    }

    static String text(android.app.Activity activity, int id) {
        // Both overloads cast the found view to TextView, so the id must name a TextView in the
        // tree. A missing id ends in a NullPointerException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(android.view.View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void stepTabShowsTodaysStepsAgainstTheGoal() {
        Map<String, Object> me = addUser("13800000001", "pw");
        steps(me, LocalDate.now(), 4000, 3000);
        // Yesterday's 9000 and the other user's row are there to show that only the logged-in
        // user's row for today feeds the tab, whose number is 4000.
        steps(me, LocalDate.now().minusDays(1), 9000, 0);
        steps(addUser("13800000002", "pw"), LocalDate.now(), 1000, 6000);
        logIn(me);
        prefs().putInt("set_step", 8000);
        ShadowSensorManager sensors = stepCounter();

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StepFragment step = new StepFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, step).commitNow();
        // The rank text reaching "2" marks the server's answer as applied. The two further seconds
        // let tasks still due run before the texts are read.
        waitFor(() -> text(host, R.id.user_order).equals("2"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals("跑者0001", text(host, R.id.user_name));
        assertEquals("目标  8000 步", text(host, R.id.maxText));
        assertEquals("4000", text(host, R.id.numberText));
        assertEquals("2.72", text(host, R.id.tv_distance));
        assertEquals("163.2", text(host, R.id.tv_calorie));
        assertEquals("0.2", text(host, R.id.tv_quan));
        // The ring's private mProgress is read by reflection: 180 is half of 360, matching 4000
        // steps of the 8000 goal set above.
        assertEquals(180, (int) ReflectionHelpers.getField(host.findViewById(R.id.circleProgressBar), "mProgress"));
        assertTrue(sensors.hasListener(step));
        // Removing the fragment must unregister it, or counter events would keep reaching a closed
        // screen.
        host.getSupportFragmentManager().beginTransaction().remove(step).commitNow();
        assertFalse(sensors.hasListener(step));    // closed, it listens to the step counter no more
    }

    /** The phone has a step counter. */
    private static ShadowSensorManager stepCounter() {
        // Registers a TYPE_STEP_COUNTER sensor with the shadow manager so the screens find a step
        // counter to listen to. The shadow manager is returned for listener checks.
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        return sensors;
    }

    @Test
    public void theHomeStepRingHearsNoStepsOnceClosed() {
        logIn(addUser("13800000005", "pw"));
        ShadowSensorManager sensors = stepCounter();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeFragment_new home = new HomeFragment_new();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        // Waiting for registration first means the later false from hasListener proves that
        // removal unregistered the fragment, not that it never listened.
        waitFor(() -> sensors.hasListener(home));
        host.getSupportFragmentManager().beginTransaction().remove(home).commitNow();

        // Steps the phone or the band count afterwards reach no closed screen.
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        // The event carries a counter reading of 120 and goes to every listener still registered.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{120f}).build());
        assertFalse(sensors.hasListener(home));
        // connected is a static flag. It is reset in finally so that a failing sync cannot leave
        // it set for other tests. No assertion follows the sync, so the test fails only if
        // delivering the band's data throws.
        BandStandIn.connected = true;
        try {
            new WriteCommandToBLE(RuntimeEnvironment.getApplication()).syncAllStepData();
        } finally {
            BandStandIn.reset();
        }
    }

    @Test
    public void stepsCountedInTheBackgroundAreSyncedToTheRanking() {
        Map<String, Object> me = addUser("13800000003", "pw");
        steps(me, LocalDate.now(), 0, 6000);    // the wristband's count, synced earlier
        logIn(me);
        Application app = RuntimeEnvironment.getApplication();
        Sensor detector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(detector);
        // Only create() is run. The time-tick broadcast and the idle let the service do its
        // per-minute work before any step event is sent.
        ServiceController<TimeService> service = Robolectric.buildService(TimeService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();

        for (int i = 0; i < 3; i++) {
            // Each detector event stands for one step, so three events should leave 3 in the local
            // database.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(detector, new float[]{1f}).build());
        }
        DBManager db = new DBManager(app);
        assertEquals(3, db.dbgetSteps().getStep());
        // String.valueOf tolerates a missing row. The lowercase "steps=3" cannot match the
        // wristSteps entry, whose key has a capital S.
        waitFor(() -> String.valueOf(server.store.find("steps", "userId", me.get("user_id"))).contains("steps=3"));
        // The upload changes the phone count only, and the wristband's 6000 stays.
        assertEquals(6000, server.store.find("steps", "userId", me.get("user_id")).get("wristSteps"));

        // A count kept from another day starts again from the new day's first step.
        db.cleanSteps(500, LocalDate.now().minusDays(1).toString());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(detector, new float[]{1f}).build());
        assertEquals(1, db.dbgetSteps().getStep());
        assertEquals(LocalDate.now().toString(), db.dbgetSteps().getTime());

        // The service, when stopped, has itself started again, and counts each step once.
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TimeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(TimeService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(detector, new float[]{1f}).build());
        assertEquals(2, db.dbgetSteps().getStep());
    }

    @Test
    public void stepHistoryChartsShowTheLastDays() throws Exception {
        Map<String, Object> me = addUser("13800000004", "pw");
        steps(me, LocalDate.now(), 1200, 3400);
        steps(me, LocalDate.now().minusDays(2), 7000, 0);
        steps(me, LocalDate.now().minusDays(9), 9000, 0);
        String userId = logIn(me);
        HistoryRecordActivity history = Robolectric.buildActivity(HistoryRecordActivity.class).setup().get();
        WebView line = history.findViewById(R.id.lineView);
        WebView bar = history.findViewById(R.id.barView);
        // Each web view is given the app's chart URL with the logged-in user's id as its query.
        assertEquals(AppConfig.getLine() + "?userId=" + userId, shadowOf(line).getLastLoadedUrl());
        assertEquals(AppConfig.getBar() + "?userId=" + userId, shadowOf(bar).getLastLoadedUrl());
        // The steps panel stays GONE until the line view's chrome client reports 100 percent.
        assertEquals(View.GONE, history.findViewById(R.id.Rl_steps_3_1).getVisibility());
        shadowOf(line).getWebChromeClient().onProgressChanged(line, 100);
        assertEquals(View.VISIBLE, history.findViewById(R.id.Rl_steps_3_1).getVisibility());

        // The pages draw the steps of each of the last 7 (line) and 30 (bar) days, oldest first, each labelled.
        String week = get(shadowOf(line).getLastLoadedUrl());
        // The seven days run oldest first, so index 4 is two days ago (7000) and index 6 is today.
        // Today shows 3400, the wristband count rather than the 1200 phone count, and the day nine
        // back is outside the week.
        assertEquals("[0, 0, 0, 0, 7000, 0, 3400]", labels(week, "steps").toString());
        // substring(5) drops the "yyyy-" from the ISO date, leaving the MM-dd label under today's
        // point.
        assertEquals(LocalDate.now().toString().substring(5), labels(week, "day").get(6));
        assertTrue(week.contains("<polyline"));
        String month = get(shadowOf(bar).getLastLoadedUrl());
        List<String> monthSteps = labels(month, "steps");
        // Thirty labels for thirty days. The day nine back sits at index 29 − 9 = 20, and the only
        // nonzero days are the three seeded.
        assertEquals(30, monthSteps.size());
        assertEquals(Arrays.asList("9000", "7000", "3400"),
                monthSteps.stream().filter(count -> !count.equals("0")).collect(Collectors.toList()));
        assertEquals("9000", monthSteps.get(20));
        assertTrue(month.contains("height=\"200\" fill"));    // the largest day's bar is the chart's height

        // Offline, the pages come with the app, ready to draw what they are given.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        history = Robolectric.buildActivity(HistoryRecordActivity.class).setup().get();
        for (int id : new int[]{R.id.lineView, R.id.barView}) {
            String url = shadowOf((WebView) history.findViewById(id)).getLastLoadedUrl();
            try (InputStream page = history.getAssets().open(url.replace("file:///android_asset/", ""))) {
                assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8)
                        .contains("function showInfoFromJava(stepsList, maxDaysByDateList)"));
            }
        }
    }

    /** The texts of one kind (steps, day) a chart page draws, left to right. */
    private static List<String> labels(String page, String kind) {
        // Matches each text element of the given class and keeps its content. [^<]* means a label
        // that holds another tag is not matched.
        List<String> labels = new ArrayList<>();
        Matcher label = Pattern.compile("<text class=\"" + kind + "\"[^>]*>([^<]*)</text>").matcher(page);
        while (label.find()) {
            labels.add(label.group(1));
        }
        return labels;
    }

    private static String get(String url) throws Exception {
        // Fails unless the content type is exactly text/html;charset=UTF-8, with no space after
        // the semicolon. The body is decoded as UTF-8 so non-ASCII labels survive.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals("text/html;charset=UTF-8", page.getContentType());
        try (InputStream in = page.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
