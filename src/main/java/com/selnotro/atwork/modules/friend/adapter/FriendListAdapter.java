/*
 * Turns a list of users into a flat list of rows for a ListView. A letter header row goes before
 * the first user of each initial, and users whose initial is not a letter are gathered under a
 * trailing "#" header. setUsers builds the rows and getView draws each one with a header view or a
 * user view. User rows are drawn from the item together with whatever UserManager has cached for
 * its id. getPositionForSection lets an index bar jump to a header.
 */
package com.selnotro.atwork.modules.friend.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.modules.friend.component.FriendListItemVIew;
import com.selnotro.atwork.modules.friend.component.LetterTitleItemView;
import com.selnotro.atwork.modules.friend.model.FirstLetterItem;

import java.util.ArrayList;
import java.util.List;

public class FriendListAdapter extends BaseAdapter {

    /**
     * Passed to every user row before it is refreshed, so all user rows share one mode.
     */
    public boolean selectedMode;

    /**
     * Header and user rows in display order; setUsers rebuilds them and every other method reads
     * them by position.
     */
    public List<ShowListItem> items = new ArrayList<>();
    public Context context;

    public FriendListAdapter(Context context , boolean selectedMode) {
        this.context = context;
        this.selectedMode = selectedMode;
    }

    /**
     * Replaces all rows and does not notify the list, so callers must call notifyDataSetChanged.
     * Rows keep the input order, and a header is added only the first time an initial is met, so
     * groups stay together only when the input is already ordered by initial. Initials are
     * compared as strings, so case matters here; uppercasing happens only when drawing. Example:
     * pinyin "li" gives header "l" and then the user, while a name starting with "3" and no pinyin
     * goes to the "#" group.
     */
    public void setUsers(List<User> users) {
        items.clear();
        List<String> firstLetters = new ArrayList<>();
        List<User> nonLetterUsers = new ArrayList<>();
        for (User user : users) {
            String firstLetter;
            // Pinyin takes priority over the name whenever it is non-empty.
            if(!StringUtils.isEmpty(user.mPinyin)){
                firstLetter = (String) user.mPinyin.subSequence(0,1);
            }else{
                firstLetter=(String) user.mName.subSequence(0,1);
            }
            // users without a leading letter are collected under "#"
            if(!Character.isLetter(firstLetter.charAt(0))){
                nonLetterUsers.add(user);
                continue;
            }

            if (!firstLetters.contains(firstLetter)) {
                items.add(new FirstLetterItem(firstLetter));
                firstLetters.add(firstLetter);
            }
            items.add(user);
        }

        // The "#" group is appended after all letter groups, and only when it has members.
        if(!CollectionUtil.isEmpty(nonLetterUsers)){
            items.add(new FirstLetterItem("#"));
            items.addAll(nonLetterUsers);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are type 0 and users type 1. With getViewTypeCount returning 2, the ListView
        // only hands back recycled views of the matching type, and the casts in getView depend on
        // that.
        return getListItem(position) instanceof FirstLetterItem ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getListItem(position);
    }

    public ShowListItem getListItem(int position){
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, so ids carry no meaning here.
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShowListItem listItem = getListItem(position);
        // A new view is built only when no recycled one is offered, and its class follows the row
        // type.
        if (convertView == null) {
            if(listItem instanceof FirstLetterItem){
                convertView = new LetterTitleItemView(context);
            } else{
                convertView = new FriendListItemVIew(context);
            }
        }

        if(listItem instanceof FirstLetterItem){
            ((LetterTitleItemView) convertView).setText(((FirstLetterItem) listItem).mLetter.toUpperCase());
        } else{
            FriendListItemVIew itemVIew=((FriendListItemVIew) convertView);
            itemVIew.setSelectedMode(selectedMode);
            itemVIew.refreshView(listItem, UserManager.getInstance().getCachedInfo(listItem.getId()));
            updateDivider(position, itemVIew);

        }
        return convertView;
    }

    /**
     * Hides the divider under the last row and under a user that is directly followed by a header,
     * so each group ends without a line. Any exception is printed and swallowed.
     */
    public void updateDivider(int position, FriendListItemVIew itemVIew) {
        try {
            if (position != getCount() - 1) {
                if (getListItem(position + 1) instanceof FirstLetterItem) {
                    itemVIew.hideDivider();
                } else {
                    itemVIew.showDivider();
                }
            } else {
                itemVIew.hideDivider();
            }
        } catch(Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Linear scan for the first header whose uppercased letter equals c, compared as a char code.
     * It returns -1 when no header matches, for example c = 'Q' with no Q users; c = '#' finds the
     * "#" header.
     */
    public int getPositionForSection(int c) {
        for (int i = 0; i < getCount(); i++) {
            ShowListItem listItem = items.get(i);
            if(listItem instanceof FirstLetterItem && ((FirstLetterItem)listItem).mLetter.toUpperCase().charAt(0) == c) {
                return i;
            }
        }
        return -1;
    }
}
