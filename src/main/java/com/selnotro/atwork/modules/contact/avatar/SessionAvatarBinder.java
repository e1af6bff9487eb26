/*
 * Fills an avatar ImageView and a name TextView for a chat session or for a contact list item. For
 * a user session it reuses a cached User when there is one; otherwise it queries the user on a
 * background executor and binds the result only if the view's tag still matches, so a recycled
 * view shows only its latest binding. Meeting sessions and other session types are handed to their
 * own avatar helpers. The item overload marks users who are not activated with a name suffix and a
 * fixed avatar and, on request, greys out offline users.
 */
package com.selnotro.atwork.modules.contact.avatar;

import android.annotation.SuppressLint;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import com.foreverht.threadpool.ExecutorHolder;
import com.foreverht.cache.UserCache;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.infrastructure.settings.AccountSettings;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.file.helper.FileHelper;
import com.selnotro.atwork.modules.meeting.helper.MeetingAvatarHelper;
import com.selnotro.atwork.utils.KeyboardUtils;
import com.selnotro.atwork.utils.AvatarLoader;

import java.util.UUID;

public class SessionAvatarBinder {

    /**
     * the anonymous AsyncTask below captures the image and name views until it finishes, which is
     * what the lint suppression covers
     */
    @SuppressLint("StaticFieldLeak")
    public static void bind(final ImageView imageView, final TextView nameView, final Session session, final boolean circle) {
        // any earlier pending lookup for this view is made stale by this new binding
        imageView.setTag(null);
        // when FileHelper reports that it handled the session, nothing below runs for this view
        if (FileHelper.INSTANCE.tryBindSession(imageView, nameView, session)) {
            return;
        }

        if (SessionType.User.equals(session.type)) {
            // a cache hit binds at once, with the online check turned off
            User user = UserCache.getInstance().getUser(session.identifier);


            if (null != user) {
                SessionAvatarBinder.bind(imageView, nameView, user, circle, false);
            }

            else {
                // the tag guards against a recycled view showing a stale result
                final String tag = UUID.randomUUID().toString();
                imageView.setTag(tag);

                // the lookup runs on the shared executor from ExecutorHolder rather than on
                // AsyncTask's default one
                new AsyncTask<Void, Void, User>() {
                    @Override
                    protected User doInBackground(Void... params) {
                        return loadUser(params);
                    }

                    @Override
                    protected void onPostExecute(User user) {
                        showUser(user);
                    }

                    // queries by the session's identifier and domain id; the result may be null
                    protected User loadUser(Void... params) {
                        return UserManager.getInstance().queryUserSync(AtworkApplication.appContext, session.identifier, session.mDomainId);
                    }

                    protected void showUser(User user) {
                        // a null or different tag means bind was called again for this view after
                        // this task started, so this late result is dropped
                        if (null == imageView.getTag() || !tag.equals(imageView.getTag().toString())) {
                            return;
                        }


                        if (null != user) {
                            SessionAvatarBinder.bind(imageView, nameView, user, circle, false);

                        } else {
                            // when no user is found only a default background is set, and the name
                            // view is left as it was
                            imageView.setBackgroundResource(R.mipmap.default_photo);
                        }

                    }
                }.executeOnExecutor(ExecutorHolder.getExecutor());
            }
        }

        else if(session.isMeeting()) {
            MeetingAvatarHelper.setMeetingAvatar(session, imageView);
            nameView.setText(KeyboardUtils.getSessionTitle(session));
        }

        else {
            AvatarLoader.loadSessionAvatar(imageView, session, circle, true);
            nameView.setText(KeyboardUtils.getSessionTitle(session));
        }



    }

    /**
     * Binds a user-like list item: it prefers an Employee's display name and falls back to the
     * item title when that name is empty, then picks the avatar, the colour filter and the name
     * suffix from the activation and online state.
     */
    public static void bind(final ImageView imageView, final TextView nameView, final ShowListItem item, final boolean circle, final boolean checkOnline) {
        String displayName = null;
        if (item instanceof Employee) {
            displayName = ((Employee) item).mDisplayName;
        }

        if (StringUtils.isEmpty(displayName)) {
            displayName = item.getTitle();
        }

        //查看状态是否未激活
        String currentUserId = AccountManager.getInstance().getLoginUserId(AtworkApplication.appContext);

        // a new matrix is the identity; reset() keeps it the identity, while setSaturation(0)
        // turns it into a greyscale filter
        ColorMatrix cm = new ColorMatrix();

        //未激活的用户 直接展示这个,不需要执行下方的二次判断
        if (!User.isActivated(item.getStatus()) && !currentUserId.equals(item.getId())) {
            final String aSName = AtworkApplication.appContext.getString(R.string.tip_not_initialize);
            displayName = displayName + aSName;
            cm.reset();
            imageView.setColorFilter(new ColorMatrixColorFilter(cm));
            imageView.setImageResource(R.mipmap.avatar_not_initialize);

        } else {
            // when checkOnline is false the view's existing colour filter is not touched
            if (checkOnline) {
                // an offline user gets the not-online suffix and greyscale only while online
                // status display is enabled in account settings; otherwise the filter is reset to
                // normal colour
                if (AccountSettings.getInstance().isOnlineStatusEnabled() && !UserManager.getInstance().isOnline(item.getId())) { //如果设置开启在线状态且用户不在线，这里检查是否需要置灰
                    final String aSName = AtworkApplication.appContext.getString(R.string.tip_not_online);
                    displayName = displayName + aSName;
                    cm.setSaturation(0);
                } else {
                    cm.reset();
                }
                imageView.setColorFilter(new ColorMatrixColorFilter(cm));
            }

            final String avatarMediaId = item.getAvatar();
            // with no avatar media id the avatar is looked up by user id and domain instead
            if (StringUtils.isEmpty(avatarMediaId)) {
                AvatarLoader.loadUserAvatar(imageView, item.getId(), item.getDomainId(), circle, true);

            } else {
                AvatarLoader.loadAvatar(avatarMediaId, imageView, circle, true);
            }

        }


        // nameView may be null here, in which case only the avatar is bound
        if (null != nameView) {
            nameView.setText(displayName);
        }


    }

}
