/*
 * Abstract base that turns platform-side events into numbered callbacks. These events include
 * login, purchases, ads, cloud archives, watch links and downloads. Most concrete methods write a
 * log line, pack their arguments into a small HashMap under fixed key names, and pass it with a
 * numeric string code to the abstract sendCallback. The five order-list methods instead pass their
 * list unchanged to onOrdersCallback. getInstance creates one subclass on first use, chosen by the
 * app type from UserApp. It also rewrites the shared static appType on every call, and that value
 * changes log prefixes and how onLogin reports a state of -1.
 */
package app.callback;

import com.common.common.AppType;
import com.common.common.UserApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.channel.DebugFlags;

/**
 * Subclasses supply the transport (sendCallback, sendCallbackRaw, onOrdersCallback) and the
 * platform queries; every on* method here only shapes a payload and delegates, so a subclass that
 * overrides sendCallback changes delivery for all numbered codes at once.
 */
public abstract class GameCallbackHelper {

    /**
     * Tag handed to DebugFlags.log for every message that passes through log().
     */
    private static String logTag = "COM-GameCallbackHelper";

    /**
     * Static and shared by whichever instance exists; it stays "Undefined" until the first
     * getInstance call and is overwritten on each later call, so log prefixes and onLogin follow
     * the latest value UserApp returned.
     */
    private static String appType = "Undefined";

    /**
     * Volatile so a thread that sees a non-null value also sees the fully built object; being
     * public and non-final, other code can read or assign it directly without going through
     * getInstance.
     */
    public static volatile GameCallbackHelper instance = null;

    /**
     * Refreshes appType before the null check, so the type is reread on every call even though the
     * instance is chosen only once. Example: if the first call sees C_GAME_APP, a GameCallbackImpl
     * is created and returned from then on, even if a later call sees another type and updates
     * appType.
     */
    public static GameCallbackHelper getInstance() {
        appType = UserApp.getAppType();

        // Double-checked locking: this unsynchronized check skips the lock once the instance
        // exists, and the second check inside the lock stops two threads that both saw null from
        // each creating an instance.
        if (instance == null) {
            synchronized (GameCallbackHelper.class) {
                if (instance == null) {
                    // The constant is the receiver of equals, so a null appType goes to the
                    // default branch instead of throwing; any type other than C_GAME_APP,
                    // including "Undefined", gets DefaultCallbackImpl.
                    if (AppType.C_GAME_APP.equals(appType)) {
                        instance = new GameCallbackImpl();
                    } else {
                        instance = new DefaultCallbackImpl();
                    }
                }
            }
        }

        return instance;
    }

    public abstract void initPlatform();

    public abstract void setChannelCode(String channel);

    public abstract void setPlatformState(int iState);

    public abstract int getPlatformState();

    public abstract boolean isSupported();

    public abstract int getPlatformCode(int pCode);

    public abstract int handleOrderCheck(int iTaskID, String pMessage);

    public abstract int getSdkVersion();

    /**
     * Receives the numeric code as a string plus a payload that may be null (codes 2 through 8 in
     * part, 87, 88, 93, 102) or an empty map (codes 3 and 65), so implementations must handle
     * both.
     */
    public abstract void sendCallback(String func, HashMap<String, Object> jSONObject);

    public abstract void sendCallbackRaw(String func, String jSONString);

    /**
     * Called with codes "26", "27", "28", "30" and "31", with the caller's list passed through as
     * given.
     */
    public abstract void onOrdersCallback(String func, List<Map<String, String>> orders);


    public abstract void onExtraResult(String args, int code, String msg);


