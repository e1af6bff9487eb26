/*
 * Lists the user's dropbox spaces grouped by organisation and opens the one tapped. refreshDropbox
 * runs once from initViews and again through the DropboxRefreshable interface while the fragment
 * is registered with DropboxBaseActivity. Each run fetches the spaces, caches every organisation
 * and the read-only flag of every space and discussion, and hands the adapter one group per
 * organisation code. Each group starts with a made-up public area entry whose id is PUBLIC_ID,
 * followed by that organisation's discussions. openSpace turns a tapped entry into a Dropbox,
 * using the domain id remembered during the last refresh.
 */
package com.selnotro.atwork.modules.dropbox.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.dropbox.DropboxNetService;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.manager.OrganizationManager;
import com.selnotro.atwork.manager.ReadWriteManager;
import com.selnotro.atwork.modules.dropbox.activity.DropboxBaseActivity;
import com.selnotro.atwork.modules.dropbox.adapter.DropboxOrgAdapter;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The shared dropbox spaces of the user: for each organisation its public area and the user's
 * discussions in it, with their read-only state; a tap opens the space's files.
 */
public class DropboxOrgFragment extends BaseFragment implements DropboxBaseActivity.DropboxRefreshable {

    /** The id under which an organisation's public area is listed among its discussions. */
    public static final String PUBLIC_ID = "PUBLIC_ID";

    private ExpandableListView mListView;
    private DropboxOrgAdapter mAdapter;
    /**
     * Maps organisation code to domain id; filled by each refresh and read by openSpace. Entries
     * are overwritten but never cleared.
     */
    private final Map<String, String> mDomainIds = new LinkedHashMap<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dropbox_org, container, false);
    }

    @Override
    protected void initViews(View view) {
        mListView = view.findViewById(R.id.dropbox_org_list);
        mAdapter = new DropboxOrgAdapter(mActivity, false);
        mListView.setAdapter(mAdapter);
        // Returning true marks the child click as handled.
        mListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            openSpace(mAdapter.getDiscussionAt(groupPosition, childPosition));
            return true;
        });
        // Registering here is paired with unregistering in onDestroyView, so refreshes only reach
        // a fragment whose list view exists.
        DropboxBaseActivity.register(this);
        refreshDropbox();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DropboxBaseActivity.unregister(this);
    }

    @Override
    public void refreshDropbox() {
        DropboxNetService.getInstance().querySpaces(mActivity, new ApiCallback<List<DropboxNetService.OrganizationSpace>>() {
            @Override
            public void onSuccess(List<DropboxNetService.OrganizationSpace> spaces) {
                // The reply can arrive after the fragment is detached, and getString below would
                // then throw IllegalStateException.
                if (!isAdded()) {
                    return;
                }
                // LinkedHashMap keeps the server's order of organisations. A second space with the
                // same code replaces the first group, though its flags and domain id are still
                // recorded.
                Map<String, List<Discussion>> groups = new LinkedHashMap<>();
                for (DropboxNetService.OrganizationSpace space : spaces) {
                    Organization organization = new Organization();
                    organization.mOrgCode = space.mOrgCode;
                    organization.mName = space.mName;
                    organization.mDomainId = space.mDomainId;
                    OrganizationManager.getInstance().cacheOrganization(organization, space.mAdmin);
                    ReadWriteManager.getInstance().setReadOnly(space.mOrgCode, space.mReadOnly);
                    mDomainIds.put(space.mOrgCode, space.mDomainId);

                    List<Discussion> discussions = new ArrayList<>();
                    // Child 0 of every group is this public area, so a group is never empty even
                    // when the organisation has no discussions.
                    Discussion publicArea = new Discussion();
                    publicArea.discussionId = PUBLIC_ID;
                    publicArea.mName = getString(R.string.dropbox_public_area);
                    publicArea.mOrgId = space.mOrgCode;
                    discussions.add(publicArea);
                    for (DropboxNetService.DiscussionSpace item : space.mDiscussions) {
                        Discussion discussion = new Discussion();
                        discussion.discussionId = item.mDiscussionId;
                        discussion.mName = item.mName;
                        // The org id comes from the discussion item, not the enclosing space, and
                        // openSpace looks up the domain id with it.
                        discussion.mOrgId = item.mOrgCode;
                        discussion.mOwnerId = item.mOwnerId;
                        // Read-only flags for discussions share ReadWriteManager with the
                        // organisation flags, keyed by discussion id instead of org code.
                        ReadWriteManager.getInstance().setReadOnly(item.mDiscussionId, item.mReadOnly);
                        discussions.add(discussion);
                    }
                    groups.put(space.mOrgCode, discussions);
                }
                mAdapter.setGroups(groups);
                // Expanding after setGroups shows every organisation's children at once. Groups
                // that were expanded before keep that state.
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    mListView.expandGroup(i);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(ErrorHandler.ErrorModule.Dropbox, errorCode, errorMsg);
            }
        });
    }

    /** The public area is the organisation's space; a discussion has its own. */
    private void openSpace(Discussion discussion) {
        Dropbox space = new Dropbox();
        // The match ignores case, so a discussion whose id is "public_id" would also open as the
        // public area.
        boolean publicArea = PUBLIC_ID.equalsIgnoreCase(discussion.discussionId);
        space.mSourceType = publicArea ? Dropbox.DropboxScope.Organization : Dropbox.DropboxScope.Discussion;
        // For example, the public area of org "A" opens with Organization scope and source id "A",
        // while discussion "d1" opens with Discussion scope and source id "d1".
        space.mSourceId = publicArea ? discussion.mOrgId : discussion.discussionId;
        // This is null when the org code was not seen in a refresh.
        space.mDomainId = mDomainIds.get(discussion.mOrgId);
        space.orgId = discussion.mOrgId;
        startActivity(DropboxBaseActivity.newIntent(mActivity, space, discussion.mName));
    }
}
