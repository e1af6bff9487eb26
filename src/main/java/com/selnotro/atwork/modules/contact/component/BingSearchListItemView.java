/*
 * Displays one row of search results in three shapes, chosen by the runtime type of the item
 * handed to setData. A message hit shows a preview as the title and sender name plus time as the
 * info line. A contact-with-messages hit shows the contact name and a count of matches. Any other
 * item shows only its avatar and title. setData stores the item and keyword and then calls
 * refresh, which must finish filling the title before highlightKeyword colours the first place the
 * keyword occurs in it.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.config.AccountSettings;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.bing.BingWithContactSearch;
import com.selnotro.atwork.infrastructure.model.bing.SearchBingItem;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.TimeUtil;
import com.selnotro.atwork.manager.model.ContactNameBinder;
import com.selnotro.atwork.modules.bing.util.BingUtils;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.ContactNameHelper;
import com.selnotro.atwork.utils.UserAvatarLoader;
import com.selnotro.atwork.utils.ViewHelper;

/**
 * The row reuses the contact list item layout, and its job line and selection icon are hidden for
 * good in initView.
 */
public class BingSearchListItemView extends RelativeLayout {

    /**
     * Root of the inflated layout, which both constructors pass to ViewHelper for the row
     * background once inflation is done.
     */
    private View rootView;

    private ImageView avatarView;

    private TextView mTitleView;

    private TextView infoView;

    private ShowListItem item;

    private ImageView selectView;

    /**
     * Stored by setData and read by highlightKeyword on each refresh, so a new keyword takes
     * effect only through setData.
     */
    private String searchKeyword;

    public BingSearchListItemView(Context context) {
        super(context);
        initView();
        ViewHelper.setupItemBackground(rootView);
    }

    public BingSearchListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        ViewHelper.setupItemBackground(rootView);
    }

    /**
     * Inflates into this view, hides the job and select views, and keeps the title, info and
     * avatar views that refresh fills.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.component_contact_list_item, this);

        rootView = view.findViewById(R.id.rl_root);
        avatarView = view.findViewById(R.id.contact_list_item_avatar);
        mTitleView = view.findViewById(R.id.contact_list_item_title);
        infoView = view.findViewById(R.id.contact_list_item_info);
        selectView = view.findViewById(R.id.chat_list_select);

        View jobView = view.findViewById(R.id.contact_list_item_job);
        jobView.setVisibility(GONE);

        selectView.setVisibility(GONE);


    }

    /**
     * Each branch sets the avatar, the title and the visibility of the info line for its item
     * type, then the shared highlight runs on the title text that results.
     */
    public void refresh() {
        if (item instanceof SearchBingItem) {
            clearAvatarColorFilter();

            SearchBingItem searchBingItem = (SearchBingItem) item;

            mTitleView.setText(BingUtils.getPreviewText(searchBingItem));
            // "%s" is left as a placeholder for the name filled in by the binder
            String time = "%s " + TimeUtil.formatTime(searchBingItem.getTime(), TimeUtil.getShortTimeFormat(AtworkApplication.appContext));
            String name = searchBingItem.getSenderName();
            // The binder writes into infoView, with the sender name as the fallback, and formats
            // the result through the time pattern built above.
            ContactNameHelper.showName(ContactNameBinder.newInstance().setTextView(infoView).setDefaultName(name).setUserId(searchBingItem.getId()).setDomainId(searchBingItem.getDomainId()).setFormat(time));
            UserAvatarLoader.loadAvatar(avatarView, searchBingItem.getId(), searchBingItem.getDomainId(), true, true);
            infoView.setVisibility(VISIBLE);
        } else if (item instanceof BingWithContactSearch) {
            clearAvatarColorFilter();

            infoView.setVisibility(VISIBLE);

            BingWithContactSearch bingWithContactSearch = (BingWithContactSearch) item;
            UserAvatarLoader.loadAvatar(avatarView, bingWithContactSearch.getId(), bingWithContactSearch.getDomainId(), true, true);
            ContactNameHelper.showName(ContactNameBinder.newInstance().setTextView(mTitleView).setUserId(bingWithContactSearch.getId()).setDomainId(bingWithContactSearch.getDomainId()));

            // mCount is put into a string resource, so the wording around the number comes from
            // resources.
            String info = getContext().getString(R.string.search_bing_with_contact_tip, bingWithContactSearch.mCount);

            infoView.setText(info);
        } else {
            clearAvatarColorFilter();

            // Items of any other type show only an avatar from their URL and a title; the info
            // line is hidden.
            AvatarLoader.displayImage(item.getAvatar(), avatarView, AvatarLoader.buildOptions(-1));

            mTitleView.setText(item.getTitle());

            infoView.setVisibility(GONE);
        }

        // The title is read back as plain text, so for the contact branch the highlight only works
        // on whatever text the name binder has set by this point.
        highlightKeyword(mTitleView);
    }


    /**
     * The filter is cleared only when the account setting disables avatar filtering; otherwise any
     * filter already on the view stays.
     */
    private void clearAvatarColorFilter() {
        if(AccountSettings.getInstance().isAvatarFilterDisabled()) {
            avatarView.clearColorFilter();
        }
    }

    /**
     * Colours only the first case-sensitive match; for example, with source "Weekly sync" and
     * keyword "sync", start is 7 and end is 11, so characters 7 to 10 are coloured.
     */
    private void highlightKeyword(TextView tv) {
        int color = getContext().getResources().getColor(R.color.common_message_num_bg);
        String source = tv.getText().toString();

        // When the title is empty, or the keyword is absent and indexOf returns -1, the text set
        // by refresh is left unchanged.
        if (!StringUtils.isEmpty(source)) {
            int start = source.indexOf(searchKeyword);

            if (start != -1) {
                int end = start + searchKeyword.length();
                SpannableString style = new SpannableString(source);
                style.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(style);
            }
        }
    }

    /**
     * Callers must use this instead of refresh alone, since it sets the item and keyword that
     * refresh reads.
     */
    public void setData(ShowListItem item, String searchKeyword) {
        this.item = item;
        this.searchKeyword = searchKeyword;
        refresh();
    }
}
