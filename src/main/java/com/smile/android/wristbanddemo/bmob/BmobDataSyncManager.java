/*
 * Moves wristband health records (heart rate, sleep, sport and blood pressure) between the local
 * greenDAO store and the Bmob cloud, in both directions. Downloading starts at
 * syncDataFromServerV2, which derives a date window from the stored history-sync date. loadAsync
 * then queries one monthly table per step, strictly in sequence, and queryDatabase parses each
 * row's JSON arrays and saves every entry locally. Uploading starts at
 * syncDatatoServerUserCloudMethodV2, which chains four upload steps; each loads local records for
 * the stored upload time, groups them into one packet per day and passes them to a cloud function.
 * Dates travel as yyyyMMdd integers, built and split by DatabaseDate, and the converters attach
 * the current user's id and an ACL for that user. Both directions report through SyncListen and
 * change their stored date only after the whole run succeeds.
 */
package com.smile.android.wristbanddemo.bmob;

import android.content.Context;
import android.util.Log;

import cn.bmob.v3.AsyncCustomEndpoints;
import cn.bmob.v3.BmobACL;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CloudCodeListener;
import cn.bmob.v3.listener.QueryListener;

import com.smile.android.wristbanddemo.bmob.bean.BloodPressure;
import com.smile.android.wristbanddemo.bmob.bean.Hrp;
import com.smile.android.wristbanddemo.bmob.bean.MyUser;
import com.smile.android.wristbanddemo.bmob.bean.Sleep;
import com.smile.android.wristbanddemo.bmob.bean.Sports;
import com.smile.android.wristbanddemo.greendao.bean.BpData;
import com.smile.android.wristbanddemo.greendao.bean.HrpData;
import com.smile.android.wristbanddemo.greendao.bean.SleepData;
import com.smile.android.wristbanddemo.greendao.bean.SportData;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.UtilDate;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bmob书服务器(数据库模式),数据同步管理器
 */
public class BmobDataSyncManager {

    private static final String TAG = "BmobDataSyncManager";
    private static final boolean D = true;

    /**
     * Completion callback for both sync directions: onSyncDone gets null on success, or the error
     * that ended the run.
     */
    public static abstract class SyncListen {
        public abstract void onSyncDone(BmobException bmobError);
    }

    /**
     * 同步云端数据到本地，默认同步5天的数据
     */
    public static void syncDataFromServerV2(Context context, SyncListen syncListen) {
        // Five days gives a window of six days ending at the stored date, as traced in the
        // overload below.
        syncDataFromServerV2(5, context, syncListen);
    }

    /**
     * 同步云端数据到本地
     * @param days 同步范围为上次同步日期前 days+1 天至上次同步日期
     */
    public static void syncDataFromServerV2(final int days, final Context context, final SyncListen syncListen) {
        Log.d(TAG, "syncDataFromServerV2");
        // The stored value is a yyyyMMdd string and marks the end of the window to download.
        String lastSyncDate = SPWristbandConfigInfo.getBmobLastHistorySyncDate(context);
        if (lastSyncDate == null) {
            // With no stored date, the window ends at the date UtilDate.getNextDate returns in the
            // same yyyyMMdd form.
            lastSyncDate = UtilDate.getNextDate("yyyyMMdd");
        }
        Log.e(TAG, "lastSyncDate" + lastSyncDate);
        // Two separate Calendar objects are built because loadAsync advances needSyncDateCalendar
        // month by month, while lastSyncDateCalendar stays fixed as the end bound.
        final Calendar lastSyncDateCalendar = UtilDate.getCalendarFromDate(lastSyncDate, "yyyyMMdd");
        final Calendar needSyncDateCalendar = UtilDate.getCalendarFromDate(lastSyncDate, "yyyyMMdd");
        // Example: days 5 and last date 20170430 give 20170424. Because queryDatabase excludes the
        // start date, the rows fetched are dated 20170425 through 20170430, which is six days.
        needSyncDateCalendar.add(Calendar.DATE, -(days + 1));

        // The string is taken now, before loadAsync moves the calendar, so it keeps the window
        // start.
        final String needSyncDate = UtilDate.getDateFromCalendar(needSyncDateCalendar, "yyyyMMdd");

        Log.i(TAG, "syncDataFromServerV2, lastSyncDate: " + lastSyncDate
                + ", needSyncDate: " + needSyncDate);
        // isStart true makes only the first table query apply the start bound.
        loadAsync(needSyncDateCalendar, lastSyncDateCalendar, true, new LoadCallback() {
            @Override
            public void onError(BmobException bmobError) {
                syncListen.onSyncDone(bmobError);
            }

            @Override
            public void onComplete() {
                // The stored date is replaced only on full success, and it becomes this window's
                // start, so the next call's window ends where this one began. On error the stored
                // date is left untouched, and the same window is fetched again next time.
                SPWristbandConfigInfo.setBmobLastHistorySyncDate(context, needSyncDate);

                syncListen.onSyncDone(null);
            }
        });
    }

    /**
     * Result of the month-by-month walk in loadAsync: onError with the first failing table's
     * error, which stops the walk, or onComplete once the table of the end month has loaded.
     */
    public static abstract class LoadCallback {
        public abstract void onError(BmobException bmobError);

        public abstract void onComplete();
    }

