package com.selnotro.atwork.infrastructure.plugin.deling;

import com.selnotro.atwork.infrastructure.model.deling.DelingRecord;

import java.util.List;

/** The records that the door-access plugin read, oldest first. */
public interface DelingReadRecordsCallback {

    void onSuccess(List<DelingRecord> records);

    void onFailure(int errorCode, String errorMsg);
}
