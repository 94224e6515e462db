/*
 * Returns the channel currently held by the shared ChannelUtil instance, with no caching here.
 */
package platform;

import app.channel.ChannelUtil;

/**
 * 渠道名：ChannelUtil 确定的当前渠道。
 */
public class ChannelHelper {

    public static String getChannelName() {
        return ChannelUtil.getInstance().getChannel();
    }
}
