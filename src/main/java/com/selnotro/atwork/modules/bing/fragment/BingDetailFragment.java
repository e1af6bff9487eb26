/*
 * Shows one bing in detail and lets the user reply to it. The screen has a header with the sender,
 * the text or voice content, the receivers and the attachments, then a reply thread, then a chat
 * input. The bing is looked up through BingManager by the id in the fragment arguments. Replies
 * load asynchronously into replyList, which the reply adapter, the send paths and the local
 * broadcast receivers all share and modify. Text replies go through sendMessage; image, file and
 * voice replies go through sendFileMessage, which checks the file, shows the reply at once and
 * starts an upload. The keyboard, the emoji panel and the "more" panel take turns in the
 * functionArea container, whose height follows the saved keyboard height.
 */
package com.selnotro.atwork.modules.bing.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.foreverht.cache.BingReplyCache;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.AgreementCallback;
import com.selnotro.atwork.api.sdk.discussion.DiscussionNetService;
import com.selnotro.atwork.api.sdk.net.request.UploadRequestBuilder;
import com.selnotro.atwork.api.sdk.upload.MediaUploader;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.component.dialog.AlertDialogBuilder;
import com.selnotro.atwork.component.dialog.DialogListeners;
import com.selnotro.atwork.infrastructure.config.AppConfig;
import com.selnotro.atwork.infrastructure.model.BingSourceType;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.file.FileCategory;
import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.infrastructure.model.file.FileStatusInfo;
import com.selnotro.atwork.infrastructure.model.message.ConfirmedMessage;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.newmessage.BaseMessage;
import com.selnotro.atwork.infrastructure.newmessage.SendStatus;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingContent;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingHyperlink;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMember;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.AttachmentChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.CardPost;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatCommand;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoicePlayable;
import com.selnotro.atwork.infrastructure.newmessage.post.undo.DeleteReplyRequest;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageType;
import com.selnotro.atwork.infrastructure.permission.PermissionCallback;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.infrastructure.shared.KeyboardHeightHelper;
import com.selnotro.atwork.infrastructure.settings.AccountSettings;
import com.selnotro.atwork.infrastructure.utils.BitmapUtil;
import com.selnotro.atwork.infrastructure.utils.ClickUtil;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.DeviceUtil;
import com.selnotro.atwork.infrastructure.utils.ImageUtils;
import com.selnotro.atwork.infrastructure.utils.ListUtil;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.PathUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.TimeUtil;
import com.selnotro.atwork.infrastructure.utils.file.FileUtils;
import com.selnotro.atwork.infrastructure.utils.file.PathResolver;
import com.selnotro.atwork.layout.KeyboardRelativeLayout;
import com.selnotro.atwork.manager.BingManager;
import com.selnotro.atwork.manager.DiscussionManager;
import com.selnotro.atwork.manager.TempCache;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.manager.model.ContactNameBinder;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.bing.activity.BingReadUnreadActivity;
import com.selnotro.atwork.modules.bing.activity.ContactCommonListActivity;
import com.selnotro.atwork.modules.bing.adapter.BingAttachAdapter;
import com.selnotro.atwork.modules.bing.adapter.BingReplyListAdapter;
import com.selnotro.atwork.modules.bing.listener.AttachmentClickListener;
import com.selnotro.atwork.modules.bing.listener.ReplyClickListener;
import com.selnotro.atwork.modules.bing.listener.VoiceCallback;
import com.selnotro.atwork.modules.bing.listener.upload.FileUploadTask;
import com.selnotro.atwork.modules.bing.listener.upload.ImageUploadTask;
import com.selnotro.atwork.modules.bing.listener.upload.VoiceUploadTask;
import com.selnotro.atwork.modules.bing.model.BingDisplayMode;
import com.selnotro.atwork.modules.bing.model.BingItem;
import com.selnotro.atwork.modules.bing.util.BingBroadcasts;
import com.selnotro.atwork.modules.bing.util.BingUtils;
import com.selnotro.atwork.modules.chat.audio.KeyboardPanelHelper;
import com.selnotro.atwork.modules.chat.audio.VoiceRecorder;
import com.selnotro.atwork.modules.chat.component.ChatDetailInputView;
import com.selnotro.atwork.modules.chat.component.ChatInputType;
import com.selnotro.atwork.modules.chat.component.ChatMoreView;
import com.selnotro.atwork.modules.chat.detail.FileActionDialog;
import com.selnotro.atwork.modules.chat.detail.RecordDialog;
import com.selnotro.atwork.modules.chat.listener.ChatDetailInputListener;
import com.selnotro.atwork.modules.chat.manager.BingSearchManager;
import com.selnotro.atwork.modules.group.fragment.ReadUnreadFragment;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.dropbox.activity.DropboxBaseActivity;
import com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.image.activity.ImageSwitchInChatActivity;
import com.selnotro.atwork.modules.image.activity.MediaPreviewActivity;
import com.selnotro.atwork.modules.image.activity.MediaSelectActivity;
import com.selnotro.atwork.modules.voip.util.VoipHelper;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.AppLauncher;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.ChatMessageUtils;
import com.selnotro.atwork.utils.ContactNameHelper;
import com.selnotro.atwork.utils.DateFormatUtils;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtils;
import com.selnotro.atwork.utils.MediaFileUtil;
import com.selnotro.atwork.utils.MemberUtil;
import com.selnotro.atwork.utils.MessageFileUtils;
import com.selnotro.atwork.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Lifecycle drives setup: onCreate registers the receivers, onViewCreated loads the bing and
 * builds the views, onStop saves replies, and onDestroy unregisters the receivers.
 */
public class BingDetailFragment extends BaseFragment {

    /**
     * Request codes for startActivityForResult, dispatched in onActivityResult. Each code goes to
     * exactly one handler, so the values must stay distinct. REQUEST_IN_CHAT_PREVIEW is the second
     * step of the camera flow: the camera result is sent to a preview screen first, and its result
     * comes back under this code.
     */
    private static final int REQUEST_TAKING_IMAGE = 1;
    private static final int REQUEST_CHOOSE_IMAGE = 2;
    private static final int REQUEST_CHOOSE_FILE = 3;
    private static final int REQUEST_SELECT_USER = 4;
    private static final int REQUEST_IN_CHAT_PREVIEW = 5;
    private static final int REQUEST_SELECT_DROPBOX = 6;

    /**
     * MIME type set on the media-picker intent opened from the "more" panel's photo entry.
     */
    private final String imageType = "image/*";

    /**
     * These header widgets are found in mHeaderView, not in the fragment layout. That header is
     * added to the reply adapter, so the bing content scrolls together with the replies.
     */
    private ImageView avatarView;
    private TextView bingTitleLabel, timeView, fromLabel, fromNameView, unreadView;
    private TextView textView, voiceView;
    private ImageView favorView;
    private RelativeLayout receiverLayout;
    private TextView receiverLabel;

    /**
     * mediaRecyclerView lists the bing's links and attachments inside the header. responseLayout
     * and responseCountView show the reply count, and noReplyView is shown instead when replyList
     * is empty.
     */
    private RecyclerView mediaRecyclerView;
    private LinearLayout responseLayout;
    private TextView responseCountView;
    private RecyclerView replyRecyclerView;
    private TextView noReplyView;

    /**
     * functionArea is the container whose visibility and height are switched together with
     * chatMoreView and emojiconView when moving between the keyboard and the panels.
     */
    private ChatDetailInputView chatInputView;
    private FrameLayout functionArea;
    private ChatMoreView chatMoreView;
    private View emojiconView;

    /**
     * rootView reports keyboard show/hide events and the keyboard height. maskLayer is the view
     * passed to BingUtils.showWatermark.
     */
    private KeyboardRelativeLayout rootView;
    private View maskLayer;

    private LoadingDialog loadingDialog;

    /**
     * Attached as a child fragment in initViews; its backspace and emoji-click callbacks are bound
     * in bindListeners.
     */
    private com.rockerhieu.emojicon.EmojiconsFragment emojiconFragment = new com.rockerhieu.emojicon.EmojiconsFragment();

    /**
     * A new recorder is created for each recording in onRecordStart. It stays null until the first
     * recording, which is why the cancel handlers check for null. The dialog is a single reused
     * instance, so showing it first dismisses it when it is already added.
     */
    private VoiceRecorder audioRecorder;
    private final RecordDialog recordDialog = new RecordDialog();

    /**
     * Both adapters are created in setupRecyclerViews. They are null until a bing has loaded, so
     * code that notifies them depends on that setup having run.
     */
    private BingAttachAdapter attachAdapter;
    private BingReplyListAdapter replyAdapter;

    /**
     * Null until loadBingModel finds the bing. Most methods dereference it directly and are only
     * reached after onViewCreated succeeded; saveReplies and refreshBingInfo check for null
     * themselves.
     */
    private BingItem bingModel;

    /**
     * Created again on every panel switch, so these fields only keep the most recent animation.
     */
    private TranslateAnimation inAnimation;
    private TranslateAnimation outAnimation;

    /**
     * -1 until loadBingModel reads the stored height. It is updated whenever rootView reports a
     * new keyboard height and feeds getPanelHeight and showKeyboard.
     */
    private int keyboardHeight = -1;
    /**
     * Lets the keyboard-shown callback act once per show: it is set on the first shown event and
     * cleared when the keyboard hides.
     */
    private boolean keyboardShown = false;
    /**
     * Set for two seconds after the user taps someone else's reply, and cleared when the keyboard
     * hides.
     */
    private boolean clickGuard = false;
    /**
     * Output file path returned by AppLauncher.takePhoto. It is read back in handleCameraResult,
     * and handleGalleryResult falls back to it when the preview returns no path.
     */
    private String cameraImagePath;
    /**
     * Users mentioned in the current draft, added from the picker result and from tapping replies.
     * It is cleared after a text is sent and when the input reports that the mentions were
     * removed.
     */
    private List<UserHandleInfo> selectedUsers = new ArrayList<>();
    /**
     * The same list object is given to BingReplyListAdapter. Changes here followed by
     * notifyDataSetChanged update the UI directly, so the field must never be replaced with a new
     * list.
     */
    private List<ChatMessage> replyList = new ArrayList<>();
    /**
     * Set when the mention picker opens, so that onStart reopens the keyboard on return; onStart
     * resets it on every start.
     */
    private boolean returnFromContact = false;

    /**
     * True while the header voice is playing; the voice view's click handler uses it to choose
     * between stop and play.
     */
    boolean audioPlaying = false;
    /**
     * Set when a mention selection covers every member of the bing. It makes onSendText rewrite
     * the text and mark the message as at-all, and it is reset after each send.
     */
    private boolean atAllFlag = false;

