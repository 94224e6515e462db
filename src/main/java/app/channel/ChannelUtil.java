/*
 * Works out which distribution channel the app belongs to and keeps that answer the same across
 * launches. Channel data comes from manifest meta-data (the channel list, the app channel, the
 * group and the publish regions), from FeatureConfig, from the device country, and in debug builds
 * from marker files on external storage. Each resolved value is cached in a field, and most are
 * also written to SharedPreferences, so a randomly chosen channel does not change later. The
 * singleton needs init(Context) before any method that reads preferences through appContext.
 * getChannel picks and saves the channel, its index and an ad flag, which the id getters later
 * read back.
 */
package app.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import app.log.AppLog;
import codec.StringDecoder;
import com.common.common.AppType;
import com.common.common.Channel;
import com.common.common.InstallVersionUtil;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.LocaleUtils;
import com.common.common.utils.SharedPreferencesUtil;
import core.ActivityStack;
import core.BusinessInfo;
import core.FeatureConfig;
import pkg.PackageInfoHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 提供了与渠道相关的接口。
 */
public class ChannelUtil {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    private static volatile ChannelUtil instance = null;
    /**
     * String form of the stored channel index, filled by saveChannelIds or read back from
     * preferences in getRawChannelId.
     */
    private String rawChannelId;
    /**
     * Set only by detectChannelFromFiles in debug builds; when non-empty it overrides every other
     * source in getChannel.
     */
    private String testChannel;

    private static final String publishLocalKey;
    private static final String channelDefaultKey;
    private static final String testFileKey;
    private static final String publishSuffixKey;
    //区域渠道
    private String localChannel;
    static {
        publishLocalKey = StringDecoder.decode(new byte[]{}, new byte[]{});
        channelDefaultKey = StringDecoder.decode(new byte[]{}, new byte[]{});
        testFileKey = StringDecoder.decode(new byte[]{}, new byte[]{});
        publishSuffixKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    }

    /**
     * In SDK mode the static preference and meta-data keys are replaced here. The static field
     * initializers further down run at class load, before this constructor, so these SDK values
     * win for every read made after the first getInstance call.
     */
    private ChannelUtil() {
        if (AppType.SDK.equals(ActivityStack.getAppType())) {
//            SDK的key都替换一下
            umengChannelKey = StringDecoder.decode(new byte[]{}, new byte[]{});
            appChannelKey = StringDecoder.decode(new byte[]{}, new byte[]{});
            channelIdKey = StringDecoder.decode(new byte[]{}, new byte[]{});
            channelAdIdKey = StringDecoder.decode(new byte[]{}, new byte[]{});
        }
    }

    //    AB测试时，把渠道结尾的1改为9，否则在结尾加9
    private String applyAbTestSuffix(String channel) {
        // Example with the A/B test on: "store1" becomes "store9" and "store" becomes "store9";
        // with it off the channel is returned unchanged.
        if (InstallVersionUtil.isAdsABTest()) {
            if (channel.endsWith("1")) {
                channel = channel.substring(0, channel.length() - 1) + "9";
            } else {
                channel = channel + "9";
            }
        }
        return channel;
    }

