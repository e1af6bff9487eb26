/*
 * Lists the two client platforms a log entry can report.
 */
package com.selnotro.atwork.infrastructure.model.clientlog;

/**
 * 客户端平台
 *
 */

public enum ClientPlatform {
    IOS,
    ANDROID
}
