package com.ralvidor.forever.free.vpn.ad;

import android.app.Activity;

import com.ralvidor.forever.free.vpn.RXModel.RXAdList;

/**
 * The full-screen ad after connecting. Stand-in for the ad network: no ad is ever filled, so show()
 * ends at once the way a closed ad would.
 */
public class JPInterstitialAd {

    public JPInterstitialAd(Activity activity, RXAdList.Ad ad) {
    }

    public void show(Runnable onClosed) {
        onClosed.run();
    }
}
