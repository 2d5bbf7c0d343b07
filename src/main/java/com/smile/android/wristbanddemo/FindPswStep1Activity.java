/*
 * Runs the first step of password recovery: it takes a phone number and country code, checks with
 * the Bmob backend that a user exists for them, asks SMSSDK to send a verification code, and then
 * opens FindPswStep2Activity with the area code and phone number. A tap on Next runs registerNext,
 * then the async isUserRegister listener, then sendVerify, and the SMSSDK eventHandler passes the
 * result to afterGet. Every outcome becomes a Message for mHandler, which was created on the main
 * thread; it closes the progress dialog, then shows a toast or moves on. mPhoneNum and mAreaCode
 * are shared across these steps, and eventHandler is registered in onResume and unregistered
 * before moving on and in onDestroy.
 */
package com.smile.android.wristbanddemo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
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
import cn.bmob.v3.listener.FindListener;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.smile.android.wristbanddemo.bmob.BmobControlManager;
import com.smile.android.wristbanddemo.utility.InputStringCheckUtils;
import com.smile.android.wristbanddemo.utility.ToastUtils;
import com.smile.android.wristbanddemo.view.SwipeBackActivity;

import java.util.List;

import org.json.JSONObject;

public class FindPswStep1Activity extends SwipeBackActivity implements View.OnClickListener {
	private static final String TAG = "FindPswStep1Activity";
	private static final boolean D = true;
	/**
	 * Request code for AreaCodeActivity; onActivityResult reads the returned extras only when this
	 * code matches.
	 */
	private static final int REQUEST_AREA = 0;
    /**
     * Country id passed to SMSSDK.getCountry when no country can be found from the MCC.
     */
    private static final String DEFAULT_COUNTRY_ID = "42";
    /**
     * The private error codes (0, 1) and the public message codes (2, 3, 4) are distinct values,
     * so they don't collide in mHandler's switch.
     */
    private final int NET_ERROR = 0;
    private final int GET_ERROR = 1;
	public final static int MSG_REGISTER_NEXT = 3;
	public final static int MSG_GET_CODE = 2;
    public final static int MSG_USER_UNREGISTED = 4;
    private Toast mToast;
	private Context mContext;
	/**
	 * Captured by registerNext and read later by the backend listener and by mHandler, so they
	 * hold the values from the most recent submit.
	 */
	String mPhoneNum;
	String mAreaCode;

    private ProgressDialog mProgressDialog = null;

    /**
     * showProgressBar posts the timeout task on this handler and cancelProgressBar removes it. If
     * no reply arrives within 30 seconds, the task shows a toast and closes the dialog.
     */
    Handler mProgressBarSuperHandler = new Handler();
    Runnable mProgressBarSuperTask = new Runnable() {
        public void run() {
            Log.w(TAG, "Wait Progress Timeout");
            showToast(R.string.progress_bar_timeout);
            // dismiss the progress bar
            cancelProgressBar();
        }
    };

	private TextView tvFindPswStep1Title;
	private ImageView mivClearLoginUserName;
	private TextView mtvNext;
	private ImageView mivBack;
	private EditText metLoginUserName;
	private TextView mtvAreaName;
	private TextView mtvAreaCode;

