/*
 * Stand-in for the QQ SDK, which no package registry serves: the members this app calls only.
 * Sign-in succeeds at once, with no QQ app and no network.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * A QQ sign-in session for one app id. login() signs in at once and answers onComplete with
 * {"openid", "access_token"}: the openid is 32 hex characters derived from the app id (the same
 * on every run), the token is new each time.
 */
public class Tencent {

    private final String appId;
    private String openId;
    private String accessToken;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return this.accessToken != null;
    }

    /**
     * Signs in at once, ignoring activity and scope, and calls onComplete before returning; the QQ
     * SDK instead opens the QQ app or a web page and answers through the activity's result.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        this.openId = hex(md5(this.appId));
        byte[] token = new byte[16];
        new SecureRandom().nextBytes(token);
        this.accessToken = hex(token);
        JSONObject response = new JSONObject();
        try {
            response.put("openid", this.openId);
            response.put("access_token", this.accessToken);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onComplete(response);
        return 0;
    }

    public void logout(Context context) {
        this.openId = null;
        this.accessToken = null;
    }

    public QQToken getQQToken() {
        return new QQToken(this.openId);
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
