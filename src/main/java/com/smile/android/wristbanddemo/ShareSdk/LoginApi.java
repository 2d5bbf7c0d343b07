/*
 * Signs the user in through one ShareSDK platform chosen by name and passes the platform name and
 * the returned user data to the OnLoginListener. setPlatform must come before login, which looks
 * the platform up by that name.
 */
package com.smile.android.wristbanddemo.ShareSdk;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

/**
 * 第三方登录: signs the user in on a ShareSDK platform (setPlatform: "Wechat", "QQ", "SinaWeibo",
 * "Facebook", "Twitter", "Line") and hands the result to the OnLoginListener.
 */
public class LoginApi {
    private static final String TAG = "LoginApi";

    private String platform;
    private OnLoginListener loginListener;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setOnLoginListener(OnLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void login(Context context) {
        Platform plat = ShareSDK.getPlatform(platform);
        // Set before showUser, so the answer to this request reaches it.
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                Log.i(TAG, "login complete, platform: " + platform.getName());
                if (loginListener != null) {
                    // The boolean that onLogin returns is not used here.
                    loginListener.onLogin(platform.getName(), res);
                }
            }
        });
        // Passing null asks for the signing-in user's own profile, whose data arrives in
        // onComplete.
        plat.showUser(null);
    }
}