    // 按月份逐表查询，直到查询到上次同步日期所在的月份
    private static void loadAsync(final Calendar needSyncDateCalendar, final Calendar lastSyncDateCalendar, final boolean isStart, final LoadCallback callback) {
        // Recurses once per month from the start month to the end month, with one query per table.
        // Each next query starts only from the previous one's callback, so tables are read in
        // order and never in parallel.
        Log.d(TAG, "loadAsync: isStart - " + isStart);
        String curYear = UtilDate.getDateFromCalendar(needSyncDateCalendar, "yyyyMMdd");
        // The table name is Data plus the yyyyMM prefix, e.g. 20170328 gives Data201703. Adding a
        // month to the calendar can clamp its day, e.g. Jan 31 to Feb 28, but only year and month
        // enter the name.
        String tableName = "Data" + curYear.substring(0, 6);
        Log.d(TAG, "loadAsync: tableName - " + tableName);

        // The start bound applies only to the first table; later months are read from their first
        // row onward.
        String startDate = isStart ? curYear : null;
        // The end bound applies only once the calendar has reached the end month. Trace: start
        // 20170328 and end 20170403 query Data201703 with (20170328, none), then Data201704 with
        // (none, 20170403), then complete. Only the MONTH fields are compared, not the year.
        String endDate = (lastSyncDateCalendar.get(Calendar.MONTH) == needSyncDateCalendar.get(Calendar.MONTH)) ? UtilDate.getDateFromCalendar(lastSyncDateCalendar, "yyyyMMdd") : null;

        queryDatabase(tableName, startDate, endDate, new SyncListen() {
            @Override
            public void onSyncDone(BmobException bmobError) {
                if (bmobError != null) {
                    Log.e(TAG, "loadAsync error: " + bmobError);
                    callback.onError(bmobError);
                } else {

                    if (lastSyncDateCalendar.get(Calendar.MONTH) == needSyncDateCalendar.get(Calendar.MONTH)) {
                        callback.onComplete();
                        Log.d(TAG, "loadAsync completed success!");
                    } else {
                        // Mutates the shared calendar in place; the recursive call reads it for
                        // the next table name and the month test.
                        needSyncDateCalendar.add(Calendar.MONTH, 1);
                        loadAsync(needSyncDateCalendar, lastSyncDateCalendar, false, callback);
                    }
                }
            }
        });

    }

