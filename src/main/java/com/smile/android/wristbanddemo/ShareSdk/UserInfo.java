package com.smile.android.wristbanddemo.ShareSdk;

/**
 * 第三方平台用户信息, handed to OnLoginListener.onRegister.
 */
public class UserInfo {
}
