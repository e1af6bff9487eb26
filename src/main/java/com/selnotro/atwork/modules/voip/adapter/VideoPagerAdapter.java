/*
 * Pages through one video view per meeting member in a ViewPager, coordinating each page with the
 * VoipCallManager singleton. Showing a page turns conference mode on if needed, starts remote
 * rendering for anyone but the local user and switches the call's video to that page's user;
 * destroying a page turns that member's video status off. addVideoView and removeVideoView edit
 * the list and refresh, and getItemPosition lets the pager drop pages no longer in the list.
 */
package com.selnotro.atwork.modules.voip.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.selnotro.atwork.modules.voip.call2.VoipCallManager;
import com.selnotro.atwork.modules.voip.component.qsy.TangVideoView;

import java.util.ArrayList;
import java.util.List;

public class VideoPagerAdapter extends PagerAdapter {
    private List<TangVideoView> videoViews;

    public VideoPagerAdapter(List<TangVideoView> list) {
        videoViews = list;
    }

    @Override
    public int getCount() {
        return (videoViews == null) ? 0 : videoViews.size();
    }
    
    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // Identity works because instantiateItem returns the page view itself as the key object.
        return (view == obj);
    }
    
    @Override
    public Object instantiateItem(ViewGroup group, int position) {
        if (!VoipCallManager.getInstance().isConferenceEnabled()) {
            VoipCallManager.getInstance().enableConference();
        }
        TangVideoView videoView = videoViews.get(position);
        
        group.addView(videoView, 0);
        // only views bound to other members are shown as remote video
    	if (!videoView.getBindUserID().equals(VoipCallManager.getInstance().getSelfMember().mUserId)) {
    	    videoView.showRemoteVideo();
    	}

        // Runs for every page the pager instantiates, including neighbouring pages it creates
        // ahead of time, so the switched video user follows the most recently instantiated page.
        VoipCallManager.getInstance().switchVideo(videoView.getBindUserID());

        return videoView;
        
    }
    
    @Override
    public void destroyItem(ViewGroup group, int position, Object obj) {
        TangVideoView videoView = (TangVideoView) obj;
        
        String userID = videoView.getBindUserID();
        // Views with an empty bound user id are removed without touching any member's video
        // status.
        if (userID.length() > 0) {
            VoipCallManager.getInstance().setMemberVideoStatus(userID, false);
        }
        
        group.removeView(videoView);
    }
    
    public void addVideoView(String userID, TangVideoView videoView) {
        // The id only gates the call; the view is appended whatever user it is bound to.
        if (userID.length() == 0) {
            return;
        }
        
        if (videoViews == null) {
            videoViews = new ArrayList<TangVideoView>();
        }
        videoViews.add(videoView);
        
        notifyDataSetChanged();
    }
    
    public void removeVideoView(String userID) {
        if (videoViews == null) {
            return;
        }
        
        if (userID.length() == 0) {
            return;
        }

        for (TangVideoView videoView : videoViews) {
            if (userID.equals(videoView.getBindUserID())) {
                // The break is needed because removing from the list inside a for-each would make
                // the next iteration throw ConcurrentModificationException. Only the first view
                // bound to the user is removed, and the member's video status is cleared even if
                // none matched.
                videoViews.remove(videoView);
                break;
            }
        }
        VoipCallManager.getInstance().setMemberVideoStatus(userID, false);
        
        notifyDataSetChanged();
    }
    
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
    
    @Override
    public int getItemPosition(Object object) {
       // Pages still in the list report their current index; a removed page gets POSITION_NONE,
       // which makes the pager destroy it after notifyDataSetChanged, as after removeVideoView.
       if (videoViews != null && videoViews.size() > 0) {
            final int size = videoViews.size();
            for (int i = 0; i < size; i++) {
                if (videoViews.get(i) == object) {
                    return i;
                }
            }
        }
        return POSITION_NONE;
    }

    public void clear() {
        // The list may be the caller's own object, which is emptied as well.
        if (videoViews != null) {
            videoViews.clear();
            videoViews = null;
        }
    }
}
