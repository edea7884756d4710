// Stand-in for Android-PickerView (com.bigkoo.pickerview, the app's 4-column fork), which no registry serves:
// only the members the app calls.
package com.bigkoo.pickerview.listener;

/**
 * Told the index a column moved to.
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
