/*
 * Tests the publish overlay on TabActivity and the second-hand form ESFHousePublishActivity
 * against Backend.SERVER. Each test logs in a user of its own and seeds the server with packages,
 * drafts, listings or a shifted clock before building screens, so tests never see one another's
 * listings. form, loaded and tabs build a screen and wait for its first server answer, and the
 * statically imported PublishSteps calls carry out the taps, sub-screens and toasts. After each
 * test, image loads are settled through Backend.
 */
package com.prilavia.agent.view.house;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.library.view.TabHostV2;
import com.driver.util.App;
import com.driver.util.SharePreUtils;
import com.prilavia.agent.Backend;
import com.prilavia.agent.R;
import com.prilavia.agent.manager.AccountManager;
import com.prilavia.agent.model.Picture;
import com.prilavia.agent.view.TabActivity;
import com.prilavia.agent.view.WebActivity;
import com.prilavia.agent.view.my.MyAuthenticationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.prilavia.agent.view.house.PublishSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs P1-P3, P6-P8, P10, P11 and W2: the publish overlay and the second-hand form with its sub-screens. */
@RunWith(RobolectricTestRunner.class)
public class EsfPublishJobsTest {

    static {
        // Called only for its effect, once as the class loads, before any test builds a screen.
        Backend.SERVER.baseUrl();
    }

    @After
    public void settleImageLoads() {
        Backend.settleImageLoads();
    }

    private static ESFHousePublishActivity form(String id, int type) {
        ESFHousePublishActivity f = Robolectric.buildActivity(ESFHousePublishActivity.class,
                new Intent().putExtra("id", id).putExtra("type", type)).setup().get();
        TextView count = f.findViewById(R.id.tv_published_count);
        // The published-count text fills in only after the count request answers, so waiting for
        // it means the form is ready.
        Backend.await(() -> count.length() > 0);
        return f;
    }

    /** The tab screen as the user sees it once the home page has told the app the user's state. */
    private static TabHostV2 tabs(String user, boolean verified) {
        Backend.login(user, verified);
        // Clearing the type first means the wait below ends only once this screen's home page has
        // reported the state again, not on a value left from an earlier test.
        AccountManager.getInstance().setUserType(null);
        TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        Backend.await(() -> AccountManager.getInstance().getUserType() != null);
        TabHostV2 host = tab.findViewById(android.R.id.tabhost);
        // Index 2 is where the publish overlay appears; its fragment is looked up by the tag
        // "tag".
        host.setCurrentTab(2);
        idle();
        return host;
    }

    private static View overlay(TabHostV2 host) {
        Fragment f = ((TabActivity) host.getContext()).getSupportFragmentManager().findFragmentByTag("tag");
        // Null once the overlay fragment is gone or has no view.
        return f == null ? null : f.getView();
    }