    /**
     * onExternalPurchaseSuccessCallBack(117).
     *
     * @param orderId  id of the purchase order.
     * @param errorMsg message of purchase error.
     */
    public void onExternalPurchaseSuccess(String orderId, String errorMsg) {
        // The key is "orderID" here while code 33 uses "ordrID"; receivers match exact key
        // strings, so renaming a key changes what the other side reads.
        log("onExternalPurchaseSuccessCallBack(117)");
        // The argument is only an initial capacity. With the default load factor 0.75, capacity 2
        // gives a resize threshold of 1, so the second put grows the table; this costs time but
        // never loses entries.
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("orderID", orderId);
        map.put("errorMsg", errorMsg);
        sendCallback("117", map);
    }

    /**
     * serverLoginUserOverCallBack(5).
     */
    public void onServerLoginUserOver() {
        log("serverLoginUserOverCallBack(5)");
        // Sends null rather than an empty map; the receiver sees no payload at all for code 5.
        sendCallback("5", null);
    }

    /**
     * serverLoginResultCallBack(1).
     */
    public void onServerLoginResult(int type, String serverCode) {
        log("serverLoginResultCallBack(1)---type:" + type + " serverCode:" + serverCode);
        // Capacity 4 gives a threshold of 3, so the two or three entries most methods add fit
        // without a resize.
        HashMap<String, Object> map = new HashMap<>(4);
        // The int is autoboxed to Integer, so the payload mixes Integer and String values under
        // fixed keys.
        map.put("type", type);
        map.put("serverCode", serverCode);
        sendCallback("1", map);
    }

    public void onCopy2SystemDCIM(int resultCode) {
        log("copy2SystemDCIMCallback(40)---status:" + resultCode);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("status", resultCode);
        sendCallback("40", map);
    }

    public void onDeleteCloudArchive(int taskID, String errorMsg, String key) {
        log("deleteCloudArchiveCallback(51)");
        HashMap<String, Object> map = new HashMap<>(4);
        // The task id goes out under "code", the same key other methods use for result codes.
        map.put("code", taskID);
        map.put("msg", errorMsg);
        // A single key string is sent under the plural key "keys", unlike "key" in codes 49 and
        // 50.
        map.put("keys", key);
        sendCallback("51", map);
    }

    public void onCancelAccountResult(int code, int status, String msg) {
        log("cancelAccountCallback(16)---code:" + code + ",status:" + status + ",result:" + msg);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("status", status);
        map.put("result", msg);
        sendCallback("16", map);
    }

    public void onGameServiceGetUserInfo(int taskID, String userInfo) {
        log("gameServiceGetUserInfoCallback(38)---code:" + taskID + ",userInfo:" + userInfo);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", taskID);
        map.put("userInfo", userInfo);
        sendCallback("38", map);
    }

    /**
     * loginGetUserDataCallback(14)
     *
     * @param key 需要获取的key
     * @param info 获取到的数据.
     */
    public void onLoginGetUserData(int code, String key, String info) {
        log("loginGetUserDataCallback(14), code:" + code + ",key:" + key + ",info:" + info);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("key", key);
        map.put("info", info);
        sendCallback("14", map);
    }

    /**
     * 插屏广告返回
     */
    public void onShowInterstitialResult(int result) {
        // The log text is kept as written; only the payload map reaches the receiver.
        log("插屏广告展示回调 showInterstitialResultCallback(64)---result:" + result);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("result", result);
        // Stamped with the wall-clock time in milliseconds at the moment this method runs, not
        // when the ad event happened.
        map.put("actionTime", System.currentTimeMillis());
        sendCallback("64", map);
    }

    public void onOnlineParamLoadState(int code) {
        log("onlineParamLoadStateCallBack(83)，code：" + code);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("code", code);
        sendCallback("83", map);
    }

    public void onRecordAudioPermissionResult(boolean result) {
        log("requestRecordAudioPermissionCallback(119), success:" + result);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("result", result);
        sendCallback("119", map);
    }

    /**
     * serverNoUiLoginCallBack(2)
     */
    public void onServerNoUiLogin(String state, String serverCode) {
        log("serverNoUiLoginCallBack(2) -- state:" + state + " serverCode:" + serverCode);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("state", state);
        map.put("serverCode", serverCode);
        sendCallback("2", map);
    }

