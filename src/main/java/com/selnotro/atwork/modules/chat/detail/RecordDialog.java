/*
 * Shows a single line of hint text for the voice recording's current state. The owner calls
 * setState as the touch moves, and showState turns the state into a string. CANCEL and TOO_SHORT
 * each get their own hint; any other state gets the move-up hint.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;

/**
 * Shows over the screen while a voice is recorded: recording, let go to cancel, or too short.
 */
public class RecordDialog extends DialogFragment {

    public enum RecordState {
        RECORDING,
        CANCEL,
        TOO_SHORT
    }

    private RecordState mState = RecordState.RECORDING;

    private TextView mTipView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mTipView = (TextView) inflater.inflate(R.layout.dialog_record, container, false);
        // Each new view starts over in RECORDING, whatever setState stored before the view
        // existed.
        mState = RecordState.RECORDING;
        showState();
        return mTipView;
    }

    public void setState(RecordState state) {
        mState = state;
        showState();
    }

    /** Whether letting go now cancels the recording. */
    public boolean isCancelState() {
        return mState == RecordState.CANCEL;
    }

    private void showState() {
        // Before onCreateView there is no view to update, so the state is only stored.
        if (mTipView == null) {
            return;
        }
        mTipView.setText(mState == RecordState.CANCEL ? R.string.release_to_cancel
                : mState == RecordState.TOO_SHORT ? R.string.chat_voice_too_short : R.string.move_up_to_cancel);
    }
}
