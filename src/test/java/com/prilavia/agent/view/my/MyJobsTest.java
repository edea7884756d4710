/*
 * Robolectric tests for four screens: the My tab's verification state, the identity verification
 * form, and the company and store pickers. Each test logs in through Backend.login and builds real
 * activities. It drives them with clicks and activity results, waits on Backend.await for
 * network-loaded UI, and then checks toasts, view text and what the server returns through the
 * app's own API layer. The helpers chain screens together. next() builds the picker an activity
 * started, pickRow() feeds the picker's result back, and photo() and uploaded() answer camera or
 * gallery requests and wait for the upload. Media is registered as the MediaStore authority in y2
 * only, so media URIs resolve to files in the cache directory.
 */
package com.prilavia.agent.view.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.driver.http.request.RequestCall;
import com.google.gson.Gson;
import com.prilavia.agent.Backend;
import com.prilavia.agent.R;
import com.prilavia.agent.manager.API;
import com.prilavia.agent.model.User;
import com.prilavia.agent.utils.HttpUtil;
import com.prilavia.agent.view.TabActivity;
import com.prilavia.agent.view.acount.ModifyPhoneActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My profile (Y1), identity verification (Y2) and the company and store pickers (Y3, Y4). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyJobsTest {

    static {
        // Referencing Backend.SERVER here makes Backend's static initialisation run when this
        // class loads, before any test or activity. The returned URL is discarded.
        Backend.SERVER.baseUrl();
    }

    /**
     * JUnit runs this after every test, including failing ones, so image loads left over from one
     * test are handled before the next test starts.
     */
    @After
    public void settleImageLoads() {
        Backend.settleImageLoads();
    }

    /** The device's media store, as the camera intent (scan_file) and MediaStore.insertImage use it: files in the cache. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * A row id is its index in this list, so ids start at 0 and grow by one per row. delete
         * removes nothing, so an id keeps pointing at the same path.
         */
        private final List<String> paths = new ArrayList<>();

        /**
         * Takes the numeric tail of the URI as the row id, so ".../images/media/2" reads
         * paths.get(2). An id that was never handed out throws IndexOutOfBoundsException.
         */
        private File file(Uri uri) {
            return new File(paths.get((int) ContentUris.parseId(uri)));
        }

        /** scan_file: the file gets a row. */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // The method name is not checked, so every call adds a row. The returned URI carries
            // the new id, paths.size() - 1.
            paths.add(path);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.size() - 1));
            return out;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The values are ignored and the file is not created yet. The path is
            // cache/media-N.jpg, where N equals the new id: the third insert gives media-2.jpg and
            // id 2.
            paths.add(new File(getContext().getCacheDir(), "media-" + paths.size() + ".jpg").getPath());
            return ContentUris.withAppendedId(uri, paths.size() - 1);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // parseMode turns the resolver's "w" into write, create and truncate, so the first
            // openOutputStream creates the file that insert only named.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Projection, selection and sort are ignored. The cursor always has one DATA row with
            // the file's path, so code that reads a path back from the media store gets the real
            // cache file.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{file(uri).getPath()});
            return c;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Reports one updated row without storing anything.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            // Every row is reported as a JPEG, whatever its contents.
            return "image/jpeg";
        }
    }

    /**
     * The ID number the form accepts in y2, while the similar 110105194912310021 is rejected.
     * authenticate() posts it, and y2 checks that it comes back unchanged.
     */
    private static final String ID = "11010519491231002X";

    private static String text(Activity a, int id) {
        // Works for any TextView subclass, including EditText and Button. Any other view type
        // throws ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String click(View v) {
        // Clearing first means a toast left from an earlier step can't be returned. The result is
        // null if the click shows no toast.
        ShadowToast.reset();
        v.performClick();
        // Runs the work the click posted to the main looper, so toasts raised from posted code are
        // shown before the read.
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    private static <T extends View> T find(View v, Class<T> type, String label) {
        // A depth-first, pre-order search. With a null label the first view of the type wins. With
        // a label, the view is cast to TextView, so labels only work for TextView types. Returns
        // null when nothing matches.
        if (type.isInstance(v) && (label == null || label.equals(((TextView) v).getText().toString()))) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type, label);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** Starts the screen the activity asked for (for its result) and builds it. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // peek leaves the request queued. pickRow later takes it off with
        // getNextStartedActivityForResult to learn which request to answer.
        Intent i = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** Hands the picked row of a company or store list back as the picker's result. */
    private static void pickRow(Activity auth, Activity picker, ListView list, int row) {
        // The list fills from the server, so this waits until it holds more than row rows. Row 1,
        // for example, needs a count of at least 2.
        Backend.await(() -> list.getAdapter().getCount() > row);
        // A null view is enough because the screens use only the position. Position and id are
        // both row.
        list.performItemClick(null, row, row);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // receiveResult matches the request intent to its request code and calls the auth screen's
        // onActivityResult with the picker's result intent. This only works after the picker has
        // set RESULT_OK, as checked above.
        shadowOf(auth).receiveResult(shadowOf(auth).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(picker).getResultIntent());
    }

    /** Taps a picture slot and answers the camera's or the gallery's request with a 2400x1600 picture. */
    private static void photo(Activity a, int slot, boolean camera) throws IOException {
        a.findViewById(slot).performClick();
        // Camera and gallery are two buttons in the same popup, opened by tapping the slot.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(camera ? R.id.btn_cs_take_photo : R.id.btn_cs_pick_video).performClick();
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, request.getAction());
        // For the camera the app names the target through EXTRA_OUTPUT, and the test writes there.
        // For the gallery the test picks a cache file, pick.jpg, and returns it as the result's
        // data.
        Uri picture = camera ? request.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : Uri.fromFile(new File(a.getCacheDir(), "pick.jpg"));
        Bitmap b = Bitmap.createBitmap(2400, 1600, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(40, 120, 200));
        // The JPEG must be written before receiveResult below, because the app reads the picture
        // when the result arrives.
        try (OutputStream out = a.getContentResolver().openOutputStream(picture)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Like a real camera given EXTRA_OUTPUT, the camera answer carries no data intent.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, camera ? null : new Intent().setData(picture));
    }

    /** Waits until the upload's progress bar is gone. */
    private static void uploaded() {
        // Takes whichever dialog is newest now. Call it right after the step that shows the
        // upload's progress bar, before any other dialog appears.
        Dialog bar = ShadowDialog.getLatestDialog();
        Backend.await(() -> !bar.isShowing());
    }

    private static MyAuthenticationActivity openAuth(String state) {
        // setup() creates, starts and resumes the screen. The submit button's text is set once the
        // profile loads, so waiting for state ("提交", "审核中" or "重新提交" in these tests) also waits
        // for that load.
        MyAuthenticationActivity a = Robolectric.buildActivity(MyAuthenticationActivity.class).setup().get();
        Backend.await(() -> state.equals(text(a, R.id.bt_commit_info)));
        return a;
    }

    /** Comes back to the My tab (it asks for the profile on every resume) until it shows the state. */
    private static void resumeUntil(ActivityController<TabActivity> c, String state) {
        // Pausing and resuming fires onResume again, which makes the tab request the profile once
        // more.
        c.pause().resume();
        Backend.await(() -> state.equals(text(c.get(), R.id.tv_my_state)));
    }

    @Test
    public void y1_profileShowsVerificationState() {
        User u = Backend.login("y1agent01", false);
        // tabId 4 opens the tab that shows tv_my_state.
        ActivityController<TabActivity> c = Robolectric.buildActivity(TabActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TabActivity.class).putExtra("tabId", 4)).setup();
        TabActivity tab = c.get();
        Backend.await(() -> "未认证".equals(text(tab, R.id.tv_my_state)));
        assertEquals(u.mobile, text(tab, R.id.tv_my_phonenumber));
        assertEquals("账户名：y1agent01", text(tab, R.id.tv_my_account));
        // The nickname line stays hidden until verification is approved, as checked at the end.
        assertEquals(View.GONE, tab.findViewById(R.id.tv_my_nickname).getVisibility());
        // The form goes straight through the API, so the tab moves from 未认证 to 审核中, and then the
        // server's reject and approve calls move it on.
        authenticate("王五");
        resumeUntil(c, "审核中");
        Backend.SERVER.reject("y1agent01", "照片不清晰");
        resumeUntil(c, "审核未通过");
        Backend.SERVER.approve("y1agent01");
        resumeUntil(c, "已认证");
        assertEquals("王五", text(tab, R.id.tv_my_nickname));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_my_nickname).getVisibility());
        Object[][] rows = {{R.id.ll_my_acount, MyAccountActivity.class}, {R.id.ll_my_set_meal, MySetMealActivity.class},
                {R.id.ll_my_setting, MySettingActivity.class}, {R.id.rl_my_info_identify, MyAuthenticationActivity.class},
                {R.id.ll_modify_phone, ModifyPhoneActivity.class}};
        // getNextStartedActivity consumes the intent, so each pass checks only the screen that
        // this row's click started.
        for (Object[] row : rows) {
            tab.findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void y2_submitVerificationCheckByCheck() throws Exception {
        Backend.login("y2agent01", false);
        // From here on, MediaStore content URIs in this test resolve to the Media provider above.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        MyAuthenticationActivity a = openAuth("提交");
        View submit = a.findViewById(R.id.bt_commit_info);
        EditText name = a.findViewById(R.id.et_real_name);
        // The steps follow the screen's order of checks. Each click fails at the first missing
        // field: name, sex, ID, company, store, avatar, ID front, ID back, then business card.
        assertEquals("姓名不能为空", click(submit));
        name.setText("Tom");
        // No click is needed: typing non-Chinese text makes the screen show its toast at once and
        // clear the field.
        assertEquals("姓名必须为中文", ShadowToast.getTextOfLatestToast());
        assertEquals("", name.getText().toString());
        name.setText("张三");
        assertEquals("请选择性别", click(submit));
        a.findViewById(R.id.tv_my_sex).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Row 1 of the sex list is "女", as the next check shows.
        find(picker, ListView.class, null).performItemClick(null, 1, 1);
        find(picker, Button.class, "确定").performClick();
        assertEquals("女", text(a, R.id.tv_my_sex));
        assertEquals("请输入身份证号码", click(submit));
        ((EditText) a.findViewById(R.id.et_my_idnumber)).setText("110105194912310021");
        assertEquals("身份证号码格式错误", click(submit));
        ((EditText) a.findViewById(R.id.et_my_idnumber)).setText(ID);
        assertEquals("请选择所属公司", click(submit));

        a.findViewById(R.id.tv_my_own_company).performClick();
        MyOwnCompanyActivity company = next(a, MyOwnCompanyActivity.class);
        // Row 0 of the company list is 安居房产, and row 1 of its stores is 安居房产中山路店. The store picker
        // reuses the lv_my_own_company list id.
        pickRow(a, company, company.findViewById(R.id.lv_my_own_company), 0);
        assertEquals("安居房产", text(a, R.id.tv_my_own_company));
        assertEquals("请选择所属门店", click(submit));
        a.findViewById(R.id.tv_my_own_shop).performClick();
        MyOwnShopActivity shop = next(a, MyOwnShopActivity.class);
        pickRow(a, shop, shop.findViewById(R.id.lv_my_own_company), 1);
        assertEquals("安居房产中山路店", text(a, R.id.tv_my_own_shop));

        assertEquals("请上传头像", click(submit));
        // The avatar: camera, then the crop app answers with a 300x300 bitmap, which the app puts into MediaStore.
        photo(a, R.id.iv_head_picture, true);
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // A crop app that answers without a picture leaves the slot empty
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertEquals("请上传头像", click(submit));
        photo(a, R.id.iv_head_picture, true);
        crop = shadowOf(a).getNextStartedActivityForResult().intent;
        Bitmap square = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // The crop answer carries the 300x300 bitmap in its "data" extra.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", square));
        uploaded();

        assertEquals("请上传身份证正面", click(submit));
        photo(a, R.id.iv_idcard_frontage, false);
        uploaded();
        assertEquals("请上传身份证反面", click(submit));
        photo(a, R.id.iv_idcard_reverse, true);
        uploaded();
        assertEquals("请上传名片", click(submit));
        photo(a, R.id.iv_my_calling_card, true);
        uploaded();

        // Reset so that the success toast checked below comes from this submit and not from an
        // earlier click.
        ShadowToast.reset();
        submit.performClick();
        Backend.await(a::isFinishing);
        assertEquals("身份认证提交成功，请耐心等待审核！", ShadowToast.getTextOfLatestToast());

        // Reopening shows the state under review, with the submitted fields filled in and the
        // submit button no longer clickable.
        MyAuthenticationActivity again = openAuth("审核中");
        assertEquals("张三", ((EditText) again.findViewById(R.id.et_real_name)).getText().toString());
        assertEquals("女", text(again, R.id.tv_my_sex));
        assertEquals(ID, ((EditText) again.findViewById(R.id.et_my_idnumber)).getText().toString());
        assertEquals("安居房产中山路店", text(again, R.id.tv_my_own_shop));
        assertTrue(!again.findViewById(R.id.bt_commit_info).isClickable());
        // The ID front as the server keeps it: the uploaded picture, compressed to at most 1920 px.
        User me = user(HttpUtil.get(API.getPersonalInfo()));
        // The same type value that y2_rejectedShowsReasonAndResubmits checks after resubmitting.
        assertEquals(3, me.type);
        try (InputStream in = new URL(me.IDPicFront).openStream()) {
            Bitmap front = BitmapFactory.decodeStream(in);
            // A 2400x1600 picture scaled to 1920 wide keeps its 3:2 ratio, so 1600 * 1920 / 2400 =
            // 1280 high.
            assertEquals(1920, front.getWidth());
            assertEquals(1280, front.getHeight());
        }
        // Avatar and ID back are distinct uploads, and both are served from the test server.
        assertTrue(me.avatar.startsWith(Backend.SERVER.baseUrl()) && !me.avatar.equals(me.IDPicBack));
    }

    /** Asks the server through the app's own API layer, as the logged-in app; returns the User it answers. */
    private static User user(RequestCall call) {
        Gson gson = new Gson();
        // Whatever Backend.ask answers is written to a JSON tree and read back as User, so field
        // names in the answer must match User's Gson names.
        return gson.fromJson(gson.toJsonTree(Backend.ask(call)), User.class);
    }

    /** A verification form as the screen posts it, sent straight through the app's API. */
    private static void authenticate(String nickname) {
        Map<String, String> form = new HashMap<>();
        // Each entry is split at "=", and [1] is the value, so no value may contain "=". Company 2
        // and store 202 are the ids y4 sees for 百顺地产 and 百顺地产新华店, and sex=1 shows as 男 in
        // y2_rejectedShowsReasonAndResubmits.
        for (String k : new String[]{"nickname=" + nickname, "sex=1", "IDNo=" + ID, "companyName=百顺地产", "companyId=2",
                "storeName=百顺地产新华店", "storeId=202", "avatar=a.jpg", "idPicFront=f.jpg", "idPicBack=b.jpg",
                "businessCard=c.jpg"}) {
            form.put(k.split("=")[0], k.split("=")[1]);
        }
        // The returned User is ignored. Going through user() makes the post complete before the
        // test moves on.
        user(HttpUtil.post(API.postPersonalInfo(form)));
    }

    @Test
    public void y2_rejectedShowsReasonAndResubmits() {
        Backend.login("y2agent02", false);
        authenticate("李四");
        Backend.SERVER.reject("y2agent02", "名片不清晰");

        MyAuthenticationActivity a = openAuth("重新提交");
        // The rejection reason is shown with the prefix "原因：".
        assertEquals("原因：名片不清晰", text(a, R.id.tv_reason));
        assertEquals("李四", ((EditText) a.findViewById(R.id.et_real_name)).getText().toString());
        assertEquals("男", text(a, R.id.tv_my_sex));
        assertEquals("百顺地产新华店", text(a, R.id.tv_my_own_shop));
        // Submitting without changes resends the stored form. Afterwards the reason is cleared and
        // the front picture is still the f.jpg posted earlier.
        a.findViewById(R.id.bt_commit_info).performClick();
        Backend.await(a::isFinishing);
        assertEquals("身份认证提交成功，请耐心等待审核！", ShadowToast.getTextOfLatestToast());
        User me = user(HttpUtil.get(API.getPersonalInfo()));
        assertEquals(3, me.type);
        assertEquals("", me.reason);
        assertEquals("f.jpg", me.IDPicFront);
    }

    @Test
    public void y3_companySearchAndPaging() {
        Backend.login("y3agent01", false);
        MyOwnCompanyActivity a = Robolectric.buildActivity(MyOwnCompanyActivity.class).setup().get();
        ListView list = a.findViewById(R.id.lv_my_own_company);
        // The first page holds 20 companies. Selecting the last row, index 19, loads the next
        // page, and the whole list has 22.
        Backend.await(() -> list.getAdapter().getCount() == 20);
        list.setSelection(19);
        Backend.await(() -> list.getAdapter().getCount() == 22);
        ((EditText) a.findViewById(R.id.et_search_company)).setText("地产");
        // Typing into the search field filters on the server. "地产" leaves 6 rows, with 百顺地产 first.
        Backend.await(() -> list.getAdapter().getCount() == 6);
        assertEquals("百顺地产", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name)).getText().toString());
        list.performItemClick(null, 1, 1);
        // The picker returns the row's id and name as the COMPANYID and COMPANYNAME string extras.
        assertEquals("5", shadowOf(a).getResultIntent().getStringExtra("COMPANYID"));
        assertEquals("恒达地产", shadowOf(a).getResultIntent().getStringExtra("COMPANYNAME"));
    }

    @Test
    public void y4_storeNeedsCompanyThenListsItsStores() {
        Backend.login("y4agent01", false);
        MyAuthenticationActivity a = openAuth("提交");
        // Without a company, the store field only toasts and starts no screen, as the null check
        // on the next line confirms.
        assertEquals("请先选择公司", click(a.findViewById(R.id.tv_my_own_shop)));
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        // The company picker is never built. Its request intent is taken from the queue and
        // answered with a hand-made result in the picker's extras format.
        Intent pick = new Intent().putExtra("COMPANYID", "2").putExtra("COMPANYNAME", "百顺地产");
        a.findViewById(R.id.tv_my_own_company).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, pick);
        a.findViewById(R.id.tv_my_own_shop).performClick();
        MyOwnShopActivity shop = next(a, MyOwnShopActivity.class);
        ListView list = shop.findViewById(R.id.lv_my_own_company);
        // Company 2 has 2 stores, and the search "新华" narrows them to 1.
        Backend.await(() -> list.getAdapter().getCount() == 2);
        ((EditText) shop.findViewById(R.id.et_search_company)).setText("新华");
        Backend.await(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        assertEquals("202", shadowOf(shop).getResultIntent().getStringExtra("SHOPID"));
        assertEquals("百顺地产新华店", shadowOf(shop).getResultIntent().getStringExtra("SHOPNAME"));
    }
}
