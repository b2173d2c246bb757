/*
 * Shows the user's step history as a line chart and a bar chart, each rendered by a
 * JavaScript-enabled web view. With a network connection, each view loads its chart page from the
 * server with the stored user id as a query parameter; without one, it loads a page bundled in the
 * app's assets. Both views use the same chrome client type, which drives the progress bar and
 * reveals the chart containers once loading completes.
 */
package com.selletra.jksx.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.selletra.jksx.R;
import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.service.AppFactory;
import com.selletra.jksx.service.ServiceImpl;
import com.selletra.jksx.utils.NetWorkUtils;
import com.selletra.jksx.utils.SharedPreferencesUtil;
import com.selletra.jksx.view.MyWebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计步历史记录
 */

public class HistoryRecordActivity extends BaseActivity{ 
	private ProgressBar mProgressBar;
	private MyWebView lineView;
	private MyWebView barView;
	private JSONArray stepsList;
	private JSONArray maxDaysByDateList;
	private RelativeLayout mRelativeLayout;
	private RelativeLayout mRelativeLayout2;
	private RelativeLayout mRelativeLayout3;
	private Context context;
	private String user_id;
	private String maxDaysByDate;
	private int steps = 0;
	private View view;
	private ServiceImpl serviceImpl;
	private SharedPreferencesUtil sharedPreferences;
	private Handler handler;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_record);
		super.setStatusBarStyle();
		context = this;
		
		serviceImpl = AppFactory.getServiceImpl(this);
		sharedPreferences = new SharedPreferencesUtil(this);
		user_id = sharedPreferences.getString("user_id");
		
		initView();
		
	}
	
	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	private void initView() {
		mProgressBar = (ProgressBar) findViewById(R.id.st_ProgressBar);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.Rl_steps_3_1);
		mRelativeLayout3 = (RelativeLayout) findViewById(R.id.Rl_steps_3);
	
		
		// The chart containers stay hidden until a page reports full progress in
		// MyWebChromeClient.
		mRelativeLayout.setVisibility(View.GONE);
		mRelativeLayout3.setVisibility(View.GONE);
		
		
		//折线变化
		lineView = (MyWebView) findViewById(R.id.lineView);
		lineView.getSettings().setJavaScriptEnabled(true);
		lineView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		lineView.getSettings().setSupportZoom(true);
		lineView.getSettings().setBuiltInZoomControls(true);  //显示放大缩小
		lineView.getSettings().setUseWideViewPort(true);    //自适应屏幕
		lineView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		lineView.getSettings().setLoadWithOverviewMode(true);  //完全适应
		lineView.setWebChromeClient(new MyWebChromeClient());
		
		// The remote page is used when online, otherwise the bundled asset page; the bar chart
		// below makes the same choice.
		if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())){
			
			lineView.loadUrl("file:///android_asset/echarts/line.html");
			
		}else{
			lineView.loadUrl(AppConfig.getLine()+"?userId="+user_id);
			Log.i("tag", "webUrl:"+AppConfig.getLine()+"?userId="+user_id);
		}
		//柱状图
		barView = (MyWebView) findViewById(R.id.barView);
		barView.getSettings().setJavaScriptEnabled(true);
		barView.getSettings().setSupportZoom(true);
		barView.getSettings().setBuiltInZoomControls(true);  //显示放大缩小
		barView.getSettings().setUseWideViewPort(true);    //自适应屏幕
		barView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		barView.getSettings().setLoadWithOverviewMode(true);  //完全适应
		barView.setWebChromeClient(new MyWebChromeClient());
		if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())){
			
			barView.loadUrl("file:///android_asset/echarts/bar.html");
			
		}else{
			barView.loadUrl(AppConfig.getBar()+"?userId="+user_id);
		}
		
		
	}
	
	//折线图处理
    class HistoryViewTask extends AsyncTask<String, Void, String> {

		/**
		 * Posts the user id to the line-chart endpoint and stores the stepsList and
		 * maxDaysByDateList arrays from the JSON reply in the activity's fields. A JSONException
		 * is only printed, and any array not yet read keeps its previous value.
		 */
		@Override
		protected String doInBackground(String... params) {
			
			ServiceImpl serviceImpl = AppFactory.getServiceImpl(context);
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("userId", user_id);
			String ret = serviceImpl.getResult(AppConfig.getLine(), param);
			
			Log.e("sfsfsdf", ret);
			
			JSONObject result = null;
			
			try {
				result = new JSONObject(ret);
				Log.i("abc", "JSON：----->"+result);
				stepsList = result.getJSONArray("stepsList");
				maxDaysByDateList = result.getJSONArray("maxDaysByDateList");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			
		}

	}
    
    //折线图客户端连接
    private class MyLineViewClient extends WebViewClient {  
		/**
		 * Keeps every link inside this web view by loading it here and reporting the URL as
		 * handled.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {  
			view.loadUrl(url);  
			return true;  
	   }  
		public void onPageFinished(WebView view, String url) {  
			super.onPageFinished(view, url);  
			
			// Once a page finishes, both arrays are passed to the page's showInfoFromJava function
			// as single-quoted JSON text; an array that is still null is sent as the text null.
			lineView.loadUrl("javascript:showInfoFromJava('"+stepsList+"','"+maxDaysByDateList+"')");
			
		}  
	}
    //进度
    private class MyWebChromeClient extends WebChromeClient {  
		   
		/**
		 * Both web views share this client type, so whichever reaches 100 first hides the bar and
		 * shows both containers. A later update below 100 from the other view shows the bar again
		 * with that view's progress.
		 */
		public void onProgressChanged(WebView view, int newProgress) {  
			 super.onProgressChanged(view, newProgress);  
			 if (newProgress >= 100) {  
				    mProgressBar.setVisibility(View.GONE);  
				    mRelativeLayout.setVisibility(View.VISIBLE);
				    mRelativeLayout3.setVisibility(View.VISIBLE);
				    
				   } else {    
				    if (View.GONE == mProgressBar.getVisibility()) {  
				     mProgressBar.setVisibility(View.VISIBLE);  
				    }  
				    mProgressBar.setProgress(newProgress);    
			}    
		}  
	 }


}
