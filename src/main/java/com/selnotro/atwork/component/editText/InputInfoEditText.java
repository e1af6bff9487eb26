/*
 * Builds its own row in code: an EditText that takes the width and a square clear button after it,
 * which a text watcher shows or hides as the text changes. Callers read the text through getText
 * and may add watchers, input types or a hint; the inner views are exposed for direct changes.
 */
package com.selnotro.atwork.component.editText;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;

/**
 * A one-line input with a clear button that shows while it holds text. The text is read as a
 * plain String; android:hint in the layout is its hint.
 */
public class InputInfoEditText extends LinearLayout {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final EditText mEtInput;

    private final ImageView mIvCancel;

    public InputInfoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mEtInput = new EditText(context);
        mEtInput.setBackground(null);
        mEtInput.setSingleLine(true);
        mEtInput.setTextSize(16);
        mEtInput.setTextColor(getResources().getColor(R.color.common_item_black));
        mEtInput.setHintTextColor(getResources().getColor(R.color.common_text_gray));
        // Only a resource reference in android:hint is read; a literal string gives the default 0,
        // so no hint is set.
        int hint = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID_NS, "hint", 0);
        if (hint != 0) {
            mEtInput.setHint(hint);
        }
        // Width 0 with weight 1 lets the input take all the width the clear button leaves.
        addView(mEtInput, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        // 32 dp turned into pixels, the side of the square clear button.
        int size = DensityUtils.dip2px(context, 32);
        mIvCancel = new ImageView(context);
        mIvCancel.setImageResource(R.mipmap.icon_input_cancel);
        mIvCancel.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mIvCancel.setVisibility(View.GONE);
        // Emptying the text fires the watcher below, which then hides the button since the length
        // is 0.
        mIvCancel.setOnClickListener(v -> mEtInput.setText(""));
        addView(mIvCancel, new LayoutParams(size, size));

        mEtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checked at each change: the button shows only while there is text and the input
                // is enabled.
                mIvCancel.setVisibility(s.length() > 0 && mEtInput.isEnabled() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public String getText() {
        return mEtInput.getText().toString();
    }

    public void setInputTextWatcher(TextWatcher watcher) {
        // Added beside the built-in watcher, which keeps hiding and showing the clear button.
        mEtInput.addTextChangedListener(watcher);
    }

    /**
     * Sets the input type; when it holds the password variation the typed text shows as dots.
     */
    public void setPasswordInputType(int inputType, int passwordVariation) {
        mEtInput.setInputType(inputType);
        // Any bit the two share counts; otherwise the transformation is left as it was.
        if ((inputType & passwordVariation) != 0) {
            mEtInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    public void setHint(int resId) {
        mEtInput.setHint(resId);
    }

    public void setInputType(int inputType) {
        mEtInput.setInputType(inputType);
    }

    public EditText getEtInput() {
        return mEtInput;
    }

    public ImageView getIvCancel() {
        return mIvCancel;
    }
}
