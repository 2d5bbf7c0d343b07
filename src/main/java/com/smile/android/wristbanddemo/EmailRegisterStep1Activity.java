/*
 * Collects an email address, a password and a repeat of the password, checks them locally, then
 * registers the account through BmobControlManager. On success it logs straight in with the same
 * credentials. Clicks route through onClick, and the Complete button runs registerNext. The
 * asynchronous callback of registerNext calls login, and the callback of login calls
 * registerSuccessProcedure, which saves the user and opens the home screen. The fields
 * emailAddress and emailPsw are filled in registerNext and read later by those callbacks. Failures
 * show as toasts, a Handler carries the no-network case, and a 30-second runnable can cancel a
 * pending progress dialog.
 */
package com.smile.android.wristbanddemo;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.smile.android.wristbanddemo.utility.ToastUtils;
import com.smile.android.wristbanddemo.view.SwipeBackActivity;

/**
 * 邮箱注册通过填账号（邮箱）和密码界面
 */
public class EmailRegisterStep1Activity extends SwipeBackActivity implements View.OnClickListener{
    /**
     * Gates the Log.i, Log.d and Log.e calls in this class; the timeout warning in
     * mProgressBarSuperTask logs regardless.
     */
    private final boolean D = true;
    private final String  TAG = "EmailRegister1Activity";

    /**
     * Set to this activity in onCreate and later passed to SPWristbandConfigInfo.setUserPsw from
     * the login callback.
     */
    private Context mContext;
    // 标题
    private TextView ivEmailRegisterStep1Title;
    // 返回图标
    private ImageView ivBack;
    // 清除邮箱号码
    private ImageView ivClearEmail;
    // 清除邮箱密码
    private ImageView ivClearEmailPsw;
    // 清除重复密码
    private ImageView ivClearEmailPswRepeat;
    // 完成
    private TextView tvEmailComplete;
    // 邮箱地址
    private EditText etEmail;
    // 邮箱注册密码
    private EditText etEmailPsw;
    // 邮箱注册重复密码
    private EditText etEmailPswRepeat;

    // 消息处理
    private final int NET_ERROR = 0;

    // 注册的账号和密码
    private String emailAddress;
    /**
     * Trimmed copies of the inputs, captured by registerNext so the asynchronous register and
     * login callbacks can still read them after it returns.
     */
    private String emailPsw;
    private String emailPswRepeat;

