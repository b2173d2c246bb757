/*
 * params turns a map into request body fields, and both Post and UpLoadFile send the result as a
 * POST through x.http(), with the MyCallBack as the request's callback.
 */
package com.selletra.jksx.utils;

import com.selletra.inteface.MyCallBack;

import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.Map;

/**
 * Posts requests through xUtils; the reply reaches the callback on the UI thread.
 */
public class XUtil {

    /**
     * Builds the request; parameters whose value is null are left out.
     */
    public static RequestParams params(String url, Map<String, Object> map) {
        RequestParams params = new RequestParams(url);
        // A null map sends a request with no body fields.
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                Object value = entry.getValue();
                // A File value switches the whole request to multipart and is sent as a file part.
                // Other non-null values are sent as text through String.valueOf, so Integer 3
                // becomes "3".
                if (value instanceof File) {
                    params.setMultipart(true);
                    params.addBodyParameter(entry.getKey(), (File) value);
                } else if (value != null) {
                    params.addBodyParameter(entry.getKey(), String.valueOf(value));
                }
            }
        }
        return params;
    }

    public static void Post(String url, Map<String, Object> map, MyCallBack<String> callBack) {
        x.http().post(params(url, map), callBack);
    }

    public static void UpLoadFile(String url, Map<String, Object> map, MyCallBack<String> callBack) {
        RequestParams params = params(url, map);
        // Forces multipart even when the map holds no File; Post is multipart only when a File is
        // present.
        params.setMultipart(true);
        x.http().post(params, callBack);
    }
}
