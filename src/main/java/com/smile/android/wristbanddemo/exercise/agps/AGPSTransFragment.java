/*
 * Shows a non-cancellable dialog that drives one AGPS update: it starts the Baidu location client
 * and, once enough positioned fixes arrive, asks AGPSManager to download assistance data for that
 * position. AGPSManager then reports progress through agpsStateCallBack; a successful download
 * starts transmitData on a worker thread, and each later stage updates curStage and the status
 * text on the UI thread. Success, error or a lost connection dismiss the dialog, and onDismiss
 * hands the last curStage to the caller's AgpsTransCallback. Create it through getInstance so the
 * static context used for saving the update time is set.
 */
package com.smile.android.wristbanddemo.exercise.agps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.UtilDate;

public class AGPSTransFragment extends DialogFragment {

    private final String TAG = AGPSTransFragment.class.getSimpleName();
    private final boolean D = true;

    /**
     * Static, so it is shared by every instance and holds whatever context the latest getInstance
     * call passed; the success branch and showToast read it.
     */
    private static Context mContext;
    private Toast mToast = null;

    private AgpsTransCallback agpsTransCallback = null;


    private ProgressBar pbAgpsProgress;
    private TextView tvAgpsPercentage, tvAgpsStatus;

    private AGPSManager mAGPSManager;

    private static final String ip = "203.0.113.1";
    public LocationClient mLocationClient = null;
    private static final String port = "7275";
    /**
     * Stays -1 until AGPSManager reports its first stage, so a dismissal before that reaches
     * AgpsTransCallback as -1.
     */
    private int curStage = -1;

    /**
     * Read from system properties once, when the class loads; this address and port pair is the
     * one passed to downloadData.
     */
    private static final String ipForeign = System.getProperty("agps.server.address", "203.0.113.2");
    private static final String portForeign = System.getProperty("agps.server.port", "80");
    /**
     * Counts only fixes with a positive accuracy radius; the third such fix raises
     * isUseLocationData and triggers the download.
     */
    private int numLocationData = 0;
    private boolean isUseLocationData = false;

    /**
     * Use this instead of the constructor, because it is what fills the static mContext.
     */
    public static AGPSTransFragment getInstance(Context mContext){
        AGPSTransFragment transFragment = new AGPSTransFragment();
        AGPSTransFragment.mContext = mContext;
        return transFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_wristband_trans_agps,null);

        final AlertDialog dialog = builder
                .setView(view)
                .create();

        // Touching outside the dialog does not close it, so only the state callbacks or code
        // calling dismiss end the transfer.
        dialog.setCanceledOnTouchOutside(false);

        // The manager must exist before the location client starts, since the location callback
        // calls mAGPSManager.downloadData.
        mAGPSManager = new AGPSManager(getActivity(),agpsStateCallBack);

        mLocationClient = new LocationClient(getActivity());// 声明LocationClient类
        mLocationClient.registerLocationListener( myListener );    //注册监听函数

        // Options are applied before start so the first request already uses the 1000 ms interval
        // and GPS.
        setBaiDu();
        mLocationClient.start();

        setUI(view);

        initUI();

