/*
 * Runs the first registration step: it takes a phone number and area code, checks the number
 * locally, asks BmobControlManager whether a user with that combined name already exists, and if
 * not requests an SMS verification code through SMSSDK. Results from both services are passed
 * through SendMessage to mHandler, which dismisses the progress dialog and then either opens
 * RegisterStep2Activity with AREA_CODE and PHONE_NUM or shows a toast. The SMSSDK event handler is
 * registered in onResume and removed in onDestroy, and also just before step two starts. The area
 * picker returns its choice through onActivityResult.
 */
package com.smile.android.wristbanddemo;

import android.annotation.SuppressLint;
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

public class RegisterStep1Activity extends SwipeBackActivity implements View.OnClickListener{
	private static final int REQUEST_AREA = 0;
	/**
	 * Country id passed to SMSSDK.getCountry when no country can be found from the device's MCC.
	 */
	private static final String DEFAULT_COUNTRY_ID = "42";

	/**
	 * These two share one message.what space with the MSG_ constants below, so all five values
	 * must stay distinct for the switch in mHandler.
	 */
	private final int NET_ERROR = 0;
	private final int GET_ERROR = 1;

	public static final int MSG_GET_CODE = 2;
	public static final int MSG_REGISTER_NEXT = 3;
	public static final int MSG_USER_REGISTED = 4;

	private static final String TAG = "RegisterStep1Activity";
	private static final boolean DEBUG = true;

	private Context mContext;
	private TextView tvRegisterStep1Title;
	private EditText metLoginUserName;
	private ImageView mivClearLoginUserName;

	private TextView mtvNext;
	private ImageView mivBack;

	private ProgressDialog mProgressDialog = null;

	private Toast mToast;

	/**
	 * Set in registerNext and read later by mHandler when it builds the step-two intent, so they
	 * always hold the last submitted values.
	 */
	String mAreaCode;
	String mPhoneNum;

