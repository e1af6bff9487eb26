package com.selnotro.atwork.infrastructure.model.deling;

/** A door opened through the plugin, and when. */
public class DelingRecord {

    public String mDoorId;

    public long mTime;
}
