/*
 * Main tabbed screen of the app, shown after a stored login. onCreate starts two background
 * services and sends users without the stored "login_success" flag to IndexActivity. Otherwise it
 * logs into the NIM SDK, reuses or creates five tab fragments in one container and checks for an
 * update. It also registers for the step counter sensor. setTabSelection swaps tabs by hiding
 * every fragment and then adding or showing one, all in a single transaction. An online-status
 * observer clears stored data and returns to IndexActivity when the SDK will not log in again
 * automatically, and onDestroy removes that observer and the sensor listener.
 */
package com.selletra.jksx.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.crash.CrashHandler;
import com.selletra.jksx.fragment.FitnessFragment;
import com.selletra.jksx.fragment.HomeFragment;
import com.selletra.jksx.fragment.MineFragment;
import com.selletra.jksx.fragment.StepFragment;
import com.selletra.jksx.fragment.VenueFragment;
import com.selletra.jksx.service.TimeService;
import com.selletra.jksx.service.GJService;
import com.selletra.jksx.utils.NetWorkUtils;
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.selletra.jksx.utils.UpdateManager;
import com.selletra.jksx.utils.XUtil;
import com.selletra.jksx.view.ListenerInputView;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.login.LogoutHelper;
import com.netease.nim.uikit.cache.DataCacheManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the five tab buttons and as the step counter sensor listener
 * that onCreate registers.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener,
        SensorEventListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Tab 2 fragment, tagged "3"; setHead and setStepSucceed forward to it only when it exists.
     */
    private StepFragment stepFragment;
    /**
     * Public and assigned only in onClick's Mine case, by looking up tag "5"; it stays null until
     * then.
     */
    public MineFragment mf;

    private int steps = 0;
    /**
     * Loaded from the "step_state" preference at the end of the logged-in branch of onCreate.
     */
    private boolean step_state;

    /**
     * Assigned only on the logged-in path of onCreate, so onDestroy must check it for null.
     */
    private SensorManager sensorManager;

    /**
     * Each tab button holds an image and a title child view; resetBtn greys them and
     * setTabSelection highlights the chosen one.
     */
    private FrameLayout homeBtn;
    private FrameLayout venueBtn;
    private FrameLayout stepBtn;
    private FrameLayout fitnessBtn;
    private FrameLayout mineBtn;
    private FrameLayout fl_bg;

    /**
     * Null until their tab is first selected or a restored copy is found by tag; hideFragments and
     * setTabSelection use null to decide between adding and showing.
     */
    private HomeFragment homeFragment;
    private VenueFragment venueFragment;
    private FitnessFragment fitnessFragment;
    private MineFragment mineFragment;

    /**
     * Set only on the logged-in path, and setTabSelection needs it, so tabs can't be switched
     * before that branch has run.
     */
    private FragmentManager fragmentManager;

    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show it.
     */
    private long exitTime = 0;

    /**
     * Read from preferences in loginNIM; getTokenId can later replace token with a value from the
     * server.
     */
    private String phone,token,AccId;
    private ListenerInputView mListenerInputView;


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(getApplicationContext());
        setContentView(R.layout.activity_main);
        // setStatusBarColor exists from API 21, and the two layout flags let content draw under
        // the now transparent status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // Both services start before the login check, so they run even when the activity finishes
        // at once and goes to IndexActivity.
        Intent service = new Intent(this, GJService.class);
        startService(service);
        Intent timeService = new Intent(this, TimeService.class);
        startService(timeService);
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(
                this);
        // Without the stored flag every later step is skipped, so fragmentManager and
        // sensorManager stay null in this instance.
        if (!sharedPreferencesUtil.getBoolean("login_success")) {
            Intent intent2 = new Intent(this, IndexActivity.class);
            startActivity(intent2);
            finish();
        } else {
            loginNIM();
            fragmentManager = getSupportFragmentManager();
            // Fragments restored with a recreated activity (rotation, process restore) are taken
            // back by their tags, so setTabSelection hides or shows them instead of adding copies.
            homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("1");
            venueFragment = (VenueFragment) fragmentManager.findFragmentByTag("2");
            stepFragment = (StepFragment) fragmentManager.findFragmentByTag("3");
            fitnessFragment = (FitnessFragment) fragmentManager.findFragmentByTag("4");
            mineFragment = (MineFragment) fragmentManager.findFragmentByTag("5");
            // initViews must run before setTabSelection, because resetBtn and the highlight code
            // use the button fields it fills.
            initViews();
            // 按传入的mode选中tab，默认第0个
            setTabSelection(getIntent().getIntExtra("mode", 0));

            // Only shows a toast when there is no network; otherwise UpdateManager does the check.
            checkUpdate();

            // 获取传感器管理器的实例
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            // 获取计步传感器
            Sensor countSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            // 注册事件监听
            if (countSensor != null) {
                // SENSOR_DELAY_GAME asks for frequent events; onDestroy unregisters this listener.
                sensorManager.registerListener(this, countSensor,
                        SensorManager.SENSOR_DELAY_GAME);
            } else {
                Toast.makeText(this, "该机型不支持协处理器记步功能!",Toast.LENGTH_LONG).show();
            }

            SharedPreferencesUtil sharedPreferencesUtil2 = new SharedPreferencesUtil(
                    this);
            step_state = sharedPreferencesUtil2.getBoolean("step_state");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics agent needs paired onPause and onResume calls to time each visit to this
        // screen.
        activityRunning = false;
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityRunning = true;
        MobclickAgent.onResume(this);

    }

    /**
     * Passed as the register flag to observeOnlineStatus: true adds the observer. onDestroy sets
     * it to false.
     */
    private boolean isStatus = true;
    /** The online-status observer registerObservers added, which onDestroy removes. */
    private Observer<StatusCode> statusObserver;

    /**
     * SDK login and the status observer are set up only when the stored token is not the literal
     * text "null"; the three values are read from preferences first, so loginYX sees them.
     */
    private void loginNIM() {
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(
                this);

        AccId = sharedPreferencesUtil.getString("accId");
        token = sharedPreferencesUtil.getString("token");
        phone = sharedPreferencesUtil.getString("user_phone");
        Log.i(TAG, "phone：" + phone);
        Log.i(TAG, "AccId：" + AccId);

        if (!token.equals("null")) {
            loginYX();
            // 监听登录状态
            registerObservers();
        }
    }


    /**
     * Logs into the NIM SDK asynchronously. On success it caches the returned account and starts
     * an asynchronous data cache build; failures and exceptions are only logged, with no retry.
     */
    private void loginYX() {
        LoginInfo info = new LoginInfo(AccId, token);

        RequestCallback<LoginInfo> callback = new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo result) {

                Log.i(TAG, "NIM--result--->" + result.getAccount());
                String Account = result.getAccount();
                String token1 = result.getToken();

                // 缓存
                DemoCache.setAccount(Account);

                // 构建缓存
                DataCacheManager.buildDataCacheAsync();

            }

            @Override
            public void onFailed(int code) {
                Log.i(TAG, "NIM获取失败---"+ code);

            }

            @Override
            public void onException(Throwable exception) {
                Log.i(TAG, "NIM异常---"+ exception);

            }
        };

        // The callback runs once the SDK answers, after loginNIM has already gone on to register
        // the status observer.
        AuthService service = NIMClient.getService(AuthService.class);
        service.login(info).setCallback(callback);


    }

    /**
     * Posts the stored phone to the token endpoint and, on success, overwrites the token field
     * only; it does not log in again with the new token.
     */
    private void getTokenId() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        XUtil.Post(AppConfig.getToken(), params, new MyCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                try {
                    JSONObject results = new JSONObject(result);
                    // Only a "result" value of 1 takes the token. Other values are ignored, and
                    // malformed JSON or a missing key is printed and dropped.
                    if (results.getInt("result") == 1) {
                        Log.i(TAG, "ok");
                        token = results.getString("token");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }

        });


    }

    /**
     * Registers the online-status observer and keeps it in statusObserver so onDestroy can remove
     * the same instance. The observer acts only when the status reports wontAutoLogin: it clears
     * preferences, logs out of the SDK and the helper, opens IndexActivity and finishes.
     */
    private void registerObservers() {
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(
                statusObserver = new Observer<StatusCode>() {
                    public void onEvent(StatusCode status) {
                        Log.i("abc", "User status changed to: " + status);
                        if (status.wontAutoLogin()) {
                            Log.i(TAG, "wontAutoLogin---->");
                            // 你的账号被踢
                            SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(MainActivity.this);
                            // Clearing all preferences also removes "login_success", so the next
                            // onCreate routes straight to IndexActivity.
                            sharedPreferencesUtil.clear();

                            NIMClient.getService(AuthService.class).logout();
                            LogoutHelper.logout();

                            IndexActivity.start(MainActivity.this, true);

                            finish();
                        }
                    }
                }, isStatus);
    }


    /**
     * Skips the update check and shows a toast when no network is available.
     */
    private void checkUpdate() {
        if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(this, "网络连接超时,请检查网络", Toast.LENGTH_SHORT).show();
        } else {
            UpdateManager manager = new UpdateManager(this);
            // 检查软件更新
            manager.checkUpdateInfo();
        }
    }


    /**
     * 初始化布局元素
     */
    private void initViews() {
        // Each lookup needs R.layout.activity_main to have been set already, which onCreate does
        // before calling this.
        homeBtn = (FrameLayout) findViewById(R.id.fl_home);
        homeBtn.setOnClickListener(this);
        venueBtn = (FrameLayout) findViewById(R.id.fl_venue);
        venueBtn.setOnClickListener(this);
        stepBtn = (FrameLayout) findViewById(R.id.fl_step);
        stepBtn.setOnClickListener(this);
        fitnessBtn = (FrameLayout) findViewById(R.id.fl_fitness);
        fitnessBtn.setOnClickListener(this);
        mineBtn = (FrameLayout) findViewById(R.id.fl_mine);
        mineBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Maps each button id to its tab index; the step button is index 2, which sits between
        // venue and fitness.
        switch (v.getId()) {
            case R.id.fl_home:
                // 当点击了Home tab时，选中第0个tab
                setTabSelection(0);
                break;
            case R.id.fl_venue:
                // 当点击了Venue tab时，选中第1个tab
                setTabSelection(1);
                break;
            case R.id.fl_fitness:
                // 当点击了fitness tab时，选中第3个tab
                setTabSelection(3);
                break;
            case R.id.fl_mine:
                // 当点击了Mine tab时，选中第4个tab
                setTabSelection(4);
                // commit runs the transaction later, so on the first Mine click this lookup can
                // still return null; the null check makes a later click try again.
                if (mf == null)
                    mf = (MineFragment) this.getSupportFragmentManager()
                            .findFragmentByTag("5");
                break;
            case R.id.fl_step:
                setTabSelection(2);
                break;

            default:
                break;
        }
    }

    /**
     * 根据传入的index参数来设置选中的tab页。
     *
     * @param index 每个tab页对应的下标。0表示首页，1表示场馆，2表示计步，3表示健身，4表示我的。
     */
    public void setTabSelection(int index) {
        // 每次选中之前先清楚掉上次的选中状态
        resetBtn();
        // 开启一个Fragment事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragments(transaction);
        // Any index outside 0 to 4 leaves every fragment hidden and no button highlighted. Case 2
        // changes no button images, because resetBtn never touches the step button either.
        switch (index) {
            case 0:
                // 当点击了Home tab时，改变控件的图片和文字颜色
                ImageView imageHome = (ImageView) homeBtn
                        .findViewById(R.id.btn_home_image);
                imageHome.setImageResource(R.drawable.home_1);
                TextView textHome = (TextView) homeBtn
                        .findViewById(R.id.btn_home_title);
                textHome.setTextColor(getResources().getColor(
                        R.color.navigation_bar_text_color_blue));
                if (homeFragment == null) {
                    // 如果HomeFragment为空，则创建一个并添加到界面上
                    homeFragment = new HomeFragment();
                    // The tag lets onCreate find this fragment again after the activity is
                    // recreated, instead of adding a second copy.
                    transaction.add(R.id.id_content, homeFragment, "1");
                } else {
                    // 如果HomeFragment不为空，则直接将它显示出来
                    transaction.show(homeFragment);
                }
                break;
            case 1:
                // 当点击了Venue tab时，改变控件的图片和文字颜色
                ImageView imageVenue = (ImageView) venueBtn
                        .findViewById(R.id.btn_venue_image);
                imageVenue.setImageResource(R.drawable.venue_1);
                TextView textVenue = (TextView) venueBtn
                        .findViewById(R.id.btn_venue_title);
                textVenue.setTextColor(getResources().getColor(
                        R.color.navigation_bar_text_color_blue));
                if (venueFragment == null) {
                    // 如果VenueFragment为空，则创建一个并添加到界面上
                    venueFragment = new VenueFragment();
                    transaction.add(R.id.id_content, venueFragment, "2");
                } else {
                    // 如果VenueFragment不为空，则直接将它显示出来
                    transaction.show(venueFragment);
                }
                break;
            case 2:

                if (stepFragment == null) {
                    // 如果StepFragment为空，则创建一个并添加到界面上
                    stepFragment = new StepFragment();
                    transaction.add(R.id.id_content, stepFragment, "3");
                } else {
                    // 如果StepFragment不为空，则直接将它显示出来
                    transaction.show(stepFragment);
                }
                break;

            case 3:
                // 当点击了fitness tab时，改变控件的图片和文字颜色
                ImageView imageFitness = (ImageView) fitnessBtn
                        .findViewById(R.id.btn_fitness_image);
                imageFitness.setImageResource(R.drawable.fitness_1);
                TextView textFitness = (TextView) fitnessBtn
                        .findViewById(R.id.btn_fitness_title);
                textFitness.setTextColor(getResources().getColor(
                        R.color.navigation_bar_text_color_blue));
                if (fitnessFragment == null) {
                    // 如果FitnessFragment为空，则创建一个并添加到界面上
                    fitnessFragment = new FitnessFragment();
                    transaction.add(R.id.id_content, fitnessFragment, "4");
                } else {
                    // 如果FitnessFragment不为空，则直接将它显示出来
                    transaction.show(fitnessFragment);
                }
                break;
            case 4:
                // 当点击了Mine tab时，改变控件的图片和文字颜色
                ImageView imageMine = (ImageView) mineBtn
                        .findViewById(R.id.btn_mine_image);
                imageMine.setImageResource(R.drawable.mine_1);
                TextView textMine = (TextView) mineBtn
                        .findViewById(R.id.btn_mine_title);
                textMine.setTextColor(getResources().getColor(
                        R.color.navigation_bar_text_color_blue));
                if (mineFragment == null) {
                    // 如果MineFragment为空，则创建一个并添加到界面上
                    mineFragment = new MineFragment();
                    transaction.add(R.id.id_content, mineFragment, "5");
                } else {
                    // 如果MineFragment不为空，则直接将它显示出来
                    transaction.show(mineFragment);
                }
                break;
            default:
                break;
        }
        // Hides, the add or show, and the commit all go into one transaction, so only one fragment
        // is visible after it runs.
        transaction.commit();
    }

    /**
     * 清除掉所有的选中状态。
     */
    private void resetBtn() {
        // Resets the home, venue, fitness and mine buttons to their "_0" images and the gray text
        // colour. The step button is not changed.
        ImageView imageHome = (ImageView) homeBtn
                .findViewById(R.id.btn_home_image);
        imageHome.setImageResource(R.drawable.home_0);
        TextView textHome = (TextView) homeBtn
                .findViewById(R.id.btn_home_title);
        textHome.setTextColor(getResources().getColor(R.color.font_gray));
        ImageView imageVenue = (ImageView) venueBtn
                .findViewById(R.id.btn_venue_image);
        imageVenue.setImageResource(R.drawable.venue_0);
        TextView textVenue = (TextView) venueBtn
                .findViewById(R.id.btn_venue_title);
        textVenue.setTextColor(getResources().getColor(R.color.font_gray));

        ImageView imageFitness = (ImageView) fitnessBtn
                .findViewById(R.id.btn_fitness_image);
        imageFitness.setImageResource(R.drawable.fitness_0);
        TextView textFitness = (TextView) fitnessBtn
                .findViewById(R.id.btn_fitness_title);
        textFitness.setTextColor(getResources().getColor(R.color.font_gray));
        ImageView imageMine = (ImageView) mineBtn
                .findViewById(R.id.btn_mine_image);
        imageMine.setImageResource(R.drawable.mine_0);
        TextView textMine = (TextView) mineBtn
                .findViewById(R.id.btn_mine_title);
        textMine.setTextColor(getResources().getColor(R.color.font_gray));
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction 用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Null fragments are skipped because they have never been added, so hide is called only on
        // fragments the manager holds.
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (venueFragment != null) {
            transaction.hide(venueFragment);
        }
        if (stepFragment != null) {
            transaction.hide(stepFragment);
        }
        if (fitnessFragment != null) {
            transaction.hide(fitnessFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.i("onActivityResult", requestCode + ":" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 returns to the home tab and request 222 to the step
        // tab; other results leave the tab unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    setTabSelection(0);
                    break;
                case 222:
                    setTabSelection(2);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared before removal, so isStatus no longer holds the register value once the activity
        // is gone.
        isStatus = false;
        if (statusObserver != null) {
            // Passing false with the saved instance unregisters the observer registerObservers
            // added. Without this, the observer could later finish or restart screens for a
            // destroyed activity.
            NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, false);
        }
        // sensorManager is set only with a stored login.
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

    }

    private boolean activityRunning;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and super is not called, so the default finish never runs; exit
        // decides what happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }


        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        // Two presses must fall within 2000 ms. For example, a press at 10,000 ms with exitTime 0
        // gives 10,000 > 2000, so the toast shows and exitTime becomes 10,000. A press at 11,500
        // gives 1,500, so the activity finishes and the process exits. A press at 12,500 instead
        // gives 2,500 and only shows the toast again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次返回键退出程序 !",
                    Toast.LENGTH_LONG).show();
            exitTime = System.currentTimeMillis();
        } else {
            this.finish();
            System.exit(0);
        }
    }

    /**
     * Lets other code ask the step tab to refresh; it does nothing if that tab has never been
     * created.
     */
    public void setHead() {
        if (stepFragment != null)
            stepFragment.setHead();
    }

    /**
     * Forwards to stepFragment.setStep, and does nothing while the step tab has not been created
     * or restored.
     */
    public void setStepSucceed() {
        if (stepFragment != null)
            stepFragment.setStep();
    }
}
