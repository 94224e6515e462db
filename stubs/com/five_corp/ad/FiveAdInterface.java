/*
 * Stand-in for the Five ad SDK's ad type (the real SDK is an outside ad service): what a load listener is told about.
 */
package com.five_corp.ad;

public interface FiveAdInterface {
}
