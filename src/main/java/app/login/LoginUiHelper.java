/*
 * Shared helpers for the login screens, mostly built on the activity at the top of ActivityStack.
 * They fetch that activity unless it is finishing, post tasks and toasts to the UI thread, look up
 * string and dimen resources by name, and mask account names for display. The class also decrypts
 * fields with a decoded key and writes login logs, in plain text only for debug builds or when
 * logging is switched on.
 */
package app.login;

import core.ActivityStack;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.common.common.UserApp;

import app.channel.AesUtils;
import app.channel.CryptoUtils;
import app.channel.DateFormatUtil;
import app.channel.DebugFlags;
import codec.StringDecoder;
import callback.UiTask;
import resource.ResourceLookup;

/**
 * 登录模块通用 UI 辅助工具类
 *
 * 主要职责：
 * 1. 获取当前栈顶可用 Activity
 * 2. 字符串资源、尺寸信息动态获取（基于资源名）
 * 3. 账号脱敏展示（手机号 / 邮箱 / 账号）
 * 4. 在 UI 线程安全执行任务
 * 5. Toast 提示封装
 * 6. AES 密文解密
 *
 * 使用方式：
 *   LoginUiHelper.getInstance().showToast("登录成功");
 *   LoginUiHelper.getCurrentActivity();
 *   LoginUiHelper.getInstance().getStringResource("login_success");
 *
 */
public class LoginUiHelper {

    private static volatile LoginUiHelper instance;

    /**
     * 获取单例实例（线程安全，双重校验锁）
     */
    public static LoginUiHelper getInstance() {
        if (instance == null) {
            synchronized (LoginUiHelper.class) {
                if (instance == null) {
                    instance = new LoginUiHelper();
                }
            }
        }
        return instance;
    }

    // ================= Activity 管理 =================

    /**
     * 获取当前栈顶可用 Activity
     *
     * 注意：
     * - 可能返回 null（无 Activity 或正在结束）
     * - 外部必须判空
     */
    public static Activity getCurrentActivity() {
        Activity activity = ActivityStack.get().getTopActivity();

        // A finishing activity is treated like no activity, so UI work is not sent to a screen
        // that is closing.
        if (activity != null && !activity.isFinishing()) {
            return activity;
        }

        return null;
    }

    // ================= 日志能力 =================

    /**
     * 登录模块日志（debug 或开启日志时输出明文，否则输出编码后的内容）
     */
    public static void logAccount(String msg) {
        if (UserApp.isDebugVersion() || UserApp.isShowLog()) {
            DebugFlags.logMessage("Account-LOGIN3.0",msg);
            return;
        }

        // Outside debug or log-enabled builds, the message is passed through CryptoUtils.encode
        // and wrapped in "#$#" markers that separate encoded entries from plain ones.
        DebugFlags.logMessage("Account-LOGIN3.0","#$#" + CryptoUtils.encode(msg) + "#$#");
    }

    // ================= 线程控制 =================

