// Stand-in for the Tang conference SDK's conference engine (a media engine, not rebuilt here); no registry serves it.
package com.tang.gnettangsdk;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One client's connection to a conference, with no media: clients in this process that join the
 * same conference key meet in one room, see each other as users, and are told through their sink
 * of joins, leaves, audio and video status changes. Phone lines that a client dials join as users
 * of type 1 (or carry an app user's audio), connected at once. Video calls only answer (no camera
 * picture is drawn) and nobody shares a desktop here.
 * Events are posted to the main thread, and none reaches the sink after release().
 */
public class CGNetTangConference {

    private static final String PROPERTY_VIDEO_SHARE_STATUS = "videoShareStatus";

    /** The users in each conference, and the clients connected to it, by conference key. */
    private static final Map<String, Room> sRooms = new HashMap<>();

    private static long sNextUserId = 1;

    private final IGNetTangConferenceSink mSink;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private Room mRoom;

    private IGNetTangUser mSelf;

    /** The phone lines this client dialled that joined as users of their own. */
    private final List<IGNetTangUser> mPhoneUsers = new ArrayList<>();

    private volatile boolean mReleased;

    private boolean mLoudSpeaker;

    private static class Room {
        final String key;
        final List<CGNetTangConference> clients = new ArrayList<>();
        final List<IGNetTangUser> users = new ArrayList<>();

        Room(String key) {
            this.key = key;
        }
    }

    public CGNetTangConference(IGNetTangConferenceSink sink) {
        mSink = sink;
    }

    // Conference

    /** Joins as an app user named userName. Returns 0, or -1 when already joined or released. */
    public int joinConf(String confKey, String userName) {
        String key = confKey == null ? "" : confKey;
        synchronized (sRooms) {
            if (mReleased || mRoom != null) {
                return -1;
            }
            Room room = sRooms.get(key);
            if (room == null) {
                room = new Room(key);
                sRooms.put(key, room);
            }
            mRoom = room;
            mSelf = new IGNetTangUser(sNextUserId++, userName, IGNetTangUser.USER_TYPE_APP, 1);
            List<IGNetTangUser> present = new ArrayList<>(room.users);
            room.users.add(mSelf);
            room.clients.add(this);

            final IGNetTangUser self = mSelf;
            post(() -> mSink.onConfJoined(TANG_JOINCONF_STATUS.JOINCONFSTATUS_SUCCEEDED));
            for (IGNetTangUser user : present) {
                post(() -> mSink.onUserAdded(user));
            }
            post(() -> mSink.onUserAdded(self));
            post(() -> mSink.onAudioDataReady(true));
            for (CGNetTangConference other : room.clients) {
                if (other != this) {
                    other.post(() -> other.mSink.onUserAdded(self));
                }
            }
        }
        return 0;
    }

    /** Leaves the conference, which goes on for the others. */
    public int leaveConf() {
        synchronized (sRooms) {
            if (mRoom == null) {
                return -1;
            }
            leaveRoom();
            post(() -> mSink.onConfLeft(TANG_LEFTCONF_REASON.LEFTCONFREASON_SELFLEFT));
        }
        return 0;
    }

    /** Ends the conference for every client in it. */
    public int endConf() {
        synchronized (sRooms) {
            if (mRoom == null) {
                return -1;
            }
            Room room = mRoom;
            for (CGNetTangConference client : new ArrayList<>(room.clients)) {
                client.mRoom = null;
                client.mPhoneUsers.clear();
                final TANG_LEFTCONF_REASON reason = client == this
                        ? TANG_LEFTCONF_REASON.LEFTCONFREASON_SELFLEFT
                        : TANG_LEFTCONF_REASON.LEFTCONFREASON_CONFENDED;
                client.post(() -> client.mSink.onConfLeft(reason));
            }
            room.clients.clear();
            room.users.clear();
            sRooms.remove(room.key);
        }
        return 0;
    }

    /** Rejoins after a drop. Here the connection never drops, so it succeeds while joined. */
    public int reconnectConf() {
        synchronized (sRooms) {
            if (mRoom == null) {
                return -1;
            }
            post(() -> mSink.onConfJoined(TANG_JOINCONF_STATUS.JOINCONFSTATUS_RECONNECTSUCCEEDED));
        }
        return 0;
    }

    /** Leaves without telling this client, and drops every event still on its way to it. */
    public void release() {
        synchronized (sRooms) {
            if (mRoom != null) {
                leaveRoom();
            }
            mReleased = true;
        }
    }

    public long getUserCount() {
        synchronized (sRooms) {
            return mRoom == null ? 0 : mRoom.users.size();
        }
    }

    public IGNetTangUser getUserAt(int index) {
        synchronized (sRooms) {
            if (mRoom == null || index < 0 || index >= mRoom.users.size()) {
                return null;
            }
            return mRoom.users.get(index);
        }
    }

