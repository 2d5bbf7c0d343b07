package com.smile.android.wristbanddemo.utility;

import java.util.regex.Pattern;

/**
 * 输入格式检查: account names and passwords typed on the login and registration screens.
 */
public class InputStringCheckUtils {
    // 电话号码: the number without the area code, 5 to 15 digits
    private static final Pattern MOBILE = Pattern.compile("^[0-9]{5,15}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    // 密码长度 6 - 16
    private static final int PSW_MIN_LENGTH = 6;
    private static final int PSW_MAX_LENGTH = 16;

    public static boolean isMobileNO(String mobile) {
        return MOBILE.matcher(mobile).matches();
    }

    public static boolean isEmail(String email) {
        return EMAIL.matcher(email).matches();
    }

    public static boolean isValidPsw(String psw) {
        return psw.length() >= PSW_MIN_LENGTH && psw.length() <= PSW_MAX_LENGTH;
    }
}
