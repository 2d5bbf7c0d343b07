/*
 * Third registration screen: it takes a password twice, checks it, and registers the account with
 * Bmob using the area code and phone number passed in from step two. After a successful
 * registration the same user name and password are used to log in. A successful login saves the
 * password and user data, binds the phone number, stores the phone as the local name and opens the
 * home screen. Both network calls answer through SaveListener callbacks, and a false return from
 * either closes the progress dialog at once.
 */
package com.smile.android.wristbanddemo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.smile.android.wristbanddemo.bmob.BmobControlManager;
import com.smile.android.wristbanddemo.bmob.bean.MyUser;
import com.smile.android.wristbanddemo.utility.InputStringCheckUtils;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.view.SwipeBackActivity;

public class RegisterStep3Activity extends SwipeBackActivity implements View.OnClickListener {
    private static final String TAG = "RegisterStep3Activity";
    private static final boolean D = true;
    private static final String DEFAULT_COUNTRY_ID = "42";

    private Context mContext;

    /**
     * Same key strings that RegisterStep2Activity uses when it starts this screen.
     */
    public static final String  EXTRA_AREA_CODE = "AREA_CODE";
    public static final String  EXTRA_PHONE_NUM = "PHONE_NUM";

    private static final int REQUEST_AREA = 0;

    private TextView tvRegisterStep3Title;
    private ImageView mivBack;
    private ImageView mivClearPsw;
    private ImageView mivClearPswRepeat;
    private EditText metPsw;
    private EditText metPswRepeat;
    private TextView mtvNext;

    String mAreaCode;
    String mPhoneNum;


    private ProgressDialog mProgressDialog = null;
    /**
     * Watchdog for the progress dialog: posted 30 seconds ahead by showProgressBar and removed by
     * cancelProgressBar, so it fires only if no callback closed the dialog first.
     */
    Handler mProgressBarSuperHandler = new Handler();
    Runnable mProgressBarSuperTask = new Runnable() {
        public void run() {
            Log.w(TAG, "Wait Progress Timeout");
            showToast(R.string.progress_bar_timeout);
            cancelProgressBar();
        }
    };

