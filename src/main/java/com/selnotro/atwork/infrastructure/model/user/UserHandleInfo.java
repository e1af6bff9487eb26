/*
 * Holds a user handle that Gson fills from user_id, domain_id, name and avatar. It shows in lists
 * through ShowListItem and passes between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel must keep the same order of the four strings. Static helpers pick
 * the login user from a list of handles, or collect their ids.
 */
package com.selnotro.atwork.infrastructure.model.user;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.ShowListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The handle of a user that calls and pickers pass around: who it is and how to show them.
 */
public class UserHandleInfo implements ShowListItem, Parcelable {

    @SerializedName("user_id")
    public String mUserId;

    @SerializedName("domain_id")
    public String mDomainId;

    @SerializedName("name")
    public String mShowName;

    @SerializedName("avatar")
    public String mAvatar;

    public UserHandleInfo() {
    }

    /**
     * Reads the strings in the order writeToParcel writes them; a different order on either side
     * would swap the fields on arrival.
     */
    protected UserHandleInfo(Parcel in) {
        mUserId = in.readString();
        mDomainId = in.readString();
        mShowName = in.readString();
        mAvatar = in.readString();
    }

    @Override
    public String getId() {
        return mUserId;
    }

    @Override
    public String getTitle() {
        return mShowName;
    }

    @Override
    public String getAvatar() {
        return mAvatar;
    }

    @Override
    public String getDomainId() {
        return mDomainId;
    }

    @Override
    public Object getStatus() {
        // A plain handle has no status; VoipMeetingMember overrides this with its UserStatus.
        return null;
    }

    /** The login user among the handles, or null when they are not among them. */
    public static UserHandleInfo findLoginUser(Context context, List<? extends UserHandleInfo> handleInfos) {
        // A null list gives null. The first handle that User.isCurrentUser accepts is returned, so
        // any later match is ignored.
        if (handleInfos != null) {
            for (UserHandleInfo handleInfo : handleInfos) {
                if (User.isCurrentUser(context, handleInfo.mUserId)) {
                    return handleInfo;
                }
            }
        }
        return null;
    }

    /**
     * The list must not be null. The ids keep the list's order, with null ids and duplicates kept.
     */
    public static List<String> toUserIdList(List<? extends UserHandleInfo> handleInfos) {
        List<String> userIds = new ArrayList<>();
        for (UserHandleInfo handleInfo : handleInfos) {
            userIds.add(handleInfo.mUserId);
        }
        return userIds;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUserId);
        dest.writeString(mDomainId);
        dest.writeString(mShowName);
        dest.writeString(mAvatar);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Unparceling always builds a plain UserHandleInfo from the four strings.
     */
    public static final Creator<UserHandleInfo> CREATOR = new Creator<UserHandleInfo>() {
        @Override
        public UserHandleInfo createFromParcel(Parcel in) {
            return new UserHandleInfo(in);
        }

        @Override
        public UserHandleInfo[] newArray(int size) {
            return new UserHandleInfo[size];
        }
    };
}
