/*
 * Dialog that asks the wristband for a debug log through WristbandManager and saves the streamed
 * log to a file under ConstantParam.LOG_SAVE_CACHE. createDialog builds the instance, and the
 * caller sets the log type and its label; each window focus change then names the file and binds
 * the views and the manager callback. Tapping confirm sends the log request. The callback opens
 * the file on start, appends each response packet and closes it on end, forwarding progress as
 * Messages to a Handler that updates the status text and progress bar. onStop removes the
 * callback.
 */
package com.smile.android.wristbanddemo.utility;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerLogResponsePacket;
import com.smile.android.wristbanddemo.constant.ConstantParam;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DebugLogDialog extends Dialog{
	private static final boolean D = true;
	private static final String TAG = "DebugLogDialog";
	public static final String EXTRAS_VALUE_LOG_TYPE = "VALUE_LOG_TYPE";

	
	private static final int DEBUG_LOG_START = 0;
	private static final int DEBUG_LOG_END = 1;

	// log download callback message types
	private static final int DEBUG_LOG_CALLBACK_STATE_CHANGE = 0;
	private static final int DEBUG_LOG_CALLBACK_PROCESS_CHANGE = 1;

	private WristbandManager mWristbandManager;
	/**
	 * Static: the views and listeners always act on the dialog most recently built by
	 * createDialog.
	 */
	private static DebugLogDialog mOtaProgressDialog;
	/**
	 * Static and set only by the one-argument constructor; showToast builds its Toast from it.
	 */
	private static Context mContext;

	public String mLogTypeString = "";
	/**
	 * Log type sent with the request command; set through setLogType before the user confirms.
	 */
	public byte mLogType = 0;
	private String mCurrentLogFileName;
	/**
	 * Total size reported at log start and bytes received so far; together they give the
	 * percentage and the end status.
	 */
	private long mTotalFileLength = 0;
	private long mCurrentReceiveLength = 0;

    private LinearLayout mllTitleBack;
	private RelativeLayout mrlSure;
	private RelativeLayout mrlCancel;

	private LinearLayout mllUploadingBack;
	private TextView mtvUploadingStatus;
	private ProgressBar mpbUploadProgress;
	private TextView mtvProgress;
	private boolean isInOta;

	private TextView mtvAutoOtaTitle;
	private Toast mToast;
	

	private String LOG_PATH_SDCARD_DIR = ConstantParam.LOG_SAVE_CACHE;// 文件存放路径
	private File mRxFile;
	DataOutputStream mRxFileDos;
	
	public DebugLogDialog(Context context) {
		super(context);
		mContext = context;
		
	}

	public DebugLogDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	public static DebugLogDialog createDialog(Context context) {
		mOtaProgressDialog = new DebugLogDialog(context);
		mOtaProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mOtaProgressDialog.setContentView(R.layout.fragment_ota);
		mOtaProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return mOtaProgressDialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (mOtaProgressDialog == null) {
			return;
		}
		
		// Renamed on each focus change, so the timestamp is that of the last focus change before
		// the download starts.
		setLogFileName(mLogTypeString);
		
		initialUI();
	}

	private void initialUI() {
		// This runs on every focus change, so callback registration and listener binding repeat
		// each time. onStop, when the dialog is dismissed, removes the callback again.
		mWristbandManager = WristbandManager.getInstance();
		mWristbandManager.registerCallback(mWristbandManagerCallback);
		mllTitleBack = (LinearLayout) mOtaProgressDialog.findViewById(R.id.llTitleBack);
		
		mrlSure = (RelativeLayout) mOtaProgressDialog.findViewById(R.id.rlSure);
		// Swaps the prompt for the progress view and marks the download as running before sending
		// the request.
		mrlSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mllTitleBack.setVisibility(View.GONE);
				mllUploadingBack.setVisibility(View.VISIBLE);
				isInOta = true;
				startDebugLogDownloadProcess();
			}
		});
		
		mrlCancel = (RelativeLayout) mOtaProgressDialog.findViewById(R.id.rlCancel);
		mrlCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mOtaProgressDialog.cancel();
			}
		});

		mllUploadingBack = (LinearLayout) mOtaProgressDialog.findViewById(R.id.llUploadingBack);
		mtvUploadingStatus = (TextView) mOtaProgressDialog.findViewById(R.id.tvUploadingStatus);
		mpbUploadProgress = (ProgressBar) mOtaProgressDialog.findViewById(R.id.pbUploadProgress);
		mtvProgress = (TextView) mOtaProgressDialog.findViewById(R.id.tvProgress);		
		
		mtvAutoOtaTitle = (TextView) mOtaProgressDialog.findViewById(R.id.tvAutoOtaTitle);
		mtvAutoOtaTitle.setText(R.string.debug_setting_toast_title);
	}

	
	@Override
	protected void onStop() {
		super.onStop();
		// Undoes the registration made in initialUI.
		WristbandManager.getInstance().unRegisterCallback(mWristbandManagerCallback);
	}

	private void startDebugLogDownloadProcess(){
		mWristbandManager.SendLogRequestCommand(mLogType);
	}
	

	@Override
	public void onBackPressed() {
		// While a download runs, back only shows a toast instead of closing.
		if (isInOta) {
			showToast(R.string.exit_ota_text_force);
		}else{
			dismiss();
		}
	}
	
	WristbandManagerCallback mWristbandManagerCallback = new WristbandManagerCallback(){   
		@Override
		public void onLogCmdStart(long length) {
			// Reported before the file is created, so the status shows the start even when the
			// file cannot be made.
			SendMessage(DEBUG_LOG_CALLBACK_STATE_CHANGE, length, DEBUG_LOG_START, -1);
			try {
				mRxFile = new File(LOG_PATH_SDCARD_DIR + mCurrentLogFileName);
				// createNewFile returns false when the file already exists; in that case no new
				// stream is opened for this log.
				if (mRxFile == null || !mRxFile.createNewFile()) {
					Log.e(TAG, "rx file exist, return");
					return;
				}

			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			Log.i(TAG, "rx file create ok, file store in: " + mRxFile.getPath());
			if (mRxFile != null) {
				try {
						mRxFileDos = new DataOutputStream(new BufferedOutputStream(
								new FileOutputStream(mRxFile)));

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}else{
				Log.e(TAG, "must create a file to store rx data");
			}
		}
		
		@Override
		public void onLogCmdEnd() {
			SendMessage(DEBUG_LOG_CALLBACK_STATE_CHANGE, null, DEBUG_LOG_END, -1);
			try {
				if (mRxFileDos != null) {
					mRxFileDos.close();   
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onLogCmdRsp(ApplicationLayerLogResponsePacket rsp) {

			try {
				if(mRxFileDos != null){
					Log.d(TAG, "dos write data");
					// Written from the callback itself; only the progress update goes through the
					// Handler.
					mRxFileDos.write(rsp.getData());
				}else{
					Log.e(TAG, "dos error");
					return;
				}

			} catch (IOException e) {
				e.printStackTrace();
				return;
			}	

			// Packet size goes as arg1; the Handler adds it to the received total.
			SendMessage(DEBUG_LOG_CALLBACK_PROCESS_CHANGE, null, rsp.getData().length, -1);

		}
	};
	

	/**
	 * A value of -1 means "leave unset", so that field keeps the obtained Message's default and a
	 * real -1 cannot be sent.
	 */
	private void SendMessage(int whatDo, 
			Object object, 
			int arg1, 
			int arg2){
		if (mHandle != null) {
			Message msg = Message.obtain();
			msg.what = whatDo;
			if (arg1 != -1) {
				msg.arg1 = arg1;
			}
			if (arg2 != -1) {
				msg.arg2 = arg2;
			}
			if (object != null) {
				msg.obj = object;
			}
			mHandle.sendMessage(msg);
		}else{
			Log.e(TAG, "handler is null, can't send message");
		}
	}
	
	private Handler mHandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
			Log.d(TAG, "MSG No " + msg.what);
			
			switch (msg.what) {
			case DEBUG_LOG_CALLBACK_STATE_CHANGE:
				switch (msg.arg1) {

				case DEBUG_LOG_START:
					// obj carries the length boxed to Long by the SendMessage call in
					// onLogCmdStart.
					mTotalFileLength = (Long)msg.obj;
					mCurrentReceiveLength = 0;
					mtvUploadingStatus.setText(getLogTypeString() + " —— Start receive log, total length: " + mTotalFileLength);

					break;
					
				case DEBUG_LOG_END:
					// Success means the byte count added up from packets equals the length
					// announced at start; for example, 2000 announced but 1800 received shows
					// false.
					boolean isSuccessBoolean = (mCurrentReceiveLength == mTotalFileLength);
					mtvUploadingStatus.setText(getLogTypeString() + " —— Receive log end, status: "+ isSuccessBoolean);
					break;
					
				default:
					break;
				}
				break;
			case DEBUG_LOG_CALLBACK_PROCESS_CHANGE:
				int currentValue = msg.arg1;	
				
				mCurrentReceiveLength += currentValue;
				// percentage of the received log length
				int progress = mTotalFileLength > 0 ? (int) (mCurrentReceiveLength * 100 / mTotalFileLength) : 0;
				mpbUploadProgress.setProgress(progress);
				mtvProgress.setText(progress + "%");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Reuses one Toast, so repeated calls update the same Toast.
	 */
	private void showToast(String toast){
		if (mToast == null) {
			mToast = Toast.makeText(mContext, toast, Toast.LENGTH_SHORT);
		}else{
			mToast.setText(toast);
		}
		mToast.show();
	}
	private void showToast(int index){
		if (mToast == null) {
			mToast = Toast.makeText(mContext, index, Toast.LENGTH_SHORT);
		}else{
			mToast.setText(index);
		}
		mToast.show();
	}

	public String getLogTypeString() {
		return mLogTypeString;
	}

	public void setLogTypeString(String logTypeString) {
		this.mLogTypeString = logTypeString;
	}
	public byte getLogType() {
		return mLogType;
	}

	public void setLogType(byte logType) {
		this.mLogType = logType;
	}
	
	private void setLogFileName(String prefix){
		// The pattern is prefix_yyyy-MM-dd_HH-mm-ss_debug.log, formatted in Locale.US so the
		// digits do not depend on the device locale.
		mCurrentLogFileName = 
				 prefix + "_" +
				new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date()) + "_" +
				"debug.log";
	}

}
