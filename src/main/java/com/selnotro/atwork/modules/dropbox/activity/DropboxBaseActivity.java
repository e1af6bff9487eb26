package com.selnotro.atwork.modules.dropbox.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.modules.dropbox.adapter.DropboxPagerAdapter;
import com.selnotro.atwork.modules.dropbox.fragment.DropboxFileListFragment;
import com.selnotro.atwork.modules.dropbox.fragment.DropboxOrgFragment;
import com.selnotro.atwork.support.BaseActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The dropbox: its home has two pages, my files and the organisations' spaces (public areas and
 * discussions); opened for one space, it shows that space's files alone.
 */
public class DropboxBaseActivity extends BaseActivity {

    /** What a tap on a file does: open it, or pick it (to send it, or to act on several). */
    public enum DropboxActionListener {
        Default, Send, Select
    }

    /** A list that shows dropbox data and loads it again when told. */
    public interface DropboxRefreshable {
        void refreshDropbox();
    }

    private static final String EXTRA_SPACE = "DATA_DROPBOX_SPACE";
    private static final String EXTRA_TITLE = "DATA_DROPBOX_TITLE";

    /** The ids of the files picked in Send and Select mode. */
    public static Set<String> selectedItems = new HashSet<>();

    /**
     * Each registered list stays referenced here until it unregisters, even after its screen
     * closes.
     */
    private static final List<DropboxRefreshable> sRefreshables = new ArrayList<>();

    /** The dropbox home. */
    public static Intent newIntent(Context context) {
        return new Intent(context, DropboxBaseActivity.class);
    }

    /** One space (scope, source id, domain and organisation set on the given dropbox) under the title. */
    public static Intent newIntent(Context context, Dropbox space, String title) {
        // The space is read back with getParcelableExtra, so Dropbox must be Parcelable.
        return newIntent(context).putExtra(EXTRA_SPACE, space).putExtra(EXTRA_TITLE, title);
    }

    /** Every dropbox list that is open loads its data again. */
    public static void refreshDropboxData() {
        // A copy is iterated, so a refresh may register or unregister without breaking the loop.
        for (DropboxRefreshable refreshable : new ArrayList<>(sRefreshables)) {
            refreshable.refreshDropbox();
        }
    }

    public static void register(DropboxRefreshable refreshable) {
        sRefreshables.add(refreshable);
    }

    public static void unregister(DropboxRefreshable refreshable) {
        sRefreshables.remove(refreshable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropbox);
        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> finish());
        TextView title = findViewById(R.id.title_bar_common_title);
        TabLayout tabs = findViewById(R.id.dropbox_tabs);
        ViewPager pager = findViewById(R.id.dropbox_pager);

        Dropbox space = getIntent().getParcelableExtra(EXTRA_SPACE);
        List<Fragment> fragments = new ArrayList<>();
        if (space == null) {
            title.setText(R.string.dropbox);
            // The home's first page is a user-scope dropbox for the login user in the login
            // domain.
            Dropbox mine = new Dropbox();
            mine.mSourceType = Dropbox.DropboxScope.User;
            mine.mSourceId = AccountManager.getInstance().getLoginUserId(this);
            mine.mDomainId = AccountManager.getInstance().getLoginDomainId(this);
            fragments.add(DropboxFileListFragment.newInstance(mine));
            fragments.add(new DropboxOrgFragment());
        } else {
            title.setText(getIntent().getStringExtra(EXTRA_TITLE));
            fragments.add(DropboxFileListFragment.newInstance(space));
            // A single space has just one page, so the tab row is hidden.
            tabs.setVisibility(android.view.View.GONE);
        }
        pager.setAdapter(new DropboxPagerAdapter(getSupportFragmentManager(), fragments));
        // setupWithViewPager builds the tabs from the pager, so tab texts must be set after it or
        // they are overwritten.
        tabs.setupWithViewPager(pager);
        // Tabs 0 and 1 exist only on the home with its two pages, hence the same check as above.
        if (space == null) {
            tabs.getTabAt(0).setText(R.string.dropbox_my_files);
            tabs.getTabAt(1).setText(R.string.dropbox_org_files);
        }
    }
}
