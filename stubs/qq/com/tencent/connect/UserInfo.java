/*
 * Stand-in for the QQ SDK, which no package registry serves: the members this app calls only.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

/** The signed-in user's QQ profile: getUserInfo answers at once with {"ret": 0, "nickname"}. */
public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * Answers at once with a made-up nickname, where the QQ SDK fetches the profile over the
     * network first.
     */
    public void getUserInfo(IUiListener listener) {
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            String openId = this.token.getOpenId();
            response.put("nickname", "QQ user " + (openId == null ? "" : openId.substring(0, 6)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onComplete(response);
    }
}
