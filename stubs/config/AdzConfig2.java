/*
 * Stand-in for the ad mediation host's ad-position config (the host is an outside library).
 */
package config;

public class AdzConfig2 {
    public String adzCode;
    public int adzType;
    public String setId;
    public String flowGroupId;
    public String rotaId;
}
