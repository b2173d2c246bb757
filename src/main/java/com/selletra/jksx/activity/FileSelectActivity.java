/*
 * Lets the user pick one option, or several for the hobby field, from a fixed resource list, and
 * saves the choice. getCategory supplies two parallel arrays per field, display labels and the
 * codes sent to the server, matched by position. Options already named in the value extra are
 * checked on open. The save action joins the checked codes with commas for the service call and
 * the checked labels with "、" for the result handed back to the caller.
 */
package com.selletra.jksx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selletra.jksx.R;
import com.selletra.jksx.service.AppFactory;
import com.selletra.jksx.service.ServiceImpl;
import com.selletra.jksx.utils.SharedPreferencesUtil;

public class FileSelectActivity extends BaseActivity {

	private String values;
	private ListView listView;
	private BaseAdapter adapter;
	private BaseAdapter adapterValues;
	private String content;
	private String field;
	private ServiceImpl serviceImpl;

	/**
	 * Read-only adapter over a string array; it inflates file_select_item for each row and shows
	 * the string at that position.
	 */
	class FileAdapter extends BaseAdapter {
		private String[] list;

		public FileAdapter(String[] list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.length;
		}

		@Override
		public Object getItem(int position) {
			return list[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View converView, ViewGroup parent) {
			View view = LayoutInflater.from(FileSelectActivity.this).inflate(
					R.layout.file_select_item, null);
			TextView textView = (TextView) view.findViewById(R.id.txtOption);
			textView.setText(list[position]);
			return view;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_select);
		super.setStatusBarStyle();
		
		this.serviceImpl = AppFactory.getServiceImpl(this);
		String title = getIntent().getStringExtra("title");
		String value = getIntent().getStringExtra("value");
		this.field = getIntent().getStringExtra("field");
		setTitle(title);

		listView = (ListView) findViewById(R.id.listView1);

		// 加载数组数据
		adapter = new FileAdapter(this.getCategory(this.field));
		adapterValues = new FileAdapter(this.getCategory(this.field+"_values"));
		

		listView.setAdapter(adapter);

		// Only hobby allows several checked rows; any other field is single choice.
		if (this.field.equals("hobby")) {
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		} else {
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}

		// 勾选已有的选项
		String[] vs = value.split("、");
		// The current value is split on "、", and a row is checked if any part contains its label.
		// For example, the value "A、B" checks the rows labelled A and B.
		for (int i = 0; i < listView.getCount(); i++) {
			if (isHave(vs, listView.getItemAtPosition(i).toString())) {
				listView.setItemChecked(i, true);
			}
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
	}

	/**
	 * Substring match, not equality: a part "AB" also matches the label "A". Returns false for an
	 * empty array.
	 */
	public boolean isHave(String[] strs, String s) {
		boolean found = false;
		for (int j = 0; j < strs.length; j++) {
			if (strs[j].indexOf(s) != -1) {
				found = true;
				break;
			}
		}
		return found;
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
		switch (id) {
		case R.id.action_settings:

			SparseBooleanArray sp = new SparseBooleanArray();
			sp = listView.getCheckedItemPositions();
			this.content = "";
			this.values = "";
			int len = sp.size();
			// Walks every row; SparseBooleanArray.get returns false for positions that were never
			// checked. Each code is taken from adapterValues at the same position as its label.
			for (int i = 0; i < listView.getCount(); i++) {
				if (sp.get(i)) {
					this.values += adapterValues.getItem(i) + ",";
					this.content += listView.getItemAtPosition(i) + "、";
				}
			}
			
			// Drops the trailing separator: checked codes 1 and 3 build "1,3,", which becomes
			// "1,3". With nothing checked, both strings stay empty.
			if (content.length() > 1) this.content = this.content.substring(0, this.content.length() - 1);
			if (values.length() > 1) this.values = this.values.substring(0, this.values.length() - 1);

			// 发送服务器保存
			FormTask task = new FormTask();
			task.execute(field , this.values);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Maps a field name to its resource array. Only gender, hobby and their _values variants are
	 * recognised, and any other name yields null, so field must be gender or hobby.
	 */
	public String[] getCategory(String type) {
		String[] ary = null;
		if (type.equals("gender")) {
			ary = getResources().getStringArray(R.array.gender);
		} else if (type.equals("hobby")) {
			 ary = getResources().getStringArray(R.array.hobby);
		} else if (type.equals("gender_values")) {
			 ary = getResources().getStringArray(R.array.gender_values);
		} else if (type.equals("hobby_values")) {
			 ary = getResources().getStringArray(R.array.hobby_values);
		}
		return ary;
	}
	
	class FormTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			// params holds the field name and the comma-joined codes; the service receives the
			// user id, the codes and the field, in that order.
			String field = params[0];
			String content = params[1];
			String user_id = new SharedPreferencesUtil(FileSelectActivity.this).getString("user_id");
			
			//发送服务器保存
			FileSelectActivity.this.serviceImpl.saveArchives(
					user_id,
					content,
					field);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Only the joined labels go back to the caller; the field name is not included.
			Intent intent = new Intent();
			intent.putExtra("value", FileSelectActivity.this.content);
			FileSelectActivity.this.setResult(Activity.RESULT_OK, intent); // 设置回传参数
			FileSelectActivity.this.finish();
			
		}
		
		
		
	}
	
}
