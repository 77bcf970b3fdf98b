/*
 * Walks the app from Splash through consent to the main screen and its jobs against the test
 * backend, with a fresh bindable JPService before each test. next waits for the activity an
 * earlier screen starts and builds it from the recorded intent, so screens chain as they would on
 * a device. awaitOwnLine stops results of an earlier screen's requests from passing for this
 * one's. Dialogs are found by comparing ShadowDialog's latest with the one seen before. Private
 * screen state is read through ReflectionHelpers.
 */
package com.ralvidor.forever.free.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ralvidor.forever.free.vpn.base.Constant;
import com.ralvidor.forever.free.vpn.bean.BeanParentLine;
import com.ralvidor.forever.free.vpn.service.JPService;
import com.ralvidor.forever.free.vpn.ui.AgreeActivity;
import com.ralvidor.forever.free.vpn.ui.LanguageActivity;
import com.ralvidor.forever.free.vpn.ui.LineActivity;
import com.ralvidor.forever.free.vpn.ui.MainActivity;
import com.ralvidor.forever.free.vpn.ui.SplashActivity;
import com.ralvidor.forever.free.vpn.ui.WelfareActivity;
import com.ralvidor.forever.free.vpn.util.LanguageUtil;
import com.ralvidor.forever.free.vpn.util.SPUtil;
import com.ralvidor.forever.free.vpn.util.Tools;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;