    // 请求转圈
    private ProgressDialog mProgressDialog = null;
    /**
     * One Toast shared by both showToast overloads, so a new message replaces the visible one
     * instead of queuing behind it.
     */
    private Toast           mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wristband_email_register_step_1);
        mContext = this;
        // Must run after setContentView, since setUI looks up every view by id in this layout.
        setUI();
    }

    @Override
    protected boolean onInterceptTouchEvent(boolean canBeDragged) {
        return false;
    }

    /**
     * Binds each clickable view to onClick and gives each of the three fields a watcher that shows
     * its clear icon only while the trimmed text is non-empty.
     */
    private void setUI() {
        // 标题栏
        ivEmailRegisterStep1Title = (TextView)findViewById(R.id.ivEmailRegisterStep1Title);
        ivEmailRegisterStep1Title.setOnClickListener(this);
        // 返回图标
        ivBack = (ImageView)findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        // 清除邮箱号码
        ivClearEmail = (ImageView)findViewById(R.id.ivClearEmail);
        ivClearEmail.setOnClickListener(this);
        // 清除邮箱密码
        ivClearEmailPsw = (ImageView)findViewById(R.id.ivClearEmailPsw);
        ivClearEmailPsw.setOnClickListener(this);
        // 清除重复密码
        ivClearEmailPswRepeat = (ImageView)findViewById(R.id.ivClearEmailPswRepeat);
        ivClearEmailPswRepeat.setOnClickListener(this);
        // 完成
        tvEmailComplete = (TextView)findViewById(R.id.tvEmailComplete);
        tvEmailComplete.setOnClickListener(this);

        // 邮箱账户
        etEmail = (EditText)findViewById(R.id.etEmail);
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Because of the trim, whitespace-only input such as "   " counts as empty, so the
                // clear icon stays hidden.
                String address = s.toString().trim();
                if(address == null || address.length() == 0) {
                    ivClearEmail.setVisibility(View.INVISIBLE);
                } else {
                    ivClearEmail.setVisibility(View.VISIBLE);
                }
            }
        });

        // 邮箱密码
        etEmailPsw = (EditText)findViewById(R.id.etEmailPsw);
        etEmailPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                String psw = s.toString().trim();
                if(psw == null || psw.length() == 0) {
                    ivClearEmailPsw.setVisibility(View.INVISIBLE);
                } else {
                    ivClearEmailPsw.setVisibility(View.VISIBLE);
                }
            }
        });

        // 重复密码
        etEmailPswRepeat = (EditText)findViewById(R.id.etEmailPswRepeat);
        etEmailPswRepeat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                String psw = s.toString().trim();
                if(psw == null || psw.length() == 0) {
                    ivClearEmailPswRepeat.setVisibility(View.INVISIBLE);
                } else {
                    ivClearEmailPswRepeat.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.ivBack:
                // Closes this screen without registering.
                finish();
                break;

            case R.id.ivClearEmail:
                // Setting empty text also fires this field's watcher; hiding the icon explicitly
                // keeps it hidden either way.
                etEmail.setText("");
                ivClearEmail.setVisibility(View.INVISIBLE);
                break;

            case R.id.ivClearEmailPsw:
                etEmailPsw.setText("");
                ivClearEmailPsw.setVisibility(View.INVISIBLE);
                break;

            case R.id.ivClearEmailPswRepeat:
                etEmailPswRepeat.setText("");
                ivClearEmailPswRepeat.setVisibility(View.INVISIBLE);
                break;

            case R.id.ivEmailRegisterStep1Title:
                // Moves focus onto the title view, taking it away from whichever field had it.
                ivEmailRegisterStep1Title.setFocusable(true);
                ivEmailRegisterStep1Title.requestFocus();
                break;

            case R.id.tvEmailComplete:
                registerNext();
                break;
        }
    }

    /**
     * Validates in a fixed order and stops at the first failure with its own toast: empty fields,
     * email format, password validity, matching repeat, then network. For example, with the email
     * left blank only the email-empty toast shows, even if both password fields are blank too.
     */
    private void registerNext() {
        // 获取输入的账号和密码
        emailAddress = etEmail.getText().toString().trim();
        emailPsw = etEmailPsw.getText().toString().trim();
        emailPswRepeat = etEmailPswRepeat.getText().toString().trim();

        // 检查是有空的
        if (TextUtils.isEmpty(emailAddress)) {
            showToast(R.string.email_address_should_not_null);
            return;
        }
        if (TextUtils.isEmpty(emailPsw)) {
            showToast(R.string.psw_should_not_null);
            return;
        }
        if (TextUtils.isEmpty(emailPswRepeat)) {
            showToast(R.string.psw_repeat_not_null);
            return;
        }

        // 检查账号是否符合规定
        if(!InputStringCheckUtils.isEmail(emailAddress)) {
            showToast(R.string.email_address_is_error);
            // Only a malformed email clears its field; password failures keep what was typed.
            etEmail.setText("");
            return;
        }

        // 检查密码是否是有效长度
        if(!InputStringCheckUtils.isValidPsw(emailPsw)) {
            showToast(R.string.psw_length_not_right);
            return;
        }

        // 检查两次输入的密码是否一致
        if(!emailPsw.equals(emailPswRepeat)) {
            showToast(R.string.psw_not_same);
            return;
        }

        // 检查网络
        if(!BmobControlManager.getInstance().isNetworkConnected()) {
            // Passes -1 for both args so SendMessage leaves arg1 and arg2 at their defaults;
            // mHandler then shows the network error toast.
            SendMessage(NET_ERROR, null, -1, -1);
            return;
        }

        // 更新用户信息
        MyUser user = new MyUser();
        user.setUsername(emailAddress);
        user.setPassword(emailPsw);
        user.setEmail(emailAddress);

        // 通过邮箱注册新用户
        if (D) Log.i(TAG, "login emailAddress=" + emailAddress);
        // registerByEmail takes the address and password directly. Its callback chains into login
        // on success, or clears progress and shows the server message on failure. A true return
        // from the call itself clears the progress state at once.
        if(BmobControlManager.getInstance().registerByEmail(emailAddress, emailPsw, new SaveListener<MyUser>() {
            @Override
            public void done(MyUser user, BmobException e) {
                if (e == null) {
                    login(emailAddress, emailPsw);
                } else {
                    if (D) Log.i(TAG, "login registerEmail error:code=" + e.getErrorCode() + ",msg=" + e.getMessage());
                    // 无法注册Smile用户名
                    cancelProgressBar ();
                    // Wraps e in a new BmobException only to read its message, which is formatted
                    // into the register_error_info string.
                    showToast(String.format(getString(R.string.register_error_info), (new BmobException(e)).getMessage()));
                }
            }
        })) {
            cancelProgressBar();
        }
    }

    // 登录到Smile
    private void login (final String emailAddress, String psw) {
        // Unlike registerNext, here a false return is what clears the progress state immediately.
        if(!BmobControlManager.getInstance().login(emailAddress, psw, new SaveListener<MyUser>() {
            @Override
            public void done(MyUser user, BmobException e) {
                if (e == null) {
                    // 登录上
                    cancelProgressBar();
                    showToast(R.string.register_success);
                    // 保存用户密码
                    SPWristbandConfigInfo.setUserPsw(mContext, emailPsw);
                    // 更新用户的邮箱验证状态
                    user.setEmail(emailAddress);
                    // Records the email on the user object as not yet verified before it is saved
                    // in registerSuccessProcedure.
                    user.setEmailVerified(false);
                    registerSuccessProcedure (user);
                } else {
                    // 无法注册Smile用户名
                    if (D) Log.i(TAG, "login registerEmail error:code=" + e.getErrorCode() + ",msg=" + e.getMessage());
                    cancelProgressBar ();
                    showToast(String.format(getString(R.string.register_error_info), (new BmobException(e)).getMessage()));
                }

            }
        })) {
            cancelProgressBar();
        }
    }

    // 注册成功的处理
    private void registerSuccessProcedure (MyUser user)  {
        if (D) Log.d(TAG, "Register success: " + user.getObjectId());
        // 保存用户基本信息
        BmobControlManager.getInstance().saveUserInfo(user);

        // 保存用户ID信息到SP
        SPWristbandConfigInfo.setName(this, emailAddress);

        // SmileAPP的Home界面
        ((DemoApplication)getApplicationContext()).startHomeActivity();
    }

    /**
     * Builds a pooled Message in which -1 for arg1 or arg2 and null for obj mean leave that field
     * at its default. So SendMessage(NET_ERROR, null, -1, -1) yields what=0 with arg1, arg2 and
     * obj unset.
     */
    private void SendMessage(int what, Object obj, int arg1, int arg2) {
        if (mHandler != null) {
            Message msg = Message.obtain();
            msg.what = what;
            if (arg1 != -1) {
                msg.arg1 = arg1;
            }
            if (arg2 != -1) {
                msg.arg2 = arg2;
            }
            if (obj != null) {
                msg.obj = obj;
            }

            mHandler.sendMessage(msg);
        } else {
            if (D) Log.e(TAG, "handler is null, can't send message");
        }
    }

    /**
     * Each show schedules mProgressBarSuperTask 30000 ms later; cancelProgressBar removes it, so
     * the timeout fires only if no result arrives within 30 seconds.
     */
    private void showProgressBar(int resId) {
        mProgressDialog = ProgressDialog.show(this, null, getResources().getString(resId), true);
        mProgressDialog.setCancelable(false);
        mProgressBarSuperHandler.postDelayed(mProgressBarSuperTask, 30000L);
    }

    private void showProgressBar(String message) {
        mProgressDialog = ProgressDialog.show(this, null, message, true);
        mProgressDialog.setCancelable(false);
        mProgressBarSuperHandler.postDelayed(mProgressBarSuperTask, 30000L);
    }

    /**
     * Works whether or not a dialog exists or is showing, and always removes any pending timeout
     * task, so every error path can call it.
     */
    private void cancelProgressBar() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
        mProgressBarSuperHandler.removeCallbacks(mProgressBarSuperTask);
    }

    /**
     * Unlike the int overload, this uses the Toast on the calling thread without posting to the UI
     * thread.
     */
    private void showToast(String message) {
        if (mToast == null) {
            mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(message);
        }
        mToast.show();
    }

    /**
     * Posts to the UI thread so callbacks running on any thread can show a string resource.
     */
    private void showToast(final int message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast == null) {
                    mToast = Toast.makeText(EmailRegisterStep1Activity.this, message, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(message);
                }
                mToast.show();
            }
        });
    }

    /**
     * Created during field initialization, so it exists before SendMessage can run. Every message
     * first cancels progress, and only NET_ERROR shows a toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (D) Log.i(TAG, "handleMessage, msg.what: " + msg.what);
            cancelProgressBar();
            switch (msg.what) {
                case NET_ERROR:
                    ToastUtils.getInstance().showToast(R.string.net_error);
                    break;
            }
        }
    };

    Handler mProgressBarSuperHandler = new Handler();
    /**
     * Runs 30 seconds after a progress dialog is shown if nothing cancelled it first, then shows a
     * timeout toast and clears the dialog.
     */
    Runnable mProgressBarSuperTask = new Runnable() {
        @Override
        public void run() {
            Log.w(TAG, "Wait Progress Timeout");
            showToast(R.string.progress_bar_timeout);
            cancelProgressBar();
        }
    };
}
