package com.velsarix.nofold;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.weixin.tool.util.SharedUtil;
import com.velsarix.nofold.view.accessibility.groupsend.WechatGroupSendFriendsActivity;
import com.velsarix.nofold.view.accessibility.groupsend.WechatGroupSendGroupActivity;
import com.velsarix.nofold.view.accessibility.groupsend.WechatGroupSendLabelActivity;
import com.velsarix.nofold.view.main.activity.MainActivity;
import com.velsarix.nofold.view.sonview.my.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ToolboxFragmentTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.tab_toolbox).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // past OnMultiClickListener's one second
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private static String awaitScreen() {
        return Stub.awaitActivity().getComponent().getClassName();
    }

    @Test
    public void loggedOutEachButtonOpensItsScreenAndRepeatsAreDropped() {
        activity.findViewById(R.id.sendgroupid).performClick();
        activity.findViewById(R.id.sendgroupid).performClick();
        assertEquals(WechatGroupSendGroupActivity.class.getName(), Stub.nextActivity().getComponent().getClassName());
        assertNull(Stub.nextActivity());
        tap(R.id.sendlabelid);
        assertEquals(WechatGroupSendFriendsActivity.class.getName(), Stub.nextActivity().getComponent().getClassName());
        tap(R.id.masshairnumber);
        assertEquals(WechatGroupSendLabelActivity.class.getName(), Stub.nextActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInTheTapIsReportedThenTheScreenOpens() throws Exception {
        StubServer server = Stub.startServer();
        try {
            server.addUser("u7", "13700000000", "tester", false);
            SharedUtil.putString("userID", "u7");
            tap(R.id.sendgroupid);
            assertEquals(WechatGroupSendGroupActivity.class.getName(), awaitScreen());
            // the same button again answers -3, which opens the screen too
            tap(R.id.sendgroupid);
            assertEquals(WechatGroupSendGroupActivity.class.getName(), awaitScreen());
            tap(R.id.masshairnumber);
            assertEquals(WechatGroupSendLabelActivity.class.getName(), awaitScreen());
            assertEquals(3, server.requests.stream().filter(r -> r.startsWith("/addAPPBehavior?userID=u7")).count());

            // an unknown user (-2) loses its login
            SharedUtil.putString("userID", "gone");
            tap(R.id.sendlabelid);
            assertEquals(LoginActivity.class.getName(), awaitScreen());
            assertNull(SharedUtil.getString("userID"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void serverDownToastsAndLeavingFirstIsSafe() throws Exception {
        SharedUtil.putString("userID", "u7");
        tap(R.id.sendgroupid);
        Stub.idleUntil(() -> "请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Stub.nextActivity());
        activity.findViewById(R.id.masshairnumber).performClick();
        Stub.leave(activity);
    }
}
