package com.belbenex.lvke;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import static org.junit.Assert.assertNotNull;

import com.belbenex.lvke.utils.BitmapUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;

import backend.Backend;

/**
 * Base of the tests that run the app against the replacement backend: one backend for the test
 * JVM, back at its seed content before each test, and the app's process started as Android does.
 */
public abstract class BackendTest {

    protected static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = TestBackend.start();
    }

    @Before
    public void process() throws Exception {
        backend.reset();
        Host.startProviders();
    }

    /** Taps a view as a user does, slower than the screens' double-tap guard (500 ms). */
    protected static void tap(Activity activity, int id) {
        Screen.waitFor(() -> false, 550);
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    /**
     * WeChat is not here: the share requests the app hands the WeChat API are recorded instead,
     * in the list returned.
     */
    protected static List<SendMessageToWX.Req> recordWeChat() {
        List<SendMessageToWX.Req> sent = new ArrayList<>();
        BitmapUtils.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add((SendMessageToWX.Req) args[0]);
                    }
                    return method.getReturnType() == boolean.class ? true : null;
                });
        return sent;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
