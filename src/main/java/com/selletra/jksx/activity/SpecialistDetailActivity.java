/*
 * Shows one specialist's name, age, hobby and photo, taken from the extras that start puts into
 * the intent, and lets the user send a consultation message. initView reads the logged-in user's
 * nickname and id from SharedPreferencesUtil, then the extras. Tapping submit with non-empty text
 * calls loadData, which posts the specialist id, user id, user name and content. A reply whose
 * result is 1 shows a toast and closes the screen.
 */
package com.selletra.jksx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.ImageLoadPicture;
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.selletra.jksx.utils.XUtil;
import com.selletra.jksx.view.EditTextWithDelete;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_specialist_detail)
public class SpecialistDetailActivity extends BaseActivity {

	@ViewInject(R.id.spd_name)
	private TextView mName;
	@ViewInject(R.id.spd_age)
	private TextView mAge;
	@ViewInject(R.id.spd_aihao)
	private TextView mHobby;
	@ViewInject(R.id.spd_iv)
	private ImageView mImage;
	@ViewInject(R.id.tv_tijiao)
	private TextView finish;
	@ViewInject(R.id.Edit_spd)
	private EditTextWithDelete mEditText;

	private SharedPreferencesUtil sharedPreferences;

	private static final String TAG = SpecialistDetailActivity.class
			.getSimpleName();

	private String name;
	private String age;
	private String id;
	private String hobby;
	private String ImageUri;
	private String userName;
	private String userId;
	private String text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		initView();
	}

	/**
	 * The extra keys used here must match those read in initView. Every value is passed as a
	 * string, age included.
	 */
	public static void start(Context context, String name, String age, String imageUri, String hobby, String id) {
		Intent intent = new Intent();
		intent.putExtra("name", name);
		intent.putExtra("age", age);
		intent.putExtra("imageUri", imageUri);
		intent.putExtra("hobby", hobby);
		intent.putExtra("id", id);
		intent.setClass(context, SpecialistDetailActivity.class);
		intent.addFlags(intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	@Event(type = View.OnClickListener.class, value = { R.id.ib_left_top_bar,
			R.id.tv_tijiao })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left_top_bar:
			finish();
			break;
		case R.id.tv_tijiao:
			text = mEditText.getText().toString();
			// Blank input only shows a prompt, and no request is sent.
			if (!TextUtils.isEmpty(text)) {
				loadData();
			} else {
				Toast.makeText(this, "请输入咨询内容...", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	private void initView() {
		sharedPreferences = new SharedPreferencesUtil(this);
		// 获取登陆后的信息
		userName = sharedPreferences.getString("nick_name");
		userId = sharedPreferences.getString("user_id");
		
		name = getIntent().getStringExtra("name");
		age = getIntent().getStringExtra("age");
		ImageUri = getIntent().getStringExtra("imageUri");
		hobby = getIntent().getStringExtra("hobby");
		id = getIntent().getStringExtra("id");

		// Null or empty extras leave the layout's default text. A missing hobby hides its view
		// instead.
		if (!TextUtils.isEmpty(name)) {
			mName.setText(name);
		}
		if (!TextUtils.isEmpty(age)) {
			mAge.setText(age + " 岁");
		}
		if (!TextUtils.isEmpty(hobby)) {
			mHobby.setText(hobby);
		} else {
			mHobby.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(ImageUri)) {
			// Builds "140_120", giving the URL preview base + "/140_120/" + ImageUri.
			String imageSize = 140 + "_" + 120;
			ImageLoadPicture imageLoad = new ImageLoadPicture(
					AppConfig.getPreviewPage1() + "/" + imageSize + "/"
							+ ImageUri, mImage);
			imageLoad.getPicture1();
		}
	}

	private void loadData() {
		Map<String, Object> map = new HashMap<String, Object>();
		Log.i(TAG, "userName:" + userName);
		Log.i(TAG, "userId:" + userId);
		Log.i(TAG, "id:" + id);
		Log.i(TAG, "text:" + text);
		map.put("id", id);
		map.put("userId", userId);
		map.put("userName", userName);
		map.put("content", text);
		XUtil.Post(AppConfig.getAskExpert(), map, new MyCallBack<String>() {

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "result ---->" + result);
				try {
					JSONObject j = new JSONObject(result);
					// Any other result code leaves the screen open with no message. A reply that
					// cannot be parsed is only printed.
					if (j.getInt("result") == 1) {
						Toast.makeText(SpecialistDetailActivity.this, "咨询成功",
								Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Errors are only logged, so the user sees no feedback and the entered text
				// remains.
				super.onError(ex, isOnCallback);
				Log.i(TAG, "onError ---->" + ex);
			}
		});
	}

}
