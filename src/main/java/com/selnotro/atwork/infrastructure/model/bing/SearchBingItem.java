package com.selnotro.atwork.infrastructure.model.bing;

import android.os.Parcel;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMessage;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.modules.bing.model.BingItem;

/**
 * A bing found by the search: its text as the title, its sender and time.
 */
public class SearchBingItem implements ShowListItem {

    public BingItem mBing;

    /** The message that carried the bing. */
    public BingMessage mBingMessage;

    /** The reply that the search found the bing by, else null. */
    public ChatMessage mChatMessage;

    /**
     * The bing must not be null. Its source message is copied into mBingMessage once, here.
     */
    public SearchBingItem(BingItem bing) {
        mBing = bing;
        mBingMessage = bing.sourceMessage;
    }

    public String getBingId() {
        return mBing.mBingId;
    }

    public long getTime() {
        return mBing.deliveryTime;
    }

    /** The sender's name as stored on this device; the sender's id when unknown. */
    public String getSenderName() {
        // Falls back to the raw id when the user is not stored on the device, so an unknown sender
        // still gets a label.
        User user = UserManager.getInstance().getUserById(mBing.fromUserId);
        return user == null ? mBing.fromUserId : user.getShowName();
    }

    /** The sender, whose avatar and name the row shows. */
    @Override
    public String getId() {
        return mBing.fromUserId;
    }

    @Override
    public String getTitle() {
        return mBing.mContent;
    }

    @Override
    public String getAvatar() {
        return null;
    }

    @Override
    public String getDomainId() {
        return mBing.fromDomain;
    }

    @Override
    public Object getStatus() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the bing goes into the parcel, as a Serializable; mBingMessage and mChatMessage are not
     * written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(mBing);
    }
}