    /**
     * 在 UI 线程安全执行任务（最终执行实体）
     */
    static public void runOnMainThread(final UiTask task) {
        // With no usable activity the task is dropped rather than queued. On the main thread it
        // runs synchronously; otherwise it is posted through runOnUiThread.
        Activity activity = getCurrentActivity();

        if (activity != null && !activity.isFinishing()) {
            // 判断当前线程是否已是主线程
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                task.run();
            } else {
                // 切换到主线程执行
                activity.runOnUiThread(() -> task.run());
            }
        }
    }

    // ================= AES 工具 =================

    /**
     * AES 解密
     *
     * @param encrypted 密文
     * @return 明文（为空或失败时返回原值）
     */
    public String decryptField(String encrypted) {
        // Null or empty input comes back unchanged, and a decryption exception also returns the
        // original text.
        if (TextUtils.isEmpty(encrypted)) {
            return encrypted;
        }
        try {
            return AesUtils.decrypt(
                    encrypted,
                    StringDecoder.decode(new byte[]{}, new byte[]{}),
                    "0000000000000000"
                    );
        } catch (Exception e) {
            e.printStackTrace();
            return encrypted;
        }
    }

    // ================= 账号脱敏 =================

    /**
     * 账号脱敏展示
     *
     * 支持：
     * - 邮箱
     * - 手机号
     * - 其他账号
     */
    public String maskAccount(String account) {
        try {
            // An exception, such as a null account or an address ending in "@" that leaves no
            // domain part, is caught and logged, and the original string is returned.
            if (account.contains("@")) {
                // 邮箱脱敏
                String[] arr = account.split("@");
                String name = arr[0];
                int half = name.length() / 2;
                // at least one character is hidden, however short the name
                int end = Math.max(name.length() - 1, 1);

                StringBuffer sb = new StringBuffer(name)
                        .replace(Math.min(half + 1, end - 1), end, "***");

                return sb.toString() + "@" + arr[1];
            } else {
                // 手机号 / 其他账号
                if (account.contains("_")) {
                    // Only the part after the first underscore is masked, so "86_13812345678"
                    // continues as "13812345678".
                    account = account.split("_", -1)[1];
                }
                // Keeps the first three and last four characters. "13812345678" gives end 7, so
                // the range 3 to 7 is replaced and the result is "138***5678". A short value like
                // "123" gets end 1 and becomes "***23".
                int end = Math.max(account.length() - 4, 1);

                StringBuffer sb = new StringBuffer(account)
                        .replace(Math.min(3, end - 1), end, "***");

                return sb.toString();
            }
        } catch (Exception e) {
            logAccount("mkNumber: " + account);
        }
        return account;
    }

    // ================= Toast =================

    /**
     * 显示提示
     *
     * 注意：
     * - 在当前线程创建并显示 Toast
     */
    public void showToast(String msg) {
        // Shows on the calling thread using ActivityStack's context, so the caller needs a Looper;
        // showToastOnUi is the variant that posts to the UI thread.
        final Toast toast = Toast.makeText(
                ActivityStack.getContext(),
                "",
                Toast.LENGTH_SHORT);

        toast.setText(msg);
        toast.show();
    }

    /**
     * 根据字符串资源名获取文本
     *
     * 注意：
     * - 无 Activity 或找不到资源时返回空字符串
     */
    public String getStringResource(String name) {
        Activity activity = ActivityStack.get().getTopActivity();
        if (activity == null) {
            return "";
        }

        int id = ResourceLookup.getId("string", name);
        // A lookup result of -1 is treated as a missing resource; it returns an empty string, as a
        // missing activity does.
        if (id == -1) {
            return "";
        }

        return activity.getString(id);
    }

    /**
     * 在 UI 线程显示提示
     */
    public void showToastOnUi(String msg) {
        Activity activity = ActivityStack.get().getTopActivity();
        if (activity != null) {
            // Posted even when called from the main thread, with the captured top activity as the
            // toast's context.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(
                            activity,
                            "",
                            Toast.LENGTH_SHORT);

                    toast.setText(msg);
                    toast.show();
                }
            });
        }
    }

    // ================= 资源获取 =================

    /**
     * 获取尺寸
     *
     * 注意：
     * - 按资源名读取 dimen 的字符串值并解析为数值
     * - 无 Activity 或找不到资源时返回 14
     */
    public int getDimenPx(String name) {
        Activity activity = ActivityStack.get().getTopActivity();
        if (activity == null) {
            return 14;
        }

        int id = ResourceLookup.getId("dimen", name);
        if (id == -1) {
            return 14;
        }

        // The dimen is read in its string form and parsed by DateFormatUtil; the int cast drops
        // any fraction, so 14.5 becomes 14.
        String dimenStr = activity.getString(id);

        return (int) DateFormatUtil.parseDimen(dimenStr);
    }
}
