/*
 * Tests ManageHouseActivity, its row buttons, filter menus and the booking screens against the
 * shared AgentServer. Each test logs in a fresh agent named from a static counter, seeds listings,
 * drafts, packages or marks on the server, then opens the screen with a rent flag and a list type.
 * Every tap is followed by settle, which waits until OkHttp has no running call and the main
 * looper has handled the answers, so assertions read finished state. open keeps the last activity
 * controller in a static field, so m4 and m6 can pause and resume the list to make it reload.
 */
package com.prilavia.agent.view.house;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.driver.http.OkHttpUtils;
import com.prilavia.agent.Backend;
import com.prilavia.agent.R;
import com.prilavia.agent.manager.API;
import com.prilavia.agent.model.RentHouse;
import com.prilavia.agent.model.SecondHandHouse;
import com.prilavia.agent.utils.HttpUtil;
import com.prilavia.agent.view.WebActivity;
import com.prilavia.backend.AgentServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs M1-M11 and W5: ManageHouseActivity, its row adapters and the booking screens, against the backend. */
@RunWith(RobolectricTestRunner.class)
public class ManageHouseJobsTest {

    static {
        // Called only for its effect, once as the class loads, before any test reaches the server.
        Backend.SERVER.baseUrl();
    }

    @After
    public void settleImageLoads() {
        Backend.settleImageLoads();
    }

    private static final AgentServer S = Backend.SERVER;
    private static int users;
    /**
     * JUnit makes a new instance for each test, so the static counter gives manager1, manager2 and
     * so on, one name per test.
     */
    private final String user = "manager" + ++users;

    @Test
    public void m1_browseAndFilterBothKindsInEachMode() {
        agent(1);
        for (int i = 1; i <= 16; i++) {
            S.addHouse(user, false, "二手房源第" + i + "套");
        }
        S.markViolating(user, false, S.addHouse(user, false, "违规的二手房源"), "图片与房源不符");
        S.addDraft(user, false, "二手房草稿", true);
        S.addHouse(user, true, "整租两室一厅");
        S.addDraft(user, true, "租房草稿", false);

        // With the server down, nothing answers; the finally block brings it back even if the
        // check fails.
        S.setDown(true);
        try {
            // Before any page has answered, 小区 after the mode menu opens empty
            ManageHouseActivity down = open(false, 0);
            click(down, R.id.flExpend);
            click(down, R.id.flHouseSite);
            assertEquals(0, ((RecyclerView) down.findViewById(R.id.rvMenu)).getAdapter().getItemCount());
        } finally {
            S.setDown(false);
        }
        ManageHouseActivity a = open(false, 0);
        // Of the 16 promoted listings, only 15 show at first; the 16th arrives with the next page.
        assertEquals(15, titles(a).size());
        String community = text(row(a, 0), R.id.tvCommunity);
        menu(a, R.id.flHouseSite, community);
        assertEquals(community, text(a, R.id.tvHouseSite));
        // Filtering by the first row's community keeps all 15.
        assertEquals(15, titles(a).size());
        menu(a, R.id.flTotalPrice, "300万以上");
        assertTrue(titles(a).isEmpty());
        menu(a, R.id.flTotalPrice, "全部");
        menu(a, R.id.flHouseType, "1室");
        assertTrue(titles(a).isEmpty());
        menu(a, R.id.flHouseType, "2室");
        assertEquals(15, titles(a).size());
        RecyclerView rv = a.findViewById(R.id.rvList);
        rv.scrollToPosition(15);
        // Only laying out position 15 reaches the load-more footer, and that is what asks for page
        // 2.
        row(a, 15); // laid out at the footer: load-more asks for page 2
        settle();
        assertEquals(16, titles(a).size());

        menu(a, R.id.flExpend, "未推广");
        assertEquals("[二手房草稿]", titles(a).toString());
        menu(a, R.id.flExpend, "已下架");
        assertEquals("[违规的二手房源]", titles(a).toString());
        // The rent tab keeps the off-shelf mode, where no rent listing exists, so the list is
        // empty.
        click(a, R.id.tv_renting_house);
        assertTrue(titles(a).isEmpty());
        menu(a, R.id.flExpend, "未推广");
        assertEquals("[租房草稿]", titles(a).toString());
        menu(a, R.id.flExpend, "推广中");
        assertEquals("[整租两室一厅]", titles(a).toString());
        menu(a, R.id.flTotalPrice, "1500元以下");
        assertTrue(titles(a).isEmpty());
    }

