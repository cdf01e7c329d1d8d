/*
 * Stand-in for the QQ SDK, which no package registry serves: the members this app calls only.
 */
package com.tencent.tauth;

/** The failure passed to IUiListener.onError. The stand-in never fails, so it carries nothing. */
public class UiError {
}
