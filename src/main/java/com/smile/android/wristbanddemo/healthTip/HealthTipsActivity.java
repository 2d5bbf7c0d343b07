/*
 * Builds a tabbed health-tips screen whose pages depend on which modules the band reports.
 * onCreate reads the requested data type from the intent, initUI creates one fragment per module
 * that FunctionModuleManager reports present, in sport, sleep, heart-rate, blood-pressure order,
 * binds them to the ViewPager through MyFragmentPagerAdapter and titles each tab, then
 * selectFragment jumps to a page. initUI also registers a FunctionModuleAnalysis control whose
 * callbacks post messages to mHandle. mHandle edits the tabFragments list, notifies the adapter
 * and rebuilds the tabs with setTabs. onDestroy passes the same control to removeControl, undoing
 * the registration made in initUI.
 */
package com.smile.android.wristbanddemo.healthTip;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.smile.android.wristbanddemo.MyFragmentPagerAdapter;
import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.constants.Constants;
import com.smile.android.wristbanddemo.utility.FunctionModuleAnalysis;
import com.smile.android.wristbanddemo.utility.FunctionModuleManager;

import java.util.ArrayList;
import java.util.List;

/**
 * * 显示健康贴士分页面
 */

public class HealthTipsActivity extends AppCompatActivity {
    private static final boolean D = true;
    private static final String TAG = "HealthTipsActivity";
    private TextView tvHealthTipsTitle;
    private ImageView ivBackHealthTips;
    private ViewPager vpHealthTips;
    private TabLayout tbHealthTips;
    private List<Fragment> tabFragments;
    private MyFragmentPagerAdapter healthTipspagerAdapter;
    private Fragment healthTipsSportFragment;
    private Fragment healthTipsSleepFragment;
    private Fragment healthTipsHrpFragment;
    private Fragment healthTipsBpFragment;
    /**
     * Tab titles by fixed index: 0 step, 1 sleep, 2 heart rate, 3 blood pressure; getTabTitle
     * reads these indices, so the add order in initUI must stay the same.
     */
    private List<String> healthTipsStringList = new ArrayList<>();
    int dataType;
    //获取模块分析的对象
    private FunctionModuleAnalysis functionModuleAnalysis = FunctionModuleAnalysis.getInstance();
    /**
     * Kept in a field so onDestroy can hand the very instance registered in initUI to
     * removeControl.
     */
    private FunctionModuleAnalysis.Control moduleControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //将标题栏隐藏
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window feature request above has to come before setContentView, which is why the
        // layout is set only after it.
        setContentView(R.layout.activity_health_tips);
        // When the starting intent carries no data type, the sport page is the default.
        dataType = getIntent().getIntExtra(Constants.HEALTH_TIPS_DATA_TYPE, Constants.HEALTH_TIPS_DATA_SPORT);
        initUI();
        // Must run after initUI, because vpHealthTips is only looked up there.
        selectFragment(dataType);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        functionModuleAnalysis.removeControl(moduleControl);
    }

    private void initUI() {
        tvHealthTipsTitle = (TextView) findViewById(R.id.tvHealthTipsTitle);
        tvHealthTipsTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvHealthTipsTitle.setFocusable(true);
                tvHealthTipsTitle.requestFocus();

            }
        });

        ivBackHealthTips = (ImageView) findViewById(R.id.ivBackHealthTips);
        ivBackHealthTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //进行tab的添加
        tabFragments = new ArrayList<>();
        // Each check adds at most one fragment, so the list holds zero to four pages in sport,
        // sleep, heart-rate, blood-pressure order; a fragment field stays null when its module is
        // absent, which mHandle later checks before creating one.
        if (FunctionModuleManager.getSportModule(this)
                == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS) {   //有运动功能才创建该界面
            healthTipsSportFragment = new HealthTipsSportFragment();
            tabFragments.add(healthTipsSportFragment);
        } else {
            if (D) Log.d(TAG, "无记步");
        }

        if (FunctionModuleManager.getSleepModule(this)
                == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS) {   //有睡眠功能才创建该界面
            healthTipsSleepFragment = new HealthTipsSleepFragment();
            tabFragments.add(healthTipsSleepFragment);

        } else {
            if (D) Log.d(TAG, "无睡眠");
        }

        if (FunctionModuleManager.getHrpModule(this)
                == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS) {   //有心率功能才创建该界面
            healthTipsHrpFragment = new HealthTipsHrpFragment();
            tabFragments.add(healthTipsHrpFragment);
        } else {
            Log.e(TAG, "无心率");
        }

        if (FunctionModuleManager.getBpModule(this)
                == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS) {   //有血压功能才创建该界面
            healthTipsBpFragment = new HealthTipsBpFragment();
            tabFragments.add(healthTipsBpFragment);
        } else {
            Log.e(TAG, "无血压");
        }
        vpHealthTips = (ViewPager) findViewById(R.id.vpHealthTips);
        // mHandle later edits tabFragments and then calls notifyDataSetChanged on this adapter, so
        // the pager follows the list's current contents.
        healthTipspagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager()
                , tabFragments);
        vpHealthTips.setAdapter(healthTipspagerAdapter);
        tbHealthTips = (TabLayout) findViewById(R.id.tbHealthTips);
        // One empty tab per page is added before setupWithViewPager; the titles are filled in
        // further down, once healthTipsStringList exists.
        for (int i = 0; i < tabFragments.size(); i++) {
            tbHealthTips.addTab(tbHealthTips.newTab());
        }

        tbHealthTips.setupWithViewPager(vpHealthTips);

        //将其受控模块集合整理好
        healthTipsStringList.add(getResources().getString(R.string.step_title));
        healthTipsStringList.add(getResources().getString(R.string.sleep_title));
        healthTipsStringList.add(getResources().getString(R.string.heart_title));
        healthTipsStringList.add(getResources().getString(R.string.bp_title));

        // Titles are chosen by which fragment sits at each position, not by position; with sleep
        // absent, tab 1 holds the heart-rate fragment and so gets the index 2 title.
        for (int i = 0; i < tabFragments.size(); i++) {
            tbHealthTips.getTabAt(i).setText(getTabTitle(tabFragments.get(i)));
        }

        //设置z轴的高度
        ViewCompat.setElevation(tbHealthTips,10);

        //添加健康手环模块的分析代码
        functionModuleAnalysis.setControl(moduleControl = functionModuleAnalysis.new Control() {
            @Override
            public void hasNull() {
                super.hasNull();
                // Each callback only posts a message; the list and tab changes happen in mHandle:
                // 0 when neither heart rate nor blood pressure is present, 1 for heart rate only,
                // 2 for both.
                mHandle.sendEmptyMessage(0);
            }

            @Override
            public void hasHrp() {
                super.hasHrp();
                mHandle.sendEmptyMessage(1);
            }

            @Override
            public void hasHrpBp() {
                super.hasHrpBp();
                mHandle.sendEmptyMessage(2);
            }
        });
    }

    /**
     * Chooses a page by fixed position: sport 0, sleep 1, heart rate 2, blood pressure 3; a type
     * matching no case leaves the pager on its current page.
     */
    private void selectFragment(int dataType) {
        switch (dataType) {
            case Constants.HEALTH_TIPS_DATA_SPORT:
                vpHealthTips.setCurrentItem(0);
                break;
            case Constants.HEALTH_TIPS_DATA_SLEEP:
                vpHealthTips.setCurrentItem(1);
                break;
            case Constants.HEALTH_TIPS_DATA_HRP:
                vpHealthTips.setCurrentItem(2);
                break;
            case Constants.HEALTH_TIPS_DATA_BP:
                vpHealthTips.setCurrentItem(3);
                break;
        }
    }

    //创建handle来更新ui
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each case first edits tabFragments, then notifies the adapter, then rebuilds the tab
            // strip from the edited list.
            switch (msg.what) {
                case 0:
                    Log.e("moop", "WristbandHomePageFragment,hasNull");
                    // List.remove returns false and changes nothing when the fragment is null or
                    // not in the list, so this works whether or not initUI added these pages.
                    tabFragments.remove(healthTipsHrpFragment);
                    tabFragments.remove(healthTipsBpFragment);
                    healthTipspagerAdapter.notifyDataSetChanged();
                    setTabs(tabFragments);
                    break;
                case 1:
                    Log.e("moop", "WristbandHomePageFragment,hasHrp");
                    if (tabFragments.contains(healthTipsHrpFragment))
                        tabFragments.remove(healthTipsHrpFragment);
                    if (tabFragments.contains(healthTipsBpFragment))
                        tabFragments.remove(healthTipsBpFragment);
                    // Removing and re-adding the heart-rate page puts it after sport and sleep; it
                    // is created here if initUI skipped it because the module was absent at start.
                    if (healthTipsHrpFragment == null) healthTipsHrpFragment = new HealthTipsHrpFragment();
                    tabFragments.add(healthTipsHrpFragment);
                    healthTipspagerAdapter.notifyDataSetChanged();
                    setTabs(tabFragments);
                    break;
                case 2:
                    Log.e("moop", "WristbandHomePageFragment,hasHrpBp");
                    if (tabFragments.contains(healthTipsHrpFragment))
                        tabFragments.remove(healthTipsHrpFragment);
                    if (tabFragments.contains(healthTipsBpFragment))
                        tabFragments.remove(healthTipsBpFragment);
                    if (healthTipsHrpFragment == null) healthTipsHrpFragment = new HealthTipsHrpFragment();
                    if (healthTipsBpFragment == null) healthTipsBpFragment = new HealthTipsBpFragment();
                    // Appended in heart-rate then blood-pressure order, matching initUI; e.g. with
                    // only sport present before, the list becomes sport, heart rate, blood
                    // pressure.
                    tabFragments.add(healthTipsHrpFragment);
                    tabFragments.add(healthTipsBpFragment);
                    healthTipspagerAdapter.notifyDataSetChanged();
                    setTabs(tabFragments);
                    break;
            }
        }
    };

    /**
     * 给tablayout按照从新设置
     *
     * @param setFragments 当前显示的页面集合
     */
    private void setTabs(List<Fragment> setFragments) {
        // Clears every tab, adds one blank tab per fragment, then titles each by identity; after
        // message 2 on a sport-only list, three tabs get the step, heart and blood-pressure
        // titles.
        tbHealthTips.removeAllTabs();
        for (int i = 0; i < setFragments.size(); i++) {
            tbHealthTips.addTab(tbHealthTips.newTab());
        }
        for (int j = 0; j < setFragments.size(); j++) {
            tbHealthTips.getTabAt(j).setText(getTabTitle(setFragments.get(j)));
        }
    }

    /**
     * 返回该页面对应的标题
     */
    private String getTabTitle(Fragment fragment) {
        // Compared by reference against the four fragment fields; any fragment that is not the
        // sport, sleep or heart-rate instance gets the index 3 title.
        if (fragment == healthTipsSportFragment) return healthTipsStringList.get(0);
        if (fragment == healthTipsSleepFragment) return healthTipsStringList.get(1);
        if (fragment == healthTipsHrpFragment) return healthTipsStringList.get(2);
        return healthTipsStringList.get(3);
    }
}