    // 查询云端表数据并保存到本地数据库，始终返回true
    public static boolean queryDatabase(String tableName, String startDate, String endDate, final SyncListen synclistener) {
        // Fetches rows of the given table that belong to the current user, dated after startDate
        // and up to endDate. It then writes every heart rate, sleep, sport and blood pressure
        // entry found into the local store before calling synclistener. A null bound is simply not
        // applied. The method returns true at once, before the query has run; the outcome arrives
        // only through synclistener.
        Log.d(TAG, "queryDatabase " + tableName + " [" + startDate + ", " + endDate + "]");
        // The logged-in user's objectId is the uid filter, so a user must be logged in before
        // syncing.
        MyUser user = BmobUser.getCurrentUser(MyUser.class);
        BmobQuery<JSONArray> query = new BmobQuery<>(tableName);
        query.addWhereEqualTo("uid", user.getObjectId());
        // At most 100 rows come back per table, and no further pages are requested.
        query.setLimit(100);
        if (startDate != null) {
            // Dates are stored as yyyyMMdd integers, so numeric comparison orders them by day. The
            // start date itself is excluded, while the end date is included.
            query.addWhereGreaterThan("date", Integer.parseInt(startDate));
        }
        if (endDate != null) {
            query.addWhereLessThanOrEqualTo("date", Integer.parseInt(endDate));
        }
        query.findObjectsByTable(new QueryListener<JSONArray>() {

            @Override
            public void done(JSONArray jsonArray, BmobException e) {
                if (e == null) {
                    Log.d(TAG, "queryDatabase, success");
                    //获得云端数据
                    try {

                        Log.e(TAG, "jsonArray.length() : " + jsonArray.length()+"");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            //数据库表某数据
                            Log.e(TAG, "jsonObject " + i + " : " + jsonObject);
                            //取Data数据库表的某行数组中的心率数据
                            if (jsonObject.has("HeartRate")) {
                                // Each category is stored in the row as a JSON array. It is read
                                // here through optString and parsed again.
                                JSONArray heartRateJSON = new JSONArray(jsonObject.optString("HeartRate"));
                                //取数组每个心率实例数据
                                for (int j = 0; j < heartRateJSON.length(); j++) {
                                    JSONObject heartRate = heartRateJSON.getJSONObject(j);
                                    String value = heartRate.optString("value");
                                    String time = heartRate.optString("time");
                                    //时间戳单位为秒
                                    Date date = new Date(Long.parseLong(time) * 1000);
                                    int year = date.getYear() + 1900; //年份从1900年开始
                                    int month = date.getMonth() + 1; //月份从0开始，0 对应 1 月
                                    // These fields come from the deprecated Date getters, which
                                    // use the device's default time zone, so the same stamp can
                                    // fall on another day in another zone. For a local time of
                                    // 14:35, the minute below is 875.
                                    int day = date.getDate();
                                    int minute = date.getHours() * 60 + date.getMinutes(); //将小时转为成分钟
                                    long dateStamp = Long.parseLong(time);
                                    // The leading null leaves the id to the store. The final Date
                                    // stamps the local save time, not the sample time, which is
                                    // kept in dateStamp.
                                    HrpData hrpData = new HrpData(null, year, month, day, minute, Integer.parseInt(value), dateStamp, new Date());
                                    GlobalGreenDAO.getInstance().saveHrpData(hrpData);
                                }
                            }

                            // 取得睡眠数据 格式：{"date":20160531,"minute":10,"mode":1},
                            if (jsonObject.has("Sleep")) {
                                JSONArray sleepJSON = new JSONArray(jsonObject.optString("Sleep"));
                                for (int j = 0; j < sleepJSON.length(); j++) {
                                    JSONObject sleepObject = sleepJSON.getJSONObject(j);
                                    String minute = sleepObject.optString("minute");
                                    String date = sleepObject.optString("date");
                                    String mode = sleepObject.optString("mode");
                                    // date is a yyyyMMdd string such as 20160531, split into year,
                                    // month and day by DatabaseDate.
                                    DatabaseDate databaseDate = DatabaseDate.getDateByString(date);
                                    // minute and mode are parsed as integers. A missing field
                                    // yields an empty string, and Integer.parseInt then throws
                                    // NumberFormatException, which the JSONException handler below
                                    // does not catch.
                                    SleepData sleepData = new SleepData(null, databaseDate.year, databaseDate.month, databaseDate.day, Integer.parseInt(minute), Integer.parseInt(mode), new Date());
                                    GlobalGreenDAO.getInstance().saveSleepData(sleepData);
                                }
                            }

                            // 取得运动数据 格式：{"calory":31,"date":20170425,"distance":124,"offset":0,"steps":300}
                            if (jsonObject.has("Sport")) {
                                //取Data数据库表的某行数组中的运动数据
                                JSONArray jsonArraySport = new JSONArray(jsonObject.optString("Sport"));
                                //取数组每个运动实例数据
                                for (int j = 0; j < jsonArraySport.length(); j++) {
                                    JSONObject jsonObjectGetSport = jsonArraySport.getJSONObject(j);
                                    String calory = jsonObjectGetSport.optString("calory");
                                    String date = jsonObjectGetSport.optString("date");
                                    String distance = jsonObjectGetSport.optString("distance");
                                    String offset = jsonObjectGetSport.optString("offset");
                                    String steps = jsonObjectGetSport.optString("steps");

                                    DatabaseDate databaseDate = DatabaseDate.getDateByString(date);
                                    // Values go into SportData in the constructor's parameter
                                    // order: offset, a constant 0, steps, another constant 0,
                                    // calory and distance.
                                    SportData sportData = new SportData(null, databaseDate.year, databaseDate.month, databaseDate.day, Integer.parseInt(offset), 0, Integer.parseInt(steps), 0, Integer.parseInt(calory), Integer.parseInt(distance), new Date());

                                    GlobalGreenDAO.getInstance().saveSportData(sportData);
                                }
                            }

                            //取Data数据库表的某行数组中的血压数据
                            if (jsonObject.has("bloodPressure")) {
                                Log.d(TAG, "解析血压数据");
                                JSONArray bpJSON = new JSONArray(jsonObject.optString("bloodPressure"));
                                Log.i(TAG, "bloodPressure Data=" + bpJSON.toString());
                                //取数组每个血压实例数据
                                for (int j = 0; j < bpJSON.length(); j++) {
                                    JSONObject bpObject = bpJSON.getJSONObject(j);

                                    String minute = bpObject.optString("minute");
                                    String date = bpObject.optString("date");
                                    int tmpBpLow = 0;
                                    int tmpBpHigh = 0;
                                    int bpLow = 0;
                                    int bpHigh = 0;
                                    // Two key layouts are accepted: lowValue/highValue, and
                                    // bpLow/bpHigh, which is what the upload below sends. The test
                                    // runs on the serialized object text, so that word appearing
                                    // anywhere in the object selects the first layout.
                                    if (bpObject.toString().contains("lowValue")) {
                                        tmpBpLow = Integer.valueOf(bpObject.optString("lowValue"));
                                        tmpBpHigh = Integer.valueOf(bpObject.optString("highValue"));
                                        // If the stored low value exceeds the high value, the two
                                        // are swapped; e.g. lowValue 120 and highValue 80 are
                                        // saved as low 80 and high 120.
                                        if (tmpBpLow <= tmpBpHigh) {
                                            bpLow = tmpBpLow;
                                            bpHigh = tmpBpHigh;
                                        } else {
                                            bpLow = Integer.valueOf(bpObject.optString("highValue"));
                                            bpHigh = tmpBpLow;
                                        }
                                    } else {
                                        tmpBpLow = Integer.valueOf(bpObject.optString("bpLow"));
                                        tmpBpHigh = Integer.valueOf(bpObject.optString("bpHigh"));
                                        if (tmpBpLow <= tmpBpHigh) {
                                            bpLow = tmpBpLow;
                                            bpHigh = tmpBpHigh;
                                        } else {
                                            bpLow = Integer.valueOf(bpObject.optString("bpHigh"));
                                            bpHigh = tmpBpLow;
                                        }
                                    }
                                    DatabaseDate databaseDate = DatabaseDate.getDateByString(date);
                                    // The timestamp argument is fixed at 0 for downloaded blood
                                    // pressure records.
                                    BpData bpData = new BpData(null, databaseDate.year, databaseDate.month, databaseDate.day, Integer.valueOf(minute), bpLow, bpHigh, new Long(0), new Date());
                                    GlobalGreenDAO.getInstance().saveBpData(bpData);
                                }
                            }
                        }
                        // Reported only after every row returned has been saved.
                        synclistener.onSyncDone(null);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        // A malformed row aborts the rest of the result. Rows already saved before
                        // it stay in the local store.
                        synclistener.onSyncDone(new BmobException(e1.toString()+"1111"));
                    }

                } else {
                    Log.e(TAG, e.getMessage() + "," + e.getErrorCode()+"2222");
                    // Query errors are passed on unchanged.
                    synclistener.onSyncDone(e);
                }
            }
        });

