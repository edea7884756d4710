/*
 * Robolectric tests for the top-promotion screens, run against the in-process AgentServer. Each
 * test first seeds server state: a login, a package, listings, recharges, and top orders posted
 * straight through HttpUtil. It then opens the real activities and uses Backend.await to wait out
 * their asynchronous loads before asserting list rows, NiftyDialog messages, toasts and the server
 * balance. The helpers open screens with setup(), read the next started intent, count adapter
 * data, and scroll then idle the main looper so a row view exists. The server is shared across
 * tests, so each test works under its own agent name.
 */
package com.prilavia.agent.view.house;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.base.library.NiftyDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.prilavia.agent.Backend;
import com.prilavia.agent.R;
import com.prilavia.agent.manager.API;
import com.prilavia.agent.model.SecondHandHouse;
import com.prilavia.agent.utils.HttpUtil;
import com.prilavia.agent.view.WebActivity;
import com.prilavia.backend.AgentServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs T1-T6 and W3: top promotion through ExpendHouseActivity, TopSetting, ReplaceExpend and ReplaceDetail. */
@RunWith(RobolectricTestRunner.class)
public class TopPromotionJobsTest {
    private static final AgentServer S = Backend.SERVER;
    /**
     * Milliseconds in one day (24 × 60 × 60 × 1000), passed to shiftClock so a bought day counts
     * as begun.
     */
    private static final long DAY = 86400000L;

    /**
     * Runs after every test so image loads still pending from one test settle before the next test
     * starts.
     */
    @After
    public void settleImageLoads() {
        Backend.settleImageLoads();
    }

    /** A verified agent with the standard package and n listings of a kind; returns their ids. */
    private static int[] agent(String name, boolean rent, int n) {
        Backend.login(name, true);
        S.givePackage(name, 1, 60);
        int[] ids = new int[n];
        for (int i = 0; i < n; i++) {
            // Descriptions end in the index, so ids[1] is the listing the replace tests find as
            // "…好房1".
            ids[i] = S.addHouse(name, rent, (rent ? "出租" : "二手") + "房源，南北通透好房" + i);
        }
        return ids;
    }

    private static void top(int id, boolean rent, int day) {
        // Posts the day count, the id and the kind ("1" for rent, "0" for second-hand). Any answer
        // other than a Map fails the test, with the answer itself as the message.
        Object order = Backend.ask(HttpUtil.post(API.upRecommendCtlUpRecommend("" + day, "" + id, rent ? "1" : "0")));
        assertTrue("" + order, order instanceof Map);
    }

