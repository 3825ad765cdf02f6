package com.valtavo.asia;

import android.os.Bundle;

import com.normeria.WebActivity;

/**
 * The web screen of com.normeria.WebActivity, opened with its URL under WebContract.OPEN_LINK_KEY.
 */
public class WebViewActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url2", getIntent().getStringExtra(WebContract.OPEN_LINK_KEY));
        super.onCreate(savedInstanceState);
    }
}
