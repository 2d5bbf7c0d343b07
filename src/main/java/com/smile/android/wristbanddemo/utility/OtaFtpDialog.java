/*
 * A dialog for browsing a remote FTP directory tree and downloading one chosen file into a
 * matching local folder, then passing that file's local path to a listener. createDialog builds
 * the static instance and resets the shared static path state. The first window-focus event
 * creates the FTPManager and wires the views. Listing and downloading run on worker threads, which
 * report only through SendMessage to mHandle; the handler updates the views on the thread that
 * built the dialog. DOWNLOAD_FILE_PATH and SAVE_FILE_PATH always gain or lose one segment
 * together, so the local folder mirrors the remote one.
 */
package com.smile.android.wristbanddemo.utility;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.constant.ConstantParam;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.net.ftp.FTPFile;

public class OtaFtpDialog extends Dialog {
    private static final String TAG = "OtaFtpDialog";
    private static final boolean D = true;
    private static Context mContext;
    /**
     * True from the moment a file download starts until the user taps cancel. While true, back
     * presses are refused, and success or error toasts are shown.
     */
    private boolean isInOta;
    /**
     * Name of the file being downloaded; on success it is appended to SAVE_FILE_PATH to form the
     * path given to the listener.
     */
    private String mCurrentFileName = "";

    private LinearLayout mllTitleBack;
    private RelativeLayout mrlCancel;
    private LinearLayout mllUploadingBack;
    private TextView mtvUploadingStatus;
    private ProgressBar mpbUploadProgress;
    private TextView mtvProgress;
    private TextView mtvOtaFtpTitle;
    FtpFileDataAdapter mFtpFileDataAdapter;
    ListView mlvFtpFileList;
    RefreshableView refreshableView;
    DataOutputStream mRxFileDos;
    private File mRxFile;
    private int appSelectLogo = 0;

    private FTPManager mFTPManager;

    private Toast mToast;
    /**
     * Values for Message.what that the worker threads send to mHandle.
     */
    private static final int FTP_CALLBACK_INITIAL = 0;
    private static final int FTP_CALLBACK_STATE_CHANGE = 1;
    private static final int FTP_CALLBACK_PROCESS_CHANGE = 2;
    private static final int FTP_CALLBACK_GET_FTP_FILE_LIST = 3;

    /**
     * Values carried in arg1 of an FTP_CALLBACK_STATE_CHANGE message.
     */
    private static final int FTP_ERROR = 0;
    private static final int FTP_START = 1;
    private static final int FTP_END = 2;

    private String LOG_PATH_SDCARD_DIR = ConstantParam.LOG_SAVE_CACHE;

    private OnDownloadListener mListener;
    /**
     * Static fields, so every instance shares them; createDialog resets the paths and depth for
     * each new dialog.
     */
    private static OtaFtpDialog mOtaFtpDialog = null;
    private static String DOWNLOAD_FILE_PATH = "/htdocs/a/smile_ftp_bin/";
    private static String SAVE_FILE_PATH = ConstantParam.FILE_SAVE_CACHE;
    private static boolean isRootDirectory = true;
    /**
     * How many levels below the starting remote path the browser currently is; isRootDirectory
     * becomes true again when this returns to 0.
     */
    private static int directoryCount = 0;

    public OtaFtpDialog(Context context) {
        super(context);
        mContext = context;
    }

    public OtaFtpDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The resLayout argument is not used; the content view is always fragment_ota_ftp. The dialog
     * cannot be dismissed by touching outside it, and back presses go through onBackPressed.
     */
    public static OtaFtpDialog createDialog(Context context, int resLayout, OnDownloadListener listener) {
        mOtaFtpDialog = new OtaFtpDialog(context);
        mOtaFtpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mOtaFtpDialog.setContentView(R.layout.fragment_ota_ftp);
        mOtaFtpDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        mOtaFtpDialog.mListener = listener;
        mOtaFtpDialog.setCancelable(false);

        // The paths are static, so without this reset a new dialog would open in the folder where
        // the previous one was left.
        DOWNLOAD_FILE_PATH = "/htdocs/a/smile_ftp_bin/";
        SAVE_FILE_PATH = ConstantParam.FILE_SAVE_CACHE;
        isRootDirectory = true;
        directoryCount = 0;
        return mOtaFtpDialog;
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(String bName);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Returns early when the dialog was not made by createDialog, or when setup has already
        // run; a non-null mFTPManager marks that initialUI has completed once.
        if (mOtaFtpDialog == null || mFTPManager != null)
            return;
        mFTPManager = new FTPManager();
        initialUI();
    }

