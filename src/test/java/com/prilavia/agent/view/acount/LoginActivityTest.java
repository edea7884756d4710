/*
 * Drives LoginActivity under Robolectric without reaching a server. The login helper fills both
 * fields, taps the button and reads back the latest toast, so each assertion checks a message the
 * screen decided on alone. A second test taps the eye icon twice and checks that the password mask
 * goes off and comes back.
 */
package com.prilavia.agent.view.acount;

import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.prilavia.agent.Backend;
import com.prilavia.agent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LoginActivity's own checks, which need no server, and the eye toggle. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    static {
        // Called only for its effect, once as the class loads, before the field below builds any
        // activity.
        Backend.SERVER.baseUrl();
    }

    /**
     * JUnit makes a new instance for each test, so every test gets its own freshly set-up
     * activity.
     */
    private final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

    private String login(String account, String password) {
        ((EditText) activity.findViewById(R.id.et_account)).setText(account);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        // Runs the work the click posted to the main thread, so the toast exists before it is
        // read.
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void refusesEmptyOrMalformedInputWithoutAsking() {
        assertEquals("账号不能为空", login("", "abc123"));
        assertEquals("密码不能为空", login("agent01", ""));
        // A two-letter account and an all-digit password get the same message as a wrong login.
        assertEquals("账号或密码错误", login("ab", "abc123"));
        assertEquals("账号或密码错误", login("agent01", "123456"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void eyeTogglesPasswordMask() {
        EditText password = activity.findViewById(R.id.et_password);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        activity.findViewById(R.id.iv_show).performClick();
        assertTrue(!(password.getTransformationMethod() instanceof PasswordTransformationMethod));
        activity.findViewById(R.id.iv_show).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
