/*
 * Drives the user's "mine" profile tab. On creation, and again each time the tab is shown, it
 * loads the user's attention, fans, score and unread counts in a background task, and its click
 * handler opens the other profile screens. Changing the avatar or the cover is a chain of steps.
 * The `type` field is set first, then the user picks from the gallery or the camera,
 * onActivityResult hands the image to the system crop screen, and the cropped bitmap is saved
 * under sd_path and uploaded by ImageTask, which then reloads the matching view. The userId read
 * from preferences in initView is sent with every server request.
 */
package com.selletra.jksx.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.activity.AttentionActivity;
import com.selletra.jksx.activity.IndexActivity;
import com.selletra.jksx.activity.MainActivity;
import com.selletra.jksx.activity.MyMessageActivity;
import com.selletra.jksx.activity.OrderActivity;
import com.selletra.jksx.activity.PersonalDataAcitivity;
import com.selletra.jksx.activity.RankActivity;
import com.selletra.jksx.activity.RunningRecordActivity;
import com.selletra.jksx.activity.SetActivity;
import com.selletra.jksx.activity.SportsBraceletActivity;
import com.selletra.jksx.activity.WebActivity1;
import com.selletra.jksx.activity.WebPhysiqueActivity;
import com.selletra.jksx.activity.YueSaiActivity;
import com.selletra.jksx.bean.User;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.service.AppFactory;
import com.selletra.jksx.service.ServiceImpl;
import com.selletra.jksx.utils.DownLoadUtils;
import com.selletra.jksx.utils.HttpUpload;
import com.selletra.jksx.utils.LinearLayoutUtils;
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.selletra.jksx.utils.XUtil;
import com.selletra.jksx.view.ConfirmDialog;
import com.selletra.jksx.view.RoundImageView;
import com.netease.nim.demo.login.LogoutHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Fragment hosted by MainActivity; views are filled by xUtils injection in onCreateView before any
 * other method touches them.
 */
public class MineFragment extends Fragment {
    private static final String TAG = MineFragment.class.getSimpleName();
    @ViewInject(R.id.rl_integral)
    private RelativeLayout mIntegral;
    @ViewInject(R.id.rl_Order)
    private LinearLayout mRl_Order;
    @ViewInject(R.id.rl_friend)
    private RelativeLayout mFriend;
    @ViewInject(R.id.rl_ranking)
    private RelativeLayout mRanking;
    @ViewInject(R.id.rl_yue_sai)
    private RelativeLayout mYueSai;
    @ViewInject(R.id.rl_physique)
    private RelativeLayout mPhysique;

