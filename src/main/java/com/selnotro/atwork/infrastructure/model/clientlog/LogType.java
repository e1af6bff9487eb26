/*
 * Names the four kinds of client event that a log entry records.
 */
package com.selnotro.atwork.infrastructure.model.clientlog;

/**
 * 客户端日志类型
 *
 */

public enum LogType {

    APP_VISIT,
    CLIENT_VISIT,
    CLIENT_CLICK,
    SHAKE_URL_VISIT,


}
