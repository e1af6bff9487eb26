package com.selnotro.atwork.modules.app.model;

import com.selnotro.atwork.infrastructure.model.app.App;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the apps tab: a group's title (type 0) or the grid of its apps (type 1).
 */
public class AppGroup {

    public static final int TYPE_TITLE = 0;
    public static final int TYPE_APPS = 1;

    public int type;

    public String title;

    /**
     * In AppFragment only TYPE_APPS rows are filled; title rows keep this list empty.
     */
    public List<App> apps = new ArrayList<>();

    public AppGroup(int type, String title) {
        this.type = type;
        this.title = title;
    }
}
