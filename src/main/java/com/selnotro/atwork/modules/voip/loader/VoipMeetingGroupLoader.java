package com.selnotro.atwork.modules.voip.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.foreverht.db.service.repository.VoipDbHelper;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;

import java.util.List;

/**
 * Loads the meeting history kept on this device, the last meeting first, off the main thread.
 */
public class VoipMeetingGroupLoader extends AsyncTaskLoader<List<VoipMeetingGroup>> {

    public VoipMeetingGroupLoader(Context context) {
        super(context);
    }

    @Override
    public List<VoipMeetingGroup> loadInBackground() {
        return VoipDbHelper.getInstance().queryMeetingGroups();
    }
}
