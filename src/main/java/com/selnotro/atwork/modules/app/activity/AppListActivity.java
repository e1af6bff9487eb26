/*
 * Builds an intent for this screen, sets up a back button, a fixed title and an empty list, then
 * asks AppApi for the user's apps. When the answer arrives, each group is flattened into its apps
 * and only ServiceApp instances are kept, in group order, before the adapter receives them. A
 * failed query goes to ErrorHandler and leaves the list empty.
 */
package com.selnotro.atwork.modules.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.app.AppApi;
import com.selnotro.atwork.api.sdk.app.model.AppListResponseJson;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp;
import com.selnotro.atwork.modules.app.adapter.AppListAdapter;
import com.selnotro.atwork.support.BaseActivity;
import com.selnotro.atwork.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The login user's service apps (the server's app list, service apps only) over AppListAdapter;
 * a tap opens the app's chat.
 */
public class AppListActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, AppListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);
        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_bar_common_title)).setText(R.string.my_service_app);
        RecyclerView listView = findViewById(R.id.app_list_view);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with an empty list so the screen draws at once; the rows appear only
        // after the query answers.
        AppListAdapter adapter = new AppListAdapter(this, new ArrayList<>());
        listView.setAdapter(adapter);
        AppApi.getInstance().queryUserApps(this, new ApiCallback<AppListResponseJson>() {
            @Override
            public void onSuccess(AppListResponseJson result) {
                // Apps of other kinds are dropped here: for groups [A: service s1, native n1] and
                // [B: service s2] the adapter gets [s1, s2].
                List<App> serviceApps = new ArrayList<>();
                for (AppListResponseJson.Group group : result.mGroups) {
                    for (App app : group.toApps()) {
                        if (app instanceof ServiceApp) {
                            serviceApps.add(app);
                        }
                    }
                }
                adapter.setApps(serviceApps);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }
}
