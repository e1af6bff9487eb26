package com.selnotro.atwork.infrastructure.config;

/**
 * Limits of the pictures the app sends.
 */
public class ImageConfig {

    /** The largest picture (bytes) sent in full size. */
    public static final long MAX_FULL_IMG_SIZE = 10 * 1024 * 1024;
}