    public IGNetTangUser getUserByName(String userName) {
        synchronized (sRooms) {
            if (mRoom == null || userName == null) {
                return null;
            }
            for (IGNetTangUser user : mRoom.users) {
                if (userName.equals(user.getUserName())) {
                    return user;
                }
            }
            return null;
        }
    }

    public IGNetTangUser getUserByID(long userId) {
        synchronized (sRooms) {
            return findUser(userId);
        }
    }

    // Audio

    /** "audioDataReady": joined with audio on; "loudSpeakerStatus": the loudspeaker is on. */
    public int getAudioPropertyValue(String key, CGNetTangVariant value) {
        synchronized (sRooms) {
            if ("audioDataReady".equals(key)) {
                value.setBoolVal(mRoom != null && mSelf.getAudioStatus() != 0);
                return 0;
            }
            if ("loudSpeakerStatus".equals(key)) {
                value.setBoolVal(mLoudSpeaker);
                return 0;
            }
            return -1;
        }
    }

    /**
     * Dials each line: a line for a user moves that user's audio to the phone (status 4); a line
     * for user 0 joins as a phone user. An empty number fails with audio error 0.
     */
    public int startCalls(phoneCallNumArray calls, int count) {
        synchronized (sRooms) {
            if (mRoom == null) {
                return -1;
            }
            for (int i = 0; i < count; i++) {
                PhoneCallNum call = calls.getitem(i);
                if (call == null || TextUtils.isEmpty(call.getSPhoneNum())) {
                    post(() -> mSink.onSessionError(new CGNetTangSessionErrorInfo(GNetTangSessionType.TMC_SESSIONTYPE_AUDIO, 0)));
                    continue;
                }
                if (call.getNUserID() != 0) {
                    IGNetTangUser user = findUser(call.getNUserID());
                    if (user != null) {
                        user.setAudioStatus(4);
                        notifyChanged(user);
                    }
                } else {
                    final IGNetTangUser phoneUser = new IGNetTangUser(sNextUserId++, call.getSPhoneNum(), IGNetTangUser.USER_TYPE_PHONE, 4);
                    mRoom.users.add(phoneUser);
                    mPhoneUsers.add(phoneUser);
                    for (CGNetTangConference client : mRoom.clients) {
                        client.post(() -> client.mSink.onUserAdded(phoneUser));
                    }
                }
            }
        }
        return 0;
    }

    /** A phone user is dropped; an app user on the phone loses its audio (status 0). */
    public int hangUpUsers(intArray users, int count) {
        synchronized (sRooms) {
            if (mRoom == null) {
                return -1;
            }
            for (int i = 0; i < count; i++) {
                IGNetTangUser user = findUser(users.getitem(i));
                if (user == null) {
                    continue;
                }
                if (user.getUserType() == IGNetTangUser.USER_TYPE_PHONE) {
                    removeUser(user);
                } else if (user.getAudioStatus() >= 4) {
                    user.setAudioStatus(0);
                    notifyChanged(user);
                }
            }
        }
        return 0;
    }

    public int muteUsers(intArray users, int count) {
        return setMuted(users, count, true);
    }

    public int unmuteUsers(intArray users, int count) {
        return setMuted(users, count, false);
    }

    public int setLoudSpeaker(boolean on) {
        synchronized (sRooms) {
            if (mRoom == null) {
                return -1;
            }
            mLoudSpeaker = on;
            post(() -> mSink.onLoudSpeakerStatusChanged(on));
        }
        return 0;
    }

    /** Brings this client's audio back to the app when it has none. */
    public int resumeAudio() {
        synchronized (sRooms) {
            if (mRoom == null) {
                return -1;
            }
            if (mSelf.getAudioStatus() == 0) {
                mSelf.setAudioStatus(1);
                notifyChanged(mSelf);
            }
        }
        return 0;
    }

    /** Hangs up the phone lines this client dialled and brings its own audio back to the app. */
    public int resetAudio() {
        synchronized (sRooms) {
            if (mRoom == null) {
                return -1;
            }
            for (IGNetTangUser phoneUser : new ArrayList<>(mPhoneUsers)) {
                removeUser(phoneUser);
            }
            long status = mSelf.getAudioStatus();
            if (status == 0 || status >= 4) {
                mSelf.setAudioStatus(status == 5 || status == 6 ? 2 : 1);
                notifyChanged(mSelf);
            }
        }
        return 0;
    }

    /** Joins an app user's audio with a phone user's line. Both must be in the conference. */
    public int bridgeUsers(long userId, long phoneUserId) {
        synchronized (sRooms) {
            return findUser(userId) != null && findUser(phoneUserId) != null ? 0 : -1;
        }
    }

    // Video