    private View mHeaderView;
    private ImageView backButton;
    private TextView mTvTitle;
    private View mVFakeStatusBar;

    /**
     * Runs the image-preparation tasks started from the media picker, one task per selected image,
     * with at most 15 running at once. The gallery and file tasks use plain execute() instead.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(15);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Receivers are registered here and removed in onDestroy, so they stay active while the
        // fragment is stopped in the background.
        super.onCreate(savedInstanceState);
        registerReceivers();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, as Fragment.onCreateView requires.
        return inflater.inflate(R.layout.fragment_bing_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are bound before the bing loads; their lambdas read bingModel only when
        // clicked. They dereference the widgets found in initViews, so those must already be
        // bound.
        bindListeners();
        // When the bing is missing, loadBingModel finishes the screen and returns false, so none
        // of the setup below runs.
        if (loadBingModel()) {
            // setupToolbar creates replyAdapter through setupRecyclerViews. It must come before
            // loadReplies, whose callback refreshes the list through that adapter.
            setupToolbar();
            loadReplies();
            refreshConfirmState();

            BingUtils.showWatermark(getActivity(), maskLayer);
            markRead();

            // The temporary cache is cleared only on the path where the bing was found and the
            // screen was set up.
            TempCache.getInstance().clear();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The 500 ms delay lets the returning screen settle before the keyboard is requested; the
        // flag is reset afterwards, so only a return from the mention picker triggers this.
        if (returnFromContact) {
            chatInputView.postDelayed(() -> showKeyboard(), 500);
        }
        returnFromContact = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops playback of the bing voice or a voice reply, then persists replyList and asks for
        // a full UI refresh so other screens show the current reply state.
        VoiceRecorder.stopPlaying();
        saveReplies();

        BingBroadcasts.sendRefreshUiTotally();
    }

    @Nullable
    protected View getCustomTitleView() {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
    }


    /**
     * Marks the bing as read through BingManager, using its id.
     */
    private void markRead() {
        BingManager.getInstance().markRead(bingModel.mBingId);
    }

