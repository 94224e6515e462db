/*
 * Stand-in for the Mintegral SDK's reward info given with a close (the real SDK is an outside ad service).
 */
package com.mbridge.msdk.out;

public class RewardInfo {
}
