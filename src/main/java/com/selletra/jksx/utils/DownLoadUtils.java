/*
 * An AsyncTask that runs download on a worker thread and sets the decoded bitmap on the ImageView
 * on the UI thread. The static download method is also used by LinearLayoutUtils, so both share
 * one HTTP and decode path that returns null on any failure.
 */
package com.selletra.jksx.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载网络图片并显示到ImageView上：new DownLoadUtils(imageView).execute(url)。
 * 下载失败时ImageView保持原样。
 */
public class DownLoadUtils extends AsyncTask<String, Void, Bitmap> {
    private static final String TAG = "DownLoadUtils";
    /**
     * Held strongly until the task finishes, so the view outlives the download.
     */
    private ImageView imageView;

    public DownLoadUtils(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // Only the first URL passed to execute is downloaded.
        return download(params[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (bitmap != null && imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * 下载并解码一张图片，失败时返回null
     */
    static Bitmap download(String urlPath) {
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            conn = (HttpURLConnection) new URL(urlPath).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setDoInput(true);
            // Any status other than 200 gives null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, urlPath + ": " + conn.getResponseCode());
                return null;
            }
            is = conn.getInputStream();
            // decodeStream returns null when the data is not an image it can decode.
            return BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            Log.w(TAG, urlPath, e);
            return null;
        } finally {
            // The stream is closed before disconnecting; errors while closing are ignored because
            // the bitmap is already decoded.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
