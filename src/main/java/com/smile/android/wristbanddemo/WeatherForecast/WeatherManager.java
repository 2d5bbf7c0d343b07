/*
 * Fetches a multi-day weather forecast for a city, stores it in the local database and reports the
 * outcome through ObtainWeatherCallback. getWeather decides whether a fetch is needed: it calls
 * onSuccess without a request when the last fetch is under a day old and at least six days are
 * stored. A fetch either uses a given city name or, when the name is null, starts location with a
 * 10-second timeout, first asking for location permission on API 23 and above. Both paths end in
 * requestWeatherData, which builds the query URL, parses the JSON reply, saves up to seven
 * forecast rows, records the fetch time and calls onSuccess or onFail. The location path keeps the
 * callback in a shared field because the timeout task, the location callback and the
 * permission-denied action read it later.
 */
package com.smile.android.wristbanddemo.WeatherForecast;

import android.Manifest;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.WeatherForecast.bean.WeatherOrginalBean;
import com.smile.android.wristbanddemo.greendao.bean.WeatherData;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.UtilDate;
import com.smile.android.wristbanddemo.utility.UtilLocation;
import com.tool.service.HttpServiceApiProvider;
import com.tool.service.HttpServiceRequest;
import com.tool.service.HttpServiceResponse;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

import org.json.JSONObject;

public class WeatherManager {
    private final String TAG = "WeatherManager";
    private final boolean D = true;
    /**
     * Single shared instance created by getInstance; it keeps the Context passed on the first
     * call.
     */
    private static WeatherManager weatherManager;//静态 单类

    private Context mContext;
    private GlobalGreenDAO mGlobalGreenDAO;

    /**
     * Set by getWeatherByLocationData and read by the timeout task, the location callback and the
     * permission-denied action, so a later location request replaces the callback they report to;
     * the given-city path passes its callback directly and leaves this field untouched.
     */
    private ObtainWeatherCallback obtainWeatherCallback = null;

    private String clientID = "YOUR_CLIENT_ID";
    private String clientSecret = "YOUR_CLIENT_SECRET";
    private String cityName = null;
    /**
     * Unit letter placed into the query string between yahooUrl2 and yahooUrl3.
     */
    private String tempUnit = "c";
    // The server address can be pointed elsewhere with the system property "weather.url".
    private String yahooUrl1 = System.getProperty("weather.url", "https://query.yahooapis.com") + "/v1/public/yql?q=select%20*%20from%20weather.forecast%20where%20woeid%20in%20(select%20woeid%20from%20geo.places(1)%20where%20text%3D%22";
    /**
     * The three yahooUrl pieces are already URL-encoded query text; requestWeatherData joins them
     * around the encoded city name and tempUnit.
     */
    private String yahooUrl2 = "%22)%20and%20u=%22";
    private String yahooUrl3 = "%22&format=json&env=store%3A%2F%2Fdatatables.org%2Falltableswithkeys";

    //错误码 无城市姓名
    public static final int ERROR_CODE_NO_CITY_NAME = 1;
    //错误码 数据解析异常
    public static final int ERROR_CODE_DATA_PARSING_EXCEPTION = 2;

    /**
     * 天气请求接口
     */
    public interface ObtainWeatherCallback {
        /**
         * 成功 获取逇云端数据 然后写入数据库 然后根据数据库刷新界面
         */
        void onSuccess();

        /**
         * 失败 没获取到
         */
        void onFail(int errorCode, String msg);
    }

    /**
     * Private, so instances come only from getInstance; the DAO singleton is looked up once here
     * and used for every count and save.
     */
    private WeatherManager(Context context) {
        mContext = context;
        mGlobalGreenDAO = GlobalGreenDAO.getInstance();
    }

    /**
     * Lazily creates the instance on the first call; later calls return it and ignore their
     * context argument.
     */
    public static WeatherManager getInstance(Context context) {
        if (weatherManager == null) {
            weatherManager = new WeatherManager(context);
        }
        return weatherManager;
    }

