/*
 * onCreate reads today's date, then picks a mode from the DETAIL_MODE extra, falling back to sport
 * when the extra is absent or unknown. The heart rate, blood pressure and exercise modes add three
 * fragments and their tab titles through addPage. Sport and sleep instead fill a layout section
 * straight from the database and leave the page list empty, which hides the pager and tabs. The
 * date line stays visible only in those two unpaged modes.
 */
package com.smile.android.wristbanddemo;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.smile.android.wristbanddemo.bloodPressure.WristbandDetailDayFragmentBp;
import com.smile.android.wristbanddemo.bloodPressure.WristbandDetailMonthFragmentBp;
import com.smile.android.wristbanddemo.bloodPressure.WristbandDetailWeekFragmentBp;
import com.smile.android.wristbanddemo.exercise.ExerciseHistoryAllFragment;
import com.smile.android.wristbanddemo.exercise.ExerciseHistoryMonthFragment;
import com.smile.android.wristbanddemo.exercise.ExerciseHistoryWeekFragment;
import com.smile.android.wristbanddemo.greendao.bean.SleepData;
import com.smile.android.wristbanddemo.greendao.bean.SportData;
import com.smile.android.wristbanddemo.hrp.WristbandDetailDayFragmentHrp;
import com.smile.android.wristbanddemo.hrp.WristbandDetailMonthFragmentHrp;
import com.smile.android.wristbanddemo.hrp.WristbandDetailWeekFragmentHrp;
import com.smile.android.wristbanddemo.sleep.SleepLineUiManagerSpec;
import com.smile.android.wristbanddemo.sleep.SleepSubData;
import com.smile.android.wristbanddemo.sport.SportLineUiManager;
import com.smile.android.wristbanddemo.sport.SportSubData;
import com.smile.android.wristbanddemo.sport.WristbandHomeFragmentSport;
import com.smile.android.wristbanddemo.utility.DensityUtils;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.WristbandCalculator;
import com.smile.android.wristbanddemo.view.SleepChart;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.view.LineChartView;

/**
 * Detail screen opened from the report cards (extra DETAIL_MODE). Heart rate, blood pressure and
 * exercise get their day/week/month (exercise: week/month/all) pages, each given today's date in
 * the DATE_YEAR/DATE_MONTH/DATE_DAY arguments. Sport and sleep, which have no pages of their own,
 * show today's chart and totals here.
 */
public class DetailActivity extends AppCompatActivity {
    /**
     * The mode values below are matched in a switch; any other value, or a missing extra, falls
     * through to the sport view.
     */
    public static final String EXTRAS_DETAIL_MODE = "DETAIL_MODE";
    public static final int DETAIL_MODE_SPORT = 257;
    public static final int DETAIL_MODE_SLEEP = 513;
    public static final int DETAIL_MODE_HRP = 1025;
    public static final int DETAIL_MODE_BP = 2049;
    public static final int DETAIL_MODE_EXERCISE = 4097;

    /**
     * Today's date with a 1-based month, read once in onCreate and passed to every page and
     * database query.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January arrives as 0 and is stored here as 1.
        mMonth = calendar.get(Calendar.MONTH) + 1;
        mDay = calendar.get(Calendar.DATE);

        ImageView ivDetailBack = (ImageView) findViewById(R.id.ivDetailBack);
        ivDetailBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvDetailTitle = (TextView) findViewById(R.id.tvDetailTitle);
        ((TextView) findViewById(R.id.tvDetailDate)).setText(getString(R.string.date_value, mYear, mMonth, mDay));

        List<Fragment> pages = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // Sleep and sport leave pages empty; each of the other three cases adds exactly three
        // pages.
        switch (getIntent().getIntExtra(EXTRAS_DETAIL_MODE, DETAIL_MODE_SPORT)) {
            case DETAIL_MODE_SLEEP:
                tvDetailTitle.setText(R.string.sleep_title);
                showSleepDay();
                break;
            case DETAIL_MODE_HRP:
                tvDetailTitle.setText(R.string.heart_title);
                addPage(pages, titles, new WristbandDetailDayFragmentHrp(), R.string.detail_day);
                addPage(pages, titles, new WristbandDetailWeekFragmentHrp(), R.string.detail_week);
                addPage(pages, titles, new WristbandDetailMonthFragmentHrp(), R.string.detail_month);
                break;
            case DETAIL_MODE_BP:
                tvDetailTitle.setText(R.string.bp_title);
                addPage(pages, titles, new WristbandDetailDayFragmentBp(), R.string.detail_day);
                addPage(pages, titles, new WristbandDetailWeekFragmentBp(), R.string.detail_week);
                addPage(pages, titles, new WristbandDetailMonthFragmentBp(), R.string.detail_month);
                break;
            case DETAIL_MODE_EXERCISE:
                tvDetailTitle.setText(R.string.detail_exercise_title);
                addPage(pages, titles, new ExerciseHistoryWeekFragment(), R.string.detail_week);
                addPage(pages, titles, new ExerciseHistoryMonthFragment(), R.string.detail_month);
                addPage(pages, titles, new ExerciseHistoryAllFragment(), R.string.detail_all);
                break;
            default:
                tvDetailTitle.setText(R.string.step_title);
                showSportDay();
                break;
        }

        ViewPager vpDetail = (ViewPager) findViewById(R.id.vpDetail);
        TabLayout tbDetail = (TabLayout) findViewById(R.id.tbDetail);
        // An empty list means sport or sleep mode: the pager and tabs are hidden, the date line
        // stays, and onCreate ends here.
        if (pages.isEmpty()) {
            vpDetail.setVisibility(View.GONE);
            tbDetail.setVisibility(View.GONE);
            return;
        }
        // Paged modes hide the date line, since each page gets the date through its arguments
        // instead.
        findViewById(R.id.tvDetailDate).setVisibility(View.GONE);
        vpDetail.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), pages));
        // setupWithViewPager builds the tabs from the adapter. The loop then overwrites their text
        // from titles, which addPage keeps index-aligned with pages.
        tbDetail.setupWithViewPager(vpDetail);
        for (int i = 0; i < titles.size(); i++) {
            tbDetail.getTabAt(i).setText(titles.get(i));
        }
    }

    /**
     * Every page gets the same year, month and day under HomeReportFragment's keys. Its title goes
     * in at the same index, which keeps the two lists aligned.
     */
    private void addPage(List<Fragment> pages, List<String> titles, Fragment page, int titleId) {
        Bundle arguments = new Bundle();
        arguments.putInt(HomeReportFragment.EXTRAS_DATE_YEAR, mYear);
        arguments.putInt(HomeReportFragment.EXTRAS_DATE_MONTH, mMonth);
        arguments.putInt(HomeReportFragment.EXTRAS_DATE_DAY, mDay);
        page.setArguments(arguments);
        pages.add(page);
        titles.add(getString(titleId));
    }

