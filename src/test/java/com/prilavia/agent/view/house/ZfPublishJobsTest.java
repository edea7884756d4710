/*
 * Drives the rental listing form, ZFHousePublishActivity, through Robolectric against the Backend
 * server. Each test logs a user in and seeds packages, drafts or houses on Backend.SERVER. It then
 * opens the form through form() with a draftId and type extra, and reads back the summaries the
 * form shows. Sub-screens are opened from the form's rows and left through back(), so every later
 * assertion reads the form's state after the sub-screen returned. Validation messages are checked
 * in the order publish() reports them, so each step fills only the field the last message asked
 * for.
 */
package com.prilavia.agent.view.house;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prilavia.agent.Backend;
import com.prilavia.agent.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.prilavia.agent.view.house.PublishSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs P4-P6, P9 and P12-P15: the rental form and its sub-screens. */
@RunWith(RobolectricTestRunner.class)
public class ZfPublishJobsTest {

    static {
        // Runs once when the class loads, so the server's base URL is resolved before any test
        // builds its first activity.
        Backend.SERVER.baseUrl();
    }

    /**
     * Runs after every test, so image loads a test started are settled before the next test
     * begins.
     */
    @After
    public void settleImageLoads() {
        Backend.settleImageLoads();
    }

    /**
     * The extras select the form's mode: an empty id with type 3 is a new form, and a numeric id
     * with types 0, 1 or 2 reopens a promoting listing, a draft or an off-shelf listing in the
     * tests below.
     */
    private static ZFHousePublishActivity form(String id, int type) {
        ZFHousePublishActivity f = Robolectric.buildActivity(ZFHousePublishActivity.class,
                new Intent().putExtra("draftId", id).putExtra("type", type)).setup().get();
        TextView count = f.findViewById(R.id.tv_published_count);
        // The quota text always loads; a reopened listing must also have filled its community name
        // before its fields can be asserted, so form("", 3) waits only on the count.
        Backend.await(() -> count.length() > 0 && (id.isEmpty() || text(f, R.id.tv_community_name).length() > 0));
        return f;
    }

    /** Ticks these boxes (by id) in the sub-screen the row opens and comes back. */
    private static Activity tick(Activity f, int row, Class<? extends Activity> screen, int... boxes) {
        f.findViewById(row).performClick();
        Activity sub = open(screen);
        for (int box : boxes) {
            sub.findViewById(box).performClick();
        }
        back(sub, f);
        return sub;
    }

