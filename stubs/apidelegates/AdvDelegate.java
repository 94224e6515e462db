/*
 * Stand-in for the ad mediation host's API-ads listener (the host is an outside library): what an
 * API ad tells its adapter.
 */
package apidelegates;

import android.view.View;

public interface AdvDelegate {
    void onRecieveSuccess(View adView, String creativeId, boolean canOnlineInstall);

    void onRecieveFailed(View adView, String error);

    void onCompleted(View view);

    void onSpreadPrepareClosed();

    void onClicked(View view);

    void onClosedAd(View view);

    void onDisplayed(View view);
}
