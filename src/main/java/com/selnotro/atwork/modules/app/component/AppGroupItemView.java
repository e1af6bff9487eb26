/*
 * Renders one application group as a grid that does not scroll, inside a LinearLayout. The
 * constructor inflates the child layout into this view and attaches an AppItemAdapter to the grid.
 * bind then passes the group and the edit flag to that adapter each time the row is bound. The
 * remove and mail listeners are only stored by their setters and handed to the adapter inside
 * bind, so they must be set before bind for the adapter to get them.
 */
package com.selnotro.atwork.modules.app.component;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.NotScrollGridView;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.modules.app.adapter.AppItemAdapter;
import com.selnotro.atwork.modules.app.listener.AppRemoveListener;
import com.selnotro.atwork.modules.app.model.AppGroup;
import com.selnotro.atwork.support.BaseFragment;

/**
 * 应用分组项布局
 * <p>
 * 该布局中的每个分组使用GridView来显示
 */

public class AppGroupItemView extends LinearLayout {

    private AppItemAdapter adapter;
    private NotScrollGridView gridView;

    private AppGroup appGroup;
    private boolean editMode;

    private AppRemoveListener removeListener;
    private Activity mActivity;
    private BaseFragment.MailClickListener mailClickListener;


    /**
     * mActivity is assigned before initView and initAdapter because the adapter is built from it,
     * and initView must run before initAdapter because the adapter is set on the grid that
     * initView looks up.
     */
    public AppGroupItemView(Activity context) {
        super(context);
        mActivity=context;
        initView(context);
        initAdapter();
    }

    private void initAdapter() {
        adapter = new AppItemAdapter(mActivity);
        gridView.setAdapter(adapter);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_app_expandlist_child, this);
        gridView = (NotScrollGridView) view.findViewById(R.id.appGridView);

    }

    public void bind(AppGroup appGroup, boolean editMode, int paddingLeft) {
        this.editMode = editMode;
        this.appGroup = appGroup;
        // The adapter gets the group and edit flag first; the listeners below are re-applied on
        // every bind, so a listener changed through the setters takes effect at the next bind.
        adapter.bindGroup(appGroup, editMode);


        adapter.setAppRemoveListener(removeListener);
        adapter.setOnK9MailClickListener(mailClickListener);
        // A touch on a grid position that holds no item asks the remove listener to leave edit
        // mode, if a listener is set.
        gridView.setOnTouchInvalidPositionListener((pos) -> {
            if (removeListener != null) {
                removeListener.setEditMode(false);
            }

            return false;
        });

        // Vertical padding of 1.5 times DensityUtils.density, truncated to an int; at a density of
        // 3.0 this gives 4 px (4.5 truncated).
        final int PAD_1_5 = (int) (DensityUtils.density * 1.5);

        // A non-negative paddingLeft sets only the left inset and leaves no right padding; a
        // negative value gives the 1.5-unit padding on all four sides, e.g. -1 at density 3.0
        // gives 4 px on each side.
        if(paddingLeft >= 0) {
            gridView.setPadding(paddingLeft, PAD_1_5, 0, PAD_1_5);
        } else {
            gridView.setPadding(PAD_1_5, PAD_1_5, PAD_1_5, PAD_1_5);
        }
    }

    public void setAppRemoveListener(AppRemoveListener removeListener) {
        this.removeListener = removeListener;
    }


    public void setMailClickListener(BaseFragment.MailClickListener mailClickListener) {
        this.mailClickListener = mailClickListener;
    }
}
