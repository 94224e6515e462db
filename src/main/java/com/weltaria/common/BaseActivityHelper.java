/*
 * Opens the system share chooser with a subject and text, titled with the given title.
 */
package com.weltaria.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Activity 相关的通用操作
 */
public class BaseActivityHelper {

    /**
     * 用系统分享面板分享文字；image 为图片地址时一并分享图片
     */
    public static void shareAppBySys(Activity activity, String title, String text, String image) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (image != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(image));
        } else {
            intent.setType("text/plain");
        }
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
