/*
 * Each business constant wraps the lowercase name returned by getBizName, e.g. CDN gives "cdn".
 */
package com.common.common;

/**
 * 请求所属的业务（网络框架按业务名区分请求）。
 */
public enum HostConstants {
    REMOTECFG("remotecfg"),
    CDN("cdn");

    private final String bizName;

    HostConstants(String bizName) {
        this.bizName = bizName;
    }

    public String getBizName() {
        return bizName;
    }
}
