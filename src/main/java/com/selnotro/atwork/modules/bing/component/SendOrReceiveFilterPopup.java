/*
 * A drop-down filter with three choices, all, sent and received, hosted in a PopupWindow that
 * wraps this view. The choices are indexed 0, 1 and 2 throughout: setFilterMode maps a
 * BingDirection to an index, and updateSelection highlights that row. Tapping a row reports its
 * label and index to the item listener, highlights it and closes the popup; tapping the backdrop
 * also closes it, and every close is forwarded to the dismiss listener. The item listener must be
 * set before any row is tapped, since the row handlers call it directly.
 */
package com.selnotro.atwork.modules.bing.component;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.popview.PopUpView;
import com.selnotro.atwork.infrastructure.utils.PopupUtils;
import com.selnotro.atwork.infrastructure.utils.ScreenUtils;
import com.selnotro.atwork.infrastructure.utils.ViewUtils;
import com.selnotro.atwork.modules.bing.model.BingDirection;

public class SendOrReceiveFilterPopup extends RelativeLayout {


    private PopUpView.PopItemClickListener itemClickListener;
    private DismissListener dismissListener;

    private TextView allItemText, sendItemText, receiveItemText;
    private ImageView allItemIcon, sendItemIcon, receiveItemIcon;

    private View allItemView, sendItemView, receiveItemView;

    private Context mContext;

    private View mLayout;

    private PopupWindow popupWindow;

    public SendOrReceiveFilterPopup(Context context) {
        super(context);
        mContext = context;

        initViews();
        initPopup();

    }

    private void initPopup() {
        // Full width and content height; focusable and outside-touchable with a background
        // drawable, so touches outside it and the back key close it.
        popupWindow = new PopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);

        // Runs for every dismissal, whether from a row, the backdrop, a second show call or
        // dismiss().
        popupWindow.setOnDismissListener(() -> {
            if (null != dismissListener) {
                dismissListener.onDismiss();
            }
        });
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.component_filter_send_or_received_popup, this);

        mLayout = view.findViewById(R.id.view_layout);
        // The backdrop is sized in show to fill the screen below the anchor, so a tap anywhere on
        // it outside the rows closes the popup.
        mLayout.setOnClickListener(v -> dismiss());


        allItemView = mLayout.findViewById(R.id.rl_all_item);
        allItemText = (TextView) allItemView.findViewById(R.id.tv_all_item);
        allItemIcon = (ImageView) allItemView.findViewById(R.id.iv_all_selected_icon);

        sendItemView = mLayout.findViewById(R.id.rl_send_item);
        sendItemText = (TextView) sendItemView.findViewById(R.id.tv_send_item);
        sendItemIcon = (ImageView) sendItemView.findViewById(R.id.iv_send_selected_icon);

        receiveItemView = mLayout.findViewById(R.id.rl_receive_item);
        receiveItemText = (TextView) receiveItemView.findViewById(R.id.tv_receive_item);
        receiveItemIcon = (ImageView) receiveItemView.findViewById(R.id.iv_receive_selected_icon);

        bindItemClicks();
    }


    public void setPopItemOnClickListener(PopUpView.PopItemClickListener listener) {
        itemClickListener = listener;

    }




    public void setFilterMode(BingDirection direction) {
        //segmentMode: 0,1,2分别对应 "全部(发送和收到)", "我发出的", "我收到的" 即All, Send, Receive

        int segmentMode = BingDirection.ALL == direction ? 0
                : (BingDirection.SEND == direction ? 1 : 2);

        updateSelection(segmentMode);
    }


    /**
     * Acts as a toggle: a call while the popup is showing closes it instead.
     */
    public void show(View view) {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            int[] locations = new int[2];
            view.getLocationInWindow(locations); //获取点击View相对窗口的位置坐标

            // Space from the anchor's bottom edge to the bottom of the screen: an anchor top at
            // 200 with height 48 on a 1920 px screen gives 1920 - 248 = 1672 for the layout.
            int y = locations[1];
            y += view.getHeight();
            int height = ScreenUtils.getScreenHeight(AtworkApplication.appContext);

            ViewUtils.setHeight(mLayout, height - y);
            PopupUtils.showAsDropDown(popupWindow, view, 0, 0, 0);
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }



    /**
     * Each row sends its label string and fixed index, updates the highlight and then closes, so
     * the listener runs while the popup is still open.
     */
    private void bindItemClicks() {
        allItemView.setOnClickListener(view -> {
            itemClickListener.onPopItemClick(mContext.getString(R.string.all), 0);
            updateSelection(0);
            dismiss();
        });

        sendItemView.setOnClickListener(view -> {
            itemClickListener.onPopItemClick(mContext.getString(R.string.from_sending), 1);
            updateSelection(1);
            dismiss();
        });

        receiveItemView.setOnClickListener(view -> {
            itemClickListener.onPopItemClick(mContext.getString(R.string.from_receiving), 2);
            updateSelection(2);
            dismiss();
        });

    }


    /**
     * Blue text and a visible tick for the chosen row, dark text and hidden ticks for the others;
     * any index other than 0 or 1 selects the received row.
     */
    private void updateSelection(int position) {
        int bingBlueColor = ContextCompat.getColor(getContext(), R.color.common_blue_bg);
        int bLackColor = ContextCompat.getColor(getContext(), R.color.dropbox_common_text_color);
        if (position == 0) { // All

            allItemText.setTextColor(bingBlueColor);
            sendItemText.setTextColor(bLackColor);
            receiveItemText.setTextColor(bLackColor);
            allItemIcon.setVisibility(View.VISIBLE);
            sendItemIcon.setVisibility(View.GONE);
            receiveItemIcon.setVisibility(View.GONE);

        } else if (1 == position) {   //Send
            allItemText.setTextColor(bLackColor);
            sendItemText.setTextColor(bingBlueColor);
            receiveItemText.setTextColor(bLackColor);
            allItemIcon.setVisibility(View.GONE);
            sendItemIcon.setVisibility(View.VISIBLE);
            receiveItemIcon.setVisibility(View.GONE);

        } else { // Receive
            allItemText.setTextColor(bLackColor);
            sendItemText.setTextColor(bLackColor);
            receiveItemText.setTextColor(bingBlueColor);
            allItemIcon.setVisibility(View.GONE);
            sendItemIcon.setVisibility(View.GONE);
            receiveItemIcon.setVisibility(View.VISIBLE);

        }
    }

    public void setOnPopupDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Told whenever the popup closes, for any reason.
     */
    public interface DismissListener {
        void onDismiss();
    }







}
