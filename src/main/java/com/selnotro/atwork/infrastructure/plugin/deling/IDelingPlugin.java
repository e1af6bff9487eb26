package com.selnotro.atwork.infrastructure.plugin.deling;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.deling.DelingOpenDoorAction;
import com.selnotro.atwork.infrastructure.model.deling.DelingReadRecordsAction;

/**
 * The door-access plugin (Deling): opens a door and reads the records of opened doors.
 */
public interface IDelingPlugin {

    /**
     * Found through PluginLoader.getPlugin(IDelingPlugin.class), so the plugin class must name
     * this interface itself.
     */
    void initPlugin(Context context, DelingInitCallback listener);

    void openDoor(Context context, DelingOpenDoorAction delingOpenDoorAction, DelingOpenDoorCallback listener);

    void readRecords(Context context, DelingReadRecordsAction delingReadRecordsAction, DelingReadRecordsCallback listener);
}
