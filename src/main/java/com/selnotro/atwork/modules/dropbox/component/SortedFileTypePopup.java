/*
 * Drop-down popup that shows a grid of file types under an anchor view and reports taps to a
 * PopUpView.PopItemClickListener. The view wraps itself in a full-width PopupWindow at
 * construction; setFileTypes fills the grid and toggle shows or hides it. A filler area below the
 * grid is sized on each show to reach the bottom of the screen, and tapping it closes the popup.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.popview.PopUpView;
import com.selnotro.atwork.infrastructure.utils.PopupUtils;
import com.selnotro.atwork.infrastructure.utils.ScreenUtils;
import com.selnotro.atwork.infrastructure.utils.ViewUtils;
import com.selnotro.atwork.modules.dropbox.adapter.SortedFileTypeAdapter;

import java.util.List;

public class SortedFileTypePopup extends RelativeLayout {

    private Context mContext;
    private GridView gridView;
    private View mLayout;

    private PopupWindow popupWindow;

    private SortedFileTypeAdapter adapter;

    private PopUpView.PopItemClickListener itemClickListener;

    public SortedFileTypePopup(Context context) {
        super(context);
        mContext = context;
        initView();
        initPopupWindow();
    }

    private void initPopupWindow() {
        // The popup's content is this view itself, full width and as tall as its content.
        popupWindow = new PopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set together with outside-touchable and focusable so taps
        // outside the window can close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = layoutInflater.inflate(R.layout.component_sorted_file_type_popup, this);
        gridView = (GridView) root.findViewById(R.id.file_type_grid);
        mLayout = root.findViewById(R.id.view_layout);
        // Tapping the filler area below the grid closes the popup.
        mLayout.setOnClickListener(v -> dismiss());
    }


    public void setFileTypes(List<String> fileTypes, List<Integer> fileTypeIcons) {

        // The adapter is built on the first call and reused afterwards.
        if (adapter == null) {
            adapter = new SortedFileTypeAdapter(mContext, fileTypes, fileTypeIcons);
        }

        gridView.setAdapter(adapter);
        // The click handler has no null check, so setPopItemOnClickListener must be called before
        // any grid item is tapped.
        gridView.setOnItemClickListener((parent, view, position, id) -> itemClickListener.onItemClick(fileTypes.get(position), position));
    }

    public void setPopItemOnClickListener(PopUpView.PopItemClickListener listener) {
        itemClickListener = listener;
    }


    /**
     * Opens the popup under view, or closes it if it is already showing.
     */
    public void toggle(View view) {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            int[] locations = new int[2];
            view.getLocationInWindow(locations);
            // Bottom edge of the anchor in window coordinates: an anchor at y = 200 and 100 tall
            // gives 300, so on a 1920-pixel screen the filler is set to 1620.
            int height = locations[1] + view.getHeight();
            ViewUtils.setHeight(mLayout, ScreenUtils.getScreenHeight(AtworkApplication.appContext) - height);
            PopupUtils.showAsDropDown(popupWindow, view, 0, 0, 0);
        }
    }


    public void dismiss() {
        popupWindow.dismiss();
    }
}
