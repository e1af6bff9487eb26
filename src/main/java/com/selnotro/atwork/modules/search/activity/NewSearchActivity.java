/*
 * Opens the search screen, whose content is one SearchFragment, and builds the Intent that starts
 * it.
 */
package com.selnotro.atwork.modules.search.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.search.ui.SearchFragment;
import com.selnotro.atwork.modules.search.model.NewSearchControlAction;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class NewSearchActivity extends SingleFragmentActivity {

    /**
     * Stores the control action as an Intent extra under the key "DATA_NEW_SEARCH_CONTROL_ACTION",
     * so any reader must use that exact key.
     */
    public static Intent createIntent(Context context, NewSearchControlAction newSearchControlAction) {
        Intent intent = new Intent(context, NewSearchActivity.class);
        intent.putExtra("DATA_NEW_SEARCH_CONTROL_ACTION", newSearchControlAction);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new SearchFragment();
    }
}
