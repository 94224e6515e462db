/*
 * Reads the manifest meta-data "businessName" once, at class load, into current; a missing key
 * gives an empty name.
 */
package core;

/**
 * 业务信息：名称取清单 meta-data "businessName"，为空时用应用名。
 */
public class BusinessInfo {

    public static final BusinessInfo current = new BusinessInfo(FeatureConfig.getString("businessName", ""));

    public final String name;

    private BusinessInfo(String name) {
        this.name = name;
    }
}
