package com.selnotro.atwork.api.sdk.app.model;

import com.google.gson.annotations.SerializedName;

/**
 * What a light app's tile shows over its icon: nothing, a dot, a number or an icon.
 */
public class LightNoticeData {

    public static final String TYPE_NOTHING = "nothing";
    public static final String TYPE_DOT = "dot";
    public static final String TYPE_NUM = "num";
    public static final String TYPE_ICON = "icon";

    @SerializedName("app_id")
    public String mAppId;

    @SerializedName("org_code")
    public String mOrgId;

    @SerializedName("type")
    public String mType;

    /**
     * This starts as an empty Content, so content is non-null when the key is missing, and its num
     * is then null.
     */
    @SerializedName("content")
    public Content content = new Content();

    /** The notice's value; num is the number as text. */
    public static class Content {

        @SerializedName("num")
        public String num;
    }

    public boolean isNothing() {
        // A missing type counts as nothing. The other checks need an exact match, so an unknown
        // type matches none of the four.
        return mType == null || TYPE_NOTHING.equals(mType);
    }

    public boolean isDot() {
        return TYPE_DOT.equals(mType);
    }

    public boolean isNum() {
        return TYPE_NUM.equals(mType);
    }

    public boolean isIcon() {
        return TYPE_ICON.equals(mType);
    }
}
