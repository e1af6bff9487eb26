/*
 * Feeds a ViewPager of search results, one page per search type, with a leading page that merges
 * every type. Callers first register types with setTypes, then fill pages through addItems and
 * reset them with clearItems. Each data change rebuilds every visible page, because
 * getItemPosition reports all pages as gone. Each page is a RecyclerView backed by a
 * SearchResultAdapter. The key, search style and handle action are shared with every page, and
 * item clicks go to SearchHelper.handleItem.
 */
package com.selnotro.atwork.modules.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.modules.group.module.SelectToHandleAction;
import com.selnotro.atwork.modules.search.listener.SearchUpdateListener;
import com.selnotro.atwork.modules.search.helper.SearchHelper;
import com.selnotro.atwork.modules.search.model.SearchAction;
import com.selnotro.atwork.modules.search.model.SearchTextTitleItem;
import com.selnotro.atwork.modules.search.model.SearchType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SearchResultPagerAdapter extends PagerAdapter {

    /**
     * Keyed by search type, one result list per type; setTypes creates the lists and later calls
     * fill or clear them in place.
     */
    private LinkedHashMap<SearchType, List<ShowListItem>> itemsByType = new LinkedHashMap(); //每种搜索结果对应的数据
    /**
     * Page order: index 0 is SEARCH_ALL, followed by the types passed to setTypes, and page
     * positions index this list directly.
     */
    private List<SearchType> types = new ArrayList<>();
    private Context mContext;

    private String key; //搜索关键字
    private SearchAction searchStyle = SearchAction.DEFAULT; //当前操作是否是选人不是消息列表搜索
    private SelectToHandleAction handleAction; //选人操作， 设置handleAction以后，adapter内部会处理返回操作

    private SearchUpdateListener touchListener; //列表被触摸时回调

    public SearchResultPagerAdapter (Context context) {
        mContext = context;
    }


    /**
     * Appends without clearing, so this is meant to run once. For example, {SEARCH_USER,
     * SEARCH_MESSAGES} gives types [SEARCH_ALL, SEARCH_USER, SEARCH_MESSAGES] and three map
     * entries, hence three pages. getCount reads the map size while titles and items read the
     * list, so the two must stay the same length.
     */
    public void setTypes(SearchType[] searchTypes) {
        // 首先获取搜索类型，以此分配SearchResultAdapter
        types.add(SearchType.SEARCH_ALL);
        itemsByType.put(SearchType.SEARCH_ALL, new ArrayList<>());

        for (SearchType type : searchTypes) {
            types.add(type);
            itemsByType.put(type, new ArrayList<>());
        }
    }


    /**
     * POSITION_NONE makes ViewPager drop every existing page on notifyDataSetChanged and call
     * instantiateItem again. This is how clearItems and addItems reach pages already on screen.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Empties each list but keeps its key, so later addItems calls still find a list for every
     * registered type.
     */
    public void clearItems() {
        for(List<ShowListItem> items : itemsByType.values()) {
            items.clear();
        }

        notifyDataSetChanged();
    }


    /**
     * Results are appended, not replaced, so a new search needs clearItems first. The type must
     * have been registered by setTypes; otherwise get returns null and addAll throws a
     * NullPointerException.
     */
    public void addItems(SearchType searchType, List<? extends ShowListItem> searchResults) {
        List<ShowListItem> itemList = itemsByType.get(searchType);
        itemList.addAll(searchResults);

        notifyDataSetChanged();

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page view itself is returned as the page key, which matches the identity check in
        // isViewFromObject.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_pager_search_result, null);
        if (itemView.getParent() == null) {
            container.addView(itemView);
        }

        RecyclerView rvSearchResult = (RecyclerView) itemView.findViewById(R.id.rv_item_pager_search_result);


        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);


        // For position 0 this receives a newly built merged list. For any other position it
        // receives the map's own list for that type.
        SearchResultAdapter searchResultAdapter = new SearchResultAdapter(mContext, getPageItems(position));
        searchResultAdapter.setKey(key);
        searchResultAdapter.setSearchStyle(searchStyle);
        // The lambda reads searchStyle and handleAction when the click happens, so setter calls
        // made after the page was built still apply. Clicks do nothing if the context is not an
        // Activity.
        searchResultAdapter.setItemClickListener((searchResultitem, item) -> {

            if (mContext instanceof Activity) {
                SearchHelper.handleItem((Activity) mContext, item, searchStyle, handleAction);
            }
        });
        rvSearchResult.setLayoutManager(layoutManager);
        rvSearchResult.setAdapter(searchResultAdapter);
        // Returning false leaves the touch unconsumed, so the list still scrolls. The listener is
        // notified on every touch event.
        rvSearchResult.setOnTouchListener((view, motionEvent) -> {
            if(null != touchListener) {
                touchListener.onUpdate();
            }
            return false;
        });
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Any exception from removeView is printed and ignored, so paging continues.
        try {
            container.removeView((View) object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return itemsByType.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {

        return SearchHelper.getSearchTypeTitle(types.get(position));
    }

    /**
     * Position 0 (SEARCH_ALL) is assembled from the other types on each call rather than read from
     * its own map entry.
     */
    public List<ShowListItem> getPageItems(int position) {
        SearchType searchType = types.get(position);

        if(SearchType.SEARCH_ALL == searchType) {
            return getAllItems();
        }

        return itemsByType.get(searchType);

    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Builds a custom tab showing this page's title in grey; index uses the same positions as
     * getPageTitle.
     */
    public View createTabView(Context context, int index) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.custom_tab, null);

        TextView tvCustom = (TextView) view.findViewById(R.id.tv_custom);
        tvCustom.setText(getPageTitle(index));
        tvCustom.setTextColor(ContextCompat.getColor(context, R.color.common_text_color_999));
        return view;
    }

    /**
     * Sections appear in a fixed order: users, devices, discussions, apps, messages, Bing. A
     * section and its title are added only when that type has results. The user list is read with
     * size() directly, so a SEARCH_USER entry is required. For example, 25 users produce a user
     * title, the 25 users, then a too-much notice, while 20 users produce no notice.
     */
    public List<ShowListItem> getAllItems() {

        List<ShowListItem> allItems = new ArrayList<>();

        //都不要添加没有搜索到的部分

        List<ShowListItem> userItems = itemsByType.get(SearchType.SEARCH_USER);

        if(!CollectionUtil.isEmpty(userItems)) {
            allItems.add(createUserTitle());
            allItems.addAll(userItems);
        }

        if(userItems.size() > 20){
            allItems.add(createTooMuchTitle());
        }



        List<ShowListItem> deviceItems = itemsByType.get(SearchType.SEARCH_DEVICE);
        if(!CollectionUtil.isEmpty(deviceItems)) {
            allItems.add(createDeviceTitle());
            allItems.addAll(deviceItems);
        }

        List<ShowListItem> groupItems = itemsByType.get(SearchType.SEARCH_DISCUSSION);
        if(!CollectionUtil.isEmpty(groupItems)) {
            allItems.add(createGroupTitle());
            allItems.addAll(groupItems);
        }

        List<ShowListItem> appItems = itemsByType.get(SearchType.SEARCH_APP);
        if(!CollectionUtil.isEmpty(appItems)) {
            allItems.add(createAppTitle());
            allItems.addAll(appItems);
        }

        List<ShowListItem> chatItems = itemsByType.get(SearchType.SEARCH_MESSAGES);
        if(!CollectionUtil.isEmpty(chatItems)) {
            allItems.add(createChatTitle());
            allItems.addAll(chatItems);
        }


        List<ShowListItem> bingItems = itemsByType.get(SearchType.SEARCH_BING);
        if(!CollectionUtil.isEmpty(bingItems)) {
            allItems.add(createBingTitle());
            allItems.addAll(bingItems);
        }
        return allItems;
    }

    public void setTouchListener(SearchUpdateListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setSearchStyle(SearchAction searchStyle) {
        this.searchStyle = searchStyle;
    }

    public void setHandleAction(SelectToHandleAction handleAction) {
        this.handleAction = handleAction;
    }

    public List<ShowListItem> getItems(SearchType targetType) {
        return itemsByType.get(targetType);
    }



    /**
     * A title item with tooMuch set, which separates it from ordinary section titles.
     */
    public SearchTextTitleItem createTooMuchTitle() {
        SearchTextTitleItem searchTextTitleItem = new SearchTextTitleItem(mContext.getResources().getString(R.string.search_user_too_much));
        searchTextTitleItem.tooMuch = true;
        return searchTextTitleItem;
    }

    /**
     * Each helper wraps one localized string in a new title item, so every call yields a fresh
     * object.
     */
    public SearchTextTitleItem createUserTitle() {
        return new SearchTextTitleItem(mContext.getResources().getString(R.string.search_title_user));
    }

    public SearchTextTitleItem createDeviceTitle() {
        return new SearchTextTitleItem(mContext.getResources().getString(R.string.device));
    }

    public SearchTextTitleItem createGroupTitle() {
        return new SearchTextTitleItem(mContext.getResources().getString(R.string.search_title_group));
    }

    public SearchTextTitleItem createAppTitle() {
        return new SearchTextTitleItem(mContext.getResources().getString(R.string.search_title_app));
    }

    public SearchTextTitleItem createChatTitle() {
        return new SearchTextTitleItem(mContext.getResources().getString(R.string.search_title_chat));
    }

    public SearchTextTitleItem createBingTitle() {
        return new SearchTextTitleItem(mContext.getResources().getString(R.string.search_title_bing));
    }

}
