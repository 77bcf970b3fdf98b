/*
 * Drives the line picker against the test backend. The app asks for the line info and compares its
 * zip md5 with the one stored under key.us_line_md5. It then either downloads and unzips the
 * region list to files/line/us/line.txt or reads that file as it stands. tab lays the screen out
 * and reads each row's name, delay and lock text from fragments of one class. The tests seed
 * line.txt through lineTxt and change the served us.json to steer which path the app takes.
 */
package com.ralvidor.forever.free.vpn;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.ralvidor.forever.free.vpn.RXModel.RXLine;
import com.ralvidor.forever.free.vpn.base.Constant;
import com.ralvidor.forever.free.vpn.ui.LineActivity;
import com.ralvidor.forever.free.vpn.ui.fragment.*;
import com.ralvidor.forever.free.vpn.util.*;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import rxhttp.RxHttp;

@RunWith(RobolectricTestRunner.class)
public class LineTest {
    /**
     * A region with an empty group list; prepended to the region array to check that a region
     * without lines still gets a delay of its own.
     */
    static final String EMPTY = "{\"line_region_name\":\"Empty\",\"line_region_icon\":\"de\",\"line_region_id\":\"9\",\"line_group_list\":[]}";

    /** Each row of the tab as "name|delay|lock;". */
    static String tab(LineActivity a, Class<?> c) {
        View d = a.getWindow().getDecorView();
        d.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(800, EXACTLY));
        d.layout(0, 0, 480, 800);
        StringBuilder s = new StringBuilder();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Only fragments of the requested class contribute; for every other fragment the null
            // manager skips the inner loop.
            RecyclerView.LayoutManager m = f.getClass() == c ? ((RecyclerView) f.getView()).getLayoutManager() : null;
            for (int i = 0; m != null && i < m.getChildCount(); i++) {
                // Each row joins its three fields as name|delay|lock with a semicolon after the
                // lock, so a row without a lock text ends in "|;".
                for (int id : new int[] {R.id.tv1, R.id.tv2, R.id.tv_line_status})
                    s.append(((TextView) m.getChildAt(i).findViewById(id)).getText()).append(id == R.id.tv_line_status ? ";" : "|");
            }
        }
        return s.toString();
    }

    static File lineTxt(String text) throws Exception {
        // The same path the app reads under its files directory, so a file written here is what
        // LineActivity loads when the md5 matches.
        File f = new File(AppLoader.applicationContext.getFilesDir(), "line/us/line.txt");
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
        return f;
    }

    @Test
    public void regionsListedWithDelaysAndPickedOne() throws Exception {
        TestHost.apiAndLogin();
        // Cleared so that the click below is the only thing that can set the selected line.
        Constant.selectLine = null;
        LineActivity a = Robolectric.buildActivity(LineActivity.class).setup().get();
        // Delays are measured, so only their digits-and-ms form is matched; the single
        // Line1Fragment row has a lock text that begins with 100.
        TestHost.await(() -> tab(a, Line2Fragment.class).matches("United States\\|\\d+ ms\\|;Japan\\|\\d+ ms\\|;Germany\\|\\d+ ms\\|;")
                && tab(a, Line1Fragment.class).matches("Singapore\\|\\d+ ms\\|100.*;"));
        assertTrue(SPUtil.getString("key.us_line_md5", "").matches("[0-9a-f]{32}"));
        assertTrue(Tools.getLineFromFile().contains("Singapore VIP"));
        // Fragment 0 is the tab that lists United States, Japan and Germany, so its second child
        // is Japan.
        RecyclerView rv = (RecyclerView) a.getSupportFragmentManager().getFragments().get(0).getView();
        // The click sets Constant.selectLine and finishes the picker.
        rv.getLayoutManager().getChildAt(1).performClick();
        assertEquals("Japan", Constant.selectLine.getArrName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void unchangedMd5UsesTheFileOnDiskAndVipGroupsTakeTheirRegion() throws Exception {
        TestHost.apiAndLogin();
        // Asks the line endpoint directly for its current zip md5 and stores it, so the app sees
        // no change and reads line.txt instead of downloading.
        RXLine info = RxHttp.postBody(AppLoader.api.line.url).setBody(Tools.buildParams(null), null)
                .asResponse(RXLine.class).blockingFirst();
        SPUtil.putString("key.us_line_md5", info.line_zip_info.line_zip_md5);
        String us = Files.readString(TestHost.data.resolve("line/us.json"));
        // The file on disk differs from the served data: ids 101 and 102 become 401, and Empty is
        // inserted first, so the rows shown can only come from this file.
        File f = lineTxt(us.replace("\"101\"", "\"401\"").replace("\"102\"", "\"401\"").replaceFirst("^\\s*\\[", "[" + EMPTY + ","));
        LineActivity a = Robolectric.buildActivity(LineActivity.class).setup().get();
        // a region with VIP groups leaves the free tab and shows once in the VIP tab; a region
        // without lines gets its own delay, and the regions after it are pinged
        TestHost.await(() -> tab(a, Line2Fragment.class).matches("Empty\\|2[0-7]\\d ms\\|;Japan\\|\\d+ ms\\|;Germany\\|\\d+ ms\\|;")
                && tab(a, Line1Fragment.class).matches("United States\\|\\d+ ms\\|100[^;]*;Singapore\\|\\d+ ms\\|100[^;]*;"));
        // No zip was fetched, because the matching md5 skips the download.
        assertFalse(new File(f.getParentFile().getParent(), "line.zip").exists());
    }

    @Test
    public void zipNotMatchingItsMd5KeepsTheOldFile() throws Exception {
        TestHost.apiAndLogin();
        File f = lineTxt("[" + EMPTY + "]");
        String us = Files.readString(TestHost.data.resolve("line/us.json"));
        List<Runnable> held = new ArrayList<>();
        // IO work is queued into held instead of running, so the test decides when the info
        // request and the download go ahead.
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.from(held::add));
        try {
            LineActivity a = Robolectric.buildActivity(LineActivity.class).setup().get();
            held.remove(0).run(); // the line info: the md5 of the zip as it stands; the download waits
            // Changing us.json now makes the zip that the download fetches differ from the md5
            // already received.
            TestHost.writeData("line/us.json", "[]");
            // Reset before the download runs, so any IO work it schedules runs on the usual
            // scheduler instead of being queued.
            RxJavaPlugins.reset();
            held.remove(0).run(); // the download gets another zip
            TestHost.await(() -> tab(a, Line2Fragment.class).matches("Empty\\|2[0-7]\\d ms\\|;"));
        } finally {
            // Reset here as well, so a failure inside the try leaves no holding scheduler behind
            // for the next test.
            RxJavaPlugins.reset();
            TestHost.writeData("line/us.json", us);
        }
        // The mismatch leaves line.txt as seeded, clears the stored md5 and keeps the downloaded
        // zip beside it.
        assertEquals("[" + EMPTY + "]", Files.readString(f.toPath()));
        assertEquals("", SPUtil.getString("key.us_line_md5", ""));
        assertTrue(new File(f.getParentFile().getParent(), "line.zip").exists());
    }
}
