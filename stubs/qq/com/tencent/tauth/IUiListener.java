/*
 * Stand-in for the QQ SDK, which no package registry serves: the members this app calls only.
 */
package com.tencent.tauth;

/** Receives the answer of a sign-in or a user-info request. */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
