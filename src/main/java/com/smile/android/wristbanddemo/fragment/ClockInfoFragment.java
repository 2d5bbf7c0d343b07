/*
 * Dialog that lets the user pick an hour and minute on a 24-hour TimePicker, titled as a start or
 * end time, and reports the choice through OnClockInfoSaveListener. The caller creates it with
 * getInstance, supplies the title flag, default hour and default minute as arguments under the
 * CLOCK_INFO_* keys, and registers a listener before showing it. onCreateDialog reads the
 * arguments, then finds the views, wires the buttons and fills the title and picker, in that
 * order.
 */
package com.smile.android.wristbanddemo.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.smile.android.wristbanddemo.R;

/**
 * 时间选择控件
 */

public class ClockInfoFragment extends DialogFragment {
    public static final String CLOCK_INFO_TITLE = "clockInfoTitle";
    public static final String CLOCK_INFO_HOUR = "clockInfoHour";
    public static final String CLOCK_INFO_MINUTE = "clockInfoMinute";
    /**
     * Title flag values; initUI treats any other value as the end time.
     */
    public static final int CLOCK_INFO_TITLE_START = 1;
    public static final int CLOCK_INFO_TITLE_END = 2;
    /**
     * When true, onCreateDialog logs the default time it received.
     */
    private static final boolean D = true;
    private static final String TAG = "ClockInfoFragment";
    private static Context mContext;
    private int mClockInfoTitleFlag;
    private int mClockInfoDefHour;
    private int mClockInfoDefMinute;
    private int mClockInfoCurHour;
    private int mClockInfoCurMinute;
    private String mClockInfoTitle;

    private TimePicker tpClockInfo;
    private TextView tvClockInfoTitle;
    private RelativeLayout rlClockInfoCancel;
    private RelativeLayout rlClockInfoSure;

    private OnClockInfoSaveListener mListener;


    /**
     * Sets no arguments, so the caller must call setArguments with the three CLOCK_INFO_* keys,
     * since onCreateDialog dereferences getArguments() without a null check.
     */
    public static ClockInfoFragment getInstance(Context context) {
        ClockInfoFragment clockInfoFragment = new ClockInfoFragment();
        mContext = context;
        return clockInfoFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_clock_info, null);
        final AlertDialog dialog = builder.setView(v).create();

        mClockInfoTitleFlag = getArguments().getInt(CLOCK_INFO_TITLE);
        mClockInfoDefHour = getArguments().getInt(CLOCK_INFO_HOUR);
        mClockInfoDefMinute = getArguments().getInt(CLOCK_INFO_MINUTE);
        // The current values start equal to the defaults and are replaced only when the user
        // confirms.
        mClockInfoCurHour = mClockInfoDefHour;
        mClockInfoCurMinute = mClockInfoDefMinute;

        if (D) {
            Log.d(TAG, "mClockInfoDefHour = " + mClockInfoDefHour + ",mClockInfoDefMinute = " + mClockInfoDefMinute);
        }

        // setUI must run first because initEvent and initUI use the views it looks up.
        setUI(v);
        initEvent(dialog);
        initUI();

        return dialog;


    }


    private void setUI(View v) {
        tvClockInfoTitle = (TextView) v.findViewById(R.id.tvClockInfoTitle);
        tpClockInfo = (TimePicker) v.findViewById(R.id.tpClockInfo);
        rlClockInfoCancel = (RelativeLayout) v.findViewById(R.id.rlClockInfoCancel);
        rlClockInfoSure = (RelativeLayout) v.findViewById(R.id.rlClockInfoSure);

        tpClockInfo.setIs24HourView(true);
    }

    private void initEvent(final AlertDialog dialog) {
        rlClockInfoCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        rlClockInfoSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is read only on confirm; mListener is called without a null check, so
                // setOnClockInfoSaveListener must be called before the user confirms.
                mClockInfoCurHour = tpClockInfo.getCurrentHour();
                mClockInfoCurMinute = tpClockInfo.getCurrentMinute();

                mListener.onTimeSaved(mClockInfoCurHour, mClockInfoCurMinute, mClockInfoTitleFlag);
                dialog.cancel();
            }
        });

    }

    private void initUI() {

        if (mClockInfoTitleFlag == CLOCK_INFO_TITLE_START) {
            tvClockInfoTitle.setText("开始时间");
        } else if (mClockInfoTitleFlag == CLOCK_INFO_TITLE_END) {
            tvClockInfoTitle.setText("结束时间");
        } else {
            Log.e(TAG, "标题标识输入有误，纠正为结束时间，标识为" + CLOCK_INFO_TITLE_END);
            // The corrected flag is the one later passed to onTimeSaved, so a caller that passed 0
            // receives 2 back.
            mClockInfoTitleFlag = CLOCK_INFO_TITLE_END;
            tvClockInfoTitle.setText("结束时间");
        }


        // A missing hour or minute key reads as 0, so the picker then opens at 00:00.
        tpClockInfo.setCurrentHour(mClockInfoDefHour);
        tpClockInfo.setCurrentMinute(mClockInfoDefMinute);
    }


    public void setOnClockInfoSaveListener(OnClockInfoSaveListener onClockInfoSaveListener) {
        mListener = onClockInfoSaveListener;
    }

    public interface OnClockInfoSaveListener {
        void onTimeSaved(int hour, int minute, int titleFlag);
    }
}
