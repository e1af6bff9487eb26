/*
 * Sends a message after an 800 ms delay, retries failed sends, and reports each stage through
 * SendCallback. Each send call stores a fresh random token in the static currentToken. A task
 * proceeds only while its token is still current, so a newer send call stops any older task. The
 * task keeps the generated token as messageToken and the caller's messageToken argument as
 * messageId.
 */
package com.selnotro.atwork.modules.chat.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import com.selnotro.atwork.api.sdk.message.MessageApi;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.CardPost;

import java.util.UUID;

public class MessageSendHelper {

    public static String currentToken;

    public static void send(final Context context, String messageToken, final SendCallback callback) {
        if (callback == null || ChatSettings.isDisabled()) {
            return;
        }

        currentToken = UUID.randomUUID().toString();

        callback.onPrepared();

        // new Handler() binds to the calling thread's Looper, so send must be called on a thread
        // that has one.
        new Handler().postDelayed(new SendTask(context, currentToken, messageToken, callback), 800);
    }

    private static class SendTask implements Runnable {

        private Context mContext;

        private String messageToken;

        private String messageId;

        private int retryCount = 0;

        private SendCallback callback;

        public SendTask(Context mContext, String messageToken, String messageId, SendCallback callback) {
            this.mContext = mContext;
            this.messageToken = messageToken;
            this.messageId = messageId;
            this.callback = callback;
            retryCount = 0;
        }

        @SuppressLint("StaticFieldLeak")
        @Override
        public void run() {
            attemptSend();
        }

        /**
         * After 2 seconds, returns the callback to the prepared state if the token is still current.
         */
        private void scheduleTokenCheck(final String token) {
            new Handler().postDelayed(() -> {
                if (currentToken != null && currentToken.equals(token)) {
                    callback.onPrepared();
                    retryCount = 0;
                }
            }, 2000);
        }

        private void attemptSend() {
            // Rechecked on every retry: a newer send call, or a message that is no longer pending,
            // ends the chain without any callback.
            if (null != currentToken && currentToken.equals(messageToken) && PendingMessageManager.getInstance().isPending(messageId)) {

                callback.onSending();

                MessageApi.send(mContext, messageId, new MessageApi.SendListener() {
                    @Override
                    public void onSuccess(CardPost message) {
                        callback.onSendSuccess(message);
                        retryCount = 0;
                    }

                    @Override
                    public void onFail(int errorCode, String errorMessage) {
                        // Allows three retries, so at most four MessageApi.send calls: failures at
                        // counts 0, 1 and 2 retry, and the failure at count 3 reports
                        // onSendFailed.
                        if (retryCount < 3) {
                            retryCount++;

                            attemptSend();
                        } else {
                            callback.onSendFailed();
                            scheduleTokenCheck(messageToken);
                        }
                    }
                });

            }
        }

    }

    public interface SendCallback {

        void onPrepared();

        void onSending();

        void onSendSuccess(CardPost message);

        void onSendFailed();
    }
}
