/*
 * Builds a tab strip over a pager of four fixed fragments, each titled from a parallel array of
 * string ids by position. The log button opens a list dialog built from the debug_log_types string
 * array. The tapped index picks both the log type byte from LOG_TYPES and the label from that same
 * string array, so the resource array and LOG_TYPES must keep the same length and order.
 */
package com.smile.android.wristbanddemo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;
import com.smile.android.wristbanddemo.constant.ConstantParam;
import com.smile.android.wristbanddemo.debugrawdata.WristBpDataFragment;
import com.smile.android.wristbanddemo.debugrawdata.WristHrpDataFragment;
import com.smile.android.wristbanddemo.debugrawdata.WristSleepDataFragment;
import com.smile.android.wristbanddemo.debugrawdata.WristSportDataFragment;
import com.smile.android.wristbanddemo.utility.DebugLogDialog;

import java.io.File;

/**
 * Debug screen: one tab per stored record type (sport, sleep, heart rate, blood pressure), each
 * listing every record in the database, and a button that fetches one of the band's logs.
 */
public class DebugRawDataActivity extends AppCompatActivity {
    /**
     * Indexed by the tapped position in R.array.debug_log_types; a resource array longer than this
     * one would throw ArrayIndexOutOfBoundsException on the extra items.
     */
    private static final byte[] LOG_TYPES = {ApplicationLayer.DEBUG_LOG_TYPE_MODULE_APP,
            ApplicationLayer.DEBUG_LOG_TYPE_MODULE_LOWERSTACK, ApplicationLayer.DEBUG_LOG_TYPE_MODULE_UPSTACK,
            ApplicationLayer.DEBUG_LOG_TYPE_SLEEP_DATA, ApplicationLayer.DEBUG_LOG_TYPE_SPORT_DATA,
            ApplicationLayer.DEBUG_LOG_TYPE_CONFIG_DATA};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_raw_data);

        // Created once per onCreate and returned by getItem; fragments and titles are read at the
        // same position, so their orders must match.
        final Fragment[] fragments = {new WristSportDataFragment(), new WristSleepDataFragment(),
                new WristHrpDataFragment(), new WristBpDataFragment()};
        final int[] titles = {R.string.debug_raw_data_sport, R.string.debug_raw_data_sleep,
                R.string.debug_raw_data_hrp, R.string.debug_raw_data_bp};

        ViewPager viewPager = (ViewPager) findViewById(R.id.vpDebugRawData);
        // FragmentPagerAdapter keeps the fragments it created in the fragment manager, so getItem
        // is called only the first time a position is needed.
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

        // the band's debug log: pick a type, the dialog fetches it into the log folder
        findViewById(R.id.btnDebugLog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(DebugRawDataActivity.this).setTitle(R.string.debug_log_dump)
                        .setItems(R.array.debug_log_types, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Creates the log folder before the dialog runs; the result of
                                // mkdirs is ignored, so an already existing folder is fine.
                                new File(ConstantParam.LOG_SAVE_CACHE).mkdirs();
                                // The type byte and its label are both set before show, so the
                                // dialog knows which log to fetch and what to call it.
                                DebugLogDialog logDialog = DebugLogDialog.createDialog(DebugRawDataActivity.this);
                                logDialog.setLogType(LOG_TYPES[which]);
                                logDialog.setLogTypeString(getResources().getStringArray(R.array.debug_log_types)[which]);
                                logDialog.show();
                            }
                        }).show();
            }
        });
    }
}
