package com.common.apm.interfaces;

import com.common.apm.bean.EventBean;

/**
 * APM 的上报出口，由接入方（应用的统计）实现。
 */
public interface EventDataReportInterface {
    /**
     * 上报一条事件
     *
     * @param bean      事件
     * @param immediate 是否立即发送（不等统计的批量发送）
     */
    void eventDataReport(EventBean bean, boolean immediate);

    /**
     * 上报一个报告文件（崩溃记录等）
     *
     * @param path 文件路径
     * @param key  报告类型，文件名中第一个 "_" 之前的部分
     * @return 上报成功返回 true，文件随后被删除；否则文件保留，下次初始化时再传
     */
    boolean eventLogReport(String path, String key);
}
