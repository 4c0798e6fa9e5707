/*
 * Robolectric tests of the material tab against a stub server that is restarted for every test.
 * Classifies become pager tabs, each classify's list pages through the server, and sharing an item
 * asks for storage, downloads the image and opens WeChat's moments share. Helpers build one
 * classify's list outside the pager, count its adapter items and search views for text. Most waits
 * use Stub.idleUntil because replies arrive on other threads.
 */
package com.velsarix.nofold;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.weixin.tool.util.SharedUtil;
import com.velsarix.nofold.entity.Materialtypeentity;
import com.velsarix.nofold.view.main.activity.MainActivity;
import com.velsarix.nofold.view.sonview.material.WechatmomentslistFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MaterialFragmentTest {
    private StubServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Stub.startServer();
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Shows one classify's list, as the material tab's pager does. */
    private View list(String classifyID) {
        // Gson builds the classify with only classifyID and name set.
        Materialtypeentity.InfoBean info = new Gson().fromJson("{\"classifyID\":\"" + classifyID + "\",\"name\":\"n\"}", Materialtypeentity.InfoBean.class);
        WechatmomentslistFragment fragment = WechatmomentslistFragment.getInstance(info);
        // commitNow adds the fragment at once, so getView below already returns its view.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.main_content, fragment).commitNow();
        return fragment.getView();
    }

    private static int items(View list) {
        // Counts adapter items whether or not they are bound, so it works before the list is laid
        // out.
        return ((RecyclerView) list.findViewById(R.id.rlhotarricles)).getAdapter().getItemCount();
    }

    private static RefreshLayout refresh(View list) {
        return list.findViewById(R.id.refreshLayout);
    }

    private static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private static boolean showsNoMoreData(View list) {
        // The classic footer shows this string once loading more is marked as having no more data.
        return shows(list, list.getContext().getString(com.scwang.smart.refresh.footer.classics.R.string.srl_footer_nothing));
    }

    private void openTab() {
        activity.findViewById(R.id.tab_material).performClick();
        // Runs the main-looper work posted by the tab switch.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void classifiesBecomeTabsAndTheFirstListFillsAgainWhenTheTabIsRebuilt() {
        openTab();
        ViewPager pager = activity.findViewById(R.id.view_pagers);
        Stub.idleUntil(() -> pager.getAdapter() != null);
        // The stub data gives three classifies, named as checked below, and five items in the
        // first one's list.
        assertEquals(3, pager.getAdapter().getCount());
        for (String name : new String[]{"早安", "励志", "节日"}) {
            assertTrue(name, shows(activity.findViewById(R.id.magic_indicators), name));
        }
        Stub.idleUntil(() -> pager.getChildCount() > 0 && items(pager.getChildAt(0)) == 5);

        // Index 1 assumes the material fragment was added second, after home.
        Fragment material = activity.getSupportFragmentManager().getFragments().get(1);
        // Detaching and then attaching rebuilds the fragment's view, so the new pager must fetch
        // and fill its first list again.
        activity.getSupportFragmentManager().beginTransaction().detach(material).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(material).commitNow();
        ViewPager rebuilt = material.getView().findViewById(R.id.view_pagers);
        Stub.idleUntil(() -> rebuilt.getChildCount() > 0 && items(rebuilt.getChildAt(0)) == 5);
    }

    @Test
    public void leavingBeforeTheClassifiesArriveIsSafe() throws Exception {
        // Only the transaction runs, not the looper, so the classify reply cannot have been
        // delivered before leave removes the fragments.
        activity.findViewById(R.id.tab_material).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        Stub.leave(activity);
    }

    @Test
    public void serverDownShowsRetryWhichLoadsOnceItIsBack() throws Exception {
        // The server is stopped before the tab opens, so the classify request fails and the error
        // text and the retry view appear.
        server.stop();
        openTab();
        TextView noData = activity.findViewById(R.id.tv_no_date);
        Stub.idleUntil(() -> "网络故障".equals(noData.getText().toString()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loaddata).getVisibility());

        // A new server on the same port lets the retry succeed, after which the retry view is
        // hidden.
        server = Stub.startServer();
        activity.findViewById(R.id.loaddata).performClick();
        ViewPager pager = activity.findViewById(R.id.view_pagers);
        Stub.idleUntil(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.loaddata).getVisibility());
    }

    @Test
    public void memberPagesByLoadMoreAndRefreshStartsOver() {
        server.addUser("m1", "13900000000", "vip", true);
        SharedUtil.putString("userID", "m1");
        View list = list("1");
        Stub.idleUntil(() -> items(list) == 5);
        refresh(list).autoLoadMore();
        Stub.idleUntil(() -> items(list) == 7);
        // Members page with a pageSize of 5: page 2 adds 2 items to the first 5, giving 7.
        assertTrue(server.requests.contains("/getForClassify?userID=m1&classifyID=1&page=2&pageSize=5&joinType=15"));
        // autoRefresh is called again on each round until it returns true, meaning the refresh has
        // started.
        Stub.idleUntil(refresh(list)::autoRefresh);
        Stub.idleUntil(() -> items(list) == 5);
        // A refresh starts over at page 1, so two page=1 requests are seen: the first load and the
        // refresh.
        assertTrue(server.requests.stream().filter(r -> r.contains("page=1&")).count() == 2);
    }

    @Test
    public void emptyFirstPageSaysSo() {
        // Classify 99 has no items in the stub data, so the empty text shows and the list is
        // hidden.
        View list = list("99");
        TextView noData = list.findViewById(R.id.tv_no_date);
        Stub.idleUntil(() -> "暂无热门素材".equals(noData.getText().toString()));
        assertEquals(View.GONE, list.findViewById(R.id.rlhotarricles).getVisibility());
    }

    @Test
    public void pastPageOneLoggedOutOrNonMemberGetsTheNoticeAndNoMore() {
        // Logged out, loading more past page one gives the login notice and marks the list as
        // having no more data.
        View list = list("1");
        Stub.idleUntil(() -> items(list) == 5);
        refresh(list).autoLoadMore();
        Stub.idleUntil(() -> "登录后可以查看更多".equals(ShadowToast.getTextOfLatestToast()));
        Stub.idleUntil(() -> showsNoMoreData(list));

        // Non-member u3 gets the membership notice instead, and classify 2 keeps its 3 items.
        server.addUser("u3", "13600000000", "plain", false);
        SharedUtil.putString("userID", "u3");
        View other = list("2");
        Stub.idleUntil(() -> items(other) == 3);
        refresh(other).autoLoadMore();
        Stub.idleUntil(() -> "非会员只能查看5条素材，开通vip可无限制查看>".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, items(other));
        Stub.idleUntil(() -> showsNoMoreData(other));
    }

    private void share(View list) {
        RecyclerView recycler = list.findViewById(R.id.rlhotarricles);
        // Waits until the first item is bound, since the list fills asynchronously.
        Stub.idleUntil(() -> recycler.findViewHolderForAdapterPosition(0) != null);
        recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sharewechat).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void shareAsksForStorageAndDenialLeadsToSettings() {
        View list = list("1");
        share(list);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Sharing asks for WRITE_EXTERNAL_STORAGE first.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // A denial opens EasyPermissions' app settings screen. Cancelling that screen leaves the
        // permission missing and gives the toast.
        assertEquals("pub.devrel.easypermissions.AppSettingsDialogHolderActivity", settings.getComponent().getClassName());
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals("未授权读写SD卡权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareDownloadsTheImageAndOpensTheMomentsShare() throws Exception {
        // With storage granted and WeChat installed, the image is downloaded in the background, so
        // the share intent is awaited rather than read at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Stub.installWeChat();
        share(list("1"));
        Intent share = Stub.awaitActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", share.getComponent().getClassName());
        // The item's text from the stub data goes in the Kdescription extra.
        assertEquals("早安，愿你今天心情明媚。", share.getStringExtra("Kdescription"));
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }
}
