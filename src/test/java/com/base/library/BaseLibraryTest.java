/*
 * Robolectric tests of the base library's screen and widget pieces: the header bar and its
 * handlers, the progress bar's cleanup at destroy, the header layout, the loading overlay,
 * dialogs, the countdown button, the tab host's allow check and load-more paging. Work posted to
 * the main looper runs only when a test idles it, so each step that depends on posted work idles
 * before it asserts.
 */
package com.base.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.base.library.loadmore.SwipeRefreshHelper;
import com.base.library.view.BaseLayout;
import com.base.library.view.LoadingView;
import com.base.library.view.NiftyProgressBar;
import com.base.library.view.TabHostV2;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.prilavia.agent.view.EmptyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs on Robolectric's simulated Android with a plain Application as the app object.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseLibraryTest {

    /** A screen with the header bar, recording which header handler ran. */
    public static class HeaderActivity extends BaseActivity {
        /**
         * Handler names in the order they ran, compared with the expected sequence at the end.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Any layout serves as content; LAYOUT_TYPE_HEADER_BACK makes setView add the header
            // bar whose views this test clicks.
            setView(android.R.layout.simple_list_item_1, LAYOUT_TYPE_HEADER_BACK);
            setTitle("标题");
        }

        @Override
        protected void handleHeaderBack() {
            calls.add("back");
        }

        @Override
        protected void handleHeaderRightBtn() {
            calls.add("text");
        }

        @Override
        protected void handleHeaderRightImg() {
            calls.add("img");
        }
    }

    /**
     * Runs every task already due on the main looper; tasks delayed further stay queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void headerBarSendsBackRightTextAndRightImageToTheirHandlers() {
        HeaderActivity a = Robolectric.setupActivity(HeaderActivity.class);
        assertEquals("标题", ((TextView) a.findViewById(R.id.tv_header)).getText().toString());
        a.findViewById(R.id.iv_back).performClick();
        // Right text must be set before its view takes a click that reaches handleHeaderRightBtn.
        a.setRightText("保存");
        a.findViewById(R.id.tv_header_right).performClick();
        // Setting an image hides the right text, as the next check shows, so only the image takes
        // the following click.
        a.setRightImage(R.drawable.lib_header_back);
        assertEquals(View.GONE, a.findViewById(R.id.tv_header_right).getVisibility());
        a.findViewById(R.id.iv_header_rightImg).performClick();
        assertEquals(Arrays.asList("back", "text", "img"), a.calls);
    }

    @Test
    public void progressBarStillShowingWhenTheScreenFinishesIsClosedAtDestroy() {
        ActivityController<HeaderActivity> c = Robolectric.buildActivity(HeaderActivity.class).setup();
        c.get().showBar();
        NiftyProgressBar bar = c.get().progressBar;
        // Finishing first matters: once the screen is finishing, dismissBar leaves the bar up, and
        // the assert after it checks exactly that.
        c.get().finish();
        c.get().dismissBar();
        assertTrue(bar.isShowing());
        // Drives the screen through to destroy, where the still-showing bar must be closed.
        c.pause().stop().destroy();
        assertFalse(bar.isShowing());
    }

    @Test
    public void headerAndProgressLayoutPutsTheContentBelowTheHeader() {
        Activity a = Robolectric.setupActivity(Activity.class);
        // The asserts require this layout type to build a header_bar and to place the last child,
        // the content, right below it.
        BaseLayout layout = new BaseLayout(a, android.R.layout.simple_list_item_1, 3);
        // Measures and lays out at a fixed 480 by 800 so view positions are real values instead of
        // zeros.
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        int headerBottom = layout.findViewById(R.id.header_bar).getBottom();
        assertTrue(headerBottom > 0);
        // The content's top equals the header's bottom, so the two do not overlap.
        assertEquals(headerBottom, layout.getChildAt(layout.getChildCount() - 1).getTop());
    }

    /** A state asked for between dismiss and the removal that dismiss posts keeps the overlay up. */
    @Test
    public void loadingViewShownAgainBeforeItsRemovalRunsStaysUp() {
        Activity a = Robolectric.setupActivity(Activity.class);
        LoadingView loading = new LoadingView(a, 44, null);
        loading.showLoading();
        loading.dismiss();
        loading.showError();
        // Runs the removal that dismiss posted; the overlay and its error panel must survive it.
        idle();
        assertTrue(loading.isShowing());
        assertEquals(View.VISIBLE, loading.findViewById(R.id.llLoadError).getVisibility());
        // A dismiss with no later request does remove the overlay once its posted step runs.
        loading.dismiss();
        idle();
        assertFalse(loading.isShowing());
    }

    @Test
    public void niftyDialogButtonsRunTheirHandlersAndClose() {
        Activity a = Robolectric.setupActivity(Activity.class);
        final List<String> calls = new ArrayList<>();
        // Each dialog gets handlers for both buttons, so the calls list proves which button fired.
        NiftyDialog ok = NiftyDialog.newInstance(a).withMessage("删除？")
                .withBtnOkClick(v -> calls.add("ok")).withBtnCancelClick(v -> calls.add("cancel"));
        ok.show();
        // Ok runs its handler and closes the dialog.
        ok.findViewById(R.id.TxOk).performClick();
        assertFalse(ok.isShowing());
        NiftyDialog cancel = NiftyDialog.newInstance(a).withBtnOkClick(v -> calls.add("ok")).withBtnCancelClick(v -> calls.add("cancel"));
        cancel.show();
        cancel.findViewById(R.id.TxCancle).performClick();
        assertFalse(cancel.isShowing());
        // With withCancle(false) ok still runs its handler but the dialog stays open, so the calls
        // end as ok, cancel, ok.
        NiftyDialog stays = NiftyDialog.newInstance(a).withCancle(false).withBtnOkClick(v -> calls.add("ok"));
        stays.show();
        stays.findViewById(R.id.TxOk).performClick();
        assertTrue(stays.isShowing());
        assertEquals(Arrays.asList("ok", "cancel", "ok"), calls);
    }

    @Test
    public void countDownDisablesTheButtonCountsAndRestoresIt() {
        Button btn = new Button(Robolectric.setupActivity(Activity.class));
        // The asserts show the first text as 60 plus the suffix and, one second later, 59, so 60
        // is the starting count and 1 the step in seconds.
        CountDownButtonHelper helper = new CountDownButtonHelper(btn, "", "秒后重新获取", "获取验证码", 60, 1);
        final boolean[] finished = {false};
        helper.setOnFinishListener(() -> finished[0] = true);
        helper.start();
        // start posts its first tick; idling runs it, which disables the button and shows the
        // starting count.
        idle();
        assertFalse(btn.isEnabled());
        assertEquals("60秒后重新获取", btn.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒后重新获取", btn.getText().toString());
        // Sixty more seconds pass zero, so the helper re-enables the button, restores the final
        // text and calls the finish listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(btn.isEnabled() && finished[0]);
        assertEquals("获取验证码", btn.getText().toString());
    }

    /** Tabs are picked as the TabWidget does it. */
    @Test
    public void tabHostSwitchesOnlyWhenAllowAgrees() {
        FragmentActivity a = Robolectric.setupActivity(FragmentActivity.class);
        TabHostV2 tabHost = new TabHostV2(a);
        a.setContentView(tabHost);
        // Gives the host a freshly generated container id for the tab fragments.
        tabHost.setup(a, a.getSupportFragmentManager(), View.generateViewId());
        for (String tag : new String[]{"tab0", "tab1", "tab2"}) {
            tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(tag), EmptyFragment.class, null);
        }
        // Lets the fragment work queued by addTab run before any switching.
        idle();
        // No allow check is set yet, so this switch happens unasked.
        tabHost.setCurrentTab(2);
        assertEquals(2, tabHost.getCurrentTab());
        final List<Integer> asked = new ArrayList<>();
        // add returns true, so the check records every id it is asked about and refuses only tab
        // 1.
        tabHost.setAllow(tabId -> asked.add(tabId) && tabId != 1);
        tabHost.setCurrentTab(1);
        // Refused, so tab 2 stays current.
        assertEquals(2, tabHost.getCurrentTab());
        tabHost.setCurrentTab(0);
        // Commits the fragment change: tab0 gets added and the previous tab2 is detached rather
        // than removed.
        idle();
        assertEquals(0, tabHost.getCurrentTab());
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("tab0").isAdded());
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("tab2").isDetached());
        // Only switches made after setAllow are asked about, in the order they were tried.
        assertEquals(Arrays.asList(1, 0), asked);
    }

    @Test
    public void loadMoreRunsAtTheListEndOnlyWhileEnabledAndIdle() {
        Activity a = Robolectric.setupActivity(Activity.class);
        SwipeRefreshLayout layout = new SwipeRefreshLayout(a);
        RecyclerView list = new RecyclerView(a);
        list.setLayoutManager(new LinearLayoutManager(a));
        layout.addView(list);
        a.setContentView(layout);
        SwipeRefreshHelper helper = new SwipeRefreshHelper(layout);
        BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                helper.setText(android.R.id.text1, item);
            }
        };
        list.setAdapter(adapter);
        List<String> rows = new ArrayList<>();
        // Forty rows make the list taller than the screen, so scrolling reaches a real end.
        for (int i = 0; i < 40; i++) {
            rows.add("row " + i);
        }
        adapter.replaceData(rows);
        final int[] counts = {0, 0};
        helper.setOnSwipeRefreshListener(() -> counts[0]++);
        helper.setOnLoadMoreListener(() -> counts[1]++);
        // autoRefresh starts a refresh and fires its listener; load more is enabled while that
        // refresh is still running.
        helper.autoRefresh();
        helper.setLoadMoreEnable(true);
        idle();
        scrollToEnd(list);
        assertEquals(1, counts[0]);
        assertEquals("no load while refreshing", 0, counts[1]);
        // Ends the refresh but turns load more off, so the next scroll checks that disabling alone
        // blocks loading.
        helper.refreshComplete();
        helper.setLoadMoreEnable(false);
        idle();
        scrollToEnd(list);
        assertEquals("no load while disabled", 0, counts[1]);
        helper.setLoadMoreEnable(true);
        idle();
        scrollToEnd(list);
        // Two end scrolls with no completion between them: the second must not start another load.
        scrollToEnd(list);
        assertEquals("one load at a time", 1, counts[1]);
        // true reports more pages, so the next end scroll loads again.
        helper.loadMoreComplete(true);
        scrollToEnd(list);
        assertEquals(2, counts[1]);
        // false marks the last page, after which end scrolls load nothing.
        helper.loadMoreComplete(false);
        scrollToEnd(list);
        assertEquals("no load after the last page", 2, counts[1]);
    }

    private static void scrollToEnd(RecyclerView list) {
        // Scrolling up a little first makes each call a fresh arrival at the end, even when the
        // list already sits there.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        idle();
    }
}