	private TextView mtvAreaName;
	private TextView mtvAreaCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wristband_register_step_1);
		mContext = this;
		setUI();
		initValue();
	}

	private void setUI(){
		tvRegisterStep1Title = (TextView) findViewById(R.id.tvRegisterStep1Title);
		tvRegisterStep1Title.setOnClickListener(this);

		mivClearLoginUserName = (ImageView) findViewById(R.id.ivClearLoginUserName);
		mivClearLoginUserName.setOnClickListener(this);

		mtvNext = (TextView) findViewById(R.id.tvNext);
		mtvNext.setOnClickListener(this);
		mivBack = (ImageView) findViewById(R.id.ivBack);
		mivBack.setOnClickListener(this);

		metLoginUserName = (EditText) findViewById(R.id.etUserName);
		metLoginUserName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				String mUserName=editable.toString().trim();
				if(mUserName==null || mUserName.length()==0){
					mivClearLoginUserName.setVisibility(View.INVISIBLE);
				}else{
					mivClearLoginUserName.setVisibility(View.VISIBLE);
				}
			}
		});

		mtvAreaName = (TextView) findViewById(R.id.tvAreaName);
		mtvAreaName.setOnClickListener(this);
		mtvAreaCode = (TextView) findViewById(R.id.tvAreaCode);

		// get current country
		String[] country = getCurrentCountry();
		// country[0] is shown as the area name and country[1] as the code with a "+" prefix; on
		// null both labels keep their layout text.
		if (country != null) {
			mtvAreaName.setText(country[0]);
			mtvAreaCode.setText("+"+country[1]);
		}
	}

	/**
	 * Falls back to DEFAULT_COUNTRY_ID when the MCC is empty or matches no country, and returns
	 * whatever that lookup gives.
	 */
	private String[] getCurrentCountry() {
		String mcc = getMCC();
		String[] country = null;
		if (!TextUtils.isEmpty(mcc)) {
			country = SMSSDK.getCountryByMCC(mcc);
		}

		if (country == null) {
			if (DEBUG) {
				Log.w("SMSSDK", "no country found by MCC: " + mcc);
			}
			country = SMSSDK.getCountry(DEFAULT_COUNTRY_ID);
		}
		return country;
	}

	private String getMCC() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		//通过getNetworkOperator获取到MCC+MNC，前三位是MCC，后两位是MNC
		String networkOperator = tm.getNetworkOperator();
		if (!TextUtils.isEmpty(networkOperator)) {

		}else {
			networkOperator = tm.getSimOperator();
		}
		// The whole MCC+MNC string is returned untrimmed, and it is empty when neither the network
		// nor the SIM reports an operator.
		return networkOperator;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.ivClearLoginUserName:
				metLoginUserName.setText("");
				mivClearLoginUserName.setVisibility(View.INVISIBLE);
				break;
			case R.id.tvNext:
				registerNext();
				break;
			case R.id.ivBack:
				finish();
				break;

			case R.id.tvAreaName:

				startActivityForResult(new Intent(this, AreaCodeActivity.class), REQUEST_AREA);

				break;

			// This case falls through into default, which only breaks.
			case R.id.tvRegisterStep1Title:
				tvRegisterStep1Title.setFocusable(true);
				tvRegisterStep1Title.requestFocus();
			default:
				break;
		}
	}

	private void registerNext() {
		mPhoneNum = metLoginUserName.getText().toString().trim();
		// The label holds "+code" when set by setUI but the picker's raw code when set by
		// onActivityResult, so mAreaCode's format depends on which one wrote it last.
		mAreaCode = mtvAreaCode.getText().toString();

		if(TextUtils.isEmpty(mPhoneNum)){
			showToast(R.string.login_user_name_should_not_null);
			return;
		}
		if(!InputStringCheckUtils.isMobileNO(mPhoneNum)) {
			showToast(R.string.user_name_should_format);
			return;
		}
		// When offline, neither service is contacted and only the network-error toast appears.
		if(BmobControlManager.getInstance().isNetworkConnected()) {
			BmobControlManager.getInstance().isUserRegister(BmobControlManager.getUserNameByCodeAndPhone(mAreaCode, mPhoneNum), new FindListener<BmobUser>() {
				@Override
				public void done(List<BmobUser> list, BmobException e) {
					Log.i(TAG, "isUserRegister, e: " + e);
					// A user counts as registered only on a successful query with a non-empty
					// list, so any query error still goes on to send a code.
					if(e == null && list != null && list.size() != 0) {
						// user registered
						SendMessage(MSG_USER_REGISTED, null, -1, -1);
					}else{
						// Posted to the UI thread so the dialog is created there whatever thread
						// runs this callback.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showProgressBar(R.string.progress_send_code);
							}
						});
						sendVerify(mPhoneNum, mAreaCode);
					}
				}
			});
		}else{
			SendMessage(NET_ERROR, null, -1, -1);
		}
	}

	private void sendVerify(final String phone, final String code) {
		// Nothing is returned here; the outcome arrives later in eventHandler.afterEvent.
		SMSSDK.getVerificationCode(code, phone.trim());
	}

	@Override
	public void onResume() {
		super.onResume();
		// 注册一个事件回调，用于处理发送验证码操作的结果, SMSSDK.registerEventHandler
		// 必须和 SMSSDK.unregisterEventHandler 配对使用，才能收到回调
		SMSSDK.registerEventHandler(eventHandler);
	}

	// 使用完EventHandler需注销，否则可能出现内存泄漏
	@Override
	public void onDestroy() {
		super.onDestroy();
		SMSSDK.unregisterEventHandler(eventHandler);
	}

	EventHandler eventHandler = new EventHandler() {
		@Override
		public void afterEvent(int event, int result, Object data) {
			// Only verification-code requests are handled; every other event is ignored.
			if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
				afterGet(result, data);
			}
		}
	};

	private void afterGet(int result, Object data){
		if (DEBUG) {
			Log.i(TAG, "afterGet, result: " + result + ", data: " + data.toString());
		}
		if (result == SMSSDK.RESULT_COMPLETE) {
			SendMessage(MSG_GET_CODE, null, -1, -1);
		} else {
			// On failure data is cast to a Throwable whose message is parsed as JSON. With a
			// "detail" field its text becomes the toast; with no such field, optString gives ""
			// and mHandler shows nothing. If the cast or the parse throws, the fallback sends
			// "Error code: " plus status, which stays 0 unless the parse got that far.
			int status = 0;
			try {
				((Throwable) data).printStackTrace();
				Throwable throwable = (Throwable) data;

				JSONObject object = new JSONObject(throwable.getMessage());
				String des = object.optString("detail");
				status = object.optInt("status");
				SendMessage(GET_ERROR, des, -1, -1);
				return;
			} catch (Exception e) {
				if (DEBUG) {
					Log.w(TAG, e);
				}
			}
			SendMessage(GET_ERROR, "Error code: " + status, -1, -1);
		}
	}

	/**
	 * An arg of -1 or a null o leaves that field at Message's default, so callers pass -1 and null
	 * for "unused". With no handler the message is only logged.
	 */
	private void SendMessage(int what, Object o, int arg1, int arg2){
		if(mHandler != null){
			Message message= Message.obtain();
			message.what = what;
			if(arg1 != -1){
				message.arg1 = arg1;
			}
			if(arg2 != -1){
				message.arg2 = arg2;
			}
			if(o != null){
				message.obj = o;
			}
			mHandler.sendMessage(message);
		}else if(DEBUG){
			Log.e(TAG, "handler is null, can't send message");
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(DEBUG){
				Log.i(TAG, "handleMessage, msg.what: " + msg.what);
			}
			cancelProgressBar();

			switch (msg.what) {
				case MSG_GET_CODE:
					/** 已获得验证码 */
					Intent intent = new Intent(mContext, RegisterStep2Activity.class);
					Bundle bundle = new Bundle();
					bundle.putString("AREA_CODE", mAreaCode);
					bundle.putString("PHONE_NUM", mPhoneNum);
					intent.putExtras(bundle);

					// Removed before leaving so this screen stops taking SMS events during step
					// two; onResume registers it again on return.
					SMSSDK.unregisterEventHandler(eventHandler);
					startActivity(intent);
					break;
				case GET_ERROR:
					/** 获得验证码失败 */
					String error = (String) msg.obj;
					if (!TextUtils.isEmpty(error)) {
						ToastUtils.getInstance().showToast(error);
					}
					break;
				case MSG_USER_REGISTED:
					ToastUtils.getInstance().showToast(R.string.user_registered_error_info);
					break;
				case NET_ERROR:
					ToastUtils.getInstance().showToast(R.string.net_error);
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Each byte is read unsigned (0–255) and only the first decimal digit is kept, so output
	 * length equals input length: 0x41 (65) gives "6", 0xC8 (200) gives "2", 0x05 gives "5".
	 */
	public static String byte2intString(byte[] a) {
		StringBuilder sb = new StringBuilder(a.length);
		for (int i = 0; i < a.length; i++) {
			int b = a[i] & 0xFF;
			sb.append(String.valueOf(b).substring(0,1));
		}
		return sb.toString();
	}

	/**
	 * Returns false whatever canDrag is passed.
	 */
	@Override
	protected boolean onInterceptTouchEvent(boolean canDrag) {
		return false;
	}

	// progress bar timeout
	Handler mProgressBarSuperHandler = new Handler();
	/**
	 * Runs 30 s after showProgressBar unless cancelProgressBar removes it first.
	 */
	Runnable mProgressBarSuperTask = new Runnable() {
		@Override
		public void run() {
			Log.w(TAG, "Wait Progress Timeout");
			// time out, tip the user
			showToast(R.string.progress_bar_timeout);
			cancelProgressBar();
		}
	};

	/**
	 * Each call replaces mProgressDialog and posts another timeout; cancelProgressBar's
	 * removeCallbacks clears every pending post of the task at once.
	 */
	private void showProgressBar(int resId){
		mProgressDialog =
				ProgressDialog.show(this, null, getResources().getString(resId), true);
		mProgressDialog.setCancelable(false);
		// we wait it for 30s at most
		mProgressBarSuperHandler.postDelayed(mProgressBarSuperTask, 30000);
	}

	private void showProgressBar(String str){
		mProgressDialog =
				ProgressDialog.show(this, null, str, true);
		mProgressDialog.setCancelable(false);
		// we wait it for 30s at most
		mProgressBarSuperHandler.postDelayed(mProgressBarSuperTask, 30000);
	}

	/**
	 * Also works when no dialog was ever shown, as the handler calls it on every message.
	 */
	private void cancelProgressBar(){
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.cancel();
		}
		mProgressBarSuperHandler.removeCallbacks(mProgressBarSuperTask);
	}

	/**
	 * One Toast is reused so a new message replaces the one on screen instead of queuing behind
	 * it.
	 */
	private void showToast(String str){
		if(mToast == null)
			mToast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		else
			mToast.setText(str);
		mToast.show();
	}

	private void showToast(int resId){
		if(mToast == null)
			mToast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
		else
			mToast.setText(resId);

		mToast.show();
	}

	private void initValue(){

	}

	/**
	 * Always yields 10 characters, the first digits of each byte of s in the default charset,
	 * zero-padded or truncated. "AB" gives bytes 65, 66, so "66" plus eight zeros: "6600000000";
	 * an empty string gives "0000000000".
	 */
	private String getWristbandIdFromString(String s){
		StringBuilder stringBuilder = new StringBuilder(10);
		byte[] bytes = s.getBytes();
		String bytesStr = byte2intString(bytes);
		if(bytes.length < 10){
			stringBuilder.append(bytesStr);
			for(int i = 0; i < (10 - bytes.length); i++){
				stringBuilder.append("0");
			}
		}else{
			stringBuilder.append(bytesStr.substring(0, 10));
		}
		return stringBuilder.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the area picker's OK result is used; its "code" extra is shown exactly as returned,
		// with no "+" added.
		if (requestCode == REQUEST_AREA && resultCode == RESULT_OK) {
			String code = data.getStringExtra("code");
			String areaname = data.getStringExtra("name");
			mtvAreaCode.setText(code);
			Log.i("wen","cityCode=="+code);
			mtvAreaName.setText(areaname);
		}
	}
}
