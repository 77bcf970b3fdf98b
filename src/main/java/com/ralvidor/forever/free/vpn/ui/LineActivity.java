/*
 * Loads the server line list and shows it in two tabs. initData asks the server for line info.
 * downloadZip then reuses the cached line file when the stored MD5 matches, or else downloads,
 * verifies and unzips a new one into the language folder. showLines parses that file into regions
 * of child lines. resetParentModel fetches the user's lines, marks the matching ones, and splits
 * the regions between fragment1 (regions holding a user line) and fragment2 (the rest). A loading
 * dialog that cannot be cancelled stays up until the download step ends or the first request
 * fails.
 */
package com.ralvidor.forever.free.vpn.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rxjava.rxlife.RxLife;
import com.ralvidor.forever.free.vpn.AppLoader;
import com.ralvidor.forever.free.vpn.R;
import com.ralvidor.forever.free.vpn.RXModel.RXLine;
import com.ralvidor.forever.free.vpn.RXModel.RXUserLine;
import com.ralvidor.forever.free.vpn.base.ADResponseConverter;
import com.ralvidor.forever.free.vpn.base.BaseActivity;
import com.ralvidor.forever.free.vpn.bean.BeanChildLine;
import com.ralvidor.forever.free.vpn.bean.BeanParentLine;
import com.ralvidor.forever.free.vpn.ui.fragment.Line1Fragment;
import com.ralvidor.forever.free.vpn.ui.fragment.Line2Fragment;
import com.ralvidor.forever.free.vpn.util.LanguageUtil;
import com.ralvidor.forever.free.vpn.util.SPUtil;
import com.ralvidor.forever.free.vpn.util.Tools;
import com.ralvidor.forever.free.vpn.widgets.Loading;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rxhttp.RxHttp;
import rxhttp.wrapper.exception.ParseException;

public class LineActivity extends BaseActivity {

    private Loading mLoading;

    private Line1Fragment fragment1;
    private Line2Fragment fragment2;
    private String[] titleArr;
    /**
     * Order is fragment2 then fragment1, so tab 0 shows fragment2; titleArr and imageResId follow
     * the same positions.
     */
    private final List<Fragment> fragmentList = new ArrayList<>();
    private final int[] imageResId = new int[]{R.mipmap.footer2, R.mipmap.footer1};
    /**
     * lineData holds every parsed region, line1Data the regions with at least one line in the
     * user-line response, and line2Data the remaining regions.
     */
    private final List<BeanParentLine> line1Data = new ArrayList<>();
    private final List<BeanParentLine> line2Data = new ArrayList<>();
    private final List<BeanParentLine> lineData = new ArrayList<>();
    private TextView tv_title;
    private String TAG = "LineActivity";

