package com.selnotro.atwork.modules.chat.listener;

/**
 * Hears what the user does in the chat input (ChatDetailInputView): typing and sending text,
 * asking to mention someone, opening the panels, and holding the voice button.
 */
public interface ChatDetailInputListener {

    void onMoreClick();

    void onEmojiClick();

    void onInputClick();

    /** The system took the touch away while recording. */
    void onRecordSystemCancel();

    /**
     * The voice button was pressed down: recording begins.
     */
    void onRecordStart();

    /** Let go: the recording is to be sent. */
    void onRecordEnd();

    /** Moved above the button: letting go now cancels. */
    void onRecordReadyCancel();

    void onRecordCancel();

    void onRecordInterrupt();

    void onSendText(String text);

    /** Typed "@": who is to be mentioned. */
    void onAtClick();

    /** Moved back onto the button while recording. */
    void onRecording();

    void onVoiceInputClick();

    /**
     * Called on every change of the input's text.
     */
    void onInputTextChanged();

    /** Whether letting go now cancels the recording. */
    boolean isCancelState();

    /** The text is empty again, with no mentions left in it. */
    void onAtCleared();
}
