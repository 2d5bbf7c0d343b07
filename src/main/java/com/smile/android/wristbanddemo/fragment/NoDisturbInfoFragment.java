/*
 * Runs a two-step dialog for picking a do-not-disturb period: first the start time, then the end
 * time, on one layout whose two time pickers are shown one at a time. onCreateDialog reads the
 * default times and the repeat flag from the arguments bundle and seeds the working fields, then
 * setUI binds the views, initUI draws the current step and initEvent wires the clicks.
 * flagOfStarOrEnd holds the step and is shared by every handler. Confirming step one captures the
 * start time and moves to step two; confirming step two captures the end time and hands all four
 * values plus the repeat choice to the registered listener before cancelling the dialog.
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
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.smile.android.wristbanddemo.R;

/*
 * 描述：
 *     设置勿扰开始时间和结束时间的对话框
*/
public class NoDisturbInfoFragment extends DialogFragment {
   private final String TAG = "NoDisturbInfoFragment";
   /**
    * D gates only the info log in onCreateDialog; the Log.e calls are written whatever its value.
    */
   private final boolean D = true;
   private TextView mtvSetNoDisturbTitle;
   private TimePicker mtpSetNoDisturbTimeStart;
   private TimePicker mtpSetNoDisturbTimeEnd;
   private RelativeLayout mrlSetNoDisturbCancel;
   private RelativeLayout mrlSetNoDisturbSure;
   private TextView mtvSetNoDisturbCancel;
   private TextView mtvSetNoDisturbSure;
   private CheckBox mcbSetNoDisturbRepetition;
   private CheckBox mcbSetNoDisturbSingle;
   /**
    * Static, so each getInstance call overwrites it for every instance of this class.
    */
   private static Context mContext;
   /**
    * Both constants are final ints with initializers, which makes them constant expressions usable
    * as the case labels in the switches below.
    */
   private final int flagOfStart = 0;
   private final int flagOfEnd = 1;
   private int flagOfStarOrEnd;
   /**
    * The mDef fields hold the times from the arguments; initUI loads them into the pickers each
    * time it draws a step.
    */
   private int mDefStartHour;
   private int mDefStartMinute;
   private int mDefEndHour;
   private int mDefEndMinute;
   /**
    * The cur fields hold the picked times: start is captured when step one is confirmed, end when
    * step two is confirmed.
    */
   private int curStartHour;
   private int curStartMinute;
   private int curEndHour;
   private int curEndMinute;
   /**
    * Overwritten in onCreateDialog; Bundle.getBoolean yields false when the key is absent, so the
    * dialog then starts on the single choice.
    */
   private boolean mIsRepetition = true;

   /**
    * Keys for the arguments bundle; Bundle.getInt yields 0 for a missing key, so an absent hour
    * and minute show 00:00.
    */
   public static final String NO_DISTURB_DEF_START_HOUR = "noDisturbDefStartHour";//表示如果用户没有设置，显示的默认值
   public static final String NO_DISTURB_DEF_START_MINUTE = "noDisturbDefStartMinute";
   public static final String NO_DISTURB_DEF_END_HOUR = "noDisturbDefEndHour";
   public static final String NO_DISTURB_DEF_END_MINUTE = "noDisturbDefEndMinut";
   public static final String NO_DISTURB_IS_REPETITION = "noDisturbIsRepetition";

