/*
 * A plain NoticeModel whose fields are set only by its static factories; the getters return the
 * stored values, including the member list itself.
 */
package com.selnotro.atwork.modules.common.model;

import com.selnotro.atwork.modules.main.manager.MainSessionManager;

import java.util.ArrayList;
import java.util.List;

public class NoticeModelImpl implements NoticeModel {

    private String title;

    private List<String> members;

    private String appId;

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public List<String> getMemberIds() {
        return members;
    }

    @Override
    public String getAppId() {
        return appId;
    }


    public static NoticeModel ofSingleMember(String title, String member, String appId) {
        List<String> members = new ArrayList<>();
        members.add(member);

        return create(title, members, appId);
    }

    /**
     * The given list is stored by reference, not copied, so later changes to it show through
     * getMemberIds.
     */
    public static NoticeModel create(String title, List<String> members, String appId) {
        NoticeModelImpl noticeModel = new NoticeModelImpl();
        noticeModel.title = title;
        noticeModel.members = members;
        noticeModel.appId = appId;

        return noticeModel;
    }

    /**
     * Builds a one-member model with no title, which stays null, and registers it with the
     * MainSessionManager singleton before returning it.
     */
    public static NoticeModel createAndRegister(String member, String appId) {
        NoticeModelImpl noticeModel = new NoticeModelImpl();

        List<String> members = new ArrayList<>();
        members.add(member);
        noticeModel.members = members;
        noticeModel.appId = appId;

        MainSessionManager.getInstance().register(noticeModel);

        return noticeModel;
    }

}