    /**
     * 获取天气情况
     * 天气的刷新 让本身在获取时就判断 是否获取天气数据 如果大于天气的刷新时间就获取  如果小于就不获取 以当前数据库长度为准 长度>=6 返回
     * 如果数据库长度<6 就去获取 不刷新界面
     * 代码认为刷新的时间为24小时
     *
     * @param cityName            定位到的城市名/设置的城市名  传入null代表使用定位;传入值代表自有设置
     * @param obtainWeatherCallback 请求结果回调
     */
    public void getWeather(String cityName, ObtainWeatherCallback obtainWeatherCallback) {
        // Compares the seconds since the last recorded fetch with the one-day interval; e.g. now
        // 1,086,400 and a stored timer of 1,000,000 give 86,400, which is not below the interval,
        // so a new fetch starts whatever the database holds.
        if (UtilDate.getCurrentTimeSecond() - SPWristbandConfigInfo.getWeatherTimer(mContext) >= WeatherConstant.REQUEST_TIME_INTERVAL) {
            //时间已到刷新时间 大于24小时去获取天气再返回结果
            if (cityName == null) {
                //去定位城市
                getWeatherByLocationData(obtainWeatherCallback);
            } else {
                //已有设置的城市名
                getWeatherByGivenData(cityName, obtainWeatherCallback);
            }
        } else {
            // Within the interval, six stored rows are enough to skip the network; with fewer, for
            // example five rows left by an earlier fetch, a fetch runs anyway.
            if ((int) mGlobalGreenDAO.getWeatherDataCount() >= 6) {
                //直接返回 有6天的数据
                obtainWeatherCallback.onSuccess();
            } else {
                //数据库内的数据小于6天 缺省
                if (cityName != null) {
                    //有设置的城市 就去获取天气
                    getWeatherByGivenData(cityName, obtainWeatherCallback);
                } else {
                    //否则去定位城市 定位城市后 向数据库去轮询是否有数据 有数据刷新数据 没数据 就去获取 然后记录时间
                    getWeatherByLocationData(obtainWeatherCallback);
                }
            }
        }
    }

    /**
     * 根据定位数据获取城市名
     */
    Handler mGetLocationHandler = new Handler();
    /**
     * 定位超时任务
     */
    Runnable mGetLocationTask = new Runnable() {
        // Runs 10 s after positioning starts if no city name has arrived. It stops
        // positioning and reports ERROR_CODE_NO_CITY_NAME through onFail.
        @Override
        public void run() {
            Log.w(TAG, "Wait  Timeout");
            //百度定位结束定位
            UtilLocation.getInstance().stopPosition(mLocationCallback);
            if (obtainWeatherCallback != null) {
                obtainWeatherCallback.onFail(ERROR_CODE_NO_CITY_NAME, mContext.getResources().getString(R.string.weather_no_city_name));
            }
        }
    };
    /**
     * 定位回调
     */
    UtilLocation.LocationCallback mLocationCallback = new UtilLocation.LocationCallback() {
        @Override
        public void onGetLocationDataFromBaidu(double latitude, double longitude, double altitude, String cityName, float speed) {
            super.onGetLocationDataFromBaidu(latitude, longitude, altitude, cityName, speed);
            Log.d(TAG, "onGetLocationDataFromBaidu");
            // A result without a city name is ignored, so positioning continues until a named
            // result arrives or the 10-second timeout fires; removing the pending timeout first
            // means onFail cannot follow once the request has started.
            if (obtainWeatherCallback != null && cityName != null) {
                // 删除超时任务
                mGetLocationHandler.removeCallbacks(mGetLocationTask);
                //结束定位
                UtilLocation.getInstance().stopPosition(this);
                // 请求天气
                requestWeatherData(cityName, obtainWeatherCallback);
            }
        }
    };

