/*
 * Bridges Firebase In-App Messaging to the game: events are triggered by name and display can be
 * switched on or off. Click, impression and dismiss events are reported to
 * GameCallbackHelper.onSetInAppMsgUrl as a string of the form detail&campaignId. These reports
 * happen only after registerFIAMListener has added this object as the click listener, plus
 * anonymous impression and dismiss listeners. A click whose action URL points at a Facebook mobile
 * page is also opened, in the installed app when its package is enabled and otherwise as a viewed
 * URL.
 */
package com.weltaria.third.manager;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDismissListener;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingImpressionListener;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.InAppMessage;
import com.common.common.UserApp;
import com.weltaria.common.managers.FIAMManager;

import app.callback.GameCallbackHelper;
import app.log.AppLog;

// FIAM
@Keep
public class FIAMManagerImp implements FirebaseInAppMessagingClickListener, FIAMManager {
    /**
     * Time in System.nanoTime units of the last reported dismissal, read and written only by the
     * dismiss listener.
     */
    private long lastTime = 0;
    /**
     * 2,000,000,000 nanoseconds, that is two seconds: dismissals closer together than this are not
     * reported.
     */
    private static final Long MSG_DURATION = 2000000000l;

    @Override
    public void triggerEvent(String eventName) {
        AppLog.log("DBT-FIAMManager", "triggerEvent..eventName...>" + eventName);
        FirebaseInAppMessaging.getInstance().triggerEvent(eventName);
    }

    @Override
    public void registerFIAMListener() {
        AppLog.log("DBT-FIAMManager", "registerFIAMListener...>");
        FirebaseInAppMessaging.getInstance().addClickListener(this);

        FirebaseInAppMessaging.getInstance().addImpressionListener(new FirebaseInAppMessagingImpressionListener() {
            @Override
            public void impressionDetected(@NonNull InAppMessage inAppMessage) {
                AppLog.log("DBT-FIAMManager", "messageShow...>");
                GameCallbackHelper.getInstance().onSetInAppMsgUrl("fireBasePopupSuccess" + "&" + inAppMessage.getCampaignId());
            }
        });

        FirebaseInAppMessaging.getInstance().addDismissListener(new FirebaseInAppMessagingDismissListener() {
            @Override
            public void messageDismissed(@NonNull InAppMessage inAppMessage) {
                // Math.abs keeps the comparison independent of which way the two times differ.
                // Example: a dismissal 1.5 s after the last report is dropped, while one 2.5 s
                // after is reported and restarts the window.
                if (Math.abs(System.nanoTime() - lastTime) > MSG_DURATION) {
                    lastTime = System.nanoTime();
                    AppLog.log("DBT-FIAMManager", "messageDismissed...>");
                    GameCallbackHelper.getInstance().onSetInAppMsgUrl("fireBasePopupClose" + "&" + inAppMessage.getCampaignId());
                }
            }
        });
    }

    @Override
    public void initInAppMsg() {
        AppLog.log("DBT-FIAMManager", "initInAppMsg....>");
        FirebaseInAppMessaging.getInstance().setAutomaticDataCollectionEnabled(true);
    }

    @Override
    public void setInAppMsgOpenState(boolean state) {
        AppLog.log("DBT-FIAMManager", "setInAppMsgOpenState....>" + state);
        // The flag is inverted for the SDK: true lets messages show, false suppresses them.
        FirebaseInAppMessaging.getInstance().setMessagesSuppressed(!state);
    }

    /**
     * 应用内消息点击事件
     */
    @Override
    public void messageClicked(@NonNull InAppMessage inAppMessage, @NonNull Action action) {
        String data = action.getActionUrl();
        AppLog.log("DBT-FIAMManager", "messageClicked...>" + data);
        // Actions without a URL are neither reported nor opened.
        if (data != null) {
            GameCallbackHelper.getInstance().onSetInAppMsgUrl(data + "&" + inAppMessage.getCampaignId());
            openFaceBookUrl(data);
        }
    }

    private void openFaceBookUrl(String url) {
        if (url.isEmpty()) {
            return;
        }
        if (!url.contains("m.facebook.com")) {
            return;
        }

        // Example: a URL ending in m.facebook.com/12345 splits into two parts and 12345 becomes
        // the page id. A URL with the marker twice, or nothing after it, yields a part count other
        // than two and is not opened.
        String[] strings = url.split("m.facebook.com/");
        if (strings.length != 2) {
            return;
        }

        String appId = strings[1];
        if (appId.isEmpty()) {
            return;
        }

        try {
            // getApplicationInfo throws when the package is absent; the empty catch then falls
            // through to the URL path below, as does a disabled package.
            ApplicationInfo applicationInfo = UserApp.curApp().getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            boolean isInstalledFacebook = applicationInfo.enabled;
            if (isInstalledFacebook) {
                Uri uri = Uri.parse("fb://page/" + appId);
                // 跳转
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(uri);
                UserApp.curApp().startActivity(intent);
                AppLog.log("DBT-FIAMManager", "open Facebook...>" + uri);
                return;
            }
        } catch (Exception e) {

        }

        // Fallback path: every occurrence of dboest in the URL is replaced by https before the
        // link is viewed.
        Uri uri = Uri.parse(url.replace("dboest", "https"));
        AppLog.log("DBT-FIAMManager", "open Facebook url...>" + uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        UserApp.curApp().startActivity(intent);

    }
}
