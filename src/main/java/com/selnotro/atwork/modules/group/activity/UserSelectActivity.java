package com.selnotro.atwork.modules.group.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.modules.contact.activity.EmployeeTreeActivity;
import com.selnotro.atwork.modules.contact.info.ContactFragment;
import com.selnotro.atwork.modules.contact.info.OrganizationTreeFragment;
import com.selnotro.atwork.modules.friend.fragment.FriendsFragment;
import com.selnotro.atwork.modules.group.listener.DiscussionListener;
import com.selnotro.atwork.modules.group.module.UserSelectControlAction;
import com.selnotro.atwork.support.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Picks users: the contacts list, an organisation's tree or the friends, in the mode, scene and
 * limits of the UserSelectControlAction extra "DATA_USER_SELECT_PARAMS". The picked items go back
 * through SelectionHolder.
 */
public class UserSelectActivity extends BaseActivity {

    public static final String DATA_USER_SELECT_PARAMS = "DATA_USER_SELECT_PARAMS";

    public enum SelectMode {
        NO_SELECT, SELECT
    }

    /** What the people are picked for; it sets the default limit. */
    public enum Scene {
        DISCUSSION, VOIP
    }

    /** The picked items handed back to the screen that opened the picker. */
    public static class SelectionHolder {

        /**
         * One static list shared by every picker instance. Each done() overwrites what an earlier
         * one left.
         */
        private static final List<ShowListItem> sSelected = new ArrayList<>();

        public static void setSelected(List<? extends ShowListItem> selected) {
            // A null list clears what is held.
            sSelected.clear();
            if (selected != null) {
                sSelected.addAll(selected);
            }
        }

        public static List<ShowListItem> getSelected() {
            // A copy, so callers can change what they get without touching the stored picks.
            return new ArrayList<>(sSelected);
        }

        public static List<ShowListItem> getSelectedList() {
            return getSelected();
        }

        public static void saveSelection(List<? extends ShowListItem> selected) {
            setSelected(selected);
        }
    }

    /** The people picked when the picker was closed with its done button. */
    public static class SelectedContactList {

        public static List<ShowListItem> getContactList() {
            return SelectionHolder.getSelected();
        }
    }

    public static Intent newIntent(Context context, UserSelectControlAction action) {
        Intent intent = new Intent(context, UserSelectActivity.class);
        intent.putExtra(DATA_USER_SELECT_PARAMS, action);
        return intent;
    }

    private UserSelectControlAction mParams;

    private final List<ShowListItem> mSelected = new ArrayList<>();

    private final List<String> mInitialSelectedIds = new ArrayList<>();

    private final List<Organization> mOrganizations = new ArrayList<>();

    /** Sections (such as "FRIEND", "EMPLOYEE") that the shown list leaves out. */
    private final List<String> mExcludedSections = new ArrayList<>();

    private Vector<User> mContactUsers = new Vector<>();

    /** Notes the organisations the picker offers and the sections left out. */
    public static void showOrganizations(Activity activity, List<Organization> organizations, ArrayList<String> excluded) {
        // Does nothing for any other activity. The list is replaced, not merged.
        if (activity instanceof UserSelectActivity) {
            UserSelectActivity picker = (UserSelectActivity) activity;
            picker.mOrganizations.clear();
            picker.mOrganizations.addAll(organizations);
            picker.setExcludedSections(excluded);
        }
    }

    /** Notes that the organisation's tree is about to be shown, without the sections left out. */
    public static void showOrganization(Activity activity, Organization organization, ArrayList<String> excluded) {
        if (activity instanceof UserSelectActivity) {
            ((UserSelectActivity) activity).setExcludedSections(excluded);
        }
    }

