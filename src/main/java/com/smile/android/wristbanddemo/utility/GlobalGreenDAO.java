/*
 * Keeps the band's records in one SQLite database, with one table per bean type, behind a single
 * shared instance. Every save builds ContentValues and goes through save(), which inserts with
 * REPLACE on _id and writes the resulting row id back into the bean. Every load goes through
 * query() and read(), which fetch all columns in table order and turn each row into a bean with a
 * RowReader that reads columns by position, so SCHEMA and the readers must keep the same column
 * order. Dates are stored as epoch milliseconds, and null is kept as SQL NULL. Weather rows are
 * kept one per week day and memo rows one per numbering by deleting the old row before saving.
 */
package com.smile.android.wristbanddemo.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.smile.android.wristbanddemo.greendao.bean.BpData;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseHrpData;
import com.smile.android.wristbanddemo.greendao.bean.ExercisePointData;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseSportInfoData;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseStatisticData;
import com.smile.android.wristbanddemo.greendao.bean.HrpData;
import com.smile.android.wristbanddemo.greendao.bean.LoginDebugData;
import com.smile.android.wristbanddemo.greendao.bean.MemorandumData;
import com.smile.android.wristbanddemo.greendao.bean.SleepData;
import com.smile.android.wristbanddemo.greendao.bean.SportData;
import com.smile.android.wristbanddemo.greendao.bean.WeatherData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The app's database: stores and loads the greendao.bean entities, one table each.
 * initial(Context) must run (DemoApplication.onCreate) before getInstance().
 * A save with a null id inserts the row and gives the bean its new id; a save of a bean that
 * has an id replaces that row. Day queries take the band's own year/month/day fields; the
 * queries by Date return the rows stored after that moment (the cloud upload).
 */
public class GlobalGreenDAO {
    private static final String TAG = "GlobalGreenDAO";
    /**
     * Public and mutable: when false it turns off the duplicate warning and the per-save debug
     * log.
     */
    public static boolean D = true;

    private static final String DB_NAME = "wristband-db";
    /**
     * onCreate runs only when the database file does not exist yet. onUpgrade below leaves the
     * tables unchanged, so an edit to SCHEMA alone does not reach a database that is already
     * installed.
     */
    private static final int DB_VERSION = 1;

    private static final String TABLE_SPORT = "SPORT_DATA";
    private static final String TABLE_SLEEP = "SLEEP_DATA";
    private static final String TABLE_HRP = "HRP_DATA";
    private static final String TABLE_BP = "BP_DATA";
    private static final String TABLE_EXERCISE_STATISTIC = "EXERCISE_STATISTIC_DATA";
    private static final String TABLE_EXERCISE_POINT = "EXERCISE_POINT_DATA";
    private static final String TABLE_EXERCISE_SPORT_INFO = "EXERCISE_SPORT_INFO_DATA";
    private static final String TABLE_EXERCISE_HRP = "EXERCISE_HRP_DATA";
    private static final String TABLE_WEATHER = "WEATHER_DATA";
    private static final String TABLE_MEMORANDUM = "MEMORANDUM_DATA";
    private static final String TABLE_LOGIN_DEBUG = "LOGIN_DEBUG_DATA";

