/*
 * Collects an email address and asks the backend user service to send a password-reset mail to it.
 * A text watcher shows the Next button and the clear icon only while the trimmed input is
 * non-empty. Tapping Next disables the button, then completeEmailFindPsw validates the address and
 * calls BmobUser.resetPasswordByEmail. Every failure path re-enables Next; on success a centred
 * long toast appears and, four seconds later, the activity opens PolicyActivity and finishes
 * itself.
 */
package com.smile.android.wristbanddemo;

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

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.smile.android.wristbanddemo.utility.InputStringCheckUtils;
import com.smile.android.wristbanddemo.view.SwipeBackActivity;

public class EmailFindPswStep1Activity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Shared by both showToast overloads: created on first use and then reused, so a new message
     * updates the same toast instead of creating another one.
     */
    private Toast mToast = null;  //文本显示

    private TextView tvEmailFindPsw1Title;
    private TextView tvEmailFindPswNext;
    private ImageView ivBack;
    private ImageView ivClearEmailFindPsw;

    private EditText etEmailAddress; // 邮箱地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wristband_email_find_psw_step_1);
        setUI();
    }

    private void setUI() {
        tvEmailFindPsw1Title = (TextView)findViewById(R.id.tvEmailFindPsw1Title);
        tvEmailFindPsw1Title.setOnClickListener(this);

        ivBack = (ImageView)findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);

        ivClearEmailFindPsw = (ImageView)findViewById(R.id.ivClearEmailFindPsw);
        ivClearEmailFindPsw.setOnClickListener(this);

        tvEmailFindPswNext = (TextView)findViewById(R.id.tvEmailFindPswNext);
        tvEmailFindPswNext.setOnClickListener(this);

        etEmailAddress = (EditText)findViewById(R.id.etEmailAddress);
        etEmailAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimming first means input of only spaces, such as "   ", counts as empty and
                // hides both Next and the clear icon.
                String tempStr = editable.toString().trim();
                if (tempStr == null || tempStr.length() == 0) {
                    tvEmailFindPswNext.setVisibility(View.INVISIBLE);
                    ivClearEmailFindPsw.setVisibility(View.INVISIBLE);
                } else {
                    tvEmailFindPswNext.setVisibility(View.VISIBLE);
                    ivClearEmailFindPsw.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvEmailFindPsw1Title:
                // Moves focus onto the title, away from the email field.
                tvEmailFindPsw1Title.setFocusable(true);
                tvEmailFindPsw1Title.requestFocus();
                break;
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivClearEmailFindPsw:
                // Clearing the text fires afterTextChanged, which also hides the Next button.
                etEmailAddress.setText("");
                ivClearEmailFindPsw.setVisibility(View.INVISIBLE);
                break;
            case R.id.tvEmailFindPswNext:
                // Disabled before validation so repeated taps cannot start a second reset request;
                // each early return and the failure callback turn it back on.
                tvEmailFindPswNext.setEnabled(false);
                completeEmailFindPsw();
                break;
        }
    }

    /**
     * Checks for empty input, then email format, and only then sends the reset request; each
     * rejected input shows a toast and returns without contacting the backend.
     */
    private void completeEmailFindPsw(){
        String tempEmail = etEmailAddress.getText().toString().trim();
        if (TextUtils.isEmpty(tempEmail)) {
            showToast(R.string.email_address_should_not_null);
            tvEmailFindPswNext.setEnabled(true);
            return;
        }

        if (!InputStringCheckUtils.isEmail(tempEmail)) {
            showToast(R.string.email_address_is_error);
            // An invalid address is wiped, and through the watcher this also hides Next until the
            // user types again.
            etEmailAddress.setText("");
            tvEmailFindPswNext.setEnabled(true);
            return;
        }

        // The request is asynchronous; its result arrives later in done, where a null exception
        // means the mail was sent.
        BmobUser.resetPasswordByEmail(tempEmail, new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    showCustomizeToast(R.string.send_email_success);
                    //4秒訊息跳轉(延遲執行代碼)
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // Next stays disabled for the whole 4000 ms delay, so no second
                            // request can start before the screen closes.
                            tvEmailFindPswNext.setEnabled(true);
                            Intent intent = new Intent(EmailFindPswStep1Activity.this, PolicyActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }, 4000);
                } else {
                    showToast(R.string.send_email_fail);
                    Log.i("xxxx", "Msg=" + e.getMessage());
                    tvEmailFindPswNext.setEnabled(true);
                }
            }
        });
    }

    private void showToast(String str) {
        if (mToast == null) {
            mToast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(str);
        }
        mToast.show();
    }

    /**
     * Wraps the work in runOnUiThread, so this overload can be called from any thread, including
     * network callbacks.
     */
    private void showToast(final int rid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast == null) {
                    mToast = Toast.makeText(EmailFindPswStep1Activity.this, rid, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(rid);
                }
                mToast.show();
            }
        });
    }

    /**
     * Uses its own long, centred toast rather than the shared one, so a later short message does
     * not overwrite the success notice.
     */
    private void showCustomizeToast(int rid) {
        Toast toast = Toast.makeText(this, rid, Toast.LENGTH_LONG);
        toast.setGravity(android.view.Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 滑動返回不攔截觸摸事件，直接返回false
     */
    @Override
    protected boolean onInterceptTouchEvent(boolean canDrag) {
        // The canDrag argument is ignored.
        return false;
    }
}
