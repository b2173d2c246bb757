/*
 * Collects the user's nickname and avatar, then moves on to GenderAcitivity. On open it fills the
 * field from the saved nick_name preference and fetches the user record to show the current
 * avatar. Tapping the avatar offers gallery or camera. The chosen image goes through the system
 * crop screen and comes back as a bitmap, which is written under sd_path and uploaded, and the
 * returned url is then shown. The type field, set to "photo" before picking, names the camera
 * file, the saved file and the upload type, so these steps depend on it.
 */
package com.selletra.jksx.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.bean.User;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.ImageLoadPicture;
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.selletra.jksx.utils.XUtil;
import com.selletra.jksx.view.EditTextWithDelete;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_nick_name)
public class NickNameActivity extends BaseActivity {
    private static final String TAG = NickNameActivity.class.getSimpleName();
    @ViewInject(R.id.tv_next)
    private TextView mNext;
    @ViewInject(R.id.et_content)
    private EditTextWithDelete EdText;
    @ViewInject(R.id.iv_head)
    private ImageView iconHead;
    @ViewInject(R.id.nick_back)
    private LinearLayout nickBack;

    private SharedPreferencesUtil sharedPreferences;
    /**
     * userId and nickName come from preferences. nickText holds what was typed at the last press
     * of next, and it is the value that gets saved.
     */
    private String userId, nickText, nickName;
    private String type;
    private String headUri;
    /**
     * Last cropped avatar bitmap returned by the crop screen.
     */
    private Bitmap head;// 头像Bitmap
    /**
     * Folder for saved avatars, built once when the class loads, from the external storage root.
     */
    private static final String sd_path = Environment.getExternalStorageDirectory() + "/jksx/myHead/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
        loadUserData();

    }

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, NickNameActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private void initView() {
        sharedPreferences = new SharedPreferencesUtil(this);
        userId = sharedPreferences.getString("user_id");
        nickName = sharedPreferences.getString("nick_name");
        // With no saved nickname the field keeps its layout default.
        if (nickName != null) {
            EdText.setText(nickName);
        }

    }

    private void loadUserData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user_id", userId);
        // Posts user_id to the home endpoint. The reply is read as a User, and only its image path
        // is used.
        XUtil.Post(AppConfig.getHomeUrl(), map, new MyCallBack<String>() {

            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "JOS：---->" + result);
                if (!TextUtils.isEmpty(result)) {    // 判断不等于空
                    Gson gson = new Gson();
                    User user = gson.fromJson(result, User.class);
                    String UriImage = user.getImage();// 存储图像的url
                    Log.i(TAG, "image:--->" + AppConfig.getPreview() + UriImage);
                    // The image path is relative, so the preview prefix is put in front before the
                    // image is loaded into iconHead.
                    ImageLoadPicture imageLoad = new ImageLoadPicture(AppConfig.getPreview() + UriImage, iconHead);
                    imageLoad.getPicture1();
                }
            }

            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.i(TAG, "获取失败error------>" + ex);
            }
        });
    }

    @Event(type = View.OnClickListener.class, value = {R.id.tv_next, R.id.nick_back, R.id.iv_head})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_next:
                nickText = EdText.getText().toString();

                // If the typed text matches the saved nickname, nothing is uploaded and the screen
                // moves on. For example, saved "Tom" and typed "Tom" go straight to
                // GenderAcitivity. Any other nonempty text is uploaded first, and empty text only
                // shows a prompt.
                if (!TextUtils.isEmpty(nickName)) {
                    if (nickName.equals(nickText)) {
                        GenderAcitivity.start(NickNameActivity.this);
                        finish();
                    } else {
                        Log.i(TAG, "nickText->" + nickText);


                        if (!TextUtils.isEmpty(nickText)) {
                            upLoadNick();
                        } else {
                            Toast.makeText(this, "请输入昵称。。。", Toast.LENGTH_LONG).show();
                        }
                    }

                } else {
                    // With no saved nickname, every nonempty entry is uploaded.
                    if (!TextUtils.isEmpty(nickText)) {
                        upLoadNick();
                    } else {
                        Toast.makeText(this, "请输入昵称。。。", Toast.LENGTH_LONG).show();
                    }
                }

                break;
            case R.id.nick_back:
                finish();
                break;
            case R.id.iv_head: // 上传头像
                // type must be set before picking, because the dialog starts a picker only when
                // type equals "photo", and later file names are built from it.
                type = "photo";
                showSelectPicture();
                break;
            default:
                break;
        }
    }

    private void upLoadNick() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user_id", userId);
        map.put("value", nickText);
        // The save endpoint takes a key/value pair, and here the key is the nickname field.
        map.put("key", "nickname");
        XUtil.Post(AppConfig.getSaveArchivesUrl(), map, new MyCallBack<String>() {
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "nick：---->" + result);
                if (!TextUtils.isEmpty(result)) {    // 判断不等于空
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(result);
                        int results = (int) jsonObject.get("result");
                        // Only on result 1 is the new nickname stored locally and the next screen
                        // opened. Any other result leaves the user on this screen with no message.
                        if (results == 1) {
                            sharedPreferences.putString("nick_name", nickText);
                            GenderAcitivity.start(NickNameActivity.this);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.i(TAG, "获取失败error------>" + ex);
                Toast.makeText(NickNameActivity.this, "网络异常", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showSelectPicture() {

        String[] items = new String[]{"相册", "拍照"};
        AlertDialog dlg = new AlertDialog.Builder(this).setTitle("选择照片")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
// 这里item是根据选择的方式，
// 在items数组里面定义了两种方式，拍照的下标为1所以就调用拍照方法
                        if (item == 1) {
                            Intent getImageByCamera = new Intent(
                                    "android.media.action.IMAGE_CAPTURE");
                            // The camera writes its full-size picture to "<external
                            // storage>/photo.jpg". Request 1 in onActivityResult reads back from
                            // this same path, so the two paths must stay in step.
                            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), type + ".jpg")));

                            if ("photo".equals(type)) {
                                startActivityForResult(getImageByCamera, 1);
                            }
                        } else {
                            // The gallery picker returns the chosen image's content URI in the
                            // data of the result intent.
                            Intent getImage = new Intent(Intent.ACTION_PICK,
                                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            if ("photo".equals(type)) {
                                startActivityForResult(getImage, 2);
                            }
                        }
                    }
                }).create();
        dlg.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled camera, gallery or crop screen is ignored.
        // Request codes: 1 camera, 2 gallery, 3 crop.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {

                    case 1: {
                        // Rebuilds the path that was handed to the camera, because the camera's
                        // reply intent is not used.
                        File temp = new File(Environment.getExternalStorageDirectory() + "/" + type + ".jpg");
                        cropPhoto(Uri.fromFile(temp), 200, 200);// 剪切图片
                        break;
                    }
                    case 2: {
                        if (resultCode == Activity.RESULT_OK) {
                            // The gallery's content URI goes straight to the crop screen with the
                            // same 200 by 200 request as the camera path.
                            Uri uri = intent.getData();
                            cropPhoto(uri, 200, 200);// 剪切图片
                        }
                        break;
                    }
                    // The crop screen returns its bitmap in the "data" extra because cropPhoto
                    // sets return-data. The bitmap is saved under sd_path as userId_type.jpg, for
                    // example "<external storage>/jksx/myHead/42_photo.jpg", and uploadHead reads that same
                    // path.
                    case 3: {
                        if (intent != null && intent.getExtras() != null) {
                            Bundle extras = intent.getExtras();
                            head = (Bitmap) extras.getParcelable("data");
                            Log.i(TAG, " head " + head);
                            if (head != null) {
                                /**
                                 * 上传服务器代码
                                 */
                                setPicToView(head, sd_path + userId + "_" + type + ".jpg");// 保存在SD卡中
                                // uploadHead runs after setPicToView because it uploads the file
                                // that call writes.
                                uploadHead();
                            }
                        }
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the saved avatar as a multipart upload with userId, the file type "image" and type. On
     * success the reply's url is prefixed with the preview address and shown in iconHead. A reply
     * without url ends in a printed JSONException, and the old image stays.
     */
    private void uploadHead() {
        /**
         * 创建File类型的对象文件，准备上传
         */
        File file = new File(sd_path + userId + "_" + type + ".jpg");
        Map<String, Object> map = new HashMap<String, Object>();
        Log.i(TAG, "userId-----" + userId);
        Log.i(TAG, "type-----" + type);
        Log.i(TAG, "file-----" + file);
        map.put("userId", userId);
        map.put("anyfileType", "image");
        map.put("type", type);
        map.put("anyfile", file);
        XUtil.UpLoadFile(AppConfig.getUploadUrl(), map, new MyCallBack<String>() {

            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.i(TAG, "JOS：---->" + result);
                if (!TextUtils.isEmpty(result)) {    // 判断不等于空
                    try {
                        JSONObject jsonObject = new JSONObject(result);    // 创建JSONObject对象
                        String url = jsonObject.getString("url");
                        Log.i(TAG, "Url---->" + url);

                        ImageLoadPicture imageLoad = new ImageLoadPicture(AppConfig.getPreview() + url, iconHead);
                        imageLoad.getPicture1();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.i(TAG, "获取失败error------>" + ex);
            }

        });
    }

    /**
     * Asks the system crop screen for an x by y aspect ratio and an x by y output, so 200, 200
     * gives a square 200 × 200 image. Because return-data is true, the bitmap comes back in the
     * "data" extra of request 3 rather than as a file.
     */
    public void cropPhoto(Uri uri, int x, int y) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
// aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", x);
        intent.putExtra("aspectY", y);

// outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", x);
        intent.putExtra("outputY", y);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    private void setPicToView(Bitmap mBitmap, String fileUrl) {
        String sdStatus = Environment.getExternalStorageState();
        // Without mounted external storage nothing is written.
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        FileOutputStream b = null;
        File file = new File(fileUrl);
        // The folder is created only when the target file is missing. An existing file is
        // overwritten by the stream below.
        if (!file.exists()) {
            File file1 = new File(sd_path);
            file1.mkdirs();// 创建文件夹
        }
        String fileName = fileUrl;
        try {
            b = new FileOutputStream(fileName);
            // Writes JPEG at quality 100, the highest setting, so the saved avatar keeps all the
            // detail of the 200 × 200 crop.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // flush and close run in finally, so a stream that was opened is closed even if
            // writing throws.
            try {
                if (b != null) {
                    b.flush();
                    b.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
