/*
 * Sends the user to an app-market details page and handles the result. gotoMarket and
 * gotoMarketForComment delegate to gotoMarketInternal. It returns false without any jump for
 * channels whose name matches a blocked marker, starts a new-task VIEW intent, and shows a dialog
 * or toast when no market can handle it. gotoMarketForResult starts the current app's page with
 * request code 119. onActivityResult recognises that code and saves the first comment date. All
 * activity starts pass through the SafeDK logging wrappers at the end.
 */
package app.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.common.common.R;
import com.safedk.android.utils.Logger;

import core.ActivityStack;
import core.AppConstants;
import platform.FeedbackHelper;

/**
 * 市场跳转工具类
 */
public class MarketUtils {

    /**
     * 跳转到应用市场
     * @param context 上下文
     * @param packageName 应用包名
     * @param marketPackageName 市场包名
     */
    public static boolean gotoMarket(Context context, String packageName, String marketPackageName) {
        return gotoMarketInternal(context, packageName, marketPackageName, false);
    }

    /**
     * 跳转到应用市场并等待返回结果
     * @return 是否跳转成功
     */
    public static boolean gotoMarketForResult(Activity activity) {
        // A null activity falls back to the current one from ActivityStack. If none exists,
        // nothing is started.
        if(activity == null) activity = ActivityStack.getCurrentActivity();
        if(activity == null) return false;
        Intent intent = new Intent("android.intent.action.VIEW");
        Uri uri = Uri.parse("market://details?id=" + ActivityStack.getAppContext().getPackageName());
        intent.setData(uri);
        // The intent is bound to a fixed market package from AppConstants.PACKAGE_NAMES. If that
        // package is absent the start throws, which leads to the hint below.
        intent.setPackage(AppConstants.PACKAGE_NAMES[7]);
        boolean started = false;
        try {
            safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(activity, intent, 119);
            // Set only after the start call returns, so a thrown exception leaves the result
            // false.
            started = true;
            AppLog.logDebug("");
        } catch (Exception exception) {
            ActivityStack.logMessage("跳转失败：Google play 不存在");
            ToastUtils.getInstance().showToastOnUiThread(ActivityStack.getAppContext(),
                    ActivityStack.getAppContext().getString(R.string.no_market_hint), true);
        }
        return started;
    }

    /**
     * 打开反馈页面
     * @param context
     */
    public static void openFeedbackPage(Context context) {
        FeedbackHelper.openFeedback(context);
    }

    /**
     * 跳转到应用市场
     * @param context 上下文
     * @param packageName 应用包名
     * @param marketPackageName 市场包名
     * @param isForComment 是否是给应用评论
     */
    public static boolean gotoMarketInternal(Context context, String packageName, String marketPackageName, boolean isForComment) {
        // isForComment is only logged. It does not change the intent.
        AppLog.log("UserFeedbackUtils", "gotoMarket-> packageName:" + packageName + ",marketPackageName:" + marketPackageName + ",isComment:" + isForComment);
        String channelName = ChannelUtil.getInstance().getChannel();
        // This check runs before any other step, so blocked channels also skip the foreground flag
        // change.
        if(channelName !=null && channelName.contains("chuanyin")){

            AppLog.log("UserFeedbackUtils", "传音官方要求，需要移除所有会引导用户跳转到三方应用");
            return false;
        }
        boolean jumpResult = false;
        // Marks the app as not in the foreground before the market is opened. The flag stays false
        // even if the start then fails.
        ActivityStack.setAppForeground(false);
        Intent intent = new Intent("android.intent.action.VIEW");
        // NEW_TASK lets the start work from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.parse("market://details?id=" + packageName);
        intent.setData(uri);

        // An empty market package means the default package from AppConstants is used.
        intent.setPackage(TextUtils.isEmpty(marketPackageName) ? AppConstants.PACKAGE_NAMES[7] : marketPackageName);
        ActivityStack.logMessage("");
        try {
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);
            jumpResult = true;
            ActivityStack.logMessage("");
        } catch (Exception exception) {
            ActivityStack.logMessage("跳转失败：Google play 不存在");
            showNoMarketHint(context);
        }
        return jumpResult;
    }

    /**
     * 前往应用市场给应用评论
     * @param context 上下文
     */
    public static boolean gotoMarketForComment(Context context) {
        // Opens the market page for this app's own package with the default market.
        return gotoMarketInternal(context,
                ActivityStack.getPackageName(context), "", true);
    }

    /**
     * 是否是应用评论的结果回调
     * @param requestCode 请求码
     * @param resultCode 返回码
     * @param data 返回数据
     * @return true:是评论的结果回调，否则不是
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (119 == requestCode) {
            // The comment date is saved only once. Later results with code 119 keep the first
            // stored date.
            String commentTimeStr = ActivityStack.getSharedPrefsString("COMMENT", "");
            if (commentTimeStr == null || "".equals(commentTimeStr)) {
                ActivityStack.setSharedPrefsString("COMMENT", DateFormatUtil.getCurrentDateString());
            }
            return true;
        }
        return false;
    }

    /**
     * 显示没有应用市场的提示
     * @param context 上下文
     */
    private static void showNoMarketHint(Context context) {
        // A live Activity gets a dialog on its UI thread. Other contexts, or a finishing Activity,
        // get a long toast instead.
        if(context instanceof Activity) {
            final Activity activity = (Activity) context;
            if(!activity.isFinishing()) {
                activity.runOnUiThread(() -> showNoMarketDialog(context));
                return;
            }
        }
        ToastUtils.getInstance().showToastOnUiThread(context, context.getString(R.string.no_market_hint), true);
    }

    /**
     * 显示无应用市场提示对话框
     * @param context 上下文
     */
    private static void showNoMarketDialog(Context context) {
        ActivityStack.showAlertDialog(context, context.getString(R.string.hint), context.getString(R.string.no_market_hint));
    }

    //region safedk
    public static void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(Activity activity, Intent intent, int requestCode){Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");if(intent==null)return;activity.startActivityForResult(intent, requestCode);}
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent){Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");if(intent==null)return;context.startActivity(intent);}
    //endregion
}