    @Test
    public void m2_refreshOneNowUntilTheDailyQuotaIsUsed() {
        agent(0);
        S.addHouse(user, true, "精装一居室近地铁");
        View r = row(open(true, 0), 0);
        // Package 0 allows 20 refreshes a day: refresh i reports i used and 20 - i left.
        for (int i = 1; i <= 20; i++) {
            click(r, R.id.tvRefresh);
            assertEquals("刷新成功，今日已经刷新" + i + "次，还可刷新" + (20 - i) + "次", toast());
        }
        click(r, R.id.tvRefresh);
        assertEquals("刷新量不足", toast());
        S.givePackage(user, 0, 0);
        click(r, R.id.tvRefresh);
        // After the package is given with a last argument of 0, the expired message replaces the
        // quota check.
        assertEquals("您的端口套餐已过期，请联系示例家销售购买", toast());
    }

    @Test
    public void m3_batchRefreshTheSelectedListings() {
        agent(0);
        for (int i = 1; i <= 3; i++) {
            S.addHouse(user, false, "批量刷新的二手房" + i);
        }
        ManageHouseActivity a = open(false, 0);
        click(a, R.id.ivMultipleChoice);
        click(a, R.id.tvRefreshNow);
        assertEquals("未选择房源，无法执行批量操作。", toast());
        // Row 1 alone makes one choice; tvBatch then selects all three.
        click(row(a, 1), R.id.ivChoose);
        assertEquals("已选择1条房源", text(a, R.id.tvHasChoose));
        click(a, R.id.tvBatch);
        assertEquals("已选择3条房源", text(a, R.id.tvHasChoose));
        click(a, R.id.tvRefreshNow);
        confirm("您已经选中3条房源，是否立即批量刷新");
        // The batch uses three refreshes at once: 20 - 3 leaves 17.
        assertEquals("您的3条推广房源已经刷新，今日已经刷新3次，还可刷新17次", toast());
        assertEquals(View.GONE, a.findViewById(R.id.llBatchDo).getVisibility());
    }

