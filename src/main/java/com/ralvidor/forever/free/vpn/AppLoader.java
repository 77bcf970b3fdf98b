package com.ralvidor.forever.free.vpn;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralvidor.forever.free.vpn.RXModel.RXApi;
import com.ralvidor.forever.free.vpn.base.ResponseConverter;

import rxhttp.RxHttpPlugins;

/**
 * The application: the context and main-thread handler for the whole app, the API addresses once
 * SplashActivity has them, and the converter every request decrypts its answer with.
 */
public class AppLoader extends Application {
    public static Context applicationContext;
    public static Handler applicationHandler;
    public static RXApi api;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
        applicationHandler = new Handler(Looper.getMainLooper());
        RxHttpPlugins.setConverter(new ResponseConverter());
    }
}
