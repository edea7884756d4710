/*
 * FragmentTabHost that asks an optional Allow callback before each tab change and drops the change
 * when the callback returns false.
 */
package com.base.library.view;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * 切换标签前询问 Allow，返回 false 时不切换；没有设置 Allow 时与 FragmentTabHost 相同
 */
public class TabHostV2 extends FragmentTabHost {

    public interface Allow {
        boolean allow(int tabId);
    }

    private Allow allow;

    public TabHostV2(Context context) {
        super(context);
    }

    public TabHostV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllow(Allow allow) {
        this.allow = allow;
    }

    @Override
    public void setCurrentTab(int index) {
        // The callback receives the tab index; a refused change returns before super, so the
        // current tab stays as it was.
        if (allow != null && !allow.allow(index)) {
            return;
        }
        super.setCurrentTab(index);
    }
}
