package com.selnotro.atwork.api.sdk.bing;

import android.content.Context;
import android.os.AsyncTask;

import com.foreverht.cache.UserCache;
import com.foreverht.threadpool.ExecutorHolder;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.SendStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingTextMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingType;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingVoiceMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatCommand;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.modules.bing.model.BingDirection;
import com.selnotro.atwork.modules.bing.model.BingItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The login user's bings on the API server: listing them, confirming, reading and flagging one,
 * and its replies. The senders and receivers that come with the bings go into UserCache.
 * Callbacks run on the main thread.
 */
public class BingApi {

    /**
     * One Gson instance is shared by every call. Gson instances are thread-safe.
     */
    private static final Gson GSON = new Gson();

    /** The bings of the direction (sent, received or all), the latest first. */
    public static void queryBings(Context context, BingDirection direction, ApiCallback<List<BingItem>> callback) {
        // The enum constant's name is sent as is, so renaming a BingDirection constant changes the
        // query.
        String path = "v1/bings?direction=" + direction.name() + "&access_token="
                + HttpClient.encode(AccountManager.getInstance().getAccessToken(context));
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... voids) {
                return HttpClient.get(path, JsonObject.class);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if (!response.isSuccess()) {
                    callback.onError(response.status, response.message);
                    return;
                }
                JsonObject result = (JsonObject) response.resultModel;
                // The users are cached before the bings are built, so the senders and receivers
                // are in UserCache by the time the callback runs.
                for (JsonElement user : result.getAsJsonArray("users")) {
                    UserCache.getInstance().setUserCache(GSON.fromJson(user, User.class));
                }
                List<BingItem> bings = new ArrayList<>();
                for (JsonElement bing : result.getAsJsonArray("bings")) {
                    bings.add(toBing(bing));
                }
                callback.onSuccess(bings);
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    /** The bing, with the message that carried it (its text, or its voice named by the bing id). */
    private static BingItem toBing(JsonElement json) {
        BingItem bing = GSON.fromJson(json, BingItem.class);
        // Any type other than VOICE becomes a text message that carries the bing's content.
        BingMessage message = BingType.VOICE == bing.bingType ? new BingVoiceMessage() : new BingTextMessage();
        if (message instanceof BingTextMessage) {
            ((BingTextMessage) message).mContent = bing.mContent;
        }
        // The bing id serves as the message's bing id, original id and delivery id alike.
        message.mBingId = bing.mBingId;
        message.mOriginalMessageId = bing.mBingId;
        message.deliveryId = bing.mBingId;
        message.from = bing.fromUserId;
        message.deliveryTime = bing.deliveryTime;
        // The bing keeps the message built here as its source message.
        bing.sourceMessage = message;
        return bing;
    }

    /** Confirms the bing for the login user; the answer is the bing as the user now sees it. */
    public static void confirmBing(Context context, String bingId, ApiCallback<BingItem> callback) {
        // The query ends in '&' so withToken can append to it.
        String path = HttpClient.withToken(context, "v1/bings/confirm?bing_id=" + HttpClient.encode(bingId) + "&");
        HttpClient.request(() -> HttpClient.post(path, new JsonObject(), JsonObject.class),
                response -> toBing((JsonObject) response.resultModel), callback);
    }

    /** Notes that the login user opened the bing now, so its replies so far are no longer new. */
    public static void markRead(Context context, String bingId, ApiCallback<Object> callback) {
        String path = HttpClient.withToken(context, "v1/bings/read?bing_id=" + HttpClient.encode(bingId) + "&");
        // The server's result model goes to the callback unchanged.
        HttpClient.request(() -> HttpClient.post(path, new JsonObject(), JsonObject.class), response -> response.resultModel, callback);
    }

    /** Flags the bing for the login user, or takes the flag off. */
    public static void setFlag(Context context, String bingId, boolean flag, ApiCallback<Object> callback) {
        JsonObject body = new JsonObject();
        // The body is {"flag":true} or {"flag":false}.
        body.addProperty("flag", flag);
        String path = HttpClient.withToken(context, "v1/bings/flag?bing_id=" + HttpClient.encode(bingId) + "&");
        HttpClient.request(() -> HttpClient.post(path, body, JsonObject.class), response -> response.resultModel, callback);
    }

    /** The bing's replies, each a message of its body type (text, voice, image, file). */
    public static void queryReplies(Context context, String bingId, ApiCallback<List<ChatMessage>> callback) {
        String path = HttpClient.withToken(context, "v1/bings/replies?bing_id=" + HttpClient.encode(bingId) + "&");
        HttpClient.request(() -> HttpClient.get(path, JsonObject.class), response -> {
            List<ChatMessage> replies = new ArrayList<>();
            for (JsonElement reply : ((JsonObject) response.resultModel).getAsJsonArray("replies")) {
                replies.add(toReply(reply.getAsJsonObject()));
            }
            return replies;
        }, callback);
    }

    private static ChatMessage toReply(JsonObject json) {
        // Any body type other than voice, file or image is read as a text message.
        String type = json.get("body_type").getAsString();
        Class<? extends ChatMessage> kind = VoiceMessage.BODY_VOICE.equals(type) ? VoiceMessage.class
                : FileTransferMessage.BODY_FILE.equals(type) ? FileTransferMessage.class
                : ChatCommand.BODY_IMAGE.equals(type) ? ChatCommand.class : TextChatMessage.class;
        ChatMessage reply = GSON.fromJson(json, kind);
        // Replies come from the server, so they are marked as sent and as belonging to a bing
        // chat.
        reply.mToType = ChatType.Bing;
        reply.chatStatus = SendStatus.Sended;
        // File and image replies also get their file status set to SENDED.
        if (reply instanceof FileTransferMessage) {
            ((FileTransferMessage) reply).fileStatus = FileTransferStatus.SENDED;
        } else if (reply instanceof ChatCommand) {
            ((ChatCommand) reply).fileStatus = FileTransferStatus.SENDED;
        }
        return reply;
    }

    /** Sends the login user's reply (text, or a voice, image or file by its media) to the bing "to". */
    public static void sendReply(Context context, ChatMessage reply, List<String> atUserIds, ApiCallback<ChatMessage> callback) {
        // The whole reply is serialised as the body. An existing at_users field would be replaced.
        JsonObject body = GSON.toJsonTree(reply).getAsJsonObject();
        body.add("at_users", GSON.toJsonTree(atUserIds));
        // The reply's "to" is the bing id.
        String path = HttpClient.withToken(context, "v1/bings/replies?bing_id=" + HttpClient.encode(reply.to) + "&");
        HttpClient.request(() -> HttpClient.post(path, body, JsonObject.class),
                response -> toReply((JsonObject) response.resultModel), callback);
    }

    /** Takes back one of the login user's replies. */
    public static void deleteReply(Context context, String bingId, String replyId, ApiCallback<Object> callback) {
        JsonObject body = new JsonObject();
        // The reply to take back is named by its message id in the body.
        body.addProperty("msg_id", replyId);
        String path = HttpClient.withToken(context, "v1/bings/replies/delete?bing_id=" + HttpClient.encode(bingId) + "&");
        HttpClient.request(() -> HttpClient.post(path, body, JsonObject.class), response -> response.resultModel, callback);
    }
}
