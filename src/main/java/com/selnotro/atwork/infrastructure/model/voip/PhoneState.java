package com.selnotro.atwork.infrastructure.model.voip;

/**
 * The phone leg of a QSY call, where the call's audio goes over a phone line instead of the app.
 */
public enum PhoneState {
    /**
     * This is only the phone leg; the stages of the call itself are CallState.
     */
    PhoneState_Idle, PhoneState_Connecting, PhoneState_Connected, PhoneState_Disconnect
}
