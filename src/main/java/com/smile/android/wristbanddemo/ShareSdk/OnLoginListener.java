package com.smile.android.wristbanddemo.ShareSdk;

import java.util.HashMap;

/**
 * 第三方登录回调
 */
public interface OnLoginListener {
    /**
     * The platform signed the user in; res holds the user's data from the platform.
     *
     * @return true when the app took the log-in
     */
    boolean onLogin(String platform, HashMap<String, Object> res);

    /**
     * Asks the app to register a new user of the platform.
     */
    boolean onRegister(UserInfo info);
}
