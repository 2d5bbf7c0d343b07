/*
 * Binds a Strava account through OAuth and uploads recorded exercise tracks to it as GPX files.
 * goToStravaApp opens the authorization page, and the code that comes back to REDIRECT_URI is
 * passed to updateToken. updateToken and the refresh step in syncSportInfo both go through
 * requestToken, which stores the access token, refresh token and expiry in SPUtils preferences
 * that later calls read. syncSportInfo blocks the calling thread, while updateToken and
 * unBindStrava work on new threads and report through CallBack on the main thread. Every request
 * goes to mBaseUrl, which initAddressAsync may replace with a stored address.
 */
package com.smile.android.wristbanddemo.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.smile.android.wristbanddemo.DemoApplication;
import com.smile.android.wristbanddemo.greendao.bean.ExercisePointData;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseStatisticData;

import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Strava 账号绑定与轨迹同步: OAuth in the Strava app (or browser), the code that comes back through
 * REDIRECT_URI is exchanged for tokens, exercise tracks are uploaded as GPX.
 */
public class StravaManager {
    private static final String TAG = "StravaManager";

    /**
     * Sent in both the authorization-code exchange and the refresh-token form, and CLIENT_ID also
     * goes into the authorize link.
     */
    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    /** Strava sends the user back here with ?code=; SettingStravaActivity's intent filter takes it. */
    public static final String REDIRECT_URI = "wristbanddemo://strava";

    /**
     * SPUtils keys for the tokens that requestToken writes and unBindStrava clears.
     */
    private static final String KEY_ACCESS_TOKEN = "KEY_ACCESS_TOKEN";
    private static final String KEY_REFRESH_TOKEN = "KEY_REFRESH_TOKEN";
    /**
     * Holds the absolute expiry in seconds, taken from "expires_at" and compared with
     * UtilDate.getCurrentTimeSecond(); when unset it reads as 0, so the first sync always
     * refreshes first.
     */
    private static final String KEY_EXPIRES_AT = "KEY_EXPIRES_AT";
    /** Start time (s) of the last exercise uploaded; only later ones are uploaded. */
    private static final String KEY_SYNC_TIME = "KEY_STRAVA_SYNC_TIME";
    /** A stored server address wins over the system property "strava.url" and the default. */
    private static final String KEY_STRAVA_URL = "KEY_STRAVA_URL";

    /**
     * Created lazily by the synchronized getInstance, so threads share one client and one handler.
     */
    private static StravaManager mInstance;

    private OkHttpClient mClient = new OkHttpClient();
    /**
     * Bound to the main looper so postResult runs callbacks on the UI thread even though the work
     * ran on a worker thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because initAddressAsync writes it on its own thread while other threads read it to
     * build URLs; requests made before that thread finishes use the property value or the default.
     */
    private volatile String mBaseUrl = System.getProperty("strava.url", "https://www.strava.com");

    public interface CallBack {
        void onSuccess();

        void onFail();
    }

    private StravaManager() {
    }

    public static synchronized StravaManager getInstance() {
        if (mInstance == null) {
            mInstance = new StravaManager();
        }
        return mInstance;
    }

    private Context getContext() {
        return DemoApplication.getInstance();
    }

