package com.selnotro.atwork.infrastructure.model.deling;

/** Which door to open. */
public class DelingOpenDoorAction {

    public String mDoorId;
}
