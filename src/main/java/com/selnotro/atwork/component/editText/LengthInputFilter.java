package com.selnotro.atwork.component.editText;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a number input between a minimum and a maximum: an edit that would leave a number out of
 * the range is refused.
 */
public class LengthInputFilter implements InputFilter {

    private final int mMin;

    private final int mMax;

    public LengthInputFilter(int min, int max) {
        mMin = min;
        mMax = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The text as it would be after the edit: dest "12" with "3" inserted at 2 gives "123".
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        // An empty field is always allowed, even when 0 is below the minimum.
        if (result.isEmpty()) {
            return null;
        }
        try {
            long value = Long.parseLong(result);
            // Parsed as long so a number beyond int fails the range, not the parse; null keeps the
            // edit, "" refuses it.
            return value >= mMin && value <= mMax ? null : "";
        } catch (NumberFormatException e) {
            // Non-digits, a lone minus or a value beyond long are refused.
            return "";
        }
    }
}
