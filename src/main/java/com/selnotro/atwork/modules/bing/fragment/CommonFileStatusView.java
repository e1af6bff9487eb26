/*
 * Displays one file attachment's transfer state and lets the user download it, cancel a transfer,
 * open it locally or with another app, preview it online, forward it or save it to the dropbox.
 * setFileStatusInfo stores the shared FileStatusInfo and calls refreshView, which derives the
 * buttons, preview area, icon, name, progress and more button from that object. The click handlers
 * bound once in the constructor read and change the same object and then call refreshView again.
 * refreshView and every handler read fileStatusInfo without a null check, so setFileStatusInfo has
 * to run before the view is refreshed or clicked. Downloads run through MediaUploader with a
 * BingFileDownloadListener wrapping the listener given to setUpdateFileDataListener.
 */
package com.selnotro.atwork.modules.bing.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.foreverht.webview.WebViewHelper;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.dropbox.callback.DropboxPreviewCallback;
import com.selnotro.atwork.api.sdk.media.model.MediaDownloadType;
import com.selnotro.atwork.api.sdk.upload.MediaUploader;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.component.dialog.AlertDialogBuilder;
import com.selnotro.atwork.component.dialog.DialogListeners;
import com.selnotro.atwork.component.popview.PopUpView;
import com.selnotro.atwork.component.viewPager.ViewPagerFixed;
import com.selnotro.atwork.infrastructure.config.AppConfig;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.file.FileCategory;
import com.selnotro.atwork.infrastructure.model.file.FileStatusInfo;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.AttachmentChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferStatus;
import com.selnotro.atwork.infrastructure.settings.AccountSettings;
import com.selnotro.atwork.infrastructure.utils.AppConfigUtil;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.path.PathResolver;
import com.selnotro.atwork.manager.DropboxManager;
import com.selnotro.atwork.modules.bing.listener.FileUpdateListener;
import com.selnotro.atwork.modules.bing.listener.download.BingFileDownloadListener;
import com.selnotro.atwork.modules.dropbox.adapter.PreviewPagerAdapter;
import com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity;
import com.selnotro.atwork.modules.file.util.FileIconUtil;
import com.selnotro.atwork.modules.group.activity.TransferMessageActivity;
import com.selnotro.atwork.modules.group.module.SendMode;
import com.selnotro.atwork.modules.group.module.TransferMessageControlAction;
import com.selnotro.atwork.modules.voip.util.VoipHelper;
import com.selnotro.atwork.utils.AppLauncher;
import com.selnotro.atwork.utils.ChatMessageUtils;
import com.selnotro.atwork.utils.FileOpenUtil;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.atwork.utils.watermark.WatermarkHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A vertical LinearLayout built in code rather than from XML; it inflates its own layout into
 * itself.
 */
public class CommonFileStatusView extends LinearLayout {

    private ImageView mIconView;
    private TextView fileNameView;
    private TextView resendView;
    private TextView openWithOthersView;
    private TextView openLocalView;
    private TextView actionTipView;
    private TextView downloadingLabel;
    private TextView downloadTextView;
    private ProgressBar downloadProgress;
    private View downloadProgressView;
    private ImageView cancelView;
    private TextView overdueTimeView;
    private TextView overdueHintView;
    private View detailGroup;
    private View buttonGroup;
    private ImageView moreButton;
    private TextView supportPreviewView;
    private TextView previewOnlineView;
    private ViewPagerFixed previewPager;
    private View watermarkView;
    private View previewGroup;

    private FileUpdateListener updateListener;