    public void onReceiveMessageConnectState(int isConnect) {
        log("receiveMessageConnectStateCallBack(110)");
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("state", isConnect);
        sendCallback("110", map);
    }

    public void onRanklistQueryRank(int code, String result) {
        log("ranklistQueryRankCallback(34), code:" + code + ",result:" + result);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("result", result);
        sendCallback("34", map);
    }

    public void onRedeemOffCode(String code, String msg) {
        log("redeemOffCodeCallback(58)---code:" + code + ",msg:" + msg);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("msg", msg);
        sendCallback("58", map);
    }

    /**
     * 游戏登入回调
     */
    public void onLogin(int state, String userInfo) {
        log("loginCallback(11) 游戏登入回调, code:" + state + ",userInfo:" + userInfo);
        HashMap<String, Object> map = new HashMap<>(4);
        // For every app type except U3D_GAME_APP, a state of -1 is reported as 0; other values
        // pass through. Example: appType C_GAME_APP with state -1 sends code 0, U3D sends -1
        // unchanged, and before any getInstance call appType is "Undefined", so -1 also becomes 0.
        if (!AppType.U3D_GAME_APP.equals(appType) && state == -1) {
            // The change affects only the payload; the log line above already printed the original
            // state.
            state = 0;
        }
        map.put("code", state);
        map.put("userInfo", userInfo);
        sendCallback("11", map);
    }

    public void onGetCancelAccountStatus(int taskID, int status, String userInfo) {
        log("getCancelAccountStatusCallback(15)---code:" + taskID + ",status:" + status + ",result:" + userInfo);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", taskID);
        map.put("status", status);
        map.put("result", userInfo);
        sendCallback("15", map);
    }

    public void onAdValue(String posId, double revenue, HashMap<String, Object> gameParams) {
        log("adValueCallBack(68), adzCode:" + posId + " revenue:" + revenue + " gameParam:" + gameParams);
        HashMap<String, Object> map = new HashMap<>(4);
        // The ad position id is sent under "adzCode", the same name the log line uses.
        map.put("adzCode", posId);
        map.put("revenue", revenue);
        sendCallback("68", map);
    }

    public void onDownloadGoogleAssetSchedule(String resPackName, long totalBytes, long currentBytes) {
        log("downloadGoogleAssetScheduleCallBack(76)");
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("moduleName", resPackName);
        // Byte counts are longs, boxed to Long, so values above the int range survive intact.
        map.put("totalSize", totalBytes);
        map.put("downloadSize", currentBytes);
        sendCallback("76", map);
    }

    public void onServerFileSelector(String filename) {
        log("serverFileSelectorCallBack(81)");
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("path", filename);
        sendCallback("81", map);
    }

    public void onScreenSizeChanged(int width, int height) {
        log("notifyScreenSizeChanged(86)");
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("width", width);
        map.put("height", height);
        sendCallback("86", map);
    }

    public void onLocation(int taskID, String country, String state, String city, String street, double latitude, double longitude) {
        log("locationCallback(63), code:" + taskID + ",country:" + country + ",state:" + state + ",city:" + city + ",subLocality:" + street + ",lat:" + latitude + ",lng:" + longitude);
        // Capacity 16 has a threshold of 12, which holds the seven entries below without a resize.
        HashMap<String, Object> map = new HashMap<>(16);
        map.put("code", taskID);
        map.put("country", country);
        map.put("state", state);
        map.put("city", city);
        map.put("subLocality", street);
        // Latitude and longitude go out as boxed Doubles under the short keys "lat" and "lng".
        map.put("lat", latitude);
        map.put("lng", longitude);
        sendCallback("63", map);
    }

