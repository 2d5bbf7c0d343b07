/*
 * A view that offers two map choices: tapping either label starts the matching map activity and
 * then calls the registered callback so the host can close whatever is showing this view.
 */
package com.smile.android.wristbanddemo.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.exercise.BaiduMapActivity;
import com.smile.android.wristbanddemo.exercise.GoogleMapTestActivity;

public class SportMapDialog  extends LinearLayout {
	
	private AlertDialog mSportMapDialog;
	private Context mContext;
	private DismissCallbacks mDismissCallbacks;
	private TextView tvBaidu, tvGoogle;


	public SportMapDialog(final Context context) {
		super(context);
		mContext = context;
		// Inflated with no parent, so the layout root's own layout params are dropped; the tree is
		// then added as this layout's only child.
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_sport_map, null);
		this.addView(v);
		
		tvBaidu = (TextView) v.findViewById(R.id.tvBaidu);
		tvGoogle = (TextView) v.findViewById(R.id.tvGoogle);
		
		tvBaidu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BaiduMapActivity.class);
				context.startActivity(intent);
				// Dismissal runs after the activity is started, and the callback receives the
				// tapped label rather than this view.
				mDismissCallbacks.dismiss(v);			
			}
		});
		
		tvGoogle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, GoogleMapTestActivity.class);
				context.startActivity(intent);
				mDismissCallbacks.dismiss(v);			
			}
		});
	}
	
	public interface DismissCallbacks {
		public void dismiss(View v);
	}
	
	/**
	 * Must be set before either label is tapped, because both listeners call the callback with no
	 * null check.
	 */
	public void setmDismissCallbacks(DismissCallbacks mDismissCallbacks) {
		this.mDismissCallbacks = mDismissCallbacks;
	}

}
