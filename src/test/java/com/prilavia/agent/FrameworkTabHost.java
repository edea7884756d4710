package com.prilavia.agent;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Test helper, registered in robolectric.properties: shadows of TabHost and its TabSpec with no methods, in place of
 * Robolectric's own, which put the tab indicators into the TabHost itself. The framework's TabHost and TabWidget run,
 * so the bar draws at the bottom and a tap on an indicator switches the tab.
 */
@Implements(TabHost.class)
public class FrameworkTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
