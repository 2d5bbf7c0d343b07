/*
 * Plays a raw audio resource and vibrates the phone as an alert, choosing by ringer mode: normal
 * mode gets sound plus vibration, vibrate mode only vibration, and silent mode nothing. One shared
 * instance from getInstance serves three alert kinds: 2001 exercise media, which plays once, and
 * 2002 notification/find-phone and 2003 connect prompt, which both loop. A Handler posts stop
 * tasks that end the notification after 60 seconds and the connect prompt after 3 seconds.
 * setMediaSource must supply the sound before a start call, otherwise startAlarm skips the sound.
 */
package com.smile.android.wristbanddemo.utility;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;

import com.smile.android.wristbanddemo.R;

import java.io.IOException;

public class AudioPlayerUtils extends Notification{
	private static final boolean D = true;
	private static final String TAG = "AudioPlayerUtils";
	private Context mContext;
	/**
	 * Created on the first getInstance call with that call's Context; later calls return it
	 * unchanged and ignore their argument.
	 */
	private static AudioPlayerUtils audioPlayerUtils;
	private MediaPlayer mMediaPlayer;
	/**
	 * Set while startAlarm or stopAlarm runs; either one returns at once when it finds it set.
	 */
	private boolean lock = false;
	private AssetFileDescriptor fileDescriptor;
	private Vibrator vibrator;
	private AlertDialog findPhoneDialog;
	public boolean isFindPhone = false;
	
	Handler notificationHandler = new Handler();
	Runnable notificationTask = new Runnable() {
		
		@Override
		public void run() {
			stopNotification();
		}
	};
	/**
	 * Ends a connect prompt by stopping both sound and vibration; unlike notificationTask it
	 * leaves isFindPhone and the dialog alone.
	 */
	Runnable connectPromitTask = new Runnable() {
		
		@Override
		public void run() {
			stopAlarm();
			stopVibrator();
		}
	};
	
	private AudioPlayerUtils(Context context) {
		mContext = context;
	}
	
	public static AudioPlayerUtils getInstance(Context context) {
		if(audioPlayerUtils == null){
			audioPlayerUtils = new AudioPlayerUtils(context);
		}
		return audioPlayerUtils;
	}
	
	/**
	 * start alert on mobile phone
	 * alarm types: 2001 exercise media, 2002 notification, 2003 connect prompt
	 */
	public void startNotification(AlertDialog aDialog) {
		// Kept so that stopNotification, whether called directly or by the 60-second timeout, also
		// dismisses this dialog.
		findPhoneDialog = aDialog;
		isFindPhone = true;
		stopAlarm();
		stopVibrator();
		
		// Drops stop tasks still pending from an earlier alert so they do not cut this one short.
		notificationHandler.removeCallbacks(notificationTask);
		notificationHandler.removeCallbacks(connectPromitTask);
		
		int ringMode = getRingerMode();
		switch (ringMode) {
		case AudioManager.RINGER_MODE_VIBRATE:
			startVibrate(2002);
			// 60*1000 ms: the alert stops itself after one minute unless stopNotification runs
			// first.
			notificationHandler.postDelayed(notificationTask, 60*1000);
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			startAlarm(fileDescriptor, 2002);
			startVibrate(2002);
			notificationHandler.postDelayed(notificationTask, 60*1000);
			
			break;
		default:
			break;
		}	
	}

	/**
	 * No stop timer here: type 2001 plays the sound once and vibrates once, so it ends by itself.
	 */
	public void startExerciseMedia(){
		stopAlarm();
		stopVibrator();
		
		int ringMode = getRingerMode();
		switch (ringMode) {
		case AudioManager.RINGER_MODE_VIBRATE:
			startVibrate(2001);
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			startAlarm(fileDescriptor, 2001);
			startVibrate(2001);
			break;
		default:
			break;
		}
	}
	
	
	public void connectPromit(){
		stopAlarm();
		stopVibrator();
		int ringMode = getRingerMode();
		switch (ringMode) {
		case AudioManager.RINGER_MODE_VIBRATE:
			startVibrate(2003);
			notificationHandler.postDelayed(connectPromitTask, 3*1000);
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			startAlarm(fileDescriptor, 2003);
			startVibrate(2003);
			notificationHandler.postDelayed(connectPromitTask, 3*1000);
			
			break;
		default:
			break;
		}	
	}
	
