/*
 * Loads a remote image on a worker thread with DownLoadUtils.download and, back on the UI thread,
 * sets it as a LinearLayout's background.
 */
package com.selletra.jksx.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.LinearLayout;

/**
 * 后台下载网络图片并设为LinearLayout的背景：new LinearLayoutUtils(layout).execute(url)。
 * 下载失败时背景保持原样。
 */
public class LinearLayoutUtils extends AsyncTask<String, Void, Bitmap> {
    private LinearLayout layout;

    public LinearLayoutUtils(LinearLayout layout) {
        this.layout = layout;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // Same request, timeouts and null-on-failure behaviour as DownLoadUtils.
        return DownLoadUtils.download(params[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (bitmap != null && layout != null) {
            // A null bitmap skips this, so a failed download leaves the current background in
            // place.
            layout.setBackground(new BitmapDrawable(layout.getResources(), bitmap));
        }
    }
}
