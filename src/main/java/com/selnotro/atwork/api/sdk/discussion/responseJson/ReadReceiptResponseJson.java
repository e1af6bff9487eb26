package com.selnotro.atwork.api.sdk.discussion.responseJson;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's receipts of a message: who (to) read it, or has not, and when.
 */
public class ReadReceiptResponseJson {

    /**
     * Gson keeps this initializer when the answer has no "receipts" key, because the class has a
     * no-argument constructor.
     */
    @SerializedName("receipts")
    public List<Receipt> receipts = new ArrayList<>();

    public static class Receipt {

        /**
         * The receiver's id.
         */
        @SerializedName("to")
        public String to;

        @SerializedName("time")
        public long receiptTime;
    }
}
