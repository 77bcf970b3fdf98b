package com.ralvidor.forever.free.vpn.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.ralvidor.forever.free.vpn.RXModel.RXAdList;
import com.ralvidor.forever.free.vpn.RXModel.RXApi;
import com.ralvidor.forever.free.vpn.RXModel.RXLanguage;
import com.ralvidor.forever.free.vpn.base.BaseActivity;

import java.io.File;

import npdcc0.DtcLoader;
import npdcc0.hidden.Hidden0;

/**
 * Start-up screen. It fetches the API, language and ad-list data and then moves on through toHome.
 */
public class SplashActivity extends BaseActivity {
    // The native method bodies are bound by name when the class is loaded
    static {
        // Uses registration index 1, separate from MainActivity's index 0.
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
     * A long count of seconds, shown through tv_delay_time.
     */
    private long secondsRemaining;

    @Override
    protected native void SwitchLang();

    private native void loadLanguage();

    private native void showAdList();

    /**
     * Takes one RXLanguage.Info entry, and its callback receives the downloaded file together with
     * its UUID.
     */
    private native void downloadZip(RXLanguage.Info info);

    private native void _lambda$downloadZip$6(File file, String fileUUID) throws Throwable;

    private static native void _lambda$downloadZip$7(Throwable throwable) throws Throwable;

    private native void getApi();

    private native void _lambda$getApi$0(RXApi rootBean) throws Throwable;

    private static native void _lambda$getApi$1(Throwable throwable) throws Throwable;

    private native void _lambda$loadLanguage$4(RXLanguage rootBean) throws Throwable;

    private static native void _lambda$loadLanguage$5(Throwable throwable) throws Throwable;

    private static native void _lambda$showAdList$2(RXAdList rootBean) throws Throwable;

    private static native void _lambda$showAdList$3(Throwable throwable) throws Throwable;

    @Override
    protected native void onCreate(Bundle savedInstanceState);

    private native void toHome();


}
