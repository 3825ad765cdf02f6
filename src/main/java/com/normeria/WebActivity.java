/*
 * Shows one web page, whose URL comes from the url2 extra, in a WebView that keeps link navigation
 * inside itself and shows a progress bar while a page loads.
 */
package com.normeria;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.valtavo.asia.R;

public class WebActivity extends Activity {
    WebView  webView2;
    ProgressBar pbConnect;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_layout);
        webView2 = (WebView) findViewById(R.id.webView2);

        pbConnect = (ProgressBar) findViewById(R.id.pbConnect2);

        webView2.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pbConnect.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pbConnect.setVisibility(View.GONE);

            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);

                return true;
            }
        });
        Intent intent = getIntent();
        String url2 = intent.getStringExtra("url2");
        webView2.loadUrl(url2);
    }

    @Override
    public void onBackPressed() {

        // Back steps through web history first and closes the screen only when no history is left.
        if (webView2.canGoBack()) {
            webView2.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
