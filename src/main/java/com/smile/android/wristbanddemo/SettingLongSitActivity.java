/*
 * Lets the user edit the long-sit reminder's start time, end time and repeat interval, then saves
 * them locally and, when a band is connected, to the band. Values are loaded from
 * SPWristbandConfigInfo in onCreate and edited through ValuePickerFragment dialogs, whose
 * onValueInfoSaved updates the fields and redraws them. timeCalibration checks the values before
 * Save stores them and switches the reminder on. The band sync runs on a worker thread behind a
 * progress dialog, and a 30-second timer closes the dialog and the wristband connection if the
 * sync never clears it. A disconnection reported by the shared WristbandManager closes the dialog
 * and the screen.
 */
package com.smile.android.wristbanddemo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.smile.android.wristbanddemo.fragment.ClockInfoFragment;
import com.smile.android.wristbanddemo.fragment.ValuePickerFragment;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.UtilDate;
import com.smile.android.wristbanddemo.utility.WristbandManager;
import com.smile.android.wristbanddemo.utility.WristbandManagerCallback;
import com.smile.android.wristbanddemo.view.SwipeBackActivity;

/**
* Long sit setting page
 */
public class SettingLongSitActivity extends SwipeBackActivity implements ValuePickerFragment.OnSaveListener {
	
	private static final String TAG = "SettingLongSitActivity";
	private static final boolean D = true;
	
