/*
 * Shows a dialog for choosing one of three skin colors, starting from the stored value and
 * reporting the pick to a listener. getInstance puts the context and listener in static fields and
 * returns one shared fragment held by a nested holder class, so every caller gets the same
 * instance and the last listener set wins. onCreateDialog inflates the layout, setUI binds the
 * views, initUI highlights the stored color and initEvent sends all five clicks to onClick.
 * onClick either updates selectedSkinColor or reports cancel or save and dismisses; the shown code
 * leaves storing the value to the listener.
 */
package com.smile.android.wristbanddemo.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.view.CircularImageView;
import com.smile.android.wristbanddemo.view.SkinColorSelectViewGroup;

public class SkinColorSelectFragment extends DialogFragment implements  View.OnClickListener{

    private final String TAG = "SkinColorSelectFragment";
    private final boolean D = true;

    /**
     * Static, written by each getInstance call and read by initUI to load the stored color.
     */
    private static Context mContext;

    public static final String EXTRAS_SELECTED_SKIN_COLOR = "ExtrasSelectedSkinColor";

    private SkinColorSelectViewGroup vgSkinColr;
    private CircularImageView civYellow;
    private CircularImageView civWhite;
    private CircularImageView civBlack;

    private RelativeLayout rlWristValueCancel;
    private RelativeLayout rlWristValueSure;

    /**
     * 1 means yellow, 2 white and 3 black, as in onClick; reloaded from storage whenever the
     * dialog is created, so a pick dropped by cancel does not carry over.
     */
    private int selectedSkinColor;

    /**
     * Static and written by both getInstance and setOnSkinColorListener, so whichever ran last
     * receives the callbacks.
     */
    private  static OnSkinColorListener skinColorListener;

    /**
     * Reading the holder's field loads the holder class once, and the JVM's class initialization
     * creates the instance exactly once, so every call returns the same fragment.
     */
    public static SkinColorSelectFragment getInstance(Context context, OnSkinColorListener listener) {
        mContext = context;
        skinColorListener = listener;
        return SkinColorSelectFragmentHolder.instance;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        //设置布局
        View view = inflater.inflate(R.layout.fragment_skin_color_select,null);

        //创建对话框
        final AlertDialog dialog = builder.setView(view).create();




        setUI(view);
        initUI();
        initEvent(dialog);

        return dialog;
    }

    private void setUI(View view){
        vgSkinColr = (SkinColorSelectViewGroup) view.findViewById(R.id.vgSkinColr);
        civYellow = (CircularImageView)view.findViewById(R.id.civYellow);
        civWhite = (CircularImageView)view.findViewById(R.id.civWhite) ;
        civBlack = (CircularImageView) view.findViewById(R.id.civBlack);

        rlWristValueCancel = (RelativeLayout)view.findViewById(R.id.rlWristValueCancel);
        rlWristValueSure =(RelativeLayout) view.findViewById(R.id.rlWristValueSure);
    }

    private void initUI(){
        selectedSkinColor = SPWristbandConfigInfo.getSkinColor(mContext);
        // 1: yellow, 2: white, 3: black
        switch (selectedSkinColor){
            case 1:
                vgSkinColr.selectView(civYellow);
                break;
            case 2:
                vgSkinColr.selectView(civWhite);
                break;
            case 3:
                vgSkinColr.selectView(civBlack);
                break;
            // A stored value outside 1 to 3, e.g. 0, highlights yellow but leaves
            // selectedSkinColor at 0, so saving without a click reports 0.
            default:
                vgSkinColr.selectView(civYellow);
                break;
        }
    }




    /**
     * All five views share this fragment's onClick, which tells them apart by view id; the dialog
     * is closed there through dismiss().
     */
    private void initEvent(final AlertDialog dialog) {
        civYellow.setOnClickListener(this);
        civWhite.setOnClickListener(this);
        civBlack.setOnClickListener(this);
        rlWristValueCancel.setOnClickListener(this);
        rlWristValueSure.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.civBlack:
                selectedSkinColor = 3;
                vgSkinColr.selectView(civBlack);
                break;
            case R.id.civWhite:
                selectedSkinColor = 2;
                vgSkinColr.selectView(civWhite);
                break;
            case R.id.civYellow:
                selectedSkinColor = 1;
                vgSkinColr.selectView(civYellow);
                break;
            case R.id.rlWristValueCancel:
                // Passes the shared holder instance, which is the fragment getInstance returned.
                skinColorListener.onSkinColorCancel(SkinColorSelectFragmentHolder.instance);
                dismiss();
                break;
            case R.id.rlWristValueSure:
                skinColorListener.onSkinColorSaved(SkinColorSelectFragmentHolder.instance,selectedSkinColor);
                dismiss();
                break;
        }
    }

    public interface OnSkinColorListener{
        public void onSkinColorSaved(SkinColorSelectFragment fragment, int skinColor);
        public void onSkinColorCancel(SkinColorSelectFragment fragment);
    }

    public void setOnSkinColorListener(OnSkinColorListener onSkinColorListener){
        skinColorListener = onSkinColorListener;
    }


    //-------------------------
    //Singleton
    private static class SkinColorSelectFragmentHolder{
        private static final SkinColorSelectFragment instance = new SkinColorSelectFragment();
    }


}
