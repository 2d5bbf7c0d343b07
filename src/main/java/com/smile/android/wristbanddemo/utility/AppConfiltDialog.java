/*
 * Dialog for the app-conflict layout, built through createDialog, which keeps the new instance in
 * a static field. Views are looked up and the confirm listener is attached in
 * onWindowFocusChanged, so they exist only after the window first gains focus. The confirm area
 * dismisses the stored instance, and the title area is hidden when isForceStart is true.
 */
package com.smile.android.wristbanddemo.utility;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.smile.android.wristbanddemo.R;

public class AppConfiltDialog extends Dialog {
	private static final boolean D = true;
	private static final String TAG = "AppConfiltDialog";
	
	/**
	 * Static, so only the most recently created dialog is reachable; the focus handler and the
	 * confirm listener act on it.
	 */
	private static AppConfiltDialog mAppConfiltDialog;
	private static Context mContext;
	private boolean isForceStart = false;

    private LinearLayout mllTitleBack;
    
	private RelativeLayout mrlSure;

	public AppConfiltDialog(Context context) {
		super(context);
		mContext = context;
		
	}
	
	public AppConfiltDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	public static AppConfiltDialog createDialog(Context context) {
		mAppConfiltDialog = new AppConfiltDialog(context);
		mAppConfiltDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mAppConfiltDialog.setContentView(R.layout.fragment_app_confilt);
		mAppConfiltDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return mAppConfiltDialog;
	}

	
    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
    	// Returns early when no dialog has been built through createDialog.
    	if(mAppConfiltDialog == null){
    		return;
    	}
    	initialUI();
    	
    	if(isForceStart){
    		mllTitleBack.setVisibility(View.GONE);
    	}
	}

	private void initialUI(){
		mllTitleBack = (LinearLayout) mAppConfiltDialog.findViewById(R.id.llTitleBack);
		
        mrlSure = (RelativeLayout) mAppConfiltDialog.findViewById(R.id.rlSure);
        mrlSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mAppConfiltDialog.dismiss();
			}
		});

	}
    

}
