package app.attribution;

import com.common.common.utils.SharedPreferencesUtil;

/**
 * 归因属性：归因结果以 JSON 文本保存在 "attr_attributes" 下，没有时为空。
 */
public class AttrSource {

    public static String getAttributes() {
        return SharedPreferencesUtil.getInstance().getString("attr_attributes", "");
    }

    /** 记录归因属性（JSON 文本），此后 getAttributes 返回它 */
    public static void setAttributes(String json) {
        SharedPreferencesUtil.getInstance().setString("attr_attributes", json);
    }
}
