/*
 * Collects an application form whose visible rows and required fields depend on an integer type
 * passed through start(), and posts it to the archive-save URL. The certificate picture flows
 * through showSelectPicture, which requests 8 for the gallery or 9 for the camera.
 * onActivityResult hands either image to cropPhoto, whose result comes back as request 10. It then
 * writes the bitmap with setPicToView and uploads that file in ImageTask. The fields cover,
 * applyType and userId are shared along this path. The apply click accepts the picture only while
 * cover is non-null, so for types 1 to 6 a crop must finish before the form can be saved.
 */
package com.selletra.jksx.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.R;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.DateDialog;
import com.selletra.jksx.utils.DateUtils;
import com.selletra.jksx.utils.HttpUpload;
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

/**
 * The layout is bound by this annotation, but the annotated view fields stay null until onCreate
 * calls x.view().inject(this).
 */
@ContentView(R.layout.activity_uploading)
public class uploadingActivity extends BaseActivity {
	
	private static final String TAG = uploadingActivity.class.getSimpleName();  
    private static final int CODE_GALLERY_REQUEST = 1;  
    
    private static final int CODE_RESULT_REQUEST = 2;  
	@ViewInject(R.id.iv_picture)
	private ImageView iv_picture;
	@ViewInject(R.id.iv_picture1)
	private ImageView iv_bg_picture;
	@ViewInject(R.id.ll_picture)
	private LinearLayout ll_picture;
	@ViewInject(R.id.tv_picture)
	private TextView tv_picture;
	@ViewInject(R.id.tv_certificates)
	private TextView tv_certificates;
	@ViewInject(R.id.et_certificates)
	private TextView et_certificates;
	@ViewInject(R.id.rl_birthday)
	private RelativeLayout rl_birthday;
	@ViewInject(R.id.tv_birthday1)
	private TextView mTvBirthday;
	@ViewInject(R.id.et_sfz)
	private EditTextWithDelete mSfz;
	@ViewInject(R.id.rl_apply)
	private RelativeLayout rl_apply;
	@ViewInject(R.id.et_remark)
	private EditTextWithDelete et_remark;
	
	
	@ViewInject(R.id.et_unitname)
	private EditTextWithDelete mUnitname;
	@ViewInject(R.id.et_registrationoffice)
	private EditTextWithDelete mRegistrationoffice;
	@ViewInject(R.id.et_address)
	private EditTextWithDelete mAddress;
	@ViewInject(R.id.et_unitcontactinformation)
	private EditTextWithDelete mUnitcontactinformation;
	@ViewInject(R.id.et_name)
	private EditTextWithDelete mName;
	@ViewInject(R.id.et_phone)
	private EditTextWithDelete mPhone;
	@ViewInject(R.id.tv_degreeeducation1)
	private TextView mTvDegreeeducation;
	@ViewInject(R.id.tv_health1)
	private TextView mTvHealth;
	@ViewInject(R.id.tv_guidancetype1)
	private TextView mTvGuidancetype;
	@ViewInject(R.id.tv_personnelcomposition1)
	private TextView mTvPersonnelcomposition;
	@ViewInject(R.id.tv_instructorlevel1)
	private TextView mTvInstructorlevel;
	@ViewInject(R.id.et_mentoringproject)
	private EditTextWithDelete mMentoringproject;
	@ViewInject(R.id.et_expertiseproject)
	private EditTextWithDelete mExpertiseproject;
	@ViewInject(R.id.tv_sex1)
	private TextView mTvSex;
	/**
	 * Holds the label chosen in the sex dialog. It stays null until a choice is made, which the
	 * apply check treats as empty.
	 */
	private String mSex;
	/**
	 * Set only by the date dialog's CallBacks, as year-month-day with no zero padding and a
	 * trailing space.
	 */
	private String birthday;
	
