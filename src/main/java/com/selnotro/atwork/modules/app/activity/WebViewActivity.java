package com.selnotro.atwork.modules.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.cordova.plugin.WebViewPlugin;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows a web page inside the app (light apps, agreements, help pages) under a title bar: back
 * goes back in the page's history, then closes; close shows once the page went further.
 */
public class WebViewActivity extends WebViewBaseActivity {

    public static final String DATA_ACTION = "DATA_ACTION";

    private WebView mWebView;
    private SwipeRefreshLayout mRefreshLayout;
    private TextView mTitleView;
    private TextView mRightTextView;
    private View mBackView;
    private View mCloseView;

    private WebViewControlAction mAction;

    /** The plugin action the page opened and not yet closed, or null. */
    private WebViewPlugin.PluginCallback mPluginCallback;

    public static Intent newIntent(Context context, WebViewControlAction action) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(DATA_ACTION, action);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // The intent must carry the action, since every later step reads it without a null check.
        mAction = (WebViewControlAction) getIntent().getSerializableExtra(DATA_ACTION);
        mWebView = findViewById(R.id.web_view);
        mRefreshLayout = findViewById(R.id.web_view_refresh);
        mTitleView = findViewById(R.id.title_bar_common_title);
        mRightTextView = findViewById(R.id.title_bar_common_right_text);
        mBackView = findViewById(R.id.title_bar_common_back);
        mCloseView = findViewById(R.id.web_view_close);

        // The action can hide the whole title bar.
        findViewById(R.id.web_view_title_bar).setVisibility(mAction.mHideTitle ? View.GONE : View.VISIBLE);
        mBackView.setOnClickListener(v -> onBackPressed());
        mCloseView.setOnClickListener(v -> finish());
        // Pull-to-refresh reloads the current page, not the first URL.
        mRefreshLayout.setOnRefreshListener(() -> mWebView.reload());
        // Off until the page turns it on through setRefreshEnabled.
        setRefreshEnabled(false);
        // The back arrow shows and close stays hidden until the history has a page to go back to.
        updateNavigationBar(true, false);

        // On, because callPage runs script inside the page.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Stops the spinner a reload started.
                mRefreshLayout.setRefreshing(false);
                // The action's title wins. The page's own title fills in only when the action
                // gives none.
                if (TextUtils.isEmpty(mAction.mTitle) && !TextUtils.isEmpty(view.getTitle())) {
                    setTitleText(view.getTitle());
                }
                // Close shows once the page can go back, so the user can leave in one tap.
                updateNavigationBar(true, view.canGoBack());
            }
        });
        if (!TextUtils.isEmpty(mAction.mTitle)) {
            setTitleText(mAction.mTitle);
        }
        setUrl(mAction.mUrl);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first, and closes only at its start.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void setTitleText(String text) {
        mTitleView.setText(text);
    }

    @Override
    public void setRightText(String text) {
        mRightTextView.setText(text);
        // Empty or null text hides the view.
        mRightTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /** Shows or hides the back arrow (first) and the close button (second). */
    @Override
    public void updateNavigationBar(boolean first, boolean second) {
        mBackView.setVisibility(first ? View.VISIBLE : View.GONE);
        mCloseView.setVisibility(second ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setUrl(String url) {
        mWebView.loadUrl(url);
    }

    /** Whether pulling the page down reloads it. */
    @Override
    public void setRefreshEnabled(boolean enabled) {
        mRefreshLayout.setEnabled(enabled);
    }

    @Override
    public void openPluginAction(Activity activity, WebViewPlugin.PluginCallback callback) {
        // Keeps only the latest callback, replacing any earlier one.
        mPluginCallback = callback;
    }

    @Override
    public void closePluginAction(Activity activity, WebViewPlugin.PluginCallback callback) {
        // Only the callback now held is cleared. A close for an earlier one is ignored.
        if (mPluginCallback == callback) {
            mPluginCallback = null;
        }
    }

    /** Hands the location to the page's onLocationReceived, if it has one. */
    @Override
    public void onLocationReceived(boolean success, String firstText, String secondText, int firstValue, int secondValue, double amount) {
        try {
            // Order: success, the two texts, the two values, the amount. put(double) throws for
            // NaN or infinity.
            callPage("onLocationReceived", new JSONArray().put(success).put(firstText).put(secondText)
                    .put(firstValue).put(secondValue).put(amount));
        } catch (JSONException e) {
            // An amount that is not a number: nothing to hand over.
        }
    }

    @Override
    public void onJsonArrayFailed(JSONArray jsonArray) {
        callPage("onJsonArrayFailed", jsonArray);
    }

    @Override
    public void onJsonArrayLoaded(JSONArray jsonArray) {
        callPage("onJsonArrayLoaded", jsonArray);
    }

    /** Calls the page's function of that name, if it has one, with the array as its argument. */
    private void callPage(String function, JSONArray argument) {
        // Builds, e.g., window.onJsonArrayLoaded && window.onJsonArrayLoaded([1,"a"]). The array's
        // JSON text is a valid script literal. The result is ignored. evaluateJavascript must be
        // called on the main thread.
        mWebView.evaluateJavascript("window." + function + " && window." + function + "(" + argument + ")", null);
    }
}
