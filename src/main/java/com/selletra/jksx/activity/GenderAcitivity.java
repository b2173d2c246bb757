/*
 * Runs one step of a profile setup sequence: tapping an image selects male or female and
 * highlights it, "previous" returns to the nickname step, and "next" uploads the choice. The
 * upload posts user_id, key "gender" and value "man" or "woman" to the archive save endpoint. The
 * user id comes from shared preferences in initView, which must run before any upload. Only a
 * reply with result 1 stores the gender locally and moves on to the height step.
 */
package com.selletra.jksx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.selletra.jksx.utils.XUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_gender)
public class GenderAcitivity extends BaseActivity {

	@ViewInject(R.id.tv_previous_gender)
	private TextView previous;
	@ViewInject(R.id.tv_next_gender)
	private TextView next;
	@ViewInject(R.id.iv_man)
	private ImageView man;
	@ViewInject(R.id.iv_woman)
	private ImageView woman;
	/**
	 * Stays null until an image is tapped; "next" checks it with TextUtils.isEmpty and shows a
	 * toast instead of uploading.
	 */
	private String gender;
	private SharedPreferencesUtil sharedPreferences;
	private String userId;
	private String sex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		initView();
	}

	public static void start(Context context) {

		Intent intent = new Intent();
		intent.setClass(context, GenderAcitivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	@Event(value = { R.id.tv_previous_gender, R.id.tv_next_gender, R.id.iv_man, R.id.iv_woman }, type = View.OnClickListener.class)
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_man:
			// The selected image gets the highlight colour and the other is set back to white, so
			// exactly one appears selected after any tap.
			man.setBackgroundColor(Color.parseColor("#adebeb"));
			woman.setBackgroundColor(Color.parseColor("#ffffff"));
			gender = "man";
			sex = "男";
			break;
		case R.id.tv_previous_gender:
			NickNameActivity.start(GenderAcitivity.this);
			// Finishing after starting the nickname step keeps only one setup screen on the back
			// stack.
			finish();
			break;
		case R.id.iv_woman:
			man.setBackgroundColor(Color.parseColor("#ffffff"));
			woman.setBackgroundColor(Color.parseColor("#adebeb"));
			gender = "woman";
			sex = "女";
			break;
		case R.id.tv_next_gender:
			if (TextUtils.isEmpty(gender)) {
				Toast.makeText(this, "请选择性别", Toast.LENGTH_LONG).show();
			}else{
				uploadGender();
				
			}
			break;
		}
	}

	private void initView() {
		sharedPreferences = new SharedPreferencesUtil(this);
		// Read once at creation; a missing id is sent as the user_id value unchanged.
		userId = sharedPreferences.getString("user_id");

	}

	private void uploadGender() {

		Map<String, Object> map = new HashMap<>();
		map.put("user_id", userId);
		map.put("value", gender);
		map.put("key", "gender");
		XUtil.Post(AppConfig.getSaveArchivesUrl(), map,
				new MyCallBack<String>() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						Log.i("abc", "sex---" + result);
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// The "result" field is read as an Integer; a JSON parse failure
								// is only logged, so the user stays on this screen.
								int result1 = (Integer) jsonObject.get("result");
								if (result1 == 1) {
									// The gender is saved locally and the height step opened only
									// after the server confirms, so a failed upload leaves the
									// stored value as it was.
									sharedPreferences.putString("gender", gender);
									HeightAcitivity.start(GenderAcitivity.this);
									finish();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						super.onError(ex, isOnCallback);
						// On a network error the user stays on this screen and can tap "next"
						// again to retry.
						Toast.makeText(GenderAcitivity.this, "网络异常", Toast.LENGTH_LONG).show();
					}
				});
	}
}
