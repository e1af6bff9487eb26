/*
 * Renders one row of contact search results. setData stores the employee and the typed keyword,
 * then refresh binds the avatar and name through SessionAvatarBinder. When positions are
 * configured to show and the employee has any, refresh also fills the job and organization lines
 * from the first position. In each of those text lines, the first match of the keyword is
 * recolored. The select icon is hidden when the views are inflated, and nothing in this class
 * shows it again.
 */
package com.selnotro.atwork.modules.contact.component;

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

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.config.AtworkConfig;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.Position;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.contact.avatar.SessionAvatarBinder;
import com.selnotro.atwork.utils.ViewHelper;

/**
 * <p>Title:EmployeeSearchListItemView</p>
 * <p>Description: 联系人列表视图</p>
 *
 */
public class EmployeeSearchListItemView extends RelativeLayout {

    //列表中的头像
    private ImageView avatarView;
    //名字和职位显示
    private TextView mTitleView, infoView, jobView;
    private ImageView selectView;
    private View rootView;

    //是否处于选择状态
    private boolean selectedMode = false;

    private Employee employee;

    /**
     * Keyword from the last setData call; highlightKeyword matches text against it.
     */
    private String searchKeyword;

    public EmployeeSearchListItemView(Context context) {
        super(context);
        initViews();
        ViewHelper.setupItemBackground(rootView);
    }


    public EmployeeSearchListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        ViewHelper.setupItemBackground(rootView);

    }

    public void setSelectedMode(boolean selectedMode) {
        this.selectedMode = selectedMode;
    }

    /**
     * Inflates the row layout into this view itself, so the children found below belong to this
     * RelativeLayout. It must run before setupItemBackground, which needs rootView.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.component_contact_list_item, this);
        this.rootView = contentView.findViewById(R.id.rl_root);
        avatarView = (ImageView) contentView.findViewById(R.id.contact_list_item_avatar);
        mTitleView = (TextView) contentView.findViewById(R.id.contact_list_item_title);
        infoView = (TextView) contentView.findViewById((R.id.contact_list_item_info));
        selectView = (ImageView) contentView.findViewById(R.id.chat_list_select);
        jobView = (TextView) contentView.findViewById((R.id.contact_list_item_job));
        selectView.setVisibility(GONE);
    }

    public void refresh() {

        SessionAvatarBinder.bind(avatarView,mTitleView, employee, false, true);

        // The job and organization lines appear only when the global position switch is on and the
        // employee has at least one position; otherwise both lines are hidden.
        if(AtworkConfig.positionConfig.isPositionShown() && !CollectionUtil.isEmpty(employee.positions)) {
            Position position = employee.positions.get(0);
            String jobTitle = position.jobTitle;
            // With several positions only the first is shown, followed by a suffix string; for
            // example, three positions give the first job title plus that suffix.
            if(1 < employee.positions.size()) {
                jobTitle = jobTitle + getContext().getString(R.string.many_job_title);
            }
            String orgName = position.orgName;

            jobView.setText(jobTitle);
            infoView.setText(orgName);
            // Highlighting runs after setText so it reads the freshly set text; the name is
            // highlighted only in this branch.
            highlightKeyword(mTitleView);
            highlightKeyword(jobView);
            highlightKeyword(infoView);
            jobView.setVisibility(VISIBLE);
            infoView.setVisibility(VISIBLE);
        } else {
            jobView.setVisibility(GONE);
            infoView.setVisibility(GONE);
        }
    }

    /**
     * Finds the first case-sensitive occurrence of the keyword in the view's current text and
     * replaces the text with a copy whose matching range is colored. For example, text "Li Ming"
     * with keyword "Ming" gives start 3 and end 7, so characters 3 to 6 are colored. Empty text or
     * no match leaves the view unchanged.
     */
    private void highlightKeyword(TextView text) {

        // Holds a resolved color value rather than a resource id, which is what
        // ForegroundColorSpan expects.
        int colorId = getContext().getResources().getColor(R.color.common_message_num_bg);

        String target = text.getText().toString();
        if(!StringUtils.isEmpty(target)) {
            int start = target.indexOf(searchKeyword);

            if(-1 != start) {
                int end = start + searchKeyword.length();
                SpannableString spannableString = new SpannableString(target);
                spannableString.setSpan(new ForegroundColorSpan(colorId), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setText(spannableString);
            }
        }
    }

    /**
     * Both values are stored before refresh, because refresh reads the employee and
     * highlightKeyword reads the keyword.
     */
    public void setData(Employee employee, String keyword) {
        this.employee = employee;
        this.searchKeyword = keyword;
        refresh();
    }
}
