package com.selnotro.atwork.support;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.selnotro.atwork.infrastructure.model.app.LocalApp;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.common.event.BaseEvent;

/**
 * Base of the app's screens: looks up the views through initViews once the view exists, keeps
 * the host activity and takes the back key from it.
 */
public abstract class BaseFragment extends Fragment {

    /** Told when the user opens the built-in mail app from the apps tab. */
    public interface MailClickListener {
        void onMailClick(LocalApp app);
    }

    protected Activity mActivity;

    /** The id of the main screen's tab that shows this screen, if it is a tab. */
    protected String mId;

    /** When set, refreshView runs each time the screen comes back to the foreground. */
    protected boolean shouldRefresh = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity, or this cast throws.
        mActivity = (Activity) context;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once onCreateView has returned the view, so subclasses find their views here.
        initViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shouldRefresh) {
            // Runs on every resume, including the first, so refreshView has to cope with running
            // before any data has loaded.
            refreshView();
        }
    }

    protected void initViews(View view) {
    }

    public void refreshView() {
    }

    /**
     * Keeps the touches that start on the view for the view, as a drawn pattern needs: no parent
     * (a scrolling list, a pager) takes the drag over.
     */
    protected void registerTouchView(View view) {
        // Only ACTION_DOWN is needed: the parent keeps the disallow flag until the gesture ends.
        view.setOnTouchListener((v, event) -> {
            if (MotionEvent.ACTION_DOWN == event.getActionMasked() && v.getParent() != null) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
            }
            // Returning false leaves the touch to the view's own handling; this listener only
            // blocks the parents.
            return false;
        });
    }

    /** The back key; the screen closes itself where it should. */
    protected boolean onBackPressed() {
        // Closes the whole host activity, not only this fragment.
        finish();
        return false;
    }

    protected void toast(int resId) {
        ToastUtil.showToast(resId);
    }

    protected void showToast(int resId) {
        ToastUtil.showToast(resId);
    }

    /** A toast that stays after the screen closes. */
    protected void showAppToast(int resId) {
        ToastUtil.showToast(resId);
    }

    protected String getStrings(int resId, Object... formatArgs) {
        // getString throws when the fragment is not attached to an activity.
        return getString(resId, formatArgs);
    }

    protected String getResourceString(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }

    /** Closes the screen; the flag (a closing animation) is not used here. */
    public void finish(boolean withAnimation) {
        finish();
    }

    protected void toast(String message) {
        ToastUtil.showToast(message);
    }

    /** The view that stands in for the status bar in a screen drawn under it; none by default. */
    protected View getFakeStatusBar() {
        return null;
    }

    /** An app event (a theme change) that the screen may redraw for. */
    public void handleEvent(BaseEvent event) {
    }

    public void finish() {
        // Nothing happens before onAttach, while no host is known.
        if (mActivity != null) {
            mActivity.finish();
        }
    }
}