    private void initialUI() {
        mllTitleBack = (LinearLayout) mOtaFtpDialog.findViewById(R.id.llTitleBack);
        mrlCancel = (RelativeLayout) mOtaFtpDialog.findViewById(R.id.rlCancel);
        mrlCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isInOta = false;
                mOtaFtpDialog.cancel();
            }
        });

        mllUploadingBack = (LinearLayout) mOtaFtpDialog.findViewById(R.id.llUploadingBack);
        mtvUploadingStatus = (TextView) mOtaFtpDialog.findViewById(R.id.tvUploadingStatus);
        mpbUploadProgress = (ProgressBar) mOtaFtpDialog.findViewById(R.id.pbUploadProgress);
        mtvProgress = (TextView) mOtaFtpDialog.findViewById(R.id.tvProgress);

        mtvOtaFtpTitle = (TextView) mOtaFtpDialog.findViewById(R.id.tvOtaFtpTitle);

        mlvFtpFileList = (ListView) mOtaFtpDialog.findViewById(R.id.lvFtpFileList);
        mlvFtpFileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's view type picks the action: 0 goes up one level, 1 enters a
                // directory entry, and 2 downloads a file entry.
                int type = mFtpFileDataAdapter.getItemViewType(position);
                Log.d(TAG, "type = " + type);
                String[] strDownLoadPaths, strSavePaths;
                switch (type) {
                    case 0:
                        // go up one directory level
                        directoryCount--;
                        if (directoryCount == 0)
                            isRootDirectory = true;

                        // split drops trailing empty strings, so the last element is the current
                        // folder name and element 0 is the empty text before the leading slash.
                        strDownLoadPaths = DOWNLOAD_FILE_PATH.split("/");
                        for (int i = 0; i < strDownLoadPaths.length; i++) {
                            Log.d(TAG, "strDownLoadPaths[" + i + "] = " + strDownLoadPaths[i]);
                        }
                        DOWNLOAD_FILE_PATH = "/";
                        // Rebuilds the path from the leading slash while leaving out the last
                        // segment; for example, "/htdocs/a/smile_ftp_bin/sub/" splits into ["",
                        // "htdocs", "a", "smile_ftp_bin", "sub"], and i=1..3 yields
                        // "/htdocs/a/smile_ftp_bin/".
                        for (int i = 1; i < strDownLoadPaths.length - 1; i++) {
                            DOWNLOAD_FILE_PATH += strDownLoadPaths[i] + "/";
                        }

                        strSavePaths = SAVE_FILE_PATH.split("/");
                        for (int i = 0; i < strSavePaths.length; i++) {
                            Log.d(TAG, "strSavePaths[" + i + "] = " + strSavePaths[i]);
                        }
                        // Strips the save path the same way, so it stays one level in step with
                        // the remote path.
                        SAVE_FILE_PATH = "/";
                        for (int i = 1; i < strSavePaths.length - 1; i++) {
                            SAVE_FILE_PATH += strSavePaths[i] + "/";
                        }

                        startLoadingFileListInFtp();
                        break;
                    case 1:
                        FTPFile ftpFile = (FTPFile) mFtpFileDataAdapter.getItem(position);
                        // Accepts only names that form a single path segment, so appending the
                        // name below cannot step outside the folder being shown.
                        if (!isPlainFileName(ftpFile.getName())) {
                            Log.w(TAG, "skip entry with unexpected name: " + ftpFile.getName());
                            break;
                        }
                        isRootDirectory = false;
                        directoryCount++;
                        // Only directory entries extend both paths and trigger a reload.
                        if (ftpFile.isDirectory()) {
                            String currentFileName = ftpFile.getName();

                            DOWNLOAD_FILE_PATH += currentFileName + "/";
                            SAVE_FILE_PATH += currentFileName + "/";
                            startLoadingFileListInFtp();
                        }
                        break;
                    case 2:
                        FTPFile ftpFile2 = (FTPFile) mFtpFileDataAdapter.getItem(position);
                        if (!isPlainFileName(ftpFile2.getName())) {
                            Log.w(TAG, "skip entry with unexpected name: " + ftpFile2.getName());
                            showToast(R.string.ftp_status_download_error);
                            break;
                        }
                        // Replaces the title area with the progress area before the worker thread
                        // starts, so progress messages have a visible target.
                        mllTitleBack.setVisibility(View.GONE);
                        mllUploadingBack.setVisibility(View.VISIBLE);
                        isInOta = true;
                        mCurrentFileName = ftpFile2.getName();
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    mFTPManager.downloadSingleFile(DOWNLOAD_FILE_PATH, SAVE_FILE_PATH, mCurrentFileName,
                                            new FTPManager.DownLoadProgressListener() {

                                                @Override
                                                public void onDownLoadProgress(String currentStep, long downProcess,
                                                        File file) {
                                                    Log.d(TAG, "onDownLoadProgress: " + currentStep);
                                                    // Each recognised step text is turned into a handler
                                                    // message, and progress values are narrowed to int.
                                                    // Any step text not listed here counts as an error,
                                                    // which closes the dialog.
                                                    if (currentStep.equals("ftp连接成功")) {
                                                        SendMessage(FTP_CALLBACK_STATE_CHANGE, null, FTP_START, -1);
                                                    } else if (currentStep.equals("ftp文件下载成功")) {
                                                        SendMessage(FTP_CALLBACK_STATE_CHANGE, null, FTP_END, -1);
                                                    } else if (currentStep.equals("ftp文件正在下载")) {
                                                        SendMessage(FTP_CALLBACK_PROCESS_CHANGE, null,
                                                                (int) downProcess, -1);
                                                    } else {
                                                        SendMessage(FTP_CALLBACK_STATE_CHANGE, null, FTP_ERROR, -1);
                                                    }
                                                }
                                            });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    SendMessage(FTP_CALLBACK_STATE_CHANGE, null, FTP_ERROR, -1);
                                }
                            }
                        }).start();
                        break;
                }
            }
        });

        refreshableView = (RefreshableView) mOtaFtpDialog.findViewById(R.id.refreshable_view);
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                startLoadingFileListInFtp();
            }
        }, 2);

        mFtpFileDataAdapter = new FtpFileDataAdapter(mContext);
        mlvFtpFileList.setAdapter(mFtpFileDataAdapter);
        startLoadingFileListInFtp();
    }

    /**
     * Rejects null, empty, "." and "..", and any name that contains a forward slash or a
     * backslash.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }

    /**
     * Clears the list and shows the loading title first, then fetches DOWNLOAD_FILE_PATH off the
     * main thread and posts the result.
     */
    private void startLoadingFileListInFtp() {
        SendMessage(FTP_CALLBACK_INITIAL, null, -1, -1);
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    List<FTPFile> ftpFiles = mFTPManager.listFiles(DOWNLOAD_FILE_PATH);
                    SendMessage(FTP_CALLBACK_GET_FTP_FILE_LIST, ftpFiles, -1, -1);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A null list tells the handler that the listing failed, as opposed to a
                    // folder that is empty.
                    SendMessage(FTP_CALLBACK_GET_FTP_FILE_LIST, null, -1, -1);
                }
            }
        }).start();
    }

    /**
     * Refuses to close while a download is running and shows a warning instead; otherwise the
     * dialog closes.
     */
    @Override
    public void onBackPressed() {
        if (isInOta)
            showToast(R.string.exit_ota_text_force);
        else
            dismiss();
    }

    @SuppressWarnings("rawtypes")
    private void SendMessage(int what, Object obj, int arg1, int arg2) {
        if (mHandle != null) {
            Message message = Message.obtain();
            message.what = what;

            if (arg1 != -1) {
                message.arg1 = arg1;
            }

            if (arg2 != -1) {
                message.arg2 = arg2;
            }

            if (obj != null) {
                message.obj = obj;
            }
            mHandle.sendMessage(message);
        } else {
            Log.e(TAG, "handler is null, can't send message");
        }
    }

    /**
     * Created together with the instance, so it runs on the looper of the thread that called
     * createDialog; every view update happens here.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandle = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "MSG No " + msg.what);
            switch (msg.what) {
                case FTP_CALLBACK_INITIAL:
                    mtvOtaFtpTitle.setText(R.string.ftp_status_download_file_list);
                    mFtpFileDataAdapter.clear();
                    mFtpFileDataAdapter.notifyDataSetChanged();
                    break;
                case FTP_CALLBACK_PROCESS_CHANGE:
                    int downProgress = msg.arg1;
                    mpbUploadProgress.setProgress(downProgress);
                    mtvProgress.setText(downProgress + "%");
                    break;
                case FTP_CALLBACK_STATE_CHANGE:
                    switch (msg.arg1) {
                        case FTP_START: // file download start
                            mpbUploadProgress.setProgress(0);
                            mtvProgress.setText("0%");
                            mtvUploadingStatus.setText(R.string.ftp_status_downloading);
                            break;
                        case FTP_END: // file download end
                            mtvUploadingStatus.setText(R.string.ftp_status_download_success);
                            // The listener is called only while isInOta is still true, so a
                            // download finishing after the user tapped cancel reports nothing.
                            if (isInOta) {
                                showToast(R.string.ftp_status_download_success);
                                if (mListener != null)
                                    mListener.onDownloadSuccess(SAVE_FILE_PATH + mCurrentFileName);
                            }
                            mOtaFtpDialog.cancel();
                            break;
                        // Closes the dialog on any error, including a failed step reported during
                        // download. The toast appears only if a download was in progress.
                        case FTP_ERROR:
                            mOtaFtpDialog.cancel();
                            if (isInOta)
                                showToast(R.string.ftp_status_download_error);
                            break;
                    }
                    break;
                case FTP_CALLBACK_GET_FTP_FILE_LIST:
                    // Ends the pull-to-refresh animation whether or not the listing succeeded.
                    refreshableView.finishRefreshing();
                    Log.e(TAG, "FTP_CALLBACK_GET_FTP_FILE_LIST");
                    mtvOtaFtpTitle.setText(R.string.dfu_ftp_ota_file_list);
                    List<FTPFile> ftpFiles = (List<FTPFile>) msg.obj;
                    // When the listing failed, the handler returns here, so the adapter is left
                    // empty as the INITIAL message cleared it.
                    if (ftpFiles == null) {
                        showToast(R.string.ftp_status_download_error);
                        return;
                    }
                    if (ftpFiles.size() == 0)
                        showToast(R.string.ftp_status_download_null);
                    for (FTPFile ftpFile : ftpFiles) {
                        // Leaves out the "." and ".." entries that a server may include in its
                        // listing.
                        if (!ftpFile.getName().equals(".") && !ftpFile.getName().equals(".."))
                            mFtpFileDataAdapter.addFtpFile(ftpFile);
                    }
                    // The root flag is passed after the entries are added and before the list
                    // redraws.
                    mFtpFileDataAdapter.setIsRootDirectory(isRootDirectory);
                    mFtpFileDataAdapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Reuses one Toast, so a new message replaces the one on screen instead of queuing behind it.
     */
    private void showToast(String text) {
        if (mToast == null) {
            mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
        }
        mToast.show();
    }

    private void showToast(int resId) {
        if (mToast == null) {
            mToast = Toast.makeText(mContext, resId, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(resId);
        }
        mToast.show();
    }
}
