package com.ralvidor.forever.free.vpn.util;

import com.ralvidor.forever.free.vpn.AppLoader;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The texts of the language pack that SplashActivity unzips into files/language: "config.txt"
 * lists the languages, "&lt;langKey&gt;.txt" holds one language's texts by key.
 */
public class LanguageUtil {
    private static final LanguageUtil instance = new LanguageUtil();
    private volatile Map<String, String> texts;

    public interface Callback {
        void onResult(boolean success);
    }

    public static LanguageUtil getInstance() {
        return instance;
    }

    public static File languageDir() {
        return new File(AppLoader.applicationContext.getFilesDir(), "language");
    }

    /** The text file of that name in the pack, or "" before the pack is downloaded. */
    public String getLanguageTxt(String name) {
        try {
            return new String(Files.readAllBytes(new File(languageDir(), name + ".txt").toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /** The current language's text for the key, or "" when the language has none. */
    public static String getString(String key) {
        if (instance.texts == null || instance.texts.isEmpty()) {
            instance.texts = instance.load(SPUtil.getString("key.language", "US").toLowerCase());
        }
        String text = instance.texts.get(key);
        return text == null ? "" : text;
    }

    /** Loads the language's texts off the main thread; the callback tells whether it has any. */
    public void setLanguage(String langKey, Callback callback) {
        new Thread(() -> {
            Map<String, String> loaded = load(langKey.toLowerCase());
            if (!loaded.isEmpty()) {
                texts = loaded;
            }
            callback.onResult(!loaded.isEmpty());
        }).start();
    }

    private Map<String, String> load(String langKey) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(getLanguageTxt(langKey));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            // No pack yet, or no such language: no texts
        }
        return map;
    }
}
