/*
 * Renders one search result row (avatar, title, info line, select icon and arrow) from a
 * ShowListItem. setItem stores the item and keyword and calls refresh. refresh picks a binding
 * branch by the item's runtime type, shows the arrow only for apps, and colors the keyword in the
 * title and, for most types, in the info line. The select icon follows needSelectStatus, but a
 * change made through setNeedSelectStatus appears only on the next refresh.
 */
package com.selnotro.atwork.modules.search.component;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.settings.AccountSettings;
import com.selnotro.atwork.infrastructure.config.AppConfig;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.bing.BingWithContactSearch;
import com.selnotro.atwork.infrastructure.model.bing.SearchBingItem;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.TimeUtil;
import com.selnotro.atwork.manager.model.ContactNameBinder;
import com.selnotro.atwork.modules.contact.avatar.SessionAvatarBinder;
import com.selnotro.atwork.modules.file.helper.FileHelper;
import com.selnotro.atwork.modules.search.model.SearchAction;
import com.selnotro.atwork.modules.search.model.SearchMessageItem;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.ContactNameHelper;
import com.selnotro.atwork.utils.ViewHelper;

public class SearchListItemView extends RelativeLayout {

    private View rootView;
    private TextView infoView;
    private TextView mTitleView;
    private ImageView avatarView;
    private ImageView selectIcon;
    private ImageView arrowIcon;

    private ShowListItem item;
    private boolean needSelectStatus = false;
    /**
     * Set only by the second constructor, so it stays null when the view is inflated from XML.
     */
    private SearchAction selectMode;
    private String keyword;

