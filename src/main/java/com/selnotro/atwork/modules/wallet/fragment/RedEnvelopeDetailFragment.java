/*
 * Shows one red envelope's details: a header with the sender's avatar and name, the envelope type,
 * amount and greeting, plus a grab status line and a list of grab records fetched from
 * RedEnvelopeService by transaction id. The envelope arrives either as a chat message in the
 * arguments or as a bare id. Header methods read the message when present and otherwise the loaded
 * gain detail. When a message was passed, the loaded detail also writes grabbed money, snapped-up
 * state and expired state back to it. For the current user's own unfinished group envelope, a
 * notify bar re-sends a copy of the message, and a local broadcast matched by delivery id confirms
 * that send.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.wallet.request.QueryGainDetailRequest;
import com.selnotro.atwork.api.sdk.wallet.responseJson.QueryRedEnvelopeGainDetailResponseJson;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.manager.model.ContactNameBinder;
import com.selnotro.atwork.infrastructure.model.wallet.GrabbedRecord;
import com.selnotro.atwork.infrastructure.model.wallet.RedEnvelope;
import com.selnotro.atwork.infrastructure.model.wallet.RedEnvelopeRule;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostMessage;
import com.selnotro.atwork.infrastructure.utils.TimeUtil;
import com.selnotro.atwork.modules.chat.data.ChatDataManager;
import com.selnotro.atwork.modules.chat.service.SessionManager;
import com.selnotro.atwork.modules.wallet.activity.MyWalletActivity;
import com.selnotro.atwork.modules.wallet.adapter.GrabRedEnvelopeInfoAdapter;
import com.selnotro.atwork.modules.wallet.redenvelope.RedEnvelopeService;
import com.selnotro.atwork.modules.wallet.redenvelope2.RedEnvelopeHelper;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.modules.chat.audio.ChatRefreshHelper;
import com.selnotro.atwork.utils.ContactNameHelper;
import com.selnotro.atwork.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RedEnvelopeDetailFragment extends BaseFragment {

    /**
     * Assigned only when no message came in the arguments. It then becomes the header's data
     * source through getRedEnvelopeInfo.
     */
    private QueryRedEnvelopeGainDetailResponseJson.GainDetail gainDetail;

    private View mVTitleBar;

    private ImageView backView;

    private TextView mTvTitle;

    private View bottomLineView;

    private View headerView;

    private TextView congratulationsView;

    private TextView checkAccountView;

    private TextView grabbedStatusView;

    private ImageView avatarView;

    private TextView nameView;

    private TextView actionView;

    private TextView moneyInfoView;

    private TextView unitView;

    /**
     * Copy of the message re-sent from the notify bar, carrying a fresh delivery id. The send
     * receiver reacts only to broadcasts that list that id. It stays null until the first resend.
     */
    private ChatPostMessage sentRedEnvelope;

    private TextView notifyView;

    private FrameLayout notifyLayout;

    private LoadingDialog progressDialog;

    private RecyclerView recyclerView;

    /**
     * Shared with the adapter. It is created empty in readArguments and filled once the grab
     * detail loads.
     */
    private List<GrabbedRecord> grabbedList;

    private GrabRedEnvelopeInfoAdapter grabbedInfoAdapter;
    /**
     * Transaction id from the arguments, used only when no message was passed.
     */
    private String mRedEnvelopeId;
    /**
     * Message from the arguments. When present it takes priority over gainDetail, and its grabbed
     * money and flags are updated from the server's detail.
     */
    private ChatPostMessage redEnvelope;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_red_envelope_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The order matters here. readArguments must come before initTitleBar, whose header
        // refresh reads the message, and before initRecyclerView, which hands grabbedList to the
        // adapter. loadGrabbedDetail needs the transaction id read by readArguments and the
        // loading dialog created in initViews. The receiver registered here is unregistered in
        // onDestroyView.
        super.onViewCreated(view, savedInstanceState);

        setListeners();
        registerSendReceiver();
        readArguments();
        initTitleBar();
        initRecyclerView();
        loadGrabbedDetail();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterSendReceiver();
    }

    /**
     * Called once the resent copy is confirmed: it stores that copy in chat data and refreshes the
     * chat so the copy appears.
     */
    private void sendRedEnvelopeMessage() {
        ChatDataManager.getInstance().updateMessage(sentRedEnvelope);
        ChatRefreshHelper.refreshChat();
    }

    @Override
    protected void initViews(View view) {
        backView = view.findViewById(R.id.title_bar_common_back);
        mTvTitle = view.findViewById(R.id.title_bar_common_title);
        mVTitleBar = view.findViewById(R.id.v_title_bar_common);
        recyclerView = view.findViewById(R.id.rv_grabbed_info);
        bottomLineView = view.findViewById(R.id.v_line_bottom);
        notifyLayout = view.findViewById(R.id.fl_notify_red_envelope);
        notifyView = view.findViewById(R.id.tv_notify_red_envelope);

        // The header and its views are built here so that setListeners can reach checkAccountView
        // and initRecyclerView can attach the header.
        initHeaderView();
        progressDialog = new LoadingDialog(getActivity());
    }

    private void initHeaderView() {
        // Inflated without a parent because it is handed to the list adapter as a header rather
        // than placed in the fragment layout.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_red_envelope_detail_header, null);
        avatarView = headerView.findViewById(R.id.iv_avatar);
        nameView = headerView.findViewById(R.id.tv_name);
        actionView = headerView.findViewById(R.id.tv_action);
        moneyInfoView = headerView.findViewById(R.id.tv_money_info);
        unitView = headerView.findViewById(R.id.tv_unit);

        congratulationsView = headerView.findViewById(R.id.tv_congratulations);
        checkAccountView = headerView.findViewById(R.id.tv_check_account);

        grabbedStatusView = headerView.findViewById(R.id.tv_grabbed_status);
    }

    private void registerSendReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_RED_ENVELOPE_SEND_SUCCESSFULLY");
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).registerReceiver(redEnvelopeSendReceiver, intentFilter);
    }

    private void unregisterSendReceiver() {
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).unregisterReceiver(redEnvelopeSendReceiver);
    }

    private void setListeners() {
        checkAccountView.setOnClickListener((v) -> startActivity(MyWalletActivity.getIntent(getActivity())));
        backView.setOnClickListener(v -> onBackPressed());
        // Resending is limited per transaction id by the service's cooldown. The message is cloned
        // and given a new delivery time and a random delivery id. That makes it go out as a
        // separate message that the send receiver can recognise. It is sent to the session of the
        // original recipient, and the loading dialog shown here is dismissed by that receiver.
        notifyView.setOnClickListener(view1 -> {
            if (!RedEnvelopeService.getInstance().isCooldownExpired(redEnvelope.mTransactionId)) {
                showToast(R.string.handle_too_frequent);
                return;
            }

            progressDialog.show();
            try {
                sentRedEnvelope = (ChatPostMessage) redEnvelope.clone();
                sentRedEnvelope.deliveryTime = TimeUtil.getCurrentTime();
                sentRedEnvelope.deliveryId = UUID.randomUUID().toString();
                SessionManager.sendMessage(SessionManager.getSession(sentRedEnvelope.to), sentRedEnvelope);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Ignores the broadcast when nothing has been resent, or when the listed delivery ids do not
     * include the resent copy's id. Sends of other messages therefore leave this screen untouched.
     */
    private BroadcastReceiver redEnvelopeSendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_RED_ENVELOPE_SEND_SUCCESSFULLY".equals(intent.getAction())) {
                List<String> deliveryIds = intent.getStringArrayListExtra("DATA_MSG_IDS");
                if (null == sentRedEnvelope || !deliveryIds.contains(sentRedEnvelope.deliveryId)) {
                    return;
                }

                sendRedEnvelopeMessage();
                progressDialog.dismiss();
                showToast(R.string.send_red_envelope_successfully);
            }
        }
    };

    private void readArguments() {
        grabbedList = new ArrayList<>();

        Bundle bundle = getArguments();
        // Without arguments both sources stay null. The header methods then do nothing until the
        // detail loads, and the transaction id is null.
        if (bundle != null) {
            redEnvelope = (ChatPostMessage) bundle.getSerializable("DATA_RED_ENVELOPE_MESSAGE");
            mRedEnvelopeId = bundle.getString("DATA_RED_ENVELOPE_ID");
        }
    }

    @Nullable
    private RedEnvelope getRedEnvelopeInfo() {
        if (redEnvelope != null) {
            return redEnvelope;
        }

        return gainDetail;
    }

    private void initRecyclerView() {
        grabbedInfoAdapter = new GrabRedEnvelopeInfoAdapter(grabbedList);
        grabbedInfoAdapter.addHeaderView(headerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(grabbedInfoAdapter);
    }

    private void initTitleBar() {
        mVTitleBar.setBackgroundColor(Color.parseColor("#C73E41"));
        backView.setImageResource(R.mipmap.icon_back_white);
        mTvTitle.setTextColor(ContextCompat.getColor(AtworkApplication.appContext, R.color.white));
        bottomLineView.setVisibility(View.GONE);

        mTvTitle.setText(R.string.red_envelop);

        // The unit label uses the coin name from RedEnvelopeHelper. The header is then filled from
        // whatever source exists now, which may be none until the detail loads.
        unitView.setText(RedEnvelopeHelper.getCoinName());

        refreshHeaderInfo();
    }

    // Keeps the list's last items visible above the notify bar
    private void adjustListPadding() {
        // The bar's height is known only after layout, so it is read in a one-shot pre-draw
        // callback and applied as the list's bottom padding. The listener removes itself, and
        // returning false cancels the current draw so the next draw uses the new padding.
        notifyLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                recyclerView.setPadding(0, 0, 0, notifyLayout.getHeight());
                notifyLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    /**
     * Each step looks up the envelope itself and returns early when none is available, so calling
     * this before any data exists changes nothing.
     */
    private void refreshHeaderInfo() {
        showRedEnvelopeType();
        loadName();
        loadAvatar();
        showMoneyInfo();
        showGreeting();
    }

    private void loadAvatar() {
        RedEnvelope redEnvelope = getRedEnvelopeInfo();
        if (null == redEnvelope) {
            return;
        }

        AvatarLoader.loadAvatar(avatarView, redEnvelope.getSenderId(), redEnvelope.getSenderDomain(), false, true);
    }

    private void showGreeting() {
        RedEnvelope redEnvelope = getRedEnvelopeInfo();
        if (null == redEnvelope) {
            return;
        }

        congratulationsView.setText(redEnvelope.getGreeting());
    }

    private void showRedEnvelopeType() {
        RedEnvelope redEnvelope = getRedEnvelopeInfo();
        if (null == redEnvelope) {
            return;
        }

        if (RedEnvelopeRule.EQUIVALENT == redEnvelope.getRedEnvelopeType()) {
            actionView.setText(R.string.normal_red_envelope);
        } else if (RedEnvelopeRule.RANDOM == redEnvelope.getRedEnvelopeType()) {
            actionView.setText(R.string.lucky_red_envelope);
        }
    }

    private void showMoneyInfo() {
        RedEnvelope redEnvelope = getRedEnvelopeInfo();
        if (null == redEnvelope) {
            return;
        }
        // A non-positive amount hides the amount, the unit and the wallet link together; for
        // example, an amount of 0 shows no figure. Any positive amount shows all three, with the
        // amount formatted by RedEnvelopeHelper.
        if (0 >= redEnvelope.getAmount(AtworkApplication.appContext)) {
            moneyInfoView.setVisibility(View.GONE);
            unitView.setVisibility(View.GONE);
            checkAccountView.setVisibility(View.GONE);
        } else {
            moneyInfoView.setText(RedEnvelopeHelper.formatMoney(redEnvelope.getAmount(AtworkApplication.appContext)));
            moneyInfoView.setVisibility(View.VISIBLE);
            unitView.setVisibility(View.VISIBLE);
            checkAccountView.setVisibility(View.VISIBLE);
        }
    }

    private void loadName() {
        RedEnvelope redEnvelope = getRedEnvelopeInfo();
        if (null == redEnvelope) {
            return;
        }

        ContactNameBinder binder = ContactNameBinder.newInstance().setUserId(redEnvelope.getSenderId()).setDomainId(redEnvelope.getSenderDomain()).setTextView(nameView);
        // For group envelopes the discussion name is also set on the binder. Otherwise
        // ContactNameHelper resolves the name from the sender's user and domain ids.
        if (redEnvelope.isDiscussion()) {
            binder.setName(redEnvelope.getDiscussionName());
        }
        ContactNameHelper.bind(binder);
    }

    private void loadGrabbedDetail() {
        QueryGainDetailRequest request = QueryGainDetailRequest.create().setTransactionId(getTransactionId());
        progressDialog.show();
        RedEnvelopeService.queryRedEnvelopeGainDetail(request, new ApiCallback<QueryRedEnvelopeGainDetailResponseJson.GainDetail>() {
            @Override
            public void onSuccess(QueryRedEnvelopeGainDetailResponseJson.GainDetail result) {
                onDetailLoaded(result);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                progressDialog.dismiss();

                grabbedStatusView.setVisibility(View.GONE);
                ErrorHandler.handleError(errorCode, errorMsg);
            }

            // Handles a successful load. The message's stored state is updated first, then the
            // notify bar is shown or hidden. When only an id was given, the detail is kept as the
            // header's source and the header is refilled. Finally the status line and the
            // adapter's discussion name are set, and the records are appended to the shared list.
            public void onDetailLoaded(QueryRedEnvelopeGainDetailResponseJson.GainDetail detail) {
                progressDialog.dismiss();

                processGainDetail(detail);

                if (shouldShowNotify(detail)) {
                    notifyLayout.setVisibility(View.VISIBLE);
                    adjustListPadding();
                } else {
                    notifyLayout.setVisibility(View.GONE);
                }

                if (null == redEnvelope) {
                    gainDetail = detail;
                    refreshHeaderInfo();
                }
                updateGrabbedStatus(detail);
                updateAdapterLuckyInfo();
                // Records are appended, not replaced; loadGrabbedDetail is called only from
                // onViewCreated.
                grabbedList.addAll(detail.grabbedRecords);
                grabbedInfoAdapter.notifyDataSetChanged();
            }
        });
    }

    private void updateAdapterLuckyInfo() {
        RedEnvelope redEnvelope = getRedEnvelopeInfo();
        if (null == redEnvelope) {
            return;
        }

        if (redEnvelope.isDiscussion()) {
            grabbedInfoAdapter.setDiscussionName(redEnvelope.getDiscussionName());
        }
    }

    /**
     * Uses the message's transaction id first and the id argument otherwise, the same priority as
     * getRedEnvelopeInfo.
     */
    private String getTransactionId() {
        if (redEnvelope != null) {
            return redEnvelope.mTransactionId;
        }

        return mRedEnvelopeId;
    }

    /**
     * The bar is shown only when a message was passed and the server says the envelope has not
     * expired. The message must also be a group envelope sent by the current user, not yet fully
     * grabbed and not marked expired locally.
     */
    private boolean shouldShowNotify(QueryRedEnvelopeGainDetailResponseJson.GainDetail gainDetail) {
        if (null == redEnvelope) {
            return false;
        }

        if (gainDetail.isExpired()) {
            return false;
        }

        return redEnvelope.isDiscussion() && User.isCurrentUser(AtworkApplication.appContext, redEnvelope.from) && !isAllGrabbed(gainDetail) && !redEnvelope.mRedEnvelopeExpired;
    }

    /**
     * Picks the status text by case. A group envelope shows either the fully-grabbed text with the
     * total money, or a count such as "3/5" for 3 records out of 5 plus the money. A one-to-one
     * envelope sent by the current user shows either the grabbed or the not-grabbed text. Any
     * other envelope shows the self-grabbed text with the detail's grabbed money. Without envelope
     * data the status line is not made visible.
     */
    private void updateGrabbedStatus(QueryRedEnvelopeGainDetailResponseJson.GainDetail detail) {
        RedEnvelope redEnvelope = getRedEnvelopeInfo();
        if (null == redEnvelope) {
            return;
        }

        if (redEnvelope.isDiscussion()) {
            if (isAllGrabbed(detail)) {
                grabbedStatusView.setText(getStrings(R.string.red_envelope_grabbed_out_status, RedEnvelopeHelper.formatMoney(detail.grabbedMoney), RedEnvelopeHelper.getCoinName()));
            } else {
                String grabbedCount = detail.grabbedRecords.size() + "/" + detail.mCount;
                String grabbedMoney = RedEnvelopeHelper.formatMoney(detail.grabbedMoney);
                String coinName = RedEnvelopeHelper.getCoinName();
                grabbedStatusView.setText(getStrings(R.string.discussion_red_envelope_grabbed_status, grabbedCount, grabbedMoney, coinName));
            }
        } else {
            if (User.isCurrentUser(AtworkApplication.appContext, redEnvelope.getSenderId())) {
                if (isAllGrabbed(detail)) {
                    grabbedStatusView.setText(getStrings(R.string.user_red_envelope_peer_grabbed_status, RedEnvelopeHelper.formatMoney(detail.grabbedMoney), RedEnvelopeHelper.getCoinName()));
                } else {
                    grabbedStatusView.setText(getStrings(R.string.user_red_envelope_peer_not_grab, RedEnvelopeHelper.formatMoney(detail.grabbedMoney), RedEnvelopeHelper.getCoinName()));
                }
            } else {
                grabbedStatusView.setText(getStrings(R.string.user_red_envelope_self_grabbed_status, RedEnvelopeHelper.formatMoney(detail.grabbedMoney), RedEnvelopeHelper.getCoinName()));
            }
        }

        grabbedStatusView.setVisibility(View.VISIBLE);
    }

    private boolean isAllGrabbed(QueryRedEnvelopeGainDetailResponseJson.GainDetail detail) {
        // Uses >=, so more records than mCount also counts as fully grabbed, and an mCount of 0
        // always does.
        return detail.grabbedRecords.size() >= detail.mCount;
    }

    @Override
    protected boolean onBackPressed() {
        // Closes without any prompt.
        finish();
        return false;
    }

    private void processGainDetail(QueryRedEnvelopeGainDetailResponseJson.GainDetail detail) {
        // Only a message argument is updated. Each flag is marked only on the transition. For
        // example, snapped-up is marked when the message is not yet flagged and every share is
        // taken, so reloading an already-flagged envelope does not mark it again.
        if (null == redEnvelope) {
            return;
        }

        updateGrabbedMoney(detail);

        if (!redEnvelope.mSnappedUp && isAllGrabbed(detail)) {
            RedEnvelopeHelper.markSnappedUp(redEnvelope);
        }

        if (!redEnvelope.mRedEnvelopeExpired && detail.isExpired()) {
            RedEnvelopeHelper.markExpired(redEnvelope);
        }
    }

    private void updateGrabbedMoney(QueryRedEnvelopeGainDetailResponseJson.GainDetail detail) {
        if (null == redEnvelope) {
            return;
        }

        // Money is filled in only while the message records none (a value of 0 or less). It comes
        // from the current user's own record in the detail, is stored through RedEnvelopeHelper
        // and is then redisplayed. If the user has no record, nothing changes.
        if (0 >= redEnvelope.mGrabbedMoney) {
            GrabbedRecord grabbedRecord = detail.getOwnRecord(AtworkApplication.appContext);
            if (grabbedRecord != null) {
                redEnvelope.mGrabbedMoney = grabbedRecord.grabbedMoney;
                RedEnvelopeHelper.updateGrabbedMoney(redEnvelope, redEnvelope.mGrabbedMoney);

                showMoneyInfo();
            }
        }
    }
}
