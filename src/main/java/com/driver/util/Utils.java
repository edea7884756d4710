/*
 * Hides the soft keyboard when the user touches outside a text field. setupUI walks the view tree
 * from a root and puts a keyboard-hiding touch listener on each non-EditText view.
 */
package com.driver.util;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class Utils {

    public static void hideSoftKeyBoard(Activity activity) {
        // With no focused view there is no window token to hide, so nothing happens.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Gives every view under root except EditTexts a touch listener that hides the keyboard. */
    public static void setupUI(final Activity activity, View root) {
        // EditTexts are skipped so that tapping a field does not close the keyboard that field
        // opened.
        if (!(root instanceof EditText)) {
            // This replaces any touch listener already set on the view.
            root.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyBoard(activity);
                    // Returning false leaves the touch unconsumed, so clicks and scrolling still
                    // work.
                    return false;
                }
            });
        }
        // Recursion covers nested layouts; only views present at call time are reached.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++)
                setupUI(activity, group.getChildAt(i));
        }
    }
}
