/*
 * Shows one session's messages in a list and sends the login user's text, voice, photos, pictures
 * and micro videos into it. initViews finds the session, wires the inputs, registers two local
 * broadcast receivers, sends the messages the screen was opened with, then loads the session from
 * the server. Each successful load replaces mMessages, keeps the rows not yet on the server, and
 * marks the session read. Each send adds its row first, so it shows at once, then hands the
 * message to SessionManager, uploading media bytes before that. onDestroy drops the receivers and
 * the open-chat mark.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.app.AppApi;
import com.selnotro.atwork.api.sdk.app.model.AppListResponseJson;
import com.selnotro.atwork.api.sdk.media.MediaApi;
import com.selnotro.atwork.api.sdk.message.MessageApi;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TemplateMessage;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.modules.chat.component.ServiceMenuView;
import com.selnotro.atwork.modules.chat.component.chat.TemplateMessageView;
import com.selnotro.atwork.modules.chat.util.ChatMessageCenter;
import com.selnotro.atwork.infrastructure.newmessage.SendStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.bing.listener.VoiceCallback;
import com.selnotro.atwork.modules.chat.audio.ChatRefreshHelper;
import com.selnotro.atwork.modules.chat.audio.VoiceRecorder;
import com.selnotro.atwork.modules.chat.audio.VoiceUploader;
import com.selnotro.atwork.modules.chat.service.SessionManager;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeChatMessage;
import com.selnotro.atwork.modules.wallet.component.RedEnvelopeInChatView;
import com.selnotro.atwork.modules.wallet.redenvelope2.RedEnvelopeHelper;
import com.foreverht.threadpool.ExecutorHolder;
import com.selnotro.atwork.api.sdk.upload.MediaUploader;
import android.app.Activity;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.AttachmentChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatCommand;
import com.selnotro.atwork.modules.common.activity.PhotoPreviewActivity;
import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.infrastructure.model.file.LocalFile;
import com.selnotro.atwork.modules.image.activity.MediaSelectActivity;
import com.selnotro.atwork.modules.common.activity.WorkPlusCameraActivity;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MicroVideoChatMessage;
import com.selnotro.atwork.infrastructure.utils.file.FileUtils;
import com.selnotro.atwork.modules.chat.component.chat.VideoRecordDialog;
import com.selnotro.atwork.utils.AppLauncher;
import java.util.function.Consumer;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtils;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A session's messages, the oldest at the top, and sending a text into it (and the messages it was
 * opened with, such as cards). Opening it reads the session on the server, so its unread count goes.
 */
public class ChatDetailFragment extends BaseChatFragment {

    public void hideKeyboard() {
        KeyboardUtils.hideKeyboard(mActivity);
    }

    /**
     * The rows of the list, oldest first. The adapter reads this list directly, so each change
     * here is followed by notifyDataSetChanged.
     */
    private final List<ChatMessage> mMessages = new ArrayList<>();

    private Session mSession;

    /**
     * Compared with each message's from to put the row on the right. When it is null, every row is
     * drawn as someone else's.
     */
    private String mLoginUserId;

    private MessageAdapter mAdapter;

    private EditText mInputView;

