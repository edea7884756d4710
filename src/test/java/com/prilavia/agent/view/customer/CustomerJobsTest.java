/*
 * Drives the customers page of TabActivity against the Backend server, from the empty view through
 * add, details and delete. openCustomers logs a user in, builds the tab screen and stores it in
 * the tab field, and every other instance helper reads that field, so it must run first in each
 * test. Forms and detail screens are built by hand from the intents the tab records, and add feeds
 * the form's result back through receiveResult. Each test uses its own user name, so customers
 * added by one test never show in another.
 */
package com.prilavia.agent.view.customer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.base.library.NiftyDialog;
import com.base.library.view.TabHostV2;
import com.prilavia.agent.Backend;
import com.prilavia.agent.R;
import com.prilavia.agent.view.TabActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The customers tab: list and empty view (C1), add (C2), details (C3) and delete (C4). */
@RunWith(RobolectricTestRunner.class)
public class CustomerJobsTest {

    static {
        // Called only for its effect, once as the class loads, before any test builds a screen.
        Backend.SERVER.baseUrl();
    }

    @After
    public void settleImageLoads() {
        // Runs after every test, including one that failed.
        Backend.settleImageLoads();
    }

    private TabActivity tab;

    private void openCustomers(String username) {
        Backend.login(username, true);
        tab = Robolectric.buildActivity(TabActivity.class, new Intent().putExtra("tabId", 0)).setup().get();
        TabHostV2 host = tab.findViewById(android.R.id.tabhost);
        // Repeats the switch to index 3 until it sticks, then waits for the loading view to go, so
        // the list has had its first answer before the test looks at it.
        Backend.await(() -> {
            host.setCurrentTab(3);
            return host.getCurrentTab() == 3;
        });
        Backend.await(() -> tab.findViewById(R.id.loadingView).getVisibility() == View.GONE);
    }

    private boolean emptyShown() {
        // Both halves must hold, so a screen caught between the empty view and the list counts as
        // not empty.
        return tab.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE
                && tab.findViewById(R.id.refresh_layout).getVisibility() == View.GONE;
    }

    private RecyclerView list() {
        RecyclerView list = tab.findViewById(R.id.lv_list);
        // Under Robolectric a RecyclerView makes no child views until it is laid out, so this
        // fixed 1080 by 1920 pass must run before getChildAt returns rows; each call lays out
        // again to pick up new data.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private String rowText(int row, int id) {
        // The row is a child index, which matches the adapter position only while the list is
        // unscrolled.
        return ((TextView) list().getChildAt(row).findViewById(id)).getText().toString();
    }

