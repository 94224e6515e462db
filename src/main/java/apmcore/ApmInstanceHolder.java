package apmcore;

import com.common.apm.option.OptionConfig;

/**
 * 一次上报所用的配置。
 */
public class ApmInstanceHolder {
    public final OptionConfig optionConfig;

    private ApmInstanceHolder(OptionConfig optionConfig) {
        this.optionConfig = optionConfig;
    }

    public static ApmInstanceHolder create(OptionConfig optionConfig) {
        return new ApmInstanceHolder(optionConfig);
    }
}
