package com.selnotro.atwork.modules.chat.component;

/**
 * What the chat input takes: typed text, or a held voice.
 */
public enum ChatInputType {
    /**
     * Text shows the field; Voice shows the hold-to-record button.
     */
    Text,
    Voice
}
