/*
 * Builds the parameter JSON for feedback requests, scales pixel sizes up on wider screens, copies
 * and decodes images held in a feedback cache folder, and empties that folder. copyImageToFeedback
 * writes into a "feedback" folder under the external cache, or under the internal cache when there
 * is no external one. clearFeedbackCache empties that folder under both roots, so copied files
 * stay until it is called. decodeSampledBitmap gets its first power-of-two factor from
 * calculateInSampleSize, and putRequestParams takes its language value from getLanguageCode. Every
 * method is static and no state is shared between calls.
 */
package app.feedback;

import app.common.FeatureConfig;
import app.common.ActivityStack;

import app.config.FeedbackConfig;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import app.channel.AppIdHelper;
import app.channel.DimenUtils;

import com.common.common.AppType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 反馈相关的静态工具方法。
 *
 * <p>作用：</p>
 * <ul>
 *   <li>网络请求参数组装</li>
 *   <li>根据屏幕尺寸适配像素值（平板放大处理）</li>
 *   <li>复制图片到反馈缓存目录、按采样率解码图片</li>
 *   <li>获取当前语言代码</li>
 *   <li>清理反馈缓存目录</li>
 * </ul>
 */
public class FeedbackUtils {

    /**
     * 反馈请求中携带的基础业务参数。
     * <p>包含设备、应用版本、系统信息等。</p>
     * @param json 输出 JSON 对象
     * @param ctx  应用持有的 Context
     */
    public static void putRequestParams(JSONObject json, Context ctx) {
        // Any exception while reading device or config values is printed and then swallowed. The
        // JSON then keeps only the keys put before the failure.
        try {
            json.put("deviceid", ActivityStack.getDeviceId(false));
            // For the SDK app type, the request is marked with proxy "1" and appid comes from
            // AppIdHelper with the context, not from ActivityStack.
            if (AppType.SDK.equals(ActivityStack.getAppType())) {
                json.put("proxy", "1");
                json.put("appid", AppIdHelper.getAppId(ctx));
            } else {
                json.put("appid", ActivityStack.getAppId());
            }
            json.put("pkgid", ActivityStack.getPackageId(ctx));
            json.put("appver", ActivityStack.getAppVersion(ctx));
            json.put("devver", "1.1");
            json.put("devicemodel", String.format(Locale.ENGLISH, "", Build.MANUFACTURER, Build.PRODUCT, Build.BRAND, Build.MODEL));
            json.put("", "1");
            json.put("osver", ActivityStack.getOsVersion());
            json.put("", ActivityStack.getSystemInfo());
            json.put("lang", getLanguageCode());
            json.put("isroot", ActivityStack.isRooted() ? "1" : "0");
            json.put("version", "1.0");
            // The flag defaults to false. When it is on, feedsupport is "1"; otherwise it is "2"
            // and fileNames is also put.
            if (FeatureConfig.getBoolean("isFeedbackSupportImage", false)) {
                json.put("feedsupport", "1");
            } else {
                json.put("feedsupport", "2");
                json.put("fileNames", "");
            }
            String styleType = FeedbackConfig.getInstance().getStyleType();
            // styletype is added only when the configured value is non-empty, so the key is absent
            // rather than blank.
            if (!TextUtils.isEmpty(styleType)) {
                json.put("styletype", styleType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按屏幕尺寸将像素值放大，以更好地在平板上显示。
     * <p>放大系数 = 1.0 ~ 1.77 (按 smallestWidth 分档)。</p>
     * @param ctx Context 用于 getConfiguration
     * @param px 原始像素值
     * @return 放大后经 DimenUtils 处理的像素值
     */
    public static int scaleForScreen(Context ctx, int px) {
        // 按屏幕 dp 缩放因子 (1.0~1.77)
        float scaleFactor = getScreenScale(ctx);
        // Rounding happens before DimenUtils. For example, px 100 at smallestWidth 700dp gives 100
        // × 4/3 = 133.33, which rounds to 133.
        int scaledPx = Math.round(px * scaleFactor);
        return DimenUtils.adjustSize(ctx, scaledPx);
    }

    /**
     * 返回基于屏幕尺寸的放大系数。
     */
    private static float getScreenScale(Context ctx) {
        Configuration config = ctx.getResources().getConfiguration();
        // Tiers are checked from widest down and the first match wins: 840dp and up gives 16/9
        // (about 1.78), 720dp and up gives 14/9 (about 1.56), 600dp and up gives 4/3, and anything
        // narrower gives 1.
        int swdp = config.smallestScreenWidthDp;
        if (swdp >= 840) return 16f / 9f;
        if (swdp >= 720) return 14f / 9f;
        if (swdp >= 600) return 4f / 3f;
        return 1f;
    }

    /**
     * 将图片复制至 cache/feedback/ 目录，返回新文件路径，失败时返回空串。
     */
    public static String copyImageToFeedback(String imageFilePath, int quality, Activity activity) {
        if (TextUtils.isEmpty(imageFilePath)) return "";
        File srcFile = new File(imageFilePath);
        // An empty path, a missing source or a directory source all give "" without touching the
        // cache.
        if (!srcFile.exists() || !srcFile.isFile()) return "";
        // getExternalCacheDir returns null when external storage is unavailable, so the internal
        // cache is used instead.
        File cacheRoot = activity.getExternalCacheDir();
        if (cacheRoot == null) {
            cacheRoot = activity.getCacheDir();
        }
        File dir = new File(cacheRoot, "feedback");
        // The result of mkdirs is not checked. If the folder cannot be created, the
        // FileOutputStream constructor throws and the catch below returns "".
        if (!dir.exists()) dir.mkdirs();
        long ts = System.currentTimeMillis();
        // The name is the current millisecond count plus the quality, for example
        // "<millis>_80.jpg". Two calls in the same millisecond with the same quality write the
        // same file, and the later copy replaces the earlier one.
        String fileName = ts + "_" + quality + ".jpg";
        File dstFile = new File(dir, fileName);
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(dstFile);
            byte[] buf = new byte[8 * 1024];
            int len;
            // Raw bytes are copied in 8 KB chunks until read returns -1. The image is not
            // re-encoded, so quality only affects the file name.
            while ((len = fis.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            // The path is returned before the finally block closes both streams; errors while
            // closing are ignored.
            return dstFile.getAbsolutePath();
        } catch (IOException e) {
            // A destination file that was opened before the failure stays in the folder until
            // clearFeedbackCache removes it.
            return "";
        } finally {
            try {
                if (fis != null) fis.close();
            } catch (IOException ignored) {
            }
            try {
                if (fos != null) fos.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 两次尝试：先按计算出的 sampleSize 解码，失败后以 sampleSize*2（至少 2）再试。
     * <p>两次均使用 RGB_565，全部失败时返回 null。</p>
     */
    public static Bitmap decodeSampledBitmap(String path, int maxWidth, int maxHeight) {
        if (TextUtils.isEmpty(path)) return null;
        // 仅当超出 maxWidth/maxHeight 时才做降采样
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);
            int sampleSize = calculateInSampleSize(o, maxWidth, maxHeight);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sampleSize;
            // RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, halving the decoded
            // bitmap's memory.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inDither = true;
            Bitmap bm = BitmapFactory.decodeFile(path, opts);
            // A null result or any Throwable, including OutOfMemoryError, falls through to the
            // second attempt.
            if (bm != null) return bm;
        } catch (Throwable ignored) {
        }
        // 失败时加大降采样再试
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);
            // The bounds are read again and the factor doubled: 1 becomes 2 and 4 becomes 8, and
            // the max below keeps it at least 2.
            int sampleSize = calculateInSampleSize(o, maxWidth, maxHeight) * 2;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = Math.max(2, sampleSize);   // 至少 2
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inDither = true;
            // This can still return null if decoding fails without throwing.
            return BitmapFactory.decodeFile(path, opts);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * 计算 inSampleSize (2 的幂次下采样因子)。
     */
    public static int calculateInSampleSize(BitmapFactory.Options o, int maxWidth, int maxHeight) {
        int imgH = o.outHeight;
        int imgW = o.outWidth;
        int sampleSize;
        // Example: a 4000x3000 image with max 1000x1000 gives halves 2000x1500. Factor 1 passes
        // both checks, so it becomes 2. Then 1000>=1000 holds but 750>=1000 fails, so the loop
        // stops at 2. Both decoded sides stay at or above the limits. When the bounds decode
        // fails, outWidth and outHeight are -1, and the else branch gives 1.
        if (imgH > maxHeight || imgW > maxWidth) {
            int halfH = imgH / 2;
            int halfW = imgW / 2;
            sampleSize = 1;
            while ((halfH / sampleSize) >= maxHeight && halfW / sampleSize >= maxWidth) {
                sampleSize *= 2;
            }
        } else {
            sampleSize = 1;
        }
        return Math.max(1, sampleSize);
    }

    /**
     * 读取系统语言设置，映射为语言标识，未匹配时返回 "other"。
     */
    public static String getLanguageCode() {
        Locale locale;
        // On API 24 and later, the first entry of the user's LocaleList is used; older releases
        // use the JVM default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locales = LocaleList.getDefault();
            locale = locales.get(0);
        } else {
            locale = Locale.getDefault();
        }
        // Only the language subtag is compared by the branches below, and a language that none of
        // them matches gives "other".
        String prefer = locale.getLanguage();
        String lang = "";
        if (prefer.contains("")) {
            if (locale.toString().contains("") || locale.toString().contains("")) {
                lang = "";
            }
        } else if (Locale.ENGLISH.getLanguage().equals(prefer)
                || Locale.UK.getLanguage().equals(prefer)
                || Locale.US.getLanguage().equals(prefer)) {
            lang = "";
        } else if (Locale.FRANCE.getLanguage().equals(prefer)
                || Locale.FRENCH.getLanguage().equals(prefer)) {
            lang = "";
        } else if (Locale.ITALIAN.getLanguage().equals(prefer)
                || Locale.ITALY.getLanguage().equals(prefer)) {
            lang = "";
        } else if (Locale.GERMAN.getLanguage().equals(prefer)
                || Locale.GERMANY.getLanguage().equals(prefer)
                || Locale.GERMAN.getLanguage().equals(prefer)) {
            lang = "";
        } else if (Locale.KOREAN.getLanguage().equals(prefer)
                || Locale.KOREA.getLanguage().equals(prefer)) {
            lang = "";
        } else if (Locale.JAPAN.getLanguage().equals(prefer)
                || Locale.JAPANESE.getLanguage().equals(prefer)) {
            lang = "";
        } else if ("".equalsIgnoreCase(prefer)) {
            lang = "";
        } else if ("".equalsIgnoreCase(prefer)) {
            lang = "";
        } else if ("".equalsIgnoreCase(prefer)) {
            lang = "";
        } else if ("".equalsIgnoreCase(prefer)) {
            lang = "";
        } else if ("".equalsIgnoreCase(prefer) || "".equalsIgnoreCase(prefer)) {
            lang = "";
        } else if ("".equalsIgnoreCase(prefer)) {
            lang = "";
        } else if ("".equalsIgnoreCase(prefer)) {
            lang = "";
        } else {
            lang = "other";
        }
        return lang;
    }

    /**
     * 清理外部与内部缓存中的反馈目录。
     */
    public static void clearFeedbackCache(Context ctx) {
        File extFeedbackDir = null;
        File intFeedbackDir = null;
        // getExternalCacheDir can return null. Then extFeedbackDir stays null, which
        // deleteRecursively ignores, and only the internal folder is emptied.
        File extRoot = ctx.getExternalCacheDir();
        File intRoot = ctx.getCacheDir();
        if (extRoot != null) extFeedbackDir = new File(extRoot, "feedback");
        if (intRoot != null) intFeedbackDir = new File(intRoot, "feedback");
        deleteRecursively(extFeedbackDir);
        deleteRecursively(intFeedbackDir);
    }

    /**
     * 递归删除目录下的文件（目录本身保留）。
     */
    public static void deleteRecursively(File dir) {
        try {
            // A null, missing or plain-file argument removes nothing.
            if (dir == null || !dir.exists()) return;
            if (dir.isFile()) return;
            File[] files = dir.listFiles();
            if (files == null) return;
            for (File f : files) {
                if (f == null) continue;
                if (f.isDirectory()) {
                    // Recursion empties subfolders but keeps them, since delete is only called on
                    // files. Its results are ignored, and any Throwable stops the walk silently.
                    deleteRecursively(f);
                } else {
                    //noinspection ResultOfMethodCallIgnored
                    f.delete();
                }
            }
        } catch (Throwable ignored) {
        }
    }
}
