/*
 * Shows a bottom-anchored grid of previously recorded videos from the app's video directory,
 * newest first, with a trailing "plus_button" entry, and lets the user toggle an edit mode. The
 * recording dialog configures it before showing it: setHeight stores the panel height in the
 * arguments bundle, setCallback passes the record callback on to the grid adapter, and
 * setRefreshListener supplies work run when this dialog is dismissed. onCreateDialog builds the
 * window and finds the views; onActivityCreated then fills the name list and attaches the adapter,
 * so the adapter exists only after both steps. Edit mode and the selected cell live in the adapter
 * and change through the label and taps on empty areas.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.NotScrollGridView;
import com.selnotro.atwork.infrastructure.utils.AppConfigUtil;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.ScreenUtils;
import com.selnotro.atwork.infrastructure.utils.ViewUtils;
import com.selnotro.atwork.infrastructure.utils.statusbar.StatusBarUtils;
import com.selnotro.atwork.modules.chat.adapter.VideoSelectAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoHistoryDialog extends DialogFragment {
    private static final String TAG = "bo";
    private View rootLayout;
    private RelativeLayout cancelArea;
    private ImageView cancelIcon;
    private TextView editText;
    private RelativeLayout videoArea;
    private NotScrollGridView videoGrid;
    private VideoRecordDialog.RecordCallback callback;
    private VideoSelectAdapter adapter;
    /**
     * Grid entries: file names with ".mp4" removed, newest first, followed by the literal
     * "plus_button" marker appended after loading.
     */
    private List<String> videoNames = new ArrayList<>();
    private LinearLayout mainArea;
    private VideoRecordDialog.RefreshListener refreshListener;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reads the value written by setHeight; when the bundle has no DATA_HEIGHT it falls back
        // to 400dp converted to pixels.
        int heightUsed = getArguments().getInt("DATA_HEIGHT", DensityUtils.dip2px(getActivity(), 400));
        Dialog dialog = new Dialog(getActivity(), R.style.micro_video_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.micro_video_history_popup_window);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        initViews(dialog);
        // Must follow initViews, because mainArea is only found there.
        ViewUtils.setHeight(mainArea, heightUsed);
        bindListeners();
        int padding = (int)(1.5 * DensityUtils.baseSpacing);
        // A negative result means three 122dp columns don't fit, so uniform padding is used
        // instead. For example, on a 1440 px screen at density 3, (1440 - 3*366)/4 = 85 gives a
        // left padding of 85; on a 1080 px screen, (1080 - 1098)/4 = -4 falls to the else branch.
        int itemPadding = getItemPadding(getContext());
        if (itemPadding >= 0) {
            videoGrid.setPadding(itemPadding, padding, 0, padding);
        } else {
            videoGrid.setPadding(padding, padding, padding, padding);
        }
        StatusBarUtils.setTransparent(window);
        if (StatusBarUtils.isSupported()){
            StatusBarUtils.setTransparent(window);
            StatusBarUtils.setStatusBarMode(window, true);
        }
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading first keeps the "plus_button" marker as the last grid entry.
        loadVideoList();
        videoNames.add("plus_button");
        adapter = new VideoSelectAdapter(this.getContext(), this, videoNames);
        adapter.setListener(callback);
        videoGrid.setAdapter(adapter);
        // This replaces the fragment's default dismiss handling. The refresh runs first (the
        // recording dialog passes its thumbnail reload here), and super.onDismiss keeps the
        // fragment bookkeeping; any exception from it is printed and ignored.
        this.getDialog().setOnDismissListener(di -> {
            if (refreshListener != null){
                refreshListener.onRefresh();
            }
            try {
                super.onDismiss(di);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private void initViews(Dialog dialog) {
        rootLayout = dialog.findViewById(R.id.ll_root);
        cancelArea = (RelativeLayout)dialog.findViewById(R.id.rl_cancel);
        cancelIcon = (ImageView)dialog.findViewById(R.id.iv_cancel);
        editText = (TextView)dialog.findViewById(R.id.tv_edit);
        videoArea = (RelativeLayout)dialog.findViewById(R.id.rl_video);
        videoGrid = (NotScrollGridView)dialog.findViewById(R.id.gv_video);
        mainArea = (LinearLayout)dialog.findViewById(R.id.ll_main_area);
    }

    private void bindListeners() {
        // A tap on the root background, outside the panel, closes the dialog even after state was
        // saved.
        rootLayout.setOnClickListener(v -> dismissAllowingStateLoss());
        cancelArea.setOnClickListener(v -> dismiss());
        // The label is a toggle. The first tap enters edit mode, shows "done" and clears the
        // selection; a tap while already in edit mode closes the dialog rather than leaving edit
        // mode.
        editText.setOnClickListener(v -> {
            if (adapter.isEditMode()) {
                dismiss();
            } else {
                editText.setText(R.string.done);
                adapter.setEditMode(true);
                adapter.setSelectedPosition(-1);
                adapter.notifyDataSetChanged();
            }
        });
        // A touch on the grid outside any cell clears the selection and leaves edit mode.
        // Returning true consumes the event.
        videoGrid.setOnTouchInvalidPositionListener(motionEvent -> {
            adapter.setSelectedPosition(-1);
            if (adapter.isEditMode()) {
                editText.setText(R.string.edit);
                adapter.setEditMode(false);
            }
            adapter.notifyDataSetChanged();
            return true;
        });
        // Same reset as an empty-grid touch, for taps elsewhere in the video area.
        videoArea.setOnClickListener(v ->  {
            adapter.setSelectedPosition(-1);
            if (adapter.isEditMode()) {
                editText.setText(R.string.edit);
                adapter.setEditMode(false);
            }
            adapter.notifyDataSetChanged();
        });
    }

    private void loadVideoList() {
        File videoFolder = new File(AppConfigUtil.getInstance().getVideoDir(getContext()));
        File[] files = videoFolder.listFiles();
        // newest first
        Arrays.sort(files, (o1, o2) -> Long.compare(o2.lastModified(), o1.lastModified()));
        for (File file : files) {
            // replace removes every ".mp4" occurrence in the name, not only the suffix.
            videoNames.add(file.getName().replace(".mp4", ""));
        }
    }

    /**
     * Replaces any existing arguments. It has to be called before the dialog is shown, because
     * onCreateDialog reads the value.
     */
    public void setHeight(int height) {
        Bundle bundle = new Bundle();
        bundle.putInt("DATA_HEIGHT", height);
        setArguments(bundle);
    }

    public void setCallback(VideoRecordDialog.RecordCallback callback) {
        this.callback = callback;
    }

    /**
     * Splits the width left over by three 122dp columns into four equal gaps, one before each
     * column and one after the last.
     */
    private int getItemPadding(Context context) {
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int width = DensityUtils.dip2px(context, 122);
        int padding = (screenWidth - 3 * width) / 4;
        return padding;
    }

    public void setRefreshListener(VideoRecordDialog.RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Any exception from the fragment transaction is printed and swallowed, so the caller
        // doesn't crash.
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
