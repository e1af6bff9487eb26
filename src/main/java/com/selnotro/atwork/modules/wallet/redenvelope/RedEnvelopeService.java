/*
 * Runs wallet and red-envelope server calls off the main thread and reports their results through
 * callbacks. Most public methods wrap one or two WalletApi calls in an AsyncTask on the
 * ExecutorHolder executor. On the main thread they then call onSuccess, or pass the failed
 * ApiResponse to ApiCallbackDispatcher.handleError. Giving red envelopes also, in the background,
 * builds a ChatPostMessage per transaction, finds or creates its session, sends it and stamps the
 * send time in the singleton's recentRequestTimes, which isCooldownExpired reads. Wallet account
 * queries cache WalletInfo through HeadsetUtils, and checkWalletActivated reads that cache first.
 */
package com.selnotro.atwork.modules.wallet.redenvelope;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.foreverht.threadpool.ExecutorHolder;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.AgreementCallback;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.util.ApiCallbackDispatcher;
import com.selnotro.atwork.api.sdk.wallet.WalletApi;
import com.selnotro.atwork.api.sdk.wallet.request.GrabRedEnvelopeRequest;
import com.selnotro.atwork.api.sdk.wallet.request.MultiRedEnvelopeRequest;
import com.selnotro.atwork.api.sdk.wallet.request.PayPasswordRequest;
import com.selnotro.atwork.api.sdk.wallet.request.QueryGainDetailRequest;
import com.selnotro.atwork.api.sdk.wallet.request.RedEnvelopeRequest;
import com.selnotro.atwork.api.sdk.wallet.request.ResetPasswordRequest;
import com.selnotro.atwork.api.sdk.wallet.request.VerifyMobileSecureCodeRequest;
import com.selnotro.atwork.api.sdk.wallet.request.WalletBindConfirmRequest;
import com.selnotro.atwork.api.sdk.wallet.request.WalletBindRequest;
import com.selnotro.atwork.api.sdk.wallet.requestJson.SetPayPasswordRequest;
import com.selnotro.atwork.api.sdk.wallet.requestJson.WalletUpdatePhoneRequest;
import com.selnotro.atwork.api.sdk.wallet.responseJson.GiveMultiDiscussionRedEnvelopeResponseJson;
import com.selnotro.atwork.api.sdk.wallet.responseJson.GiveRedEnvelopeResponseJson;
import com.selnotro.atwork.api.sdk.wallet.responseJson.GrabRedEnvelopeResponseJson;
import com.selnotro.atwork.api.sdk.wallet.responseJson.QueryRedEnvelopeGainDetailResponseJson;
import com.selnotro.atwork.api.sdk.wallet.responseJson.QueryWalletAccountResponse;
import com.selnotro.atwork.api.sdk.wallet.responseJson.VerifyWalletMobileSecureCodeResponseJson;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.wallet.WalletInfo;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.shared.HeadsetUtils;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.manager.model.ResultHolder;
import com.selnotro.atwork.modules.chat.service.SessionManager;
import com.selnotro.atwork.modules.chat.manager.ChatManager;
import com.selnotro.atwork.modules.chat.model.ChatSession;
import com.selnotro.atwork.utils.AvatarLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RedEnvelopeService {

    /**
     * Created lazily by getInstance. Only the cooldown map lives on the instance, and every other
     * member is static.
     */
    public static RedEnvelopeService instance;

    /**
     * Guards only the creation of instance in getInstance.
     */
    private static Object sLock= new Object();

    /**
     * Maps a red-envelope transaction id to the wall-clock milliseconds of its last send from this
     * client. markRequestTime fills it, isCooldownExpired reads it, and this class never removes
     * entries.
     */
    public HashMap<String, Long> recentRequestTimes = new HashMap<>();

    /**
     * Double-checked creation: the outer check skips the lock once an instance exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    public static RedEnvelopeService getInstance() {

        if (instance == null) {
            synchronized (sLock) {
                if (instance == null) {
                    instance = new RedEnvelopeService();
                }
            }
        }

        return instance;
    }

    /**
     * True once more than ten minutes (600000 ms) have passed since markRequestTime for this id.
     * An id with no record counts as time -1, so the difference is the current time plus one and
     * the result is true. Example: marked at 1000 and checked at 601000 gives 600000, which is not
     * greater, so false; one millisecond later gives true.
     */
    public boolean isCooldownExpired(String transactionId) {
        Long timeMillis = recentRequestTimes.get(transactionId);
        timeMillis = timeMillis == null ? -1 : timeMillis;

        long systemTime = System.currentTimeMillis();

        long result = systemTime - timeMillis;
        return 10 * 60 * 1000 < result;
    }

    public void markRequestTime(String transactionId) {

        recentRequestTimes.put(transactionId, System.currentTimeMillis());
    }


    /**
     * Answers from the cached WalletInfo when it already says activated, calling
     * onCheckResult(true) at once, without onPrepare. Otherwise it calls onPrepare and then asks
     * the server, and a successful query also refreshes the cache. That includes the case where
     * the cache holds a wallet that is not activated. A failed query is reported as false, not as
     * an error.
     */
    @SuppressLint("StaticFieldLeak")
    public static void checkWalletActivated(PrecheckCallback precheckCallback) {
        Context context = AtworkApplication.appContext;
        WalletInfo walletInfo = HeadsetUtils.getInstance().getWalletInfo(context);
        if(null != walletInfo) {
            if (walletInfo.isActivated()) {
                precheckCallback.onCheckResult(true);
                return;
            }
        }

        // onPrepare runs on the caller's thread before the query starts, and the query's
        // onCheckResult comes later, from onPostExecute on the main thread.
        precheckCallback.onPrepare();

        queryWalletAccount(new ApiCallback<WalletInfo>() {
            @Override
            public void onSuccess(WalletInfo result) {
                precheckCallback.onCheckResult(result.isActivated());
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                precheckCallback.onCheckResult(false);
            }
        });

    }

    /**
     * Verifies the SMS code and, only if that succeeds, binds the wallet with the token from the
     * verification response and the given mobile. Both calls run one after the other on the
     * background thread. Whichever response ends the chain is what onPostExecute gets, so a failed
     * verification is reported as it is and the bind call never runs.
     */
    @SuppressLint("StaticFieldLeak")
    public static void verifyMobileSecureCodeBinding(String mobile, VerifyMobileSecureCodeRequest request, AgreementCallback agreementCallback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                ApiResponse verifyResult = WalletApi.verifyMobileSecureCode(AtworkApplication.appContext, request);
                if(verifyResult.isSuccess()) {
                    VerifyWalletMobileSecureCodeResponseJson responseJson = (VerifyWalletMobileSecureCodeResponseJson) verifyResult.resultModel;

                    WalletBindRequest walletBindRequest = WalletBindRequest.newInstance()
                            .setMobile(mobile)
                            .setToken(responseJson.mResult.mToken);

                    return WalletApi.bindWallet(AtworkApplication.appContext, walletBindRequest);
                }

                return verifyResult;
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                if(apiResponse.isSuccess()){
                    agreementCallback.onSuccess();

                }else{
                    ApiCallbackDispatcher.handleError(apiResponse, agreementCallback);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }




    /**
     * Fetches the gain detail of a red envelope and passes only the inner mResult of the response
     * to the callback.
     */
    @SuppressLint("StaticFieldLeak")
    public static void queryRedEnvelopeGainDetail(QueryGainDetailRequest request, ApiCallback<QueryRedEnvelopeGainDetailResponseJson.GainDetail> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... params) {

                return WalletApi.queryRedEnvelopeGainDetail(AtworkApplication.appContext, request);
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                if(apiResponse.isSuccess()){
                    QueryRedEnvelopeGainDetailResponseJson response = (QueryRedEnvelopeGainDetailResponseJson) apiResponse.resultModel;
                    callback.onSuccess(response.mResult);

                } else {
                    ApiCallbackDispatcher.handleError(apiResponse, callback);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }




    /**
     * The whole GrabRedEnvelopeResponseJson goes to the callback, so callers read the outcome of
     * the grab from it.
     */
    @SuppressLint("StaticFieldLeak")
    public static void grabRedEnvelope(GrabRedEnvelopeRequest request, ApiCallback<GrabRedEnvelopeResponseJson> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                return WalletApi.grabRedEnvelope(AtworkApplication.appContext, request);
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                if(apiResponse.isSuccess()){
                    GrabRedEnvelopeResponseJson grabRedEnvelopeResponseJson = (GrabRedEnvelopeResponseJson) apiResponse.resultModel;
                    callback.onSuccess(grabRedEnvelopeResponseJson);

                } else {
                    ApiCallbackDispatcher.handleError(apiResponse, callback);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }


    /**
     * send red envelope for single chat session, discussion session
     */
    @SuppressLint("StaticFieldLeak")
    public static void giveRedEnvelope(RedEnvelopeRequest request, ApiCallback<ChatPostMessage> callback) {
        // The background step makes the network call and, on success, builds and sends the message
        // in handleGiveResult, so onPostExecute only dispatches. On failure result.data stays
        // unset and only the response reaches handleError.
        new AsyncTask<Void, Void, ResultHolder<ChatPostMessage>>() {

            @Override
            protected ResultHolder<ChatPostMessage> doInBackground(Void... params) {

                Context context = AtworkApplication.appContext;
                ResultHolder<ChatPostMessage> result = new ResultHolder<>();

                ApiResponse apiResponse = WalletApi.giveRedEnvelope(context, request);
                result.response = apiResponse;

                if(apiResponse.isSuccess()) {
                    handleGiveResult(result, request);
                }

                return result;
            }

            @Override
            protected void onPostExecute(ResultHolder<ChatPostMessage> result) {
                // The response is checked again here because result.data is set only when
                // handleGiveResult ran.
                if(result.response.isSuccess()){
                    ChatPostMessage redEnvelopePostMessage = result.data;

                    callback.onSuccess(redEnvelopePostMessage);

                } else {
                    ApiCallbackDispatcher.handleError(result.response, callback);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }



    /**
     * send red envelope for multi discussion session
     */
    @SuppressLint("StaticFieldLeak")
    public static void giveMultiDiscussionRedEnvelope(MultiRedEnvelopeRequest request, ApiCallback<List<ChatPostMessage>> callback) {
        // Same flow as giveRedEnvelope, but the server returns one transaction per discussion and
        // handleGiveMultiResult turns each into its own message.
        new AsyncTask<Void, Void, ResultHolder<List<ChatPostMessage>>>() {

            @Override
            protected ResultHolder<List<ChatPostMessage>> doInBackground(Void... params) {
                ResultHolder<List<ChatPostMessage>> result = new ResultHolder<>();
                ApiResponse apiResponse = WalletApi.giveMultiDiscussionRedEnvelope(AtworkApplication.appContext, request);
                result.response = apiResponse;
                if(apiResponse.isSuccess()) {
                    handleGiveMultiResult(result, request);
                }
                return result;
            }

            @Override
            protected void onPostExecute(ResultHolder<List<ChatPostMessage>> result) {
                // A null response also goes to handleError.
                if(null != result.response && result.response.isSuccess()){
                    List<ChatPostMessage> redEnvelopePostMessages = result.data;

                    callback.onSuccess(redEnvelopePostMessages);

                } else {
                    ApiCallbackDispatcher.handleError(result.response, callback);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }



    /**
     * Runs on the background thread after a successful give. The message takes chat id, domain,
     * participant type, remark and rule from the request, and its transaction id from the server
     * response. When ChatManager has no session for the chat id, a new User-type session is
     * entered. Its name and avatar come from a synchronous user lookup when that finds the user.
     * The message is then stored in result.data, sent, and its transaction id stamped for the
     * cooldown.
     */
    private static void handleGiveResult(ResultHolder<ChatPostMessage> result, RedEnvelopeRequest request) {
        GiveRedEnvelopeResponseJson response = (GiveRedEnvelopeResponseJson) result.response.resultModel;

        ChatPostMessage.Builder builder = new ChatPostMessage.Builder();
        builder.setContext(AtworkApplication.appContext)
                .setChatId(request.mChatId)
                .setChatDomainId(request.mChatDomainId)
                .setChatType(ChatType.toParticipantType(request.mChatType))
                .setRemark(request.mRemark)
                .setRedEnvelopeRule(request.mRedEnvelopeRule)
                .setTransactionId(response.mResult.mTransactionId);

        Session session = ChatManager.getInstance().getSession(request.mChatId, null);
        if(null == session) {
            ChatSession chatSession = ChatSession.newInstance()
                    .setType(SessionType.User)
                    .setIdentifier(request.mChatId)
                    .setDomainId(request.mChatDomainId);


            // When the user is not found, the session is entered without a name or avatar.
            User user = UserManager.getInstance().queryUserSync(AtworkApplication.appContext, request.mChatId, request.mChatDomainId);
            if(null != user){
                chatSession.setName(user.getShowName()).setAvatar(user.getAvatar());
            }

            session = ChatManager.getInstance().enterChatSession(chatSession);
        }

        // Display name, avatar and org id always come from the session, whether it already existed
        // or was just entered.
        builder.setDisplayName(session.name).setDisplayAvatar(AvatarLoader.getSessionAvatar(session)).setOrgId(session.orgId);

        ChatPostMessage redEnvelopePostMessage = builder.build();
        // data is set before sending, so the caller gets back the same message that goes to
        // SessionManager.
        result.data = redEnvelopePostMessage;

        SessionManager.sendMessage(session, redEnvelopePostMessage);

        // Stamped after sending and keyed by the server's transaction id, so isCooldownExpired
        // stays false for this id for ten minutes.
        getInstance().markRequestTime(redEnvelopePostMessage.mTransactionId);

    }

    /**
     * Builds, sends and stamps one message for each entry in response.mResults, in response order,
     * adding each to result.data. Sessions that are missing are created as Discussion-type and
     * take name, org id and avatar from the request's per-discussion lookups, not from a user
     * query. An empty mResults leaves an empty list, which is still passed to onSuccess.
     */
    private static void handleGiveMultiResult(ResultHolder<List<ChatPostMessage>> result, MultiRedEnvelopeRequest request) {
        GiveMultiDiscussionRedEnvelopeResponseJson response = (GiveMultiDiscussionRedEnvelopeResponseJson) result.response.resultModel;

        // A fresh list replaces whatever data held, so only this response's messages are returned.
        result.data = new ArrayList<>();
        for(GiveMultiDiscussionRedEnvelopeResponseJson.DiscussionResult item : response.mResults) {
            GiveMultiDiscussionRedEnvelopeResponseJson.Discussion discussion = item.mDiscussion;

            ChatPostMessage.Builder builder = new ChatPostMessage.Builder();
            builder.setContext(AtworkApplication.appContext)
                    .setChatId(discussion.mDiscussionId)
                    .setChatDomainId(discussion.mDomainId)
                    .setChatType(ChatType.Discussion)
                    .setRemark(request.mRemark)
                    .setRedEnvelopeRule(request.mRedEnvelopeRule)
                    .setTransactionId(item.mTransactionId);


            // Looked up by discussion id; an existing session keeps its own name and avatar, and
            // the request's lookups go unused.
            Session session = ChatManager.getInstance().getSession(discussion.mDiscussionId, null);
            if(null == session) {
                ChatSession chatSession = ChatSession.newInstance()
                        .setType(SessionType.Discussion)
                        .setIdentifier(discussion.mDiscussionId)
                        .setDomainId(discussion.mDomainId)
                        .setName(request.getDiscussionName(discussion.mDiscussionId))
                        .setOrgId(request.getDiscussionOrgCode(discussion.mDiscussionId))
                        .setAvatar(request.getDiscussionAvatar(discussion.mDiscussionId));

                session = ChatManager.getInstance().enterChatSession(chatSession);
            }


            builder.setDisplayName(session.name).setDisplayAvatar(AvatarLoader.getSessionAvatar(session)).setOrgId(session.orgId);


            ChatPostMessage redEnvelopePostMessage = builder.build();
            result.data.add(redEnvelopePostMessage);

            SessionManager.sendMessage(session, redEnvelopePostMessage);

            // Each discussion has its own transaction id, so each gets its own cooldown entry.
            getInstance().markRequestTime(redEnvelopePostMessage.mTransactionId);
        }


    }


    /**
     * Sends the PayPasswordRequest through WalletApi.setPayPassword and reports only success or
     * the error, with no response data.
     */
    @SuppressLint("StaticFieldLeak")
    public static void submitWalletRequest(PayPasswordRequest request, AgreementCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                ApiResponse apiResponse = WalletApi.setPayPassword(AtworkApplication.appContext, request);

                return apiResponse;
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                if(apiResponse.isSuccess()){
                    callback.onSuccess();

                } else {
                    ApiCallbackDispatcher.handleError(apiResponse, callback);
                }
            }
        }
        .executeOnExecutor(ExecutorHolder.getExecutor());
    }


    /**
     * Confirms a wallet bind with a WalletBindConfirmRequest the caller has already filled in.
     * bindWalletWithSecureCode gets the token for that request itself.
     */
    @SuppressLint("StaticFieldLeak")
    public static void submitWalletAction(WalletBindConfirmRequest request, AgreementCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                ApiResponse apiResponse = WalletApi.confirmWalletBind(AtworkApplication.appContext, request);

                return apiResponse;
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                if(apiResponse.isSuccess()){
                    callback.onSuccess();

                } else {
                    ApiCallbackDispatcher.handleError(apiResponse, callback);
                }
            }
        }
        .executeOnExecutor(ExecutorHolder.getExecutor());
    }





    /**
     * Like verifyMobileSecureCodeBinding, but after a successful verification it calls
     * confirmWalletBind with the token and mobile instead of bindWallet. A failed verification is
     * returned unchanged and the confirm call is skipped.
     */
    @SuppressLint("StaticFieldLeak")
    public static void bindWalletWithSecureCode(String mobile, VerifyMobileSecureCodeRequest request, AgreementCallback agreementCallback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                ApiResponse verifyResult = WalletApi.verifyMobileSecureCode(AtworkApplication.appContext, request);
                if(verifyResult.isSuccess()) {
                    VerifyWalletMobileSecureCodeResponseJson responseJson = (VerifyWalletMobileSecureCodeResponseJson) verifyResult.resultModel;

                    WalletBindConfirmRequest walletBindConfirmRequest = WalletBindConfirmRequest.newInstance()
                            .setToken(responseJson.mResult.mToken)
                            .setMobile(mobile);

                    return WalletApi.confirmWalletBind(AtworkApplication.appContext, walletBindConfirmRequest);
                }
                return verifyResult;

            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                if(apiResponse.isSuccess()){
                    agreementCallback.onSuccess();

                }else{
                    ApiCallbackDispatcher.handleError(apiResponse, agreementCallback);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    /**
     * Builds a ResetPasswordRequest holding only the password, with no mobile or secure code;
     * resetPayPassword below sends the same request type with both.
     */
    @SuppressLint("StaticFieldLeak")
    public static void resetWalletPassword(String password, AgreementCallback agreementCallback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                ResetPasswordRequest resetPasswordRequest = ResetPasswordRequest.newInstance()
                        .setPassword(password);

                return WalletApi.resetPayPassword(AtworkApplication.appContext, resetPasswordRequest);
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                if(apiResponse.isSuccess()){
                    agreementCallback.onSuccess();

                }else{
                    ApiCallbackDispatcher.handleError(apiResponse, agreementCallback);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }


    /**
     * Verification alone: the full response goes to the callback, so the caller can read the token
     * in mResult.
     */
    @SuppressLint("StaticFieldLeak")
    public static void verifyMobileSecureCode(VerifyMobileSecureCodeRequest request, ApiCallback<VerifyWalletMobileSecureCodeResponseJson> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                return WalletApi.verifyMobileSecureCode(AtworkApplication.appContext, request);
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                if(apiResponse.isSuccess()){
                    VerifyWalletMobileSecureCodeResponseJson response = (VerifyWalletMobileSecureCodeResponseJson) apiResponse.resultModel;

                    callback.onSuccess(response);

                } else {
                    ApiCallbackDispatcher.handleError(apiResponse, callback);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());

    }


    /**
     * Goes through fetchAndCacheWalletAccount, so a successful query updates the HeadsetUtils
     * cache on the background thread before the callback receives mWalletInfo.
     */
    @SuppressLint("StaticFieldLeak")
    public static void queryWalletAccount(ApiCallback<WalletInfo> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                return fetchAndCacheWalletAccount();
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                if(apiResponse.isSuccess()){
                    QueryWalletAccountResponse response = (QueryWalletAccountResponse)apiResponse.resultModel;

                    callback.onSuccess(response.mWalletInfo);

                } else {
                    ApiCallbackDispatcher.handleError(apiResponse, callback);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());

    }

    /**
     * Writes the cache only on success, so a failed query leaves any earlier WalletInfo in place.
     * The response is returned either way for the caller to dispatch.
     */
    @NonNull
    private static ApiResponse fetchAndCacheWalletAccount() {
        Context context = AtworkApplication.appContext;

        ApiResponse apiResponse = WalletApi.queryWalletAccount(context);
        if(apiResponse.isSuccess()){
            QueryWalletAccountResponse response = (QueryWalletAccountResponse)apiResponse.resultModel;

            HeadsetUtils.getInstance().setWalletInfo(context, response.mWalletInfo);

        }
        return apiResponse;
    }

    /** Has the server send an SMS code to the mobile. */
    @SuppressLint("StaticFieldLeak")
    public static void sendMobileSecureCode(String mobile, AgreementCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return WalletApi.sendMobileSecureCode(AtworkApplication.appContext, mobile);
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                if (apiResponse.isSuccess()) {
                    callback.onSuccess();
                } else {
                    ApiCallbackDispatcher.handleError(apiResponse, callback);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    /** Sets the first pay password with the token of the verified mobile, which binds that mobile. */
    @SuppressLint("StaticFieldLeak")
    public static void setPayPassword(SetPayPasswordRequest request, AgreementCallback callback) {
        // Uses the same WalletApi.setPayPassword name as submitWalletRequest, but with a
        // SetPayPasswordRequest, so a different overload is called.
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return WalletApi.setPayPassword(AtworkApplication.appContext, request);
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                if (apiResponse.isSuccess()) {
                    callback.onSuccess();
                } else {
                    ApiCallbackDispatcher.handleError(apiResponse, callback);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    /** A new pay password for a forgotten one, authorised by the SMS code sent to the wallet's mobile. */
    @SuppressLint("StaticFieldLeak")
    public static void resetPayPassword(String password, WalletUpdatePhoneRequest phoneRequest, AgreementCallback callback) {
        // The new password, and the mobile and secure code copied from the
        // WalletUpdatePhoneRequest, go into one ResetPasswordRequest. The request is built on the
        // background thread, so phoneRequest is read there.
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                ResetPasswordRequest request = ResetPasswordRequest.newInstance().setPassword(password)
                        .setMobile(phoneRequest.mMobile).setSecureCode(phoneRequest.mSecureCode);
                return WalletApi.resetPayPassword(AtworkApplication.appContext, request);
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                if (apiResponse.isSuccess()) {
                    callback.onSuccess();
                } else {
                    ApiCallbackDispatcher.handleError(apiResponse, callback);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    /** Binds another mobile, authorised by the pay password and the SMS code sent to it. */
    @SuppressLint("StaticFieldLeak")
    public static void updateMobile(String payPassword, WalletUpdatePhoneRequest request, AgreementCallback callback) {
        // The pay password is passed next to the WalletUpdatePhoneRequest, not inside it.
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return WalletApi.updateMobile(AtworkApplication.appContext, payPassword, request);
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                if (apiResponse.isSuccess()) {
                    callback.onSuccess();
                } else {
                    ApiCallbackDispatcher.handleError(apiResponse, callback);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    /**
     * Lets checkWalletActivated report in two stages: onPrepare only when a server query is
     * needed, then onCheckResult with the answer.
     */
    public interface PrecheckCallback {
        void onPrepare();

        void onCheckResult(boolean isWalletActivated);
    }

}