    /**
     * serverLoginGetDataCallBack(10)
     */
    public void onServerLoginGetData(int errorCode, String key, String value) {
        log("serverLoginGetDataCallBack(10)");
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", errorCode);
        map.put("key", key);
        map.put("value", value);
        sendCallback("10", map);
    }

    /**
     * Code 67 is also sent by onVideoPlayResult with an extra "actionTime" key, so receivers of 67
     * may see payloads with or without it.
     */
    public void onVideoPlay(int index, int result) {
        log("视频播放回调(67), videoFlag:" + index + ",result:" + result);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("videoFlag", index);
        map.put("result", result);
        sendCallback("67", map);
    }

    public void onRedeemVerifyCode(String code, String msg) {
        log("redeemVerifyCodeCallback(57)---code:" + code + ",msg:" + msg);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("msg", msg);
        sendCallback("57", map);
    }

    public void onServerLoginUserCenterClose() {
        log("serverLoginUserCenterCloseCallBack(8)");
        sendCallback("8", null);
    }

    /**
     * gameServiceSignInCallback(118)
     */
    public void onGameServiceSignIn(int code, String msg) {
        log("gameServiceSignInCallback(118)---code:" + code + "---message:" + msg);
        // Default capacity 16; like the sized maps, this only affects allocation, not content.
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("message", msg);
        sendCallback("118", map);
    }

    public void onOfferWallAdsReward(String adCode, int reward) {
        log("offerWallAdsRewardCallback(98)---adsCode:" + adCode + ",reward:" + reward);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("adsCode", adCode);
        map.put("reward", reward);
        sendCallback("98", map);
    }

    public void onServerLoginUploadData(int taskID, String key) {
        log("serverLoginUploadDataCallBack(9)");
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", taskID);
        map.put("key", key);
        sendCallback("9", map);
    }

    public void onServerNoUiLoginTokenInvalid() {
        log("serverNoUiLoginTokenInvalidCallBack(4)");
        sendCallback("4", null);
    }

    public void onVideoPlayAction(int index, long actionTime) {
        // Delegates with a load status of 0, so the code 67 payload carries result 0 and the given
        // action time.
        onVideoPlayResult(index, 0, actionTime);
    }

    /**
     * 谷歌插件下载失败
     */
    public void onDownloadGoogleAssetFail(String moduleName, int reason) {
        log("downloadGoogleAssetFailCallBack(78)");
        // Reason is sent as "errorCode"; the caller's int passes through unchanged.
        HashMap<String, Object> map = new HashMap<>();
        map.put("moduleName", moduleName);
        map.put("errorCode", reason);
        sendCallback("78", map);
    }

    /**
     * 图片获取成功的回调
     */
    public void onPhotoPathObtained(String path) {
        log("图片相册和拍照获取成功的回调(43), path:" + path);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("path", path);
        sendCallback("43", map);
    }

    public void onAdEcpm(int adzType, double ecpm) {
        log("adECPMCallBack(69), adzType:" + adzType + " ecpm:" + ecpm);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("adzType", adzType);
        map.put("ecpm", ecpm);
        sendCallback("69", map);
    }

    /**
     * 谷歌插件下载成功
     */
    public void onDownloadGoogleAssetSuccess(String moduleName, String assetPath) {
        log("downloadGoogleAssetSuccessCallBack(77)");
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("moduleName", moduleName);
        map.put("assetPath", assetPath);
        sendCallback("77", map);
    }

    public void onIsoCountryCode(String iSOCountry) {
        log("OnlineIsoCountryCodeCallback(61)---result:" + iSOCountry);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("result", iSOCountry);
        sendCallback("61", map);
    }

    public void onInitWatchConnect(int isConnect) {
        log("initWatchConnect(107)");
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("state", isConnect);
        sendCallback("107", map);
    }

