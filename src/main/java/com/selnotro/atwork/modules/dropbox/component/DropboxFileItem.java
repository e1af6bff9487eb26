/*
 * Binds one cloud-drive entry into a list row and reports the row's taps to an ItemActionListener.
 * setDropbox fills in the icon, name, size, time and owner label, attaches click handlers, and
 * then calls updateStatusViews, updateSelectState and setExpandIconVisible, each of which sets
 * visibility from the same entry. updateStatusViews switches the row between uploading, failed and
 * normal layouts. The listener is read only when a tap happens, so it can be attached before or
 * after binding.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.manager.DropboxManager;
import com.selnotro.atwork.manager.model.ContactNameBinder;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.voip.VoipCallState;
import com.selnotro.atwork.infrastructure.utils.PathUtils;
import com.selnotro.atwork.modules.dropbox.activity.DropboxBaseActivity;
import com.selnotro.atwork.modules.file.util.FileIconUtil;
import com.selnotro.atwork.utils.ContactNameHelper;
import com.selnotro.atwork.utils.DateFormatUtils;

import java.util.Set;

public class DropboxFileItem extends RelativeLayout {
    private Context mContext;

    private ImageView mIcon;
    private TextView fileNameView;
    private TextView fileSizeView;
    private TextView modifyTimeView;
    private View fromView;
    private TextView fromTextView;
    private View dividerLine;
    private ProgressBar uploadProgress;
    private RadioButton selectBox;
    private ImageView expandIcon;
    private View uploadFailLayout;
    private ImageView cancelUploadBtn;
    private ImageView reuploadBtn;
    private TextView transBreakView;
    public TextView cancelUploadView;

    /**
     * Receives select, expand, cancel and reupload taps; every handler checks it for null at click
     * time, so with no listener the taps do nothing.
     */
    private ItemActionListener itemListener;

    public DropboxFileItem(Context context) {
        super(context);
        mContext = context;
        initViews(mContext);
    }


    public void setOnItemSelectedListener(ItemActionListener listener) {
        itemListener = listener;
    }

    /**
     * Inflates the row layout into this view and caches its children; the cancel and reupload
     * buttons are looked up inside the fail layout, not the root.
     */
    private void initViews(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = layoutInflater.inflate(R.layout.item_dropbox_file, this);
        mIcon = (ImageView) root.findViewById(R.id.file_icon);
        fileNameView = (TextView) root.findViewById(R.id.file_name);
        fileSizeView = (TextView) root.findViewById(R.id.file_size);
        modifyTimeView = (TextView) root.findViewById(R.id.file_modify_time);
        fromView = root.findViewById(R.id.from_view);
        fromTextView = (TextView) root.findViewById(R.id.file_from);
        cancelUploadView = (TextView) root.findViewById(R.id.cancel_upload);
        uploadProgress = (ProgressBar) root.findViewById(R.id.file_upload_progress);
        selectBox = (RadioButton) root.findViewById(R.id.file_select);
        expandIcon = (ImageView) root.findViewById(R.id.file_expand_icon);
        uploadFailLayout = root.findViewById(R.id.upload_fail_layout);
        cancelUploadBtn = (ImageView) uploadFailLayout.findViewById(R.id.cancel_upload_btn);
        reuploadBtn = (ImageView) uploadFailLayout.findViewById(R.id.reupload);
        transBreakView = (TextView) root.findViewById(R.id.trans_break);
        dividerLine = root.findViewById(R.id.v_line);
    }


    /**
     * listenerType must not be null, because updateSelectState and the expand-icon check call
     * equals on it; selectedIds may be null, which only skips the selection styling.
     */
    public void setDropbox(Dropbox dropbox, DropboxBaseActivity.DropboxActionListener listenerType, Set<String> selectedIds, boolean searchMode, VoipCallState voipCallState) {
        mIcon.setImageResource(dropbox.isDir ? R.mipmap.icon_dropbox_item_dir : FileIconUtil.getIconRes(dropbox.mExtension));
        StringBuilder fileName = new StringBuilder(dropbox.mFileName);
        // The extension is shown only outside the uploading and failed states, with a dot added if
        // it lacks one: name "notes" with "txt" or ".txt" both give "notes.txt", while an
        // uploading entry shows just "notes".
        if (!TextUtils.isEmpty(dropbox.mExtension) && !Dropbox.UploadState.Uploading.equals(dropbox.mUploadStatus) && !Dropbox.UploadState.Fail.equals(dropbox.mUploadStatus)) {
            if (!dropbox.mExtension.startsWith(".")) {
                fileName.append(".");
            }
            fileName.append(dropbox.mExtension);
        }

        fileNameView.setText(fileName.toString());
        fileSizeView.setText(PathUtils.formatFileSize(dropbox.mFileSize));
        modifyTimeView.setText(DateFormatUtils.formatTime(AtworkApplication.appContext, dropbox.mLastModifyTime));

        // A source id is passed only for Discussion-scoped entries; every other scope binds the
        // owner label with an empty source id.
        ContactNameHelper.bind(ContactNameBinder.getInstance().into(fromTextView)
                .withSourceId(Dropbox.DropboxScope.Discussion == dropbox.mSourceType ? dropbox.mSourceId : "")
                .withUserId(dropbox.userId)
                .withDomainId(dropbox.mDomainId)
                .withOrgId(dropbox.orgId));

        // The owner label is hidden for User-scoped entries; this method never sets it back to
        // visible.
        if (Dropbox.DropboxScope.User == dropbox.mSourceType) {
            fromView.setVisibility(GONE);
        }

        // The cancel text shown during upload and the cancel button in the fail layout both report
        // onCancel for this entry.
        cancelUploadView.setOnClickListener(view -> {
            if (itemListener != null) {
                itemListener.onCancel(dropbox);
            }
        });

        reuploadBtn.setOnClickListener(view -> {
            if (itemListener != null) {
                itemListener.onReupload(dropbox);
            }
        });

        cancelUploadBtn.setOnClickListener(view -> {
            if (itemListener != null) {
                itemListener.onCancel(dropbox);
            }
        });

        expandIcon.setOnClickListener(view -> {
            if (itemListener != null) {
                itemListener.onExpand(dropbox);
            }
        });

        updateStatusViews(dropbox);

        updateSelectState(listenerType, dropbox, selectedIds);

        // The expand icon shows only outside search mode, when DropboxManager.isIdle accepts the
        // call state, when the entry is neither uploading nor failed, and when the row is not in
        // Send or Select mode.
        setExpandIconVisible(!searchMode && DropboxManager.isIdle(voipCallState) && !Dropbox.UploadState.Fail.equals(dropbox.mUploadStatus) && !Dropbox.UploadState.Uploading.equals(dropbox.mUploadStatus)
                && !DropboxBaseActivity.DropboxActionListener.Send.equals(listenerType) && !DropboxBaseActivity.DropboxActionListener.Select.equals(listenerType));
    }


    public void setExpandIconVisible(boolean visible) {
        // INVISIBLE rather than GONE, so the row keeps the icon's space and its layout does not
        // shift.
        expandIcon.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     * Sets every status view in each of the three branches (uploading, failed, anything else); it
     * is public so a caller can refresh progress without rebinding the whole row.
     */
    public void updateStatusViews(Dropbox dropbox) {
        if (Dropbox.UploadState.Uploading.equals(dropbox.mUploadStatus)) {
            uploadProgress.setVisibility(View.VISIBLE);
            cancelUploadView.setVisibility(View.VISIBLE);
            modifyTimeView.setVisibility(GONE);
            fileSizeView.setVisibility(GONE);
            // Percentage of uploaded bytes: 512 uploaded of 2048 gives 512 / 2048 * 100 = 25.
            int progress = (int) ((float) (new Long(dropbox.uploadedSize).intValue()) / (float) dropbox.mFileSize * 100f);
            uploadProgress.setProgress(progress);
            uploadFailLayout.setVisibility(GONE);
            transBreakView.setVisibility(GONE);
        } else if (Dropbox.UploadState.Fail.equals(dropbox.mUploadStatus)) {
            uploadProgress.setVisibility(View.GONE);
            cancelUploadView.setVisibility(View.GONE);
            modifyTimeView.setVisibility(GONE);
            fileSizeView.setVisibility(GONE);
            transBreakView.setVisibility(VISIBLE);
            uploadFailLayout.setVisibility(VISIBLE);
        } else {
            uploadProgress.setVisibility(View.GONE);
            cancelUploadView.setVisibility(View.GONE);
            modifyTimeView.setVisibility(VISIBLE);
            // Folders have no meaningful size, so the size label is removed for them.
            fileSizeView.setVisibility(dropbox.isDir ? GONE : View.VISIBLE);
            uploadFailLayout.setVisibility(GONE);
            transBreakView.setVisibility(GONE);
        }
    }


    /**
     * The radio button appears in Select mode for any entry, and in Send mode only for files, not
     * folders.
     */
    private void updateSelectState(DropboxBaseActivity.DropboxActionListener listenerType, Dropbox dropbox, Set<String> selectedIds) {
        selectBox.setVisibility(listenerType.equals(DropboxBaseActivity.DropboxActionListener.Select) ||
                (!dropbox.isDir && listenerType.equals(DropboxBaseActivity.DropboxActionListener.Send)) ? View.VISIBLE : View.GONE);

        if (listenerType.equals(DropboxBaseActivity.DropboxActionListener.Select) || listenerType.equals(DropboxBaseActivity.DropboxActionListener.Send)) {
            // Without a selection set the button keeps whatever background and click handler it
            // already had.
            if (selectedIds == null) {
                return;
            }

            if (selectedIds.contains(dropbox.mFileId)) {
                selectBox.setBackgroundResource(R.mipmap.icon_dropbox_file_selected);
                // A selected entry gets no click handler, so tapping it again does not report
                // onSelect a second time.
                selectBox.setOnClickListener(null);
            } else {
                selectBox.setBackgroundResource(R.mipmap.icon_dropbox_file_unselected);
                selectBox.setOnClickListener(view -> {
                    if (itemListener != null) {
                        itemListener.onSelect(dropbox);
                    }
                });
            }
        }
    }

    /**
     * GONE removes the divider's space, for example under the last row.
     */
    public void setLineVisible(boolean visible) {
        if (visible) {
            dividerLine.setVisibility(VISIBLE);
        } else {
            dividerLine.setVisibility(GONE);
        }
    }

    /**
     * Callbacks a list owner implements to act on the row's select, expand, cancel and reupload
     * taps.
     */
    public interface ItemActionListener {
        void onSelect(Dropbox dropbox);

        void onExpand(Dropbox dropbox);

        void onCancel(Dropbox dropbox);

        void onReupload(Dropbox dropbox);
    }

}
