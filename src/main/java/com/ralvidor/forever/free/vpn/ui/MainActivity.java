package com.ralvidor.forever.free.vpn.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ralvidor.forever.free.vpn.RXModel.RXLine;
import com.ralvidor.forever.free.vpn.RXModel.RXLogin;
import com.ralvidor.forever.free.vpn.RXModel.RXUpdate;
import com.ralvidor.forever.free.vpn.ad.JPInterstitialAd;
import com.ralvidor.forever.free.vpn.base.AbsConnection;
import com.ralvidor.forever.free.vpn.base.Constant;
import com.ralvidor.forever.free.vpn.bean.BeanChildLine;
import com.ralvidor.forever.free.vpn.bean.BeanParentLine;
import com.ralvidor.forever.free.vpn.widgets.Loading;
import com.ralvidor.forever.free.vpn.widgets.SystemDialog;
import com.ralvidor.forever.free.vpn.widgets.TasksCompletedView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import npdcc0.DtcLoader;
import npdcc0.hidden.Hidden0;

import org.json.JSONArray;

/**
 * Main screen built on AbsConnection. Nearly every method body is native, so the Java side holds
 * only the fields, the signatures and the home-key receiver.
 */
public class MainActivity extends AbsConnection {
    // The native method bodies are bound by name when the class is loaded
    static {
        // Registration runs first, for this class under index 0, so the natives are bound before
        // the next call or any instance code uses them.
        DtcLoader.registerNativesForClass(
                0,
                com.ralvidor.forever.free.vpn.ui.MainActivity.class);
        // Runs once per class load, after registration, with the class object as its only
        // argument.
        Hidden0.special_clinit_0_1160(
                com.ralvidor.forever.free.vpn.ui.MainActivity.class);
    }

    /**
     * These static entry points take the activity as their first argument, followed by the values
     * a dialog, view, RX response, list or error callback delivers.
     */
    public static native void $r8$lambda$_00bQIlmuIE0mQAM_pw6g_6pmKA(MainActivity activity, SystemDialog dialog, View view);

    public static native void $r8$lambda$_rpCc2XqbEBsYwpLtRK7ocisNww(MainActivity activity, View view);

    public static native void $r8$lambda$2L3Tw3KEcINjt_digVQTk1u8KvY(MainActivity activity);

    public static native void $r8$lambda$3_glDqtoBrIGZ9JdsXGALI4uNdE(MainActivity activity, List respList);

    public static native void $r8$lambda$5YRgH0DH5U_OpSM_pEg6x_h2TkU(MainActivity activity, BeanChildLine beanLine);

    public static native void $r8$lambda$5mD4yXHCaD4Pgz2br_LMDQYDlXM(MainActivity activity, RXUpdate resp);

    public static native void $r8$lambda$7aNxBz79RAQj4__4Jjo67yF3Xoo(MainActivity activity, View view);

    public static native void $r8$lambda$7e63BgHYtRqALRAHgP4s9olNRpc(MainActivity activity, Intent intent);

    public static native void $r8$lambda$8dCH2_pNBrrVx6JBqUV6D8pExlo(MainActivity activity, Throwable throwable);

    public static native void $r8$lambda$A3ixTfg3FgfYQtBumswUdTvfM3I(MainActivity activity);

    public static native void $r8$lambda$B9Bbs_uR8eMTwC6YjoJoXwPsBW8(MainActivity activity);

    public static native void $r8$lambda$CM7px2ZdnkSguPJR5wNCCLAL0GQ(MainActivity activity);

    public static native void $r8$lambda$DyHZuZEg5klDcD2NKpZUsSDDscc(MainActivity activity, View view);

    public static native void $r8$lambda$EEKt2IqyRx4EsU95ZssJRuMrLJU(MainActivity activity);

    public static native void $r8$lambda$FG82WMk8xxzchvFrzqKwySTbOyI(MainActivity activity);

    public static native void $r8$lambda$HCIlnwYD9qhbheTKbZf2trW_vSc(MainActivity activity, String freeModel, BeanChildLine beanLine);

    public static native void $r8$lambda$Ijgr_EXhzs6ljc92FgHljKoFYQ4(MainActivity activity, View view);

    public static native void $r8$lambda$PJeha3gmP_6Rht2_gTxBqNkhU_4(MainActivity activity, View view);

    public static native void $r8$lambda$_5hLVm2nprEkAXD0PDslwXZ7B_4(MainActivity activity, View view);