    private void detectChannelFromFiles(Context context) {
        // Marker-file detection only runs in debug builds, so release builds never take
        // testChannel or localChannel from storage.
        if (!AppLog.isDebug()) {
            return;
        }
        String metaChannel = getMetaChannels();
        File testFile = null;
//        如果有设置过则使用
        String testModelPrefix = AppLog.testModelPath;
        // Without a configured path the prefix is built as <external storage>/APP_TOOLS/<app
        // name>_CommonTestModel, and each candidate file name is that prefix plus "_" and a
        // channel or region.
        if (TextUtils.isEmpty(testModelPrefix)) {
            String appName = DimenUtils.getAppName(BusinessInfo.current.name, context);
            testModelPrefix = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "APP_TOOLS" + File.separator + appName + "_CommonTestModel";
        }
        // Only a list with several channels is scanned. Each entry's part before ":" is tried, so
        // for "google:3|other:1" the files ending "_google" and then "_other" are checked, and the
        // first one that exists wins.
        if (!TextUtils.isEmpty(metaChannel)&& metaChannel.contains("|")) {
            String[] channelList = metaChannel.split("\\|");
            for (int i = 0; i < channelList.length; i++) {
                String[] channelSplit = channelList[i].split(":");
                String channelNet = channelSplit[0];
                testFile = new File(testModelPrefix + "_" + channelNet);
                if (testFile.exists()) {
                    testChannel = channelNet;
                    // Stores the entry's position so that getChannelId returns it ahead of the
                    // preference value.
                    channelIndex = i;
                    break;
                }
            }
        }

        String publishLocal = getPublishLocal();
        // Region entries have the form "country:region" separated by commas; the region part
        // (after ":") names the marker file, and the first file found sets localChannel.
        if (!TextUtils.isEmpty(publishLocal) && publishLocal.contains(",")) {
            String[] localSplit = publishLocal.split(",");
            for (int i = 0; i < localSplit.length; i++) {
                String[] localPair = localSplit[i].split(":");
                String localNet = localPair[1];
                Log.e("COM-ChannelUtil", "init: " + localNet);
                testFile = new File(testModelPrefix + "_" + localNet);
                if (testFile.exists()) {
                    localChannel = localNet;
                    return;
                }
            }
        }
    }

    private void saveChannelIds() {
        // Reads the saved index and ad flag. If the ad flag is still -1, getChannel is called,
        // which may pick and persist a channel, and then both values are read again.
        int channel = ChannelUtil.getInstance().getChannelId();
        int channelAd = ChannelUtil.getInstance().getChannelAdId();
        if (channelAd == -1) {
            ChannelUtil.getInstance().getChannel();
            channel = ChannelUtil.getInstance().getChannelId();
            channelAd = ChannelUtil.getInstance().getChannelAdId();
        }

        int adjustedChannelId = 0;
        // An index of 0 or -1 becomes 9 only when the ad flag is 1, and 0 otherwise; any other
        // index is kept. Examples: index 2 gives 2, index 0 with flag 1 gives 9, index 0 with flag
        // 0 gives 0.
        if (channel == 0 || channel == -1) {
            if (channelAd == 1) {
                adjustedChannelId = 9;
            }
        } else {
            adjustedChannelId = channel;
        }
        this.adjustedChannelId = "" + adjustedChannelId;
        this.rawChannelId = "" + channel;

        SharedPreferencesUtil.getInstance().setInt(ActivityStack.getContext(), "", adjustedChannelId);
        SharedPreferencesUtil.getInstance().setInt(ActivityStack.getContext(), "", channel);
    }