    /**
     * 根据定位数据获取天气
     *
     * @param obtainWeatherCallback
     */
    private void getWeatherByLocationData(ObtainWeatherCallback obtainWeatherCallback) {
        //保证 定位成功后使用该变量不为空
        this.obtainWeatherCallback = obtainWeatherCallback;
        // Below API 23 location permission is granted at install time, so positioning starts at
        // once; the timeout is posted before positioning begins so that a provider that never
        // answers still ends in onFail.
        if (android.os.Build.VERSION.SDK_INT < 23) {
            Log.e(TAG, "api小于23");
            //百度定位库 开始定位
            // 开始超时任务
            mGetLocationHandler.postDelayed(mGetLocationTask, 10000);
            UtilLocation.getInstance().startPosition(mLocationCallback);
        } else {
            Log.e(TAG, "Build.VERSION.SDK_INT:" + android.os.Build.VERSION.SDK_INT);
            // On API 23 and above the runtime location permission is requested first, and the
            // timeout and positioning start only in onGranted.
            AndPermission
                    .with(mContext)
                    .permission(Manifest.permission.ACCESS_FINE_LOCATION
                            , Manifest.permission.ACCESS_COARSE_LOCATION)
                    .rationale(new Rationale() {
                        @Override
                        public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
                            Log.e(TAG, "未获取到定位权限");
                            // Continues the permission request straight away instead of showing
                            // the user an explanation.
                            executor.execute();
                        }
                    })
                    .onGranted(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            // 开始超时任务
                            mGetLocationHandler.postDelayed(mGetLocationTask, 10000);
                            //获取经纬度后 转换位置信息 获取城市名
                            UtilLocation.getInstance().startPosition(mLocationCallback);
                        }
                    })
                    .onDenied(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            // Denial reports the same ERROR_CODE_NO_CITY_NAME as the timeout, and
                            // no positioning or timeout is started.
                            WeatherManager.this.obtainWeatherCallback.onFail(ERROR_CODE_NO_CITY_NAME, mContext.getResources().getString(R.string.weather_no_city_name));
                        }
                    })
                    .start();
        }
    }

    /**
     * 用指定位置信息获取开始获取数据
     *
     * @param cityName              城市名
     * @param obtainWeatherCallback 成功回调
     */
    private void getWeatherByGivenData(String cityName, ObtainWeatherCallback obtainWeatherCallback) {
        // Only forwards to requestWeatherData; the callback is passed along and not stored in the
        // shared field.
        requestWeatherData(cityName, obtainWeatherCallback);
    }

    /**
     * 根据定位的位置信息 请求天气信息
     *
     * @param cityName              城市名
     * @param obtainWeatherCallback 成功回调
     */
    private void requestWeatherData(String cityName, ObtainWeatherCallback obtainWeatherCallback) {
        Log.d(TAG, "requestWeatherData,CN = " + cityName);
        if (cityName != null) {
            // The city name is URL-encoded and placed inside the quoted text of the query; e.g.
            // "New York" becomes New%20York, followed by the unit letter and the JSON format
            // options.
            String yahooUrl = yahooUrl1 + Uri.encode(cityName) + yahooUrl2 + tempUnit + yahooUrl3;

            Log.d(TAG, "yahooUrl");
            // The reply arrives later through success or fail, after getWeather has already
            // returned.
            HttpServiceApiProvider.doGet(yahooUrl, new HttpServiceResponse() {
                @Override
                public void success(HttpServiceRequest request, Object responseObject) {
                    // The response object is treated as raw bytes and decoded with the platform
                    // default charset.
                    byte[] returnBytes = (byte[]) responseObject;
                    String str = new String(returnBytes);
                    try {
                        Log.d(TAG, "str = " + str);
                        // Walks query, results and channel, then reads item as a string that
                        // WeatherOrginalBean parses; a missing key throws JSONException and ends
                        // in the catch below.
                        WeatherOrginalBean weatherOrginalBean = WeatherOrginalBean.objectFromData(new JSONObject(str).getJSONObject("query").getJSONObject("results").getJSONObject("channel").getString("item"));
                        List<WeatherOrginalBean.ForecastBean> forecastBeanList = weatherOrginalBean.getForecast();
                        // 最多保存7天
                        int numMax = forecastBeanList.size() >= 7 ? 7 : forecastBeanList.size();
                        for (int i = 0; i < numMax; i++) {
                            WeatherOrginalBean.ForecastBean forecastBean = forecastBeanList.get(i);
                            String strCode = forecastBean.getCode();
                            String strTempHigh = forecastBean.getHigh();
                            String strTempLow = forecastBean.getLow();
                            String strDay = forecastBean.getDay();
                            Log.d(TAG, "strCode = " + strCode + "strTempHigh = " + strTempHigh + "strTempLow = " + strTempLow + "strDay = " + strDay);
                            int week = 1;
                            // Maps the English day abbreviation to 1 for Monday through 7 for
                            // Sunday.
                            switch (strDay) {
                                case "Mon":
                                    week = 1;
                                    break;
                                case "Tue":
                                    week = 2;
                                    break;
                                case "Wed":
                                    week = 3;
                                    break;
                                case "Thu":
                                    week = 4;
                                    break;
                                case "Fri":
                                    week = 5;
                                    break;
                                case "Sat":
                                    week = 6;
                                    break;
                                case "Sun":
                                    week = 7;
                                    break;
                                default:

                            }
                            Log.e(TAG,"week = " + week);
                            // The id argument is left null; non-numeric code or temperature text
                            // throws NumberFormatException, which goes to the catch and onFail.
                            WeatherData weatherData = new WeatherData(null, week, Integer.parseInt(strCode), Integer.parseInt(strTempHigh), Integer.parseInt(strTempLow));
                            mGlobalGreenDAO.saveWeatherData(weatherData);
                        }
                        // The fetch time is recorded only after every row is saved, so a failure
                        // part way leaves the previous time in place while rows saved before it
                        // stay in the database.
                        SPWristbandConfigInfo.setWeatherTimer(mContext, UtilDate.getCurrentTimeSecond());
                        //成功 获取逇云端数据 然后写入数据库 然后根据数据库刷新界面
                        obtainWeatherCallback.onSuccess();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "捕捉到异常 e = " + e);
                        // Any failure in parsing or saving is reported as
                        // ERROR_CODE_DATA_PARSING_EXCEPTION with the exception text as the
                        // message.
                        obtainWeatherCallback.onFail(ERROR_CODE_DATA_PARSING_EXCEPTION, e.toString());
                    }
                }

                // Network failures pass the service's own error code and message through
                // unchanged.
                @Override
                public void fail(int errorCode, String errorMessage) {
                    //失败 没获取到
                    obtainWeatherCallback.onFail(errorCode, errorMessage);
                }
            });
        } else {
            // A null name reports the same no-city error as a location timeout.
            obtainWeatherCallback.onFail(ERROR_CODE_NO_CITY_NAME, mContext.getResources().getString(R.string.weather_no_city_name));
        }
    }

}