        return true;
    }



    /**
     * Uploads local records in a fixed chain: sport, then sleep, then heart rate, then blood
     * pressure, each step started from the previous step's callback. The first error ends the
     * chain and goes to synclistener. Only when all four succeed is the current time stored as the
     * new upload time, so after a failed run everything since the old time is sent again.
     */
    public static void syncDatatoServerUserCloudMethodV2( Context context, SyncListen synclistener) {
        String lastSyncDateStr = SPWristbandConfigInfo.getBmobLastSyncDate(context);
        if (lastSyncDateStr == null) {
            // With no stored time, the epoch is used, so every local record counts as new.
            lastSyncDateStr = "1970-01-01 00:00:00";
        }
        final Date lastSyncDate = UtilDate.stringToDate(lastSyncDateStr, "yyyy-MM-dd HH:mm:ss");
        Log.i(TAG, "syncDatatoServerUserCloudMethodV2, lastSyncDateStr: " + lastSyncDateStr);

        // The flag is restored at the end of this method, which runs as soon as the first upload
        // step returns. Steps that run later from callbacks see it set back to true. A step with
        // nothing to send calls its listener directly, so the chain can advance within this same
        // call.
        GlobalGreenDAO.D = false;
        syncSportDataToServiceUseCloudMethodV2(lastSyncDate, new CloudCodeListener() {
            @Override
            public void done(Object o, BmobException e) {
                if (e == null) {
                    syncSleepDataToServiceUseCloudMethodV2(lastSyncDate, new CloudCodeListener() {

                        @Override
                        public void done(Object o, BmobException e) {
                            if (e == null) {
                                syncHrpDataToServiceUseCloudMethodV2(lastSyncDate, new CloudCodeListener() {
                                    @Override
                                    public void done(Object o, BmobException e) {
                                        if (e == null) {
                                            syncBpDataToServiceUseCloudMethodV2(lastSyncDate, new CloudCodeListener() {
                                                @Override
                                                public void done(Object o, BmobException e) {
                                                    if (e == null) {
                                                        // Saved in the same yyyy-MM-dd HH:mm:ss format that
                                                        // is parsed at the start of this method.
                                                        SPWristbandConfigInfo.setBmobLastSyncDate(context, UtilDate.getCurDate("yyyy-MM-dd HH:mm:ss"));
                                                        synclistener.onSyncDone(null);
                                                    } else {
                                                        Log.w(TAG, "syncDatatoServerUserCloudMethodV2 - bp, error:" + e.getMessage() + ", " + e.getErrorCode());
                                                        synclistener.onSyncDone(e);
                                                    }
                                                }
                                            });
                                        } else {
                                            Log.w(TAG, "syncDatatoServerUserCloudMethodV2 - hrp, error:" + e.getMessage() + ", " + e.getErrorCode());
                                            synclistener.onSyncDone(e);
                                        }
                                    }
                                });
                            } else {
                                Log.w(TAG, "syncDatatoServerUserCloudMethodV2 - sleep, error:" + e.getMessage() + ", " + e.getErrorCode());
                                synclistener.onSyncDone(e);
                            }
                        }
                    });
                } else {
                    Log.w(TAG, "syncDatatoServerUserCloudMethodV2 - sport, error:" + e.getMessage() + ", " + e.getErrorCode());
                    synclistener.onSyncDone(e);
                }
            }
        });
        GlobalGreenDAO.D = true;
    }


    //从JSON数组中查找某天的数据
    public static JSONObject searchObject(JSONArray jsonArray, Integer date) {
        // Linear scan that returns the first element whose integer date equals date, or null when
        // none matches or the array is empty. An element that can't be read or has no int date is
        // logged and skipped. The Integer argument is unboxed for the comparison, so a null date
        // throws NullPointerException. It runs once per record, so grouping n records into d days
        // costs about n times d steps.
        Log.e(TAG, "searchObject : list.length() : " + jsonArray.length()+"");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject;
            try {
                jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.getInt("date") == date) {
                    return jsonObject;
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }



    /**
     * Builds one request for the sport records that loadSportDataByDate returns and sends it to
     * the updateMultiSportDataV2 cloud function; the listener receives that call's result. Records
     * are grouped into one packet per day holding uid, date and a data array. Three records dated
     * 20170425, 20170425 and 20170426 give a list of two packets, holding two items and one item.
     */
    private static void syncSportDataToServiceUseCloudMethodV2(Date lastSyncDate, final CloudCodeListener cloudCodeListener) {

        List<SportData> sportDataAfterLastSyncDate = GlobalGreenDAO.getInstance().loadSportDataByDate(lastSyncDate);

        // An empty result skips the network call and reports success at once, so the chain moves
        // on.
        if (sportDataAfterLastSyncDate.size() != 0) {
            Log.e(TAG, "syncSportDataToServiceUseCloudMethodV2");
            JSONObject paramsSport = new JSONObject();

            JSONArray dataPacketArray = new JSONArray();

            try {

                for (SportData sportData : sportDataAfterLastSyncDate) {
                    Sports sports = LocalSportDataToBmobSportData(sportData);
//                    从JSON数组中查找属于本天的数据
                    JSONObject dayJSONObject = searchObject(dataPacketArray, sports.getDate());
                    if (dayJSONObject != null) {
//                        说明已有本天的数据包
                        JSONArray existingDayDataArray = dayJSONObject.getJSONArray("data");
                        JSONObject dataItem = new JSONObject();
                        dataItem.put("calory", sports.getCalory());
                        dataItem.put("date", sports.getDate());
                        dataItem.put("distance", sports.getDistance());
                        dataItem.put("offset", sports.getOffset());
                        dataItem.put("steps", sports.getSteps());
                        dataItem.put("uid", sports.getUid());
//                        将数据项添加进数据包
                        existingDayDataArray.put(dataItem);
                    } else {
//                        还没有本天的数据包，新建
                        JSONObject newDayJSONObject = new JSONObject();
                        newDayJSONObject.put("uid", sports.getUid());
                        newDayJSONObject.put("date", sports.getDate());
                        JSONArray dayDataArray = new JSONArray();
                        // The empty array is put into the packet first and filled afterwards. It
                        // is the same object, so the item added below shows up in the packet.
                        newDayJSONObject.put("data", dayDataArray);
//                        添加数据到新建的数据包
                        JSONObject dataItem = new JSONObject();
                        dataItem.put("calory", sports.getCalory());
                        dataItem.put("date", sports.getDate());
                        dataItem.put("distance", sports.getDistance());
                        dataItem.put("offset", sports.getOffset());
                        dataItem.put("steps", sports.getSteps());
                        dataItem.put("uid", sports.getUid());
//                        将新建的数据包保存到dataPacketArray
                        dayDataArray.put(dataItem);
                        dataPacketArray.put(newDayJSONObject);
                    }
                }

                // The cloud function receives the packets under the key list.
                paramsSport.put("list", dataPacketArray);

                Log.i(TAG, "syncDatatoServerV2(Sport), params.toString(): " + paramsSport.toString());
            } catch (JSONException e1) {
                // A JSON error is only printed. The endpoint is still called with whatever was put
                // into the parameters, which may lack the list key.
                e1.printStackTrace();
            }

            AsyncCustomEndpoints ace = new AsyncCustomEndpoints();
            //execute the cloud code with parameters
            ace.callEndpoint("updateMultiSportDataV2", paramsSport, cloudCodeListener);
        } else {
            Log.d(TAG, "syncSportDataToServiceUseCloudMethodV2, no data need send.");
            cloudCodeListener.done(null, null);
        }

    }



    /**
     * Uses the same per-day packing as the sport upload, with items of uid, date, minute and mode,
     * and sends them to updateMultiSleepDataV2.
     */
    private static void syncSleepDataToServiceUseCloudMethodV2(Date lastSyncDate, final CloudCodeListener cloudCodeListener) {
        List<SleepData> sleepDataAfterLastSyncDate = GlobalGreenDAO.getInstance().loadSleepDataByDate(lastSyncDate);

        // No records means an immediate success callback, letting the chain continue.
        if (sleepDataAfterLastSyncDate.size() != 0) {
            JSONObject paramsSleep = new JSONObject();
            JSONArray dataPacketArray = new JSONArray();

            try {

                for (SleepData sleepData : sleepDataAfterLastSyncDate) {

                    Sleep sleep = LocalSleepDataToBmobSleepData(sleepData);
                    // 使用JSON封装数据，发送到bmob
                    JSONObject dayJSONObject = searchObject(dataPacketArray, sleep.getDate());
                    if (dayJSONObject != null) {
                        //                        说明已有本天的数据包
                        JSONArray existingDayDataArray = dayJSONObject.getJSONArray("data");
                        //                        准备添加数据到已有数据包
                        JSONObject dataItem = new JSONObject();
                        dataItem.put("uid", sleep.getUid());
                        dataItem.put("date", sleep.getDate());
                        dataItem.put("minute", sleep.getMinute());
                        dataItem.put("mode", sleep.getMode());
                        //                        将数据项添加进数据包
                        existingDayDataArray.put(dataItem);
                    } else {
                        //                        还没有本天的数据包，新建
                        JSONObject newDayJSONObject = new JSONObject();
                        newDayJSONObject.put("uid", sleep.getUid());
                        newDayJSONObject.put("date", sleep.getDate());
                        JSONArray dayDataArray = new JSONArray();
                        newDayJSONObject.put("data", dayDataArray);
                        //                        添加数据到新建的数据包
                        JSONObject dataItem = new JSONObject();
                        dataItem.put("uid", sleep.getUid());
                        dataItem.put("date", sleep.getDate());
                        dataItem.put("minute", sleep.getMinute());
                        dataItem.put("mode", sleep.getMode());
                        //                        将新建的数据包保存到dataPacketArray
                        dayDataArray.put(dataItem);
                        dataPacketArray.put(newDayJSONObject);

                    }
                }

                paramsSleep.put("list", dataPacketArray);

                Log.i(TAG, "syncDatatoServer(Sleep)V2, params.toString(): " + paramsSleep.toString());

            } catch (JSONException e) {
                // As in the sport upload, a JSON error still leads to the endpoint call below.
                e.printStackTrace();
            }

            AsyncCustomEndpoints ace = new AsyncCustomEndpoints();
            //execute the cloud code with parameters
            ace.callEndpoint("updateMultiSleepDataV2", paramsSleep, cloudCodeListener);
        } else {
            Log.d(TAG, "syncSleepDataToServiceUseCloudMethodV2, no data need send.");
            cloudCodeListener.done(null, null);
        }

    }


    /**
     * Uses the same per-day packing for heart rate records, with items holding uid, date, time and
     * value, and sends them to updateMultiHrpDataV2. The time is the sample stamp taken from
     * getDateStampByRealSample during conversion.
     */
    private static void syncHrpDataToServiceUseCloudMethodV2(Date lastSyncDate, final CloudCodeListener cloudCodeListener) {
        List<HrpData> hrpDataAfterLastSyncDate = GlobalGreenDAO.getInstance().loadHrpDataByDate(lastSyncDate);

        if (hrpDataAfterLastSyncDate.size() != 0) {
            JSONObject paramsHrp = new JSONObject();

            JSONArray dataPacketArray = new JSONArray();

            try {

                for (HrpData hrpData : hrpDataAfterLastSyncDate) {

                    Hrp hrp = LocalHrpDataToBmobHrpData(hrpData);
                    // 使用JSON封装数据，发送到bmob
                    JSONObject dayJSONObject = searchObject(dataPacketArray, hrp.getDate());
                    if (dayJSONObject != null) {
                        //                    说明已有本天的数据包
                        JSONArray existingDayDataArray = dayJSONObject.getJSONArray("data");
                        //                    准备添加数据到已有数据包
                        JSONObject dataItem = new JSONObject();
                        dataItem.put("uid", hrp.getUid());
                        dataItem.put("date", hrp.getDate());
                        dataItem.put("time", hrp.getTime());
                        dataItem.put("value", hrp.getValue());
                        //                    将数据项添加进数据包
                        existingDayDataArray.put(dataItem);
                    } else {
                        //                    还没有本天的数据包，新建
                        JSONObject newDayJSONObject = new JSONObject();
                        newDayJSONObject.put("uid", hrp.getUid());
                        newDayJSONObject.put("date", hrp.getDate());
                        JSONArray dayDataArray = new JSONArray();
                        newDayJSONObject.put("data", dayDataArray);
                        //                    添加数据到新建的数据包
                        JSONObject dataItem = new JSONObject();
                        dataItem.put("uid", hrp.getUid());
                        dataItem.put("date", hrp.getDate());
                        dataItem.put("time", hrp.getTime());
                        dataItem.put("value", hrp.getValue());
                        //                    将新建的数据包保存到dataPacketArray
                        dayDataArray.put(dataItem);
                        dataPacketArray.put(newDayJSONObject);

                    }
                }

                paramsHrp.put("list", dataPacketArray);

                Log.i(TAG, "syncDatatoServerV2(Hrp), params.toString(): " + paramsHrp.toString());

            } catch (JSONException e) {
                // A JSON error is printed and the endpoint is called anyway.
                e.printStackTrace();
            }


            AsyncCustomEndpoints ace = new AsyncCustomEndpoints();
            //execute the cloud code with parameters
            ace.callEndpoint("updateMultiHrpDataV2", paramsHrp, cloudCodeListener);
        } else {
            Log.d(TAG, "syncHrpDataToServiceUseCloudMethodV2, no data need send.");
            cloudCodeListener.done(null, null);
        }

    }



    /**
     * Uses the same per-day packing for blood pressure records, with items holding minute, date,
     * bpLow, bpHigh and uid, and sends them to updateMultiBpDataV2. The keys bpLow and bpHigh
     * match the second layout that queryDatabase reads back.
     */
    private static void syncBpDataToServiceUseCloudMethodV2(Date lastSyncDate, final CloudCodeListener cloudCodeListener) {
        // These are the raw deprecated Date getters: the year counts from 1900, the month from 0,
        // and getDay is the weekday rather than the day of the month.
        Log.i(TAG, "year=" + lastSyncDate.getYear() + ",month" + lastSyncDate.getMonth() + ",day=" + lastSyncDate.getDay() + ",hour=" + lastSyncDate.getHours() + ",minute=" + lastSyncDate.getMinutes());
        List<BpData> bpDataAfterLastSyncDate = GlobalGreenDAO.getInstance().loadBpDataByDate(lastSyncDate);

        Log.e(TAG, "syncBpDataToServiceUseCloudMethodV2" + bpDataAfterLastSyncDate.size());
        if (bpDataAfterLastSyncDate.size() != 0) {
            JSONObject bpParams = new JSONObject();

            JSONArray dataPacketArray = new JSONArray();

            try {

                for (BpData bpData : bpDataAfterLastSyncDate) {

                    BloodPressure bp = LocalBpDataToBmobBpData(bpData);
                    // 使用JSON封装数据，发送到bmob
                    JSONObject dayJSONObject = searchObject(dataPacketArray, bp.getDate());
                    if (dayJSONObject != null) {
                        //                        说明已有本天的数据包
                        JSONArray existingDayDataArray = dayJSONObject.getJSONArray("data");
                        //                        准备添加数据到已有数据包
                        JSONObject dataItem = new JSONObject();
                        dataItem.put("minute", bp.getMinute());
                        dataItem.put("date", bp.getDate());
                        dataItem.put("bpLow", bp.getLowValue());
                        dataItem.put("bpHigh", bp.getHighValue());
                        dataItem.put("uid", bp.getUid());
                        //                        将数据项添加进数据包
                        existingDayDataArray.put(dataItem);
                    } else {
                        //                        还没有本天的数据包，新建
                        JSONObject newDayJSONObject = new JSONObject();
                        newDayJSONObject.put("uid", bp.getUid());
                        newDayJSONObject.put("date", bp.getDate());
                        JSONArray dayDataArray = new JSONArray();
                        newDayJSONObject.put("data", dayDataArray);
                        //                        添加数据到新建的数据包
                        JSONObject dataItem = new JSONObject();
                        dataItem.put("minute", bp.getMinute());
                        dataItem.put("date", bp.getDate());
                        dataItem.put("bpLow", bp.getLowValue());
                        dataItem.put("bpHigh", bp.getHighValue());
                        dataItem.put("uid", bp.getUid());
                        //                        将新建的数据包保存到dataPacketArray
                        dayDataArray.put(dataItem);
                        dataPacketArray.put(newDayJSONObject);

                    }
                }

                bpParams.put("list", dataPacketArray);

            } catch (JSONException e) {
                // On a JSON error the endpoint call below still runs.
                e.printStackTrace();
            }

            AsyncCustomEndpoints ace = new AsyncCustomEndpoints();
            Log.i(TAG, "syncDatatoServerV2(Bp), bpParams: " + bpParams.toString());
            //execute the cloud code with parameters
            ace.callEndpoint("updateMultiBpDataV2", bpParams, cloudCodeListener);
        } else {
            Log.d(TAG, "syncBpDataToServiceUseCloudMethodV2, no data need send.");
            cloudCodeListener.done(null, null);
        }

    }


    /**
     * Converts a local sport record to the cloud bean. The date becomes a yyyyMMdd int, and the
     * ACL grants read and write to the current user. When nobody is logged in, the uid stays unset
     * and the ACL carries no user entry.
     */
    public static Sports LocalSportDataToBmobSportData(SportData sportData) {
        MyUser user = BmobUser.getCurrentUser(MyUser.class);

        DatabaseDate databaseDate = new DatabaseDate(sportData.getYear(), sportData.getMonth(), sportData.getDay());


        // sportData -> sports
        Sports sports = new Sports();
        sports.setDate(databaseDate.getDateIntValue());
        sports.setOffset(sportData.getOffset());
        sports.setSteps(sportData.getStepCount());
        sports.setDistance(sportData.getDistance());
        sports.setCalory(sportData.getCalory());
        BmobACL acl = new BmobACL();
        if (user != null) {
            sports.setUid(user.getObjectId());
            acl.setReadAccess(user, true);
            acl.setWriteAccess(user, true);
        }
        sports.setACL(acl); // 运动数据的操作权限为： 只有User可查询及读写
        return sports;
    }

    /**
     * Sleep conversion with the same date packing and owner ACL. It calls getObjectId on the
     * current user without a check, so a logged-in user is required.
     */
    public static Sleep LocalSleepDataToBmobSleepData(SleepData sleepData) {
        MyUser user = BmobUser.getCurrentUser(MyUser.class);

        DatabaseDate databaseDate = new DatabaseDate(sleepData.getYear(), sleepData.getMonth(), sleepData.getDay());

        // sleepData -> sleep
        Sleep sleep = new Sleep();
        sleep.setDate(databaseDate.getDateIntValue());
        sleep.setMinute(sleepData.getMinutes());
        sleep.setMode(sleepData.getMode());
        sleep.setUid(user.getObjectId());

        BmobACL acl = new BmobACL();
        acl.setReadAccess(user, true);
        acl.setWriteAccess(user, true);
        sleep.setACL(acl); // 睡眠数据的操作权限为： 只有User可查询及读写

        return sleep;
    }

    /**
     * Heart rate conversion: keeps the sample stamp from getDateStampByRealSample as time and the
     * reading as value, then adds the yyyyMMdd date and the owner ACL.
     */
    public static Hrp LocalHrpDataToBmobHrpData(HrpData hrpData) {
        // hrpData -> hrp
        MyUser user = BmobUser.getCurrentUser(MyUser.class);

        DatabaseDate databaseDate = new DatabaseDate(hrpData.getYear(), hrpData.getMonth(), hrpData.getDay());

        Hrp hrpRate = new Hrp();

        hrpRate.setTime(hrpData.getDateStampByRealSample());
        hrpRate.setValue(hrpData.getValue());
        hrpRate.setUid(user.getObjectId());
        hrpRate.setDate(databaseDate.getDateIntValue());
        BmobACL acl = new BmobACL();
        acl.setReadAccess(user, true);
        acl.setWriteAccess(user, true);
        hrpRate.setACL(acl); // 心率实时监测数据的操作权限为： 只有User可查询及读写

        return hrpRate;
    }

    /**
     * Blood pressure conversion that copies minute, low value and high value, with the same date
     * packing and owner ACL.
     */
    public static BloodPressure LocalBpDataToBmobBpData(BpData localBpData) {

        MyUser user = BmobUser.getCurrentUser(MyUser.class);

        DatabaseDate databaseDate = new DatabaseDate(localBpData.getYear(), localBpData.getMonth(), localBpData.getDay());

        BloodPressure bp = new BloodPressure();

        bp.setDate(databaseDate.getDateIntValue());
        bp.setMinute(localBpData.getMinutes());
        bp.setLowValue(localBpData.getLowValue());
        bp.setHighValue(localBpData.getHighValue());
        bp.setUid(user.getObjectId());

        BmobACL acl = new BmobACL();
        acl.setReadAccess(user, true);
        acl.setWriteAccess(user, true);
        bp.setACL(acl); // 血压数据的操作权限为： 只有User可查询及读写

        return bp;
    }



    /**
     * 用来保存本地数据库Data表中的日期（年、月、日）
     */
    public static class DatabaseDate {
        /**
         * Year, month counted from 1, and day, used to pack and unpack yyyyMMdd dates.
         */
        public int year;
        public int month;
        public int day;


        public DatabaseDate(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        /**
         * Text form of the packed date; e.g. 2017, 4, 25 gives 20170425.
         */
        public String getDateStringValue() {
            return String.valueOf(year * 10000 + month * 100 + day);
        }

        /**
         * Packs as year*10000 + month*100 + day, so 2017, 4, 25 gives 20170425. Since month and
         * day each fit in two digits, numeric order matches date order, which the range filters in
         * queryDatabase rely on.
         */
        public int getDateIntValue() {
            return year * 10000 + month * 100 + day;
        }

        /**
         * The integer goes through its decimal text, so 20170425 is split the same way as the
         * string.
         */
        public static DatabaseDate getDateByString(int date) {
            return getDateByString(String.valueOf(date));
        }

        /**
         * Reads fixed positions: the first four characters are the year, the next two the month
         * and the next two the day. Input shorter than eight characters throws
         * StringIndexOutOfBoundsException, non-digits throw NumberFormatException, and characters
         * past the eighth are ignored.
         */
        public static DatabaseDate getDateByString(String date) {
            String yearStr = date.substring(0, 4);
            String monthStr = date.substring(4, 6);
            String dayStr = date.substring(6, 8);

            int year = Integer.parseInt(yearStr);
            int month = Integer.parseInt(monthStr);
            int day = Integer.parseInt(dayStr);

            return new DatabaseDate(year, month, day);
        }
    }



    /**
     * 用来保存本地数据库Data表中的精准的日期（年、月、日、分钟、秒）
     */
    public static class HrpDatabaseDate {
        /**
         * Date plus minute of the day and second, convertible to seconds since the epoch in the
         * default time zone.
         */
        public int year;
        public int month;
        public int day;
        public int minute;
        public int second;

        /**
         * The second defaults to 0.
         */
        public HrpDatabaseDate(int year, int month, int day, int minute) {
            this(year, month, day, minute, 0);
        }

        public HrpDatabaseDate(int year, int month, int day, int minute, int second) {
            this.year = year;
            this.month = month;
            this.day = day;
            this.minute = minute;
            this.second = second;
        }

        /**
         * Builds the instant in the device's default time zone, splitting minute of day into hour
         * and minute: minute 605 with second 0 is 10:05:00. Milliseconds are cleared, so dividing
         * by 1000 yields exact whole seconds.
         */
        public Long getDateStamp() {
            Calendar calendar = Calendar.getInstance();

            calendar.set(Calendar.YEAR, this.year);
            calendar.set(Calendar.MONTH, this.month - 1);
            calendar.set(Calendar.DATE, this.day);
            calendar.set(Calendar.HOUR_OF_DAY, this.minute / 60);
            calendar.set(Calendar.MINUTE, this.minute % 60);
            calendar.set(Calendar.SECOND, second);
            calendar.set(Calendar.MILLISECOND, 0);

            return calendar.getTimeInMillis() / 1000;
        }

        /**
         * Same fixed eight-character parse as DatabaseDate, with the time set to minute 0, which
         * is midnight.
         */
        public static HrpDatabaseDate getDateByString(String date) {
            String yearStr = date.substring(0, 4);
            String monthStr = date.substring(4, 6);
            String dayStr = date.substring(6, 8);

            int year = Integer.parseInt(yearStr);
            int month = Integer.parseInt(monthStr);
            int day = Integer.parseInt(dayStr);
            int minute = 0;

            return new HrpDatabaseDate(year, month, day, minute);
        }

        /**
         * Inverse of getDateStamp in the default time zone: a stamp at 14:35:20 local time gives
         * minute 875 and second 0.
         */
        public static HrpDatabaseDate getDateByLong(Long seconds) {
            // The argument is in seconds. The seconds within the minute are dropped, so
            // getDateStamp on the result rounds down to the whole minute.
            Date date = new Date(seconds * 1000);

            int year = date.getYear() + 1900; //年份从1900年开始
            int month = date.getMonth() + 1; //月份从0开始，0 对应 1 月
            int day = date.getDate();
            int minute = date.getHours() * 60 + date.getMinutes(); //将小时转为成分钟

            return new HrpDatabaseDate(year, month, day, minute);
        }
    }

}