    @Override
    protected void SwitchLang() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line);
        findIds();
        initData();
    }


    private void findIds() {
        titleArr = new String[]{LanguageUtil.getString("a24"),LanguageUtil.getString("a25")};
        mLoading = new Loading(this);
        // The user cannot dismiss the dialog; it stays until one of the result paths calls
        // dismiss().
        mLoading.setCancelable(false);
        mLoading.setTitle("Loading");
        mLoading.show();
        tv_title = findViewById(R.id.tv_title);
        fragment1 = new Line1Fragment();
        fragment2 = new Line2Fragment();
        fragmentList.add(fragment2);
        fragmentList.add(fragment1);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        ViewPager viewPager = findViewById(R.id.viewPager);
        MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Tabs only exist once setupWithViewPager has built them from the adapter, so the custom
        // views are applied after that call.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(adapter.getTabView(i));
        }
        setValues();
        addEvents();
    }

    private void initData() {

        String params = Tools.buildParams(null);
        // RxLife binds both result lambdas to this activity's lifecycle, and both switch to the
        // main thread before touching views.
        RxHttp.postBody(AppLoader.api.line.url)
                .setBody(params, MediaType.parse(params))
                .asResponse(RXLine.class)
                .to(RxLife.to(this))
                .subscribe(info -> {
                    Log.e(TAG,"线路信息请求成功:"+info.line_zip_info.line_zip_md5);
                    runOnUiThread(()->{
                        downloadZip(info);
                    });
                }, throwable -> {
                    // Network failures are not ParseExceptions
                    String msg = throwable instanceof ParseException
                            ? ((ParseException)throwable).getErrorCode()
                            : throwable.getMessage();
                    Log.e(TAG,"线路信息请求失败:"+msg);
                    // On failure the dialog closes without calling showLines, so both tabs stay
                    // empty.
                    runOnUiThread(()->{
                        mLoading.dismiss();
                    });
                });
    }

    private void downloadZip(RXLine info){
        // The stored MD5 is keyed by app_lang from the response, for example key.US_line_md5 when
        // app_lang is US. A match skips the download and shows the existing file.
        String oldMd5 = SPUtil.getString("key."+info.app_lang+"_line_md5","");
        if(oldMd5.equals(info.line_zip_info.line_zip_md5)){
            mLoading.dismiss();
            showLines();
            return;
        }
        // The download goes to filesDir/line/line.zip; mkdir creates only that one level under the
        // files directory.
        File mainFile = new File(this.getFilesDir() + "/line");
        if (!mainFile.exists()) {
            Log.e(TAG,"创建文件夹");
            mainFile.mkdir();
        }
        RxHttp.get(info.line_zip_info.line_zip_url)
                .asDownload(mainFile.getPath() + "/line.zip")
                .to(RxLife.to(this))
                .subscribe(s -> {
                    Log.e(TAG,"name:"+s.toLowerCase());
                    File zipFile = new File(mainFile.getPath() + "/line.zip");
                    // fileMd5 returns lowercase hex, so equalsIgnoreCase also accepts an uppercase
                    // server hash. On a mismatch the old file is kept and the stored MD5 is left
                    // unchanged, so the next visit downloads again.
                    if (!fileMd5(zipFile).equalsIgnoreCase(info.line_zip_info.line_zip_md5)) {
                        Log.e(TAG,"line zip md5 mismatch");
                        runOnUiThread(() -> {
                            mLoading.dismiss();
                            showLines();
                        });
                        return;
                    }
                    byte[] buffer = new byte[1024];
                    // An IOException from hashing or unzipping leaves this Consumer, and RxJava
                    // passes it to the error handler below, which still shows whatever line file
                    // exists.
                    try (FileInputStream fis = new FileInputStream(mainFile.getPath() + "/line.zip");
                         ZipInputStream zis = new ZipInputStream(fis)) {
                        ZipEntry ze = zis.getNextEntry();
                        while (ze != null) {
                            if (!ze.isDirectory()) {
                                // Every non-directory entry is written to the same path,
                                // filesDir/line/<saved language lowercased>/line.txt, so with
                                // several entries only the last one's content remains. The folder
                                // name comes from the saved language, while the MD5 key uses
                                // app_lang from the response.
                                File langFile = new File(mainFile + File.separator + SPUtil.getString("key.language","US").toLowerCase());
                                if (!langFile.exists()) {
                                    langFile.mkdir();
                                }
                                File lineTxt = new File(langFile + "/line.txt");
                                lineTxt.createNewFile();
                                // FileOutputStream truncates an existing line.txt, so a shorter
                                // new entry leaves no old bytes behind.
                                try (FileOutputStream fos = new FileOutputStream(lineTxt)) {
                                    int len;
                                    // read returns -1 at the end of the current entry rather than
                                    // the whole archive, so this loop copies one entry; closeEntry
                                    // and getNextEntry then move on.
                                    while ((len = zis.read(buffer)) > 0) {
                                        fos.write(buffer, 0, len);
                                    }
                                }
                            }
                            zis.closeEntry();
                            ze = zis.getNextEntry();
                        }
                    }
                    runOnUiThread(()->{
                        // The MD5 is stored only after the whole extraction has finished, so an
                        // interrupted unzip is retried on the next visit.
                        SPUtil.putString("key."+info.app_lang+"_line_md5",info.line_zip_info.line_zip_md5);
                        mLoading.dismiss();
                        showLines();
                    });
                }, throwable -> {
                    // A failed download falls back to showing the existing line file.
                    runOnUiThread(() -> {
                        mLoading.dismiss();
                        showLines();
                    });
                });
    }

    /**
     * Streams the file in 8 KB blocks and returns the digest as 32 lowercase hex digits. b & 0xff
     * turns a byte such as -1 into 255, which formats as ff instead of a sign-extended value.
     */
    private static String fileMd5(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private void showLines(){
        String lineTxt = Tools.getLineFromFile();
        try {
            // Each array element is a region with a name, icon, id and a line_group_list of child
            // lines.
            JSONArray arr = new JSONArray(lineTxt);
            for(int i=0;i<arr.length();i++){
                JSONObject parent = arr.getJSONObject(i);
                BeanParentLine parentLine = new BeanParentLine();
                parentLine.setArrName(parent.getString("line_region_name"));
                parentLine.setIcon(parent.getString("line_region_icon"));
                parentLine.setMyId(parent.getString("line_region_id"));
                parentLine.setLineArr(getChildLines(parent.getJSONArray("line_group_list")));
                parentLine.setSelected(false);
                lineData.add(parentLine);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resetParentModel();
    }

    private void resetParentModel() {
        String params = Tools.buildAdParams("");
        // ADResponseConverter together with asADResponseList reads the reply as a list of
        // RXUserLine.
        RxHttp.postBody("https://api.other-host.example/api/getuserline.php")
                .setConverter(new ADResponseConverter())
                .setBody(params, MediaType.parse(params))
                .asADResponseList(RXUserLine.class)
                .to(RxLife.to(this))
                .subscribe(userLines -> {
                    runOnUiThread(() -> {
                        Log.e(TAG, "user line success");
                        // An empty list sets data on neither fragment, leaving both tabs empty.
                        // The network error path does the same and only shows a toast.
                        if (userLines.size() > 0) {
                            for (int i = 0; i < userLines.size(); i++) {
                                RXUserLine userLine = userLines.get(i);
                                for (BeanParentLine pm : lineData) {
                                    for (BeanChildLine cm : pm.getLineArr()) {
                                        // A region is added to line1Data once, however many of
                                        // its lines the response lists.
                                        if (cm.getLineId().equals(userLine.line_group_id)) {
                                            // line_group_type must be a numeric string, or
                                            // Integer.parseInt throws NumberFormatException.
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
                            fragment1.setData(line1Data);
                            line2Data.addAll(lineData);
                            for (BeanParentLine pm1 : lineData) {
                                for (BeanParentLine pm2 : line1Data) {
                                    // Regions are matched by name, so any region that shares a
                                    // name with a line1 region is also removed from line2Data.
                                    if (pm1.getArrName().equals(pm2.getArrName())) {
                                        line2Data.remove(pm1);
                                    }
                                }
                            }
                            fragment2.setData(line2Data);
                        }
                    });
                }, throwable -> runOnUiThread(() ->
                        Tools.showShort("Network error: " + throwable.getMessage())));

    }

    private void setValues() {
        tv_title.setText(LanguageUtil.getString("k205"));
    }

    public class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            // Fixed at 2 to match fragmentList, titleArr and imageResId; adding a tab means
            // changing all four.
            return 2;
        }

        public View getTabView(int position) {
            // Inflated with a null parent, so the layout params on tab_item's root are not applied
            // here.
            View view = LayoutInflater.from(LineActivity.this).inflate(R.layout.tab_item, null);
            TextView text = view.findViewById(R.id.textView);
            text.setText(titleArr[position]);
            ImageView image = view.findViewById(R.id.imageView);
            image.setImageResource(imageResId[position]);
            return view;
        }
    }

    private List<BeanChildLine> getChildLines(JSONArray childArr) {
        List<BeanChildLine> byArr = new ArrayList<>();
        try {
            for (int i = 0; i < childArr.length(); i++) {
                JSONObject json = childArr.getJSONObject(i);
                BeanChildLine line = new BeanChildLine();
                line.setParentId(json.getString("line_group_region_id"));
                // Every child line gets alertId 54, delay 0 and an unselected state; none of these
                // come from the JSON.
                line.setAlertId(54);
                line.setDelay(0);
                line.setLineIp(json.getString("line_group_ip"));
                // The port arrives as a string. A non-numeric value throws NumberFormatException,
                // which the JSONException catch below does not handle.
                line.setLinePort(Integer.parseInt(json.getString("line_group_port")));
                line.setLineName(json.getString("line_group_name"));
                line.setLineId(json.getString("line_group_id"));
                line.setSelected(false);
                byArr.add(line);
            }
        } catch (JSONException e) {
            // On a JSON error, the lines parsed up to that point are still returned.
            e.printStackTrace();
        }
        return byArr;
    }

    private void addEvents() {
        findViewById(R.id.llBack).setOnClickListener(v -> finish());
    }
}