    public void onLoginGetUserDataWithId(int code, String userId, String key, String info) {
        // Sends code 52, although the log text reads like code 14; the payload adds "userId" to
        // the fields that onLoginGetUserData sends.
        log("loginGetUserDataCallback(52), code:" + code + ",userId:" + userId + ",key:" + key + ",info:" + info);
        // Capacity 8 gives threshold 6, enough for the four entries here.
        HashMap<String, Object> map = new HashMap<>(8);
        map.put("code", code);
        map.put("userId", userId);
        map.put("key", key);
        map.put("info", info);
        sendCallback("52", map);
    }

    public void onRanklistQueryRankList(int code, String result) {
        log("ranklistQueryRankListCallback(37), code:" + code + ",result:" + result);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("result", result);
        sendCallback("37", map);
    }

    /**
     * getFailedOrdersByPlatCallback(27)
     */
    public void onFailedOrdersByPlat(List<Map<String, String>> list) {
        log("getFailedOrdersByPlatCallback(27)");
        // No map is built; list shape and nulls are left to the onOrdersCallback implementation.
        onOrdersCallback("27", list);
    }

    public void onRanklistQueryUserRankList(int code, String result) {
        log("ranklistQueryUserRankListCallback(36), code:" + code + ",result:" + result);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("result", result);
        sendCallback("36", map);
    }

    /**
     * 实名认证结果回调
     */
    public void onCheckCertificationed(int result) {
        log("checkCertificationedCallback(22)---result:" + result);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("result", result);
        sendCallback("22", map);
    }

    /**
     * cancelFileToWatchCancelResultCallBack(114)
     */
    public void onCancelFileToWatchResult(int isSuccessed) {
        log("cancelFileToWatchCancelResultCallBack(114)");
        HashMap<String, Object> map = new HashMap<>(2);
        // The int result is sent under "code" even though the parameter reads like a flag.
        map.put("code", isSuccessed);
        sendCallback("114", map);
    }

    /**
     * startRestoreStaticCallback(26)
     */
    public void onStartRestoreStatic(List<Map<String, String>> list) {
        log("startRestoreStaticCallback(26)");
        onOrdersCallback("26", list);
    }

    public void onSubscriptionResult(String productID, int iStatue, String expiresDate) {
        log("getSubscriptionResultCallBack(29), pProductID:" + productID + ",iStatue:" + iStatue + ",expiresDate:" + expiresDate);
        HashMap<String, Object> map = new HashMap<>(4);
        // The keys "pProductID" and "iStatue" match the log text and are what the receiver reads;
        // the expiry stays a String as passed.
        map.put("pProductID", productID);
        map.put("iStatue", iStatue);
        map.put("expiresDate", expiresDate);
        sendCallback("29", map);
    }

    public void onRequestLocationInEeaOrUnknown(boolean success) {
        log("isRequestLocationInEeaOrUnknownCallback(91)，result：" + success);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("result", success);
        sendCallback("91", map);
    }

    /**
     * trackPlatPayResultToServer(33)
     */
    public void onTrackPlatPayResult(String orderID, String code, String message, String platOrderID, long finishDate, String receipt) {
        // The full receipt goes into the log line as well as the payload.
        log("trackPlatPayResultToServer(33)---ordrID:" + orderID + ",orderStatus:" + code + ",resMsg:" + message + ",platOrderID:" + platOrderID + ",finishDate:" + finishDate + ",receipt:" + receipt);
        HashMap<String, Object> map = new HashMap<>(8);
        // The keys "ordrID" and "ordrStatus" are sent exactly as spelled here, and the status is a
        // String, not an int.
        map.put("ordrID", orderID);
        map.put("ordrStatus", code);
        map.put("resMsg", message);
        map.put("platOrderID", platOrderID);
        // The finish date is sent as a boxed Long; this method never converts its unit.
        map.put("finishDate", finishDate);
        map.put("receipt", receipt);
        sendCallback("33", map);
    }

    /**
     * receiveMessageFromWatchCallBack(108)
     */
    public void onReceiveMessageFromWatch(String message) {
        log("receiveMessageFromWatchCallBack(108)");
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("msg", message);
        sendCallback("108", map);
    }

