/*
 * Starts a JDK HttpServer on a loopback port for each test and sends form POSTs to it through the
 * app's request builder. Each test then checks which callback method the reply reaches and with
 * what status. The server handlers and the callbacks run on other threads, so they write into
 * AtomicReferences. The test thread polls those with Screen.waitFor, which also runs the main
 * looper so callbacks posted there get delivered. The /json handler also keeps the raw request
 * body, so the form encoding can be checked.
 */
package com.belbenex.lvke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.UseDirectionBean;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.http.callback.BeanCallback;
import app.http.callback.JsonObjectCallback;
import app.http.request.HttpRequest;

/** The request layer against a loopback server: 2xx JSON, non-2xx, and a body it cannot read. */
@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {

    /**
     * Created fresh by startServer before each test and stopped by stopServer after it.
     */
    private HttpServer server;
    private String base;
    /**
     * Written on a server thread by the /json handler.
     */
    private final AtomicReference<String> received = new AtomicReference<>();
    /**
     * Holds a "code:status" string, an "error code" string or a parsed bean; null means no
     * callback yet, which is what every wait polls for.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS choose a free port, so runs don't clash; a backlog of 0 means the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The body is read before replying, so received is already set by the time the client sees
        // the reply.
        server.createContext("/json", exchange -> {
            received.set(read(exchange.getRequestBody()));
            // The JSON callback turns this into "200:1"; the title field is what beanReplyIsParsed
            // checks.
            reply(exchange, 200, "{\"status\":1,\"title\":\"guide\",\"link\":\"/a\"}");
        });
        // The body is valid JSON, yet the test expects onError with 500, so the status code alone
        // decides the error path.
        server.createContext("/fail", exchange -> reply(exchange, 500, "{\"status\":0}"));
        // A 2xx status with a body that is not JSON is expected to reach onError with 200, for
        // both callback kinds.
        server.createContext("/html", exchange -> reply(exchange, 200, "<html>busy</html>"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once and frees the port for the next test.
        server.stop(0);
    }

    /**
     * Only builds the request; each caller sends it with enqueue.
     */
    private HttpRequest post(String path) {
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "app_init_v2");
        // A null value is expected on the wire as "login_uid=" with an empty value, not dropped.
        params.put("login_uid", null);
        return App.getInstance().getApiHelper().postRequest().setUrl(base + path).setParams(params);
    }

    /**
     * Both outcomes become strings, so one assertEquals covers success and error.
     */
    private JsonObjectCallback jsonCallback() {
        return new JsonObjectCallback() {
            @Override
            public void onJsonSuccess(int statusCode, JSONObject response) {
                // For example, 200 and {"status":1} give "200:1".
                result.set(statusCode + ":" + response.optInt("status"));
            }

            @Override
            public void onError(int statusCode, String message) {
                result.set("error " + statusCode);
            }
        };
    }

    @Test
    public void jsonReplyReachesSuccessWithTheFormSent() {
        post("/json").enqueue(jsonCallback());
        assertTrue(Screen.waitFor(() -> result.get() != null, 5000));
        assertEquals("200:1", result.get());
        // The body is form-encoded and HashMap order is not fixed, so each pair is checked by
        // substring.
        assertTrue(received.get().contains("method_name=app_init_v2"));
        assertTrue(received.get().contains("login_uid="));
    }

    @Test
    public void non2xxReachesErrorWithItsStatus() {
        post("/fail").enqueue(jsonCallback());
        assertTrue(Screen.waitFor(() -> result.get() != null, 5000));
        assertEquals("error 500", result.get());
    }

    @Test
    public void unreadableBodyReachesError() {
        post("/html").enqueue(jsonCallback());
        assertTrue(Screen.waitFor(() -> result.get() != null, 5000));
        assertEquals("error 200", result.get());

        // Reset so the second wait does not pass at once on the first callback's result.
        result.set(null);
        post("/html").enqueue(new BeanCallback<UseDirectionBean>() {
            @Override
            public void onBeanSuccess(int statusCode, UseDirectionBean response) {
                result.set(response);
            }

            @Override
            public void onError(int statusCode, String message) {
                result.set("error " + statusCode);
            }
        });
        assertTrue(Screen.waitFor(() -> result.get() != null, 5000));
        assertEquals("error 200", result.get());
    }

    @Test
    public void beanReplyIsParsed() {
        post("/json").enqueue(new BeanCallback<UseDirectionBean>() {
            @Override
            public void onBeanSuccess(int statusCode, UseDirectionBean response) {
                result.set(response);
            }

            @Override
            public void onError(int statusCode, String message) {
                result.set("error " + statusCode);
            }
        });
        assertTrue(Screen.waitFor(() -> result.get() != null, 5000));
        // A success stores the bean itself; an error would store a String, and this cast would
        // then throw.
        UseDirectionBean bean = (UseDirectionBean) result.get();
        assertNotNull(bean);
        assertEquals("guide", bean.getTitle());
    }

    /**
     * Copies the stream in 4 KB chunks until read returns -1, then decodes as UTF-8.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, int code, String body)
            throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The length sent is the byte count, not the character count, and it must be sent before
        // any body bytes.
        exchange.sendResponseHeaders(code, bytes.length);
        // Closing the response body stream ends the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
