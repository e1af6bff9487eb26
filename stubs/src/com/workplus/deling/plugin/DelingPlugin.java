// Stand-in for the device's Deling door-access plugin, which opens doors over Bluetooth and is not on this machine: it keeps the doors "opened" and hands back their records.
package com.workplus.deling.plugin;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.deling.DelingOpenDoorAction;
import com.selnotro.atwork.infrastructure.model.deling.DelingReadRecordsAction;
import com.selnotro.atwork.infrastructure.model.deling.DelingRecord;
import com.selnotro.atwork.infrastructure.plugin.deling.DelingInitCallback;
import com.selnotro.atwork.infrastructure.plugin.deling.DelingOpenDoorCallback;
import com.selnotro.atwork.infrastructure.plugin.deling.DelingReadRecordsCallback;
import com.selnotro.atwork.infrastructure.plugin.deling.IDelingPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens a door once initialised and a door is named, and records it; the records are read back
 * for one door or all.
 */
public class DelingPlugin implements IDelingPlugin {

    private boolean initialised;

    private final List<DelingRecord> records = new ArrayList<>();

    @Override
    public void initPlugin(Context context, DelingInitCallback listener) {
        initialised = true;
        listener.onSuccess();
    }

    @Override
    public void openDoor(Context context, DelingOpenDoorAction action, DelingOpenDoorCallback listener) {
        if (!initialised || action == null || action.mDoorId == null) {
            listener.onFailure(-1, !initialised ? "Plugin not initialised" : "No door");
            return;
        }
        DelingRecord record = new DelingRecord();
        record.mDoorId = action.mDoorId;
        record.mTime = System.currentTimeMillis();
        records.add(record);
        listener.onSuccess();
    }

    @Override
    public void readRecords(Context context, DelingReadRecordsAction action, DelingReadRecordsCallback listener) {
        if (!initialised) {
            listener.onFailure(-1, "Plugin not initialised");
            return;
        }
        List<DelingRecord> found = new ArrayList<>();
        for (DelingRecord record : records) {
            if (action == null || action.mDoorId == null || action.mDoorId.equals(record.mDoorId)) {
                found.add(record);
            }
        }
        listener.onSuccess(found);
    }
}
