/*
 * Checks SPWristbandConfigInfo round trips: setters and getters spelled differently share one key.
 * deleteAll clears the user id and per-address values and puts the OTA flag back to its default
 * true. SPUtils keeps the value's type and falls back to the given default.
 */
package com.smile.android.wristbanddemo.utility;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SPWristbandConfigInfoTest {

    @Test
    public void valuesReadBackUnderTheNamesTheCodeUsesUntilDeleteAll() {
        Context context = RuntimeEnvironment.getApplication();
        // written and read under two spellings: one key each
        SPWristbandConfigInfo.setAGPSUpdateTime(context, 1530006428);
        assertEquals(1530006428, SPWristbandConfigInfo.getAgpsUpdateTime(context));
        // Before any write the OTA flag reads true.
        assertTrue(SPWristbandConfigInfo.getFirstOTAStartFlag(context));
        SPWristbandConfigInfo.setFirstOtaStartFlag(context, false);
        assertFalse(SPWristbandConfigInfo.getFirstOTAStartFlag(context));

        SPWristbandConfigInfo.setUserId(context, "13800000000");
        SPWristbandConfigInfo.setControlSwitchWristBandTimeFormat(context, (byte) 1);
        SPWristbandConfigInfo.setInfoKeyValue(context, "AA:BB:CC:DD:EE:FF", "Band");
        assertEquals("13800000000", SPWristbandConfigInfo.getUserId(context));
        assertEquals(1, SPWristbandConfigInfo.getControlSwitchWristBandTimeFormat(context));
        assertEquals("Band", SPWristbandConfigInfo.getInfoKeyValue(context, "AA:BB:CC:DD:EE:FF"));

        SPWristbandConfigInfo.deleteAll(context);
        assertNull(SPWristbandConfigInfo.getUserId(context));
        assertNull(SPWristbandConfigInfo.getInfoKeyValue(context, "AA:BB:CC:DD:EE:FF"));
        // After deleteAll the OTA flag reads its default again.
        assertTrue(SPWristbandConfigInfo.getFirstOTAStartFlag(context));

        // the generic helper keeps the type of the value
        SPUtils.putValue(context, "MenstrualContinueDays", 5);
        SPUtils.putValue(context, "policyAgreeKey", true);
        assertEquals(5, (int) SPUtils.getValue(context, "MenstrualContinueDays", 7));
        assertTrue((Boolean) SPUtils.getValue(context, "policyAgreeKey", false));
        // The key was never written, so the default passed in comes back.
        assertEquals("2018-05-28", SPUtils.getValue(context, "MenstrualStartDate", "2018-05-28"));
    }
}
