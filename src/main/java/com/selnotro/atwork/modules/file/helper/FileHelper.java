package com.selnotro.atwork.modules.file.helper;

import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;

/**
 * The file transfer chat: the login user's chat with their own devices, which is a one-to-one
 * session with the login user.
 */
public class FileHelper {

    /**
     * One shared instance; it holds no state.
     */
    public static final FileHelper INSTANCE = new FileHelper();

    /** Binds the file transfer session's icon and title and answers true; false for any other session. */
    public boolean tryBindSession(ImageView imageView, TextView nameView, Session session) {
        // Only a one-to-one session whose peer is the login user is the file transfer; group and
        // other sessions fall through.
        if (!SessionType.User.equals(session.type)
                || !session.identifier.equals(AtworkApplication.getLoginUserId(AtworkApplication.appContext))) {
            return false;
        }
        imageView.setImageResource(R.mipmap.icon_file_transfer);
        nameView.setText(R.string.file_transfer);
        return true;
    }

    /** Whether the item is the login user, that is the file transfer. */
    public boolean isFileTransfer(ShowListItem item) {
        // A null item is never the file transfer.
        return item != null && User.isCurrentUser(AtworkApplication.appContext, item.getId());
    }

    /** The user whom the file transfer chats with: the login user. */
    public void getFileTransferUser(UserApi.UserCallback callback) {
        AtworkApplication.getLoginUser(callback);
    }

    /** Binds the file transfer's icon and title when the user is the login user and answers true; false for any other user. */
    public boolean handleFileTransferUser(ImageView imageView, TextView nameView, User user) {
        if (!isFileTransfer(user)) {
            return false;
        }
        // Clears any tint left on the view, so the icon shows in its own colours.
        imageView.clearColorFilter();
        imageView.setImageResource(R.mipmap.icon_file_transfer);
        nameView.setText(R.string.file_transfer);
        return true;
    }

    /** Gets the search's id and the devices found; null when the login user could not be had. */
    public interface DeviceSearchListener {
        /**
         * devices is null on failure and an empty array when nothing matched.
         */
        void onResult(String searchId, User[] devices);
    }

    /** The file transfer (the login user's own device) when its name contains the keyword. */
    public void search(String searchId, String keyword, DeviceSearchListener listener) {
        getFileTransferUser(new UserApi.UserCallback() {
            @Override
            public void onSuccess(User user) {
                // The keyword is matched against the localised file transfer title, ignoring case;
                // an empty keyword always finds it.
                boolean found = AtworkApplication.appContext.getString(R.string.file_transfer).toLowerCase().contains(keyword.toLowerCase());
                // Tapped, the file transfer opens its chat, as in the contacts tab.
                user.mCanChat = true;
                // searchId is handed back so the caller can match the answer to its search.
                listener.onResult(searchId, found ? new User[]{user} : new User[0]);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.onResult(searchId, null);
            }
        });
    }
}