    /**
     * Only the NOT_CONFIRMED state sends a confirmation to the server. The read text is refreshed
     * right away without waiting for that call, and a failed confirm is passed to ErrorHandler
     * with just its code.
     */
    private void refreshConfirmState() {
        BingItem.ConfirmState result = bingModel.checkConfirmState(getActivity());
        if (BingItem.ConfirmState.NOT_CONFIRMED == result) {
            BingManager.getInstance().confirmBing(bingModel, new AgreementCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    ErrorHandler.handleError(errorCode);
                }
            });
        } else if (BingItem.ConfirmState.CONFIRMED == result) {
            if (ReadStatus.AbsolutelyRead == bingModel.readStatus) {
            } else {
            }
        }

        refreshReadText();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each known request code goes to its handler; results for any other code are ignored here
        // after the superclass has seen them.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TAKING_IMAGE) {
            handleCameraResult(resultCode, data);
        } else if (requestCode == REQUEST_IN_CHAT_PREVIEW) {
            handleGalleryResult(resultCode, data);
        } else if (requestCode == REQUEST_CHOOSE_IMAGE) {
            handleImageResult(resultCode, data);
        } else if (requestCode == REQUEST_CHOOSE_FILE) {
            handleFileResult(resultCode, data);
        } else if (requestCode == REQUEST_SELECT_USER) {
            handleUserSelectResult(resultCode, data);
        } else if (requestCode == REQUEST_SELECT_DROPBOX) {
            handleDropboxResult(resultCode, data);
        }
    }

    /**
     * Messages picked from the dropbox screen arrive already built. Each one is readdressed to
     * this bing (recipient, bing chat type, domain, org) before sending. For attachments, the
     * existing media id is passed to MediaUploader.transferMedia instead of uploading a local
     * file. The static selection on DropboxBaseActivity is cleared afterwards so the next visit
     * starts empty.
     */
    private void handleDropboxResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            List<ChatMessage> messageList = (ArrayList<ChatMessage>) data.getSerializableExtra("KEY_INTENT_SELECT_DROPBOX_SEND");
            if (CollectionUtil.isEmpty(messageList)) {
                return;
            }

            for (ChatMessage chatMessage : messageList) {

                chatMessage.to = bingModel.mBingId;
                chatMessage.mToType = ChatType.Bing;
                chatMessage.mToDomain = bingModel.domain;
                chatMessage.mOrgId = bingModel.mOrgCode;

                if (chatMessage instanceof AttachmentChatMessage) {
                    AttachmentChatMessage attachmentChatMessage = ((AttachmentChatMessage) chatMessage);
                    MediaUploader.transferMedia(AtworkApplication.appContext, attachmentChatMessage.mediaId);
                }

                sendMessage(chatMessage);
            }

            DropboxBaseActivity.selectedItems.clear();
        }
    }

    /**
     * Every result code except RESULT_CANCELED is handled, and each selected path is wrapped in a
     * FileCategory for loadSelectedFiles.
     */
    private void handleFileResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_CANCELED) {
            ArrayList<FileCategory> files = new ArrayList<>();
            for (String path : data.getStringArrayListExtra(FileSelectActivity.DATA_SELECTED_FILES)) {
                FileCategory file = new FileCategory();
                file.filePath = path;
                files.add(file);
            }
            loadSelectedFiles(files);
        }
    }

    /**
     * resetInput runs before the cancel check, so the panels and keyboard close even when the
     * picker was cancelled. Each selected file that still exists gets its own AsyncTask on the
     * executor; null entries and missing files are skipped without notice. isFullMode is true when
     * the picker returned its full-mode extra, and it decides whether the original file is
     * uploaded.
     */
    @SuppressLint("StaticFieldLeak")
    private void handleImageResult(int resultCode, Intent data) {
        resetInput();
        if (resultCode != Activity.RESULT_CANCELED) {
            if (data == null) {
                return;
            }
            List<FileItem> imageList = (List<FileItem>) data.getSerializableExtra(MediaSelectActivity.DATA_SELECTED_MEDIA);
            boolean isFullMode = data.getBooleanExtra("DATA_SELECT_FULL_MODE", false);

            if (imageList.isEmpty()) return;

            for (final FileItem fileItem : imageList) {
                if (fileItem != null && !PathUtils.isFileNotExists(fileItem.filePath)) {
                    // doInBackground chooses how to build the message. A GIF always uses
                    // buildGifMessage. Otherwise, if the device requires bitmap decoding and the
                    // path needs decoding, buildBitmapMessage is used. Everything else goes
                    // through buildImageMessage on raw compressed bytes.
                    new AsyncTask<Void, ChatCommand, ChatCommand>() {
                        @Override
                        protected ChatCommand doInBackground(Void... params) {
                            String absolutePath = fileItem.filePath;
                            String fullImgPath = PathResolver.getInstance().resolvePath(absolutePath, false);

                            if (MediaFileUtil.isGif(fullImgPath)) {
                                return buildGifMessage(fullImgPath);
                            }

                            if (DeviceUtil.shouldDecodeWithBitmap() && PathUtils.needsDecode(fullImgPath)) {
                                return buildBitmapMessage(fullImgPath, isFullMode);
                            }

                            return buildImageMessage(fullImgPath, isFullMode);
                        }

                        @NonNull
                        private ChatCommand buildImageMessage(String fullImgPath, boolean isOriginal) {
                            byte[] compressedImgByteArr = ImageUtils.getCompressedImageBytes(fullImgPath);
                            byte[] thumbnailImgByteArr = ImageUtils.getThumbnailImageBytes(fullImgPath);

                            ChatCommand currentImageMessage = createImageMessage(compressedImgByteArr, false);

                            publishProgress(currentImageMessage);

                            ImageUtils.saveImage(mActivity, currentImageMessage.deliveryId, compressedImgByteArr);
                            String thumbnailAbsoluteFilePath = ImageUtils.saveThumbnail(mActivity, currentImageMessage.deliveryId, thumbnailImgByteArr);
                            if (isOriginal) {
                                MessageFileUtils.setFilePath(currentImageMessage, fullImgPath);

                                currentImageMessage.fullImgPath = fullImgPath;
                            } else {
                                MessageFileUtils.setFilePath(currentImageMessage, thumbnailAbsoluteFilePath);
                            }

                            return currentImageMessage;
                        }

                        @NonNull
                        private ChatCommand buildBitmapMessage(String fullImgPath, boolean isOriginal) {
                            // The decode with true gives the bitmap that is compressed at
                            // AppConfig.IMAGE_QUALITY for sending. The decode with false gives the
                            // thumbnail.
                            Bitmap resizedBitmap = ImageUtils.decodeBitmap(fullImgPath, true);
                            byte[] compressedImgByteArr = BitmapUtil.compressToBytes(resizedBitmap, AppConfig.IMAGE_QUALITY);
                            ChatCommand currentImageMessage = createImageMessage(compressedImgByteArr, false);
                            publishProgress(currentImageMessage);

                            Bitmap thumbnailBitmap = ImageUtils.decodeBitmap(fullImgPath, false);
                            final byte[] thumbnailImgByteArr = ImageUtils.compressThumbnailBytes(BitmapUtil.bitmapToBytes(thumbnailBitmap, false));
                            final String thumbnailAbsoluteFilePath = ImageUtils.saveThumbnail(mActivity, currentImageMessage.deliveryId, thumbnailImgByteArr);

                            ImageUtils.saveImage(mActivity, currentImageMessage.deliveryId, compressedImgByteArr);
                            if (isOriginal) {
                                MessageFileUtils.setFilePath(currentImageMessage, fullImgPath);

                                currentImageMessage.fullImgPath = fullImgPath;
                            } else {
                                MessageFileUtils.setFilePath(currentImageMessage, thumbnailAbsoluteFilePath);
                            }

                            thumbnailBitmap.recycle();
                            resizedBitmap.recycle();

                            return currentImageMessage;
                        }

                        @NonNull
                        private ChatCommand buildGifMessage(String fullImgPath) {
                            byte[] compressedImgByteArr = null;

                            try {
                                GifDrawable gifDrawable = new GifDrawable(fullImgPath);
                                Bitmap bitmap = gifDrawable.getCurrentFrame();
                                compressedImgByteArr = BitmapUtil.compressToBytes(bitmap, AppConfig.IMAGE_QUALITY);
                                gifDrawable.recycle();
                                bitmap.recycle();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            ChatCommand currentImageMessage = createImageMessage(compressedImgByteArr, true);
                            publishProgress(currentImageMessage);

                            final byte[] originImageByteArray = FileUtils.readContent(fullImgPath);
                            final String originImageAbsolutePath = ImageUtils.saveThumbnail(mActivity, currentImageMessage.deliveryId, originImageByteArray);
                            ImageUtils.saveImage(mActivity, currentImageMessage.deliveryId, compressedImgByteArr);

                            MessageFileUtils.setFilePath(currentImageMessage, originImageAbsolutePath);
                            return currentImageMessage;
                        }

                        @Override
                        protected void onProgressUpdate(ChatCommand... values) {
                            super.onProgressUpdate(values);
                            addToReplies(values[0]);
                        }

                        @Override
                        protected void onPostExecute(ChatCommand chatCommand) {
                            if (chatCommand != null) {
                                String uploadType;
                                String sendFilePath;
                                if (chatCommand.isFullMode()) {
                                    uploadType = MediaUploader.TYPE_FULL_IMAGE;
                                    sendFilePath = chatCommand.fullImgPath;
                                } else {
                                    uploadType = MediaUploader.TYPE_IMAGE;
                                    sendFilePath = ImageUtils.getImagePath(mActivity, chatCommand.deliveryId);
                                }
                                sendFileMessage(uploadType, sendFilePath, chatCommand, true);
                            }
                        }
                    }.executeOnExecutor(executor);
                }
            }
        }
    }

    /**
     * The camera photo is not sent directly. It is wrapped in a one-item list and opened in
     * MediaPreviewActivity in CAMERA mode, and the user's decision comes back under
     * REQUEST_IN_CHAT_PREVIEW to handleGalleryResult. The isAdded check skips this when the
     * fragment is no longer attached.
     */
    private void handleCameraResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_CANCELED && isAdded()) {
            List<FileItem> imageList = new ArrayList<>();

            FileItem imageFileItem = new FileItem();
            imageFileItem.filePath = cameraImagePath;

            imageList.add(imageFileItem);

            Intent intent = MediaPreviewActivity.getIntent(getActivity(), MediaPreviewActivity.PreviewMode.CAMERA);
            intent.putExtra("image_select_list", (Serializable) imageList);
            startActivityForResult(intent, REQUEST_IN_CHAT_PREVIEW);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void handleGalleryResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_CANCELED) {
            String imagePath = data.getStringExtra("data_img_path");
            if (StringUtils.isEmpty(imagePath)) {
                imagePath = cameraImagePath;
            }

            if (PathUtils.isFileNotExists(imagePath)) return;

            final String sendImagePath = imagePath;
            new AsyncTask<Void, ChatCommand, ChatCommand>() {
                @Override
                protected ChatCommand doInBackground(Void... params) {
                    String fullImgPath = PathResolver.getInstance().resolvePath(sendImagePath, false);

                    // The decoded size is copied into the message's info height and width before
                    // publishing, so the placeholder has real dimensions.
                    Bitmap resizedBitmap = ImageUtils.decodeBitmap(fullImgPath, true);
                    byte[] compressedImgByteArr = BitmapUtil.compressToBytes(resizedBitmap, AppConfig.IMAGE_QUALITY);

                    ChatCommand currentImageMessage = createImageMessage(compressedImgByteArr, false);
                    currentImageMessage.info.height = resizedBitmap.getHeight();
                    currentImageMessage.info.width = resizedBitmap.getWidth();
                    publishProgress(currentImageMessage);

                    Bitmap thumbnailBitmap = ImageUtils.decodeBitmap(fullImgPath, false);
                    final byte[] thumbnailImgByteArr = ImageUtils.compressThumbnailBytes(BitmapUtil.bitmapToBytes(thumbnailBitmap, false));
                    final String thumbnailAbsoluteFilePath = ImageUtils.saveThumbnail(mActivity, currentImageMessage.deliveryId, thumbnailImgByteArr);
                    // The thumbnail becomes the message's file path; the compressed image saved
                    // next under the deliveryId is what onPostExecute uploads, with the delete
                    // flag false.
                    MessageFileUtils.setFilePath(currentImageMessage, thumbnailAbsoluteFilePath);

                    ImageUtils.saveImage(mActivity, currentImageMessage.deliveryId, compressedImgByteArr);

                    return currentImageMessage;
                }

                @Override
                protected void onProgressUpdate(ChatCommand... values) {
                    super.onProgressUpdate(values);
                    addToReplies(values[0]);
                }

                @Override
                protected void onPostExecute(ChatCommand chatCommand) {
                    sendFileMessage(MediaUploader.TYPE_IMAGE, ImageUtils.getImagePath(mActivity, chatCommand.deliveryId), chatCommand, false);
                }
            }.execute();
        }
    }

    /**
     * The picked users are read from the static UserSelectActivity.SelectionHolder, not from the
     * intent, which only has to be non-null. More than one pick switches the input into
     * multi-mention mode.
     */
    private void handleUserSelectResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            return;
        }

        List<ShowListItem> list = UserSelectActivity.SelectionHolder.getSelectedList();
        List<UserHandleInfo> selectedMembers = ListUtil.toUserHandleInfoList(list);

        if (!CollectionUtil.isEmpty(selectedMembers)) {
            selectedUsers.addAll(selectedMembers);
        }

        if (list.size() > 1) {
            chatInputView.multiAtMode = true;
        }

        List<String> mentions = buildMentionTexts(selectedMembers);

        chatInputView.selectAtMode = true;
        // insertAt grows by each mention's length. For example, with the cursor at 4 and two
        // mentions of 5 and 4 characters, insertAt becomes 13 and the caret is set to 12 after
        // insertion.
        int insertAt = chatInputView.getEmojiIconEditText().getSelectionStart();
        for (String mention : mentions) {
            insertAt += mention.length();
            SpannableString spannableString = buildMentionSpan(KeyboardUtils.createAtBitmap(mActivity, mention), mention);
            chatInputView.insertSpan(spannableString);
        }
        chatInputView.afterAtInsert();
        chatInputView.getEmojiIconEditText().setSelection(insertAt - 1);
    }

    /**
     * The image span draws the mention as a bitmap over the full text range, while the text stays
     * underneath so the sent string still contains the mention. If no bitmap was made, plain text
     * is inserted.
     */
    private SpannableString buildMentionSpan(Bitmap bitmap, String mention) {
        SpannableString spannableString = new SpannableString(mention);
        if (bitmap != null) {
            ImageSpan imageSpan = new ImageSpan(mActivity, bitmap);
            spannableString.setSpan(imageSpan, 0, mention.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    /**
     * When the number of picked users equals the bing's member count, one at-all mention replaces
     * the per-user mentions and atAllFlag is set. For a bing with 3 members and 3 picks, the
     * result is a single "@" plus the at-all label and a space. Otherwise each user becomes "@" +
     * show name + space, in pick order, and the builder is cleared between users.
     */
    private List<String> buildMentionTexts(List<UserHandleInfo> selectedMembers) {
        List<String> mentions = new ArrayList<>(selectedMembers.size());
        StringBuilder mentionString = new StringBuilder();
        if (bingModel.mMemberList.size() == selectedMembers.size()) {
            mentionString.append("@" + AtworkApplication.getResourceString(R.string.at_all_group));
            mentionString.append(" ");
            atAllFlag = true;
            mentions.add(mentionString.toString());
        } else {
            for (int i = 0; i < selectedMembers.size(); i++) {
                mentionString.append("@");
                mentionString.append(selectedMembers.get(i).mShowName);
                mentionString.append(" ");
                mentions.add(i, mentionString.toString());
                mentionString.setLength(0);
            }
        }
        return mentions;
    }

    @Override
    protected void initViews(View view) {
        // The header is inflated first, because its widgets are looked up on mHeaderView rather
        // than on the fragment view.
        initHeaderViews();

        rootView = (KeyboardRelativeLayout) view.findViewById(R.id.root_view);
        maskLayer = view.findViewById(R.id.v_mask_layer);

        backButton = (ImageView) view.findViewById(R.id.title_bar_common_back);
        mTvTitle = (TextView) view.findViewById(R.id.title_bar_common_title);
        mVFakeStatusBar = view.findViewById(R.id.v_fake_statusbar);

        replyRecyclerView = (RecyclerView) view.findViewById(R.id.rv_reply);
        noReplyView = (TextView) view.findViewById(R.id.tv_no_reply_yet);

        chatInputView = (ChatDetailInputView) view.findViewById(R.id.chat_detail_input_include);
        functionArea = (FrameLayout) view.findViewById(R.id.fl_function_area);
        chatMoreView = (ChatMoreView) view.findViewById(R.id.chat_detail_chat_more_view);
        emojiconView = view.findViewById(R.id.chat_detail_chat_emojicon);
        // The emoji container starts hidden, and the emoji fragment is committed into it at once
        // so the panel is ready when first switched in.
        emojiconView.setVisibility(View.GONE);
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.chat_detail_chat_emojicon, emojiconFragment)
                .commit();
        loadingDialog = new LoadingDialog(getActivity());
    }

    private void initHeaderViews(){
        // Inflated with a null parent, so it gets its layout parameters only when the reply
        // adapter attaches it as a header.
        mHeaderView = LayoutInflater.from(mActivity).inflate(R.layout.component_header_bing_detail, null);
        avatarView = (ImageView) mHeaderView.findViewById(R.id.iv_avatar);
        bingTitleLabel = (TextView) mHeaderView.findViewById(R.id.tv_bing_title_label);
        timeView = (TextView) mHeaderView.findViewById(R.id.tv_time);
        fromLabel = (TextView) mHeaderView.findViewById(R.id.tv_from_label);
        fromNameView = (TextView) mHeaderView.findViewById(R.id.tv_from_name);
        unreadView = (TextView) mHeaderView.findViewById(R.id.tv_unread);

        textView = (TextView) mHeaderView.findViewById(R.id.tv_bing_text);
        voiceView = (TextView) mHeaderView.findViewById(R.id.tv_bing_voice);
        favorView = (ImageView) mHeaderView.findViewById(R.id.iv_star);

        receiverLayout = (RelativeLayout) mHeaderView.findViewById(R.id.rl_receiver);
        receiverLabel = (TextView) mHeaderView.findViewById(R.id.tv_receiver_label);

        responseLayout = (LinearLayout) mHeaderView.findViewById(R.id.ll_bing_response);
        responseCountView = (TextView) mHeaderView.findViewById(R.id.tv_bing_response_count);
        mediaRecyclerView = (RecyclerView) mHeaderView.findViewById(R.id.rv_media);
    }

    /**
     * Besides the title, this fills the header from bingModel and creates both adapters, which is
     * why it runs before replies are loaded.
     */
    private void setupToolbar() {
        mTvTitle.setText(R.string.detail);

        chatMoreView.initBingMode();

        refreshBingInfo();
        setupRecyclerViews();
    }

    /**
     * Both receivers use LocalBroadcastManager on the application context. The action strings must
     * match those sent by the static broadcast helpers further down.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_REFRESH_BING_REPLY_LIGHTLY");
        filter.addAction("ACTION_REFRESH_BING_ATTACH_LIGHTLY");
        filter.addAction("ACTION_SEND_REPLY_FAILED");
        filter.addAction("ACTION_REFRESH_UI");
        filter.addAction("ACTION_NEW_REPLY");
        filter.addAction("ACTION_UNDO_REPLY");
        filter.addAction("UNDO_REPLY_SEND_SUCCESSFULLY");
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).registerReceiver(replyReceiver, filter);

        IntentFilter voiceStopFilter = new IntentFilter();
        voiceStopFilter.addAction("ACTION_STOP_VOICE_REPLY");
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).registerReceiver(voiceStopReceiver, voiceStopFilter);
    }

    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).unregisterReceiver(replyReceiver);
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).unregisterReceiver(voiceStopReceiver);
    }

    private void bindListeners() {
        // Tapping the avatar loads the sender as a User and opens the profile, but only if the
        // fragment is still attached when the load returns.
        avatarView.setOnClickListener(v -> UserManager.getInstance().loadUser(getActivity(), bingModel.fromUserId, bingModel.fromDomain, new UserApi.UserCallback() {
            @Override
            public void onSuccess(@NonNull User user) {
                if (BingDetailFragment.this.isAdded()) {
                    FragmentActivity activity = BingDetailFragment.this.getActivity();
                    activity.startActivity(PersonalInfoActivity.newIntent(activity, user));
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        }));
        voiceView.setOnClickListener(v -> {
            // Taps within 500 ms of the previous one are ignored; otherwise each tap switches
            // between stopping and starting the bing voice.
            if (ClickUtil.isFastClick(500)) {
                return;
            }
            if (audioPlaying) {
                audioPlaying = false;
                VoiceRecorder.stopPlaying();
            } else {
                playAudio();
            }
        });
        unreadView.setOnClickListener(v -> {
            // Opens the read/unread list on the Read tab when everyone has confirmed, and on the
            // Unread tab otherwise.
            ReadUnreadFragment.ReadState status = bingModel.isAllConfirmed() ? ReadUnreadFragment.ReadState.Read : ReadUnreadFragment.ReadState.Unread;
            startActivity(BingReadUnreadActivity.getIntent(getActivity(), bingModel.mBingId, status));
        });
        // Emoji backspace and emoji input are both applied to the chat input's edit text.
        emojiconFragment.a((com.rockerhieu.emojicon.EmojiconsFragment.OnEmojiconBackspaceClickedListener) emojicon -> com.rockerhieu.emojicon.EmojiconsFragment.backspace(chatInputView.getEmojiIconEditText()));
        emojiconFragment.a((com.rockerhieu.emojicon.EmojiconGridFragment.OnEmojiconClickedListener) emojicon -> com.rockerhieu.emojicon.EmojiconsFragment.input(chatInputView.getEmojiIconEditText(), emojicon));
        backButton.setOnClickListener(view -> onBackPressed());
        favorView.setOnClickListener(view -> {
            // Sends the opposite of the current flag to the server. The local flag flips only in
            // onSuccess, and then the icon and the bing list adapter refresh; on error the state
            // stays unchanged.
            BingManager.getInstance().setFlag(bingModel.mBingId, bingModel.domain, !bingModel.flagged, new BingManager.ActionListener() {
                @Override
                public void onSuccess() {
                    bingModel.flagged = !bingModel.flagged;
                    refreshFavorIcon();
                    BingBroadcasts.sendRefreshAdapter();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    ErrorHandler.handleError(errorCode, errorMsg);
                }
            });
        });
        // -3: keyboard shown, -2: keyboard hidden
        rootView.setOnKeyboardChangeListener(state -> {
            // On the first shown event of a show cycle, showChatMorePanel hides the panels and
            // resets the input so the keyboard and a panel are not both visible. Later shown
            // events are ignored until the hidden event clears keyboardShown.
            if (state == -3) {
                if (!keyboardShown) {
                    showChatMorePanel();
                    keyboardShown = true;
                }
            } else if (state == -2) {
                keyboardShown = false;
                clickGuard = false;
            }
        });

        rootView.setOnKeyBoardHeightListener(height -> {
            // The height is stored persistently for later screens and kept in memory for sizing
            // panels now.
            KeyboardHeightHelper.saveKeyboardHeight(getActivity(), height);
            keyboardHeight = height;
        });

        chatInputView.setChatDetailInputListener(new ChatDetailInputListener() {
            @Override
            public void onMoreClick() {
                // Waits 100 ms before opening the panel and skips it if the fragment has lost its
                // activity by then.
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    if (getActivity() == null) {
                        return;
                    }
                    showMorePanel();
                }, 100);
            }

            @Override
            public void onEmojiClick() {
                showEmojiPanel();
            }

            @Override
            public void onInputClick() {
                showKeyboard();
            }

            @Override
            public void onRecordSystemCancel() {
                LogUtil.e("Audio", "system cancel");

                // Dismissing through a posted Handler with AllowingStateLoss runs the dismiss on
                // the thread's queue, where a saved instance state does not make it throw.
                final Handler handler = new Handler();
                handler.post(() -> recordDialog.dismissAllowingStateLoss());

                // The recorder is null when no recording was ever started, in which case only the
                // dialog is dismissed.
                if (audioRecorder == null) {
                    return;
                }
                audioRecorder.cancelRecording();
                audioRecorder.stopSampling();
            }

            @Override
            public void onRecordStart() {
                Log.e("Audio", "record");
                // The reused dialog is dismissed first when it is still added, so show() is not
                // called on a dialog that is already showing.
                if (recordDialog.isAdded()) {
                    Log.e("Audio", "dialog dismiss");
                    recordDialog.dismiss();
                }
                recordDialog.show(getFragmentManager(), "RECORD");

                audioRecorder = new VoiceRecorder();

                // A fresh recorder is created for each recording, and any playing voice is stopped
                // before recording starts.
                VoiceRecorder.stopPlaying();

                audioRecorder.setListener(new VoiceRecorder.RecordListener() {
                    @Override
                    public void timeout() {
                        Log.e("Audio", "record time out");
                        // The timeout is reported off the UI thread, so the dialog and the toast
                        // are handled on it.
                        mActivity.runOnUiThread(() -> {
                            recordDialog.dismiss();
                            ToastUtil.showToast(getResources().getString(R.string.recored_timeout));
                        });
                    }

                    @Override
                    public void onRecordFinished(String amrPath, int duration) {
                        // The finished recording becomes a VoiceMessage addressed to this bing,
                        // marked SENDING, and uploaded as a file from the path derived from its
                        // deliveryId, with the delete flag false.
                        getActivity().runOnUiThread(() -> {
                            VoiceMessage voiceMessage = VoiceMessage.newSendMessage(amrPath, duration, AtworkApplication.getLoginUserId(mActivity), bingModel.mBingId);
                            voiceMessage.fileStatus = FileTransferStatus.SENDING;

                            sendFileMessage(MediaUploader.TYPE_FILE, VoiceMessage.getFilePath(mActivity, voiceMessage.deliveryId), voiceMessage, false);

                        });
                    }

                    @Override
                    public void onTooShort() {
                        LogUtil.e("Audio", "record too short");
                        recordDialog.setState(RecordDialog.RecordState.TOO_SHORT);
                    }

                    // A silent recording is treated as a failed recording: sampling stops, the
                    // recording is cancelled and a tip naming the app is shown.
                    @Override
                    public void onSilent() {
                        LogUtil.e("Audio", "record failed");
                        audioRecorder.stopSampling();
                        getActivity().runOnUiThread(() -> {
                            String appName = getString(R.string.app_name);
                            if (recordDialog.isAdded()) {
                                recordDialog.dismiss();
                            }
                            audioRecorder.cancelRecording();
                            new AlertDialogBuilder(getActivity(), AlertDialogBuilder.DialogStyle.SIMPLE)
                                    .setContent(getString(R.string.tip_record_fail_no_auth, appName))
                                    .hideCancelButton()
                                    .setConfirmText(getString(R.string.i_known))
                                    .show();
                        });
                    }
                });

                audioRecorder.startRecording();
            }

            @Override
            public void onRecordEnd() {
                Handler handler = new Handler();
                // Stopping is delayed 200 ms after the user releases. If no recorder exists at
                // that moment, the dialog stays as it is.
                handler.postDelayed(() -> {
                    if (audioRecorder != null) {
                        audioRecorder.stopRecording();
                        if (recordDialog.isAdded()) {
                            recordDialog.dismiss();
                        }
                    }
                }, 200);
            }

            @Override
            public void onRecordReadyCancel() {
                // Only the dialog switches to its cancel look here; the recording continues until
                // onRecordCancel or onRecordEnd.
                recordDialog.setState(RecordDialog.RecordState.CANCEL);
            }

            @Override
            public void onRecordCancel() {
                LogUtil.e("Audio", "record cancel");

                if (audioRecorder == null) {
                    LogUtil.e("Audio", "mAudioRecord null");
                    return;
                }
                // Cancels the recording and sampling at once; the dialog is dismissed 200 ms later
                // if it is still added.
                audioRecorder.cancelRecording();
                audioRecorder.stopSampling();

                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    if (recordDialog.isAdded()) {
                        recordDialog.dismiss();
                    }
                }, 200);

            }

            @Override
            public void onRecordInterrupt() {
                // Cancels the recording and closes the dialog on the UI thread.
                mActivity.runOnUiThread(() -> {
                    audioRecorder.cancelRecording();
                    recordDialog.dismiss();
                                    });
            }

            @Override
            public void onSendText(String text) {
                String textAfterSend = text;
                // When the mentions cover everyone, KeyboardUtils.replaceAtAll rewrites the text
                // before the message is built.
                if (atAllFlag) {
                    textAfterSend = KeyboardUtils.replaceAtAll(text);
                }

                TextChatMessage textMessage = TextChatMessage.newSendMessage(textAfterSend, AtworkApplication.getLoginUserId(mActivity), bingModel.mBingId);
                // textType 1 and the user list are set only when there are mentions; the at-all
                // flag is copied along with them.
                if (selectedUsers.size() > 0) {
                    textMessage.textType = 1;
                    textMessage.setAtUsers(selectedUsers);
                    textMessage.setAtAll(atAllFlag);
                }
                sendMessage(textMessage);
                // The mentions, the text field and the at-all flag are all cleared after each
                // send, so the next draft starts empty.
                selectedUsers.clear();
                chatInputView.clearText();
                atAllFlag = false;
            }

            @Override
            public void onAtClick() {
                // Set before the picker opens so onStart reopens the keyboard on return; the
                // result is handled by handleUserSelectResult.
                returnFromContact = true;
                Intent intent = ContactCommonListActivity.getIntent(getActivity(),
                        BingDisplayMode.SELECT,
                        ChatType.Bing,
                        bingModel.mBingId,
                        bingModel.mOrgCode);
                startActivityForResult(intent, REQUEST_SELECT_USER);
            }

            @Override
            public void onRecording() {
                recordDialog.setState(RecordDialog.RecordState.RECORDING);
            }

            @Override
            public void onVoiceInputClick() {
                // Switching to voice input closes the keyboard and any open panel.
                resetInput();
            }

            @Override
            public void onInputTextChanged() {
                // do nothing
            }

            @Override
            public boolean isCancelState() {
                // The input view asks the dialog whether the gesture is in its cancel state.
                return recordDialog.isCancelState();
            }

            @Override
            public void onAtCleared() {
                selectedUsers.clear();
            }
        });

        // Both the receiver row and its label open the same receiver list.
        receiverLayout.setOnClickListener(v -> showReceiverList());

        receiverLabel.setOnClickListener(v -> showReceiverList());

        chatMoreView.setChatMoreViewListener(new ChatMoreView.ChatMoreViewListener() {
            @Override
            public void onCameraClick() {
                // Camera capture is refused while a VoIP call is being handled. Otherwise the
                // CAMERA permission is requested first, then the device is checked for a camera,
                // and only then is the capture started and its output path stored in
                // cameraImagePath.
                if (VoipHelper.isHandlingVoip()) {
                    ToastUtil.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
                    return;
                }

                PermissionManager
                        .getInstance()
                        .requestPermissions(BingDetailFragment.this, new String[]{Manifest.permission.CAMERA}, new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                if (!AtworkApplication.appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                                    ToastUtil.showToast(getResources().getString(R.string.CAN_NOT_FOUND_CAMERA));
                                    return;
                                }
                                cameraImagePath = AppLauncher.takePhoto(BingDetailFragment.this, REQUEST_TAKING_IMAGE);
                                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

                            }

                            @Override
                            public void onDenied(String permission) {
                                KeyboardUtils.showPermissionAlert(BingDetailFragment.this.getContext(), Manifest.permission.CAMERA);
                            }
                        });


            }

            @Override
            public void onPhotoClick() {
                // Opens the media picker with full-mode selection enabled; the picks come back
                // under REQUEST_CHOOSE_IMAGE to handleImageResult.
                Intent intent = MediaSelectActivity.getIntent(getActivity());
                intent.putExtra("DATA_OPEN_FULL_MODE_SELECT", true);
                intent.setType(imageType);
                startActivityForResult(intent, REQUEST_CHOOSE_IMAGE);
            }

            @Override
            public void onFileClick() {
                // Opens the file picker in SEND mode; the selected paths come back under
                // REQUEST_CHOOSE_FILE.
                Intent intent = FileSelectActivity.getIntent(AtworkApplication.appContext,
                        FileSelectActivity.FileSelectMode.SEND, false);
                startActivityForResult(intent, REQUEST_CHOOSE_FILE);
            }

            @Override
            public void onCardClick() {
            }

            @Override
            public void onVoipClick() {
            }

            @Override
            public void onLocationClick() {
            }

            @Override
            public void onMeetingClick() {
            }

            @Override
            public void onDropboxClick() {
                // Browses the logged-in user's personal dropbox in the configured domain; the
                // chosen items come back under REQUEST_SELECT_DROPBOX.
                Dropbox dropbox = new Dropbox();
                dropbox.mDomainId = AppConfig.domainId;
                dropbox.mSourceId = AccountManager.getInstance().getLoginUserId(mActivity);
                dropbox.mSourceType = Dropbox.DropboxScope.User;

                Intent intent = DropboxBaseActivity.newIntent(mActivity, dropbox, null);
                startActivityForResult(intent, REQUEST_SELECT_DROPBOX);
            }

            @Override
            public void onVideoClick() {

            }

            @Override
            public void onStickerClick() {

            }
        });
    }

    /**
     * Same contact list as the mention picker, but in SHOW mode and opened without waiting for a
     * result.
     */
    private void showReceiverList() {
        startActivity(ContactCommonListActivity.getIntent(getActivity(),
                BingDisplayMode.SHOW,
                ChatType.Bing,
                bingModel.mBingId,
                bingModel.mOrgCode));
    }

    /**
     * Playback is refused during a VoIP meeting. The anonymous VoicePlayable exposes the bing's
     * media id and its source message id. When MediaUploader reports the media as invalid, the
     * method returns before audioPlaying is set, so the next tap tries again. The icon is switched
     * to stop on start and back to play on completion, on the view's thread and only while the
     * fragment is attached.
     */
    private void playAudio() {
        if (VoipHelper.isInMeeting()) {
            ToastUtil.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
            return;
        }
        VoicePlayable voice = new VoicePlayable() {
            @Override
            public String getMediaId() {
                return bingModel.mediaId;
            }

            @Override
            public String getMessageId() {
                return bingModel.sourceMessage.mOriginalMessageId;
            }
        };

        if (MediaUploader.isMediaInvalid(voice.getMediaId())) {
            return;
        }

        audioPlaying = true;

        VoiceRecorder.playMessage(getActivity(), voice, new VoiceCallback() {
            @Override
            public void start() {
                voiceView.post(() -> {
                    if (isAdded()) {
                        Drawable left = ContextCompat.getDrawable(getActivity(), R.mipmap.icon_bing_voice_stop);
                        voiceView.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
                    }
                });
            }

            @Override
            public void onPlayCompleted(ChatMessage playable) {
                voiceView.post(() -> {
                    if (isAdded()) {
                        Drawable left = ContextCompat.getDrawable(getActivity(), R.mipmap.icon_bing_voice_play);
                        voiceView.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
                    }
                });
            }
        });
    }

    private boolean loadBingModel() {
        // Keyboard height is loaded here so panel sizing has a stored value before any panel
        // opens.
        keyboardHeight = loadKeyboardHeight();

        Bundle argument = getArguments();
        if (argument != null) {
            String bingId = argument.getString("DATA_BING_ROOM_ID");
            bingModel = BingManager.getInstance().getBing(getActivity(), bingId);
            // A missing bing shows a toast and finishes the screen, and false tells onViewCreated
            // to skip the setup.
            if (null == bingModel) {
                ToastUtil.showToast("\u8be5\u5fc5\u5e94\u6d88\u606f\u4e0d\u5b58\u5728");
                finish();
                return false;
            }
        }
        chatInputView.setFragment(this);

        return true;
    }

    private void setupRecyclerViews() {
        // Links come first in the attachment list, followed by file and image attachments.
        List<BingContent> addList = new ArrayList<>();
        addList.addAll(bingModel.mLinkList);
        addList.addAll(bingModel.mAttachList);

        attachAdapter = new BingAttachAdapter(getActivity(), addList, bingModel.isFromUser(getActivity()));
        attachAdapter.setAttachmentClickListener(new AttachmentClickListener() {
            @Override
            public void onLinkClick(BingHyperlink hyperlink) {
                CardPost cardPost = new CardPost();
                cardPost.url = hyperlink.mUrl;
                cardPost.mCoverUrl = hyperlink.mCoverUrl;
                cardPost.title = hyperlink.mTitle;
                cardPost.summary = hyperlink.mSummary;
                WebViewControlAction webViewControlAction = WebViewControlAction.newAction().setUrl(hyperlink.mUrl).setTitle(hyperlink.mTitle).setArticleItem(cardPost);

                Intent intent = WebViewActivity.newIntent(getActivity(),
                        webViewControlAction);
                getActivity().startActivity(intent);
            }

            @Override
            public void onImageClick(BingAttachment attachment) {
                openAttachmentPreview(attachment);
            }

            @Override
            public void onFileClick(BingAttachment attachment) {
                showFileStatusDialog(bingModel.receiverId, attachment);
            }
        });
        // Vertical scrolling is turned off because this list sits inside the header of the reply
        // list, which does the scrolling.
        LinearLayoutManager attachLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mediaRecyclerView.setLayoutManager(attachLayoutManager);
        mediaRecyclerView.setAdapter(attachAdapter);

        // The adapter shares replyList. Tapping your own reply offers deletion only when it has
        // been sent; a ConfirmedMessage or a reply still sending does nothing. Tapping someone
        // else's reply looks up that member and inserts a mention of them into the draft.
        replyAdapter = new BingReplyListAdapter(getActivity(), replyList, bingModel.receiverId, position -> {
            final ChatMessage item = replyList.get(position);
            if (ChatMessageUtils.isSelfMessage(item)) {
                if (item instanceof ConfirmedMessage) {
                    // ignore
                } else if (SendStatus.Sended == item.chatStatus) {
                    confirmDeleteReply(item);
                }
            } else {
                clickGuard = true;
                new Handler().postDelayed(() -> clickGuard = false, 2000);

                MemberUtil.queryMember(getActivity(), bingModel.mOrgCode, item.mFromDomain, item.from, member -> {
                    if (member != null) {
                        insertMentionItem(member);
                    }
                });
            }
        });
        // The bing content becomes the first row of the reply list, so it scrolls away with the
        // replies.
        replyAdapter.addHeaderView(mHeaderView);

        replyAdapter.setReSendListener(chatMessage ->
                resendReply(chatMessage));

        replyAdapter.setChatListener(new ReplyClickListener() {
            @Override
            public void onImageReplyClick(final ChatCommand chatCommand) {
                // Image replies and image-type file replies open the image viewer; other files
                // open the file action dialog.
                openImagePreview(chatCommand);
            }

            @Override
            public void onFileReplyClick(AttachmentChatMessage message) {
                if (message.isGif() || message.isStaticImage()) {
                    openImagePreview(message);
                } else {
                    showFileInfoDialog(message);
                }
            }
        });

        LinearLayoutManager replyLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        replyRecyclerView.setLayoutManager(replyLayoutManager);
        replyRecyclerView.setAdapter(replyAdapter);
    }

    /**
     * A retried reply gets the current time, the Sending status and the current avatar and name,
     * then goes through dispatchSend like a new reply.
     */
    private void resendReply(ChatMessage chatMessage) {
        chatMessage.deliveryTime = TimeUtil.getCurrentTime();
        chatMessage.chatStatus = SendStatus.Sending;
        chatMessage.mMyAvatar = AccountManager.getInstance().getLoginUserAvatar(AtworkApplication.appContext);
        chatMessage.mMyName = AccountManager.getInstance().getLoginUserName(AtworkApplication.appContext);
        dispatchSend(chatMessage);
    }

    private void confirmDeleteReply(ChatMessage item) {
        new AlertDialogBuilder(getActivity(), AlertDialogBuilder.DialogStyle.SIMPLE)
                .setContent(R.string.delete_my_reply)
                .setConfirmText(getString(R.string.delete))
                .setOnConfirmListener((DialogListeners.OnConfirmListener) dialog -> {
                    // The loading dialog stays up until the UNDO_REPLY_SEND_SUCCESSFULLY broadcast
                    // dismisses it; the reply itself is removed from the list when
                    // ACTION_UNDO_REPLY arrives.
                    loadingDialog.show();
                    DeleteReplyRequest request = DeleteReplyRequest.create(AtworkApplication.appContext, bingModel.mBingId,
                            bingModel.domain, item.deliveryId);
                    BingManager.getInstance().sendMessage((BaseMessage) request);
                })
                .show();
    }

    private void loadReplies() {
        // Loaded replies are appended to whatever is already in replyList, such as replies sent
        // before the load finished, then sorted, saved and announced to the bing list.
        BingManager.getInstance().loadReplies(getActivity(), bingModel.mBingId, items -> {
            replyList.addAll(items);
            refreshReplyList(true);
            saveReplies();

            BingBroadcasts.sendRefreshAdapter();
        });
    }

    /**
     * The null check covers onStop after a failed load, when bingModel was never set.
     */
    private void saveReplies() {
        if (null == bingModel) {
            return;
        }

        BingManager.getInstance().refreshBing(bingModel.mBingId);
        BingSearchManager.getInstance().refreshSession(bingModel.mBingId);
        BingManager.getInstance().saveReplies(AtworkApplication.appContext, bingModel, replyList);
    }

    private void sortReplies() {
        // Sorted by deliveryTime with the arguments reversed (rhs before lhs); image preview lists
        // use the same order.
        Collections.sort(replyList, (lhs, rhs) ->
                TimeUtil.compare(rhs.deliveryTime, lhs.deliveryTime));

    }

    private void refreshBingInfo() {
        // The text view is shown for TEXT bings and the voice view for VOICE bings, with the
        // duration followed by a double quote, so 12 displays as 12". For other types both views
        // keep their layout visibility. For bings from a discussion, the discussion name is
        // fetched and shown as the origin when it arrives.
        if (bingModel == null) {
            return;
        }
        refreshSenderInfo();

        if (BingType.TEXT == bingModel.bingType) {
            textView.setVisibility(View.VISIBLE);
            voiceView.setVisibility(View.GONE);
            textView.setText(bingModel.mContent);
        } else if (BingType.VOICE == bingModel.bingType) {
            textView.setVisibility(View.GONE);
            voiceView.setVisibility(View.VISIBLE);
            voiceView.setText(bingModel.duration + "\"");
        }

        if (BingSourceType.DISCUSSION == bingModel.targetType) {
            DiscussionManager.getInstance().fetchDiscussion(getActivity(), bingModel.receiverId, new DiscussionNetService.DiscussionCallback() {
                @Override
                public void onSuccess(@NonNull Discussion discussion) {
                    fromLabel.setVisibility(View.VISIBLE);
                    fromNameView.setVisibility(View.VISIBLE);
                    fromNameView.setText(discussion.mName);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    ErrorHandler.handleError(errorCode);
                }
            });
        }

        timeView.setText(DateFormatUtils.formatTime(getActivity(), bingModel.deliveryTime));

        refreshFavorIcon();

        refreshReceiverInfo();
    }

    private void refreshSenderInfo() {
        // The sender avatar loads by id and domain, and the title label is filled by
        // ContactNameBinder using the bing_msg_receive_title format.
        AvatarLoader.loadAvatar(avatarView, bingModel.fromUserId, bingModel.fromDomain, true, true);

        ContactNameBinder nameBinder = ContactNameBinder.newInstance()
                .setTextView(bingTitleLabel)
                .setUserId(bingModel.fromUserId)
                .setDomainId(bingModel.fromDomain)
                .setReceiverId(bingModel.receiverId)
                .setTitleFormat(getActivity().getString(R.string.bing_msg_receive_title));
        BingManager.getInstance().showContactName(nameBinder);
    }

    private void refreshReadText() {
        // Shows the all-confirmed text, or the unconfirmed count put into the bing_not_confirm_sum
        // format.
        if (bingModel.isAllConfirmed()) {
            unreadView.setText(R.string.bing_all_confirm);
        } else {
            unreadView.setText(getStrings(R.string.bing_not_confirm_sum, bingModel.getUnconfirmedCount()));
        }
    }

    private void refreshFavorIcon() {
        if (bingModel.flagged) {
            favorView.setImageResource(R.mipmap.icon_bing_favor);
        } else {
            favorView.setImageResource(R.mipmap.icon_bing_un_favor);
        }
    }

    public void refreshReceiverInfo() {
        // Shows the first receiver's name. With more than one receiver, the count suffix is
        // appended through the title format, so three receivers show as the first name followed by
        // the suffix filled with 3. With no receivers the label is cleared.
        List<BingMember> receivers = bingModel.mMemberList;
        if (CollectionUtil.isEmpty(receivers)) {
            receiverLabel.setText("");
            return;
        }

        ContactNameBinder nameBinder = ContactNameBinder.newInstance()
                .setTextView(receiverLabel)
                .setUserId(receivers.get(0).getId())
                .setDomainId(receivers.get(0).getDomainId())
                .setReceiverId(bingModel.receiverId);


        if (1 != receivers.size()) {
            nameBinder.setTitleFormat("%s" + AtworkApplication.getResourceString(R.string.bing_select_contact_suffix, receivers.size()));
        }

        ContactNameHelper.bindName(nameBinder);
    }

    private void showFileStatusDialog(String selfId, FileStatusInfo fileStatusInfo) {
        // When the dialog reports a change in the file data, the search index entry of the bing's
        // source message is updated. Voice playback stops and the keyboard closes while the dialog
        // is shown.
        FileStatusDialog fileDialog = new FileStatusDialog();
        fileDialog.setData(selfId, fileStatusInfo);
        fileDialog.setUpdateFileDataListener(fileStatusInfo1 -> BingSearchManager.getInstance().updateMessage(AtworkApplication.appContext, bingModel.sourceMessage));
        fileDialog.show(getChildFragmentManager(), "FILE_DIALOG");

        VoiceRecorder.stopPlaying();
        KeyboardUtils.hideKeyboard(getActivity(), chatInputView.getEmojiIconEditText());
    }

    private void showFileInfoDialog(AttachmentChatMessage chatMessage) {
        // Opens the action dialog for a reply file using the bing's receiver id; voice playback
        // stops and the keyboard closes.
        FileActionDialog fileDialog = new FileActionDialog();
        fileDialog.setData(bingModel.receiverId, chatMessage, null);
        fileDialog.show(getChildFragmentManager(), "FILE_DIALOG");

        VoiceRecorder.stopPlaying();
        KeyboardUtils.hideKeyboard(getActivity(), chatInputView.getEmojiIconEditText());
    }

    private void openImagePreview(ChatMessage chatMessage) {
        // The viewer reads the static ImageSwitchInChatActivity.imageList, so it is rebuilt from
        // the replies first. The start index comes from indexOf, which is -1 when the message is
        // not in the list.
        prepareReplyImages();

        int currentPosition = ImageSwitchInChatActivity.imageList.indexOf(chatMessage);

        Intent intent = new Intent();
        intent.putExtra("image_count", currentPosition);
        intent.setClass(AtworkApplication.appContext, ImageSwitchInChatActivity.class);
        intent.putExtra("session", BingUtils.toSession(bingModel));
        startActivity(intent);

        KeyboardUtils.hideKeyboard(getActivity(), chatInputView.getEmojiIconEditText());
    }

    private void openAttachmentPreview(BingAttachment attachment) {
        // The start index is the position of the attachment whose message id equals a list entry's
        // deliveryId; when none matches, the loop leaves it at the list size.
        prepareAttachmentImages();

        int currentPosition = 0;
        for (ChatMessage chatMessage : ImageSwitchInChatActivity.imageList) {
            if (attachment.getMessageId().equals(chatMessage.deliveryId)) {
                break;
            }
            currentPosition++;
        }

        Intent intent = new Intent();
        intent.putExtra("image_count", currentPosition);
        intent.setClass(AtworkApplication.appContext, ImageSwitchInChatActivity.class);
        intent.putExtra("session", BingUtils.toSession(bingModel));
        intent.putExtra("DATA_BING_ID", bingModel.mBingId);
        startActivity(intent);

        KeyboardUtils.hideKeyboard(getActivity(), chatInputView.getEmojiIconEditText());
    }

    /**
     * Builds ChatCommand placeholders that carry only what the viewer needs: body type, id, media
     * id and the GIF flag. Attachments that are not images are skipped.
     */
    private void prepareAttachmentImages() {
        ImageSwitchInChatActivity.imageList.clear();
        for (BingAttachment attachment : bingModel.mAttachList) {
            if (attachment.isImage()) {
                ChatCommand chatCommand = new ChatCommand();
                chatCommand.mBodyType = ChatCommand.BODY_IMAGE;
                chatCommand.deliveryId = attachment.getMessageId();
                chatCommand.mediaId = attachment.mMediaId;
                chatCommand.isGif = attachment.isGif();
                ImageSwitchInChatActivity.imageList.add(chatCommand);
            }
        }
    }

    private void prepareReplyImages() {
        ImageSwitchInChatActivity.imageList.clear();
        for (ChatMessage chatMessage : replyList) {
            // Every ChatCommand is included; an AttachmentChatMessage is included only when it is
            // a GIF or a static image. The result is sorted the same way as replyList.
            if (chatMessage instanceof ChatCommand || chatMessage instanceof AttachmentChatMessage) {
                if (chatMessage instanceof AttachmentChatMessage) {
                    AttachmentChatMessage message = (AttachmentChatMessage) chatMessage;
                    if (message.isGif() || message.isStaticImage()) {
                        ImageSwitchInChatActivity.imageList.add(chatMessage);
                    }
                } else {
                    ImageSwitchInChatActivity.imageList.add(chatMessage);
                }
            }
        }
        Collections.sort(ImageSwitchInChatActivity.imageList, (lhs, rhs) -> TimeUtil.compare(rhs.deliveryTime, lhs.deliveryTime));
    }

    private void insertMentionItem(@NonNull ShowListItem item) {
        // A mention cannot be typed in voice mode, so the input switches to text first.
        // replyAtMode is set only while the span is inserted.
        if (chatInputView.getChatInputType() == ChatInputType.Voice) {
            chatInputView.switchToTextInput(true);
        }
        chatInputView.replyAtMode = true;

        // The caret ends just after the inserted mention. For a cursor at 3 and the mention "@" +
        // title + space of 6 characters, the selection is set to 9.
        int insertAt = chatInputView.getEmojiIconEditText().getSelectionStart();

        StringBuilder mentionString = new StringBuilder();
        mentionString.append("@");
        mentionString.append(item.getTitle());
        mentionString.append(" ");
        insertAt += mentionString.length();
        SpannableString spannableString = buildMentionSpan(KeyboardUtils.createAtBitmap(mActivity, mentionString.toString()), mentionString.toString());

        chatInputView.insertSpan(spannableString);
        // The tapped member joins the draft's mention list, so onSendText sends them as an
        // at-user.
        selectedUsers.add(ListUtil.toUserHandleInfo(item));

        showKeyboard();
        chatInputView.replyAtMode = false;
        chatInputView.getEmojiIconEditText().setSelection(insertAt);
    }

    @Override
    protected boolean onBackPressed() {
        // The keyboard is closed before the screen finishes.
        hideKeyboard();
        finish();
        return false;
    }

    private void showMorePanel() {
        // Does nothing when the more panel is already visible. Otherwise it swaps the panel in for
        // the emoji panel and prepares the input area.
        if (chatMoreView.isShown()) {
            return;
        }
        switchPanel(chatMoreView, emojiconView);
        prepareInputLayout();
    }

    public void switchPanel(final View showView, final View hiddenView) {
        // If the other panel is already hidden, the new one slides in directly. Otherwise the old
        // panel slides down over 100 ms, and only when that animation ends is it hidden and the
        // new one shown, so the two never appear together.
        if (View.GONE == hiddenView.getVisibility()) {
            showPanelAnimated(showView);
        } else {
            outAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
            outAnimation.setDuration(100);
            outAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    hiddenView.setVisibility(View.GONE);
                    showPanelAnimated(showView);
                }
            });

            hiddenView.startAnimation(outAnimation);
        }
    }

    public void showPanelAnimated(final View view) {
        // After a 100 ms delay, the container and the view become visible and the view slides up
        // from one full height below its place over 100 ms.
        view.postDelayed(() -> {
            functionArea.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            inAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            inAnimation.setDuration(100);
            view.setAnimation(inAnimation);
        }, 100);
    }

    private void prepareInputLayout() {
        // The soft input mode is changed before the keyboard hides, and functionArea is sized to
        // the panel height and shown. This way the panel takes the keyboard's place and the
        // content above does not jump.
        getActivity().getWindow().setSoftInputMode(0x30);
        setPanelHeight(getPanelHeight());
        functionArea.setVisibility(View.VISIBLE);
        hideKeyboard();
    }

    private void hideKeyboard() {
        KeyboardUtils.hideKeyboard(getActivity(), chatInputView.getEmojiIconEditText());
    }

    private void showEmojiPanel() {
        // The height is set before the isShown check, so it follows the latest keyboard height
        // even when the panel is already open.
        emojiconView.getLayoutParams().height = getPanelHeight();
        if (emojiconView.isShown()) {
            return;
        }

        prepareInputLayout();

        switchPanel(emojiconView, chatMoreView);
    }

    private void showChatMorePanel() {
        // Called when the keyboard appears. The window's soft input mode changes only if the more
        // panel is not already visible, and then all panels close and the input view resets.
        chatMoreView.getLayoutParams().height = getPanelHeight();
        if (!chatMoreView.isShown()) {
            getActivity().getWindow().setSoftInputMode(3);
        }
        hidePanels();
        chatInputView.resetInputView();
    }

    private int getPanelHeight() {
        // Derived from keyboardHeight by KeyboardPanelHelper, so every panel takes the keyboard's
        // size.
        return KeyboardPanelHelper.getPanelHeight(keyboardHeight);
    }

    private void setPanelHeight(int height) {
        functionArea.getLayoutParams().height = height;
        chatMoreView.getLayoutParams().height = height;
    }

    private int loadKeyboardHeight() {
        return KeyboardHeightHelper.getKeyboardHeight(getActivity());
    }

    /**
     * Hides the container and both panels together, so no panel is left visible inside a hidden
     * container.
     */
    private void hidePanels() {
        functionArea.setVisibility(View.GONE);
        chatMoreView.setVisibility(View.GONE);
        emojiconView.setVisibility(View.GONE);
    }

    private void showKeyboard() {
        // If a panel is open, the container stays at keyboard height but empties, keeping the
        // space while the keyboard rises. After 300 ms, while attached, the soft input mode is
        // switched and the container hidden.
        if (functionArea.isShown()) {
            chatMoreView.setVisibility(View.GONE);
            emojiconView.setVisibility(View.GONE);

            setPanelHeight(keyboardHeight);
            functionArea.requestLayout();
        }
        KeyboardUtils.showKeyboard(getActivity(), chatInputView.getEmojiIconEditText());

        new Handler().postDelayed((Runnable) () -> {
            if (isAdded()) {
                getActivity().getWindow().setSoftInputMode(0x10);
                functionArea.setVisibility(View.GONE);
            }
        }, 300);
    }

    /**
     * Resets the input view, closes the keyboard and hides every panel; it runs after each send
     * and before handling picked images.
     */
    private void resetInput() {
        chatInputView.resetInputView();
        hideKeyboard();
        hidePanels();
    }

    /**
     * Shows a toast and marks the message Not_Send; file transfer messages also get the NOT_SENT
     * file status, so the list can show the reply as failed.
     */
    private void markFileNotExists(ChatMessage chatMessage) {
        ToastUtil.showToast(getResources().getString(R.string.file_not_exists));
        chatMessage.chatStatus = SendStatus.Not_Send;
        if (chatMessage instanceof FileTransferMessage) {
            ((FileTransferMessage) chatMessage).setFileStatus(FileTransferStatus.NOT_SENT);
        }
    }

    /**
     * The reply is shown and cached locally before BingManager sends it, so it appears even before
     * the send completes; then the input closes.
     */
    private void sendMessage(ChatMessage chatMessage) {
        addToReplies(chatMessage);

        BingReplyCache.getInstance().addReply(bingModel.mBingId, chatMessage);

        onSendComplete();
        BingManager.getInstance().sendMessage(chatMessage);
        hideKeyboard();
        resetInput();
    }

    /**
     * contains depends on ChatMessage equality, which prevents the same reply from being added
     * twice when both a progress callback and the send path add it. Every call re-sorts and
     * refreshes the list.
     */
    private void addToReplies(ChatMessage chatMessage) {
        if (!replyList.contains(chatMessage)) {
            replyList.add(chatMessage);
        }
        refreshReplyList(true);
    }

    private void sendFileMessage(String postType, String filePath, ChatMessage chatMessage, boolean isShouldDeleteDataAfterUpload) {
        // An empty path or a missing file marks the message as failed and stops, so no upload
        // starts and the reply is not added here.
        if (TextUtils.isEmpty(filePath)) {
            markFileNotExists(chatMessage);
            return;
        }

        File file = new File(filePath);
        boolean fileExists = file.exists();
        if (!fileExists) {
            markFileNotExists(chatMessage);
            return;
        }

        // The reply is shown and cached, then added to the search index, all before the upload
        // starts.
        addToReplies(chatMessage);

        onSendComplete();

        BingReplyCache.getInstance().addReply(bingModel.mBingId, chatMessage);

        BingSearchManager.getInstance().addMessage(AtworkApplication.appContext, chatMessage);

        // Full-image uploads go through uploadFullImage, which is not given
        // isShouldDeleteDataAfterUpload. The flag only reaches the UploadRequestBuilder path.
        if (MediaUploader.TYPE_FULL_IMAGE.equals(postType)) {
            MediaUploader.uploadFullImage(getActivity(), chatMessage.deliveryId, filePath);
        } else {
            UploadRequestBuilder request = UploadRequestBuilder.newBuilder()
                    .setScene(postType)
                    .setDeliveryId(chatMessage.deliveryId)
                    .setFilePath(filePath)
                    .setNeedDeleteFile(isShouldDeleteDataAfterUpload);
            MediaUploader.upload(getActivity(), request);
        }

        // After the upload request, a progress listener is registered for the first matching type.
        // Each upload method adds a listener only for a message in SENDING state that has none yet
        // for its deliveryId, so resends do not register duplicates.
        if (chatMessage instanceof VoiceMessage) {
            uploadVoice(((VoiceMessage) chatMessage));
        } else if (chatMessage instanceof ChatCommand) {
            uploadImage(((ChatCommand) chatMessage));
        } else if (chatMessage instanceof AttachmentChatMessage) {
            uploadFile(((AttachmentChatMessage) chatMessage));
        }

        hideKeyboard();
        resetInput();
    }

    private void onSendComplete() {

    }

    private void refreshReplyList(boolean sort) {
        // With no replies, the placeholder is shown, the count is hidden and the ABOVE rule is set
        // to -1, so the list no longer sits above the input area. With replies, the list is
        // optionally sorted, the adapter notified, the count shown and the list anchored above the
        // input area.
        if (CollectionUtil.isEmpty(replyList)) {
            noReplyView.setVisibility(View.VISIBLE);
            replyRecyclerView.setVisibility(View.VISIBLE);
            responseLayout.setVisibility(View.GONE);

            RelativeLayout.LayoutParams replyListParams = (RelativeLayout.LayoutParams) replyRecyclerView.getLayoutParams();
            replyListParams.addRule(RelativeLayout.ABOVE, -1);
            replyRecyclerView.setLayoutParams(replyListParams);
        } else {
            if (sort) {
                sortReplies();
            }

            replyAdapter.notifyDataSetChanged();
            replyRecyclerView.setVisibility(View.VISIBLE);
            noReplyView.setVisibility(View.GONE);
            responseLayout.setVisibility(View.VISIBLE);
            responseCountView.setText("" + replyList.size());

            RelativeLayout.LayoutParams replyListParams = (RelativeLayout.LayoutParams) replyRecyclerView.getLayoutParams();
            replyListParams.addRule(RelativeLayout.ABOVE, R.id.chat_detail_input_area);
            replyRecyclerView.setLayoutParams(replyListParams);
        }
    }

    private void dispatchSend(ChatMessage chatMessage) {
        // A retried reply is sent by its type. Text goes straight to sendMessage. Voice is
        // uploaded again from its deliveryId path. An image or file without a mediaId restarts its
        // upload at progress 0 from the local path, while one that already has a mediaId is marked
        // SENDED and sent as it is. Any other type only refreshes the list.
        if (chatMessage instanceof TextChatMessage) {
            sendMessage(chatMessage);
        } else if(chatMessage instanceof VoiceMessage) {
            VoiceMessage voiceMessage = (VoiceMessage) chatMessage;
            voiceMessage.fileStatus = FileTransferStatus.SENDING;

            sendFileMessage(MediaUploader.TYPE_FILE, VoiceMessage.getFilePath(mActivity, voiceMessage.deliveryId), voiceMessage, false);
        } else if(chatMessage instanceof ChatCommand) {
            ChatCommand chatCommand = (ChatCommand) chatMessage;
            if(StringUtils.isEmpty(chatCommand.mediaId)) {
                chatCommand.fileStatus = FileTransferStatus.SENDING;
                chatCommand.progress = 0;
                String uploadType;
                String sendFilePath;
                // Full-mode images upload as TYPE_FULL_IMAGE, others as TYPE_IMAGE, from the path
                // ImageUtils.getSendImagePath derives for this command.
                uploadType = chatCommand.isFullMode() ? MediaUploader.TYPE_FULL_IMAGE : MediaUploader.TYPE_IMAGE;
                sendFilePath = ImageUtils.getSendImagePath(mActivity, chatCommand);

                sendFileMessage(uploadType, sendFilePath, chatCommand, false);
            }else {
                chatCommand.fileStatus = FileTransferStatus.SENDED;
                sendMessage(chatCommand);
            }
        } else if(chatMessage instanceof AttachmentChatMessage) {
            AttachmentChatMessage attachmentChatMessage = (AttachmentChatMessage) chatMessage;
            if(StringUtils.isEmpty(attachmentChatMessage.mediaId)) {
                attachmentChatMessage.fileStatus = FileTransferStatus.SENDING;
                attachmentChatMessage.progress = 0;
                sendFileMessage(MediaUploader.TYPE_FILE, attachmentChatMessage.filePath, attachmentChatMessage, false);
            }else {
                attachmentChatMessage.fileStatus = FileTransferStatus.SENDED;
                sendMessage(attachmentChatMessage);
            }
        } else {
            replyAdapter.notifyDataSetChanged();
        }
    }


    @SuppressLint("StaticFieldLeak")
    private void loadSelectedFiles(List<FileCategory> files) {
        // Each file gets its own background task, which builds the message. The expiry is computed
        // from the account setting when that setting is enabled and is -1 otherwise.
        for (final FileCategory nextFile : files) {
            new AsyncTask<Void, Void, AttachmentChatMessage>() {
                @Override
                protected AttachmentChatMessage doInBackground(Void... params) {
                    return createFileMessage();
                }

                @Override
                protected void onPostExecute(AttachmentChatMessage chatMessage) {
                    handleFileMessage(chatMessage);
                }

                protected AttachmentChatMessage createFileMessage() {
                    long expire = AccountSettings.getInstance().isExpireEnabled() ? TimeUtil.toExpireTime(AccountSettings.getInstance().getExpireDuration()) : -1;
                    User user = AccountManager.getInstance().getLoginUser(AtworkApplication.appContext);

                    return AttachmentChatMessage.newFileMessage(nextFile, user, bingModel.mBingId,
                            ChatType.User, ChatType.Bing, bingModel.domain, MessageType.File, null,
                            null, expire,
                            bingModel.fromUserId);
                }

                protected void handleFileMessage(AttachmentChatMessage chatMessage) {
                    // A message that already has a mediaId is sent without uploading and its media
                    // is transferred by id. Otherwise the picked file is uploaded with the delete
                    // flag true. A null message is dropped.
                    if (chatMessage != null) {
                        if (!TextUtils.isEmpty(chatMessage.mediaId)) {
                            resendReply(chatMessage);

                            MediaUploader.transferMedia(AtworkApplication.appContext, chatMessage.mediaId);
                            return;
                        }

                        sendFileMessage(MediaUploader.TYPE_FILE, nextFile.filePath, chatMessage, true);
                    }
                }
            }.execute();
        }
    }

    /**
     * Builds an image message from the logged-in user to this bing in the bing's domain. The GIF
     * flag and the image bytes come from the caller.
     */
    private ChatCommand createImageMessage(byte[] imgBytes, boolean isGifImage) {
        User user = AccountManager.getInstance().getLoginUser(AtworkApplication.appContext);

        return ChatCommand.newImageMessage(AtworkApplication.appContext, imgBytes, user, bingModel.mBingId,
                ChatType.Bing, bingModel.domain, isGifImage, MessageType.Image, null, null,
                false, -1, -1,
                bingModel.fromUserId);
    }

    public void uploadVoice(VoiceMessage chatMessage) {
        if (FileTransferStatus.SENDING.equals(chatMessage.fileStatus) && MediaUploader.getUploadListener(chatMessage.deliveryId, MediaUploader.UploadType.VOICE) == null) {
            MediaUploader.addUploadListener(new VoiceUploadTask(chatMessage));
        }
    }

    public void uploadFile(AttachmentChatMessage chatMessage) {
        if (FileTransferStatus.SENDING.equals(chatMessage.fileStatus) && MediaUploader.getUploadListener(chatMessage.deliveryId, MediaUploader.UploadType.CHAT_FILE) == null) {
            MediaUploader.addUploadListener(new FileUploadTask(chatMessage));
        }
    }

    private void uploadImage(ChatCommand chatCommand) {
        if (FileTransferStatus.SENDING.equals(chatCommand.fileStatus) && MediaUploader.getUploadListener(chatCommand.deliveryId, MediaUploader.UploadType.CHAT_IMAGE) == null) {
            MediaUploader.addUploadListener(new ImageUploadTask(chatCommand));
        }
    }

    /**
     * Static senders for the actions that replyReceiver and voiceStopReceiver handle; any
     * component can use them to update an open detail screen.
     */
    public static void broadcastStopVoice(VoiceMessage chatMessage) {
        Intent intent = new Intent("ACTION_STOP_VOICE_REPLY");
        intent.putExtra("DATA_MESSAGES", chatMessage);
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(intent);
    }

    public static void broadcastRefreshUI() {
        Intent intent = new Intent("ACTION_REFRESH_UI");
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(intent);
    }

    public static void broadcastRefreshAttach() {
        Intent intent = new Intent("ACTION_REFRESH_BING_ATTACH_LIGHTLY");
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(intent);
    }

    public static void broadcastUndoReply(List<String> deliveryIdList) {
        Intent intent = new Intent("ACTION_UNDO_REPLY");
        // The cast requires callers to pass an ArrayList.
        intent.putStringArrayListExtra("DATA_MSG_ID_LIST", (ArrayList<String>)deliveryIdList);
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(intent);
    }

    public static void broadcastUndoSuccess() {
        Intent intent = new Intent("UNDO_REPLY_SEND_SUCCESSFULLY");
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(intent);
    }

    public static void broadcastNewReply(List<ChatMessage> chatMessageList) {
        Intent intent = new Intent("ACTION_NEW_REPLY");
        intent.putExtra("DATA_MESSAGES", (Serializable)chatMessageList);
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(intent);
    }


    /**
     * Dispatches on the action. A light refresh or a failed send only notifies the reply adapter.
     * ACTION_REFRESH_UI redraws the read text, the sender and the receivers. ACTION_NEW_REPLY
     * merges incoming replies. ACTION_UNDO_REPLY removes withdrawn replies by deliveryId. The
     * undo-success action closes the loading dialog, and the attach refresh notifies the
     * attachment adapter.
     */
    private BroadcastReceiver replyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_REFRESH_BING_REPLY_LIGHTLY".equals(action)) {
                replyAdapter.notifyDataSetChanged();
            } else if ("ACTION_SEND_REPLY_FAILED".equals(action)) {
                replyAdapter.notifyDataSetChanged();
            } else if("ACTION_REFRESH_UI".equals(action)) {
                refreshReadText();
                refreshSenderInfo();
                refreshReceiverInfo();
            }else if ("ACTION_NEW_REPLY".equals(action)) {
                List<ChatMessage> newMessageList = (List<ChatMessage>) intent.getSerializableExtra("DATA_MESSAGES");
                for (ChatMessage newMessage : newMessageList) {
                    // Only replies addressed to this bing and not already present are added; the
                    // list is then re-sorted and the received list is saved through BingManager.
                    if (newMessage.to.equals(bingModel.mBingId) && !replyList.contains(newMessage)) {
                        replyList.add(newMessage);
                    }
                }
                refreshReplyList(true);
                BingManager.getInstance().saveReplies(AtworkApplication.appContext, bingModel, newMessageList);
            } else if ("ACTION_UNDO_REPLY".equals(action)) {
                List<String> msgIdList = intent.getStringArrayListExtra("DATA_MSG_ID_LIST");
                if(!CollectionUtil.isEmpty(msgIdList)) {
                    // Matches are collected first and removed afterwards, because removing from
                    // replyList while iterating over it would throw. The list refreshes without
                    // re-sorting, since removal keeps the order.
                    List<ChatMessage> tempReplies = new ArrayList<>();
                    for(ChatMessage chatMessage : replyList) {
                        if(msgIdList.contains(chatMessage.deliveryId)) {
                           tempReplies.add(chatMessage);
                        }
                    }
                    replyList.removeAll(tempReplies);
                    refreshReplyList(false);
                }
            } else if ("UNDO_REPLY_SEND_SUCCESSFULLY".equals(action)) {
                loadingDialog.dismiss();
            } else if ("ACTION_REFRESH_BING_ATTACH_LIGHTLY".equals(action)) {
                attachAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Clears the playing flag on the voice message carried in the intent and redraws the reply
     * list so its play icon resets.
     */
    private BroadcastReceiver voiceStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_STOP_VOICE_REPLY".equals(intent.getAction())) {
                VoiceMessage chatMessage = (VoiceMessage) intent.getSerializableExtra("DATA_MESSAGES");
                chatMessage.playing = false;
                replyAdapter.notifyDataSetChanged();
            }
        }
    };


}
