/*
 * Shows one contact or session row in a list, with optional select state, job title or read-time
 * info. The bindUserItem and bindSessionItem methods store the item and then bind it; both first
 * update the selection icon from selectedMode and the item's own isSelect flag. The user path
 * first lets FileHelper take over special file transfer users, and other users then go through the
 * avatar binder, with the job title from Employee items. showReadInfo and showJobInfo switch the
 * info line between a read time and the job view, so they must be called after an item is set.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.TimeUtil;
import com.selnotro.atwork.infrastructure.utils.ViewUtils;
import com.selnotro.atwork.modules.contact.avatar.SessionAvatarBinder;
import com.selnotro.atwork.modules.file.helper.FileHelper;
import com.selnotro.atwork.utils.TextViewUtils;

public class ContactListItemView extends RelativeLayout {

    private ImageView avatarView;

    private TextView mTitleView;

    private TextView infoView;

    private TextView jobView;

    private ShowListItem item;

    private ImageView selectView;

    private View vLineView;

    /**
     * Read by refreshSelectState; set it before a bind call so that the select icon matches at
     * bind time.
     */
    private boolean selectedMode = false;

    public ContactListItemView(Context context) {
        super(context);
        initView();
        initListeners();
    }

    public ContactListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        initListeners();
    }

    public void setSelectedMode(boolean selectedMode) {
        this.selectedMode = selectedMode;
    }

    private void initListeners() {

    }

    /**
     * Inflates the shared contact row layout and starts with the selection icon, the info line and
     * the job view all hidden.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.component_contact_list_item, this);
        avatarView = view.findViewById(R.id.contact_list_item_avatar);
        mTitleView = view.findViewById(R.id.contact_list_item_title);
        infoView = view.findViewById(R.id.contact_list_item_info);
        selectView = view.findViewById(R.id.chat_list_select);
        jobView = view.findViewById(R.id.contact_list_item_job);
        vLineView = view.findViewById(R.id.iv_line_chat_search);
        selectView.setVisibility(GONE);
        infoView.setVisibility(GONE);
        jobView.setVisibility(GONE);

    }

    /**
     * Uses mReadTime for Employee and readTime for User; any other item keeps -1, which is still
     * formatted as a time in the read info string.
     */
    public void showReadInfo() {
        jobView.setVisibility(GONE);
        infoView.setVisibility(VISIBLE);

        long readTime = -1;
        if (item instanceof Employee) {
            readTime = ((Employee) item).mReadTime;
        } else if (item instanceof User) {
            readTime = ((User) item).readTime;
        }

        infoView.setText(getResources().getString(R.string.contact_read_info,
                TimeUtil.getStringForMillis(readTime, TimeUtil.getReadTimeFormat(AtworkApplication.appContext))));
    }

    public void showJobInfo() {
        jobView.setVisibility(VISIBLE);
        infoView.setVisibility(GONE);
    }

    /**
     * Reads item.isSelect only in selected mode, so item must be set before this runs in that
     * mode.
     */
    public void refreshSelectState() {
        if (selectedMode) {
            showSelect();
            if (item.isSelect()) {
                select();
            } else {
                setUnselectedIcon();
            }
        } else {
            hideSelect();
        }
    }

    public void hideSelect() {
        selectView.setVisibility(GONE);
    }

    public void showSelect() {
        selectView.setVisibility(VISIBLE);
    }

    public void setUnselectedIcon() {
        selectView.setImageResource(R.mipmap.icon_seclect_no_circular);
    }

    public void select() {
        selectView.setImageResource(R.mipmap.icon_selected);
    }

    /**
     * refreshSelectState runs before the file transfer check, so the select icon is updated on
     * both paths.
     */
    public void bindUser() {
        refreshSelectState();

        if (item instanceof User) {
            // users handled by the file helper need no job info
            if (FileHelper.INSTANCE.handleFileTransferUser(avatarView, mTitleView, (User) item)) {
                infoView.setVisibility(GONE);
                return;
            }
        }

        bindEmployee();
    }

    /**
     * Only Employee items can supply a job title; for others, and for empty titles, the info line
     * is hidden.
     */
    private void bindEmployee() {
        SessionAvatarBinder.bind(avatarView, mTitleView, item, false, true);
        String jobTitle = "";
        if (item instanceof Employee) {
            jobTitle = ((Employee) item).getSearchShowJobTitle();
        }
        if (StringUtils.isEmpty(jobTitle)) {
            infoView.setVisibility(GONE);
        } else {
            infoView.setText(jobTitle);
            infoView.setVisibility(VISIBLE);
        }
    }

    /**
     * Items that are not a Session get only the select state update; their avatar and title are
     * left as they were.
     */
    public void bindSession() {
        refreshSelectState();

        if (item instanceof Session) {
            SessionAvatarBinder.bind(avatarView, mTitleView, (Session) item, true);
        }
    }

    /**
     * Stores the item before binding because bindSession and refreshSelectState read it from the
     * field.
     */
    public void bindSessionItem(ShowListItem showListItem) {
        this.item = showListItem;

        bindSession();
    }

    public void bindUserItem(ShowListItem showListItem) {
        this.item = showListItem;
        bindUser();
    }


    public void ellipsizeTitle() {
        TextViewUtils.ellipsize(mTitleView);
    }

    public void setLineVisible(boolean visible) {
        ViewUtils.setVisible(vLineView, visible);
    }

    public ImageView getAvatarView() {
        return avatarView;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public ImageView getSelectView() {
        return selectView;
    }

    public View getVLine() {
        return vLineView;
    }
}
