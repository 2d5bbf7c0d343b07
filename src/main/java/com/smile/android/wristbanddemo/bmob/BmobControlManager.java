package com.smile.android.wristbanddemo.bmob;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import cn.bmob.v3.AsyncCustomEndpoints;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CloudCodeListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.smile.android.wristbanddemo.DemoApplication;
import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.bmob.bean.MyUser;
import com.smile.android.wristbanddemo.constant.ConstantParam;
import com.smile.android.wristbanddemo.utility.LoginManagerUtils;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bmob用户管理: log-in, registration, password change and the user info of the account, through the
 * Bmob SDK. The methods that go to the cloud return false, without calling the listener, when there is
 * no network.
 */
public class BmobControlManager {
    private static final String TAG = "BmobControlManager";
    private static final boolean D = true;

    // 登录冲突检测周期
    private static final int LOGIN_LISTEN_PERIOD = 60 * 1000;

    private static BmobControlManager mInstance;

    private final Handler mLoginListenHandler = new Handler(Looper.getMainLooper());

    public interface UpdatePswListener {
        void onUpdatePswDone(BmobException e);
    }

    public static synchronized BmobControlManager getInstance() {
        if (mInstance == null) {
            mInstance = new BmobControlManager();
        }
        return mInstance;
    }

    /**
     * true: the app works with accounts in the cloud.
     */
    public static boolean checkAPKWorkType() {
        return ConstantParam.isAppWorkType();
    }

    /**
     * true: the user went in as a guest, with no account.
     */
    public static boolean checkTouristMode() {
        return SPWristbandConfigInfo.getTourists(DemoApplication.getInstance());
    }

