/*
 * A notice badge that inflates item_notice_view and shows at most one of three markers, a dot, a
 * number or an icon, starting with all three hidden. showNotice reads a LightNoticeData on the UI
 * thread and picks a marker. Each show and hide method sets all three visibilities, so the
 * previous marker is always cleared. It extends RelativeLayoutWithLightNotice so it can also
 * report a NoticeModel.
 */
package com.selnotro.atwork.modules.common.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.app.model.LightNoticeData;
import com.selnotro.atwork.component.NewMessageView;
import com.selnotro.atwork.modules.common.model.NoticeModel;

public class LightNoticeItemView extends RelativeLayoutWithLightNotice {

    private ImageView dotView;

    private NewMessageView numberView;

    private ImageView iconView;


    private NoticeModel noticeModel;

    public LightNoticeItemView(Context context) {
        super(context);
        initView();
    }

    public LightNoticeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.item_notice_view, this);

        dotView = rootView.findViewById(R.id.item_notice_dot);
        numberView = rootView.findViewById(R.id.item_notice_num);
        iconView = rootView.findViewById(R.id.item_notice_icon);

        dotView.setVisibility(GONE);
        numberView.setVisibility(GONE);
        iconView.setVisibility(GONE);
    }



    @Override
    public NoticeModel getLightNoticeModel() {
        return noticeModel;
    }



    /**
     * The context must be an Activity, because the work is posted with runOnUiThread. The checks
     * run in the order nothing, dot, number, icon, and the first match wins. Data that matches
     * none of them leaves the views unchanged, and so does null.
     */
    public void showNotice(final LightNoticeData lightNotice) {
        ((Activity)getContext()).runOnUiThread(() -> {
            if (lightNotice == null) return;

            if (lightNotice.isNothing()) {
                hideAll();
                return;
            }

            if (lightNotice.isDot()) {
                showDot();
                return;
            }

            if (lightNotice.isNum()) {
                // The count arrives as text and is parsed here; text that is not a decimal integer
                // makes parseInt throw inside the posted task.
                showNumber(Integer.parseInt(lightNotice.content.num));
                return;
            }

            if (lightNotice.isIcon()) {
                showIcon();
                return;
            }
        });
    }

    public void showDot() {
        dotView.setVisibility(VISIBLE);
        numberView.setVisibility(GONE);
        iconView.setVisibility(GONE);
    }

    public void showNumber(int number) {
        dotView.setVisibility(GONE);
        numberView.setVisibility(VISIBLE);
        iconView.setVisibility(GONE);

        numberView.setNum(number);
    }

    public void showIcon() {
        dotView.setVisibility(GONE);
        numberView.setVisibility(GONE);
        iconView.setVisibility(VISIBLE);
    }

    public void hideAll() {
        dotView.setVisibility(GONE);
        numberView.setVisibility(GONE);
        iconView.setVisibility(GONE);
    }

}