    /** The device's cameras; 0 where there is no camera service. */
    public long getCameraCount() {
        try {
            return Camera.getNumberOfCameras();
        } catch (RuntimeException | LinkageError e) {
            return 0;
        }
    }

    public int selectCamera(long userId, int cameraIndex) {
        synchronized (sRooms) {
            return isSelf(userId) && isCamera(cameraIndex) ? 0 : -1;
        }
    }

    /** Shows the camera's picture in the window: there is no picture here, only the answer. */
    public int startPreview(int cameraIndex, Object window) {
        synchronized (sRooms) {
            return mRoom != null && window != null && isCamera(cameraIndex) ? 0 : -1;
        }
    }

    public int stopPreview() {
        return 0;
    }

    /** Starts sending this client's video: its "videoShareStatus" becomes 1 for everyone. */
    public int openVideo(long userId, int cameraIndex) {
        if (!isCamera(cameraIndex)) {
            return -1;
        }
        return setVideoShareStatus(userId, 1);
    }

    public int closeVideo(long userId) {
        return setVideoShareStatus(userId, 0);
    }

    /** Shows a user's video in the window: there is no picture here, only the answer. */
    public int startRemoteView(long userId, Object window) {
        synchronized (sRooms) {
            return window != null && findUser(userId) != null ? 0 : -1;
        }
    }

    public int stopRemoteView(long userId) {
        return 0;
    }

    public int setVideoSize(long userId, int width, int height) {
        synchronized (sRooms) {
            return findUser(userId) != null && width > 0 && height > 0 ? 0 : -1;
        }
    }

    // Desktop share

    /** "shareUserID": the user sharing a desktop, always 0 (none) here. */
    public int getDesktopPropertyValue(String key, CGNetTangVariant value) {
        if ("shareUserID".equals(key)) {
            value.setUintVal(0);
            return 0;
        }
        return -1;
    }

    /** Shows the shared desktop in the view: nobody shares here, so there is nothing to show. */
    public int setDesktopView(Object view) {
        synchronized (sRooms) {
            return mRoom != null && view != null ? 0 : -1;
        }
    }

    public int stopDesktopView() {
        return 0;
    }

    // Inside; callers hold sRooms.

    private int setMuted(intArray users, int count, boolean muted) {
        synchronized (sRooms) {
            if (mRoom == null) {
                return -1;
            }
            for (int i = 0; i < count; i++) {
                IGNetTangUser user = findUser(users.getitem(i));
                if (user == null) {
                    continue;
                }
                long status = user.getAudioStatus();
                long changed = status;
                if (muted && (status == 1 || status == 4)) {
                    changed = status + 1;
                } else if (!muted && (status == 2 || status == 3)) {
                    changed = 1;
                } else if (!muted && (status == 5 || status == 6)) {
                    changed = 4;
                }
                if (changed != status) {
                    user.setAudioStatus(changed);
                    notifyChanged(user);
                }
            }
        }
        return 0;
    }

    private int setVideoShareStatus(long userId, int status) {
        synchronized (sRooms) {
            if (mRoom == null || !isSelf(userId)) {
                return -1;
            }
            if (mSelf.getProperty(PROPERTY_VIDEO_SHARE_STATUS).getIntVal() != status) {
                mSelf.setProperty(PROPERTY_VIDEO_SHARE_STATUS, status);
                notifyChanged(mSelf);
            }
        }
        return 0;
    }

    private boolean isSelf(long userId) {
        return mSelf != null && userId == mSelf.getUserID();
    }

    private boolean isCamera(int cameraIndex) {
        return cameraIndex >= 0 && cameraIndex < getCameraCount();
    }

    private IGNetTangUser findUser(long userId) {
        if (mRoom == null) {
            return null;
        }
        for (IGNetTangUser user : mRoom.users) {
            if (user.getUserID() == userId) {
                return user;
            }
        }
        return null;
    }

    private void leaveRoom() {
        Room room = mRoom;
        for (IGNetTangUser phoneUser : new ArrayList<>(mPhoneUsers)) {
            removeUser(phoneUser);
        }
        room.clients.remove(this);
        removeUser(mSelf);
        mRoom = null;
        if (room.clients.isEmpty()) {
            sRooms.remove(room.key);
        }
    }

    /** Takes a user out of the room and tells the clients still in it. */
    private void removeUser(IGNetTangUser user) {
        Room room = mRoom;
        room.users.remove(user);
        mPhoneUsers.remove(user);
        for (CGNetTangConference client : room.clients) {
            client.post(() -> client.mSink.onUserRemoved(user));
        }
    }

    private void notifyChanged(IGNetTangUser user) {
        for (CGNetTangConference client : mRoom.clients) {
            client.post(() -> client.mSink.onUserPropertyChanged(user));
        }
    }

    private void post(Runnable event) {
        mHandler.post(() -> {
            if (!mReleased) {
                event.run();
            }
        });
    }
}
