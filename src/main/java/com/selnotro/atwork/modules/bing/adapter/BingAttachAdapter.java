/*
 * Binds each BingContent to one row. A BingHyperlink shows its title, falling back to its address;
 * any other content is treated as a BingAttachment and shows its name. Taps are forwarded to the
 * AttachmentClickListener as a link, image or file click, with the last two told apart by the
 * attachment's isImage.
 */
package com.selnotro.atwork.modules.bing.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingContent;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingHyperlink;
import com.selnotro.atwork.modules.bing.listener.AttachmentClickListener;

import java.util.List;

/**
 * The links and attached files of a bing, one row each; a tap opens the link, the picture or
 * the file.
 */
public class BingAttachAdapter extends RecyclerView.Adapter<BingAttachAdapter.AttachViewHolder> {

    private final Activity mActivity;

    /**
     * The list passed in is kept as it is, not copied, so changing it needs a notify call before
     * the rows show the change.
     */
    private final List<BingContent> mContents;

    /**
     * Read when a row is tapped, not when it is bound, so setting it after binding still reaches
     * every row.
     */
    private AttachmentClickListener mListener;

    public BingAttachAdapter(Activity activity, List<BingContent> contents, boolean fromUser) {
        mActivity = activity;
        mContents = contents;
    }

    public void setAttachmentClickListener(AttachmentClickListener listener) {
        mListener = listener;
    }

    @Override
    public AttachViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AttachViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_bing_attach, parent, false));
    }

    @Override
    public void onBindViewHolder(AttachViewHolder holder, int position) {
        BingContent content = mContents.get(position);
        if (content instanceof BingHyperlink) {
            BingHyperlink link = (BingHyperlink) content;
            // Only a null title falls back to the address; an empty title shows as an empty row.
            holder.mTitleView.setText(link.mTitle == null ? link.mUrl : link.mTitle);
            holder.itemView.setOnClickListener(v -> mListener.onLinkClick(link));
        } else {
            // Every content that is not a hyperlink is cast here, so the list must hold only these
            // two kinds.
            BingAttachment attachment = (BingAttachment) content;
            holder.mTitleView.setText(attachment.mName);
            holder.itemView.setOnClickListener(v -> {
                if (attachment.isImage()) {
                    mListener.onImageClick(attachment);
                } else {
                    mListener.onFileClick(attachment);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mContents.size();
    }

    static class AttachViewHolder extends RecyclerView.ViewHolder {

        final TextView mTitleView;

        AttachViewHolder(View itemView) {
            super(itemView);
            mTitleView = itemView.findViewById(R.id.tv_attach_title);
        }
    }
}
