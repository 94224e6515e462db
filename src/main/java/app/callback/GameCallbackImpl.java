/*
 * Implements the platform callback hooks for the game. Most platform queries get a fixed value or
 * the value passed in. Results meant for the game are turned into JSON text and handed to
 * GameEngine.onCallback. sendCallback and onOrdersCallback both go through sendCallbackRaw, so
 * every game callback reaches the engine through that one call.
 */
package app.callback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import engine.GameEngine;

/**
 * 回调游戏的实现：把回调 id 与其参数（JSON）交给游戏引擎。
 */
public class GameCallbackImpl extends GameCallbackHelper {

    private static final int SDK_VERSION = 1;
    private String channelCode;
    /**
     * Stays 0 until setPlatformState is called; nothing else here changes it.
     */
    private int platformState;

    @Override
    public void initPlatform() {
        log("initPlatform");
    }

    @Override
    public void setChannelCode(String channel) {
        channelCode = channel;
    }

    @Override
    public void setPlatformState(int iState) {
        platformState = iState;
    }

    @Override
    public int getPlatformState() {
        return platformState;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public int getPlatformCode(int pCode) {
        // Returns the code unchanged, so 7 gives 7.
        return pCode;
    }

    @Override
    public int handleOrderCheck(int iTaskID, String pMessage) {
        log("handleOrderCheck task:" + iTaskID + " message:" + pMessage);
        return 0;
    }

    @Override
    public int getSdkVersion() {
        return SDK_VERSION;
    }

    @Override
    public void sendCallback(String func, HashMap<String, Object> jSONObject) {
        // A null map is passed on as a null string rather than "{}".
        sendCallbackRaw(func, jSONObject == null ? null : new JSONObject(jSONObject).toString());
    }

    @Override
    public void sendCallbackRaw(String func, String jSONString) {
        GameEngine.onCallback(func, jSONString);
    }

    @Override
    public void onOrdersCallback(String func, List<Map<String, String>> orders) {
        JSONArray array = new JSONArray();
        // Each order map becomes one JSON object, and a null or empty list still sends "[]".
        if (orders != null) {
            for (Map<String, String> order : orders) {
                array.put(new JSONObject(order));
            }
        }
        sendCallbackRaw(func, array.toString());
    }

    @Override
    public void onExtraResult(String args, int code, String msg) {
        // channelCode is still null here if setChannelCode has not been called.
        log("onExtraResult args:" + args + " code:" + code + " msg:" + msg + " channel:" + channelCode);
    }
}