    @Test
    public void p4_p9_p12_p13_p14_p15_publishRentalThroughEverySubScreen() {
        Backend.login("zf01", true);
        // Package 1 with 30 days shows a quota of 30 on a new form, hence the 0/30 below.
        Backend.SERVER.givePackage("zf01", 1, 30);
        ZFHousePublishActivity f = form("", 3);
        assertEquals("已发布房源（0/30）", text(f, R.id.tv_published_count));
        assertEquals("民宅", text(f, R.id.tv_house_type));
        // The service row only appears once house type index 1 is picked, as the check after the
        // type pick shows.
        assertEquals(View.GONE, f.findViewById(R.id.ll_house_service).getVisibility());
        // Each publish() returns the first message the form rejects with, so the fields are filled
        // in the order the messages demand.
        assertEquals("请填写小区名称！", publish(f));
        community(f, "碧水", "碧水湾");
        assertEquals("请选择租房方式！", publish(f));
        pick(f, R.id.tv_house_type, 1);
        assertEquals(View.VISIBLE, f.findViewById(R.id.ll_house_service).getVisibility());
        pick(f, R.id.tv_rent_type, 0);
        // Indices 1, 1, 0, 1 read back as 2 rooms, 1 hall, 0 kitchens, 1 bath, so the room wheel
        // starts at one and the others at zero; the floor pick 2, 5 likewise reads back as floor 3
        // of 6.
        pick(f, R.id.tv_house_huxing, 1, 1, 0, 1);
        assertEquals("请填写出租面积！", publish(f));
        set(f, R.id.et_rent_area, "65");
        pick(f, R.id.tv_house_floor, 2, 5);
        pick(f, R.id.tv_house_orientation, 1);
        assertEquals("请填写租金！", publish(f));
        set(f, R.id.et_rent_price, "3500");
        pick(f, R.id.tv_house_pay, 1);
        assertEquals("公寓|整租|2室1厅0厨1卫|第3层  共6层|南|押一付三", String.join("|", text(f, R.id.tv_house_type),
                text(f, R.id.tv_rent_type), text(f, R.id.tv_house_huxing), text(f, R.id.tv_house_floor),
                text(f, R.id.tv_house_orientation), text(f, R.id.tv_house_pay)));

        tick(f, R.id.tv_house_feature, HouseFeatureActivity.class, R.id.cb_balconyFlag, R.id.cb_shortRentFlag);
        assertEquals("已选择2个", text(f, R.id.tv_house_feature));
        // Ticking "all" and then the TV box leaves every facility but the TV checked, which is why
        // the summary reads 16 and the furniture box stays ticked.
        Activity facility = tick(f, R.id.tv_house_facility, HouseFacilityActivity.class, R.id.cb_all_checked, R.id.cb_tvFlag);
        assertTrue(((CheckBox) facility.findViewById(R.id.cb_eleFurFlag)).isChecked());
        assertEquals("已选择16个", text(f, R.id.tv_house_facility));
        tick(f, R.id.tv_house_service, HouseServieActivity.class, R.id.cb_gymFlag);
        assertEquals("已选择1个", text(f, R.id.tv_house_service));

        assertEquals("请填写房源标题！", publish(f));
        // A five-character title passes the editor's 25 limit, as its counter shows, but publish
        // still refuses it for being under ten characters.
        Activity editor = write(f, R.id.tv_house_title, HouseSupplyActivity.class, "碧水湾公寓");
        assertEquals("5/25", text(editor, R.id.tv_count_limit));
        assertEquals("房源标题不得少于10个字！", publish(f));
        // This title is 28 characters long, so the editor keeps its first 25 and its counter stops
        // at 25/25.
        String title = "碧水湾精装公寓整租，近地铁，拎包入住，押一付三，随时看房";
        editor = write(f, R.id.tv_house_title, HouseSupplyActivity.class, title);
        assertEquals("25/25", text(editor, R.id.tv_count_limit));
        assertEquals(title.substring(0, 25), text(f, R.id.tv_house_title));
        write(f, R.id.tv_house_introduce, HouseSupplyActivity.class, "采光好");
        assertEquals("房源介绍不得少于10个字！", publish(f));
        // 230 copies of one character; the introduction editor caps at 200.
        editor = write(f, R.id.tv_house_introduce, HouseSupplyActivity.class, new String(new char[230]).replace('\0', '好'));
        assertEquals("200/200", text(editor, R.id.tv_count_limit));
        assertEquals("房源图片至少4张才可发布！", publish(f));

        f.findViewById(R.id.tv_house_pics).performClick();
        ZFHousePicturesActivity pics = open(ZFHousePicturesActivity.class);
        // Four portrait images are kept and the 800x600 landscape one is dropped with the filter
        // toast, so the picture list settles at four.
        album(pics, R.id.tv_zf_upload_pics, image("r1.jpg", 600, 800), image("r2.jpg", 530, 700),
                image("r3.jpg", 720, 960), image("r4.jpg", 600, 800), image("wide.jpg", 800, 600));
        assertEquals("已过滤不符合规范的图片", toast());
        Backend.await(() -> count(pics, R.id.rv_house_pic) == 4);
        back(pics, f);
        assertEquals("已选择4张", text(f, R.id.tv_house_pics));

        published(f, "发布成功，房源稍后将展示在蓝海网站上", true, 0);
        // A fresh form shows the quota already counting the listing just published.
        assertEquals("已发布房源（1/30）", text(form("", 3), R.id.tv_published_count));
    }

    @Test
    public void p4_publishingToastFollowsThePackageState() {
        Backend.login("zf02", true);
        int draft = Backend.SERVER.addDraft("zf02", true, "锦绣家园两居室整租出租", true);
        // With no package the draft is saved to the unpromoted list instead, with the message
        // explaining why.
        published(form("" + draft, 1), "您还未开通端口套餐，房源保存到未推广中，购买套餐后，即可在未推广列表中直接发布房源", true, 1);
        // A package with 0 days left yields the expired message.
        Backend.SERVER.givePackage("zf02", 0, 0);
        published(form("" + draft, 1), "您的端口套餐已过期，请联系蓝海销售购买！", true, 1);
        Backend.SERVER.givePackage("zf02", 0, 30);
        // Package 0 allows 10 listings, so ten houses fill the quota and the draft is kept
        // unpromoted, leaving the count at 10/10.
        for (int i = 0; i < 10; i++) {
            Backend.SERVER.addHouse("zf02", true, "在租房源第" + i + "套拎包入住");
        }
        published(form("" + draft, 1), "您的房源发布量已经用完，推广新房源请下架正在推广中的房源，本条房源将会保存在未推广列表中！", true, 1);
        assertEquals("已发布房源（10/10）", text(form("" + draft, 1), R.id.tv_published_count));
    }

