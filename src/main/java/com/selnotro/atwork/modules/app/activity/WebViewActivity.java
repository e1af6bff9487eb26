package com.selnotro.atwork.modules.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.support.BaseActivity;

/**
 * Shows a web page inside the app.
 */
public class WebViewActivity extends BaseActivity {

    public static final String DATA_ACTION = "DATA_ACTION";

    public static Intent newIntent(Context context, WebViewControlAction action) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(DATA_ACTION, action);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebViewControlAction action = (WebViewControlAction) getIntent().getSerializableExtra(DATA_ACTION);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        if (action.mTitle != null && !action.mHideTitle) {
            setTitle(action.mTitle);
        }
        webView.loadUrl(action.mUrl);
    }
}
