package com.selnotro.atwork.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnotro.atwork.infrastructure.utils.DensityUtils;

/**
 * Loading indicator dialog built in code: a small spinner with an optional message beside it.
 * Showing is skipped while the owning activity is finishing or destroyed, and dismissing after
 * the window is gone does not throw.
 */
public class LoadingDialog extends Dialog {

    private final TextView messageView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance, so removeCallbacks cancels exactly the pending timeout.
     */
    private final Runnable timeoutDismiss = this::dismiss;

    public LoadingDialog(Context context) {
        super(context);
        // Must come before setContentView, which the window requires for feature requests.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int padding = DensityUtils.dip2px(context, 16);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        content.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));

        messageView = new TextView(context);
        messageView.setVisibility(View.GONE);
        LinearLayout.LayoutParams messageLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageLp.leftMargin = padding;
        content.addView(messageView, messageLp);

        setContentView(content);
        // A tap outside must not remove the indicator; back still cancels it unless disabled.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the spinner alone.
     */
    @Override
    public void show() {
        // Clears any earlier message, so a plain show never keeps stale text.
        setMessage(null);
        showIfAlive();
    }

    public void show(String message) {
        showWithMessage(message);
    }

    /** Shows the spinner alone until dismissed. */
    public void show(boolean cancelable) {
        show(cancelable, -1);
    }

    /**
     * Shows the spinner alone, dismissing it after timeoutMs. A timeout of -1 (or any value not
     * above 0) means it stays until dismissed.
     */
    public void show(boolean cancelable, int timeoutMs) {
        setCancelable(cancelable);
        show();
        // isShowing keeps a timeout from being posted when showIfAlive skipped showing for a
        // finishing activity.
        if (timeoutMs > 0 && isShowing()) {
            handler.postDelayed(timeoutDismiss, timeoutMs);
        }
    }

    /**
     * Shows the spinner with the message beside it; a null or empty message hides the text.
     */
    public void showWithMessage(String message) {
        setMessage(message);
        showIfAlive();
    }

    @Override
    public void dismiss() {
        // Removed first, even when not showing, so a pending timeout cannot fire against a later
        // show.
        handler.removeCallbacks(timeoutDismiss);
        // A second dismiss, from the timeout or a caller, returns here without touching the
        // window.
        if (!isShowing()) {
            return;
        }
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            // The window was already removed with its destroyed activity.
        }
    }

    private void setMessage(String message) {
        boolean hasMessage = message != null && message.length() > 0;
        messageView.setText(hasMessage ? message : "");
        messageView.setVisibility(hasMessage ? View.VISIBLE : View.GONE);
    }

    private void showIfAlive() {
        // A pending timeout from an earlier show must not cut this one short.
        handler.removeCallbacks(timeoutDismiss);
        Activity activity = findActivity(getContext());
        // When no activity is found, as with an application context, the dialog still shows.
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            return;
        }
        super.show();
    }

    private static Activity findActivity(Context context) {
        // Unwraps context wrappers until an Activity appears, stopping at the first context that
        // is not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