/** The start, the main screen's jobs and the connect job, through the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * The screen under test; openMain and next replace it as tests start new screens.
     */
    private MainActivity main;
    /**
     * Bound afresh in each setup; the reconnect test swaps in a new one.
     */
    private JPService service;

    @Before
    public void reset() throws Exception {
        TestHost.startBackend();
        // Registers the service with the shadow application, so the screen's bindService receives
        // its binder.
        service = TestHost.bindableService();
        // Cleared so a line left by an earlier test cannot satisfy awaitOwnLine.
        Constant.selectLine = null;
    }

    private Activity next(Activity from) throws Exception {
        // Peeks first so the wait does not consume the intent; getNextStartedActivity then takes
        // it off the queue.
        TestHost.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Builds the class named in the intent with that same intent, so its extras reach the new
        // screen.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** A later start: Splash (the API, the language pack) and the main screen. */
    private String openMain() throws Exception {
        // Marks consent as given, so Splash moves on to MainActivity instead of AgreeActivity.
        SPUtil.putInt("key.has_accept_continue", 1);
        main = (MainActivity) next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        return awaitOwnLine();
    }

    /**
     * Waits until the main screen shows a line from its own run's list. A line that an earlier screen
     * chose shows at once, while this screen's requests are still going and could land in a later test.
     */
    private String awaitOwnLine() {
        TextView line = main.findViewById(R.id.tv_select);
        List<BeanParentLine> lines = ReflectionHelpers.getField(main, "lineData");
        // Both parts are needed: the selected line must be in this screen's list, and the label
        // must already show its name.
        TestHost.await(() -> lines.contains(Constant.selectLine) && line.getText().toString().equals(Constant.selectLine.getArrName()));
        return line.getText().toString();
    }

    private Dialog awaitDialog(Dialog before) {
        // A dialog counts only if it is newer than before and has a btn_ok, which leaves out
        // dialogs without that button.
        TestHost.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstStartAsksConsentThenTheMainScreenShowsADefaultFreeLine() throws Exception {
        Activity agree = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertTrue(agree instanceof AgreeActivity);
        assertNotNull(Constant.adList);
        // Spans within the first 54 characters of the privacy text; the page check joins both
        // targets, so the order of the two links does not matter.
        ClickableSpan[] links = ((Spanned) ((TextView) agree.findViewById(R.id.tv_privacy)).getText()).getSpans(0, 54, ClickableSpan.class);
        links[0].onClick(null);
        links[1].onClick(null);
        // Each getNextStartedActivity call removes one intent, so the two calls read the two
        // opened pages in turn.
        String pages = shadowOf(agree).getNextStartedActivity().getDataString() + shadowOf(agree).getNextStartedActivity().getDataString();
        assertTrue(pages.contains("/privacy.html") && pages.contains("/terms.html"));
        ((AgreeActivity) agree).doAccept(null);
        main = (MainActivity) next(agree);
        TextView line = main.findViewById(R.id.tv_select);
        awaitOwnLine();
        assertNotNull(Constant.login.token);
        // The default line is not a Singapore one, and its name is stored under key.line_name.
        assertFalse(line.getText().toString().startsWith("Singapore"));
        assertEquals(line.getText(), SPUtil.getString("key.line_name", ""));
        assertTrue(new File(main.getFilesDir(), "line/us/line.txt").exists());
        // The flag image loads separately from the line name, so it is awaited on its own.
        TestHost.await(() -> ((ImageView) main.findViewById(R.id.iv_gq)).getDrawable() != null);
        // A later start skips the consent and keeps the line zip whose md5 is unchanged
        File zip = new File(main.getFilesDir(), "line/line.zip");
        // A known modification time that any rewrite of the zip would change; reading it back
        // unchanged shows the zip was kept.
        zip.setLastModified(1000);
        String name = line.getText().toString();
        main = (MainActivity) next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(name, awaitOwnLine());
        assertEquals(1000, zip.lastModified());
    }

    @Test
    public void otherRegionsInTheDataAreDownloadedAndShown() throws Exception {
        // Kept so us.json can be restored in finally: startBackend copies the data only once, so
        // later tests read the same directory.
        String regions = new String(Files.readAllBytes(TestHost.data.resolve("line/us.json")), "UTF-8");
        try {
            // One region with a line and one with none
            TestHost.writeData("line/us.json", "[{\"line_region_name\":\"Narnia\",\"line_region_icon\":\"us\",\"line_region_id\":\"9\","
                    + "\"line_group_list\":[{\"line_group_region_id\":\"9\",\"line_group_ip\":\"127.0.0.1\",\"line_group_port\":\"1\","
                    + "\"line_group_name\":\"N\",\"line_group_id\":\"901\"}]},{\"line_region_name\":\"Empty\",\"line_region_icon\":\"de\","
                    + "\"line_region_id\":\"8\",\"line_group_list\":[]}]");
            // Either region may become the default, so both names are accepted; the regex matches
            // either whole name.
            assertTrue(openMain().matches("Narnia|Empty"));
            List<BeanParentLine> parsed = ReflectionHelpers.getField(main, "lineData");
            // Narnia parses with its one group and Empty with none, so the list reads [1, 0].
            assertEquals("[1, 0]", "[" + parsed.get(0).getLineArr().size() + ", " + parsed.get(1).getLineArr().size() + "]");
        } finally {
            TestHost.writeData("line/us.json", regions);
        }
    }

    @Test
    public void aFailedLoginOffersARetryThatWorksOnceTheBackendRuns() throws Exception {
        openMain();
        // The port is kept so the server can come back at the address the app was pointed to.
        int port = TestHost.server.port();
        TestHost.server.stop();
        Dialog before = ShadowDialog.getLatestDialog();
        // A new main screen starts with the server down, so its login fails and a retry dialog
        // titled with string a39 appears.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog retry = awaitDialog(before);
        assertEquals(LanguageUtil.getString("a39"), ((TextView) retry.findViewById(R.id.tv_title)).getText().toString());
        // The server is back on the same port and data before the retry is pressed, so the retry's
        // requests succeed.
        TestHost.server = BackendServer.start(port, TestHost.data.toFile());
        retry.findViewById(R.id.btn_ok).performClick();
        awaitOwnLine();
    }

    @Test
    public void theDrawerAndItsItemsOpenTheirScreens() throws Exception {
        openMain();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer needs a measure and layout pass before it can slide open.
        drawer.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        drawer.layout(0, 0, 480, 800);
        // Two rounds: the first closes the drawer with tv_close, the second (id 0) with the back
        // key.
        for (int close : new int[]{R.id.tv_close, 0}) {
            main.findViewById(R.id.tv_menu).performClick();
            // The drawer slides as it is drawn
            TestHost.await(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(GravityCompat.START); });
            if (close != 0) main.findViewById(close).performClick(); else main.onBackPressed();
            TestHost.await(() -> { drawer.computeScroll(); return !drawer.isDrawerOpen(GravityCompat.START); });
        }
        // Each view is paired by index with what its click opens: an activity class name, or the
        // data string when the intent has no component.
        int[] ids = {R.id.tv_text1, R.id.tv_text2, R.id.tv_text3, R.id.tv_text4, R.id.tv_text5, R.id.rl_line, R.id.tv_go_get};
        String[] opens = {LanguageActivity.class.getName(), WelfareActivity.class.getName(), "market://details?id=com.ralvidor.forever.free.vpn",
                "https://www.sample-host.example/privacy.html", "https://www.sample-host.example/terms.html", LineActivity.class.getName(), WelfareActivity.class.getName()};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(opens[i], intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString());
        }
    }

    @Test
    public void aNewerVersionIsOfferedAndTheSameIsNot() throws Exception {
        openMain();
        // With the served update at version 1, the latest dialog has no btn_ok, so no update is
        // offered.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        // Version 2 is newer, so the next start offers an update, and its OK opens the store page.
        TestHost.writeData("update.json", "{\"version\":2,\"content\":\"New\"}");
        try {
            Dialog before = ShadowDialog.getLatestDialog();
            openMain();
            awaitDialog(before).findViewById(R.id.btn_ok).performClick();
            assertEquals("market://details?id=com.ralvidor.forever.free.vpn", shadowOf(main).getNextStartedActivity().getDataString());
        } finally {
            // Restored so later tests get the version 1 data again.
            TestHost.writeData("update.json", "{\"version\":1,\"content\":\"Bug fixes\"}");
        }
    }

    @Test
    public void connectAndDisconnectThroughJPService() throws Exception {
        openMain();
        TextView state = main.findViewById(R.id.tv_state);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The VPN permission refused: nothing starts
        main.findViewById(R.id.rl_conn).performClick();
        // The click first asks for the VPN permission; that request is answered with
        // RESULT_CANCELED.
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals(LanguageUtil.getString("a30"), state.getText().toString());
        // Granted: connected, then a click disconnects
        ShadowVpnService.setPrepareResult(null);
        String userId = Tools.getUUID(main);
        main.findViewById(R.id.rl_conn).performClick();
        TestHost.await(() -> state.getText().toString().equals(LanguageUtil.getString("a32")));
        assertEquals(1, notifications.getActiveNotifications().length);
        assertEquals(userId, Tools.getUUID(main)); // the stored user id reads back the same
        main.findViewById(R.id.rl_conn).performClick();
        // Waits for the service itself to report STOPPED as well as the label.
        TestHost.await(() -> state.getText().toString().equals(LanguageUtil.getString("a30")) && service.getState() == Constant.STOPPED);
        assertEquals(0, notifications.getActiveNotifications().length);
        // The stop broadcast ends a running tunnel
        main.findViewById(R.id.rl_conn).performClick();
        TestHost.await(() -> state.getText().toString().equals(LanguageUtil.getString("a32")));
        // Scoped to the app's package, so the stop request reaches the receiver inside the app.
        main.sendBroadcast(new Intent(Constant.BROADCAST_ACTION_V2RAY_STOP).setPackage(main.getPackageName()));
        TestHost.await(() -> state.getText().toString().equals(LanguageUtil.getString("a30")));
        // A connect in progress is cancelled by a second click, even when the tunnel comes up after it
        ServiceTest.Rec states = new ServiceTest.Rec();
        // Records every state the service sends, so the final one can be checked after both
        // clicks.
        service.binder.registerCallback(states);
        main.findViewById(R.id.rl_conn).performClick();
        main.findViewById(R.id.rl_conn).performClick();
        // The last recorded state must be STOPPED, even if CONNECTED arrived in between.
        TestHost.await(() -> !states.states.isEmpty() && states.last() == Constant.STOPPED);
        assertEquals(LanguageUtil.getString("a30"), state.getText().toString());
    }

    @Test
    public void stateChangesReachTheScreenAfterTheServiceComesBack() throws Exception {
        openMain();
        TextView state = main.findViewById(R.id.tv_state);
        // Waits until the screen holds the service, so its connection has been made.
        TestHost.await(() -> ReflectionHelpers.getField(main, "bgService") != null);
        // The service process restarts: the connection drops, then comes back with a new service
        ServiceConnection connection = ReflectionHelpers.getField(main, "serviceConnection");
        // Calls the screen's connection callbacks directly, as the system does when the service
        // drops and comes back.
        connection.onServiceDisconnected(null);
        service = TestHost.bindableService();
        connection.onServiceConnected(null, service.binder.asBinder());
        // Two rounds, so state changes must still reach the screen after a binderDied rebind.
        for (int i = 0; i < 2; i++) {
            service.changeState(Constant.CONNECTED);
            TestHost.await(() -> state.getText().toString().equals(LanguageUtil.getString("a32")));
            service.changeState(Constant.STOPPED);
            TestHost.await(() -> state.getText().toString().equals(LanguageUtil.getString("a30")));
            main.binderDied(); // the binder's death: the screen binds again
            TestHost.await(() -> ReflectionHelpers.getField(main, "bgService") != null);
        }
    }

    @Test
    public void aLockedVipGroupIsRefusedWithItsScore() throws Exception {
        openMain();
        ShadowVpnService.setPrepareResult(null);
        // The loop leaves the last region of line1Data selected.
        for (BeanParentLine region : ReflectionHelpers.<List<BeanParentLine>>getField(main, "line1Data")) {
            Constant.selectLine = region;
        }
        // Its first group has an unlock value of 2, and connecting to it is refused with a dialog
        // whose text ends in 100.
        assertEquals(2, Constant.selectLine.getLineArr().get(0).getUnlock());
        Dialog before = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.rl_conn).performClick();
        Dialog refusal = awaitDialog(before);
        assertTrue(((TextView) refusal.findViewById(R.id.tv_content)).getText().toString().endsWith("100"));
        refusal.findViewById(R.id.btn_ok).performClick();
        // OK on the refusal opens WelfareActivity, and the service never started, so it stays
        // STOPPED.
        assertEquals(WelfareActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Constant.STOPPED, service.getState());
    }
}
