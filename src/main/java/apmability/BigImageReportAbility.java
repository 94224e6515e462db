/*
 * Keeps one shared instance whose register call stores the given OptionConfig, replacing any
 * earlier one, and logs at verbose level.
 */
package apmability;

import apmutil.ApmLogger;

import com.common.apm.option.OptionConfig;

/**
 * 大图上报能力：开关打开时由 Apm 注册。
 */
public class BigImageReportAbility {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final BigImageReportAbility INSTANCE = new BigImageReportAbility();

    private OptionConfig optionConfig;

    public static BigImageReportAbility getInstance() {
        return INSTANCE;
    }

    public void register(OptionConfig optionConfig) {
        this.optionConfig = optionConfig;
        ApmLogger.log("BigImageReportAbility", "register", 2);
    }
}