    /** Notes that the friends are about to be shown, without the sections left out. */
    public static void showFriends(Activity activity, ArrayList<String> excluded) {
        if (activity instanceof UserSelectActivity) {
            ((UserSelectActivity) activity).setExcludedSections(excluded);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object retained = getLastCustomNonConfigurationInstance();
        // After a configuration change, the picks come back from
        // onRetainCustomNonConfigurationInstance. Repeated ids are skipped so none is held twice.
        if (retained instanceof List) {
            for (Object item : (List<?>) retained) {
                if (item instanceof ShowListItem && indexOf(((ShowListItem) item).getId()) < 0) {
                    mSelected.add((ShowListItem) item);
                }
            }
        }
        setContentView(R.layout.activity_user_select);
        findViewById(R.id.tv_user_select_done).setOnClickListener(v -> done());
        mParams = getIntent().getParcelableExtra(DATA_USER_SELECT_PARAMS);
        if (mParams == null) {
            mParams = new UserSelectControlAction();
        }
        // Kept apart from mSelected, so these ids are not counted by canSelectMore,
        // isSelectionFull or canSelectAll.
        if (mParams.getSelectedItems() != null) {
            for (ShowListItem item : mParams.getSelectedItems()) {
                mInitialSelectedIds.add(item.getId());
            }
        }
        // Only on a first start: after recreation, the fragment manager restores the shown
        // fragments itself, and adding again would stack a second ContactFragment.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putParcelable(DATA_USER_SELECT_PARAMS, mParams);
            args.putBoolean("SHOW_MAIN_TITLE_BAR", false);
            args.putBoolean("SHOW_COMMON_TITLE_BAR", true);
            show(new ContactFragment(), args, false);
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // A copy, so the next instance gets the picks as they stood at the change.
        return new ArrayList<>(mSelected);
    }

    public void enterOrganization(Organization organization) {
        Bundle args = new Bundle();
        args.putParcelable(DATA_USER_SELECT_PARAMS, mParams);
        args.putParcelable(EmployeeTreeActivity.EXTRA_ORGANIZATION, organization);
        // Replaced and put on the back stack, so back returns to the previous list.
        show(new OrganizationTreeFragment(), args, true);
    }

    public void enterFriends() {
        Bundle args = new Bundle();
        args.putParcelable(DATA_USER_SELECT_PARAMS, mParams);
        show(new FriendsFragment(), args, true);
    }

    /** The group chats to pick from. */
    public void enterDiscussions() {
        startActivity(DiscussionListActivity.createIntent(this));
    }

    /**
     * Integer.MAX_VALUE as the max means no limit (see isSelectLimitEnabled); any other value is a
     * hard cap on mSelected.
     */
    public boolean canSelectMore() {
        return mSelected.size() < mParams.getMax();
    }

    public boolean isSelectionFull() {
        return mSelected.size() >= mParams.getMax();
    }

    /** Whether the picker has a limit at all. */
    public boolean isSelectLimitEnabled() {
        return Integer.MAX_VALUE != mParams.getMax();
    }

    /** Whether all the employees not picked yet still fit under the limit. */
    public boolean canSelectAll(List<Employee> employees) {
        // Counts the picks plus the employees not yet picked. Example: max 10, 7 picked, 5
        // employees of whom 2 are already picked gives 7 + 3 = 10, so all fit.
        int count = mSelected.size();
        for (Employee employee : employees) {
            if (indexOf(employee.userId) < 0) {
                count++;
            }
        }
        return count <= mParams.getMax();
    }

    /** Picks or unpicks the item, as its isSelect() says; the list shown shows it. */
    public void handleSelect(ShowListItem item) {
        int index = indexOf(item.getId());
        // Adds only when absent and removes only when present, so repeating a call leaves
        // mSelected unchanged. The fragments are still told each time.
        if (item.isSelect() && index < 0) {
            mSelected.add(item);
        } else if (!item.isSelect() && index >= 0) {
            mSelected.remove(index);
        }
        // Every attached fragment that implements DiscussionListener is told, so all shown lists
        // agree on the picks.
        for (Fragment list : getSupportFragmentManager().getFragments()) {
            if (!(list instanceof DiscussionListener)) {
                continue;
            }
            if (item.isSelect()) {
                ((DiscussionListener) list).onItemSelected(item);
            } else {
                ((DiscussionListener) list).onItemRemoved(item);
            }
        }
    }

    /** Picks (or unpicks) all the employees of a department. */
    public void applySelection(List<Employee> employees, boolean select) {
        // The limit is not checked here; each employee's flag is set and then passed on.
        for (Employee employee : employees) {
            employee.select(select);
            handleSelect(employee);
        }
    }

    public List<String> getSelectedIds() {
        List<String> ids = new ArrayList<>();
        for (ShowListItem item : mSelected) {
            ids.add(item.getId());
        }
        return ids;
    }

    /** The ids of the people picked before the picker opened, who stay picked. */
    public List<String> getLockedIds() {
        return new ArrayList<>(mInitialSelectedIds);
    }

    /** The contacts among the people picked before the picker opened. */
    public List<User> getLockedUsers() {
        List<User> users = new ArrayList<>();
        for (User user : mContactUsers) {
            if (mInitialSelectedIds.contains(user.mUserId)) {
                users.add(user);
            }
        }
        return users;
    }

    public List<String> getInitialSelectedIds() {
        return new ArrayList<>(mInitialSelectedIds);
    }

    /** The items the picker leaves out (given by the screen that opened it). */
    public List<ShowListItem> getExcludedItems() {
        List<ShowListItem> items = new ArrayList<>();
        if (mParams.getExtraItems() != null) {
            items.addAll(mParams.getExtraItems());
        }
        return items;
    }

    /** The items picked before the picker opened. */
    public List<ShowListItem> getPreSelectedItems() {
        List<ShowListItem> items = new ArrayList<>();
        if (mParams.getSelectedItems() != null) {
            items.addAll(mParams.getSelectedItems());
        }
        return items;
    }

    /** The contacts the contacts list shows. */
    public void setContactUsers(Vector<User> users) {
        // Held as given, not copied, so later changes to that Vector show in getLockedUsers.
        mContactUsers = users;
    }

    /** Hands the picked people back to the screen that opened the picker. */
    private void done() {
        // Stored before finishing, because the opener reads the picks from SelectionHolder; the
        // result intent carries nothing.
        SelectionHolder.setSelected(mSelected);
        setResult(RESULT_OK, new Intent());
        finish();
    }

    private void setExcludedSections(ArrayList<String> excluded) {
        mExcludedSections.clear();
        if (excluded != null) {
            mExcludedSections.addAll(excluded);
        }
    }

    private void show(Fragment fragment, Bundle args, boolean addToBackStack) {
        fragment.setArguments(args);
        if (addToBackStack) {
            // Drilling in replaces the current list and can be undone with back. The first list is
            // added without the back stack, so back from it closes the activity.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    /**
     * Every item in mSelected needs a non-null id, since each id is compared with equals.
     */
    private int indexOf(String id) {
        for (int i = 0; i < mSelected.size(); i++) {
            if (mSelected.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }
}