	/**
	 * stop alert on mobile phone
	 */
	public void stopNotification(){
		isFindPhone = false;
		stopAlarm();
		stopVibrator();
		if(findPhoneDialog != null){
			findPhoneDialog.dismiss();
			findPhoneDialog = null;
		}
		notificationHandler.removeCallbacks(notificationTask);
	}
	
	/**
	 * 0: Silent mode
	 * 1: Vibrate mode
	 * 2: Normal mode
	 * @return
	 */
	private int getRingerMode(){
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.getRingerMode();
	}
	
	
	
	public void setMediaSource(int id){
		// Opened once here; startAlarm closes it after handing it to the player.
		fileDescriptor = mContext.getResources().openRawResourceFd(id);
	}
	
	
	/**
	 * start alarm sound
	 */
	private boolean startAlarm(AssetFileDescriptor fileDescriptor, int type){
		if(lock){
			return false;
		}else{
			lock = true;
		}
		
		if(fileDescriptor == null){
			lock = false;
			return false;
		}
		
		// A new player is made for each alert; the stopAlarm call at the start of each public
		// start method releases the previous one.
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		
		switch (type) {
		case 2001:
			mMediaPlayer.setLooping(false);
			break;
		case 2002:
			mMediaPlayer.setLooping(true);
			break;
		case 2003:
			mMediaPlayer.setLooping(true);
			break;
		default:
			mMediaPlayer.setLooping(false);
			break;
		}

		try {
			if(mMediaPlayer != null){
				mMediaPlayer.setDataSource(
						fileDescriptor.getFileDescriptor(), 
						fileDescriptor.getStartOffset(), 
						fileDescriptor.getLength());
				fileDescriptor.close();
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			}
			
		} catch (IOException e) {
			// On failure the half-set-up player is released and cleared so stopAlarm has nothing
			// left to stop; finally still clears lock before false is returned.
			mMediaPlayer.release();
			mMediaPlayer = null;
			return false;
		}finally{
			lock = false;
		}
		return true;
	}
	
	/**
	 * stop alarm sound
	 */
	private void stopAlarm(){
		if(lock){
			return;
		}else{
			lock = true;
		}
		if(mMediaPlayer != null){
			// stop() runs only while the player is playing; release() always runs before the
			// reference is cleared.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		lock = false;
	}
	
	private void startVibrate(int type){
		if(vibrator == null){
			vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
			
		}
		// Timings in ms: wait 0, vibrate 1400, pause 1000, vibrate 1400. Repeat index -1 plays the
		// pattern once, while 0 loops it from the start until cancel().
		long[] pattern = new long[]{0, 1400, 1000, 1400};
		switch (type) {
		case 2001:
			vibrator.vibrate(pattern, -1);
			break;
		case 2002:
			vibrator.vibrate(pattern, 0);
			break;
		case 2003:
			vibrator.vibrate(pattern, 0);
			break;
		default:
			vibrator.vibrate(pattern, -1);
			break;
		}
		
	}
	
	private void stopVibrator(){
		if(vibrator != null){
			vibrator.cancel();
			// Cleared so the next startVibrate fetches the service again.
			vibrator = null;
		}
	}
	
	private Uri getSystemDefultRingtoneUri(){
		return RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE);
	}
	
	private void startSystemAlarm(){
		mMediaPlayer = MediaPlayer.create(mContext, getSystemDefultRingtoneUri());
		if (mMediaPlayer != null) {
			mMediaPlayer.setLooping(true);
			try {
				mMediaPlayer.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 开始播放音乐片段
			mMediaPlayer.start(); 
		}
	}
	
	private void playLocalAudio(){
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setLooping(true);
		AssetFileDescriptor fileDescriptor = mContext.getResources().openRawResourceFd(R.raw.alarm);
		try {
			mMediaPlayer.setDataSource(
					fileDescriptor.getFileDescriptor(), 
					fileDescriptor.getStartOffset(), 
					fileDescriptor.getLength());
			fileDescriptor.close();
			mMediaPlayer.prepare();
		} catch (IOException e) {
			mMediaPlayer = null;
		}
		mMediaPlayer.start();
	}
}
