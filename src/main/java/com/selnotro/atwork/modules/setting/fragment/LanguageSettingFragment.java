/*
 * Lists selectable languages through LanguageSettingAdapter. On save it stores the chosen
 * language, applies the resulting locale, destroys MainActivity, releases audio, and reopens the
 * main screen after a 100 ms delay. The saving flag blocks repeated saves and back navigation once
 * a save has started.
 */
package com.selnotro.atwork.modules.setting.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.shared.KeyboardHeightHelper;
import com.selnotro.atwork.infrastructure.utils.locale.LocaleUtil;
import com.selnotro.atwork.modules.chat.audio.AudioHelper;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.setting.adapter.LanguageSettingAdapter;
import com.selnotro.atwork.support.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageSettingFragment extends BaseFragment {

    private ImageView backButton;

    private TextView mTvTitle;

    private TextView rightText;

    private RecyclerView languageList;

    private LanguageSettingAdapter languageAdapter;

    private List<Integer> languageCodes;

    private boolean saving = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_language_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar();
        bindListeners();
        // languageAdapter is created here, so the save listener bound above only works once this
        // has run, which is before any click can happen.
        setupLanguageList();
    }

    @Override
    protected void initViews(View rootView) {
        backButton = rootView.findViewById(R.id.title_bar_common_back);
        mTvTitle = rootView.findViewById(R.id.title_bar_common_title);
        rightText = rootView.findViewById(R.id.title_bar_common_right_text);
        languageList = rootView.findViewById(R.id.rw_language_setting);
    }


    private void initTitleBar() {
        mTvTitle.setText(R.string.language_setting);
        rightText.setText(R.string.save);
        rightText.setVisibility(View.VISIBLE);
    }

    private void bindListeners() {

        backButton.setOnClickListener(v -> {
            onBackPressed();
        });

        rightText.setOnClickListener(v -> {
            // saving is never reset in this class, so after the first tap both save and back stay
            // inert for the rest of this fragment's life.
            if (saving) {
                return;
            }

            saving = true;
            KeyboardHeightHelper.setLanguage(getActivity(), languageAdapter.getSelectedLanguage());
            // The locale is read back through LocaleUtil after the language is stored, so
            // applyLocale gets whatever LocaleUtil derives from the stored setting.
            Locale locale = LocaleUtil.getLocale(AtworkApplication.appContext);
            LocaleUtil.applyLocale(getActivity(), locale);

            // The old main screen and audio resources are torn down before the main screen is
            // reopened below.
            MainActivity.destroyInstance();
            AudioHelper.release();

            //延迟后重新打开主界面
            new Handler().postDelayed(() -> {
                Intent intent = MainActivity.newIntent(getActivity(), true);
                // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing main-screen
                // instance in the task, so this settings screen does not stay behind it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }, 100);

        });
    }

    private void setupLanguageList() {
        languageCodes = new ArrayList<>();
        // The adapter receives these four codes in this display order.
        languageCodes.add(-1);
        languageCodes.add(0);
        languageCodes.add(1);
        languageCodes.add(2);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        languageAdapter = new LanguageSettingAdapter(getActivity(), languageCodes);
        languageList.setLayoutManager(manager);
        languageList.setAdapter(languageAdapter);


    }


    @Override
    protected boolean onBackPressed() {
        // While a save is in progress, back does nothing and the delayed restart proceeds.
        if (!saving) {
            finish();
        }
        return false;
    }
}