    /**
     * Each statement fixes the column order that the matching read method uses: index 0 is _id and
     * later indexes follow the order written here.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE " + TABLE_SPORT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, YEAR INTEGER, MONTH INTEGER, DAY INTEGER,"
                    + " OFFSET INTEGER, MODE INTEGER, STEP_COUNT INTEGER, ACTIVE_TIME INTEGER, CALORY INTEGER, DISTANCE INTEGER, DATE INTEGER)",
            "CREATE TABLE " + TABLE_SLEEP + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, YEAR INTEGER, MONTH INTEGER, DAY INTEGER,"
                    + " MINUTES INTEGER, MODE INTEGER, DATE INTEGER)",
            "CREATE TABLE " + TABLE_HRP + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, YEAR INTEGER, MONTH INTEGER, DAY INTEGER,"
                    + " MINUTES INTEGER, VALUE INTEGER, DATE_STAMP_BY_REAL_SAMPLE INTEGER, DATE INTEGER)",
            "CREATE TABLE " + TABLE_BP + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, YEAR INTEGER, MONTH INTEGER, DAY INTEGER,"
                    + " MINUTES INTEGER, LOW_VALUE INTEGER, HIGH_VALUE INTEGER, DATE_STAMP_BY_REAL_SAMPLE INTEGER, DATE INTEGER)",
            "CREATE TABLE " + TABLE_EXERCISE_STATISTIC + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, USER_NAME TEXT, EXERCISE_CODE INTEGER,"
                    + " EXERCISE_TYPE INTEGER, EXERCISE_SOURCE INTEGER, START_TIME INTEGER, END_TIME INTEGER, TOTAL_DURATION INTEGER,"
                    + " TOTAL_STEP INTEGER, TOTAL_DISTANCE INTEGER, TOTAL_CALORIES INTEGER, AVER_SPEED REAL, MAX_SPEED REAL,"
                    + " STRIDE INTEGER, TOTAL_CLIMB INTEGER, AVER_HRP INTEGER, MAX_HRP INTEGER, OBTAIN_TIME INTEGER)",
            "CREATE TABLE " + TABLE_EXERCISE_POINT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, EXERCISE_ID INTEGER, TIME_STAMP INTEGER,"
                    + " LONGITUDE REAL, LATITUDE REAL, ALTITUDE INTEGER, SPEED INTEGER, SPECIAL_POINT INTEGER, OBTAIN_TIME INTEGER)",
            "CREATE TABLE " + TABLE_EXERCISE_SPORT_INFO + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, EXERCISE_ID INTEGER, TIME_STAMP INTEGER,"
                    + " FLAG INTEGER, STEPS INTEGER, DISTANCE INTEGER, CALORIES INTEGER, SPEED REAL, OBTAIN_TIME INTEGER)",
            "CREATE TABLE " + TABLE_EXERCISE_HRP + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, EXERCISE_ID INTEGER, TIME_STAMP INTEGER,"
                    + " FLAG INTEGER, HRP_VALUE INTEGER, OBTAIN_TIME INTEGER)",
            "CREATE TABLE " + TABLE_WEATHER + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, WEEK INTEGER, WEATHER_CODE INTEGER,"
                    + " TEMP_HIGH INTEGER, TEMP_LOW INTEGER)",
            "CREATE TABLE " + TABLE_MEMORANDUM + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, TIME_STAMP INTEGER, NUMBERING INTEGER,"
                    + " IS_REMIND INTEGER, CONTENT TEXT)",
            "CREATE TABLE " + TABLE_LOGIN_DEBUG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, ANDROID_SDK TEXT, PHONE_MODEL TEXT,"
                    + " APP_VERSION TEXT, BUILD_TYPE TEXT, TARGET_APP_VERSION INTEGER, TARGET_PATCH_VERSION INTEGER, DATE INTEGER)",
    };

    /**
     * Three placeholders, bound in year, month, day order, with month 1..12 as the band reports
     * it.
     */
    private static final String DAY = "YEAR = ? AND MONTH = ? AND DAY = ?";

    /**
     * Null until initial() runs.
     */
    private static GlobalGreenDAO mInstance;
    private final Context mContext;
    private final SQLiteDatabase mDb;

    private GlobalGreenDAO(Context context) {
        mContext = context;
        // getWritableDatabase opens the file on the calling thread and runs onCreate with every
        // SCHEMA statement on the first open.
        mDb = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    /**
     * Opens (and on first use creates) the database of this application. Called from
     * DemoApplication.onCreate; a call from the same application keeps the open database.
     */
    public static synchronized void initial(Context context) {
        // Compares application contexts by reference, so a second call from the same application
        // keeps the existing instance.
        if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
            mInstance = new GlobalGreenDAO(context.getApplicationContext());
        }
    }

    /**
     * Not synchronized, and returns null when initial() has not run.
     */
    public static GlobalGreenDAO getInstance() {
        return mInstance;
    }

    // ---- sport ----
    public void saveSportData(SportData data) {
        ContentValues values = new ContentValues();
        values.put("YEAR", data.getYear());
        values.put("MONTH", data.getMonth());
        values.put("DAY", data.getDay());
        values.put("OFFSET", data.getOffset());
        values.put("MODE", data.getMode());
        values.put("STEP_COUNT", data.getStepCount());
        values.put("ACTIVE_TIME", data.getActiveTime());
        values.put("CALORY", data.getCalory());
        values.put("DISTANCE", data.getDistance());
        // A null date is stored as SQL NULL, and date() turns it back into null on load.
        values.put("DATE", time(data.getDate()));
        // The bean takes the row id that save() returns, so a later save of the same bean replaces
        // this row.
        data.setId(save(TABLE_SPORT, data.getId(), values));
    }