    /**
     * Lazily creates the single instance under a class lock. The second null check stops two
     * threads that both saw null from each building one.
     */
    public static ChannelUtil getInstance() {
        if (instance == null) {
            synchronized (ChannelUtil.class) {
                if (instance == null) {
                    instance = new ChannelUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 渠道group key
     */
    private static String channelGroupKey = "CHANNEL_GROUP";
    /**
     * umeng 渠道参数key
     */
    private static String umengChannelKey = "UMENG_CHANNEL";
    /**
     * app渠道key
     */
    private static String appChannelKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * 渠道ID key
     */
    private static String channelIdKey = "UMENG_CHANNEL_ID";
    /**
     * 广告渠道ID key
     */
    private static String channelAdIdKey = "UMENG_CHANNEL_AD_ID";

    private String regionChannel;
    private String groupChannel;
    private static final Pattern emptyPattern = Pattern.compile("");

    private String channelSource;// 母包渠道来源
    private String groupChannelCache;

    /**
     * Region lookup order: the debug marker-file region, then the cached preference value, then a
     * match of the device country ISO against FeatureConfig "PublishLocal". An empty result is
     * stored but counts as missing, so it is worked out again on the next call.
     */
    public String resolveRegionChannel() {

        if (!TextUtils.isEmpty(localChannel)) {
            return localChannel;
        }
        Context context = appContext;
        String channel = SharedPreferencesUtil.getInstance().getString(context, "APPLocal", "");
        if (!TextUtils.isEmpty(channel)) {
            AppLog.debug("COM-ChannelUtil", "" + channel);
            return channel;
        }
        channel = "";

        String countryIso = DevicesUtils.getCountryIso(context);
        String language = LocaleUtils.getInstance().getLanguage(context);
        String simLocalIso = DevicesUtils.getSimCountryIso(context);
        String publishLocal = FeatureConfig.getString("PublishLocal", "");
        // A config without any ":" cannot contain a country:region pair, so it is treated as empty
        // and no region is matched.
        if (publishLocal == null || publishLocal.length() == 0 || !publishLocal.contains(":")) {
            publishLocal = "";
        }
        AppLog.debug("COM-ChannelUtil", "" + language + "" + simLocalIso + "" + countryIso + "" + publishLocal);

        String[] localPairs = publishLocal.split(",");
        if (localPairs != null && localPairs.length > 0) {
            for (String s : localPairs) {
                String[] split = s.split(":");
                if (split.length == 2) {
                    // Match is by suffix of the country ISO, and a later matching pair overrides
                    // an earlier one. Example: "US:us,JP:jp" with country "JP" yields "jp".
                    if (countryIso.endsWith(split[0])) {
                        channel = split[1];
                    }
                }
            }
        }
        AppLog.debug("COM-ChannelUtil", "首次获取地区:" + channel);
        SharedPreferencesUtil.getInstance().setString(context, "APPLocal", channel);
        return channel;
    }


    /**
     * 获取app渠道
     */
    public String getAppChannel() {
        // A value already in preferences wins; otherwise the manifest value is copied into
        // preferences so later calls skip the manifest read.
        String appChannel = SharedPreferencesUtil.getInstance().getString(appContext, appChannelKey, "");
        if (!TextUtils.isEmpty(appChannel)) {
            return appChannel;
        }

        try {
            String metaAppChannel = getMetaAppChannel();
            AppLog.debug("COM-ChannelUtil", "getAppChannel2---channel2:" + metaAppChannel);
            if (!TextUtils.isEmpty(metaAppChannel)) {
                SharedPreferencesUtil.getInstance().setString(appContext, appChannelKey, metaAppChannel);
                return metaAppChannel;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppLog.debug("COM-ChannelUtil", StringDecoder.decode(new byte[]{}, new byte[]{}));
        return "";
    }

    /**
     * 向SP里保存渠道ID
     */
    public void setChannelId(int channelId) {
        // Without init having set appContext the call does nothing, so the id is not written at
        // all.
        if (appContext != null) {
            SharedPreferencesUtil.getInstance().setInt(appContext, channelIdKey, channelId);
            AppLog.info("外部设置渠道ID为:" + channelId);
        }
    }

    /**
     * 获取地区渠道，并保存到preference
     */
    public String getRegionChannel() {
        // Three-level lookup: the field, then preferences, then resolveRegionChannel, whose result
        // is persisted. A stored empty string is not null, so it is returned as is.
        if (regionChannel == null) {
            regionChannel = SharedPreferencesUtil.getInstance().getString(ActivityStack.getContext(), "", null);
            if (regionChannel == null) {
                regionChannel = getInstance().resolveRegionChannel();
                SharedPreferencesUtil.getInstance().setString(ActivityStack.getContext(), "", regionChannel);
            }
        }
        return regionChannel;
    }


    /**
     * 获取渠道group
     */
    public String getGroupChannel() {
        // Same field, preference, compute pattern as getRegionChannel, with readChannelGroup
        // supplying the manifest value.
        if (groupChannelCache == null) {
            groupChannelCache = SharedPreferencesUtil.getInstance().getString(ActivityStack.getContext(), "", null);
            if (groupChannelCache == null) {
                groupChannelCache = getInstance().readChannelGroup();
                SharedPreferencesUtil.getInstance().setString(ActivityStack.getContext(), "", groupChannelCache);
            }
        }
        return groupChannelCache;
    }

    /**
     * -1 means no debug marker file matched; any other value is the position found by
     * detectChannelFromFiles.
     */
    private int channelIndex = -1;

    /**
     * 获取渠道ID
     */
    public int getChannelId() {
        // A debug-detected index overrides the stored one.
        if (channelIndex != -1) {
            return channelIndex;
        }
        int channelId = -1;
        try {
            // -1 is returned when nothing is stored. If the int read throws, the value is read
            // again as a string and parsed, still defaulting to -1.
            channelId = SharedPreferencesUtil.getInstance().getInt(appContext, channelIdKey, -1);
        } catch (Exception e) {
            AppLog.error("获取渠道ID出错:" + e.getMessage());
            try {
                channelId = DateFormatUtil.parseInt(SharedPreferencesUtil.getInstance().getString(appContext, channelIdKey, "-1"), -1);
            } catch (Exception e2) {
                AppLog.error("获取渠道ID出错2:" + e2.getMessage());
            }
        }
        return channelId;
    }

    private String adjustedChannelId;
    /**
     * 获取调整后的渠道ID
     */
    public String getAdjustedChannelId() {
        if (adjustedChannelId == null) {
            // -9999 marks "never saved". In that case saveChannelIds computes and fills both the
            // adjusted and the raw id fields.
            int savedChannelId = SharedPreferencesUtil.getInstance().getInt(ActivityStack.getContext(), "", -9999);
            if (-9999 == savedChannelId) {
                saveChannelIds();
            } else {
                adjustedChannelId = "" + savedChannelId;
            }
        }
        return adjustedChannelId;
    }

    /**
     * 保存渠道和渠道ID
     */
    public String saveChannel(String channel, int tempChannelIndex, int adFlag) {
        boolean isChannelEndWithLocal = FeatureConfig.getBoolean("channelEndWithLocal", false);
        // Google channels, or any channel when "channelEndWithLocal" is on, get "-" plus the
        // region, so "google" with region "jp" is saved as "google-jp".
        if (channel.contains("google") || isChannelEndWithLocal) {
//            谷歌渠道或配置要求时拼接地区后缀
            channel = channel + "-" + resolveRegionChannel();
        }
        // Channel name, index and ad flag are persisted together, so later launches read them back
        // instead of picking at random again.
        SharedPreferencesUtil.getInstance().setString(appContext, umengChannelKey, channel);
        SharedPreferencesUtil.getInstance().setInt(appContext, channelIdKey, tempChannelIndex);
        SharedPreferencesUtil.getInstance().setInt(appContext, channelAdIdKey, adFlag);
        AppLog.debug("COM-ChannelUtil", "渠道,channel=" + channel + ", channel id = " + tempChannelIndex + "" + adFlag);
        channelName = channel;
        return channelName;
    }

    /**
     * One weighted entry from the manifest channel list. id is its position in the list, and
     * rangeStart/rangeEnd hold its share of the total weight as fractions between 0 and 1.
     */
    static class ChannelWeight {

        private int id;
        private String channelName;
        private double rangeStart;
        private double rangeEnd;
        private int weight;

        public ChannelWeight(int id, int weight, String channelName) {
            this.id = id;
            this.weight = weight;
            this.channelName = channelName;
        }

        public double getRangeStart() {
            return rangeStart;
        }

        public void setRangeEnd(double rangeEnd) {
            this.rangeEnd = rangeEnd;
        }

        public double getRangeEnd() {
            return rangeEnd;
        }

        public void setRangeStart(double rangeStart) {
            this.rangeStart = rangeStart;
        }

        public int getId() {
            return id;
        }

        public String getChannelName() {
            return channelName;
        }

        public int getWeight() {
            return weight;
        }
    }

    private String channelName;

    /**
     * 获取当前的渠道
     */
    public String getChannel() {
        // Precedence: debug test channel, then the in-memory value, then the persisted value, and
        // only then a fresh pick from manifest meta-data. Once set, channelName is returned even
        // when empty, so a failed pick is not retried in the same process.
        if (!TextUtils.isEmpty(testChannel)) {
            return testChannel;
        }
        if (channelName != null) {
            return channelName;
        }
        channelName = SharedPreferencesUtil.getInstance().getString(appContext, umengChannelKey, "");
        if (!TextUtils.isEmpty(channelName)) {
            return channelName;
        }
        try {
            String metaChannel = getMetaChannels();
            if (TextUtils.isEmpty(metaChannel)) {
                AppLog.warn("COM-ChannelUtil", "");
                channelName = "";
                return "";
            }
            // Entries separated by "|" without any ":" weights get a uniformly random pick.
            if (metaChannel.contains("|") && !metaChannel.contains(":")) {
                AppLog.debug("COM-ChannelUtil", "多渠道。没有比例" + metaChannel);
                String[] channelList = metaChannel.split("\\|");
                // The random index is drawn between 0 and the last position by
                // DimenUtils.randomInt.
                int index = DimenUtils.randomInt(0, channelList.length - 1);
                String channel = channelList[index];
                // Only the first channel in the list is split by a random ad flag of 0 or 1; flag
                // 1 also goes through applyAbTestSuffix. Every other position is saved with flag
                // -1.
                if (index == 0) {
                    int adFlag = DimenUtils.randomInt(0, 1);
                    if (adFlag == 0) {
                        return saveChannel(channel, index, adFlag);
                    } else {
                        return saveChannel(applyAbTestSuffix(channel), index, adFlag);
                    }
                } else {
                    return saveChannel(channel, index, -1);
                }
            } else if (!metaChannel.contains("|") || !metaChannel.contains(":")) {
                AppLog.debug("COM-ChannelUtil", "只有单一渠道：" + metaChannel);
                metaChannel = metaChannel.split(":")[0];
                int adFlag = DimenUtils.randomInt(0, 1);
                if (adFlag == 0) {
                    return saveChannel(metaChannel, -1, adFlag);
                } else {
                    return saveChannel(applyAbTestSuffix(metaChannel), -1, adFlag);
                }
            } else {
                AppLog.debug("COM-ChannelUtil", "多渠道。有比例：" + metaChannel);
                List<ChannelWeight> channelWeightList = new ArrayList<>();
                String[] channelSplit = metaChannel.split("\\|");
                int totalWeight = 0;
                // Local counter for the entry position, separate from the channelIndex field.
                int channelIndex = 0;
                for (String s : channelSplit) {
                    String channel = s.split(":")[0];
                    String weightStr = s.split(":")[1];
                    final int weight = Integer.parseInt(weightStr);
                    totalWeight += weight;
                    ChannelWeight channelWeight = new ChannelWeight(channelIndex, weight, channel);
                    channelWeightList.add(channelWeight);
                    channelIndex++;
                }
                // All weights being zero would make every range divide by zero, so the pick is
                // refused.
                if (totalWeight == 0) {
                    throw new IllegalArgumentException("当前渠道配置有误，请检查渠道比例配置是否都为0");
                }
//                ------------生成比例
                double random = Math.random();
                AppLog.debug("COM-ChannelUtil", "渠道随机数：" + random);
                int indexWeight = 0;
                for (int i = 0; i < channelWeightList.size(); i++) {
                    ChannelWeight item = channelWeightList.get(i);
                    double tempWeight = totalWeight * 1.0;
                    item.setRangeStart(indexWeight / tempWeight);
                    indexWeight += item.getWeight();
                    item.setRangeEnd(indexWeight / tempWeight);
//                    -------------判断比例
                    if (indexWeight > 0 && random >= item.getRangeStart() && random <= item.getRangeEnd()) {
                        AppLog.debug("COM-ChannelUtil", "渠道随机数匹配到的区间：" + item.getRangeStart() + "" + item.getRangeEnd());
                        int nCount = item.getId();
                        AppLog.debug("COM-ChannelUtil", nCount + "");
                        String channel = item.getChannelName();
                        AppLog.debug("COM-ChannelUtil", "渠道随机数匹配到的渠道：" + channel);
                        // As in the unweighted branch, only the entry at position 0 gets a random
                        // ad flag and possibly the A/B suffix.
                        if (nCount == 0) {
                            nCount = DimenUtils.randomInt(0, 1);
                            if (nCount == 0) {
                                return saveChannel(channel, item.getId(), nCount);
                            } else {
                                return saveChannel(applyAbTestSuffix(channel), item.getId(), nCount);
                            }
                        } else {
                            return saveChannel(channel, item.getId(), -1);
                        }
                    }
                }
            }
        } catch (Exception e1) {
            AppLog.debug("COM-ChannelUtil", "渠道读取异常：" + e1.getMessage());
            // Any read or parse failure shows a toast on the UI thread and falls through to the
            // empty result below.
            ToastUtils.getInstance().showToastOnUiThread(appContext, "渠道读取异常:" + e1.getMessage(), true);
        }
        channelName = "";
        return channelName;
    }

    /**
     * 获取渠道AD ID
     */
    public int getChannelAdId() {
        // Outside the install version this always reports -1, which also makes saveChannelIds call
        // getChannel to re-check.
        if (!InstallVersionUtil.isInstallVersion(appContext)) {
            return -1;
        }
        int adChannel = -1;
        try {
            // Same int-then-string fallback as getChannelId, defaulting to -1.
            adChannel = SharedPreferencesUtil.getInstance().getInt(appContext, channelAdIdKey, -1);
        } catch (Exception e) {
            AppLog.error("获取渠道ID出错:" + e.getMessage());
            try {
                adChannel = DateFormatUtil.parseInt(SharedPreferencesUtil.getInstance().getString(appContext, channelAdIdKey, "-1"), -1);
            } catch (Exception e2) {
                AppLog.error("获取渠道ID出错2:" + e2.getMessage());
            }
        }
        return adChannel;
    }

    @Nullable
    private String metaChannels = "";
    private String metaAppChannel = "";
    private String metaPublishLocal = "";
    private String metaFriendChannel = "";


    /**
     * 获取第一个渠道，谷歌渠道或配置要求时加地区后缀
     */
    public String getPrimaryChannel() {
        // Cached after the first success, so a later change to the region or to FeatureConfig does
        // not alter the result.
        if (!TextUtils.isEmpty(metaFriendChannel)) {
            return metaFriendChannel;
        }
        try {
            String metaChannel = getMetaChannels();
            if (metaChannel != null && !metaChannel.isEmpty()) {
                // The first entry is taken with its weight stripped, so "google:3|other:1" gives
                // "google", and then the same region-suffix rule as saveChannel applies.
                String firstChannel = metaChannel.split("\\|")[0];
                if (firstChannel.contains(":")) {
                    firstChannel = firstChannel.substring(0, firstChannel.indexOf(":"));
                }
                boolean isChannelEndWithLocal = FeatureConfig.getBoolean("channelEndWithLocal", false);
                if (firstChannel.contains("google") || isChannelEndWithLocal) {
//                拼接地区后缀
                    metaFriendChannel = firstChannel + "-" + resolveRegionChannel();
                } else {
                    metaFriendChannel = firstChannel;
                }
            } else {
                AppLog.debug("COM-ChannelUtil", "友盟渠道为空");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return metaFriendChannel;
    }

    /**
     * 获取渠道配置
     */
    public String getMetaChannels() {
        // Reads the meta-data entry named by umengChannelKey, which the constructor may have
        // replaced in SDK mode. If the read throws, the previous value is kept.
        if (TextUtils.isEmpty(metaChannels)) {
            try {
                ApplicationInfo appInfo = PackageInfoHelper.getApplicationInfo(ActivityStack.getContext());
                metaChannels = DateFormatUtil.asString(appInfo.metaData.get(umengChannelKey));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return metaChannels;
    }

    /**
     * 获取app渠道
     */
    public String getMetaAppChannel() {
        if (TextUtils.isEmpty(metaAppChannel)) {
            try {
                ApplicationInfo appInfo = PackageInfoHelper.getApplicationInfo(ActivityStack.getContext());
                metaAppChannel = DateFormatUtil.asString(appInfo.metaData.get(appChannelKey));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return metaAppChannel;
    }

    /**
     * 获取渠道地区
     */
    public String getPublishLocal() {
        if (TextUtils.isEmpty(metaPublishLocal)) {
            try {
                ApplicationInfo appInfo = PackageInfoHelper.getApplicationInfo(ActivityStack.getContext());
                // Raw "country:region" list used by detectChannelFromFiles. resolveRegionChannel
                // reads FeatureConfig "PublishLocal" instead of this.
                metaPublishLocal = DateFormatUtil.asString(appInfo.metaData.get("PUBLISH_LOCAL"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return metaPublishLocal;
    }

    public boolean hasMultiChannels() {
        boolean hasMultiChannel = false;
        String mChannels = getMetaChannels();
        if (mChannels != null) {
            // True whenever the manifest list contains "|", whether or not it carries weights.
            hasMultiChannel = mChannels.contains("|");
        }
        return hasMultiChannel;
    }

    public String getChannelSource() {
        // Field, then preferences, then the first manifest channel without any region suffix,
        // which is then persisted.
        if (channelSource == null) {
            channelSource = SharedPreferencesUtil.getInstance().getString(ActivityStack.getContext(), "", null);
            if (channelSource == null) {
                channelSource = ChannelUtil.getInstance().getFirstMetaChannel();
                SharedPreferencesUtil.getInstance().setString(ActivityStack.getContext(), "", channelSource);
            }
        }
        return channelSource;
    }

    public String readChannelGroup() {
        if (groupChannel == null) {
            try {
                ApplicationInfo appInfo = PackageInfoHelper.getApplicationInfo(ActivityStack.getContext());
                groupChannel = DateFormatUtil.asString(appInfo.metaData.get(channelGroupKey));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A missing group becomes "", so the manifest is read at most once per instance after
            // a successful lookup.
            if (groupChannel == null) {
                groupChannel = "";
            }
        }
        return groupChannel;
    }

    public void init(Context context) {
        // Must run before methods that use appContext. It also runs debug marker-file detection,
        // which can fix the test channel, its index and the region for the rest of the process.
        this.appContext = context;
        detectChannelFromFiles(context);
    }

    public boolean isStoreChannel() {
        String primaryChannel = getPrimaryChannel();
        // Exact string comparison against the store constants, done on getPrimaryChannel's result,
        // which may carry a "-region" suffix.
        return Channel.GOOGLE.equals(primaryChannel) || Channel.SAMSUNG.equals(primaryChannel)
                || Channel.AMAZON.equals(primaryChannel);
    }


    private Context appContext;

    public String getRawChannelId() {
        if (rawChannelId == null) {
            // Same -9999 sentinel as getAdjustedChannelId. Either getter fills both fields through
            // saveChannelIds.
            int savedChannelId = SharedPreferencesUtil.getInstance().getInt(ActivityStack.getContext(), "", -9999);
            if (-9999 == savedChannelId) {
                saveChannelIds();
            } else {
                rawChannelId = "" + savedChannelId;
            }
        }
        return rawChannelId;
    }

    /**
     * 获取第一个渠道标识
     */
    public String getFirstMetaChannel() {
        // Like getPrimaryChannel's first-entry parsing, but with no region suffix and no caching;
        // an empty string is returned when the list is missing or parsing fails.
        String firstChannel = "";
        try {
            String metaChannel = getInstance().getMetaChannels();
            if (metaChannel == null || metaChannel.isEmpty()) {
                AppLog.info("渠道标识为空");
            } else {
                firstChannel = metaChannel.split("\\|")[0];
                if (firstChannel.contains(":")) {
                    firstChannel = firstChannel.substring(0, firstChannel.indexOf(":"));
                }
                AppLog.info(firstChannel + "");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return firstChannel;
    }
}