    /**
     * Static labels loaded once from the application context when the class loads and shared by
     * every instance; onResume reloads most of them.
     */
    private static String downloadingText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_status_downloading);
    private static String sendingText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_status_sending);

    private static String reDownloadText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_re_download_file);
    private static String openWithOthersText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_open_with_others);
    private static String previewText = AtworkApplication.appContext.getResources().getString(R.string.preview);
    private static String reSendText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_re_send_file);
    private static String reSendCancelText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_re_send_cancel_file);
    private static String titleText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_file_title);

    private PreviewPagerAdapter previewAdapter;
    private FileStatusInfo fileStatusInfo;
    private List<String> previewPaths;

    private Activity mActivity;
    private String watermarkText;
    private LoadingDialog progressDialog;

    /**
     * Needs an Activity, not just a Context, because the loading dialog, orientation changes and
     * startActivityForResult all use it. mActivity is set before initViews because initViews
     * creates the LoadingDialog with it, and views are found before bindListeners attaches
     * handlers to them.
     */
    public CommonFileStatusView(Activity context) {
        super(context);
        setOrientation(VERTICAL);
        mActivity = context;
        initViews();
        bindListeners();
    }

    /**
     * 重新读取界面文案
     */
    public void onResume() {
        // These fields are static, so reloading affects every instance; the labels already on
        // screen change only at the next refresh. The open-with-others label is reloaded from a
        // different string resource than its initializer uses.
        openWithOthersText = AtworkApplication.appContext.getResources().getString(R.string.open_by_other_app);
        previewText = AtworkApplication.appContext.getResources().getString(R.string.preview);
        reSendText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_re_send_file);
        reSendCancelText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_re_send_cancel_file);
        titleText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_file_title);
        downloadingText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_status_downloading);
        sendingText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_status_sending);
    }

    private void bindListeners() {
        openLocalView.setOnClickListener((v) -> openLocalFile());
        resendView.setOnClickListener(view -> {
            // Send-side statuses only refresh the view. Download-side statuses start a download
            // and then refresh. SENDED counts as download-side because refreshButtons shows this
            // button for SENDED only when the local file is missing.
            FileTransferStatus status = fileStatusInfo.getFileStatus();
            if (FileTransferStatus.SEND_CANCEL.equals(status)
                    || FileTransferStatus.SEND_FAIL.equals(status)
                    || FileTransferStatus.NOT_SENT.equals(status)) {
                refreshView();
            } else if (FileTransferStatus.DOWNLOAD_CANCEL.equals(status)
                    || FileTransferStatus.DOWNLOAD_FAIL.equals(status)
                    || FileTransferStatus.NOT_DOWNLOAD.equals(status)
                    || FileTransferStatus.SENDED.equals(status)) {
                redownloadFile();
                // redownloadFile refreshes when it starts a download, but it can return early when
                // there is no media id, so this call also covers that case.
                refreshView();
            }
        });
        openWithOthersView.setOnClickListener(view -> {
            // With no local path there is nothing to open, so the click is ignored.
            if (StringUtils.isEmpty(fileStatusInfo.getPath())){
                return;
            }
            // The extension is lowercased so ".APK" also goes to the installer instead of an
            // external viewer.
            if (fileStatusInfo.getPath().toLowerCase().endsWith(".apk")) {
                installApk();
            } else {
                // Audio and video files are not handed to another app while a VoIP meeting is
                // active; a toast explains why.
                if(VoipHelper.isInVoipMeeting()&& (FileCategory.FileType.File_Audio == fileStatusInfo.getFileType() || FileCategory.FileType.File_Video == fileStatusInfo.getFileType())){
                    ToastUtil.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
                    return;
                }
                openWithOthers();
            }
        });
        previewOnlineView.setOnClickListener(view -> {
            // The loading dialog is shown before the asynchronous request, and both callbacks
            // dismiss it, so it never stays up after a reply.
            progressDialog.show();
            DropboxManager.getInstance().requestPreviewUrls(mActivity, fileStatusInfo.getMediaId(), fileStatusInfo.getFileType().getString(), new DropboxPreviewCallback() {
                @Override
                public void onSuccess(List<String> fileUrlList) {
                    progressDialog.dismiss();

                    // An empty or missing URL list just closes the dialog; the detail view stays
                    // as it was.
                    if (CollectionUtil.isEmpty(fileUrlList)) {
                        return;
                    }
                    showPreview(fileUrlList);
                }

                @Override
                public void onFail(int error, String errorMsg) {
                    progressDialog.dismiss();

                    // One specific error code shows the conversion-failure toast; every other
                    // failure shows the network error toast.
                    if (error == 202401) {
                        ToastUtil.showToast(R.string.file_transform_fail);
                        return;
                    }

                    ToastUtil.showToast(R.string.dropbox_network_error);
                }
            });
        });
        // Confirming a cancel always cancels the transfer registered under the message id and
        // refreshes. Only a DOWNLOADING file is also reset to NOT_DOWNLOAD and reported through
        // updateListener. That report needs setUpdateFileDataListener to have been called first.
        cancelView.setOnClickListener(view -> new AlertDialogBuilder(getContext(), AlertDialogBuilder.DialogStyle.SIMPLE).setContent(R.string.cancel_file_transfer).setOnConfirmListener((DialogListeners.OnConfirmListener) dialog -> {
            MediaUploader mediaUploader = new MediaUploader(AtworkApplication.appContext);
            if (FileTransferStatus.DOWNLOADING.equals(fileStatusInfo.getFileStatus())) {
                fileStatusInfo.setFileStatus(FileTransferStatus.NOT_DOWNLOAD);
                cancelSend();
            }
            MediaUploader.cancelTransfer(fileStatusInfo.getMsgId());
            refreshView();
        }).show());
        moreButton.setOnClickListener(v -> {
            showMorePopup();
        });

    }

    private void showMorePopup() {

        PopUpView popUpView = new PopUpView(getContext());
        // Forward is always offered. The dropbox item is added at position 1 only when dropbox is
        // enabled, so position 1 can only be clicked in that case.
        popUpView.addPopItem(R.mipmap.icon_share, R.string.forwarding_item, 0);

        if (canSaveToDropbox()) {
            popUpView.addPopItem(R.mipmap.icon_save_dropbox, R.string.save_to_dropbox, 1);
        }

        popUpView.setPopItemOnClickListener((name, position) -> {
            // The message is rebuilt from the current fileStatusInfo on each click, so it reflects
            // any status or path change made since the popup opened.
            AttachmentChatMessage attachmentChatMessage = AttachmentChatMessage.fromFileStatusInfo(fileStatusInfo);
            // Forwarding is matched by comparing the clicked item's text with the resource string,
            // while the dropbox action is matched by position.
            if (name.equals(getResources().getString(R.string.forwarding_item))) {
                List sendMessageList = new ArrayList<>();
                sendMessageList.add(attachmentChatMessage);

                TransferMessageControlAction action = new TransferMessageControlAction();
                action.setSendMessageList(sendMessageList);
                action.setSendMode(SendMode.FORWARD);

                Intent intent = TransferMessageActivity.Companion.newIntent(AtworkApplication.appContext, action);
                getContext().startActivity(intent);
            }

            if (position == 1) {
                Dropbox dropbox = Dropbox.fromChatMessage(mActivity, attachmentChatMessage);
                Intent intent = SaveToDropboxActivity.newIntent(mActivity, dropbox, attachmentChatMessage);
                // Started for result on the host activity, so the result is delivered to that
                // activity's onActivityResult under this request code, not to this view.
                mActivity.startActivityForResult(intent, 273);
            }

            // The popup is dismissed after either action, and also after a click that matches
            // neither.
            popUpView.dismiss();
        });
        popUpView.pop(moreButton);
    }


    /**
     * 使用第三方应用打开文件
     */
    private void openWithOthers() {
        // Each open action resolves the stored path through PathResolver and acts only inside its
        // callback, using the resolved path rather than the raw one.
        PathResolver.getInstance().resolvePath(fileStatusInfo.getPath(), false, (path) ->
                AppLauncher.openWithOtherApp(getContext(), path, fileStatusInfo.getFileType().getFileType()));

    }

    /**
     * 在本地打开
     */
    private void openLocalFile() {
        PathResolver.getInstance().resolvePath(fileStatusInfo.getPath(), false, (path) -> FileOpenUtil.openLocalFile(getContext(), path));

    }

    /**
     * 安装apk
     */
    private void installApk() {
        PathResolver.getInstance().resolvePath(fileStatusInfo.getPath(), false, (path) -> AppLauncher.installApk(getContext(), path));

    }

    /**
     * 显示预览界面
     *
     * @param urlList 预览地址
     */
    private void showPreview(List<String> urlList) {
        // The screen is unlocked for rotation only when the app config allows rotating previews;
        // nothing here restores the earlier orientation.
        if (AppConfig.previewRotatable) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }

        // The watermark uses the text passed to setFileStatusInfo, which may be null.
        if (AccountSettings.getInstance().isWatermarkEnabled()) {
            WatermarkHelper.addWatermark(mActivity, watermarkView, watermarkText);
        }
        // The preview pager takes the place of the file detail group.
        previewPager.setVisibility(VISIBLE);
        detailGroup.setVisibility(GONE);

        previewPaths = urlList;
        previewAdapter = null;
        // A new adapter is built for each URL list, so the pager shows only the pages from the
        // latest request.
        previewAdapter = new PreviewPagerAdapter(mActivity, previewPaths);
        previewPager.setAdapter(previewAdapter);
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout to this view, and the returned view is this
        // view itself, so all lookups search its children.
        View view = inflater.inflate(R.layout.fragment_file_transfer, this);
        mIconView = (ImageView) view.findViewById(R.id.file_transfer_file_icon);
        fileNameView = (TextView) view.findViewById(R.id.file_transfer_file_name);
        resendView = (TextView) view.findViewById(R.id.file_transfer_re_send);
        openWithOthersView = (TextView) view.findViewById(R.id.file_transfer_open_with_others);
        openLocalView = (TextView) view.findViewById(R.id.file_transfer_open_local);
        actionTipView = (TextView) view.findViewById(R.id.tv_action_with_other_tip);
        downloadingLabel = (TextView) view.findViewById(R.id.tv_label_downloading);
        downloadTextView = (TextView) view.findViewById(R.id.file_transfer_download_text);
        downloadProgress = (ProgressBar) view.findViewById(R.id.file_transfer_download_progress);
        downloadProgressView = view.findViewById(R.id.file_transfer_download_progress_view);
        cancelView = (ImageView) view.findViewById(R.id.file_transfer_cancel);

        TextView mTitleText = (TextView) view.findViewById(R.id.title_bar_chat_detail_name);
        mTitleText.setText(titleText);

        moreButton = (ImageView) view.findViewById(R.id.title_bar_main_more_btn);
        moreButton.setImageResource(R.mipmap.icon_more_dark);
        detailGroup = view.findViewById(R.id.file_detail_group);
        buttonGroup = view.findViewById(R.id.button_group);
        previewOnlineView = (TextView) view.findViewById(R.id.preview_online);
        previewGroup = view.findViewById(R.id.file_prieview_group);
        supportPreviewView = (TextView) view.findViewById(R.id.is_support_preview_online);
        previewPager = (ViewPagerFixed) view.findViewById(R.id.preview_file_pager);
        progressDialog = new LoadingDialog(mActivity);
        watermarkView = view.findViewById(R.id.watermark_view);

        overdueTimeView = (TextView) view.findViewById(R.id.overdue_time);
        overdueHintView = (TextView) view.findViewById(R.id.overdue_time_hint);

        // The overdue views are hidden here, and no code in this class shows them again.
        overdueTimeView.setVisibility(GONE);
        overdueHintView.setVisibility(GONE);

    }

    private void showActionTip() {
        // The tip's text comes only from the layout; if it is empty, the tip stays hidden even
        // when open actions are shown.
        if (StringUtils.isEmpty(actionTipView.getText().toString())) {
            return;
        }
        actionTipView.setVisibility(VISIBLE);
    }

    /**
     * The watermark text is stored for later; it is only used when an online preview is shown.
     */
    public void setFileStatusInfo(@Nullable String watermarkText,FileStatusInfo fileStatusInfo) {
        this.watermarkText = watermarkText;
        this.fileStatusInfo = fileStatusInfo;
        refreshView();
    }

    /**
     * refreshButtons runs first because it replaces a null status with NOT_DOWNLOAD, and that
     * change is written back into the shared FileStatusInfo before the other steps read it.
     */
    public void refreshView() {
        refreshButtons();
        refreshPreviewState();
        mIconView.setImageResource(FileIconUtil.getFileIcon(fileStatusInfo.getFileType()));
        fileNameView.setText(StringUtils.abbreviate(fileStatusInfo.getName(), 40, 10, 18, 15));
        refreshProgress();
        // The more menu (forward and save) is hidden when the file is not operable.
        if (shouldHideMore()) {
            moreButton.setVisibility(GONE);
        } else {
            moreButton.setVisibility(VISIBLE);
        }
    }

    private void refreshPreviewState() {
        // The same support check sets both the tip text and the visibility of the online-preview
        // button: supported types get the tip and the button, other types get a not-supported
        // message and no button.
        supportPreviewView.setText(AtworkApplication.getResourceString(FileOpenUtil.isSupportOnlinePreview(fileStatusInfo.getFileType()) ? R.string.preview_tip : R.string.not_support_preview_online));
        previewOnlineView.setVisibility(FileOpenUtil.isSupportOnlinePreview(fileStatusInfo.getFileType()) ? VISIBLE : GONE);

        // The online-preview group is shown only when the account allows online preview and the
        // file cannot already be previewed locally; see canShowPreviewGroup.
        if (canShowPreviewGroup()) {
            previewGroup.setVisibility(VISIBLE);
        } else {
            previewGroup.setVisibility(GONE);
        }

    }

    /**
     * 更新传输进度
     */
    private void refreshProgress() {
        if (FileTransferStatus.SENDING.equals(fileStatusInfo.getFileStatus()) || FileTransferStatus.DOWNLOADING.equals(fileStatusInfo.getFileStatus())) {
            downloadProgress.setVisibility(VISIBLE);
            downloadProgress.setProgress(fileStatusInfo.getProgress());
            // Progress is treated as a percentage. For example, a size of 2,000,000 bytes at
            // progress 35 gives 70,000,000 / 100 = 700,000 bytes done. Multiplying before dividing
            // keeps the fraction that integer division would otherwise lose.
            long completeSize = (fileStatusInfo.getSize() * fileStatusInfo.getProgress()) / 100;

            refreshProgressText(completeSize);
        } else {
            downloadProgress.setVisibility(GONE);
        }
    }

    /**
     * 刷新文件大小显示
     *
     * @param completeSize 完成的长度
     */
    private void refreshProgressText(long completeSize) {
        // The label says sending only for SENDING; it says downloading for DOWNLOADING, the only
        // other status that reaches here. The text is "(done/total)" in formatted sizes.
        StringBuffer sb = new StringBuffer();
        if (FileTransferStatus.SENDING.equals(fileStatusInfo.getFileStatus())) {
            downloadingLabel.setText(sendingText);

        } else {
            downloadingLabel.setText(downloadingText);
        }
        sb.append("(" + ChatMessageUtils.formatFileSize(completeSize) + "/" + ChatMessageUtils.formatFileSize(fileStatusInfo.getSize()) + ")");
        downloadTextView.setText(sb.toString());
    }

    /**
     * 刷新显示按钮
     */
    private void refreshButtons() {
        // A missing status is treated as not downloaded, and that value is stored back into the
        // shared object.
        if (fileStatusInfo.getFileStatus() == null) {
            fileStatusInfo.setFileStatus(FileTransferStatus.NOT_DOWNLOAD);

        }
        // Three if-chains run in order. Only the NOT_DOWNLOAD/DOWNLOAD_FAIL branch and the
        // DOWNLOADED branch return early. Every other status matches exactly one branch, so
        // falling through does not apply two layouts.
        if (fileStatusInfo.getFileStatus().equals(FileTransferStatus.DOWNLOADING)) {
            downloadProgressView.setVisibility(VISIBLE);
            hideActions();
            // cancelView is not touched while downloading, so it keeps its layout visibility. Only
            // the SENDING branch hides it.
            resendView.setVisibility(GONE);

        } else if (fileStatusInfo.getFileStatus().equals(FileTransferStatus.NOT_DOWNLOAD) || fileStatusInfo.getFileStatus().equals(FileTransferStatus.DOWNLOAD_FAIL)) {
            downloadProgressView.setVisibility(GONE);
            hideActions();
            resendView.setVisibility(VISIBLE);
            // The button shows the full file size through the format string, for example a
            // download label followed by "2.5 MB".
            resendView.setText(String.format(AtworkApplication.appContext.getResources().getString(R.string.file_transfer_download_file), ChatMessageUtils.formatFileSize(fileStatusInfo.getSize())));
            return;
        } else if (FileTransferStatus.DOWNLOAD_CANCEL.equals(fileStatusInfo.getFileStatus())) {
            downloadProgressView.setVisibility(GONE);
            hideActions();
            resendView.setVisibility(VISIBLE);
            resendView.setText(reDownloadText);
        }

        // A DOWNLOADED status still checks the disk: if the file at the path is gone, the download
        // button comes back instead of the open actions.
        if (fileStatusInfo.getFileStatus().equals(FileTransferStatus.DOWNLOADED)) {
            if (!isFileDownloaded()) {
                downloadProgressView.setVisibility(GONE);
                hideActions();
                resendView.setVisibility(VISIBLE);
                resendView.setText(String.format(AtworkApplication.appContext.getResources().getString(R.string.file_transfer_download_file), ChatMessageUtils.formatFileSize(fileStatusInfo.getSize())));
            } else {
                downloadProgressView.setVisibility(GONE);
                resendView.setVisibility(GONE);
                showOpenActions();
            }
            return;
        } else if (FileTransferStatus.SEND_CANCEL.equals(fileStatusInfo.getFileStatus())) {
            downloadProgressView.setVisibility(GONE);
            hideActions();
            resendView.setVisibility(VISIBLE);
            resendView.setText(reSendCancelText);
        }

        if (fileStatusInfo.getFileStatus().equals(FileTransferStatus.NOT_SENT) || fileStatusInfo.getFileStatus().equals(FileTransferStatus.SEND_FAIL)) {
            downloadProgressView.setVisibility(GONE);
            hideActions();
            resendView.setVisibility(VISIBLE);
            resendView.setText(reSendText);

        } else if (fileStatusInfo.getFileStatus().equals(FileTransferStatus.SENDING)) {
            downloadProgressView.setVisibility(VISIBLE);
            hideActions();
            resendView.setVisibility(GONE);
            cancelView.setVisibility(GONE);
        } else if (fileStatusInfo.getFileStatus().equals(FileTransferStatus.SENDED)) {
            // Same disk check as DOWNLOADED. A sent file with no local copy offers a download, and
            // one with a local copy offers the open actions.
            if (!isFileDownloaded()) {
                downloadProgressView.setVisibility(GONE);
                hideActions();
                resendView.setVisibility(VISIBLE);
                resendView.setText(String.format(AtworkApplication.appContext.getResources().getString(R.string.file_transfer_download_file), ChatMessageUtils.formatFileSize(fileStatusInfo.getSize())));
            } else {

                downloadProgressView.setVisibility(GONE);
                showOpenActions();
                resendView.setVisibility(GONE);
            }
        }
    }

    /**
     * Hides only the open actions and their tip; callers set the resend button and the progress
     * row themselves.
     */
    private void hideActions() {
        openWithOthersView.setVisibility(GONE);
        openLocalView.setVisibility(GONE);
        actionTipView.setVisibility(GONE);
    }

    /**
     * 显示打开文件的操作按钮
     */
    private void showOpenActions() {

        // Open-with-others is shown unless the app config disables it, and its tip appears only if
        // it has text.
        if (canOpenWithOthers()) {
            openWithOthersView.setText(openWithOthersText);
            openWithOthersView.setVisibility(VISIBLE);
            showActionTip();
        }

        // The open-local button is labelled as a preview and shown only when the WebView is ready,
        // the file type supports local preview and the file exists.
        if (canPreviewOnline()) {
            openLocalView.setText(previewText);
            openLocalView.setVisibility(VISIBLE);
        }
    }

    /**
     * 判断文件是否已经存在
     *
     * @return 文件存在 返回true
     */
    private boolean isFileDownloaded() {
        // An empty or null path counts as not downloaded, so no File is built from it.
        if (TextUtils.isEmpty(fileStatusInfo.getPath())) {
            return false;
        }
        File file = new File(fileStatusInfo.getPath());
        return file.exists();
    }

    private void redownloadFile() {
        // checkDownloadAllowed returns true when the download is not allowed (no media id). It has
        // already shown a toast, so this method just stops.
        if (checkDownloadAllowed()){
            return;
        }
        // Progress and status are reset and the view refreshed before the request, so the progress
        // row appears at 0 right away. The broadcast lets other attachment views refresh too.
        fileStatusInfo.setProgress(0);
        fileStatusInfo.setFileStatus(FileTransferStatus.DOWNLOADING);

        refreshView();

        BingDetailFragment.broadcastRefreshAttach();

        // The listener for this message id is removed before a new one is added. The new listener
        // wraps the current fileStatusInfo and updateListener, so progress updates reach this
        // object.
        MediaUploader.removeTransferListener(fileStatusInfo.getMsgId());

        MediaUploader.addTransferListener(new BingFileDownloadListener(fileStatusInfo, updateListener));
        MediaUploader mediaUploader = new MediaUploader(AtworkApplication.appContext);
        // The target path is the download directory plus the file's base name. It is stored in
        // fileStatusInfo before the download starts, so later isFileDownloaded checks look at the
        // same file.
        fileStatusInfo.setPath(AppConfigUtil.getInstance().getFileDownloadPath(mActivity) + toDownloadFileName(fileStatusInfo.getName()));
        mediaUploader.downloadFile(fileStatusInfo.getMediaId(), fileStatusInfo.getMsgId(), fileStatusInfo.getPath(), MediaDownloadType.FILE);
    }

    private static String toDownloadFileName(String name) {
        // A null name stays null; otherwise any directory part is dropped, so "docs/report.pdf"
        // becomes "report.pdf".
        if (name == null) {
            return null;
        }
        return new File(name).getName();
    }

    private void cancelSend() {
        // Sends the changed status to the registered listener, then broadcasts so other attachment
        // views refresh.
        updateListener.updateFileData(fileStatusInfo);
        BingDetailFragment.broadcastRefreshAttach();
    }

    public void setUpdateFileDataListener(FileUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    private boolean canSaveToDropbox() {
        // Depends only on the app-wide dropbox flag, not on the file or its status.
        if (AppConfig.dropboxEnabled) {
            return true;
        }

        return false;
    }

    private boolean canOpenWithOthers() {
        return !AppConfig.disableOpenWithOtherApp;
    }

    /**
     * Returns true only when the account allows online preview and the file cannot be previewed
     * locally, so the local preview button and the online group are never offered together.
     */
    private boolean canShowPreviewGroup() {
        if (!AccountSettings.getInstance().isOnlinePreviewEnabled()) {
            return false;
        }

        return !canPreviewOnline();
    }

    private boolean canPreviewOnline() {
        // All three conditions must hold: a ready WebView, a path whose type supports local
        // preview, and a file that exists at that path.
        return WebViewHelper.isWebViewReady() && FileOpenUtil.isSupportLocalPreview(fileStatusInfo.getPath()) && isFileDownloaded();
    }

    private boolean shouldHideMore() {
        // Depends only on the file's operable flag; transfer status plays no part.
        return !fileStatusInfo.isOperable();
    }

    // 不允许下载时提示并返回true
    private boolean checkDownloadAllowed(){
        // A file without a media id cannot be fetched, so a not-allowed toast is shown and true is
        // returned.
        if(StringUtils.isEmpty(fileStatusInfo.getMediaId())) {
            ToastUtil.showToastText(getResources().getString(R.string.not_allowed_download));
            return true;
        }
        return false;
    }

}
