package com.ralvidor.forever.free.vpn.ad;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ralvidor.forever.free.vpn.RXModel.RXAdList;
import com.ralvidor.forever.free.vpn.base.Constant;

/**
 * Ad units and banners. Stand-in for the ad network, which does not exist here: no ad is ever
 * filled, so the banner container stays empty.
 */
public class ADUtil {

    public static void showBannerAd(Activity activity, FrameLayout container) {
        container.removeAllViews();
    }

    /** The ad unit of the ad list for that position, or null. */
    public static RXAdList.Ad getAd(String position) {
        if (Constant.adList != null && Constant.adList.ads != null) {
            for (RXAdList.Ad ad : Constant.adList.ads) {
                if (position.equals(ad.position)) return ad;
            }
        }
        return null;
    }
}
