/*
 * Stand-in for the Mintegral SDK's bid listener (the real SDK is an outside ad service).
 */
package com.mbridge.msdk.mbbid.out;

public interface BidListennning {
    void onFailed(String msg);

    void onSuccessed(BidResponsed bidResponsed);
}