    public SearchListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        // Must run after initView, because rootView is assigned there.
        ViewHelper.setupItemBackground(rootView);
    }

    public SearchListItemView(Context context, SearchAction selectMode) {
        super(context);
        initView();
        ViewHelper.setupItemBackground(rootView);
        this.selectMode = selectMode;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View root = inflater.inflate(R.layout.component_contact_list_item, this);
        rootView = root.findViewById(R.id.rl_root);
        avatarView = (ImageView) root.findViewById(R.id.contact_list_item_avatar);
        mTitleView = (TextView) root.findViewById(R.id.contact_list_item_title);
        infoView = (TextView) root.findViewById(R.id.contact_list_item_info);
        selectIcon = (ImageView) root.findViewById(R.id.chat_list_select);
        arrowIcon = (ImageView) root.findViewById(R.id.iv_arrow);


        // The shared contact row layout has a job line, which search rows always hide.
        View jobView = root.findViewById(R.id.contact_list_item_job);
        jobView.setVisibility(View.GONE);
    }

    public void setNeedSelectStatus(boolean needSelectStatus) {
        this.needSelectStatus = needSelectStatus;
    }

    /**
     * Rebinds every child from item and keyword. Both must already be set, so callers normally go
     * through setItem, which calls this.
     */
    public void refresh() {

        // whether the info line also gets the keyword highlighted
        boolean isHasHighlight = false;

        // In select mode the icon is shown with a filled or empty image according to
        // item.isSelect(). Otherwise it is removed from the layout.
        if (needSelectStatus) {
            if (item.isSelect()) {
                selectIcon.setImageResource(R.mipmap.icon_selected);

            } else {
                selectIcon.setImageResource(R.mipmap.icon_seclect_no_circular);
            }
            selectIcon.setVisibility(View.VISIBLE);
        } else {
            selectIcon.setVisibility(View.GONE);
        }


        // Branches are tested in order and the first instanceof match wins. Items matching none
        // fall to the final branch, which uses only getAvatar and getTitle.
        if (item instanceof Discussion) {
            isHasHighlight = true;
            clearAvatarFilter();

            Discussion discussion = (Discussion) item;
            // The default group image is set first, and AvatarLoader may then replace it with the
            // discussion's own avatar.
            avatarView.setImageResource(R.mipmap.default_groupchat);
            mTitleView.setText(item.getTitle());
            AvatarLoader.showDiscussionAvatar(avatarView, discussion.discussionId, true, true);
            infoView.setVisibility(View.GONE);
        } else if (item instanceof SearchMessageItem) {
            isHasHighlight = true;
            clearAvatarFilter();

            Session session = ((SearchMessageItem) item).session;
            SessionAvatarBinder.bind(avatarView, mTitleView, session, true);
            infoView.setText(item.getInfo());
            infoView.setVisibility(View.VISIBLE);
        } else if (item instanceof User) {
            isHasHighlight = true;
            // When FileHelper handles this user and returns true, it has already bound the avatar
            // and title, so only the info line is hidden. Otherwise the user is bound like an
            // employee.
            if (FileHelper.INSTANCE.handleFileTransferUser(avatarView, mTitleView, (User) item)) {
                clearAvatarFilter();
                infoView.setVisibility(View.GONE);

            } else {
                bindContactInfo();
            }
        } else if (item instanceof Employee) {
            isHasHighlight = true;
            bindContactInfo();
        } else if (item instanceof SearchBingItem) {
            clearAvatarFilter();

            SearchBingItem searchBingItem = (SearchBingItem) item;
            mTitleView.setText(searchBingItem.getTitle());

            // The format keeps a %s slot ahead of the formatted message time. The name binder
            // receives it, with the sender name as the default name.
            String format = "%s " + TimeUtil.getTimeString(searchBingItem.getTime(), TimeUtil.getTimeFormat(AtworkApplication.appContext));
            String displayName = searchBingItem.getSenderName();
            ContactNameHelper.bindName(ContactNameBinder.newInstance()
                    .setTextView(infoView)
                    .setDefaultName(displayName)
                    .setUserId(searchBingItem.getId())
                    .setDomainId(searchBingItem.getDomainId())
                    .setTitleFormat(format));
            AvatarLoader.loadAvatar(avatarView, searchBingItem.getId(), searchBingItem.getDomainId(), true, true);
            infoView.setVisibility(View.VISIBLE);
        } else if (item instanceof BingWithContactSearch) {
            isHasHighlight = true;
            clearAvatarFilter();

            infoView.setVisibility(View.VISIBLE);

            BingWithContactSearch contactSearch = (BingWithContactSearch) item;
            AvatarLoader.loadAvatar(avatarView, contactSearch.getId(), contactSearch.getDomainId(), true, true);

            ContactNameHelper.bindName(ContactNameBinder.newInstance()
                    .setTextView(mTitleView)
                    .setUserId(contactSearch.getId())
                    .setDomainId(contactSearch.getDomainId()));


            // The info line is the tip string filled with contactSearch.mCount. The title is
            // filled by the name binder from the id and domain.
            infoView.setText(getContext().getString(R.string.search_bing_with_contact_tip, contactSearch.mCount));
        } else {
            isHasHighlight = true;
            clearAvatarFilter();
            AvatarLoader.displayImage(item.getAvatar(), avatarView, AvatarLoader.getOptions(-1));
            mTitleView.setText(item.getTitle());
            infoView.setVisibility(View.GONE);
        }

        updateArrowVisibility();

        // Runs after every branch has set its text, because it reads the text back from the view.
        highlightKeyword(mTitleView);
        if (isHasHighlight) {
            highlightKeyword(infoView);
        }
    }

    /**
     * Binds the avatar and title through SessionAvatarBinder. The info line is shown only when
     * config allows employee info, the item is not a User, and its info is non-empty. For example,
     * an Employee with info "Sales" shows it, while a User never shows it.
     */
    private void bindContactInfo() {
        SessionAvatarBinder.bind(avatarView, mTitleView, item, false, true);
        if (!AppConfig.contactConfig.showEmployeeInfo() || item instanceof User || StringUtils.isEmpty(item.getInfo())) {
            infoView.setVisibility(View.GONE);
        } else {
            infoView.setText(item.getInfo());
            infoView.setVisibility(View.VISIBLE);
        }

    }

    private void updateArrowVisibility() {
        if (item instanceof App) {
            arrowIcon.setVisibility(View.VISIBLE);

        } else {
            arrowIcon.setVisibility(View.GONE);
        }
    }

    private void clearAvatarFilter() {
        // The filter is cleared only when account settings ask for it. Otherwise any filter
        // already on the avatar stays.
        if (AccountSettings.getInstance().shouldClearColorFilter()) {
            avatarView.clearColorFilter();
        }
    }

    /**
     * Colors only the first case-sensitive match. For example, text "Project plan" with keyword
     * "plan" gives start 8 and end 12. Empty text returns early. keyword must be non-null, because
     * String.indexOf(null) throws NullPointerException.
     */
    private void highlightKeyword(TextView textView) {
        int textColor = getContext().getResources().getColor(R.color.common_message_num_bg);
        String targetText = textView.getText().toString();

        if (StringUtils.isEmpty(targetText)) {
            return;
        }


        int start = targetText.indexOf(keyword);
        if (start != -1) {
            int end = start + keyword.length();

            // The span goes on a fresh SpannableString of the plain text, so any spans already on
            // the view's text are dropped.
            SpannableString spanableInfo = new SpannableString(targetText);
            spanableInfo.setSpan(new ForegroundColorSpan(textColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spanableInfo);

        }

    }

    /**
     * Entry point for binding. Both the item and the keyword are stored before refresh, which
     * depends on both.
     */
    public void setItem(ShowListItem item, String keyword) {
        this.item = item;
        this.keyword = keyword;
        refresh();
    }
}
