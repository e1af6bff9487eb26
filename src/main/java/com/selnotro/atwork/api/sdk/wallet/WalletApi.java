/*
 * Sends each wallet request through HttpClient and returns the ApiResponse to the caller. Every
 * URL carries the login user's access token, read from AccountManager at call time by path.
 * Several calls parse the answer as an inner Result or detail type and then, only on success,
 * replace resultModel with the matching response wrapper. Callers should therefore check isSuccess
 * and then cast resultModel to the wrapper type; a failed response comes back unchanged.
 */
package com.selnotro.atwork.api.sdk.wallet;

import android.content.Context;

import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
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
import com.selnotro.atwork.infrastructure.model.wallet.WalletInfo;
import com.selnotro.atwork.infrastructure.shared.AccountManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The login user's wallet on the API server: the account and its balances, the SMS code for the
 * wallet mobile, the pay password and the red envelopes. Blocking calls: run them off the main
 * thread.
 */
public class WalletApi {

    public static ApiResponse queryWalletAccount(Context context) {
        ApiResponse response = HttpClient.get(path(context, "v1/wallet"), WalletInfo.class);
        if (response.isSuccess()) {
            // resultModel is swapped only on success. On failure it keeps whatever HttpClient put
            // there, so callers must check isSuccess before casting.
            response.resultModel = new QueryWalletAccountResponse((WalletInfo) response.resultModel);
        }
        return response;
    }

    /** Has the server send an SMS code to the mobile. */
    public static ApiResponse sendMobileSecureCode(Context context, String mobile) {
        Map<String, String> body = new HashMap<>();
        body.put("mobile", mobile);
        // The null answer type means only success or failure is reported; no body is parsed.
        return HttpClient.post(path(context, "v1/wallet/secure-code"), body, null);
    }

    /** Checks the SMS code; the answer holds the token that lets the mobile be bound. */
    public static ApiResponse verifyMobileSecureCode(Context context, VerifyMobileSecureCodeRequest request) {
        ApiResponse response = HttpClient.post(path(context, "v1/wallet/secure-code/verify"), request,
                VerifyWalletMobileSecureCodeResponseJson.Result.class);
        if (response.isSuccess()) {
            // Casting a null resultModel does not throw, so an empty answer still yields a
            // wrapper, built from null.
            response.resultModel = new VerifyWalletMobileSecureCodeResponseJson((VerifyWalletMobileSecureCodeResponseJson.Result) response.resultModel);
        }
        return response;
    }

    public static ApiResponse bindWallet(Context context, WalletBindRequest request) {
        // Reports only success or failure; no answer body is parsed.
        return HttpClient.post(path(context, "v1/wallet/bind"), request, null);
    }

    public static ApiResponse confirmWalletBind(Context context, WalletBindConfirmRequest request) {
        return HttpClient.post(path(context, "v1/wallet/bind/confirm"), request, null);
    }

    /** Sets the first pay password with the token of a verified mobile, which binds that mobile. */
    public static ApiResponse setPayPassword(Context context, SetPayPasswordRequest request) {
        // Java picks the overload from the request's declared type. A SetPayPasswordRequest goes
        // to this endpoint, and a PayPasswordRequest goes to the modify endpoint below.
        return HttpClient.post(path(context, "v1/wallet/pay-password"), request, null);
    }

    /** Changes the pay password: the original one and the new one. */
    public static ApiResponse setPayPassword(Context context, PayPasswordRequest request) {
        return HttpClient.post(path(context, "v1/wallet/pay-password/modify"), request, null);
    }

    /** A new pay password, authorised by the SMS code sent to the wallet's mobile. */
    public static ApiResponse resetPayPassword(Context context, ResetPasswordRequest request) {
        return HttpClient.post(path(context, "v1/wallet/pay-password/reset"), request, null);
    }

    /** Binds another mobile, authorised by the pay password and the SMS code sent to it. */
    public static ApiResponse updateMobile(Context context, String payPassword, WalletUpdatePhoneRequest request) {
        // The body is built by hand so the pay password travels with the request's mobile and SMS
        // code. Only those two fields of the request are sent.
        Map<String, String> body = new HashMap<>();
        body.put("pay_password", payPassword);
        body.put("mobile", request.mMobile);
        body.put("secure_code", request.mSecureCode);
        return HttpClient.post(path(context, "v1/wallet/mobile"), body, null);
    }

    public static ApiResponse grabRedEnvelope(Context context, GrabRedEnvelopeRequest request) {
        // Parsed as the inner Result. On success it is put into the result field of a new
        // GrabRedEnvelopeResponseJson, which then replaces resultModel.
        ApiResponse response = HttpClient.post(path(context, "v1/wallet/red-envelopes/grab"), request, GrabRedEnvelopeResponseJson.Result.class);
        if (response.isSuccess()) {
            GrabRedEnvelopeResponseJson json = new GrabRedEnvelopeResponseJson();
            // A null resultModel casts without error, leaving json.result null for the caller to
            // handle.
            json.result = (GrabRedEnvelopeResponseJson.Result) response.resultModel;
            response.resultModel = json;
        }
        return response;
    }

    public static ApiResponse queryRedEnvelopeGainDetail(Context context, QueryGainDetailRequest request) {
        // The transaction id goes in the query string and is joined with '&', because path has
        // already added '?access_token='. For example, the URL becomes
        // v1/wallet/red-envelopes/detail?access_token=T&transaction_id=X, with both values
        // encoded.
        ApiResponse response = HttpClient.get(path(context, "v1/wallet/red-envelopes/detail") + "&transaction_id=" + HttpClient.encode(request.mTransactionId),
                QueryRedEnvelopeGainDetailResponseJson.GainDetail.class);
        if (response.isSuccess()) {
            response.resultModel = new QueryRedEnvelopeGainDetailResponseJson((QueryRedEnvelopeGainDetailResponseJson.GainDetail) response.resultModel);
        }
        return response;
    }

    public static ApiResponse giveRedEnvelope(Context context, RedEnvelopeRequest request) {
        ApiResponse response = HttpClient.post(path(context, "v1/wallet/red-envelopes"), request, GiveRedEnvelopeResponseJson.Result.class);
        if (response.isSuccess()) {
            // As with the other wrapped calls, the replacement happens only on success, and a null
            // Result is passed to the constructor as it is.
            response.resultModel = new GiveRedEnvelopeResponseJson((GiveRedEnvelopeResponseJson.Result) response.resultModel);
        }
        return response;
    }

    public static ApiResponse giveMultiDiscussionRedEnvelope(Context context, MultiRedEnvelopeRequest request) {
        // The answer is parsed straight into GiveMultiDiscussionRedEnvelopeResponseJson, so no
        // wrapping step follows, unlike the single-envelope call above.
        return HttpClient.post(path(context, "v1/wallet/red-envelopes/discussions"), request, GiveMultiDiscussionRedEnvelopeResponseJson.class);
    }

    private static String path(Context context, String path) {
        // Appends the token after '?', so the path passed in has no query yet. Extra parameters
        // must be added after this with '&', as queryRedEnvelopeGainDetail does.
        return path + "?access_token=" + HttpClient.encode(AccountManager.getInstance().getAccessToken(context));
    }
}
