/*
 * Base for relative layouts that carry a light notice: subclasses such as LightNoticeItemView
 * supply the NoticeModel through getLightNoticeModel, so callers can read it without knowing the
 * concrete view.
 */
package com.selnotro.atwork.modules.common.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.selnotro.atwork.modules.common.model.NoticeModel;

public abstract class RelativeLayoutWithLightNotice extends RelativeLayout {

    public RelativeLayoutWithLightNotice(Context context) {
        super(context);
    }

    public RelativeLayoutWithLightNotice(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract NoticeModel getLightNoticeModel();

}