	@Override
	protected boolean onInterceptTouchEvent(boolean canDrag) {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wristband_find_psw_step_1);
		mContext = this;
		setUI();
		initValue();
	}
	private void setUI() {
		tvFindPswStep1Title = (TextView)findViewById(R.id.tvFindPswStep1Title);
		tvFindPswStep1Title.setOnClickListener(this);
		mivClearLoginUserName = (ImageView)findViewById(R.id.ivClearLoginUserName);
		mivClearLoginUserName.setOnClickListener(this);
		mtvNext = (TextView)findViewById(R.id.tvNext);
		mtvNext.setOnClickListener(this);
		mivBack = (ImageView)findViewById(R.id.ivBack);
		mivBack.setOnClickListener(this);
		metLoginUserName = (EditText)findViewById(R.id.etUserName);
		metLoginUserName.addTextChangedListener(new TextWatcher() {//对输入框输入内容的监控
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The text is trimmed, so input made only of spaces counts as empty and hides the
				// clear icon.
				String mEmail = s.toString().trim();
				if (mEmail == null || 0 == mEmail.length()) {
					mivClearLoginUserName.setVisibility(View.INVISIBLE);
				} else {
					mivClearLoginUserName.setVisibility(View.VISIBLE);
				}
			}
		});
		mtvAreaName = (TextView) findViewById(R.id.tvAreaName);
        mtvAreaName.setOnClickListener(this);
        mtvAreaCode = (TextView) findViewById(R.id.tvAreaCode);
        //显示当前SIM,提供更改国家区号
        String[] currentCountry = getCurrentCountry();
        if (currentCountry != null) {
            mtvAreaName.setText(currentCountry[0]);
            // The "+" prefix becomes part of the label text, which registerNext later reads as
            // mAreaCode.
            mtvAreaCode.setText("+" + currentCountry[1]);
        }
	}

	// 根据MCC取出所在国家的名称以及国家代码
    private String[] getCurrentCountry() {
        String mcc = getMCC();
        String[] country = null;
        // Only a non-empty operator string is looked up, so a device with no network or SIM goes
        // straight to the default country.
        if (!TextUtils.isEmpty(mcc))
            country = SMSSDK.getCountryByMCC(mcc);

        if (country == null) {
            Log.w("SMSSDK", "no country found by MCC: " + mcc);
            country = SMSSDK.getCountry(DEFAULT_COUNTRY_ID);
        }
        return country;
    }

    // 取出国家代码
    private String getMCC() {
        // 通过TelephonyManager取出网络运营商代码，没有则取SIM卡的
        TelephonyManager systemService = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
        // The network operator string is preferred, and the SIM operator is used only when it is
        // empty. Its leading three digits are the MCC.
        String networkOperator = systemService.getNetworkOperator();
        if (!TextUtils.isEmpty(networkOperator)) {
            return networkOperator;
        }
        return systemService.getSimOperator();
    }

	private void initValue() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.tvFindPswStep1Title:
			// Making the title focusable and giving it focus takes focus away from the
			// phone-number field.
			tvFindPswStep1Title.setFocusable(true);
			tvFindPswStep1Title.requestFocus();
			break;
		case R.id.ivClearLoginUserName:
			metLoginUserName.setText("");
			mivClearLoginUserName.setVisibility(View.INVISIBLE);
			break;
		case R.id.tvNext:
			registerNext();
			break;
		case R.id.tvAreaName:
			Intent intent = new Intent(FindPswStep1Activity.this, AreaCodeActivity.class);
			startActivityForResult(intent, REQUEST_AREA);
			break;
		default:
			break;
		}
	}

	/**
	 * The empty, format and network checks each return before the progress dialog opens, so a
	 * rejected input never leaves a dialog showing. On NET_ERROR, mHandler's cancelProgressBar
	 * does nothing because no dialog is showing.
	 */
	private void registerNext() {
		mPhoneNum = metLoginUserName.getText().toString().trim();
		mAreaCode = mtvAreaCode.getText().toString();
		if(TextUtils.isEmpty(mPhoneNum)) {
			showToast(R.string.login_user_name_should_not_null);
			return;
		}
		if(!InputStringCheckUtils.isMobileNO(mPhoneNum)) {
			showToast(R.string.user_name_should_format);
			return;
		}
		if (!BmobControlManager.getInstance().isNetworkConnected()) {
			SendMessage(NET_ERROR, null, -1, -1);
			return;
		}
		showProgressBar(R.string.progress_send_code);
		// check user existed or not first
		BmobControlManager.getInstance().isUserRegister(
				BmobControlManager.getUserNameByCodeAndPhone(mAreaCode, mPhoneNum),
                new FindListener<BmobUser>() {//监听
                    @Override
                    public void done(List<BmobUser> users, BmobException error) {
                        Log.i(TAG, "isUserRegister, e: " + error);
                        // Any backend error is reported as a network error, and an empty or null
                        // list means the user is not registered. The dialog stays open through the
                        // SMS request until afterGet's message reaches mHandler.
                        if (error != null) {
                            SendMessage(NET_ERROR, null, -1, -1);
                        } else if (users == null || users.size() == 0)
                        {
                            // user not registered yet
                            SendMessage(MSG_USER_UNREGISTED, null, -1, -1);
                        } else {
                            // Uses the fields captured in registerNext, not values re-read from
                            // the views.
                            sendVerify(mPhoneNum, mAreaCode);
                        }
                    }
                });
	}

    private void sendVerify(String phone, String countryCode) {
        // send verify
        SMSSDK.getVerificationCode(countryCode, phone.trim());
    }

    EventHandler eventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            // Only verification-code events are handled; any other SMSSDK event is ignored.
            if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                afterGet(result, data);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Registered on every resume because the MSG_GET_CODE branch unregisters before opening
        // step 2, so returning here needs a fresh registration.
        SMSSDK.registerEventHandler(eventHandler); // 注册短信回调
    }

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			Log.i(TAG, "handleMessage, msg.what: " + msg.what);
			
			// Each message closes the dialog and removes the timeout first, whatever its type.
			cancelProgressBar();
			switch (msg.what) {
			
			case MSG_GET_CODE:
			{
				Intent intent = new Intent(mContext, FindPswStep2Activity.class);
				Bundle bundle = new Bundle();
				// 传一些值过去
				bundle.putString("AREA_CODE", mAreaCode);
				bundle.putString("PHONE_NUM", mPhoneNum);
				intent.putExtras(bundle);
				// Unregistered before navigating so this screen stops receiving code events while
				// step 2 is in front.
				SMSSDK.unregisterEventHandler(eventHandler); // 注销回调接口
				startActivity(intent);
				break;
			}
			case NET_ERROR:
			{
				ToastUtils.getInstance().showToast(R.string.net_error);
				break;
			}
			case GET_ERROR: {
                // For GET_ERROR, obj holds a String, and an empty detail shows nothing.
                String errorMessage = (String) msg.obj;
                if (!TextUtils.isEmpty(errorMessage))
                    ToastUtils.getInstance().showToast(errorMessage);
				break;
			}
			case MSG_USER_UNREGISTED:
			{
				ToastUtils.getInstance().showToast(R.string.user_not_registered_error_info);
				break;
			}
			default:
				break;
			}
		}
	};

    private String getWristbandIdFromString(String str) {
        StringBuilder sb = new StringBuilder(10);
        byte[] strBytes = str.getBytes();
        String strIntString = byte2intString(strBytes);
        if (strBytes.length < 10) {
            sb.append(strIntString);
            for (int i = 0; i < 10 - strBytes.length; i++) {
                sb.append("0");
            }
        } else {
            sb.append(strIntString.substring(0, 10));
        }
        return sb.toString();
    }

    /**
     * Keeps only the first decimal digit of each unsigned byte value. For example, bytes {65, -56}
     * become 65 and 200, giving "62". The output has one character per byte.
     */
    public static String byte2intString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            sb.append(String.valueOf(bytes[i] & 255).substring(0, 1));
        }
        return sb.toString();
    }

    private void showProgressBar(int resId) {
        // The dialog can't be cancelled by the user, so only cancelProgressBar or the 30000 ms
        // timeout closes it.
        mProgressDialog = ProgressDialog.show(this, null, getResources().getString(resId), true);
        mProgressDialog.setCancelable(false);

        // 30 seconds
        mProgressBarSuperHandler.postDelayed(mProgressBarSuperTask, 30 * 1000);

    }

    private void showProgressBar(String str) {
        mProgressDialog = ProgressDialog.show(this, null, str, true);
        mProgressDialog.setCancelable(false);

        // 30 seconds
        mProgressBarSuperHandler.postDelayed(mProgressBarSuperTask, 30 * 1000);

    }

    private void cancelProgressBar() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
        // The timeout is always removed, even when no dialog is showing, so a stale task can't
        // fire later.
        mProgressBarSuperHandler.removeCallbacks(mProgressBarSuperTask);
    }

    private void showToast(String text) {
        // A single Toast is reused, so a new message replaces the current text instead of queueing
        // another toast.
        if (null == mToast) 
            mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        else 
            mToast.setText(text);
        mToast.show();
    }

    private void showToast(int resId) {
        if (null == mToast)  
            mToast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
        else 
            mToast.setText(resId);
        mToast.show();
    }

    // callback of the verification code request
    private void afterGet(int result, Object data) {

        Log.i(TAG, "afterGet, result: " + result + ", data: " + data.toString());
        // On failure, data is treated as a Throwable whose message is JSON with "detail" and
        // "status". A missing "detail" yields an empty string, so nothing is shown. If the cast or
        // the parse throws, for example on a non-JSON message, status is still 0 and the text
        // becomes "Error code: 0".
        if (result != SMSSDK.RESULT_COMPLETE) {
            String errorMessage = null;
            int status = 0;
            try {
                ((Throwable) data).printStackTrace();
                Throwable throwable = (Throwable) data;

                JSONObject object = new JSONObject(throwable.getMessage());
                errorMessage = object.optString("detail");
                status = object.optInt("status");
                SendMessage(GET_ERROR, errorMessage, -1, -1);
            } catch (Exception e) {
                Log.w(TAG, e);
                SendMessage(GET_ERROR, "Error code: " + status, -1, -1);
            }
        } else {
            // code sent, go to the next step
            SendMessage(MSG_GET_CODE, null, -1, -1);
        }
    }

    /**
     * -1 means leave arg1 or arg2 unset, and a null obj is skipped. The fields keep
     * Message.obtain's defaults of 0 and null.
     */
    private void SendMessage(int msgType, Object obj, int arg1, int arg2) {
        if (mHandler != null) {
            Message msg = Message.obtain();
            msg.what = msgType;
            if (arg1 != -1)
                msg.arg1 = arg1;
            if (arg2 != -1)
                msg.arg2 = arg2;
            if (obj != null)
                msg.obj = obj;
            mHandler.sendMessage(msg);
        } else {
            Log.e(TAG, "handler is null, can't send message");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AREA) {
            if (resultCode == RESULT_OK) {
                // The returned "code" replaces the area-code label text as-is, with no "+" added
                // here, and "name" replaces the area name.
                String country = data.getStringExtra("code");
                String countryName = data.getStringExtra("name");
                mtvAreaCode.setText(country);
                Log.i("wen", "cityCode==" + country);
                mtvAreaName.setText(countryName);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onResume, so the handler is released when the activity
        // ends without reaching step 2.
        SMSSDK.unregisterEventHandler(eventHandler); // 注销短信回调
    }
}
