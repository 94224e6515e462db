/*
 * Keeps one shared instance that stores the OptionConfig from the latest register call and logs
 * its SDK version at verbose level.
 */
package apmability;

import apmutil.ApmLogger;

import com.common.apm.option.OptionConfig;

/**
 * 各能力共用的配置登记处：Apm 注册能力前先在这里登记配置。
 */
public class AbilityRegistry {
    private static final AbilityRegistry INSTANCE = new AbilityRegistry();

    private OptionConfig optionConfig;

    public static AbilityRegistry getInstance() {
        return INSTANCE;
    }

    public void register(OptionConfig optionConfig) {
        // A null config is stored first, and then the log call throws NullPointerException.
        this.optionConfig = optionConfig;
        ApmLogger.log("AbilityRegistry", "register, sdk version " + optionConfig.getSDKVersion(), 2);
    }
}