    /**
     * Loads today's sport records without calibration and sums them. A null summary, meaning
     * nothing to sum, gives the empty chart and zero totals.
     */
    private void showSportDay() {
        findViewById(R.id.llDetailSport).setVisibility(View.VISIBLE);
        List<SportData> sports = GlobalGreenDAO.getInstance().loadSportDataByDateNotWithCalibration(mYear, mMonth, mDay);
        SportSubData subData = WristbandCalculator.sumOfSportDataByDate(mYear, mMonth, mDay, sports);
        LineChartView lcvDetailSport = (LineChartView) findViewById(R.id.lcvDetailSport);
        TextView tvDetailSportSteps = (TextView) findViewById(R.id.tvDetailSportSteps);
        TextView tvDetailSportDistance = (TextView) findViewById(R.id.tvDetailSportDistance);
        TextView tvDetailSportCalories = (TextView) findViewById(R.id.tvDetailSportCalories);
        // Replacing a null summary with zeros lets the three text lines below run in both
        // branches.
        if (subData == null) {
            lcvDetailSport.setLineChartData(SportLineUiManager.getEmptySportStepLineData());
            subData = new SportSubData(0, 0, 0, 0);
        } else {
            lcvDetailSport.setLineChartData(new SportLineUiManager(sports).getSportStepLineData());
        }
        tvDetailSportSteps.setText(getString(R.string.detail_steps_value, subData.getStepCount()));
        tvDetailSportDistance.setText(WristbandHomeFragmentSport.distanceText(this, subData.getDistance()));
        // The stored calorie total is divided by 1000 before formatting; for example 85000 becomes
        // 85.0.
        tvDetailSportCalories.setText(getString(R.string.sport_calorie_value, subData.getCalory() / 1000f));
    }

    /**
     * Loads today's sleep records. The summary and the chart manager both receive the same list
     * and date, so the chart and the totals agree.
     */
    private void showSleepDay() {
        findViewById(R.id.llDetailSleep).setVisibility(View.VISIBLE);
        List<SleepData> sleeps = GlobalGreenDAO.getInstance().loadSleepDataByDateSpec(mYear, mMonth, mDay);
        // The totals below are split into hours and minutes with /60 and %60; for example 455
        // gives 7 and 35.
        SleepSubData subData = WristbandCalculator.sumOfSleepDataByDateSpecNoErrorCheckWithErrorFilter(mYear, mMonth, mDay, sleeps);
        SleepLineUiManagerSpec uiManager = new SleepLineUiManagerSpec(mYear, mMonth, mDay, sleeps);
        uiManager.setSleepModeDisplayColorDeep(getResources().getColor(R.color.sleep_deep));
        uiManager.setSleepModeDisplayColorLight(getResources().getColor(R.color.sleep_light));
        uiManager.setSleepModeDisplayColorAwake(getResources().getColor(R.color.sleep_active));
        SleepChart scDetailSleep = (SleepChart) findViewById(R.id.scDetailSleep);
        // Axis range, label size and data are all set before startChart draws the chart.
        scDetailSleep.setyMaxValue(11);
        scDetailSleep.setyMinValue(0);
        scDetailSleep.setBottomTextSize(DensityUtils.sp2px(this, 12));
        scDetailSleep.setData(uiManager.getSpecialSleepNewUIDataNoErrorCheckWithErrorFilter());
        scDetailSleep.startChart();
        ((TextView) findViewById(R.id.tvDetailSleepTotal)).setText(getString(R.string.detail_sleep_total_value,
                subData.getTotalSleepTime() / 60, subData.getTotalSleepTime() % 60));
        ((TextView) findViewById(R.id.tvDetailSleepDeep)).setText(getString(R.string.detail_sleep_deep_value,
                subData.getDeepSleepTime() / 60, subData.getDeepSleepTime() % 60));
        ((TextView) findViewById(R.id.tvDetailSleepLight)).setText(getString(R.string.detail_sleep_light_value,
                subData.getLightSleepTime() / 60, subData.getLightSleepTime() % 60));
    }
}