    /**
     * The account name of a phone number: the international number, e.g. "+86" and "13800000000" give
     * "+8613800000000".
     */
    public static String getUserNameByCodeAndPhone(String code, String phone) {
        String areaCode = code.trim();
        if (!areaCode.startsWith("+")) {
            areaCode = "+" + areaCode;
        }
        return areaCode + phone.trim();
    }

    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) DemoApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Finds the accounts with this user name (none when it is free).
     */
    public void isUserRegister(String userName, FindListener<BmobUser> listener) {
        BmobQuery<BmobUser> query = new BmobQuery<>();
        query.addWhereEqualTo("username", userName);
        query.findObjects(listener);
    }

    public boolean login(String userName, String psw, SaveListener<MyUser> listener) {
        if (!isNetworkConnected()) {
            return false;
        }
        MyUser user = new MyUser();
        user.setUsername(userName);
        user.setPassword(psw);
        user.login(listener);
        return true;
    }

    public boolean registerByEmail(String email, String psw, SaveListener<MyUser> listener) {
        if (!isNetworkConnected()) {
            return false;
        }
        MyUser user = new MyUser();
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword(psw);
        user.signUp(listener);
        return true;
    }

    /**
     * Registers the account of a phone number whose SMS code was checked; the listener gets the new
     * account's objectId.
     */
    public boolean registerBySMSCode(String phone, String areaCode, String userName, String psw, final SaveListener<String> listener) {
        if (!isNetworkConnected()) {
            return false;
        }
        if (D) Log.d(TAG, "registerBySMSCode " + areaCode + " " + phone);
        MyUser user = new MyUser();
        user.setUsername(userName);
        user.setPassword(psw);
        user.signUp(new SaveListener<MyUser>() {
            @Override
            public void done(MyUser myUser, BmobException e) {
                listener.done(myUser == null ? null : myUser.getObjectId(), e);
            }
        });
        return true;
    }

    /**
     * Binds the phone number (the user name of a phone account) to the logged-in account as its
     * verified mobile number.
     */
    public void bindPhoneNum(String phoneNum) {
        MyUser user = BmobUser.getCurrentUser(MyUser.class);
        if (user == null) {
            return;
        }
        user.setMobilePhoneNumber(phoneNum);
        user.setMobilePhoneNumberVerified(true);
        user.update(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                Log.i(TAG, "bindPhoneNum, e: " + e);
            }
        });
    }

    /**
     * Keeps the account's user info in SP: the user id marks the app as logged in.
     */
    public void saveUserInfo(MyUser user) {
        SPWristbandConfigInfo.setUserId(DemoApplication.getInstance(), user.getObjectId());
        if (user.getNickName() != null && user.getNickName().length() != 0) {
            SPWristbandConfigInfo.setName(DemoApplication.getInstance(), user.getNickName());
        }
        if (user.getImage() != null) {
            SPWristbandConfigInfo.setAvatarPath(DemoApplication.getInstance(), user.getImage());
        }
    }

    /**
     * Writes the user info kept in SP to the logged-in account.
     */
    public boolean syncUserInfo(UpdateListener listener) {
        MyUser user = BmobUser.getCurrentUser(MyUser.class);
        if (user == null || !isNetworkConnected()) {
            return false;
        }
        user.setNickName(SPWristbandConfigInfo.getName(DemoApplication.getInstance()));
        user.update(listener);
        return true;
    }

    /**
     * As syncUserInfo, with the avatar image.
     */
    public boolean syncUserInfoWithImage(UpdateListener listener) {
        MyUser user = BmobUser.getCurrentUser(MyUser.class);
        if (user == null || !isNetworkConnected()) {
            return false;
        }
        user.setNickName(SPWristbandConfigInfo.getName(DemoApplication.getInstance()));
        user.setImage(SPWristbandConfigInfo.getAvatarPath(DemoApplication.getInstance()));
        user.update(listener);
        return true;
    }

    /**
     * Checks that this phone still holds the account's session by an update of the logged-in user:
     * it fails once the account has logged in on another phone.
     */
    public void checkUserValidByUpdate(UpdateListener listener) {
        MyUser user = BmobUser.getCurrentUser(MyUser.class);
        if (user == null) {
            listener.done(new BmobException(206, "no user logged in"));
            return;
        }
        user.update(listener);
    }

    /**
     * Sets a new password for the account by the cloud function, which needs no log-in (the phone
     * was checked by an SMS code).
     */
    public boolean updatePswByCloudMethod(String userName, String psw, final UpdatePswListener listener) {
        if (!isNetworkConnected()) {
            return false;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("username", userName);
            params.put("password", psw);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new AsyncCustomEndpoints().callEndpoint("updateUserPassword", params, new CloudCodeListener() {
            @Override
            public void done(Object result, BmobException e) {
                Log.i(TAG, "updatePswByCloudMethod, result: " + result + ", e: " + e);
                listener.onUpdatePswDone(e);
            }
        });
        return true;
    }

    /**
     * Checks the session every LOGIN_LISTEN_PERIOD; when the account has logged in on another phone,
     * this phone logs off and shows the login screen.
     */
    public void startLoginListen() {
        stopLoginListen();
        mLoginListenHandler.postDelayed(mLoginListenTask, LOGIN_LISTEN_PERIOD);
    }

    public void stopLoginListen() {
        mLoginListenHandler.removeCallbacks(mLoginListenTask);
    }

    private final Runnable mLoginListenTask = new Runnable() {
        @Override
        public void run() {
            if (!isNetworkConnected()) {
                mLoginListenHandler.postDelayed(mLoginListenTask, LOGIN_LISTEN_PERIOD);
                return;
            }
            checkUserValidByUpdate(new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    if (e == null) {
                        mLoginListenHandler.postDelayed(mLoginListenTask, LOGIN_LISTEN_PERIOD);
                    } else {
                        Log.w(TAG, "login conflict: " + e);
                        Toast.makeText(DemoApplication.getInstance(), R.string.login_conflict, Toast.LENGTH_LONG).show();
                        LoginManagerUtils.doLoginOffPregressDifferent(DemoApplication.getInstance());
                        DemoApplication.getInstance().startLoginActivity();
                    }
                }
            });
        }
    };
}
