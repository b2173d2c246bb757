/*
 * Lets the user pick up to three exercise hobbies from a fourteen-cell grid, then saves their
 * labels locally and uploads their server keys. Three parallel arrays give each grid position its
 * icon, label and server key, and a letter array in the click listener gives each position one
 * letter. A tap toggles a cell: selectedLetters records which positions are on and enforces the
 * limit of three, while keys and selectedNames gather the matching key and label in tap order. The
 * next button joins both lists, stores the labels under "hobby" and posts the keys. A result of 1
 * opens the main screen on a first run and the personal data screen otherwise.
 */
package com.selletra.jksx.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.selletra.jksx.utils.XUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_hobby)
public class HobbyActivity extends BaseActivity {

    @ViewInject(R.id.tv_next_hobby)
    private TextView mTv;
    @ViewInject(R.id.gv_hobby)
    private GridView mGridView;
    @ViewInject(R.id.tv_previous_hobby)
    private TextView tv_previous;
    private SharedPreferencesUtil sharedPreferences;
    private String userId;

    /**
     * Read from preferences in initView. It only decides where a successful upload goes next, and
     * it is set to false once the main screen has been opened.
     */
    private boolean first_blood;
    /**
     * Icon per grid cell. Index i here must match mainInterfaceStr[i] and strKey[i], because all
     * three arrays are read with the same grid position.
     */
    int[] mainInterfaceImageIDs = {R.drawable.ic_pao, R.drawable.ic_jian_zou, R.drawable.ic_qi_xing
            , R.drawable.ic_deng_shan, R.drawable.ic_zu_qiu, R.drawable.ic_lan_qiu
            , R.drawable.ic_yu_mao_qiu, R.drawable.ic_ping_pang, R.drawable.ic_hua_bing
            , R.drawable.ic_yuan_zu, R.drawable.ic_guang_chang, R.drawable.ic_hua_ban
            , R.drawable.ic_jian_shen, R.drawable.ic_qi_ta};

    /**
     * Labels shown under the icons. The labels of selected cells are what gets saved locally as
     * the hobby text.
     */
    String[] mainInterfaceStr = {"跑步", "健走", "骑行",
            "登山", "足球", "篮球",
            "羽毛球", "乒乓球", "滑冰",
            "远足", "广场舞", "滑板",
            "健身", "其它"};

    /**
     * Labels of the current selection in tap order. Entries are added and removed together with
     * keys.
     */
    List<String> selectedNames = new ArrayList<>();

    /**
     * Server key for each grid position. The keys of selected cells are sent in the upload.
     */
    String[] strKey = {"running", "exerstriding", "ridings",
            "mountaineering", "football", "basketball",
            "badminton", "tableTennis", "skating",
            "hike", "squareDance", "skids",
            "fitness", "other"};

    /**
     * Server keys of the selected hobbies, in tap order and kept in step with selectedNames. They are
     * joined with commas for upload.
     */
    List<String> keys = new ArrayList<>();