	@ViewInject(R.id.rl_degreeeducation)
	private RelativeLayout rl_degreeeducation;
	@ViewInject(R.id.rl_health)
	private RelativeLayout rl_health;
	@ViewInject(R.id.rl_guidancetype)
	private RelativeLayout rl_guidancetype;
	@ViewInject(R.id.rl_personnelcomposition)
	private RelativeLayout rl_personnelcomposition;
	@ViewInject(R.id.rl_instructorlevel)
	private RelativeLayout rl_instructorlevel;
	@ViewInject(R.id.rl_expertiseproject)
	private RelativeLayout rl_expertiseproject;
	@ViewInject(R.id.rl_mentoringproject)
	private RelativeLayout rl_mentoringproject;
	@ViewInject(R.id.rl_sex)
	private RelativeLayout rl_sex;
	@ViewInject(R.id.rl_unitname)
	private RelativeLayout rl_unitname;
	@ViewInject(R.id.rl_registrationoffice)
	private RelativeLayout rl_registrationoffice;
	@ViewInject(R.id.rl_unitcontactinformation)
	private RelativeLayout rl_unitcontactinformation;
	/**
	 * Read once in initView from the "type" extra. It drives row visibility, the apply checks, and
	 * the certificate type sent by ImageTask.
	 */
	private int applyType;
	private int nextScreen;
	/**
	 * Computed once when the class loads. setPicToView and ImageTask both build the certificate
	 * path from it plus userId, so the two must keep the same name pattern.
	 */
	@SuppressLint("SdCardPath")
	private static String sd_path = Environment.getExternalStorageDirectory() + "/jksx/myImage/";  
	/**
	 * These five hold the labels picked in their dialogs. They stay null until picked and are sent
	 * exactly as displayed.
	 */
	private String mDegreeeducation;
	private String mHealth;
	private String mGuidancetype;
	private String mPersonnelcomposition;
	private String mInstructorlevel;
	/**
	 * Cropped bitmap returned by the crop activity. A non-null value is what the apply checks
	 * accept as "picture provided", and ImageTask clears it again when the upload is rejected.
	 */
	private Bitmap cover;
	/**
	 * Read from preferences under "user_id". It names the saved picture file and is sent with both
	 * the upload and the form.
	 */
	private String userId;
	private SharedPreferencesUtil sharedPreferences;
	private Uri uri;
	/**
	 * All three at 0 means no date has been chosen yet, so pickBirthday seeds them with today's
	 * date. After a pick they hold the last chosen date.
	 */
	private int year = 0;
	private int month = 0;
	private int day = 0;
	/**
	 * Base name of the camera output file. showSelectPicture writes to external storage root plus
	 * type + ".jpg" and request 9 reads the same path, so both must use this field.
	 */
	private String type = "certificate";  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must come before initView, which calls setVisibility and setText on injected
		// views that would otherwise still be null.
		x.view().inject(this);
		initView();
	}

	/**
	 * The type argument decides which form variant is shown. The flag argument decides where a
	 * successful save navigates.
	 */
	public static void start(Context context,int type, int flag) {
		Intent intent = new Intent();
		intent.putExtra("type", type);
		intent.putExtra("flag", flag);
		intent.setClass(context,uploadingActivity.class);
		// With SINGLE_TOP, an instance already on top is reused instead of stacked. initView runs
		// only from onCreate, so the new extras are not applied then.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
		private void initView() {
			// userId is read once per creation. If the key is absent, the value is whatever
			// SharedPreferencesUtil returns for a missing key.
			sharedPreferences =  new SharedPreferencesUtil(this);
			userId = sharedPreferences.getString("user_id");
			// start() stores its type argument under "type", which becomes applyType (which rows
			// show and which checks apply). Its flag argument, under "flag", becomes nextScreen
			// (where to go after a successful save). Both default to 1.
			nextScreen = getIntent().getIntExtra("flag", 1);
			applyType = getIntent().getIntExtra("type", 1);
			// Types 1, 2 and 3 hide the same person-specific rows and differ only in the
			// certificate label. A type outside 1..6 leaves every row visible.
			if(applyType == 1 || applyType == 2){
				rl_mentoringproject.setVisibility(View.GONE);
				rl_expertiseproject.setVisibility(View.GONE);
				rl_degreeeducation.setVisibility(View.GONE);
				rl_health.setVisibility(View.GONE);
				rl_guidancetype.setVisibility(View.GONE);
				rl_personnelcomposition.setVisibility(View.GONE);
				rl_expertiseproject.setVisibility(View.GONE);
				rl_instructorlevel.setVisibility(View.GONE);
				tv_certificates.setText("法人证书");
				et_certificates.setText("请上传法人证书图片或扫描件,需清晰完整 ");
			}else if(applyType == 3){
				rl_mentoringproject.setVisibility(View.GONE);
				rl_expertiseproject.setVisibility(View.GONE);
				rl_degreeeducation.setVisibility(View.GONE);
				rl_health.setVisibility(View.GONE);
				rl_guidancetype.setVisibility(View.GONE);
				rl_personnelcomposition.setVisibility(View.GONE);
				rl_expertiseproject.setVisibility(View.GONE);
				rl_instructorlevel.setVisibility(View.GONE);
				tv_certificates.setText("营业执照");
				et_certificates.setText("请上传营业执照图片或扫描件,需清晰完整 ");
			}else if(applyType == 4){
				rl_unitname.setVisibility(View.GONE);
				rl_registrationoffice.setVisibility(View.GONE);
				rl_unitcontactinformation.setVisibility(View.GONE);
				rl_expertiseproject.setVisibility(View.GONE);
				tv_certificates.setText("资质证明");
				et_certificates.setText("请上传资质证明图片或扫描件,需清晰完整 ");
			}else if(applyType == 5){
				rl_unitname.setVisibility(View.GONE);
				rl_registrationoffice.setVisibility(View.GONE);
				rl_unitcontactinformation.setVisibility(View.GONE);
				rl_mentoringproject.setVisibility(View.GONE);
				rl_degreeeducation.setVisibility(View.GONE);
				rl_health.setVisibility(View.GONE);
				rl_guidancetype.setVisibility(View.GONE);
				rl_personnelcomposition.setVisibility(View.GONE);
				rl_instructorlevel.setVisibility(View.GONE);
				tv_certificates.setText("资质证明");
				et_certificates.setText("请上传资质证明图片或扫描件,需清晰完整 ");
			}else if(applyType == 6){
				rl_unitname.setVisibility(View.GONE);
				rl_registrationoffice.setVisibility(View.GONE);
				rl_unitcontactinformation.setVisibility(View.GONE);
				rl_expertiseproject.setVisibility(View.GONE);
				rl_degreeeducation.setVisibility(View.GONE);
				rl_health.setVisibility(View.GONE);
				rl_guidancetype.setVisibility(View.GONE);
				rl_personnelcomposition.setVisibility(View.GONE);
				rl_instructorlevel.setVisibility(View.GONE);
				tv_certificates.setText("资质证明");
				et_certificates.setText("请上传资质证明图片或扫描件,需清晰完整 ");
			}
		}
		
		/**
		 * Injection wires clicks on each listed id to this method. Rows not listed, such as the
		 * unit name or project rows, hold plain edit fields and need no handler.
		 */
		@Event(value = { R.id.rl_birthday, R.id.rl_apply,R.id.ib_left_top_bar,R.id.ll_picture,
				R.id.rl_degreeeducation,R.id.rl_health,R.id.rl_guidancetype,R.id.rl_personnelcomposition,R.id.rl_sex,R.id.rl_instructorlevel }, type = View.OnClickListener.class)
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left_top_bar:
			finish();
			break;
		case R.id.ll_picture:
			showSelectPicture();
			break;
		case R.id.rl_birthday:
			 pickBirthday();
			break;
		case R.id.rl_sex:
			// Each picker dialog below follows one pattern: the tapped label goes both into the
			// row's TextView and into the matching field, and that label string is what uploadData
			// later sends.
			AlertDialog.Builder sexDialog = new AlertDialog.Builder(this);
			final String[] sex =  new  String[] { "男" , "女" } ;
			  sexDialog.setItems(sex,  new DialogInterface.OnClickListener() {
		 		
		       		public void onClick(DialogInterface dialog,  int which) {
		       			mTvSex.setText(sex[which]);
		         	 mSex = sex[which];
		       		}
		       	}).show();
			break;
		case R.id.rl_instructorlevel:
			AlertDialog.Builder levelDialog = new AlertDialog.Builder(this);
			final String[] instructorlevel =  new  String[] { "国家级指导员" , "一级指导员" , "二级指导员" , "三级指导员" } ;
			levelDialog.setItems(instructorlevel,  new DialogInterface.OnClickListener() {
		 		
		       		public void onClick(DialogInterface dialog,  int which) {
		       			mTvInstructorlevel.setText(instructorlevel[which]);
		         	 mInstructorlevel = instructorlevel[which];
		       		}
		       	}).show();
			break;
		case R.id.rl_personnelcomposition:
			AlertDialog.Builder compositionDialog = new AlertDialog.Builder(this);
			final String[] personnelcomposition =  new  String[] { 
				"专职社会体育工作者" , 
				"体育教师" ,
				"非在职教练员" ,
				"业余兼职人员" ,
				"其他"
				
				} ;
			compositionDialog.setItems(personnelcomposition,  new DialogInterface.OnClickListener() {
		 		
		       		public void onClick(DialogInterface dialog,  int which) {
		       			mTvPersonnelcomposition.setText(personnelcomposition[which]);
		         	 mPersonnelcomposition = personnelcomposition[which];
		       		}
		       	}).show();
			break;
		case R.id.rl_guidancetype:
			AlertDialog.Builder guidanceDialog = new AlertDialog.Builder(this);
			final String[] guidancetype =  new  String[] { "组织管理" , "技能指导" } ;
			guidanceDialog.setItems(guidancetype,  new DialogInterface.OnClickListener() {
		 		
		       		public void onClick(DialogInterface dialog,  int which) {
		       			mTvGuidancetype.setText(guidancetype[which]);
		         	 mGuidancetype = guidancetype[which];
		       		}
		       	}).show();
			break;
		case R.id.rl_health:
			 AlertDialog.Builder healthDialog = new AlertDialog.Builder(this);  
		     final String[] Health =  new  String[] { "良好" , "一般" , "不好" } ;   
		     healthDialog.setItems(Health,  new DialogInterface.OnClickListener() {
		 		
		       		public void onClick(DialogInterface dialog,  int which) {
		       			mTvHealth.setText(Health[which]);
		         	 mHealth = Health[which];
		       		}
		       	}).show();

			break;
		case R.id.rl_degreeeducation:
			 AlertDialog.Builder educationDialog = new AlertDialog.Builder(this);  
		     final String[] degreeeducation =  new  String[] { "小学" , "初中" , "高中" ,"大专","本科","硕士","博士" } ;   
		     educationDialog.setItems(degreeeducation,  new DialogInterface.OnClickListener() {
		 		
		       		public void onClick(DialogInterface dialog,  int which) {
		       			mTvDegreeeducation.setText(degreeeducation[which]);
		         	 mDegreeeducation = degreeeducation[which];
		       		}
		       	}).show();

			break;
		case R.id.rl_apply:
			// The common fields are checked first, then the ones for the current type. The first
			// empty field stops the save with a short toast. A type outside
			// 1..6 needs only the common fields and no picture.
			if(TextUtils.isEmpty(mName.getText().toString())){
				Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(mSex)){
				Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(birthday)){
				Toast.makeText(this, "请选择出生日期", Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(mPhone.getText().toString())){
				Toast.makeText(this, "请填写联系电话", Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(mSfz.getText().toString())){
				Toast.makeText(this, "请填写身份证", Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(mAddress.getText().toString())){
				Toast.makeText(this, "请填写地区", Toast.LENGTH_SHORT).show();
				return;
			}
			// Types 1 to 3 additionally require the three unit fields. For other types those
			// fields are still sent by uploadData, empty if the rows were hidden.
			if(applyType == 1 || applyType == 2 || applyType == 3){
				if(TextUtils.isEmpty(mUnitname.getText().toString())){
					Toast.makeText(this, "请填写单位名称", Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(mRegistrationoffice.getText().toString())){
					Toast.makeText(this, "请填写注册人职务", Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(mUnitcontactinformation.getText().toString())){
					Toast.makeText(this, "请填写单位联系方式", Toast.LENGTH_SHORT).show();
					return;
				}
				// cover is set after a successful crop and cleared again when its upload fails.
				// The check does not wait for an upload still under way.
				if(cover == null){
					Toast.makeText(this, "请上传资质证明", Toast.LENGTH_SHORT).show();
					return;
				}
				
			}
			// Type 4 requires all five dialog choices plus the mentoring project. Type 5 requires
			// only the expertise project and type 6 only the mentoring project, each with the
			// picture.
			if(applyType == 4){
				if(TextUtils.isEmpty(mDegreeeducation)){
					Toast.makeText(this, "请选择文化程度", Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(mHealth)){
					Toast.makeText(this, "请选择健康状况", Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(mGuidancetype)){
					Toast.makeText(this, "请选择指导类型", Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(mPersonnelcomposition)){
					Toast.makeText(this, "请选择人员结构", Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(mInstructorlevel)){
					Toast.makeText(this, "请选择指导员级别", Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(mMentoringproject.getText().toString())){
					Toast.makeText(this, "请填写指导项目", Toast.LENGTH_SHORT).show();
					return;
				}
				if(cover == null){
					Toast.makeText(this, "请上传资质证明", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if(applyType == 5){
				if(TextUtils.isEmpty(mExpertiseproject.getText().toString())){
					Toast.makeText(this, "请填写专长项目", Toast.LENGTH_SHORT).show();
					return;
				}
				if(cover == null){
					Toast.makeText(this, "请上传资质证明", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if(applyType == 6){
				if(TextUtils.isEmpty(mMentoringproject.getText().toString())){
					Toast.makeText(this, "请填写指导项目", Toast.LENGTH_SHORT).show();
					return;
				}
				if(cover == null){
					Toast.makeText(this, "请上传资质证明", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// Reached only after every check for the current type passes. No guard stops a second
			// tap from posting the form twice.
			uploadData();
			break;
		default:
			break;
		}
	}
	/**
	 * Builds one map with every form field regardless of type. Hidden text rows send empty
	 * strings, and unpicked dialog choices send null. XUtil.Post sends it, and the callback
	 * decides navigation.
	 */
	private void uploadData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", userId);
		map.put("type", applyType);
		map.put("name", mName.getText().toString());
		map.put("usersex",mSex);
		map.put("birth", birthday);
		map.put("useraddress",mAddress.getText().toString());
		map.put("userphone", mPhone.getText().toString());
		map.put("id", mSfz.getText().toString());
		map.put("unitname", mUnitname.getText().toString());
		map.put("registrationoffice", mRegistrationoffice.getText().toString());
		map.put("unitcontactinformation", mUnitcontactinformation.getText().toString());
		map.put("degreeeducation", mDegreeeducation);
		map.put("health", mHealth);
		map.put("guidancetype", mGuidancetype);
		map.put("personnelcomposition", mPersonnelcomposition);
		map.put("instructorlevel", mInstructorlevel);
		map.put("mentoringproject", mMentoringproject.getText().toString());
		map.put("expertiseproject", mExpertiseproject.getText().toString());
		map.put("userremark", et_remark.getText().toString());
		// Every save sends approvestatus "1". Nothing on this page sends another value.
		map.put("approvestatus", "1");
		XUtil.Post(AppConfig.getSaveArchivesUrl(), map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.i(TAG, "result:"+result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// getInt throws JSONException when "result" is missing or not numeric. The
					// catch below only prints it, so the user stays on the page with no message.
					int ret = jsonObject.getInt("result");
					// Navigation happens only when result is 1. nextScreen 2 goes on to
					// NickNameActivity with a toast, and nextScreen 3 goes to PersonalDataAcitivity.
					// Any other nextScreen stays on this page without feedback.
					if (ret == 1) {
						Log.i(TAG, "mFlag:"+nextScreen);
						if (nextScreen == 2) {
							Toast.makeText(uploadingActivity.this, "数据上传成功", Toast.LENGTH_SHORT).show();
							Intent nickNameIntent = new Intent(uploadingActivity.this, NickNameActivity.class);
							startActivity(nickNameIntent);
							finish();
						}else if(nextScreen == 3){
							PersonalDataAcitivity.start(uploadingActivity.this);
							finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Network or server failures are only logged, with no toast, so the user gets no
				// feedback that the save failed.
				super.onError(ex, isOnCallback);
				Log.i(TAG, "ex:"+ex);
			};
		});
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        // Only RESULT_OK results are handled, so a cancelled camera, gallery or crop leaves cover
        // unchanged.
        if (resultCode == RESULT_OK) {  
            switch (requestCode) { 
                case 9:  //the camera returned; crop the photo it saved
            		// The camera was given this exact file as EXTRA_OUTPUT in showSelectPicture,
            		// so the photo is read back from disk rather than from data.
            		File temp = new File(Environment.getExternalStorageDirectory() + "/" + this.type + ".jpg");  
                    cropPhoto(Uri.fromFile(temp));// 裁剪图片  
                    break;  
                case 8:  //picked from the gallery
	            	// The gallery pick returns a content Uri in data, which is passed straight to
	            	// the crop activity.
	            	cropPhoto(data.getData());//裁剪图片  
	                break;
                case 10: 
                     
                	// cropPhoto asked for return-data, so the cropped 300x300 bitmap arrives in
                	// the extras under "data" instead of as a file.
                	if (data != null && data.getExtras() != null) { 
                        cover = data.getExtras().getParcelable("data"); 
                        Log.i(TAG, "cover:"+cover);
                        if (cover != null) { 
                        	 // With userId "42", for example, this writes sd_path +
                        	 // "42_certificate.jpg", the same path ImageTask opens.
                        	 setPicToView(cover,sd_path+userId+"_"+"certificate"+".jpg"); 
                        	 // setPicToView writes synchronously on this thread, so the file is
                        	 // complete, when storage was mounted, before doInBackground reads it.
                        	 new ImageTask().execute();
                        } 
                    } 
                    break;  
                default:  
                    break;  
            }  
              
            super.onActivityResult(requestCode, resultCode, data);  
        }  
    }
	/**
	 * doInBackground performs the multipart upload off the UI thread. onPostExecute runs on the UI
	 * thread and updates the preview and cover from the server's reply.
	 */
	private class ImageTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			  
		    String certificate = "";
		    // Maps the page type to the server's certificate type, as initView labels it: 1 or 2
		    // give legalpersoncert, 3 gives businesslicense, and 4, 5 or 6 give
		    // qualificationpicture. Any other value sends an empty type.
		    if(applyType == 1 || applyType == 2){
		    	certificate = "legalpersoncert";
		    }
		    if(applyType==3){
		    	certificate = "businesslicense";
		    }
		    if(applyType==4 || applyType==5|| applyType==6){
		    	certificate = "qualificationpicture";
		    }
		    
		        Map<String, String> param = new HashMap<String, String>();  
		        // Same path that setPicToView wrote in onActivityResult, for example
		        // "<external storage>/jksx/myImage/42_certificate.jpg" when userId is 42.
		        File file = new File(sd_path+userId+"_"+"certificate"+".jpg");
		        Map<String, File> upload_files = new HashMap<String, File>();
		        Log.i(TAG, "name:"+file.getName());
		        param.put("userId", userId);  
		        // The upload sends three text parts, userId, anyfileType and type, plus the image
		        // under the file part name "anyfile".
		        param.put("anyfileType", "image");  
		        param.put("type", certificate);  
		        upload_files.put("anyfile", file);
		        // The response string from HttpUpload is handed unchanged to onPostExecute for
		        // JSON parsing.
		        return HttpUpload.uploadFile(AppConfig.getUploadUrl(), upload_files, param);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(TAG, "result:"+result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				int ret = jsonObject.getInt("result");
				// The preview changes only when the server answers result 1. Any other value
				// leaves the placeholder showing and clears cover, so apply asks for the picture.
				if (ret == 1) {
					Toast.makeText(uploadingActivity.this, "上传图片成功", Toast.LENGTH_SHORT).show();
					iv_bg_picture.setImageBitmap(cover);
				    iv_picture.setVisibility(View.GONE);
					tv_picture.setVisibility(View.GONE);
				} else {
					cover = null;
				}

			} catch (JSONException e) {
				// A reply that is not valid JSON is treated like a rejected upload, so apply will
				// ask for the picture again.
				cover = null;
				e.printStackTrace();
			}
		
		}
	}
    /**
     * Writes the bitmap as JPEG at quality 100. When external storage is not mounted it returns
     * without writing, and ImageTask then uploads whatever file, if any, already sits at that
     * path.
     */
    private void setPicToView(Bitmap mBitmap,String fileUrl) { 
        String sdStatus = Environment.getExternalStorageState(); 
        if(!sdStatus.equals(Environment.MEDIA_MOUNTED)) {  
            return; 
        } 
        FileOutputStream b = null; 
        File file = new File(fileUrl);
        // The directory is created only when the target file does not exist yet. A second save
        // over an existing file skips mkdirs because its directory is already there.
        if (!file.exists()){
        	File dirFile = new File(sd_path); 
    		dirFile.mkdirs();
        }
		String fileName = fileUrl;  
        try { 
            // Opening the stream overwrites any earlier picture for the same user, so only the
            // latest crop is kept.
            b = new FileOutputStream(fileName); 
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, b); 
        } catch (FileNotFoundException e) { 
            e.printStackTrace(); 
        } finally { 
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
	 /**
	  * Launches a crop activity for the given image with a 1:1 aspect and a 300x300 output. The
	  * result returns as request 10 in onActivityResult.
	  */
	 public void cropPhoto(Uri uri) {  
         Intent intent = new Intent("com.android.camera.action.CROP");  
         intent.setDataAndType(uri, "image/*");  
         intent.putExtra("crop", "true");  
         // aspectX aspectY 是宽高的比例  
         intent.putExtra("aspectX", 1);  
         intent.putExtra("aspectY", 1);  
         // outputX outputY 是裁剪图片宽高  
         intent.putExtra("outputX", 300);  
         intent.putExtra("outputY", 300);  
         intent.putExtra("scale", true);  
         intent.putExtra("return-data", true);  
         
         // Request 10 is the only code whose handler sets cover and starts the upload.
         startActivityForResult(intent, 10);  
	 }
	private void showSelectPicture() {
				// gallery or camera
				CharSequence[] items = {"相册","拍照"};
				AlertDialog dlg = new AlertDialog.Builder(this)
				.setTitle("选择照片")
				.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(which==1){
						Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
						// Camera output goes to the root of external storage as type + ".jpg", for
						// example "certificate.jpg", and request 9 rebuilds the same path.
						getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
						type+".jpg")));
						startActivityForResult(getImageByCamera, 9);
						}else{
						Intent getImage = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						// Request 8 is read back as data.getData() in onActivityResult.
						startActivityForResult(getImage, 8);
							}
					}
				}).create();
				dlg.show();
	}
	
	
	/**
	 * Opens DateDialog centered on screen. On first use it starts at today's date, and later it
	 * starts at the last date picked.
	 */
	private void pickBirthday(){  

		int[] date = null;
		DisplayMetrics dm = new DisplayMetrics();
        //取得窗口属性
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //窗口的宽度
        int width = dm.widthPixels;
        
        //窗口高度
        int height = dm.heightPixels;

		// The seed is skipped once any of year, month or day is non-zero, so a chosen date is
		// never overwritten by today's date.
		if(this.year == 0 && this.month == 0 && this.day == 0){
			// The code reads indices 0, 1 and 2 of this array as year, month and day.
			date = DateUtils.getYMDArray(DateUtils.getCurrentDate(), "-");
		}
		if(date != null){
			this.year = date[0];
			this.month = date[1];
			this.day = date[2];
		}
		
		DateDialog dateDiolog = new DateDialog(this,new DateDialog.PriorityListener() {
			@Override
			public void refreshPriorityUI(String sltYear, String sltMonth,String sltDay, DateDialog.CallBacks back) {
				Log.d("TGA",sltYear+sltMonth+sltDay);
				uploadingActivity.this.year = Integer.parseInt(sltYear);
    			uploadingActivity.this.month = Integer.parseInt(sltMonth);
    			uploadingActivity.this.day = Integer.parseInt(sltDay);
    			String du = year+"年"+month+"月"+day+"日"+"0时"+"0分"+"0秒";
    			String dd = year+"年"+month+"月"+day+"日"+"23时"+"59分"+"59秒";
    			// The CallBacks passed below run only when the listener calls execute, so birthday
    			// changes only after the fields above are updated.
    			back.execute();
			}
		 }, new DateDialog.CallBacks() {
			@Override
			public void execute() {
				// For year 1990, month 5 and day 3 this stores "1990-5-3 ", which uploadData sends
				// as birth, and the row shows the same text.
				birthday = year+"-"+month+"-"+day+" ";
				mTvBirthday.setText(year+"-"+month+"-"+day+" ");
				
			}
		}, this.year, this.month, this.day, width,height,"选择日期",1);
         // The gravity is set on the dialog's window before show(), so it opens already centered.
         dateDiolog.getWindow().setGravity(Gravity.CENTER); //此处可以设置dialog显示的位置
         dateDiolog.setCancelable(true); 
         dateDiolog.show();
         
    }
}
