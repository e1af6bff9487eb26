package com.selnotro.atwork.infrastructure.model.deling;

/** Which door's records to read; null for all doors. */
public class DelingReadRecordsAction {

    public String mDoorId;
}
