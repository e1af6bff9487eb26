package com.selnotro.atwork.infrastructure.newmessage.post.undo;

import android.content.Context;

import com.selnotro.atwork.infrastructure.newmessage.BaseMessage;

import java.util.UUID;

/**
 * Asks the server to take back one of the login user's replies to a bing.
 */
public class DeleteReplyRequest extends BaseMessage {

    public String mBingId;

    public String mDomainId;

    /** The reply's message id. */
    public String mReplyId;

    /**
     * The context goes unused. Only a random delivery id is stamped: no sender and no time.
     */
    public static DeleteReplyRequest create(Context context, String bingId, String domainId, String replyId) {
        DeleteReplyRequest request = new DeleteReplyRequest();
        request.deliveryId = UUID.randomUUID().toString();
        request.mBingId = bingId;
        request.mDomainId = domainId;
        request.mReplyId = replyId;
        return request;
    }
}
