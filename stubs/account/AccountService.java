/*
 * Stand-in for the account (sign-in) service that app.login.LoginRequester sends its requests to
 * (the real one is a remote server, not part of this project). It answers with the service's JSON:
 * a login gets a result built from the request (user id, open id, login type, a new credential;
 * a request without an open id gets the one the service made for that user at its first login),
 * a login with a credential it issued gets that user back (an unknown one fails with 401), and
 * logout, bind and cancel succeed. A run can tell it to fail the next request with a code.
 * It keeps every request so a run can read it.
 */
package account;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AccountService {

    private static final List<Map<String, Object>> requests = new ArrayList<>();
    private static final Map<String, Map<String, Object>> sessions = new HashMap<>();
    private static final Map<String, String> users = new HashMap<>();
    private static final Map<String, String> openIds = new HashMap<>();
    private static int nextId = 10000001;
    private static String failCode;
    private static String failMsg;

    public static synchronized String login(Map<String, Object> params) {
        String failure = record("login", params);
        if (failure != null) return failure;
        String credential = text(params.get("authCredential"));
        if (!credential.isEmpty()) {
            Map<String, Object> data = sessions.get(credential);
            return data == null ? answer(401, "credential expired", null) : answer(0, "ok", data);
        }
        return answer(0, "ok", newSession(params, null));
    }

    public static synchronized String bind(Map<String, Object> params) {
        String failure = record("bind", params);
        if (failure != null) return failure;
        Map<String, Object> current = sessions.get(text(params.get("authCredential")));
        return answer(0, "ok", newSession(params, current == null ? null : (String) current.get("userId")));
    }

    public static synchronized String logout(String credential) {
        String failure = record("logout", credential(credential));
        if (failure != null) return failure;
        sessions.remove(credential);
        return answer(0, "ok", null);
    }

    public static synchronized String cancel(String credential) {
        String failure = record("cancel", credential(credential));
        if (failure != null) return failure;
        sessions.remove(credential);
        return answer(0, "ok", null);
    }

    /** The next request is answered with this error code and message. */
    public static synchronized void failNext(int code, String msg) {
        failCode = String.valueOf(code);
        failMsg = msg;
    }

    /** Each request: "action" plus the parameters it was sent with. */
    public static synchronized List<Map<String, Object>> getRequests() {
        return new ArrayList<>(requests);
    }

    public static synchronized void clear() {
        requests.clear();
        sessions.clear();
        failCode = null;
    }

    private static Map<String, Object> credential(String credential) {
        Map<String, Object> params = new HashMap<>();
        params.put("authCredential", credential);
        return params;
    }

    private static String record(String action, Map<String, Object> params) {
        Map<String, Object> request = new LinkedHashMap<>(params);
        request.put("action", action);
        requests.add(request);
        if (failCode == null) return null;
        String failure = answer(Integer.parseInt(failCode), failMsg, null);
        failCode = null;
        return failure;
    }

    private static Map<String, Object> newSession(Map<String, Object> params, String userId) {
        String subType = text(params.get("subType"));
        boolean visitor = "5".equals(text(params.get("type")));
        String openId = text(params.get("openId"));
        String account = text(params.get("account"));
        String key = openId.isEmpty() ? account : openId;
        String deviceId = visitor ? "device-" + nextId : "";
        if (userId == null) {
            userId = key.isEmpty() ? null : users.get(subType + ":" + key);
            if (userId == null) {
                userId = String.valueOf(nextId++);
                if (!key.isEmpty()) users.put(subType + ":" + key, userId);
            }
        }
        if (openId.isEmpty()) openId = openIds.computeIfAbsent(userId, id -> UUID.randomUUID().toString());
        String name = text(params.get("name"));
        if (name.isEmpty()) name = account.isEmpty() ? "guest_" + userId : account;

        Map<String, Object> userInfo = new LinkedHashMap<>();
        userInfo.put("userName", name);
        userInfo.put("icon", text(params.get("icon")));
        userInfo.put("openId", openId);
        userInfo.put("userType", subType);
        userInfo.put("visitorFlag", visitor);
        userInfo.put("deviceId", deviceId);
        Map<String, Object> accountInfo = new LinkedHashMap<>();
        accountInfo.put("openId", openId);
        accountInfo.put("loginType", subType);
        List<Object> accounts = new ArrayList<>();
        accounts.add(accountInfo);

        String credential = "cred-" + userId + "-" + requests.size();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userId", userId);
        data.put("authCredential", credential);
        data.put("userInfo", userInfo);
        data.put("accountInfo", accounts);
        sessions.put(credential, data);
        return data;
    }

    private static String answer(int code, String msg, Map<String, Object> data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("msg", msg);
        if (data != null) body.put("data", data);
        return new Gson().toJson(body);
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