    /**
     * gameLogUploadSusCallback(93)
     */
    public void onGameLogUploadSuccess() {
        log("gameLogUploadSusCallback(93)");
        sendCallback("93", null);
    }

    public void onUatt(String uatt) {
        log("uattCallBack(106)");
        HashMap<String, Object> map = new HashMap<>(4);
        // The code is fixed at 1 for every call; only "value" depends on the argument.
        map.put("code", 1);
        map.put("value", uatt);
        sendCallback("106", map);
    }

    /**
     * 动态设置激励视频按钮状态
     */
    public void onRewardVideoButtonStatus(int state) {
        log("设置激励视频按钮状态(66), status:" + state);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("status", state);
        sendCallback("66", map);
    }

    public void onLocationByIp(String result, String msg) {
        log("locationByIpCallback(62)---code:" + result + ",msg:" + msg);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", result);
        map.put("msg", msg);
        sendCallback("62", map);
    }

    public void onUnZipPathToPath(int action, String code, String mark) {
        log("unZipPathToPathCallback(90), mark: " + mark);
        HashMap<String, Object> map = new HashMap<>(4);
        // Parameter names and keys cross over: the int action is sent as "code" and the String
        // code as "info", so callers must pass arguments in declared order, not by name.
        map.put("code", action);
        map.put("info", code);
        map.put("mark", mark);
        sendCallback("90", map);
    }

    /**
     * uploadCloudArchiveCallback(49)
     */
    public void onUploadCloudArchive(int taskID, String errMsg, String key) {
        log("uploadCloudArchiveCallback(49)");
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", taskID);
        map.put("msg", errMsg);
        map.put("key", key);
        sendCallback("49", map);
    }

    /**
     * 图片相册和拍照获取成功的回调
     */
    public void onPhotoPermission(boolean result) {
        log("图片相册和拍照获取成功的回调(44), permission:" + result);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("permission", result);
        sendCallback("44", map);
    }

    /**
     * 图片相册和拍照的回调(39)
     */
    public void onPhotoResult(int type, int result) {
        // The log line joins type and result with no separator before "result".
        log("图片相册和拍照获取成功的回调(39), type:" + type + "result:" + result);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("type", type);
        map.put("result", result);
        sendCallback("39", map);
    }

    /**
     * 展示欧盟广告的回调
     */
    public void onShowGDPRInApp(int requestType, int code, String msg) {
        log("showGDPRInAppCallback(96)---requestType:" + requestType + ",code:" + code + ",msg:" + msg);
        HashMap<String, Object> map = new HashMap<>(4);
        // Request type and code are separate ints; the message is a String and may be null if the
        // caller passes null.
        map.put("requestType", requestType);
        map.put("code", code);
        map.put("msg", msg);
        sendCallback("96", map);
    }

    public void onLoginUploadUserData(int code, String key) {
        log("loginUploadUserDataCallback(13), code:" + code + ",key:" + key);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("key", key);
        sendCallback("13", map);
    }

    public void onRanklistAddRankData(int code, String result) {
        log("ranklistAddRankDataCallback(35), code:" + code + ",result:" + result);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("result", result);
        sendCallback("35", map);
    }

    public void onRedeemGetAllInfo(String code, String msg) {
        log("redeemGetAllInfoCallback(55)---code:" + code + ",msg:" + msg);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("msg", msg);
        sendCallback("55", map);
    }

    public void onExchangeCodeConfirm(String code, String msg) {
        log("exchangeCodeConfirmCallback(54)---code:" + code + ",msg:" + msg);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("msg", msg);
        sendCallback("54", map);
    }

    public void onAppEnterForeground2() {
        log("onAppEnterForeground(87)");
        // Code 87 carries no payload, unlike most codes.
        sendCallback("87", null);
    }

