/*
 * Backs the language picker list. The constructor reads the saved language into selectedLanguage,
 * and each bound row shows the check icon only when its code equals it. A tap only moves that
 * selection in memory and redraws every row. The caller reads getSelectedLanguage() to apply or
 * save the choice; nothing here writes it back.
 */
package com.selnotro.atwork.modules.setting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.shared.KeyboardHeightHelper;
import com.selnotro.atwork.infrastructure.utils.locale.LocaleUtil;

import java.util.List;

/**
 * The language rows (-1 follow the system, 0 simplified Chinese, 1 traditional Chinese, 2
 * English). The saved language starts checked, and a tap checks the row tapped.
 */
public class LanguageSettingAdapter extends RecyclerView.Adapter<LanguageSettingAdapter.LanguageViewHolder> {

    private final Context context;

    private final List<Integer> languageCodes;

    /**
     * Starts as the saved language and changes only on row taps. If the saved code is not in
     * languageCodes, it matches no row and no row is checked.
     */
    private int selectedLanguage;

    public LanguageSettingAdapter(Context context, List<Integer> languageCodes) {
        this.context = context;
        this.languageCodes = languageCodes;
        this.selectedLanguage = KeyboardHeightHelper.getLanguage(context);
    }

    public int getSelectedLanguage() {
        return selectedLanguage;
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_language_setting, parent, false);
        return new LanguageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        int language = languageCodes.get(position);
        holder.nameText.setText(nameOf(language));
        // INVISIBLE rather than GONE keeps the icon's space, so the row text does not shift as the
        // check moves.
        holder.selectedIcon.setVisibility(language == selectedLanguage ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(v -> {
            selectedLanguage = language;
            // The whole list is redrawn because the row that lost the check is not tracked.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return languageCodes.size();
    }

    /**
     * Maps a code to its label string; any code not matched, -1 included, falls to the
     * follow-system label.
     */
    private int nameOf(int language) {
        switch (language) {
            case LocaleUtil.LANGUAGE_SIMPLIFIED_CHINESE:
                return R.string.language_simplified_chinese;
            case LocaleUtil.LANGUAGE_TRADITIONAL_CHINESE:
                return R.string.language_traditional_chinese;
            case LocaleUtil.LANGUAGE_ENGLISH:
                return R.string.language_english;
            default:
                return R.string.language_follow_system;
        }
    }

    static class LanguageViewHolder extends RecyclerView.ViewHolder {

        final TextView nameText;

        final ImageView selectedIcon;

        LanguageViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_language_name);
            selectedIcon = itemView.findViewById(R.id.iv_language_selected);
        }
    }
}
