/*
 * Wraps an AlertDialog that is shown as soon as it is constructed and filled with the app-conflict
 * layout. Callers attach a click handler to its confirm area with setPositiveButton and close it
 * with dissmiss.
 */
package com.smile.android.wristbanddemo.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.smile.android.wristbanddemo.R;

public class AppConfiltAlertDialog{
	private Context mContext;
	
	private RelativeLayout mrlSure;
	private AlertDialog alertDialog;
	public AppConfiltAlertDialog(Context context) {
		mContext = context;
		
		alertDialog  = new AlertDialog.Builder(mContext).create();  
        alertDialog.show();  
        Window window = alertDialog.getWindow();  
        // Set after show(), so this layout replaces the one AlertDialog installs when it is first
        // shown.
        window.setContentView(R.layout.fragment_app_confilt);  
         
        
        mrlSure = (RelativeLayout) window.findViewById(R.id.rlSure);
	}
	
	public void setPositiveButton(View.OnClickListener listener){
		mrlSure.setOnClickListener(listener);
	}
	

	public void dissmiss(){
		if(alertDialog == null){
			return;
		}
		alertDialog.dismiss();
	}
}
