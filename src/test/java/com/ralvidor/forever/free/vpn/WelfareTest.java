/*
 * Tests the daily sign-in screen under Robolectric. open sets a device id, logs in through
 * TestHost, builds WelfareActivity and waits until both score texts are filled. The tests then tap
 * tv_sign and compare the score text and the colour string from days, before and after the tap.
 */
package com.ralvidor.forever.free.vpn;

import static org.junit.Assert.*;

import android.app.Activity;
import android.provider.Settings;
import android.widget.TextView;
import com.ralvidor.forever.free.vpn.ui.WelfareActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelfareTest {
    /**
     * Views are found by resource name through getIdentifier rather than by R.id fields, so each
     * id string must match a layout id exactly.
     */
    static TextView view(Activity a, String id) {
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    static String text(Activity a, String id) {
        return view(a, id).getText().toString();
    }

    /** The screen for a device of its own (so its own user on the backend), once its data is in. */
    static WelfareActivity open(String device) throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        TestHost.apiAndLogin();
        WelfareActivity a = Robolectric.buildActivity(WelfareActivity.class).setup().get();
        // Both texts arrive asynchronously, and asserting before they are non-empty would compare
        // against empty strings.
        TestHost.await(() -> !text(a, "tv_integral").isEmpty() && !text(a, "jiesuojifen").isEmpty());
        return a;
    }

    /** Each day as coloured: '+' signed (sign1 score, sign3 day), '-' not (sign2, sign4). */
    static String days(Activity a) {
        StringBuilder s = new StringBuilder();
        for (int i = 1; i <= 7; i++) {
            int day = view(a, "tv_day" + i).getCurrentTextColor(), score = view(a, "tv_dayjifen" + i).getCurrentTextColor();
            // Only the two exact colour pairs count. A day with its colours mixed, such as sign3
            // on the day and sign2 on the score, gives '?', so seven unsigned days read "-------"
            // and a signed first day alone reads "+------".
            s.append(day == a.getColor(R.color.sign3) && score == a.getColor(R.color.sign1) ? '+'
                    : day == a.getColor(R.color.sign4) && score == a.getColor(R.color.sign2) ? '-' : '?');
        }
        return s.toString();
    }

    @Test
    public void signingInAddsTheDaysScore() throws Exception {
        WelfareActivity a = open("welfare-sign");
        assertEquals("0", text(a, "tv_integral"));
        assertTrue(text(a, "jiesuojifen").startsWith("100"));
        assertEquals("-------", days(a));
        view(a, "tv_sign").performClick();
        TestHost.await(() -> text(a, "tv_integral").equals("10"));
        assertEquals("+------", days(a));
    }

    @Test
    public void aSecondSignInOnOneDayIsRefused() throws Exception {
        WelfareActivity a = open("welfare-twice");
        view(a, "tv_sign").performClick();
        TestHost.await(() -> text(a, "tv_integral").equals("10"));
        view(a, "tv_sign").performClick();
        // Robolectric counts every toast shown during the test, so waiting for exactly one also
        // needs the first tap to have shown none.
        TestHost.await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("already signed in today", ShadowToast.getTextOfLatestToast());
        assertEquals("10", text(a, "tv_integral"));
        assertEquals("+------", days(a));
    }
}
