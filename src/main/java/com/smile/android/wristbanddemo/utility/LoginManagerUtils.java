/*
 * Handles the user's login state. A user counts as logged in when a stored user id is non-null.
 * Full logout closes the wristband connection and wipes stored settings and function modules, but
 * keeps the three first-start flags and turns tourist mode off. It then deletes all locally stored
 * sport, sleep, heart-rate, blood-pressure and exercise data and stops the Bmob login listener.
 */
package com.smile.android.wristbanddemo.utility;

import android.content.Context;

import com.smile.android.wristbanddemo.bmob.BmobControlManager;
import com.smile.android.wristbanddemo.constants.Constants;

public class LoginManagerUtils {

    /**
     * 是否已登录
     */
    public static boolean isLogin(Context context) {
        // Any non-null id, including an empty string, counts as logged in.
        if (SPWristbandConfigInfo.getUserId(context) == null) {
            return false;
        }

        return true;
    }


    /**
     * 退出应用逻辑
     */
    public static void doLoginOffPregress(Context context) {
        WristbandManager.getInstance().close();

        // Read before deleteAll wipes them, then written back so first-run screens are not shown
        // again.
        boolean isFirstSplashIn = SPWristbandConfigInfo.getFirstSplashStartFlag(context);
        boolean isFirstAppIn = SPWristbandConfigInfo.getFirstAppStartFlag(context);
        boolean isFirstOtaIn = SPWristbandConfigInfo.getFirstOTAStartFlag(context);
        SPWristbandConfigInfo.deleteAll(context);
        FunctionModuleManager.deleteAll(context);
        SPWristbandConfigInfo.setFirstSplashStartFlag(context, isFirstSplashIn);
        SPWristbandConfigInfo.setFirstAppStartFlag(context, isFirstAppIn);
        SPWristbandConfigInfo.setFirstOtaStartFlag(context, isFirstOtaIn);
        SPWristbandConfigInfo.setTourists(context, false);

        GlobalGreenDAO.getInstance().deleteAllSportData();
        GlobalGreenDAO.getInstance().deleteAllSleepData();
        GlobalGreenDAO.getInstance().deleteAllHrpData();
        GlobalGreenDAO.getInstance().deleteAllBpData();
        // In-memory lists are cleared along with their database tables.
        Constants.nowHrpData.clear();
        Constants.nowBpData.clear();

        GlobalGreenDAO.getInstance().deleteAllExerciseStatisticData();
        GlobalGreenDAO.getInstance().deleteAllExercisePointData();
        GlobalGreenDAO.getInstance().deleteAllExerciseSportInfoData();
        GlobalGreenDAO.getInstance().deleteAllExerciseHrpData();

        BmobControlManager.getInstance().stopLoginListen();
    }

    /**
     * Stops only the login listener and leaves the connection and local data untouched.
     */
    public static void doLoginOffPregressDifferent(Context context) {
        BmobControlManager.getInstance().stopLoginListen();
    }
}