    public List<SportData> loadAllSportData() {
        // Rows come back in insertion order, each mapped by readSportData.
        return query(TABLE_SPORT, null, null, "_id", this::readSportData);
    }

    /** The rows stored after date. */
    public List<SportData> loadSportDataByDate(Date date) {
        // The comparison is in milliseconds and is strict, so a row stored at exactly that moment
        // is left out.
        return query(TABLE_SPORT, "DATE > ?", args(time(date)), "_id", this::readSportData);
    }

    /**
     * The day's quarter-hour rows in time order, without the adjust rows (mode and active time
     * both -1) that the band sends to calibrate the day's total.
     */
    public List<SportData> loadSportDataByDateNotWithCalibration(int year, int month, int day) {
        // A row is left out only when both MODE and ACTIVE_TIME are -1. Rows with the same OFFSET
        // keep insertion order through _id.
        return query(TABLE_SPORT, DAY + " AND NOT (MODE = -1 AND ACTIVE_TIME = -1)", args(year, month, day),
                "OFFSET, _id", this::readSportData);
    }

    public void deleteAllSportData() {
        mDb.delete(TABLE_SPORT, null, null);
    }

    private SportData readSportData(Cursor c) {
        // Indexes 1 to 9 are YEAR through DISTANCE in SCHEMA order, and 10 is DATE.
        return new SportData(c.getLong(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4), c.getInt(5),
                c.getInt(6), c.getInt(7), c.getInt(8), c.getInt(9), date(c, 10));
    }

    // ---- sleep ----
    public void saveSleepData(SleepData data) {
        ContentValues values = new ContentValues();
        values.put("YEAR", data.getYear());
        values.put("MONTH", data.getMonth());
        values.put("DAY", data.getDay());
        values.put("MINUTES", data.getMinutes());
        values.put("MODE", data.getMode());
        values.put("DATE", time(data.getDate()));
        data.setId(save(TABLE_SLEEP, data.getId(), values));
    }

    public List<SleepData> loadAllSleepData() {
        return query(TABLE_SLEEP, null, null, "_id", this::readSleepData);
    }

    /** The rows stored after date. */
    public List<SleepData> loadSleepDataByDate(Date date) {
        return query(TABLE_SLEEP, "DATE > ?", args(time(date)), "_id", this::readSleepData);
    }