        initEvent(dialog);

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (agpsTransCallback != null){
            agpsTransCallback.onDismiss(curStage);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocationClient != null){
            mLocationClient.unRegisterLocationListener(myListener);
            mLocationClient.stop();
        }
        mAGPSManager.close();
    }

    private void setUI(View view){

        tvAgpsStatus = (TextView) view.findViewById(R.id.tvAgpsStatus);
        pbAgpsProgress = (ProgressBar) view.findViewById(R.id.pbAgpsProgress);
        tvAgpsPercentage = (TextView) view.findViewById(R.id.tvAgpsPercentage);

    }

    private void initEvent(AlertDialog dialog){

    }

    private void initUI(){
        // Only tvAgpsPercentage shows numeric progress; nothing in this class switches the bar out
        // of indeterminate mode.
        pbAgpsProgress.setIndeterminate(true);
    }

    private void setBaiDu(){
        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        option.setCoorType("bd09ll");//返回的定位结果是百度经纬度，默认值gcj02
        option.setScanSpan(1000);//设置发起定位请求的间隔时间为1000ms
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIgnoreKillProcess(false);//可选，定位SDK内部是一个SERVICE，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认杀死
        option.SetIgnoreCacheException(false);//可选，设置是否收集Crash信息，默认收集
        option.setWifiCacheTimeOut(5*60*1000);      //可选
       /*
        * 如果设置了该接口，首次启动定位时，会先判断当前WiFi是否超出有效期，若超出有效期，会先重新扫描WiFi，然后定位
        */
        option.setEnableSimulateGps(false);


        mLocationClient.setLocOption(option);

    }

    LocationListener.LocationCallBack mLocationCallBack = new LocationListener.LocationCallBack() {
        // Trace: fixes with acc 0 are ignored; the first and second positive fixes only raise the
        // count, and the third sets the flag, starts the download once, clears the flag and
        // unregisters the listener so no further fixes arrive.
        @Override
        public void getDataFromBaidu(double latitude, double longitude, double altitude, float acc) {
            Log.d(TAG,"latitude:" + latitude +
                    ",longtitude:" + longitude +
                    ",altitude:" + altitude +
                    ",acc:" + acc);
            if (acc > 0){
                numLocationData++;

                if (numLocationData >= 3){
                    isUseLocationData = true;
                }

                if (isUseLocationData){
                    mAGPSManager.downloadData(ipForeign,portForeign,latitude,longitude,altitude,acc);
                    isUseLocationData = false;
                    mLocationClient.unRegisterLocationListener(myListener);
                    mLocationClient.stop();
                }
            }
        }
    };

    /**
     * Declared after mLocationCallBack because field initializers run in order, so the callback is
     * already non-null when the listener is built; the same listener is also handed to
     * transmitData.
     */
    private LocationListener myListener = new LocationListener(mLocationCallBack);

    AGPSManager.AgpsStateCallBack agpsStateCallBack = new AGPSManager.AgpsStateCallBack() {
        // transmitData runs on a worker thread, so these callbacks can arrive off the UI thread;
        // view updates are therefore posted with runOnUiThread.
        @Override
        public void onConnectionState(boolean isConnect) {
            // Only a lost connection dismisses here, and curStage is left as it was so onDismiss
            // reports the stage that was reached.
            if (!isConnect) {
                dismiss();
            }
        }

        @Override
        public void onTypeState(int stateType, final String content) {
            switch (stateType){

                case AGPSManager.DOWNLOAD_DATA_SUCCESS:
                    Log.d(TAG,"DOWNLOAD_DATA_SUCCESS");

                    // Transmission runs on its own thread so the thread delivering this callback
                    // is not blocked while data goes to the device.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mAGPSManager.transmitData(myListener);
                        }
                    }).start();


                    break;

                case AGPSManager.AGPS_PREPARATION_STAGE:
                    Log.d(TAG,"AGPS_PREPARATION_STAGE");
                    curStage = AGPSManager.AGPS_PREPARATION_STAGE;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvAgpsStatus.setText(content);
                        }
                    });
                    break;

                case AGPSManager.AGPS_REALTIME_SENDING_STAGE:
                    Log.d(TAG,"AGPS_REALTIME_SENDING_STAGE");
                    curStage = AGPSManager.AGPS_REALTIME_SENDING_STAGE;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvAgpsStatus.setText(content);
                        }
                    });

                    break;

                case AGPSManager.AGPS_FORECAST_SENDING_STAGE:
                    Log.d(TAG,"AGPS_FORECAST_SENDING_STAGE");
                    curStage = AGPSManager.AGPS_FORECAST_SENDING_STAGE;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvAgpsStatus.setText(content);
                        }
                    });

                    break;

                case AGPSManager.AGPS_FORECAST_END_STAGE:
                    Log.d(TAG,"AGPS_FORECAST_END_STAGE");
                    curStage = AGPSManager.AGPS_FORECAST_END_STAGE;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clears the last forecast percentage, since no more progress values
                            // are shown after this stage.
                            tvAgpsPercentage.setText("");
                            tvAgpsStatus.setText(content);
                        }
                    });

                    break;

                case AGPSManager.AGPS_SUCCESS:
                    Log.d(TAG,"AGPS_SUCCESS");
                    curStage = AGPSManager.AGPS_SUCCESS;
                    // Records the current time in seconds as the last AGPS update, using the
                    // static context set by getInstance.
                    SPWristbandConfigInfo.setAGPSUpdateTime(mContext, UtilDate.getCurrentTimeSecond());
                    dismiss();
                    break;

                case AGPSManager.AGPS_ERROR:
                    Log.d(TAG,"AGPS_ERROR");
                    curStage = AGPSManager.AGPS_ERROR;
                    dismiss();
                    break;
            }
        }

        @Override
        public void onScheduleState(final int scheduleValue) {
            if (curStage == AGPSManager.AGPS_FORECAST_SENDING_STAGE){
                Log.d(TAG,"进度值：" + scheduleValue);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvAgpsPercentage.setText(scheduleValue + "%");
                    }
                });

            }
        }
    };

    public AgpsTransCallback getAgpsTransCallback() {
        return agpsTransCallback;
    }

    public void setAgpsTransCallback(AgpsTransCallback agpsTransCallback) {
        this.agpsTransCallback = agpsTransCallback;
    }

    /**
     * Reuses a single Toast, so a new message replaces the one on screen instead of queueing
     * behind it.
     */
    private void showToast(String msg) {
        if (mToast == null) {
            mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msg);
        }
        mToast.show();
    }

    /**
     * Receives the stage held when the dialog closed: an AGPSManager stage constant, or -1 if none
     * was reported.
     */
    public interface AgpsTransCallback{
        void onDismiss(int curStage);
    }

}
