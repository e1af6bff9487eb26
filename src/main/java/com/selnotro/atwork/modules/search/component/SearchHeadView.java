/*
 * Builds a search bar by inflating a layout into this LinearLayout and keeping references to its
 * edit text, clear button, underline and head container. Both constructors run the same setup.
 * That setup makes the clear button empty the text and colors the text and hint from the skin
 * helper. Callers then adjust those children through the setters, and use the getters to attach
 * their own listeners to the edit text and the clear button.
 */
package com.selnotro.atwork.modules.search.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selnotro.atwork.R;
import com.selnotro.skin.helper.SkinHelper;

public class SearchHeadView extends LinearLayout {

    /**
     * Holds the last resource id passed to setHint, and is -1 until setHint is first called.
     */
    private int hint = -1;
    private EditText searchEditText;
    private RelativeLayout clearSearchView;
    private View underlineView;
    private LinearLayout headLayout;

    public SearchHeadView(Context context) {
        super(context);
        initView();
    }

    public SearchHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with this view as the parent attaches the layout's children to it, so the
        // lookups below find them under root.
        View root = inflater.inflate(R.layout.component_search, this);
        searchEditText = (EditText) root.findViewById(R.id.search_edit_text);
        clearSearchView = (RelativeLayout) root.findViewById(R.id.rl_clear_search);
        underlineView = root.findViewById(R.id.search_under_line);
        headLayout = (LinearLayout) root.findViewById(R.id.head_layout);

        clearSearchView.setOnClickListener(v -> SearchHeadView.this.searchEditText.setText(""));

        applyTextColors();
    }

    private void applyTextColors() {
        searchEditText.setHintTextColor(SkinHelper.getSecondaryTextColor());
        searchEditText.setTextColor(SkinHelper.getPrimaryTextColor());
    }

    public void setHint(int res) {
        hint = res;
        searchEditText.setHint(res);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE, not a boolean.
     */
    public void setSearchUnderlineVisible(int visible) {
        underlineView.setVisibility(visible);
    }

    /**
     * Takes a color int, not a resource id. It colors only the head layout, not this view itself.
     */
    public void setBackground(int color){
        headLayout.setBackgroundColor(color);
    }

    public EditText getEditTextSearch() {
        return searchEditText;
    }

    public RelativeLayout getImageViewClearSearch() {
        return clearSearchView;
    }

    /**
     * Turns off touch-mode focus only on the head layout. The edit text's own focus setting is
     * unchanged.
     */
    public void disableFocus() {
        headLayout.setFocusableInTouchMode(false);
    }
}
