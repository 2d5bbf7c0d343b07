/*
 * Ties the camera to the activity's lifecycle. onResume opens the camera, starts the preview and
 * tells a connected band the app is in front; onPause tells the band the app is in the back and
 * releases the camera. Photos are triggered either by the on-screen button or by the band
 * manager's take-photo callback, and both run takePhoto on the UI thread. A single in-flight flag
 * limits this to one capture at a time. The band callback is registered in onCreate and removed in
 * onDestroy, and a band disconnect closes the screen.
 */
package com.smile.android.mycamera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.smile.android.mycamera.utils.BitmapUtils;
import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;
import com.smile.android.wristbanddemo.utility.WristbandManager;
import com.smile.android.wristbanddemo.utility.WristbandManagerCallback;

import java.io.IOException;

/**
 * Remote shutter: shows the camera preview and takes a photo, saved to the gallery, whenever the
 * band's key is pressed (or the on-screen button). While the screen is in front the band is told
 * the camera is open, so its key acts as the shutter.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback {
    private static final String TAG = "CameraActivity";

    private SurfaceHolder mSurfaceHolder;
    /**
     * Non-null only between a successful open in onResume and the release in onPause; every caller
     * that uses it checks for null first.
     */
    private Camera mCamera;
    /**
     * Set when a capture starts and cleared in the picture callback or in onPause, so presses in
     * between are dropped.
     */
    private boolean isTakingPhoto = false;
    private WristbandManager mWristbandManager;
    private Toast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        SurfaceView svPreview = (SurfaceView) findViewById(R.id.svCameraPreview);
        mSurfaceHolder = svPreview.getHolder();
        mSurfaceHolder.addCallback(this);
        Button btnTakePhoto = (Button) findViewById(R.id.btnCameraTakePhoto);
        btnTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        mWristbandManager = WristbandManager.getInstance();
        mWristbandManager.registerCallback(mWristbandManagerCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open throws when the camera is busy or unavailable, and it can return null on
            // a device with no back-facing camera. Both cases end at the null check below.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "Camera.open", e);
        }
        if (mCamera == null) {
            showToast(R.string.camera_not_available);
            // The return keeps the preview and the band message from running without a camera
            // while the activity finishes.
            finish();
            return;
        }
        // surfaceCreated also calls startPreview, which covers a resume that happens before the
        // surface exists.
        startPreview();
        setBandCamera(ApplicationLayer.CAMERA_CONTROL_APP_IN_FORE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sent on its own background thread like the resume message, and skipped when no band is
        // connected.
        setBandCamera(ApplicationLayer.CAMERA_CONTROL_APP_IN_BACK);
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        // Clears the flag in case a capture was cut short by the pause, so photos work again after
        // the next resume.
        isTakingPhoto = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWristbandManager.unRegisterCallback(mWristbandManagerCallback);
    }

    /**
     * The band call runs off the UI thread; state is the ApplicationLayer camera-control value
     * passed by onResume or onPause.
     */
    private void setBandCamera(final byte state) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mWristbandManager.isConnect()) {
                    mWristbandManager.SetCameraControl(state);
                }
            }
        }).start();
    }

    /**
     * Precondition: mCamera is non-null, which every caller checks. An IOException from setting
     * the display is only logged, and the preview is then not started.
     */
    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "startPreview", e);
        }
    }

    /**
     * One photo at a time: a key press while a photo is being taken is dropped.
     */
    private void takePhoto() {
        if (mCamera == null || isTakingPhoto) {
            return;
        }
        isTakingPhoto = true;
        // The shutter and raw callbacks are null, so only the JPEG callback runs. The camera stops
        // its preview after a capture, which is why the callback restarts it at the end.
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // decodeByteArray returns null for bytes it cannot decode, and that takes the same
                // failure toast as a failed save.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap != null && BitmapUtils.saveImageToGallery(CameraActivity.this, bitmap)) {
                    showToast(R.string.camera_photo_saved);
                } else {
                    showToast(R.string.camera_photo_save_fail);
                }
                isTakingPhoto = false;
                // onPause may have released the camera while the capture was in progress.
                if (mCamera != null) {
                    mCamera.startPreview();
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    private void showToast(int resId) {
        // A single toast is reused, so a new message replaces the one on screen instead of queuing
        // behind it.
        if (mToast == null) {
            mToast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(resId);
        }
        mToast.show();
    }

    /**
     * Both handlers move their work to the UI thread with runOnUiThread, where the camera and the
     * toast are used.
     */
    WristbandManagerCallback mWristbandManagerCallback = new WristbandManagerCallback() {
        @Override
        public void onTakePhotoRsp() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    takePhoto();
                }
            });
        }

        @Override
        public void onConnectionStateChange(boolean isConnected) {
            // Only a disconnect acts: without a band the key can no longer work as the shutter, so
            // the screen closes.
            if (!isConnected) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }
    };
}
