/*
 * Reports the user's privacy choices from the preferences behind SharedPreferencesUtil. Both
 * checks read a boolean that defaults to true when nothing was stored.
 */
package app.channel;

import android.content.Context;

import com.common.common.utils.SharedPreferencesUtil;

/**
 * 隐私授权状态：隐私弹窗把用户的选择写在 "privacy_normal_mode"（同意隐私政策，未选基础模式）
 * 与 "privacy_sole_mode"（同意单独授权）下，未写时按已同意。
 */
public class PrivacyManager {

    /**
     * Created when the class loads; getInstance always returns this same object.
     */
    private static final PrivacyManager instance = new PrivacyManager();

    public static PrivacyManager getInstance() {
        return instance;
    }

    public boolean isNormalMode(Context context) {
        return SharedPreferencesUtil.getInstance().getBoolean("privacy_normal_mode", true);
    }

    public boolean isSoleMode(Context context) {
        return SharedPreferencesUtil.getInstance().getBoolean("privacy_sole_mode", true);
    }
}
