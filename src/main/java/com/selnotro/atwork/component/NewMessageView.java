/*
 * Shows an unread count as text, capped for display.
 */
package com.selnotro.atwork.component;

import android.content.Context;
import android.util.AttributeSet;
import android.support.v7.widget.AppCompatTextView;

/**
 * The red count of new items; above 99 it shows "99+".
 */
public class NewMessageView extends AppCompatTextView {

    private static final int MAX_SHOWN = 99;

    public NewMessageView(Context context) {
        super(context);
    }

    public NewMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNum(int num) {
        // Built as MAX_SHOWN + "+", so 150 shows "99+" while 99 shows "99"; the text changes only
        // when setNum is called.
        setText(num > MAX_SHOWN ? MAX_SHOWN + "+" : String.valueOf(num));
    }
}
