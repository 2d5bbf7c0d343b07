/*
 * Screen for linking a Strava account and uploading sports data to it. The saved access token
 * decides what the main button does: with no token it opens the Strava app for authorization, and
 * with a token it starts a sync. The authorization result comes back as an Intent whose data URI
 * carries a code query parameter. That intent is handled in onCreate on first creation or in
 * onNewIntent, and the code is exchanged through StravaManager.updateToken. Token exchange and
 * unbinding show a dialog until the StravaManager callback arrives, and initData then rereads the
 * token and updates the buttons.
 */
package com.smile.android.wristbanddemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.smile.android.wristbanddemo.utility.SPUtils;
import com.smile.android.wristbanddemo.utility.StravaManager;

public class SettingStravaActivity extends Activity {
    private final static String TAG = "【SettingStravaActivity】";

    /**
     * Cached by initData from preferences; empty means no account is bound.
     */
    private String mAccessToken;

    private Button mStravaBtn;
    private ImageView mBackBtn;
    private TextView mUnBindBtn;

    private Dialog mDialog;
    private boolean isSyncing = false;
    /**
     * The latest sync task, kept so a new click or onDestroy can cancel it.
     */
    private AsyncTask mSyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_strava);

        mStravaBtn = (Button) findViewById(R.id.strava_btn);
        mBackBtn = (ImageView) findViewById(R.id.ivBack);
        mUnBindBtn = (TextView) findViewById(R.id.tvRight);

        mStravaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mAccessToken)) {
                    StravaManager.getInstance().goToStravaApp(SettingStravaActivity.this);
                } else {
                    startSync();
                }
            }
        });

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mUnBindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMyDialog(R.string.login_logining);
                // Both outcomes reload state from preferences, so the buttons reflect whatever
                // token remains after the call.
                StravaManager.getInstance().unBindStrava(new StravaManager.CallBack() {
                    @Override
                    public void onSuccess() {
                        dismissDialog();
                        initData();
                    }

                    @Override
                    public void onFail() {
                        dismissDialog();
                        initData();
                    }
                });
            }
        });

        initData();
        // Only the first creation handles the launch intent, so a recreated activity doesn't
        // submit the same code again.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSyncTask != null) {
            mSyncTask.cancel(true);
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void initData() {
        // The default is "", so a missing key is treated as unbound.
        mAccessToken = (String) SPUtils.getValue(DemoApplication.getInstance(), "KEY_ACCESS_TOKEN", "");
        if (TextUtils.isEmpty(mAccessToken)) {
            mStravaBtn.setText(R.string.strava_bind_account);
            mUnBindBtn.setVisibility(View.GONE);
        } else {
            mStravaBtn.setText(R.string.strava_sync_tracks);
            mUnBindBtn.setVisibility(View.VISIBLE);
        }
        // Called again on every refresh, not just at startup.
        StravaManager.getInstance().initAddressAsync();
    }

    private void handleIntent(Intent intent) {

        // The data string carries the authorization code, so only its presence is logged
        Log.w(TAG, "handleIntent  intent = " + (intent == null ? "null"
                : (TextUtils.isEmpty(intent.getDataString()) ? "no data" : "with data")));

        // Intents with no data string, such as a normal launch, are ignored.
        if (intent != null && !TextUtils.isEmpty(intent.getDataString())) {
            Uri uri = Uri.parse(intent.getDataString());
            // If the URI has no code parameter, getQueryParameter returns null, and that null is
            // still passed to updateToken.
            String code = uri.getQueryParameter("code");
            Log.w(TAG, "handleIntent  code received = " + !TextUtils.isEmpty(code));
            showMyDialog(R.string.login_logining);
            StravaManager.getInstance().updateToken(code, new StravaManager.CallBack() {
                @Override
                public void onSuccess() {
                    dismissDialog();
                    initData();
                }

                @Override
                public void onFail() {
                    dismissDialog();
                    Toast.makeText(SettingStravaActivity.this, R.string.strava_login_fail, Toast.LENGTH_SHORT).show();
                    // On failure the token is not reread; the button is set back to the bind text
                    // directly.
                    mStravaBtn.setText(R.string.strava_bind_account);
                }
            });
        }
    }

    private void showMyDialog(int msgId) {
        // A finishing activity gets no new dialog, and in dismissDialog no dismiss call.
        if (isFinishing()) {
            return;
        }
        // Any dialog already showing is dismissed before the field is replaced, so it is not left
        // open without a reference.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = new AlertDialog.Builder(this).setMessage(msgId).show();
    }

    private void dismissDialog() {
        if (isFinishing()) {
            return;
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void startSync() {
        // Only one sync runs at a time. A new click cancels the previous task, and its onCancelled
        // path skips the finish toast and dismisses the dialog only while it is still the current task.
        if (mSyncTask != null) {
            mSyncTask.cancel(true);
        }
        // A raw AsyncTask that reports no result; the finish toast shows whenever syncSportInfo
        // returns without the task being cancelled.
        mSyncTask = new AsyncTask() {
            @Override
            protected void onPreExecute() {
                showMyDialog(R.string.strava_syncing);
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // Runs off the main thread; only the pre and post callbacks touch the UI.
                StravaManager.getInstance().syncSportInfo();
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                dismissDialog();
                Toast.makeText(SettingStravaActivity.this, R.string.strava_sync_finish, Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onCancelled() {
                if (mSyncTask == this) {
                    dismissDialog();
                }
            }
        };
        mSyncTask.execute();
    }
}
