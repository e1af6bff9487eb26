/*
 * Lets app tiles report a removed app, reach the native-app map they key by download URL, and
 * switch edit mode.
 */
package com.selnotro.atwork.modules.app.listener;

import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.NativeApp;
import com.selnotro.atwork.modules.app.model.AppGroup;

import java.util.Map;

public interface AppRemoveListener {

    void onAppRemoved(AppGroup group, App app);

    Map<String, NativeApp> getNativeApps();

    void setEditMode(boolean editMode);
}
