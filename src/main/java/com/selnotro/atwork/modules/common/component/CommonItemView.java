/*
 * A settings-style row: each constructor inflates one shared layout into this RelativeLayout and
 * caches its child views, and the setters then change text, images, padding and which children are
 * visible. Two pairs of children are shown one at a time: the switch or the right arrow, and the
 * plain version text or the version-update layout. Several children are public fields, so callers
 * can change them directly as well as through these methods.
 */
package com.selnotro.atwork.modules.common.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.WorkplusSwitchCompat;
import com.selnotro.atwork.infrastructure.utils.ViewUtils;

public class CommonItemView extends RelativeLayout {
    private static final String TAG = "CommonItemView";
    private ImageView iconView;
    private ImageView tipView;
    private TextView nameView;
    public ImageView arrowView;
    public WorkplusSwitchCompat switchBtn;
    private RelativeLayout rootLayout;
    public TextView versionText;
    public LinearLayout versionUpdateLayout;
    public TextView versionCodeText;
    public RelativeLayout leftArea;
    private View lineView;

    public CommonItemView(Context context) {
        super(context);
        initView(context);
    }

    public CommonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CommonItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * All three constructors end here, so every instance gets the same children whether it is made
     * in code or from XML; attrs goes only to the superclass.
     */
    private void initView(Context context){
        LayoutInflater mLayoutInflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because this view is passed as root, the layout is attached to it and inflate returns
        // this view itself, so the lookups below search this view's own children.
        View view = mLayoutInflater.inflate(R.layout.item_common, this);
        rootLayout = (RelativeLayout) view.findViewById(R.id.rl_root);
        iconView = (ImageView)view.findViewById(R.id.common_icon);
        tipView = (ImageView)view.findViewById(R.id.common_tip);
        nameView = (TextView)view.findViewById(R.id.common_name);
        arrowView = (ImageView)view.findViewById(R.id.arrow_right);
        switchBtn = (WorkplusSwitchCompat) view.findViewById(R.id.switch_btn);
        versionText = (TextView)view.findViewById(R.id.version_tv);
        versionUpdateLayout = (LinearLayout)view.findViewById(R.id.version_update_layout);
        versionCodeText = (TextView)view.findViewById(R.id.version_code_tv);
        leftArea = (RelativeLayout) view.findViewById(R.id.rl_left_area);
        lineView = view.findViewById(R.id.iv_line_item_common);
    }

    /**
     * Setting an image also makes the icon visible, so callers need no separate visibility call.
     */
    public void setCommonImage(int resId){
        iconView.setVisibility(VISIBLE);
        iconView.setImageResource(resId);
    }

    public void setCommonName(String name){
        nameView.setText(name);
    }

    /**
     * Picks the trailing control: true shows the switch and removes the arrow, and false does the
     * reverse, so exactly one of the two is visible after the call.
     */
    public void setSwitchMode(boolean isSwitchMode) {
        if(isSwitchMode){
            switchBtn.setVisibility(VISIBLE);
            arrowView.setVisibility(GONE);
        }else{
            switchBtn.setVisibility(GONE);
            arrowView.setVisibility(VISIBLE);
        }
    }

    /**
     * leftMargin is used twice, as the root's left padding and as the arrow's left margin, while
     * rightMargin sets only the arrow's right margin; top and bottom are set to zero in both. The
     * arrow's existing LayoutParams object is changed in place.
     */
    public void setWalletItemAreaMargin(int leftMargin,int rightMargin){
        rootLayout.setPadding(leftMargin,0,0,0);
        LayoutParams arrowParams = (LayoutParams)arrowView.getLayoutParams();
        arrowParams.setMargins(leftMargin,0,rightMargin,0);

    }

    public WorkplusSwitchCompat getSwitchBtn() {
        return switchBtn;
    }

    public TextView getCommonNameTv(){
        return nameView;
    }

    public void showVersionText(){
        versionText.setVisibility(VISIBLE);
        versionUpdateLayout.setVisibility(GONE);
    }

    public void showVersionUpdate(){
        versionUpdateLayout.setVisibility(VISIBLE);
        versionText.setVisibility(GONE);
    }

    public void setLineVisible(boolean visible){
        ViewUtils.setVisible(lineView, visible);
    }
}
