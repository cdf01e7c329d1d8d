/*
 * Stand-in for the QQ SDK, which no package registry serves: the members this app calls only.
 */
package com.tencent.connect.auth;

/** The signed-in session, as UserInfo needs it: the user's openid (null when signed out). */
public class QQToken {

    private final String openId;

    public QQToken(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return this.openId;
    }
}
