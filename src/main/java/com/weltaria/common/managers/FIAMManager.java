/*
 * Game-facing contract for in-app messages: trigger by event, listen for results, set up, and show
 * or block messages.
 */
package com.weltaria.common.managers;

/**
 * 应用内消息（FIAM）：游戏调用的接口
 */
public interface FIAMManager {

    /** 触发事件，展示以该事件为触发条件的消息 */
    void triggerEvent(String eventName);

    /** 注册展示、关闭与点击的监听，结果交给游戏 */
    void registerFIAMListener();

    void initInAppMsg();

    /** true 为展示消息，false 为屏蔽 */
    void setInAppMsgOpenState(boolean state);
}
