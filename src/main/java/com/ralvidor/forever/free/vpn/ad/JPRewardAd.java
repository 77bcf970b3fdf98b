package com.ralvidor.forever.free.vpn.ad;

import com.ralvidor.forever.free.vpn.RXModel.RXAdList;
import com.ralvidor.forever.free.vpn.RXModel.RXSignList;
import com.ralvidor.forever.free.vpn.base.ADResponseConverter;
import com.ralvidor.forever.free.vpn.ui.WelfareActivity;
import com.ralvidor.forever.free.vpn.util.Tools;
import com.rxjava.rxlife.RxLife;

import okhttp3.MediaType;
import rxhttp.RxHttp;

/**
 * The reward ad of the sign-in. The ad is a stand-in for the ad network: never filled, so show()
 * ends at once the way a closed, rewarded ad would. signIn() is the app's own: it signs the user in
 * for the day on the backend, then refreshes the welfare screen.
 */
public class JPRewardAd {
    private final WelfareActivity activity;

    public JPRewardAd(WelfareActivity activity, RXAdList.Ad ad) {
        this.activity = activity;
    }

    public boolean isValid() {
        return false;
    }

    public void show() {
        signIn();
    }

    public void signIn() {
        String params = Tools.buildAdParams("");
        RxHttp.postBody("http://backend.example/api/sign.php")
                .setConverter(new ADResponseConverter())
                .setBody(params, MediaType.parse(params))
                .asADResponse(RXSignList.class)
                .to(RxLife.to(activity))
                .subscribe(signList -> activity.runOnUiThread(activity::initData),
                        throwable -> activity.runOnUiThread(() -> Tools.showShort(throwable.getMessage())));
    }
}
