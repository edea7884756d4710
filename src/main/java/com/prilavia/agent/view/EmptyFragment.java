/*
 * A fragment with no content of its own, used by the tab host as a placeholder.
 */
package com.prilavia.agent.view;

import com.base.library.BaseFragment;

public class EmptyFragment extends BaseFragment {
}
