/*
 * Shows a red envelope as a chat bubble: initView inflates its layout into this RelativeLayout,
 * and bindRedEnvelope fills the greeting and a status line from a ChatPostMessage. The status
 * depends on whether the envelope is single or group, whether the current user sent it, and on the
 * message's snapped-up, expired and grabbed-money fields.
 */
package com.selnotro.atwork.modules.wallet.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostMessage;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.wallet.redenvelope2.RedEnvelopeHelper;

public class RedEnvelopeInChatView extends RelativeLayout {
    private TextView tvCongratulations;
    private TextView tvHandleRedEnvelope;

    public RedEnvelopeInChatView(Context context) {
        super(context);
        initView();

    }

    public RedEnvelopeInChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();

    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because this view is passed as the root, the inflated layout's children become children
        // of this layout, and view is this layout.
        View view = inflater.inflate(R.layout.component_red_envelope_in_chat, this);

        tvCongratulations = (TextView) view.findViewById(R.id.tv_congratulations);
        tvHandleRedEnvelope = (TextView) view.findViewById(R.id.tv_handle_red_envelope);
    }

    public void bindRedEnvelope(ChatPostMessage chatPostMessage) {
        // An empty remark falls back to the shared default greeting from RedEnvelopeHelper.
        if(StringUtils.isEmpty(chatPostMessage.mRemark)) {
            this.tvCongratulations.setText(RedEnvelopeHelper.getCongratulationsHint());
        } else {
            this.tvCongratulations.setText(chatPostMessage.mRemark);
        }

        updateHandleText(chatPostMessage);
    }

    /**
     * Single envelope from the current user: "grabbed" if snapped up, otherwise the check text.
     * From others: grabbed, then rolled back if expired, otherwise click to gain. Group envelope:
     * "grabbed out" if snapped up; with no money grabbed (mGrabbedMoney <= 0), rolled back or
     * click to gain; otherwise the check text. A message that is neither kind keeps whatever text
     * the view already held.
     */
    private void updateHandleText(ChatPostMessage chatPostMessage) {
        if(chatPostMessage.isSingleRedEnvelope()) {
            if(User.isCurrentUser(AtworkApplication.appContext, chatPostMessage.from)) {
                if(chatPostMessage.mSnappedUp) {
                    tvHandleRedEnvelope.setText(R.string.red_envelope_had_been_grabbed);
                } else {
                    setViewClickCheckText(chatPostMessage);

                }
            } else {
                if(chatPostMessage.mSnappedUp) {
                    tvHandleRedEnvelope.setText(R.string.red_envelope_had_been_grabbed);
                } else if(chatPostMessage.mRedEnvelopeExpired) {
                    tvHandleRedEnvelope.setText(R.string.red_envelope_had_rollback);
                } else {
                    tvHandleRedEnvelope.setText(R.string.click_to_gain);
                }
            }
        } else if(chatPostMessage.isGroupRedEnvelope()) {
            if(chatPostMessage.mSnappedUp) {
                tvHandleRedEnvelope.setText(R.string.red_envelope_had_been_grabbed_out);
            } else if(0 >= chatPostMessage.mGrabbedMoney){
                if (chatPostMessage.mRedEnvelopeExpired) {
                    tvHandleRedEnvelope.setText(R.string.red_envelope_had_rollback);
                } else {
                    tvHandleRedEnvelope.setText(R.string.click_to_gain);

                }
            } else {
                setViewClickCheckText(chatPostMessage);
            }
        }
    }

    private void setViewClickCheckText(ChatPostMessage chatPostMessage) {
        if(RedEnvelopeHelper.isOwnRedEnvelopeGrabbable(chatPostMessage)) {
            tvHandleRedEnvelope.setText(R.string.click_to_check);
        } else {
            tvHandleRedEnvelope.setText(R.string.click_to_check);
        }
    }
}