    @Test
    public void m4_bookScheduledRefreshesForOneOrManyListings() {
        agent(0);
        S.addHouse(user, true, "朝南两居室");
        S.addHouse(user, true, "朝北一居室");
        ManageHouseActivity a = open(true, 0);
        click(row(a, 0), R.id.tvAppointmentRefresh);
        // A single row's booking carries exactly one id.
        assertEquals(1, shadowOf(a).getNextStartedActivity().getStringArrayExtra("houseIds").length);
        click(a, R.id.ivMultipleChoice);
        click(a, R.id.tvRefreshApply);
        assertEquals("未选择房源，无法执行批量操作。", toast());
        click(a, R.id.tvBatch);
        click(a, R.id.tvRefreshApply);
        BatchRefreshActivity b = Robolectric.buildActivity(BatchRefreshActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        View bv = b.getWindow().getDecorView();
        click(bv, R.id.btn_order);
        assertEquals("请选择预约天数", toast());
        click(bv, R.id.llOrderTime);
        // Times cannot be set until days are chosen, so the same toast comes back.
        assertEquals("请选择预约天数", toast());
        click(bv, R.id.llOrderDay);
        pick(1);
        // Day indexes are 0-based: index 1 gives 2天.
        assertEquals("2天", text(bv, R.id.tvOrderDayText));
        click(bv, R.id.btn_order);
        assertEquals("请添加刷新时间", toast());

        click(bv, R.id.llOrderTime);
        Intent ti = shadowOf(b).getNextStartedActivityForResult().intent;
        BatchTimeActivity t = Robolectric.buildActivity(BatchTimeActivity.class, ti).setup().get();
        View tv = t.getWindow().getDecorView();
        click(tv, R.id.iv_header_rightImg);
        pick(9, 5);
        click(tv, R.id.iv_header_rightImg);
        pick(9, 5);
        // Adding 09:05 a second time is refused.
        assertEquals("此时间已选择", toast());
        for (int i = 0; i < 29; i++) {
            click(tv, R.id.iv_header_rightImg);
            // i from 0 to 23 adds each hour at :00, and 24 to 28 add 00:30 to 04:30; none clashes
            // with 09:05, so 1 + 29 makes 30.
            pick(i % 24, i < 24 ? 0 : 30);
        }
        assertEquals("已设置30个时间点，还可以设置0个时间点。", text(tv, R.id.tvLast));
        click(tv, R.id.iv_header_rightImg);
        // At 30 times the add button opens no new picker.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        t.onBackPressed();
        // Robolectric does not hand results back by itself, so the time screen's result is passed
        // to the booking screen here.
        shadowOf(b).receiveResult(ti, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
        settle();
        assertEquals("已选择30个时间点", text(bv, R.id.tvOrderTimeText));
        assertTrue(text(bv, R.id.tvHasChoose).contains("已选中2条房源，已设置30个时间点"));
        click(bv, R.id.btn_order);
        assertTrue(b.isFinishing());
        assertTrue(toast().startsWith("预约成功，房源将在预约时间刷新"));
        // Pausing and resuming the list reloads it, which shows the new booking on both rows.
        controller.pause().resume();
        settle();
        assertEquals("已预约", text(row(a, 0), R.id.tvAppointmentRefresh));
        assertEquals("已预约", text(row(a, 1), R.id.tvAppointmentRefresh));
    }

    @Test
    public void m5_viewTheBookedSchedule() {
        SeeBatchTimeActivity s = bookedSchedule();
        LocalDate today = LocalDate.now();
        // A booking for 3 days runs from today through today plus 2.
        assertEquals("已预约" + today + "至" + today.plusDays(2) + "的自动刷新", text(s, R.id.tvLast));
        RecyclerView rv = s.findViewById(R.id.rvList);
        // The booked times 905 and 1430 show as 09:05 and 14:30.
        assertEquals("[09:05, 14:30]", ((BaseQuickAdapter) rv.getAdapter()).getData().toString());
    }

    @Test
    public void m6_cancelABookedRefresh() {
        SeeBatchTimeActivity s = bookedSchedule();
        click(s, R.id.btnCancel);
        assertTrue(s.isFinishing());
        ManageHouseActivity a = controller.get();
        // The cancel only shows on the list after it reloads.
        controller.pause().resume();
        settle();
        assertEquals("预约刷新", text(row(a, 0), R.id.tvAppointmentRefresh));
    }

    @Test
    public void m7_takeAListingOffTheSite() {
        agent(0);
        S.addHouse(user, true, "准备下架的房源");
        ManageHouseActivity a = open(true, 0);
        click(row(a, 0), R.id.tvUnderHouse);
        confirm("下架后房源将从青禾居网站取消展示，是否马上下架？");
        // The listing leaves the promoting list and appears under 已下架.
        assertTrue(titles(a).isEmpty());
        menu(a, R.id.flExpend, "已下架");
        assertEquals("[准备下架的房源]", titles(a).toString());
    }

    @Test
    public void m8_putAnOffShelfListingBackOnline() {
        agent(0);
        S.addHouse(user, false, "过期下架的房源");
        S.markSold(user, S.addHouse(user, false, "已成交的房源"));
        S.markViolating(user, false, S.addHouse(user, false, "违规的房源"), "虚假房源");
        S.givePackage(user, 0, 0);
        ManageHouseActivity a = open(false, 2);
        // Sold and violating listings show no buttons, and only the violating one shows its cause.
        assertEquals(View.GONE, rowOf(a, "已成交的房源").findViewById(R.id.llBtn).getVisibility());
        View bad = rowOf(a, "违规的房源");
        assertEquals("违规原因：虚假房源", text(bad, R.id.tvCause));
        assertEquals(View.GONE, bad.findViewById(R.id.llBtn).getVisibility());
        click(rowOf(a, "过期下架的房源"), R.id.tvExpendNow);
        // Putting a listing back needs a live package.
        assertEquals("您的端口套餐已过期，请联系示例家销售购买", toast());

        S.givePackage(user, 0, 30);
        click(rowOf(a, "过期下架的房源"), R.id.tvExpendNow);
        assertEquals("上架后房源将在示例家网站展示", toast());
        // The listing leaves the off-shelf list and appears under 推广中.
        assertFalse(titles(a).contains("过期下架的房源"));
        menu(a, R.id.flExpend, "推广中");
        assertEquals("[过期下架的房源]", titles(a).toString());
    }

    @Test
    public void m9_releaseACompleteDraftOnly() {
        // -1 logs the agent in with no package.
        agent(-1);
        S.addDraft(user, true, "信息不全的草稿", false);
        S.addDraft(user, true, "完整的租房草稿", true);
        ManageHouseActivity a = open(true, 1);
        View incomplete = rowOf(a, "信息不全的草稿");
        assertEquals("信息不完整", text(incomplete, R.id.tvTopStatus));
        // An incomplete draft has no release button; a complete one shows 可发布.
        assertEquals(View.GONE, incomplete.findViewById(R.id.tvExpendNow).getVisibility());
        assertEquals("可发布", text(rowOf(a, "完整的租房草稿"), R.id.tvTopStatus));
        click(rowOf(a, "完整的租房草稿"), R.id.tvExpendNow);
        assertEquals("您还未开通端口套餐，暂不可推广房源", toast());

        S.givePackage(user, 0, 30);
        click(rowOf(a, "完整的租房草稿"), R.id.tvExpendNow);
        assertEquals("发布成功，房源稍后将展示在悦居网站上", toast());
        assertEquals("[信息不全的草稿]", titles(a).toString());
        menu(a, R.id.flExpend, "推广中");
        assertEquals("[完整的租房草稿]", titles(a).toString());
    }

    @Test
    public void m10_deleteAnUnpromotedDraft() {
        agent(-1);
        S.addDraft(user, false, "要删除的草稿", false);
        ManageHouseActivity a = open(false, 1);
        click(row(a, 0), R.id.right);
        confirm("删除后房源将不可恢复，确定删除？");
        assertTrue(titles(a).isEmpty());
    }

    @Test
    public void m11_deleteAnOffShelfListing() {
        agent(0);
        // The sold listing is off the site, so it shows under list type 2.
        S.markSold(user, S.addHouse(user, false, "要删除的下架房源"));
        ManageHouseActivity a = open(false, 2);
        click(row(a, 0), R.id.right);
        confirm("删除后房源将不可恢复，确定删除？");
        assertTrue(titles(a).isEmpty());
    }

    @Test
    public void w5_tapAPromotingListingToOpenItsPage() throws Exception {
        agent(0);
        S.addHouse(user, true, "网页查看的房源");
        ManageHouseActivity a = open(true, 0);
        row(a, 0).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // Fetches the page through a separate client to check that it names the listing.
        String page = new OkHttpClient().newCall(new Request.Builder().url(web.getStringExtra("url")).build())
                .execute().body().string();
        assertTrue(page.contains("网页查看的房源"));
        click(a, R.id.ivMultipleChoice);
        row(a, 0).performClick();
        // In multiple-choice mode a row tap starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- helpers

    /** Idles until no request is running and its answer (and any request that answer made) is handled. */
    private static void settle() {
        Backend.await(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        // Idling delivers the answers; if handling them started new calls, the recursion waits
        // again until none is left.
        shadowOf(Looper.getMainLooper()).idle();
        if (OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() > 0) {
            settle();
        }
    }

    private static ActivityController<ManageHouseActivity> controller;

    private static ManageHouseActivity open(boolean rent, int type) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ManageHouseActivity.class)
                .putExtra("isRentingHouse", rent).putExtra("type", type);
        // Kept static so a test can pause and resume the last opened list.
        controller = Robolectric.buildActivity(ManageHouseActivity.class, i).setup();
        settle();
        return controller.get();
    }

    /** The titles of the listed rows; none when the empty view shows. */
    private static List<String> titles(Activity a) {
        List<String> out = new ArrayList<>();
        if (a.findViewById(R.id.llEmpty).getVisibility() != View.VISIBLE) {
            RecyclerView rv = a.findViewById(R.id.rvList);
            for (Object h : ((BaseQuickAdapter) rv.getAdapter()).getData()) {
                out.add(h instanceof RentHouse ? ((RentHouse) h).title : ((SecondHandHouse) h).title);
            }
        }
        return out;
    }

    /** The laid-out view of row i of the list. */
    private static View row(Activity a, int i) {
        RecyclerView rv = a.findViewById(R.id.rvList);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // findViewHolderForAdapterPosition returns null for a position the 1920-pixel layout did
        // not reach.
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        settle();
    }

    /** Taps a tab of the title bar and then the drop-down entry with this text. */
    private static void menu(Activity a, int tab, String entry) {
        click(a, tab);
        RecyclerView rv = a.findViewById(R.id.rvMenu);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, 1920);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (text(rv.getChildAt(i), R.id.tv_menu).equals(entry)) {
                rv.getChildAt(i).performClick();
                settle();
                return;
            }
        }
        // Fails the test when no laid-out entry has this text.
        throw new AssertionError("no menu entry " + entry);
    }

