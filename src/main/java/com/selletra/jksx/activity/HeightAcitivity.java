/*
 * Lets the user pick a height in centimetres on a ruler wheel, starting from the saved value or
 * 150. The wheel listener keeps the value field and the on-screen label in step. Pressing next
 * posts the value under the key height for the saved user id; only a reply with result 1 stores it
 * locally and moves on to the weight screen. Pressing previous returns to the gender screen.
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

@ContentView(R.layout.activity_height)
public class HeightAcitivity extends BaseActivity {

	@ViewInject(R.id.curValue_tv) private TextView tvCurValue;
	@ViewInject(R.id.ruler_view)private RulerWheel rulerView;
	@ViewInject(R.id.tv_previous_height)private TextView previous;
	@ViewInject(R.id.tv_next_height)private TextView next;
	@ViewInject(R.id.iv_sex) private ImageView iv_sex;
	
	/**
	 * value holds the height to upload and starts at 150, so an untouched ruler still sends a
	 * number. userId, sex and height are read from shared preferences in initView.
	 */
	private String value = "150",userId,sex,height;
	private SharedPreferencesUtil sharedPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		initView();
	}
	
	public static void start(Context context){
		Intent intent = new Intent();
		intent.setClass(context, HeightAcitivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	private void initView() {
		List<String> list = new ArrayList<String>();
		// Builds 260 ruler labels in order: each multiple of ten is followed by its tens part
		// joined with 1 to 9. So i = 150 adds 150, then 151 to 159, and i = 0 adds 0, then 01 to
		// 09.
		for(int i = 0;i<=250;i=i+10){
			list.add(i+"");
			for(int j = 1;j<10;j++){
				list.add(i/10+""+j);
			}
		}
		rulerView.setData(list);
		sharedPreferences = new SharedPreferencesUtil(this);
		userId = sharedPreferences.getString("user_id");
		sex = sharedPreferences.getString("gender");
		height = sharedPreferences.getString("height");
		// A saved height preselects the ruler and becomes value; otherwise the ruler shows 150,
		// matching value's default.
		if(!TextUtils.isEmpty(height)){
			tvCurValue.setText(height+" CM");
			rulerView.setSelectedValue(height);
			value = height;
		}else{
			rulerView.setSelectedValue("150");
			tvCurValue.setText("150 CM");
		}
		// Only the exact stored string woman picks the woman icon; any other value shows the man
		// icon.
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
						tvCurValue.setText(newValue + " CM");
						value = newValue;
					}
				});
	}
	
	@Event(value={R.id.tv_previous_height,R.id.tv_next_height},type=View.OnClickListener.class)
	private void onClick(View view){
		switch (view.getId()) {
		case R.id.tv_previous_height:
			// Going back reopens the gender step and finishes this one, so the two screens do not
			// pile up on the stack.
			GenderAcitivity.start(this);
			finish();
			break;
		case R.id.tv_next_height:
			uploadHeight();
			break;
		}
	}
	
	private void uploadHeight(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", userId);
		// Saved through a general archive call, where key names the field and value is the text
		// taken from the ruler.
		map.put("value", value);
		map.put("key", "height");
		XUtil.Post(AppConfig.getSaveArchivesUrl(), map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				if(!TextUtils.isEmpty(result)){
					try {
						JSONObject jsonObject = new JSONObject(result);
						// The height is kept locally and the flow advances only on result 1. Any
						// other result leaves the screen as it is, with no message.
						if((Integer) jsonObject.get("result")==1){
							sharedPreferences.putString("height", value);
							WeightAcitivity.start(HeightAcitivity.this);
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
				// On a network error nothing is saved and the user stays on this step.
				Toast.makeText(HeightAcitivity.this, "网络异常", Toast.LENGTH_LONG).show();
			}
		});
	}
}