    /**
     * Registered for ChatRefreshHelper.ACTION_REFRESH_CHAT. It only redraws the rows from
     * mMessages, which is how changes made on the message objects themselves, such as a voice
     * playing or a send marked failed, reach the screen.
     */
    private final BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mAdapter.notifyDataSetChanged();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_detail, container, false);
    }

    @Override
    protected void initViews(View view) {
        // An unknown session id ends the screen before anything is registered or loaded. onDestroy
        // still makes its unregister calls, and it skips the open-chat reset because mSession is
        // null.
        String sessionId = getArguments().getString(ChatDetailActivity.DATA_IDENTIFIER);
        mSession = SessionManager.getSession(sessionId);
        if (mSession == null) {
            finish();
            return;
        }
        mLoginUserId = AtworkApplication.getLoginUserId(mActivity);
        // Marks this session as the one on screen. onDestroy clears the mark only if it still
        // names this session.
        ChatDetailActivity.sCurrentChatId = sessionId;

        ((TextView) view.findViewById(R.id.title_bar_common_title)).setText(KeyboardUtils.getSessionTitle(mSession));
        view.findViewById(R.id.title_bar_common_back).setOnClickListener(v -> finish());
        // The adapter must exist before sendGivenMessages below, which notifies it.
        mAdapter = new MessageAdapter();
        ((ListView) view.findViewById(R.id.chat_detail_list_view)).setAdapter(mAdapter);
        mInputView = view.findViewById(R.id.chat_detail_input);
        view.findViewById(R.id.chat_detail_send).setOnClickListener(v -> send());
        // The voice button takes raw touches rather than clicks, so recording can follow the press
        // from down to up.
        view.findViewById(R.id.chat_detail_voice).setOnTouchListener(this::onVoiceTouch);
        view.findViewById(R.id.chat_detail_micro_video).setOnClickListener(v -> showVideoRecordDialog());
        view.findViewById(R.id.chat_detail_photo).setOnClickListener(v -> startActivityForResult(WorkPlusCameraActivity.newIntent(mActivity), REQUEST_CAMERA));
        view.findViewById(R.id.chat_detail_album).setOnClickListener(v -> startActivityForResult(MediaSelectActivity.getIntent(mActivity), REQUEST_MEDIA));
        ((ListView) view.findViewById(R.id.chat_detail_list_view)).setOnItemClickListener((parent, row, position, id) -> onMessageClick(mAdapter.getItem(position)));

        // Both receivers are registered before the first load, so a refresh or a new message that
        // arrives during it is not missed.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mRefreshReceiver, new IntentFilter(ChatRefreshHelper.ACTION_REFRESH_CHAT));
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mNewMessageReceiver, new IntentFilter(ChatMessageCenter.ACTION_NEW_MESSAGE));
        if (SessionType.Service.equals(mSession.type)) {
            initServiceMenu(view);
        }
        // The given messages go in first. When the load finishes they are already in mMessages,
        // and any not yet on the server stay appended after the loaded ones.
        sendGivenMessages();
        loadMessages();
    }

    /** A new message in this session (a service app's answer): the chat reads the session again. */
    private final BroadcastReceiver mNewMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for other sessions are ignored. A match reloads the whole session, which
            // also marks it read again through readSession.
            if (mSession.identifier.equals(intent.getStringExtra(ChatMessageCenter.DATA_SESSION_ID))) {
                loadMessages();
            }
        }
    };

    /**
     * A service app's chat: the app's menu (from the login user's app list) is the bottom bar, its
     * keyboard switches to the text input and the menu switch back.
     */
    private void initServiceMenu(View view) {
        ServiceMenuView menuView = view.findViewById(R.id.chat_detail_service_menu);
        View inputBar = view.findViewById(R.id.chat_detail_input_bar);
        View menuSwitch = view.findViewById(R.id.chat_detail_service_menu_switch);
        menuView.setSession(mSession);
        menuView.setUser(AccountManager.getInstance().getLoginUser(mActivity));
        menuView.setToInputModelListener(() -> {
            menuView.setVisibility(View.GONE);
            inputBar.setVisibility(View.VISIBLE);
        });
        menuSwitch.setOnClickListener(v -> {
            inputBar.setVisibility(View.GONE);
            menuView.setVisibility(View.VISIBLE);
        });
        // The menu replaces the input bar only when the app list holds a service app whose id
        // equals the session id and which has menus. Otherwise the input bar stays, and this code
        // never makes the switch visible.
        AppApi.getInstance().queryUserApps(mActivity, new ApiCallback<AppListResponseJson>() {
            @Override
            public void onSuccess(AppListResponseJson result) {
                for (AppListResponseJson.Group group : result.mGroups) {
                    for (App app : group.toApps()) {
                        if (app instanceof ServiceApp && app.mAppId.equals(mSession.identifier) && !((ServiceApp) app).mMenus.isEmpty()) {
                            menuView.setApp(app);
                            menuView.setMenus(((ServiceApp) app).mMenus);
                            menuSwitch.setVisibility(View.VISIBLE);
                            inputBar.setVisibility(View.GONE);
                            menuView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // On failure the chat keeps the plain input bar.
                ErrorHandler.handleCommonError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Sends the messages that the chat was opened with into this session, once: the arguments
     * lose them, so a recreated screen does not send them again.
     */
    @SuppressWarnings("unchecked")
    private void sendGivenMessages() {
        List<ChatMessage> messages = (List<ChatMessage>) getArguments().getSerializable(ChatDetailActivity.DATA_MESSAGES);
        getArguments().remove(ChatDetailActivity.DATA_MESSAGES);
        if (messages == null) {
            return;
        }
        for (ChatMessage message : messages) {
            // Only post messages are sent. Any other kind in the list is skipped and never shown.
            if (message instanceof ChatPostMessage) {
                ChatPostMessage postMessage = (ChatPostMessage) message;
                postMessage.to = mSession.identifier;
                // A discussion session addresses the discussion. Every other session type, service
                // included, addresses a user, with the session id as the target.
                postMessage.mToType = SessionType.Discussion.equals(mSession.type) ? ChatType.Discussion : ChatType.User;
                // The row is added before the send, so it shows while sending.
                mMessages.add(postMessage);
                SessionManager.sendMessage(mSession, postMessage);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void loadMessages() {
        MessageApi.queryMessages(mActivity, mSession.identifier, new ApiCallback<List<ChatMessage>>() {
            @Override
            public void onSuccess(List<ChatMessage> messages) {
                // The server list comes latest first, and reversing it gives the list's
                // oldest-at-top order. For example, [c, b, a] becomes [a, b, c].
                List<ChatMessage> oldestFirst = new ArrayList<>(messages);
                Collections.reverse(oldestFirst);
                // Messages sent while loading stay after the loaded ones.
                for (ChatMessage message : mMessages) {
                    // For example, loaded [a, b, c] and local [b, d] give [a, b, c, d]. b matches
                    // by deliveryId and is kept once, as the server's copy, while d, not yet on
                    // the server, is appended.
                    if (!containsMessage(oldestFirst, message.deliveryId)) {
                        oldestFirst.add(message);
                    }
                }
                mMessages.clear();
                mMessages.addAll(oldestFirst);
                mAdapter.notifyDataSetChanged();
                // Each successful load, including those started by the new-message receiver, marks
                // the session read.
                readSession();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // On failure mMessages and the list stay as they were.
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Matches on deliveryId, the key the merge uses to tell a local row from its server copy.
     */
    private static boolean containsMessage(List<ChatMessage> messages, String deliveryId) {
        for (ChatMessage message : messages) {
            if (message.deliveryId.equals(deliveryId)) {
                return true;
            }
        }
        return false;
    }

    /** The server counts the session as read now; the session list drops its unread count. */
    private void readSession() {
        MessageApi.readSession(mActivity, mSession.identifier, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // The local count is zeroed only after the server accepts, and then the session
                // list is asked to redraw.
                mSession.setNewMessageCount(0);
                ChatRefreshHelper.refreshChatList();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleCommonError(errorCode, errorMsg);
            }
        });
    }

    private void send() {
        // Leading and trailing spaces are dropped. Empty or whitespace-only input sends nothing
        // and leaves the input as it is.
        String text = mInputView.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        TextChatMessage message = TextChatMessage.newSendMessage(text, mLoginUserId, mSession.identifier);
        // The row and the message handed to SessionManager are the same object, so whatever is
        // later set on it shows on the next redraw.
        mMessages.add(message);
        mAdapter.notifyDataSetChanged();
        mInputView.setText("");
        SessionManager.sendMessage(mSession, message);
    }

    /** Records while the voice button is held; letting go sends the voice, a cancelled touch drops it. */
    private boolean onVoiceTouch(View view, MotionEvent event) {
        // Each press makes a fresh recorder. The field is set back to null on up or cancel, so a
        // stray later event finds none and does nothing.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mVoiceRecorder = new VoiceRecorder();
            mVoiceRecorder.setListener(mRecordListener);
            mVoiceRecorder.startRecording();
        } else if (event.getAction() == MotionEvent.ACTION_UP && mVoiceRecorder != null) {
            mVoiceRecorder.stopRecording();
            mVoiceRecorder = null;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL && mVoiceRecorder != null) {
            mVoiceRecorder.cancelRecording();
            mVoiceRecorder = null;
        }
        // Returning true consumes each event, so the button's own touch handling never sees the
        // press.
        return true;
    }

    private VoiceRecorder mVoiceRecorder;

    /** The recorder's verdicts, some from its own threads, handled on the main thread. */
    private final VoiceRecorder.RecordListener mRecordListener = new VoiceRecorder.RecordListener() {
        @Override
        public void onTooShort() {
            mActivity.runOnUiThread(() -> ToastUtil.showToast(R.string.chat_voice_too_short));
        }

        @Override
        public void onSilent() {
            mActivity.runOnUiThread(() -> ToastUtil.showToast(R.string.chat_voice_silent));
        }

        @Override
        public void onRecordFinished(String voiceFileName, int voiceLength) {
            // A voice is sent only from here. Too short, silent and timed-out recordings only show
            // a toast.
            mActivity.runOnUiThread(() -> sendVoice(voiceFileName, voiceLength));
        }

        @Override
        public void timeout() {
            mActivity.runOnUiThread(() -> ToastUtil.showToast(R.string.chat_voice_timeout));
        }
    };

    /** Shows the recorded voice, puts its bytes on the server as a media, then sends the message naming it. */
    private void sendVoice(String msgId, int duration) {
        VoiceMessage message = VoiceMessage.newSendMessage(msgId, duration, mLoginUserId, mSession.identifier);
        mMessages.add(message);
        mAdapter.notifyDataSetChanged();
        // The row shows before the upload. Once VoiceUploader calls back, the message's content
        // goes up as audio/amr through uploadAndSend rather than sendMedia, because the row is
        // already in the list.
        VoiceUploader.upload(mActivity, message, path -> uploadAndSend(message, message.content, "audio/amr", mediaId -> message.mediaId = mediaId));
    }

    /** A voice row plays its voice, or stops it while it plays. */
    private void onMessageClick(ChatMessage message) {
        // The checks run in order: red envelope, then file and micro video, then voice. Any other
        // kind of row ignores the tap.
        if (message instanceof RedEnvelopeChatMessage) {
            RedEnvelopeHelper.openRedEnvelope(this, (ChatPostMessage) message);
            return;
        }
        if (onMediaMessageClick(message)) {
            return;
        }
        if (!(message instanceof VoiceMessage)) {
            return;
        }
        // A tap on the row that is playing only stops playback and does not start it again.
        if (((VoiceMessage) message).playing) {
            VoiceRecorder.stopPlaying();
            return;
        }
        VoiceRecorder.playMessage(mActivity, message, new VoiceCallback() {
            @Override
            public void start() {
                ((VoiceMessage) message).playing = true;
                // The flag is set before the redraw, so getView shows the playing text.
                ChatRefreshHelper.refreshChat();
            }

            @Override
            public void onPlayCompleted(ChatMessage played) {
                ((VoiceMessage) played).playing = false;
                ((VoiceMessage) played).play = true;
                // play marks the voice as heard. playing goes back to false, so the row shows its
                // plain length text again.
                ChatRefreshHelper.refreshChat();
            }
        });
    }

    /**
     * Request codes that let onActivityResult tell the camera's result from the media picker's.
     */
    private static final int REQUEST_CAMERA = 1;

    private static final int REQUEST_MEDIA = 2;

    /** A photo kept in the camera screen is sent; so is each picked picture, and each picked video as a micro video. */
    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or empty results send nothing. Both checks always run, but the codes differ, so
        // at most one matches.
        if (REQUEST_CAMERA == requestCode && Activity.RESULT_OK == resultCode && data != null) {
            sendImage(data.getStringExtra(PhotoPreviewActivity.DATA_IMAGE_PATH));
        }
        if (REQUEST_MEDIA == requestCode && Activity.RESULT_OK == resultCode && data != null) {
            for (FileItem item : (List<FileItem>) data.getSerializableExtra(MediaSelectActivity.DATA_SELECTED_MEDIA)) {
                // A LocalFile from the picker is taken as a video and sent as a micro video. Any
                // other item is sent as an image.
                if (item instanceof LocalFile) {
                    sendMicroVideo(item.filePath);
                } else {
                    sendImage(item.filePath);
                }
            }
        }
    }

    private void sendImage(String imagePath) {
        // The whole file is read into memory. A null result sends nothing and adds no row.
        byte[] bytes = FileUtils.readContent(imagePath);
        if (bytes == null) {
            return;
        }
        // The message carries the byte length. Its media id is filled in only after the upload
        // succeeds.
        ChatCommand message = ChatCommand.newSendMessage(bytes.length, mLoginUserId, mSession.identifier);
        sendMedia(message, bytes, "image/jpeg", mediaId -> message.mediaId = mediaId);
    }

    /** The micro video recorder; a recorded video, or one picked from the past recordings, is sent. */
    private void showVideoRecordDialog() {
        VideoRecordDialog dialog = new VideoRecordDialog();
        // A new recording and a picked one both reach sendMicroVideo the same way.
        dialog.setCallback((recorded, videoPath) -> sendMicroVideo(videoPath));
        dialog.show(getFragmentManager(), "VIDEO_RECORD_DIALOG");
    }

    /** Shows the video, puts its bytes on the server as a media, then sends the message naming it. */
    private void sendMicroVideo(String videoPath) {
        byte[] bytes = FileUtils.readContent(videoPath);
        if (bytes == null) {
            return;
        }
        MicroVideoChatMessage message = MicroVideoChatMessage.newSendMessage(bytes.length, mLoginUserId, mSession.identifier);
        // Copies the video to the path keyed by this message's deliveryId. onMediaMessageClick
        // plays from that same path, so the sender's own row plays from the device.
        FileUtils.copyFile(videoPath, MicroVideoChatMessage.getFilePath(mActivity, message.deliveryId));
        sendMedia(message, bytes, "video/mp4", mediaId -> message.mediaId = mediaId);
    }

    /** Adds the message, uploads its bytes, names the media in it and sends it; a failure marks it not sent. */
    private void sendMedia(ChatPostMessage message, byte[] bytes, String contentType, Consumer<String> mediaSetter) {
        // The row is added before the upload, so it shows while the bytes go up.
        mMessages.add(message);
        mAdapter.notifyDataSetChanged();
        uploadAndSend(message, bytes, contentType, mediaSetter);
    }

    /** Uploads the bytes, names the media in the message and sends it; a failure marks it not sent. */
    private void uploadAndSend(ChatPostMessage message, byte[] bytes, String contentType, Consumer<String> mediaSetter) {
        MediaApi.getInstance().upload(AtworkApplication.appContext, bytes, contentType, new ApiCallback<String>() {
            @Override
            public void onSuccess(String mediaId) {
                // The media id is set before sendMessage, so the sent message names its upload.
                mediaSetter.accept(mediaId);
                SessionManager.sendMessage(mSession, message);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // The row's status line shows the failure on the next redraw. The message stays in
                // the list and is not sent.
                message.chatStatus = SendStatus.Not_Send;
                ChatRefreshHelper.refreshChat();
                ErrorHandler.handleCommonError(errorCode, errorMsg);
            }
        });
    }

    /**
     * A file opens its detail; a micro video plays in the phone's player, fetched from the server
     * first when not on the device.
     */
    private boolean onMediaMessageClick(ChatMessage message) {
        // Returning true means the tap was handled here, and onMessageClick then stops.
        if (message instanceof AttachmentChatMessage) {
            FileActionDialog dialog = new FileActionDialog();
            dialog.setData(mSession.identifier, (AttachmentChatMessage) message, null);
            dialog.show(getFragmentManager(), "FILE_DIALOG");
            return true;
        }
        if (message instanceof MicroVideoChatMessage) {
            // This is the same deliveryId-keyed path that sendMicroVideo copies into.
            String path = MicroVideoChatMessage.getFilePath(mActivity, message.deliveryId);
            // MediaUploader runs on the executor, off the main thread, with the media id, the
            // delivery id and the local path. The player is started back on the main thread after
            // it returns.
            ExecutorHolder.getExecutor().execute(() -> {
                new MediaUploader(AtworkApplication.appContext).upload(message.getMediaId(), message.deliveryId, path);
                mActivity.runOnUiThread(() -> AppLauncher.openFile(mActivity, path, "video/mp4"));
            });
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // LocalBroadcastManager keeps one instance per application, so this reaches the same
        // manager the activity's context registered with.
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).unregisterReceiver(mRefreshReceiver);
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).unregisterReceiver(mNewMessageReceiver);
        // Cleared only if it still names this session, so a chat opened since for another session
        // keeps its mark.
        if (mSession != null && mSession.identifier.equals(ChatDetailActivity.sCurrentChatId)) {
            ChatDetailActivity.sCurrentChatId = null;
        }
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public ChatMessage getItem(int position) {
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids change whenever rows are added above.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types make the list hand getView a convertView of the same type as the row.
            // The cast to TemplateMessageView relies on this.
            return 2;
        }

        /** 1: a service app's template message (TemplateMessageView), 0: the plain row. */
        @Override
        public int getItemViewType(int position) {
            return getItem(position) instanceof TemplateMessage ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItem(position) instanceof TemplateMessage) {
                TemplateMessageView row = convertView != null ? (TemplateMessageView) convertView : new TemplateMessageView(mActivity, mSession);
                row.setMessage((TemplateMessage) getItem(position));
                return row;
            }
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message, parent, false);
            ChatMessage message = getItem(position);
            // mine puts the row on the right and hides the name.
            boolean mine = mLoginUserId != null && mLoginUserId.equals(message.from);
            // A notice (a red envelope grabbed) is nobody's message: it sits in the middle, unnamed.
            boolean notice = message instanceof com.selnotro.atwork.infrastructure.model.message.ChatMessage;
            ((LinearLayout) view).setGravity(notice ? Gravity.CENTER_HORIZONTAL : mine ? Gravity.RIGHT : Gravity.LEFT);

            TextView nameView = view.findViewById(R.id.chat_message_name);
            // A one-to-one chat needs no names; a discussion names who wrote what.
            nameView.setVisibility(!mine && !notice && SessionType.Discussion.equals(mSession.type) ? View.VISIBLE : View.GONE);
            nameView.setText(message.mMyName);
            ((TextView) view.findViewById(R.id.chat_message_text))
                    .setText(message instanceof ChatPostMessage ? ((ChatPostMessage) message).getSessionShowText() : "");
            // A voice row replaces the text with its playing or plain text, both filled in with
            // its duration.
            if (message instanceof VoiceMessage) {
                VoiceMessage voice = (VoiceMessage) message;
                ((TextView) view.findViewById(R.id.chat_message_text))
                        .setText(getString(voice.playing ? R.string.chat_voice_playing : R.string.chat_voice_row, voice.duration));
            }
            // A red envelope shows as its bubble (RedEnvelopeInChatView) in place of the text.
            boolean redEnvelope = message instanceof RedEnvelopeChatMessage;
            // Both visibilities are set on every bind, since a recycled view keeps the last row's
            // state.
            view.findViewById(R.id.chat_message_text).setVisibility(redEnvelope ? View.GONE : View.VISIBLE);
            view.findViewById(R.id.chat_message_red_envelope).setVisibility(redEnvelope ? View.VISIBLE : View.GONE);
            if (redEnvelope) {
                ((RedEnvelopeInChatView) view.findViewById(R.id.chat_message_red_envelope)).bindRedEnvelope((ChatPostMessage) message);
            }
            // Only a failed send shows a status here. A message that is still sending shows none
            // in this row.
            view.findViewById(R.id.chat_message_status).setVisibility(SendStatus.Not_Send.equals(message.chatStatus) ? View.VISIBLE : View.GONE);
            ((TextView) view.findViewById(R.id.chat_message_status)).setText(R.string.chat_send_failed);
            return view;
        }
    }
}
