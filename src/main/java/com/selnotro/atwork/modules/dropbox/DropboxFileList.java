/*
 * Builds the flat row list for one folder view. From the source files it keeps, in source order,
 * the non-null ones whose parent id equals the keyword, ignoring case. In time sort mode a
 * synthetic entry flagged as a timeline header is inserted before the first file of each timeline
 * title; in name sort mode the finished list is sorted by Dropbox's natural order.
 */
package com.selnotro.atwork.modules.dropbox;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.utils.TimeUtil;
import com.selnotro.atwork.modules.dropbox.detail.DropboxSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DropboxFileList
{
    /**
     * rows read by the adapter, mixing files and timeline header entries
     */
    public List<Dropbox> items = new ArrayList<Dropbox>();
    private List<String> timelineTitles = new ArrayList<>();

    private List<Dropbox> sourceList;
    private List<String> keywords;
    private DropboxSort.DropboxSortOrder sortType;

    public int mIndex;
    public int mTop;
    public String keyword;

    public DropboxFileList(List<Dropbox> sourceList, ArrayList<String> keywords, final String keyword, DropboxSort.DropboxSortOrder sortType){

        this.sortType = sortType;
        if (sourceList == null) {
            this.sourceList= new ArrayList<>();
        } else  {
            this.sourceList = sourceList;
        }

        if(keywords == null){
            this.keywords = new ArrayList<>();
        } else {
            this.keywords = keywords;
        }

        // keyword is the parent folder id that kept files must match
        if(keyword == null){
            this.keyword = "";
        } else {
            this.keyword = keyword;
        }

        // a null source leaves items empty
        if(sourceList == null){
            return;
        }


        for(Dropbox dropbox : sourceList){
            if(dropbox == null || !this.keyword.equalsIgnoreCase(dropbox.mParentId)){
                continue;
            }
            if(this.sortType == DropboxSort.DropboxSortOrder.Time){

                // insert a timeline header item before the first file of each period
                String time = TimeUtil.getTimeString(dropbox.mLastModifyTime, TimeUtil.getDateFormat(AtworkApplication.appContext));
                String theTitle = TimeUtil.getTimelineTitle(AtworkApplication.appContext, TimeUtil.getCurrentTime(), time);
                // headers come out in the order files arrive, so files group under the right
                // header only when files with the same title are next to each other; a later file
                // whose title was already seen is appended without a new header
                if (!timelineTitles.contains(theTitle)) {
                    timelineTitles.add(theTitle);

                    Dropbox timelineFile = new Dropbox();
                    timelineFile.mIsTimeline = true;
                    timelineFile.mFileName = theTitle;
                    items.add(timelineFile);
                }

            }
            items.add(dropbox);


        }

        // name mode never adds headers, so this sort reorders files only
        if(this.sortType == DropboxSort.DropboxSortOrder.Name){
            Collections.sort(items);
        }

    }
}
