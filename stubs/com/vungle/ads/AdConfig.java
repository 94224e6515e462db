/*
 * Stand-in for the Vungle SDK's ad options (the real SDK is an outside ad service); none are set here.
 */
package com.vungle.ads;

public class AdConfig {
}
