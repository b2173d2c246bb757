/*
 * Robolectric tests that drive the start, login, main, mine-tab and settings screens end to end
 * against the base class's fake server and stored preferences. Each test seeds users and records,
 * marks a login by writing preference keys through logIn, builds the activity under test, then
 * clicks views, idles the main looper or waits until the screen shows the expected state. Started
 * screens are read from the shadow's queue of started intents, and each read takes one intent off
 * it, so the order of clicks and reads matters. Dialog and toast checks use Robolectric's shadow
 * records of what was shown.
 */
package com.selletra.jksx.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selletra.jksx.AppTest;
import com.selletra.jksx.R;
import com.selletra.jksx.activity.AttentionActivity;
import com.selletra.jksx.activity.IndexActivity;
import com.selletra.jksx.activity.LoginActivity;
import com.selletra.jksx.activity.MainActivity;
import com.selletra.jksx.activity.MyMessageActivity;
import com.selletra.jksx.activity.OrderActivity;
import com.selletra.jksx.activity.PersonalDataAcitivity;
import com.selletra.jksx.activity.RankActivity;
import com.selletra.jksx.activity.ReceiptActivity;
import com.selletra.jksx.activity.RegisterActivity;
import com.selletra.jksx.activity.RunningRecordActivity;
import com.selletra.jksx.activity.SetActivity;
import com.selletra.jksx.activity.SportsBraceletActivity;
import com.selletra.jksx.activity.WebActivity;
import com.selletra.jksx.activity.WebPhysiqueActivity;
import com.selletra.jksx.activity.YueSaiActivity;
import com.selletra.jksx.fragment.FitnessFragment;
import com.selletra.jksx.fragment.HomeFragment;
import com.selletra.jksx.fragment.MineFragment;
import com.selletra.jksx.fragment.StepFragment;
import com.selletra.jksx.fragment.VenueFragment;
import com.selletra.jksx.service.GJService;
import com.selletra.jksx.service.TimeService;
import com.selletra.jksx.view.ConfirmDialog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start screen, the main screen and its tabs, the mine tab and the settings. */
public class MainTest extends AppTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Writes the four keys the app reads as a stored login and returns the user id. The map must
     * hold user_id, nick_name and token as Strings, or the casts throw ClassCastException.
     */
    private static String logIn(Map<String, Object> user) {
        prefs().putString("user_id", (String) user.get("user_id"));
        prefs().putString("nick_name", (String) user.get("nick_name"));
        prefs().putString("token", (String) user.get("token"));
        prefs().putBoolean("login_success", true);
        return (String) user.get("user_id");
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the
     * activity's layout has no view with that id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The screen the activity started last, by class name; null when it started none. */
    private static String next(Activity activity) {
        // Robolectric's getNextStartedActivity removes the intent it returns, so a second call
        // gives the following start or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * setup() runs create, start and resume. The "mode" extra selects the tab: the tests use 0 for
     * home, 2 for steps and 4 for mine.
     */
    private static MainActivity main(int tab) {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class).putExtra("mode", tab)).setup().get();
    }

    /**
     * Builds a small solid red 8x8 image as PNG bytes to serve as a stored avatar. The quality
     * argument has no effect for the lossless PNG format.
     */
    private static byte[] png() {
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Answers the logout dialog; the update offer, which comes when the server answers, may show after it. */
    private static void confirmLogout(boolean confirm) {
        // Clicks a button on each ConfirmDialog still showing, so one call answers a single
        // pending logout prompt. Dialogs that are not ConfirmDialogs, such as the update offer,
        // are left alone.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ConfirmDialog && dialog.isShowing()) {
                dialog.findViewById(confirm ? R.id.btn_dialog_confirm : R.id.btn_dialog_cancel).performClick();
            }
        }
        // Runs the work the click posted, so that logging out and starting the next screen finish
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInIsOfferedAndALoginGoesOnToTheMainScreen() {
        addUser("13800000001", "secret");
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        assertEquals("手机登录", text(index, R.id.telLogin));
        assertEquals("微信登录", text(index, R.id.weiLogin));
        index.findViewById(R.id.telRegister).performClick();
        assertEquals(RegisterActivity.class.getName(), next(index));

        index.findViewById(R.id.telLogin).performClick();
        // The intent is kept so it can be handed back to receiveResult as the request that started
        // the login screen.
        Intent toLogin = shadowOf(index).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.txt_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.txt_pass)).setText("secret");
        login.findViewById(R.id.but_login).performClick();
        // The login screen finishes only after the server has answered, so the test polls until
        // then and does not assert at once.
        waitFor(login::isFinishing);
        // Passes the login screen's result code back to the start screen as its activity result.
        // That result makes the start screen open the main screen and finish.
        shadowOf(index).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
        assertEquals(MainActivity.class.getName(), next(index));
        assertTrue(index.isFinishing());
    }

    @Test
    public void aStoredLoginGoesStraightOnAndAKickOutShowsTheNotice() {
        // With a stored login the start screen skips its buttons and goes on at once to the main
        // screen on tab 0.
        logIn(addUser("13800000002", "pw"));
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        Intent toMain = shadowOf(index).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertEquals(0, toMain.getIntExtra("mode", -1));
        assertTrue(index.isFinishing());

        // Clears the stored login so the second start screen stays put and can show the kick-out
        // notice from its extra.
        prefs().clear();
        Robolectric.buildActivity(IndexActivity.class,
                new Intent(app(), IndexActivity.class).putExtra("KICK_OUT", true)).setup();
        assertEquals("你的帐号已在移动端登录，如非本人操作请修改密码", waitForDialog());
    }

    @Test
    public void weChatSignInSendsNothingWithoutWeChat() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.weiLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The Robolectric environment has no WeChat installed, so the only trace of the click is
        // this log line. No screen is started.
        assertTrue(ShadowLog.getLogsForTag("WXAPI").stream().anyMatch(log -> log.msg.equals("没有安装微信")));
        assertNull(next(index));
        assertFalse(index.isFinishing());
    }

    @Test
    public void eachTabShowsItsFragmentAndMarksItsButton() {
        logIn(addUser("13800000003", "pw"));
        // The step counter sensor is registered before the main screen is built, so the screen
        // finds it and registers a listener for it.
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);

        MainActivity main = main(0);
        // The update notice appears when the server answers, so the test waits for that dialog
        // before checking the rest.
        assertEquals("修复已知问题，优化计步", waitForDialog());
        assertTrue(shadowOf(sensors).hasListener(main, counter));
        // The services are checked in start order, GJService then TimeService, because each
        // getNextStartedService call takes one off the queue.
        assertEquals(GJService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertEquals(TimeService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

        // These three arrays are indexed by tab number. A 0 in titles means the step tab has no
        // title view whose color is checked.
        int[] buttons = {R.id.fl_home, R.id.fl_venue, R.id.fl_step, R.id.fl_fitness, R.id.fl_mine};
        int[] titles = {R.id.btn_home_title, R.id.btn_venue_title, 0, R.id.btn_fitness_title, R.id.btn_mine_title};
        Class<?>[] tabs = {HomeFragment.class, VenueFragment.class, StepFragment.class, FitnessFragment.class,
                MineFragment.class};
        int blue = main.getResources().getColor(R.color.navigation_bar_text_color_blue);
        int gray = main.getResources().getColor(R.color.font_gray);
        FragmentManager fragments = main.getSupportFragmentManager();
        // The tabs are visited out of order so that each switch leaves a different tab, and the
        // walk ends back on home.
        for (int tab : new int[]{3, 1, 4, 2, 0}) {
            main.findViewById(buttons[tab]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < tabs.length; i++) {
                // Fragments are tagged with the tab index plus one. For example, the fitness tab,
                // index 3, has tag "4".
                Fragment fragment = fragments.findFragmentByTag(String.valueOf(i + 1));
                if (i == tab) {
                    assertTrue(tabs[i].isInstance(fragment) && fragment.isVisible());
                } else {
                    // A tab not yet visited may have no fragment at all. One that was visited must
                    // be the right type and hidden.
                    assertTrue(fragment == null || tabs[i].isInstance(fragment) && !fragment.isVisible());
                }
                if (titles[i] != 0) {
                    assertEquals(i == tab ? blue : gray, ((TextView) main.findViewById(titles[i])).getCurrentTextColor());
                }
            }
        }
        // The fitness fragment's view is attached directly inside the id_content container.
        assertEquals(main.findViewById(R.id.id_content), fragments.findFragmentByTag("4").getView().getParent());
    }

    @Test
    public void aRecreatedMainScreenTakesBackItsTabsAndLetsTheOldOneGo() {
        logIn(addUser("13800000013", "pw"));
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
        // The controller is kept so the same activity can be recreated, as after a configuration
        // change.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class).putExtra("mode", 0)).setup();
        MainActivity old = controller.get();
        // Opening the mine tab adds a second fragment, so recreation has two fragments to restore.
        tap(old, R.id.fl_mine);

        controller.recreate();
        MainActivity main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The destroyed instance must have unregistered its step counter listener.
        assertFalse(shadowOf(sensors).hasListener(old, counter));
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        // Exactly the two fragments come back after recreation: home with tag "1", which is the
        // only one visible, and the hidden mine fragment.
        assertEquals(2, fragments.size());
        for (Fragment fragment : fragments) {
            assertEquals("1".equals(fragment.getTag()), fragment.isVisible());
        }

        // Signed in elsewhere: only the live screen hears it.
        ReflectionHelpers.callStaticMethod(NIMClient.class, "setStatus",
                ReflectionHelpers.ClassParameter.from(StatusCode.class, StatusCode.KICKOUT));
        // Only the new instance reacts to the kick-out status and finishes. The old, destroyed one
        // does not.
        assertTrue(main.isFinishing());
        assertFalse(old.isFinishing());
    }

    @Test
    public void theMainScreenNeedsALoginAndSkipsTheUpdateCheckOffline() {
        // With no stored login the main screen sends the user to the start screen and finishes.
        MainActivity main = main(0);
        assertEquals(IndexActivity.class.getName(), next(main));
        assertTrue(main.isFinishing());

        logIn(addUser("13800000004", "pw"));
        // A one-element array lets the lambda record whether the update endpoint was ever called.
        boolean[] asked = {false};
        server.on("update.jhtml", request -> {
            asked[0] = true;
            return Collections.singletonMap("result", 0);
        });
        // A null active network makes the app treat the device as offline.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity offline = main(2);
        assertTrue(ShadowToast.showedToast("网络连接超时,请检查网络"));
        // With no coprocessor step support the step tab warns with a toast.
        assertTrue(ShadowToast.showedToast("该机型不支持协处理器记步功能!"));
        // With no goal saved, the step tab shows a goal of 10000 steps.
        waitFor(() -> text(offline, R.id.maxText).equals("目标  10000 步"));
        assertFalse(asked[0]);
    }

    @Test
    public void mineTabShowsMyCountsAndOpensEachRow() {
        Map<String, Object> me = addUser("13800000005", "pw");
        String id = logIn(me);
        Map<String, Object> other = addUser("13800000006", "pw");
        server.store.add("follows", "userId", id, "targetId", other.get("user_id"));
        server.store.add("follows", "userId", other.get("user_id"), "targetId", id);
        server.store.add("follows", "userId", addUser("13800000007", "pw").get("user_id"), "targetId", id);
        server.store.add("scores", "userId", id, "score", 5);
        server.store.add("messages", "userId", id, "isRead", 0);
        // The avatar bytes are stored on the fake server, and the user's photo field points to
        // them, so the tab can load an image.
        server.store.files.put("me.png", png());
        me.put("photo", "me.png");

        MainActivity main = main(4);
        waitFor(() -> text(main, R.id.tv_fans).equals("2"));
        assertEquals("1", text(main, R.id.tv_attention));
        assertEquals("5", text(main, R.id.tv_fitnessD));
        assertEquals("1", text(main, R.id.red_num));
        assertEquals("跑者0005", text(main, R.id.txt_phone));
        waitFor(() -> ((ImageView) main.findViewById(R.id.set_head)).getDrawable() != null);

        // Clears the starts made while the tab loaded, so the loop below reads only the screens
        // opened by row clicks.
        shadowOf(main).clearNextStartedActivities();
        // rows and screens are parallel arrays. The fans and followed-user rows both open
        // AttentionActivity, and the extras checked below tell them apart.
        int[] rows = {R.id.rl_integral, R.id.rl_userback, R.id.iv_message, R.id.ll_attention, R.id.ll_fans,
                R.id.rl_Order, R.id.rl_step_record, R.id.rl_physique, R.id.rl_ranking, R.id.rl_friend,
                R.id.rl_bracelet, R.id.rl_yue_sai, R.id.rl_set};
        Class<?>[] screens = {WebActivity.class, PersonalDataAcitivity.class, MyMessageActivity.class,
                AttentionActivity.class, AttentionActivity.class, OrderActivity.class, RunningRecordActivity.class,
                WebPhysiqueActivity.class, RankActivity.class, com.netease.nim.demo.main.activity.MainActivity.class,
                SportsBraceletActivity.class, YueSaiActivity.class, SetActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tap(main, rows[i]);
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            if (rows[i] == R.id.ll_fans) {
                assertEquals("粉丝", opened.getStringExtra("title"));
                assertEquals(R.layout.attention_item2, opened.getIntExtra("layoutId", 0));
            }
        }
    }

    @Test
    public void mineTabOpensWhileTheServerIsUnreachable() {
        logIn(addUser("13800000012", "pw"));
        // With the server stopped, every request the mine tab makes fails.
        server.stop();
        MainActivity main = main(4);
        // The tab's own load is an AsyncTask started before this wait's.
        waitForTasks();
        // The counts keep their "0" defaults, and the screen stays open instead of crashing or
        // finishing.
        assertEquals("0", text(main, R.id.tv_fans));
        assertFalse(main.isFinishing());
    }

    @Test
    public void avatarAndCoverAreUploaded() {
        Map<String, Object> me = addUser("13800000008", "pw");
        logIn(me);
        // External storage is reported as mounted, and the fragment's static sd_path is pointed
        // inside it, so the picked image has a place to be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReflectionHelpers.setStaticField(MineFragment.class, "sd_path",
                new File(Environment.getExternalStorageDirectory(), "jksx/myHead") + "/");
        MainActivity main = main(4);
        // Waits for the tab's first load to finish before picking pictures, so that load cannot
        // overwrite the uploaded ones.
        waitFor(() -> text(main, R.id.tv_fans).equals("0"));

        pickPicture(main, R.id.set_head);
        // The photo field changes from empty once the upload has reached the server.
        waitFor(() -> !"".equals(me.get("photo")));
        waitFor(() -> ((ImageView) main.findViewById(R.id.set_head)).getDrawable() != null);

        pickPicture(main, R.id.set_cover);
        waitFor(() -> me.get("cover") != null);
        // The stored cover must hold actual bytes, not an empty upload.
        assertTrue(server.store.files.get((String) me.get("cover")).length > 0);
        waitFor(() -> main.findViewById(R.id.layout_cover).getBackground() instanceof BitmapDrawable);
        // The cover is shown as a bitmap background, and this check fixes the width that bitmap
        // has.
        assertEquals(30, ((BitmapDrawable) main.findViewById(R.id.layout_cover).getBackground()).getBitmap().getWidth());
    }

    @Test
    public void logOutAsksFirstThenClearsTheLoginAndReturnsToTheStart() {
        logIn(addUser("13800000009", "pw"));
        MainActivity main = main(4);
        // Cancelling the prompt keeps the login and keeps the screen open.
        tap(main, R.id.txt_logout);
        confirmLogout(false);
        assertTrue(prefs().getBoolean("login_success"));
        assertFalse(main.isFinishing());

        // Confirming clears login_success, resets user_id to an empty string, and returns to the
        // start screen.
        tap(main, R.id.txt_logout);
        confirmLogout(true);
        assertFalse(prefs().getBoolean("login_success"));
        assertEquals("", prefs().getString("user_id"));
        assertEquals(IndexActivity.class.getName(), next(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsSaveTheStepGoalThatTheStepTabShows() {
        logIn(addUser("13800000010", "pw"));
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        // "12a" is not a number, and "99999999999" is too large for an int. Both are rejected with
        // a toast and leave 0 stored; only "8000" is saved.
        for (String goal : new String[]{"12a", "99999999999", "8000"}) {
            tap(set, R.id.rl_set_step);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.editText1)).setText(goal);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            if (!goal.equals("8000")) {
                assertEquals("请输入正确的目标步数", ShadowToast.getTextOfLatestToast());
                assertEquals(0, prefs().getInt("set_step"));
            }
        }
        assertEquals("8000", text(set, R.id.tv_step));
        assertEquals(8000, prefs().getInt("set_step"));
        // A newly built settings screen reads the saved goal back from preferences.
        assertEquals("8000", text(Robolectric.buildActivity(SetActivity.class).setup().get(), R.id.tv_step));

        MainActivity main = main(2);
        // The step tab reads the same preference, so its goal text shows 8000.
        waitFor(() -> text(main, R.id.maxText).equals("目标  8000 步"));
    }

    @Test
    public void settingsOpenPersonalDataAndAddressesAndLogOutThroughTheMineTab() {
        logIn(addUser("13800000011", "pw"));
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        tap(set, R.id.UserData);
        assertEquals(PersonalDataAcitivity.class.getName(), next(set));
        tap(set, R.id.shipping_address);
        assertEquals(ReceiptActivity.class.getName(), next(set));
        // Logging out from settings finishes that screen with RESULT_OK as its result.
        tap(set, R.id.set_logout);
        confirmLogout(true);
        assertTrue(set.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());

        MainActivity main = main(4);
        tap(main, R.id.rl_set);
        Intent toSet = shadowOf(main).getNextStartedActivity();
        // Delivers the RESULT_OK from settings to the main screen, as it would arrive after a
        // logout there.
        shadowOf(main).receiveResult(toSet, Activity.RESULT_OK, null);
        assertFalse(prefs().getBoolean("login_success"));
        assertEquals(IndexActivity.class.getName(), next(main));
        assertTrue(main.isFinishing());
    }
}
