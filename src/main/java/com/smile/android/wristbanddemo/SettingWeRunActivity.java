/*
 * Shows a screen that asks a cloud endpoint for a QR ticket tied to the wristband's MAC address,
 * draws that ticket as a QR image and lists instructions with tappable links. onCreate reads the
 * "macAddress" extra, binds the views and builds the instruction text. The first onResume shows a
 * progress dialog and calls requestQR. The HTTP callbacks set qrticket and isOk, then on the main
 * thread close the dialog and call initialUI, which shows either the QR content or the retry
 * button. Links use MyClickText spans, which LinkTouchMovementMethod recolours while they are
 * pressed.
 */
package com.smile.android.wristbanddemo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.smile.android.mycamera.utils.BitmapUtils;
import com.smile.android.wristbanddemo.utility.ProgressDialogUtils;
import com.smile.android.wristbanddemo.utility.UtilZXing;
import com.smile.android.wristbanddemo.utility.WristbandManager;
import com.smile.android.wristbanddemo.view.CustomTextView;
import com.smile.android.wristbanddemo.view.SwipeBackActivity;
import com.tool.service.HttpServiceApiProvider;
import com.tool.service.HttpServiceRequest;
import com.tool.service.HttpServiceResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingWeRunActivity extends SwipeBackActivity implements View.OnClickListener {

    private final String TAG = SettingWeRunActivity.class.getSimpleName();
    /**
     * Compile-time switch that gates every debug log call in this class, including those in the
     * inner classes.
     */
    private final boolean D = true;

    private Toast mToast;
    private ImageView ivBack = null;
    private TextView tvTitle = null;
    private RelativeLayout rlContent = null;
    private Button btnRetry = null;
    private ImageView ivQR = null;
    private TextView tvContentOne = null;
    private TextView tvContentTwo = null;
    private TextView tvContentThree = null;
    private CustomTextView tvContentFour = null;
    private CustomTextView tvContentFive = null;
    private TextView tvContentSix = null;

    /** mac地址 */
    private String macAddress = null;
    // The cloud address can be pointed elsewhere with the system property "bmob.cloud.url".
    private final String urlPartOne = System.getProperty("bmob.cloud.url", "https://cloud.bmob.cn") + "/YOUR_APP_KEY/weChatRegisterDevice?macAddress=";

    /** 微信二维码 */
    private String qrticket = null;
    /** 绑定状态 */
    private boolean isBind = false;
    /** 网络请求成功 */
    private boolean isOk = false;

    /** 第一次进入 */
    private boolean isFrist = true;

    /**
     * Shared singleton fetched in onCreate; only the second instruction link uses it.
     */
    private WristbandManager mWristbandManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wristband_werun);

        // The only input for the request URL; it is read once here and reused by the retry button.
        macAddress = getIntent().getStringExtra("macAddress");

        mWristbandManager = WristbandManager.getInstance();

        // Stays true until the first onResume, so initialUI hides both the content and the retry
        // button before any request has run.
        isFrist = true;
        setUI();

        initialUI();

        initialEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Limits the QR request to the first resume, so coming back from another app does not
        // fetch again.
        if(!isFrist){
            return;
        }

        isFrist = false;
        // The timeout callback only shows a toast and closes the dialog; it does not cancel the
        // HTTP request, which can still finish later and call initialUI.
        ProgressDialogUtils.getInstance().showProgressBar(this,
                getResources().getString(R.string.weChat_generate_QR),
                new ProgressDialogUtils.ProgressBarSupperCallback(){
                    @Override
                    public void onSupperTimeout() {
                        super.onSupperTimeout();
                        if(D)
                            Log.w(TAG, "Wait Progress Timeout");
                        showToast(R.string.weChat_generate_QR_error);
                        ProgressDialogUtils.getInstance().cancelProgressBar();
                    }
                }
        );
        requestQR(macAddress);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setUI(){

        ivBack    = (ImageView)findViewById(R.id.ivBack);
        tvTitle  = (TextView)findViewById(R.id.tvTitle);
        rlContent = (RelativeLayout)findViewById(R.id.rlContent);
        btnRetry  = (Button)findViewById(R.id.btnRetry);
        ivQR = (ImageView)findViewById(R.id.ivQR);

        tvContentOne = (TextView)findViewById(R.id.tvContentOne);
        tvContentTwo = (TextView)findViewById(R.id.tvContentTwo);
        tvContentThree = (TextView)findViewById(R.id.tvContentThree);

        tvContentFour = (CustomTextView)findViewById(R.id.tvContentFour);
        tvContentFive = (CustomTextView)findViewById(R.id.tvContentFive);

        tvContentSix = (TextView)findViewById(R.id.tvContentSix);

        // Each link paragraph is wrapped in one span that covers the whole string, so a tap
        // anywhere on the text counts as a tap on the link.
        SpannableString text = new SpannableString(getResources().getString(R.string.weChat_instructions_content_1));
        MyClickText myClickText = new MyClickText(this, getResources().getColor(R.color.link_color), getResources().getColor(R.color.text_gray_color));
        text.setSpan(myClickText, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvContentOne.setText(text);
        // The custom movement method is needed for the pressed colour; the transparent highlight
        // hides the selection that method sets while a finger is down.
        tvContentOne.setMovementMethod(new LinkTouchMovementMethod());
        tvContentOne.setHighlightColor(Color.TRANSPARENT);

        text = new SpannableString(getResources().getString(R.string.weChat_instructions_content_2));
        myClickText = new MyClickText(this, getResources().getColor(R.color.link_color), getResources().getColor(R.color.text_gray_color));
        text.setSpan(myClickText, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvContentTwo.setText(text);
        tvContentTwo.setMovementMethod(new LinkTouchMovementMethod());
        tvContentTwo.setHighlightColor(Color.TRANSPARENT);

        tvContentThree.setText(getResources().getString(R.string.weChat_instructions_content_3));

        tvContentFour.setText(getResources().getString(R.string.weChat_instructions_content_4));
        // The icon goes between the two strings because it is inserted after the first setText and
        // before the append.
        tvContentFour.insertDrawable(R.mipmap.img_werun_plus);
        tvContentFour.append(getResources().getString(R.string.weChat_instructions_content_5));

        tvContentFive.setText(getResources().getString(R.string.weChat_instructions_content_6));
        tvContentFive.insertDrawable(R.mipmap.img_werun_point);
        tvContentFive.append(getResources().getString(R.string.weChat_instructions_content_7));

        text =  new SpannableString(getResources().getString(R.string.weChat_instructions_content_8));
        myClickText = new MyClickText(this, getResources().getColor(R.color.link_color), getResources().getColor(R.color.text_gray_color));
        text.setSpan(myClickText, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvContentSix.setText(text);
        tvContentSix.setMovementMethod(new LinkTouchMovementMethod());
        tvContentSix.setHighlightColor(Color.TRANSPARENT);

    }

    /**
     * Chooses what is visible from isFrist, isOk and qrticket, and is called again after every
     * request finishes.
     */
    private void initialUI(){

        if(isFrist){
            rlContent.setVisibility(View.GONE);
            btnRetry.setVisibility(View.GONE);
            return;
        }else{
            // A null ticket forces the failure layout even if isOk was left true.
            if(qrticket == null){
                isOk = false;
            }
        }

        if(isOk){
            btnRetry.setVisibility(View.GONE);
            rlContent.setVisibility(View.VISIBLE);
            // Waits for layout before drawing, since getWidth and getHeight return 0 until the
            // view has been measured; each layout pass builds the QR bitmap again at the current
            // size.
            ivQR.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if(D)
                                Log.d(TAG, "ivQR.getWidth() = " + ivQR.getWidth() + ",ivQR.getHeight() = " + ivQR.getHeight());
                            Bitmap qrCodebitmap = UtilZXing.createQRImage(qrticket, ivQR.getWidth(), ivQR.getHeight());
                            ivQR.setImageBitmap(qrCodebitmap);
                        }
                    }
            );

        }else{
            // On failure only the retry button is shown, and tapping it calls requestQR again.
            btnRetry.setVisibility(View.VISIBLE);
            rlContent.setVisibility(View.GONE);
        }
    }

    private void initialEvent(){

        ivBack.setOnClickListener(this);
        tvTitle.setOnClickListener(this);
        btnRetry.setOnClickListener(this);
    }

    /**
     * Counts a network that is still connecting as available; a null active network means offline.
     */
    private boolean isNetWork(){
        //检测网络是否可用
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isConnect = false;// 表示网络是否连接
        if (networkInfo != null && networkInfo.isConnectedOrConnecting())
        {
            isConnect = true;
        }
        if(D)
            Log.d(TAG, "isNetworkConnected, isConnect: " + isConnect);

        return isConnect;
    }

    private void requestQR(String macAddress){

        // When offline, no request is made, the dialog is closed here, and initialUI switches to
        // the retry button.
        if (!isNetWork()) {
            showToast(R.string.netWork_error);
            isOk = false;

            ProgressDialogUtils.getInstance().cancelProgressBar();
            initialUI();
            return;
        }

        // Strips the colons from the MAC address; for example "AA:BB:CC:DD:EE:FF" becomes
        // "AABBCCDDEEFF".
        String[] dataString = macAddress.split(":");
        String data = new String();
        for (String str : dataString){
            data += str;
        }

        // The stripped address is appended as the value of the macAddress query parameter at the
        // end of urlPartOne.
        String url =  urlPartOne + data;
        if(D)
            Log.d(TAG, "url = " + url);

        HttpServiceApiProvider.doGet(url, new HttpServiceResponse(){

            @Override
            public void success(HttpServiceRequest request, Object response) {

                // The response body arrives as a byte array and is decoded with the platform
                // default charset before JSON parsing.
                String msg = new String((byte[]) response);

                try {
                    JSONObject jsonObject = new JSONObject(msg);

                    // Only stateCode 1 counts as success; any other code, or a missing or mistyped
                    // field, leaves isOk false.
                    int stateCode = jsonObject.getInt("stateCode");
                    if(stateCode == 1){

                        if(D)
                            Log.d(TAG, "二维码下载成功");
                        // qrticket is the string encoded into the QR image later in initialUI.
                        qrticket = jsonObject.getString("qrticket");
                        isBind = jsonObject.getBoolean("isBind");

                        isOk = true;
                    }else{

                        if(D)
                            Log.d(TAG, "数据错误");
                        isOk = false;
                    }
                } catch (JSONException e) {
                    // A JSON parse error is handled as a failed request, so the retry button
                    // appears.
                    isOk = false;
                    e.printStackTrace();
                }finally {
                    // The finally block closes the dialog and refreshes the UI on every outcome of
                    // parsing; runOnUiThread moves that view work onto the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialogUtils.getInstance().cancelProgressBar();
                            initialUI();
                        }
                    });
                }
            }

            @Override
            public void fail(int errorCode, String extraMsg) {
                if(D)
                    Log.e(TAG, "网络请求失败，errorCode = " + errorCode);
                // A transport failure is handled the same way as a bad response: the dialog closes
                // and the retry button is shown.
                isOk = false;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogUtils.getInstance().cancelProgressBar();
                        initialUI();
                    }
                });

            }



        });

    }

    /**
     * Captures the whole window, including the QR image, through the decor view's drawing cache
     * and saves it with BitmapUtils, showing a toast for success or failure.
     */
    private boolean createShareImage(){

        ViewGroup view = (ViewGroup)getWindow().getDecorView();
        if(D)
            Log.e(TAG, "view == NULL? " + (view == null));
        // The drawing cache must be enabled and built before getDrawingCache returns a bitmap of
        // the current screen.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();

        if(BitmapUtils.saveImageToGallery(this, view.getDrawingCache())){
            showToast(R.string.picture_save_success);
            return true;
        }else{
            showToast(R.string.picture_save_fail);
            return false;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.ivBack: {
                finish();
                break;
            }

            // Tapping the title only moves focus onto it.
            case R.id.tvTitle: {
                tvTitle.setFocusable(true);
                tvTitle.requestFocus();
                break;
            }

            case R.id.btnRetry: {

                // A retry reuses the MAC address from the launching intent.
                requestQR(macAddress);
                break;
            }
        }
    }

    /**
     * One Toast is created and then reused, so a new message replaces the text of the one on
     * screen instead of queueing behind it.
     */
    private void showToast(String text){

        if(mToast == null) mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        else mToast.setText(text);

        mToast.show();
    }

    private void showToast(int resId){
        if(mToast == null) mToast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
        else mToast.setText(resId);

        mToast.show();
    }

    /**
     * Returns false for every touch, handing the decision back to SwipeBackActivity.
     */
    @Override
    protected boolean onInterceptTouchEvent(boolean canBeDragLeft) {
        return false;
    }

    /**
     * Link span that draws underlined text in one of two colours depending on a pressed flag set
     * by LinkTouchMovementMethod.
     */
    class MyClickText extends ClickableSpan{

        private Context context = null;
        private  boolean mIsPressed = false;
        private int mNormalTextColor = 0;
        private int mPressedTextColor = 0;

        public MyClickText(Context context, int normalTextColor, int pressedTextColor) {
            super();
            this.context = context;
            this.mNormalTextColor = normalTextColor;
            this.mPressedTextColor = pressedTextColor;
        }

        /**
         * Only changes the flag; the new colour shows when the text view next draws and calls
         * updateDrawState.
         */
        public void setPressed(boolean isSelected) {
            mIsPressed = isSelected;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            if(D)
                Log.d(TAG, "设置文本颜色");
            // Pressed and normal colours come from the constructor; in setUI these are link_color
            // and text_gray_color.
            ds.setColor(mIsPressed ? mPressedTextColor : mNormalTextColor);
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View v) {

            // The action depends on the id of the text view holding the span, so the same class
            // serves three paragraphs.
            switch (v.getId()){

                case R.id.tvContentOne: {

                    createShareImage();
                    break;
                }

                case R.id.tvContentTwo: {

                    if(D)
                        Log.d(TAG, "tvContentTwo");

                    // The second link only calls close on the shared wristband manager.
                    mWristbandManager.close();

                    break;
                }

                case R.id.tvContentSix: {

                    Intent intent = new Intent();
                    // Targets the launcher activity of package com.tencent.mm explicitly, using
                    // the MAIN action and LAUNCHER category.
                    ComponentName cmp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
                            intent.setAction("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.LAUNCHER");
                    // Starts the other app in a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);

                    startActivity(intent);

                    break;
                }

                default:{

                    break;
                }
            }
        }
    }

    /**
     * Tracks which MyClickText span is under the finger so it can show the pressed colour and the
     * selection, and fires the click only if the touch ends on that same span.
     */
    private class LinkTouchMovementMethod extends LinkMovementMethod {
        private MyClickText mPressedSpan;

        @Override
        public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent event) {
            // On ACTION_DOWN the span under the finger is remembered, marked pressed and selected
            // so it redraws in the pressed colour.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mPressedSpan = getPressedSpan(textView, spannable, event);
                if (mPressedSpan != null) {
                    mPressedSpan.setPressed(true);
                    Selection.setSelection(spannable, spannable.getSpanStart(mPressedSpan),
                            spannable.getSpanEnd(mPressedSpan));
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Moving off the span clears the press, so lifting the finger elsewhere does not
                // trigger a click.
                MyClickText touchedSpan = getPressedSpan(textView, spannable, event);
                if (mPressedSpan != null && touchedSpan != mPressedSpan) {
                    mPressedSpan.setPressed(false);
                    mPressedSpan = null;
                    Selection.removeSelection(spannable);
                }
            } else {
                // For UP, CANCEL and other actions, the event is passed to LinkMovementMethod only
                // while a span is still pressed; on ACTION_UP that call runs the span's onClick.
                if (mPressedSpan != null) {
                    mPressedSpan.setPressed(false);
                    super.onTouchEvent(textView, spannable, event);
                }
                mPressedSpan = null;
                Selection.removeSelection(spannable);
            }
            // Consumes every touch, so the text view never gets the events for its own handling.
            return true;
        }

        /**
         * Maps the touch point to a character offset in the layout and returns the first
         * MyClickText span covering that offset, or null.
         */
        private MyClickText getPressedSpan(TextView textView, Spannable spannable, MotionEvent event) {

            int x = (int) event.getX();
            int y = (int) event.getY();

            // Turns view coordinates into text coordinates; for example a touch at x=50 with 16px
            // of total left padding and no scroll gives x=34.
            x -= textView.getTotalPaddingLeft();
            y -= textView.getTotalPaddingTop();

            x += textView.getScrollX();
            y += textView.getScrollY();

            Layout layout = textView.getLayout();
            // Finds the line at height y, then the character offset nearest x on that line, which
            // is then used to look up spans.
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Because the start and end offsets are the same, this returns spans that cover that
            // single position; if several overlap, the first one returned is used.
            MyClickText[] spans = spannable.getSpans(off, off, MyClickText.class);
            MyClickText touchedSpan = null;
            if (spans.length > 0) {
                touchedSpan = spans[0];
            }
            return touchedSpan;
        }
    }
}