    @ViewInject(R.id.rl_bracelet)
    private RelativeLayout mSportsBracelet;
    @ViewInject(R.id.rl_step_record)
    private RelativeLayout mStepRecord;
    @ViewInject(R.id.rl_userback)
    private RelativeLayout userback;
    @ViewInject(R.id.iv_message)
    private ImageView mMessage;
    @ViewInject(R.id.ll_attention)
    private LinearLayout mAttention;
    @ViewInject(R.id.ll_fans)
    private LinearLayout mFans;
    @ViewInject(R.id.rl_set)
    private RelativeLayout mSet;
    @ViewInject(R.id.set_cover)
    private TextView setCover;
    @ViewInject(R.id.layout_cover)
    private LinearLayout rlCover;
    @ViewInject(R.id.tv_attention)
    private TextView mTvAtt;
    @ViewInject(R.id.tv_fans)
    private TextView mTvFans;
    @ViewInject(R.id.ll_fitnessD)
    private LinearLayout ll_fitnessD;
    @ViewInject(R.id.red_num)
    private TextView MeNum;
    @ViewInject(R.id.set_head)
    private RoundImageView txtHead;
    @ViewInject(R.id.tv_fitnessD)
    private TextView mfitnessD;
    @ViewInject(R.id.txt_phone)
    private TextView txtPhone;
    @ViewInject(R.id.tv_red_dot)
    private TextView mTvRedDot;
    /**
     * Looked up by hand in initView; clicks on it still reach onClick through the xUtils event
     * binding.
     */
    private TextView txtLogout;
    private Bitmap head;// 头像Bitmap
    private Bitmap cover;
    /**
     * Base folder for saved avatar and cover images; the files inside are named userId_type.jpg,
     * and ImageTask reads back the same path for the upload.
     */
    private static String sd_path = "/sdcard/jksx/myHead/";// 定义头像特定路径
    private SharedPreferencesUtil sharedPreferences;
    private View view;
    private ServiceImpl serviceImpl;
    private String userId;
    private String selectedImagePath;
    private TextView txtName;
    /**
     * Either "photo" or "cover", set in onClick before the picture dialog opens. It then picks the
     * request codes, the camera temp file name, the crop ratio (through the request code), the
     * upload file name and parameter, the preference key and which view ImageTask refreshes.
     */
    private String type;
    private MainActivity mMainActivity;
    /**
     * Request code for the settings screen. It equals the literal case 1 in onActivityResult, so
     * an OK result from SetActivity logs the user out.
     */
    private static final int SET_STEP = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mine_1, container, false);
        // Injection has to run before initView, because initView writes to txtPhone and the
        // background task writes to the injected counters.
        x.view().inject(this, view);
        initView();
        // Turns off automatic activity duration tracking so that the page start and end calls in
        // onResume and onPause measure this fragment instead.
        MobclickAgent.openActivityDurationTrack(false);
        return view;
    }

    @SuppressLint("NewApi")
    private void initView() {
        // The host is assumed to be MainActivity; ImageTask later calls setHead on it after an
        // avatar upload.
        mMainActivity = (MainActivity) getActivity();
        serviceImpl = AppFactory.getServiceImpl(getActivity());
        sharedPreferences = new SharedPreferencesUtil(getActivity());
        String NickName = sharedPreferences.getString("nick_name");
        userId = sharedPreferences.getString("user_id");
        // A stored nickname equal to the text "null" is not shown. The value is dereferenced here,
        // so getString must return a non-null string.
        if (!NickName.equals("null")) {
            txtPhone.setText(NickName);
        }
        txtLogout = (TextView) view.findViewById(R.id.txt_logout);
        // Network work runs in doInBackground; the views are only touched later, in onPostExecute
        // on the main thread.
        new InitViewTask().execute(userId);
        Log.i(TAG, "手机品牌：" + Build.MODEL);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the tab becomes visible again. It refreshes both the server counts and
        // the instant-message badge, which onResume alone would miss while switching tabs inside
        // the same activity.
        if (!hidden) {
            new InitViewTask().execute(userId);
            getUnreadNum();
        }
    }

    /*
     * 获取未读消息
     */
    private void getUnreadNum() {
        // Reads the total unread count from the NIM message service. For example, 0 hides the dot,
        // 5 shows "5" and 150 shows "99+".
        int unReadMsgCount = NIMClient.getService(MsgService.class).getTotalUnreadCount();
        if (unReadMsgCount == 0) {
            mTvRedDot.setVisibility(View.GONE);
        } else {
            mTvRedDot.setVisibility(View.VISIBLE);
            if (unReadMsgCount > 99) {
                mTvRedDot.setText("99+");
            } else {
                mTvRedDot.setText(unReadMsgCount + "");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MineFragment"); // 统计页面(仅有Fragment的Activity里面使用)
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MineFragment");
        getUnreadNum();
    }

    /**
     * Re-fetches the same archive data as InitViewTask through an XUtil.Post callback instead of a
     * task, updating attention, fans, score and the MeNum badge but not the photo. It is called
     * after the attention or message screens return OK.
     */
    public void upLoadUser() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user_id", userId);
        XUtil.Post(AppConfig.getArchivesUrl(), map, new MyCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject ret = new JSONObject(result);
                        // getString throws JSONException when the key is absent, which skips every
                        // update after this point in the try block.
                        if (!TextUtils.isEmpty(ret.getString("attCount"))
                                ) {
                            mTvAtt.setText(ret.getString("attCount")
                                    + "");
                        }
                        if (!TextUtils.isEmpty(ret.getString("fansCount"))
                                ) {
                            mTvFans.setText(ret.getString("fansCount")
                                    + "");
                        }
                        // Negative scores are shown as zero. For example, a score of -3 displays
                        // "0" and 12 displays "12".
                        if (ret.getInt("score") >= 0) {
                            mfitnessD.setText(ret.getInt("score") + "");
                        } else {
                            mfitnessD.setText("0");
                        }
                        if (ret.getInt("im") != 0) {
                            if (MeNum.getVisibility() == View.GONE) {
                                MeNum.setVisibility(View.VISIBLE);
                            }
                            Log.i(TAG, "im:" + ret.getInt("im"));
                            // This badge uses a different cap format from the red dot: 42 shows
                            // "42" and 100 or more shows "+99".
                            if (ret.getInt("im") < 100) {
                                MeNum.setText(ret.getInt("im") + "");
                            } else {
                                MeNum.setText("+99");
                            }
                        } else {
                            if (MeNum.getVisibility() == View.VISIBLE) {
                                MeNum.setVisibility(View.GONE);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.i(TAG, "onError ---->" + ex);
            }
        });
    }

    /**
     * xUtils routes clicks from every id in this array to this method, so a new clickable view
     * needs its id both here and in the switch.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.ll_fans, R.id.rl_bracelet, 2131166098, R.id.rl_friend,
            R.id.set_head, R.id.rl_integral, R.id.rl_Order, R.id.iv_message, R.id.rl_ranking, R.id.rl_physique,
            R.id.set_cover, R.id.rl_set, R.id.rl_userback, R.id.rl_yue_sai, R.id.txt_logout, R.id.ll_attention,
            R.id.rl_step_record})
    private void onClick(View view) {
        Intent AttIn;
        switch (view.getId()) {
            // Opens the sign-in web page with the current user id appended as a query parameter.
            case R.id.rl_integral://签到
                WebActivity1.start(getActivity(), null, "签到",
                        "http://www.sports-app.example/app_mobile/scorePage.jhtml?userId=" + userId);
                break;
            case R.id.rl_userback:
                PersonalDataAcitivity.start(getActivity());
                break;
            case R.id.set_head: // 头像
                // `type` must be set before showSelectPicture, since both the dialog and the later
                // onActivityResult cases branch on it.
                type = "photo";
                showSelectPicture();
                break;
            case R.id.iv_message:
                Intent MeIntent = new Intent(getActivity(), MyMessageActivity.class);
                // Request 12; an OK result makes onActivityResult call upLoadUser to refresh the
                // counts.
                startActivityForResult(MeIntent, 12);
                break;
            case R.id.set_cover: // 更换封面
                type = "cover";
                showSelectPicture();
                break;
            case R.id.ll_attention:
                AttIn = new Intent(getActivity(), AttentionActivity.class);
                AttIn.putExtra("uri", AppConfig.getAttentionPage());
                AttIn.putExtra("layoutId", R.layout.attention_item);
                // This extra carries the literal text "userId", while the fans entry below passes
                // "attUserId" with its own page uri and item layout.
                AttIn.putExtra("userId", "userId");
                AttIn.putExtra("TAG", "1");
                AttIn.putExtra("title", "关注");
                // Request 11 refreshes counts on an OK return; the fans screen uses startActivity
                // and triggers no refresh.
                startActivityForResult(AttIn, 11);
                break;
            case R.id.ll_fans:
                Intent fansIn = new Intent(getActivity(), AttentionActivity.class);
                fansIn.putExtra("uri", AppConfig.getFansPage());
                fansIn.putExtra("layoutId", R.layout.attention_item2);
                fansIn.putExtra("userId", "attUserId");
                fansIn.putExtra("TAG", "2");
                fansIn.putExtra("title", "粉丝");
                startActivity(fansIn);
                break;
            case R.id.rl_Order: // 订单
                OrderActivity.start(getActivity());
                break;
            case R.id.rl_step_record: // 步数记录
                RunningRecordActivity.start(getActivity());
                break;
            case R.id.rl_physique: // 体质检测
                WebPhysiqueActivity.start(getActivity(),"国民体质监测");
                break;
            case R.id.rl_ranking: // 排行
                RankActivity.start(getActivity());
                break;
            case R.id.rl_friend: // 健康圈
                com.netease.nim.demo.main.activity.MainActivity.start(getActivity());
                break;
            case R.id.rl_bracelet: // 手环
                SportsBraceletActivity.start(getActivity());
                break;
            case R.id.rl_yue_sai://跳转悦赛
                YueSaiActivity.start(getActivity());
                break;
            case R.id.rl_set:
                Intent intent = new Intent(getActivity(), SetActivity.class);
                startActivityForResult(intent, SET_STEP);
                break;
            case R.id.txt_logout:
                // ConfirmDialog's doUpdate callback is the confirm button: it closes the dialog
                // and logs out, while doCancel only closes it.
                final ConfirmDialog dialog = new ConfirmDialog(getActivity(),
                        R.layout.dialog_logout);
                dialog.show();
                dialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {

                    @Override
                    public void doUpdate() {
                        dialog.dismiss();
                        Logout();
                    }

                    @Override
                    public void doCancel() {
                        dialog.dismiss();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Clears every stored preference first, then signs out of the NIM service and LogoutHelper,
     * opens IndexActivity and finishes the host activity so the back button cannot return to it.
     */
    private void Logout() {
        SharedPreferencesUtil sharedPreferences = new SharedPreferencesUtil(
                getActivity());
        sharedPreferences.clear();
        NIMClient.getService(AuthService.class).logout();
        LogoutHelper.logout();
        Intent i = new Intent(getActivity(), IndexActivity.class);
        startActivity(i);
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, such as a cancelled pick or crop, is ignored for every request
        // code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 11:
                    upLoadUser();
                    break;
                case 12:
                    upLoadUser();
                    break;
                // Same value as SET_STEP, so an OK return from settings logs out.
                case 1:
                    Logout();
                    break;
                case 7:
                    // The camera wrote its image to external storage as type.jpg, the EXTRA_OUTPUT
                    // set in showSelectPicture; the avatar is cropped square at 1:1, 200x200
                    // pixels.
                    File temp = new File(Environment.getExternalStorageDirectory() + "/" + type + ".jpg");
                    cropPhoto(Uri.fromFile(temp), 1, 1, 200, 200);
                    break;
                case 6:
                    if (resultCode == Activity.RESULT_OK) {
                        // A gallery pick returns the chosen image's content uri in data.getData().
                        cropPhoto(data.getData(), 1, 1, 200, 200);// 裁剪图片
                    }
                    break;
                case 9:
                    File temp1 = new File(Environment.getExternalStorageDirectory() + "/" + type + ".jpg");
                    // The cover crop uses a 3:2 ratio with a 300x200 pixel output, unlike the
                    // square avatar.
                    cropPhoto(Uri.fromFile(temp1), 3, 2, 300, 200);
                    break;
                case 8:
                    if (resultCode == Activity.RESULT_OK) {
                        cropPhoto(data.getData(), 3, 2, 300, 200);// 裁剪图片
                    }
                    break;

                // Shows the updated nickname from preferences, if any, and reloads the avatar
                // through loadUserData.
                case 66: // 修改姓名
                    String NickName = sharedPreferences.getString("nick_name");
                    if (!TextUtils.isEmpty(NickName)) {
                        txtPhone.setText(NickName);
                    }
                    loadUserData();
                    break;

                // Result of cropPhoto: because return-data is true, the cropped bitmap arrives in
                // the "data" extra. It is saved to sd_path/userId_type.jpg before ImageTask
                // uploads that same file.
                case 10:
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        cover = extras.getParcelable("data");
                        if (cover != null) {
                            setPicToView(cover, sd_path + userId + "_" + type
                                    + ".jpg");
                            new ImageTask().execute();// 网络连接上传服务器
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Posts the "day_sign" score rule for the user. A result of 1 means today's sign-in counted,
     * which shows a toast and refreshes the counts; any other value reports that the user already
     * signed in.
     */
    private void LoadQd() {

        //签到
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", userId);
        map.put("ruleKey", "day_sign");
        XUtil.Post(AppConfig.getScore(), map, new MyCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "result ---->" + result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject ret = new JSONObject(result);
                        if (ret.getInt("result") == 1) {
                            Toast.makeText(getActivity(), "今日签到成功  健康豆+2", Toast.LENGTH_SHORT).show();
                            upLoadUser();
                        } else {
                            Toast.makeText(getActivity(), "今日已签到", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.i(TAG, "onError ---->" + ex);
            }
        });
    }
    /**
     * Fetches the home data, maps it onto User with Gson and downloads the avatar into txtHead
     * from the relative image path it contains.
     */
    private void loadUserData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user_id", userId);
        XUtil.Post(AppConfig.getHomeUrl(), map,
                new MyCallBack<String>() {

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        if (!TextUtils.isEmpty(result)) {
                            Gson gson = new Gson();
                            User user = gson.fromJson(result, User.class);
                            String UriImage = user.getImage();
                            getImage(txtHead, UriImage);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        Log.i(TAG, "获取失败error------>" + ex);
                    }
                });
    }

    /**
     * The server returns relative image paths, so the preview base URL is prefixed before
     * DownLoadUtils loads the result into the given view.
     */
    private void getImage(ImageView imageView, String uri) {
        DownLoadUtils downLoad = new DownLoadUtils(imageView);
        downLoad.execute(AppConfig.getPreview() + uri);
    }

    /**
     * The quoted 'IMG' is output literally, so names take the form IMG_ followed by
     * year-month-day-hour-minute-second with hyphens, plus ".jpg".
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyy-MM-dd-HH-mm-ss");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * Takes the user id as params[0] and makes a blocking call to serviceImpl.getResult off the
     * main thread, then applies the JSON fields to the views.
     */
    class InitViewTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String url = AppConfig.getArchivesUrl();
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("user_id", params[0]);
            return serviceImpl.getResult(url, param);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i(TAG, "result:" + result);
            try {
                // Unparsable text is caught by the outer JSONException handler. A missing key is
                // swallowed by the inner catch, and the first missing key stops the updates after
                // it: if "im" is missing, nothing on screen changes.
                JSONObject ret = new JSONObject(result);
                try {
                    if (ret.getInt("im") != 0) {
                        if (MeNum.getVisibility() == View.GONE) {
                            MeNum.setVisibility(View.VISIBLE);
                        }
                        Log.i(TAG, "im:" + ret.getInt("im"));
                        if (ret.getInt("im") < 100) {
                            MeNum.setText(ret.getInt("im") + "");
                        } else {
                            MeNum.setText("+99");
                        }
                    } else {
                        if (MeNum.getVisibility() == View.VISIBLE) {
                            MeNum.setVisibility(View.GONE);
                        }

                    }
                    if (ret.getInt("score") >= 0) {
                        mfitnessD.setText(ret.getInt("score") + "");
                    } else {
                        mfitnessD.setText("0");
                    }

                    if (!TextUtils.isEmpty(ret.getString("attCount"))
                            ) {
                        mTvAtt.setText(ret.getString("attCount")
                                + "");
                    }
                    if (!TextUtils.isEmpty(ret.getString("fansCount"))
                            ) {
                        mTvFans.setText(ret.getString("fansCount")
                                + "");
                    }
                    // Only a non-empty photo path is downloaded; it is appended to the download
                    // base URL and shown in txtHead.
                    if (StringUtils.isNotEmpty(ret.getString("photo"))) {
                        DownLoadUtils downLoad = new DownLoadUtils(txtHead);
                        downLoad.execute(AppConfig.getDownLoadUrl()
                                + ret.getString("photo"));
                    }
                } catch (Exception e) {

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Uploads sd_path/userId_type.jpg as the multipart field "anyfile", along with the user id,
     * the file kind and `type`, then uses the "url" in the server's JSON reply to reload the
     * updated image.
     */
    private class ImageTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String requestUrl = AppConfig.getUploadUrl();
            Map<String, String> param = new HashMap<String, String>();
            Map<String, File> upload_files = new HashMap<String, File>();
            File file;
            file = new File(sd_path + userId + "_" + type + ".jpg");
            param.put("userId", userId);
            param.put("anyfileType", "image");
            param.put("type", type);
            upload_files.put("anyfile", file);
            String ret = HttpUpload.uploadFile(requestUrl, upload_files, param);
            SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(
                    getActivity());
            // Runs on the background thread and stores the raw upload response under the key
            // "photo" or "cover", whichever `type` holds.
            sharedPreferencesUtil.putString(type, ret);
            return ret;
        }

        @Override
        protected void onPostExecute(String ret) {
            super.onPostExecute(ret);
            try {
                try {
                    JSONObject json = new JSONObject(ret);
                    String url = json.getString("url");
                    // An avatar reloads txtHead and asks MainActivity to refresh its own copy of
                    // the head image; a cover is loaded into the rlCover layout.
                    if ("photo".equals(type)) {
                        DownLoadUtils downLoad = new DownLoadUtils(txtHead);
                        downLoad.execute(AppConfig.getDownLoadUrl() + url);
                        mMainActivity.setHead();
                    } else if ("cover".equals(type)) {
                        LinearLayoutUtils downLoad = new LinearLayoutUtils(rlCover);
                        downLoad.execute(AppConfig.getDownLoadUrl() + url);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.fillInStackTrace();
            }
        }
    }

    /**
     * Item 0 opens the gallery and item 1 the camera. The request codes are 6 for a gallery
     * avatar, 7 for a camera avatar, 8 for a gallery cover and 9 for a camera cover. If `type` is
     * neither value, nothing is started.
     */
    private void showSelectPicture() {
        final CharSequence[] items = {"相册", "拍照"};
        AlertDialog dlg = new AlertDialog.Builder(getActivity()).setTitle("选择照片")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 1) {
                            // 这里item是根据选择的方式,在items数组里面定义了两种方式,拍照的下标为1所以就调用拍照方法
                            Intent getImageByCamera = new Intent(
                                    "android.media.action.IMAGE_CAPTURE");
                            // The camera saves the full image to type.jpg in the external storage
                            // root, the file that cases 7 and 9 in onActivityResult read back.
                            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(Environment
                                            .getExternalStorageDirectory(), type + ".jpg")));
                            if ("photo".equals(type)) {
                                startActivityForResult(getImageByCamera, 7);
                            } else if ("cover".equals(type)) {
                                startActivityForResult(getImageByCamera, 9);
                            }
                        } else {
                            Intent getImage = new Intent(Intent.ACTION_PICK,
                                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            if ("photo".equals(type)) {
                                startActivityForResult(getImage, 6);
                            } else if ("cover".equals(type)) {
                                startActivityForResult(getImage, 8);
                            }

                        }
                    }
                }).create();
        dlg.show();
    }

    /**
     * x and y set the crop aspect ratio, and dpx and dpy the output size in pixels. With
     * return-data the cropped bitmap comes back inside the request-10 result rather than as a
     * file.
     */
    public void cropPhoto(Uri uri, int x, int y, int dpx, int dpy) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", x);
        intent.putExtra("aspectY", y);
        intent.putExtra("outputX", dpx);
        intent.putExtra("outputY", dpy);
        intent.putExtra("scale", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 10);
    }

    /**
     * Saves only when external storage is mounted, as a JPEG at quality 100. Because the folder
     * created is sd_path itself, callers must pass a path directly inside it.
     */
    private void setPicToView(Bitmap mBitmap, String fileUrl) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))// 检查SD卡是否存在
        {
            FileOutputStream out = null;
            File file = new File(fileUrl);
            if (!file.exists()) {
                File dir = new File(sd_path);
                dir.mkdirs();// 如果路径不存在，先创建路径
            }
            String fileName = fileUrl;
            try {
                out = new FileOutputStream(fileName);
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }
}
