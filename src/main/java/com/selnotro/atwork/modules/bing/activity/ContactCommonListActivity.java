/*
 * Looks up a bing by the id in its intent, collects its members' user ids and asks UserManager for
 * those users, whose contacts fill a ContactAdapter list. The display mode picks the title. In
 * SELECT mode only, a tap handler stores the tapped contact, returns RESULT_OK and closes; in SHOW
 * mode taps do nothing.
 */
package com.selnotro.atwork.modules.bing.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMember;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.manager.BingManager;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.modules.bing.model.BingDisplayMode;
import com.selnotro.atwork.modules.bing.model.BingItem;
import com.selnotro.atwork.modules.contact.adapter.ContactAdapter;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.support.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The receivers of a bing: shown (SHOW), or one picked to be mentioned in a reply (SELECT, the
 * pick is left in UserSelectActivity.SelectionHolder).
 */
public class ContactCommonListActivity extends BaseActivity {

    private static final String EXTRA_MODE = "DATA_BING_DISPLAY_MODE";
    private static final String EXTRA_BING_ID = "DATA_BING_ID";

    public static Intent getIntent(Context context, BingDisplayMode mode, ChatType chatType, String bingId, String orgCode) {
        // The mode and the bing id are the two extras onCreate reads back, under the private keys
        // above.
        return new Intent(context, ContactCommonListActivity.class).putExtra(EXTRA_MODE, mode).putExtra(EXTRA_BING_ID, bingId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_list);
        BingDisplayMode mode = (BingDisplayMode) getIntent().getSerializableExtra(EXTRA_MODE);
        ((TextView) findViewById(R.id.title_bar_common_title)).setText(mode == BingDisplayMode.SELECT ? R.string.bing_select_at_member : R.string.bing_receivers);
        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> finish());

        ListView listView = findViewById(R.id.title_list_view);
        ContactAdapter adapter = new ContactAdapter(this, false);
        listView.setAdapter(adapter);
        if (mode == BingDisplayMode.SELECT) {
            listView.setOnItemClickListener((parent, view, position, id) -> {
                // The pick is a one-element list holding the tapped row's item. The result intent
                // carries no data of its own, so the caller reads the pick from SelectionHolder.
                UserSelectActivity.SelectionHolder.setSelected(Collections.singletonList((ShowListItem) parent.getItemAtPosition(position)));
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            });
        }

        BingItem bing = BingManager.getInstance().getBing(this, getIntent().getStringExtra(EXTRA_BING_ID));
        List<String> userIds = new ArrayList<>();
        // Member ids keep the bing's member order, and any duplicates are passed on as they are.
        for (BingMember member : bing.mMemberList) {
            userIds.add(member.getId());
        }
        // The list stays empty until the query hands its users to adapter::setContacts.
        UserManager.getInstance().queryUsers(this, userIds, adapter::setContacts);
    }
}
