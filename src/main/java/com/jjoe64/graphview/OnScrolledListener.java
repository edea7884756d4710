/*
 * Callback interface with separate hooks for a click and a scroll.
 */
package com.jjoe64.graphview;

public interface OnScrolledListener {
    void OnClick();

    void OnScrolled();
}
