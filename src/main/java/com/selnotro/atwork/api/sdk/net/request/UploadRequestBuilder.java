package com.selnotro.atwork.api.sdk.net.request;

/**
 * An upload of a file on the device to the server's media store, for the message (delivery id)
 * it belongs to.
 */
public class UploadRequestBuilder {

    public String scene;
    /**
     * The key for the upload's listener and its cancel mark; two uploads under one id share both.
     */
    public String deliveryId;
    public String filePath;
    public boolean autoStart;
    /** Whether the file is deleted once it is up. */
    public boolean needDeleteFile;

    /**
     * Strings start null and flags false; MediaUploader.upload makes a File of filePath, so it
     * must be set first.
     */
    public static UploadRequestBuilder newBuilder() {
        return new UploadRequestBuilder();
    }

    public UploadRequestBuilder setScene(String scene) {
        this.scene = scene;
        return this;
    }

    public UploadRequestBuilder setDeliveryId(String deliveryId) {
        this.deliveryId = deliveryId;
        return this;
    }

    public UploadRequestBuilder setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public UploadRequestBuilder setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
        return this;
    }

    public UploadRequestBuilder setNeedDeleteFile(boolean needDeleteFile) {
        this.needDeleteFile = needDeleteFile;
        return this;
    }
}
