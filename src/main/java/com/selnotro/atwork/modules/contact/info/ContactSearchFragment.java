/*
 * A full-screen dialog for searching the employees of one organisation, with its layout built in
 * code as a search field above a list. Each change to the trimmed text sends a query, and only the
 * answer for the latest text reaches the list. A tap on a result loads that person's User record
 * and, if the dialog is still attached, opens the profile and closes the dialog.
 */
package com.selnotro.atwork.modules.contact.info;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.organization.OrganizationApi;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.contact.adapter.ContactAdapter;
import com.selnotro.atwork.utils.ErrorHandler;

import java.util.List;

/**
 * Searches one organisation's employees (argument "data_org_code") by name, username or mobile;
 * a tap on a match opens the person's profile.
 */
public class ContactSearchFragment extends DialogFragment {

    private ContactAdapter mAdapter;

    /** The text whose answer is awaited; older answers are dropped. */
    private String mKey = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, and a light full-screen theme instead of the usual dialog window.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments the organisation code is null, and it is passed on as null to every
        // query.
        String orgCode = getArguments() == null ? null : getArguments().getString("data_org_code");
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        EditText keyView = new EditText(getActivity());
        keyView.setId(R.id.contact_search_key);
        keyView.setHint(R.string.action_search);
        keyView.setSingleLine(true);
        root.addView(keyView);
        ListView listView = new ListView(getActivity());
        mAdapter = new ContactAdapter(getActivity(), false);
        mAdapter.setSearchMode(true);
        listView.setAdapter(mAdapter);
        // Height 0 with weight 1 lets the list fill all the space below the field.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        keyView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, after trimming: typing " ann " queries "ann".
                search(orgCode, s.toString().trim());
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The adapter holds only employees from queryEmployees, so the row can be cast to
            // Employee.
            Employee employee = (Employee) parent.getItemAtPosition(position);
            UserManager.getInstance().loadUser(getActivity(), employee.userId, employee.domainId, new UserApi.UserCallback() {
                @Override
                public void onSuccess(User user) {
                    // The user may load after the dialog has gone; isAdded keeps a detached
                    // fragment from starting the profile.
                    if (isAdded()) {
                        startActivity(PersonalInfoActivity.newIntent(getActivity(), user));
                        dismiss();
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    ErrorHandler.handleError(errorCode, errorMsg);
                }
            });
        });
        return root;
    }

    private void search(String orgCode, String key) {
        // Recorded before any request so that answers for older text fail the check below: typing
        // "a" then "an" sends two queries, and if "a" answers last its result is dropped. Clearing
        // the field sets mKey to "" and so also discards any answer still pending.
        mKey = key;
        if (key.isEmpty()) {
            mAdapter.clear();
            return;
        }
        OrganizationApi.getInstance().queryEmployees(getActivity(), orgCode, null, key, new OrganizationApi.EmployeesCallback() {
            @Override
            public void onSuccess(List<Employee> employees) {
                if (isAdded() && key.equals(mKey)) {
                    mAdapter.setContacts(employees);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // Errors are reported even for queries whose text is no longer current.
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }
}
