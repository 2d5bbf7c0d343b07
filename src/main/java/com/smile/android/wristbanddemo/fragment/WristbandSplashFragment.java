/*
 * Shows one full-screen image whose drawable resource id is set through initial. The id is written
 * to the saved instance state and read back when the view is recreated, so the same image comes
 * back after a configuration change.
 */
package com.smile.android.wristbanddemo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.smile.android.wristbanddemo.R;

public class WristbandSplashFragment extends Fragment {
	
	private static final String KEY_IMAGE_ID = "image_id";
	
	ImageView mivSplashImageView;
	int mImageId;
	
	/**
	 * Must be called before the view is created; otherwise the field is still 0 when the image is
	 * set.
	 */
	public void initial(int resId) {
		mImageId = resId;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Falls back to the current field if the saved state has no id.
			mImageId = savedInstanceState.getInt(KEY_IMAGE_ID, mImageId);
		}
		View view = inflater.inflate(R.layout.fragment_splash, container ,false);
		mivSplashImageView = (ImageView) view.findViewById(R.id.ivSplashImageView);
		mivSplashImageView.setImageResource(mImageId);
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_IMAGE_ID, mImageId);
	}

}
