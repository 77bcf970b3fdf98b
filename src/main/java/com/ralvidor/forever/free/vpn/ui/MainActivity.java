/*
 * Runs the main VPN screen. On create it binds the views, shows banner ads, logs in and checks for
 * an update. A successful login fetches the line metadata. That leads to the line zip being
 * downloaded and unpacked, but only when its md5 has changed. The regions are then parsed into
 * lineData, and the user-line list marks VIP lines and picks the default group through
 * resetParentModel. A tap on the connect ring either stops a running or pending connection, or
 * gates a random line of Constant.selectLine through checkLine, obtains VPN permission and hands a
 * vmess config to bgService. The state shared across these steps is Constant.selectLine,
 * isConnect, connectRunnable (non-null while connecting) and isCancelStart.
 */
package com.ralvidor.forever.free.vpn.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.ralvidor.forever.free.vpn.AIDLProfile;
import com.ralvidor.forever.free.vpn.AppLoader;
import com.ralvidor.forever.free.vpn.R;
import com.ralvidor.forever.free.vpn.RXModel.RXLine;
import com.ralvidor.forever.free.vpn.RXModel.RXLogin;
import com.ralvidor.forever.free.vpn.RXModel.RXUpdate;
import com.ralvidor.forever.free.vpn.RXModel.RXUserLine;
import com.ralvidor.forever.free.vpn.ad.ADUtil;
import com.ralvidor.forever.free.vpn.ad.JPInterstitialAd;
import com.ralvidor.forever.free.vpn.base.ADResponseConverter;
import com.ralvidor.forever.free.vpn.base.AbsConnection;
import com.ralvidor.forever.free.vpn.base.Constant;
import com.ralvidor.forever.free.vpn.bean.BeanChildLine;
import com.ralvidor.forever.free.vpn.bean.BeanParentLine;
import com.ralvidor.forever.free.vpn.util.LanguageUtil;
import com.ralvidor.forever.free.vpn.util.SPUtil;
import com.ralvidor.forever.free.vpn.util.Tools;
import com.ralvidor.forever.free.vpn.widgets.Loading;
import com.ralvidor.forever.free.vpn.widgets.SystemDialog;
import com.ralvidor.forever.free.vpn.widgets.TasksCompletedView;
import com.rxjava.rxlife.RxLife;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import npdcc0.DtcLoader;
import npdcc0.hidden.Hidden0;
import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rxhttp.RxHttp;

/**
 * Main screen built on AbsConnection: login, the line list and the default line, connecting through
 * JPService, the drawer and the update check.
 */
public class MainActivity extends AbsConnection {
    // The protector's registration of the former native bodies; its stand-in registers nothing
    static {
        DtcLoader.registerNativesForClass(
                0,
                com.ralvidor.forever.free.vpn.ui.MainActivity.class);
        Hidden0.special_clinit_0_1160(
                com.ralvidor.forever.free.vpn.ui.MainActivity.class);
    }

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
     * One code serves both the real permission request and the direct onActivityResult call that
     * toConnect makes when permission is already held.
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
    /**
     * handler runs the rotation loop; runnable keeps the current loop step so stopAnimation can
     * remove exactly that callback.
     */
    private Handler handler;
    private Runnable runnable;

    public FrameLayout huaweiContent;

    /**
     * A language switch only needs the localized labels redrawn, which setValues does in full.
     */
    @Override
    protected void SwitchLang() {
        setValues();
    }

    /**
     * A second main-looper handler for the progress ring, so removing the ring's callbacks leaves
     * the rotation loop alone and vice versa.
     */
    protected Handler progressHandler;
    /**
     * Non-null exactly while a connect is in progress: connectProgress sets it, stopAnimation
     * clears it, and clickConnect reads it as the connecting state.
     */
    public Runnable connectRunnable = null;
    /**
     * Set when the user taps during connecting, so a later connected() stops the tunnel instead of
     * showing it as up.
     */
    protected boolean isCancelStart = false;
    /**
     * Climbs from 0 to at most 90 while connecting; only connected() takes the ring to 100.
     */
    protected float mConnectProgress = 0f;

    /**
     * Regions holding at least one line named by the user-line list, each added once; assignLine
     * never picks from these.
     */
    private final List<BeanParentLine> line1Data = new ArrayList<>();

