/*
 * Returns copies of a static property map taken under the class lock, so callers can't alter the
 * original.
 */
package statistics;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏设置的用户属性，随在线参数请求一起上传。
 */
public class UserProperties {

    private static final Map<String, Object> properties = new HashMap<>();

    public static synchronized Map<String, Object> getProperties() {
        return new HashMap<>(properties);
    }
}
