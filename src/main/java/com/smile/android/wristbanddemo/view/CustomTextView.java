/*
 * A text view that can append inline images to its existing text. Each call to insertDrawable adds
 * a placeholder word and covers it with a fixed-size image span.
 */
package com.smile.android.wristbanddemo.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

public class CustomTextView extends AppCompatTextView {


    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Appends the drawable as a 50x50 image span
    public void insertDrawable(int drawableResId) {
        SpannableString image = new SpannableString("image");
        Drawable drawable = getResources().getDrawable(drawableResId);
        // ImageSpan sizes the image from these bounds, so every inserted image is drawn 50 by 50
        // pixels whatever the resource's own size.
        drawable.setBounds(0, 0, 50, 50);
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        // The span covers all five characters of the placeholder, so the image is drawn in place
        // of the word "image".
        image.setSpan(imageSpan, 0, image.length(), Spannable.SPAN_MARK_MARK);
        this.append(image);
    }
}
