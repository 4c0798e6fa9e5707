/*
 * Tests MemberWebActivity, a WebView page whose JavaScript bridge starts purchases, against a stub
 * server with one non-member user, u1. The tests cover the URL built for logged-in users,
 * logged-out users and other hosts, and the buy paths for login, WeChat and Alipay. They also
 * cover the member dialog after a paid result, and how back and close move through the page
 * history or offer to leave.
 */
package com.velsarix.nofold;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.weixin.tool.util.SharedUtil;
import com.velsarix.nofold.util.WebViewWrapper;
import com.velsarix.nofold.view.sonview.my.ContactmeActivity;
import com.velsarix.nofold.view.sonview.my.login.LoginActivity;
import com.velsarix.nofold.view.sonview.my.member.MemberWebActivity;
import com.velsarix.nofold.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MemberWebActivityTest {
    private static final String PAGE = "https://www.member.example/MicroRabbit/appH5bzd/openvipbzd02.html";
    /**
     * Every activity built here is destroyed in tearDown, so none outlives its test.
     */
    private final List<ActivityController<MemberWebActivity>> opened = new ArrayList<>();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stub.startServer();
        server.addUser("u1", "13800000000", "buyer", false);
    }

    @After
    public void tearDown() {
        for (ActivityController<MemberWebActivity> controller : opened) {
            controller.destroy();
        }
        // PayTask's test status is set through a static method, so it is put back to the unpaid
        // value before the next test.
        PayTask.setResultStatusForTest("6001");
        server.stop();
    }

    private MemberWebActivity open(Intent intent) {
        ActivityController<MemberWebActivity> controller = Robolectric.buildActivity(MemberWebActivity.class, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private MemberWebActivity open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), MemberWebActivity.class));
    }

    private static WebView webView(MemberWebActivity activity) {
        // The WebView is reached as the wrapper layout's first child.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.webViewWrapper)).getChildAt(0);
    }

    /** The page's JavaScript bridge, as the page's buy button calls it. */
    private static WebViewWrapper.JsBridge page(MemberWebActivity activity) {
        // The bridge object that the activity registered under the name android.
        return (WebViewWrapper.JsBridge) shadowOf(webView(activity)).getJavascriptInterface("android");
    }

    @Test
    public void loadsWithTokenOnlyForTheLoggedInMemberHost() {
        // Logged out, the default page gets joinType=15, and a banner click is logged with
        // userID=no.
        assertEquals(PAGE + "?joinType=15", shadowOf(webView(open())).getLastLoadedUrl());
        Stub.idleUntil(() -> server.requests.contains("/bannerClickLog?userID=no&type=3"));

        SharedUtil.putString("userID", "u1");
        // Logged in, the default host gets the user's id as userToken instead. Another host still
        // gets joinType=15, so the id is not sent to it.
        assertEquals(PAGE + "?userToken=u1", shadowOf(webView(open())).getLastLoadedUrl());
        Intent other = new Intent(RuntimeEnvironment.getApplication(), MemberWebActivity.class).putExtra("url", "https://other.example/vip.html");
        assertEquals("https://other.example/vip.html?joinType=15", shadowOf(webView(open(other))).getLastLoadedUrl());
    }

    @Test
    public void buyLoggedOutGoesToLogin() {
        MemberWebActivity activity = open();
        page(activity).buy("1", "https://pay.example/1", "1");
        shadowOf(getMainLooper()).idle();
        // Buying while logged out opens login and closes this page.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buyWithWeChatAsksForAnOrderAndNeedsTheClient() {
        SharedUtil.putString("userID", "u1");
        page(open()).buy("3", "https://pay.example/3", "1");
        Stub.idleUntil(() -> "您还未安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
        // The first buy argument becomes vtype, and the URL is sent encoded, with : becoming %3A
        // and / becoming %2F. The toast follows because WeChat is not installed in this test.
        assertTrue(server.requests.contains("/addPreTradingRecord?userID=u1&url=https%3A%2F%2Fpay.example%2F3&vtype=3"));
    }

    @Test
    public void alipayUnpaidShowsNothingAndPaidShowsTheMemberDialog() throws Exception {
        SharedUtil.putString("userID", "u1");
        MemberWebActivity activity = open();
        page(activity).buy("2", "https://pay.example/2", "2");
        Stub.idleUntil(() -> server.requests.stream().anyMatch(r -> r.startsWith("/alipay?userID=u1")));
        // Ten rounds of a 50 ms sleep plus an idle give the pay result about half a second to
        // arrive; with the unpaid status, no dialog appears.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertNull(ShadowDialog.getLatestDialog());

        // With the paid status, the member dialog shows and the user's info is fetched again.
        PayTask.setResultStatusForTest("9000");
        page(activity).buy("2", "https://pay.example/2", "2");
        Stub.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Stub.idleUntil(() -> server.requests.contains("/getUserInfo?userID=u1&joinType=15"));
    }

    @Test
    public void weChatPaySuccessShowsTheMemberDialogWhoseConfirmOpensContact() {
        MemberWebActivity activity = open();
        PayResp resp = new PayResp();
        resp.errCode = 0;
        // An ERR_OK pay response through WXEntryActivity posts the sticky success event, and the
        // open activity answers it with the member dialog.
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        shadowOf(getMainLooper()).idle();
        // The member number shown is expected to be at least 30000.
        assertTrue(Integer.parseInt(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.membernumberid)).getText().toString()) >= 30000);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // Confirm opens the contact screen and finishes this page.
        assertEquals(ContactmeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAndCloseGoBackInThePageOrOfferToLeave() {
        MemberWebActivity activity = open();
        WebView web = webView(activity);
        // before the page has loaded, back at the first page does nothing
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(ShadowDialog.getLatestDialog());

        // Two history entries let close go back inside the page, so no dialog appears and the
        // title stays.
        shadowOf(web).pushEntryToHistory(PAGE);
        shadowOf(web).pushEntryToHistory(PAGE + "#rights");
        activity.findViewById(R.id.imgclose).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("会员中心", ((TextView) activity.findViewById(R.id.tv_sign_in)).getText().toString());

        // At the first entry, close offers to leave. The dialog's confirm button only dismisses it
        // and keeps the page open.
        activity.findViewById(R.id.imgclose).performClick();
        Dialog leave = ShadowDialog.getLatestDialog();
        assertTrue(leave.isShowing());
        leave.findViewById(R.id.confirm).performClick();
        assertTrue(!leave.isShowing() && !activity.isFinishing());

        // Once the page has finished loading, back at the first entry also offers to leave, with a
        // new dialog whose cancel button finishes the page.
        shadowOf(web).getWebViewClient().onPageFinished(web, PAGE);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != leave && again.isShowing());
        again.findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
    }
}
