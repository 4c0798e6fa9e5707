/*
 * Drives LoginActivity against a stub server that is started before each test and stopped after
 * it. A new phone number logs in and saves the user's id, number and name. An empty number keeps
 * the screen open, shows a toast and sends no login request.
 */
package com.velsarix.nofold;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.weixin.tool.util.SharedUtil;
import com.velsarix.nofold.view.sonview.my.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stub.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newPhoneLogsIn() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.phonenumber)).setText("13800001111");
        login.findViewById(R.id.login).performClick();
        // Login answers arrive asynchronously, so the looper is run until the activity finishes.
        Stub.idleUntil(login::isFinishing);
        assertNotNull(SharedUtil.getString("userID"));
        assertEquals("13800001111", SharedUtil.getString("phonenumber"));
        // The name is a fixed prefix plus the number's last four digits, so 13800001111 gives
        // 1111.
        assertEquals("用户1111", SharedUtil.getString("username"));
    }

    @Test
    public void emptyNumberStaysWithAToast() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.login).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // server.requests records each request's path and query, so the absence of a /login path
        // means no login request was made.
        assertFalse(server.requests.toString().contains("/login"));
    }
}
