/*
 * Robolectric tests of the home tab inside MainActivity. Each test clicks its buttons and checks
 * the text box, toasts, dialogs, started activities and started services, with the SharedUtil
 * settings, WeChat's presence and the overlay and accessibility settings arranged through Stub.
 * The send button's gates are checked in order, then the free-forward dialog and
 * FloatingButtonService writing the text into a fake input, then the moments share, the pseudo id
 * and the image share.
 */
package com.velsarix.nofold;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.weixin.tool.util.SharedUtil;
import com.velsarix.nofold.view.accessibility.wechatphonetutil.FloatingButtonService;
import com.velsarix.nofold.view.main.activity.MainActivity;
import com.velsarix.nofold.view.main.fragment.HomeFragment;
import com.velsarix.nofold.view.sonview.material.WechatmomentslistFragment;
import com.velsarix.nofold.view.sonview.my.ExamplesActivity;
import com.velsarix.nofold.view.sonview.my.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private EditText senttext;

    @Before
    public void setUp() {
        // setupActivity runs create, start and resume, so the home tab's views already exist and
        // can be found by id.
        activity = Robolectric.setupActivity(MainActivity.class);
        senttext = activity.findViewById(R.id.senttext);
    }

    /**
     * Idling after the click lets work posted to the main looper, such as toasts, dialogs and
     * activity starts, finish before the asserts.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void pasteTakesTheLastTextClipWithTheCursorAfterIt() {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("l", "hello moments"));
        // Runs 600 ms of posted main-looper work before the paste click.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        click(R.id.copytext);
        assertEquals("hello moments", senttext.getText().toString());
        // The cursor sits at the end: "hello moments" is 5 + 1 + 7 = 13 characters.
        assertEquals(13, senttext.getSelectionStart());
    }

    @Test
    public void clearAndExamples() {
        senttext.setText("abc");
        click(R.id.deletetext);
        assertEquals("", senttext.getText().toString());
        click(R.id.looktext);
        assertEquals(ExamplesActivity.class.getName(), Stub.nextActivity().getComponent().getClassName());
    }

    @Test
    public void sendNeedsLoginPermissionsAndText() {
        // The gates are checked in this order. With no userID the button opens login. Then a
        // missing overlay permission opens its settings, and then a missing accessibility service
        // opens accessibility settings. With all three in place, empty text only toasts.
        click(R.id.gotowechat);
        assertEquals(LoginActivity.class.getName(), Stub.nextActivity().getComponent().getClassName());
        assertEquals("请登录后在进行操作", ShadowToast.getTextOfLatestToast());

        SharedUtil.putString("userID", "u1");
        click(R.id.gotowechat);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Stub.nextActivity().getAction());
        Stub.grantFloatingService();
        // grantFloatingService set both grants; blanking the enabled services leaves only the
        // overlay granted.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "");
        click(R.id.gotowechat);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, Stub.nextActivity().getAction());

        Stub.grantFloatingService();
        click(R.id.gotowechat);
        assertEquals("请编辑内容", ShadowToast.getTextOfLatestToast());
        assertNull(Stub.nextActivity());
    }

    @Test
    public void nonMemberTakesAFreeForwardAndTheButtonWritesTheText() throws Exception {
        SharedUtil.putString("userID", "u1");
        Stub.grantFloatingService();
        Stub.installWeChat();
        senttext.setText("no fold please");
        click(R.id.gotowechat);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // With no WechatForwards stored yet, the dialog's title shows the count above. Its
        // negative button takes a free forward and stores 1.
        assertEquals("免费次数 2/2", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, SharedUtil.getInt("WechatForwards"));
        assertEquals("com.tencent.mm", Stub.nextActivity().getComponent().getPackageName());
        // The forward also starts FloatingButtonService, and its intent is reused below to build
        // the service.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(FloatingButtonService.class.getName(), service.getComponent().getClassName());

        FloatingButtonService floating = Robolectric.buildService(FloatingButtonService.class, service).create().startCommand(0, 1).get();
        // A fake active window whose root holds a plain label and an editable input; the assert
        // below expects the text to land on the input.
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo label = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo input = AccessibilityNodeInfo.obtain();
        input.setEditable(true);
        ShadowAccessibilityNodeInfo shadowRoot = Shadow.extract(root);
        shadowRoot.addChild(label);
        shadowRoot.addChild(input);
        ((ShadowAccessibilityService) Shadow.extract(floating)).setRootInActiveWindow(root);
        ShadowWindowManagerImpl windows = Shadow.extract(floating.getSystemService(Context.WINDOW_SERVICE));
        Bundle[] written = new Bundle[1];
        ((ShadowAccessibilityNodeInfo) Shadow.extract(input)).setOnPerformActionListener((action, args) -> {
            // Keeps the arguments only for ACTION_SET_TEXT; any other action clears them.
            written[0] = action == AccessibilityNodeInfo.ACTION_SET_TEXT ? args : null;
            return true;
        });
        // The floating button is taken to be the last view the service added. Clicking it writes
        // the text and removes one window view.
        int shown = windows.getViews().size();
        windows.getViews().get(shown - 1).performClick();
        assertEquals("no fold please", written[0].getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE).toString());
        assertEquals(shown - 1, windows.getViews().size());
    }

    @Test
    public void noFreeForwardsLeftShowsTheEndDialogAndMembersGoStraight() throws Exception {
        SharedUtil.putString("userID", "u1");
        // An explicitly stored 0, unlike the absent key in the test above, means no free forwards
        // are left.
        SharedUtil.putInt("WechatForwards", 0);
        Stub.grantFloatingService();
        senttext.setText("text");
        click(R.id.gotowechat);
        // The WeChat check comes before the forwards dialog.
        assertEquals("您需要安装微信客户端", ShadowToast.getTextOfLatestToast());
        Stub.installWeChat();
        click(R.id.gotowechat);
        // With no forwards left, only the dialog shows: nothing launches and no service starts.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(Stub.nextActivity());
        assertNull(shadowOf(app).getNextStartedService());

        // Members skip the dialog and go straight to WeChat, with the service started.
        SharedUtil.putBoolean("ismember", true);
        click(R.id.gotowechat);
        assertEquals("com.tencent.mm", Stub.nextActivity().getComponent().getPackageName());
        assertEquals(FloatingButtonService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void leavingBeforeTheClipboardIsReadIsSafe() throws Exception {
        // Removes the home fragment straight after setup and lets pending work run; a crash fails
        // the test.
        Stub.leave(activity);
    }

    @Test
    public void shareToMomentsSendsTextAndImage() throws Exception {
        senttext.setText("moment text");
        click(R.id.gotowechat1);
        // Without WeChat installed, the moments share only toasts.
        assertEquals("您需要安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertNull(Stub.nextActivity());

        Stub.installWeChat();
        click(R.id.gotowechat1);
        Intent share = Stub.nextActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", share.getComponent().getClassName());
        // The text goes in the Kdescription extra and the image goes as a content URI, not a file
        // path.
        assertEquals("moment text", share.getStringExtra("Kdescription"));
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void publicCallsIdAndImageShare() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // Reruns the application's onCreate after ANDROID_ID is set.
        app.onCreate();
        String id = HomeFragment.getPesudoUniqueID();
        // The id is the ANDROID_ID followed by exactly 13 digits.
        assertTrue(id.matches("a1b2c3[0-9]{13}"));

        Stub.installWeChat();
        // Created under this test's external pictures dir; installWeChat above cleared
        // FileProvider's cached roots for it.
        File image = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "a.png");
        assertTrue(image.createNewFile());
        WechatmomentslistFragment.shareToWeChat(activity, image);
        Intent share = Stub.nextActivity();
        // A single image still goes as ACTION_SEND_MULTIPLE, with a list of content URIs.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("content", ((Uri) share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0)).getScheme());
    }
}
