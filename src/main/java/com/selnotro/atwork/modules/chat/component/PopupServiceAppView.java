/*
 * Turns a list of service menu entries into a pop-up menu. The view inflates a list layout into
 * itself and becomes the content of its own PopupWindow, so showing or hiding the window shows or
 * hides this view. Tapping an entry passes it to the registered listener according to the entry's
 * action type and then closes the window. The constructor runs its setup steps in a fixed order
 * because each later step uses the list view that the first step looks up.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.popview.adapter.ServiceMenuAdapter;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.PopupUtils;

import java.util.List;

public class PopupServiceAppView extends LinearLayout {

    private ListViewInPopUp listView;
    private PopupWindow popupWindow;
    private ServiceMenuAdapter menuAdapter;
    private ServiceMenuListener menuListener;

    public PopupServiceAppView(Context context, int size) {
        super(context);
        initViews();
        initPopupWindow();
        initAdapter(size);
        setupListeners();
    }

    private void setupListeners() {
        // The item is cast to ServiceMenu: a Click type goes to onClickMenu, a VIEW type goes to
        // onViewMenu, and any other type reaches no callback. The window closes on every tap, even
        // when no listener is set.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            ServiceApp.ServiceMenu serviceMenu = (ServiceApp.ServiceMenu) parent.getItemAtPosition(position);

            if (serviceMenu.type.equals(ServiceApp.ServiceMenuAction.Click) && menuListener != null) {
                menuListener.onClickMenu(serviceMenu);
            }

            if (serviceMenu.type.equals(ServiceApp.ServiceMenuAction.VIEW) && menuListener != null) {
                menuListener.onViewMenu(serviceMenu);
            }

            popupWindow.dismiss();

        });
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated layout to this view, so the list is
        // looked up inside it.
        View rootView = inflater.inflate(R.layout.component_pop_view_list, this);
        listView = (ListViewInPopUp) rootView.findViewById(R.id.pop_view_list_view);
    }

    private void initPopupWindow() {
        popupWindow = new PopupWindow(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A non-null background, together with outside touch being enabled, lets a touch outside
        // the window dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
    }

    private void initAdapter(int size) {
        menuAdapter = new ServiceMenuAdapter(getContext(), size);
        listView.setAdapter(menuAdapter);
    }

    /**
     * Replaces the adapter's entries; the count it then reports sets the pop-up height used in
     * toggle.
     */
    public void setPopItem(List<ServiceApp.ServiceMenu> itemMenus, int size) {
        this.menuAdapter.setData(itemMenus, size);
    }

    public void toggle(View parentView, int xOffset) {

        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            // x is half of the parent's measured width less xOffset, e.g. (1080 - 200) / 2 = 440;
            // the last argument is 50dp per entry, e.g. 150 px at 3x density for 3 entries gives
            // 450.
            int x = (parentView.getMeasuredWidth() - xOffset) / 2;
            int y = DensityUtils.dip2px(getContext(), 50.0F);
            PopupUtils.showPopup(popupWindow, parentView, x, 20, 0, y * menuAdapter.getCount());
        }
    }

    public void setServiceMenuListener(ServiceMenuListener listener) {
        menuListener = listener;
    }

    /**
     * Receives the entry chosen in the pop-up, split by its action type.
     */
    public interface ServiceMenuListener {

        void onClickMenu(ServiceApp.ServiceMenu serviceMenu);

        void onViewMenu(ServiceApp.ServiceMenu serviceMenu);

    }



}