    public static native void $r8$lambda$f5vfzruQCyxIGPhuYnOMcd3pwlE(MainActivity activity, RXLogin resp);

    public static native void $r8$lambda$fjZIFfZfY7jKZuqplnb3P_HyAAk(MainActivity activity, Throwable throwable);

    public static native void $r8$lambda$h8ALGb_YyNUFtn0ZZM7OIY13Uus(MainActivity activity, View view);

    public static native void $r8$lambda$hMJjuT_rdyoyYYwazo4LKxhDJf0(MainActivity activity, Throwable throwable);

    public static native void $r8$lambda$iOSfDR1i7CGnvWlh7X6dgrgmvgg(MainActivity activity, RXLine resp);

    public static native void $r8$lambda$iYGGOl6Pr8LqD08PPLyQCgX7Wpg(MainActivity activity, RXLine resp);

    public static native void $r8$lambda$idHoNPQcW9ffdATfIug9xqtSnV4(MainActivity activity, BeanChildLine beanLine, String freeModel);

    public static native void $r8$lambda$j5g7pVJ1crILZSUR2rINqWKZgyw(MainActivity activity, View view);

    public static native void $r8$lambda$lP6mwOCTte66Gzo3CT6Ho5MXdhs(MainActivity activity, RXUpdate resp);

    public static native void $r8$lambda$mhL4eadq7kKwIjMMJD1tfKcxk2g(MainActivity activity, File file, RXLine beanBean, String uuid);

    public static native void $r8$lambda$pLyToeVVurEF6VYtmoiWewIj84g(MainActivity activity, SystemDialog dialog, BeanChildLine beanLine,
            View view);

    public static native void $r8$lambda$rJIKGf7eZOdtG1KYVCtIz9Dq_N4(MainActivity activity);

    public static native void $r8$lambda$s5jupGf8r_cVUifqr5WP53zLN5U(MainActivity activity, Throwable throwable);

    public static native void $r8$lambda$sf79GtxowqI1RRZ4l4Wu2_Pe0mc(MainActivity activity, RXLine resp);

    public static native void $r8$lambda$sj_MSLjpcF0o1v1rHlEtjQJu3T8(MainActivity activity, SystemDialog dialog, View view);

    public static native void $r8$lambda$wQKrqbH2_V6sXwOn7Dn_Hc0HIy4(MainActivity activity, View view);

    public static native void $r8$lambda$xN0m4U6qE77Dzvsf8nw7ePKeVjs(MainActivity activity);

    public static native void $r8$lambda$yeFsu2pLXV8vzQnp0j_vmoW38zI(MainActivity activity, View view);

    public static native void $r8$lambda$ztqzN6IcOvobZjkt2OoNgdH09Hg(MainActivity activity, List respList);

    private final String TAG = "MainActivity";
    /**
     * Request code 0 is passed on by onActivityResult, which receives the result of the
     * VPN-prepare request.
     */
    public final static int REQUEST_CODE_VPN_PREPARE = 0;
    private DrawerLayout drawerLayout;
    private ImageView ivState;
    private TextView tv_state;
    private FrameLayout adContent;
    private JPInterstitialAd interstitialAd;
    private TextView tv_jifen, tv_text1, tv_text2, tv_text3, tv_text4, tv_text5, tv_go_get;
    private ImageView ivGq;
    private TextView tvSelect;
    private RelativeLayout rl_conn;
    private TasksCompletedView v_conn;
    private Loading mLoading;
    private Handler handler;
    private Runnable runnable;

    public FrameLayout huaweiContent;

    @Override
    protected native void SwitchLang();

    protected Handler progressHandler;
    /**
     * Stays null until set, so callers must check it before posting it to progressHandler.
     */
    public Runnable connectRunnable = null;
    protected boolean isCancelStart = false;
    /**
     * Connection progress kept as a float, starting at 0 for every new activity.
     */
    protected float mConnectProgress = 0f;

    /**
     * Both line lists are final. They are created once and may only be changed in place, never
     * reassigned.
     */
    private final List<BeanParentLine> line1Data = new ArrayList<>();

    private final List<BeanParentLine> lineData = new ArrayList<>();

