/*
 * Edits one memorandum entry. The caller passes content, a timestamp in seconds and a numbering
 * value as Intent extras, and the screen shows them in a text field, a date label and an
 * hour/minute picker. The date parts live in the memorandum* fields. The extras fill them first,
 * and later the date dialog, the clean button or the picker on save replace them. Saving checks
 * for non-empty text and a future time, then writes content and timeStamp back into the fields.
 * The result Bundle is built only when leaving through the back icon or the back key. Any edit
 * makes the save icon visible, and clearing resets everything and sets the clean flag returned to
 * the caller.
 */
package com.smile.android.wristbanddemo.memorandum;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.utility.UtilDate;

import java.util.Calendar;

public class MemorandumSetActivity extends AppCompatActivity implements View.OnClickListener, OnDateSetListener {
    private String TAG = MemorandumSetActivity.class.getSimpleName();
    private boolean D = true;
    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivSave;
    private EditText etContent;
    private TextView tvTimeYMD;
    private TimePicker tpTimeHM;
    private Button btnClean;
    /**
     * isCleaning is true only inside the clean branch of onClick, so the text and time listeners
     * ignore the changes initialUI makes there. isClean is the value returned under FLAG_CLEAN,
     * and any later user edit resets it to false.
     */
    private boolean isCleaning = false;//是否处于清除操作
    private boolean isClean = false;//是否需要清除数据

    private String content = null;//备忘录的内容
    /**
     * Seconds since the epoch. -1 means no time is set, both when read from the extras and after
     * cleaning.
     */
    private long timeStamp = -1;//时间戳
    private int numbering = -1;//编号
    /**
     * The month is kept one-based (January = 1), unlike Calendar.MONTH, so every read from a
     * Calendar adds 1 and every Calendar.set subtracts 1.
     */
    private int memorandumYear = -1;//年
    private int memorandumMonth = -1;//月
    private int memorandumDay = -1;//日
    private int memorandumHour = -1;//时
    private int memorandumMinute = -1;//分


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and setContentView, because window features can't be
        // requested once content is installed.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
        super.onCreate(savedInstanceState);
        // The views must exist before setUI looks them up. initialUI then fills the widgets before
        // initialEvent attaches the listeners, so loading the stored values does not count as an
        // edit and the save icon stays hidden.
        setContentView(R.layout.activity_memorandum_set);

