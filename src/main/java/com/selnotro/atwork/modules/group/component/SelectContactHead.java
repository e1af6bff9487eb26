/*
 * Keeps an ordered list of picked items, unique by getId(), and mirrors it as a row of views above
 * a search field. Picks and unpicks arrive through the DiscussionListener methods, and each change
 * rebuilds the row with refresh(). A tap on a picked name goes through unpick, which also tells
 * the sync and search listeners. Each edit of the field runs search, which queries every
 * organisation code set by setSearchModeAndOrgCodes and reports the merged employees once all
 * queries have answered, provided the text has not changed meanwhile.
 */
package com.selnotro.atwork.modules.group.component;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.organization.OrganizationApi;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.group.adaptar.SelectContactAdapter;
import com.selnotro.atwork.modules.group.listener.DiscussionListener;
import com.selnotro.atwork.modules.group.listener.ItemSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The head of a picking list: the picked people as a row of names (a tap on one unpicks it) and a
 * field that searches the organisations' employees.
 */
public class SelectContactHead extends LinearLayout implements DiscussionListener {

    /** Told about searches made in the head's field. */
    public interface SelectUserSearchListener {

        /** The matches, their user ids, and whether every match is in the list. */
        void onSearchResult(List<? extends ShowListItem> result, List<String> query, boolean allMatched);

        /**
         * Called with the trimmed, non-empty text before any employee query for it is started.
         */
        void onSearchTextChanged(String key);

        /** The field was emptied. */
        void onSearchCancelled();

        /** A picked item was unpicked from the head. */
        void onSearchItemDeselected(ShowListItem item);
    }

    public EditText searchEditText;

    /**
     * The row inside the horizontal scroller; refresh refills it with one view per picked item and
     * hides it when nothing is picked.
     */
    private final LinearLayout mSelectedLayout;

    /**
     * Builds the views of the row; it receives unpick as its callback.
     */
    private final SelectContactAdapter mSelectedAdapter;

    /**
     * The picked items in list order; indexOf keeps them unique by getId(), so a second item with
     * an id already present is ignored.
     */
    private final List<ShowListItem> mSelected = new ArrayList<>();

    /**
     * The head's own copy of the codes, so later changes to the caller's list do not alter the
     * searches.
     */
    private final List<String> mOrgCodes = new ArrayList<>();

    /**
     * Told after a name in the row is tapped away, by which time the item is already unpicked.
     */
    private ItemSelectListener mSyncActionListener;

    private SelectUserSearchListener mSearchListener;

    /** The text whose search answer is awaited; older answers are dropped. */
    private String mSearchKey = "";

