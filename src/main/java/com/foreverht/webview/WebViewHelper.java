package com.foreverht.webview;

import android.webkit.WebView;

/**
 * Whether the phone has a web view the app can show pages in.
 */
public class WebViewHelper {

    public static boolean isAvailable() {
        // Any runtime failure while looking up the web view package counts as none available.
        try {
            return WebView.getCurrentWebViewPackage() != null;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