    public void onCheckThirdSensitiveInfo(String result) {
        log("checkThirdSensitiveInfoCallback(60)---result:" + result);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("result", result);
        sendCallback("60", map);
    }

    public void onClosedOfferWallAdsPage(String adsCode) {
        log("closedOfferWallAdsPageCallback(97)---adsCode:" + adsCode);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("adsCode", adsCode);
        sendCallback("97", map);
    }

    /**
     * getFixOrdersByPlatCallback(28)
     */
    public void onFixOrdersByPlat(List<Map<String, String>> list) {
        log("getFixOrdersByPlatCallback(28)");
        // Same pass-through as codes 26, 27, 30 and 31; only the code string differs.
        onOrdersCallback("28", list);
    }

    /**
     * getRefundProductCallback(30)
     */
    public void onRefundProduct(List<Map<String, String>> list) {
        log("getRefundProductCallback(30)");
        onOrdersCallback("30", list);
    }

    public void onRedeemGetCode(String code, String msg) {
        log("redeemGetCodeCallback(56)---code:" + code + ",msg:" + msg);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("msg", msg);
        sendCallback("56", map);
    }

    /**
     * sendFileToWatchSendResultCallBack(112)
     */
    public void onSendFileToWatchResult(int result) {
        log("sendFileToWatchSendResultCallBack(112)");
        HashMap<String, Object> map = new HashMap<>(2);
        // The int result is sent under "code", as the other watch result callbacks do.
        map.put("code", result);
        sendCallback("112", map);
    }

    /**
     * needCertificationCallback(20)
     *
     */
    @Deprecated
    public void onNeedCertification(int result) {
        log("needCertificationCallback(20)---result:" + result);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("result", result);
        // Still sends code 20 when called; marking it deprecated does not change its behavior.
        sendCallback("20", map);
    }
    /**
     * certificationCallback(21)
     *
     */
    public void onCertification(int result) {
        log("certificationCallback(21)---result:" + result);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("result", result);
        sendCallback("21", map);
    }
    /**
     * requestGameOverBigAdsCallback(70)
     *
     */
    public void onGameOverBigAds(int result) {
        log("requestGameOverBigAdsCallback(70),result:" + result);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("result", result);
        sendCallback("70", map);
    }

    public void onSetWallpaperResult(boolean result) {
        log("setWallpaperForResult(95)---result:" + result);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("result", result);
        sendCallback("95", map);
    }

    public void onLoginAppServer(int taskID, String userInfo) {
        log("loginAppServerCallback(12), code:" + taskID + ",userInfo:" + userInfo);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", taskID);
        map.put("userInfo", userInfo);
        sendCallback("12", map);
    }

    public void onPullCloudArchive(int taskID, String errMsg, String key, String value) {
        log("pullCloudArchiveCallback(50)");
        // Four entries against capacity 4 exceed the threshold of 3, so this map resizes once
        // before sending.
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", taskID);
        map.put("msg", errMsg);
        map.put("key", key);
        map.put("value", value);
        sendCallback("50", map);
    }

    public void onShowInterstitialClose() {
        log("插屏广告关闭回调 showInterstitialCloseCallback(65)");
        HashMap<String, Object> map = new HashMap<>(2);
        // Sends an empty map rather than null, so the receiver gets an empty payload for code 65.
        sendCallback("65", map);
    }

    /**
     * getQryGivenGiftCallback(31)
     */
    public void onQryGivenGift(List<Map<String, String>> list) {
        log("getQryGivenGiftCallback(31)");
        onOrdersCallback("31", list);
    }

    public void onServerNoUiLoginAccountExit() {
        log("serverNoUiLoginAccountExitCallBack(7)");
        sendCallback("7", null);
    }

    public void onServerLoginStateInvalid() {
        log("serverLoginStateInvalidCallBack(3)");
        HashMap<String, Object> map = new HashMap<>(2);
        // Also an empty map, not null, unlike code 6 and code 7 just above and below it.
        sendCallback("3", map);
    }

