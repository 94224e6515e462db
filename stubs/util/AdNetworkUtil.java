/*
 * Stand-in for the ad mediation host's network names (the host is an outside library). A "main"
 * TradPlus network is TradPlus's own demand, reported as the TradPlus platform itself; every
 * other source is a child network, reported under its virtual ids.
 */
package util;

import java.util.HashSet;
import java.util.Set;

public class AdNetworkUtil {
    public static final Set<String> TRADPLUS_MAIN_NETWORK_NAMES = new HashSet<>();

    static {
        TRADPLUS_MAIN_NETWORK_NAMES.add("TradPlus");
        TRADPLUS_MAIN_NETWORK_NAMES.add("Adx");
    }

    public static boolean isTradPlusMainNetworkNames(String name) {
        return name != null && TRADPLUS_MAIN_NETWORK_NAMES.contains(name);
    }
}
