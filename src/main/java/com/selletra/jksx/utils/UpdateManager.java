/*
 * checkUpdateInfo posts type=android to the update URL through XUtil. Its callback parses the JSON
 * reply, compares the offered versionCode with the installed one from PackageManager, and only
 * then builds the notice dialog. The dialog's positive button hands the full download address to
 * whatever activity handles ACTION_VIEW.
 */
package com.selletra.jksx.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.selletra.inteface.MyCallBack;
import com.selletra.jksx.config.AppConfig;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server for the version it offers (update.jhtml) and, when it is newer than this app, offers to download
 * it from AppConfig's download address.
 */
public class UpdateManager {

    /**
     * Used both to show the dialog and to start the viewer, so it must be a context that can show
     * windows, such as an Activity.
     */
    private Context mContext;

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    public void checkUpdateInfo() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("type", "android");
        XUtil.Post(AppConfig.getUpdateUrl(), map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    JSONObject json = new JSONObject(result);
                    // The dialog appears only when result is 1 and the offered versionCode is
                    // strictly greater. A missing key throws JSONException into the catch below,
                    // so a malformed reply does nothing.
                    if (json.getInt("result") == 1 && json.getInt("versionCode") > getVersionCode()) {
                        // content is optional, because optString yields an empty string when it is
                        // absent. versionName and url are required; url is appended to the
                        // download base address.
                        showNoticeDialog(json.getString("versionName"), json.optString("content"),
                                AppConfig.getDownLoadUrl() + json.getString("url"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A failed package lookup propagates to the catch in the callback, which then skips the
     * dialog.
     */
    private int getVersionCode() throws PackageManager.NameNotFoundException {
        return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
    }

    private void showNoticeDialog(String versionName, String content, final String url) {
        new AlertDialog.Builder(mContext)
                .setTitle("发现新版本 " + versionName)
                .setMessage(content)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
