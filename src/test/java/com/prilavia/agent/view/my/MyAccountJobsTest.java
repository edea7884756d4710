/*
 * Tests the agent's account screens: balance, trade records, orders and their details, package
 * usage and graph, and settings. Each test logs an agent in and seeds the Backend server with
 * recharges, packages, houses, promotions and clock shifts. It then builds a screen and waits with
 * Backend.await for its asynchronous load. Screen content is compared as flattened text from
 * texts() and rows(), which walk only visible views. Native graphics mode lets the usage graph be
 * drawn into a real bitmap for pixel counting. Clock shifts made before a screen loads are
 * reverted in finally blocks, so later checks and tests run at the real time.
 */
package com.prilavia.agent.view.my;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.driver.http.request.RequestCall;
import com.jjoe64.graphview.CustomLineGraphView;
import com.prilavia.agent.Backend;
import com.prilavia.agent.R;
import com.prilavia.agent.manager.API;
import com.prilavia.agent.utils.HttpUtil;
import com.prilavia.agent.view.acount.LoginActivity;
import com.prilavia.agent.view.acount.ModifyPasswordActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My account: balance (Y5), trade records (Y6), orders (Y7, Y8, Y8b), package (Y9, Y10), settings (Y11-Y13). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyAccountJobsTest {

    static {
        // Runs once when the class loads, so the server's base URL is resolved before the first
        // activity is built.
        Backend.SERVER.baseUrl();
    }

    @After
    public void settleImageLoads() {
        Backend.settleImageLoads();
    }

    /**
     * Milliseconds in one day, the unit passed to shiftClock.
     */
    private static final long DAY = 86400000L;

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of the visible TextViews under v, in screen order. */
    private static List<String> texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /** Every row of a list as its adapter draws it, texts joined by " ". */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // Passing a null convertView makes the adapter build each row afresh. Rows are joined by
        // single spaces, so an empty label leaves a double space, which the order regexes match
        // with " +".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(String.join(" ", texts(list.getAdapter().getView(i, null, list), new ArrayList<>())));
        }
        return out;
    }

    private static <T extends Activity> T build(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /**
     * Asserts which activity was started, then builds it from that same intent so its extras reach
     * the screen.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** Sends a request through the app's own API layer, as the logged-in app, and checks that it succeeds. */
    private static void ok(RequestCall call) {
        Object answer = Backend.ask(call);
        // A failed call comes back either as an Exception or as text starting with "code "; either
        // one fails the test.
        assertFalse(answer instanceof Exception || answer.toString().startsWith("code "));
    }

    /** Taps a filter of the header's MyPopFragment. */
    private static void filter(Activity a, int header, int item) {
        a.findViewById(header).performClick();
        // Idling after opening the header lets the popup's views exist before the item is clicked;
        // idling again lets the chosen filter apply.
        ShadowLooper.idleMainLooper();
        a.findViewById(item).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * A verified agent with a package, a second-hand listing, a 100 yuan recharge and a 3-day top of that listing
     * (28.50 yuan) cancelled before it began (refunded).
     */
    private static String agentWithOrders(String name) {
        Backend.login(name, true);
        Backend.SERVER.givePackage(name, 0, 60);
        Backend.SERVER.recharge(name, 100);
        String house = "" + Backend.SERVER.addHouse(name, false, "南北通透两居");
        // Tops the house for 3 days and cancels before the promotion starts, which yields one
        // consume and one equal refund record as well as the recharge.
        ok(HttpUtil.post(API.upRecommendCtlUpRecommend("3", house, "0")));
        ok(HttpUtil.post(API.upRecommendCtlCancelUpRecommend(house, "0")));
        return house;
    }

    @Test
    public void y5_balanceAndAccountRows() {
        Backend.login("y5agent01", true);
        Backend.SERVER.recharge("y5agent01", 88.5);
        MyAccountActivity a = build(MyAccountActivity.class);
        // The balance shows the recharge as given, 88.5, with no padding to two decimals.
        Backend.await(() -> "88.5元".equals(text(a, R.id.tv_account_balance)));
        a.findViewById(R.id.ll_my_trade_recorder).performClick();
        assertEquals(MyTradeRecordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.ll_my_order).performClick();
        assertEquals(MyOrderActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void y6_tradeRecordsPagedUnderMonthsAndFiltered() {
        agentWithOrders("y6agent01");
        String first = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy年MM月"));
        // A 35-day shift always lands in a later month than today, so the 14 one-yuan recharges
        // sit under their own month header.
        Backend.SERVER.shiftClock(35 * DAY);
        String second = LocalDate.now().plusDays(35).format(DateTimeFormatter.ofPattern("yyyy年MM月"));
        for (int i = 0; i < 14; i++) {
            Backend.SERVER.recharge("y6agent01", 1);
        }
        MyTradeRecordActivity a = build(MyTradeRecordActivity.class);
        ListView list = a.findViewById(R.id.psl_trade_record);
        try {
            // The first page holds 15 records plus 2 month headers, giving 17 rows. Scrolling to
            // the last row loads the remaining 2 records, giving 19: 14 recharges, a refund, a
            // consume and the first recharge under 2 headers.
            Backend.await(() -> list.getAdapter().getCount() == 17);
            list.setSelection(16);
            Backend.await(() -> list.getAdapter().getCount() == 19);
        } finally {
            // Undoes the shift even if loading timed out, so later tests see the real clock.
            Backend.SERVER.shiftClock(-35 * DAY);
        }
        List<String> rows = rows(list);
        assertEquals(second, rows.get(0));
        assertTrue(rows.get(1).matches("【充值】充值1.00元 \\+1.00元 订单号：CZ\\d+ .+"));
        // Row 15 is the header of the real month, followed by its three records, newest first.
        assertEquals(first, rows.get(15));
        assertTrue(rows.get(16).matches("【退款】置顶推广 \\+28.50元 订单号：TJ\\d+ .+"));
        assertTrue(rows.get(17).matches("【消费】置顶推广 28.50元 订单号：TJ\\d+ .+"));
        assertTrue(rows.get(18).matches("【充值】充值100.00元 \\+100.00元 .+"));

        filter(a, R.id.tv_trade_header, R.id.tv_consume_trans);
        // The consume filter leaves one header and the single top charge, and renames the header.
        Backend.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("消费记录", text(a, R.id.tv_trade_header));
        assertTrue(rows(list).get(1).contains("【消费】置顶推广"));
        filter(a, R.id.tv_trade_header, R.id.tv_refund_trans);
        Backend.await(() -> rows(list).get(1).contains("【退款】置顶推广"));
        assertEquals(2, list.getAdapter().getCount());

        // A filter that fails to load is asked for again, under that filter, by the retry button
        Backend.SERVER.setDown(true);
        try {
            filter(a, R.id.tv_trade_header, R.id.tv_consume_trans);
            Backend.await(() -> a.findViewById(R.id.llLoadError) != null && a.findViewById(R.id.llLoadError).isShown());
        } finally {
            // The server is restored before the retry, so the retry reloads under the consume
            // filter rather than failing again.
            Backend.SERVER.setDown(false);
        }
        a.findViewById(R.id.btnRefresh).performClick();
        // Success removes the error view from the hierarchy rather than hiding it.
        Backend.await(() -> a.findViewById(R.id.llLoadError) == null);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(rows(list).get(1).contains("【消费】置顶推广"));
    }

    /** MyOrderActivity for an agent with orders, once loaded. */
    private static MyOrderActivity orders(String name) {
        agentWithOrders(name);
        MyOrderActivity a = build(MyOrderActivity.class);
        // An agent from agentWithOrders has three orders: the package purchase, the recharge and
        // the top promotion.
        Backend.await(() -> ((ListView) a.findViewById(R.id.psl_order_record)).getAdapter().getCount() == 3);
        return a;
    }

    private static void tapRow(Activity a, int row) {
        ListView list = a.findViewById(R.id.psl_order_record);
        // No row view is passed; position and id are both the row index.
        list.performItemClick(null, row, row);
    }

    @Test
    public void y7_ordersFilteredAndOpened() {
        MyOrderActivity a = orders("y7agent01");
        List<String> rows = rows(a.findViewById(R.id.psl_order_record));
        assertTrue(rows.get(0).matches("端口订单 ￥600 基础套餐 订单号：PK\\d+ .+"));
        assertTrue(rows.get(1).matches("充值订单 ￥100.00 充值金额：100.00元 订单号：CZ\\d+ .+"));
        assertTrue(rows.get(2).matches("推广订单 +订单号：TJ\\d+ .+"));
        // The tv_recharge_trans item keeps only the promotion order, and the header names it as
        // such.
        filter(a, R.id.tv_order_header, R.id.tv_recharge_trans);
        assertEquals("推广订单", text(a, R.id.tv_order_header));
        assertEquals(Arrays.asList(rows.get(2)), rows(a.findViewById(R.id.psl_order_record)));
        tapRow(a, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(MyRecommenOrderActivity.class.getName(), detail.getComponent().getClassName());
        filter(a, R.id.tv_order_header, R.id.tv_consume_trans);
        assertEquals(Arrays.asList(rows.get(0)), rows(a.findViewById(R.id.psl_order_record)));
        tapRow(a, 0);
        // The order kept by tv_consume_trans is the package order, opened with orderType "1".
        assertEquals("1", shadowOf(a).getNextStartedActivity().getStringExtra("orderType"));
    }

    @Test
    public void y8_portAndRechargeOrderDetails() {
        MyOrderActivity a = orders("y8agent01");
        String today = LocalDate.now().toString();
        tapRow(a, 0);
        List<String> port = texts(next(a, MyATypeOrderDetailActivity.class).getWindow().getDecorView(), new ArrayList<>());
        // A package given with 60 days shows a validity from 30 days ago to 60 days ahead, with
        // dots in place of dashes.
        String valid = "有效期：" + LocalDate.now().minusDays(30).toString().replace("-", ".") + "-"
                + LocalDate.now().plusDays(60).toString().replace("-", ".");
        assertTrue(port.toString(), port.containsAll(Arrays.asList("端口订单", "基础套餐", "内容：发布量10条、日刷新量20次", valid,
                "￥600", "购买方式：线下购买", "交易日期：" + today)));
        tapRow(a, 1);
        List<String> recharge = texts(next(a, MyATypeOrderDetailActivity.class).getWindow().getDecorView(), new ArrayList<>());
        assertTrue(recharge.toString(), recharge.containsAll(Arrays.asList("充值订单", "充值金额：100.00元", "实际获得推广金额：100.00元",
                "￥100.00", "购买方式：线下购买", "交易日期：" + today)));
    }

    @Test
    public void y8b_promotionOrderDetail() {
        MyOrderActivity a = orders("y8bagent01");
        tapRow(a, 2);
        MyRecommenOrderActivity d = next(a, MyRecommenOrderActivity.class);
        Backend.await(() -> "交易成功".equals(text(d, R.id.tv_order_state)));
        List<String> t = texts(d.getWindow().getDecorView(), new ArrayList<>());
        // Cancelled before starting, the top ran 0 days and its 28.50 budget was refunded, so the
        // amount paid shows ￥0.00.
        assertTrue(t.toString(), t.containsAll(Arrays.asList("南北通透两居", "阳光花园", "2室1厅 | 80 | 南 | 200万", "置顶价格：10.00元/天",
                "展示时间：无", "推广天数：3天", "实际推广天数：0天", "推广预算：28.50元", "￥0.00",
                "交易日期：" + LocalDate.now().toString())));
    }

    @Test
    public void y9_noPackageShowsPackagesForSale() {
        Backend.login("y9agent01", true);
        MySetMealActivity a = build(MySetMealActivity.class);
        Backend.await(() -> a.findViewById(R.id.rvPackage) != null);
        // rvPackage appearing means the load finished; idling then lets its adapter bind before
        // ll_no_order and the package cards are read.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_no_order).getVisibility());
        List<String> t = texts(a.findViewById(R.id.rvPackage), new ArrayList<>());
        assertTrue(t.toString(), t.containsAll(Arrays.asList("基础套餐", "标准套餐", "旗舰套餐", "¥600", "¥3600")));
    }

    @Test
    public void y9_packageUsageWarningAndExpiry() {
        // Each case gives an agent, the package's remaining days and the hint expected: none at 50
        // days, a warning at 5, the expired notice at 0.
        String[][] cases = {{"y9agent02", "50", ""}, {"y9agent03", "5", "距套餐结束时间还有5天，套餐过期后所有的房源均会自动下架"},
                {"y9agent04", "0", "您的套餐已过期，房源已全部下架"}};
        for (String[] c : cases) {
            Backend.login(c[0], true);
            Backend.SERVER.givePackage(c[0], 0, Integer.parseInt(c[1]));
            if (!c[1].equals("0")) {
                // Refreshing one published house makes usage 1 of 10 listings and 1 of 20
                // refreshes, hence 9 and 19 remaining below.
                ok(HttpUtil.post(API.secondHandHouseCtlRefresh("" + Backend.SERVER.addHouse(c[0], false, "精装三居"))));
            }
            MySetMealActivity a = build(MySetMealActivity.class);
            Backend.await(() -> a.findViewById(R.id.graph) != null);
            TextView hint = a.findViewById(R.id.tv_my_meal_hint);
            // Compares only the hint's prefix of the expected length. With an empty expectation
            // the check passes whether or not the hint exists.
            assertEquals(c[2], hint == null ? "" : hint.getText().toString().substring(0, c[2].length()));
            if (!c[1].equals("0")) {
                assertEquals(Arrays.asList("基础套餐", "10", "1", "9", "20", "1", "19", c[1]),
                        Arrays.asList(text(a, R.id.tv_my_meal_name), text(a, R.id.tv_publish_total), text(a, R.id.tv_publish_used),
                                text(a, R.id.tv_publish_remain), text(a, R.id.tv_fresh_total), text(a, R.id.tv_fresh_uesed),
                                text(a, R.id.tv_fresh_remain), text(a, R.id.tv_remain_days)));
            } else {
                // An expired package shows no usage block at all.
                assertTrue(a.findViewById(R.id.tv_publish_total) == null);
            }
        }
    }

    /**
     * Draws the graph into a bitmap and counts pixels of exactly rgb(255,128,0). The view must
     * already be laid out, since a zero width or height makes createBitmap throw.
     */
    private static int orangePixels(View graph) {
        Bitmap b = Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888);
        graph.draw(new Canvas(b));
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                n += b.getPixel(x, y) == Color.rgb(255, 128, 0) ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void y9_graphOverDaysAndYesterdayByHour() {
        Backend.login("y9agent05", true);
        Backend.SERVER.givePackage("y9agent05", 0, 60);
        ok(HttpUtil.post(API.secondHandHouseCtlRefresh("" + Backend.SERVER.addHouse("y9agent05", false, "小三居"))));
        // The hour is taken before shifting a day ahead, so the refresh counts as yesterday at
        // this hour on the loaded screen.
        int hour = LocalDateTime.now().getHour();
        Backend.SERVER.shiftClock(DAY);
        MySetMealActivity a = build(MySetMealActivity.class);
        try {
            Backend.await(() -> a.findViewById(R.id.graph) != null);
        } finally {
            Backend.SERVER.shiftClock(-DAY);
        }
        CustomLineGraphView graph = a.findViewById(R.id.graph);
        int[][] tabs = {{R.id.tv_seven_data, 7}, {R.id.tv_month_data, 30}, {R.id.tv_season_data, 90}};
        for (int[] tab : tabs) {
            a.findViewById(tab[0]).performClick();
            ShadowLooper.idleMainLooper();
            // The 7-, 30- and 90-day tabs give the graph that many values, and each must draw some
            // of the line's colour.
            assertEquals(tab[1], (int) graph.getValuesMaxLength());
            assertTrue(orangePixels(graph) > 0);
        }
        a.findViewById(R.id.tv_yesterday_data).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, graph.getVisibility());
        List<String> cells = new ArrayList<>();
        RecyclerView.Adapter grid = ((RecyclerView) a.findViewById(R.id.rv_yesterday_datas)).getAdapter();
        for (int i = 0; i < grid.getItemCount(); i++) {
            // Binds each position directly into a fresh holder, so every cell is read whether or
            // not the RecyclerView has laid it out.
            RecyclerView.ViewHolder cell = grid.createViewHolder(a.findViewById(R.id.rv_yesterday_datas), 0);
            grid.bindViewHolder(cell, i);
            texts(cell.itemView, cells);
        }
        // 17 slots of two texts each, a time label then a count: hourly slots from 8:00 to 24:00,
        // then one 0:00-8:00 slot.
        assertEquals(34, cells.size());
        assertEquals("8:00-9:00", cells.get(0));
        assertEquals("0:00-8:00", cells.get(32));
        // An hour before 8 falls in the last slot, 16; otherwise the slot is hour - 8. For
        // example, hour 14 gives slot 6, whose count at cell 13 must be "1".
        int slot = hour < 8 ? 16 : hour - 8;
        for (int i = 0; i < 17; i++) {
            assertEquals(i == slot ? "1" : "0", cells.get(2 * i + 1));
        }
    }

    @Test
    public void y10_hotlineOpensDialer() {
        Backend.login("y10agent01", true);
        MySetMealActivity a = build(MySetMealActivity.class);
        Backend.await(() -> a.findViewById(R.id.tv_buy) != null);
        TextView buy = a.findViewById(R.id.tv_buy);
        Spanned text = (Spanned) buy.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The first clickable span covers exactly the hotline number and dials it as a tel: URI.
        assertEquals("400-000-0000", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(buy);
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
    }

    @Test
    public void y11_y13_settingsRowsAndAboutUs() {
        Backend.login("y11agent01", true);
        MySettingActivity a = build(MySettingActivity.class);
        a.findViewById(R.id.tv_modify_password).performClick();
        assertEquals(ModifyPasswordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // btn_login on this screen leads to LoginActivity.
        a.findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.tv_about_us).performClick();
        assertEquals("当前版本1.0.0", text(next(a, MyAboutUsActivity.class), R.id.tv_app_version));
    }

    private static void handles(String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        // Registers a resolver for ACTION_VIEW on this URI, with a package named after the scheme,
        // e.g. handler.market for a market: link.
        info.activityInfo.packageName = "handler." + Uri.parse(uri).getScheme();
        info.activityInfo.name = "Handler";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    @Test
    public void y12_rateOpensStoreElseBrowser() {
        Backend.login("y12agent01", true);
        // Makes starting an unresolvable intent fail. With only the browser URL handled, the store
        // launch fails, the failure toast shows and the browser link is opened instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String browser = "http://app.mi.com/detail/APP_ID?ref=search";
        handles(browser);
        MySettingActivity a = build(MySettingActivity.class);
        a.findViewById(R.id.tv_love_prilavia_broker).performClick();
        assertEquals("打开应用商店失败", ShadowToast.getTextOfLatestToast());
        assertEquals(browser, shadowOf(a).getNextStartedActivity().getDataString());
        // Once the market scheme resolves, the same tap opens the store link directly.
        handles("market://details?id=com.prilavia.agent");
        a.findViewById(R.id.tv_love_prilavia_broker).performClick();
        assertEquals("market://details?id=com.prilavia.agent", shadowOf(a).getNextStartedActivity().getDataString());
    }
}
