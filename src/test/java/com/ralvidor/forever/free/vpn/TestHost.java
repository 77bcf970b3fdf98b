package com.ralvidor.forever.free.vpn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.VpnService;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.ralvidor.forever.free.vpn.RXModel.RXApi;
import com.ralvidor.forever.free.vpn.RXModel.RXLogin;
import com.ralvidor.forever.free.vpn.base.Constant;
import com.ralvidor.forever.free.vpn.service.JPService;
import com.ralvidor.forever.free.vpn.util.Tools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import rxhttp.RxHttp;
import server.BackendServer;

/** The backend stand-in for the tests, and the host's part that Robolectric does not play. */
public class TestHost {
    public static BackendServer server;
    public static Path data;

    /** Starts the backend stand-in once, on a copy of its data (stubs/server/data or -Dstart.data), and points the app at it. */
    public static synchronized void startBackend() throws IOException {
        if (server != null) return;
        data = Files.createTempDirectory("backend");
        Path from = Paths.get(System.getProperty("start.data", "stubs/server/data"));
        try (var files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                if (!Files.isDirectory(p)) {
                    Files.createDirectories(data.resolve(from.relativize(p)).getParent());
                    Files.copy(p, data.resolve(from.relativize(p)));
                }
            }
        }
        server = BackendServer.start(0, data.toFile());
        System.setProperty("api.redirect", "http://127.0.0.1:" + server.port());
    }

    /** Writes a data file of the backend stand-in. */
    public static void writeData(String name, String text) throws IOException {
        Files.write(data.resolve(name), text.getBytes("UTF-8"));
    }

    /** Runs the main looper, its clock going on with real time, until the condition holds, for at most 15 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        fail("timed out");
    }

    /** The API addresses and a login through the app's own protocol, as Splash and Main get them. */
    public static void apiAndLogin() throws IOException {
        startBackend();
        AppLoader.api = RxHttp.postBody(AppLoader.applicationContext.getString(R.string.api_url))
                .setBody(Tools.buildParams(null), null).asResponse(RXApi.class).blockingFirst();
        Constant.login = RxHttp.postBody(AppLoader.api.login.url)
                .setBody(Tools.buildParams(null), null).asResponse(RXLogin.class).blockingFirst();
    }

    /** The host's part of bindService: JPService is created and its AIDL binder handed to the caller. */
    public static JPService bindableService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, JPService.class).setAction(Constant.SERVICE);
        JPService service = Robolectric.buildService(JPService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, JPService.class), service.onBind(intent));
        return service;
    }

    /**
     * The host's part of VpnService.Builder: its address and package methods call into parts of
     * the system that Robolectric lacks, and establish gives a descriptor for the tunnel (a file here).
     */
    @Implements(VpnService.Builder.class)
    public static class ShadowVpnBuilder {
        @RealObject
        private VpnService.Builder builder;

        @Implementation
        protected VpnService.Builder addAddress(String address, int prefixLength) {
            return builder;
        }

        @Implementation
        protected VpnService.Builder addRoute(String address, int prefixLength) {
            return builder;
        }

        @Implementation
        protected VpnService.Builder addDnsServer(String address) {
            return builder;
        }

        @Implementation
        protected VpnService.Builder addDisallowedApplication(String packageName) {
            return builder;
        }

        @Implementation
        protected ParcelFileDescriptor establish() throws IOException {
            File tun = File.createTempFile("tun", null);
            return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
        }
    }
}
