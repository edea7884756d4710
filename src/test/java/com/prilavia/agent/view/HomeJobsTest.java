/*
 * Drives TabActivity opened on tab 0 against Backend and checks the tab gate, the home panel
 * states, the recommended houses, the shortcuts and the banner. Each test logs a user in through
 * Backend and changes that user's state on Backend.SERVER, such as reject, approve, packages or
 * houses. It then pulls or resumes so the home page reloads, and waits with Backend.await until
 * the views show the change. The gates decide from AccountManager's user type, which freshProcess
 * clears before each test and the home page's answer sets. The helpers read views, tap tabs and
 * the verification dialog, and check the next started intent.
 */
package com.prilavia.agent.view;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.library.NiftyDialog;
import com.base.library.view.TabHostV2;
import com.prilavia.agent.Backend;
import com.prilavia.agent.R;
import com.prilavia.agent.manager.API;
import com.prilavia.agent.manager.AccountManager;
import com.prilavia.agent.model.SecondHandHouse;
import com.prilavia.agent.utils.HttpUtil;
import com.prilavia.agent.view.customer.InputCustomerActivity;
import com.prilavia.agent.view.house.ExpendHouseActivity;
import com.prilavia.agent.view.house.ManageHouseActivity;
import com.prilavia.agent.view.house.TopSettingActivity;
import com.prilavia.agent.view.my.MyAuthenticationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tabs (S3), the home panel (H1), its recommended houses (H2), its shortcuts (H3) and banner (W4). */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    static {
        // Runs once when the class loads, so Backend's static state is initialised before the
        // first test builds an activity.
        Backend.SERVER.baseUrl();
    }

    @After
    public void settleImageLoads() {
        // Being @After, this runs after every test, whether it passes or fails.
        Backend.settleImageLoads();
    }

    /**
     * Kept so that resume() can pause and resume the same activity that open() built.
     */
    private ActivityController<TabActivity> controller;
    private TabActivity tab;

    @Before
    public void freshProcess() {
        // A new process knows no user type until the home page answers.
        AccountManager.getInstance().setUserType(null);
    }

    private void open() {
        // tabId 0 opens the home tab. setup() drives the activity through create, start and
        // resume.
        controller = Robolectric.buildActivity(TabActivity.class, new Intent().putExtra("tabId", 0)).setup();
        tab = controller.get();
    }

    private void openLoaded() {
        open();
        // Because freshProcess nulls the user type, this wait ends on this test's own home page
        // answer and not on a value left by an earlier test.
        Backend.await(() -> AccountManager.getInstance().getUserType() != null);
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    /**
     * Only the view's own visibility is checked; a VISIBLE view inside a hidden parent still
     * counts as shown.
     */
    private boolean shown(int id) {
        return tab.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A pull on the home page ends in its refresh layout's listener. */
    private void pull() {
        // Reaches the layout's private mListener field by reflection and calls onRefresh directly,
        // with no gesture or spinner. getField fails if the support library stores the listener
        // under another name.
        SwipeRefreshLayout srl = tab.findViewById(R.id.srl_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(srl, "mListener")).onRefresh();
    }

    /** The home page reloads on every resume. */
    private void resume() {
        // The reload is driven by onResume, so the activity is paused first to make resume a real
        // transition.
        controller.pause().resume();
    }

    /** A tap on a tab; returns the tab shown after it. */
    private int go(int index) {
        TabHostV2 host = tab.findViewById(android.R.id.tabhost);
        // Idling the main looper after the click lets posted work run before the current tab is
        // read. When the gate refuses a tab, the old index comes back.
        host.getTabWidget().getChildTabViewAt(index).performClick();
        ShadowLooper.idleMainLooper();
        return host.getCurrentTab();
    }

    private void clickDialogOk() {
        // The message check makes sure the dialog is the verification prompt and not some other
        // NiftyDialog.
        NiftyDialog dialog = (NiftyDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.tvMessage.getText().toString().contains("认证经纪人，获得优质推广资源，快点去认证吧！"));
        dialog.findViewById(R.id.TxOk).performClick();
    }

    private void assertStarted(Class<?> screen) {
        // getNextStartedActivity consumes the intent it returns, so each call checks one start. If
        // nothing was started it returns null, and the next line throws.
        Intent next = shadowOf(tab).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        if (screen == MyAuthenticationActivity.class) {
            assertEquals("2", next.getStringExtra("from"));
        }
    }

    /** The agent sends the verification form as MyAuthenticationActivity does: the account goes under review. */
    private static void submitVerification(String nickname) {
        // Builds the request with the app's API.postPersonalInfo and HttpUtil.post and hands it to
        // Backend.ask. The IDNo value is fixed test data.
        Map<String, String> form = new HashMap<>();
        form.put("nickname", nickname);
        form.put("sex", "1");
        form.put("IDNo", "110101199001011234");
        Backend.ask(HttpUtil.post(API.postPersonalInfo(form)));
    }

    @Test
    public void s3_switchTabsThroughTheGateToggleOverlayAndExit() {
        Backend.login("tabs01", false);
        synchronized (Backend.SERVER) {
            // The home page has not answered yet.
            open();
            // Before the user type is known, a tap on tab 1 leaves tab 0 current and shows the
            // wait toast.
            assertEquals(0, go(1));
            assertEquals("请稍后", ShadowToast.getTextOfLatestToast());
        }
        Backend.await(() -> AccountManager.getInstance().getUserType() != null);
        // Once the home page has answered, tab 1 opens for this agent. Tab 3 stays shut: the
        // current tab remains 1 and the verification dialog appears.
        assertEquals(1, go(1));
        assertEquals(1, go(3));
        clickDialogOk();
        assertStarted(MyAuthenticationActivity.class);

        assertEquals(0, go(0));
        // After a rejection the panel shows the reason, and tab 3 still answers with the dialog.
        Backend.SERVER.reject("tabs01", "照片不清晰");
        resume();
        Backend.await(() -> text(R.id.tv_desc).contains("照片不清晰"));
        assertEquals(0, go(3));
        clickDialogOk();

        // Under review, tab 3 answers with a toast and no dialog.
        submitVerification("小林");
        resume();
        Backend.await(() -> text(R.id.tv_desc).startsWith("身份认证审核中"));
        assertEquals(0, go(3));
        assertEquals("身份认证审核中，暂无权限，请耐心等待！", ShadowToast.getTextOfLatestToast());

        Backend.SERVER.approve("tabs01");
        resume();
        Backend.await(() -> text(R.id.tv_desc).startsWith("hi  小林"));
        // Only after approval does the tap on tab 3 make it current.
        assertEquals(3, go(3));

        // The middle tab only toggles the publish overlay.
        assertEquals(3, go(2));
        // The overlay is the fragment tagged "tag"; a first tap on tab 2 adds it and a second tap
        // removes it.
        assertTrue(tab.getSupportFragmentManager().findFragmentByTag("tag") != null);
        assertEquals(3, go(2));
        assertNull(tab.getSupportFragmentManager().findFragmentByTag("tag"));

        // Three backs: the first only closes the reopened overlay with no exit toast, the second
        // shows the exit toast, and the third finishes the activity.
        go(2);
        tab.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(tab.getSupportFragmentManager().findFragmentByTag("tag"));
        assertNotEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        tab.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(tab.isFinishing());
        tab.onBackPressed();
        assertTrue(tab.isFinishing());

        // The verified agent logs out (as 设置 does); an unverified one logs in and taps 客户 before the home answers.
        AccountManager.getInstance().logout();
        // A different agent logs in after the logout, so the user type from tabs01 cannot open tab
        // 3 before this home page answers.
        Backend.login("tabs02", false);
        synchronized (Backend.SERVER) {
            open();
            assertEquals(0, go(3));
            assertEquals("请稍后", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void h1_panelForEachUserTypeStatsRefreshAndRetry() {
        Backend.login("home01", false);
        openLoaded();
        // An agent who is not yet verified sees the introduction, the verify button and three
        // packages, with no statistics.
        assertTrue(text(R.id.tv_desc).startsWith("百合家经纪人为房产经纪人提供房源发布"));
        assertTrue(shown(R.id.tv_auth) && !shown(R.id.ll_cost_data));
        assertEquals(3, ((RecyclerView) tab.findViewById(R.id.rvPackage)).getAdapter().getItemCount());

        Backend.SERVER.reject("home01", "名片与公司不符");
        pull();
        Backend.await(() -> text(R.id.tv_desc).equals("经纪人审核不通过，原因是：名片与公司不符"));
        // After a rejection the reason is shown in full and the button keeps its verify label.
        assertEquals("马上去认证", text(R.id.tv_auth));

        submitVerification("小周");
        pull();
        Backend.await(() -> text(R.id.tv_desc).startsWith("身份认证审核中，请耐心等待！"));
        // While under review both the verify button and the package offer are hidden.
        assertFalse(shown(R.id.tv_auth) || shown(R.id.ll_cost));

        // A verified agent without a package is offered the packages.
        Backend.SERVER.approve("home01");
        pull();
        Backend.await(() -> text(R.id.tv_desc).startsWith("hi  小周，恭喜您成为百合家认证经纪人！"));
        assertTrue(shown(R.id.ll_cost) && !shown(R.id.tv_auth) && !shown(R.id.ll_cost_data));

        // The last argument shows up as the days left in the package: 30 gives no notice, 5 gives
        // the five-day notice, and 0 gives the expired state.
        Backend.SERVER.givePackage("home01", 0, 30);
        pull();
        Backend.await(() -> shown(R.id.ll_cost_data));
        assertFalse(shown(R.id.ll_can_buy) || shown(R.id.tv_desc2));
        // With a package but no houses, the statistics area shows its empty layout.
        assertTrue(shown(R.id.ll_empty) && !shown(R.id.ll_has_data));

        Backend.SERVER.addHouse("home01", true, "整租两居");
        pull();
        Backend.await(() -> shown(R.id.ll_has_data));
        // The assertions fix a package of ten posts. One posting house gives 1/10 = 10.0% and 9
        // posts left.
        assertEquals("10.0%", text(R.id.tv_post));
        assertEquals("发布中：1条", text(R.id.tv_posting));
        assertEquals("发布剩余：9条", text(R.id.tv_post_surplus));
        assertEquals("剩余刷新：20条", text(R.id.tv_refresh_surplus));
        assertEquals("1", text(R.id.tv_new));
        assertEquals("1", text(R.id.tv_new_expend));
        // One house was added with true, and it counts as new and as promotable, but not as
        // topped.
        assertEquals("0", text(R.id.tv_topping));

        Backend.SERVER.givePackage("home01", 0, 5);
        pull();
        Backend.await(() -> shown(R.id.tv_desc2));
        assertTrue(text(R.id.tv_desc2).startsWith("距套餐结束时间还有5天"));

        Backend.SERVER.givePackage("home01", 0, 0);
        pull();
        Backend.await(() -> shown(R.id.ll_can_buy));
        assertTrue(text(R.id.tv_desc).startsWith("您的套餐已过期，房源已全部下架"));
        assertFalse(shown(R.id.ll_cost_data));

        // try/finally puts the server back up even when an assertion fails, so the following lines
        // and tests do not meet a down server.
        Backend.SERVER.setDown(true);
        try {
            pull();
            Backend.await(() -> shown(R.id.llLoadError));
            assertEquals("网络错误,请稍后再试", ShadowToast.getTextOfLatestToast());
        } finally {
            Backend.SERVER.setDown(false);
        }
        // The error layout's retry button reloads, and the wait ends once the loading view is
        // hidden.
        tab.findViewById(R.id.btnRefresh).performClick();
        Backend.await(() -> !shown(R.id.loadingView));
    }

    @Test
    public void h2_recommendedHouseOpensTopSetting() {
        Backend.login("home02", true);
        Backend.SERVER.givePackage("home02", 1, 60);
        // Of the two houses, only the one added with false is recommended: the count reads one and
        // the page shows its title.
        Backend.SERVER.addHouse("home02", false, "南北通透三居");
        Backend.SERVER.addHouse("home02", true, "精装一居");
        openLoaded();
        Backend.await(() -> shown(R.id.tv_house3));
        assertEquals("为您精选1条置顶房源", text(R.id.tv_house3));
        // Idling lets the view pager bind its pages before they are searched.
        ShadowLooper.idleMainLooper();
        View page = tab.findViewById(R.id.view_pager);
        assertEquals("南北通透三居", ((TextView) page.findViewById(R.id.tv_address)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.tv_expend_cause)).getText().toString().startsWith("推荐原因："));
        page.findViewById(R.id.tv_expend).performClick();
        Intent next = shadowOf(tab).getNextStartedActivity();
        assertEquals(TopSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("南北通透三居", ((SecondHandHouse) next.getSerializableExtra("baseHouse")).title);
        // -1 is the default, so the check fails if goType is missing.
        assertEquals(0, next.getIntExtra("goType", -1));
    }

    @Test
    public void h3_shortcutsBehindTheVerificationGate() {
        Backend.login("home03", false);
        // While the user type is unknown, neither the manage shortcut nor the verify button starts
        // a screen.
        synchronized (Backend.SERVER) {
            open();
            tab.findViewById(R.id.tv_manage_house).performClick();
            tab.findViewById(R.id.tv_auth).performClick();
            assertNull(shadowOf(tab).getNextStartedActivity());
        }
        Backend.await(() -> AccountManager.getInstance().getUserType() != null);
        // After loading, the promote shortcut opens the verification dialog, while the verify
        // button starts the verification screen directly.
        tab.findViewById(R.id.tv_expend_house).performClick();
        clickDialogOk();
        assertStarted(MyAuthenticationActivity.class);
        tab.findViewById(R.id.tv_auth).performClick();
        assertStarted(MyAuthenticationActivity.class);

        submitVerification("小陈");
        resume();
        Backend.await(() -> text(R.id.tv_desc).startsWith("身份认证审核中"));
        // Under review, the shortcut shows the review toast and starts nothing.
        tab.findViewById(R.id.tv_add_customer).performClick();
        assertEquals("身份认证审核中，暂无权限，请耐心等待！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tab).getNextStartedActivity());

        Backend.SERVER.approve("home03");
        resume();
        Backend.await(() -> text(R.id.tv_desc).startsWith("hi  小陈"));
        // Once approved, each shortcut starts its own screen.
        tab.findViewById(R.id.tv_manage_house).performClick();
        assertStarted(ManageHouseActivity.class);
        tab.findViewById(R.id.tv_expend_house).performClick();
        assertStarted(ExpendHouseActivity.class);
        tab.findViewById(R.id.tv_add_customer).performClick();
        assertStarted(InputCustomerActivity.class);
    }

    @Test
    public void w4_bannerOpensItsJump() {
        Backend.login("home04", true);
        openLoaded();
        // Idling lets the banner build its image views before they are searched.
        ShadowLooper.idleMainLooper();
        ViewGroup banner = tab.findViewById(R.id.banner);
        ImageView image = findImage(banner);
        image.performClick();
        Intent next = shadowOf(tab).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        // The banner's jump address is expected under the server's base URL.
        assertTrue(next.getStringExtra("url").startsWith(Backend.SERVER.baseUrl() + "page/banner"));
    }

    /**
     * Depth-first search for the first ImageView with a click listener, or null when there is
     * none. A subgroup that holds a match is searched twice: once to find it and once to return
     * it.
     */
    private static ImageView findImage(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ImageView && child.hasOnClickListeners()) {
                return (ImageView) child;
            }
            if (child instanceof ViewGroup && findImage((ViewGroup) child) != null) {
                return findImage((ViewGroup) child);
            }
        }
        return null;
    }
}
