package com.selnotro.atwork.infrastructure.model.file;

/**
 * A kind of media on the phone.
 */
public enum MediaType {
    IMAGE,
    VIDEO
}
