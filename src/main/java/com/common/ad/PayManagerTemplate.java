/*
 * Holds one shared list of owned products, rebuilt from a fresh billing client each time the first
 * game scene finishes loading, and logs the result.
 */
package com.common.ad;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;
import java.util.List;

import app.channel.DebugFlags;

/**
 * 支付管理（Google Play 结算）：游戏第一帧加载完成后连接结算服务并查询已购商品。
 */
public class PayManagerTemplate {

    private static final PayManagerTemplate instance = new PayManagerTemplate();
    private final List<String> ownedProducts = new ArrayList<>();

    public static PayManagerTemplate getInstance() {
        return instance;
    }

    public void initInGameFirstSceneLoadEnd(Activity activity) {
        BillingClient client = BillingClient.create(activity);
        client.startConnection();
        // Clearing first means a repeated call replaces the list instead of appending duplicates.
        ownedProducts.clear();
        ownedProducts.addAll(client.queryOwnedProducts());
        DebugFlags.log("PayModule-PayManagerTemplate", "first scene loaded, owned products: " + ownedProducts);
    }
}
