/*
 * Returns the channel name that ChannelHelper reports. The context argument is ignored.
 */
package app.channel;

import android.content.Context;

import platform.ChannelHelper;

public class ChannelNameUtils {

    /**
     * 获取渠道名
     * @param context 上下文
     */
    public static String getChannelName(Context context) {
        return ChannelHelper.getChannelName();
    }
}
