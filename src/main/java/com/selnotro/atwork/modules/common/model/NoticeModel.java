/*
 * Read-only access to a notice's title, member IDs and app ID.
 */
package com.selnotro.atwork.modules.common.model;

import java.util.List;

public interface NoticeModel {

    String getTitle();

    List<String> getMemberIds();

    String getAppId();

}
