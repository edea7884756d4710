package com.prilavia.agent.view.house;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavia.agent.Backend;
import com.prilavia.agent.R;
import com.yuyh.library.imgsel.ImgSelActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the publish tests share: sub-screens and their results, the picker dialog, the image picker. */
final class PublishSteps {

    private PublishSteps() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest toast, waiting for one if none has shown since the last tap. */
    static String toast() {
        Backend.await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks and returns the toast that follows, waiting for the server's answer when there is one. */
    static String tap(View v) {
        ShadowToast.reset();
        v.performClick();
        return toast();
    }

    static Intent next() {
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Builds the screen that was just started, which must be of this class. */
    static <T extends Activity> T open(Class<T> cls) {
        Intent i = next();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, copy(i)).setup().get();
    }

    /** The intent as the other side of an activity start receives it: parcelled, so lists are not shared. */
    static Intent copy(Intent i) {
        if (i == null) {
            return null;
        }
        Parcel p = Parcel.obtain();
        i.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent c = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        c.setExtrasClassLoader(PublishSteps.class.getClassLoader());
        return c;
    }

    /** Hands the finished sub-screen's result to the screen that started it. */
    static void result(Activity sub, Activity under) {
        shadowOf(under).receiveResult(sub.getIntent(), shadowOf(sub).getResultCode(), copy(shadowOf(sub).getResultIntent()));
    }

    /** Leaves the sub-screen by its header back arrow, then hands its result back. */
    static void back(Activity sub, Activity under) {
        sub.findViewById(R.id.iv_back).performClick();
        result(sub, under);
    }

    static String publish(Activity form) {
        return tap(form.findViewById(R.id.btn_publish_instance));
    }

    /** Publishes and checks the toast and the list the app opens next (rent or second-hand, list index). */
    static void published(Activity f, String toast, boolean rent, int list) {
        assertEquals(toast, publish(f));
        assertTrue(f.isFinishing());
        Intent next = next();
        assertEquals(ManageHouseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(rent, next.getBooleanExtra("isRentingHouse", !rent));
        assertEquals(list, next.getIntExtra("type", -1));
    }

    static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static <T extends View> List<T> find(View v, Class<T> cls) {
        List<T> out = new ArrayList<>();
        if (cls.isInstance(v)) {
            out.add(cls.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(find(((ViewGroup) v).getChildAt(i), cls));
            }
        }
        return out;
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        for (TextView t : find(v, TextView.class)) {
            out.add(t.getText().toString());
        }
        return out;
    }

    static void click(View root, String label) {
        for (TextView t : find(root, TextView.class)) {
            if (label.equals(t.getText().toString())) {
                t.performClick();
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    /** Taps the row, picks these indexes in the picker's shown columns and confirms. */
    static void pick(Activity a, int row, int... index) {
        a.findViewById(row).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        int c = 0;
        for (ListView column : find(d.getWindow().getDecorView(), ListView.class)) {
            if (((View) column.getParent()).getVisibility() == View.VISIBLE) {
                column.performItemClick(null, index[c], index[c]);
                c++;
            }
        }
        assertEquals(index.length, c);
        click(d.getWindow().getDecorView(), "确定");
    }

    /** Taps a text row, types into the editor it opens, and comes back; returns the editor. */
    static Activity write(Activity form, int row, Class<? extends Activity> editor, String text) {
        form.findViewById(row).performClick();
        Activity sub = open(editor);
        find(sub.getWindow().getDecorView(), EditText.class).get(0).setText(text);
        back(sub, form);
        return sub;
    }

    /** Picks the community through HouseSearchActivity: types the keyword and taps the named result. */
    static void community(Activity form, String keyword, String name) {
        form.findViewById(R.id.tv_community_name).performClick();
        HouseSearchActivity search = open(HouseSearchActivity.class);
        set(search, R.id.et_search_community, keyword);
        ListView list = search.findViewById(R.id.lv_community_name);
        Backend.await(() -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((com.prilavia.agent.model.my.MyCompanyShopBean) list.getAdapter().getItem(i)).name)) {
                list.performItemClick(null, i, i);
            }
        }
        result(search, form);
    }

    /** A real JPEG of this size in external storage's DCIM folder, where the image picker looks. */
    static String image(String name, int width, int height) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(40 * name.length(), 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file.getAbsolutePath();
    }

    /** Taps the upload button and 从相册 in the popup that it opens. */
    static void openAlbum(Activity pics, int button) {
        pics.findViewById(button).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.btn_cs_pick_video).performClick();
    }

    /** Opens the album, ticks these files in the image picker and confirms. */
    static void album(Activity pics, int button, String... paths) {
        openAlbum(pics, button);
        ImgSelActivity sel = open(ImgSelActivity.class);
        View root = sel.getWindow().getDecorView();
        ListView list = find(root, ListView.class).get(0);
        List<String> chosen = Arrays.asList(paths);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (chosen.contains(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
        click(root, "确定");
        result(sel, pics);
    }

    static int count(Activity a, int recycler) {
        return ((RecyclerView) a.findViewById(recycler)).getAdapter().getItemCount();
    }
}
