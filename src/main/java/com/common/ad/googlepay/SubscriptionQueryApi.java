/*
 * Sends a subscription-status query for a list of purchase items to the pay server, using one of
 * two request formats. querySubscriptions reads a static switch flag and hands off to either the
 * V3 path, which builds a plain map body, or the legacy path, which fills a QuerySubsRequest
 * object with app and device details. Both post to the GameConfig base URL, each with its own
 * endpoint path and response type. Both pass the caller's callback straight to HttpRequester.post,
 * so the caller receives a QuerySubsResponseV3 or a QuerySubsResponse depending on the flag.
 */
package com.common.ad.googlepay;

import httpclient.HttpRequester;

import appinfo.ActivityStack;

import android.os.Build;

import com.common.ad.googlepay.bean.QuerySubsResponseV3;
import com.common.common.AppType;
import com.common.common.InstallVersionUtil;
import com.common.pay.PayManagerCom;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import paysupport.GameConfig;
import paysupport.PayLogger;

import app.channel.AppIdHelper;

public class SubscriptionQueryApi {

    // ------------------------------SubscriptionQuery----------------------------------

    public static void querySubscriptionsV3(List<QuerySubsRequest.QueryItem> spList, httpclient.QueryCallback callback) {
        Map<String, Object> paramMap = new HashMap<>();
        // For the SDK app type the app id is resolved from the application through AppIdHelper
        // instead of ActivityStack. The legacy path makes the same choice, so both endpoints get
        // the same id.
        if (AppType.SDK.equals(ActivityStack.getAppType())) {
            paramMap.put("aid", AppIdHelper.getAppId(ActivityStack.getApplication()));
        } else {
            paramMap.put("aid", ActivityStack.getAppId());
        }
        paramMap.put("pkg", ActivityStack.getApplication().getPackageName());
        paramMap.put("payChnl", PayManagerCom.getInstance().getPayChannel(""));
        paramMap.put("group", feedback.FeedbackConfig.getInstance().getGroup());
        List<Map<String, String>> subscribeList = new ArrayList<>();
        // Each queried item becomes a two-key map, with subscriptionId renamed to prodId, and
        // items keep their order from spList. An empty spList sends an empty subscribeList, while
        // a null spList throws here.
        for (QuerySubsRequest.QueryItem queryItem : spList) {
            Map<String, String> item = new HashMap<>();
            item.put("purchaseToken", queryItem.getPurchaseToken());
            item.put("prodId", queryItem.getSubscriptionId());
            subscribeList.add(item);
        }
        paramMap.put("subscribeList", subscribeList);
        PayLogger.log("PayModule-PayManagerCom", "querySubsStatus params : " + paramMap);
        // The anonymous TypeToken subclass captures QuerySubsResponseV3 as the response type that
        // HttpRequester receives along with the callback.
        HttpRequester.post(paramMap, GameConfig.getBaseUrl(), "/PayServer/api/v3/order/querySubscriptions", new TypeToken<QuerySubsResponseV3>() {
        }.getType(), callback);
    }

    public static void querySubscriptionsLegacy(List<QuerySubsRequest.QueryItem> spList, httpclient.QueryCallback callback) {
        QuerySubsRequest request = new QuerySubsRequest();
        request.setPkg(ActivityStack.getApplication().getPackageName());
        request.setSpList(spList);
        if (AppType.SDK.equals(ActivityStack.getAppType())) {
            request.setAppId(AppIdHelper.getAppId(ActivityStack.getApplication()));
        } else {
            request.setAppId(ActivityStack.getAppId());
        }
        request.setGameId(GameConfig.getGameId());
        request.setAppVer(ActivityStack.getAppVersion(ActivityStack.getApplication()));
        request.setChnl(ActivityStack.getChannel());
        request.setModel(ActivityStack.getModel());
        // The OS version is sent as the numeric API level, for example "30", not a release name.
        request.setOsVer(String.valueOf(Build.VERSION.SDK_INT));
        request.setDeviceId(ActivityStack.getDeviceId(false));
        request.setInstVer(InstallVersionUtil.getInstallVersion(ActivityStack.getApplication()));
        HttpRequester.post(request, GameConfig.getBaseUrl(), "/PayServer/publish/querySubStatus.do", new TypeToken<QuerySubsResponse>() {
        }.getType(), callback);
    }

    public static void querySubscriptions(List<QuerySubsRequest.QueryItem> spList, httpclient.QueryCallback callback) {
        // The flag is read on every call, so changing it affects only the queries made after the
        // change.
        if (payswitch.SwitchConfig.useV3) {
            querySubscriptionsV3(spList, callback);
        } else {
            querySubscriptionsLegacy(spList, callback);
        }
    }
}
