/*
 * Both constructor arguments are dropped, and show does nothing.
 */
package adnetwork;

import android.content.Context;

/* Stand-in for the ad network's full-screen ad: no ad network here, so an ad is never ready. */
public class InterstitialAd {

    public InterstitialAd(Context context, String adUnitId) {
    }

    /* is an ad loaded and ready to show */
    public boolean isLoaded() {
        return false;
    }

    /* shows the loaded ad */
    public void show() {
    }
}