    @Test
    public void p1_overlayOpensBothFormsBehindVerificationGate() {
        TabHostV2 host = tabs("esf01a", false);
        overlay(host).findViewById(R.id.btn_esf_house_publish).performClick();
        idle();
        // For an unverified user the overlay closes and the verification dialog opens instead of a
        // form.
        assertNull(overlay(host));
        Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue(texts(gate.getWindow().getDecorView()).contains("成为安栖认证经纪人，获得优质推广资源，快点去认证吧！"));
        gate.findViewById(R.id.TxOk).performClick();
        assertEquals(MyAuthenticationActivity.class.getName(), next().getComponent().getClassName());

        host = tabs("esf01b", true);
        // Tapping the overlay itself closes it, and selecting index 2 again brings it back.
        overlay(host).performClick();
        idle();
        assertNull(overlay(host));
        host.setCurrentTab(2);
        idle();
        overlay(host).findViewById(R.id.btn_esf_house_publish).performClick();
        Intent esf = next();
        assertEquals(ESFHousePublishActivity.class.getName(), esf.getComponent().getClassName());
        // The second-hand form is opened with type 3, the same type that form("", 3) uses for a
        // new listing.
        assertEquals(3, esf.getIntExtra("type", -1));
        host.setCurrentTab(2);
        idle();
        overlay(host).findViewById(R.id.btn_zf_house_publish).performClick();
        assertEquals(ZFHousePublishActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void p2_p7_p8_p11_publishSecondHandThroughEverySubScreen() {
        Backend.login("esf02", true);
        // Package 0 allows 10 listings, which is the 10 in the count below.
        Backend.SERVER.givePackage("esf02", 0, 30);
        ESFHousePublishActivity f = form("", 3);
        assertEquals("已发布房源（0/10）", text(f, R.id.tv_published_count));
        assertEquals("请填写小区名称！", publish(f));
        community(f, "阳光", "阳光新城");
        assertEquals("阳光新城", text(f, R.id.tv_community_name));
        assertEquals("请填写房屋售价！", publish(f));
        set(f, R.id.et_house_price, "300");
        f.findViewById(R.id.rb_require).performClick();
        set(f, R.id.et_require_money, "400");
        // A down payment of 400 above the price of 300 is refused.
        assertEquals("首付不能大于房租售价！", publish(f));
        set(f, R.id.et_require_money, "90");
        pick(f, R.id.tv_house_room_detail, 2, 1, 1, 1);
        set(f, R.id.et_build_area, "89.5");
        // Floor picks are 0-based: indexes 11 and 4 mean floor 12 of 5 and are refused, while 4
        // and 11 give 第5层 共12层.
        pick(f, R.id.tv_which_floor_stay, 11, 4);
        assertEquals("当前楼层不能大于总楼层", toast());
        pick(f, R.id.tv_which_floor_stay, 4, 11);
        pick(f, R.id.tv_direction, 4);
        pick(f, R.id.tv_decoration, 0);
        pick(f, R.id.tv_build_type, 0);
        set(f, R.id.et_build_time, "2008");
        pick(f, R.id.tv_heat_method, 0);
        // The elevator picks also add one to each index, so 1 and 3 give 2梯4户.
        pick(f, R.id.rb_elevator, 1, 3);
        pick(f, R.id.tv_house_time, 0);
        pick(f, R.id.tv_only_house, 0);
        assertEquals("3室1厅1厨1卫|第5层  共12层|南北|精装修|板楼|集中供暖|2梯4户|满五年|是", String.join("|",
                text(f, R.id.tv_house_room_detail), text(f, R.id.tv_which_floor_stay), text(f, R.id.tv_direction),
                text(f, R.id.tv_decoration), text(f, R.id.tv_build_type), text(f, R.id.tv_heat_method),
                text(f, R.id.tv_elevator), text(f, R.id.tv_house_time), text(f, R.id.tv_only_house)));
        assertEquals("请填写房源标题！", publish(f));
        Activity editor = write(f, R.id.tv_house_title, HouseTitleAndSellPointActivity.class, "阳光新城三居");
        // 阳光新城三居 has 6 characters, under the 10-character minimum, so the title is refused below.
        assertEquals("6/25", text(editor, R.id.tv_count_limit));
        assertEquals("房源标题不得少于10个字！", publish(f));
        String title = "阳光新城南北通透三居室，满五唯一，业主诚心出售，随时看房";
        editor = write(f, R.id.tv_house_title, HouseTitleAndSellPointActivity.class, title);
        assertEquals("25/25", text(editor, R.id.tv_count_limit));
        // The longer title is cut to its first 25 characters.
        assertEquals(title.substring(0, 25), text(f, R.id.tv_house_title));
        assertEquals("请填写核心卖点！", publish(f));
        write(f, R.id.tv_house_sell_point, HouseTitleAndSellPointActivity.class, "南北通透，满五唯一，采光好");
        write(f, R.id.tv_house_detail, HouseTitleAndSellPointActivity.class, "三居室两卫，精装修，家具家电齐全");
        // A 210-character text is cut to 200, the limit the counter shows.
        editor = write(f, R.id.tv_service_introduce, HouseTitleAndSellPointActivity.class, new String(new char[210]).replace('\0', '服'));
        assertEquals("200/200", text(editor, R.id.tv_count_limit));
        assertEquals("室内图至少3张才可发布！", publish(f));

        f.findViewById(R.id.tv_house_resource_picture).performClick();
        ESFHousePictureActivity pics = open(ESFHousePictureActivity.class);
        String small = image("small.jpg", 300, 300);
        // The 300 by 300 image is dropped with a toast, leaving the three 600 by 800 indoor
        // images.
        album(pics, R.id.tv_indoor_pics_up, image("a.jpg", 600, 800), image("b.jpg", 600, 800), image("c.jpg", 600, 800), small);
        assertEquals("已过滤不符合规范的图片", toast());
        Backend.await(() -> count(pics, R.id.rv_indoor_pic) == 3);
        album(pics, R.id.tv_huxing_pics_up, image("plan.jpg", 600, 800));
        Backend.await(() -> count(pics, R.id.rv_huxing_pic) == 1);
        back(pics, f);
        // The count covers both grids: 3 indoor plus 1 floor plan gives 4.
        assertEquals("共选择4张", text(f, R.id.tv_house_resource_picture));

        published(f, "发布成功，房源稍后将展示在示例家网站上", false, 0);
        // A fresh form shows the new listing counted, 1 of 10.
        assertEquals("已发布房源（1/10）", text(form("", 3), R.id.tv_published_count));
    }

    private static ESFHousePublishActivity loaded(int id, int type) {
        ESFHousePublishActivity f = form("" + id, type);
        // The community name fills in only once the stored listing has loaded into the form.
        Backend.await(() -> text(f, R.id.tv_community_name).length() > 0);
        return f;
    }

    @Test
    public void p2_publishingToastFollowsThePackageState() {
        Backend.login("esf03", true);
        int draft = Backend.SERVER.addDraft("esf03", false, "翠湖小区满五唯一三居室", true);
        // With no package the listing is kept unpromoted, which the message says.
        published(loaded(draft, 1), "您还未开通端口套餐，房源保存到未推广中，购买套餐后，即可在未推广列表中直接发布房源!", false, 1);
        // A package given with a last argument of 0 yields the expired message.
        Backend.SERVER.givePackage("esf03", 0, 0);
        published(loaded(draft, 1), "您的端口套餐已过期，请联系示例家销售购买！", false, 1);
        Backend.SERVER.givePackage("esf03", 0, 30);
        for (int i = 0; i < 10; i++) {
            Backend.SERVER.addHouse("esf03", false, "在售房源第" + i + "套南北通透");
        }
        // Ten promoted listings fill package 0, so the count reads 10/10 before publishing.
        ESFHousePublishActivity f = loaded(draft, 1);
        assertEquals("已发布房源（10/10）", text(f, R.id.tv_published_count));
        published(f, "您的房源发布量已经用完，推广新房源请下架正在推广中的房源，本条房源将会保存在未推广列表中！", false, 1);
        // The full-package publish leaves the count at 10/10, since the listing stays unpromoted.
        assertEquals("已发布房源（10/10）", text(loaded(draft, 1), R.id.tv_published_count));
    }

    @Test
    public void p3_saveDraftByButtonAndByLeaveDialog() {
        Backend.login("esf04", true);
        ESFHousePublishActivity f = form("", 3);
        // Saving needs a community first.
        assertEquals("请选择小区", tap(f.findViewById(R.id.btn_save_draft)));
        // With nothing entered, leaving finishes at once without asking.
        f.onBackPressed();
        assertTrue(f.isFinishing());

        f = form("", 3);
        community(f, "翠湖", "翠湖小区");
        set(f, R.id.et_house_price, "150");
        assertEquals("保存成功，请在未推广中查看该条房源", tap(f.findViewById(R.id.btn_save_draft)));
        assertTrue(f.isFinishing());
        assertEquals(ManageHouseActivity.class.getName(), next().getComponent().getClassName());

        f = form("", 3);
        community(f, "金桂", "金桂苑");
        f.onBackPressed();
        Dialog leave = ShadowDialog.getLatestDialog();
        assertTrue(texts(leave.getWindow().getDecorView()).contains("即将离开房源发布页，是否保存到未推广？"));
        // Leaving with a community entered asks first, and confirming saves a draft.
        assertEquals("保存成功，请在未推广中查看该条房源", tap(leave.findViewById(R.id.TxOk)));

        List<Integer> drafts = Backend.SERVER.draftIds("esf04", false);
        // Both saves become drafts, in the order they were made, as the reloads below check.
        assertEquals(2, drafts.size());
        f = loaded(drafts.get(0), 1);
        assertEquals("翠湖小区|150", text(f, R.id.tv_community_name) + "|" + text(f, R.id.et_house_price));
        assertEquals("金桂苑", text(loaded(drafts.get(1), 1), R.id.tv_community_name));
    }

    @Test
    public void p6_editPromotingDraftAndOffShelfListings() {
        Backend.login("esf05", true);
        Backend.SERVER.givePackage("esf05", 0, 1);
        int off = Backend.SERVER.addHouse("esf05", false, "枫林雅居两居室业主急售");
        // Moves the server clock two days, 2 × 86,400,000 ms, past the one-day package that was
        // active when the first listing was added.
        Backend.SERVER.shiftClock(2 * 86400000L);
        Backend.SERVER.givePackage("esf05", 0, 30);
        int promoting = Backend.SERVER.addHouse("esf05", false, "阳光花园精装三居室南北通透");
        int draft = Backend.SERVER.addDraft("esf05", false, "碧水湾小两居满两年急售", false);

        ESFHousePublishActivity f = loaded(promoting, 0);
        // A promoted listing opened with type 0 hides the draft button and locks its community.
        assertEquals(View.GONE, f.findViewById(R.id.btn_save_draft).getVisibility());
        assertFalse(f.findViewById(R.id.tv_community_name).isClickable());
        assertEquals("200", text(f, R.id.et_house_price));
        set(f, R.id.et_house_price, "260");
        published(f, "发布成功，房源稍后将展示在示例家网站上", false, 0);
        assertEquals("260", text(loaded(promoting, 0), R.id.et_house_price));

        f = loaded(draft, 1);
        assertEquals("请填写房源详情！", publish(f));
        write(f, R.id.tv_house_detail, HouseTitleAndSellPointActivity.class, "房屋保养好，采光充足，随时看房");
        assertEquals("保存成功，请在未推广中查看该条房源", tap(f.findViewById(R.id.btn_save_draft)));
        // Saving the draft keeps the new detail, as reopening it shows.
        assertEquals("房屋保养好，采光充足，随时看房", text(loaded(draft, 1), R.id.tv_house_detail));

        f = loaded(off, 2);
        // The count already holds the promoted listing, and republishing the listing opened with
        // type 2 raises it to 2/10.
        assertEquals("已发布房源（1/10）", text(f, R.id.tv_published_count));
        published(f, "发布成功，房源稍后将展示在示例家网站上", false, 2);
        assertEquals("已发布房源（2/10）", text(form("", 3), R.id.tv_published_count));
    }

    @Test
    public void p7_communitySearchKeepsHistoryAndClearsIt() {
        Backend.login("esf06", true);
        ESFHousePublishActivity f = form("", 3);
        f.findViewById(R.id.tv_community_name).performClick();
        HouseSearchActivity search = open(HouseSearchActivity.class);
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_no_histroy).getVisibility());
        set(search, R.id.et_search_community, "阳光");
        ListView found = search.findViewById(R.id.lv_community_name);
        // Searching 阳光 waits for both matches before the second one is picked.
        Backend.await(() -> found.getAdapter().getCount() == 2);
        found.performItemClick(null, 1, 1);
        result(search, f);
        assertEquals("阳光新城", text(f, R.id.tv_community_name));

        f.findViewById(R.id.tv_community_name).performClick();
        search = open(HouseSearchActivity.class);
        ListView history = search.findViewById(R.id.lv_community_histroy);
        assertEquals(View.VISIBLE, history.getVisibility());
        history.performItemClick(null, 1, 1);
        // The community picked before comes back from the history list with its id and name.
        assertEquals("7", shadowOf(search).getResultIntent().getStringExtra("COMMUNITYID"));
        assertEquals("阳光新城", shadowOf(search).getResultIntent().getStringExtra("COMMUNITYNAME"));

        f.findViewById(R.id.tv_community_name).performClick();
        search = open(HouseSearchActivity.class);
        search.findViewById(R.id.tv_clear_his).performClick();
        // After clearing, the no-history view shows, and it still shows when the search is opened
        // again.
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_no_histroy).getVisibility());
        search.onBackPressed();
        f.findViewById(R.id.tv_community_name).performClick();
        assertEquals(View.VISIBLE, open(HouseSearchActivity.class).findViewById(R.id.tv_no_histroy).getVisibility());

        // A kept name may hold ":" or ";", and an id may be empty
        SharePreUtils.putString(App.getContext(), "esf_com_his", "万科:城市花园:12;金桂;苑:;");
        f.findViewById(R.id.tv_community_name).performClick();
        search = open(HouseSearchActivity.class);
        history = search.findViewById(R.id.lv_community_histroy);
        // The stored value splits into three history entries even though names hold ":" and ";".
        assertEquals(3, history.getAdapter().getCount());
        history.performItemClick(null, 2, 2);
        assertEquals("金桂;苑|", shadowOf(search).getResultIntent().getStringExtra("COMMUNITYNAME")
                + "|" + shadowOf(search).getResultIntent().getStringExtra("COMMUNITYID"));
        // Picking an entry moves it to the front of the stored history.
        assertEquals("金桂;苑:;万科:城市花园:12;", SharePreUtils.getString(App.getContext(), "esf_com_his"));
    }

    @Test
    public void p8_p10_pictureCapAndDeleteInBigPicture() {
        Backend.login("esf07", true);
        ArrayList<Picture> indoor = new ArrayList<>(), plans = new ArrayList<>();
        // Builds 24 pictures from the server's image: 20 go to indoor and 4 to floor plans.
        for (int i = 0; i < 24; i++) {
            Picture p = new Picture();
            p.netUrl = Backend.SERVER.baseUrl() + "img/house.png";
            (i < 20 ? indoor : plans).add(p);
        }
        ESFHousePublishActivity f = form("", 3);
        // Album caps leave room for the pictures already there: 10 indoor allow 13 more, 15 plans 6 more.
        assertEquals(13, albumCap(f, new ArrayList<>(indoor.subList(0, 10)), new ArrayList<>(), R.id.tv_indoor_pics_up));
        assertEquals(6, albumCap(f, new ArrayList<>(indoor.subList(0, 2)), new ArrayList<>(indoor.subList(2, 17)), R.id.tv_huxing_pics_up));
        // With all 24, both add buttons report the cap reached.
        ESFHousePictureActivity.startActivity(f, indoor, plans, 1);
        ESFHousePictureActivity pics = open(ESFHousePictureActivity.class);
        assertEquals("照片上传数量达到上限！", tap(pics.findViewById(R.id.tv_indoor_pics_up)));
        assertEquals("照片上传数量达到上限！", tap(pics.findViewById(R.id.tv_huxing_pics_up)));

        RecyclerView grid = pics.findViewById(R.id.rv_huxing_pic);
        // Tapping the second plan opens the big-picture browser at position 1, where it is
        // deleted.
        find(grid.getChildAt(1), ImageView.class).get(0).performClick();
        BigPicBrowserActivity big = open(BigPicBrowserActivity.class);
        assertEquals(1, big.getIntent().getIntExtra("Position", -1));
        big.findViewById(R.id.tv_delete).performClick();
        back(big, pics);
        assertEquals(3, count(pics, R.id.rv_huxing_pic));
        pics.onBackPressed();
        // Going back returns the 3 remaining plans in the HUXING extra.
        assertEquals(3, shadowOf(pics).getResultIntent().getParcelableArrayListExtra("HUXING").size());
    }

    /** The number of pictures that the album may add on this screen with these pictures. */
    private static int albumCap(ESFHousePublishActivity f, ArrayList<Picture> indoor, ArrayList<Picture> plans, int button) {
        ESFHousePictureActivity.startActivity(f, indoor, plans, 1);
        ESFHousePictureActivity pics = open(ESFHousePictureActivity.class);
        openAlbum(pics, button);
        // The album screen receives its limit as maxNum; -1 means the extra was absent.
        return next().getIntExtra("maxNum", -1);
    }

    @Test
    public void w2_rulesOpenInWebActivityFromBothForms() {
        Backend.login("esf08", true);
        // Each form's header image opens WebActivity, and the two forms load different rule
        // addresses.
        form("", 3).findViewById(R.id.iv_header_rightImg).performClick();
        WebActivity web = open(WebActivity.class);
        assertEquals("https://vipapi.example/rule", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        ZFHousePublishActivity zf = Robolectric.buildActivity(ZFHousePublishActivity.class, new Intent().putExtra("type", 3)).setup().get();
        zf.findViewById(R.id.iv_header_rightImg).performClick();
        assertEquals("https://vipapi.portal.example/rule", open(WebActivity.class).getIntent().getStringExtra("url"));
    }
}
