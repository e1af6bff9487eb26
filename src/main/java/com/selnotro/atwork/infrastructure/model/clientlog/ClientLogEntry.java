/*
 * Holds one client log record with its Gson field names and builds it through a fluent Builder.
 * The private constructor copies each builder field into the entry. Callers chain setters on
 * builder() and finish with build(), and the entry's public fields can still be changed
 * afterwards. Equality and hashing rest only on mId, so two entries with the same id match
 * whatever their other fields hold.
 */
package com.selnotro.atwork.infrastructure.model.clientlog;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ClientLogEntry {

    /**
     * The only basis of equals and hashCode, so it must be non-null before an entry is compared or
     * put into a hash-based collection.
     */
    @SerializedName("id")
    public String mId;

    @SerializedName("keyTag")
    public String keyTag;


    @SerializedName("upload")
    public boolean upload;

    @SerializedName("day")
    public String day;



    @Expose
    @SerializedName("type")
    public LogType type;

    @Expose
    @SerializedName("status")
    public LogStatus status;

    @Expose
    @SerializedName("platform")
    public ClientPlatform platform;

    @Expose
    @SerializedName("client_name")
    public String clientName;

    @Expose
    @SerializedName("client_id")
    public String clientId;

    @Expose
    @SerializedName("client_domain_id")
    public String clientDomainId;

    @Expose
    @SerializedName("client_org_code")
    public String clientOrgCode;

    @Expose
    @SerializedName("product_version")
    public String productVersion;

    @Expose
    @SerializedName("system_version")
    public String systemVersion;


    @Expose
    @SerializedName("system_model")
    public String systemModel;

    @Expose
    @SerializedName("bundle")
    public String bundle;

    @Expose
    @SerializedName("release")
    public String release;

    @Expose
    @SerializedName("build_no")
    public String buildNo;

    @Expose
    @SerializedName("ip")
    public String ip;


    /**
     * -1 marks a time that was never set. The builder also starts at -1, so an entry built without
     * setBeginTime or setEndTime keeps -1.
     */
    @Expose
    @SerializedName("begin")
    public long beginTime = -1;

    @Expose
    @SerializedName("end")
    public long endTime = -1;

    @Expose
    @SerializedName("intro")
    public String intro;


    /**
     * Private, so in the shown code build() is the only way to create an entry. upload and day are
     * copied, but the builder has no setter for them, so a built entry holds false and null until
     * those public fields are assigned directly.
     */
    private ClientLogEntry(Builder builder) {
        mId = builder.mId;
        this.type = builder.type;
        this.status = builder.status;
        this.platform = builder.platform;
        this.clientName = builder.clientName;
        this.clientId = builder.clientId;
        this.clientDomainId = builder.clientDomainId;
        this.clientOrgCode = builder.clientOrgCode;
        this.productVersion = builder.productVersion;
        this.systemVersion = builder.systemVersion;
        this.systemModel = builder.systemModel;
        this.bundle = builder.bundle;
        this.release = builder.release;
        this.buildNo = builder.buildNo;
        this.ip = builder.ip;
        this.beginTime = builder.beginTime;
        this.endTime = builder.endTime;
        this.intro = builder.intro;
        this.keyTag = builder.keyTag;
        this.upload = builder.upload;
        this.day = builder.day;

    }

    @Override
    public boolean equals(Object obj) {
        // A same-reference check returns early, before the class check and the mId comparison.
        if (this == obj) {
            return true;
        }

        // Uses a getClass comparison rather than instanceof, so an instance of a subclass never
        // equals a ClientLogEntry.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        ClientLogEntry entry = (ClientLogEntry) obj;

        // Throws NullPointerException when this entry's mId is null; a null mId on the other entry
        // just gives false.
        return mId.equals(entry.mId);

    }

    @Override
    public int hashCode() {
        // Matches equals, because equal ids give equal hashes; a null mId throws here.
        return mId.hashCode();
    }

    public static Builder builder() {
        return new Builder();
    }


    /**
     * Mirrors the entry's fields with the same defaults. Each setter returns this so calls can be
     * chained, and a second call to the same setter overwrites the first value.
     */
    public static final class Builder {
        private String mId;

        private String keyTag;

        private boolean upload;

        private String day;

        private LogType type;
        private LogStatus status;
        private ClientPlatform platform;
        private String clientName;
        private String clientId;
        private String clientDomainId;
        private String clientOrgCode;
        private String productVersion;
        private String systemVersion;
        private String systemModel;
        private String bundle;
        private String release;
        private String buildNo;
        private String ip;

        private long beginTime = -1;
        private long endTime = -1;

        private String intro;

        private Builder() {
        }


        public Builder setMId(String val) {
            mId = val;
            return this;
        }


        public Builder setKeyTag(String val){
            keyTag = val;
            return this;
        }


        public Builder setType(LogType val) {
            type = val;
            return this;
        }

        public Builder setStatus(LogStatus val) {
            status = val;
            return this;
        }

        public Builder setPlatform(ClientPlatform val) {
            platform = val;
            return this;
        }

        public Builder setClientName(String val) {
            clientName = val;
            return this;
        }

        public Builder setClientId(String val) {
            clientId = val;
            return this;
        }

        public Builder setClientDomainId(String val) {
            clientDomainId = val;
            return this;
        }

        public Builder setClientOrgCode(String val) {
            clientOrgCode = val;
            return this;
        }

        public Builder setProductVersion(String val) {
            productVersion = val;
            return this;
        }

        public Builder setSystemVersion(String val) {
            systemVersion = val;
            return this;
        }

        public Builder setSystemModel(String val) {
            systemModel = val;
            return this;
        }

        public Builder setBundle(String val) {
            bundle = val;
            return this;
        }

        public Builder setRelease(String val) {
            release = val;
            return this;
        }

        public Builder setBuildNo(String val) {
            buildNo = val;
            return this;
        }

        public Builder setIp(String val) {
            ip = val;
            return this;
        }


        /**
         * Example: setBeginTime(1000) with no setEndTime call gives beginTime 1000 and endTime -1
         * after build().
         */
        public Builder setBeginTime(long beginTime) {
            this.beginTime = beginTime;
            return this;
        }

        public Builder setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public Builder setIntro(String intro) {
            this.intro = intro;
            return this;
        }

        /**
         * Can be called more than once, and each call returns a new entry holding the builder's
         * values at that moment.
         */
        public ClientLogEntry build() {
            return new ClientLogEntry(this);
        }
    }


}
