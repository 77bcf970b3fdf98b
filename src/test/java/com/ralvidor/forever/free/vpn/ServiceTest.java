/*
 * Binds JPService directly through its AIDL binder with the VPN permission granted, and registers
 * a Rec that records each state and the latest traffic figures. The tests start or stop the tunnel
 * with a vmess config. unbind leaves the service stopped and the callback removed after each test.
 * Tests wait with TestHost.await or idle the main looper before reading what arrived.
 */
package com.ralvidor.forever.free.vpn;

import static com.ralvidor.forever.free.vpn.base.Constant.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ralvidor.forever.free.vpn.bean.TrafficMonitor;
import com.ralvidor.forever.free.vpn.service.JPService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

/** The VPN service job: the tunnel's states, notification and traffic figures over AIDL. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    static final String CFG = "{\"outbounds\":[{\"protocol\":\"vmess\",\"settings\":{\"vnext\":[{\"address\":\"127.0.0.1\","
            + "\"port\":10086,\"users\":[{\"id\":\"0123456789abcdef0123456789abcdef\"}]}]}}]}";
    JPService svc;
    AIDLService s;
    Rec r = new Rec();

    /**
     * Keeps states in a CopyOnWriteArrayList and figures in volatile fields, so the test thread
     * can read what the binder calls write.
     */
    static class Rec extends AIDLCallback.Stub {
        final List<Integer> states = new CopyOnWriteArrayList<>();
        volatile long[] fig; // the latest traffic figures
        /**
         * Counts traffic callbacks, so a test can tell whether figures arrived after a given
         * point.
         */
        volatile int figs;

        public void stateChanged(int st, String m) { states.add(st); }

        public void trafficUpdated(long a, long b, long c, long d) { fig = new long[] {a, b, c, d}; figs++; }

        /**
         * Gives 0 while no state has arrived yet.
         */
        int last() { return states.isEmpty() ? 0 : states.get(states.size() - 1); }
    }

    @Before
    public void bind() throws Exception {
        ShadowVpnService.setPrepareResult(null); // the user granted the VPN permission
        svc = TestHost.bindableService();
        // onBind with the SERVICE action returns the binder, which is wrapped as the AIDL
        // interface.
        s = AIDLService.Stub.asInterface(svc.onBind(new Intent().setAction(SERVICE)));
        // Registering sends figures at once; the first test relies on fig being set before any
        // connect.
        s.registerCallback(r);
    }

    @After
    public void unbind() throws Exception {
        // Stopped in teardown so the next test starts with no tunnel running.
        s.stop();
        s.unregisterCallback(r);
    }

    void connect() throws Exception {
        s.start(new AIDLProfile(CFG));
        TestHost.await(() -> r.last() == CONNECTED);
    }

    void send(Intent i) {
        RuntimeEnvironment.getApplication().sendBroadcast(i);
        // Each broadcast sent here is expected to end the tunnel.
        TestHost.await(() -> r.last() == STOPPED);
    }

    @Test
    public void startConnectsUnderNotificationAndStopEndsService() throws Exception {
        assertNotNull(r.fig);
        connect();
        // Exactly two states, CONNECTING then CONNECTED, with none repeated.
        assertEquals(List.of(CONNECTING, CONNECTED), r.states);
        assertEquals(CONNECTED, s.getState());
        var nm = shadowOf((NotificationManager) svc.getSystemService(Context.NOTIFICATION_SERVICE));
        assertNotNull(shadowOf(svc).getLastForegroundNotification());
        assertEquals(1, nm.size());
        s.stop();
        TestHost.await(() -> r.last() == STOPPED);
        assertEquals(STOPPED, s.getState());
        assertEquals(0, nm.size());
        // Stopping also removes the notification, and the service stops itself.
        assertTrue(shadowOf(svc).isStoppedBySelf());
    }

    @Test
    public void stopBroadcastAndKey4EndTheTunnel() throws Exception {
        connect();
        send(new Intent(BROADCAST_ACTION_V2RAY_STOP));
        connect();
        // The service broadcast with key MSG_STATE_STOP ends the tunnel just as the stop action
        // does.
        send(new Intent(BROADCAST_ACTION_SERVICE).putExtra("key", MSG_STATE_STOP));
        assertEquals(List.of(CONNECTING, CONNECTED, STOPPED, CONNECTING, CONNECTED, STOPPED), r.states);
    }

    @Test
    public void refusedConfigStopsAndEmptyConfigOnlyToasts() throws Exception {
        // Without an address the config is refused, so CONNECTING is followed by STOPPED.
        s.start(new AIDLProfile(CFG.replace("\"address\":\"127.0.0.1\",", "")));
        TestHost.await(() -> r.states.size() == 2);
        assertEquals(List.of(CONNECTING, STOPPED), r.states);
        // An empty config only shows a toast and adds no state, so the count stays at two.
        s.start(new AIDLProfile(""));
        TestHost.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("配置文件错误", ShadowToast.getTextOfLatestToast());
        assertEquals(2, r.states.size());
        assertEquals(STOPPED, s.getState());
    }

    @Test
    public void onlyRealTransitionsReachCallbacks() throws Exception {
        // STOPPED while already stopped and the repeated CONNECTED are both dropped, so a single
        // callback arrives.
        svc.changeState(STOPPED);
        svc.changeState(CONNECTED);
        svc.changeState(CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(CONNECTED), r.states);
        assertEquals(CONNECTED, s.getState());
    }

    @Test
    public void duplicateRegistrationCountsOnceAndTimerFollows() throws Exception {
        // A second registration of r counts once, so one unregister removes it.
        s.registerCallback(r);
        s.unregisterCallback(r); // the only callback went: the timer stops
        // With no callbacks left the timer field is null.
        assertNull(ReflectionHelpers.getField(svc, "timer"));
        int seen = r.figs;
        Rec b = new Rec();
        s.registerCallback(b); // figures at once, then from a fresh timer while the traffic changes
        assertEquals(1, b.figs);
        TestHost.await(() -> {
            // Feeds TrafficMonitor a new value on each poll, so the figures change and the timer
            // keeps sending them.
            TrafficMonitor.update(System.nanoTime(), 0);
            return b.figs > 2;
        });
        // r was already removed, so its count has not moved.
        assertEquals(seen, r.figs);
        s.unregisterCallback(b);
    }
}
