/*
 * Shows Android toasts through a lazily created singleton that is not synchronized. Each
 * convenience method ends in showToast, which ignores a null context. The no-context variants use
 * the application context from ActivityStack.
 */
package app.channel;

import app.log.AppLog;
import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import core.ActivityStack;

public class ToastUtils {
    private static ToastUtils instance;

    private ToastUtils() {}

    public static ToastUtils getInstance() {
        if (instance == null) {
            instance = new ToastUtils();
        }
        return instance;
    }

    public void showToastWithDuration(Context mContext, String message, int duration) {
        if (mContext == null) return;
        Toast.makeText(mContext, message, duration).show();
    }

    public void showLongToast(Context mContext, String message) {
        showToast(mContext, message, true);
    }

    public void showShortToast(String message) {
        showToast(ActivityStack.getAppContext(), message, false);
    }

    /**
     * Posts the toast to the UI thread only when the context is an Activity that is not finishing.
     * In every other case only a log line is written and nothing is shown.
     */
    public void showToastOnUiThread(final Context context, final String message, final boolean isLong) {
        if (context != null && context instanceof Activity) {
            final Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(context, message, isLong);
                    }
                });
                return;
            }
        }
        AppLog.log("COM-ToastUtils", "");
    }

    public void showShortToast(Context mContext, String message) {
        showToast(mContext, message, false);
    }

    public void showLongToast(String message) {
        showToast(ActivityStack.getAppContext(), message, true);
    }

    public void showToast(Context mContext, String message, boolean isLong) {
        if (mContext == null) return;
        // The flag chooses between LENGTH_LONG and LENGTH_SHORT. showToastWithDuration accepts any
        // duration value instead.
        Toast.makeText(mContext, message, isLong?Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
