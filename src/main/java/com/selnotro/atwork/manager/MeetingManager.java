/*
 * Runs the meeting operations (create, query, invite, remove, join, close and poll) against the
 * voip server, each as an AsyncTask. The background step calls VoipApi, and onPostExecute either
 * passes the parsed result to a typed callback or sends the failed response to
 * ApiCallbackDispatcher.handleError. A lazily created singleton holds the shared state: a cache of
 * meeting groups backed by VoipDbHelper, a set of pending meeting ids, the call state, a 30-second
 * polling timer, and the MeetingCallback chosen from AppConfig.voipSdkType. Two nested schedulers
 * handle time limits: CallTimeoutManager acts on members who have not answered after 15 seconds,
 * and OvertimeNotifier announces and removes a batch of members after 60 seconds.
 */
package com.selnotro.atwork.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.foreverht.threadpool.ExecutorHolder;
import com.foreverht.db.service.repository.VoipDbHelper;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback2;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.util.ApiCallbackDispatcher;
import com.selnotro.atwork.api.sdk.voip.VoipApi;
import com.selnotro.atwork.api.sdk.voip.responseJson.CreateOrQueryMeetingResponseJson;
import com.selnotro.atwork.api.sdk.voip.responseJson.InviteMembersResponseJson;
import com.selnotro.atwork.api.sdk.voip.responseJson.JoinConfResponseJson;
import com.selnotro.atwork.api.sdk.voip.responseJson.MemberItemJson;
import com.selnotro.atwork.infrastructure.MeetingCallback;
import com.selnotro.atwork.infrastructure.config.AppConfig;
import com.selnotro.atwork.infrastructure.config.CallType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.model.voip.CallSession;
import com.selnotro.atwork.infrastructure.model.voip.CallState;
import com.selnotro.atwork.infrastructure.model.voip.MeetingInfo;
import com.selnotro.atwork.infrastructure.model.voip.MeetingStatus;
import com.selnotro.atwork.infrastructure.model.voip.UserStatus;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.voip.call2.VoipCallManager;
import com.selnotro.atwork.modules.voip.util.VoipHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MeetingManager {

    /**
     * Assigned only inside getInstance, under sLock, the first time it is found null.
     */
    public static MeetingManager instance;

    /**
     * Monitor for the second null check in getInstance, so that two threads racing there create
     * only one MeetingManager.
     */
    private static  Object sLock = new Object();

    /**
     * Set once in the constructor from AppConfig.voipSdkType. It stays null when the type is
     * neither QSY nor AGORA, so every method that calls getVoipService needs one of those two
     * types.
     */
    public MeetingCallback voipService;

    /**
     * meetingId : VoipMeetingGroup
     */
    public HashMap<String, VoipMeetingGroup> meetingGroups = new HashMap<>();

    /**
     * Meeting ids recorded through addPendingMeeting and queried by isPendingMeeting.
     */
    public Set<String> pendingMeetingIds = new HashSet<>();

    public OvertimeNotifier overtimeNotifier = new OvertimeNotifier();

    public CallTimeoutManager timeoutManager = new CallTimeoutManager();

    /**
     * Starts idle and changes only through setCallState.
     */
    private CallState callState = CallState.CallState_Idle;
    /**
     * The polling task currently scheduled, or null. startRefreshTimer cancels any existing one
     * first, so at most one runs at a time.
     */
    private ScheduledFuture refreshFuture;

    /**
     * One thread is enough, because only the single refresh task runs on it.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    /**
     * Picks the call backend: VoipCallManager for QSY, VoipManager for AGORA.
     */
    private MeetingManager() {
        if (CallType.QSY == AppConfig.voipSdkType) {
            voipService = VoipCallManager.getInstance();

        } else if (CallType.AGORA == AppConfig.voipSdkType) {
            voipService = VoipManager.getInstance();
        }
    }

    public static MeetingManager getInstance() {
        if (instance == null) {
            synchronized (sLock) {
                if (instance == null) {
                    instance = new MeetingManager();
                }
            }
        }
        return instance;
    }

    public OvertimeNotifier getOvertimeNotifier() {
        return overtimeNotifier;
    }

    public CallTimeoutManager getTimeoutManager() {
        return timeoutManager;
    }

    public MeetingCallback getVoipService() {
        return voipService;
    }

    public void setCallState(CallState callState) {
        this.callState = callState;
    }

    public CallState getCallState() {
        return callState;
    }


    /**
     * The first poll runs 30 seconds after this call and then every 30 seconds. Each tick polls
     * only while VoipHelper.isInMeeting(meetingId) holds, so after the user leaves, the ticks do
     * nothing until cancelRefreshTimer is called.
     */
    public void startRefreshTimer(Context context, final String meetingId) {
        cancelRefreshTimer();

        refreshFuture = scheduler.scheduleAtFixedRate(() -> {
            if (VoipHelper.isInMeeting(meetingId)) {
                pollMeetingStatus(context, meetingId);
            }
        },30,30,TimeUnit.SECONDS);
    }





    public void cancelRefreshTimer() {
        if (refreshFuture != null) {
            // Passing true interrupts a tick that is running. Clearing the field makes a second
            // cancel call a no-op.
            refreshFuture.cancel(true);
            refreshFuture = null;
        }
    }

    /**
     * Writes the memory cache and the database in the same call, keyed by group.mMeetingId. A
     * group saved again under the same id replaces the cached entry.
     */
    public void saveMeetingGroup(VoipMeetingGroup group) {
        meetingGroups.put(group.mMeetingId, group);
        VoipDbHelper.getInstance().insertOrUpdateMeetingGroup(group);
    }

    public void addPendingMeeting(String meetingId) {
        pendingMeetingIds.add(meetingId);
    }


    public boolean isPendingMeeting(String meetingId) {
        return pendingMeetingIds.contains(meetingId);
    }

    /**
     * Delivers the create or query response on success. Failures reach the ApiCallback2 side
     * through ApiCallbackDispatcher.handleError.
     */
    public interface CreateMeetingCallback extends ApiCallback2{
        void onMeetingCreated(CreateOrQueryMeetingResponseJson responseJson);
    }

    /**
     * Receives the member list built from a successful invite response.
     */
    public interface InviteCallback extends ApiCallback2 {
        void onMembersInvited(List<VoipMeetingMember> members);
    }

    public interface SuccessCallback extends ApiCallback2 {
        void onSuccess();
    }

    /**
     * Receives the join token; it is called only when the token is non-empty.
     */
    public interface TokenCallback extends ApiCallback2 {
        void onTokenReceived(String token);
    }

    /**
     * Read-through cache. A hit is returned directly. On a miss the database is queried, and only
     * a non-null result is cached, so an id that is absent from the database is queried again on
     * every call.
     */
    @Nullable
    public VoipMeetingGroup getMeetingGroup(String meetingId) {
        if (meetingGroups.containsKey(meetingId)) {
            return meetingGroups.get(meetingId);
        } else {
            VoipMeetingGroup group = VoipDbHelper.getInstance().queryMeetingGroup(meetingId);
            if (group != null) {
                meetingGroups.put(meetingId, group);
            }

            return group;
        }
    }

    /**
     * The login user is looked up among userHandleInfos on the background thread, together with
     * the create request. onPostExecute runs on the main thread: it parses the members, schedules
     * the 60-second overtime batch when VoipHelper.needHandleOvertime(meetingInfo) is true, fills
     * gateways for non-QSY backends, and only then calls onMeetingCreated.
     */
    public void createMeeting(Context context, @Nullable MeetingInfo meetingInfo, VoipType voipType, List<UserHandleInfo> userHandleInfos, @NonNull CreateMeetingCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {


            @Override
            protected ApiResponse doInBackground(Void... params) {
                UserHandleInfo currentUser = UserHandleInfo.findLoginUser(context, userHandleInfos);
                return VoipApi.requestCreateMeeting(context, meetingInfo, currentUser, voipType, userHandleInfos);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                // The response is dereferenced directly, so VoipApi must return a non-null
                // ApiResponse.
                if (response.isSuccess()) {
                    CreateOrQueryMeetingResponseJson responseJson = (CreateOrQueryMeetingResponseJson) response.resultModel;
                    List<VoipMeetingMember> memberList = responseJson.parseMemberList();
                    if (VoipHelper.needHandleOvertime(meetingInfo)) {
                        overtimeNotifier.scheduleOvertimeNotice(context,memberList);
                    }

                    if (CallType.QSY != AppConfig.voipSdkType) {
                        VoipManager.getInstance().fillGateways(memberList);
                    }

                    callback.onMeetingCreated(responseJson);

                } else {
                    ApiCallbackDispatcher.handleError(response, callback);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    /**
     * Only fetches the meeting and hands it back. It reuses CreateMeetingCallback but skips the
     * overtime and gateway steps that createMeeting performs.
     */
    public static void queryMeeting(Context context, String meetingId, CreateMeetingCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return VoipApi.requestQueryMeeting(context, meetingId);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if (response.isSuccess()) {

                    CreateOrQueryMeetingResponseJson responseJson = (CreateOrQueryMeetingResponseJson) response.resultModel;
                    callback.onMeetingCreated(responseJson);

                } else {
                    ApiCallbackDispatcher.handleError(response, callback);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    /**
     * An empty or null list returns at once without calling the callback at all, so a caller that
     * waits for a callback must not pass an empty selection.
     */
    public void inviteMembers(Context context, String meetingId, @Nullable MeetingInfo meetingInfo, VoipType voipType, final List<UserHandleInfo> userHandleInfos, InviteCallback callback) {

        if (CollectionUtil.isEmpty(userHandleInfos)) {
            return;
        }
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return VoipApi.requestInviteMembers(context, meetingId, meetingInfo,voipType,userHandleInfos);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if (response.isSuccess()) {

                    InviteMembersResponseJson responseJson = (InviteMembersResponseJson) response.resultModel;

                    // Runs before the member list is built, so local member statuses are already
                    // corrected when onMembersInvited fires.
                    syncInvitedMembers(responseJson, userHandleInfos);

                    List<VoipMeetingMember> members = responseJson.toMemberList(meetingId);
                    callback.onMembersInvited(members);
                } else {
                    ApiCallbackDispatcher.handleError(response, callback);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    /**
     * 如果被选择的人中没有出现在 response 中，将其置为 {@link UserStatus#UserStatus_NotJoined}
     */
    private void syncInvitedMembers(InviteMembersResponseJson responseJson, List<UserHandleInfo> selectedMembers) {
        // The per-user check runs only when the counts differ; equal counts skip it. Example: 3
        // users selected and 2 returned, so the one missing user id is looked up in VoipManager
        // and set to NotJoined, or skipped if VoipManager has no such member.
        if (responseJson.mMemberList.size() != selectedMembers.size()) {
            for (UserHandleInfo handleInfo : selectedMembers) {

                boolean exists = false;

                for (MemberItemJson memberItemJson : responseJson.mMemberList) {
                    // Matches by user id only; each response item must carry a non-null
                    // mUser.mUserId.
                    if (memberItemJson.mUser.mUserId.equals(handleInfo.mUserId)) {
                        exists = true;
                        break;
                    }
                }

                if (!exists) {
                    VoipMeetingMember member = VoipManager.getInstance().findMemberById(handleInfo.mUserId);
                    if (member != null) {
                        member.setStatus(UserStatus.UserStatus_NotJoined);
                    }
                }
            }
        }
    }

    /**
     * On failure the optional callSession is marked FAILED before the error is dispatched. On
     * success the session is left unchanged.
     */
    public static void removeMember(Context context, @Nullable MeetingInfo meetingInfo, @Nullable CallSession callSession, String meetingId, UserHandleInfo userHandleInfo, SuccessCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return VoipApi.requestRemoveMember(context, meetingId, meetingInfo, userHandleInfo);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if (response.isSuccess()) {

                    callback.onSuccess();
                } else {
                    if (null != callSession) {
                        VoipHelper.updateCallSessionStatus(context, callSession, MeetingStatus.FAILED);
                    }

                    ApiCallbackDispatcher.handleError(response, callback);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    /**
     * A successful response with an empty token calls neither onTokenReceived nor the error path,
     * so the caller gets no callback in that case.
     */
    public static void joinMeeting(Context context, @Nullable MeetingInfo meetingInfo, String meetingId, VoipType voipType, TokenCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {


            @Override
            protected ApiResponse doInBackground(Void... params) {
                return VoipApi.requestJoinMeeting(context, meetingId, meetingInfo,voipType);
            }


            @Override
            protected void onPostExecute(ApiResponse response) {
                if (response.isSuccess()) {
                    JoinConfResponseJson responseJson = (JoinConfResponseJson) response.resultModel;

                    if(!StringUtils.isEmpty(responseJson.mResult.mToken)) {
                        // Logs the time the token arrived, in milliseconds since the epoch.
                        LogUtil.e("qsy", "get token time -> " + System.currentTimeMillis());
                        callback.onTokenReceived(responseJson.mResult.mToken);
                    }

                } else {
                    ApiCallbackDispatcher.handleError(response, callback);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    /**
     * Closes the meeting as the logged-in user from AtworkApplication, which is looked up on the
     * background thread. Failure handling matches removeMember: the session is marked FAILED, then
     * the error is dispatched.
     */
    public void closeMeeting(Context context,@Nullable MeetingInfo meetingInfo,@Nullable  CallSession callSession, String meetingId, SuccessCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                UserHandleInfo currentUser = AtworkApplication.getLoginUserHandleInfo(context);
                return VoipApi.requestCloseMeeting(context, meetingId, meetingInfo,currentUser);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if (response.isSuccess()) {

                    callback.onSuccess();
                } else {
                    if (null != callSession) {
                        VoipHelper.updateCallSessionStatus(context, callSession, MeetingStatus.FAILED);
                    }

                    ApiCallbackDispatcher.handleError(response, callback);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    /**
     * Same flow as the other requests with an empty success payload, with no side effects on
     * session or cache.
     */
    public static void joinAsCurrentUser(Context context, @Nullable MeetingInfo meetingInfo, String meetingId, SuccessCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return VoipApi.requestJoinAsCurrentUser(context, meetingId, meetingInfo);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if (response.isSuccess()) {

                    callback.onSuccess();
                } else {
                    ApiCallbackDispatcher.handleError(response, callback);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    /**
     * Sends the poll and ignores the response. Nothing reads the result and no callback is made.
     * It is called from the refresh timer's scheduler thread.
     */
    public static void pollMeetingStatus(Context context, String meetingId) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return VoipApi.requestPollMeetingStatus(context, meetingId);
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }


    /**
     * Falls back to AppConfig.domainId when either the group or the member cannot be found.
     * Example: an unknown meetingId gives a null group, so the configured domain id is returned.
     */
    public String getMemberDomainId(String meetingId, String memberUserId) {
        VoipMeetingGroup group = MeetingManager.getInstance().getMeetingGroup(meetingId);

        VoipMeetingMember member = null;
        if(group != null) {
             member = group.getMemberByUserId(memberUserId);
        }

        if (member != null) {
            return member.mDomainId;

        } else {
            return AppConfig.domainId;
        }
    }

    /**
     * 从列表中移除已在会议中的成员
     */
    public void removeMeetingMembers(List<ShowListItem> userHandleInfos) {
        // Changes the caller's list in place, comparing getId values against the members the voip
        // service would notify. The nested loop costs list size times member count.
        List<VoipMeetingMember> list = getVoipService().getMembersToNotify();

        List<ShowListItem> willRemovedList = new ArrayList<>();
        for(ShowListItem handleInfo : userHandleInfos) {
            for(VoipMeetingMember member : list) {
                if (member.getId().equals(handleInfo.getId())) {
                    willRemovedList.add(handleInfo);
                    break;
                }
            }
        }

        // Items are collected first and removed afterwards, which avoids changing userHandleInfos
        // while the loop is still iterating over it.
        userHandleInfos.removeAll(willRemovedList);
    }


    /**
     * Keeps one pending 15-second timer per member uid in a SparseArray, so that a single uid's
     * timer can be cancelled when that member answers.
     */
    public static class CallTimeoutManager {

        private ScheduledExecutorService executor;
        private SparseArray<ScheduledFuture> futures;
        private final int timeoutSeconds = 15;

        public CallTimeoutManager() {
            // The pool size comes from AppConfig.voipThreadPoolSize and is shared by all uid
            // timers.
            executor = Executors.newScheduledThreadPool(AppConfig.voipThreadPoolSize);
            futures = new SparseArray<>();
        }

        /**
         * Timers are started only for members of type "meeting" that are not the logged-in user.
         * All other members are skipped.
         */
        public void scheduleTimeouts(final Context context, List<VoipMeetingMember> meetings) {
            for (VoipMeetingMember member : meetings) {
                // 过滤自己
                if (User.isCurrentUser(context, member.mUserId)) {
                    continue;
                }

                // 只处理 meeting 类型的成员
                if (!"meeting".equalsIgnoreCase(member.mMemberType)) {
                    continue;
                }

                scheduleTimeout(member.getUid());
            }
        }

        /**
         * When the timer fires it first drops its own entry, then looks the member up by uid. In a
         * call that is not a group meeting it ends the call locally and asks the server to remove
         * the current user, then returns. In a group meeting the member is marked Left instead.
         * Scheduling the same uid again replaces the stored future.
         */
        public void scheduleTimeout(final int uid) {
            ScheduledFuture future = executor.schedule(() ->{
                futures.remove(uid);

                VoipMeetingMember member = VoipManager.getInstance().findMemberByUid(uid);
                if (!VoipManager.getInstance().isGroupMeeting()) {

                    // 一对一单聊时，自己不应该把自己踢了，没有意义
                    if (member != null && !User.isCurrentUser(AtworkApplication.appContext, member.getId())) {
                        // hung up
                        VoipManager.getInstance().endCall();

                        // send hungup to server
                        UserHandleInfo currentUser = AtworkApplication.getLoginUserHandleInfo(AtworkApplication.appContext);
                        if (currentUser != null) {
                            MeetingInfo meetingInfo = null;
                            // Called directly on the timer thread rather than through an
                            // AsyncTask, with a null MeetingInfo and the meeting id from the voip
                            // service.
                            VoipApi.requestRemoveMember(AtworkApplication.appContext, MeetingManager.getInstance().getVoipService().getMeetingId(), meetingInfo, currentUser);
                        }
                    }

                    return;
                }

                if (member != null) {
                    MeetingManager.getInstance().getVoipService().setMemberStatus(member, UserStatus.UserStatus_Left);
                }

            }, timeoutSeconds, TimeUnit.SECONDS);
            futures.put(uid, future);
        }

        /**
         * Also removes the entry when no future is stored, so it is safe to call for a uid that
         * never had a timer.
         */
        public void cancel(int uid) {
            ScheduledFuture future = futures.get(uid);
            if (future != null) {
                future.cancel(true);
            }
            futures.remove(uid);
        }

        /**
         * Cancels with interruption, then empties the array so later cancel calls find nothing.
         */
        public void cancelAll() {
            for (int i = 0; i < futures.size(); i++) {
                ScheduledFuture future = futures.valueAt(i);
                future.cancel(true);
            }
            futures.clear();
        }
    }


    /**
     * 某个会议中的通话超时通知管理类
     */
    public static class OvertimeNotifier {

        /**
         * 用于执行定时通知, 每个待执行的用户以一个 key 作为区分
         */
        private ScheduledExecutorService executor;

        /**
         * 管理通知的各种执行
         */
        private HashMap<String, ScheduledFuture> futures;

        /**
         * 记录当前待超时用户列表, 每个批次的待超时用户以一个 key 作为区分
         */
        private HashMap<String, List<VoipMeetingMember>> pendingMembers;

        /**
         * Each batch gets a random key that maps both to its future and to its member list.
         */
        public OvertimeNotifier() {
            executor = Executors.newScheduledThreadPool(AppConfig.voipThreadPoolSize);
            futures = new HashMap<>();
            pendingMembers = new HashMap<>();
        }


        /**
         * 调度执行超时提醒
         */
        public void scheduleOvertimeNotice(final Context context, List<VoipMeetingMember> memberList) {
            // Works on a copy, so the caller's memberList is never modified here.
            List<VoipMeetingMember> pendingOvertimeUserList = new ArrayList<>();

            pendingOvertimeUserList.addAll(memberList);

            //过滤自己和 meeting 类型的成员
            List<VoipMeetingMember> filteredList = new ArrayList<>();
            for (VoipMeetingMember member : pendingOvertimeUserList) {
                // filteredList keeps members that are neither the current user nor of type
                // "meeting". Example: self A, meeting-type B and ordinary C give filteredList [C].
                // Only filteredList is stored as the batch.
                if (User.isCurrentUser(context, member.mUserId) || "meeting".equalsIgnoreCase(member.mMemberType)) {
                    // do nothing
                } else {
                    filteredList.add(member);
                }
            }

            if (!CollectionUtil.isEmpty(filteredList)) {
                pendingOvertimeUserList.removeAll(filteredList);
            }


            // A random key per call lets several batches be pending at once without overwriting
            // each other.
            String key = UUID.randomUUID().toString();

            // After 60 seconds the batch is read back by key, so members taken out through
            // removeMemberFromPending are not announced. Names are joined with "、", so [C, D]
            // becomes "C、D". An emptied batch skips everything and keeps its map entries until
            // cancelAll.
            ScheduledFuture future = executor.schedule(() -> {
                List<VoipMeetingMember> members = pendingMembers.get(key);

                if (!CollectionUtil.isEmpty(members)) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < members.size(); i++) {
                        VoipMeetingMember member = members.get(i);
                        stringBuilder.append(member.mShowName);

                        if (i != members.size() - 1) {
                            stringBuilder.append("、");
                        }
                    }

                    // The notice goes out only when the overtime notice setting is on. The removal
                    // below happens either way.
                    if (VoipHelper.isOvertimeNoticeEnabled()) {               // 超时提醒
                        StringBuilder notice = new StringBuilder();

                        notice.append(context.getString(R.string.call_overtime, stringBuilder.toString()));
                        MeetingManager.getInstance().getVoipService().broadcastNotice(notice.toString());
                    }

                    // 移除
                    MeetingManager.getInstance().getVoipService().removeMembers(UserHandleInfo.toUserIdList(members));

                    futures.remove(key);
                    pendingMembers.remove(key);
                }

            }, 60, TimeUnit.SECONDS);

            // These writes come after schedule() but long before the 60-second delay ends, so the
            // task finds its batch when it runs.
            pendingMembers.put(key, filteredList);
            futures.put(key, future);
        }


        /**
         * Removes the first member with this user id from every pending batch, which stops that
         * user from being announced or removed when the batch fires.
         */
        public void removeMemberFromPending(String userId) {
            for (List<VoipMeetingMember> members : pendingMembers.values()) {
                VoipMeetingMember willRemoved = null;
                for (VoipMeetingMember member : members) {
                    if (member.mUserId.equals(userId)) {
                        willRemoved = member;
                        break;
                    }
                }

                if (willRemoved != null) {
                    members.remove(willRemoved);
                }
            }

        }

        /**
         * Cancels all pending batches with interruption and clears both maps, so no notice fires
         * for any earlier batch.
         */
        public void cancelAll() {
            for (ScheduledFuture future : futures.values()) {
                future.cancel(true);
            }

            futures.clear();
            pendingMembers.clear();
        }

    }


}
