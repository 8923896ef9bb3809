/*
 * Checks that the launcher screen offers a retry when no usable API host answers. Neither test
 * extends BackendTest, so no backend runs and no content providers are started. The host list is
 * set before the launcher runs: through the lvke.api_hosts property once for the class, and
 * through AppConfig.apiHosts directly for the second test.
 */
package com.belbenex.lvke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.belbenex.lvke.activity.index.LoadingActivity;
import com.belbenex.lvke.utils.AppConfig;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @BeforeClass
    public static void noBackend() throws IOException {
        // a loopback port that nothing listens on
        try (ServerSocket socket = new ServerSocket(0)) {
            // Port 0 takes a free port from the system, and closing the socket when the try ends
            // leaves that port refusing connections.
            System.setProperty("lvke.api_hosts", "http://127.0.0.1:" + socket.getLocalPort());
        }
    }

    @Test
    public void launcherWithoutBackendShowsRetry() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent is resolved from the manifest, so this also checks that
        // LoadingActivity is the declared launcher.
        assertEquals(LoadingActivity.class.getName(), launch.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        View retry = activity.findViewById(R.id.bt_retry);
        assertTrue(Screen.waitFor(() -> retry.isShown(), 10000));
        assertTrue(Screen.texts().contains("无法与服务器建立链接"));
    }

    @Test
    public void aHostThatAnswersItIsNotInUseShowsRetry() throws IOException {
        // The server binds loopback on a free port and answers every path with HTTP 200 and the
        // body {"status":0}, so the host is reachable but its answer is one the launcher must not
        // accept.
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] notInUse = "{\"status\":0}".getBytes(StandardCharsets.UTF_8);
        host.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, notInUse.length);
            exchange.getResponseBody().write(notInUse);
            exchange.close();
        });
        host.start();
        // The host list is replaced in AppConfig itself, so the launcher tries only this server
        // and not the closed port from the class setup.
        AppConfig.apiHosts = new String[] {"http://127.0.0.1:" + host.getAddress().getPort()};
        try {
            Activity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
            View retry = activity.findViewById(R.id.bt_retry);
            assertTrue(Screen.waitFor(() -> retry.isShown(), 10000));
        } finally {
            // The server is stopped with no delay in finally, so its port is released even when
            // the assertion fails.
            host.stop(0);
        }
    }
}
