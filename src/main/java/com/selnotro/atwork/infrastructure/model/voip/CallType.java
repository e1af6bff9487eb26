package com.selnotro.atwork.infrastructure.model.voip;

/**
 * The media of a QSY call, as bits that combine: audio, video, or both ORed together.
 * Not the SDK choice, which is infrastructure.config.CallType.
 */
public enum CallType {
    /**
     * Powers of two, so audio ORed with video gives 3, and each bit can be tested alone.
     */
    CallType_Audio(1), CallType_Video(2);

    private final int mValue;

    CallType(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }
}
