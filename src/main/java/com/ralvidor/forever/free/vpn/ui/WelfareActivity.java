/*
 * Shows a seven-day sign-in strip. The views are collected into lists indexed by day, and initData
 * fills them from two independent requests. One request returns the user's score and the reward
 * list that refreshViews colours; the other returns user lines, whose first entry gives the unlock
 * score. The sign button plays a rewarded ad when one is valid and otherwise calls signIn on the
 * ad object directly.
 */
package com.ralvidor.forever.free.vpn.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rxjava.rxlife.RxLife;
import com.ralvidor.forever.free.vpn.R;
import com.ralvidor.forever.free.vpn.RXModel.RXSignList;
import com.ralvidor.forever.free.vpn.RXModel.RXUserLine;
import com.ralvidor.forever.free.vpn.ad.ADUtil;
import com.ralvidor.forever.free.vpn.ad.JPRewardAd;
import com.ralvidor.forever.free.vpn.base.ADResponseConverter;
import com.ralvidor.forever.free.vpn.base.BaseActivity;
import com.ralvidor.forever.free.vpn.util.LanguageUtil;
import com.ralvidor.forever.free.vpn.util.Tools;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;

import rxhttp.RxHttp;

public class WelfareActivity extends BaseActivity {

    private FrameLayout adContent;
    private String TAG = "WelfareActivity";
    /**
     * Day labels and score labels run from index 0 to 6; connector i (0 to 5) sits between day i
     * and day i + 1.
     */
    private List<TextView> dayTvList = new ArrayList<>();
    private List<TextView> dayJiFenTvList = new ArrayList<>();
    private List<View> viewLineList = new ArrayList<>();
    private TextView tv_sign, tv_integral, titleTv, jifenTv;
    private JPRewardAd rewardAd;

    private void initViews() {
        dayTvList.add(findViewById(R.id.tv_day1));
        dayTvList.add(findViewById(R.id.tv_day2));
        dayTvList.add(findViewById(R.id.tv_day3));
        dayTvList.add(findViewById(R.id.tv_day4));
        dayTvList.add(findViewById(R.id.tv_day5));
        dayTvList.add(findViewById(R.id.tv_day6));
        dayTvList.add(findViewById(R.id.tv_day7));
        titleTv = findViewById(R.id.tv_title);
        jifenTv = findViewById(R.id.tv_jifen);
        tv_integral = findViewById(R.id.tv_integral);
        tv_sign = findViewById(R.id.tv_sign);
        dayJiFenTvList.add(findViewById(R.id.tv_dayjifen1));
        dayJiFenTvList.add(findViewById(R.id.tv_dayjifen2));
        dayJiFenTvList.add(findViewById(R.id.tv_dayjifen3));
        dayJiFenTvList.add(findViewById(R.id.tv_dayjifen4));
        dayJiFenTvList.add(findViewById(R.id.tv_dayjifen5));
        dayJiFenTvList.add(findViewById(R.id.tv_dayjifen6));
        dayJiFenTvList.add(findViewById(R.id.tv_dayjifen7));
        viewLineList.add(findViewById(R.id.v1));
        viewLineList.add(findViewById(R.id.v2));
        viewLineList.add(findViewById(R.id.v3));
        viewLineList.add(findViewById(R.id.v4));
        viewLineList.add(findViewById(R.id.v5));
        viewLineList.add(findViewById(R.id.v6));
        TextView guangaodes = findViewById(R.id.guanggaodes);
        guangaodes.setText(LanguageUtil.getString("a23"));

        findViewById(R.id.tv_back).setOnClickListener(view -> finish());

        // A rewarded ad that is valid is shown; otherwise signIn runs without an ad.
        tv_sign.setOnClickListener(view -> {
            if (rewardAd != null && rewardAd.isValid()) {
                Log.e(TAG, "播放激励广告");
                rewardAd.show();
            } else {
                Log.e(TAG, "激励广告为空");
                rewardAd.signIn();
            }
        });

        // Created after the click listener is set; the listener reads rewardAd only when tapped.
        rewardAd = new JPRewardAd(this, ADUtil.getAd("signin"));
    }