    /**
     * Holds one letter per selected position. For example, tapping positions 0, 2 and 4 gives
     * "ace". Its length is the selection count, and a letter's presence marks its cell as
     * selected.
     */
    String selectedLetters = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields and binds the @Event handler. This must run before
        // initView, which uses mGridView.
        x.view().inject(this);
        initView();
    }

    /**
     * With SINGLE_TOP, an instance already on top of the task is reused instead of a new one being
     * stacked.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, HobbyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private void initView() {
        sharedPreferences = new SharedPreferencesUtil(this);
        userId = sharedPreferences.getString("user_id");
        first_blood = sharedPreferences.getBoolean("first_blood");
        // Builds one map per cell under the two names that SimpleAdapter binds to itemImage and
        // itemText. The Integer icon value is bound to the ImageView as a resource id.
        ArrayList<HashMap<String, Object>> lstItems = new ArrayList<>();
        for (int i = 0; i < mainInterfaceImageIDs.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("itemsImage", mainInterfaceImageIDs[i]);
            map.put("itemsText", mainInterfaceStr[i]);
            lstItems.add(map);
        }

        SimpleAdapter imageItems = new SimpleAdapter(this, lstItems,
                R.layout.grid_items, new String[]{"itemsImage", "itemsText"},
                new int[]{R.id.itemImage, R.id.itemText});

        mGridView.setAdapter(imageItems);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            String val = "";
            // Letters a to n for positions 0 to 13, indexed directly by the grid position. Because
            // each letter is distinct, replace() in the deselect branch removes only that cell.
            String[] str = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n"};

            @SuppressLint("CutPasteId")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                val = str[position];
                // Blocks only a fourth addition. With "abc" selected, tapping position 3 ('d')
                // shows the at-most-three toast, while tapping position 1 ('b') falls through and
                // deselects it.
                if (selectedLetters.length() >= 3 && selectedLetters.indexOf(val) == -1) {
                    Log.i("abc", "i2---->");
                    Toast.makeText(HobbyActivity.this, "最多选择3个爱好兴趣", Toast.LENGTH_LONG).show();
                } else {
                    ImageView iv = (ImageView) view.findViewById(R.id.itemImage);
                    TextView view1 = (TextView) view.findViewById(R.id.itemText);
                    String color;
                    // For an already selected cell, the code removes its letter, turns the
                    // background grey and drops its key and label. Otherwise it appends them and
                    // turns the background blue.
                    if (selectedLetters.indexOf(val) != -1) {
                        selectedLetters = selectedLetters.replace(val, "");
                        color = "#d9d9d9";
                        if (keys.contains(strKey[position])) {
                            keys.remove(strKey[position]);
                            selectedNames.remove(mainInterfaceStr[position]);
                        }
                    } else {
                        selectedLetters += val;
                        color = "#3399ff";
                        if (!keys.contains(strKey[position])) {
                            keys.add(strKey[position]);
                            selectedNames.add(mainInterfaceStr[position]);
                        }
                    }
                    // The icon background colour is the only visible sign of whether a cell is
                    // selected.
                    iv.setBackgroundColor(Color.parseColor(color));
                    Log.i("abc", "ABC-->" + selectedLetters);
                }
            }
        });
    }

    @Event(type = View.OnClickListener.class, value = {R.id.tv_previous_hobby, R.id.tv_next_hobby})
    private void onClick(View v) {
        String value = "";
        String StrValue = "";
        switch (v.getId()) {
            case R.id.tv_previous_hobby:
                // Going back opens the weight screen and finishes this one, so the current
                // selection is discarded.
                WeightAcitivity.start(this);
                finish();
                break;
            case R.id.tv_next_hobby:

                // Joins the keys with commas, then trims the trailing comma. For example,
                // ["running","hike"] gives "running,hike,", which becomes "running,hike". With
                // nothing selected, the user gets a choose-at-least-one toast instead.
                if (keys != null && keys.size() > 0) {
                    for (int i = 0; i < keys.size(); i++) {
                        value += keys.get(i) + ",";
                    }
                    value = value.substring(0, value.length() - 1);
                    Log.i("abc", "vlaue --->" + value);

                    for (int i = 0; i < selectedNames.size(); i++) {
                        StrValue += selectedNames.get(i) + ",";
                    }
                    StrValue = StrValue.substring(0, StrValue.length() - 1);
                    Log.i("abc", "StrValue --->" + StrValue);
                    // The labels are stored before the upload starts, so they stay saved even if
                    // the upload fails.
                    sharedPreferences.putString("hobby",StrValue);

                    uploadHobby(value);

                } else {
                    Toast.makeText(HobbyActivity.this, "至少选择一项兴趣爱好", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Posts user_id, the fixed key "hobby" and the comma-joined keys as value to the archive-save
     * URL.
     */
    private void uploadHobby(String value) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user_id", userId);
        map.put("value", value);
        map.put("key", "hobby");
        XUtil.Post(AppConfig.getSaveArchivesUrl(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // The screen navigates only when result equals 1. Any other value leaves
                        // the user on this screen with no message.
                        int intmsg = (int) json.get("result");
                        if (intmsg == 1) {
                            if (first_blood) {
                                Intent intent1 = new Intent(HobbyActivity.this, MainActivity.class);
                                startActivity(intent1);

                                // Cleared after the main screen starts, so later saves from this
                                // screen lead to the personal data screen.
                                sharedPreferences.putBoolean("first_blood", false);
                                finish();
                            } else {
                                Intent intent = new Intent(HobbyActivity.this, PersonalDataAcitivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    } catch (JSONException e) {
                        // A body that is not valid JSON is only printed, and the screen stays as
                        // it is.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A network error shows a toast and keeps the selection, so pressing next again
                // retries the upload.
                Toast.makeText(HobbyActivity.this, "网络异常", Toast.LENGTH_LONG).show();
            }
        });
    }
}
