/*
 * Attributes app launches that arrive through a store-URL link, shares the app through a shortened
 * Firebase Dynamic Link, and hands the latest incoming link to the game. checkLoadedByDynamicLinks
 * reads the launching intent's URI, URL-decodes it and passes a media_source attribute to
 * AttrSource. That attribute is the share_property value on a first launch, otherwise
 * dynamic_open. shareDynamicLinks builds its long link from the same store URL prefix that
 * checkLoadedByDynamicLinks requires, followed by a | and the caller's urlparam. Calling
 * getCurDynamicLinks marks the link as read, which stops later launches in this instance from
 * being attributed as installs.
 */
package com.weltaria.third.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.managers.FirebaseDynamicLinksManager;
import com.weltaria.common.utils.CommonUtil;

import app.attribution.AttrSource;
import app.channel.LaunchDayTracker;
import app.log.AppLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

@Keep
public class FirebaseDynamicLinksManagerImp implements FirebaseDynamicLinksManager {
    /**
     * Marker whose following text, up to the first |, becomes the media source.
     */
    public static final String SHARE_TAG = "share_property=";
    public static final String ANIM_SHARE_URL = "https://play.google.com/store/apps/details?id=";
    /**
     * Stored from the launch intent even when the link does not start with the store URL, and
     * returned as is by getCurDynamicLinks.
     */
    private String deepLink = null;
    /**
     * Ensures at most one dynamic_download attribution per instance.
     */
    private boolean isDownloadFlag = false;
    private boolean haveOpen = false;
    private String prefixLinks;

    @Override
    public void checkLoadedByDynamicLinks(Activity activity) {
        Intent intent = activity.getIntent();
        // Launches without a data URI or host return early and leave the stored link and flags
        // untouched.
        if (intent == null || intent.getData() == null || TextUtils.isEmpty(intent.getData().getHost())) {
            return;
        }

        deepLink = intent.getData().toString();

        if (!deepLink.startsWith(ANIM_SHARE_URL)) {
            AppLog.warn("DBT-FirebaseDynamicLinksManager", "不是通过动态链接打开.." + ">" + deepLink);
            return;
        }

        try {
            // On a decoding error the stack trace is printed and the undecoded link is kept.
            deepLink = URLDecoder.decode(deepLink, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        AppLog.log("DBT-FirebaseDynamicLinksManager", "打开地址：" + deepLink);
        Map<String,String> map = new HashMap<>();

        // Install attribution needs the first recorded launch, the marker present, no earlier
        // download attribution and no earlier read by the game. Example: a decoded link ending in
        // |share_property=abc|x splits into two parts and gives abc. A link ending right after the
        // marker splits into one part and keeps dynamic_download.
        if (LaunchDayTracker.getInstance().getLaunchTimes() == 1 && deepLink.contains(SHARE_TAG) && !isDownloadFlag && !haveOpen) {
            String mediaSource = "dynamic_download";
            String[] strings = deepLink.split(SHARE_TAG);
            if (strings.length == 2) {
                mediaSource = strings[1];
                if (mediaSource.contains("|")) {
                    mediaSource = mediaSource.split("\\|")[0];
                }

            }
            AppLog.log("DBT-FirebaseDynamicLinksManager", "通过动态链接下载安装" + " shareProperty" + "..>" + mediaSource);
            map.put("media_source", mediaSource);
            isDownloadFlag = true;
        } else {
            AppLog.log("DBT-FirebaseDynamicLinksManager", "通过动态链接打开APP ");
            map.put("media_source", "dynamic_open");
        }
        AttrSource.setAttributes(new Gson().toJson(map));
    }

    @Override
    public void shareDynamicLinks(Activity activity, String shareJson) {
        // The prefix is read from the config key and then reused, because it is fetched again only
        // while empty.
        if (TextUtils.isEmpty(prefixLinks)) {
            prefixLinks = CommonUtil.getAndroidValue("DYNAMIC_LINKS_PREFIX");
        }
        AppLog.log("DBT-FirebaseDynamicLinksManager", "json" + "..>" + shareJson + "<" + "...>" + prefixLinks);
        if (TextUtils.isEmpty(shareJson) || TextUtils.isEmpty(prefixLinks)) {
            return;
        }
        // shareJson must be a JSON object with string members title, content and urlparam.
        JsonObject shareObj = new JsonParser().parse(shareJson).getAsJsonObject();
        String title = shareObj.get("title").getAsString();
        String content = shareObj.get("content").getAsString();
        String urlparam = shareObj.get("urlparam").getAsString();

        String appNameId = activity.getPackageName();
        String shareUrl = ANIM_SHARE_URL + appNameId;
        // Example: prefix P, package p and urlparam u give P/?link=, then the store URL with p,
        // then |u&apn=p.
        String finalUrl = prefixLinks + "/?link=" + shareUrl + "|" + urlparam + "&apn=" + appNameId;
        AppLog.log("DBT-FirebaseDynamicLinksManager", "share final" + "  url" + ".>" + finalUrl);
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLongLink(Uri.parse(finalUrl))
                .buildShortDynamicLink()
                .addOnCompleteListener(activity, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        // On success, content followed by a space and the short link is passed to
                        // BaseActivityHelper.shareAppBySys with the title.
                        if (task.isSuccessful() && task.getResult().getShortLink() != null) {
                            Uri shortLink = task.getResult().getShortLink();
                            BaseActivityHelper.shareAppBySys(activity, title, content + " " + shortLink.toString(), null);
                            AppLog.log("DBT-FirebaseDynamicLinksManager", "创建动态链接成功" + "...>" + shortLink);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();
                AppLog.warn("DBT-FirebaseDynamicLinksManager", "创建动态链接失败.." + "直接使用链接分享" + ">" + e.getMessage());
                // Failure still shares, using the plain store URL instead of a short link.
                BaseActivityHelper.shareAppBySys(activity, title, content + " " + shareUrl, null);
            }
        });
    }

    @Nullable
    @Override
    public String getCurDynamicLinks() {
        // Marks the link as read so a later check in this instance records dynamic_open instead of
        // an install; returns null if no link has been stored.
        haveOpen = true;
        AppLog.log("DBT-FirebaseDynamicLinksManager", "游戏获取动态链接.." + ">" + deepLink);
        return deepLink;
    }
}
