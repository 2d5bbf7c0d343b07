/*
 * Drives the last password-recovery screen, where the user types a new password twice. After local
 * checks, the password is sent for the account derived from the area code and phone number passed
 * by FindPswStep2Activity. BmobControlManager reports the outcome through an UpdatePswListener,
 * and that result is moved onto the UI thread. Success shows a confirmation dialog whose dismissal
 * asks DemoApplication to start the login screen; failure shows the error in a toast.
 */
package com.smile.android.wristbanddemo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.smile.android.wristbanddemo.bmob.BmobControlManager;
import com.smile.android.wristbanddemo.utility.InputStringCheckUtils;
import com.smile.android.wristbanddemo.view.SwipeBackActivity;

public class FindPswStep3Activity extends SwipeBackActivity implements View.OnClickListener{
	private static final boolean D = true;
    private static final String TAG = "FindPswStep3Activity";
    
    public static final String EXTRA_AREA_CODE = "AREA_CODE";
    public static final String EXTRA_PHONE_NUM = "PHONE_NUM";
    
    private final static String DEFAULT_COUNTRY_ID = "42";
    
    private Context mContext;
    
    private TextView tvFindPswStep3Title;
    private ImageView mivBack;
    private TextView mtvNext;
    private EditText metPsw;
    private EditText metPswRepeat;
    private ImageView mivClearPsw;
    private ImageView mivClearPswRepeat;

    String mAreaCode;
    String mPhoneNum;
    
    private ProgressDialog mProgressDialog = null;

