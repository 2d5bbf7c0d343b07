/*
 * Drives the second password-recovery screen. It shows the phone number passed in, runs a
 * 60-second resend countdown, and submits the typed SMS code through SMSSDK. SMSSDK results arrive
 * at eventHandler, pass through afterSubmit or afterGet, and become messages for mHandler via
 * SendMessage. mHandler does all UI updates and, once a code is confirmed, opens
 * FindPswStep3Activity with the same area code and number. The countdown timer and the resend
 * guard in onClick share mSendCodeTime, and eventHandler is registered in onResume and
 * unregistered in onDestroy or just before moving on.
 */
package com.smile.android.wristbanddemo;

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

public class FindPswStep2Activity extends SwipeBackActivity implements View.OnClickListener{
	private static final boolean D = true;
    private static final String TAG = "FindPswStep2Activity";
    
    /**
     * These two codes share mHandler's switch with MSG_GET_CODE, MSG_REGISTER_NEXT, GET_CODE_AGAIN
     * and AFTER_SECOND, so every what value used here must stay distinct.
     */
    private final int NET_ERROR = 0x0000;
    private final int GET_ERROR = 0x0001;
    
    public static final int MSG_GET_CODE = 2;
    public static final int MSG_REGISTER_NEXT = 3;
    public static final String EXTRA_AREA_CODE = "AREA_CODE";
    public static final String EXTRA_PHONE_NUM = "PHONE_NUM";
    
    private Context mContext;
    
    private TextView tvFindPswStep2Title;
    private ImageView mivBack;
    private TextView mtvNext;
    private EditText metVerify;
    private ImageView mivClearVerify;
    private TextView mtvTelNum;
    private TextView mtvVerifyToast;
    
    String mAreaCode;
    String mPhoneNum;
    
    private ProgressDialog mProgressDialog = null;

	/**
	 * This is a watchdog for the progress dialog. showProgressBar posts the task 30 seconds ahead
	 * and cancelProgressBar removes it, so it only runs if no result message arrived in time.
	 */
	Handler mProgressBarSuperHandler = new Handler();
	Runnable mProgressBarSuperTask = new Runnable() {
		@Override
		public void run() {
			Log.w(TAG, "Wait Progress Timeout");
			showToast(R.string.progress_bar_timeout);
			cancelProgressBar();
		}
	};

	private Toast mToast;
	/**
	 * The handler is created on the thread that builds the activity, so messages sent from SMSSDK
	 * callbacks or the countdown Timer's thread are handled there, where views may be touched.
	 * Each message first closes any progress dialog, because any reply ends the wait.
	 */
	private Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
			if (D) Log.i(TAG, "handleMessage, msg.what: " + msg.what);
	        cancelProgressBar();
	        	        
