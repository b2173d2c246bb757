/*
 * Drives the login, password-reset and phone-entry screens against the loopback server the base
 * class starts, using users seeded in its store. Each test types into the fields, clicks, and
 * checks the next alert dialog's message, the started intents, the activity's result code and the
 * shared preferences. Server handlers can be replaced per endpoint, which lets one test hold the
 * login reply until after a rotation.
 */
package com.selletra.jksx.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.EditText;
import android.widget.TextView;

import com.selletra.jksx.AppTest;
import com.selletra.jksx.R;
import com.selletra.jksx.service.AppFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    /**
     * Sets the field text directly, without key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void logInChecksFieldsAndStoresTheProfile() {
        Map<String, Object> user = addUser("13800000001", "secret");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // An empty form is refused with a dialog; waitForDialog also resets the dialog record, so
        // the next wait sees only a new dialog.
        login.findViewById(R.id.but_login).performClick();
        assertEquals("请输入手机号", waitForDialog());

        type(login, R.id.txt_phone, "13800000001");
        type(login, R.id.txt_pass, "wrong");
        login.findViewById(R.id.but_login).performClick();
        assertEquals("密码错误", waitForDialog());

        type(login, R.id.txt_pass, "secret");
        login.findViewById(R.id.but_login).performClick();
        // The login reply comes on another thread, so the looper is run until the screen finishes.
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(prefs().getBoolean("login_success"));
        assertEquals(user.get("user_id"), prefs().getString("user_id"));
        assertEquals(user.get("nick_name"), prefs().getString("nick_name"));
        assertEquals("t13800000001", prefs().getString("token"));
    }

    @Test
    public void aLoginAnsweredAfterTheScreenTurnedStillClosesItWithTheResult() {
        Map<String, Object> user = addUser("13800000003", "secret");
        CountDownLatch turned = new CountDownLatch(1);
        // The handler blocks on the latch, so the reply cannot arrive until the activity has been
        // recreated for the new configuration.
        server.on("login.jhtml", r -> {
            turned.await();
            Map<String, Object> reply = new HashMap<>(user);
            reply.put("result", 1);
            return reply;
        });
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        type(controller.get(), R.id.txt_phone, "13800000003");
        type(controller.get(), R.id.txt_pass, "secret");
        controller.get().findViewById(R.id.but_login).performClick();
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        turned.countDown();
        // Read after the change: the controller then holds the recreated activity, which must
        // receive the late reply.
        LoginActivity login = controller.get();
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        addUser("13800000002", "old");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.txt_phone, "13900000000");
        login.findViewById(R.id.forgetPass).performClick();
        // An unknown number is refused on the login screen without opening the reset screen.
        assertEquals("该手机号未注册", waitForDialog());

        type(login, R.id.txt_phone, "13800000002");
        login.findViewById(R.id.forgetPass).performClick();
        ShadowActivity shadowLogin = shadowOf(login);
        waitFor(() -> shadowLogin.peekNextStartedActivity() != null);
        Intent toForget = shadowLogin.getNextStartedActivity();
        assertEquals("13800000002", toForget.getStringExtra("phoneno"));

        ForgetPassActivity forget = Robolectric.buildActivity(ForgetPassActivity.class, toForget).setup().get();
        // The reset screen shows the number masked, with its middle four digits hidden.
        assertTrue(((TextView) forget.findViewById(R.id.tishi)).getText().toString().contains("138****0002"));
        forget.findViewById(R.id.txt_get_code).performClick();
        assertEquals("验证码已发送！", waitForDialog());
        // The store records the code that was sent; the test reads it back to type a wrong one and
        // then the right one.
        List<Map<String, Object>> codes = server.store.where("codes", "phone", "13800000002");
        // The code stays on the server, which checks the typed one when the new password is sent.
        type(forget, R.id.txt_code, "x" + codes.get(0).get("number"));
        forget.findViewById(R.id.but_confirm).performClick();
        Intent toWrong = shadowOf(forget).getNextStartedActivity();
        assertEquals(ResetPassActivity.class.getName(), toWrong.getComponent().getClassName());
        ResetPassActivity wrong = Robolectric.buildActivity(ResetPassActivity.class, toWrong).setup().get();
        type(wrong, R.id.txt_pass, "new");
        type(wrong, R.id.txt_confirm_pass, "new");
        wrong.findViewById(R.id.but_confirm).performClick();
        assertEquals("验证码输入错误", waitForDialog());
        // The rejected attempt leaves the stored password unchanged.
        assertEquals("old", server.store.find("users", "phone", "13800000002").get("password"));
        // The same forget screen is used again: the right code and another confirm start a fresh
        // reset screen.
        type(forget, R.id.txt_code, (String) codes.get(0).get("number"));
        forget.findViewById(R.id.but_confirm).performClick();
        Intent toReset = shadowOf(forget).getNextStartedActivity();
        assertEquals(ResetPassActivity.class.getName(), toReset.getComponent().getClassName());

        ResetPassActivity reset = Robolectric.buildActivity(ResetPassActivity.class, toReset).setup().get();
        type(reset, R.id.txt_pass, "new");
        // Mismatched passwords are refused with a dialog first.
        type(reset, R.id.txt_confirm_pass, "other");
        reset.findViewById(R.id.but_confirm).performClick();
        assertEquals("两次输入密码不一致", waitForDialog());
        type(reset, R.id.txt_confirm_pass, "new");
        reset.findViewById(R.id.but_confirm).performClick();
        waitFor(reset::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        // A successful reset also logs the user in and stores the phone.
        assertTrue(prefs().getBoolean("login_success"));
        assertEquals("13800000002", prefs().getString("user_phone"));

        // Logs in again through the service directly, showing the server now holds the new
        // password.
        JSONObject again = new JSONObject(AppFactory.getServiceImpl(reset).login("13800000002", "new"));
        assertEquals(1, again.getInt("result"));

        // A second user checks that the phone-entry screen passes the typed number to the next
        // screen under the same phoneno extra.
        addUser("14700000002", "old");
        PhoneInputActivity input = Robolectric.buildActivity(PhoneInputActivity.class).setup().get();
        type(input, R.id.txt_phone, "14700000002");
        input.findViewById(R.id.but_comfirm).performClick();
        ShadowActivity shadowInput = shadowOf(input);
        waitFor(() -> shadowInput.peekNextStartedActivity() != null);
        assertEquals("14700000002", shadowInput.getNextStartedActivity().getStringExtra("phoneno"));
    }
}