    private static Object balance(String name) {
        return Backend.ask(HttpUtil.post(API.getBalance(name)));
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Intent next(Activity a, Class<?> expected) {
        // Takes the next started intent from this activity's shadow and asserts its target class
        // before the caller builds that screen.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    private static int rows(Activity a, int listId) {
        // Counts the adapter's loaded data rather than laid-out views, so it also covers rows that
        // are off-screen.
        return ((BaseQuickAdapter) ((RecyclerView) a.findViewById(listId)).getAdapter()).getData().size();
    }

    /** The laid-out view of a list row, scrolled to. */
    private static View row(Activity a, int listId, int pos) {
        RecyclerView rv = a.findViewById(listId);
        // Scrolling followed by an idle of the main looper lays the row out; findViewByPosition
        // returns null for a row that has no view. In t1, scrolling to the last row also triggers
        // loading the next page.
        rv.scrollToPosition(pos);
        shadowOf(Looper.getMainLooper()).idle();
        return rv.getLayoutManager().findViewByPosition(pos);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The last NiftyDialog shown (the progress bar is a dialog too). */
    private static NiftyDialog nifty() {
        NiftyDialog last = null;
        // Walks every shown dialog and keeps the last NiftyDialog. The latest dialog may be the
        // progress dialog, so taking it alone could return the wrong one.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            last = d instanceof NiftyDialog ? (NiftyDialog) d : last;
        }
        return last;
    }

    private static String dialog() {
        // Returns null while no NiftyDialog has shown, so an await on a message keeps polling
        // instead of failing.
        return nifty() == null ? null : nifty().tvMessage.getText().toString();
    }

    private static void confirm(String message) {
        assertEquals(message, dialog());
        // Asserts the exact message before pressing OK, so the test cannot confirm the wrong
        // dialog.
        nifty().findViewById(R.id.TxOk).performClick();
    }

    private static void awaitToast(String toast) {
        // Polls until the latest toast equals this text. A toast left over with the same text
        // satisfies it at once, which is why t3 resets toasts first.
        Backend.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Picks entry pos of the dropdown that the tab opens. */
    private static void pick(Activity a, int tabId, int pos) {
        a.findViewById(tabId).performClick();
        // Dropdown entries live in rvMenu and are reached through row(), so entries off-screen are
        // laid out before the tap.
        row(a, R.id.rvMenu, pos).performClick();
    }

    @Test
    public void t1_browseTopsFiltersDetailsLoadMoreHistoryAndEmptyButtons() {
        int[] esf = agent("t1", false, 17);
        int zf = S.addHouse("t1", true, "出租房源，拎包入住近地铁");
        S.recharge("t1", 165);
        for (int i = 0; i < 16; i++) {
            top(esf[i], false, 1);
        }
        top(zf, true, 1);
        S.markViolating("t1", true, zf, "图片与房源不符");
        // The server refuses every call until the finally block, so the screen first opens against
        // failed page loads.
        S.setDown(true);
        try {
            ExpendHouseActivity down = open(ExpendHouseActivity.class, new Intent());
            awaitToast("网络错误,请稍后再试");
            // 户型 before any page has answered opens its dropdown, as 小区 and 价格 do
            down.findViewById(R.id.flHouseType).performClick();
            assertEquals(View.VISIBLE, down.findViewById(R.id.rvMenu).getVisibility());
            // 小区 right after the promotion menu opens empty, not with the promotion entries
            down.findViewById(R.id.flExpend).performClick();
            down.findViewById(R.id.flHouseSite).performClick();
            // Opening 小区 straight after the promotion menu must show no rows; leftover promotion
            // entries would fail this.
            assertEquals(0, rows(down, R.id.rvMenu));
        } finally {
            S.setDown(false);
        }
        ExpendHouseActivity a = open(ExpendHouseActivity.class, new Intent());
        // 16 second-hand listings are topped; the first page shows 15 of them, and the scroll to
        // row 15 below loads the 16th.
        Backend.await(() -> rows(a, R.id.rvList) == 15);
        View r = row(a, R.id.rvList, 0);
        assertEquals("已设置置顶", text(r, R.id.tvTopStatus));
        r.findViewById(R.id.tvDetail).performClick();
        r = row(a, R.id.rvList, 0);
        assertEquals(View.VISIBLE, r.findViewById(R.id.llInfo).getVisibility());
        // One day at 10.0 a day gives a budget of 10.0. Nothing has been spent yet because no day
        // has begun.
        assertEquals("推广天数：1天|推广预算：10.0元|置顶价格：10.0元/天|已推广天数：0天|实际花费：0.0元",
                text(r, R.id.tvInfo2) + "|" + text(r, R.id.tvInfo3) + "|" + text(r, R.id.tvInfo5) + "|"
                        + text(r, R.id.tvInfo6) + "|" + text(r, R.id.tvInfo7));
        row(a, R.id.rvList, 15);
        Backend.await(() -> rows(a, R.id.rvList) == 16);
        // the rooms filter: none of the 2-room listings has 3 rooms
        pick(a, R.id.flHouseType, 3);
        Backend.await(() -> a.findViewById(R.id.llEmpty).getVisibility() == View.VISIBLE);
        assertEquals("3室", text(a.getWindow().getDecorView(), R.id.tvHouseType));
        a.findViewById(R.id.tvEmptyMessage).performClick();
        // The empty view's button switches to the untopped filter. Only the 17th second-hand
        // listing was never topped, hence one row under 未置顶.
        Backend.await(() -> rows(a, R.id.rvList) == 1 && a.findViewById(R.id.llEmpty).getVisibility() == View.GONE);
        assertEquals("未置顶", text(a.getWindow().getDecorView(), R.id.tvExpend));
        // rent: nothing left to top, so the empty button publishes
        a.findViewById(R.id.tv_renting_house).performClick();
        Backend.await(() -> a.findViewById(R.id.llEmpty).getVisibility() == View.VISIBLE);
        // The single rent listing is topped, so the untopped rent list is empty, and its button
        // starts ZFHousePublishActivity with type 1.
        a.findViewById(R.id.tvEmptyMessage).performClick();
        assertEquals(1, next(a, ZFHousePublishActivity.class).getIntExtra("type", -1));
        // Entry 2 of the promotion dropdown lists the rent listing that was marked violating, with
        // the reason shown on its row.
        pick(a, R.id.flExpend, 2);
        Backend.await(() -> rows(a, R.id.rvList) == 1 && a.findViewById(R.id.llEmpty).getVisibility() == View.GONE);
        r = row(a, R.id.rvList, 0);
        assertEquals("违规房源|违规原因：图片与房源不符", text(r, R.id.tvTopStatus) + "|" + text(r, R.id.tvCause));
    }

    @Test
    public void t2_buyTopAfterConfirmation() {
        agent("t2", false, 1);
        ActivityController<ExpendHouseActivity> list = Robolectric.buildActivity(ExpendHouseActivity.class,
                new Intent().putExtra("type", 1)).setup();
        Backend.await(() -> rows(list.get(), R.id.rvList) == 1);
        // The list was opened with type 1, and its only row is the one untopped listing.
        row(list.get(), R.id.rvList, 0).findViewById(R.id.tvTop).performClick();
        TopSettingActivity a = open(TopSettingActivity.class, next(list.get(), TopSettingActivity.class));
        TextView pay = a.findViewById(R.id.tvPayPrice);
        Backend.await(() -> "10.0元".equals(pay.getText().toString()));
        assertEquals("置顶价格    10.0元/天|推广余额    0.0元|9.5折|9.0折",
                text(pay.getRootView(), R.id.tvTopPrice) + "|" + text(pay.getRootView(), R.id.tvExpendBalance) + "|"
                        + text(pay.getRootView(), R.id.tv3DayDiscount) + "|" + text(pay.getRootView(), R.id.tv7DayDiscount));
        a.findViewById(R.id.fl7Day).performClick();
        // 7 days × 10.0 at 9.0折 = 63.0.
        assertEquals("63.0元", pay.getText().toString());
        a.findViewById(R.id.fl3Day).performClick();
        a.findViewById(R.id.tvExpendNow).performClick();
        // 3 days × 10.0 at 9.5折 = 28.5; the confirmation quotes this amount.
        confirm("您正在进行房源置顶，立即支付28.5元，是否立即置顶？");
        // This agent has never been recharged, so the first payment fails with the low-balance
        // dialog.
        Backend.await(() -> "您的推广余额不足，无法完成推广，请联系蓝湾房产销售充值。".equals(dialog()));
        S.recharge("t2", 30);
        a.findViewById(R.id.tvExpendNow).performClick();
        confirm("您正在进行房源置顶，立即支付28.5元，是否立即置顶？");
        awaitToast("置顶推广设置成功，次日生效。");
        assertTrue(a.isFinishing());
        // 30 recharged − 28.5 paid = 1.5.
        assertEquals(1.5, balance("t2"));
        // ExpendHouseActivity is singleTask: the list gets the intent and reloads, its only listing now topped
        list.newIntent(next(a, ExpendHouseActivity.class));
        Backend.await(() -> list.get().findViewById(R.id.llEmpty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void t3_cancelTopFromBothListsRefundsUnusedDays() {
        int[] ids = agent("t3", false, 2);
        // 100 − 63.0 (7 days at 9.0折) − 28.5 (3 days at 9.5折) leaves 8.5 before any refund.
        S.recharge("t3", 100);
        top(ids[0], false, 7);
        top(ids[1], false, 3);
        // After one day, each order has one day begun; that day is not refunded on cancel.
        S.shiftClock(DAY);
        ExpendHouseActivity a = open(ExpendHouseActivity.class, new Intent());
        Backend.await(() -> rows(a, R.id.rvList) == 2);
        // Row 1 is the 7-day order, as the refund checked below shows.
        View r = row(a, R.id.rvList, 1);
        assertEquals("置顶中", text(r, R.id.tvTopStatus));
        r.findViewById(R.id.tvTopCancel).performClick();
        confirm("您正在取消小区阳光花园  2室1厅  80.0㎡  200.0万元房源的置顶推广，是否立即取消？");
        awaitToast("取消成功，剩余金额请在个人中心-我的账户中查看！");
        Backend.await(() -> rows(a, R.id.rvList) == 1);
        // 7 days cost 63.0 at 90%; the 6 days not begun give back 63.0 - 10.0
        assertEquals(8.5 + 53.0, balance("t3"));
        ManageHouseActivity m = open(ManageHouseActivity.class, new Intent().putExtra("type", 0));
        Backend.await(() -> rows(m, R.id.rvList) == 2);
        // Only the still-topped listing shows its cancel button, so exactly one click reaches the
        // confirmation.
        for (int p = 0; p < 2; p++) {
            r = row(m, R.id.rvList, p);
            if (r.findViewById(R.id.tvTopCancel).getVisibility() == View.VISIBLE) {
                r.findViewById(R.id.tvTopCancel).performClick();
            }
        }
        // Clears the first cancel's toast, which has the same text, so the wait below only passes
        // on the new one.
        ShadowToast.reset();
        confirm("您正在取消小区阳光花园  2室1厅  80.0㎡  200.0万元房源的置顶推广，是否立即取消？");
        awaitToast("取消成功，剩余金额请在个人中心-我的账户中查看！");
        // The 3-day order refunds 28.5 − 10.0 = 18.5 on top of the 61.5 left after the first
        // cancel.
        assertEquals(61.5 + 18.5, balance("t3"));
    }

    /** T4: 更换房源 on the topped row lists the untopped listings; tapping the only one opens the review. */
    private static ActivityController<ReplaceExpendActivity> choose(ExpendHouseActivity list, String name) {
        Backend.await(() -> rows(list, R.id.rvList) == 1);
        row(list, R.id.rvList, 0).findViewById(R.id.tvReplaceHouse).performClick();
        ActivityController<ReplaceExpendActivity> choice = Robolectric.buildActivity(ReplaceExpendActivity.class,
                next(list, ReplaceExpendActivity.class)).setup();
        Backend.await(() -> rows(choice.get(), R.id.rvList) == 1);
        // The header names the topped listing that is to be replaced.
        assertTrue(text(choice.get().getWindow().getDecorView(), R.id.tvInfo).startsWith("请选择替换  阳光花园  2室1厅"));
        View r = row(choice.get(), R.id.rvList, 0);
        assertEquals(name, text(r, R.id.tvDesc1));
        r.performClick();
        return choice;
    }

    @Test
    public void t4_t5_chooseReplacementReviewCostAndConfirm() {
        int[] ids = agent("t5", false, 2);
        // Exactly the cost of 3 days at 9.5折, so the balance is 0.0 once the order is placed.
        S.recharge("t5", 28.5);
        top(ids[0], false, 3);
        ActivityController<ExpendHouseActivity> list = Robolectric.buildActivity(ExpendHouseActivity.class, new Intent()).setup();
        ActivityController<ReplaceExpendActivity> choice = choose(list.get(), "二手房源，南北通透好房1");
        ReplaceDetailActivity a = open(ReplaceDetailActivity.class, next(choice.get(), ReplaceDetailActivity.class));
        View v = a.getWindow().getDecorView();
        Backend.await(() -> v.findViewById(R.id.tvPayMoney).getVisibility() == View.VISIBLE);
        // 3 days bought at 95% (28.5); the new listing takes them at 10.0 a day
        assertEquals("原房源置顶价格：10.0元/天|已推广：0天|剩余推广：3天|已支付金额：28.5元|现房源置顶价格：10.0元/天|账户余额：0.0元|还需支付：1.5元",
                text(v, R.id.tvOldExpendPrice) + "|" + text(v, R.id.tvHasExpendDay) + "|" + text(v, R.id.tvLeftDays) + "|"
                        + text(v, R.id.tvHasCost) + "|" + text(v, R.id.tvNowExpendPrice) + "|" + text(v, R.id.tvBalance) + "|"
                        + text(v, R.id.tvPayMoney));
        a.findViewById(R.id.tvExpendNow).performClick();
        // The new listing takes the 3 days at 10.0, which is 30.0 against 28.5 paid, so 1.5 is
        // owed and a zero balance cannot pay it.
        Backend.await(() -> "您的推广余额不足，无法完成推广，请联系示例房产销售充值。".equals(dialog()));
        S.recharge("t5", 1.5);
        a.findViewById(R.id.tvExpendNow).performClick();
        awaitToast("更换成功，房源次日将展示在示例房产网站顶部位置。");
        // Success finishes both the review screen and the choice screen beneath it.
        assertTrue(a.isFinishing() && choice.get().isFinishing());
        assertEquals(0.0, balance("t5"));
        // the topping list reloads on its return: the slot now holds the new listing for the 3 days
        list.pause().resume();
        Backend.await(() -> text(row(list.get(), R.id.rvList, 0), R.id.tvDesc1).equals("二手房源，南北通透好房1"));
        assertEquals("推广天数：3天|推广预算：30.0元", text(row(list.get(), R.id.rvList, 0), R.id.tvInfo2) + "|"
                + text(row(list.get(), R.id.rvList, 0), R.id.tvInfo3));
    }

    @Test
    public void t5_replaceRefusedUnderOneDayLeft() {
        int[] ids = agent("t5b", true, 2);
        S.recharge("t5b", 5);
        top(ids[0], true, 1);
        // Moving the clock one day uses up the single bought day, so no full day remains to
        // transfer.
        S.shiftClock(DAY);
        ExpendHouseActivity list = open(ExpendHouseActivity.class, new Intent().putExtra("isRentingHouse", true));
        ReplaceDetailActivity a = open(ReplaceDetailActivity.class,
                next(choose(list, "出租房源，南北通透好房1").get(), ReplaceDetailActivity.class));
        View v = a.getWindow().getDecorView();
        Backend.await(() -> v.findViewById(R.id.tvReturnMoney).getVisibility() == View.VISIBLE);
        assertEquals("剩余推广：0天|退还金额：0.0元", text(v, R.id.tvLeftDays) + "|" + text(v, R.id.tvReturnMoney));
        a.findViewById(R.id.tvExpendNow).performClick();
        // The refusal is a toast shown right on the tap, with no server answer awaited.
        assertEquals("剩余推广天数小于1天，不能更换房源", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void t6_deleteTopHistoryRecordAfterConfirmation() {
        int[] ids = agent("t6", false, 1);
        S.recharge("t6", 10);
        top(ids[0], false, 1);
        // Cancelling straight through the API moves the order into the history list that type 2
        // opens.
        assertTrue(Backend.ask(HttpUtil.post(API.upRecommendCtlCancelUpRecommend("" + ids[0], "0"))) instanceof Map);
        ExpendHouseActivity a = open(ExpendHouseActivity.class, new Intent().putExtra("type", 2));
        Backend.await(() -> rows(a, R.id.rvList) == 1);
        row(a, R.id.rvList, 0).findViewById(R.id.right).performClick();
        // Deleting the history record asks for confirmation first; the list shows its empty view
        // only after OK.
        confirm("删除后房源将不可恢复，确定删除？");
        Backend.await(() -> a.findViewById(R.id.llEmpty).getVisibility() == View.VISIBLE);
        assertEquals("立即置顶推广", text(a.getWindow().getDecorView(), R.id.tvEmptyMessage));
    }

    @Test
    public void w3_topRulesOpenInWebActivity() {
        ExpendHouseActivity a = open(ExpendHouseActivity.class, new Intent());
        a.findViewById(R.id.ivQuest).performClick();
        WebActivity web = open(WebActivity.class, next(a, WebActivity.class));
        // The question icon on the list opens WebActivity on the rules page, checked by the URL
        // the WebView last loaded.
        assertEquals("https://vipapi.example/top", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        SecondHandHouse house = new SecondHandHouse();
        house.pagePulishTime = "";
        // TopSettingActivity is opened directly with a bare SecondHandHouse as its baseHouse
        // extra; only its header button is used here.
        TopSettingActivity t = open(TopSettingActivity.class, new Intent().putExtra("baseHouse", house));
        t.findViewById(R.id.iv_header_rightImg).performClick();
        // The header's right image passes the rules URL to WebActivity as the url extra.
        assertEquals("https://vipapi.agency.example/top", next(t, WebActivity.class).getStringExtra("url"));
    }
}
