/*
 * Displays one health-tip article in a WebView, taking url, title, imageUrl and description from
 * the starting intent. init wires a back button, a share button that passes all four values to
 * MyShareSdk, the title text, and the WebView, which loads the url with JavaScript on and opens
 * followed links inside itself. The back key walks the WebView history first and uses the default
 * handling only when there is no earlier page.
 */
package com.smile.android.wristbanddemo.healthTip;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.ShareSdk.MyShareSdk;
import com.smile.android.wristbanddemo.utility.WristbandManager;
import com.smile.android.wristbanddemo.view.SwipeBackActivity;

/**
 * 显示健康贴士的详细内容
 */
public class HealthTipsContentActivity extends SwipeBackActivity {
    private static final boolean D = true;
    private static final String TAG = "HealthTipsContentActivity";
    ImageView ivbackContentHt;
    ImageView ivShareContentHt;
    TextView tvTitleContentHt;
    WebView wvContentHt;
    /**
     * 手环管理类
     */
    private WristbandManager mWristbandManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_health_tips);
        Intent intent = getIntent();
        // getStringExtra gives null for any extra the starting intent lacks; these values are
        // captured by the listeners set up in init.
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        String imageUrl = intent.getStringExtra("imageUrl");
        String description = intent.getStringExtra("description");
        init(url, imageUrl, title, description);
    }

    /**
     * Parameters are final so that the share listener can capture them and pass them to MyShareSdk
     * when tapped.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void init(final String url, final String imageUrl, final String title, final String description) {
        ivbackContentHt = (ImageView) findViewById(R.id.ivbackContentHt);
        ivbackContentHt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivShareContentHt = (ImageView) findViewById(R.id.ivShareContentHt);
        //分享自己制作的
        ivShareContentHt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MyShareSdk myShareSdk = new MyShareSdk();
                myShareSdk.setTitle(title);
                myShareSdk.setText(description);
                myShareSdk.setImageUrl(imageUrl);
                myShareSdk.setUrl(url);
                myShareSdk.show(HealthTipsContentActivity.this);
            }
        });
        tvTitleContentHt = (TextView) findViewById(R.id.tvTitleContentHt);
        tvTitleContentHt.setText(title);
        tvTitleContentHt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvTitleContentHt.setFocusable(true);
                tvTitleContentHt.requestFocus();

            }
        });
        wvContentHt = (WebView) findViewById(R.id.wvContentHt);
        wvContentHt.loadUrl(url);
        //声明WebSettings子类
        WebSettings webSettings = wvContentHt.getSettings();
        // 如果访问的页面中有Javascript，则webview必须设置支持Javascript。
        webSettings.setJavaScriptEnabled(true);

        //强制从内容层跳转
        wvContentHt.setWebViewClient(new WebViewClient() {

            // Loading the link in this same view and returning true keeps navigation in the
            // WebView; every page reached this way adds a history entry that onKeyDown can step
            // back through.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //调用webview的跳转机制
                view.loadUrl(url);
                return true;
            }

        });
    }

    /**
     * Both SwipeBackActivity hooks here simply return false.
     */
    @Override
    protected boolean onInterceptTouchEvent(boolean isFirstInterceptRight) {
        return false;
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    /**
     * 重写返回键的监听，网页有历史记录时返回上一页
     *
     * @param keyCode 点击键值码，这里只是用来返回键的记录
     * @param event
     * @return 网页无法回退时，调用原来的返回机制
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After opening the article and following two links, two back presses step back through
        // those pages, and a third one falls through to the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && wvContentHt.canGoBack()) {
            //WebView会根据历史记录判断，执行goBack(),当前页面不是浏览器的第一个页面时，执行回退操作
            wvContentHt.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
