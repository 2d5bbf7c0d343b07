// Stand-in for com.jzxiang.pickerview's TimePickerDialog (the library is not served by Maven
// Central). A DialogFragment that shows the platform date picker between the minimum and maximum
// times, starting on the current time, and reports the picked date (with the time of day of the
// starting moment) to the OnDateSetListener when the sure button is pressed. The theme colour
// tints the buttons; the wheel text colours, size, unit texts and cyclic flag are accepted and
// not applied, since the platform picker draws its own wheels.
package com.jzxiang.pickerview;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {
    private Builder mBuilder;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mBuilder.currentMillseconds);
        final DatePickerDialog dialog = new DatePickerDialog(getActivity(), null,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (mBuilder.minMillseconds > 0) {
            dialog.getDatePicker().setMinDate(mBuilder.minMillseconds);
        }
        if (mBuilder.maxMillseconds > 0) {
            dialog.getDatePicker().setMaxDate(mBuilder.maxMillseconds);
        }
        dialog.setTitle(mBuilder.title);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, mBuilder.sureString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                DatePicker picker = dialog.getDatePicker();
                calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                if (mBuilder.callBack != null) {
                    mBuilder.callBack.onDateSet(TimePickerDialog.this, calendar.getTimeInMillis());
                }
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mBuilder.cancelString, (DialogInterface.OnClickListener) null);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (mBuilder.themeColor != 0) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mBuilder.themeColor);
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mBuilder.themeColor);
                }
            }
        });
        return dialog;
    }

    public static class Builder {
        private OnDateSetListener callBack;
        private String cancelString;
        private String sureString;
        private String title;
        private long minMillseconds;
        private long maxMillseconds;
        private long currentMillseconds = System.currentTimeMillis();
        private int themeColor;

        public Builder setCallBack(OnDateSetListener listener) {
            callBack = listener;
            return this;
        }

        public Builder setCancelStringId(String cancel) {
            cancelString = cancel;
            return this;
        }

        public Builder setSureStringId(String sure) {
            sureString = sure;
            return this;
        }

        public Builder setTitleStringId(String title) {
            this.title = title;
            return this;
        }

        public Builder setYearText(String year) {
            return this;
        }

        public Builder setMonthText(String month) {
            return this;
        }

        public Builder setDayText(String day) {
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            return this;
        }

        public Builder setMinMillseconds(long millseconds) {
            minMillseconds = millseconds;
            return this;
        }

        public Builder setMaxMillseconds(long millseconds) {
            maxMillseconds = millseconds;
            return this;
        }

        public Builder setCurrentMillseconds(long millseconds) {
            currentMillseconds = millseconds;
            return this;
        }

        public Builder setThemeColor(int color) {
            themeColor = color;
            return this;
        }

        /**
         * The type is ignored and the dialog always picks a date; in the library the type decides
         * which wheels appear, such as hours and minutes.
         */
        public Builder setType(Type type) {
            return this;
        }

        public Builder setWheelItemTextNormalColor(int color) {
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int color) {
            return this;
        }

        public Builder setWheelItemTextSize(int size) {
            return this;
        }

        public TimePickerDialog build() {
            TimePickerDialog dialog = new TimePickerDialog();
            dialog.mBuilder = this;
            return dialog;
        }
    }
}
