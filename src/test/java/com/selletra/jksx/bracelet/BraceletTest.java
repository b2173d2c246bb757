/*
 * Drives the sports band screens end to end under Robolectric. It covers the band list filled by a
 * scan, the band's detail screen that connects, shows and uploads the band's data, and the
 * settings screen that sends reminder and alarm commands. Each test starts from logInWithABand,
 * which seeds a logged-in user and turns Bluetooth on. Tests set BandStandIn's fields to choose
 * what the band reports, and read its commands to see what reached it. openFoundBand and
 * openSettings chain the screens by building each next activity from the intent the previous one
 * started, so a test follows the same navigation a user does.
 */
package com.selletra.jksx.bracelet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.selletra.jksx.AppTest;
import com.selletra.jksx.R;
import com.selletra.jksx.activity.SportsBraceletActivity;
import com.selletra.jksx.activity.SportsBraceletDetailActivity;
import com.selletra.jksx.activity.SportsBraceletSetActivity;
import com.yc.pedometer.info.SleepTimeInfo;
import com.yc.pedometer.sdk.BandStandIn;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BraceletTest extends AppTest {

    /**
     * Id of the user seeded before each test; uploaded steps are looked up in the server store by
     * it.
     */
    private String userId;

    @Before
    public void logInWithABand() {
        Map<String, Object> user = addUser("13800000010", "secret");
        userId = String.valueOf(user.get("user_id"));
        prefs().putString("user_id", userId);
        prefs().putBoolean("login_success", true);
        // Tests assign BandStandIn's fields through the class, so reset is called before every
        // test instead of inheriting values from the last one.
        BandStandIn.reset();
        // Bluetooth starts on; searchingAsksForBluetoothFirst turns it off to reach the enable
        // request.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper's pending work, such as results a screen posts after it opens.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the band's screen from the list of bands found, as a user does from the mine tab. */
    private static SportsBraceletDetailActivity openFoundBand() {
        SportsBraceletActivity list = Robolectric.buildActivity(SportsBraceletActivity.class).setup().get();
        // The scan result is posted, so the list holds its band only after idling; exactly one
        // band is expected.
        idle();
        ListView bands = list.findViewById(R.id.lv_bracelet);
        assertEquals(1, bands.getCount());
        shadowOf(bands).performItemClick(0);
        // The item click starts the detail screen, and its intent carries the band's name and
        // address, the same extras anotherAddressDoesNotConnectOrUpload supplies by hand.
        Intent toDetail = shadowOf(list).getNextStartedActivity();
        SportsBraceletDetailActivity detail =
                Robolectric.buildActivity(SportsBraceletDetailActivity.class, toDetail).setup().get();
        idle();
        return detail;
    }

    private static SportsBraceletSetActivity openSettings(Activity detail) {
        // The top bar's right button starts the settings screen; the returned activity is set up
        // but not idled.
        tap(detail.findViewById(R.id.ib_right_top_bar));
        Intent toSet = shadowOf(detail).getNextStartedActivity();
        return Robolectric.buildActivity(SportsBraceletSetActivity.class, toSet).setup().get();
    }

    private static void enterSedentaryMinutes(Activity set, String minutes) {
        tap(set.findViewById(R.id.tv_sit));
        // The tap opens an AlertDialog holding the minutes field; the positive button applies the
        // entry, and the idle lets any toast or update it posts run.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText1)).setText(minutes);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void findConnectAndSyncTheBand() {
        BandStandIn.steps = 8000;
        BandStandIn.heartRate = 72;
        BandStandIn.battery = 50;
        // Sleep minutes are expected in hours and minutes: 135 shows as 2 时 15 分 (2 × 60 + 15) and
        // 300 as 5 时 0 分, with 2 awakenings.
        BandStandIn.sleepInfo = new SleepTimeInfo(135, 300, 2, 450, null, null, null);

        SportsBraceletDetailActivity detail = openFoundBand();
        assertTrue(BandStandIn.connected);
        assertEquals("8000", text(detail, R.id.tv_step));
        assertEquals("5.44", text(detail, R.id.tv_distance));
        assertEquals("326.4", text(detail, R.id.tv_calories));
        assertEquals("72bmp", text(detail, R.id.tv_rate));
        assertEquals("2 时 15 分", text(detail, R.id.tv_deep));
        assertEquals("5 时 0 分", text(detail, R.id.tv_light));
        assertEquals("2 次", text(detail, R.id.tv_awake));
        assertEquals("50%", text(detail, R.id.tv_dianchi));
        // Checked anywhere in the toast history, since more toasts may follow it.
        assertTrue(ShadowToast.showedToast("数据同步完成"));

        // The upload completes off the main thread, so the test polls the server's steps table
        // until a row for this user appears.
        waitFor(() -> !server.store.where("steps", "userId", userId).isEmpty());
        assertEquals(8000, server.store.where("steps", "userId", userId).get(0).get("wristSteps"));
    }

    @Test
    public void setTheSedentaryReminderAndTheAlarm() {
        SportsBraceletSetActivity set = openSettings(openFoundBand());
        // Commands sent while connecting are dropped so the list compared below holds only what
        // the settings screen sends.
        BandStandIn.commands.clear();

        enterSedentaryMinutes(set, "45");
        tap(set.findViewById(R.id.sc_sit));
        assertEquals("45", text(set, R.id.tv_sit));

        tap(set.findViewById(R.id.tv_time));
        // The time picker is a DialogFragment; pending transactions run first so it can be found
        // by its tag.
        set.getFragmentManager().executePendingTransactions();
        DialogFragment picker = (DialogFragment) set.getFragmentManager().findFragmentByTag("timePickerFrg");
        TimePickerDialog dialog = (TimePickerDialog) picker.getDialog();
        dialog.updateTime(7, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("7时0分", text(set, R.id.tv_time));
        tap(set.findViewById(R.id.sc_time));

        // The reminder command goes out when its switch is tapped with 45 entered, and the alarm
        // command when the alarm switch is tapped after 7:00 is picked, in that order.
        assertEquals(Arrays.asList("sendSedentaryRemindCommand(1,45)", "sendToSetAlarmCommand(1,127,7,0,true,5)"),
                BandStandIn.commands);

        // Reopened, the screen shows what the band was given.
        SportsBraceletSetActivity again = Robolectric.buildActivity(SportsBraceletSetActivity.class).setup().get();
        // This instance got no intent, so the switch states and texts it shows come from state
        // kept beyond the first instance.
        assertTrue(((Switch) again.findViewById(R.id.sc_sit)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.sc_time)).isChecked());
        assertEquals("45", text(again, R.id.tv_sit));
        assertEquals("7时0分", text(again, R.id.tv_time));
    }

    @Test
    public void sedentaryReminderNeedsTheBandAndMoreThanHalfAnHour() {
        // No band was opened first, so this settings screen has no connection.
        SportsBraceletSetActivity set = Robolectric.buildActivity(SportsBraceletSetActivity.class).setup().get();
        // 30 itself is refused: the toast asks for more than 30 minutes.
        enterSedentaryMinutes(set, "30");
        assertEquals("请确保超过30分钟的时间", ShadowToast.getTextOfLatestToast());
        // 99999999999 is larger than int's 2147483647 and is refused as invalid, like the
        // non-numeric 4x below.
        enterSedentaryMinutes(set, "99999999999");
        assertEquals("请输入正确的久坐时间", ShadowToast.getTextOfLatestToast());
        enterSedentaryMinutes(set, "4x");
        assertEquals("请输入正确的久坐时间", ShadowToast.getTextOfLatestToast());
        // None of the three entries was taken, so the field keeps 60.
        assertEquals("60", text(set, R.id.tv_sit));

        tap(set.findViewById(R.id.sc_sit));
        // Without a connected band the switch only shows a toast, leaves the sedentary preference
        // false and sends no command.
        assertEquals("未连接蓝牙", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("sedentary"));
        assertTrue(BandStandIn.commands.isEmpty());
    }

    @Test
    public void anotherAddressDoesNotConnectOrUpload() {
        BandStandIn.steps = 8000;
        // This address is not the band's, so the detail screen stays disconnected, shows zero
        // steps and uploads nothing.
        Intent intent = new Intent().putExtra("name", "Other").putExtra("address", "AA:BB:CC:DD:EE:FF");
        SportsBraceletDetailActivity detail =
                Robolectric.buildActivity(SportsBraceletDetailActivity.class, intent).setup().get();
        idle();
        assertFalse(BandStandIn.connected);
        assertEquals("蓝牙未连接", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(detail, R.id.tv_step));
        assertTrue(server.store.where("steps", "userId", userId).isEmpty());
    }

    @Test
    public void searchingAsksForBluetoothFirst() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        SportsBraceletActivity list = Robolectric.buildActivity(SportsBraceletActivity.class).setup().get();
        // With Bluetooth off, the list screen asks the system to enable it before scanning.
        Intent ask = shadowOf(list).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        // Refusing the request leaves a hint and an empty list; once Bluetooth is on, tapping scan
        // finds the one band.
        shadowOf(list).receiveResult(ask, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("请打开蓝牙后搜索手环", text(list, R.id.tv_state));
        assertEquals(0, ((ListView) list.findViewById(R.id.lv_bracelet)).getCount());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        tap(list.findViewById(R.id.tv_scan));
        idle();
        assertEquals(1, ((ListView) list.findViewById(R.id.lv_bracelet)).getCount());
    }
}
