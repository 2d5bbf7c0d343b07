/*
 * Runs the app's sign-in screen. The user picks phone, email or guest login, the entered
 * credentials are checked, and the user is signed in against the Bmob backend. Sign-in through a
 * third-party social platform with ShareSDK goes through the same click handler. Every successful
 * server route ends in loginSuccessProcedureEnd, which pulls the user's data from the server and
 * only then replaces the task with MainActivity. All network steps share one progress dialog and
 * one 30-second timeout runnable: showProgressBar arms the timeout and cancelProgressBar disarms
 * it, so each show needs a matching cancel. onCreate must call setUI before initValue, because
 * initValue uses the view fields that setUI assigns.
 */
package com.smile.android.wristbanddemo;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.smssdk.SMSSDK;

import com.smile.android.wristbanddemo.ShareSdk.LoginApi;
import com.smile.android.wristbanddemo.ShareSdk.OnLoginListener;
import com.smile.android.wristbanddemo.ShareSdk.UserInfo;
import com.smile.android.wristbanddemo.bmob.BmobControlManager;
import com.smile.android.wristbanddemo.bmob.BmobDataSyncManager;
import com.smile.android.wristbanddemo.bmob.bean.MyUser;
import com.smile.android.wristbanddemo.utility.ActivityUtils;
import com.smile.android.wristbanddemo.utility.DownLoadImageListener;
import com.smile.android.wristbanddemo.utility.ImageLoadingUtils;
import com.smile.android.wristbanddemo.utility.ImeiHelper;
import com.smile.android.wristbanddemo.utility.InputStringCheckUtils;
import com.smile.android.wristbanddemo.utility.SPUtils;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.UtilLanguage;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * One switch in onClick serves every button, icon and link, because this class is the listener for
 * all of them. The instance is registered in ActivityUtils when created and removed when
 * destroyed.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";
    /**
     * Only gates the warning log in getCurrentCountry. Because it is true, that warning is always
     * written.
     */
    private static final boolean D = true;

    // 第三方登录类型
    private static final int THIRD_PARTY_LOGIN_TYPE_WEIXIN = 0;
    private static final int THIRD_PARTY_LOGIN_TYPE_QQ = 1;
    private static final int THIRD_PARTY_LOGIN_TYPE_WEIBO = 2;
    /**
     * No case in loginThirdPart's switch handles this code, so passing it would take that switch's
     * default branch.
     */
    private static final int THIRD_PARTY_LOGIN_TYPE_GOOGLE = 3;
    private static final int THIRD_PARTY_LOGIN_TYPE_FACEBOOK = 4;
    private static final int THIRD_PARTY_LOGIN_TYPE_TWITTER = 5;
    private static final int THIRD_PARTY_LOGIN_TYPE_LINE = 6;

    /**
     * Request code given to startActivityForResult for the area picker and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_AREA = 0;
    /**
     * Fallback id passed to SMSSDK.getCountry when no country can be found from the network or SIM
     * operator code.
     */
    private static final String DEFAULT_COUNTRY_ID = "42";

    private LinearLayout llLoginSelect;
    private Button btnTelephoneLogin;
    private Button btnEmailLogin;
    private Button btnTouristsLogin;
    private LinearLayout llTelephone;
    private TextView mtvAreaName;
    private TextView mtvAreaCode;
    private ImageView mivClearLoginUserName;
    private ImageView mivClearLoginPsw;
    private TextView mtvLogin;
    private TextView mtvRegisterNow;
    private TextView mtvFindPsw;
    private EditText metLoginUserName;
    private EditText metLoginPsw;
    private LinearLayout llEmail;
    private EditText etLoginEmailUserName;
    private EditText etLoginEmailPsw;
    private ImageView ivClearLoginEmailUserName;
    private ImageView ivClearLoginEmailPsw;
    private TextView tvLoginEmail;
    private TextView tvRegisterEmailNow;
    private TextView tvFindEmailPsw;
    private ImageView ivBack;
    private LinearLayout mllThirdPartLoginZh;
    private LinearLayout mllThirdPartLoginEn;
    private ImageView weixinImageViewZh;
    private ImageView qqImageViewZh;
    private ImageView weiboImageViewZh;
    private ImageView lineImageViewZh;
    private ImageView twitterImageViewZh;
    private ImageView facebookImageViewZh;
    private ImageView weixinImageViewEn;
    private ImageView qqImageViewEn;
    private ImageView weiboImageViewEn;
    private ImageView lineImageViewEn;
    private ImageView twitterImageViewEn;
    private ImageView facebookImageViewEn;

    private ImageView weixinImageView;
    private ImageView qqImageView;
    private ImageView weiboImageView;

    private TextView tvBottom;

    /**
     * One Toast shared by both showToast overloads. A new message replaces the text of a toast
     * still on screen instead of queuing behind it.
     */
    private Toast mToast;
    /**
     * Assigned by showProgressBar. It is null until the first show, so cancelProgressBar checks
     * for null.
     */
    private ProgressDialog mProgressDialog = null;

    // 上次第三方登录点击时间
    private long lastClickTime = 0;
    // 手机状态权限是否已请求过
    private boolean mPhoneStatePermissionRequested = false;
    // 第三方登录防重复点击的最小间隔
    public static final int MIN_CLICK_DELAY_TIME = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so ActivityUtils tracks this screen from the start; onDestroy removes
        // it again.
        ActivityUtils.getInstance().addActivity(LoginActivity.this);

        setContentView(R.layout.activity_wristband_login);

        // Must run before initValue, which reads the view fields assigned here.
        setUI();

        initValue();
    }
    @Override
    public void onResume(){
        super.onResume();
        // The flag limits the permission request to once per activity instance. Without it, every
        // return to the foreground would ask again, including the return after the system
        // permission dialog closes.
        if (mPhoneStatePermissionRequested) {
            return;
        }
        mPhoneStatePermissionRequested = true;
        // The rationale callback goes straight on with the request, so no explanation is shown
        // before the system prompt.
        AndPermission.with(this).permission(Manifest.permission.READ_PHONE_STATE).rationale(new Rationale() {
            @Override
            public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                executor.execute();
            }
        }).onGranted(new Action() {
            @Override
            public void onAction(List<String> permissions) {
                Log.e(TAG, "后台连接，允许权限");
                // When the permission is granted, the device IMEI is stored as the phone state.
                // Guest login later uses this stored value as its user id.
                SPWristbandConfigInfo.setPhoneState(LoginActivity.this, ImeiHelper.getIMEI(LoginActivity.this));
            }
        }).onDenied(new Action() {
            @Override
            public void onAction(List<String> permissions) {
                // Only a permanent denial stores an empty phone state. A one-time denial leaves
                // any value stored earlier in place.
                if (AndPermission.hasAlwaysDeniedPermission(LoginActivity.this, permissions)) {
                    Log.e(TAG, "后台连接，持续拒绝");
                    SPWristbandConfigInfo.setPhoneState(LoginActivity.this, "");
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so ActivityUtils stops tracking this instance as it
        // goes away.
        ActivityUtils.getInstance().removeActivity(LoginActivity.this);
        super.onDestroy();
    }

    /**
     * Puts the screen back on the login-method chooser: hides the back arrow and both forms, and
     * blanks all four input fields. Blanking fires each field's TextWatcher, which also hides the
     * matching clear icon.
     */
    private void initValue() {
        ivBack.setVisibility(View.GONE);

        llLoginSelect.setVisibility(View.VISIBLE);
        llTelephone.setVisibility(View.GONE);
        llEmail.setVisibility(View.GONE);

        etLoginEmailUserName.setText("");
        etLoginEmailPsw.setText("");
        metLoginUserName.setText("");
        metLoginPsw.setText("");

        if (UtilLanguage.isZh(this)) {
            mllThirdPartLoginZh.setVisibility(View.GONE);
            mllThirdPartLoginEn.setVisibility(View.GONE);
        } else {
            mllThirdPartLoginZh.setVisibility(View.GONE);
            mllThirdPartLoginEn.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every view and routes its clicks to onClick. Adds watchers that show each clear
     * icon only while its field has text. Fills the area fields from the device's country and
     * builds the agreement footer at the bottom.
     */
    private void setUI() {
        llLoginSelect = findViewById(R.id.llLoginSelect);
        btnTelephoneLogin = findViewById(R.id.btnTelephoneLogin);
        btnTelephoneLogin.setOnClickListener(this);
        btnEmailLogin = findViewById(R.id.btnEmailLogin);
        btnEmailLogin.setOnClickListener(this);
        btnTouristsLogin = findViewById(R.id.btnTouristsLogin);
        btnTouristsLogin.setOnClickListener(this);

        llTelephone = findViewById(R.id.llTelephone);
        mtvAreaName = findViewById(R.id.tvAreaName);
        mtvAreaName.setOnClickListener(this);
        mtvAreaCode = findViewById(R.id.tvAreaCode);
        mivClearLoginUserName = findViewById(R.id.ivClearLoginUserName);
        mivClearLoginUserName.setOnClickListener(this);
        mivClearLoginPsw = findViewById(R.id.ivClearLoginPsw);
        mivClearLoginPsw.setOnClickListener(this);
        mtvLogin = findViewById(R.id.tvLogin);
        mtvLogin.setOnClickListener(this);
        mtvRegisterNow = findViewById(R.id.tvRegisterNow);
        mtvRegisterNow.setOnClickListener(this);
        mtvFindPsw = findViewById(R.id.tvFindPsw);
        mtvFindPsw.setOnClickListener(this);
        metLoginUserName = findViewById(R.id.etLoginUserName);
        // All four watchers work the same way. Only afterTextChanged acts, switching the matching
        // clear icon between VISIBLE and INVISIBLE. INVISIBLE keeps the icon's space, so the row
        // layout does not shift.
        metLoginUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed first, so a field holding only spaces counts as empty and
                // its clear icon stays hidden.
                String tempChar = s.toString().trim();
                // 如果输入行中有数据, 就显示清空按钮
                if (tempChar != null && (tempChar.length() != 0)) {
                    mivClearLoginUserName.setVisibility(View.VISIBLE);
                } else {
                    mivClearLoginUserName.setVisibility(View.INVISIBLE);
                }
            }
        });
        metLoginPsw = findViewById(R.id.etLoginPsw);
        metLoginPsw.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String tempChar = s.toString().trim();
                // 如果输入行中有数据, 就显示清空按钮
                if (tempChar != null && (tempChar.length() != 0)) {
                    mivClearLoginPsw.setVisibility(View.VISIBLE);
                } else {
                    mivClearLoginPsw.setVisibility(View.INVISIBLE);
                }
            }
        });

        llEmail = findViewById(R.id.llEmail);
        ivClearLoginEmailUserName = findViewById(R.id.ivClearLoginEmailUserName);
        ivClearLoginEmailUserName.setOnClickListener(this);
        ivClearLoginEmailPsw = findViewById(R.id.ivClearLoginEmailPsw);
        ivClearLoginEmailPsw.setOnClickListener(this);
        tvLoginEmail = findViewById(R.id.tvLoginEmail);
        tvLoginEmail.setOnClickListener(this);
        tvRegisterEmailNow = findViewById(R.id.tvRegisterEmailNow);
        tvRegisterEmailNow.setOnClickListener(this);
        tvFindEmailPsw = findViewById(R.id.tvFindEmailPsw);
        tvFindEmailPsw.setOnClickListener(this);
        etLoginEmailUserName = findViewById(R.id.etLoginEmailUserName);
        etLoginEmailUserName.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                String tempChar = s.toString().trim();
                // 如果输入行中有数据, 就显示清空按钮
                if (tempChar != null && (tempChar.length() != 0))
                {
                    ivClearLoginEmailUserName.setVisibility(View.VISIBLE);
                }
                else
                {
                    ivClearLoginEmailUserName.setVisibility(View.INVISIBLE);
                }
            }
        });
        etLoginEmailPsw = findViewById(R.id.etLoginEmailPsw);
        etLoginEmailPsw.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String tempChar = s.toString().trim();
                // 如果输入行中有数据, 就显示清空按钮
                if (tempChar != null && (tempChar.length() != 0)) {
                    ivClearLoginEmailPsw.setVisibility(View.VISIBLE);
                } else {
                    ivClearLoginEmailPsw.setVisibility(View.INVISIBLE);
                }
            }
        });

        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        // Listeners are attached to both the Zh and En rows of third-party icons. initValue and
        // both form buttons keep these rows hidden.
        mllThirdPartLoginZh = findViewById(R.id.llThirdPartyLoginZh);
        weixinImageViewZh = findViewById(R.id.ivLoginWeixinZh);
        qqImageViewZh = findViewById(R.id.ivLoginQqZh);
        weiboImageViewZh = findViewById(R.id.ivLoginWeiboZh);
        lineImageViewZh = findViewById(R.id.ivLoginLineZh);
        twitterImageViewZh = findViewById(R.id.ivLoginTwitterZh);
        facebookImageViewZh = findViewById(R.id.ivLoginFacebookZh);
        weixinImageViewZh.setOnClickListener(this);
        qqImageViewZh.setOnClickListener(this);
        weiboImageViewZh.setOnClickListener(this);
        lineImageViewZh.setOnClickListener(this);
        twitterImageViewZh.setOnClickListener(this);
        facebookImageViewZh.setOnClickListener(this);
        mllThirdPartLoginEn = findViewById(R.id.llThirdPartyLoginEn);
        weixinImageViewEn = findViewById(R.id.ivLoginWeixinEn);
        qqImageViewEn = findViewById(R.id.ivLoginQqEn);
        weiboImageViewEn = findViewById(R.id.ivLoginWeiboEn);
        lineImageViewEn = findViewById(R.id.ivLoginLineEn);
        twitterImageViewEn = findViewById(R.id.ivLoginTwitterEn);
        facebookImageViewEn = findViewById(R.id.ivLoginFacebookEn);
        weixinImageViewEn.setOnClickListener(this);
        qqImageViewEn.setOnClickListener(this);
        weiboImageViewEn.setOnClickListener(this);
        lineImageViewEn.setOnClickListener(this);
        twitterImageViewEn.setOnClickListener(this);
        facebookImageViewEn.setOnClickListener(this);

        // 获取当前地区
        String[] countryId = getCurrentCountry();
        // getCurrentCountry can return null if even the default lookup finds nothing; the area
        // fields then keep their layout text. Element 0 is shown as the area name, and element 1
        // as the dialing code with a plus sign in front.
        if (countryId != null) {
            mtvAreaName.setText(countryId[0]);
            mtvAreaCode.setText("+" + countryId[1]);
        }

        tvBottom = findViewById(R.id.tvBottom);
        // The footer is hidden when the market channel contains the store marker checked here.
        // Otherwise a clickable agreement sentence is built and shown.
        if(getMarketChanel().contains("google")){
            tvBottom.setVisibility(View.GONE);
        } else{
            // Span indices count characters of this sentence. The first bracketed title runs from
            // 10 to 25, brackets included. The link covers 11 to 25, which is the title text only.
            // The colour span covers 10 to 26, which adds the brackets.
            SpannableString spanStr = new SpannableString("登录即代表您已经同意《SmileRun用户服务协议》和《SmileRun隐私政策》");
            spanStr.setSpan(new ClickableSpan(){
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(LoginActivity.this, UserAgreementActivity.class);
                    startActivity(intent);
                }
            }, 11, 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 设置文本颜色
            spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darkyellow)), 10, 26, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            // The sentence is 41 characters long. The second link therefore ends at 40, just
            // before the closing bracket. The colour span below runs from the opening bracket at
            // 27 to 41.
            spanStr.setSpan(new ClickableSpan(){
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(LoginActivity.this, PolicyActivity.class);
                    startActivity(intent);
                }
            }, 28, "登录即代表您已经同意《SmileRun用户服务协议》和《SmileRun隐私政策》".length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 设置文本颜色
            spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darkyellow)), 27, "登录即代表您已经同意《SmileRun用户服务协议》和《SmileRun隐私政策》".length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            tvBottom.setText(spanStr);
            // Without LinkMovementMethod the ClickableSpans would be drawn but would never receive
            // taps.
            tvBottom.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }


    /**
     * Looks up the country from the operator code when there is one, otherwise by the fixed
     * default id. setUI displays the first two entries of the returned array.
     */
    private String[] getCurrentCountry() {
        String mcc = getMCC();
        String[] country = null;
        if (!TextUtils.isEmpty(mcc)) {
            country = SMSSDK.getCountryByMCC(mcc);
        }
        if (country == null) {
            if (D) Log.w("SMSSDK", "no country found by MCC: " + mcc);
            country = SMSSDK.getCountry(DEFAULT_COUNTRY_ID);
        }
        return country;
    }

    /**
     * Uses the operator of the registered network and falls back to the SIM operator when that is
     * empty, for example with no network service. The string is returned whole, not cut to its
     * first three digits. Both can be empty, and getCurrentCountry then uses the default.
     */
    private String getMCC(){
        TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        //返回移动数字网络国家码，3位数字
        String mcc = tm.getNetworkOperator();
        if (!TextUtils.isEmpty(mcc)) {
            return mcc;
        }
        //取得服务提供商代码，如果GSM网络服务提供商和UIMs（用户识别卡）提供商的代码为460 00,则最前面的3位数字为移动国家代码（MCC），
        //最后2位数字为移动网络代码（MNC），前3位数字和后2位数字合在一起称为移动国家和网络代码（MNCC）
        return tm.getSimOperator();
    }

    @Override
    public void onClick(View v) {
        // One handler for every clickable view. The Zh, En and plain variants of each platform
        // icon share a case, so the icon in any layout starts the same login type.
        switch (v.getId()) {
            // Get area from a list activity
            case R.id.tvAreaName:
                startActivityForResult(new Intent(this, AreaCodeActivity.class), REQUEST_AREA);
                break;
            // Back always returns to the chooser through initValue, whichever form is showing.
            case R.id.ivBack:
                if (etLoginEmailPsw.isShown()) {
                    initValue();
                } else {
                    initValue();
                }
                break;
            case R.id.btnTelephoneLogin:
                // Shows only the phone form and the back arrow. The third-party rows stay hidden
                // while a form is open.
                llLoginSelect.setVisibility(View.GONE);
                llTelephone.setVisibility(View.VISIBLE);
                llEmail.setVisibility(View.GONE);
                ivBack.setVisibility(View.VISIBLE);
                mllThirdPartLoginZh.setVisibility(View.GONE);
                mllThirdPartLoginEn.setVisibility(View.GONE);
                break;
            case R.id.ivLoginWeixinZh:
            case R.id.ivLoginWeixinEn:
            case R.id.ivLoginWechat:
                loginThirdPart(THIRD_PARTY_LOGIN_TYPE_WEIXIN);
                break;
            case R.id.ivLoginQqZh:
            case R.id.ivLoginQqEn:
            case R.id.ivLoginQQ:
                loginThirdPart(THIRD_PARTY_LOGIN_TYPE_QQ);
                break;
            case R.id.ivLoginWeiboZh:
            case R.id.ivLoginWeiboEn:
            case R.id.ivLoginWeibo:
                loginThirdPart(THIRD_PARTY_LOGIN_TYPE_WEIBO);
                break;
            case R.id.ivLoginLineZh:
            case R.id.ivLoginLineEn:
                loginThirdPart(THIRD_PARTY_LOGIN_TYPE_LINE);
                break;
            case R.id.ivLoginTwitterZh:
            case R.id.ivLoginTwitterEn:
                loginThirdPart(THIRD_PARTY_LOGIN_TYPE_TWITTER);
                break;
            case R.id.ivLoginFacebookZh:
            case R.id.ivLoginFacebookEn:
                loginThirdPart(THIRD_PARTY_LOGIN_TYPE_FACEBOOK);
                break;
            case R.id.tvRegisterNow:
                startActivity(new Intent(this, RegisterStep1Activity.class));
                break;
            case R.id.tvFindPsw:
                startActivity(new Intent(this, FindPswStep1Activity.class));
                break;
            case R.id.tvFindEmailPsw:
                startActivity(new Intent(this, EmailFindPswStep1Activity.class));
                break;
            case R.id.tvLogin:
                // Check net status
                if (!BmobControlManager.getInstance().isNetworkConnected()) {
                    Log.e(TAG, "网络错误");
                    showToast(R.string.net_error);
                    return;
                }

                loginUserInfo();

                // agreeProtocol runs whenever the network check passes, including when
                // loginUserInfo rejected the input and returned early.
                agreeProtocol();
                break;
            case R.id.tvLoginEmail:
                // Check net status
                if (!BmobControlManager.getInstance().isNetworkConnected()) {
                    Log.e(TAG, "网络错误");
                    showToast(R.string.net_error);
                    return;
                }

                loginEmailUserInfo();

                agreeProtocol();
                break;
            case R.id.tvRegisterEmailNow:
                startActivity(new Intent(this, EmailRegisterStep1Activity.class));
                break;
            case R.id.ivClearLoginUserName:
                metLoginUserName.setText("");
                mivClearLoginUserName.setVisibility(View.INVISIBLE);
                break;
            case R.id.ivClearLoginPsw:
                metLoginPsw.setText("");
                mivClearLoginPsw.setVisibility(View.INVISIBLE);
                break;
            case R.id.ivClearLoginEmailUserName:
                etLoginEmailUserName.setText("");
                ivClearLoginEmailUserName.setVisibility(View.INVISIBLE);
                break;
            case R.id.ivClearLoginEmailPsw:
                etLoginEmailPsw.setText("");
                ivClearLoginEmailPsw.setVisibility(View.INVISIBLE);
                break;
            case R.id.btnEmailLogin:
                llLoginSelect.setVisibility(View.GONE);
                llEmail.setVisibility(View.VISIBLE);
                llTelephone.setVisibility(View.GONE);
                ivBack.setVisibility(View.VISIBLE);
                mllThirdPartLoginZh.setVisibility(View.GONE);
                mllThirdPartLoginEn.setVisibility(View.GONE);
                break;
            case R.id.btnTouristsLogin:
                // Guest mode skips the server. It marks the session as a guest, uses the stored
                // phone state as the user id, and clears any saved name. The id is empty if the
                // phone-state permission was permanently denied.
                SPWristbandConfigInfo.setTourists(this, true);
                // 游客以手机状态中保存的IMEI作为用户ID
                SPWristbandConfigInfo.setUserId(this, SPWristbandConfigInfo.getPhoneState(this));
                SPWristbandConfigInfo.removeName(this, null);
                //跳转至活动页
                Intent intentTourist = new Intent(this, MainActivity.class);
                // CLEAR_TASK together with NEW_TASK drops every activity in the task. MainActivity
                // becomes the root, so Back cannot return here, and finish closes this instance
                // too.
                intentTourist.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intentTourist.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                agreeProtocol();
                startActivity(intentTourist);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Starts sign-in with a social platform through LoginApi. After the platform authorizes, its
     * token is exchanged for a Bmob user. A missing nickname or avatar is then filled in before
     * data is loaded.
     */
    private void loginThirdPart(int type) {
        // 重复防止
        long currenttime = Calendar.getInstance().getTimeInMillis();
        Log.i(TAG, "currentTime: " + currenttime + ", lastClickTime: " + lastClickTime);
        // Clicks within 3000 ms of the last accepted click are dropped, and lastClickTime is not
        // updated for them. Example: accepted at 10000, ignored at 12000, accepted at 13000.
        // lastClickTime starts at 0, so the first click always passes.
        if (currenttime - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return;
        }
        lastClickTime = currenttime;

        String platformName;
        final String snsType;
        // Maps the type code to the ShareSDK platform name and the auth type string sent to Bmob.
        // Any unlisted code falls back to the values of THIRD_PARTY_LOGIN_TYPE_QQ.
        switch (type) {
            case THIRD_PARTY_LOGIN_TYPE_WEIXIN:
                platformName = "Wechat";
                snsType = "weixin";
                break;
            case THIRD_PARTY_LOGIN_TYPE_QQ:
                platformName = "QQ";
                snsType = "qq";
                break;
            case THIRD_PARTY_LOGIN_TYPE_WEIBO:
                platformName = "SinaWeibo";
                snsType = "weibo";
                break;

            case THIRD_PARTY_LOGIN_TYPE_FACEBOOK:
                platformName = "Facebook";
                snsType = "facebook";
                break;
            case THIRD_PARTY_LOGIN_TYPE_TWITTER:
                platformName = "Twitter";
                snsType = "twitter";
                break;
            case THIRD_PARTY_LOGIN_TYPE_LINE:
                platformName = "Line";
                snsType = "line";
                break;
            default:
                platformName = "QQ";
                snsType = "qq";
                break;
        }

        LoginApi api = new LoginApi();
        // 设置登陆的平台后执行登陆的方法
        api.setPlatform(platformName);

        Log.i(TAG, "Logging start.");

        api.setOnLoginListener(new OnLoginListener() {
            @Override
            public boolean onLogin(String platform2, HashMap<String, Object> res) {
                // The platform's local account store provides the id, avatar URL, nickname, token
                // and expiry. The token, expiry and id become the Bmob auth data.
                Platform loginPlatform = ShareSDK.getPlatform(platform2);
                final String uid = loginPlatform.getDb().getUserId();
                final String avater = loginPlatform.getDb().getUserIcon();
                final String nickName = loginPlatform.getDb().getUserName();
                String accessToken = loginPlatform.getDb().getToken();
                Long expiresIn = loginPlatform.getDb().getExpiresIn();

                // The dialog opens only after the platform has called back with a login, not when
                // the icon is tapped.
                showProgressBar(R.string.login_logining);

                // 用第三方授权信息登录Bmob
                BmobUser.BmobThirdUserAuth authInfo = new BmobUser.BmobThirdUserAuth(snsType, accessToken, String.valueOf(expiresIn), uid);
                BmobUser.loginWithAuthData(authInfo, new LogInListener<JSONObject>() {
                    @Override
                    public void done(JSONObject jsonObject, BmobException e) {
                        if (e == null) {
                            // After a successful auth login, the backend's current user is read
                            // back as MyUser and saved locally.
                            MyUser myUser = BmobUser.getCurrentUser(MyUser.class);

                            // 保存用户信息
                            BmobControlManager.getInstance().saveUserInfo(myUser);
                            
                            // 如果用户没有昵称，则使用第三方平台的昵称
                            boolean needSyncInfo = false;
                            // Only an empty server nickname is replaced by the platform nickname.
                            // That change is then pushed by one of the sync calls below.
                            if (TextUtils.isEmpty(myUser.getNickName())) {
                                SPWristbandConfigInfo.setName(LoginActivity.this, nickName);
                                needSyncInfo = true;
                            }
                            // 检测图片数据是否为空
                            if (myUser.getImage() == null) {
                                // 下载第三方头像，然后同步带头像的用户信息
                                ImageLoadingUtils.downloadImage(avater, new DownLoadImageListener() {
                                    @Override
                                    public void onImageDownload(boolean status, String path) {
                                        Log.w(TAG, "downloadImage, status: " + status + ", avater: " + avater + ", path: " + path);
                                        if (status) {
                                            SPWristbandConfigInfo.setAvatarPath(LoginActivity.this, path);
                                        }

                                        boolean syncResult = BmobControlManager.getInstance().syncUserInfoWithImage(new UpdateListener() {
                                            @Override
                                            public void done(BmobException e) {
                                                if (e != null) {
                                                    showToast(e.getMessage());
                                                    Log.w(TAG, "updateAvatar, e.getMessage(): " + e.getMessage());
                                                }
                                                // Sync errors are shown but do not stop the flow:
                                                // data loading continues either way.
                                                loginSuccessProcedureEnd();
                                            }
                                        });
                                        // If the sync could not be started, only the dialog is
                                        // closed. loginSuccessProcedureEnd is not reached on this
                                        // path, so the user stays on this screen.
                                        if (!syncResult) {
                                            // 同步信息操作失败
                                            cancelProgressBar();
                                        }
                                    }
                                });
                            } else {
                                if (needSyncInfo) {
                                    boolean syncResult = BmobControlManager.getInstance().syncUserInfo(new UpdateListener() {
                                        @Override
                                        public void done(BmobException e) {
                                            if (e != null) {
                                                showToast(e.getMessage());
                                                Log.w(TAG, "updateAvatar, e.getMessage(): " + e.getMessage());
                                            }
                                            loginSuccessProcedureEnd();
                                        }
                                    });
                                    // Same handling as the avatar branch: a sync that does not
                                    // start closes the dialog and stops the flow here.
                                    if (!syncResult) {
                                        // 同步信息操作失败
                                        cancelProgressBar();
                                    }
                                } else {
                                    loginSuccessProcedureEnd();
                                }
                            }
                        } else {
                            // A failed auth login closes the dialog and leaves the user on the
                            // chooser.
                            Log.e(TAG, e.toString());
                            // 登录失败
                            cancelProgressBar();
                        }
                    }
                });

                return true;
            }

            @Override
            public boolean onRegister(UserInfo info) {
                return true;
            }
        });
        Log.e(TAG, " api.login(this)");
        // login is called only after the listener is set, so the callback is in place for the
        // result.
        api.login(this);
    }

    /**
     * Checks run in a fixed order: empty number, empty password, password rule, number format. The
     * first failure shows its toast and returns, so only one message appears.
     */
    private void loginUserInfo(){
        String userName;
        String strPsw;
        String code;

        userName = metLoginUserName.getText().toString().trim();
        code = mtvAreaCode.getText().toString();
        strPsw = metLoginPsw.getText().toString().trim();

        if (TextUtils.isEmpty(userName)) {
            Log.e(TAG, "电话号为空");
            showToast(R.string.login_user_name_should_not_null);
            return;
        }

        if (TextUtils.isEmpty(strPsw)) {
            Log.e(TAG, "密码为空");
            showToast(R.string.login_psw_should_not_null);
            return;
        }
        // 密码长度不合法，屏蔽进入
        if (!InputStringCheckUtils.isValidPsw(strPsw)) {
            Log.e(TAG, "密码长度不对");
            showToast(R.string.psw_length_not_right);
            return;
        }

        // 如果电话号格式不对，屏蔽进入
        if (!InputStringCheckUtils.isMobileNO(userName))
        {
            Log.e(TAG, "电话号数据格式不对");
            showToast(R.string.user_name_should_format);
            return;
        }

        // 号码转换，转为国际格式
        userName = BmobControlManager.getUserNameByCodeAndPhone(code, userName);

        Log.e(TAG, "userName = " + userName + ",code = " + code);

        login(userName, strPsw);
    }
    /**
     * Same check order as loginUserInfo, but with an email format check. The address is sent as
     * entered, with no conversion.
     */
    private void loginEmailUserInfo(){
        String emailAdress;
        String strPsw;


        emailAdress = etLoginEmailUserName.getText().toString().trim();
        strPsw = etLoginEmailPsw.getText().toString().trim();

        //  如果邮箱地址为空，屏蔽进入
        if (TextUtils.isEmpty(emailAdress)) {
            Log.e(TAG, "邮箱地址为空");
            // The empty-address message reuses the phone form's user-name string resource.
            showToast(R.string.login_user_name_should_not_null);
            return;
        }

        if (TextUtils.isEmpty(strPsw)) {
            Log.e(TAG, "密码为空");
            showToast(R.string.login_psw_should_not_null);
            return;
        }

        // 密码长度不合法，屏蔽进入
        if (!InputStringCheckUtils.isValidPsw(strPsw)) {
            Log.e(TAG, "密码长度不对");
            showToast(R.string.psw_length_not_right);
            return;
        }

        // 如果邮箱地址格式不对，屏蔽进入
        if (!InputStringCheckUtils.isEmail(emailAdress))
        {
            Log.e(TAG, "邮箱地址数据格式不对");
            showToast(R.string.user_name_should_format);
            return;
        }

        login(emailAdress, strPsw);
    }
    /**
     * The name and password are final so the async callback can store them after a successful
     * login.
     */
    private void login(final String userName, final String strPsw){
        // 显示进度条
        showProgressBar(R.string.login_logining);

        // 登录到云端
        boolean loginResult = BmobControlManager.getInstance().login(userName, strPsw, new SaveListener<MyUser>() {
            @Override
            public void done(MyUser user, BmobException e) {
                // On success the first dialog is closed, and the credentials and guest=false are
                // saved. loginSuccessProcedure then starts the sync chain, and a second dialog
                // with the syncing message opens; loginSuccessProcedureEnd's callback closes it.
                if (e == null) {
                    cancelProgressBar();
                    showToast(R.string.ssdk_sms_dialog_login_success);

                    // Sp存储用户密码
                    SPWristbandConfigInfo.setUserName(LoginActivity.this, userName);
                    SPWristbandConfigInfo.setUserPsw(LoginActivity.this, strPsw);

                    SPWristbandConfigInfo.setTourists(LoginActivity.this, false);

                    loginSuccessProcedure(user, userName);

                    showProgressBar(R.string.syncing_data);
                } else {
                    cancelProgressBar();
                    Log.e(TAG, "Login error:" + e.toString());
                    // Every server error is reported as a wrong user name or password, whatever
                    // the cause.
                    showToast(R.string.login_error_info_incorrect_username_or_password);
                }
            }
        });
        // A false return means the login call did not start, so the dialog opened above is closed
        // here.
        if (!loginResult) {
            Log.i(TAG, "Network error.");
            // 登录操作失败
            cancelProgressBar();
        }
    }

    /**
     * Saves the user locally and uses the login name when the server has no nickname. It then
     * syncs user info. A sync error still reaches loginSuccessProcedureEnd, through the callback
     * or through the failed-start branch.
     */
    private void loginSuccessProcedure(MyUser user, String name) {
        // 登录成功，Sync info

        Log.d(TAG, "Login success: " + user.getObjectId());

        BmobControlManager.getInstance().saveUserInfo(user);

        // 用户没有昵称时，以登录名作为名字
        if (TextUtils.isEmpty(user.getNickName()))
        {
            SPWristbandConfigInfo.setName(LoginActivity.this, name);
        }
        Log.d(TAG, "Login success, start sync info.");
        boolean syncResult = BmobControlManager.getInstance().syncUserInfo(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                Log.d(TAG, "Login success, syncUserInfo done.");
                loginSuccessProcedureEnd();
            }
        });
        if (!syncResult) {
            // 同步信息操作未启动，继续同步数据
            loginSuccessProcedureEnd();
        }
    }

    /**
     * Last step of every server sign-in route. It fetches the user's data and moves to
     * MainActivity only on success. On failure it shows a toast and the user stays here to try
     * again. The progress dialog is closed in both cases.
     */
    private void loginSuccessProcedureEnd() {
        BmobDataSyncManager.syncDataFromServerV2(getApplication(), new BmobDataSyncManager.SyncListen() {
            @Override
            public void onSyncDone(BmobException e) {
                if (e == null) {
                    Log.d(TAG, "Sync success");
                    // 同步数据成功，跳转到主页面
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    // Same flag pair as guest login: the task is cleared, so MainActivity becomes
                    // its only activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    Log.e(TAG, "Sync error: " + "同步数据失败" + e.getMessage());
                    showToast(R.string.syncing_data_fail);
                }
                cancelProgressBar();
            }
        });
    }

    /**
     * 由字符串生成10位数字ID，不足10位时补0
     */
    private String getWristbandIdFromString(String stringExtra) {
        StringBuilder strIdBuilder = new StringBuilder(10);
        byte[] buffer = stringExtra.getBytes();
        String decString = byte2intString(buffer);

        if (buffer.length < 10) {
            strIdBuilder.append(decString);
            for (int i = 0; i < 10 - buffer.length; i++)
                strIdBuilder.append("0");
        } else {
            strIdBuilder.append(decString.substring(0, 10));
        }

        return strIdBuilder.toString();
    }

    /**
     * Keeps only the first decimal digit of each unsigned byte value, one character per byte. The
     * & 0xff makes negative bytes read as 128 to 255. Example: bytes 0x41 (65) and 0xC8 (200) give
     * "6" and "2", so the result is "62".
     */
    public static String byte2intString(byte[] abyte0) {
        StringBuilder buffer = new StringBuilder(abyte0.length);
        for (int i = 0; i < abyte0.length; i++) {
            buffer.append( String.valueOf(abyte0[i] & 0xff).substring(0,1));
        }
        return buffer.toString();
    }

    /**
     * Each call replaces mProgressDialog and posts another timeout. Only the latest dialog can be
     * cancelled, so callers close the previous one first.
     */
    private void showProgressBar(int msgResId) {
        mProgressDialog = ProgressDialog.show(LoginActivity.this, null, getResources().getString(msgResId), true);
        mProgressDialog.setCancelable(false);

        // 等待进度条超时处理
        mProgressBarSuperHandler.postDelayed(mProgressBarSuperTask, 30000);
    }

    private void cancelProgressBar() {
        // Handles a missing or already closed dialog, which happens when a callback and the
        // timeout both fire.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }

        // 等待进度条删除任务处理
        mProgressBarSuperHandler.removeCallbacks(mProgressBarSuperTask);
    }

    /**
     * Unlike the resource overload, this one updates the Toast on the calling thread without
     * posting to the UI thread.
     */
    private void showToast(String toast) {
        if (mToast == null) {
            mToast = Toast.makeText(LoginActivity.this, toast,
                    Toast.LENGTH_SHORT);
        } else {
            mToast.setText(toast);
        }
        mToast.show();
    }

    /**
     * Posts to the UI thread so it can be called from network callbacks.
     */
    private void showToast(final int res) {
        LoginActivity.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mToast == null) {
                    mToast = Toast.makeText(LoginActivity.this, res,
                            Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(res);
                }
                mToast.show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_AREA:
                if (resultCode == Activity.RESULT_OK) {
                    String cityCode = data.getStringExtra("code");
                    String cityName = data.getStringExtra("name");
                    mtvAreaCode.setText(cityCode);
                    Log.i("wen", "cityCode==" + cityCode);
                    mtvAreaName.setText(cityName);
                }
                break;
        }
    }

    /**
     * Reads the Market_Chanel meta-data entry for this package. Appending "" turns a missing key
     * into the text "null". Any exception, such as absent meta-data, leaves the empty string.
     * Callers can therefore call contains without a null check.
     */
    private String getMarketChanel() {
        String channal = "";
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            channal = appInfo.metaData.get("Market_Chanel") + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channal;
    }

    /**
     * Saves agreement to the policy in preferences under policyAgreeKey. This happens only for
     * channels without the store marker, which are the same channels that show the agreement
     * footer.
     */
    private void agreeProtocol() {
        if (!getMarketChanel().contains("google")) {
            SPUtils.putValue(this, "policyAgreeKey", true);
        }
    }

    /**
     * Handler for progressBar timeout
     */
    Handler mProgressBarSuperHandler = new Handler();

    /**
     * timeout runnable
     */
    Runnable mProgressBarSuperTask = new Runnable() {
        @Override
        public void run() {
            // The timeout message is queued before the dialog is closed. cancelProgressBar then
            // removes any other pending posts of this task.
            Log.w(TAG, "Wait Progress Timeout");
            // toast text
            showToast(R.string.progress_bar_timeout);

            // cancel progressbar
            cancelProgressBar();
        }
    };
}
