/*
 * Stand-in for the Maticoo SDK's reward info given with a reward (the real SDK is an outside ad service).
 */
package com.zmaticoo.sdk.ads.rewardads;

public class MaticooRewardInfo {
}
