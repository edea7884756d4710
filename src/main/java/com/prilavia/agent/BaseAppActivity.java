package com.prilavia.agent;

import com.base.library.BaseActivity;

/**
 * Base of the app's screens. Everything they use comes from BaseActivity.
 */
public abstract class BaseAppActivity extends BaseActivity {
}
