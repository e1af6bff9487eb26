/*
 * Static helpers for wallet red envelopes: they decide whether the wallet is on, choose the coin
 * name for the locale, send a tap on an envelope message to the detail screen, a toast or a grab
 * request, and format amounts. After any state change the same four steps run: change the
 * in-memory message, mirror the change onto the cached copy if one exists, save it through
 * ChatDataManager, then refresh the chat so bubbles redraw. grabRedEnvelope links the two parts,
 * turning server replies into those state updates.
 */
package com.selnotro.atwork.modules.wallet.redenvelope2;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.foreverht.cache.CacheManager;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.wallet.request.GrabRedEnvelopeRequest;
import com.selnotro.atwork.api.sdk.wallet.responseJson.GrabRedEnvelopeResponseJson;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.infrastructure.config.AppConfig;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostMessage;
import com.selnotro.atwork.infrastructure.settings.AccountSettings;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.locale.LocaleUtil;
import com.selnotro.atwork.modules.chat.audio.ChatRefreshHelper;
import com.selnotro.atwork.modules.chat.detail.ChatDetailFragment;
import com.selnotro.atwork.modules.chat.data.ChatDataManager;
import com.selnotro.atwork.modules.wallet.fragment.GrabRedEnvelopeDialog;
import com.selnotro.atwork.modules.wallet.activity.RedEnvelopeDetailActivity;
import com.selnotro.atwork.modules.wallet.redenvelope.RedEnvelopeService;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.atwork.utils.ErrorHandler;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RedEnvelopeHelper {

    public static void sendSuccessBroadcast(List<String> msgIds) {
        Intent intent = new Intent("ACTION_RED_ENVELOPE_SEND_SUCCESSFULLY");
        // The list is cast to ArrayList for the Intent extra, so callers must pass an ArrayList at
        // runtime or the cast throws.
        intent.putStringArrayListExtra("DATA_MSG_IDS", (ArrayList<String>) msgIds);
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(intent);
    }

    /**
     * The build-time config flag and the account's setting must both be on; either one alone
     * disables the wallet.
     */
    public static boolean isEnable() {
        if (!AppConfig.walletEnabled) {
            return false;
        }

        if(!AccountSettings.getInstance().isWalletEnabled()) {
            return false;
        }

        return true;
    }

    public static String getCoinName() {

        String coinName = getLocalizedCoinName();
        // An empty name for the current language falls back to the generic coin string resource.
        if (StringUtils.isEmpty(coinName)) {
            coinName =  AtworkApplication.getResourceString(R.string.coin);
        }

        return coinName;
    }

    public static String getLocalizedCoinName() {
        Context context = AtworkApplication.appContext;

        // The language is compared without regard to case; any language other than the two Chinese
        // tags gets the English coin name.
        if ("zh-cn".equalsIgnoreCase(LocaleUtil.getLanguage(context))) {
            return AccountSettings.getInstance().getCoinNameZhCn();
        } else if ("zh-rtw".equalsIgnoreCase(LocaleUtil.getLanguage(context))) {
            return AccountSettings.getInstance().getCoinNameZhTw();
        }

        return AccountSettings.getInstance().getCoinNameEn();
    }



    /**
     * True only for a group envelope that the current user sent.
     */
    public static boolean isOwnRedEnvelopeGrabbable(ChatPostMessage chatPostMessage) {
        return chatPostMessage.isGroupRedEnvelope() && User.isCurrentUser(AtworkApplication.appContext, chatPostMessage.from);
    }

    public static void openRedEnvelope(Fragment fragment, ChatPostMessage chatPostMessage) {

        // Expired envelopes are handled first: a user with no grabbed money gets the detail screen
        // if they sent the envelope, or a toast if not; a user who grabbed money gets the detail
        // screen. Live single envelopes open the detail for the sender, or when snapped up, and
        // are grabbed otherwise. Live group envelopes are grabbed only if not snapped up and
        // nothing has been grabbed yet. A message that is neither kind does nothing.
        if(chatPostMessage.mRedEnvelopeExpired) {
            if (0 >= chatPostMessage.mGrabbedMoney) {
                if (User.isCurrentUser(AtworkApplication.appContext, chatPostMessage.from)) {
                    openDetail(fragment, chatPostMessage);
                } else {
                    ToastUtil.showToast(R.string.red_envelope_expired);
                }
            } else {
                openDetail(fragment, chatPostMessage);
            }
            return;
        }
        if (chatPostMessage.isSingleRedEnvelope()) {
            if (User.isCurrentUser(AtworkApplication.appContext, chatPostMessage.from)) {
                openDetail(fragment, chatPostMessage);
            } else {
                if (chatPostMessage.mSnappedUp) {
                    openDetail(fragment, chatPostMessage);
                } else {
                    grabRedEnvelope(fragment, chatPostMessage);
                }
            }
        } else if (chatPostMessage.isGroupRedEnvelope()) {
            if (chatPostMessage.mSnappedUp) {
                openDetail(fragment, chatPostMessage);
            } else if(0 >= chatPostMessage.mGrabbedMoney){
                    grabRedEnvelope(fragment, chatPostMessage);
            } else {
                openDetail(fragment, chatPostMessage);
            }
        }
    }

    private static void openDetail(Fragment fragment, ChatPostMessage chatPostMessage) {
        // Starting the activity only while the fragment is attached keeps a detached fragment from
        // launching the detail screen.
        if (fragment.isAdded()) {
            fragment.startActivity(RedEnvelopeDetailActivity.newIntent(fragment.getActivity(), chatPostMessage));
        }
    }


    public static String getCongratulationsHint() {

        return AtworkApplication.getResourceString(R.string.give_red_envelope_congratulations_hint);
    }

    public static void grabRedEnvelope(final Fragment fragment, final ChatPostMessage chatPostMessage) {
        // The loading dialog is dismissed at the start of both onSuccess and onError, so every
        // reply closes it.
        final LoadingDialog loadingDialog = new LoadingDialog(fragment.getActivity());
        loadingDialog.show();

        RedEnvelopeService.grabRedEnvelope(GrabRedEnvelopeRequest.newBuilder()
                .setTransactionId(chatPostMessage.mTransactionId)
                .setTo(chatPostMessage.to)
                .setToType(chatPostMessage.mToType.stringValue()).build(), new ApiCallback<GrabRedEnvelopeResponseJson>() {
            @Override
            public void onSuccess(GrabRedEnvelopeResponseJson object) {

                onGrabSuccess(object);
            }

            public void onGrabSuccess(GrabRedEnvelopeResponseJson grabRedEnvelopeResponseJson) {
                loadingDialog.dismiss();

                if(fragment instanceof ChatDetailFragment) {
                    ((ChatDetailFragment)fragment).hideKeyboard();
                }

                // The grabbed amount is stored before the dialog is shown, so the dialog and the
                // refreshed chat both see the updated message.
                updateGrabbedMoney(chatPostMessage, grabRedEnvelopeResponseJson.result.money);

                showGrabDialog(fragment, chatPostMessage);

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                loadingDialog.dismiss();
                // Three error codes change local state and navigation: one marks the message
                // rolled back and opens the detail, one opens the detail without changing state,
                // and one marks it expired and then, like openRedEnvelope's expired branch, opens
                // the detail for the sender or shows a toast otherwise. All other codes go to
                // ErrorHandler.
                if (207043 == errorCode) {
                    markRolledBack(chatPostMessage);

                    openDetail(fragment, chatPostMessage);
                    return;
                } else if (207042 == errorCode) {

                    openDetail(fragment, chatPostMessage);
                    return;
                } else if(207040 == errorCode) {

                    markExpired(chatPostMessage);
                    if (User.isCurrentUser(AtworkApplication.appContext, chatPostMessage.from)) {
                        openDetail(fragment, chatPostMessage);
                    } else {
                        ToastUtil.showToast(R.string.red_envelope_expired);
                    }
                } else {
                    ErrorHandler.handleError(errorCode, errorMsg);
                }
            }
        });
    }

    private static void showGrabDialog(Fragment fragment, ChatPostMessage chatPostMessage) {
        GrabRedEnvelopeDialog grabRedEnvelopeDialog = new GrabRedEnvelopeDialog();
        grabRedEnvelopeDialog.setRedEnvelopeMessage(chatPostMessage);
        grabRedEnvelopeDialog.show(fragment.getChildFragmentManager(), "grabRedEnvelope");
    }

    /**
     * The value is divided by 100 and rounded down to two decimals: 250 gives "2.50" and 1025
     * gives "10.25".
     */
    public static String formatMoney(long money) {
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.FLOOR);
        return df.format(money / 100.0);
    }

    public static void updateGrabbedMoney(ChatPostMessage chatPostMessage, long money) {
        chatPostMessage.setGrabbedMoney(money);

        // The cache may hold its own message object, so it is updated as well; otherwise later
        // reads from the cache would still show the old amount.
        ChatMessage cachedPostMessage = CacheManager.getInstance().getCachedMessage(chatPostMessage);
        if(null != cachedPostMessage) {
            ((ChatPostMessage)cachedPostMessage).setGrabbedMoney(money);
        }

        // The change is saved before the refresh, so the redrawn chat reads the new state.
        ChatDataManager.getInstance().updateMessage(chatPostMessage);

        //通知chat界面刷新
        ChatRefreshHelper.refreshChat();
    }

    public static void markRolledBack(ChatPostMessage chatPostMessage) {
        // Same order as updateGrabbedMoney: in-memory message, cached copy, storage, then refresh.
        chatPostMessage.setRolledBack();
        ChatMessage cachedPostMessage = CacheManager.getInstance().getCachedMessage(chatPostMessage);
        if(null != cachedPostMessage) {
            ((ChatPostMessage)cachedPostMessage).setRolledBack();
        }

        ChatDataManager.getInstance().updateMessage(chatPostMessage);

        //通知chat界面刷新
        ChatRefreshHelper.refreshChat();

    }


    /**
     * Same update order as updateGrabbedMoney, for the snapped-up flag (no share left).
     */
    public static void markSnappedUp(ChatPostMessage chatPostMessage) {
        // The flag is written directly on both objects, not through a setter as the other mark
        // methods do.
        chatPostMessage.mSnappedUp = true;
        ChatMessage cachedPostMessage = CacheManager.getInstance().getCachedMessage(chatPostMessage);
        if(null != cachedPostMessage) {
            ((ChatPostMessage)cachedPostMessage).mSnappedUp = true;
        }

        ChatDataManager.getInstance().updateMessage(chatPostMessage);

        ChatRefreshHelper.refreshChat();
    }

    public static void markExpired(ChatPostMessage chatPostMessage) {
        // Same four steps as the other state updates, with the expired flag set first so
        // openRedEnvelope and the chat bubble take their expired branches afterwards.
        chatPostMessage.setExpired();

        ChatMessage cachedPostMessage = CacheManager.getInstance().getCachedMessage(chatPostMessage);
        if(null != cachedPostMessage) {
            ((ChatPostMessage)cachedPostMessage).setExpired();
        }

        ChatDataManager.getInstance().updateMessage(chatPostMessage);

        //通知chat界面刷新
        ChatRefreshHelper.refreshChat();
    }
}
