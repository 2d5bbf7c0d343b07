/*
 * Shows three memo slots (numbered 0 to 2) that a wristband can be reminded of, and keeps each
 * slot's remind flag, text and time in step across the screen, the local GreenDAO store and the
 * band. At start the slots are loaded from the database on a worker thread and then drawn on the
 * UI thread. A switch change or an edit returned from MemorandumSetActivity updates the slot's
 * fields, then saveMemorandumData sends the slot to the band and writes it to the database on a
 * worker thread. If sending fails, the slot's remind flag is cleared before it is stored. All
 * paths share the per-slot fields, and every redraw goes through initialUI.
 */
package com.smile.android.wristbanddemo.memorandum;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerMemorandumPacket;
import com.smile.android.wristbanddemo.greendao.bean.MemorandumData;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.UtilDate;
import com.smile.android.wristbanddemo.utility.WristbandManager;
import com.smile.android.wristbanddemo.utility.WristbandManagerCallback;
import com.smile.android.wristbanddemo.view.SwipeBackActivity;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.List;

public class MemorandumActivity extends SwipeBackActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private static final boolean D = true;
	private final static String TAG = "MemorandumActivity";

	private ImageView ivBack;
	private TextView tvTitle;
	private LinearLayout llMemorandumOne, llMemorandumTwo, llMemorandumThree;
	private CheckBox cbSwitchOne, cbSwitchTwo, cbSwitchThree;
	private TextView tvTimestampOne, tvTimestampTwo, tvTimestampThree, tvContentOne, tvContentTwo, tvContentThree, tvTitleOne, tvTitleTwo, tvTitleThree;
	private ProgressDialog mProgressDialog = null;

	private WristbandManager mWristbandManager;
	private Toast mToast;
	private GlobalGreenDAO mGlobalGreenDAO;

	/**
	 * Guard for onCheckedChanged: while true, switch changes are ignored. It starts true so
	 * nothing is saved before the first load, and initialUI keeps it true while it sets the
	 * switches in code.
	 */
	private boolean isFirst = true;
	// 备忘录1的变量
	private boolean isRemindOne = false;
	private String contentOne = null;
	/**
	 * -1 marks a slot with no time set. initialUI shows no time for it, and onCheckedChanged opens
	 * the editor instead of saving. The same holds for the other two slots.
	 */
	private long timeStampOne = -1;
	// 备忘录2的变量
	private boolean isRemindTwo = false;
	private String contentTwo = null;
	private long timeStampTwo = -1;
	// 备忘录3的变量
	private boolean isRemindThree = false;
	private String contentThree = null;
	private long timeStampThree = -1;

	/**
	 * Format string that takes one integer. setUI fills it with the 1-based slot number, while the
	 * code uses 0-based numbering.
	 */
	private String mFormatMemorandumItemTitle;

	private final int MSG_RESULT = 1;
	/**
	 * Runs on the main thread. It applies an edit posted by onActivityResult to the slot named by
	 * numbering. A cleared slot is reset to off, no text and -1. Otherwise the slot is switched on
	 * with the new text and time.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESULT:
				MemorandumBean memorandumBean = (MemorandumBean) msg.obj;
				int numbering = memorandumBean.getNumbering();
				boolean isClean = memorandumBean.isClean();
				if (numbering == 0) {
					if (isClean) {
						isRemindOne = false;
						contentOne = null;
						timeStampOne = -1;
						// The slot is pushed to the band and the database right away, whether it
						// was cleared or edited. On failure that save turns the remind flag back
						// off.
						saveMemorandumData(0);
					} else {
						isRemindOne = true;
						contentOne = memorandumBean.getContent();
						timeStampOne = memorandumBean.getTimeStamp();
						saveMemorandumData(0);
					}
				} else if (numbering == 1) {
					if (isClean) {
						isRemindTwo = false;
						contentTwo = null;
						timeStampTwo = -1;
						saveMemorandumData(1);
					} else {
						isRemindTwo = true;
						contentTwo = memorandumBean.getContent();
						timeStampTwo = memorandumBean.getTimeStamp();
						saveMemorandumData(1);
					}
				} else if (numbering == 2) {
					if (isClean) {
						isRemindThree = false;
						contentThree = null;
						timeStampThree = -1;
						saveMemorandumData(2);
					} else {
						isRemindThree = true;
						contentThree = memorandumBean.getContent();
						timeStampThree = memorandumBean.getTimeStamp();
						saveMemorandumData(2);
					}
				}
				// Redraws with the new values at once. A failed send redraws again later from the
				// worker thread.
				initialUI();
				break;
			}
		};
	};

	/**
	 * Band events can arrive off the UI thread, so both handlers post their work with
	 * runOnUiThread before touching views or toasts.
	 */
	WristbandManagerCallback mWristbandManagerCallback = new WristbandManagerCallback() {
		public void onConnectionStateChange(boolean connected) {
			super.onConnectionStateChange(connected);
			// Only a disconnect is reported. A connect is silent.
			if (connected) {
				return;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, TAG + ":蓝牙连接已经断开");
					showToast(getResources().getString(
							R.string.connect_disconnect));
				}
			});
		};

		public void onMemorandumDataReceive(
				ApplicationLayerMemorandumPacket applicationLayerMemorandumPacket) {
			super.onMemorandumDataReceive(applicationLayerMemorandumPacket);
			// The packet itself is not read here. All three slots are reloaded from the database
			// and redrawn.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initialData();
					initialUI();
				}
			});
		};
	};

	@Override
	protected boolean onInterceptTouchEvent(boolean beforeIntercept) {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wristband_memorandum);
		mWristbandManager = WristbandManager.getInstance();
		// Paired with unRegisterCallback in onDestroy, so band events stop once the activity is
		// gone.
		mWristbandManager.registerCallback(mWristbandManagerCallback);
		mGlobalGreenDAO = GlobalGreenDAO.getInstance();
		mFormatMemorandumItemTitle = getResources().getString(
				R.string.memorandum_item_tilte);
		setUI();
		// The database read runs off the UI thread. initialUI then posts the view update back to
		// it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				initialData();
				initialUI();
			}
		}).start();
		// Listeners are attached before the load finishes. isFirst is still true, so a switch
		// change before the first redraw is ignored.
		initialEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWristbandManager.unRegisterCallback(mWristbandManagerCallback);
	}

	private void setUI() {
		if (D)
			Log.d(TAG, "setUI()");
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		llMemorandumOne = (LinearLayout) findViewById(R.id.llMemorandumOne);
		llMemorandumTwo = (LinearLayout) findViewById(R.id.llMemorandumTwo);
		llMemorandumThree = (LinearLayout) findViewById(R.id.llMemorandumThree);
		tvTimestampOne = (TextView) findViewById(R.id.tvTimestampOne);
		tvTimestampTwo = (TextView) findViewById(R.id.tvTimestampTwo);
		tvTimestampThree = (TextView) findViewById(R.id.tvTimestampThree);
		tvContentOne = (TextView) findViewById(R.id.tvContentOne);
		tvContentTwo = (TextView) findViewById(R.id.tvContentTwo);
		tvContentThree = (TextView) findViewById(R.id.tvContentThree);
		cbSwitchOne = (CheckBox) findViewById(R.id.cbSwitchOne);
		cbSwitchTwo = (CheckBox) findViewById(R.id.cbSwitchTwo);
		cbSwitchThree = (CheckBox) findViewById(R.id.cbSwitchThree);
		tvTitleOne = (TextView) findViewById(R.id.tvTitleOne);
		tvTitleTwo = (TextView) findViewById(R.id.tvTitleTwo);
		tvTitleThree = (TextView) findViewById(R.id.tvTitleThree);
		// Titles are numbered 1 to 3 for slots 0 to 2.
		tvTitleOne.setText(String.format(mFormatMemorandumItemTitle, 1));
		tvTitleTwo.setText(String.format(mFormatMemorandumItemTitle, 2));
		tvTitleThree.setText(String.format(mFormatMemorandumItemTitle, 3));
	}

	private void initialData() {
		if (D)
			Log.d(TAG, "initialData()");

		// 备忘录1的变量
		isRemindOne = false;
		contentOne = null;
		timeStampOne = -1;
		// 备忘录2的变量
		isRemindTwo = false;
		contentTwo = null;
		timeStampTwo = -1;
		// 备忘录3的变量
		isRemindThree = false;
		contentThree = null;
		timeStampThree = -1;

		// Rows are matched by numbering, and any value other than 0 to 2 is skipped. If two rows
		// share a number, the later one in the list wins.
		List<MemorandumData> results = mGlobalGreenDAO.loadAllMemorandumData();
		for (int i = 0; i < results.size(); i++) {
			MemorandumData memorandumData = results.get(i);
			int numbering = memorandumData.getNumbering();
			switch (numbering) {
			case 0:
				isRemindOne = memorandumData.getIsRemind();
				contentOne = memorandumData.getContent();
				timeStampOne = memorandumData.getTimeStamp();
				break;
			case 1:
				isRemindTwo = memorandumData.getIsRemind();
				contentTwo = memorandumData.getContent();
				timeStampTwo = memorandumData.getTimeStamp();
				break;
			case 2:
				isRemindThree = memorandumData.getIsRemind();
				contentThree = memorandumData.getContent();
				timeStampThree = memorandumData.getTimeStamp();
				break;
			}
		}
	}

	private void initialUI() {
		if (D)
			Log.d(TAG, "initialUI()");
		// Safe to call from any thread, because the view work is always posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// isFirst is held true while the switches are set below, so the onCheckedChanged
				// calls they trigger return early and nothing is resent.
				if (!isFirst) {
					isFirst = true;
				}
				// 备忘录1处理
				cbSwitchOne.setChecked(isRemindOne);
				tvContentOne.setText(contentOne);
				// -1 clears the time text. Any other value is shown as year-month-day hour:minute.
				if (timeStampOne == -1) {
					tvTimestampOne.setText(null);
				} else {
					String timeOne = UtilDate
							.getStringFromDate(UtilDate
									.getSpecialDateByTimesTamps(timeStampOne)
									.getTime(), "yyyy-MM-dd HH:mm");
					tvTimestampOne.setText(timeOne);
				}
				// 备忘录2处理
				cbSwitchTwo.setChecked(isRemindTwo);
				tvContentTwo.setText(contentTwo);
				if (timeStampTwo == -1) {
					tvTimestampTwo.setText(null);
				} else {
					String timeTwo = UtilDate
							.getStringFromDate(UtilDate
									.getSpecialDateByTimesTamps(timeStampTwo)
									.getTime(), "yyyy-MM-dd HH:mm");
					tvTimestampTwo.setText(timeTwo);
				}
				// 备忘录3处理
				cbSwitchThree.setChecked(isRemindThree);
				tvContentThree.setText(contentThree);
				if (timeStampThree == -1) {
					tvTimestampThree.setText(null);
				} else {
					String timeThree = UtilDate
							.getStringFromDate(UtilDate
									.getSpecialDateByTimesTamps(timeStampThree)
									.getTime(), "yyyy-MM-dd HH:mm");
					tvTimestampThree.setText(timeThree);
				}
				// Lowered again after the switches are set, so the user's own taps are handled.
				if (isFirst) {
					isFirst = false;
				}
			}

		});
	}

	private void initialEvent() {
		ivBack.setOnClickListener(this);
		tvTitle.setOnClickListener(MemorandumActivity.this);
		llMemorandumOne.setOnClickListener(MemorandumActivity.this);
		llMemorandumTwo.setOnClickListener(MemorandumActivity.this);
		llMemorandumThree.setOnClickListener(MemorandumActivity.this);
		// All three switches share onCheckedChanged, which tells them apart by view id.
		cbSwitchOne.setOnCheckedChangeListener(MemorandumActivity.this);
		cbSwitchTwo.setOnCheckedChangeListener(MemorandumActivity.this);
		cbSwitchThree.setOnCheckedChangeListener(MemorandumActivity.this);
	}

	/**
	 * 跳转到设置界面
	 */
	private void intentActivity(int id) {
		if (D)
			Log.d(TAG, "intentActivity,id = " + id);
		// Opens the editor for one slot with its current text, its time (-1 if none) and its
		// number. The result comes back in onActivityResult under REQUEST_CODE_MEMORANDUM.
		switch (id) {
		case 0:
			Bundle bundleOne = new Bundle();
			bundleOne.putString(MemorandumConstant.FLAG_CONTENT, contentOne);
			bundleOne.putLong(MemorandumConstant.FLAG_TIMESTAMP, timeStampOne);
			bundleOne.putInt(MemorandumConstant.FLAG_NUMBERING, 0);
			Intent intentOne = new Intent(MemorandumActivity.this,
					MemorandumSetActivity.class);
			intentOne.putExtras(bundleOne);
			startActivityForResult(intentOne, MemorandumConstant.REQUEST_CODE_MEMORANDUM);
			break;
		case 1:
			Bundle bundleTwo = new Bundle();
			bundleTwo.putString(MemorandumConstant.FLAG_CONTENT, contentTwo);
			bundleTwo.putLong(MemorandumConstant.FLAG_TIMESTAMP, timeStampTwo);
			bundleTwo.putInt(MemorandumConstant.FLAG_NUMBERING, 1);
			Intent intentTwo = new Intent(MemorandumActivity.this,
					MemorandumSetActivity.class);
			intentTwo.putExtras(bundleTwo);
			startActivityForResult(intentTwo, MemorandumConstant.REQUEST_CODE_MEMORANDUM);
			break;
		case 2:
			Bundle bundleThree = new Bundle();
			bundleThree.putString(MemorandumConstant.FLAG_CONTENT, contentThree);
			bundleThree.putLong(MemorandumConstant.FLAG_TIMESTAMP, timeStampThree);
			bundleThree.putInt(MemorandumConstant.FLAG_NUMBERING, 2);
			Intent intentThree = new Intent(MemorandumActivity.this,
					MemorandumSetActivity.class);
			intentThree.putExtras(bundleThree);
			startActivityForResult(intentThree, MemorandumConstant.REQUEST_CODE_MEMORANDUM);
			break;
		}
	}

	private void saveMemorandumData(int id) {
		Log.d(TAG, "saveMemorandumData,id = " + id);
		// The dialog cannot be cancelled by the user. It is closed by cancelProgressBar, or by the
		// 30-second timeout task.
		showProgressBar(getResources().getString(R.string.common_updating_data));
		Thread syncThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs on a worker thread because syncMemorandumToRemote may wait on the band. Its
				// toasts are posted to the UI thread.
				if (syncMemorandumToRemote(id)) {
					// 同步远端成功
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showToast(getResources().getString(
									R.string.common_update_success));
						}
					});
					// The database is written only after the band has accepted the slot, so both
					// hold the same values.
					syncMemorandumToDB(id);
				} else {
					// 同步远端失败
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showToast(getResources().getString(
									R.string.common_update_fail));
						}
					});
					// When the band rejects the slot or is not connected, the slot is kept but
					// stored as off. The redraw then shows the switch unchecked.
					switch (id) {
					case 0:
						isRemindOne = false;
						break;
					case 1:
						isRemindTwo = false;
						break;
					case 2:
						isRemindThree = false;
						break;
					}
					syncMemorandumToDB(id);
					initialUI();
				}
				// Reached on both paths, so the dialog and its timeout are always cleared after a
				// sync attempt.
				cancelProgressBar();
			}
		});
		syncThread.start();
	}

	/**
	 * 同步到远端，即手环端
	 * 
	 * @param id
	 *            备忘录编号
	 */
	private boolean syncMemorandumToRemote(int id) {
		Log.d(TAG, "syncMemorandumToRemote,id = " + id);
		ApplicationLayerMemorandumPacket packet = null;
		switch (id) {
		case 0:
			// An off or empty slot is sent with -1 for every date field and no content. Only its
			// number and flag reach the band.
			if (!isRemindOne || contentOne == null) {
				packet = new ApplicationLayerMemorandumPacket(-1, -1, -1, -1,
						-1, id, isRemindOne, null);
				break;
			}
			Calendar calendarOne = UtilDate
					.getSpecialDateByTimesTamps(timeStampOne);
			byte[] contentOneBytes = null;
			try {
				// Text of fewer than 60 UTF-8 bytes is sent as it is. Longer text goes through
				// Utf8ToUnicode into a 60-byte buffer, which keeps the leading whole characters
				// and fills the end with dots. The bytes are then decoded and encoded back to
				// UTF-8.
				byte[] sourceOneBytes = contentOne.getBytes("UTF-8");
				byte[] destOneBytes = new byte[60];
				Utf8ToUnicode(sourceOneBytes, sourceOneBytes.length,
						destOneBytes);
				contentOneBytes = (sourceOneBytes.length < destOneBytes.length ? new String(
						sourceOneBytes) : new String(destOneBytes)).getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} finally {
				// Also runs when the encoding step throws, so the packet carries the error text
				// from resources instead of null content.
				if (contentOneBytes == null) {
					try {
						contentOneBytes = getResources()
								.getString(R.string.memorandum_content_error)
								.getBytes("UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			// Calendar.MONTH counts from 0, so 1 is added. For example, March gives 2 + 1 = 3.
			packet = new ApplicationLayerMemorandumPacket(
					calendarOne.get(Calendar.YEAR),
					calendarOne.get(Calendar.MONTH) + 1,
					calendarOne.get(Calendar.DAY_OF_MONTH),
					calendarOne.get(Calendar.HOUR_OF_DAY),
					calendarOne.get(Calendar.MINUTE), id, isRemindOne,
					contentOneBytes);
			break;
		case 1:
			if (!isRemindTwo || contentTwo == null) {
				packet = new ApplicationLayerMemorandumPacket(-1, -1, -1, -1,
						-1, id, isRemindTwo, null);
				break;
			}
			Calendar calendarTwo = UtilDate
					.getSpecialDateByTimesTamps(timeStampTwo);
			byte[] contentTwoBytes = null;
			try {
				byte[] sourceTwoBytes = contentTwo.getBytes("UTF-8");
				byte[] destTwoBytes = new byte[60];
				Utf8ToUnicode(sourceTwoBytes, sourceTwoBytes.length,
						destTwoBytes);
				contentTwoBytes = (sourceTwoBytes.length < destTwoBytes.length ? new String(
						sourceTwoBytes) : new String(destTwoBytes)).getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} finally {
				if (contentTwoBytes == null) {
					try {
						contentTwoBytes = getResources()
								.getString(R.string.memorandum_content_error)
								.getBytes("UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			packet = new ApplicationLayerMemorandumPacket(
					calendarTwo.get(Calendar.YEAR),
					calendarTwo.get(Calendar.MONTH) + 1,
					calendarTwo.get(Calendar.DAY_OF_MONTH),
					calendarTwo.get(Calendar.HOUR_OF_DAY),
					calendarTwo.get(Calendar.MINUTE), id, isRemindTwo,
					contentTwoBytes);
			break;
		case 2:
			if (!isRemindThree || contentThree == null) {
				packet = new ApplicationLayerMemorandumPacket(-1, -1, -1, -1,
						-1, id, isRemindThree, null);
				break;
			}
			Calendar calendarThree = UtilDate
					.getSpecialDateByTimesTamps(timeStampThree);
			byte[] contentThreeBytes = null;
			try {
				byte[] sourceThreeBytes = contentThree.getBytes("UTF-8");
				byte[] destThreeBytes = new byte[60];
				Utf8ToUnicode(sourceThreeBytes, sourceThreeBytes.length,
						destThreeBytes);
				contentThreeBytes = (sourceThreeBytes.length < destThreeBytes.length ? new String(
						sourceThreeBytes) : new String(destThreeBytes)).getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} finally {
				if (contentThreeBytes == null) {
					try {
						contentThreeBytes = getResources()
								.getString(R.string.memorandum_content_error)
								.getBytes("UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			packet = new ApplicationLayerMemorandumPacket(
					calendarThree.get(Calendar.YEAR),
					calendarThree.get(Calendar.MONTH) + 1,
					calendarThree.get(Calendar.DAY_OF_MONTH),
					calendarThree.get(Calendar.HOUR_OF_DAY),
					calendarThree.get(Calendar.MINUTE), id, isRemindThree,
					contentThreeBytes);
			break;
		default:
			return false;
		}
		// No packet is sent without a connection. The user is asked to connect, and false makes
		// saveMemorandumData store the slot as off.
		if (mWristbandManager.isConnect()) {
			if (!mWristbandManager.SetMemorandumData(packet)) {
				return false;
			}
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showToast(R.string.please_connect_band);
				}
			});
			return false;
		}
		return true;
	}

	private boolean syncMemorandumToDB(int id) {
		Log.d(TAG, "syncMemorandumToDB,id = " + id);
		MemorandumData data = null;
		// The slot's current fields are copied into a row. The first constructor argument is
		// passed as null.
		switch (id) {
		case 0:
			data = new MemorandumData(null, timeStampOne, 0, isRemindOne,
					contentOne);
			break;
		case 1:
			data = new MemorandumData(null, timeStampTwo, 1, isRemindTwo,
					contentTwo);
			break;
		case 2:
			data = new MemorandumData(null, timeStampThree, 2, isRemindThree,
					contentThree);
			break;
		default:
			return false;
		}
		// Returns whether the save returned something other than -1. The callers in this class
		// ignore the result.
		if (mGlobalGreenDAO.saveMemorandumData(data) != -1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.tvTitle:
			tvTitle.setFocusable(true);
			tvTitle.requestFocus();
			break;
		case R.id.llMemorandumOne:
			Log.d(TAG, "点击第一个备忘录");
			intentActivity(0);
			break;
		case R.id.llMemorandumTwo:
			Log.d(TAG, "点击第二个备忘录");
			intentActivity(1);
			break;
		case R.id.llMemorandumThree:
			Log.d(TAG, "点击第三个备忘录");
			intentActivity(2);
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Skips changes made in code by initialUI.
		if (isFirst) {
			return;
		}
		switch (buttonView.getId()) {
		case R.id.cbSwitchOne:
			Log.d(TAG, "点击第一个开关");
			if (isChecked) {
				// Turning on a slot with no text or time opens the editor instead. The switch
				// stays checked until onActivityResult redraws it from the stored flag.
				if (contentOne == null || timeStampOne == -1) {
					intentActivity(0);
				} else {
					isRemindOne = true;
					saveMemorandumData(0);
				}
			} else {
				// Turning a slot off still syncs it, and the band is sent the -1 date packet.
				isRemindOne = false;
				saveMemorandumData(0);
			}
			break;
		case R.id.cbSwitchTwo:
			Log.d(TAG, "点击第二个开关");
			if (isChecked) {
				if (contentTwo == null || timeStampTwo == -1) {
					intentActivity(1);
				} else {
					isRemindTwo = true;
					saveMemorandumData(1);
				}
			} else {
				isRemindTwo = false;
				saveMemorandumData(1);
			}
			break;
		case R.id.cbSwitchThree:
			Log.d(TAG, "点击第三个开关");
			if (isChecked) {
				if (contentThree == null || timeStampThree == -1) {
					intentActivity(2);
				} else {
					isRemindThree = true;
					saveMemorandumData(2);
				}
			} else {
				isRemindThree = false;
				saveMemorandumData(2);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intentData) {
		super.onActivityResult(requestCode, resultCode, intentData);
		Log.d(TAG, "requestCode = " + requestCode + ",resultCode = " + resultCode);
		// Puts the switches back to the stored state when the editor returns nothing to apply.
		if (requestCode == MemorandumConstant.REQUEST_CODE_MEMORANDUM)
			initialUI();
		// Only an editor result with the matching result code carries data. Any other result just
		// relies on the redraw above.
		if (requestCode == MemorandumConstant.REQUEST_CODE_MEMORANDUM && resultCode == MemorandumConstant.RESULT_CODE_MEMORANDUM) {
			Bundle bundle = intentData.getExtras();
			boolean isClean = bundle.getBoolean(MemorandumConstant.FLAG_CLEAN);
			String content = bundle.getString(MemorandumConstant.FLAG_CONTENT);
			long timeStamp = bundle.getLong(MemorandumConstant.FLAG_TIMESTAMP);
			// The number is read with the generic get and unboxed to int.
			int numbering = (int) bundle.get(MemorandumConstant.FLAG_NUMBERING);
			Log.d(TAG, "isClean = " + isClean + ",timeStamp = " + timeStamp
					+ ",numbering = " + numbering + ",content = " + content);
			// An unchanged, not-cleared edit ends here without syncing. Example: slot 1 returned
			// with the same time and the same text, or with null text, matches the second check
			// and returns. Each check also requires its own slot number.
			if (!isClean && (content == null || content.equals(contentOne))
					&& timeStamp == timeStampOne && numbering == 0) {
				return;
			}
			if (!isClean && (content == null || content.equals(contentTwo))
					&& timeStamp == timeStampTwo && numbering == 1) {
				return;
			}
			if (!isClean
					&& (content == null || content.equals(contentThree))
					&& timeStamp == timeStampThree
					&& numbering == 2) {
				return;
			}
			// The change is posted to mHandler and applied on a later turn of the main thread's
			// message loop, not inside this callback.
			SendMessage(MSG_RESULT, new MemorandumBean(isClean, content,
					timeStamp, numbering), -1, -1);
		}
	}

	/**
	 * 发送handler的消息
	 */
	private void SendMessage(int what, Object obj, int arg1, int arg2) {
		// 响应处理放在Handler中完成
		Handler handler = mHandler;
		// A -1 argument leaves arg1 or arg2 at its default of 0, and a null obj is left unset.
		if (handler != null) {
			// 将消息体置入消息处理队列
			Message msg = Message.obtain();
			msg.what = what;
			if (arg1 != -1)
				msg.arg1 = arg1;
			if (arg2 != -1)
				msg.arg2 = arg2;
			if (obj != null)
				msg.obj = obj;
			handler.sendMessage(msg);
		} else {
			Log.e(TAG, "handler is null, can't send message");
		}
	}

	/**
	 * Utf8转换成Unicode
	 * 
	 * @param utf8
	 *            数据源
	 * @param size
	 *            utf8字节数
	 * @param des
	 *            转换后的数组，大小为60
	 */
	private void Utf8ToUnicode(byte[] utf8, int size, byte[] des) {
		Log.e(TAG, "Utf8ToUnicode");
		// Walks the source one character at a time. The lead byte gives the character's length,
		// and the index skips its continuation bytes. The bytes are copied unchanged to the same
		// positions in des.
		for (int i = 0; i < size; i++) {
			int tmp = 0;
			// 0 means a single-byte character. 2 to 6 give the byte count of a multi-byte
			// character.
			tmp = GetUtf8ByteNumForWord(utf8[i]);
			switch (tmp) {
			case 0:
				// Any count not listed, such as 1 for a continuation byte, copies nothing and
				// moves on by one byte.
				setByteFinal(utf8, des, i, tmp);
				break;
			case 6:
				setByteFinal(utf8, des, i, tmp);
				i += 5;
				break;
			case 5:
				setByteFinal(utf8, des, i, tmp);
				i += 4;
				break;
			case 4:
				setByteFinal(utf8, des, i, tmp);
				i += 3;
				break;
			case 3:
				setByteFinal(utf8, des, i, tmp);
				i += 2;
				break;
			case 2:
				setByteFinal(utf8, des, i, tmp);
				i += 1;
				break;
			default:
				break;
			}
		}
	}

	private boolean setByteFinal(byte[] strUtf8, byte[] strGBK, int beginPos, int len) {
		boolean flag = true;
		int count;
		// A lead count of 0 means a one-byte character, so one byte is copied.
		if (len == 0) {
			count = len + 1;
		} else {
			count = len;
		}
		// A character may end at index 56 at most, which keeps the last three bytes free. Example:
		// in a 60-byte buffer, a 3-byte character at 54 is copied (54 + 3 = 57 is not past 57).
		// The next character at 57 fails, and bytes 57 to 59 become dots. Once this happens, every
		// later call also fails, and at or past the buffer's end the fill writes nothing.
		if ((strGBK.length - 3) < (count + beginPos)) {
			flag = false;
			for (int i = beginPos; i < strGBK.length; i++) {
				strGBK[i] = '.';
			}
			return flag;
		}
		// Copies at the same index in both arrays, so des keeps the source's layout up to the cut.
		for (int i = beginPos; i < count + beginPos; i++) {
			strGBK[i] = strUtf8[i];
			Log.e(TAG, "byteFinal");
		}
		return flag;
	}

	/**
	 * 获取UTF-8编码的汉字字节数
	 */
	private int GetUtf8ByteNumForWord(byte firstByte) {
		// Counts the lead byte's high one-bits from the top. temp2 is the negation of temp, so it
		// goes 0x80, 0x40, 0x20 as temp shifts right with its sign. Example: 0xE4 has 0x80, 0x40
		// and 0x20 set and 0x10 clear, so it returns 3.
		byte temp = (byte) 0x80;
		byte temp2 = 0;
		int num = 0;

		// 判断在UTF-8编码的汉字字节数
		while (true) {
			temp2 = (byte) ((~temp) + 1);
			if ((temp2 & firstByte) == 0) {
				break;
			}
			Log.e(TAG, "~temp + 1 = " + Integer.toHexString(temp2 & 0xff));
			num++;
			temp = (byte) (temp >> 1);
		}
		Log.e(TAG, "GetUtf8ByteNumForWord,num = " + num);
		return num;
	}

	private void showProgressBar(int resId) {
		mProgressDialog = ProgressDialog.show(MemorandumActivity.this, null, getResources().getString(resId), true);
		mProgressDialog.setCancelable(false);
		// Closes after 30 seconds unless cancelProgressBar removes the task first.
		mProgressBarSuperHandler.postDelayed(mProgressBarSuperTask, (30 * 1000));
	}

	private void showProgressBar(String str) {
		mProgressDialog = ProgressDialog.show(MemorandumActivity.this, null, str, true);
		mProgressDialog.setCancelable(false);
		mProgressBarSuperHandler.postDelayed(mProgressBarSuperTask, (30 * 1000));
	}

	private void cancelProgressBar() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
		// The timeout is removed even when no dialog is showing.
		mProgressBarSuperHandler.removeCallbacks(mProgressBarSuperTask);
	}

	private void showToast(int resId) {
		// One Toast is reused, so a new message replaces the one on screen instead of queuing
		// behind it.
		if (mToast == null) {
			mToast = Toast.makeText(MemorandumActivity.this, resId, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(resId);
		}
		mToast.show();
	}

	private void showToast(String str) {
		if (mToast == null) {
			mToast = Toast.makeText(MemorandumActivity.this, str, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(str);
		}
		mToast.show();
	}

	Handler mProgressBarSuperHandler = new Handler();
	/**
	 * When a sync shows no result within 30 seconds, the user is told, the band connection is
	 * closed and the dialog is dismissed.
	 */
	Runnable mProgressBarSuperTask = new Runnable() {
		public void run() {
			Log.w(TAG, "Wait Progress Timeout");
			showToast(R.string.progress_bar_timeout);
			mWristbandManager.close();
			cancelProgressBar();
		}
	};

	// /////////////////////////////////////////////////////////////////////////////
	// 封装备忘录变量的javabean类
	// /////////////////////////////////////////////////////////////////////////////
	class MemorandumBean {
		/**
		 * Carries one editor result from onActivityResult to mHandler. numbering picks the slot,
		 * and isClean asks for the slot to be emptied.
		 */
		private boolean isClean;
		private String content;
		private long timeStamp;
		private int numbering;

		public MemorandumBean(boolean isClean, String content, long timeStamp,
				int numbering) {
			this.isClean = isClean;
			this.content = content;
			this.timeStamp = timeStamp;
			this.numbering = numbering;
		}

		public boolean isClean() {
			return isClean;
		}

		public void setClean(boolean isClean) {
			this.isClean = isClean;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public long getTimeStamp() {
			return timeStamp;
		}

		public void setTimeStamp(long timeStamp) {
			this.timeStamp = timeStamp;
		}

		public int getNumbering() {
			return numbering;
		}

		public void setNumbering(int numbering) {
			this.numbering = numbering;
		}

	}
}
