/*
 * Second registration screen: it shows the phone number passed in, runs a 60-second countdown
 * before a new code may be requested, and checks the SMS code the user types through SMSSDK.
 * SMSSDK results arrive in eventHandler, afterSubmit and afterGet turn them into Message objects
 * through SendMessage, and mHandler handles them by updating the countdown label, showing errors,
 * or opening RegisterStep3Activity with the same area code and phone number. mSendCodeTime is
 * shared between the Timer thread and the UI thread, both lock on the activity to use it, and it
 * decides whether tapping the label requests a new code. eventHandler is registered in onResume
 * and unregistered in onDestroy or just before moving to step three.
 */
package com.smile.android.wristbanddemo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.smile.android.wristbanddemo.utility.ToastUtils;
import com.smile.android.wristbanddemo.view.SwipeBackActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegisterStep2Activity extends SwipeBackActivity implements View.OnClickListener {
    private static final String TAG = "RegisterStep2Activity";
    private static final boolean D = true;
    /**
     * Bundle keys for the extras this screen reads and also passes on; RegisterStep3Activity reads
     * the same key strings.
     */
    public static final String  EXTRA_AREA_CODE = "AREA_CODE";
    public static final String  EXTRA_PHONE_NUM = "PHONE_NUM";

    /**
     * Message codes handled by mHandler and carried in Message.what; MSG_GET_CODE starts the
     * countdown and MSG_REGISTER_NEXT moves on to step three.
     */
    public final static int MSG_GET_CODE = 2;
    public final static int MSG_REGISTER_NEXT = 3;

    /**
     * NET_ERROR and GET_ERROR end in a toast, while GET_CODE_AGAIN and AFTER_SECOND come from the
     * countdown timer and only change the tvVerifyToast text.
     */
    private final int NET_ERROR = 0;
    private final int GET_ERROR = 1;
    private static final int GET_CODE_AGAIN = 5;
    private static final int AFTER_SECOND = 6;


    private Context mContext;

    private TextView tvRegisterStep2Title;
    private ImageView mivBack;
    private ImageView mivClearVerify;
    private EditText metVerify;
    private TextView mtvTelNum;
    private TextView mtvNext;
    private TextView mtvVerifyToast;
    /**
     * Seconds left before another code may be requested: showTime sets it to 60, the timer thread
     * lowers it once a second, and the UI thread reads it; at 0 or below a tap on tvVerifyToast
     * sends a new request.
     */
    private volatile int mSendCodeTime;
    /**
     * Kept so onDestroy can stop the countdown; each showTime call replaces it with a new Timer.
     */
    private Timer mTimer;

    String mAreaCode;
    String mPhoneNum;


    private ProgressDialog mProgressDialog = null;
    /**
     * Watchdog for the progress dialog: showProgressBar posts mProgressBarSuperTask 30 seconds
     * ahead and cancelProgressBar removes it, so it fires only if nothing else closed the dialog
     * first.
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
     * One Toast shared by both showToast overloads, so a new message replaces the shown text
     * instead of queueing another toast.
     */
    private Toast mToast;

    /**
     * Created on the activity's thread, so the Timer and SMSSDK callbacks post here instead of
     * touching views directly. Every message, countdown ticks included, first dismisses the
     * progress dialog.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler =new Handler(){
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage, msg.what: "+msg.what);
            cancelProgressBar();
            int event=msg.what;
            switch (event) {
                case NET_ERROR:
                    ToastUtils.getInstance().showToast(R.string.net_error);
                    break;
                case GET_ERROR:
                    // obj holds the error text built by afterSubmit or afterGet; an empty detail
                    // string shows nothing.
                    String str=(String)msg.obj;
                    if(!TextUtils.isEmpty(str)){
                        ToastUtils.getInstance().showToast(str);
                    }
                    break;
                case MSG_GET_CODE:
                    showTime();
                    break;
                case MSG_REGISTER_NEXT:
                    // Zeroing the count under the timer's lock makes the next tick cancel the
                    // Timer and post GET_CODE_AGAIN.
                    synchronized (RegisterStep2Activity.this) {
                        mSendCodeTime = 0;
                    }
                    Intent mIntent = new Intent(mContext, RegisterStep3Activity.class);
                    Bundle mBundle=new Bundle();
                    mBundle.putString(EXTRA_AREA_CODE, mAreaCode);
                    mBundle.putString(EXTRA_PHONE_NUM, mPhoneNum);
                    mIntent.putExtras(mBundle);
                    // Dropped before step three starts; onResume registers it again if this screen
                    // comes back to the foreground.
                    SMSSDK.unregisterEventHandler(eventHandler);
                    startActivity(mIntent);
                    break;
                case GET_CODE_AGAIN:
                    mtvVerifyToast.setText(R.string.register_step2_code_toast_angain);
                    break;
                case AFTER_SECOND:
                    String strFormat=mContext.getResources().getString(R.string.register_step2_code_toast);
                    // Formats mSendCodeTime as it is when the message is handled, not the value
                    // the timer saw when it posted.
                    mtvVerifyToast.setText(String.format(strFormat, mSendCodeTime));
                    break;
            }
        };
    };

    /**
     * SMSSDK reports both request and verify results here; the two branches hand them to
     * afterSubmit and afterGet, which post to mHandler rather than change views.
     */
    EventHandler eventHandler = new EventHandler() {
        public void afterEvent(int event, int result, Object data) {
            if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                afterSubmit(result, data);
            } else if(event==SMSSDK.EVENT_GET_VERIFICATION_CODE){
                afterGet(result, data);
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wristband_register_step_2);

        mContext = this;

        // Expects the launching Intent to carry a Bundle with both keys; with no extras
        // getExtras() returns null and the next line throws.
        Intent mIntent =getIntent();
        Bundle mBundle = mIntent.getExtras();
        mAreaCode = mBundle.getString(EXTRA_AREA_CODE);
        mPhoneNum = mBundle.getString(EXTRA_PHONE_NUM);

        setUI();
        initValue();

        // Starts the 60-second countdown at once; getVerificationCode is not called here, only
        // from sendVerify when the user asks to resend.
        SendMessage(MSG_GET_CODE, null, -1, -1);
    }

    private void initValue(){
        mtvTelNum.setText(mAreaCode +" "+ mPhoneNum);
    }

    private void setUI() {
        tvRegisterStep2Title = (TextView) findViewById(R.id.tvRegisterStep2Title);
        tvRegisterStep2Title.setOnClickListener(this);

        mivClearVerify = (ImageView) findViewById(R.id.ivClearVerify);
        mivClearVerify.setOnClickListener(this);

        mtvNext = (TextView) findViewById(R.id.tvNext);
        mtvNext.setOnClickListener(this);

        mivBack = (ImageView) findViewById(R.id.ivBack);
        mivBack.setOnClickListener(this);

        metVerify = (EditText) findViewById(R.id.etVerify);
        metVerify.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void afterTextChanged(Editable s) {
                String content = s.toString().trim();
                // content cannot be null after trim(), so only its length decides whether the
                // clear icon shows.
                if(content!=null&&content.length()!=0){
                    mivClearVerify.setVisibility(View.VISIBLE);
                }else{
                    mivClearVerify.setVisibility(View.INVISIBLE);
                }
            }
        });

        mtvTelNum = (TextView) findViewById(R.id.tvTelNum);

        mtvVerifyToast=(TextView)findViewById(R.id.tvVerifyToast);
        mtvVerifyToast.setOnClickListener(this);

    }

    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivClearVerify:
                metVerify.setText("");
                mivClearVerify.setVisibility(View.INVISIBLE);
                break;
            case R.id.tvNext:
                // A blank or whitespace-only code is rejected here; otherwise the outcome arrives
                // later through eventHandler as EVENT_SUBMIT_VERIFICATION_CODE.
                String mVerifyCode = metVerify.getText().toString().trim();
                if (TextUtils.isEmpty(mVerifyCode)) {
                    showToast(R.string.register_step2_verify_should_not_null);
                    return;
                }
                verifyCode(mPhoneNum, mAreaCode, mVerifyCode);
                break;
            case R.id.tvRegisterStep2Title:
                tvRegisterStep2Title.setFocusable(true);
                tvRegisterStep2Title.requestFocus();
                break;
            case R.id.tvVerifyToast:
                // While the countdown is above zero the tap is ignored, so at most one request per
                // countdown goes out from here.
                if(mSendCodeTime>0) return;
                sendVerify(mPhoneNum, mAreaCode);
                break;
        }
    }


    private void sendVerify(String phone,String country){
        // The dialog stays up until a handler message or the 30-second watchdog cancels it; the
        // result comes back as EVENT_GET_VERIFICATION_CODE.
        showProgressBar(R.string.progress_send_code);
        SMSSDK.getVerificationCode(country, phone.trim());
    }

    private void verifyCode(String phone,String country,String code){
        SMSSDK.submitVerificationCode(country, phone, code);
    }


    public void onResume() {
        super.onResume();
        SMSSDK.registerEventHandler(eventHandler);
    }

    public void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
        }
        SMSSDK.unregisterEventHandler(eventHandler);
    }


    private void registerNext(){

    }


    /**
     * Builds a 10-character digit string from str's bytes in the platform default charset, one
     * digit per byte, padded with '0' or cut at 10. For example "AB" gives bytes 65 and 66, hence
     * "66", padded to "6600000000".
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
     * Keeps only the leading decimal digit of each byte read as 0 to 255, so there is one
     * character per byte: byte 200 gives "2", byte 9 gives "9", and an empty array gives an empty
     * string.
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
        // Not cancelable by the user, so only cancelProgressBar closes it, called by mHandler or
        // by the 30-second timeout task.
        mProgressDialog = ProgressDialog.show(this, null, getResources().getString(resId), true);
        mProgressDialog.setCancelable(false);
        mProgressBarSuperHandler.postDelayed(mProgressBarSuperTask, 30000);
    }
    private void showProgressBar(String string) {
        mProgressDialog = ProgressDialog.show(this, null, string, true);
        mProgressDialog.setCancelable(false);
        mProgressBarSuperHandler.postDelayed(mProgressBarSuperTask, 30000);
    }
    private void cancelProgressBar() {
        // Leaves the dialog alone when none is showing, but always removes the pending timeout so
        // it cannot fire later.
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
     * Called on the UI thread when MSG_GET_CODE is handled. The task starts at once and repeats
     * every second: each run posts AFTER_SECOND while the count is above zero, and at 0 it cancels
     * its own Timer and posts GET_CODE_AGAIN. The decrement runs in both cases, so starting from
     * 60 the count ends at -1 after 61 runs.
     */
    private void showTime() {

        synchronized (this) {
            mSendCodeTime=60;
        }
        Timer timer=new Timer();
        mTimer = timer;
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                synchronized (RegisterStep2Activity.this) {
                    if(mSendCodeTime>0){
                        SendMessage(AFTER_SECOND, null, -1, -1);
                    }else{
                        timer.cancel();
                        SendMessage(GET_CODE_AGAIN, null, -1, -1);
                    }
                    mSendCodeTime--;
                }
            }
        }, 0, 1000);
    }

    /**
     * Runs on the SMSSDK callback thread. On failure data is taken as a Throwable whose message is
     * a JSON object, and its "detail" text is shown. If the cast or the parse throws, the fallback
     * text uses status, which stays 0 unless parsing got that far.
     */
    private void afterSubmit(int result, Object data) {
        Log.i(TAG, "afterSubmit, result: "+result+", data: "+data.toString());
        if (result != SMSSDK.RESULT_COMPLETE) {
            int status=0;
            try {
                ((Throwable) data).printStackTrace();
                Throwable throwable = (Throwable) data;

                JSONObject object = new JSONObject(throwable.getMessage());
                String des = object.optString("detail");
                status = object.optInt("status");

                SendMessage(GET_ERROR, des, -1, -1);
            } catch (Exception e) {
                Log.w(TAG, e);
                SendMessage(GET_ERROR, "Error code: "+status, -1, -1);
            }
        } else {
            SendMessage(MSG_REGISTER_NEXT, null, -1, -1);
        }
    }

    /**
     * Error handling matches afterSubmit; on success it posts MSG_GET_CODE so a fresh 60-second
     * countdown starts.
     */
    private void afterGet(int result, Object data) {
        Log.i(TAG, "afterGet, result: "+result+", data: "+data.toString());

        if (result != SMSSDK.RESULT_COMPLETE) {
            int status=0;
            try {
                ((Throwable) data).printStackTrace();
                Throwable throwable = (Throwable) data;

                JSONObject object = new JSONObject(throwable.getMessage());
                String des = object.optString("detail");
                status = object.optInt("status");

                SendMessage(GET_ERROR, des, -1, -1);
            } catch (Exception e) {
                Log.w(TAG, e);
                SendMessage(GET_ERROR, "Error code: "+status, -1, -1);
            }
        } else {
            SendMessage(MSG_GET_CODE, null, -1, -1);
        }
    }


    /**
     * Packs the values into a pooled Message for mHandler. -1 for arg1 or arg2 and null for obj
     * leave that field at its default, so -1 itself cannot be sent as an argument.
     */
    private void SendMessage(int msg, Object obj,int arg1,int arg2) {
        if (mHandler != null) {
            Message message = Message.obtain();
            message.what = msg;
            if (arg1 != -1) {
                message.arg1=arg1;
            }
            if (arg2 != -1) {
                message.arg2=arg2;
            }
            if(obj != null){
                message.obj = obj;
            }
            mHandler.sendMessage(message);
        } else {
            Log.e(TAG, "handler is null, can't send message");
        }
    }

	@Override
	protected boolean onInterceptTouchEvent(boolean canMove) {
		return false;
	}

}
