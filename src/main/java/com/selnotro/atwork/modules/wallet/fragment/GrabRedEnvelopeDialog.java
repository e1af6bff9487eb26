/*
 * Shows the result of opening a red envelope message as a full-screen dimmed dialog: the giver's
 * name and avatar, the amount grabbed or a sold-out text, the envelope kind and its remark.
 * Callers pass the message through setRedEnvelopeMessage, which stores it in the fragment
 * arguments. onViewCreated reads it back into redEnvelopeMessage and only then fills the views, so
 * the message must be set before the dialog is shown. Taps on the close icon or on the root layout
 * dismiss the dialog, and the detail link opens the detail screen for the same message before
 * dismissing.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.BaseDialogFragment;
import com.selnotro.atwork.infrastructure.model.wallet.RedEnvelopeRule;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostMessage;
import com.selnotro.atwork.infrastructure.utils.statusbar.StatusBarUtils;
import com.selnotro.atwork.manager.model.ContactNameBinder;
import com.selnotro.atwork.modules.wallet.activity.RedEnvelopeDetailActivity;
import com.selnotro.atwork.modules.wallet.redenvelope2.RedEnvelopeHelper;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.ContactNameHelper;

public class GrabRedEnvelopeDialog extends BaseDialogFragment {

    /**
     * Message read from the arguments in loadArguments; every value that updateUi and
     * loadGiverName put on screen comes from it.
     */
    private ChatPostMessage redEnvelopeMessage;

    private ImageView cancelButton;

    private RelativeLayout rootLayout;

    private TextView nameText;

    private ImageView giverAvatar;

    private TextView nameActionText;

    private LinearLayout moneyArea;

    private TextView moneyInfoText;

    private TextView unitText;

    private TextView remarkText;

    private TextView checkDetailText;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full-screen Holo theme without an action bar, so the inflated layout covers the whole
        // window.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_NoActionBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grab_red_envelope, container, false);
        bindViews(view);

        setListeners();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The window background uses the transparent_70 colour, the same colour setStatusBar
        // paints the status bar with, so both areas match.
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent_70);

        // Arguments must be loaded before updateUi, because updateUi dereferences
        // redEnvelopeMessage throughout.
        loadArguments();
        updateUi();
    }

    private void bindViews(View view) {
        rootLayout = (RelativeLayout) view.findViewById(R.id.rl_root);
        giverAvatar = (ImageView) view.findViewById(R.id.iv_giver_avatar);
        nameText = (TextView) view.findViewById(R.id.tv_name);
        nameActionText = (TextView) view.findViewById(R.id.tv_name_action);
        moneyArea = (LinearLayout) view.findViewById(R.id.ll_money_area);
        moneyInfoText = (TextView) view.findViewById(R.id.tv_money_info);
        unitText = (TextView) view.findViewById(R.id.tv_unit);
        remarkText = (TextView) view.findViewById(R.id.tv_congratulations_remark);
        checkDetailText = (TextView) view.findViewById(R.id.tv_check_detail);
        cancelButton = (ImageView) view.findViewById(R.id.iv_cancel);
    }


    private void updateUi() {
        loadGiverName();

        AvatarLoader.loadAvatar(giverAvatar, redEnvelopeMessage.from, redEnvelopeMessage.mFromDomain, false, true);

        unitText.setText(RedEnvelopeHelper.getCoinName());
        remarkText.setText(redEnvelopeMessage.mRemark);

        // A positive amount shows the formatted value next to the coin unit; zero or less hides
        // the unit and shows the grab_out text instead, e.g. mGrabbedMoney 0 leaves only that
        // text.
        if (0 < redEnvelopeMessage.mGrabbedMoney) {
            unitText.setVisibility(View.VISIBLE);
            moneyInfoText.setText(RedEnvelopeHelper.formatMoney(redEnvelopeMessage.mGrabbedMoney));
        } else {
            unitText.setVisibility(View.GONE);
            moneyInfoText.setText(R.string.grab_out);
        }

        // EQUIVALENT and RANDOM each pick their own label; any other rule value leaves the
        // inflated text unchanged.
        if (RedEnvelopeRule.EQUIVALENT == redEnvelopeMessage.mRedEnvelopeRule) {
            nameActionText.setText(R.string.normal_red_envelope);
        } else if (RedEnvelopeRule.RANDOM == redEnvelopeMessage.mRedEnvelopeRule) {
            nameActionText.setText(R.string.lucky_red_envelope);

        }
    }

    private void loadGiverName() {
        ContactNameBinder binder = ContactNameBinder.newInstance().setUserId(redEnvelopeMessage.from).setDomainId(redEnvelopeMessage.mFromDomain).setTextView(nameText);
        // Only discussion chats also pass the message's to id as the receiver; one-to-one chats
        // bind the name by user and domain alone.
        if (redEnvelopeMessage.isDiscussionChat()) {
            binder.setReceiverId(redEnvelopeMessage.to);
        }

        ContactNameHelper.bindName(binder);
    }

    private void setListeners() {

        cancelButton.setOnClickListener(v -> dismiss());
        checkDetailText.setOnClickListener(v -> {
            // The detail screen receives the same message, and dismissing afterwards closes this
            // dialog once the new activity is started.
            startActivity(RedEnvelopeDetailActivity.newIntent(getActivity(), redEnvelopeMessage));
            dismiss();
        });

        rootLayout.setOnClickListener(v -> dismiss());

    }


    @Override
    protected void setStatusBar(View view) {
        StatusBarUtils.setStatusBarColor((ViewGroup)view, getDialog().getWindow(), ContextCompat.getColor(AtworkApplication.appContext, R.color.transparent_70));
    }

    /**
     * Stores the message as a Serializable under DATA_RED_ENVELOPE_MESSAGE, the key loadArguments
     * reads; this replaces any earlier arguments, so it has to be called before the dialog is
     * shown.
     */
    public void setRedEnvelopeMessage(ChatPostMessage redEnvelopeMessage) {
        Bundle b = new Bundle();
        b.putSerializable("DATA_RED_ENVELOPE_MESSAGE", redEnvelopeMessage);
        setArguments(b);
    }

    private void loadArguments() {
        Bundle b = getArguments();
        if (null != b) {
            // With no arguments the field stays null.
            redEnvelopeMessage = (ChatPostMessage) b.getSerializable("DATA_RED_ENVELOPE_MESSAGE");
        }
    }


}