        //UI初始化
        setUI();
        //数据初始化
        initialData();
        //界面数据初始化
        initialUI();
        //事件初始化
        initialEvent();

    }

    /**
     * UI初始化
     */
    private void setUI() {

        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivSave = (ImageView) findViewById(R.id.ivSave);
        etContent = (EditText) findViewById(R.id.etContent);
        tvTimeYMD = (TextView) findViewById(R.id.tvTimeYMD);
        tpTimeHM = (TimePicker) findViewById(R.id.tpTimeHM);
        btnClean = (Button) findViewById(R.id.btnClean);

        // Stays hidden until isChange reports an edit; a successful save hides it again.
        ivSave.setVisibility(View.GONE);//初始化隐藏图标
        tvTimeYMD.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tvTimeYMD.getPaint().setAntiAlias(true);
        tpTimeHM.setIs24HourView(false);//设置tp的显示方式，即上午，下午

    }

    /**
     * 数据初始化
     */
    private void initialData() {
        //获取需要数据
        Bundle bundle = getIntent().getExtras();
        // The caller must supply extras, because the Bundle is used directly. Bundle.getLong
        // returns 0 when the timestamp key is missing, so only an explicit -1 falls back to the
        // current time below.
        content = bundle.getString(MemorandumConstant.FLAG_CONTENT);
        timeStamp = bundle.getLong(MemorandumConstant.FLAG_TIMESTAMP);
        numbering = bundle.getInt(MemorandumConstant.FLAG_NUMBERING);

        Calendar calendar = null;
        // A set timestamp is turned into a Calendar by UtilDate; otherwise the date and time start
        // at now.
        if (timeStamp != -1) {//时间戳有效
            calendar = UtilDate.getSpecialDateByTimesTamps(timeStamp);
        } else {//时间戳无效
            calendar = Calendar.getInstance();//获取当前的日历
        }
        memorandumYear = calendar.get(Calendar.YEAR);
        int calendarMonth = calendar.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based, so March (index 2) is stored as 3.
        memorandumMonth = calendarMonth + 1;
        memorandumDay = calendar.get(Calendar.DAY_OF_MONTH);
        memorandumHour = calendar.get(Calendar.HOUR_OF_DAY);
        memorandumMinute = calendar.get(Calendar.MINUTE);
        if (D)
            Log.d(TAG, "原始：memorandumYear = " + memorandumYear + ","
                    + "memorandumMonth = " + memorandumMonth + ","
                    + "memorandumDay = " + memorandumDay + ","
                    + "memorandumHour = " + memorandumHour + ","
                    + "memorandumMinute = " + memorandumMinute);
    }

    /**
     * UI初始化
     */
    private void initialUI() {
        etContent.setText(content);
        Calendar calendar = Calendar.getInstance();
        // Builds a Calendar from the fields only to format the date label. Subtracting 1 undoes
        // the one-based month, so month 3 becomes index 2 and prints as 03.
        calendar.set(memorandumYear, memorandumMonth - 1, memorandumDay, memorandumHour, memorandumMinute);
        String dateTimeStr = "" + UtilDate.getStringFromDate(calendar.getTime(), "yyyy-MM-dd");
        tvTimeYMD.setText(dateTimeStr);
        // When called from the clean branch the listeners are already attached, so these setters
        // and setText above can fire them; isCleaning keeps that from counting as an edit.
        tpTimeHM.setCurrentHour(memorandumHour);
        tpTimeHM.setCurrentMinute(memorandumMinute);
    }

    /**
     * 事件初始化
     */
    private void initialEvent() {
        ivBack.setOnClickListener(this);
        tvTitle.setOnClickListener(this);
        ivSave.setOnClickListener(this);
        tvTimeYMD.setOnClickListener(this);
        btnClean.setOnClickListener(this);

        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before every change, including programmatic setText, so any typed change
                // shows the save icon unless a clean is in progress.
                if (!isCleaning)//非清除操作
                    isChange();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tpTimeHM.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // A picker change counts as an edit, except during clean.
                if (!isCleaning)//非清除操作
                    isChange();
            }
        });

    }

    /**
     * 显示日期选择器
     */
    private void showYMDDialog() {
        //得到当前日历
        Calendar calendarNow = Calendar.getInstance();
        //设置最大一年
        calendarNow.set(Calendar.YEAR, (calendarNow.get(Calendar.YEAR) + 1));
        // The dialog's lower bound is this moment, so past days can't be picked. The upper bound
        // is calendarNow, which is the same moment one year ahead.
        long currentTimeMillis = System.currentTimeMillis();//当前时间戳，毫秒
        long current = currentTimeMillis;
        // timeStamp is in seconds, so it is compared with now divided by 1000 and then scaled back
        // to milliseconds. A stored time in the past, or -1, opens the dialog at today instead.
        // Example: with now = 200,000 ms, timeStamp 100 is below 200, so the dialog opens at now;
        // timeStamp 500 opens it at 500,000 ms.
        if (timeStamp != -1 && timeStamp >= currentTimeMillis / 1000) {//时间戳有效
            current = timeStamp * 1000;
        }
        //将当前时间点戳，设置当前时间
        Calendar calendarCurrent = Calendar.getInstance();
        calendarCurrent.setTimeInMillis(current);
        // The date fields are overwritten with the dialog's starting date before the user chooses.
        // onDateSet replaces them again if a date is confirmed.
        memorandumYear = calendarCurrent.get(Calendar.YEAR);
        memorandumMonth = calendarCurrent.get(Calendar.MONTH) + 1;
        memorandumDay = calendarCurrent.get(Calendar.DAY_OF_MONTH);

        // The year, month and day labels are blanked and cycling is off, so the wheels stop at the
        // min and max bounds. The chosen date comes back through onDateSet on this activity.
        TimePickerDialog mTimePickerDialog = new TimePickerDialog.Builder()
                .setCallBack(this)//回调
                .setCancelStringId(getResources().getString(R.string.common_cancle))//取消
                .setSureStringId(getResources().getString(R.string.common_sure))//完成
                .setTitleStringId(getResources().getString(R.string.common_YMD))//标题
                .setYearText("")//"年"
                .setMonthText("")//"月"
                .setDayText("")//"日"
                .setCyclic(false)//循环
                .setMinMillseconds(currentTimeMillis)//最小
                .setMaxMillseconds(calendarNow.getTimeInMillis())//最大
                .setCurrentMillseconds(current)//当前时间
                .setThemeColor(getResources().getColor(R.color.timepicker_dialog_bg))//选择器主题颜色
                .setType(Type.YEAR_MONTH_DAY)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))//滚轮文字的颜色
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.timepicker_toolbar_bg))//滚轮选中的文字颜色
                .setWheelItemTextSize(14)//滚轮文字大小
                .build();


        FragmentManager manager = getSupportFragmentManager();
        mTimePickerDialog.show(manager, "YMD_dialog");
    }

    /**
     * 在内容被改变的情况，显示保存图标
     */
    private void isChange() {
        // Any edit cancels a pending clean: if the user cleans and then types, FLAG_CLEAN is
        // returned as false.
        isClean = false;//表示当前的操作为修改操作，不是清除操作
        // Listeners and click handlers already run on the UI thread, so runOnUiThread executes
        // this immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ivSave.setVisibility(View.VISIBLE);

            }
        });

    }

    /**
     * 设置上一级的数据
     */
    private void setResultToBeforeActivity() {
        // Carries the last saved state, not what the widgets show now. content and timeStamp
        // change only on save or clean, so unsaved edits are not included.
        Bundle bundle = new Bundle();
        bundle.putString(MemorandumConstant.FLAG_CONTENT, content);//备忘录内容
        bundle.putLong(MemorandumConstant.FLAG_TIMESTAMP, timeStamp);//备忘录时间戳（秒级别）
        bundle.putInt(MemorandumConstant.FLAG_NUMBERING, numbering);//备忘录的编号
        bundle.putBoolean(MemorandumConstant.FLAG_CLEAN, isClean);//是否需要清除当前备忘录

        Intent intent = new Intent();
        intent.putExtras(bundle);
        // The caller receives RESULT_CODE_MEMORANDUM as the result code rather than RESULT_OK.
        setResult(MemorandumConstant.RESULT_CODE_MEMORANDUM, intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClean://清除
                // Order matters here. isCleaning is set before initialUI so the listeners skip
                // isChange, which would otherwise reset isClean and show the save icon. It is
                // cleared once the widgets are refilled.
                isCleaning = true;//正在清除操作
                content = null;//清除内容
                timeStamp = -1;//清除时间戳
                Calendar calendar = Calendar.getInstance();
                memorandumYear = calendar.get(Calendar.YEAR);//获取当天的年
                memorandumMonth = calendar.get(Calendar.MONTH) + 1;//获取当天的月
                memorandumDay = calendar.get(Calendar.DAY_OF_MONTH);
                memorandumHour = calendar.get(Calendar.HOUR_OF_DAY);
                memorandumMinute = calendar.get(Calendar.MINUTE);
                isClean = true;//开始清除议程
                initialUI();
                if (isCleaning)
                    isCleaning = false;//清除结束
                break;
            case R.id.ivBack://返回
                // The result is set before finish so it is delivered when this activity closes.
                setResultToBeforeActivity();
                finish();
                break;
            case R.id.tvTitle://标题
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Moving focus to the title takes it away from the text field.
                        tvTitle.setFocusable(true);//设置可获得焦点
                        tvTitle.requestFocus();//获取焦点
                    }
                });
                break;
            case R.id.ivSave://保存
                // Whitespace-only input trims to empty and is rejected, leaving the save icon
                // visible.
                String tempContent = etContent.getText().toString().trim();
                if (D)
                    Log.d(TAG, "tempContent = " + tempContent);
                if ("".equals(tempContent)) {//内容为空
                    showToast(getResources().getString(R.string.memorandum_content_error));
                    return;
                }
                // Hour and minute are read from the picker only on save. Year, month and day come
                // from the fields set at load, by the dialog or by clean.
                memorandumHour = tpTimeHM.getCurrentHour();
                memorandumMinute = tpTimeHM.getCurrentMinute();
                if (D)
                    Log.d(TAG, "ivSave: memorandumYear + " + memorandumYear + ","
                            + "memorandumMonth = " + memorandumMonth + ","
                            + "memorandumDay = " + memorandumDay + ","
                            + "memorandumHour = " + memorandumHour + ","
                            + "memorandumMinute = " + memorandumMinute);
                Calendar instance = Calendar.getInstance();//获取当前时间
                // Calendar.set with five values keeps the seconds and milliseconds of the moment
                // the instance was created, so picking the current minute yields a time at or
                // before now and is rejected. Example: at 10:30:45, picking 10:30 gives
                // 10:30:45.x, which is at or before now, so the error shows; 10:31 passes.
                instance.set(memorandumYear, memorandumMonth - 1, memorandumDay, memorandumHour, memorandumMinute);//得到设置时间戳
                long current = instance.getTimeInMillis();
                long now = System.currentTimeMillis();//得到当前时间戳
                if (current <= now) {//设置事件无效
                    showToast(getResources().getString(R.string.memorandum_time_error));
                    return;
                }
                // Stored in seconds, the unit the result Bundle and showYMDDialog use. Integer
                // division drops the milliseconds.
                timeStamp = current / 1000;//得到的时间戳为秒级别
                content = tempContent;//内容

                // Save only updates the fields; nothing reaches the caller until back is pressed.
                ivSave.setVisibility(View.GONE);//隐藏
                break;
            case R.id.tvTimeYMD://日期
                // Opening the date dialog counts as an edit, so the save icon shows even if the
                // dialog is cancelled.
                isChange();//表示当前操作为修改操作，而非清除操作
                showYMDDialog();//显示日期选择
                break;
        }

    }

    /**
     * Only the date parts change here. Hour and minute stay with the picker, and timeStamp is
     * recomputed on save.
     */
    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millseconds);
        memorandumYear = calendar.get(Calendar.YEAR);
        memorandumMonth = calendar.get(Calendar.MONTH) + 1;
        memorandumDay = calendar.get(Calendar.DAY_OF_MONTH);
        final String strTime = UtilDate.getStringFromDate(calendar.getTime(), "yyyy-MM-dd");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvTimeYMD.setText(strTime);//设置时间

            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //处理按返回键，需要将数据回传上一级页面
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Only sets the result; the default handling in super.onKeyDown then processes the
            // back key as usual.
            setResultToBeforeActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    private Toast mToast;

    /**
     * 提示消息，复用同一个Toast
     */
    private void showToast(String msg) {
        // One Toast is created lazily and reused, so a new message replaces the text of the one
        // showing instead of queuing another toast.
        if (mToast == null) {
            mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msg);
        }
        mToast.show();
    }

    private void showToast(int msgId) {
        if (mToast == null) {
            mToast = Toast.makeText(this, msgId, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msgId);
        }
        mToast.show();
    }
}
