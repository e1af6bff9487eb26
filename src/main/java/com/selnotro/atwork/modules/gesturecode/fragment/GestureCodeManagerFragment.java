/*
 * Shows the gesture code settings as a list that GestureCodeManagerAdapter builds from a string
 * array, and the adapter is given this fragment. Results that arrive in onActivityResult under the
 * adapter's request codes switch the code lock on or off through HeadsetUtils and AccountManager,
 * and the list is then refreshed.
 */
package com.selnotro.atwork.modules.gesturecode.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.infrastructure.shared.HeadsetUtils;
import com.selnotro.atwork.modules.gesturecode.adapter.GestureCodeManagerAdapter;
import com.selnotro.atwork.support.BaseFragment;

public class GestureCodeManagerFragment extends BaseFragment {

    private static final String TAG = "j";

    private ImageView backButton;
    private TextView mTvTitle;
    private ListView listView;
    private String[] items;
    private GestureCodeManagerAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gesture_code_manager, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindListeners();

        mTvTitle.setText(R.string.gesture_password_manager);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The option list is built once the activity exists, using the listView assigned in
        // initViews; the adapter receives this fragment itself.
        items = getResources().getStringArray(R.array.gesture_code_manager_array);
        adapter = new GestureCodeManagerAdapter(this, items);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initViews(View view) {
        mTvTitle = view.findViewById(R.id.title_bar_common_title);
        backButton = (ImageView) view.findViewById(R.id.title_bar_common_back);
        listView = (ListView) view.findViewById(R.id.list);

        // A null divider removes the separators between rows.
        listView.setDivider(null);
    }

    private void bindListeners() {
        backButton.setOnClickListener(view -> onBackPressed());
    }

    @Override
    protected boolean onBackPressed() {
        mActivity.finish();
        mActivity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        // Closes the activity with a left-to-right transition and returns false.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Turning off disables the lock and resets the last lock time; setting a code enables it.
        // Any other result changes nothing.
        if (Activity.RESULT_OK == resultCode) {
            if (GestureCodeManagerAdapter.REQUEST_TURN_OFF == requestCode) {
                HeadsetUtils.getInstance().setCodeLockEnabled(mActivity, false);
                AccountManager.getInstance().mLastCodeLockTime = -1;
            } else if (requestCode == GestureCodeManagerAdapter.REQUEST_SET_CODE){
                HeadsetUtils.getInstance().setCodeLockEnabled(mActivity, true);
                AccountManager.getInstance().mIsInitOpenCodeLock = true;
            }
        }
        // The rows are redrawn after any result, including cancelled ones.
        adapter.notifyDataSetChanged();
    }
}
