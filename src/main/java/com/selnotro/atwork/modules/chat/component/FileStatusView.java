/*
 * A LinearLayout that shows one file attachment of a chat message and lets the user download,
 * resend, cancel, open, forward, save or preview it. setChatMessage must be called before anything
 * else touches the message: it records whether MediaUploader already has a transfer running,
 * attaches upload and download callbacks, and draws the screen. The attachment object is shared
 * state: click handlers and the MediaUploader callbacks change its fileStatus, chatStatus,
 * progress and filePath in place. After each change, refreshView redraws the buttons from that
 * state, and refreshAfterChange stores the message and tells the chat list to refresh.
 */
package com.selnotro.atwork.modules.chat.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.foreverht.db.service.file.FileDaoService;
import com.foreverht.webview.WebViewHelper;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.dropbox.DropboxNetService.DropboxPreviewCallback;
import com.selnotro.atwork.api.sdk.net.model.DownloadFileType;
import com.selnotro.atwork.api.sdk.net.request.UploadRequestBuilder;
import com.selnotro.atwork.api.sdk.upload.MediaUploader;
import com.selnotro.atwork.api.sdk.upload.MediaUploader.UploadListener;
import com.selnotro.atwork.api.sdk.upload.MediaUploader.UploadScene;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.component.dialog.AlertDialogBuilder;
import com.selnotro.atwork.component.popview.PopUpView;
import com.selnotro.atwork.component.viewPager.ViewPagerFixed;
import com.selnotro.atwork.manager.DropboxManager;
import com.selnotro.atwork.infrastructure.config.AppConfig;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.file.FileCategory;
import com.selnotro.atwork.infrastructure.model.file.FileCategoryFactory;
import com.selnotro.atwork.infrastructure.newmessage.SendStatus;
import com.selnotro.atwork.infrastructure.newmessage.constants.ChatSendType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.AttachmentChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferStatus;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.TimeUtil;
import com.selnotro.atwork.infrastructure.utils.AppConfigUtil;
import com.selnotro.atwork.infrastructure.utils.file.PathResolver;
import com.selnotro.atwork.modules.bing.util.BingBroadcasts;
import com.selnotro.atwork.modules.chat.audio.ChatRefreshHelper;
import com.selnotro.atwork.modules.chat.audio.AttachmentMessageHelper;
import com.selnotro.atwork.modules.chat.manager.BingSearchManager;
import com.selnotro.atwork.modules.chat.data.ChatDataManager;
import com.selnotro.atwork.modules.chat.manager.ChatManager;
import com.selnotro.atwork.modules.chat.util.ChatFileHelper;
import com.selnotro.atwork.modules.chat.util.ChatSessionHelper;
import com.selnotro.atwork.modules.dropbox.adapter.PreviewPagerAdapter;
import com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity;
import com.selnotro.atwork.modules.file.util.FileIconUtil;
import com.selnotro.atwork.modules.group.activity.TransferMessageActivity;
import com.selnotro.atwork.modules.group.module.SendMode;
import com.selnotro.atwork.modules.group.module.TransferMessageControlAction;
import com.selnotro.atwork.modules.voip.util.VoipHelper;
import com.selnotro.atwork.utils.AppLauncher;
import com.selnotro.atwork.infrastructure.utils.PathUtils;
import com.selnotro.atwork.utils.FileOpenUtil;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.atwork.utils.watermark.WatermarkHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileStatusView extends LinearLayout {

	/**
	 * Labels are loaded once, when the class loads, and are shared by every instance. onResume
	 * reloads them so they match the current resource configuration.
	 */
	private static String reDownloadText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_re_download_file);
	private static String openWithOthersText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_open_with_others);
	private static String previewText = AtworkApplication.appContext.getResources().getString(R.string.preview);
	
	private static String reSendText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_re_send_file);
	private static String reSendCancelText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_re_send_cancel_file);
	private static String fileTitleText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_file_title);
	private static String downloadingText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_status_downloading);
	private static String sendingText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_status_sending);
	
	private View buttonGroup;
	private View fileDetailGroup;
	private TextView downloadTextView;
	private TextView reSendView;
	private TextView downloadLabelView;
	private View downloadProgressView;
	private TextView openWithOthersView;
	private TextView openLocalView;
	private TextView fileNameView;
	private TextView actionTipView;
	private ImageView mIconView;
	private ProgressBar progressBar;
	private LoadingDialog loadingDialog;
	private ImageView cancelView;
	private ImageView moreButton;
	private View previewGroup;
	private TextView previewHintView;
	private ViewPagerFixed previewPager;
	private PreviewPagerAdapter previewAdapter;
	private TextView previewOnlineView;
	private View watermarkView;
	private TextView overdueTimeView;
	private TextView overdueTimeHintView;

	private Activity mActivity;

	private String sessionId;
	/**
	 * The attachment on display. It is changed in place by callbacks and click handlers, then
	 * saved through persistMessage.
	 */
	private AttachmentChatMessage fileMessage;
	/**
	 * Non-null when the attachment sits inside a FileMessage. In that case, transfer keys combine
	 * both delivery ids and saving goes through AttachmentMessageHelper.
	 */
	private FileMessage parentMessage;

	/**
	 * Set from MediaUploader.isInTransfer in setChatMessage. While true, the view is treated as
	 * downloading whatever fileStatus says. The download callbacks clear it.
	 */
	private boolean inTransfer;
	private List<String> previewPaths;

	/**
	 * Only builds views and listeners. The listeners read fileMessage, so setChatMessage must be
	 * called before the view can be used.
	 */
	public FileStatusView(Activity activity) {
		super(activity);
		setOrientation(LinearLayout.VERTICAL);

		mActivity = activity;

		initViews();
		setupClickListeners();
	}

	public void onResume() {
		reDownloadText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_re_download_file);
		openWithOthersText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_open_with_others);
		previewText = AtworkApplication.appContext.getResources().getString(R.string.preview);
		reSendText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_re_send_file);
		reSendCancelText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_re_send_cancel_file);
		fileTitleText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_file_title);
		downloadingText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_status_downloading);
		sendingText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_status_sending);
	}

	/**
	 * Records the file in the file DAO as a category built from the file path. If the factory
	 * returns no category, nothing is saved. isDownload sets the flag to 1; otherwise the
	 * builder's default is kept.
	 */
	private void saveFileMessage(AttachmentChatMessage chatMessage, boolean isDownload){
		FileCategoryFactory.Builder builder = new FileCategoryFactory.Builder(chatMessage.filePath);
		FileCategory fileCategory = builder.create(builder);

		if(fileCategory == null) {
			return;
		}
		fileCategory.from = chatMessage.from;
		fileCategory.to = chatMessage.to;
		fileCategory.mediaId = chatMessage.mediaId;

		if(isDownload) {
			fileCategory.isDownload=1;
		}
		FileDaoService.getInstance().saveFile(fileCategory);
	}

	/**
	 * Only a SENDING attachment gets an upload callback. Binding the key delivery id to
	 * STATUS_VIEW_FILE tells the uploader to send this upload's events to the callback registered
	 * here.
	 */
	private void registerUploadListener() {
		if (FileTransferStatus.SENDING.equals(fileMessage.fileStatus)) {
			MediaUploader.bindUploadScene(getKeyDeliveryId(), UploadScene.STATUS_VIEW_FILE);
			MediaUploader.setUploadListener(new UploadCallback());
		}
	}
	
	/**
	 * The callback is also attached when inTransfer is true, so a transfer started elsewhere still
	 * reports progress to this view. ChatManager is marked using the plain delivery id, not the
	 * composite key.
	 */
	private void registerDownloadListener() {
		FileTransferStatus fileTransferStatus = fileMessage.fileStatus;

		if (FileTransferStatus.DOWNLOADING.equals(fileTransferStatus) || inTransfer) {
			MediaUploader.setDownloadListener(new DownloadCallback());			
			ChatManager.getInstance().markDownloading(sessionId, fileMessage.deliveryId);
		}
	}

	public class UploadCallback implements UploadListener {
		@Override
		public String getMsgId() {
			return getKeyDeliveryId();
		}

		@Override
		public UploadScene getScene() {
			return UploadScene.STATUS_VIEW_FILE;
		}

		/**
		 * Order of steps: the screen is redrawn first, then the file is recorded as not
		 * downloaded, then the message is stored and the chat list refreshed.
		 */
		@Override
		public void onUploadSuccess(String mediaId) {
			fileMessage.mediaId = mediaId;
			fileMessage.fileStatus = FileTransferStatus.SENDED;

			refreshView();
			saveFileMessage(fileMessage, false);
			refreshAfterChange();
		}

		@Override
		public void onUploadFail(int errorCode, String message, boolean serverReceived) {
			if (errorCode != -99) {
				ToastUtil.showToast(getResources().getString(R.string.upload_file_error));
				if (!SendStatus.Sended.equals(fileMessage.chatStatus)) {
					fileMessage.fileStatus = FileTransferStatus.SEND_FAIL;
				}
				MediaUploader.removeUploadListener(getMsgId());
			} else {
				if (!SendStatus.Sended.equals(fileMessage.chatStatus)) {
					fileMessage.fileStatus = FileTransferStatus.SEND_CANCEL;
				}
			}
			if (!SendStatus.Sended.equals(fileMessage.chatStatus)) {
				fileMessage.chatStatus = SendStatus.Not_Send;
			}

			if (serverReceived) {
				refreshView();
				ChatManager.getInstance().removeSendingTask(getKeyDeliveryId());
				refreshAfterChange();
			}
		}

		@Override
		public void onUploadProgress(double progress) {
			// Progress is cut to a whole percent, for example 42.7 becomes 42.
			fileMessage.progress = (int) progress;
			refreshView();
		}
	}

	public class DownloadCallback implements MediaUploader.UploadCallback {
		@Override
		public void onDownloaded() {
			if(inTransfer) {
				inTransfer = false;
				if (fileMessage.tmpDownloadPath != null) {
					File dstFile = new File(fileMessage.filePath);
					File tmpFile = new File(fileMessage.tmpDownloadPath);
					dstFile.delete();
					tmpFile.renameTo(dstFile);
				}
			}

			if (FileTransferStatus.DOWNLOADING.equals(fileMessage.fileStatus)) {
				fileMessage.filePath = getDownloadFilePath();
				fileMessage.fileStatus = FileTransferStatus.DOWNLOADED;
				fileMessage.chatStatus = SendStatus.Sended;
				persistMessage();
			}

			MediaUploader.removeDownloadListener(this);
			ChatManager.getInstance().updateDownloadStatus(sessionId,
					fileMessage.deliveryId);

			saveFileMessage(fileMessage, true);

			refreshView();
			refreshAfterChange();
			ChatFileHelper.onFileDownloaded(fileMessage);
		}

		@Override
		public void onError(int errorCode, String message, boolean serverReceived) {
			if (errorCode != -99) {
				ToastUtil.showToast(getResources().getString(R.string.download_file_fail));
			}
			if(inTransfer) {
				inTransfer = false;
			} else {
				if (SendStatus.Sending.equals(fileMessage.chatStatus)) {
					if (errorCode == -99) {
						fileMessage.fileStatus = FileTransferStatus.NOT_DOWNLOAD;
					} else {
						fileMessage.fileStatus = FileTransferStatus.DOWNLOAD_FAIL;
					}
					fileMessage.chatStatus = SendStatus.Not_Send;
				}

				if (FileTransferStatus.DOWNLOADING.equals(fileMessage.fileStatus)) {
					persistMessage();
				}
			}
			MediaUploader.removeDownloadListener(this);
			ChatManager.getInstance().updateDownloadStatus(sessionId,
					fileMessage.deliveryId);

			if (serverReceived) {
				refreshView();
			}
		}

		@Override
		public void onProgress(double progress) {
			fileMessage.progress = (int) progress;
			notifyChatUpdate();
			refreshView();
		}

		@Override
		public String getMsgId() {
			return getKeyDeliveryId();
		}
	}

	private void setupClickListeners() {
		openLocalView.setOnClickListener(v -> openLocal());

		moreButton.setOnClickListener(v -> showMorePopup());

		// One button serves for both resend and download. The send branch runs only for
		// SEND_CANCEL, SEND_FAIL or NOT_SENT, and those statuses never reach the download branch
		// even when the file is missing. Any other status, DOWNLOADED included, downloads again
		// once the local file is gone.
		reSendView.setOnClickListener(view -> {
			FileTransferStatus status = fileMessage.fileStatus;

			if (FileTransferStatus.SEND_CANCEL.equals(status) ||
					FileTransferStatus.SEND_FAIL.equals(status) ||
					FileTransferStatus.NOT_SENT.equals(status)) {
				startSend();
				refreshView();

				// The broadcast carries the message so that other receivers can attach their own
				// sending listeners to the upload just started.
				Intent intent = new Intent("add_sending_listener");
				intent.putExtra("bundle_file_message", fileMessage);
				LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(intent);

			} else if (FileTransferStatus.DOWNLOAD_CANCEL.equals(status) ||
					FileTransferStatus.DOWNLOAD_FAIL.equals(status) ||
					FileTransferStatus.NOT_DOWNLOAD.equals(status) ||
					FileTransferStatus.SENDED.equals(status) ||
					!isFileExists()) {
				startDownload();
				refreshView();
			}

		});

		// An empty path does nothing. A path ending in .apk, in any letter case, goes to the
		// package installer. Audio and video files are refused with a toast while a VoIP meeting
		// is active.
		openWithOthersView.setOnClickListener(view -> {
			if (StringUtils.isEmpty(fileMessage.filePath) ) {
				return;
			}

			if(fileMessage.filePath.toLowerCase().endsWith(".apk")) {
				openApk();
			}
			else if (VoipHelper.isInMeeting() && (FileCategory.FileType.File_Audio == fileMessage.fileType || FileCategory.FileType.File_Video == fileMessage.fileType)) {
				ToastUtil.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
			}else {
				openFile();
			}
		});

		// After confirmation, a received attachment (or one with no send type) returns from
		// DOWNLOADING to NOT_DOWNLOAD. A sent one becomes SENDED if the message already went out,
		// otherwise SEND_CANCEL with Not_Send. Neither status changes while inTransfer is true.
		// cancelUpload is then called with the key delivery id in every case.
		cancelView.setOnClickListener(view -> new AlertDialogBuilder(getContext(), AlertDialogBuilder.DialogStyle.SIMPLE).setContent(R.string.cancel_file_transfer).setOnConfirmListener(dialog -> {
			MediaUploader mediaUploader = new MediaUploader(AtworkApplication.appContext);

			if (ChatSendType.RECEIVER.equals(fileMessage.chatSendType) || fileMessage.chatSendType == null) {
				if (!inTransfer && FileTransferStatus.DOWNLOADING.equals(fileMessage.fileStatus)) {
					fileMessage.fileStatus = FileTransferStatus.NOT_DOWNLOAD;
					refreshAfterChange();
				}

			} else if (ChatSendType.SENDER.equals(fileMessage.chatSendType)) {
				if (!inTransfer) {
					if (SendStatus.Sended.equals(fileMessage.chatStatus)) {
						fileMessage.fileStatus = FileTransferStatus.SENDED;
					} else {
						fileMessage.fileStatus = FileTransferStatus.SEND_CANCEL;
						fileMessage.chatStatus = SendStatus.Not_Send;
					}
					refreshAfterChange();
				}


			}

			MediaUploader.cancelUpload(getKeyDeliveryId());

			refreshView();

		}).show());

		previewOnlineView.setOnClickListener(view -> {
			loadingDialog.show();

			// Preview images are fetched by mediaId and file type while the loading dialog is
			// shown. An empty result only closes the dialog.
			DropboxManager.getInstance().fetchPreviewImages(mActivity, fileMessage.mediaId, fileMessage.fileType.getString(), new DropboxPreviewCallback() {
				@Override
				public void onSuccess(List<String> previewPaths) {
					loadingDialog.dismiss();

					if (CollectionUtil.isEmpty(previewPaths)) {
						return;
					}

					showPreview(previewPaths);
				}

				@Override
				public void onFail(int errorCode, String message) {
					loadingDialog.dismiss();

					// Error code 202401 shows the file_transform_fail message; every other code
					// shows the network error message.
					if(errorCode == 202401) {
						ToastUtil.showToast(R.string.file_transform_fail);
					} else {
						ToastUtil.showToast(R.string.dropbox_network_error);
					}
				}
			});
		});
	}

	/**
	 * Item 0 (forward) is added only when sharing is enabled, and item 1 (save) only when the
	 * session allows it. These are the same checks shouldHideMoreButton uses.
	 */
	private void showMorePopup() {
		PopUpView popView = new PopUpView(getContext());
		//禁用分享开关打开后，该功能不可用
		if(DomainSettingsManager.getInstance().isShareEnabled()) {
			popView.addItem(R.mipmap.icon_share, R.string.forwarding_item, 0);
		}

		if (ChatSessionHelper.INSTANCE.isDropboxSaveAllowed(sessionId)) {
			popView.addItem(R.mipmap.icon_save_dropbox, R.string.save_to_dropbox, 1);
		}

		popView.setPopItemOnClickListener((title, index) -> {
			// Forward is matched by its title text and save by index 1. The save screen is started
			// with request code 273, so the host activity receives its result.
			if (title.equals(getResources().getString(R.string.forwarding_item))) {


				List shared = new ArrayList<>();
				shared.add(fileMessage);

				TransferMessageControlAction controlAction = new TransferMessageControlAction();
				controlAction.setSendMessageList(shared);
				controlAction.setSendMode(SendMode.FORWARD);

				Intent intent = TransferMessageActivity.Companion.getIntent(AtworkApplication.appContext, controlAction);
				getContext().startActivity(intent);
			}

			if(index == 1) {
				Dropbox dropbox = Dropbox.fromFileMessage(mActivity, fileMessage);
				Intent intent = SaveToDropboxActivity.createIntent(mActivity, dropbox, fileMessage);
				mActivity.startActivityForResult(intent, 273);
			}
			popView.dismiss();
		});

		popView.showAt(moreButton);
	}
	
	/**
	 * The detail group is hidden and the pager takes its place. Each call builds a new adapter
	 * over the given paths. When the config allows it, the activity's orientation is unlocked for
	 * viewing.
	 */
	private void showPreview(List<String> previewPaths) {
		if (AppConfig.enablePreviewRotation) {
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}

		if(DomainSettingsManager.getInstance().isWatermarkEnabled()) {
			WatermarkHelper.showWatermark(mActivity, watermarkView, sessionId);
		}

		previewPager.setVisibility(View.VISIBLE);
		fileDetailGroup.setVisibility(View.GONE);

		this.previewPaths = previewPaths;

		previewAdapter = null;
		previewAdapter = new PreviewPagerAdapter(mActivity, this.previewPaths);
		previewPager.setAdapter(previewAdapter);
	}

	/**
	 * PathResolver supplies the usable path through a callback, so the file is opened only after
	 * resolution finishes. openLocal and openApk follow the same pattern.
	 */
	private void openFile() {
		PathResolver.getInstance().resolve(fileMessage.filePath, false, filePath -> {
			AppLauncher.openFile(getContext(), filePath, fileMessage.fileType.getFileType());

		});
	}

	private void openLocal() {
		PathResolver.getInstance().resolve(fileMessage.filePath, false, filePath -> {
			FileOpenUtil.openLocalFile(getContext(), filePath);

		});
	}


	private void openApk() {
		PathResolver.getInstance().resolve(fileMessage.filePath, false, filePath -> {
			AppLauncher.installApk(getContext(), filePath);

		});
	}

	/**
	 * Stores the message first, so the refreshed chat list reads the updated state.
	 */
	private void refreshAfterChange() {
		persistMessage();
		notifyChatUpdate();
	}

	/**
	 * Bing messages trigger the lightweight Bing reply refresh; anything else, including a null
	 * message, refreshes the chat list.
	 */
	private void notifyChatUpdate() {
		if(fileMessage != null && fileMessage.isBing()) {
			BingBroadcasts.sendRefreshBingReplyLightly();
		} else {
			ChatRefreshHelper.refreshChatList();
		}

	}

	/**
	 * There are three storage routes: an attachment inside a parent is saved through the parent, a
	 * Bing message through BingSearchManager, and any other message is updated in ChatDataManager.
	 */
	private void persistMessage() {
		if (parentMessage == null) {
			if(fileMessage.isBing()) {
				BingSearchManager.getInstance().saveMessage(AtworkApplication.appContext, fileMessage);
			} else {
				ChatDataManager.getInstance().updateMessage(fileMessage);
			}
		} else {
			AttachmentMessageHelper.saveMessage(AtworkApplication.appContext,
					parentMessage, fileMessage);
		}
	}

	/**
	 * The upload starts at once because of autoStart. The status is set to SENDING before
	 * registerUploadListener runs, since that method only registers for SENDING.
	 */
	private void startSend() {
		fileMessage.progress = 0;

		UploadRequestBuilder builder = UploadRequestBuilder.newBuilder()
				.setScene(MediaUploader.SCENE_CHAT_FILE)
				.setDeliveryId(getKeyDeliveryId())
				.setFilePath(fileMessage.filePath)
				.setAutoStart(true);

		MediaUploader.upload(AtworkApplication.appContext, builder);

		fileMessage.fileStatus = FileTransferStatus.SENDING;
		fileMessage.chatStatus = SendStatus.Sending;
		refreshAfterChange();

		registerUploadListener();
	}

	/**
	 * Without a mediaId there is nothing to fetch: a toast is shown and the status is left
	 * unchanged. DOWNLOADING is set before registerDownloadListener, which checks for it. filePath
	 * is switched to the download directory before download is called, so the file is written
	 * where onDownloaded expects it.
	 */
	private void startDownload() {
		if(isMediaIdMissing()) {
			return;
		}

		fileMessage.progress = 0;
		fileMessage.fileStatus = FileTransferStatus.DOWNLOADING;

		refreshView();
		refreshAfterChange();
		registerDownloadListener();

		MediaUploader uploader = new MediaUploader(AtworkApplication.appContext);
		fileMessage.filePath = getDownloadFilePath();


		uploader.download(fileMessage.mediaId, getKeyDeliveryId(), fileMessage.filePath, DownloadFileType.FILE);
	}

	private String getDownloadFilePath() {
		// getName drops any directory part of the name, so "docs/report.pdf" becomes "report.pdf".
		// The result is appended directly to the download directory string.
		String fileName = fileMessage.name == null ? null : new File(fileMessage.name).getName();
		return AppConfigUtil.getInstance().getDownloadDirectory(mActivity) + fileName;
	}

	private boolean isMediaIdMissing() {
		if(fileMessage.mediaId == null) {
			ToastUtil.showToast(getResources().getString(R.string.not_allowed_download));
			return true;
		}
		return false;
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated into this view. The title text comes from the static label, so it
		// follows the last onResume reload.
		View mView = inflater.inflate(R.layout.fragment_file_transfer, this);

		mIconView = (ImageView) mView.findViewById(R.id.file_transfer_file_icon);
		fileNameView = (TextView) mView.findViewById(R.id.file_transfer_file_name);
		reSendView = (TextView) mView.findViewById(R.id.file_transfer_re_send);
		openLocalView = (TextView) mView.findViewById(R.id.file_transfer_open_local);
		openWithOthersView = (TextView) mView.findViewById(R.id.file_transfer_open_with_others);
		actionTipView = (TextView) mView.findViewById(R.id.tv_action_with_other_tip);
		downloadLabelView = (TextView) mView.findViewById(R.id.tv_label_downloading);
		downloadTextView = (TextView) mView.findViewById(R.id.file_transfer_download_text);
		progressBar = (ProgressBar) mView.findViewById(R.id.file_transfer_download_progress);
		downloadProgressView = mView.findViewById(R.id.file_transfer_download_progress_view);
		cancelView = (ImageView) mView.findViewById(R.id.file_transfer_cancel);
		
		TextView titleTextView = (TextView) mView.findViewById(R.id.title_bar_chat_detail_name);
		titleTextView.setText(fileTitleText);

		moreButton = (ImageView) mView.findViewById(R.id.title_bar_main_more_btn);
		moreButton.setImageResource(R.mipmap.icon_more_dark);

		fileDetailGroup = mView.findViewById(R.id.file_detail_group);
		buttonGroup = mView.findViewById(R.id.button_group);

		previewOnlineView = (TextView) mView.findViewById(R.id.preview_online);
		previewGroup = mView.findViewById(R.id.file_prieview_group);
		previewHintView = (TextView) mView.findViewById(R.id.is_support_preview_online);
		previewPager = (ViewPagerFixed) mView.findViewById(R.id.preview_file_pager);

		loadingDialog = new LoadingDialog(mActivity);

		watermarkView = mView.findViewById(R.id.watermark_view);
		overdueTimeView = (TextView) mView.findViewById(R.id.overdue_time);
		overdueTimeHintView = (TextView) mView.findViewById(R.id.overdue_time_hint);
	}
	
	private void showActionTip() {
		// The tip view is only made visible when the layout gave it text.
		if(!StringUtils.isEmpty(actionTipView.getText().toString())) {
			actionTipView.setVisibility(View.VISIBLE);
		}
	}
	
	private void updateExpireAndPreviewViews() {
		// hasExpired only means an expiry time is set (greater than 0); expired means that time
		// has passed.
		boolean hasExpired = fileMessage.expiredTime > 0;
		boolean expired = TimeUtil.isTimeExpired(TimeUtil.getCurrentTime(), fileMessage.expiredTime);

		//存在在线预览功能，有过期时间，但文件已存在时，不显示过期信息
		overdueTimeView.setVisibility(canPreviewOnline() || !hasExpired || isFileExists() ? View.GONE : View.VISIBLE);
		overdueTimeView.setText(AtworkApplication.getResourceString(R.string.file_expires, TimeUtil.getTimeString(fileMessage.expiredTime, "yyyy-MM-dd")));
		overdueTimeHintView.setVisibility(!canPreviewOnline() && expired ? View.VISIBLE : View.GONE);
		
		previewHintView.setText(FileOpenUtil.isPreviewable(fileMessage.fileType) ? AtworkApplication.getResourceString(R.string.preview_tip): AtworkApplication.getResourceString(R.string.not_support_preview_online));
		previewOnlineView.setVisibility(FileOpenUtil.isPreviewable(fileMessage.fileType) ? View.VISIBLE: View.GONE);

		if (shouldShowPreviewGroup()) {
			previewGroup.setVisibility(View.VISIBLE);
		} else {
			previewGroup.setVisibility(View.GONE);
		}

		if(shouldHideMoreButton()) {
			moreButton.setVisibility(View.GONE);
		} else {
			moreButton.setVisibility(View.VISIBLE);
		}
		// The label next to the more button always copies the button's visibility.
		findViewById(R.id.tv_file_more).setVisibility(moreButton.getVisibility());
	}

	/**
	 * Buttons are decided before the expiry and preview views.
	 */
	private void refreshView() {
		updateButtonsByStatus();
		updateExpireAndPreviewViews();

		// The icon is picked from the text after the last dot. "a.tar.gz" gives "gz"; a name with
		// no dot passes the whole name, since -1 + 1 is 0.
		mIconView.setImageResource(FileIconUtil.getIconRes(fileMessage.name.substring(fileMessage.name.lastIndexOf('.') + 1)));
		fileNameView.setText(StringUtils.ellipsize(fileMessage.name, 40, 10, 18, 15));
		updateProgress();
	}

	/**
	 * Multiplying before dividing keeps the byte count exact to the integer: a size of 2,000,000
	 * at 37 percent gives 740,000.
	 */
	void updateProgress() {
		if(FileTransferStatus.SENDING.equals(fileMessage.fileStatus) || FileTransferStatus.DOWNLOADING.equals(fileMessage.fileStatus) || inTransfer) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(fileMessage.progress);
			long size = fileMessage.size * fileMessage.progress / 100;

			updateProgressText(size);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}

	private void updateProgressText(long size) {
		StringBuffer stringBuffer = new StringBuffer();
		if(FileTransferStatus.SENDING.equals(fileMessage.fileStatus)) {
			downloadLabelView.setText(sendingText);
		} else {
			downloadLabelView.setText(downloadingText);
		}
		// Shown as "(done/total)", with both sizes formatted by PathUtils.
		stringBuffer.append("(" + PathUtils.formatFileSize(size) + "/" + PathUtils.formatFileSize(fileMessage.size) + ")");

		downloadTextView.setText(stringBuffer.toString());
	}

	/**
	 * A null status is set to NOT_DOWNLOAD and the method returns without touching the buttons;
	 * the next refresh draws that state. The two early returns mean that SENDED with no local file
	 * never reaches the later SENDED block.
	 */
	private void updateButtonsByStatus() {
		if(fileMessage.fileStatus == null) {
			fileMessage.fileStatus = FileTransferStatus.NOT_DOWNLOAD;
			return;
		}

		// downloading
		if (fileMessage.fileStatus.equals(FileTransferStatus.DOWNLOADING) || inTransfer) {
			downloadProgressView.setVisibility(View.VISIBLE);
			hideOpenButtons();
			hideResendButton();
			return;

		} else if (fileMessage.fileStatus.equals(FileTransferStatus.NOT_DOWNLOAD) || fileMessage.fileStatus.equals(FileTransferStatus.DOWNLOAD_FAIL) ||
				(fileMessage.fileStatus.equals(FileTransferStatus.SENDED) && !isFileExists())) {
			downloadProgressView.setVisibility(View.GONE);
			hideOpenButtons();
			showDownloadButton();
			reSendView.setText(String.format(AtworkApplication.appContext.getResources().getString(R.string.file_transfer_download_file),
                    PathUtils.formatFileSize(fileMessage.size)));
			return;
		} else if (FileTransferStatus.DOWNLOAD_CANCEL.equals(fileMessage.fileStatus)) {
			downloadProgressView.setVisibility(View.GONE);
			hideOpenButtons();
			showDownloadButton();
			reSendView.setText(reDownloadText);
		} 
		
		// A downloaded file that was removed from disk offers the download button again.
		if (fileMessage.fileStatus.equals(FileTransferStatus.DOWNLOADED)) {
			if(!isFileExists()) {
				downloadProgressView.setVisibility(View.GONE);
                hideOpenButtons();
                showDownloadButton();
                reSendView.setText(String.format(AtworkApplication.appContext.getResources().getString(R.string.file_transfer_download_file),
                        PathUtils.formatFileSize(fileMessage.size)));
			} else {
				downloadProgressView.setVisibility(View.GONE);
                hideResendButton();
                showOpenButtons();
			}
		}

		// SEND_CANCEL gets its own label; the blocks below do not match that status, so the label
		// stays.
		if (FileTransferStatus.SEND_CANCEL.equals(fileMessage.fileStatus)) {
			downloadProgressView.setVisibility(View.GONE);
			hideOpenButtons();
			showResendButton();
			reSendView.setText(reSendCancelText);
		}

		if (fileMessage.fileStatus.equals(FileTransferStatus.NOT_SENT) || fileMessage.fileStatus.equals(FileTransferStatus.SEND_FAIL)) {
			downloadProgressView.setVisibility(View.GONE);
			hideOpenButtons();
			showResendButton();
			reSendView.setText(reSendText);
			
		} else if (fileMessage.fileStatus.equals(FileTransferStatus.SENDING)) {
			downloadProgressView.setVisibility(View.VISIBLE);
			hideOpenButtons();
			hideResendButton();
			
		} else if (fileMessage.fileStatus.equals(FileTransferStatus.SENDED)) {
			if(!isFileExists()) {
				downloadProgressView.setVisibility(View.GONE);
				hideOpenButtons();
				showDownloadButton();
				reSendView.setText(String.format(AtworkApplication.appContext.getResources().getString(R.string.file_transfer_download_file),
                        PathUtils.formatFileSize(fileMessage.size)));
			} else {
				downloadProgressView.setVisibility(View.GONE);
				showOpenButtons();
				hideResendButton();
			}
		} 
		
	}

	private void showResendButton() {
		// Once expired, the button's visibility is left untouched rather than set. It stays hidden
		// only if an earlier call hid it.
		if(TimeUtil.isTimeExpired(TimeUtil.getCurrentTime(), fileMessage.expiredTime)) {
			return;
		}

		reSendView.setVisibility(View.VISIBLE);
	}

	/**
	 * Same as showResendButton, and also blocked when the domain turns downloads off.
	 */
	private void showDownloadButton() {
		if(TimeUtil.isTimeExpired(TimeUtil.getCurrentTime(), fileMessage.expiredTime)) {
			return;
		}

		if(!DomainSettingsManager.getInstance().isDownloadEnabled()) {
			return;
		}

		reSendView.setVisibility(View.VISIBLE);
	}

	private void hideResendButton() {
		reSendView.setVisibility(View.GONE);
	}

	private void hideOpenButtons() {
		openWithOthersView.setVisibility(View.GONE);
		openLocalView.setVisibility(View.GONE);
		actionTipView.setVisibility(View.GONE);
	}

	/**
	 * openLocalView is labelled as preview and appears only when the file can be previewed in
	 * place.
	 */
	private void showOpenButtons() {
		if(canOpenWithOthers()) {
			openWithOthersView.setText(openWithOthersText);
			openWithOthersView.setVisibility(View.VISIBLE);
			showActionTip();
		}

		if(canPreviewOnline()) {
			openLocalView.setText(previewText);
			openLocalView.setVisibility(View.VISIBLE);
		}
	}



	/**
	 * An empty or null path counts as missing without touching the file system.
	 */
	private boolean isFileExists() {
		if(TextUtils.isEmpty(fileMessage.filePath)) {
			return false;
		}

		return new File(fileMessage.filePath).exists();
	}

	/**
	 * Entry point after construction. inTransfer is read before the listeners are registered,
	 * because registerDownloadListener depends on it.
	 */
	public void setChatMessage(String sessionId, AttachmentChatMessage chatMessage, FileMessage parentMessage) {
		this.sessionId = sessionId;
		this.fileMessage = chatMessage;
		this.parentMessage = parentMessage;
		inTransfer = MediaUploader.isInTransfer(fileMessage.deliveryId);

		registerUploadListener();
		registerDownloadListener();
		refreshView();
		updateExpireAndPreviewViews();
	}

	/**
	 * Keys uploads, downloads and cancels. A parent "p1" and child "f9" give "p1_f9"; without a
	 * parent, the attachment's own id is used.
	 */
	private String getKeyDeliveryId() {
		if(parentMessage != null) {
			return parentMessage.deliveryId + "_" + fileMessage.deliveryId;
		}
		return fileMessage.deliveryId;
	}

	/**
	 * An expired file always hides the menu. Otherwise it is shown if sharing is enabled or saving
	 * is allowed for the session.
	 */
	private boolean shouldHideMoreButton() {
		if(TimeUtil.isTimeExpired(TimeUtil.getCurrentTime(), fileMessage.expiredTime)) {
			return true;
		}

		//禁用分享开关打开后，该功能不可用
		if(DomainSettingsManager.getInstance().isShareEnabled()) {
			return false;
		}
		return !ChatSessionHelper.INSTANCE.isDropboxSaveAllowed(sessionId);
	}

	/**
	 * All three must hold: a WebView is available, the path is a type that opens locally, and the
	 * file exists on disk.
	 */
	private boolean canPreviewOnline() {
		if(!WebViewHelper.isAvailable()) {
			return false;
		}

		if(!FileOpenUtil.canOpenLocally(fileMessage.filePath)) {
			return false;
		}

		if(!isFileExists()) {
			return false;
		}

		return true;
	}

	/**
	 * Both the app config and the domain setting must allow it.
	 */
	private boolean canOpenWithOthers() {
		if(AppConfig.disableOpenWithOthers) {
			return false;
		}

		if(!DomainSettingsManager.getInstance().isOpenWithOtherAppEnabled()) {
			return false;
		}

		return true;
	}

	/**
	 * Server-side preview is offered only when the file has not expired, the domain enables it,
	 * and local preview is not possible.
	 */
	private boolean shouldShowPreviewGroup() {
		if(TimeUtil.isTimeExpired(TimeUtil.getCurrentTime(), fileMessage.expiredTime)) {
			return false;
		}

		if(!DomainSettingsManager.getInstance().isOnlinePreviewEnabled()) {
			return false;
		}

		return !canPreviewOnline();
	}
	

}
