/*
 * Sends login analytics through StatisticHelper. Each report method builds a small property map
 * keyed by "name", adds any details, and posts it under one of the class's decoded event
 * constants. The exception is reportEvent, which uses the given name as the event itself. The
 * constants are decoded once when the class is initialised, and every later call reuses them.
 */
package app.login;

import android.text.TextUtils;

import com.common.account.bean.LoginAccountInfo;
import com.common.account.bean.LoginDateBean;
import com.common.account.bean.LoginResultBean;

import java.util.HashMap;
import java.util.List;

import codec.StringDecoder;
import statistics.StatisticHelper;

/**
 * 埋点辅助类
 */
public class LoginEventReporter {

    public static final String eventPrimary = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String eventLogout = StringDecoder.decode(new byte[]{}, new byte[]{});

    public static final String nameEvent = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String loginEvent = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String failEvent = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String errorEvent = StringDecoder.decode(new byte[]{}, new byte[]{});

    public static final String extraEvent = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String spareEvent = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String reserveEvent = StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * Builds the same "name" and "error_msg" map as reportFailure; only the event key it is posted
     * under differs.
     */
    public static void reportError(String eventName, String errorMsg) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("name", eventName);
        map.put("error_msg", errorMsg);
        StatisticHelper.reportEventWithProps(errorEvent, map, 1);
    }
    public static void reportName(String eventName) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("name", eventName);
        StatisticHelper.reportEventWithProps(nameEvent, map, 1);
    }
    /**
     * Unlike the other methods, eventName becomes the event key itself and no properties are
     * attached.
     */
    public static void reportEvent(String eventName) {
        StatisticHelper.reportEvent(eventName, 1);
    }

    public static void reportFailure(String eventName, String errorMsg) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("name", eventName);
        map.put("error_msg", errorMsg);
        StatisticHelper.reportEventWithProps(failEvent, map, 1);
    }

    /**
     * item must be non-null because getData is called on it directly. The user id is added only
     * when data exists, and the first account's open id only when it is also non-empty. A login
     * result without data therefore reports just the name.
     */
    public static void reportLogin(String eventName, LoginResultBean item) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("name", eventName);
        LoginDateBean data = item.getData();
        if (data != null) {
            // This property key is decoded on every call rather than held in a constant.
            map.put(StringDecoder.decode(new byte[]{},
                    new byte[]{}), data.getUserId());
            List<LoginAccountInfo> accountInfo = data.getAccountInfo();
            if (accountInfo != null && !accountInfo.isEmpty()) {
                String openId = accountInfo.get(0).getOpenId();
                if (!TextUtils.isEmpty(openId)) {
                    map.put("_open_id", openId);
                }
            }
        }
        StatisticHelper.reportEventWithProps(loginEvent, map, 1);
    }
}