    private static void pick(Activity screen, int viewId, int position) {
        screen.findViewById(viewId).performClick();
        ShadowLooper.idleMainLooper();
        Dialog picker = ShadowDialog.getLatestDialog();
        // A negative position skips choosing, so the picker's first shown value is kept;
        // pick(form, R.id.llSex, 1) later yields 女士 and position 0 yields 先生.
        if (position >= 0) {
            ListView column = findAll(picker.getWindow().getDecorView(), ListView.class);
            column.performItemClick(column.getChildAt(position), position, position);
        }
        findAll(picker.getWindow().getDecorView(), Button.class).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The first ListView, or the Button with text 确定. */
    private static <T extends View> T findAll(View view, Class<T> type) {
        // Depth-first in child order; a Button only matches when its text is 确定, and null comes
        // back when nothing in the tree matches.
        if (type.isInstance(view) && (type != Button.class || "确定".equals(((Button) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findAll(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String submit(InputCustomerActivity form) {
        form.findViewById(R.id.tv_header_right).performClick();
        ShadowLooper.idleMainLooper();
        // Returns the latest toast even if this submit raised none, so the caller sees the
        // previous message in that case.
        return ShadowToast.getTextOfLatestToast();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void go(int index) {
        ((TabHostV2) tab.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Adds a customer (a name and 先生) from the tab's add button, or from the home shortcut and then back to the
     * tab, and brings the form's result back to the tab.
     */
    private void add(String name, boolean fromHome) {
        // From the home tab the shortcut sits on a different page, so that page must finish
        // loading before its add button is tapped.
        if (fromHome) {
            go(0);
            Backend.await(() -> tab.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        }
        tab.findViewById(fromHome ? R.id.tv_add_customer : R.id.iv_add).performClick();
        Intent open = shadowOf(tab).getNextStartedActivity();
        InputCustomerActivity form = Robolectric.buildActivity(InputCustomerActivity.class, open).setup().get();
        type(form, R.id.etName, name);
        pick(form, R.id.llSex, 0);
        submit(form);
        Backend.await(form::isFinishing);
        // Robolectric does not hand a finished activity's result back by itself, so the form's
        // code and intent are passed to the tab here.
        shadowOf(tab).receiveResult(open, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        if (fromHome) {
            go(3);
        }
    }

    @Test
    public void c1c2c3_emptyListThenAddWithChecksAndSeeDetails() {
        openCustomers("cust01");
        assertTrue(emptyShown());

        tab.findViewById(R.id.iv_add).performClick();
        Intent open = shadowOf(tab).getNextStartedActivity();
        InputCustomerActivity form = Robolectric.buildActivity(InputCustomerActivity.class, open).setup().get();
        assertEquals("请填写姓名！", submit(form));
        type(form, R.id.etName, "张三");
        // Each field is checked in turn: the name first, then the gender, before any range.
        assertEquals("请选择性别！", submit(form));
        pick(form, R.id.llSex, 1);
        type(form, R.id.etIntentArea, "城东");
        type(form, R.id.etIntentBusiness, "万达商圈");
        type(form, R.id.etBudgetFrom, "80");
        type(form, R.id.etBudgetTo, "50");
        // 80 to 50 is refused, and so is 80.5 to 50, since the lower bound still exceeds the
        // upper.
        assertEquals("区间请从小到大", submit(form));
        type(form, R.id.etBudgetFrom, "80.5");
        assertEquals("区间请从小到大", submit(form));
        type(form, R.id.etBudgetTo, "80");
        type(form, R.id.etBudgetFrom, "50");
        type(form, R.id.etSizeFrom, "90");
        type(form, R.id.etSizeTo, "60");
        assertEquals("面积请从小到大", submit(form));
        // 9000000000 is past the int range yet is still compared as larger than 60 and refused.
        type(form, R.id.etSizeFrom, "9000000000");
        assertEquals("面积请从小到大", submit(form));
        type(form, R.id.etSizeFrom, "90");
        // An empty upper size is accepted, and the details later show the size as just 90㎡.
        type(form, R.id.etSizeTo, "");
        // Position -1 leaves the house type at its default, which the details show as 2室1厅1厨1卫.
        pick(form, R.id.tvHouseType, -1);
        type(form, R.id.etInfo, "周末看房");
        // 周末看房 is 4 characters, so the counter reads 200 - 4 = 196 left.
        assertEquals("196/200", ((TextView) form.findViewById(R.id.tvLeft)).getText().toString());
        assertEquals("录入成功", submit(form));
        Backend.await(form::isFinishing);
        assertEquals(901, shadowOf(form).getResultCode());

        shadowOf(tab).receiveResult(open, 901, shadowOf(form).getResultIntent());
        // Waits for both the list view to replace the empty view and its single row.
        Backend.await(() -> !emptyShown() && list().getAdapter().getItemCount() == 1);
        assertEquals("张三 女士", rowText(0, R.id.tv_name));
        assertEquals("城东 万达商圈 50-80万 ", rowText(0, R.id.tv_info));

        list().getChildAt(0).findViewById(R.id.llClick).performClick();
        Intent detail = shadowOf(tab).getNextStartedActivity();
        Activity details = Robolectric.buildActivity(CustomerDetailActivity.class, detail).setup().get();
        String[] shown = new String[8];
        int[] ids = {R.id.tvName, R.id.tvSex, R.id.tvIntentArea, R.id.tvIntentBusiness, R.id.tvBudget, R.id.tvSize, R.id.tvHome, R.id.tvInfo};
        for (int i = 0; i < ids.length; i++) {
            shown[i] = ((TextView) details.findViewById(ids[i])).getText().toString();
        }
        assertEquals("张三 女士 城东 万达商圈 50-80万 90㎡ 2室1厅1厨1卫 周末看房", String.join(" ", shown));
    }

    @Test
    public void c4_deleteAfterConfirmationUntilEmpty() {
        openCustomers("cust02");
        add("李四", false);
        add("王五", true);
        Backend.await(() -> list().getAdapter().getItemCount() == 2);
        // The customer added last, 王五, shows in row 0, above 李四.
        assertEquals("王五 先生", rowText(0, R.id.tv_name));

        delete();
        Backend.await(() -> list().getAdapter().getItemCount() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("李四 先生", rowText(0, R.id.tv_name));
        assertTrue(!emptyShown());
        delete();
        // Deleting the last row brings the empty view back in place of the list.
        Backend.await(this::emptyShown);
        assertEquals(0, list().getAdapter().getItemCount());
    }

    private void delete() {
        list().getChildAt(0).findViewById(R.id.right).performClick();
        NiftyDialog confirm = (NiftyDialog) ShadowDialog.getLatestDialog();
        // Checks the message so that the tap below confirms the right dialog.
        assertEquals("您确定删除客户信息吗？删除后客户信息不可找回", confirm.tvMessage.getText().toString());
        confirm.findViewById(R.id.TxOk).performClick();
    }
}