    /**
     * Every region parsed from the line file, rebuilt from scratch by each showLines call.
     */
    private final List<BeanParentLine> lineData = new ArrayList<>();

    /**
     * Used both to pick the default group and to pick a line inside the chosen group.
     */
    private Random random = new Random();
    /**
     * The line that toConnect was given, for startV2Ray.
     */
    private BeanChildLine connectLine;
    /**
     * Only an ACTION_CLOSE_SYSTEM_DIALOGS broadcast with reason "homekey" sets
     * Constant.CLICK_HOME; nothing in this class resets it.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                final String reason = intent.getStringExtra("reason");
                if (TextUtils.equals(reason, "homekey")) {
                    Constant.CLICK_HOME = true;
                }

            }

        }
    };

    /**
     * Needs findIds first, since both ad containers are fields it fills. The interstitial keyed
     * "connect" is the one connected() shows before the connected state appears.
     */
    private void initAD() {
        ADUtil.showBannerAd(this, adContent);
        if (Constant.isHuawei) {
            ADUtil.showBannerAd(this, huaweiContent);
        }
        interstitialAd = new JPInterstitialAd(this, ADUtil.getAd("connect"));
    }

    /**
     * Must run before setValues, addEvents and initAD, which all dereference these fields. Loading
     * is non-cancelable so it stays up for the whole login, and both handlers use the main looper
     * so their runnables may touch views.
     */
    private void findIds() {
        drawerLayout = findViewById(R.id.drawer_layout);
        ivState = findViewById(R.id.iv_state);
        tv_state = findViewById(R.id.tv_state);
        adContent = findViewById(R.id.ad_content);
        huaweiContent = findViewById(R.id.huawei_content);
        tv_jifen = findViewById(R.id.tv_jifen);
        tv_text1 = findViewById(R.id.tv_text1);
        tv_text2 = findViewById(R.id.tv_text2);
        tv_text3 = findViewById(R.id.tv_text3);
        tv_text4 = findViewById(R.id.tv_text4);
        tv_text5 = findViewById(R.id.tv_text5);
        tv_go_get = findViewById(R.id.tv_go_get);
        ivGq = findViewById(R.id.iv_gq);
        tvSelect = findViewById(R.id.tv_select);
        rl_conn = findViewById(R.id.rl_conn);
        v_conn = findViewById(R.id.v_conn);
        mLoading = new Loading(this);
        mLoading.setCancelable(false);
        mLoading.setTitle("Loading");
        handler = new Handler(Looper.getMainLooper());
        progressHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * No group chosen yet: a random free group (one that the user-line list does not name).
     */
    private void assignLine() {
        // Example: lineData [A, B, C] and line1Data [B] give free [A, C], and nextInt(2) picks one
        // of them. line1Data holds the same instances as lineData, so removeAll matches them.
        List<BeanParentLine> free = new ArrayList<>(lineData);
        free.removeAll(line1Data);
        // When every region has a VIP line, free is empty and selectLine stays null, so setLine
        // leaves the label unchanged.
        if (!free.isEmpty()) {
            Constant.selectLine = free.get(random.nextInt(free.size()));
        }
    }

    /**
     * Each clickable view maps to one handler: the connect ring, the line picker, the welfare
     * entry, drawer open and close, and the five drawer items.
     */
    private void addEvents() {
        rl_conn.setOnClickListener(this::_lambda$addEvents$11);
        findViewById(R.id.rl_line).setOnClickListener(this::_lambda$addEvents$12);
        tv_go_get.setOnClickListener(this::_lambda$addEvents$13);
        findViewById(R.id.tv_menu).setOnClickListener(this::_lambda$addEvents$14);
        findViewById(R.id.tv_close).setOnClickListener(this::_lambda$addEvents$15);
        tv_text1.setOnClickListener(this::_lambda$addEvents$16);
        tv_text2.setOnClickListener(this::_lambda$addEvents$17);
        tv_text3.setOnClickListener(this::_lambda$addEvents$18);
        tv_text4.setOnClickListener(this::_lambda$addEvents$19);
        tv_text5.setOnClickListener(this::_lambda$addEvents$20);
    }

    /**
     * The flag is loaded from assets/guoqi/<icon>.png. The name and icon are persisted so that
     * resetParentModel can restore the choice in a later session.
     */
    public void setLine() {
        if (Constant.selectLine == null) {
            return;
        }
        tvSelect.setText(Constant.selectLine.getArrName());
        Glide.with(this).load("file:///android_asset/guoqi/" + Constant.selectLine.getIcon() + ".png").into(ivGq);
        SPUtil.putString("key.line_name", Constant.selectLine.getArrName());
        SPUtil.putString("key.line_icon", Constant.selectLine.getIcon());
    }

    /**
     * Finds the chosen group (else the saved one) in the new line list, or assigns one.
     */
    private void resetParentModel() {
        // The saved name is used only when nothing is selected in memory, as after a fresh start.
        String name = Constant.selectLine != null ? Constant.selectLine.getArrName() : SPUtil.getString("key.line_name", "");
        // Cleared first so the selection always points at an instance from the new lineData rather
        // than a stale object from the old list.
        Constant.selectLine = null;
        // There is no break, so with duplicate region names the last match wins.
        for (BeanParentLine parentLine : lineData) {
            if (parentLine.getArrName().equals(name)) {
                Constant.selectLine = parentLine;
            }
        }
        if (Constant.selectLine == null) {
            assignLine();
        }
        setLine();
    }

    private void setValues() {
        // The state label follows isConnect, so a language switch while connected keeps showing
        // the connected text.
        tv_state.setText(LanguageUtil.getString(isConnect ? "a32" : "a30"));
        tv_go_get.setText(LanguageUtil.getString("a33"));
        tv_jifen.setText(LanguageUtil.getString("a2"));
        tv_text1.setText(LanguageUtil.getString("a34"));
        tv_text2.setText(LanguageUtil.getString("a35"));
        tv_text3.setText(LanguageUtil.getString("a36"));
        tv_text4.setText(LanguageUtil.getString("a37"));
        tv_text5.setText(LanguageUtil.getString("a38"));
    }

    /**
     * The response is handed to the UI thread by _lambda$getVipLine$34. A failure is only logged,
     * so resetParentModel does not run and the selected group stays as it was.
     */
    private void getVipLine() {
        String params = Tools.buildAdParams("");
        RxHttp.postBody("https://api.other-host.example/api/getuserline.php")
                .setConverter(new ADResponseConverter())
                .setBody(params, MediaType.parse(params))
                .asADResponseList(RXUserLine.class)
                .to(RxLife.to(this))
                .subscribe(this::_lambda$getVipLine$34, MainActivity::_lambda$getVipLine$35);
    }

    /**
     * A push that carries a "url" extra opens that page.
     */
    private void push2Intent(final Intent intent) {
        if (intent != null && intent.getStringExtra("url") != null) {
            AppLoader.applicationHandler.post(() -> _lambda$push2Intent$10(intent));
        }
    }

    /**
     * Every field is read as a string, and the port is converted with Integer.parseInt. A
     * JSONException ends the loop and returns the lines parsed before it.
     */
    private List<BeanChildLine> getChildLines(final JSONArray jsonArray) {
        List<BeanChildLine> lines = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                BeanChildLine line = new BeanChildLine();
                line.setParentId(json.getString("line_group_region_id"));
                line.setLineIp(json.getString("line_group_ip"));
                line.setLinePort(Integer.parseInt(json.getString("line_group_port")));
                line.setLineName(json.getString("line_group_name"));
                line.setLineId(json.getString("line_group_id"));
                lines.add(line);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lines;
    }

    /**
     * A failure stopping the service is printed and ignored, so the UI reset that follows always
     * runs, posted through AppLoader.applicationHandler.
     */
    private void onDisConnect() {
        try {
            bgService.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLoader.applicationHandler.post(this::_lambda$onDisConnect$0);
    }

    /**
     * Starts a loop that turns the state icon by 30 degrees every 100 ms. The runnable is stored
     * so that stopAnimation can cancel it.
     */
    private void connectAnimation() {
        ivState.setImageResource(R.mipmap.ic_state_connecting);
        tv_state.setText(LanguageUtil.getString("a31"));
        runnable = this::_lambda$connectAnimation$36;
        handler.post(runnable);
    }

    /**
     * Reaching the cap takes 90 steps of 50 ms, about 4.5 s; after that the ring holds at 90 until
     * stopAnimation removes the loop.
     */
    private void connectProgress() {
        mConnectProgress = 0f;
        connectRunnable = this::_lambda$connectProgress$38;
        progressHandler.post(connectRunnable);
    }

    /**
     * Stops both the rotation loop and the progress loop on the UI thread, and resets the icon's
     * rotation.
     */
    private void stopAnimation() {
        runOnUiThread(this::_lambda$stopAnimation$37);
    }

    /**
     * The core's config: one outbound to the chosen line, with this device's user id.
     */
    private void startV2Ray() {
        // Requires connectLine, which toConnect sets. The result has the form
        // {"outbounds":[{"protocol":"vmess","settings":{"vnext":[{"address":ip,"port":port,"users":[{"id":uuid}]}]}}]}.
        // Any failure while building or starting falls back to the idle UI through disconnect.
        try {
            JSONObject user = new JSONObject().put("id", Tools.getUUID(this));
            JSONObject server = new JSONObject().put("address", connectLine.getLineIp())
                    .put("port", connectLine.getLinePort()).put("users", new JSONArray().put(user));
            JSONObject outbound = new JSONObject().put("protocol", "vmess")
                    .put("settings", new JSONObject().put("vnext", new JSONArray().put(server)));
            String config = new JSONObject().put("outbounds", new JSONArray().put(outbound)).toString();
            bgService.start(new AIDLProfile(config));
        } catch (Exception e) {
            e.printStackTrace();
            disconnect();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The VPN permission: granted goes on to connect, refused starts nothing.
        if (requestCode == REQUEST_CODE_VPN_PREPARE && resultCode == RESULT_OK) {
            // Clears a cancel left over from an earlier attempt, starts both loops, and only then
            // asks the service to start.
            isCancelStart = false;
            connectAnimation();
            connectProgress();
            startV2Ray();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the group label so a selection changed while this screen was paused is shown.
        setLine();
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * When the user cancelled during connecting, the tunnel that just came up is stopped instead.
     * Otherwise the loops stop, the ring fills, and the connected icon and text appear only when
     * the interstitial calls doneAdComplete.
     */
    @Override
    protected void connected() {
        if (isCancelStart) {
            onDisConnect();
            return;
        }
        stopAnimation();
        v_conn.setProgress(100);
        interstitialAd.show(this::doneAdComplete);
    }

    private void _lambda$connectProgress$38() {
        // Example: at 89 the value becomes 90; from then on it stays at 90 while the loop keeps
        // reposting itself.
        if (mConnectProgress < 90) {
            mConnectProgress += 1;
        }
        v_conn.setProgress(mConnectProgress);
        progressHandler.postDelayed(connectRunnable, 50);
    }

    private void _lambda$stopAnimation$37() {
        handler.removeCallbacks(runnable);
        // Nulling connectRunnable is what ends the connecting state that clickConnect checks.
        if (connectRunnable != null) {
            progressHandler.removeCallbacks(connectRunnable);
            connectRunnable = null;
        }
        ivState.setRotation(0);
    }

    private void doneAdComplete() {
        ivState.setImageResource(R.mipmap.ic_state_connected);
        tv_state.setText(LanguageUtil.getString("a32"));
    }

    private void _lambda$connectAnimation$36() {
        // Example: 330 + 30 = 360, and 360 % 360 wraps back to 0.
        ivState.setRotation((ivState.getRotation() + 30) % 360);
        handler.postDelayed(runnable, 100);
    }

    private void _lambda$onDisConnect$0() {
        disconnect();
    }

    private native void _lambda$assignLine$3();

    private static native void _lambda$assignLine$2();

    /**
     * Resets to idle: both loops stop (which also clears the connecting state), the ring empties,
     * and the idle icon and text return.
     */
    @Override
    protected void disconnect() {
        stopAnimation();
        v_conn.setProgress(0);
        ivState.setImageResource(R.mipmap.ic_state_idle);
        tv_state.setText(LanguageUtil.getString("a30"));
    }

    private void _lambda$checkUpdate$39(SystemDialog dialog, View view) {
        dialog.dismiss();
        toMarket();
    }

    /**
     * Only a server version strictly greater than the installed versionCode opens the dialog; an
     * equal version does nothing. OK opens the store page.
     */
    private void _lambda$checkUpdate$40(RXUpdate resp) {
        if (resp.version > Tools.getPackageInfo().versionCode) {
            SystemDialog dialog = new SystemDialog(this);
            dialog.setTitle(LanguageUtil.getString("a41"));
            dialog.setContent(resp.content)
                    .setCancelButton(LanguageUtil.getString("a44"), (d, v) -> d.dismiss())
                    .setOkButton(LanguageUtil.getString("a42"), this::_lambda$checkUpdate$39);
            dialog.show();
        }
    }

    private void _lambda$checkUpdate$41(RXUpdate resp) throws Throwable {
        runOnUiThread(() -> _lambda$checkUpdate$40(resp));
    }

    private static void _lambda$checkUpdate$42(Throwable throwable) throws Throwable {
        Log.e("MainActivity", "update check failed: " + throwable);
    }

    /**
     * A failure is only logged, and no dialog appears.
     */
    private void checkUpdate() {
        String params = Tools.buildParams(null);
        RxHttp.postBody(AppLoader.api.update.url)
                .setBody(params, MediaType.parse(params))
                .asResponse(RXUpdate.class)
                .to(RxLife.to(this))
                .subscribe(this::_lambda$checkUpdate$41, MainActivity::_lambda$checkUpdate$42);
    }

    private void _lambda$addEvents$11(View view) {
        clickConnect(view);
    }

    private void _lambda$addEvents$12(View view) {
        startActivity(new Intent(this, LineActivity.class));
    }

    private void _lambda$push2Intent$10(Intent intent) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("url"))));
    }

    private native void _lambda$checkLine$9(BeanChildLine beanLine);

    private static native void _lambda$checkLine$6();

    private void _lambda$checkLine$8(
            SystemDialog dialog,
            BeanChildLine beanLine,
            View view
    ) {
        dialog.dismiss();
        startActivity(new Intent(this, WelfareActivity.class));
    }

    private native void _lambda$checkLine$7(Throwable throwable) throws Throwable;

    private native void _lambda$checkLine$5(BeanChildLine beanLine, String freeModel) throws Throwable;

    private native void _lambda$checkLine$4(String freeModel, BeanChildLine beanLine);

    private boolean checkLine(String freeModel) {
        // Only the group's first line decides. When that line is VIP with unlock state 2, a dialog
        // showing the required score blocks the connect, and its OK button opens WelfareActivity.
        // The caller must ensure that selectLine is non-null and non-empty; freeModel only becomes
        // the dialog title.
        BeanChildLine beanLine = Constant.selectLine.getLineArr().get(0);
        if (beanLine.isVip() && beanLine.getUnlock() == 2) {
            SystemDialog dialog = new SystemDialog(this);
            dialog.setTitle(freeModel);
            dialog.setContent(LanguageUtil.getString("a43") + beanLine.getLine_group_score())
                    .setCancelButton(LanguageUtil.getString("a44"), (d, v) -> d.dismiss())
                    .setOkButton(LanguageUtil.getString("a33"), (d, v) -> _lambda$checkLine$8(d, beanLine, v));
            dialog.show();
            return false;
        }
        return true;
    }

    /**
     * VpnService.prepare returns null when permission is already held; that case then runs the
     * same path as a granted request.
     */
    private void toConnect(BeanChildLine beanLine) {
        connectLine = beanLine;
        Intent prepare = VpnService.prepare(this);
        if (prepare != null) {
            startActivityForResult(prepare, REQUEST_CODE_VPN_PREPARE);
        } else {
            onActivityResult(REQUEST_CODE_VPN_PREPARE, RESULT_OK, null);
        }
    }

    private void toMarket() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    private native void _lambda$clickConnect$1();

    /**
     * Connected or connecting: disconnect (a connect in progress is cancelled). Else connect to a
     * line of the chosen group.
     */
    private void clickConnect(final View view) {
        // Example: while connecting, isConnect is false and connectRunnable is set, so
        // isCancelStart becomes true and a later connected() tears the tunnel down. When already
        // connected, the flag is false and this is a plain disconnect.
        if (isConnect || connectRunnable != null) {
            isCancelStart = !isConnect;
            onDisConnect();
            return;
        }
        // A tap with no group, or with an empty group, is ignored.
        if (Constant.selectLine == null || Constant.selectLine.getLineArr().isEmpty()) {
            return;
        }
        List<BeanChildLine> lines = Constant.selectLine.getLineArr();
        if (checkLine(Constant.selectLine.getArrName())) {
            // The line is drawn at random from the whole group, while checkLine inspected only
            // index 0.
            toConnect(lines.get(random.nextInt(lines.size())));
        }
    }

    private void _lambda$addEvents$13(View view) {
        startActivity(new Intent(this, WelfareActivity.class));
    }

    private void _lambda$addEvents$14(View view) {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    private void _lambda$addEvents$15(View view) {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    private void _lambda$addEvents$16(View view) {
        startActivity(new Intent(this, LanguageActivity.class));
    }

    private void _lambda$addEvents$17(View view) {
        startActivity(new Intent(this, WelfareActivity.class));
    }

    private void _lambda$addEvents$18(View view) {
        toMarket();
    }

    private void _lambda$addEvents$19(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sample-host.example/privacy.html")));
    }

    private void _lambda$addEvents$20(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sample-host.example/terms.html")));
    }

    /**
     * Reads the regions of the current language from line.txt, then asks which are VIP.
     */
    private void showLines() {
        // Clearing first keeps regions from being duplicated across reloads. A JSONException keeps
        // the regions parsed before it, and getVipLine is requested in either case.
        lineData.clear();
        try {
            JSONArray arr = new JSONArray(Tools.getLineFromFile());
            for (int i = 0; i < arr.length(); i++) {
                JSONObject parent = arr.getJSONObject(i);
                BeanParentLine parentLine = new BeanParentLine();
                parentLine.setArrName(parent.getString("line_region_name"));
                parentLine.setIcon(parent.getString("line_region_icon"));
                parentLine.setMyId(parent.getString("line_region_id"));
                parentLine.setLineArr(getChildLines(parent.getJSONArray("line_group_list")));
                lineData.add(parentLine);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getVipLine();
    }

    private void _lambda$downloadZip$31() {
        showLines();
    }

    private void _lambda$downloadZip$30(File file, RXLine beanBean, String uuid) throws Throwable {
        // Unpacks into files/line/<language in lower case>, where "US" is the default and becomes
        // "us". The md5 is stored only after the unzip returns, so an interrupted unzip is retried
        // next time.
        Tools.unzip(file, new File(getFilesDir(), "line/" + SPUtil.getString("key.language", "US").toLowerCase()));
        SPUtil.putString("key." + beanBean.app_lang + "_line_md5", uuid);
        runOnUiThread(this::_lambda$downloadZip$31);
    }

    private void _lambda$downloadZip$32(Throwable throwable) throws Throwable {
        // A failed download still shows whatever lines are already on disk.
        runOnUiThread(this::_lambda$downloadZip$31);
    }

    private void downloadZip(RXLine beanBean) {
        String md5 = beanBean.line_zip_info.line_zip_md5;
        // A zip md5 equal to the stored one for this app_lang skips the download and parses the
        // local copy.
        if (md5.equals(SPUtil.getString("key." + beanBean.app_lang + "_line_md5", ""))) {
            showLines();
            return;
        }
        File file = new File(getFilesDir(), "line/line.zip");
        // Creates the line/ directory so the download has somewhere to write.
        file.getParentFile().mkdirs();
        RxHttp.get(beanBean.line_zip_info.line_zip_url)
                .asDownload(file.getPath())
                .to(RxLife.to(this))
                .subscribe(path -> _lambda$downloadZip$30(file, beanBean, md5), this::_lambda$downloadZip$32);
    }

    private native void _lambda$downloadZip$29(RXLine beanBean);

    private void _lambda$getVipLine$34(List respList) throws Throwable {
        runOnUiThread(() -> _lambda$getVipLine$33(respList));
    }

    private static void _lambda$getVipLine$35(Throwable throwable) throws Throwable {
        Log.e("MainActivity", "user line request failed: " + throwable);
    }

    /**
     * Marks the lines that the user-line list names as VIP, with their unlock state; their regions
     * make line1Data. Then the default group is chosen.
     */
    private void _lambda$getVipLine$33(List respList) {
        line1Data.clear();
        for (Object item : respList) {
            RXUserLine userLine = (RXUserLine) item;
            for (BeanParentLine pm : lineData) {
                for (BeanChildLine cm : pm.getLineArr()) {
                    if (cm.getLineId().equals(userLine.line_group_id)) {
                        // line_group_type arrives as a string and is parsed with Integer.parseInt.
                        cm.setLine_group_type(Integer.parseInt(userLine.line_group_type));
                        cm.setUnlock(userLine.isunlock);
                        cm.setUnlock_time(userLine.unlock_time);
                        cm.setLine_group_score(userLine.line_group_score);
                        cm.setVip(true);
                        if (!line1Data.contains(pm)) {
                            line1Data.add(pm);
                        }
                    }
                }
            }
        }
        // Runs after the marking so that assignLine already knows which regions count as VIP.
        resetParentModel();
    }

    private void _lambda$autoLogin$21() {
        mLoading.dismiss();
    }

    private void _lambda$getLine$27(RXLine resp) throws Throwable {
        runOnUiThread(() -> _lambda$getLine$26(resp));
    }

    private static void _lambda$getLine$28(Throwable throwable) throws Throwable {
        Log.e("MainActivity", "line request failed: " + throwable);
    }

    private void _lambda$getLine$26(RXLine resp) {
        downloadZip(resp);
    }

    private void getLine() {
        String params = Tools.buildParams(null);
        RxHttp.postBody(AppLoader.api.line.url)
                .setBody(params, MediaType.parse(params))
                .asResponse(RXLine.class)
                .to(RxLife.to(this))
                .subscribe(this::_lambda$getLine$27, MainActivity::_lambda$getLine$28);
    }

    private void _lambda$autoLogin$22(RXLogin resp) throws Throwable {
        // The login is stored before getLine starts, so the line request follows login directly
        // from the subscriber.
        Constant.login = resp;
        runOnUiThread(this::_lambda$autoLogin$21);
        getLine();
    }

    private void _lambda$autoLogin$23(SystemDialog dialog, View view) {
        dialog.dismiss();
        autoLogin();
    }

    /**
     * The dialog cannot be cancelled and its only button retries autoLogin, so the screen waits on
     * this dialog until a login succeeds.
     */
    private void _lambda$autoLogin$24(Throwable throwable) {
        mLoading.dismiss();
        SystemDialog dialog = new SystemDialog(this);
        dialog.setTitle(LanguageUtil.getString("a39"));
        dialog.setCancelable(false);
        dialog.setOkButton(LanguageUtil.getString("a40"), this::_lambda$autoLogin$23);
        dialog.show();
    }

    private void _lambda$autoLogin$25(Throwable throwable) throws Throwable {
        runOnUiThread(() -> _lambda$autoLogin$24(throwable));
    }

    private void autoLogin() {
        // The loading dialog is dismissed on both success and failure.
        mLoading.show();
        String params = Tools.buildParams(null);
        RxHttp.postBody(AppLoader.api.login.url)
                .setBody(params, MediaType.parse(params))
                .asResponse(RXLogin.class)
                .to(RxLife.to(this))
                .subscribe(this::_lambda$autoLogin$22, this::_lambda$autoLogin$25);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The overload that takes RECEIVER_EXPORTED exists only from API 33. This broadcast is
        // sent by the system, so the receiver is exported.
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(homeKeyReceiver, homeFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(homeKeyReceiver, homeFilter);
        }
        // Views are bound before setValues, addEvents and initAD use them; autoLogin then starts
        // the login → lines → user-lines chain.
        findIds();
        setValues();
        addEvents();
        initAD();
        autoLogin();
        checkUpdate();
        push2Intent(getIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver and empties both handlers so no animation or progress step runs
        // against a destroyed activity.
        unregisterReceiver(homeKeyReceiver);
        handler.removeCallbacksAndMessages(null);
        progressHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
