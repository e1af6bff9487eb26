/*
 * Declares the abstract hooks a web-view screen must implement. Callers that hold only this base
 * type can use them to update its title, right-hand text, navigation bar, URL and refresh state.
 * They can also open or close plugin actions and deliver location and JSON array results back to
 * the screen.
 */
package com.selnotro.atwork.modules.app.activity;

import android.app.Activity;

import com.selnotro.atwork.cordova.plugin.WebViewPlugin;
import com.selnotro.atwork.support.BaseActivity;

import org.json.JSONArray;

public abstract class WebViewBaseActivity extends BaseActivity {

    public abstract void setTitleText(String text);

    public abstract void setRightText(String text);

    public abstract void updateNavigationBar(boolean first, boolean second);

    public abstract void setUrl(String url);

    public abstract void setRefreshEnabled(boolean enabled);

    public abstract void closePluginAction(Activity activity, WebViewPlugin.PluginCallback callback);

    public abstract void onLocationReceived(boolean success, String firstText, String secondText, int firstValue, int secondValue, double amount);

    public abstract void openPluginAction(Activity activity, WebViewPlugin.PluginCallback callback);

    public abstract void onJsonArrayFailed(JSONArray jsonArray);

    public abstract void onJsonArrayLoaded(JSONArray jsonArray);
}
