/*
 * Shows the details of one recorded exercise in a swipeable pager, choosing its pages and title
 * from the exercise type passed in the launching intent. onCreate first looks up views in initUI,
 * then init reads the id and type, builds the fragments and adapter and sets the title, then
 * initEvent attaches listeners; init and initEvent both need the views found first. Types 1 and
 * 5–14 get only a statistics page with the tab strip hidden, while types 2–4 get a map page plus a
 * statistics page under two tabs. Each fragment receives the id and type through its own Bundle.
 */
package com.smile.android.wristbanddemo.exercise;

import android.content.Intent;
import android.os.Bundle;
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

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.constants.Constants;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ExerciseDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private static final boolean D = true;
    private static final String TAG = ExerciseDetailActivity.class.getSimpleName();


    //UI
    private ImageView ivDetailBack;
    private TextView tvDetailTitle;
    private ImageView ivDetailShare;
    /**
     * Custom ViewPager whose swiping is switched with setNoScroll from the page-change listener.
     */
    private CusViewpage cvpDetail;
    private TabLayout tbDetail;

    //流程
    private Fragment detailMapFragment;
    private Fragment detailStatisticFragment;
    private ExerciseDetailPageAdapter detailPageAdapter;
    private List<Fragment> tabFragments;
    private long exerciseId;//运动ID
    private int exerciseType;//根据运动类型来显示详情地图运动轨迹

    //数据
    private ExerciseCalculationUtils mCalculationUtils;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_exercise_detail);
        initUI();
        init();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ToastUtils.getInstance().cancelProgressBar();
    }

    /**
     * 初始化View
     */
    private void initUI() {
        ivDetailBack = (ImageView) findViewById(R.id.ivDetailBack);
        tvDetailTitle = (TextView) findViewById(R.id.tvDetailTitle);
        ivDetailShare = (ImageView) findViewById(R.id.ivDetailShare);
        cvpDetail = (CusViewpage) findViewById(R.id.cvpDetail);
        tbDetail = (TabLayout) findViewById(R.id.tbDetail);
    }

    /**
     * 数据初始化
     */
    private void init() {

        //数据加载流程
        //1.获取运动id和类型
        Intent intent = getIntent();
        // The source flag defaults to 2, so an intent without it is read the same way as history;
        // any other value takes the type from HOME_EXERCISE_TYPE instead. Either type read
        // defaults to 2, and the id defaults to -1 when absent.
        int exerciseDataFrom = intent.getIntExtra(Constants.Exercise_DATA_FROM, 2);//是否来自历史详情
        exerciseId = intent.getLongExtra(Constants.EXERCISE_BUNDLE_HISTORY_ID, -1);//运动数据ID
        if (exerciseDataFrom == 2) {
            exerciseType = intent.getIntExtra(Constants.EXERCISE_BUNDLE_HISTORY_TYPE, 2);//运动类型
        } else {
            exerciseType = intent.getIntExtra(Constants.HOME_EXERCISE_TYPE, 2);
        }
        Log.e("xxxxxx", "exerciseId=" + exerciseId);

        //2.创建Fragment列表
        tabFragments = new ArrayList<>();

        mCalculationUtils = ExerciseCalculationUtils.getInstance(this);

        // Read once here, so changing the setting later does not swap the map fragment of a detail
        // screen that is already open.
        int mapEngineValue = SPWristbandConfigInfo.getMapEngineValue(ExerciseDetailActivity.this);

        //3.根据运动类型来加载不同Fragment

        switch (exerciseType) {
            // 无轨迹的运动类型：只显示统计页
            case 1:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                // setBundle builds a fresh Bundle on each call, so every fragment gets its own
                // arguments object.
                detailStatisticFragment = new ExerciseDetailStatisticFragment();
                detailStatisticFragment.setArguments(setBundle());
                tabFragments.add(detailStatisticFragment);
                detailPageAdapter = new ExerciseDetailPageAdapter(getSupportFragmentManager(), tabFragments);
                cvpDetail.setAdapter(detailPageAdapter);
                // With a single page there is nothing to switch between, so the tab strip is
                // hidden.
                tbDetail.setVisibility(View.GONE);
                break;

            // 有轨迹的运动类型：地图页和统计页
            case 2:
            case 3:
            case 4:
                // Any engine value other than the Google one selects the Baidu map fragment.
                if(mapEngineValue == SPWristbandConfigInfo.MAP_ENGINE_VALUE_GOOGLE){
                    detailMapFragment = new ExerciseDetailGoogleFragment();
                    detailMapFragment.setArguments(setBundle());
                }else{
                    detailMapFragment = new ExerciseDetailBaiduFragment();
                    detailMapFragment.setArguments(setBundle());
                }

                detailStatisticFragment = new ExerciseDetailStatisticFragment();
                detailStatisticFragment.setArguments(setBundle());

                // The order fixes page indexes: map at 0 and statistics at 1, which the tab labels
                // and the page-change listener rely on.
                tabFragments.add(detailMapFragment);
                tabFragments.add(detailStatisticFragment);
                detailPageAdapter = new ExerciseDetailPageAdapter(getSupportFragmentManager(), tabFragments);
                cvpDetail.setAdapter(detailPageAdapter);

                tbDetail.addTab(tbDetail.newTab());
                tbDetail.addTab(tbDetail.newTab());
                tbDetail.setupWithViewPager(cvpDetail);

                // setupWithViewPager rebuilds the tabs from the pager's adapter, so the labels are
                // set after it and address the rebuilt tabs by index.
                tbDetail.getTabAt(0).setText(getResources().getString(R.string.run_trajectory));
                tbDetail.getTabAt(1).setText(getResources().getString(R.string.details_header));
                ViewCompat.setElevation(tbDetail, 10);

                break;
            // An unknown type leaves the pager without an adapter and the title as it was in the
            // layout.
            default:
                break;
        }

        // Types 12–14 reuse the run, cycling and climb titles of types 2–4, but only types 2–4 get
        // a map page.
        switch (exerciseType) {
            case 1:
                tvDetailTitle.setText(getResources().getString(R.string.run_title_run_indoor));
                break;
            case 5:
                tvDetailTitle.setText(getResources().getString(R.string.run_title_walk));
                break;
            case 6:
                tvDetailTitle.setText(getResources().getString(R.string.run_title_football));
                break;
            case 7:
                tvDetailTitle.setText(getResources().getString(R.string.run_title_basketball));
                break;
            case 8:
                tvDetailTitle.setText(getResources().getString(R.string.run_title_tennis));
                break;
            case 9:
                tvDetailTitle.setText(getResources().getString(R.string.run_title_badminton));
                break;
            case 10:
                tvDetailTitle.setText(getResources().getString(R.string.run_title_yoga));
                break;
            case 11:
                tvDetailTitle.setText(getResources().getString(R.string.run_title_ball));
                break;
            case 12:
                tvDetailTitle.setText(getResources().getString(R.string.run_title_run));
                break;
            case 13:
                tvDetailTitle.setText(getResources().getString(R.string.run_title_cycling));
                break;
            case 14:
                tvDetailTitle.setText(getResources().getString(R.string.run_title_climb));
                break;

            case 2:
                tvDetailTitle.setText(getResources().getString(R.string.run_title_run));
                break;
            case 3:
                tvDetailTitle.setText(getResources().getString(R.string.run_title_cycling));
                break;
            case 4:
                tvDetailTitle.setText(getResources().getString(R.string.run_title_climb));
                break;

            default:
                break;
        }

    }

    /**
     * 事件初始化
     */
    private void initEvent() {
        ivDetailBack.setOnClickListener(this);
        ivDetailShare.setOnClickListener(this);

        cvpDetail.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting page 0 disables swiping and selecting page 1 re-enables it; in the
                // two-page layout that locks the pager once the map page is selected.
                if (position == 0) {
                    cvpDetail.setNoScroll(true);
                } else if (position == 1) {
                    cvpDetail.setNoScroll(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Packs the current exerciseType and exerciseId into a new Bundle, so it must run only after
     * both have been read from the intent.
     */
    private Bundle setBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.EXERCISE_BUNDLE_HISTORY_TYPE, exerciseType);
        bundle.putLong(Constants.EXERCISE_BUNDLE_HISTORY_ID, exerciseId);
        return bundle;
    }

    @Override
    public void onClick(View v) {
        // The back icon finishes the activity.
        switch (v.getId()) {
            case R.id.ivDetailBack://返回
                finish();
                break;
            default:
                break;
        }
    }

}
