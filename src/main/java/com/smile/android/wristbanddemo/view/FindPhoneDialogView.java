/*
 * A view that inflates the dialog_find_phone layout into itself; tapping its imgFindPhone image
 * calls the dismiss callback given through setmDismissCallbacks.
 */
package com.smile.android.wristbanddemo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.smile.android.wristbanddemo.R;

public class FindPhoneDialogView extends LinearLayout{

    ImageView imgFindPhone;
    private FindPhoneDismissCallbacks findPhoneDismissCallbacks;

    public FindPhoneDialogView(Context context){
        super(context);
        LayoutInflater factory = LayoutInflater.from(context);
        // Inflating with a null root means layout_ attributes on the XML root are not applied, so
        // addView gives the view default parameters.
        final View view = factory.inflate(R.layout.dialog_find_phone,null);
        addView(view);
        this.imgFindPhone = (ImageView) view.findViewById(R.id.imgFindPhone);
        imgFindPhone.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The callback must be set before the image is tapped, because it is called
                // without a null check.
                findPhoneDismissCallbacks.dismiss();
            }
        });
    }
    public void setmDismissCallbacks(FindPhoneDismissCallbacks dismissCallbacks) {
        this.findPhoneDismissCallbacks = dismissCallbacks;
    }

    public interface FindPhoneDismissCallbacks{
        public void dismiss();
    }
}
