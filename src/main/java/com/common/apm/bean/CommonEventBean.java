/*
 * Plain concrete event; EventBean.fromJson always builds this type.
 */
package com.common.apm.bean;

/**
 * 普通 APM 事件。
 */
public class CommonEventBean extends EventBean {
    public CommonEventBean(String event) {
        super(event);
    }
}
