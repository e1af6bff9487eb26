package com.selnotro.atwork.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;

/**
 * Base of the app's dialogs: once the view exists, the dialog colours the status bar as it needs.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after the super call, so subclasses get the created view; the default hook does
        // nothing.
        setStatusBar(view);
    }

    protected void setStatusBar(View view) {
    }
}
