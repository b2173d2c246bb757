/*
 * Builds one multipart/form-data request by hand over HttpURLConnection: text fields first, then
 * each file streamed in chunks, then the closing boundary, after which it reads the reply. The
 * body is written in that fixed order, and the output stream is closed before the response code is
 * read. Any exception is logged and returned as an empty string; read decodes whichever response
 * or error stream the server sent as UTF-8.
 */
package com.selletra.jksx.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.UUID;

/**
 * 同步的multipart/form-data上传（在后台线程中调用），返回服务器的应答正文。
 */
public class HttpUpload {
    private static final String TAG = "HttpUpload";
    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";
    private static final String CHARSET = "UTF-8";

    /**
     * 以multipart/form-data方式POST普通字段和文件
     *
     * @param url    上传地址
     * @param files  字段名 -> 文件，不存在的文件跳过
     * @param params 字段名 -> 值，值为null的字段跳过
     * @return 服务器应答正文；网络异常时返回空字符串
     */
    public static String uploadFile(String url, Map<String, File> files, Map<String, String> params) {
        // A random UUID serves as the boundary so it is unlikely to occur inside any field value
        // or file content.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "keep-alive");
            conn.setRequestProperty("Charset", CHARSET);
            // The server splits the body at this boundary, so the header must match the marker
            // written before each part.
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // 普通字段
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Null values are skipped entirely instead of being sent as "null".
                    if (entry.getValue() == null) {
                        continue;
                    }
                    StringBuilder sb = new StringBuilder();
                    // Every part starts with "--" plus the boundary on its own line, then its
                    // headers, then a blank line before the content.
                    sb.append(PREFIX).append(boundary).append(LINE_END);
                    sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
                    sb.append("Content-Type: text/plain; charset=").append(CHARSET).append(LINE_END);
                    sb.append(LINE_END);
                    // The CRLF after the value ends the part before the next boundary line.
                    sb.append(entry.getValue()).append(LINE_END);
                    out.write(sb.toString().getBytes(CHARSET));
                }
            }
            // 文件
            if (files != null) {
                for (Map.Entry<String, File> entry : files.entrySet()) {
                    File file = entry.getValue();
                    // Null or non-regular files are logged and left out; the rest of the request
                    // still goes out.
                    if (file == null || !file.isFile()) {
                        Log.w(TAG, "skip missing file " + file);
                        continue;
                    }
                    // The type is guessed from the file extension, e.g. "a.jpg" gives image/jpeg;
                    // unknown extensions fall back to application/octet-stream.
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    StringBuilder sb = new StringBuilder();
                    sb.append(PREFIX).append(boundary).append(LINE_END);
                    sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
                            .append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
                    sb.append("Content-Type: ").append(type == null ? "application/octet-stream" : type).append(LINE_END);
                    sb.append(LINE_END);
                    out.write(sb.toString().getBytes(CHARSET));
                    // The file is copied in 4096-byte chunks so it is never held in memory whole;
                    // the stream is closed even if a write fails.
                    InputStream is = new FileInputStream(file);
                    try {
                        byte[] buffer = new byte[4096];
                        int len;
                        while ((len = is.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        is.close();
                    }
                    // This CRLF ends the file's content before the next boundary.
                    out.write(LINE_END.getBytes(CHARSET));
                }
            }
            // The closing marker is the boundary with "--" on both sides.
            out.write((PREFIX + boundary + PREFIX + LINE_END).getBytes(CHARSET));
            out.flush();
            // The body must be finished and closed before getResponseCode sends it and waits for
            // the reply.
            out.close();

            int code = conn.getResponseCode();
            // getInputStream throws for status 400 and above, so the error stream is read instead
            // to keep the server's message.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            // Non-200 replies are only logged; their body is still returned to the caller.
            if (code != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, url + ": " + code);
            }
            // getErrorStream can be null when the server sent no body.
            return in == null ? "" : read(in);
        } catch (Exception e) {
            Log.w(TAG, url, e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            // Always decodes as UTF-8, whatever charset the response declares.
            return bos.toString(CHARSET);
        } finally {
            in.close();
        }
    }
}
