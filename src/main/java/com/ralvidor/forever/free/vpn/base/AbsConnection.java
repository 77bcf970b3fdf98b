/*
 * Base activity that binds to JPService over AIDL and passes its connection-state callbacks to
 * subclasses. attachService binds once. On connection, the binder gets a death link, is wrapped as
 * bgService and the callback stub is registered. stateChanged posts each update to the application
 * handler, which sets isConnect and calls the connected or disconnect hook. Registration is
 * guarded by callbackRegistered and tried on start, on connect and after binder death, and removed
 * on stop, on disconnect and on destroy.
 */
package com.ralvidor.forever.free.vpn.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.ralvidor.forever.free.vpn.AIDLCallback;
import com.ralvidor.forever.free.vpn.AIDLService;
import com.ralvidor.forever.free.vpn.AppLoader;
import com.ralvidor.forever.free.vpn.service.JPService;

public abstract class AbsConnection extends BaseActivity implements IBinder.DeathRecipient{
    /**
     * Null whenever the service is not bound; registerCallback and unregisterCallback do nothing
     * while it is null.
     */
    protected AIDLService bgService;
    private JPServiceConnection serviceConnection;
    private IBinder binder;

    /**
     * Returns early when already bound, so repeated calls do not create a second connection.
     */
    public void attachService() {
        if (bgService != null) {
            return;
        }
        Intent intent = new Intent(this, JPService.class);
        intent.setAction(Constant.SERVICE);
        serviceConnection = new JPServiceConnection();
        // Binding is asynchronous; bgService stays null until onServiceConnected runs.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void binderDied() {
        // When the service process dies, all state is dropped and binding starts again. The
        // callback stub is kept, so the new binding registers it again.
        AIDLCallback.Stub callback = v2rayCallback;
        detachService();
        // detachService nulls the stub, so it is put back before binding again so the new
        // connection can register it.
        v2rayCallback = callback;
        attachService();
    }

    public void detachService() {
        unregisterCallback();
        v2rayCallback = null;
        if (serviceConnection != null) {
            try {
                // unbindService throws IllegalArgumentException for a connection that is not
                // bound, and that case is ignored here.
                unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
            }
            serviceConnection = null;
        }
        if (binder != null) {
            // Removes this activity as death recipient so a dead binder no longer triggers
            // binderDied after detaching.
            binder.unlinkToDeath(this, 0);
            binder = null;
        }
        bgService = null;
    }

    class JPServiceConnection implements ServiceConnection {
        public void onServiceConnected(ComponentName className, IBinder service) {
            binder = service;
            try {
                // If the binder is already dead, linkToDeath throws before bgService is set.
                // registerCallback then returns without doing anything.
                service.linkToDeath(AbsConnection.this, 0);
                bgService = AIDLService.Stub.asInterface(service);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
            registerCallback();
        }

        public void onServiceDisconnected(ComponentName className) {
            // Unregistered before bgService is cleared, so the next connection registers again.
            unregisterCallback();
            bgService = null;
            binder = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen instead of finishing this activity, so the
        // binding stays alive.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding is posted to the application handler and starts 130 ms after creation.
        AppLoader.applicationHandler.postDelayed(this::attachService ,130);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        detachService();
    }

    /**
     * Prevents registering twice when both onStart and onServiceConnected try to register.
     */
    private boolean callbackRegistered = false;

    @Override
    protected void onStart() {
        super.onStart();
        // If the service is not yet connected this returns without effect, and onServiceConnected
        // registers the callback instead.
        registerCallback();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterCallback();
    }

    private AIDLCallback.Stub v2rayCallback = new AIDLCallback.Stub() {
        @Override
        public void stateChanged(int state, String msg) {
            // The AIDL callback is posted to the application handler, so isConnect and the
            // subclass hooks run on that handler's thread.
            AppLoader.applicationHandler.post(()->{
                switch (state) {
                    case Constant.CONNECTED:
                        isConnect = true;
                        connected();
                        break;
                    case Constant.STOPPED:
                        isConnect = false;
                        disconnect();
                        break;
                    // These states only clear isConnect; no subclass hook is called.
                    case Constant.CONNECTING:
                    case Constant.STOPPING:
                        isConnect = false;
                        break;
                }
            });
        }

        @Override
        public void trafficUpdated(long txRate, long rxRate, long txTotal, long rxTotal) throws RemoteException {

        }
    };

    protected boolean isConnect = false;

    /**
     * Subclass hooks with empty default bodies, called after isConnect is updated.
     */
    protected  void connected() {};

    protected  void disconnect() {};

    protected void registerCallback() {
        if (bgService == null || v2rayCallback == null || callbackRegistered) {
            return;
        }
        try {
            bgService.registerCallback(v2rayCallback);
            callbackRegistered = true;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    protected void unregisterCallback() {
        if (bgService == null || v2rayCallback == null || !callbackRegistered) {
            return;
        }

        try {
            bgService.unregisterCallback(v2rayCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // The flag is cleared even when the remote call fails, so a later registerCallback will
        // try again.
        callbackRegistered = false;
    }
}
