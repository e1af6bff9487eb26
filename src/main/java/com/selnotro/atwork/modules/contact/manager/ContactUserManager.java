package com.selnotro.atwork.modules.contact.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.foreverht.db.service.repository.UserDbManager;
import com.foreverht.threadpool.ExecutorHolder;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.manager.OrganizationManager;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.manager.callback.ResultCallback;
import com.selnotro.atwork.modules.contact.info.ContactFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The login user's favourite contacts that the contacts tab shows, in memory. The stored copy is
 * in UserDbManager; syncContacts refreshes it from the server.
 */
public class ContactUserManager {

    /**
     * One instance per process, made when the class loads.
     */
    private static final ContactUserManager INSTANCE = new ContactUserManager();

    private final Vector<User> mUsers = new Vector<>();

    /** The application and the login user that syncContactsOnce last synced for. */
    private Context mSyncedContext;

    private String mSyncedUserId;

    public static ContactUserManager getInstance() {
        return INSTANCE;
    }

    /**
     * The live list, not a copy: changes through it show to every caller.
     */
    public Vector<User> getUsers() {
        return mUsers;
    }

    public void clear() {
        mUsers.clear();
    }

    /**
     * A null list is ignored. Unlike addContact, duplicates are not checked here.
     */
    public void addUsers(List<User> users) {
        if (users != null) {
            mUsers.addAll(users);
        }
    }

    /** Whether the user is among the favourite contacts. */
    public boolean containsKey(String userId) {
        return indexOf(userId) >= 0;
    }

    /**
     * Adds at most one entry per user id.
     */
    public void addContact(User user) {
        if (!containsKey(user.mUserId)) {
            mUsers.add(user);
        }
    }

    public void removeContact(User user) {
        // Matching is by user id, not by object, and only the first match is removed.
        int index = indexOf(user.mUserId);
        if (index >= 0) {
            mUsers.remove(index);
        }
    }

    /** Asks the server which of the contacts are online; the callback gets the contacts. */
    public void checkOnlineStatus(Context context, ResultCallback<List<User>> callback) {
        // A snapshot: the callback gets the contacts as they were when asked, whatever changes
        // meanwhile.
        List<User> users = new ArrayList<>(mUsers);
        UserManager.getInstance().queryUsers(context, User.toUserIdList(users), fetched -> callback.onResult(users));
    }

    /**
     * Syncs the contacts (syncContacts) once for each login, and again in a new application
     * (a new process).
     */
    public void syncContactsOnce(Context context) {
        // The application context is compared by identity. A new process makes a new one, so it
        // syncs again even for the same user.
        Context appContext = context.getApplicationContext();
        String userId = AtworkApplication.getLoginUserId(appContext);
        // With nobody logged in, nothing is remembered, so the first call after login still syncs.
        if (userId == null || (appContext == mSyncedContext && userId.equals(mSyncedUserId))) {
            return;
        }
        // Remembered before the sync finishes, so a failed sync is not retried here for the same
        // login and process.
        mSyncedContext = appContext;
        mSyncedUserId = userId;
        syncContacts(appContext);
    }

    /**
     * Replaces the stored favourite contacts and organisations with the server's and tells the
     * contacts tab; a failed request keeps the stored ones.
     */
    public void syncContacts(Context context) {
        // The organisation sync runs alongside the contact sync, independently. Its failure is
        // silent, and the stored organisations stay.
        OrganizationManager.getInstance().syncOrganizations(context, null, new OrganizationManager.OrgCallback() {
            @Override
            public void onResult(OrganizationManager.OrgResult orgResult) {
                ContactFragment.sendRefreshOrganization(context);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
            }
        });
        // The owner is read when the sync starts. The server's list is stored for that user even
        // if the login changes before the answer.
        String ownerId = AtworkApplication.getLoginUserId(context);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                List<User> users = UserApi.getInstance().queryFavoritesSync(context);
                // A null answer means the request failed, and the stored contacts are left as they
                // are.
                if (users == null || ownerId == null) {
                    return false;
                }
                UserDbManager.getInstance().replaceContacts(ownerId, users);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean synced) {
                // The contacts tab is told only when new contacts were actually stored.
                if (synced) {
                    ContactFragment.sendContactDataChanged(context);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    private int indexOf(String userId) {
        for (int i = 0; i < mUsers.size(); i++) {
            if (mUsers.get(i).mUserId.equals(userId)) {
                return i;
            }
        }
        return -1;
    }
}