	private ProgressDialog mProgressDialog = null;
	/**
	 * Created with the activity on the main thread; it only schedules and removes the progress
	 * timeout.
	 */
	Handler mProgressBarSuperHandler = new Handler();
	/**
	 * Runs only if cancelProgressBar has not removed it within 30 s of showProgressBar. Besides
	 * the dialog, it also closes the wristband manager.
	 */
	Runnable mProgressBarSuperTask = new Runnable() {
        @Override
        public void run() {
        	Log.w(TAG, "Wait Progress Timeout");
        	showToast(R.string.progress_bar_timeout);
            mWristbandManager.close();
            cancelProgressBar();
        }
    };
	private ImageView ivLongSitBack;
	private TextView tvLongSitTitle;
	private TextView tvLongSitSave;
	private RelativeLayout rlStartTime;
	private TextView tvStartTimeValue;
	private RelativeLayout rlEndTime;
	private TextView tvEndTimeValue;
	private RelativeLayout rlCycleTime;
	private TextView tvCycleTimeValue;
	private Toast mToast;
	private WristbandManager mWristbandManager;
	/**
	 * The edited values live only in these fields until Save writes them. showTimeInfoDialog
	 * treats start and end as minutes of the day.
	 */
	private int startTime;
	private int endTime;
	private int cycleTime;
	private String mFormatCycleTimeValue;
	@Override
	protected boolean onInterceptTouchEvent(boolean canDrag) {
		return false;
	} 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wristband_long_sit);
		// Saved values are loaded before the UI is built because initialUI formats them.
		startTime = SPWristbandConfigInfo.getLongSitStartTime(this);
		endTime = SPWristbandConfigInfo.getLongSitEndTime(this);
		cycleTime = SPWristbandConfigInfo.getLongSitCycleTime(this);
		mWristbandManager = WristbandManager.getInstance();
		// Registered here and removed in onDestroy, so the shared manager stops calling back into
		// this activity once it is destroyed.
		mWristbandManager.registerCallback(mWristbandManagerCallback);
		setUI();
		initFormat();
		initEvent();
		// Order matters: views, the cycle format string and the listeners must all exist before
		// initialUI uses them.
		initialUI();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWristbandManager.unRegisterCallback(mWristbandManagerCallback);
	}
	 
	private void setUI() {
		ivLongSitBack = (ImageView) findViewById(R.id.ivLongSitBack);
		tvLongSitTitle = (TextView) findViewById(R.id.tvLongSitTitle);
		tvLongSitSave = (TextView) findViewById(R.id.tvLongSitSave);
		rlStartTime = (RelativeLayout) findViewById(R.id.rlStartTime);
		tvStartTimeValue = (TextView) findViewById(R.id.tvStartTimeValue);
		rlEndTime = (RelativeLayout) findViewById(R.id.rlEndTime);
		tvEndTimeValue = (TextView) findViewById(R.id.tvEndTimeValue);
		rlCycleTime = (RelativeLayout) findViewById(R.id.rlCycleTime);
		tvCycleTimeValue = (TextView) findViewById(R.id.tvCycleTimeValue);
	}
	 
	private void initFormat() {
		mFormatCycleTimeValue = getResources().getString(R.string.long_sit_set_cycle_time_value);
	}
	private void initEvent() {
		ivLongSitBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		tvLongSitTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tvLongSitTitle.setFocusable(true);
				tvLongSitTitle.requestFocus();
			}
		});
		tvLongSitSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An unreasonable window only shows a toast and nothing is stored. Otherwise all
				// three values are persisted and the long-sit switch is turned on, even when no
				// band is connected.
				if (!SettingLongSitActivity.this.timeCalibration(startTime, endTime, cycleTime)) {
					showToast(R.string.long_sit_set_time_not_reasonable);
				} else {
					SPWristbandConfigInfo.setControlSwitchLongSit(SettingLongSitActivity.this, true);
					SPWristbandConfigInfo.setLongSitStartTime(SettingLongSitActivity.this, startTime);
					SPWristbandConfigInfo.setLongSitEndTime(SettingLongSitActivity.this, endTime);
					SPWristbandConfigInfo.setLongSitCycleTime(SettingLongSitActivity.this, cycleTime);
					if (mWristbandManager.isConnect()) {
						//sync long sit reminder
						SettingLongSitActivity.this.showProgressBar(R.string.settings_mydevice_syncing_user_profile);
						// The sync runs on a worker thread and the dialog is dismissed when
						// SetLongSit returns; the 30-second task covers a sync that does not
						// return.
						new Thread(new Runnable() {
							@Override
							public void run() {
								mWristbandManager.SetLongSit(true, startTime, endTime, cycleTime);
								SettingLongSitActivity.this.cancelProgressBar();
							}
						}).start();
					}
					// Hiding Save marks the values as stored; initialUI shows it again after the
					// next edit.
					tvLongSitSave.setVisibility(View.INVISIBLE);
				}
			}
		});
		rlStartTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showTimeSelectDialog(ValuePickerFragment.TYPE_LONG_SIT_START_TIME, startTime); 
			}
		});
		rlEndTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showTimeSelectDialog(ValuePickerFragment.TYPE_LONG_SIT_END_TIME, endTime);
			}
		});
		rlCycleTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showTimeSelectDialog(ValuePickerFragment.TYPE_LONG_SIT_CYCLE_TIME, cycleTime);
			}
		});
	}
	 
	/**
	 * Called once at start and after each edit. It redraws all three values, shows Save again, and
	 * warns without blocking when the current combination fails timeCalibration.
	 */
	private void initialUI() {
		tvStartTimeValue.setText(UtilDate.formatHourAndMinute(startTime, 0));
		tvEndTimeValue.setText(UtilDate.formatHourAndMinute(endTime, 0));
		tvCycleTimeValue.setText(String.format(mFormatCycleTimeValue, cycleTime));
		tvLongSitSave.setVisibility(View.VISIBLE);
		if (!timeCalibration(startTime, endTime, cycleTime)) {
			showToast(R.string.long_sit_set_time_not_reasonable);
		}
	}
	 
	private void showTimeInfoDialog(int timeInMinutes, int dialogTitle) {
		// Splits minutes into hour and minute; for example, 605 gives 10 and 5.
		int hour = timeInMinutes / 60;
		int minute = timeInMinutes % 60;
		FragmentManager fragmentManager = getSupportFragmentManager();
		ClockInfoFragment clockInfoFragment = ClockInfoFragment.getInstance(this);
		clockInfoFragment.setOnClockInfoSaveListener(new ClockInfoFragment.OnClockInfoSaveListener() {
			@Override
			public void onTimeSaved(int hour, int minute, int dialogTitle) {
				int timeInMinutePosition = 60 * hour + minute;
				// A title of 1 stores the result into startTime; any other title stores it into
				// endTime.
				if (dialogTitle == 1) {
					startTime = timeInMinutePosition;
				} else {
					endTime = timeInMinutePosition;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initialUI();
					}
				});
			}
		});
		Bundle bundle = new Bundle();
		bundle.putInt("clockInfoTitle", dialogTitle);
		bundle.putInt("clockInfoHour", hour);
		bundle.putInt("clockInfoMinute", minute);
		clockInfoFragment.setArguments(bundle);
		clockInfoFragment.show(fragmentManager, "start_clock_dialog");
	}
	 
	/**
	 * The picker gets this activity as its save listener, and both onValueInfoSaved and
	 * onValueInfoCancel unregister it again.
	 */
	private void showTimeSelectDialog(int ValueType, int ValueDefault) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		ValuePickerFragment pickerFragment = ValuePickerFragment.getInstance(this);
		pickerFragment.registerSaveListener(this);
		Bundle bundle = new Bundle();
		bundle.putInt(ValuePickerFragment.EXTRAS_VALUE_TYPE, ValueType);
		bundle.putInt(ValuePickerFragment.EXTRAS_VALUE_DEFAULT, ValueDefault);
		pickerFragment.setArguments(bundle);
		pickerFragment.show(fragmentManager, "time_period_dialog");
	}
	 
	private void showProgressBar(int resId) {
        // The dialog is indeterminate and cannot be cancelled by the user, so only
        // cancelProgressBar or the timeout task closes it.
        mProgressDialog = ProgressDialog.show(this, null, getResources().getString(resId), true); 
        mProgressDialog.setCancelable(false);
        mProgressBarSuperHandler.postDelayed(mProgressBarSuperTask, 30 * 1000);
    }
	 
	private void cancelProgressBar() {
		// Works when no dialog was ever shown or it is already closed.
		if(mProgressDialog!=null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
		// Removing the timeout keeps it from closing the wristband manager after a sync that
		// already finished.
		mProgressBarSuperHandler.removeCallbacks(mProgressBarSuperTask);
	}
	 
	private void showToast(String string) {
		if (mToast == null) {
			mToast = Toast.makeText(SettingLongSitActivity.this, string, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(string);
		}
		mToast.show();
	}
	 
	private void showToast(int resID) {
		if (mToast == null) {
			mToast = Toast.makeText(SettingLongSitActivity.this, resID, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(resID);
		}
		mToast.show();
	}
	 
	WristbandManagerCallback mWristbandManagerCallback = new WristbandManagerCallback() {
		@Override
		public void onConnectionStateChange(boolean isConnected) {
			// On disconnect, the dialog and the screen are closed inside runOnUiThread, since this
			// callback may arrive on another thread.
			if (!isConnected) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SettingLongSitActivity.this.cancelProgressBar();
						SettingLongSitActivity.this.finish();
					}
				});
			}
		}
		
		@Override
		public void onLongSitSettingReceive(byte mode) {
			super.onLongSitSettingReceive(mode);
		}
	};
	 
	@Override
	public void onValueInfoSaved(ValuePickerFragment fragment, int ValueType, int ValueInfo) {
		if (D) Log.e(TAG,"onValueInfoSaved,type = " + ValueType + ",value = " + ValueInfo);
		// Only the field matching the picker type changes; an unknown type changes nothing but
		// still unregisters and redraws.
		switch (ValueType) {
		case ValuePickerFragment.TYPE_LONG_SIT_START_TIME:
			startTime = ValueInfo;
			break;
		case ValuePickerFragment.TYPE_LONG_SIT_END_TIME:
			endTime = ValueInfo;
			break;
		case ValuePickerFragment.TYPE_LONG_SIT_CYCLE_TIME:
			cycleTime = ValueInfo;
			break;
		}
		fragment.unRegisterSaveListener(this);
		// initialUI is posted to the UI thread because this callback may not arrive there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initialUI();
			}
		});
	}
	
	@Override
	public void onValueInfoCancel(ValuePickerFragment fragment) {
		fragment.unRegisterSaveListener(this);
	}
	 
	private boolean timeCalibration(int startTime, int endTime, int cycleTime) {
		// Equal start and end always pass. Otherwise the check passes when (end − start) × 60 ≥
		// cycleTime. For example, start 540, end 600 and cycle 60 give 3600 ≥ 60, which is true;
		// start 600 and end 540 give −3600, which fails for any non-negative cycleTime.
		if (startTime == endTime) {
			return true;
		} else {
			return (endTime * 60 - startTime * 60 >= cycleTime);
		}
	 }
}
