/*
 * Reads the login user's sessions and one session's messages, marks a session read and sends a
 * message. Each is an HttpClient.request whose blocking call runs off the main thread and whose
 * result mapping runs in onPostExecute, on the main thread. toMessage turns each message's JSON
 * into a typed ChatMessage by its body_type field, and lists leave out the types it does not
 * handle. A red-envelope grab notice takes a side path: its users that are not known locally are
 * fetched, and a local broadcast follows once any of them arrive.
 */
package com.selnotro.atwork.api.sdk.message;

import static com.selnotro.atwork.api.sdk.net.HttpClient.request;
import static com.selnotro.atwork.api.sdk.net.HttpClient.withToken;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostFactory;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatCommand;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MicroVideoChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TemplateMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.redenvelope.ChatRedEnvelopePostMessage;
import com.selnotro.atwork.modules.wallet.redenvelope.RedEnvelopeChatNotifier;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.modules.chat.util.ChatMessageCenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The login user's chats on the API server: the sessions, the messages of one, marking one read
 * and sending a message. Callbacks run on the main thread.
 */
public class MessageApi {

    /**
     * Shared Gson that turns the outgoing message into JSON and parses each incoming message into
     * its class.
     */
    private static final Gson GSON = new Gson();

    /** The login user's sessions, the latest first. */
    public static void querySessions(Context context, ApiCallback<List<Session>> callback) {
        // withToken is evaluated inside the call, so the token is read on the worker thread when
        // the request runs.
        request(() -> HttpClient.get(withToken(context, "v1/sessions?"), Session[].class), response -> {
            Session[] sessions = (Session[]) response.resultModel;
            // A null result gives an empty list, and the copy into an ArrayList makes the list
            // modifiable.
            return sessions == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(sessions));
        }, callback);
    }

    /** The messages of the session (a user's or a discussion's id), the latest first. */
    public static void queryMessages(Context context, String sessionId, ApiCallback<List<ChatMessage>> callback) {
        String path = withToken(context, "v1/sessions/messages?session_id=" + HttpClient.encode(sessionId) + "&");
        // The result is parsed only as a JsonArray, so each element's body_type can be read before
        // a class is chosen.
        request(() -> HttpClient.get(path, JsonArray.class), response -> {
            List<ChatMessage> messages = new ArrayList<>();
            if (response.resultModel != null) {
                for (JsonElement element : (JsonArray) response.resultModel) {
                    // Elements that toMessage maps to null are left out, so the list can be
                    // shorter than the server's array.
                    ChatMessage message = toMessage(element.getAsJsonObject());
                    if (message != null) {
                        messages.add(message);
                    }
                }
            }
            return messages;
        }, callback);
    }

    /** Tells the server that the login user has read the session up to now. */
    public static void readSession(Context context, String sessionId, ApiCallback<Void> callback) {
        String path = withToken(context, "v1/sessions/read?session_id=" + HttpClient.encode(sessionId) + "&");
        // The body goes out as {}, and with no model class no result is parsed, so onSuccess
        // always gets null.
        request(() -> HttpClient.post(path, null, null), response -> null, callback);
    }

    /** Sends the message into the session of the given type; answers it as the server stored it. */
    public static void sendMessage(Context context, SessionType type, ChatPostMessage message, ApiCallback<ChatMessage> callback) {
        // The message's own fields become the JSON body, and chat_type, the SessionType constant's
        // name, is added beside them.
        JsonObject body = GSON.toJsonTree(message).getAsJsonObject();
        body.addProperty("chat_type", type.name());
        String path = withToken(context, "v1/messages?");
        // The stored message comes back through toMessage, so onSuccess gets null when the server
        // sends no result or a body_type toMessage does not handle.
        request(() -> HttpClient.post(path, body, JsonObject.class),
                response -> toMessage((JsonObject) response.resultModel), callback);
    }

    /** The message of its body type, or null for a body this version does not know. */
    private static ChatMessage toMessage(JsonObject json) {
        // The checks run in order and the first matching body_type wins; a null json, one without
        // body_type or an unmatched type falls through to null.
        if (json != null && json.has("body_type") && ChatMessage.BODY_TEXT.equals(json.get("body_type").getAsString())) {
            return GSON.fromJson(json, TextChatMessage.class);
        }
        if (json != null && json.has("body_type") && FileTransferMessage.BODY_FILE.equals(json.get("body_type").getAsString())) {
            return GSON.fromJson(json, FileTransferMessage.class);
        }
        if (json != null && json.has("body_type") && ChatPostFactory.BODY_CARD.equals(json.get("body_type").getAsString())) {
            return GSON.fromJson(json, ChatPostFactory.class);
        }
        if (json != null && json.has("body_type") && VoiceMessage.BODY_VOICE.equals(json.get("body_type").getAsString())) {
            return GSON.fromJson(json, VoiceMessage.class);
        }
        if (json != null && json.has("body_type") && RedEnvelopeChatMessage.BODY_RED_ENVELOPE.equals(json.get("body_type").getAsString())) {
            return GSON.fromJson(json, RedEnvelopeChatMessage.class);
        }
        if (json != null && json.has("body_type") && TemplateMessage.BODY_TEMPLATE.equals(json.get("body_type").getAsString())) {
            return GSON.fromJson(json, TemplateMessage.class);
        }
        // Unlike the other branches, this one may start user fetches, and its message comes from
        // RedEnvelopeChatNotifier rather than straight from the JSON.
        if (json != null && json.has("body_type") && ChatRedEnvelopePostMessage.BODY_RED_ENVELOPE_GRABBED.equals(json.get("body_type").getAsString())) {
            // The notice that a red envelope was grabbed, worded for the login user.
            ChatRedEnvelopePostMessage notice = GSON.fromJson(json, ChatRedEnvelopePostMessage.class);
            fetchUnknownUsers(notice);
            // Whatever message the notifier returns is what the list or the callback receives.
            return RedEnvelopeChatNotifier.sendRedEnvelopeMessage(AtworkApplication.appContext, notice, false);
        }
        if (json != null && json.has("body_type") && MicroVideoChatMessage.BODY_MICRO_VIDEO.equals(json.get("body_type").getAsString())) {
            return GSON.fromJson(json, MicroVideoChatMessage.class);
        }
        if (json != null && json.has("body_type") && ChatCommand.BODY_IMAGE.equals(json.get("body_type").getAsString())) {
            return GSON.fromJson(json, ChatCommand.class);
        }
        return null;
    }

    /**
     * A grab notice names the giver and the grabber: ones the device has not met are fetched, and
     * the chat then reads its session again to name them.
     */
    private static void fetchUnknownUsers(ChatRedEnvelopePostMessage notice) {
        // The giver (from) and the grabber (mOperatorId) are each checked, and null ids are
        // skipped.
        List<String> unknown = new ArrayList<>();
        for (String userId : Arrays.asList(notice.from, notice.mOperatorId)) {
            // This runs on the main thread, because toMessage is called from the result mapping in
            // onPostExecute; a null answer marks the user as unknown.
            if (userId != null && UserManager.getInstance().queryUserSync(null, userId, null) == null) {
                unknown.add(userId);
            }
        }
        if (!unknown.isEmpty()) {
            UserManager.getInstance().queryUsers(AtworkApplication.appContext, unknown, users -> {
                // The broadcast goes out only when at least one user came back, with notice.to as
                // the session id.
                if (!users.isEmpty()) {
                    LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(
                            new Intent(ChatMessageCenter.ACTION_NEW_MESSAGE).putExtra(ChatMessageCenter.DATA_SESSION_ID, notice.to));
                }
            });
        }
    }
}
