/*
 * Runs a v2ray tunnel as an Android VpnService, controlled through an AIDL binder and through
 * local broadcasts. A start call stores the profile and runs setup on a new thread. Setup builds
 * the VPN interface, resets the traffic counters, starts the monitor thread and then the core
 * thread. stopV2ray tears these down and stops the service. Registered callbacks get state changes
 * from changeState, and while at least one is registered, a daemon Timer pushes traffic rates to
 * them every second. The state, the callback list, the timer and the thread fields are shared by
 * binder threads, the main thread and worker threads.
 */
package com.ralvidor.forever.free.vpn.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.ralvidor.forever.free.vpn.AIDLCallback;
import com.ralvidor.forever.free.vpn.AIDLProfile;
import com.ralvidor.forever.free.vpn.AIDLService;
import com.ralvidor.forever.free.vpn.AppLoader;
import com.ralvidor.forever.free.vpn.base.Constant;
import com.ralvidor.forever.free.vpn.bean.TrafficMonitor;
import com.ralvidor.forever.free.vpn.util.JPThread;
import com.ralvidor.forever.free.vpn.util.Tools;
import com.ralvidor.forever.free.vpn.util.TrafficMonitorThread;

import java.lang.ref.SoftReference;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import v2ray.Instance;

public class JPService extends VpnService implements Runnable {
    /**
     * AIDL stub returned from onBind to clients that bind with Constant.SERVICE; its methods run
     * on binder threads.
     */
    public final AIDLService binder;
    private final String TAG = "JPService";
    /**
     * Tunnel descriptor from Builder.establish() in setup, handed to JPThread.
     */
    private ParcelFileDescriptor mInterface;
    public Instance v2rayInstance;
    private AIDLProfile profile;
    private JPNotification notification;
    private ReceiveMessageHandler msgReceiver = null;
    /**
     * Starts STOPPED, so a new service reports itself as stopped.
     */
    private volatile int state = Constant.STOPPED;
    private JPThread thread = null;
    private TrafficMonitorThread monitorThread = null;
    /**
     * Exists only while callbacks are registered: the first registration creates it and the last
     * unregistration cancels it.
     */
    private Timer timer = null;
    /**
     * Broadcasts must be bracketed by beginBroadcast and finishBroadcast, as changeState and
     * updateTrafficRate do.
     */
    private RemoteCallbackList<IInterface> callbacks = new RemoteCallbackList<>();
    private int callbacksCount;

    public JPService() {
        super();
        this.binder = new AIDLService.Stub() {
            @Override
            public int getState() {
                return state;
            }

            @Override
            public void registerCallback(AIDLCallback callback) throws RemoteException {
                if ((callback != null) && callbacks.register(callback)) {
                    // The count is read from the list, because register() also succeeds for a
                    // callback already in it, so a duplicate or null callback never changes it.
                    callbacksCount = callbacks.getRegisteredCallbackCount();

                    // rxbps
                    if ((callbacksCount != 0) && (timer == null)) {
                        // Polls once per second and pushes rates only when
                        // TrafficMonitor.updateRate() returns true.
                        final TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                if (TrafficMonitor.updateRate()) {
                                    updateTrafficRate();
                                }
                            }
                        };
                        // A daemon timer thread; the first run is after 1000 ms and then every
                        // 1000 ms.
                        timer = new Timer(true);
                        timer.schedule(task, 1000L, 1000L);
                    }

                    // The new callback gets an immediate snapshot instead of waiting up to a
                    // second for the first tick.
                    TrafficMonitor.updateRate();
                    callback.trafficUpdated(TrafficMonitor.txRate, TrafficMonitor.rxRate, TrafficMonitor.txTotal, TrafficMonitor.rxTotal);

                }
            }

            @Override
            public void start(AIDLProfile profile) {
                startV2ray(profile);
            }

            @Override
            public void stop() {

                stopV2ray();
            }

