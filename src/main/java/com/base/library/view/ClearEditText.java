/*
 * EditText that puts a clear icon in the right compound drawable slot whenever the text is not
 * empty, updating after each text change. A tap released over that icon clears the text. The other
 * compound drawables are kept.
 */
package com.base.library.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.base.library.R;

/**
 * 有内容时在右侧显示清除图标，点击图标清空内容
 */
public class ClearEditText extends EditText {

    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        clearDrawable = getResources().getDrawable(R.drawable.lib_edit_clear);
        // setCompoundDrawables uses the drawable's bounds as given, so they must be set to the
        // intrinsic size first.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        updateClearIcon();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
    }

    private void updateClearIcon() {
        Drawable[] d = getCompoundDrawables();
        // Index 2 is the right slot; the left, top and bottom drawables at indexes 0, 1 and 3 are
        // passed back unchanged.
        setCompoundDrawables(d[0], d[1], length() > 0 ? clearDrawable : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit zone is an icon-wide strip just inside the right padding. For a 600 px view with
        // 20 px padding and a 40 px icon, a release at x >= 540 clears. Only ACTION_UP is checked,
        // so down and move events still reach EditText.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth()) {
            setText("");
            // setText("") triggers afterTextChanged, which removes the icon.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