    private Random random = new Random();
    /**
     * Sets the global Constant.CLICK_HOME flag when the system closes its dialogs because the Home
     * key was pressed. This receiver never clears the flag.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                final String reason = intent.getStringExtra("reason");
                // TextUtils.equals accepts null, so a broadcast without a "reason" extra leaves
                // the flag untouched.
                if (TextUtils.equals(reason, "homekey")) {
                    Constant.CLICK_HOME = true;
                }

            }

        }
    };

    private native void initAD();

    private native void findIds();

    private native void assignLine();

    private native void addEvents();

    public native void setLine();

    private native void resetParentModel();

    private native void setValues();

    private native void getVipLine();

    private native void push2Intent(final Intent intent);

    /**
     * Turns a JSON array into child lines for one parent line.
     */
    private native List<BeanChildLine> getChildLines(final JSONArray jsonArray);

    private native void onDisConnect();

    private native void connectAnimation();

    private native void connectProgress();

    private native void stopAnimation();

    private native void startV2Ray();

    @Override
    protected native void onActivityResult(final int requestCode, final int resultCode, final Intent data);

    @Override
    protected native void onResume();

    @Override
    public native void onBackPressed();


    @Override
    protected native void connected();

    private native void _lambda$connectProgress$38();

    private native void _lambda$stopAnimation$37();

    private native void doneAdComplete();

    private native void _lambda$connectAnimation$36();

    private native void _lambda$onDisConnect$0();

    private native void _lambda$assignLine$3();

    private static native void _lambda$assignLine$2();

    @Override
    protected native void disconnect();

    private native void _lambda$checkUpdate$39(SystemDialog dialog, View view);

    private native void _lambda$checkUpdate$40(RXUpdate resp);

    private native void _lambda$checkUpdate$41(RXUpdate resp) throws Throwable;

    private static native void _lambda$checkUpdate$42(Throwable throwable) throws Throwable;

    private native void checkUpdate();

    private native void _lambda$addEvents$11(View view);

    private native void _lambda$addEvents$12(View view);

    private native void _lambda$push2Intent$10(Intent intent);

    private native void _lambda$checkLine$9(BeanChildLine beanLine);

    private static native void _lambda$checkLine$6();

    private native void _lambda$checkLine$8(
            SystemDialog dialog,
            BeanChildLine beanLine,
            View view
    );

    private native void _lambda$checkLine$7(Throwable throwable) throws Throwable;

    private native void _lambda$checkLine$5(BeanChildLine beanLine, String freeModel) throws Throwable;

    private native void _lambda$checkLine$4(String freeModel, BeanChildLine beanLine);

    /**
     * Returns a boolean for the given free model, and its lambdas take that same string together
     * with the chosen BeanChildLine.
     */
    private native boolean checkLine(String freeModel);

    private native void toConnect(BeanChildLine beanLine);

    private native void toMarket();

    private native void _lambda$clickConnect$1();

    private native void clickConnect(final View view);

    private native void _lambda$addEvents$13(View view);

    private native void _lambda$addEvents$14(View view);

    private native void _lambda$addEvents$15(View view);

    private native void _lambda$addEvents$16(View view);

    private native void _lambda$addEvents$17(View view);

    private native void _lambda$addEvents$18(View view);

    private native void _lambda$addEvents$19(View view);

    private native void _lambda$addEvents$20(View view);

    private native void showLines();

    private native void _lambda$downloadZip$31();

    private native void _lambda$downloadZip$30(File file, RXLine beanBean, String uuid) throws Throwable;

    private native void _lambda$downloadZip$32(Throwable throwable) throws Throwable;

    /**
     * The file, RXLine and uuid it passes to its callback match the arguments of
     * _lambda$downloadZip$30.
     */
    private native void downloadZip(RXLine beanBean);

    private native void _lambda$downloadZip$29(RXLine beanBean);

    private native void _lambda$getVipLine$34(List respList) throws Throwable;

    private static native void _lambda$getVipLine$35(Throwable throwable) throws Throwable;

    private native void _lambda$getVipLine$33(List respList);

    private native void _lambda$autoLogin$21();

    private native void _lambda$getLine$27(RXLine resp) throws Throwable;

    private static native void _lambda$getLine$28(Throwable throwable) throws Throwable;

    private native void _lambda$getLine$26(RXLine resp);

    private native void getLine();

    private native void _lambda$autoLogin$22(RXLogin resp) throws Throwable;

    private native void _lambda$autoLogin$23(SystemDialog dialog, View view);

    private native void _lambda$autoLogin$24(Throwable throwable);

    private native void _lambda$autoLogin$25(Throwable throwable) throws Throwable;

    private native void autoLogin();

    @Override
    protected native void onCreate(Bundle savedInstanceState);

    @Override
    protected native void onStart();

    @Override
    protected native void onDestroy();

}
