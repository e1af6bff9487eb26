package com.selnotro.atwork.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * Input limits for edit texts.
 */
public class EditTextUtils {

    /** Keeps the text at most maxLength characters; with showTip, a longer edit shows the tip. */
    public static void setMaxLengthLimit(EditText editText, int maxLength, boolean showTip, String tip) {
        // Replaces every filter already on the view instead of adding to them.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // LengthFilter gives null when the edit fits, and otherwise the part it keeps. For
                // example, with maxLength 10, 8 characters present and 5 pasted, 2 are kept and
                // the tip shows.
                CharSequence result = super.filter(source, start, end, dest, dstart, dend);
                if (result != null && showTip) {
                    ToastUtil.showToast(tip);
                }
                return result;
            }
        }});
    }
}
