/*
 * Stand-in for the Mintegral SDK's native ad frame (the real SDK is an outside ad service); this stand-in loads none.
 */
package com.mbridge.msdk.out;

public class Frame {
}
