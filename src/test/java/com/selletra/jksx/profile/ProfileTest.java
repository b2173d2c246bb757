/*
 * Robolectric tests drive the profile screens against the test server that AppTest provides. They
 * cover registration with a verification code, a club's application with an uploaded licence, and
 * the first-run wizard from nickname to hobbies. They also cover the approval state shown on the
 * personal data screen and editing a single attribute. Each test seeds a user in the server store
 * and usually in the preferences through logIn, then types and taps through a screen. Each intent
 * that screen starts is followed by opening the named class with open. The test then checks both
 * the shown text and the user record the server changed.
 */
package com.selletra.jksx.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selletra.jksx.AppTest;
import com.selletra.jksx.R;
import com.selletra.jksx.activity.AuditActivity;
import com.selletra.jksx.activity.FileEditActivity;
import com.selletra.jksx.activity.FileSelectActivity;
import com.selletra.jksx.activity.GenderAcitivity;
import com.selletra.jksx.activity.HeightAcitivity;
import com.selletra.jksx.activity.HobbyActivity;
import com.selletra.jksx.activity.NickNameActivity;
import com.selletra.jksx.activity.PersonalDataAcitivity;
import com.selletra.jksx.activity.RegisterActivity;
import com.selletra.jksx.activity.WeightAcitivity;
import com.selletra.jksx.activity.uploadingActivity;
import com.selletra.jksx.service.AppFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    /**
     * Sets the text straight on the EditText, so no key events are sent; an id that is not an
     * EditText fails with a ClassCastException.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        // Works for buttons and edit fields too, since both are TextViews.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Writes the same two preference keys a successful login leaves, so screens start signed in.
     * The returned map is the server's record: the tests read the server's later writes through it
     * and change the record by putting into it.
     */
    private Map<String, Object> logIn(String phone) {
        Map<String, Object> user = addUser(phone, "secret");
        prefs().putString("user_id", (String) user.get("user_id"));
        prefs().putBoolean("login_success", true);
        return user;
    }

    /** The activity the screen started next, once it has. */
    private static Intent next(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        // Peeks first so waiting does not consume the intent, then takes it, so a later call sees
        // the next screen started after this one.
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Checks the target before building, so a wrong navigation fails here with both class
        // names rather than later as a missing view.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void waitForToast(String text) {
        // Only the most recent toast is compared, so a matching toast that a later one replaced is
        // missed.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Searches the whole view tree depth-first and clicks every Button with this exact label; no
     * match does nothing.
     */
    private static void clickButton(View root, String label) {
        if (root instanceof Button && label.equals(((Button) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickButton(((ViewGroup) root).getChildAt(i), label);
            }
        }
    }

    /** Picks a picture from the gallery, but the crop screen answers OK with no extras (no picture). */
    private static void cropWithoutExtras(Activity activity, int viewId) {
        tap(activity, viewId);
        // The first item of the chooser dialog opened by the tap is the gallery choice, as this
        // method's summary says.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity shadow = shadowOf(activity);
        // Answers the gallery request with a content URI, which makes the screen start its crop
        // step; the second answer below goes to that crop request, so the order of the two
        // receiveResult calls matters.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/1")));
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent());
    }

    private static void chooseItem(Activity activity, int rowId, int item) {
        // The row opens a list dialog, and the item index picks its choice, for example 0 for the
        // first sex option.
        tap(activity, rowId);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static void touch(View view, int action, float x) {
        // Down time and event time are both now, y is fixed at 10 and meta state is 0; the event
        // is recycled only after dispatch has returned.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private PersonalDataAcitivity profile() {
        PersonalDataAcitivity screen = Robolectric.buildActivity(PersonalDataAcitivity.class).setup().get();
        // The category line is filled once the profile has loaded, so a non-empty data_user is
        // taken as the sign the screen's data is in.
        waitFor(() -> text(screen, R.id.data_user).length() > 0);
        return screen;
    }

    @Test
    public void registerChecksTheCodeAndLogsInThenAsksForTheCategory() throws Exception {
        // An existing phone makes the get-code request hit the already-registered branch.
        addUser("13800000001", "secret");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.txt_phone, "13800000001");
        tap(register, R.id.txt_get_code);
        assertEquals("该手机号已注册", waitForDialog());
        type(register, R.id.txt_phone, "19900000001");
        tap(register, R.id.txt_get_code);
        assertEquals("验证码已发送！", waitForDialog());

        // Registering before any code was requested for this phone is refused with the
        // phone-number error.
        type(register, R.id.txt_phone, "13800000002");
        type(register, R.id.txt_pass, "pass");
        tap(register, R.id.but_rigister);
        assertEquals("手机号码错误", waitForDialog());
        tap(register, R.id.txt_get_code);
        assertEquals("验证码已发送！", waitForDialog());
        // The code is read from the server store, since the client never gets it, as the next line
        // checks.
        String code = (String) server.store.find("codes", "phone", "13800000002").get("number");
        // A send-code reply through the app's own service has no number field, so the code is not
        // echoed to the client.
        assertFalse(new JSONObject(AppFactory.getServiceImpl(register).sendCode("13800000004", true, null)).has("number"));
        // Appending a digit gives a wrong code for the right phone.
        type(register, R.id.txt_code, code + "1");
        tap(register, R.id.but_rigister);
        assertEquals("验证码输入错误", waitForDialog());
        // The right code with a different phone is refused as a phone error, so a code is bound to
        // the phone it was sent to.
        type(register, R.id.txt_phone, "13800000003");
        type(register, R.id.txt_code, code);
        tap(register, R.id.but_rigister);
        assertEquals("手机号码错误", waitForDialog());
        // None of the refused attempts created a user.
        assertNull(server.store.find("users", "phone", "13800000002"));

        type(register, R.id.txt_phone, "13800000002");
        tap(register, R.id.but_rigister);
        // A successful registration goes straight to the category choice with flag 2 and leaves
        // the new user logged in.
        Intent audit = next(register);
        assertEquals(AuditActivity.class.getName(), audit.getComponent().getClassName());
        assertEquals(2, audit.getIntExtra("flag", 0));
        Map<String, Object> user = server.store.find("users", "phone", "13800000002");
        assertEquals("pass", user.get("password"));
        assertEquals(user.get("user_id"), prefs().getString("user_id"));
        assertTrue(prefs().getBoolean("login_success"));
        // first_blood marks the first run that the nickname wizard relies on.
        assertTrue(prefs().getBoolean("first_blood"));
        assertEquals(user.get("cloudId"), prefs().getString("accId"));
    }

    @Test
    public void clubAppliesWithItsBusinessLicenceAndSeesItUnderReview() {
        Map<String, Object> user = logIn("13800000011");
        // The picture upload below needs mounted external storage, as the unmounted case later
        // shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AuditActivity audit = Robolectric.buildActivity(AuditActivity.class,
                new Intent(app(), AuditActivity.class).putExtra("flag", 2)).setup().get();
        tap(audit, R.id.tv_club);
        assertEquals("俱乐部说明。。。", text(audit, R.id.tv_explain));
        tap(audit, R.id.next_step);
        Intent toUpload = next(audit);
        // Type 3 is what a club application carries to the upload screen and, after a successful
        // apply, what the server stores.
        assertEquals(3, toUpload.getIntExtra("type", 0));

        uploadingActivity upload = open(uploadingActivity.class, toUpload);
        assertEquals("营业执照", text(upload, R.id.tv_certificates));
        // A club has no instructor level, so that row is hidden.
        assertEquals(View.GONE, upload.findViewById(R.id.rl_instructorlevel).getVisibility());
        // The form is checked field by field, and the name is the first one missing.
        tap(upload, R.id.rl_apply);
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
        type(upload, R.id.et_name, "王五");
        chooseItem(upload, R.id.rl_sex, 0);
        tap(upload, R.id.rl_birthday);
        Dialog date = ShadowDialog.getLatestDialog();
        // The date dialog's confirm button is found by its label, and pressing it fills the
        // birthday.
        clickButton(date.getWindow().getDecorView(), "确定");
        assertFalse(text(upload, R.id.tv_birthday1).isEmpty());
        type(upload, R.id.et_phone, "13800000011");
        type(upload, R.id.et_sfz, "110101199001011234");
        type(upload, R.id.et_address, "西安");
        type(upload, R.id.et_unitname, "城墙跑团");
        type(upload, R.id.et_registrationoffice, "团长");
        type(upload, R.id.et_unitcontactinformation, "02988888888");
        tap(upload, R.id.rl_apply);
        // With every text field filled, the missing certificate picture is what stops the apply.
        assertEquals("请上传资质证明", ShadowToast.getTextOfLatestToast());
        // A crop that answers with no extras leaves no picture, so nothing is uploaded.
        cropWithoutExtras(upload, R.id.ll_picture);
        // Without storage the picture is not written, so its upload fails.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        pickPicture(upload, R.id.ll_picture);
        waitForTasks();
        // Clearing toasts proves the next toast comes from this tap and not from an earlier one.
        ShadowToast.reset();
        tap(upload, R.id.rl_apply);
        assertEquals("请上传资质证明", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        pickPicture(upload, R.id.ll_picture);
        waitForToast("上传图片成功");
        // Once the upload succeeds, the placeholder text over the picture is hidden.
        assertEquals(View.GONE, upload.findViewById(R.id.tv_picture).getVisibility());
        String licence = (String) user.get("businesslicense");
        assertNotNull(licence);
        // The server stored the licence file under the name written to the user record, and the
        // file is not empty.
        assertTrue(server.store.files.get(licence).length > 0);

        tap(upload, R.id.rl_apply);
        Intent toNickName = next(upload);
        assertEquals(NickNameActivity.class.getName(), toNickName.getComponent().getClassName());
        assertEquals("数据上传成功", ShadowToast.getTextOfLatestToast());
        // After the apply, the server holds status 1 with the club type and unit name, and the
        // profile shows that status as under review.
        assertEquals("1", user.get("approvestatus"));
        assertEquals("3", user.get("type"));
        assertEquals("城墙跑团", user.get("unitname"));
        assertEquals("审核中", text(profile(), R.id.data_user));
    }

    @Test
    public void profileIsFilledStepByStepAndReadBack() {
        Map<String, Object> user = logIn("13800000021");
        // first_blood set to true takes the screens through the first-run path that ends on the
        // main screen.
        prefs().putBoolean("first_blood", true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        NickNameActivity nickName = Robolectric.buildActivity(NickNameActivity.class).setup().get();
        // A cancelled crop first, so the later real pick is checked on a screen that already saw
        // an empty result.
        cropWithoutExtras(nickName, R.id.iv_head);
        pickPicture(nickName, R.id.iv_head);
        // Waits until the server's photo field no longer holds the empty string, then checks that
        // the stored file has bytes.
        waitFor(() -> !"".equals(user.get("photo")));
        byte[] photo = server.store.files.get((String) user.get("photo"));
        assertTrue(photo.length > 0);
        // An empty nickname is refused with a toast, and the screen stays put.
        type(nickName, R.id.et_content, "");
        tap(nickName, R.id.tv_next);
        assertEquals("请输入昵称。。。", ShadowToast.getTextOfLatestToast());
        type(nickName, R.id.et_content, "城墙跑者");
        tap(nickName, R.id.tv_next);
        GenderAcitivity gender = open(GenderAcitivity.class, next(nickName));
        assertEquals("城墙跑者", prefs().getString("nick_name"));

        tap(gender, R.id.tv_next_gender);
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
        tap(gender, R.id.iv_woman);
        tap(gender, R.id.tv_next_gender);
        HeightAcitivity height = open(HeightAcitivity.class, next(gender));

        // First run: nothing stored yet, so the ruler's 150 is what is saved.
        assertEquals("150 CM", text(height, R.id.curValue_tv));
        tap(height, R.id.tv_next_height);
        WeightAcitivity weight = open(WeightAcitivity.class, next(height));
        assertEquals("150", user.get("height"));

        assertEquals("60 KG", text(weight, R.id.curValue_tv));
        View ruler = weight.findViewById(R.id.ruler_view);
        // One ruler step is 10dp in pixels. Dragging left by five steps raises the value by five:
        // 60 becomes 65.
        float spacing = 10 * weight.getResources().getDisplayMetrics().density;
        touch(ruler, MotionEvent.ACTION_DOWN, 200);
        touch(ruler, MotionEvent.ACTION_MOVE, 200 - 5 * spacing);
        touch(ruler, MotionEvent.ACTION_UP, 200 - 5 * spacing);
        assertEquals("65 KG", text(weight, R.id.curValue_tv));
        tap(weight, R.id.tv_next_weight);
        HobbyActivity hobby = open(HobbyActivity.class, next(weight));
        // Weight goes to the preferences as text, while height went to the server record.
        assertEquals("65", prefs().getString("weight"));

        tap(hobby, R.id.tv_next_hobby);
        assertEquals("至少选择一项兴趣爱好", ShadowToast.getTextOfLatestToast());
        GridView grid = hobby.findViewById(R.id.gv_hobby);
        // Picks positions 0, 9 and 4; the fourth pick at position 7 is refused with the
        // at-most-three toast.
        for (int position : new int[]{0, 9, 4, 7}) {
            grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        }
        assertEquals("最多选择3个爱好兴趣", ShadowToast.getTextOfLatestToast());
        // Clicking position 4 again unselects it, which leaves 0 and 9: running and hike.
        grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
        tap(hobby, R.id.tv_next_hobby);
        Intent main = next(hobby);
        // MainActivity is matched by its name as a string, and finishing the wizard clears
        // first_blood.
        assertEquals("com.selletra.jksx.activity.MainActivity", main.getComponent().getClassName());
        assertFalse(prefs().getBoolean("first_blood"));

        PersonalDataAcitivity profile = profile();
        assertEquals("城墙跑者", text(profile, R.id.data_nickname));
        assertEquals("女", text(profile, R.id.data_gender));
        assertEquals("150", text(profile, R.id.data_height));
        assertEquals("65", text(profile, R.id.data_weight));
        // Hobbies are shown as display names joined by 、 while the server keeps their keys joined
        // by commas.
        assertEquals("跑步、远足", text(profile, R.id.data_hobby));
        assertEquals("running,hike", user.get("hobby"));
        ImageView head = profile.findViewById(R.id.iv_head);
        // The head image loads asynchronously, so its drawable is awaited rather than asserted.
        waitFor(() -> head.getDrawable() != null);
    }

    @Test
    public void approvedUserSeesTheCategoryAndReappliesFromScratch() {
        Map<String, Object> user = logIn("13800000031");
        // Status 3 is shown as not approved; the top-bar button then opens no dialog, and none has
        // been shown in this test before.
        user.put("approvestatus", "3");
        user.put("type", "5");
        PersonalDataAcitivity rejected = profile();
        assertEquals("审核未通过", text(rejected, R.id.data_user));
        tap(rejected, R.id.btn_right_top_bar);
        assertNull(ShadowDialog.getLatestDialog());

        // Status 2 with type 5 shows the trainer category and makes the top-bar button ask for
        // confirmation.
        user.put("approvestatus", "2");
        user.put("qualificationpicture", "1.jpg");
        PersonalDataAcitivity approved = profile();
        assertEquals("健身教练", text(approved, R.id.data_user));
        tap(approved, R.id.btn_right_top_bar);
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent audit = next(approved);
        assertEquals(AuditActivity.class.getName(), audit.getComponent().getClassName());
        // Confirming reapplies: the user goes to the category choice with flag 3, and the server
        // clears the status, type and qualification picture.
        assertEquals(3, audit.getIntExtra("flag", 0));
        waitFor(() -> !user.containsKey("approvestatus"));
        assertNull(user.get("type"));
        assertNull(user.get("qualificationpicture"));
        // With no category left, the profile falls back to the personal-user label.
        assertEquals("个人用户", text(profile(), R.id.data_user));
    }

    @Test
    public void oneAttributeIsEditedAsTextOrAsAChoice() {
        Map<String, Object> user = logIn("13800000041");
        Intent editIntent = new Intent(app(), FileEditActivity.class)
                .putExtra("title", "昵称").putExtra("value", "未设置").putExtra("field", "nickname");
        FileEditActivity edit = Robolectric.buildActivity(FileEditActivity.class, editIntent).setup().get();
        assertEquals("", text(edit, R.id.editContent));
        type(edit, R.id.editContent, "新昵称");
        // The settings menu item saves; the screen finishes with RESULT_OK and hands back the new
        // value, which is stored on the server and in nick_name.
        shadowOf(edit).clickMenuItem(R.id.action_settings);
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("新昵称", shadowOf(edit).getResultIntent().getStringExtra("value"));
        assertEquals("新昵称", user.get("nickname"));
        assertEquals("新昵称", prefs().getString("nick_name"));

        Intent selectIntent = new Intent(app(), FileSelectActivity.class)
                .putExtra("title", "兴趣爱好").putExtra("value", "跑步").putExtra("field", "hobby");
        FileSelectActivity select = Robolectric.buildActivity(FileSelectActivity.class, selectIntent).setup().get();
        ListView list = select.findViewById(R.id.listView1);
        // The incoming value 跑步 is pre-checked as row 0; checking row 9 adds hike, so the result
        // reads 跑步、远足 and the server stores running,hike.
        assertTrue(list.isItemChecked(0));
        list.setItemChecked(9, true);
        shadowOf(select).clickMenuItem(R.id.action_settings);
        waitFor(select::isFinishing);
        assertEquals("跑步、远足", shadowOf(select).getResultIntent().getStringExtra("value"));
        assertEquals("running,hike", user.get("hobby"));
    }
}