   /**
    * Does not set arguments, yet onCreateDialog reads getArguments(), so the caller must call
    * setArguments with these keys before showing the dialog.
    */
   public static NoDisturbInfoFragment getInstance(Context context) {
      NoDisturbInfoFragment fragment = new NoDisturbInfoFragment();
      mContext = context;
      return fragment;
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      LayoutInflater inflater = LayoutInflater.from(getActivity());

      View view = inflater.inflate(R.layout.fragment_wristband_no_disturb, null);

      // Created before the views are bound so initEvent can capture it and cancel it from the
      // button handlers.
      final AlertDialog dialog = builder.setView(view).create();

      mDefStartHour = getArguments().getInt(NO_DISTURB_DEF_START_HOUR);
      mDefStartMinute = getArguments().getInt(NO_DISTURB_DEF_START_MINUTE);
      mDefEndHour = getArguments().getInt(NO_DISTURB_DEF_END_HOUR);
      mDefEndMinute = getArguments().getInt(NO_DISTURB_DEF_END_MINUTE);
      mIsRepetition = getArguments().getBoolean(NO_DISTURB_IS_REPETITION);
      Log.e(TAG, "getArguments().getBoolean(NO_DISTURB_IS_REPETITION) = " + getArguments().getBoolean(NO_DISTURB_IS_REPETITION));
      // Seeded with the defaults; the listener is reached only after both confirms, which
      // overwrite both pairs first.
      curStartHour = mDefStartHour;
      curStartMinute = mDefStartMinute;
      curEndHour = mDefEndHour;
      curEndMinute = mDefEndMinute;
      // Every newly created dialog starts at the start-time step.
      flagOfStarOrEnd = flagOfStart;

      if (D) Log.i(TAG, "mDefStartHour = " + mDefStartHour + ",mDefStartMinute = " + mDefStartMinute + ",mDefEndHour = " + mDefEndHour + ",mDefEndMinute = " + mDefEndMinute);

      setUI(view);
      initUI();
      initEvent(dialog);

      return dialog;

   }

   private void setUI(View view) {
      mtvSetNoDisturbTitle = (TextView) view.findViewById(R.id.tvSetNoDisturbTitle);
      mtpSetNoDisturbTimeStart = (TimePicker) view.findViewById(R.id.tpSetNoDisturbTimeStart);
      mtpSetNoDisturbTimeEnd = (TimePicker) view.findViewById(R.id.tpSetNoDisturbTimeEnd);
      mrlSetNoDisturbCancel = (RelativeLayout) view.findViewById(R.id.rlSetNoDisturbCancel);
      mrlSetNoDisturbSure = (RelativeLayout) view.findViewById(R.id.rlSetNoDisturbSure);
      mcbSetNoDisturbRepetition = (CheckBox) view.findViewById(R.id.cbSetNoDisturbRepetition);
      mcbSetNoDisturbSingle = (CheckBox) view.findViewById(R.id.cbSetNoDisturbSingle);
      mtvSetNoDisturbCancel = (TextView) view.findViewById(R.id.tvSetNoDisturbCancel);
      mtvSetNoDisturbSure = (TextView) view.findViewById(R.id.tvSetNoDisturbSure);

      // 24-hour mode lets getCurrentHour's 0 to 23 value show on the picker as it is, with no
      // AM/PM.
      mtpSetNoDisturbTimeStart.setIs24HourView(true);
      mtpSetNoDisturbTimeEnd.setIs24HourView(true);
   }

   /**
    * Redraws the current step; called again on each step change, so a step always shows the
    * default time, not one picked earlier, e.g. picking 22:30, confirming and going back shows the
    * default start again. The checkboxes follow mIsRepetition, which the click handlers keep
    * current.
    */
   private void initUI() {
      if (mIsRepetition) {
         mcbSetNoDisturbRepetition.setChecked(true);
         mcbSetNoDisturbSingle.setChecked(false);
      } else {
         mcbSetNoDisturbRepetition.setChecked(false);
         mcbSetNoDisturbSingle.setChecked(true);
      }
      switch (flagOfStarOrEnd) {
         case flagOfStart:

            mtvSetNoDisturbTitle.setText(getResources().getString(R.string.setting_start_time));
            mtpSetNoDisturbTimeStart.setCurrentHour(mDefStartHour);
            mtpSetNoDisturbTimeStart.setCurrentMinute(mDefStartMinute);
            mtpSetNoDisturbTimeStart.setVisibility(View.VISIBLE);
            mtpSetNoDisturbTimeEnd.setVisibility(View.GONE);

            mtvSetNoDisturbCancel.setText(getResources().getString(R.string.common_cancle));
            mtvSetNoDisturbSure.setText(getResources().getString(R.string.continue1));
            break;
         case flagOfEnd:

            mtvSetNoDisturbTitle.setText(getResources().getString(R.string.setting_end_time));
            mtpSetNoDisturbTimeEnd.setCurrentHour(mDefEndHour);
            mtpSetNoDisturbTimeEnd.setCurrentMinute(mDefEndMinute);
            mtpSetNoDisturbTimeStart.setVisibility(View.GONE);
            mtpSetNoDisturbTimeEnd.setVisibility(View.VISIBLE);

            mtvSetNoDisturbCancel.setText(getResources().getString(R.string.return1));
            mtvSetNoDisturbSure.setText(getResources().getString(R.string.common_sure));
            break;
      }
   }