    /**
     * Reused by both showToast overloads so a new message replaces the shown text.
     */
    private Toast mToast;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wristband_register_step_3);

        mContext = this;

        // Expects a Bundle holding both keys; with no extras getExtras() returns null and the next
        // line throws.
        Intent mIntent =getIntent();
        Bundle mBundle = mIntent.getExtras();
        mAreaCode = mBundle.getString(EXTRA_AREA_CODE);
        mPhoneNum = mBundle.getString(EXTRA_PHONE_NUM);

        setUI();
        initValue();
    }

    private void initValue(){

    }

    private void setUI() {
        tvRegisterStep3Title = (TextView) findViewById(R.id.tvRegisterStep3Title);
        tvRegisterStep3Title.setOnClickListener(this);

        mivClearPsw = (ImageView) findViewById(R.id.ivClearPsw);
        mivClearPsw.setOnClickListener(this);

        mivClearPswRepeat = (ImageView) findViewById(R.id.ivClearPswRepeat);
        mivClearPswRepeat.setOnClickListener(this);

        mtvNext = (TextView) findViewById(R.id.tvNext);
        mtvNext.setOnClickListener(this);

        mivBack = (ImageView) findViewById(R.id.ivBack);
        mivBack.setOnClickListener(this);

        metPsw = (EditText) findViewById(R.id.etPsw);
        metPsw.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void afterTextChanged(Editable s) {
                String content = s.toString().trim();
                // content cannot be null after trim(), so only its length decides whether the
                // clear icon shows.
                if(content!=null&&content.length()!=0){
                    mivClearPsw.setVisibility(View.VISIBLE);
                }else{
                    mivClearPsw.setVisibility(View.INVISIBLE);
                }
            }
        });
        metPswRepeat = (EditText) findViewById(R.id.etPswRepeat);
        metPswRepeat.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void afterTextChanged(Editable s) {
                String content = s.toString().trim();
                if(content!=null&&content.length()!=0){
                    mivClearPswRepeat.setVisibility(View.VISIBLE);
                }else{
                    mivClearPswRepeat.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivClearPsw:
                metPsw.setText("");
                mivClearPsw.setVisibility(View.INVISIBLE);
                break;
            case R.id.ivClearPswRepeat:
                metPswRepeat.setText("");
                mivClearPswRepeat.setVisibility(View.INVISIBLE);
                break;
            case R.id.tvNext:
                registerNext();
                break;
            case R.id.tvRegisterStep3Title:
                tvRegisterStep3Title.setFocusable(true);
                tvRegisterStep3Title.requestFocus();
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure: either field empty, then isValidPsw on
     * the first field only, then an exact match of both trimmed values. For example "abc123 " and
     * "abc123" pass the match check because the trailing space is trimmed.
     */
    private void registerNext(){
        final String mPsw= metPsw.getText().toString().trim();
        String mPswRepeat = metPswRepeat.getText().toString().trim();
        if (TextUtils.isEmpty(mPsw)||TextUtils.isEmpty(mPswRepeat)) {
            showToast(R.string.login_psw_should_not_null);
            return;
        }

        if(!InputStringCheckUtils.isValidPsw(mPsw)){
            showToast(R.string.psw_length_not_right);
            return;
        }

        if (!(mPsw.equals(mPswRepeat))) {
            showToast(R.string.psw_not_same);
            return;
        }
        // BmobControlManager derives the Bmob user name from area code and phone; the same value
        // is used again for the login that follows a successful registration.
        final String userName=BmobControlManager.getUserNameByCodeAndPhone(mAreaCode,mPhoneNum);
        if(D) Log.i(TAG,"login mPhoneNum="+ mPhoneNum+",mAreaCode="+ mAreaCode+",userName="+userName);

        // A null message shows a spinner with no text. The dialog stays up across registration and
        // the login that follows, and closes on failure, after login succeeds, or after 30
        // seconds.
        showProgressBar((String) null);

        boolean isNetConnected = BmobControlManager.getInstance()
                .registerBySMSCode(mPhoneNum, mAreaCode, userName, mPsw, new SaveListener<String>() {
                    @Override
                    public void done(String s, BmobException e) {
                        // On success the dialog is left open because login continues the flow.
                        if(e == null){
                            login(userName, mPsw);
                        }else{
                            cancelProgressBar();
                            if(D)Log.i(TAG,"login registerBySMSCode error:code="+e.getErrorCode()+",msg="+e.getMessage());
                            // The Bmob error is wrapped in a new BmobException and its message is
                            // placed in the register_error_info format string.
                            showToast(String.format(getString(R.string.register_error_info), new BmobException(e).getMessage()));
                        }
                    }
                });
        // A false return closes the dialog here, since the SaveListener callback does not run to
        // close it.
        if(!isNetConnected) {
            Log.i(TAG,"Network error");
            cancelProgressBar();
        }
    }

    /**
     * Called only from the registration callback, with the dialog still showing; both outcomes
     * close it.
     */
    private void login(String userName,final  String psw) {
        boolean isNetConnected = BmobControlManager.getInstance().login(userName, psw, new SaveListener<MyUser>() {
            @Override
            public void done(MyUser s, BmobException e) {
                if(e==null){
                    cancelProgressBar();
                    showToast(R.string.register_success);
                    Log.i(TAG, "Login success, " + s.toString());
                    // Saved only after a successful login, before the rest of the success steps
                    // run.
                    SPWristbandConfigInfo.setUserPsw(mContext, psw);
                    registerSuccessProcedure(s);
                }else{
                    cancelProgressBar();
                    showToast(String.format(getString(R.string.register_error_info), new BmobException(e).getMessage()));
                }
            }
        });

        if(!isNetConnected) {
            cancelProgressBar();
        }
    }

    /**
     * Order: store the user data, bind the phone by the Bmob user name, save the phone number as
     * the local name, then ask DemoApplication to open the home screen.
     */
    private void registerSuccessProcedure(MyUser mUser) {
        Log.d(TAG, "Register success: "+mUser.getObjectId());
        BmobControlManager.getInstance().saveUserInfo(mUser);

        BmobControlManager.getInstance().bindPhoneNum(mUser.getUsername());
        SPWristbandConfigInfo.setName(this, mPhoneNum);
        ((DemoApplication) getApplicationContext()).startHomeActivity();
    }


    public void onResume() {
        super.onResume();
    }

    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Turns str's bytes into exactly 10 digits, one per byte, padded with '0' or cut at 10; for
     * example "AB" gives "6600000000".
     */
    private String getWristbandIdFromString(String str){
        StringBuilder sb=new StringBuilder(10);
        byte[] mBytes=str.getBytes();
        String mStr=byte2intString(mBytes);

        if(mBytes.length<10){
            sb.append(mStr);
            for(int i=0;i<10-mBytes.length;i++){
                sb.append("0");
            }
        }else{
            sb.append(mStr.substring(0, 10));
        }
        return sb.toString();
    }


    /**
     * Keeps the first decimal digit of each byte read as 0 to 255, one character per byte: byte
     * 200 gives "2", byte 9 gives "9".
     */
    public static String byte2intString(byte[] bytes)
    {
        StringBuilder temp = new StringBuilder(bytes.length);

        for (int i = 0; i < bytes.length; i++)
        {
        	temp.append(String.valueOf(bytes[i]&0xFF).substring(0, 1));
        }
        return temp.toString();
    }


    // Progress Bar
    private void showProgressBar(int resId) {
        // Not cancelable by the user; only cancelProgressBar closes it, from a callback or the
        // 30-second timeout.
        mProgressDialog = ProgressDialog.show(this, null, getResources().getString(resId), true);
        mProgressDialog.setCancelable(false);
        mProgressBarSuperHandler.postDelayed(mProgressBarSuperTask, 30000);
    }
    private void showProgressBar(String string) {
        mProgressDialog = ProgressDialog.show(this, null, string, true);
        mProgressDialog.setCancelable(false);
        mProgressBarSuperHandler.postDelayed(mProgressBarSuperTask, 30000);
    }
    /**
     * Removes the timeout task even when no dialog is showing, so a stale timeout cannot fire
     * later.
     */
    private void cancelProgressBar() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
        mProgressBarSuperHandler.removeCallbacks(mProgressBarSuperTask);
    }

    // Toast
    private void showToast(String string){
        if(mToast == null){
            mToast = Toast.makeText(this, string, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(string);
        }
        mToast.show();
    }
    private void showToast(int resId){
        if(mToast == null){
            mToast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(resId);
        }
        mToast.show();
    }


    /**
     * Passes straight to the superclass; this screen handles no result itself.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	protected boolean onInterceptTouchEvent(boolean canMove) {
		return false;
	}

}