	/**
	 * This is a 30-second watchdog for the progress dialog. It only runs if cancelProgressBar has
	 * not removed it first.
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

    private static final int REQUEST_AREA = 0;

	private Toast mToast;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_wristband_find_psw_step_3);
		
		mContext = this;
		
		Intent intent = getIntent();
		Bundle args = intent.getExtras();
		// The extras must carry both keys; FindPswStep2Activity sets them under identical key
		// strings.
		mAreaCode = args.getString(EXTRA_AREA_CODE);
		mPhoneNum = args.getString(EXTRA_PHONE_NUM);
		
		setUI();
		initValue();
	}
	
	private void initValue() {
	}
	
	private void setUI() {
        tvFindPswStep3Title = (TextView) findViewById(R.id.tvFindPswStep3Title);
        tvFindPswStep3Title.setOnClickListener(this);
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
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimming means whitespace-only input keeps the clear icon hidden; the repeat
				// field below follows the same rule.
				String pswStr = s.toString().trim();
				if (pswStr == null || pswStr.length() == 0) {
					mivClearPsw.setVisibility(View.INVISIBLE);
				} else {
					mivClearPsw.setVisibility(View.VISIBLE);
				}
			}
		});

        metPswRepeat = (EditText) findViewById(R.id.etPswRepeat);
        metPswRepeat.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String pswStr = s.toString().trim();
				if (pswStr == null || pswStr.length() == 0) {
					mivClearPswRepeat.setVisibility(View.INVISIBLE);
				} else {
					mivClearPswRepeat.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvFindPswStep3Title: {
				tvFindPswStep3Title.setFocusable(true);
				tvFindPswStep3Title.requestFocus();
			} break;
			case R.id.ivClearPsw: {
				metPsw.setText("");
				mivClearPsw.setVisibility(View.INVISIBLE);
			} break;
			case R.id.ivClearPswRepeat: {
				metPswRepeat.setText("");
				mivClearPswRepeat.setVisibility(View.INVISIBLE);
			} break;
			case R.id.tvNext: {
				// Both validation and the update request happen in registerNext.
				registerNext();
			} break;
			case R.id.ivBack: {
				finish();
			} break;
			default:
				break;
		}
	}
	
	private void registerNext() {
		String pswStr = metPsw.getText().toString().trim();
		String pswRepeatStr = metPswRepeat.getText().toString().trim();
		// Checks run in order and stop at the first failure. Both fields must be non-empty, then
		// isValidPsw is applied to the first field only, then the trimmed texts must match
		// exactly, so a repeat entry that differs only by outer spaces still matches.
		if (TextUtils.isEmpty(pswStr) || TextUtils.isEmpty(pswRepeatStr)) {
			showToast(R.string.login_psw_should_not_null);
		} else if (!InputStringCheckUtils.isValidPsw(pswStr)) {
			showToast(R.string.psw_length_not_right);
	    } else if (!pswStr.equals(pswRepeatStr)) {
			showToast(R.string.psw_not_same);
	    } else {
	    	// The account name is derived from the area code and phone number by
	    	// BmobControlManager.
	    	String username = BmobControlManager.getUserNameByCodeAndPhone(mAreaCode, mPhoneNum);
	    	// The listener's result is moved onto the UI thread with runOnUiThread before it
	    	// touches dialogs or toasts. e can be captured by the inner Runnable because it is
	    	// never reassigned.
	    	boolean show = BmobControlManager.getInstance().updatePswByCloudMethod(username, pswStr, new BmobControlManager.UpdatePswListener() {
				@Override
				public void onUpdatePswDone(BmobException e) {
					FindPswStep3Activity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							cancelProgressBar();
							if(e == null){
								AlertDialog.Builder builder = new AlertDialog.Builder(FindPswStep3Activity.this, AlertDialog.THEME_HOLO_LIGHT);
								builder.setTitle(R.string.exit_app_title);
								builder.setMessage(R.string.find_psw_success);
								builder.setPositiveButton(R.string.common_sure, new DialogInterface.OnClickListener() {
		                            @Override
		                            public void onClick(DialogInterface dialogInterface, int i) {
		                                dialogInterface.dismiss();
		                            }
		                        });
								// The create() result is discarded. show() builds and displays its
								// own dialog, which picks up the dismiss listener set just before
								// it.
								builder.create();
								// Navigation to login happens on dismiss, so it fires both when
								// the positive button is pressed and when the dialog is dismissed
								// another way.
								builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialogInterface) {
										((DemoApplication) FindPswStep3Activity.this.getApplicationContext()).startLoginActivity();
									}
								});
								builder.show();
							}else{
								// The find_psw_error_info string receives the exception's text in
								// its placeholder.
								showToast(String.format(FindPswStep3Activity.this.getString(R.string.find_psw_error_info), e.toString()));
							}
						}
					});
				}
			});
	    	// When the call returns false, any progress dialog and its watchdog are cleared here
	    	// instead of in the listener.
	    	if(!show){
	    		cancelProgressBar();
	    	}
	    }
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Produces exactly 10 characters: one digit per byte of str's default-charset encoding,
	 * right-padded with "0" or cut to the first 10, so "AB" becomes "6600000000".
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
	 * Keeps the leading decimal digit of each unsigned byte value, for example 65 gives "6" and
	 * 200 gives "2", giving one character per byte.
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
		mProgressDialog = ProgressDialog.show(FindPswStep3Activity.this, null, getResources().getString(messageId),true);
		mProgressDialog.setCancelable(false);
		// Posts the 30-second watchdog, which cancelProgressBar removes.
		mProgressBarSuperHandler.postDelayed(mProgressBarSuperTask, 30000);
	}
	
	private void showProgressBar(String msg) {
		mProgressDialog = ProgressDialog.show(FindPswStep3Activity.this, null, msg, true);
		mProgressDialog.setCancelable(false);
		mProgressBarSuperHandler.postDelayed(mProgressBarSuperTask, 30000);
	}
	
	private void cancelProgressBar() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
			}
		}
		// The watchdog is removed even with no dialog showing, so a stale timeout toast cannot
		// appear later.
		mProgressBarSuperHandler.removeCallbacks(mProgressBarSuperTask);
	}
	
	private void showToast(String msg) {
		// One Toast is reused, so a new message replaces the one on screen rather than queueing
		// behind it.
		if (mToast == null) {
			mToast = Toast.makeText(FindPswStep3Activity.this, msg, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}
	
	private void showToast(int resId) {
		if (mToast == null) {
			mToast = Toast.makeText(FindPswStep3Activity.this, resId, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(resId);
		}
		mToast.show();
	}
	
	
	@Override
	protected boolean onInterceptTouchEvent(boolean canDrag) {
		return false;
	}

}