    public void onVideoPlayResult(int index, int loadStatus, long actionTime) {
        log("视频播放回调(67), videoFlag:" + index + ",result:" + loadStatus);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("videoFlag", index);
        map.put("result", loadStatus);
        // The caller supplies this time, so it may differ from the System.currentTimeMillis stamp
        // used by code 64.
        map.put("actionTime", actionTime);
        sendCallback("67", map);
    }

    public void onQrCodePath(String path) {
        log("获取二维码的回调(42), path:" + path);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("path", path);
        sendCallback("42", map);
    }

    public void onAfterShareApp(int type) {
        log("afterShareApp(84)，platType：" + type);
        HashMap<String, Object> map = new HashMap<>(2);
        // The share platform type goes out under "platType".
        map.put("platType", type);
        sendCallback("84", map);
    }

    public void onSetInAppMsgUrl(String jumpUrl) {
        log("setInAppMsgUrl(89)---clickUrl:" + jumpUrl);
        HashMap<String, Object> map = new HashMap<>(2);
        // The jump URL is sent under "clickUrl", matching the log text, not the parameter name.
        map.put("clickUrl", jumpUrl);
        sendCallback("89", map);
    }

    public void onAppEnterBackground2() {
        log("onAppEnterBackground(88)");
        sendCallback("88", null);
    }

    public void onAdsClick2(int adsType) {
        log("onAdsClick(71)---adzType: " + adsType);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("adzType", adsType);
        sendCallback("71", map);
    }

    public void onLoginGetUserInfo(String userInfo) {
        log("loginGetUserInfoCallback(17)---userInfo:" + userInfo);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("userInfo", userInfo);
        sendCallback("17", map);

    }

    /**
     * querySendFileToWatchProgress(113)
     */
    public void onQuerySendFileToWatchProgress(long sendFileToWatchProgress) {
        log("querySendFileToWatchProgress(113)");
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("progress", sendFileToWatchProgress);
        // Progress is a long sent as Long; this method applies no range or unit.
        sendCallback("113", map);
    }

    /**
     * feedbackOverCallback(92)
     */
    public void onFeedbackOver(String tag) {
        log("feedbackOverCallback(92) tag:" + tag);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("tag", tag);
        sendCallback("92", map);
    }

    /**
     * sendMessageToWatchSendResultCallBack(111)
     */
    public void onSendMessageToWatchResult(int result) {
        log("sendMessageToWatchSendResultCallBack(111)");
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("code", result);
        sendCallback("111", map);
    }

    public void onSetGameAdsConfig(HashMap<String, Object> gameAdsConfig) {
        log(" setGameAdsConfig(72) gameAdsConfig " + gameAdsConfig);
        // The caller's map itself is the payload: no copy is made, no keys are added, and a null
        // argument goes to sendCallback as null.
        sendCallback("72", gameAdsConfig);

    }

    public void onReceiveFileFromWatch(String filePath) {
        log("receiveFileFromWatchCallBack(109)");
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("filePath", filePath);
        sendCallback("109", map);
    }

    public void onServerLoginStateExit() {
        log("serverLoginStateExitCallBack(6)");
        sendCallback("6", null);
    }

    public void log(String msg) {
        // Every message is prefixed with the current static appType, so lines logged before the
        // first getInstance call show "Undefined".
        DebugFlags.log(logTag, appType + " " + msg);
    }

    public void onBackKeyBoard() {
        log("backKeyBoard(102)");
        // Code 102 carries no payload.
        sendCallback("102", null);
    }

    public void onExchangeCodeVerify(String code, String msg) {
        log("exchangeCodeVerifyCallback(53)---code:" + code + ",msg:" + msg);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("msg", msg);
        // Same "code"/"msg" String pair as codes 54 to 58; only the callback code separates them.
        sendCallback("53", map);
    }
}
