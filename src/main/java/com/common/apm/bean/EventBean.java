/*
 * An APM event is a name plus a mutable parameter map that toJson writes and fromJson reads back.
 * getData returns the map itself, so changes made through it change the event.
 */
package com.common.apm.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * APM 事件：事件名与参数。
 */
public abstract class EventBean {
    private final String event;
    private final HashMap<String, Object> data = new HashMap<>();

    protected EventBean(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }

    public HashMap<String, Object> getData() {
        return data;
    }

    public void put(String key, Object value) {
        data.put(key, value);
    }

    public void putAll(Map<String, Object> values) {
        // A null map is ignored rather than raising an exception.
        if (values != null) {
            data.putAll(values);
        }
    }

    /** 写入报告文件的内容：{"event": 事件名, "data": {参数}} */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("event", event);
            json.put("data", new JSONObject(data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /** 读回 {@link #toJson()} 写下的事件 */
    public static EventBean fromJson(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        // Always rebuilt as CommonEventBean whatever subclass wrote it, and values come back as
        // JSON types, e.g. a nested map returns as a JSONObject.
        EventBean bean = new CommonEventBean(json.getString("event"));
        JSONObject data = json.getJSONObject("data");
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            bean.put(key, data.get(key));
        }
        return bean;
    }
}