    /**
     * Reads the server address setting off the main thread.
     */
    public void initAddressAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Passes the current address as the default, so the address stays unchanged when
                // none is stored.
                mBaseUrl = (String) SPUtils.getValue(getContext(), KEY_STRAVA_URL, mBaseUrl);
            }
        }).start();
    }

    /**
     * Opens Strava's authorization page; the Strava app takes the link when it is installed.
     */
    public void goToStravaApp(Context context) {
        // The activity:write scope is the one the uploads endpoint needs for syncSportInfo to
        // work.
        Uri uri = Uri.parse(mBaseUrl + "/oauth/mobile/authorize").buildUpon()
                .appendQueryParameter("client_id", CLIENT_ID)
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("approval_prompt", "auto")
                .appendQueryParameter("scope", "activity:write")
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Needed when the caller passes a non-activity context such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Exchanges the authorization code for tokens and stores them. The callback runs on the main thread.
     */
    public void updateToken(final String code, final CallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null code short-circuits the && and reports failure without any request.
                boolean success = code != null && requestToken(new FormBody.Builder()
                        .add("client_id", CLIENT_ID)
                        .add("client_secret", CLIENT_SECRET)
                        .add("code", code)
                        .add("grant_type", "authorization_code")
                        .build());
                postResult(callBack, success);
            }
        }).start();
    }

    /**
     * Revokes the access on the server; the stored tokens are dropped once it agreed.
     */
    public void unBindStrava(final CallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                // With no stored token this posts an empty access_token, and the server's answer
                // decides the result.
                Request request = new Request.Builder().url(mBaseUrl + "/oauth/deauthorize")
                        .post(new FormBody.Builder().add("access_token", getAccessToken()).build())
                        .build();
                try (Response response = mClient.newCall(request).execute()) {
                    success = response.isSuccessful();
                } catch (IOException e) {
                    Log.e(TAG, "unBindStrava: " + e);
                }
                // If the call fails or errors, the tokens are kept and the account stays bound
                // locally.
                if (success) {
                    SPUtils.putValue(getContext(), KEY_ACCESS_TOKEN, "");
                    SPUtils.putValue(getContext(), KEY_REFRESH_TOKEN, "");
                }
                postResult(callBack, success);
            }
        }).start();
    }

    /**
     * Uploads, oldest first, every exercise with a GPS track that started after the last upload.
     * Blocks; stops at the first failed upload so it is tried again next time.
     */
    public void syncSportInfo() {
        // The access token lives 6 hours; past that it is renewed with the refresh token.
        if (UtilDate.getCurrentTimeSecond() >= (int) SPUtils.getValue(getContext(), KEY_EXPIRES_AT, 0)
                && !requestToken(new FormBody.Builder()
                .add("client_id", CLIENT_ID)
                .add("client_secret", CLIENT_SECRET)
                .add("refresh_token", (String) SPUtils.getValue(getContext(), KEY_REFRESH_TOKEN, ""))
                .add("grant_type", "refresh_token")
                .build())) {
            // Reached only when the token has expired and the refresh failed, so nothing is
            // uploaded on this run.
            return;
        }
        GlobalGreenDAO globalGreenDAO = GlobalGreenDAO.getInstance();
        List<ExerciseStatisticData> exercises = globalGreenDAO.loadAllExerciseStatisticData();
        // Ascending start time keeps the stored sync time rising. If a later exercise were
        // uploaded before an earlier one failed, the earlier one would fall at or below the sync
        // time and be skipped on every later run.
        Collections.sort(exercises, new Comparator<ExerciseStatisticData>() {
            @Override
            public int compare(ExerciseStatisticData o1, ExerciseStatisticData o2) {
                return Long.compare(o1.getStartTime(), o2.getStartTime());
            }
        });
        // Stored as a String; the default "0" makes every exercise eligible on the first sync.
        long syncTime = Long.parseLong((String) SPUtils.getValue(getContext(), KEY_SYNC_TIME, "0"));
        for (ExerciseStatisticData exercise : exercises) {
            // The check is inclusive because an exercise starting exactly at the sync time is the
            // one uploaded last.
            if (exercise.getStartTime() <= syncTime) {
                continue;
            }
            List<ExercisePointData> points = globalGreenDAO.loadExercisePointDataByExerciseId(exercise.getId());
            // Trackless exercises leave the sync time unchanged, and the next successful upload
            // moves past them.
            if (points.isEmpty()) {
                continue;
            }
            // The sync time still points at the last success, so this exercise is tried first next
            // time.
            if (!upload(exercise, points)) {
                return;
            }
            // Saved after each upload rather than at the end, so an interruption does not resend
            // the tracks already uploaded.
            SPUtils.putValue(getContext(), KEY_SYNC_TIME, String.valueOf(exercise.getStartTime()));
        }
    }

    private boolean upload(ExerciseStatisticData exercise, List<ExercisePointData> points) {
        // Formats in UTC with a literal Z; a point with timestamp 0 (seconds, times 1000 for Date)
        // gives "1970-01-01T00:00:00Z".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder gpx = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<gpx version=\"1.1\" creator=\"Wristband\" xmlns=\"http://www.topografix.com/GPX/1/1\"><trk><trkseg>\n");
        for (ExercisePointData point : points) {
            // Locale.US keeps the decimal point a dot in any device locale. Coordinates get six
            // decimals and altitude is written as a whole number.
            gpx.append(String.format(Locale.US, "<trkpt lat=\"%.6f\" lon=\"%.6f\"><ele>%d</ele><time>%s</time></trkpt>\n",
                    point.getLatitude(), point.getLongitude(), point.getAltitude(),
                    format.format(new Date(point.getTimeStamp() * 1000))));
        }
        gpx.append("</trkseg></trk></gpx>\n");
        // Derived from the start time, so an exercise started at 1500000000 uploads as
        // "1500000000.gpx". The same name is sent as external_id.
        String name = exercise.getStartTime() + ".gpx";
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("data_type", "gpx")
                .addFormDataPart("external_id", name)
                .addFormDataPart("file", name, RequestBody.create(MediaType.parse("application/gpx+xml"), gpx.toString()))
                .build();
        Request request = new Request.Builder().url(mBaseUrl + "/api/v3/uploads")
                .header("Authorization", "Bearer " + getAccessToken())
                .post(body)
                .build();
        try (Response response = mClient.newCall(request).execute()) {
            Log.d(TAG, "upload " + name + ": " + response.code());
            // Any 2xx status counts as success; an IOException or other status returns false and
            // stops the sync.
            return response.isSuccessful();
        } catch (IOException e) {
            Log.e(TAG, "upload: " + e);
            return false;
        }
    }

    /**
     * Posts a token request and stores the tokens of a successful answer.
     */
    private boolean requestToken(RequestBody form) {
        Request request = new Request.Builder().url(mBaseUrl + "/oauth/token").post(form).build();
        // Try-with-resources closes the response on every path, including the early return.
        try (Response response = mClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                Log.e(TAG, "requestToken: " + response.code());
                return false;
            }
            // A missing field or a malformed body throws, which the catch below turns into false.
            JSONObject json = new JSONObject(response.body().string());
            SPUtils.putValue(getContext(), KEY_ACCESS_TOKEN, json.getString("access_token"));
            SPUtils.putValue(getContext(), KEY_REFRESH_TOKEN, json.getString("refresh_token"));
            // Stored as an absolute time, so syncSportInfo compares it directly with the current
            // second.
            SPUtils.putValue(getContext(), KEY_EXPIRES_AT, json.getInt("expires_at"));
            return true;
        } catch (Exception e) {
            Log.e(TAG, "requestToken: " + e);
            return false;
        }
    }

    private String getAccessToken() {
        // Returns an empty string once unbound or before any token was stored.
        return (String) SPUtils.getValue(getContext(), KEY_ACCESS_TOKEN, "");
    }

    private void postResult(final CallBack callBack, final boolean success) {
        // Runs after the worker's network call has finished, on the main thread, so callbacks may
        // touch views.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callBack.onSuccess();
                } else {
                    callBack.onFail();
                }
            }
        });
    }
}