    /**
     * beanList is expected to hold at most seven entries, one per day view. A signed day colours
     * the connector before it, and an unsigned day colours the one after it, except the last day.
     * Example: isok [1, 1, 0]: day 0 sets no connector, day 1 makes connector 0 sign3, and day 2
     * makes connector 2 sign6. Because the loop runs upward, day i + 1 overrides day i on a shared
     * connector.
     */
    private void refreshViews() {
        for (int i = 0; i < beanList.size(); i++) {
            if (beanList.get(i).isok == 1) {
                dayJiFenTvList.get(i).setTextColor(ContextCompat.getColor(this, R.color.sign1));
                dayTvList.get(i).setTextColor(ContextCompat.getColor(this, R.color.sign3));
                if (i > 0) {
                    viewLineList.get(i - 1).setBackgroundColor(ContextCompat.getColor(this, R.color.sign3));
                }
            } else {
                if (i != 6) {
                    viewLineList.get(i).setBackgroundColor(ContextCompat.getColor(this, R.color.sign6));
                }
                dayJiFenTvList.get(i).setTextColor(ContextCompat.getColor(this, R.color.sign2));
                dayTvList.get(i).setTextColor(ContextCompat.getColor(this, R.color.sign4));
            }

            // Score text is written only for the first six days; the seventh label keeps its
            // layout text.
            if (i < 6) {
                dayJiFenTvList.get(i).setText(beanList.get(i).scroe);
            }
        }
    }

    @Override
    protected void SwitchLang() {

    }

    private void setValues() {
        titleTv.setText(LanguageUtil.getString("a4"));
        tv_sign.setText(LanguageUtil.getString("a7"));
        jifenTv.setText(LanguageUtil.getString("a2"));
    }

    /**
     * Both requests send the same body and apply their results on the UI thread, and each failure
     * shows a toast.
     */
    public void initData() {
        String bodyStr = Tools.buildAdParams("");
        RxHttp.postBody("http://backend.example/api/signlist.php")
                .setConverter(new ADResponseConverter())
                .setBody(bodyStr, MediaType.parse(bodyStr))
                .asADResponse(RXSignList.class)
                .to(RxLife.to(this))
                .subscribe(rxSignList -> {
                    runOnUiThread(() -> {
                        tv_integral.setText(rxSignList.userscore);
                        beanList = rxSignList.rewardlist;
                        refreshViews();
                    });
                }, throwable -> runOnUiThread(() ->
                        Tools.showShort("Network error: " + throwable.getMessage())));

        RxHttp.postBody("http://backend.example/api/getuserline.php")
                .setConverter(new ADResponseConverter())
                .setBody(bodyStr, MediaType.parse(bodyStr))
                .asADResponseList(RXUserLine.class)
                .to(RxLife.to(this))
                .subscribe(rxUserLines -> {
                    runOnUiThread(() -> {
                        Log.e(TAG,"user line success");
                        // Only the first user line is shown; an empty list leaves the label as it
                        // was.
                        if (rxUserLines.size() > 0) {
                            RXUserLine rxUserLine = rxUserLines.get(0);
                            TextView jiesuojifen = findViewById(R.id.jiesuojifen);
                            jiesuojifen.setText(rxUserLine.line_group_score +  LanguageUtil.getString("a3"));
                        }
                    });
                }, throwable -> runOnUiThread(() ->
                        Tools.showShort("Network error: " + throwable.getMessage())));
    }

    /**
     * Replaced wholesale by each reward list; while it is still empty, refreshViews does nothing.
     */
    private List<RXSignList.Item> beanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //页面打开后立即关闭
        finish();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welfare);

        // initViews must run before setValues and initData, which write into the views it
        // collects.
        initViews();
        adContent = findViewById(R.id.ad_content);
        ADUtil.showBannerAd(this, adContent);

        setValues();
        initData();
    }


}
