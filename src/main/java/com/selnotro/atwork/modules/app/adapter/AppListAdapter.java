/*
 * A RecyclerView adapter that lists service apps with avatar and name, and opens the app's chat
 * when a row is tapped. onCreateViewHolder inflates item_list_app and attaches the click handler
 * once per holder. onBindViewHolder fills in the avatar and title for the current position.
 * setApps swaps the backing list and redraws every row.
 */
package com.selnotro.atwork.modules.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.manager.ChatManager;
import com.selnotro.atwork.modules.chat.model.ChatSession;
import com.selnotro.atwork.utils.AvatarLoader;

import java.util.List;

/**
 * 服务应用 (采用RecyclerView)
 * */
public class AppListAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Held by reference. setApps replaces it, and both counting and click handling read whichever
     * list is current.
     */
    private List<App> apps;



    public AppListAdapter(Context context, List<App> apps) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.apps = apps;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //item 布局
        int layoutId = R.layout.item_list_app;

        //inflate item's root ui source
        View itemView = this.mInflater.inflate(layoutId, parent, false);
        AppListAdapter.AppViewHolder vh = new AppListAdapter.AppViewHolder(itemView);

        // The listener is attached once, at creation rather than at bind time. When clicked, it
        // looks up the app through the holder's adapter position, so a recycled holder opens the
        // app it currently shows.
        this.bindClickListener(itemView, vh);
        return vh;
    }


    /**
     * bind click listener to view
     */
    private void bindClickListener(View itemView, AppListAdapter.AppViewHolder holder) {
        itemView.setOnClickListener((view) -> {
            App app = AppListAdapter.this.apps.get(holder.getAdapterPosition());
            // A Service chat session is built for the app's organization and entered before the
            // chat screen starts.
            ChatSession chatSession = ChatSession.newSession(SessionType.Service, app).setOrgId(app.mOrgId);
            ChatManager.getInstance().enterChatSession(chatSession);

            // Every item must be a ServiceApp here. Any other App subtype makes this cast throw
            // ClassCastException.
            Intent intent = ChatDetailActivity.newIntent(mContext, ((ServiceApp) app).mAppId);
            intent.putExtra("return_back", true);

            mContext.startActivity(intent);


            // The slide transition can only be set on an Activity. With any other Context the
            // screen opens with the default animation.
            if (AppListAdapter.this.mContext instanceof Activity) {
                ((Activity) AppListAdapter.this.mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }



    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        App data = apps.get(position);

        AppListAdapter.AppViewHolder vh = (AppListAdapter.AppViewHolder)viewHolder;

        //bind data to view
        AvatarLoader.displayAppAvatar(vh.avatarView, data.mAppId, data.mOrgId, true, true);
        vh.mTvTitle.setText(data.mAppName);

    }



    @Override
    public int getItemCount() {
        return apps.size();
    }


    /**
     * 更新apps
     */
    public void setApps(List<App> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }



    private static class AppViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatarView;
        public TextView mTvTitle;

        public AppViewHolder(View itemView) {
            super(itemView);
            this.avatarView = (ImageView) itemView.findViewById(R.id.iv_header_avatar);
            this.mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
}
