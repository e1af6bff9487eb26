/*
 * Maps list items that show people into UserHandleInfo records or plain id lists, and sorts such
 * items in place by read time, then by title. Only a User or an Employee has a read time. Any
 * other item counts as -1, so it sorts after items with a greater time.
 */
package com.selnotro.atwork.infrastructure.utils;

import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Conversions and ordering of lists of people.
 */
public class ListUtil {

    /**
     * Only the id, domain id, title and avatar are copied; the other fields of the new info keep
     * their defaults.
     */
    public static UserHandleInfo toUserHandleInfo(ShowListItem item) {
        UserHandleInfo info = new UserHandleInfo();
        info.mUserId = item.getId();
        info.mDomainId = item.getDomainId();
        info.mShowName = item.getTitle();
        info.mAvatar = item.getAvatar();
        return info;
    }

    public static List<UserHandleInfo> toUserHandleInfoList(List<? extends ShowListItem> items) {
        List<UserHandleInfo> infos = new ArrayList<>();
        for (ShowListItem item : items) {
            infos.add(toUserHandleInfo(item));
        }
        return infos;
    }

    public static List<String> getIds(List<? extends ShowListItem> items) {
        List<String> ids = new ArrayList<>();
        for (ShowListItem item : items) {
            ids.add(item.getId());
        }
        return ids;
    }

    /** Sorts people by the time they read (the latest first), then by name. */
    public static void sort(List<ShowListItem> items) {
        // Comparing b to a puts the later time first: a at 5 and b at 9 gives 1, so b comes first.
        // String.valueOf turns a null title into "null", so the name tie-break does not throw.
        Collections.sort(items, (a, b) -> {
            int byTime = Long.compare(readTime(b), readTime(a));
            return byTime != 0 ? byTime : String.valueOf(a.getTitle()).compareTo(String.valueOf(b.getTitle()));
        });
    }

    private static long readTime(ShowListItem item) {
        return item instanceof User ? ((User) item).readTime : item instanceof Employee ? ((Employee) item).mReadTime : -1;
    }
}
