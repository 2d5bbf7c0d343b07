/*
 * Watches screen-on and screen-off events and, while the screen stays on, sends put-down-the-phone
 * instructions to the wristband at rising levels. A main-thread Handler runs a chain of three
 * stage tasks, each posted after the configured interval. Each stage sends its level (1, 2 or 3)
 * to WristbandManager on a new thread and schedules the next stage, and the third stage schedules
 * itself again. Boolean flags mirror which tasks are posted, so startTimer never posts a task
 * twice, and stopTimer clears every post and flag together. A screen-off lasting one minute
 * cancels the chain, and if the control switch is off, any screen event stops the service.
 */
package com.smile.android.wristbanddemo;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.UtilScreenOn;
import com.smile.android.wristbanddemo.utility.WristbandManager;

public class SettingPutDownThePhoneService extends Service implements UtilScreenOn.ScreenStateListener {

    private static final boolean D = true;
    private static final String TAG = "SettingPutDownThePhoneService";

    private WristbandManager mWristbandManager;
    /**
     * Delay in milliseconds used by all three stages.
     */
    private int putDownThePhoneInterval;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        // Returning null means nothing can bind, so the service only runs through start requests.
        return null;
    }

    @Override
    public void onCreate() {
        Log.e(TAG, "onCreate");
        // The interval is read here, in minutes, and stored in milliseconds. For example, 5
        // minutes gives 5 * 60 * 1000 = 300000 ms.
        init();
        super.onCreate();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand");
        if (UtilScreenOn.getInstance(this).isScreenOn()) {
            // With no stage pending, the chain starts fresh. With a stage pending, it restarts
            // only when the stored interval has changed, so repeated start requests don't reset
            // the countdown.
            if (!isFirstScreenOnTaskRunning && !isSecondScreenOnTaskRunning && !isThirdScreenOnTaskRunning) {
                startTimer(FIRST_SCREEN_ON_TASK_ID);
            } else {
                int putDownThePhoneIntervalCurrent = SPWristbandConfigInfo.getPutDownThePhoneInterval(this) * 60 * 1000;
                // Compares the stored setting with the value in use. On a mismatch, the new value is
                // taken and the whole chain restarts from the first stage.
                if (putDownThePhoneInterval != putDownThePhoneIntervalCurrent) {
                    putDownThePhoneInterval = putDownThePhoneIntervalCurrent;
                    stopTimer();
                    startTimer(FIRST_SCREEN_ON_TASK_ID);
                }
            }
        } else {
            // A start request while the screen is off cancels every pending task and clears every
            // flag.
            stopTimer();
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        super.onDestroy();
        close();
    }

    /**
     * Must run before any timer is posted, since the stage delays read putDownThePhoneInterval and
     * the stage tasks call mWristbandManager.
     */
    public void init() {
        putDownThePhoneInterval = SPWristbandConfigInfo.getPutDownThePhoneInterval(this) * 60 * 1000;
        mWristbandManager = WristbandManager.getInstance();
        open();
    }

    public void open() {
        registScreenOn();
    }

    public void close() {
        unRegistScreenOn();
    }

    private void registScreenOn() {
        Log.e(TAG, "registScreenOn");
        // Registers this service as the listener, so onScreenOn and onScreenOff start being
        // called.
        UtilScreenOn.getInstance(this).requestScreenStateUpdate(this);
    }

    private void unRegistScreenOn() {
        Log.e(TAG, "unRegistScreenOn");
        // Timers are cleared before unregistering, so no stage fires after the service closes.
        stopTimer();
        UtilScreenOn.getInstance(this).stopScreenStateUpdate();
    }

    /**
     * IDs passed to startTimer to choose which task to post.
     */
    private final int SCREEN_OFF_TASK_ID = 0x00;
    private final int FIRST_SCREEN_ON_TASK_ID = 0x01;
    private final int SECOND_SCREEN_ON_TASK_ID = 0x02;
    private final int THIRD_SCREEN_ON_TASK_ID = 0x03;

    /**
     * Posts the chosen task only if its flag is clear, then sets the flag, so a repeat call with
     * the same id keeps one pending post. With a 5-minute setting, the first stage fires 300000 ms
     * after it is posted.
     */
    public void startTimer(int id) {
        Log.e(TAG, "startTimer,id:" + id);
        switch (id) {
            case SCREEN_OFF_TASK_ID:
                if (!isScreenOffTaskRunning) {
                    mScreenHandler.postDelayed(mScreenOffTask, 1 * 60 * 1000);
                    isScreenOffTaskRunning = true;
                }
                break;
            case FIRST_SCREEN_ON_TASK_ID:
                if (!isFirstScreenOnTaskRunning) {
                    mScreenHandler.postDelayed(mFirstScreenOnTask, putDownThePhoneInterval);
                    isFirstScreenOnTaskRunning = true;
                }
                break;
            case SECOND_SCREEN_ON_TASK_ID:
                if (!isSecondScreenOnTaskRunning) {
                    mScreenHandler.postDelayed(mSecondScreenOnTask, putDownThePhoneInterval);
                    isSecondScreenOnTaskRunning = true;
                }
                break;
            case THIRD_SCREEN_ON_TASK_ID:
                if (!isThirdScreenOnTaskRunning) {
                    mScreenHandler.postDelayed(mThirdScreenOnTask, putDownThePhoneInterval);
                    isThirdScreenOnTaskRunning = true;
                }
                break;
            // Any unknown id is treated like SCREEN_OFF_TASK_ID.
            default:
                if (!isScreenOffTaskRunning) {
                    mScreenHandler.postDelayed(mScreenOffTask, 1 * 60 * 1000);
                    isScreenOffTaskRunning = true;
                }
                break;
        }
    }

    public void stopTimer() {
        Log.e(TAG, "stopTimer");
        mScreenHandler.removeCallbacks(mScreenOffTask);
        mScreenHandler.removeCallbacks(mFirstScreenOnTask);
        mScreenHandler.removeCallbacks(mSecondScreenOnTask);
        mScreenHandler.removeCallbacks(mThirdScreenOnTask);
        isScreenOffTaskRunning = false;
        isFirstScreenOnTaskRunning = false;
        isSecondScreenOnTaskRunning = false;
        isThirdScreenOnTaskRunning = false;
    }

    @Override
    public void onUserPresent() {
    }

    @Override
    public void onScreenOn() {
        if(SPWristbandConfigInfo.getControlSwitchPutDownThePhone(this)) {
            Log.e(TAG, "onScreenOn");
            // If the screen comes back on within the minute, the timeout is cancelled and the
            // stage chain carries on where it was.
            mScreenHandler.removeCallbacks(mScreenOffTask);
            isScreenOffTaskRunning = false;
            if (!isFirstScreenOnTaskRunning && !isSecondScreenOnTaskRunning && !isThirdScreenOnTaskRunning) {
                startTimer(FIRST_SCREEN_ON_TASK_ID);
            }
        }else{
            // Switch off: the service stops itself, and onDestroy then unregisters the listener.
            stopSelf();
        }
    }

    @Override
    public void onScreenOff() {
        if(SPWristbandConfigInfo.getControlSwitchPutDownThePhone(this)) {
            Log.e(TAG, "onScreenOff");
            // Only the first screen-off in a row posts the timeout, so repeated screen-off events
            // don't push it back.
            if (!isScreenOffTaskRunning) {
                startTimer(SCREEN_OFF_TASK_ID);
            }
        }else{
            stopSelf();
        }
    }

    private boolean isFirstScreenOnTaskRunning = false;
    private boolean isSecondScreenOnTaskRunning = false;
    private boolean isThirdScreenOnTaskRunning = false;
    private boolean isScreenOffTaskRunning = false;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the service, so every
     * task and flag change runs on that thread.
     */
    Handler mScreenHandler = new Handler();
    Runnable mScreenOffTask = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG, "长灭屏时间到");
            // After one minute of screen-off, all stages are cancelled, so the next screen-on
            // starts again from level 1.
            stopTimer();
        }
    };
    Runnable mFirstScreenOnTask = new Runnable() {
        @Override
        public void run() {
            mScreenHandler.removeCallbacks(mFirstScreenOnTask);
            isFirstScreenOnTaskRunning = false;
            // The wristband call runs on its own thread, so it doesn't block the handler's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mWristbandManager.setPutDownThePhoneInstructions((byte) 0x01);
                }
            }).start();
            startTimer(SECOND_SCREEN_ON_TASK_ID);
        }
    };
    Runnable mSecondScreenOnTask = new Runnable() {
        @Override
        public void run() {
            mScreenHandler.removeCallbacks(mSecondScreenOnTask);
            isSecondScreenOnTaskRunning = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mWristbandManager.setPutDownThePhoneInstructions((byte) 0x02);
                }
            }).start();
            startTimer(THIRD_SCREEN_ON_TASK_ID);
        }
    };
    Runnable mThirdScreenOnTask = new Runnable() {
        @Override
        public void run() {
            mScreenHandler.removeCallbacks(mThirdScreenOnTask);
            // The flag must be cleared first, or the startTimer call below would skip posting this
            // task again.
            isThirdScreenOnTaskRunning = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mWristbandManager.setPutDownThePhoneInstructions((byte) 0x03);
                }
            }).start();
            // The third stage reposts itself, so level 3 repeats each interval until stopTimer
            // runs. With a 5-minute setting, levels 1, 2 and 3 are sent at 5, 10 and 15 minutes,
            // then level 3 again at 20, 25 and so on.
            startTimer(THIRD_SCREEN_ON_TASK_ID);
        }
    };
}
