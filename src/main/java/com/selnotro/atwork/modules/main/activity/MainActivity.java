/*
 * Chooses at launch between the login screens and the main tab screen, then builds four tabs whose
 * fragments are created when first shown and are shown or hidden in one shared container. The
 * running instance is kept in a static field so other code can finish it or redraw it; onCreate
 * sets it and onDestroy clears it. The selected tab's position is saved across recreation and
 * selected again on restore, and each resume checks whether the user agreement must be signed
 * first.
 */
package com.selnotro.atwork.modules.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.infrastructure.shared.HeadsetUtils;
import com.selnotro.atwork.modules.aboutme.fragment.AboutMeFragment;
import com.selnotro.atwork.modules.app.fragment.AppFragment;
import com.selnotro.atwork.modules.chat.fragment.ChatListFragment;
import com.selnotro.atwork.modules.contact.info.ContactFragment;
import com.selnotro.atwork.modules.login.activity.LoginActivity;
import com.selnotro.atwork.modules.login.activity.LoginSignAgreementActivity;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.modules.search.activity.NewSearchActivity;
import com.selnotro.atwork.modules.search.model.NewSearchControlAction;
import com.selnotro.atwork.modules.search.model.SearchType;
import com.selnotro.atwork.support.BaseActivity;

/**
 * The launcher and the main screen with its tab bar. Nobody logged in: it opens the login
 * screen instead. A login user who must sign the user agreement gets that screen first.
 */
public class MainActivity extends BaseActivity {

    public static final String DATA_RESTART = "DATA_RESTART";

    private static final String STATE_SELECTED_TAB = "STATE_SELECTED_TAB";

    /**
     * Set only after the login check passes, so a screen that redirected to login is never
     * registered.
     */
    private static MainActivity sInstance;

    private TabBar tabBar;

    public static Intent newIntent(Context context, boolean restart) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(DATA_RESTART, restart);
        return intent;
    }

    /** Closes the running main screen, so the next start builds it anew. */
    public static void destroyInstance() {
        if (sInstance != null) {
            sInstance.finish();
            sInstance = null;
        }
    }

    /** Lets the running main screen draw itself again with the current settings. */
    public static void refreshUi() {
        if (sInstance != null) {
            sInstance.recreate();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!AccountManager.getInstance().isLoggedIn(this)) {
            // A remembered username means an account was used before, so the screen that asks only
            // for that account's password opens; with no username the full login screen opens.
            startActivity(AccountManager.getInstance().getUsername(this) == null
                    ? LoginActivity.newIntent(this, false)
                    : LoginWithAccountActivity.newIntent(this));
            // Finishing and returning skips the layout, the tabs and the static registration;
            // tabBar stays null, which onSaveInstanceState checks.
            finish();
            return;
        }

        sInstance = this;
        setContentView(R.layout.activity_main);
        TabLayout tabLayout = findViewById(R.id.main_tab_bar);
        tabBar = new TabBar(tabLayout);
        // Each tab's tag holds its fragment class, and showTab uses the class name both to create
        // the fragment and as its fragment tag.
        addTab(tabLayout, R.string.tab_messages, ChatListFragment.class);
        addTab(tabLayout, R.string.tab_contacts, ContactFragment.class);
        addTab(tabLayout, R.string.tab_app, AppFragment.class);
        addTab(tabLayout, R.string.tab_me, AboutMeFragment.class);
        // The listener is attached after the tabs, and TabLayout selects the first added tab by
        // itself, so no selection event reaches showTab for tab 0.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        if (savedInstanceState == null) {
            // On a fresh start tab 0 is already selected without an event, so its fragment is
            // shown here directly.
            showTab(tabLayout.getTabAt(0));
        } else {
            // After recreation, selecting the saved position fires onTabSelected for any tab but
            // the first, which shows that tab. For example, a saved 2 selects the app tab.
            tabLayout.getTabAt(savedInstanceState.getInt(STATE_SELECTED_TAB, 0)).select();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tabBar != null) {
            outState.putInt(STATE_SELECTED_TAB, tabBar.tabLayout.getSelectedTabPosition());
        }
    }

    private static void addTab(TabLayout tabLayout, int titleRes, Class<? extends Fragment> fragmentClass) {
        tabLayout.addTab(tabLayout.newTab().setText(titleRes).setTag(fragmentClass));
    }

    /** Shows the tab's fragment, kept while the screen lives: each tab keeps its state. */
    private void showTab(TabLayout.Tab tab) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hiding every fragment first leaves only the chosen one visible in the container after
        // commit.
        for (Fragment fragment : fragmentManager.getFragments()) {
            transaction.hide(fragment);
        }
        String name = ((Class<?>) tab.getTag()).getName();
        // Looked up by class name, so each tab gets at most one fragment while the screen lives:
        // the first visit adds it, and later visits show it again.
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment == null) {
            // a tab's fragment gets arguments: ContactFragment reads its title bar's defaults from them
            transaction.add(R.id.main_fragment_container, Fragment.instantiate(this, name, new Bundle()), name);
        } else {
            transaction.show(fragment);
        }
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume; the isAgreementShowing guard keeps an agreement screen that is
        // already open from being started a second time.
        if (HeadsetUtils.getInstance().isNeedSignAgreement(this) && !LoginSignAgreementActivity.isAgreementShowing()) {
            startActivity(LoginSignAgreementActivity.newIntent(this));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only while it still points to this instance, so a newer main screen registered
        // before this one is destroyed keeps its registration.
        if (sInstance == this) {
            sInstance = null;
        }
    }

    /** Opens the search screen with one tab per kind of result. */
    public void openSearch(SearchType... searchTypes) {
        startActivity(NewSearchActivity.createIntent(this, new NewSearchControlAction().setSearchTypes(searchTypes)));
    }

    public TabBar getTabBar() {
        return tabBar;
    }

    /** The bottom tab bar; screens with long lists hide it while the user scrolls down. */
    public static class TabBar {

        private final TabLayout tabLayout;

        TabBar(TabLayout tabLayout) {
            this.tabLayout = tabLayout;
        }

        public void hide() {
            tabLayout.setVisibility(View.GONE);
        }

        public void show() {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }
}
