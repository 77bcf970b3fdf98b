/*
 * Runs the language screen under Robolectric against the backend that TestHost starts. The pack
 * that Splash unzips into the language directory supplies the rows. A click on a row stores the
 * new language, drops the stored line and reaches every open BaseActivity. rows renders the screen
 * and reads each row's name and radio drawable; pick clicks a row and waits until the title reads
 * in the new language.
 */
package com.ralvidor.forever.free.vpn;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.ralvidor.forever.free.vpn.base.BaseActivity;
import com.ralvidor.forever.free.vpn.ui.*;
import com.ralvidor.forever.free.vpn.util.*;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    /** Any screen: counts the language switches that reach it. */
    public static class Probe extends BaseActivity {
        /**
         * Raised by SwitchLang; the test expects exactly 1 after one pick, so the switch reaches
         * this already open screen once.
         */
        int switched;

        @Override
        protected void SwitchLang() {
            switched++;
        }
    }

    /** The language pack in files/language: the app's start (SplashActivity) downloads and unzips it. */
    static void pack() throws Exception {
        TestHost.startBackend();
        // setup() runs create, start and resume, so Splash starts its download requests here.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // TestHost.await polls for at most 15 seconds and fails the test if Splash has not
        // finished by then.
        TestHost.await(splash::isFinishing); // it moves on once the pack is in
    }

    /** The rows as "name;", the selected one "name*;". */
    static String rows(LanguageActivity a) {
        View d = a.getWindow().getDecorView();
        // Without a measure and layout pass the RecyclerView has no child views, and the loop
        // would read nothing.
        d.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(800, EXACTLY));
        d.layout(0, 0, 480, 800);
        RecyclerView rv = a.findViewById(R.id.rv_lang);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View r = rv.getChildAt(i);
            ImageView radio = r.findViewById(R.id.iv_select);
            // The selected row is told apart by the resource its radio drawable was made from:
            // radio_yes adds an asterisk, and any other resource gives a plain row.
            s.append(((TextView) r.findViewById(R.id.tv_name)).getText())
                    .append(shadowOf(radio.getDrawable()).getCreatedFromResId() == R.mipmap.radio_yes ? "*;" : ";");
        }
        return s.toString();
    }

    static void pick(LanguageActivity a, int row, String title) {
        ((RecyclerView) a.findViewById(R.id.rv_lang)).getChildAt(row).performClick();
        // The title is polled because the switch may finish on a later turn of the looper than the
        // click.
        TestHost.await(() -> title.equals(((TextView) a.findViewById(R.id.tv_title)).getText().toString()));
    }

    @Test
    public void pickingALanguageSwitchesTheApp() throws Exception {
        pack();
        // A country-style key, as the default "US"
        File config = new File(LanguageUtil.languageDir(), "config.txt");
        // Turns the "us" key in the pack's config into "US"; English must still come out as the
        // starred row with the key in this case.
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("\"us\"", "\"US\""));
        // A stored line name and icon, which the switch is then expected to remove.
        SPUtil.putString("key.line_name", "Japan");
        SPUtil.putString("key.line_icon", "jp");
        Probe open = Robolectric.buildActivity(Probe.class).setup().get();
        LanguageActivity a = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        assertEquals("English*;Español;", rows(a));
        pick(a, 1, "Idioma");
        assertEquals("English;Español*;", rows(a));
        // After picking row 1 the stored language is "es", and both line keys read back as null.
        assertEquals("es", SPUtil.getString("key.language", ""));
        assertNull(SPUtil.getString("key.line_name", null));
        assertNull(SPUtil.getString("key.line_icon", null));
        assertEquals(1, open.switched);
        // A key that the pack lacks yields an empty string, not null or the key itself.
        assertEquals("", LanguageUtil.getString("no-such-key"));
        pick(a, 0, "Language"); // and back, for the screens of the other tests
    }

    @Test
    public void beforeThePackIsDownloadedThereAreNoLanguages() {
        // Runs without pack(), so the config text is empty and the list has no rows; both read
        // back as empty strings.
        assertEquals("", LanguageUtil.getInstance().getLanguageTxt("config"));
        assertEquals("", rows(Robolectric.buildActivity(LanguageActivity.class).setup().get()));
    }
}