    private static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    /** Confirms the NiftyDialog now showing, after checking its message. */
    private static void confirm(String message) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(message, text(d.getWindow().getDecorView(), R.id.tvMessage));
        click(d.getWindow().getDecorView(), R.id.TxOk);
    }

    /** Picks these indexes in the columns of the picker dialog now showing, then 确定. */
    private static void pick(int... indexes) {
        List<View> views = new ArrayList<>();
        all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), views);
        int c = 0;
        for (View v : views) {
            // Shown ListViews are taken in tree order, and the nth gets the nth index; hidden
            // columns are skipped.
            if (v instanceof ListView && v.isShown() && c < indexes.length) {
                ((ListView) v).performItemClick(null, indexes[c++], 0);
            }
        }
        for (View v : views) {
            // Taps every button reading 确定 in the dialog.
            if (v instanceof Button && "确定".contentEquals(((Button) v).getText())) {
                v.performClick();
            }
        }
        settle();
    }

    private static void all(View v, List<View> out) {
        // Collects the tree in pre-order, parent before children, which sets the column order pick
        // uses.
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A second-hand house booked through the app's route (3 days, 09:05 and 14:30), its schedule opened from its row. */
    private SeeBatchTimeActivity bookedSchedule() {
        agent(0);
        int id = S.addHouse(user, false, "学区房三居");
        // Books directly through the app's request route, with days 3 and times 905 and 1430, so
        // the schedule already exists when the list opens.
        Backend.ask(HttpUtil.post(API.secondHandHouseCtlBookingBatchRefresh("" + id, "905,1430", "3")));
        settle();
        ManageHouseActivity a = open(false, 0);
        assertEquals("已预约", text(row(a, 0), R.id.tvAppointmentRefresh));
        click(row(a, 0), R.id.tvAppointmentRefresh);
        SeeBatchTimeActivity s = Robolectric.buildActivity(SeeBatchTimeActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        settle();
        return s;
    }

    private static View rowOf(Activity a, String title) {
        // A title not in the list gives index -1, and row then finds no holder.
        return row(a, titles(a).indexOf(title));
    }

    /** A verified agent logged in, with package 0 (10 listings, 20 refreshes a day) or 1 (30, 60). */
    private void agent(int pack) {
        Backend.login(user, true);
        // A negative pack logs the agent in without giving any package.
        if (pack >= 0) {
            S.givePackage(user, pack, 30);
        }
    }
}
