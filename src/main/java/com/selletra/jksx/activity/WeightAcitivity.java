/*
 * Lets the user pick a weight on a horizontal ruler and saves it. initView fills the ruler with
 * the strings "0" to "199" and reads the user id, gender and any stored weight from shared
 * preferences. It then sets both the ruler and the label to the starting value. Ruler changes
 * update the label and the value field. Next posts that value, and Previous returns to the height
 * step.
 */
package com.selletra.jksx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.rulberview.RulerWheel;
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

/**
 * Profile setup wizard, weight step (after HeightAcitivity, before HobbyActivity): a ruler from 0 to 199 kg and a
 * picture for the stored gender. Next saves the weight.
 */
@ContentView(R.layout.activity_weight)
public class WeightAcitivity extends BaseActivity {

	@ViewInject(R.id.curValue_tv) private TextView tvCurValue;
	@ViewInject(R.id.ruler_view)private RulerWheel rulerView;
	@ViewInject(R.id.tv_previous_weight)private TextView previous;
	@ViewInject(R.id.tv_next_weight)private TextView next;
	@ViewInject(R.id.iv_sex) private ImageView iv_sex;

	/**
	 * value is what gets uploaded. It starts at "60" and is replaced by the stored weight or by
	 * each ruler change.
	 */
	private String value = "60",userId,sex,weight;
	private SharedPreferencesUtil sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		initView();
	}

	public static void start(Context context){
		Intent intent = new Intent();
		intent.setClass(context, WeightAcitivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	private void initView() {
		List<String> list = new ArrayList<String>();
		// 200 entries, index i holding the text of i, so the ruler's values run from "0" to "199"
		// in steps of 1.
		for(int i = 0;i<200;i++){
			list.add(i+"");
		}
		rulerView.setData(list);
		sharedPreferences = new SharedPreferencesUtil(this);
		userId = sharedPreferences.getString("user_id");
		sex = sharedPreferences.getString("gender");
		weight = sharedPreferences.getString("weight");
		// A stored weight, such as "72", replaces the "60" default for the label, the ruler and
		// the value sent on Next.
		if(!TextUtils.isEmpty(weight)){
			value = weight;
		}
		tvCurValue.setText(value+" KG");
		rulerView.setSelectedValue(value);
		// Only the exact text "woman" picks the woman picture; any other stored gender shows the
		// man picture.
		if(sex.equals("woman")){
			iv_sex.setImageDrawable(getResources().getDrawable(R.drawable.ic_woman));
		}else{
			iv_sex.setImageDrawable(getResources().getDrawable(R.drawable.ic_man));
		}
		rulerView.setScrollingListener(new RulerWheel.OnWheelScrollListener<String>() {
					@Override
					public void onScrollingStarted(RulerWheel wheel) {
					}
					@Override
					public void onScrollingFinished(RulerWheel wheel) {
					}
					@Override
					public void onChanged(RulerWheel wheel, String oldValue,String newValue) {
						tvCurValue.setText(newValue + " KG");
						// Keeps value in step with the label, so Next sends the number shown.
						value = newValue;
					}
				});
	}

	@Event(value={R.id.tv_previous_weight,R.id.tv_next_weight},type=View.OnClickListener.class)
	private void onClick(View view){
		switch (view.getId()) {
		case R.id.tv_previous_weight:
			// The height step is started again and this screen closes, so nothing chosen here is
			// saved.
			HeightAcitivity.start(this);
			finish();
			break;
		case R.id.tv_next_weight:
			uploadWeight();
			break;
		}
	}

	/**
	 * Posts key "weight" with the selected value. The local copy is saved and the hobby step opens
	 * only when the server returns result 1. Otherwise the screen stays.
	 */
	private void uploadWeight(){
		Map<String, Object> map = new HashMap<String, Object>();
		// The request names the field in key and its new text in value, with user_id saying whose
		// record it is.
		map.put("user_id", userId);
		map.put("value", value);
		map.put("key", "weight");
		XUtil.Post(AppConfig.getSaveArchivesUrl(), map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				// A blank reply is ignored, leaving the user on this step with no message.
				if(!TextUtils.isEmpty(result)){
					try {
						JSONObject jsonObject = new JSONObject(result);
						if((Integer) jsonObject.get("result")==1){
							sharedPreferences.putString("weight", value);
							HobbyActivity.start(WeightAcitivity.this);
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
				// A failed request only shows a toast; the stored weight is unchanged and Next can
				// be pressed again.
				Toast.makeText(WeightAcitivity.this, "网络异常", Toast.LENGTH_LONG).show();
			}
		});
	}
}
