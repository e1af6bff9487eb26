package com.selnotro.atwork.manager;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.voip.VoipCallState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The read and write state of the shared dropbox spaces (an organisation's public area by the
 * organisation's code, a discussion's by its id), as the server told it last.
 */
public class ReadWriteManager {

    private static final ReadWriteManager INSTANCE = new ReadWriteManager();

    /**
     * Kept in memory only. After the process restarts, every space counts as writable until the
     * server reports it again.
     */
    private final Map<String, Boolean> mReadOnly = new ConcurrentHashMap<>();

    public static ReadWriteManager getInstance() {
        return INSTANCE;
    }

    public void setReadOnly(String spaceId, boolean readOnly) {
        // spaceId must not be null, because ConcurrentHashMap rejects null keys.
        mReadOnly.put(spaceId, readOnly);
    }

    /** The space's state; a space the server never called read-only is writable. */
    public VoipCallState getReadWriteState(Context context, String spaceId) {
        // A new object on each call, so a caller may change it without affecting anyone else.
        VoipCallState state = new VoipCallState();
        Boolean readOnly = spaceId == null ? null : mReadOnly.get(spaceId);
        // No entry counts as writable.
        state.mReadOnly = readOnly != null && readOnly;
        return state;
    }
}
