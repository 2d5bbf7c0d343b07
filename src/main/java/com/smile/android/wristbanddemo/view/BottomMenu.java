/*
 * A menu-bar item that builds one of two child layouts from its XML attributes and toggles their
 * selected state as a group. The two-argument constructor runs init, which reads the type
 * attribute. Type 1 inflates an icon-only layout; any other value inflates an icon plus a text
 * label. setSelected and setUnSeleted branch on the same type, so they touch only the views that
 * init created. A FragmentObj holder can be attached to pair the item with a fragment and an id.
 */
package com.smile.android.wristbanddemo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smile.android.wristbanddemo.R;

public class BottomMenu extends RelativeLayout {
    private TextView tvMenu;
    private ImageView ivIcom;
    private int resId;
    private FragmentObj fragmentObj;
    /**
     * Chosen once in init; 0 (the default) selects the icon-and-text layout, 1 the icon-only
     * layout.
     */
    private int type = 0;
    private ImageView ivIcon1;
    private float FACTOR = 0.3f;

    public FragmentObj getFragmentObj() {
        return fragmentObj;
    }

    /**
     * Each call replaces the holder with a new one; the resId argument goes into the holder only
     * and leaves the field resId unchanged.
     */
    public void setFragmentObj(Fragment fragment, int resId) {
        this.fragmentObj = new FragmentObj();
        this.fragmentObj.setFragment(fragment);
        this.fragmentObj.setFragmentId(resId);
    }

    /**
     * init is not called here, so no child layout is inflated and the view fields stay unassigned.
     */
    public BottomMenu(Context context) {
        super(context);
    }

    public BottomMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);

    }

    private void init(Context context, AttributeSet attrs) {
        // Every read from typedArray must happen before the recycle call at the end of this
        // method.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BottomMenu);

        // Attribute indices within R.styleable.BottomMenu: 0 = icon, 1 = text, 2 = type
        type = typedArray.getInteger(2, 0);
        if (type == 1) {
            View view = inflate(context, R.layout.layout_menu_1, this);
            ivIcon1 = (ImageView) view.findViewById(R.id.ivIcon1);
            // Falls back to the launcher icon when no icon attribute is given.
            resId = typedArray.getResourceId(0, R.mipmap.ic_launcher);
            ivIcon1.setImageResource(resId);
        } else {
            View view = inflate(context, R.layout.layout_menu, this);
            tvMenu = (TextView) view.findViewById(R.id.tv_menu);
            ivIcom = (ImageView) view.findViewById(R.id.iv_icon);
            // Null if the text attribute is absent, which leaves the label empty.
            String text = typedArray.getString(1);

            tvMenu.setText(text);
            resId = typedArray.getResourceId(0, R.mipmap.ic_launcher);

            ivIcom.setImageResource(resId);
        }
        typedArray.recycle();
    }

    public void setSelected() {
        if (type == 1) {
            ivIcon1.setSelected(true);
        } else {
            ivIcom.setSelected(true);
            tvMenu.setSelected(true);
        }
    }

    public void setUnSeleted() {
        if (type == 1) {
            ivIcon1.setSelected(false);
        } else {
            tvMenu.setSelected(false);
            ivIcom.setSelected(false);
        }
    }

    public class FragmentObj {
        public Fragment fragment;
        public int fragmentId;

        public Fragment getFragment() {
            return fragment;
        }

        public void setFragment(Fragment fragment) {
            this.fragment = fragment;
        }

        public int getFragmentId() {
            return fragmentId;
        }

        public void setFragmentId(int fragmentId) {
            this.fragmentId = fragmentId;
        }
    }
}
