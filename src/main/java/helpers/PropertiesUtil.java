/*
 * Builds a new map from game info, then the filter's properties, then the event's own properties;
 * a later source wins on a shared key, and the argument map is left unchanged.
 */
package helpers;

import java.util.HashMap;

import statistics.StatisticFilter;

/**
 * 事件的公共属性：当前游戏信息与游戏设置的属性，事件自己的属性优先。
 */
public class PropertiesUtil {

    public static HashMap<String, Object> withCommonProperties(HashMap<String, Object> properties) {
        HashMap<String, Object> map = new HashMap<>(StatisticFilter.getInstance().getGameInfo());
        map.putAll(StatisticFilter.getInstance().getProperties());
        map.putAll(properties);
        return map;
    }
}
