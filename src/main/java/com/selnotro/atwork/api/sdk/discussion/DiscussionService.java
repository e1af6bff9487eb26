package com.selnotro.atwork.api.sdk.discussion;

import android.content.Context;

import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.discussion.responseJson.ReadReceiptResponseJson;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The receipts of a message in a discussion (a bing counts as read once confirmed) on the API
 * server.
 */
public class DiscussionService {

    private static final DiscussionService INSTANCE = new DiscussionService();

    public interface ReceiptsCallback {
        void onReceipts(List<ReadReceiptResponseJson.Receipt> receipts);
    }

    public static DiscussionService getInstance() {
        return INSTANCE;
    }

    /** The receivers who read the message (type "Read") or have not ("Unread"); none on failure. */
    public void queryReceipts(Context context, String type, String messageId, ReceiptsCallback callback) {
        // The type goes into the query unencoded, so it must be a plain word such as "Read" or
        // "Unread". The trailing "&" lets withToken append the token.
        String path = HttpClient.withToken(context, "v1/receipts?msg_id=" + HttpClient.encode(messageId) + "&type=" + type + "&");
        HttpClient.request(() -> HttpClient.get(path, ReadReceiptResponseJson.class),
                response -> ((ReadReceiptResponseJson) response.resultModel).receipts, new ApiCallback<List<ReadReceiptResponseJson.Receipt>>() {
                    @Override
                    public void onSuccess(List<ReadReceiptResponseJson.Receipt> receipts) {
                        callback.onReceipts(receipts);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // A failure is reported to ErrorHandler and then answered as an empty
                        // list. Callers cannot tell it from a message nobody has receipts for.
                        ErrorHandler.handleError(errorCode, errorMsg);
                        callback.onReceipts(new ArrayList<>());
                    }
                });
    }
}
