/*
 * Dialog whose content is one circular progress indicator, 48 dp square and centered in a
 * FrameLayout. newInstance applies the library's dialog style.
 */
package com.base.library.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.base.library.R;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;

/**
 * 模态的加载进度框：透明窗口中间一个圆形进度条
 */
public class NiftyProgressBar extends Dialog {

    public NiftyProgressBar(Context context, int theme) {
        super(context, theme);
        // 48 dp in pixels: 144 px at density 3.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        CircleProgressBar progress = new CircleProgressBar(context);
        progress.setColorSchemeResources(R.color.refresh_color);
        FrameLayout root = new FrameLayout(context);
        root.addView(progress, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        setContentView(root);
        // Touches outside leave the dialog open; nothing here blocks the back key.
        setCanceledOnTouchOutside(false);
    }

    public static NiftyProgressBar newInstance(Context context) {
        return new NiftyProgressBar(context, R.style.dialog_untran);
    }
}