   private void initEvent(final AlertDialog dialog) {
      // The two checkboxes act as a radio pair: each click forces the clicked box checked and the
      // other unchecked, so clicking a checked box cannot clear it.
      mcbSetNoDisturbRepetition.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            mIsRepetition = true;
            mcbSetNoDisturbRepetition.setChecked(true);
            mcbSetNoDisturbSingle.setChecked(false);
         }
      });
      mcbSetNoDisturbSingle.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            mIsRepetition = false;
            mcbSetNoDisturbRepetition.setChecked(false);
            mcbSetNoDisturbSingle.setChecked(true);
         }
      });

      // On step one this closes the dialog without calling the listener; on step two it returns to
      // step one without clearing the captured start time.
      mtvSetNoDisturbCancel.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            switch (flagOfStarOrEnd) {
               case flagOfStart:
                  dialog.cancel();
                  break;
               case flagOfEnd://上一步
                  flagOfStarOrEnd = flagOfStart;
                  initUI();
                  break;
            }
         }
      });

      mtvSetNoDisturbSure.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            switch (flagOfStarOrEnd) {
               case flagOfStart:
                  // The step is changed before initUI so that initUI draws the end-time step.
                  flagOfStarOrEnd = flagOfEnd;

                  curStartHour = mtpSetNoDisturbTimeStart.getCurrentHour();
                  curStartMinute = mtpSetNoDisturbTimeStart.getCurrentMinute();

                  Log.e(TAG, "curStartHour = " + curStartHour + ",curStartMinute = " + curStartMinute);
                  initUI();
                  break;
               case flagOfEnd:
                  flagOfStarOrEnd = flagOfStart;

                  curEndHour = mtpSetNoDisturbTimeEnd.getCurrentHour();
                  curEndMinute = mtpSetNoDisturbTimeEnd.getCurrentMinute();

                  Log.e(TAG, "curEndHour = " + curEndHour + ",curEndminute = " + curEndMinute);
                  Log.e(TAG, "mIsRepetition = " + mIsRepetition);
                  // The times are passed unchecked, so an end earlier than the start, e.g. 22:00
                  // to 07:00, reaches the listener as is.
                  mListener.onTimeSaved(curStartHour, curStartMinute, curEndHour, curEndMinute, mIsRepetition);
                  dialog.cancel();
                  break;
            }
         }
      });
   }

   /**
    * Set through setOnNoDisturbSaveListener and called only on the step-two confirm, so a listener
    * is expected to be registered before that click.
    */
   private OnNoDisturbSaveListener mListener;

   public interface OnNoDisturbSaveListener {
      public void onTimeSaved(int startHour, int startMinute, int endHour, int endMinute, boolean isRepetition);
   }

   public void setOnNoDisturbSaveListener(OnNoDisturbSaveListener onClickSureListener) {
      mListener = onClickSureListener;
   }

   public OnNoDisturbSaveListener getOnNoDisturbSaveListener() {
      return mListener;
   }
}