            @Override
            public void unregisterCallback(AIDLCallback callback) {
                // A cancelled Timer cannot be reused, so the field is nulled and the next
                // registration builds a new one.
                if ((callback != null) && callbacks.unregister(callback)) {
                    callbacksCount = callbacks.getRegisteredCallbackCount();
                    if ((callbacksCount == 0) && (timer != null)) {
                        timer.cancel();
                        timer = null;
                    }
                }
            }
        };
    }

    private void cancelNotification() {
        // Passing true also removes the foreground notification.
        stopForeground(true);
        if (notification != null) notification.destroy();
    }

    private void startV2ray(AIDLProfile profile) {
        // Kept on the service; the work runs on a new thread so the binder call returns before
        // setup's blocking work. An empty config only shows an error toast and starts nothing.
        this.profile = profile;
        new Thread(() -> {
            Log.e(TAG,"v2ray config:"+profile.getConfig());
            if (profile.getConfig().length()>0)
            {

                setup(profile.getConfig());
            }
            else {
                Log.e(TAG,"配置文件错误");
                // Toasts need a looper thread, so the message is shown from the main one.
                AppLoader.applicationHandler.post(() -> Tools.showShort("配置文件错误"));
            }


        }).start();
    }

    /**
     * Called from the binder stop, onLowMemory, onRevoke and the broadcast receiver. The fields
     * are nulled, so a repeated call skips the thread and monitor steps.
     */
    private void stopV2ray() {
        if (thread != null) {
            thread.stopThread();
            thread = null;
        }
        cancelNotification();
        TrafficMonitor.reset();
        if (monitorThread != null) {
            monitorThread.stopThread();
            monitorThread = null;
        }
        stopSelf();
    }


    public void changeState(final int state) {
        // Posting to the main looper serializes the reads and writes of state and the broadcasts.
        // Callbacks hear only a real change: posting RUNNING twice broadcasts once. An exception
        // from one callback is ignored, so the rest are still notified.
        new Handler(getMainLooper()).post(() -> {
            if (JPService.this.state != state) {
                final int N = callbacks.beginBroadcast();
                for (int i = 0; i < N; i++) {
                    try {
                        ((AIDLCallback) callbacks.getBroadcastItem(i)).stateChanged(state, "");
                    } catch (Exception ignored) {
                    }
                }
                callbacks.finishBroadcast();
            }
            JPService.this.state = state;
        });
    }

    public int getState() {
        return state;
    }


    @Override
    public IBinder onBind(Intent intent) {
        String action = intent.getAction();
        // The system binds with SERVICE_INTERFACE and gets VpnService's binder, app clients using
        // Constant.SERVICE get the AIDL stub, and any other action gets null, so that bind fails.
        return SERVICE_INTERFACE.equals(action) ? super.onBind(intent) : Constant.SERVICE.equals(action) ? (IBinder) binder : null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        msgReceiver = new ReceiveMessageHandler(this);
        try {
            final IntentFilter filter = new IntentFilter(Constant.BROADCAST_ACTION_SERVICE);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.addAction(Constant.BROADCAST_ACTION_V2RAY_START);
            filter.addAction(Constant.BROADCAST_ACTION_V2RAY_STOP);
            // The export flag exists from API 33; NOT_EXPORTED keeps other apps' broadcasts out,
            // while system screen broadcasts still arrive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(msgReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(msgReceiver, filter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(msgReceiver);
        cancelNotification(); // clear notification
    }

    @Override
    public void onLowMemory() {
        stopV2ray();
        super.onLowMemory();
    }

    /**
     * Revoke permissions
     */
    @Override
    public void onRevoke() {
        stopV2ray();
        super.onRevoke();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system recreates the service after killing it; the intent is not read.
        return START_STICKY;
    }

    @Override
    public void run() {
    }

    /**
     * Establishes the VPN interface and starts the v2ray thread with the given config.
     */
    public void setup(final String config) {
        // A non-null intent means the user has not granted VPN consent, and then nothing is set up
        // and no state changes.
        if (VpnService.prepare(this) != null) return;

        Builder builder = new Builder();
        builder.setMtu(1500);
        builder.addAddress("10.233.233.233", 30);
        builder.addRoute("0.0.0.0", 0);

        builder.addDnsServer("8.8.8.8");
        builder.setSession("V2Ray");
        try {
            // This app's own traffic goes out directly instead of back into the tunnel.
            builder.addDisallowedApplication(getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Builder.establish() can return null, for example when consent was revoked after prepare;
        // the value is passed on unchanged.
        mInterface = builder.establish();
        notification = new JPNotification(JPService.this, false);

        //Start timer
        TrafficMonitor.reset();
        monitorThread = new TrafficMonitorThread();
        monitorThread.start();

        // The core thread starts last: its states reach the UI, which may stop the tunnel at once,
        // and stopV2ray must then find the notification and the monitor already in place.
        thread = new JPThread(this, mInterface, v2rayInstance,config);
        thread.start();
    }


    private static class ReceiveMessageHandler extends BroadcastReceiver {
        /**
         * Soft, so the receiver does not keep the service alive; get() may then return null, which
         * each stop path checks.
         */
        private SoftReference<JPService> mReference = null;

        public ReceiveMessageHandler(JPService service) {
            mReference = new SoftReference<>(service);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            JPService service = mReference.get();
            // A missing extra reads as 0.
            int msg = intent.getIntExtra("key", 0);
            // A "key" extra of MSG_STATE_STOP stops the tunnel for any of the filtered actions,
            // including screen events.
            if (msg == Constant.MSG_STATE_STOP) {
                Log.e("service", "MSG_STATE_STOP ");
                if (service != null)
                    service.stopV2ray();
            }
            // An intent without an action throws a NullPointerException here.
            switch (Objects.requireNonNull(intent.getAction())) {
                // This stops for the action alone; with the stop extra as well, stopV2ray runs
                // twice, and the second run finds the fields already null.
                case Constant.BROADCAST_ACTION_V2RAY_STOP:
                    if (service != null)
                        service.stopV2ray();
                    break;

            }
        }
    }

    /**
     * Called from the timer thread; the static counters are read once on the main thread, so every
     * callback in one broadcast gets the same four values.
     */
    public void updateTrafficRate() {
        AppLoader.applicationHandler.post(() -> {
            final long txRate = TrafficMonitor.txRate;
            final long rxRate = TrafficMonitor.rxRate;
            final long txTotal = TrafficMonitor.txTotal;
            final long rxTotal = TrafficMonitor.rxTotal;

            final int n = callbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    ((AIDLCallback) callbacks.getBroadcastItem(i)).trafficUpdated(txRate, rxRate, txTotal, rxTotal);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
        });
    }


}
