/*
 * Lists the app's languages and switches to the one tapped. findIds reads the saved language code,
 * which defaults to US. It also reads the config list, a JSON array of objects with langKey and
 * langName, and shows it in a RecyclerView with the saved language marked. A tap asks LanguageUtil
 * to set the chosen key. Its callback saves the key, clears two saved line entries, posts a
 * SWITCH_LANG event on EventBus, and refreshes the list and title. A banner ad fills the
 * ad_content frame.
 */
package com.ralvidor.forever.free.vpn.ui;

import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvidor.forever.free.vpn.R;
import com.ralvidor.forever.free.vpn.ad.ADUtil;
import com.ralvidor.forever.free.vpn.adapter.BaseAdapter;
import com.ralvidor.forever.free.vpn.adapter.LanguageAdapter;
import com.ralvidor.forever.free.vpn.base.BaseActivity;
import com.ralvidor.forever.free.vpn.base.ClassEvent;
import com.ralvidor.forever.free.vpn.bean.BeanLanguage;
import com.ralvidor.forever.free.vpn.util.LanguageUtil;
import com.ralvidor.forever.free.vpn.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageActivity extends BaseActivity {

    private RecyclerView languageRecycle;
    private LanguageAdapter adapter;
    private TextView titleTv;
    private String lang = "";
    private FrameLayout adContent;

    private void findIds() {
        adContent=findViewById(R.id.ad_content);
        titleTv = findViewById(R.id.tv_title);
        titleTv.setText(LanguageUtil.getString("k243"));
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        // languageList is created here, not where it is declared further down. The click listener
        // only reads it when a row is tapped, which is after this has run.
        languageList = new ArrayList<>();
        lang = SPUtil.getString("key.language","US");
        Log.e("Lang","lang:"+lang);
        languageRecycle = findViewById(R.id.rv_lang);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        languageRecycle.setLayoutManager(layoutManager);
        String config = LanguageUtil.getInstance().getLanguageTxt("config");
        try {
            JSONArray jsonArray = new JSONArray(config);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                BeanLanguage language = new BeanLanguage();
                // For example, config key US is stored as us, which matches a saved US once that
                // value is lowercased.
                language.setKey(json.getString("langKey").toLowerCase());
                language.setName(json.getString("langName"));
                // The saved language is lowercased and compared with the lowercased key.
                language.setSelected(lang.toLowerCase().equals(language.getKey()));
                languageList.add(language);
            }
            // The adapter and listener are attached only after the whole array has parsed. On a
            // JSONException the RecyclerView gets no adapter, so no rows show and no taps can
            // happen.
            adapter = new LanguageAdapter(this, languageList);
            adapter.setItemClickListener(itemClickListener);
            languageRecycle.setAdapter(adapter);
        } catch (JSONException e) {
            Log.e("Language", "多语言数据错误");
            e.printStackTrace();
        }
    }
    private void initAd(){
        ADUtil.showBannerAd(this,adContent);
    }

    private List<BeanLanguage> languageList;


    @Override
    protected void SwitchLang() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        findIds();
        initAd();
    }

    /**
     * This field initialiser runs at construction, before onCreate. The lambda only dereferences
     * languageList and adapter when it is invoked.
     */
    private BaseAdapter.OnItemClickListener<BeanLanguage> itemClickListener = itemData -> {
        String langKey = itemData.getKey();
        LanguageUtil.getInstance().setLanguage(langKey,suc->{
            // Saved at once on whatever thread delivers the callback; the runnable below saves the
            // same key again on the main thread.
            SPUtil.putString("key.language",langKey);
            // View updates and the adapter refresh go through runOnUiThread so they run on the
            // main thread.
            runOnUiThread(() -> {
                SPUtil.remove("key.line_name");
                SPUtil.remove("key.line_icon");
                SPUtil.putString("key.language",langKey);
                ClassEvent event = new ClassEvent(ClassEvent.EventType.SWITCH_LANG);
                // attr carries the display name, not the key, to event subscribers.
                event.attr = itemData.getName();
                EventBus.getDefault().post(event);
                // Marks as selected only the rows whose lowercase key equals langKey and clears
                // all others.
                for (int i = 0; i < languageList.size(); i++) {
                    languageList.get(i).setSelected(languageList.get(i).getKey().equals(langKey));
                }
                adapter.notifyDataSetChanged();
                // The title is read again after the switch instead of keeping the text set in
                // findIds.
                titleTv.setText(LanguageUtil.getString("k243"));
            });
        });
    };
}
