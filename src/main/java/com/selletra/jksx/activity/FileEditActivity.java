/*
 * Lets the user edit one profile field as free text and saves it. The caller passes the title, the
 * current value and the field name as extras. The menu's save action runs FormTask, which sends
 * the text to the service in the background, then returns the new value and the field name to the
 * caller as RESULT_OK and finishes.
 */
package com.selletra.jksx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.selletra.jksx.R;
import com.selletra.jksx.service.AppFactory;
import com.selletra.jksx.service.ServiceImpl;
import com.selletra.jksx.utils.SharedPreferencesUtil;

/**
 * 档案编辑
 */
public class FileEditActivity extends BaseActivity {

	private EditText txtContent;
	private String field;
	private ServiceImpl serviceImpl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_edit);
		super.setStatusBarStyle();
		
		this.serviceImpl = AppFactory.getServiceImpl(this);
		// 获取标题和当前内容
		String title = getIntent().getStringExtra("title");
		String value = getIntent().getStringExtra("value");
		this.field = getIntent().getStringExtra("field");
		EditText etContent = ((EditText) findViewById(R.id.editContent));
		
		// The value extra must be non-null, because the check below calls equals on it. The
		// placeholder text for an unset field is not copied, so the editor opens empty.
		setTitle(title);
		// 在文本框中显示字条内容
		if(!value.equals("未设置")){
			etContent.setText(value);
		}
		
		// 为内容文本框赋值
		this.txtContent = (EditText) findViewById(R.id.editContent);
		
		// 接受传递过来的参数field
		Intent intent = getIntent();
		field = intent.getExtras().getString("field");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.file, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) { // 选中
		case R.id.action_settings:
			String content = this.txtContent.getText().toString();
			
			// 发送服务器保存
			if(this.field != null && this.field.length() > 0){
				// When no field name was passed, nothing is saved and the screen stays open.
				FormTask task = new FormTask();
				task.execute(field , content);
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	class FormTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			String field = params[0];
			String content = params[1];
			SharedPreferencesUtil sharedPreferences = new SharedPreferencesUtil(FileEditActivity.this);
			String userId = sharedPreferences.getString("user_id");
			
			Log.i("abc", "昵称："+ field);
			// For the nickname field the text is also cached locally under nick_name, in addition
			// to the server save below.
			if(field.equals("nickname")){
				sharedPreferences.putString("nick_name", FileEditActivity.this.txtContent.getText().toString());
			}
			//发送服务器保存
			serviceImpl.saveArchives(
					userId,
					content,
					field);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// 回传编辑结果并关闭页面
			Intent intent = new Intent();
			intent.putExtra("value", FileEditActivity.this.txtContent.getText().toString());
			intent.putExtra("field", FileEditActivity.this.field);
			FileEditActivity.this.setResult(Activity.RESULT_OK, intent);
			FileEditActivity.this.finish();
		}

	}
}