	        switch (msg.what) {
	            case MSG_GET_CODE: {
	            	showTime();
					break;
				}
	            case MSG_REGISTER_NEXT: {
	            	// Zeroing the counter makes the running Timer's next tick cancel itself, and
	            	// it lets a later resend tap through.
	            	mSendCodeTime = 0;
		            Intent nextStepIntent = new Intent(mContext, FindPswStep3Activity.class);
		            Bundle args = new Bundle();
		            args.putString(FindPswStep3Activity.EXTRA_AREA_CODE, mAreaCode);
		            args.putString(FindPswStep3Activity.EXTRA_PHONE_NUM, mPhoneNum);
		            nextStepIntent.putExtras(args);
		            // Unregistering before leaving stops this screen from reacting while step 3 is
		            // in front; onResume registers it again if the user comes back.
		            SMSSDK.unregisterEventHandler(eventHandler);
	            	startActivity(nextStepIntent);
					break;
				}
	            case NET_ERROR: {
					ToastUtils.getInstance().showToast(R.string.net_error);
					break;
				}
	            case GET_ERROR: {
					// The text is set by afterSubmit or afterGet, either from the server's detail
					// field or from a fallback; an empty text shows nothing.
					String errMsg = (String)msg.obj;
					if (!TextUtils.isEmpty(errMsg)) {
						ToastUtils.getInstance().showToast(errMsg);
					}
					break;
				}
	            case GET_CODE_AGAIN: {
	            	mtvVerifyToast.setText(R.string.find_psw_step2_code_toast_angain);
					break;
				}
	            case AFTER_SECOND: {
	            	String msgStr = mContext.getResources().getString(R.string.find_psw_step2_code_toast);
	            	// The format placeholder receives the seconds left, for example 42 while the
	            	// countdown is at 42.
	            	mtvVerifyToast.setText(String.format(msgStr, mSendCodeTime));
					break;
				}
	            default:
	                break;
	        }
    	}
    };

    /**
     * Events are dispatched by type and handed to afterSubmit or afterGet; other SMSSDK events are
     * ignored.
     */
    EventHandler eventHandler = new EventHandler(){
        @Override
        public void afterEvent(int event, int result, Object data) {
            if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
            	afterSubmit(result, data);
            } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
            	afterGet(result, data);
            }
        }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_wristband_find_psw_step_2);
		
		mContext = this;
		
		Intent intent = getIntent();
		Bundle args = intent.getExtras();
		// The caller must supply extras carrying both keys.
		mAreaCode = args.getString(EXTRA_AREA_CODE);
		mPhoneNum = args.getString(EXTRA_PHONE_NUM);
		
		setUI();
		initValue();
		
		// The resend countdown starts as soon as the screen opens; no code is requested here, only
		// showTime is reached through mHandler.
		SendMessage(MSG_GET_CODE, null, -1, -1);
	}
	
	private void initValue() {
		mtvTelNum.setText(mAreaCode + " " + mPhoneNum);
	}
	
	private void setUI() {
        tvFindPswStep2Title = (TextView) findViewById(R.id.tvFindPswStep2Title);
        tvFindPswStep2Title.setOnClickListener(this);
        mivClearVerify = (ImageView) findViewById(R.id.ivClearVerify);
        mivClearVerify.setOnClickListener(this);
        mtvNext = (TextView) findViewById(R.id.tvNext);
        mtvNext.setOnClickListener(this);
        mivBack = (ImageView) findViewById(R.id.ivBack);
        mivBack.setOnClickListener(this);
        
        metVerify = (EditText) findViewById(R.id.etVerify);
        metVerify.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimming means whitespace-only input keeps the clear icon hidden.
				String verifyStr = s.toString().trim();
				if (verifyStr == null || verifyStr.length() == 0) {
					mivClearVerify.setVisibility(View.INVISIBLE);
				} else {
					mivClearVerify.setVisibility(View.VISIBLE);
				}
			}
		});
        
        mtvTelNum = (TextView) findViewById(R.id.tvTelNum);
        mtvVerifyToast = (TextView) findViewById(R.id.tvVerifyToast);
        mtvVerifyToast.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvFindPswStep2Title: {
				tvFindPswStep2Title.setFocusable(true);
				tvFindPswStep2Title.requestFocus();
			} break;
			case R.id.ivClearVerify: {
				metVerify.setText("");
				mivClearVerify.setVisibility(View.INVISIBLE);
			} break;
			case R.id.tvNext: {
				String verifyStr = metVerify.getText().toString().trim();
				if (TextUtils.isEmpty(verifyStr)) {
					showToast(R.string.find_psw_step2_verify_should_not_null);
					return;
				}
				
				// No progress dialog is shown for submission; the outcome comes back through
				// eventHandler to afterSubmit.
				verifyCode(mPhoneNum, mAreaCode, verifyStr);		
			} break;
			case R.id.ivBack: {
				finish();
			} break;
			case R.id.tvVerifyToast: {
				// Resend taps are ignored while the countdown is running, that is, while the
				// counter is above zero.
				if (mSendCodeTime > 0) {
					return;
				}
				sendVerify(mPhoneNum, mAreaCode);
			} break;
			default:
				break;
		}
	}
	
	private void sendVerify(String phone, String code) {
		showProgressBar(R.string.progress_send_code);

    	// The SDK takes the area code first. The reply reaches afterGet, which on success restarts
    	// the countdown through MSG_GET_CODE.
    	SMSSDK.getVerificationCode(code, phone.trim()); 
	}

	private void verifyCode(String phoneNum, String areaCode, String verify) {
		SMSSDK.submitVerificationCode(areaCode, phoneNum, verify);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		SMSSDK.registerEventHandler(eventHandler);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The countdown is stopped so its thread does not keep posting to mHandler after the
		// screen is gone.
		if (mTimer != null) {
			mTimer.cancel();
		}
		SMSSDK.unregisterEventHandler(eventHandler);
	}

	/**
	 * Produces exactly 10 characters: one digit per byte of str's default-charset encoding, then
	 * either right-padded with "0" or cut to the first 10. For example, "AB" gives bytes 65 and
	 * 66, digits "66", then eight zeros: "6600000000".
	 */
	private String getWristbandIdFromString(String str) {
		byte[] bMacId = str.getBytes();
		
		StringBuilder sb = new StringBuilder(10);
		String macId = byte2intString(bMacId);
		
		if (bMacId.length < 10) {
			sb.append(macId);
			for (int i = 0; i < (10 - bMacId.length); i++) {
				sb.append("0");
			}
		} else {
			sb.append(macId.substring(0, 10));
		}
		
		return sb.toString();
	}
	
	/**
	 * Keeps only the leading decimal digit of each unsigned byte value, so 65 gives "6", 7 gives
	 * "7" and 200 gives "2". The output has one character per input byte.
	 */
	public static String byte2intString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            sb.append(String.valueOf((bytes[i] & 0xFF)).substring(0, 1));
        }
        return sb.toString();
    }
	
	/*
	 * UI utils
	 */
	private void showProgressBar(int messageId) {
		mProgressDialog = ProgressDialog.show(FindPswStep2Activity.this, null, getResources().getString(messageId),true);
		mProgressDialog.setCancelable(false);
		// Posts the 30-second watchdog; any reply on mHandler removes it through
		// cancelProgressBar.
		mProgressBarSuperHandler.postDelayed(mProgressBarSuperTask, 30000);
	}
	
	private void showProgressBar(String msg) {
		mProgressDialog = ProgressDialog.show(FindPswStep2Activity.this, null, msg, true);
		mProgressDialog.setCancelable(false);
		mProgressBarSuperHandler.postDelayed(mProgressBarSuperTask, 30000);
	}
	
	private void cancelProgressBar() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
			}
		}
		// The watchdog is removed even when no dialog is showing, so a stale timeout toast cannot
		// appear later.
		mProgressBarSuperHandler.removeCallbacks(mProgressBarSuperTask);
	}
	
	private void showToast(String msg) {
		// One Toast is reused, so a new message replaces the text on screen instead of queueing
		// behind the previous one.
		if (mToast == null) {
			mToast = Toast.makeText(FindPswStep2Activity.this, msg, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}
	
	private void showToast(int resId) {
		if (mToast == null) {
			mToast = Toast.makeText(FindPswStep2Activity.this, resId, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(resId);
		}
		mToast.show();
	}
	
	private static final int AFTER_SECOND = 6;
	private static final int GET_CODE_AGAIN = 5;
	/**
	 * Written by the Timer thread and read on the UI thread in onClick and mHandler, hence
	 * volatile; a positive value means a countdown is running.
	 */
	private volatile int mSendCodeTime;
	private Timer mTimer;
	/**
	 * Counts down from 60 once per second, starting immediately. The first tick reports 60 and
	 * each tick reports before decrementing, so the 61st tick sees 0, cancels the timer and sends
	 * GET_CODE_AGAIN, leaving the counter at -1. Each call creates a new Timer, and mTimer keeps
	 * only the latest one for onDestroy.
	 */
	private void showTime() {
        mSendCodeTime = 60;
        	
        final Timer timer = new Timer();
        mTimer = timer;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (mSendCodeTime <= 0) {
                    timer.cancel();
					SendMessage(GET_CODE_AGAIN, null, -1, -1);
                } else {
				    SendMessage(AFTER_SECOND, null, -1, -1);
                }
                mSendCodeTime--;
            }
        };
        timer.schedule(task, 0, 1000);
	}
	
	private void afterSubmit(int result, Object data) {
		if (D) Log.i(TAG, "afterSubmit, result: " + result + ", data: " + data.toString());
		
    	if (result == SMSSDK.RESULT_COMPLETE) {
    		SendMessage(MSG_REGISTER_NEXT, null, -1, -1);
    	}else{
            // If the throwable's message is not JSON, the catch reports "Error code: " followed by
            // status, which is still 0 when parsing failed before status was read.
            int status = 0;
    		try {
                ((Throwable) data).printStackTrace();
                Throwable throwable = (Throwable) data;
                // The SDK's error message is read as a JSON object carrying detail and status.
                JSONObject object = new JSONObject(throwable.getMessage());
                String des = object.optString("detail");
                status = object.optInt("status");
                SendMessage(GET_ERROR, des, -1, -1);
            } catch (Exception e) {
            	Log.w(TAG, e);
            	SendMessage(GET_ERROR, "Error code: " + status, -1, -1);
            }
    	}
	}
	
	private void afterGet(int result, Object data) {
		if (D) Log.i(TAG, "afterGet, result: " + result + ", data: " + data.toString());
		
    	// A successful resend request goes back through MSG_GET_CODE to restart the 60-second
    	// countdown.
    	if (result == SMSSDK.RESULT_COMPLETE) {
    		SendMessage(MSG_GET_CODE, null, -1, -1);
    	}else{
            int status = 0;
    		try {
                ((Throwable) data).printStackTrace();
                Throwable throwable = (Throwable) data;
                JSONObject object = new JSONObject(throwable.getMessage());
                String des = object.optString("detail");
                status = object.optInt("status");
                SendMessage(GET_ERROR, des, -1, -1);
            } catch (Exception e) {
            	Log.w(TAG, e);
            	SendMessage(GET_ERROR, "Error code: " + status, -1, -1);
            }
    	}
	}
	
	/**
	 * A -1 for arg1 or arg2, and a null obj, leave that field at Message's default. Message.obtain
	 * takes an instance from the framework's pool.
	 */
	private void SendMessage(int what, Object obj, int arg1, int arg2){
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
    		Log.e(TAG, "handler is null, can't send message");
    	}
	}

	private void registerNext() {
		
	}

	@Override
	protected boolean onInterceptTouchEvent(boolean canDrag) {
		return false;
	}
}
