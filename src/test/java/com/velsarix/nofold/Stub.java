/*
 * Shared test helpers. They start a stub HTTP server on the port the app calls, and read started
 * activities from the shadow application. They also give a bounded wait that pumps the main looper
 * while background threads reply, and a teardown of a screen's fragments. The rest fakes the
 * device state for WeChat, the overlay permission and the accessibility service.
 */
package com.velsarix.nofold;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Test helpers: the stub server, the main looper, the screen, WeChat and the device settings. */
final class Stub {

    static StubServer startServer() throws Exception {
        // Takes the port from api_base_url so that the app's requests reach this server.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).getPort();
        StubServer server = new StubServer(port, "stubs/server/data.tsv");
        server.start();
        return server;
    }

    static Intent nextActivity() {
        // Each call consumes one started activity and returns null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the next started activity. */
    static Intent awaitActivity() {
        Intent[] started = new Intent[1];
        // The lambda cannot assign a local, so the array carries the intent out; the assignment
        // also consumes it.
        idleUntil(() -> (started[0] = nextActivity()) != null);
        return started[0];
    }

    /** Runs the main looper (and its clock) until the condition holds; fails after 10 s. */
    static void idleUntil(BooleanSupplier condition) {
        // Bounded by wall-clock time. Each round runs 50 ms of looper time and then sleeps 10 ms,
        // so background threads can deliver their replies.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Leaves the screen's fragments, then lets pending replies arrive; a crash fails. */
    static void leave(FragmentActivity activity) throws InterruptedException {
        // Turns an exception left uncaught on this thread into a test failure.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> {
            throw new AssertionError(e);
        });
        // Each fragment is removed with commitNow, so it is gone before any reply lands.
        activity.getSupportFragmentManager().getFragments().forEach(f -> activity.getSupportFragmentManager().beginTransaction().remove(f).commitNow());
        // The sleep lets background replies come back, and idling for 600 ms then delivers them,
        // along with any delayed work, to the removed fragments.
        Thread.sleep(500);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Registers WeChat's package and launcher activity, as a device with WeChat has them. */
    static void installWeChat() throws Exception {
        // FileProvider keeps its roots statically, but each test has its own external files dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        pm.installPackage(info);
        ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        // A MAIN/LAUNCHER filter on the launcher activity lets a launch intent for the package
        // resolve.
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter("android.intent.action.MAIN");
        filter.addCategory("android.intent.category.LAUNCHER");
        pm.addIntentFilterForActivity(launcher, filter);
    }

    /** Grants the overlay permission and enables FloatingButtonService. */
    static void grantFloatingService() {
        ShadowSettings.setCanDrawOverlays(true);
        // The component name must match FloatingButtonService's package and class for the service
        // to count as enabled.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.velsarix.nofold/.view.accessibility.wechatphonetutil.FloatingButtonService");
    }
}
