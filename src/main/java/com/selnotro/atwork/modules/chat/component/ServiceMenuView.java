/*
 * Shows a bar of up to three service-app menu buttons in a chat and turns taps on them into
 * actions. setMenus fills the slots. A tap on a slot either opens a popup of that menu's sub-menus
 * or, for a menu without sub-menus, acts directly; the popup is sized from the bar width and the
 * longest sub-menu name. Click menus post an event message built from the session, user and app
 * passed in through the setters. VIEW menus open their value as a URL in WebViewActivity, and
 * popup items route back into the same two actions.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.EventMessage;
import com.selnotro.atwork.infrastructure.utils.ClickUtil;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.chat.service.MessageSender;
import com.selnotro.atwork.modules.chat.util.ChatMessageCenter;
import com.selnotro.atwork.utils.ChatMessageUtils;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.List;

public class ServiceMenuView extends RelativeLayout {

    private View inputKeyboardServiceView;
    private PopupServiceAppView popupView;
    private LinearLayout menuLine;

    private TextView menuOneText;
    private TextView menuTwoText;
    private TextView menuThreeText;

    private View menuOneLayout;
    private View menuTwoLayout;
    private View menuThreeLayout;

    private View menuOneIcon;
    private View menuTwoIcon;
    private View menuThreeIcon;

    /**
     * Slot i of the bar shows element i of this list, and the click handlers read it back by that
     * same index.
     */
    private List<ServiceApp.ServiceMenu> serviceMenus;

    private ToInputModelListener toInputModelListener;
    /**
     * session, user and app feed sendServiceMenuMessage and must be set through their setters
     * before a Click menu is tapped.
     */
    private Session session;
    private User user;
    private App app;

    public ServiceMenuView(Context context) {
        super(context);
        // initView must run before bindClickListeners, because the listeners are attached to the
        // fields that initView fills.
        initView();
        initExtras();
        bindClickListeners();
    }

    public ServiceMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        initExtras();
        bindClickListeners();
    }

    private void bindClickListeners() {
        // Tapping the keyboard view only notifies the listener; with no listener set, the tap does
        // nothing.
        inputKeyboardServiceView.setOnClickListener(v -> {
            if (null != toInputModelListener) {
                toInputModelListener.onToInputModel();
            }
        });

        // Each text view passes its own slot index, and passes itself as the anchor the popup is
        // shown against.
        menuOneText.setOnClickListener((v) -> onMenuItemClick(0, menuOneText));

        menuTwoText.setOnClickListener((v) -> onMenuItemClick(1, menuTwoText));

        menuThreeText.setOnClickListener((v) -> onMenuItemClick(2, menuThreeText));
    }

    private void onMenuItemClick(int index, View anchorView) {
        ServiceApp.ServiceMenu serviceMenu = serviceMenus.get(index);

        // Width and offset are computed before sub-menus are checked. With null or empty sub-menus
        // the longest name is "", so the width stays at a third of the bar and the offset is -1.
        int popupW = calcPopupWidth(serviceMenu.subMenus);
        int itemWidth = calcMenuTextOffset(popupW, serviceMenu.subMenus);

        // A new popup is built on every tap, replacing the reference to the previous one.
        popupView = new PopupServiceAppView(getContext(), popupW);
        if (null != serviceMenu.subMenus && serviceMenu.subMenus.size() > 0) {
            popupView.setPopItem(serviceMenu.subMenus, itemWidth);
            popupView.toggle(anchorView, popupW);
            // Popup items reuse the direct actions: onClickMenu sends the event message and
            // onViewMenu opens the URL, each for the chosen sub-menu.
            popupView.setServiceMenuListener(new PopupServiceAppView.ServiceMenuListener() {
                        @Override
                        public void onClickMenu(ServiceApp.ServiceMenu serviceMenu) {
                            sendServiceMenuMessage(serviceMenu);
                        }

                        @Override
                        public void onViewMenu(ServiceApp.ServiceMenu serviceMenu) {
                            openMenuUrl(serviceMenu);
                        }
                    });
        } else {
            // A menu without sub-menus acts at once, and its type picks the action. A type
            // matching neither constant does nothing.
            if (serviceMenu.type.equals(ServiceApp.ServiceMenuAction.Click)) {
                sendServiceMenuMessage(serviceMenu);
            }

            if (serviceMenu.type.equals(ServiceApp.ServiceMenuAction.VIEW)) {
                openMenuUrl(serviceMenu);
            }
        }
    }

    private void openMenuUrl(ServiceApp.ServiceMenu serviceMenu) {
        // An empty value cannot be opened, so a toast is shown instead. Otherwise the menu name
        // becomes the web page title.
        if (StringUtils.isEmpty(serviceMenu.value)) {
            ToastUtil.showToast(getContext().getResources().getString(R.string.not_valid_url));
        } else {
            WebViewControlAction webViewControlAction = WebViewControlAction.newAction().setUrl(serviceMenu.value).setTitle(serviceMenu.name);

            Intent i = WebViewActivity.newIntent(getContext(), webViewControlAction);

            getContext().startActivity(i);
        }
    }

    private void sendServiceMenuMessage(ServiceApp.ServiceMenu serviceMenu) {

        // ClickUtil.isFastClick with 300 is used to drop rapid repeat calls, so a double tap does
        // not send two events.
        if (ClickUtil.isFastClick(300)) {
            return;
        }

        User loginUser = AccountManager.getInstance().getLoginUser(getContext());
        // The menu value is the event payload. The event goes from the logged-in user to the
        // session identifier as a User-to-App event, with domains from the login user and the
        // session, org, icon and app id from app, and avatar and display name from user.
        EventMessage eventMessage = EventMessage.newInstance(serviceMenu.value, MessageType.Event, loginUser.mUserId, session.identifier, ChatType.User, ChatType.App, loginUser.mDomainId, session.mDomainId, app.mOrgId, user.mAvatar, user.getShowName(), app.mIcon, app.mAppId);

        // The same message object is sent, then saved locally, then posted to ChatMessageCenter,
        // in that order.
        MessageSender.getInstance().sendMessage(eventMessage);
        ChatMessageUtils.saveMessage(eventMessage);

        ChatMessageCenter.postMessage(eventMessage);
    }


    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into this view itself, so its views become children of the bar.
        View convertView = inflater.inflate(R.layout.chat_detail_service_menu, this);

        inputKeyboardServiceView = convertView.findViewById(R.id.service_detail_input_keyboard_service_view);
        menuLine = (LinearLayout)convertView.findViewById(R.id.service_menu_line);
        menuOneText = (TextView)convertView.findViewById(R.id.service_menu_one);
        menuTwoText = (TextView)convertView.findViewById(R.id.service_menu_two);
        menuThreeText = (TextView)convertView.findViewById(R.id.service_menu_three);

        menuOneLayout = convertView.findViewById(R.id.service_menu_one_layout);
        menuTwoLayout = convertView.findViewById(R.id.service_menu_two_layout);
        menuThreeLayout = convertView.findViewById(R.id.service_menu_three_layout);

        // All three slots start hidden; setMenus shows one slot per menu it receives.
        menuOneLayout.setVisibility(GONE);
        menuTwoLayout.setVisibility(GONE);
        menuThreeLayout.setVisibility(GONE);


        menuOneIcon = convertView.findViewById(R.id.service_menu_one_icon);
        menuTwoIcon = convertView.findViewById(R.id.service_menu_two_icon);
        menuThreeIcon = convertView.findViewById(R.id.service_menu_three_icon);
    }


    private void initExtras() {

    }

    public void setToInputModelListener(ToInputModelListener toInputModelListener) {
        this.toInputModelListener = toInputModelListener;
    }

    public void setMenus(List<ServiceApp.ServiceMenu> serviceMenus) {
        this.serviceMenus = serviceMenus;
        // Only the first three menus get a slot. Further entries stay in the list but are never
        // shown.
        if (serviceMenus.size() > 0) {
            bindMenuOne(serviceMenus.get(0));
        }

        if (serviceMenus.size() > 1) {
            bindMenuTwo(serviceMenus.get(1));
        }

        if (serviceMenus.size() > 2) {
            bindMenuThree(serviceMenus.get(2));
        }
    }

    private void bindMenuOne(ServiceApp.ServiceMenu serviceMenu) {
        menuOneLayout.setVisibility(VISIBLE);
        menuOneText.setText(serviceMenu.name);

        // The icon beside a slot is kept only for menus with sub-menus, the ones that open a
        // popup; bindMenuTwo and bindMenuThree apply the same rule.
        if (null == serviceMenu.subMenus
                || 0 == serviceMenu.subMenus.size()) {
            menuOneIcon.setVisibility(GONE);
        }
    }

    private void bindMenuTwo(ServiceApp.ServiceMenu serviceMenu) {
        menuTwoLayout.setVisibility(VISIBLE);
        menuTwoText.setText(serviceMenu.name);

        if (null == serviceMenu.subMenus
                || 0 == serviceMenu.subMenus.size()) {
            menuTwoIcon.setVisibility(GONE);
        }
    }

    private void bindMenuThree(ServiceApp.ServiceMenu serviceMenu) {
        menuThreeLayout.setVisibility(VISIBLE);
        menuThreeText.setText(serviceMenu.name);

        if (null == serviceMenu.subMenus
                || 0 == serviceMenu.subMenus.size()) {
            menuThreeIcon.setVisibility(GONE);
        }
    }

    private int calcPopupWidth(List<ServiceApp.ServiceMenu> serviceMenus) {
        // The base width is a third of the bar's measured width, which is 0 until the bar has been
        // measured.
        int w = menuLine.getMeasuredWidth() / 3;
        int maxMenuByWidth = 16;
        int menuNameByMaxWidth = 8;

        // Names longer than two characters widen the popup by 30%, with a floor of eight 16sp
        // characters plus 20px. With a 900px bar at 2x density, w = 300 becomes 390; the floor is
        // 32*8+20 = 276, so 390 is kept. With a 600px bar, w = 260, which is below 276, so 276 is
        // used.
        if (2 < findLongestMenuName(serviceMenus).length()) {
            w = (int)(w * 1.3);
            int minW = DensityUtils.sp2px(getContext(), maxMenuByWidth) * menuNameByMaxWidth + 20;
            if (w < minW) {
                w = minW;
            }
        }

        return w;
    }

    // Offset that centers the longest menu name in the popup, or -1 when the name is short
    private int calcMenuTextOffset(int mPopWidth,List<ServiceApp.ServiceMenu> serviceMenus) {
        TextView t;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // A list-item TextView is inflated without being attached, only so that its TextPaint
        // measures the name at that item's text size.
        View convertView = inflater.inflate(R.layout.component_text_item, this, false);
        t = (TextView)convertView.findViewById(R.id.list_view_item_text);
        String longStr = findLongestMenuName(serviceMenus);
        int offset=-1;
        int leastCharNum = 6;

        // Only names of seven or more characters get an offset. Example: a 390px popup and a name
        // measuring 150px give (390 - 150) / 2 = 120.
        if(leastCharNum < longStr.length()){
            Rect bounds = new Rect();
            TextPaint paint = t.getPaint();
            paint.getTextBounds(longStr, 0, longStr.length(), bounds);
            offset = ( (mPopWidth - bounds
                    .width()) / 2);
        }
        return offset;
    }

    private String findLongestMenuName(List<ServiceApp.ServiceMenu> serviceMenus) {
        // On ties the first name found is kept, and a null or empty list returns "".
        String longStr = "";
        if(null != serviceMenus){
            for(ServiceApp.ServiceMenu serviceMenu : serviceMenus){
                if (longStr.length() < serviceMenu.name.length()) {
                    longStr = serviceMenu.name;
                }
            }
        }
        return longStr;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setApp(App app) {
        this.app = app;
    }

    /**
     * Callback fired when the keyboard view in the menu bar is tapped.
     */
    public interface ToInputModelListener {
        void onToInputModel();
    }
}
