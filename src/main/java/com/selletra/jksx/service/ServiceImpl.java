/*
 * Wraps each server call in a flat form-field map and sends it through getResult, which makes one
 * synchronous POST through xUtils using the request built by XUtil.params and AppConfig's endpoint
 * URL. The account methods cover login, registration, SMS codes, phone checks and password resets,
 * and saveArchives saves a single profile field. Any Throwable from the request is logged with the
 * URL and swallowed, so callers see the failure only as the empty reply.
 */
package com.selletra.jksx.service;

import android.content.Context;
import android.util.Log;

import com.selletra.jksx.config.AppConfig;
import com.selletra.jksx.utils.XUtil;

import org.xutils.x;

import java.util.HashMap;
import java.util.Map;

/**
 * Blocking calls to the server, made off the UI thread. Each returns the reply's body, or an empty
 * text when the server could not be reached (callers parse it as JSON or log it).
 */
public class ServiceImpl {

    private static final String TAG = "ServiceImpl";

    /**
     * The context argument is not stored, so one instance holds no state and can be shared.
     */
    public ServiceImpl(Context context) {
    }

    /**
     * Shared by every public method here; params become the form fields of the POST.
     */
    public String getResult(String url, Map<String, Object> params) {
        try {
            return x.http().postSync(XUtil.params(url, params), String.class);
        } catch (Throwable e) {
            Log.w(TAG, url, e);
            return "";
        }
    }

    public String login(String phone, String pass) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("password", pass);
        return getResult(AppConfig.getLoginUrl(), params);
    }

    /**
     * All six fields are always sent; openId, nickName and openType carry a third-party login's
     * data.
     */
    public String register(String phone, String pass, String code, String openId, String nickName, String openType) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("password", pass);
        params.put("code", code);
        params.put("openId", openId);
        params.put("nickName", nickName);
        params.put("openType", openType);
        return getResult(AppConfig.getRegisterUrl(), params);
    }

    /**
     * @param register true for a code to register with, false for one to reset the password
     */
    public String sendCode(String phone, boolean register, String openId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        // The boolean is put as an object; how it becomes text is left to XUtil.params.
        params.put("register", register);
        params.put("openId", openId);
        return getResult(AppConfig.getSmsUrl(), params);
    }

    public String checkPhone(String phone) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        return getResult(AppConfig.getCheckPhone(), params);
    }

    public String resetPass(String phone, String code, String pass) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("password", pass);
        return getResult(AppConfig.getResetPass(), params);
    }

    /**
     * The field name goes under "key" and its new value under "value", so one endpoint can update
     * any field.
     */
    public String saveArchives(String userId, String value, String field) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", userId);
        params.put("key", field);
        params.put("value", value);
        return getResult(AppConfig.getSaveArchivesUrl(), params);
    }
}
