/*
 * Finds the launcher activity through the package manager's launch intent, builds it with
 * Robolectric and lays its decor view out at the display size. It then draws the view into a
 * bitmap and writes it as a PNG named after the activity class. Next it walks the visible view
 * tree through collectTexts and prints the texts it finds. It asserts that the file has content
 * and that the login label is among the texts.
 */
package com.prilavia.agent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * The start: the launcher activity that the manifest names is built through PrilaViaApp with the backend
 * replacement up; its screen is saved under target/screens/ and its visible texts are printed.
 * Run alone with: mvn -q test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void start() throws Exception {
        // Reading the base URL here also makes Backend.SERVER initialise before the activity is
        // built.
        System.out.println("backend: " + Backend.SERVER.baseUrl());
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when the manifest names no launcher activity, and
        // the next line then throws NullPointerException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View root = activity.getWindow().getDecorView();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Without measure and layout every view keeps a zero size and draws nothing; EXACTLY specs
        // at the display size make the decor view fill the screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, dm.widthPixels, dm.heightPixels);
        // Real pixels reach this bitmap only because the class runs in NATIVE graphics mode.
        Bitmap shot = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File dir = new File("target/screens");
        // mkdirs returns false when the folder already exists; the result is not checked, so a
        // folder that cannot be made shows up as an exception from FileOutputStream.
        dir.mkdirs();
        File png = new File(dir, launcher.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println(launcher.getSimpleName() + " -> " + png.getPath());
        for (String text : texts) {
            System.out.println("  " + text);
        }
        // A zero-length file means that compress wrote nothing.
        assertTrue(png.length() > 0);
        assertTrue(texts.contains("登录"));
    }

    /**
     * Depth-first, parents before children. A view that is not shown (isShown also checks its
     * ancestors) is skipped together with its whole subtree.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An EditText with empty text adds its hint in place of the text. A plain TextView
            // with empty text adds nothing, and neither does an EditText with no hint.
            CharSequence text = tv.getText().length() == 0 && tv instanceof EditText ? tv.getHint() : tv.getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
