/*
 * Shows a web page in a WebView that is built in code and added to the layout's container, with
 * JavaScript enabled. The URL comes from the WEB_URL intent extra. The progress bar follows the
 * load and hides at 100, and the title back button closes the activity.
 */
package com.lanrenia.sdk.market.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lanrenia.sdk.market.util.RUtil;

/**
 * 网页：加载 WEB_URL，进度条跟随加载进度，返回键关闭
 */
public class WebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RUtil.layout("mix_activity_web"));
        final ProgressBar progressBar = findViewById(RUtil.id("progressBar"));
        // Built in code and sized to fill mix_web_container instead of being declared in the
        // layout.
        WebView webView = new WebView(this);
        ((ViewGroup) findViewById(RUtil.id("mix_web_container"))).addView(webView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of opening
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Example: at 60 the bar stays visible; at 100 it is set to GONE and frees its
                // space.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        findViewById(RUtil.id("mix_title_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The page loads only after the clients are set, so progress from the very first load
        // reaches the bar.
        webView.loadUrl(getIntent().getStringExtra("WEB_URL"));
    }
}
