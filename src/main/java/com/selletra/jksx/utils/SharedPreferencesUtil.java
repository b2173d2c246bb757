/*
 * Reads and writes the private "UserInfo" preferences file. One SharedPreferences object is cached
 * in a static field and shared by every instance, and each write opens an editor and commits it
 * synchronously. Getters fall back to 0, "" or false, so a missing key cannot be told apart from a
 * stored default.
 */
package com.selletra.jksx.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

	/**
	 * Filled from the context of whichever instance first calls getInstance; later instances reuse
	 * it.
	 */
	private static SharedPreferences sharedPreferences;
	private final static String TAG = SharedPreferencesUtil.class.getSimpleName();
	private Context context;
	public final String name = "UserInfo";

	public SharedPreferencesUtil(Context context) {
		this.context = context;
	}

	public SharedPreferences getInstance() {
		if (sharedPreferences == null) {
			sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		}
		return sharedPreferences;

	}

	

	@SuppressLint("SdCardPath")
	public void clear() {

		// Removes every key in the file; any exception is swallowed and the commit result is
		// ignored.
		SharedPreferences.Editor editor = getInstance().edit();
		try {
		
			editor.clear();
			editor.commit();

		} catch (Exception e) {
		}

	}

	public int getInt(String key) {

		return getInstance().getInt(key, 0);

	}

	public String getString(String key) {

		return getInstance().getString(key, "");

	}

	public Boolean getBoolean(String key) {

		return getInstance().getBoolean(key, false);

	}

	public Boolean getBoolean(String key, Boolean bool) {

		// Unboxes bool, so a null default throws NullPointerException.
		return getInstance().getBoolean(key, bool);

	}
	
	public void remove(String key) {
		SharedPreferences.Editor editor  = getInstance().edit();
		try	{
			editor.remove(key);
			editor.commit();
		} catch(Exception e){
			
		} 
		
	}

	public void putInt(String key, int values) {

		SharedPreferences sp = getInstance();
		// 创建
		SharedPreferences.Editor editor = sp.edit();
		// 往里面存一个int类型的数据
		try {
			// The remove and the put share one editor and the put is applied after it, so the key
			// ends up holding the new value.
			editor.remove(key);
		} catch (Exception e) {
		}
		editor.putInt(key, values);
		// 提交
		editor.commit();

	}

	/**
	 * Same as putInt without the preliminary remove; the stored result is identical.
	 */
	public void pubInt1(String key, int values) {

		SharedPreferences sp = getInstance();
		// 创建
		SharedPreferences.Editor editor = sp.edit();
		// 往里面存一个int类型的数据
		editor.putInt(key, values);
		// 提交
		editor.commit();

	}

	public void putString(String key, String values) {

		SharedPreferences sp = getInstance();
		// 创建
		SharedPreferences.Editor editor = sp.edit();
		// 往里面存一个String类型的数据
		try {
			editor.remove(key);
		} catch (Exception e) {
		}
		editor.putString(key, values);
		// 提交
		editor.commit();

	}

	public void putBoolean(String key, Boolean bool) {

			SharedPreferences sp = getInstance();
			//创建
			SharedPreferences.Editor editor = sp.edit();
			//往里面存一个boolean类型的数据
		    try {
				editor.remove(key);
			} catch (Exception e) {
			}
			editor.putBoolean(key, bool);
			//提交
			editor.commit();
	}

}
