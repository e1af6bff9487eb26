package com.selnotro.atwork.modules.gesturecode.adapter;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.shared.HeadsetUtils;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeInputActivity;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeLockActivity;

/**
 * The gesture code rows: row 0 turns the code lock on or off and shows its state, row 1 (only
 * while the lock is on) changes the pattern. Turning off and changing ask for the current pattern
 * first (GestureCodeLockActivity). The manager fragment takes the results: request 0 a new
 * pattern was stored, request 1 the pattern was right and the lock is to be turned off.
 */
public class GestureCodeManagerAdapter extends BaseAdapter {

    /**
     * The fragment tells the two flows apart by these request codes in onActivityResult, so they
     * must stay distinct.
     */
    public static final int REQUEST_SET_CODE = 0;
    public static final int REQUEST_TURN_OFF = 1;

    private final Fragment fragment;

    private final String[] items;

    public GestureCodeManagerAdapter(Fragment fragment, String[] items) {
        this.fragment = fragment;
        this.items = items;
    }

    /**
     * Read anew on every call rather than cached, so the row count, the status text and the tap
     * action all follow the stored state after each change.
     */
    private boolean isLockEnabled() {
        return HeadsetUtils.getInstance().isCodeLockEnabled(fragment.getActivity());
    }

    @Override
    public int getCount() {
        // While the lock is on, every item shows and any row past 0 opens the change flow. While
        // it is off, only row 0 shows.
        return isLockEnabled() ? items.length : 1;
    }

    @Override
    public String getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view keeps the visibility and click listener of its last row, so both
        // branches below set them again.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gesture_code_manager, parent, false);
        TextView nameText = view.findViewById(R.id.tv_gesture_code_item_name);
        TextView statusText = view.findViewById(R.id.tv_gesture_code_item_status);
        nameText.setText(getItem(position));
        if (position == 0) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(isLockEnabled() ? R.string.gesture_code_lock_on : R.string.gesture_code_lock_off);
            // The state is checked when the row is tapped, not when it was drawn, so a row drawn
            // before a change still does the right thing.
            view.setOnClickListener(v -> {
                if (isLockEnabled()) {
                    turnOff();
                } else {
                    setNewCode();
                }
            });
        } else {
            statusText.setVisibility(View.GONE);
            view.setOnClickListener(v -> changeCode());
        }
        return view;
    }

    private void setNewCode() {
        fragment.startActivityForResult(GestureCodeInputActivity.newIntent(fragment.getActivity(), GestureCodeInputActivity.MODE_SET), REQUEST_SET_CODE);
    }

    /** The lock screen asks for the current pattern, then opens the input of a new one. */
    private void changeCode() {
        // Started without a result, so the fragment hears nothing back when the pattern is
        // changed.
        fragment.startActivity(GestureCodeLockActivity.newIntent(fragment.getActivity(), GestureCodeInputActivity.class, 0));
    }

    /** The lock screen asks for the current pattern and answers RESULT_OK when it is right. */
    private void turnOff() {
        // Started for a result, unlike changeCode, so the fragment turns the lock off only after
        // the lock screen confirms the pattern.
        fragment.startActivityForResult(GestureCodeLockActivity.newIntent(fragment.getActivity(), null,
                GestureCodeLockActivity.CLOSE_SWITCH_ON), REQUEST_TURN_OFF);
    }
}