    @Test
    public void p5_saveRentalDraftByButtonAndByLeaveDialog() {
        Backend.login("zf03", true);
        ZFHousePublishActivity f = form("", 3);
        // Saving a draft needs only a community; without one the button answers with the
        // pick-a-community prompt.
        assertEquals("请选择小区", tap(f.findViewById(R.id.btn_save_draft)));
        community(f, "东方", "东方明珠城");
        pick(f, R.id.tv_rent_type, 1);
        assertEquals("保存成功，请在未推广中查看该条房源", tap(f.findViewById(R.id.btn_save_draft)));
        // After a save the form starts the unpromoted list of rental houses, with type 1 selecting
        // that list.
        Intent list = next();
        assertEquals(ManageHouseActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(list.getBooleanExtra("isRentingHouse", false));
        assertEquals(1, list.getIntExtra("type", -1));

        f = form("", 3);
        community(f, "枫林", "枫林雅居");
        f.onBackPressed();
        Dialog leave = ShadowDialog.getLatestDialog();
        // Cancelling the leave dialog closes the form without saving, so the draft count stays at
        // the one saved by button.
        leave.findViewById(R.id.TxCancle).performClick();
        assertTrue(f.isFinishing());
        assertEquals(1, Backend.SERVER.draftIds("zf03", true).size());
        f = form("", 3);
        community(f, "枫林", "枫林雅居");
        f.onBackPressed();
        // Confirming the leave dialog saves the draft and shows the same message as the save
        // button.
        assertEquals("保存成功，请在未推广中查看该条房源", tap(ShadowDialog.getLatestDialog().findViewById(R.id.TxOk)));

        List<Integer> drafts = Backend.SERVER.draftIds("zf03", true);
        assertEquals(2, drafts.size());
        // Drafts come back in save order, so index 0 is the one saved by button and keeps its
        // shared-rent choice.
        f = form("" + drafts.get(0), 1);
        assertEquals("东方明珠城|合租", text(f, R.id.tv_community_name) + "|" + text(f, R.id.tv_rent_type));
        assertEquals("枫林雅居", text(form("" + drafts.get(1), 1), R.id.tv_community_name));
    }

    @Test
    public void p6_editPromotingDraftAndOffShelfRentals() {
        Backend.login("zf04", true);
        // A package lasting one day, then a clock shift of two days, lets the first house lapse
        // with it, so it is the off-shelf listing below.
        Backend.SERVER.givePackage("zf04", 0, 1);
        int off = Backend.SERVER.addHouse("zf04", true, "枫林雅居一居室短租可议");
        Backend.SERVER.shiftClock(2 * 86400000L);
        Backend.SERVER.givePackage("zf04", 0, 30);
        int promoting = Backend.SERVER.addHouse("zf04", true, "阳光花园三居室合租主卧");
        int draft = Backend.SERVER.addDraft("zf04", true, "翠湖小区两居室整租出租", false);

        // Type 0 edits a promoting listing: the draft button is hidden and the community is
        // locked, while the seeded price, type and pictures show.
        ZFHousePublishActivity f = form("" + promoting, 0);
        assertEquals(View.GONE, f.findViewById(R.id.btn_save_draft).getVisibility());
        assertFalse(f.findViewById(R.id.tv_community_name).isClickable());
        assertEquals("3000|民宅|已选择4张", text(f, R.id.et_rent_price) + "|" + text(f, R.id.tv_house_type) + "|" + text(f, R.id.tv_house_pics));
        set(f, R.id.et_rent_price, "3200");
        published(f, "发布成功，房源稍后将展示在蓝海网站上", true, 0);
        assertEquals("3200", text(form("" + promoting, 0), R.id.et_rent_price));

        // Draft seeded without an introduction, so publishing stops at that message while saving
        // as a draft still works.
        f = form("" + draft, 1);
        assertEquals("请填写房源介绍！", publish(f));
        tick(f, R.id.tv_house_feature, HouseFeatureActivity.class, R.id.cb_centralHeatingFlag);
        assertEquals("保存成功，请在未推广中查看该条房源", tap(f.findViewById(R.id.btn_save_draft)));
        assertEquals("已选择1个", text(form("" + draft, 1), R.id.tv_house_feature));

        f = form("" + off, 2);
        // Only the promoting house counts against package 0's quota of 10; republishing the
        // off-shelf one raises it to 2.
        assertEquals("已发布房源（1/10）", text(f, R.id.tv_published_count));
        published(f, "发布成功，房源稍后将展示在蓝海网站上", true, 2);
        assertEquals("已发布房源（2/10）", text(form("", 3), R.id.tv_published_count));
    }
}
