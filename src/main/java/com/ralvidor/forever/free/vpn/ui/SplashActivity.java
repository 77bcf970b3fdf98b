/*
 * Runs the launch screen: a countdown label runs while the endpoint table is fetched from
 * R.string.api_url into AppLoader.api. Once that table is stored, the ad list request (into
 * Constant.adList) and the language request both start. The language zip is downloaded and
 * unpacked only when its md5 differs from the stored one or config.txt is missing. toHome then
 * opens the consent screen or the main screen. Only the language path leads to toHome; the ad list
 * result does not gate it. A failed endpoint request shows a toast, and a failed language request
 * or download is only logged, so the splash remains.
 */
package com.ralvidor.forever.free.vpn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.ralvidor.forever.free.vpn.AppLoader;
import com.ralvidor.forever.free.vpn.R;
import com.ralvidor.forever.free.vpn.RXModel.RXAdList;
import com.ralvidor.forever.free.vpn.RXModel.RXApi;
import com.ralvidor.forever.free.vpn.RXModel.RXLanguage;
import com.ralvidor.forever.free.vpn.base.BaseActivity;
import com.ralvidor.forever.free.vpn.base.Constant;
import com.ralvidor.forever.free.vpn.util.LanguageUtil;
import com.ralvidor.forever.free.vpn.util.SPUtil;
import com.ralvidor.forever.free.vpn.util.Tools;
import com.rxjava.rxlife.RxLife;

import java.io.File;

import npdcc0.DtcLoader;
import npdcc0.hidden.Hidden0;
import okhttp3.MediaType;
import rxhttp.RxHttp;

public class SplashActivity extends BaseActivity {
    // The protector's registration of the former native bodies; its stand-in registers nothing
    static {
        DtcLoader.registerNativesForClass(
                1,
                com.ralvidor.forever.free.vpn.ui.SplashActivity.class);
        Hidden0.special_clinit_1_190(
                com.ralvidor.forever.free.vpn.ui.SplashActivity.class);
    }

    public static native void $r8$lambda$DCezFWDFlmLwZmetfoDISvpvijk(SplashActivity activity, RXLanguage rootBean);

    public static native void $r8$lambda$Ho1tVMQSKJX36Eo50DMOpGrJyaQ(SplashActivity activity, RXApi rootBean);

    public static native void $r8$lambda$bHgTqepZ3AnuEMsif1ksV4c__QE(SplashActivity activity, File file, String fileUUID);

    private TextView tv_delay_time;
    /**
     * Seconds still to show; the countdown only updates the label and does not trigger navigation.
     */
    private long secondsRemaining;

    @Override
    protected void SwitchLang() {
    }

    /**
     * Needs AppLoader.api, which _lambda$getApi$0 sets just before calling this.
     */
    private void loadLanguage() {
        String params = Tools.buildParams(null);
        RxHttp.postBody(AppLoader.api.language.url)
                .setBody(params, MediaType.parse(params))
                .asResponse(RXLanguage.class)
                .to(RxLife.to(this))
                .subscribe(this::_lambda$loadLanguage$4, SplashActivity::_lambda$loadLanguage$5);
    }

    private void showAdList() {
        String params = Tools.buildParams(null);
        RxHttp.postBody(AppLoader.api.adlist.url)
                .setBody(params, MediaType.parse(params))
                .asResponse(RXAdList.class)
                .to(RxLife.to(this))
                .subscribe(SplashActivity::_lambda$showAdList$2, SplashActivity::_lambda$showAdList$3);
    }

    private void downloadZip(RXLanguage.Info info) {
        // The pack is current when its md5 is the one stored after the last unzip.
        if (info.lang_zip_md5.equals(SPUtil.getString("key.lang_md5", ""))
                && new File(LanguageUtil.languageDir(), "config.txt").exists()) {
            runOnUiThread(this::toHome);
            return;
        }
        // Each download overwrites the same files/language.zip.
        File file = new File(getFilesDir(), "language.zip");
        RxHttp.get(info.lang_zip_url)
                .asDownload(file.getPath())
                .to(RxLife.to(this))
                .subscribe(path -> _lambda$downloadZip$6(file, info.lang_zip_md5), SplashActivity::_lambda$downloadZip$7);
    }

    private void _lambda$downloadZip$6(File file, String fileUUID) throws Throwable {
        // The md5 is written only after the unzip, so an interrupted unzip leads to a fresh
        // download on the next launch.
        Tools.unzip(file, LanguageUtil.languageDir());
        SPUtil.putString("key.lang_md5", fileUUID);
        runOnUiThread(this::toHome);
    }

    private static void _lambda$downloadZip$7(Throwable throwable) throws Throwable {
        Log.e("SplashActivity", "language pack download failed: " + throwable);
    }

    private void getApi() {
        String params = Tools.buildParams(null);
        RxHttp.postBody(getString(R.string.api_url))
                .setBody(params, MediaType.parse(params))
                .asResponse(RXApi.class)
                .to(RxLife.to(this))
                .subscribe(this::_lambda$getApi$0, SplashActivity::_lambda$getApi$1);
    }

    private void _lambda$getApi$0(RXApi rootBean) throws Throwable {
        AppLoader.api = rootBean;
        loadLanguage();
        showAdList();
    }

    private static void _lambda$getApi$1(Throwable throwable) throws Throwable {
        AppLoader.applicationHandler.post(() -> Tools.showShort("Network error: " + throwable.getMessage()));
    }

    private void _lambda$loadLanguage$4(RXLanguage rootBean) throws Throwable {
        downloadZip(rootBean.lang_zip_info);
    }

    private static void _lambda$loadLanguage$5(Throwable throwable) throws Throwable {
        Log.e("SplashActivity", "language request failed: " + throwable);
    }

    private static void _lambda$showAdList$2(RXAdList rootBean) throws Throwable {
        Constant.adList = rootBean;
    }

    private static void _lambda$showAdList$3(Throwable throwable) throws Throwable {
        Log.e("SplashActivity", "ad list request failed: " + throwable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        tv_delay_time = findViewById(R.id.tv_delay_time);
        secondsRemaining = 3;
        tv_delay_time.post(new Runnable() {
            @Override
            public void run() {
                tv_delay_time.setText(secondsRemaining + "s");
                // The post-decrement shows 3s, 2s, 1s and 0s; at 0 the test 0 > 0 fails and the
                // loop stops.
                if (secondsRemaining-- > 0) {
                    tv_delay_time.postDelayed(this, 1000);
                }
            }
        });
        getApi();
    }

    /**
     * Once the API and the language pack are there: the consent screen until it is accepted, else
     * the main screen.
     */
    private void toHome() {
        // Once the activity is finishing, it opens nothing.
        if (isFinishing()) {
            return;
        }
        // Only a stored value of exactly 1 counts as accepted; the default 0 leads to the consent
        // screen.
        boolean accepted = SPUtil.getInt("key.has_accept_continue", 0) == 1;
        startActivity(new Intent(this, accepted ? MainActivity.class : AgreeActivity.class));
        finish();
    }


}
