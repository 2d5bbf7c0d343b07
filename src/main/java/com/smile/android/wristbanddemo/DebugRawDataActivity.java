package com.smile.android.wristbanddemo;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.smile.android.wristbanddemo.debugrawdata.WristBpDataFragment;
import com.smile.android.wristbanddemo.debugrawdata.WristHrpDataFragment;
import com.smile.android.wristbanddemo.debugrawdata.WristSleepDataFragment;
import com.smile.android.wristbanddemo.debugrawdata.WristSportDataFragment;

/**
 * Debug screen: one tab per stored record type (sport, sleep, heart rate, blood pressure), each
 * listing every record in the database.
 */
public class DebugRawDataActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_raw_data);

        final Fragment[] fragments = {new WristSportDataFragment(), new WristSleepDataFragment(),
                new WristHrpDataFragment(), new WristBpDataFragment()};
        final int[] titles = {R.string.debug_raw_data_sport, R.string.debug_raw_data_sleep,
                R.string.debug_raw_data_hrp, R.string.debug_raw_data_bp};

        ViewPager viewPager = (ViewPager) findViewById(R.id.vpDebugRawData);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tlDebugRawData);
        tabLayout.setupWithViewPager(viewPager);
    }
}