    /**
     * The night that ends on the given day: the previous day's rows from 18:00 on and the day's
     * rows before 18:00, in time order (the sleep chart counts its minutes from 18:00).
     */
    public List<SleepData> loadSleepDataByDateSpec(int year, int month, int day) {
        // clear() zeroes the time fields, and month - 1 converts to Calendar's 0-based months.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        // Rolls over month and year bounds: day 1 of month 3 gives the last day of month 2, and
        // day 1 of month 1 gives the last day of month 12 of the previous year.
        calendar.add(Calendar.DATE, -1);
        // 1080 is 18 × 60 minutes. The first three args fill the previous day's fragment and the
        // last three fill the given day's. Sorting by date and then minutes puts the evening rows
        // before the morning rows.
        return query(TABLE_SLEEP, "(" + DAY + " AND MINUTES >= 1080) OR (" + DAY + " AND MINUTES < 1080)",
                args(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE), year, month, day),
                "YEAR, MONTH, DAY, MINUTES, _id", this::readSleepData);
    }

    public void deleteAllSleepData() {
        mDb.delete(TABLE_SLEEP, null, null);
    }

    private SleepData readSleepData(Cursor c) {
        // Indexes: 4 is MINUTES, 5 is MODE and 6 is DATE.
        return new SleepData(c.getLong(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4), c.getInt(5), date(c, 6));
    }

    // ---- heart rate ----
    public void saveHrpData(HrpData data) {
        ContentValues values = new ContentValues();
        values.put("YEAR", data.getYear());
        values.put("MONTH", data.getMonth());
        values.put("DAY", data.getDay());
        values.put("MINUTES", data.getMinutes());
        values.put("VALUE", data.getValue());
        // Stored as an integer column and read back with getLong at index 6.
        values.put("DATE_STAMP_BY_REAL_SAMPLE", data.getDateStampByRealSample());
        values.put("DATE", time(data.getDate()));
        data.setId(save(TABLE_HRP, data.getId(), values));
    }

    public List<HrpData> loadAllHrpData() {
        return query(TABLE_HRP, null, null, "_id", this::readHrpData);
    }

    /** The rows stored after date. */
    public List<HrpData> loadHrpDataByDate(Date date) {
        return query(TABLE_HRP, "DATE > ?", args(time(date)), "_id", this::readHrpData);
    }

    /** The day's rows in time order. */
    public List<HrpData> loadHrpDataByDate(int year, int month, int day) {
        // Overload of the Date query: this one selects by the band's calendar day, not by storage
        // time.
        return query(TABLE_HRP, DAY, args(year, month, day), "MINUTES, _id", this::readHrpData);
    }

    public void deleteAllHrpData() {
        mDb.delete(TABLE_HRP, null, null);
    }

    private HrpData readHrpData(Cursor c) {
        return new HrpData(c.getLong(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4), c.getInt(5),
                c.getLong(6), date(c, 7));
    }

    // ---- blood pressure ----
    public void saveBpData(BpData data) {
        ContentValues values = new ContentValues();
        values.put("YEAR", data.getYear());
        values.put("MONTH", data.getMonth());
        values.put("DAY", data.getDay());
        values.put("MINUTES", data.getMinutes());
        values.put("LOW_VALUE", data.getLowValue());
        values.put("HIGH_VALUE", data.getHighValue());
        values.put("DATE_STAMP_BY_REAL_SAMPLE", data.getDateStampByRealSample());
        values.put("DATE", time(data.getDate()));
        data.setId(save(TABLE_BP, data.getId(), values));
    }

    public List<BpData> loadAllBpData() {
        return query(TABLE_BP, null, null, "_id", this::readBpData);
    }

    /** The rows stored after date. */
    public List<BpData> loadBpDataByDate(Date date) {
        return query(TABLE_BP, "DATE > ?", args(time(date)), "_id", this::readBpData);
    }

    /** The day's rows in time order. */
    public List<BpData> loadBpDataByDate(int year, int month, int day) {
        return query(TABLE_BP, DAY, args(year, month, day), "MINUTES, _id", this::readBpData);
    }

    public void deleteAllBpData() {
        mDb.delete(TABLE_BP, null, null);
    }

    private BpData readBpData(Cursor c) {
        // Index 7 is the real-sample stamp, read as a long, and 8 is DATE.
        return new BpData(c.getLong(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4), c.getInt(5),
                c.getInt(6), c.getLong(7), date(c, 8));
    }

    // ---- exercise sessions ----
    /**
     * Stores the row written when a session starts and returns its id, or -2 when a session with
     * the same exercise code and start time is already stored (the band sent it again).
     */
    public long saveStartExerciseStatisticData(ExerciseStatisticData data) {
        // Looks for a stored session with the same code and start time before inserting. A match
        // returns -2, which differs from save's -1 error value and from any AUTOINCREMENT id,
        // since those start at 1.
        Cursor cursor = mDb.query(TABLE_EXERCISE_STATISTIC, new String[]{"_id"}, "EXERCISE_CODE = ? AND START_TIME = ?",
                args(data.getExerciseCode(), data.getStartTime()), null, null, null);
        try {
            if (cursor.moveToFirst()) {
                if (D) Log.w(TAG, "saveStartExerciseStatisticData, repeated exercise: " + cursor.getLong(0));
                return -2;
            }
        } finally {
            cursor.close();
        }
        saveExerciseStatisticData(data);
        // The id was set on the bean by saveExerciseStatisticData.
        return data.getId();
    }

    /** Writes the completed totals over the session's row. */
    public void saveEndExerciseStatisticData(ExerciseStatisticData data) {
        // Replaces the start row only when the bean still carries the id from
        // saveStartExerciseStatisticData. With a null id it inserts a second row.
        saveExerciseStatisticData(data);
    }

    private void saveExerciseStatisticData(ExerciseStatisticData data) {
        ContentValues values = new ContentValues();
        values.put("USER_NAME", data.getUserName());
        values.put("EXERCISE_CODE", data.getExerciseCode());
        values.put("EXERCISE_TYPE", data.getExerciseType());
        values.put("EXERCISE_SOURCE", data.getExerciseSource());
        values.put("START_TIME", data.getStartTime());
        values.put("END_TIME", data.getEndTime());
        values.put("TOTAL_DURATION", data.getTotalDuration());
        values.put("TOTAL_STEP", data.getTotalStep());
        values.put("TOTAL_DISTANCE", data.getTotalDistance());
        values.put("TOTAL_CALORIES", data.getTotalCalories());
        values.put("AVER_SPEED", data.getAverSpeed());
        values.put("MAX_SPEED", data.getMaxSpeed());
        values.put("STRIDE", data.getStride());
        values.put("TOTAL_CLIMB", data.getTotalClimb());
        values.put("AVER_HRP", data.getAverHrp());
        values.put("MAX_HRP", data.getMaxHrp());
        values.put("OBTAIN_TIME", time(data.getObtainTime()));
        // Every column is put above, so the REPLACE rewrites the whole row with no field left over
        // from the start save.
        data.setId(save(TABLE_EXERCISE_STATISTIC, data.getId(), values));
    }

    /** The id of the latest session with this exercise code, -1 when there is none. */
    public long getExerciseStatisticDataIdByExerciseCode(int exerciseCode) {
        // Latest means the highest _id, which is the last inserted row, not the latest START_TIME.
        Cursor cursor = mDb.query(TABLE_EXERCISE_STATISTIC, new String[]{"_id"}, "EXERCISE_CODE = ?",
                args(exerciseCode), null, null, "_id DESC", "1");
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    public ExerciseStatisticData loadExerciseStatisticDataById(long id) {
        // _id is the primary key, so the list holds at most one row.
        List<ExerciseStatisticData> list = query(TABLE_EXERCISE_STATISTIC, "_id = ?", args(id), null,
                this::readExerciseStatisticData);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<ExerciseStatisticData> loadExerciseStatisticDataByExerciseCode(int exerciseCode) {
        return query(TABLE_EXERCISE_STATISTIC, "EXERCISE_CODE = ?", args(exerciseCode), "_id",
                this::readExerciseStatisticData);
    }

    /** All sessions, the latest start first. */
    public List<ExerciseStatisticData> loadAllExerciseStatisticData() {
        return query(TABLE_EXERCISE_STATISTIC, null, null, "START_TIME DESC, _id DESC",
                this::readExerciseStatisticData);
    }

    /** limit sessions from position offset on, the latest start first. */
    public List<ExerciseStatisticData> loadExerciseStatisticDataAccordPagination(int offset, int limit) {
        // SELECT * returns columns in table order for the reader. With offset 20 and limit 10 the
        // result is the 21st to 30th sessions in that order.
        return read(mDb.rawQuery("SELECT * FROM " + TABLE_EXERCISE_STATISTIC
                + " ORDER BY START_TIME DESC, _id DESC LIMIT ? OFFSET ?", args(limit, offset)), this::readExerciseStatisticData);
    }

    /** The sessions that started in the month (1..12), the earliest first. */
    public List<ExerciseStatisticData> loadExerciseStatisticDataByDate(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        // Bounds are in epoch seconds in the device's time zone, so they match START_TIME only
        // where it holds seconds. The range is half-open, and for month 12 the add rolls over to
        // month 1 of the next year.
        long start = calendar.getTimeInMillis() / 1000;
        calendar.add(Calendar.MONTH, 1);
        long end = calendar.getTimeInMillis() / 1000;
        return query(TABLE_EXERCISE_STATISTIC, "START_TIME >= ? AND START_TIME < ?", args(start, end),
                "START_TIME, _id", this::readExerciseStatisticData);
    }

    public void deleteAllExerciseStatisticData() {
        mDb.delete(TABLE_EXERCISE_STATISTIC, null, null);
    }

    private ExerciseStatisticData readExerciseStatisticData(Cursor c) {
        // Indexes 11 and 12 are the two REAL speeds read as doubles, 5 and 6 are start and end
        // time as longs, and 17 is OBTAIN_TIME.
        return new ExerciseStatisticData(c.getLong(0), c.getString(1), c.getInt(2), c.getInt(3), c.getInt(4),
                c.getLong(5), c.getLong(6), c.getInt(7), c.getInt(8), c.getInt(9), c.getInt(10), c.getDouble(11),
                c.getDouble(12), c.getInt(13), c.getInt(14), c.getInt(15), c.getInt(16), date(c, 17));
    }

    // ---- exercise details (in the order the band sent them) ----
    public void saveExercisePointData(ExercisePointData data) {
        ContentValues values = new ContentValues();
        values.put("EXERCISE_ID", data.getExerciseId());
        values.put("TIME_STAMP", data.getTimeStamp());
        values.put("LONGITUDE", data.getLongitude());
        values.put("LATITUDE", data.getLatitude());
        values.put("ALTITUDE", data.getAltitude());
        values.put("SPEED", data.getSpeed());
        values.put("SPECIAL_POINT", data.getSpecialPoint());
        values.put("OBTAIN_TIME", time(data.getObtainTime()));
        data.setId(save(TABLE_EXERCISE_POINT, data.getId(), values));
    }

    public List<ExercisePointData> loadExercisePointDataByExerciseId(long exerciseId) {
        // Ordering by _id returns points in insertion order. Index 3 is LONGITUDE and 4 is
        // LATITUDE, as in SCHEMA.
        return query(TABLE_EXERCISE_POINT, "EXERCISE_ID = ?", args(exerciseId), "_id", c ->
                new ExercisePointData(c.getLong(0), c.getLong(1), c.getLong(2), c.getDouble(3), c.getDouble(4),
                        c.getInt(5), c.getInt(6), c.getInt(7), date(c, 8)));
    }

    public void deleteAllExercisePointData() {
        mDb.delete(TABLE_EXERCISE_POINT, null, null);
    }

    public void saveExerciseSportInfoData(ExerciseSportInfoData data) {
        ContentValues values = new ContentValues();
        values.put("EXERCISE_ID", data.getExerciseId());
        values.put("TIME_STAMP", data.getTimeStamp());
        values.put("FLAG", data.getFlag());
        values.put("STEPS", data.getSteps());
        values.put("DISTANCE", data.getDistance());
        values.put("CALORIES", data.getCalories());
        values.put("SPEED", data.getSpeed());
        values.put("OBTAIN_TIME", time(data.getObtainTime()));
        data.setId(save(TABLE_EXERCISE_SPORT_INFO, data.getId(), values));
    }

    public List<ExerciseSportInfoData> loadExerciseSportInfoDataByExerciseId(long exerciseId) {
        // Index 7 is the REAL SPEED column, read as a double.
        return query(TABLE_EXERCISE_SPORT_INFO, "EXERCISE_ID = ?", args(exerciseId), "_id", c ->
                new ExerciseSportInfoData(c.getLong(0), c.getLong(1), c.getLong(2), c.getInt(3), c.getInt(4),
                        c.getInt(5), c.getInt(6), c.getDouble(7), date(c, 8)));
    }

    public void deleteAllExerciseSportInfoData() {
        mDb.delete(TABLE_EXERCISE_SPORT_INFO, null, null);
    }

    public void saveExerciseHrpData(ExerciseHrpData data) {
        ContentValues values = new ContentValues();
        values.put("EXERCISE_ID", data.getExerciseId());
        values.put("TIME_STAMP", data.getTimeStamp());
        values.put("FLAG", data.getFlag());
        values.put("HRP_VALUE", data.getHrpValue());
        values.put("OBTAIN_TIME", time(data.getObtainTime()));
        data.setId(save(TABLE_EXERCISE_HRP, data.getId(), values));
    }

    public List<ExerciseHrpData> loadExerciseHrpDataByExerciseId(long exerciseId) {
        return query(TABLE_EXERCISE_HRP, "EXERCISE_ID = ?", args(exerciseId), "_id", c ->
                new ExerciseHrpData(c.getLong(0), c.getLong(1), c.getLong(2), c.getInt(3), c.getInt(4), date(c, 5)));
    }

    public void deleteAllExerciseHrpData() {
        mDb.delete(TABLE_EXERCISE_HRP, null, null);
    }

    // ---- weather: one row per day of the week ----
    public void saveWeatherData(WeatherData data) {
        // Deleting first keeps at most one row per WEEK. Without a bean id the new row gets a
        // fresh _id, so the saved day moves to the end of loadAllWeatherData.
        mDb.delete(TABLE_WEATHER, "WEEK = ?", args(data.getWeek()));
        ContentValues values = new ContentValues();
        values.put("WEEK", data.getWeek());
        values.put("WEATHER_CODE", data.getWeatherCode());
        values.put("TEMP_HIGH", data.getTempHigh());
        values.put("TEMP_LOW", data.getTempLow());
        data.setId(save(TABLE_WEATHER, data.getId(), values));
    }

    /** The stored forecast days in the order they were saved. */
    public List<WeatherData> loadAllWeatherData() {
        return query(TABLE_WEATHER, null, null, "_id", c ->
                new WeatherData(c.getLong(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4)));
    }

    public long getWeatherDataCount() {
        // COUNT(*) returns one row; the 0 covers a cursor that has no row.
        Cursor cursor = mDb.rawQuery("SELECT COUNT(*) FROM " + TABLE_WEATHER, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    // ---- memorandum: one row per slot (numbering) ----
    /** Replaces the slot's memo; returns the row id, -1 when it could not be saved. */
    public int saveMemorandumData(MemorandumData data) {
        // Clears the slot first, so each NUMBERING value keeps at most one memo.
        mDb.delete(TABLE_MEMORANDUM, "NUMBERING = ?", args(data.getNumbering()));
        ContentValues values = new ContentValues();
        values.put("TIME_STAMP", data.getTimeStamp());
        values.put("NUMBERING", data.getNumbering());
        // The boolean is stored as 1 or 0, and loadAllMemorandumData reads any non-zero value as
        // true.
        values.put("IS_REMIND", data.getIsRemind() ? 1 : 0);
        values.put("CONTENT", data.getContent());
        long id = save(TABLE_MEMORANDUM, data.getId(), values);
        // -1 is the failed-insert value from save(); the bean's id is left unchanged in that case.
        if (id == -1) {
            return -1;
        }
        data.setId(id);
        return (int) id;
    }

    public List<MemorandumData> loadAllMemorandumData() {
        // Sorted by slot number, not by time stamp.
        return query(TABLE_MEMORANDUM, null, null, "NUMBERING", c ->
                new MemorandumData(c.getLong(0), c.getLong(1), c.getInt(2), c.getInt(3) != 0, c.getString(4)));
    }

    // ---- login diagnostics ----
    public void saveLoginDebugData(LoginDebugData data) {
        ContentValues values = new ContentValues();
        values.put("ANDROID_SDK", data.getAndroidSdk());
        values.put("PHONE_MODEL", data.getPhoneModel());
        values.put("APP_VERSION", data.getAppVersion());
        values.put("BUILD_TYPE", data.getBuildType());
        values.put("TARGET_APP_VERSION", data.getTargetAppVersion());
        values.put("TARGET_PATCH_VERSION", data.getTargetPatchVersion());
        values.put("DATE", time(data.getDate()));
        data.setId(save(TABLE_LOGIN_DEBUG, data.getId(), values));
    }

    // ---- helpers ----
    private interface RowReader<T> {
        T read(Cursor cursor);
    }

    /** Inserts the row, or replaces the row with the given id; returns the row id (-1 on error). */
    private long save(String table, Long id, ContentValues values) {
        // Putting the existing id makes the insert clash on _id, so REPLACE deletes the old row
        // and inserts the new one. With a null id SQLite assigns the next AUTOINCREMENT id.
        if (id != null) {
            values.put("_id", id);
        }
        // insertWithOnConflict returns the new row id, or -1 on error.
        long rowId = mDb.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (D) Log.d(TAG, "save " + table + ", id: " + rowId);
        return rowId;
    }

    private <T> List<T> query(String table, String selection, String[] selectionArgs, String orderBy,
                              RowReader<T> reader) {
        // Null columns selects every column in table order, which the RowReader indexes depend on.
        return read(mDb.query(table, null, selection, selectionArgs, null, null, orderBy), reader);
    }

    /**
     * Closes the cursor even when the reader throws. An empty result gives an empty list, not
     * null.
     */
    private static <T> List<T> read(Cursor cursor, RowReader<T> reader) {
        List<T> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                list.add(reader.read(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Each value becomes its String.valueOf text, so a null becomes the text "null".
     */
    private static String[] args(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    /**
     * Epoch milliseconds, or null so that ContentValues stores SQL NULL.
     */
    private static Long time(Date date) {
        return date == null ? null : date.getTime();
    }

    private static Date date(Cursor cursor, int index) {
        // The null check comes first because getLong on a NULL column would read 0 and build the
        // epoch date instead of null.
        return cursor.isNull(index) ? null : new Date(cursor.getLong(index));
    }
}
