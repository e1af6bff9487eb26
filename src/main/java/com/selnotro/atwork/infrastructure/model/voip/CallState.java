package com.selnotro.atwork.infrastructure.model.voip;

/**
 * The stages of a call, from idle to ended.
 */
public enum CallState {
    /**
     * Listed in the order of a call's life, so reordering changes their ordinal values.
     */
    CallState_Idle, CallState_Init, CallState_StartCall, CallState_Waiting, CallState_Calling, CallState_Disconnected, CallState_ReConnecting, CallState_Ending, CallState_Ended
}
