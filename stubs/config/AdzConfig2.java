/*
 * Stand-in for the ad mediation host's ad-position config (the host is an outside library). It
 * extends AdPlatConfig because adapters read the position's banner type and close button from
 * adzConfig, as fields it has from that type.
 */
package config;

import java.util.HashMap;
import java.util.Map;

public class AdzConfig2 extends AdPlatConfig {
    public String adzCode;
    public int adzType;
    public String setId;
    public String flowGroupId;
    public String rotaId;
    /** the position's custom params from the online config (e.g. s2s_return_floor_price) */
    public Map<String, String> customParams = new HashMap<>();
}