    /**
     * Builds the layout in code: the scrollable row of picks on top, then the single-line search
     * field, both full width.
     */
    public SelectContactHead(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        mSelectedLayout = new LinearLayout(context);
        mSelectedAdapter = new SelectContactAdapter(context, this::unpick);
        scrollView.addView(mSelectedLayout);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        searchEditText = new EditText(context);
        searchEditText.setHint(R.string.action_search);
        searchEditText.setSingleLine(true);
        addView(searchEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes text of only spaces count as empty, which cancels the search; for
                // example "  " becomes "".
                search(s.toString().trim());
            }
        });
    }

    public void setSyncActionListener(ItemSelectListener listener) {
        mSyncActionListener = listener;
    }

    public void setSelectUserSearchListener(SelectUserSearchListener listener) {
        mSearchListener = listener;
    }

    /** The field searches the employees of these organisations (only employees are searched). */
    public void setSearchModeAndOrgCodes(List<String> orgCodes, List<String> types) {
        // The new codes replace any set before and take effect from the next edit of the field.
        mOrgCodes.clear();
        mOrgCodes.addAll(orgCodes);
    }

    /** A copy of the picked items. */
    public List<ShowListItem> getSelectedContact() {
        return new ArrayList<>(mSelected);
    }

    public int getSelectedNum() {
        return mSelected.size();
    }

    public boolean isSelectedContact(ShowListItem item) {
        return indexOf(item) >= 0;
    }

    @Override
    public void onItemSelected(ShowListItem item) {
        // Adds the item only when no picked item has the same id, so repeated calls do not
        // duplicate it, and redraws the row only when something was added.
        if (indexOf(item) < 0) {
            mSelected.add(item);
            refresh();
        }
    }

    @Override
    public void onItemRemoved(ShowListItem item) {
        // Removes by id, not by reference, so a different object with the same id still unpicks;
        // an unknown item changes nothing.
        int index = indexOf(item);
        if (index >= 0) {
            mSelected.remove(index);
            refresh();
        }
    }

    @Override
    public void onItemsAdded(List<? extends ShowListItem> items) {
        // Each item goes through onItemSelected, so items already picked are skipped; the row is
        // redrawn once per item actually added.
        for (ShowListItem item : items) {
            onItemSelected(item);
        }
    }

    @Override
    public void onItemsRemoved(List<? extends ShowListItem> items) {
        for (ShowListItem item : items) {
            onItemRemoved(item);
        }
    }

    private void search(String key) {
        // Recorded before the listener check, so answers to any earlier search are dropped even
        // while no listener is set.
        mSearchKey = key;
        if (mSearchListener == null) {
            return;
        }
        // Empty text sends no queries; mSearchKey is then empty, so answers still outstanding for
        // an earlier text are discarded.
        if (key.isEmpty()) {
            mSearchListener.onSearchCancelled();
            return;
        }
        mSearchListener.onSearchTextChanged(key);
        // result gathers employees from all organisations; pending holds the codes whose query has
        // not answered yet.
        List<Employee> result = new ArrayList<>();
        List<String> pending = new ArrayList<>(mOrgCodes);
        for (String orgCode : mOrgCodes) {
            OrganizationApi.getInstance().queryEmployees(getContext(), orgCode, null, key, new OrganizationApi.EmployeesCallback() {
                @Override
                public void onSuccess(List<Employee> employees) {
                    result.addAll(employees);
                    answer(orgCode);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    // A failed organisation still counts as answered, so the employees found in
                    // the other organisations are still reported.
                    answer(orgCode);
                }

                private void answer(String orgCode) {
                    pending.remove(orgCode);
                    // Reports only when the last query has answered and the text is still the
                    // current one. For example, typing "an" and then "ann" starts two searches;
                    // when the answers for "an" arrive, mSearchKey is "ann", so they are dropped
                    // and only the "ann" result is reported.
                    if (pending.isEmpty() && key.equals(mSearchKey) && mSearchListener != null) {
                        // The user ids are listed in the same order as the employees in result.
                        List<String> userIds = new ArrayList<>();
                        for (Employee employee : result) {
                            userIds.add(employee.userId);
                        }
                        mSearchListener.onSearchResult(result, userIds, true);
                    }
                }
            });
        }
    }

    private void refresh() {
        // The whole row is rebuilt from mSelected on each change, rather than single views being
        // added or removed, so the row follows the list order.
        mSelectedLayout.removeAllViews();
        mSelectedAdapter.clear();
        mSelectedAdapter.addAll(mSelected);
        for (int i = 0; i < mSelectedAdapter.getCount(); i++) {
            mSelectedLayout.addView(mSelectedAdapter.getView(i, null, mSelectedLayout));
        }
        // Hidden when nothing is picked, so the empty row takes no space above the field.
        mSelectedLayout.setVisibility(mSelected.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void unpick(ShowListItem item) {
        // The item is unselected first, so listeners reading isSelect() see false; it is removed
        // from the row before the listeners are told.
        item.select(false);
        onItemRemoved(item);
        if (mSyncActionListener != null) {
            mSyncActionListener.onItemSelectChanged(item);
        }
        if (mSearchListener != null) {
            mSearchListener.onSearchItemDeselected(item);
        }
    }

    private int indexOf(ShowListItem item) {
        for (int i = 0; i < mSelected.size(); i++) {
            // Matching uses getId() equality, so distinct objects for the same contact count as
            // one.
            if (mSelected.get(i).getId().equals(item.getId())) {
                return i;
            }
        }
        return -1;
    }
}
