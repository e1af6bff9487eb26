/*
 * Lists the names of contacts that failed to sync, one plain row each in a ListView built in code
 * with no layout file; newIntent passes only the titles.
 */
package com.selnotro.atwork.modules.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.support.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The people whom a sync to the phone's contacts could not write, by name.
 */
public class SyncContactFailedActivity extends BaseActivity {

    private static final String EXTRA_NAMES = "EXTRA_NAMES";

    public static Intent newIntent(Context context, List<ShowListItem> failedItems) {
        // Only each item's title crosses into the intent, as a string list; failedItems must not
        // be null, and an empty list gives an empty screen.
        ArrayList<String> names = new ArrayList<>();
        for (ShowListItem item : failedItems) {
            names.add(item.getTitle());
        }
        Intent intent = new Intent(context, SyncContactFailedActivity.class);
        intent.putStringArrayListExtra(EXTRA_NAMES, names);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.sync_check_fail_record);
        ListView listView = new ListView(this);
        ArrayList<String> names = getIntent().getStringArrayListExtra(EXTRA_NAMES);
        // A missing extra, as when the activity is started without newIntent, falls back to an
        // empty list so the adapter never gets null.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names == null ? new ArrayList<>() : names));
        setContentView(listView);
    }
}
