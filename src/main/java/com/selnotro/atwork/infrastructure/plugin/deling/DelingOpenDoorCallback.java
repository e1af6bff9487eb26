package com.selnotro.atwork.infrastructure.plugin.deling;

/** What the door-access plugin answers. */
public interface DelingOpenDoorCallback {

    void onSuccess();

    void onFailure(int errorCode, String errorMsg);
}
