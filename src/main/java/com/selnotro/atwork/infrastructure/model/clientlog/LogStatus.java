/*
 * Marks a client log entry as either normal or abnormal.
 */
package com.selnotro.atwork.infrastructure.model.clientlog;

/**
 * 日志状态
 *
 */

public enum LogStatus {

    NORMAL,
    ABNORMAL

}
