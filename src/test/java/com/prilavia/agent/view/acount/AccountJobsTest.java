/*
 * Runs the account jobs on their own screens: login, the SMS code buttons, registration, password
 * reset and change, mobile change, logout and the agreement link. Each test seeds users on SERVER,
 * builds a screen directly or reaches it with next, and fills fields with type. It taps with tap
 * or sendCode, which wait for a new toast or for the code button to be disabled before results are
 * read. login returns the started class followed by its "from" extra. A result ending in " 1"
 * means the verification screen opened, and " null" means the tab screen opened with no "from"
 * extra.
 */
package com.prilavia.agent.view.acount;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.prilavia.agent.Backend;
import com.prilavia.agent.R;
import com.prilavia.agent.manager.AccountManager;
import com.prilavia.agent.model.User;
import com.prilavia.agent.view.TabActivity;
import com.prilavia.agent.view.WebActivity;
import com.prilavia.agent.view.my.MyAuthenticationActivity;
import com.prilavia.agent.view.my.MySettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.prilavia.agent.Backend.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs A1-A7 and W1, each through its own screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    static {
        SERVER.baseUrl();
    }

    @After
    public void settleImageLoads() {
        Backend.settleImageLoads();
    }

    private static <T extends Activity> T build(Class<T> cls, Intent intent) {
        // With a null intent Robolectric supplies a default one for the class.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Builds the activity that this one started last, checking its class. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Consumes the last started intent; if the activity started nothing, the intent is null
        // and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return build(cls, intent);
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the view and returns the toast it leads to (after the server's answer, if any). */
    private static String tap(Activity a, int id) {
        // The count is taken before the click, so a toast left over from earlier cannot end the
        // wait. For example, with 3 toasts already shown, the wait ends at the 4th.
        int before = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        Backend.await(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps a code button and returns the SMS code the server sent once the button counts down. */
    private static String sendCode(Activity a, int id, String mobile) {
        View button = a.findViewById(id);
        button.performClick();
        // The button turns disabled once the countdown starts, which follows the server's answer;
        // the code is then read from the SERVER's record for this mobile.
        Backend.await(() -> !button.isEnabled());
        return SERVER.smsCode(mobile);
    }

    private static String login(LoginActivity login, String account, String password) {
        type(login, R.id.et_account, account);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.btn_login).performClick();
        // LoginActivity finishes after a successful login, and then the started screen is read.
        Backend.await(login::isFinishing);
        Intent intent = shadowOf(login).getNextStartedActivity();
        return intent.getComponent().getClassName() + " " + intent.getStringExtra("from");
    }

    @Test
    public void a1_logInByMobileAndByUsername() {
        // Only agent102 is approved. The first login therefore lands on verification with from
        // "1", and the second lands on the tab screen.
        SERVER.addUser("agent101", "13610000101", "abc123");
        SERVER.addUser("agent102", "13610000102", "abc123");
        SERVER.approve("agent102");
        LoginActivity login = build(LoginActivity.class, null);
        type(login, R.id.et_account, "13610000101");
        // A wrong password is tried first and must be refused with the server's toast.
        type(login, R.id.et_password, "abc999");
        assertEquals("密码错误", tap(login, R.id.btn_login));
        assertEquals(MyAuthenticationActivity.class.getName() + " 1", login(login, "13610000101", "abc123"));
        assertEquals("agent101", AccountManager.getInstance().getUser().username);
        assertEquals(TabActivity.class.getName() + " null", login(build(LoginActivity.class, null), "agent102", "abc123"));
        assertEquals("agent102", AccountManager.getInstance().getUser().username);
        assertFalse(AccountManager.getInstance().getToken().isEmpty());
    }

    @Test
    public void a2_smsCodeButtonRefusesBadMobileAndCountsDown() {
        // The same checks run on two screens. i = 0 and 1 give the 11-digit mobiles ending in 200
        // and 201, while the 10-digit prefix alone fails the format check.
        Activity[] screens = {build(RegisterActivity.class, null), build(ForgetPasswordActivity.class, null)};
        for (int i = 0; i < screens.length; i++) {
            Activity a = screens[i];
            String mobile = "1361000020" + i;
            assertEquals("手机号不能为空", tap(a, R.id.btn_captcha));
            type(a, R.id.et_phone, "1361000020");
            assertEquals("手机号格式不正确", tap(a, R.id.btn_captcha));
            type(a, R.id.et_phone, mobile);
            assertTrue(sendCode(a, R.id.btn_captcha, mobile).matches("\\d{6}"));
            assertEquals("60秒后重新获取", text(a, R.id.btn_captcha));
            // Advancing the main looper's clock by 60 seconds ends the countdown, which restores
            // the label and enables the button.
            ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
            assertEquals("获取验证码", text(a, R.id.btn_captcha));
            assertTrue(a.findViewById(R.id.btn_captcha).isEnabled());
        }
    }

    @Test
    public void a3_registerRefusesTakenMobileOrNameAndWrongCode() {
        SERVER.addUser("agent301", "13610000301", "abc123");
        LoginActivity login = build(LoginActivity.class, null);
        login.findViewById(R.id.tv_register).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.et_account, "agent302");
        type(register, R.id.et_phone, "13610000302");
        type(register, R.id.et_password, "abc123");
        // Appending "1" to the real code makes it a wrong code.
        type(register, R.id.et_verify, sendCode(register, R.id.btn_captcha, "13610000302") + "1");
        assertEquals("验证码错误", tap(register, R.id.btn_login));
        // The refusals are checked in this order: wrong code, taken name, taken mobile. Each one
        // is corrected before the next is tried.
        type(register, R.id.et_verify, SERVER.smsCode("13610000302"));
        type(register, R.id.et_account, "agent301");
        assertEquals("用户名被注册", tap(register, R.id.btn_login));
        type(register, R.id.et_account, "agent302");
        type(register, R.id.et_phone, "13610000301");
        assertEquals("手机号码被注册", tap(register, R.id.btn_login));
        type(register, R.id.et_phone, "13610000302");
        register.findViewById(R.id.btn_login).performClick();
        Backend.await(register::isFinishing);
        // Registration also finishes the login screen, and the new user has type 0.
        assertEquals("1", shadowOf(register).getNextStartedActivity().getStringExtra("from"));
        assertTrue(login.isFinishing());
        User user = AccountManager.getInstance().getUser();
        assertEquals("agent302 13610000302 0", user.username + " " + user.mobile + " " + user.type);
    }

    @Test
    public void a4_resetForgottenPasswordLogsInAndClosesLogin() {
        SERVER.addUser("agent401", "13610000401", "abc123");
        LoginActivity login = build(LoginActivity.class, null);
        login.findViewById(R.id.tv_forget).performClick();
        ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
        type(forget, R.id.et_phone, "13610000401");
        type(forget, R.id.et_verify, sendCode(forget, R.id.btn_captcha, "13610000401"));
        type(forget, R.id.et_password, "new456");
        // A successful reset logs the user in, opens the tab screen and finishes both the reset
        // and login screens. The new password then works at login.
        assertEquals("修改密码成功", tap(forget, R.id.btn_login));
        assertEquals(TabActivity.class.getName(), shadowOf(forget).getNextStartedActivity().getComponent().getClassName());
        assertTrue(forget.isFinishing() && login.isFinishing());
        assertEquals("agent401", AccountManager.getInstance().getUser().username);
        assertEquals(MyAuthenticationActivity.class.getName() + " 1", login(build(LoginActivity.class, null), "agent401", "new456"));
    }

    @Test
    public void a5_changePasswordLogsOut() {
        // Backend.login returns the created user, whose mobile the modify screen must show.
        User user = Backend.login("agent501", true);
        MySettingActivity setting = build(MySettingActivity.class, null);
        setting.findViewById(R.id.tv_modify_password).performClick();
        ModifyPasswordActivity modify = next(setting, ModifyPasswordActivity.class);
        assertEquals(user.mobile, text(modify, R.id.tv_phone));
        type(modify, R.id.et_code, sendCode(modify, R.id.btn_send_code, user.mobile));
        type(modify, R.id.et_password, "new567");
        type(modify, R.id.et_password2, "new567");
        assertEquals("密码修改成功", tap(modify, R.id.btn_modify));
        assertEquals(LoginActivity.class.getName(), shadowOf(modify).getNextStartedActivity().getComponent().getClassName());
        // Changing the password logs out and finishes the settings screen as well. The new
        // password then leads straight to the tab screen.
        assertTrue(modify.isFinishing() && setting.isFinishing());
        assertNull(AccountManager.getInstance().getUser());
        assertEquals(TabActivity.class.getName() + " null", login(build(LoginActivity.class, null), "agent501", "new567"));
    }

    @Test
    public void a6_changeMobileChecksBothCodes() {
        User user = Backend.login("agent601", false);
        ModifyPhoneActivity modify = build(ModifyPhoneActivity.class, null);
        assertEquals(user.mobile, text(modify, R.id.tv_old_phone));
        String code1 = sendCode(modify, R.id.btn_code1, user.mobile);
        // The second code button refuses to send while the new mobile field is empty.
        assertEquals("手机号不能为空", tap(modify, R.id.btn_code2));
        type(modify, R.id.et_new_phone, "13610000601");
        String code2 = sendCode(modify, R.id.btn_code2, "13610000601");
        // Both mismatches are tried: the new code in the old field, and then a wrong new code.
        // Each is refused.
        type(modify, R.id.et_code1, code2 + "1");
        type(modify, R.id.et_code2, code2);
        assertEquals("验证码错误", tap(modify, R.id.btn_modify));
        type(modify, R.id.et_code1, code1);
        type(modify, R.id.et_code2, code1 + "1");
        assertEquals("验证码错误", tap(modify, R.id.btn_modify));
        type(modify, R.id.et_code2, code2);
        assertEquals("修改成功", tap(modify, R.id.btn_modify));
        assertTrue(modify.isFinishing());
        User now = AccountManager.getInstance().getUser();
        assertEquals("agent601 13610000601", now.username + " " + now.mobile);
        // A mobile change keeps the same token.
        assertEquals(user.extra.token, now.extra.token);
    }

    @Test
    public void a7_logOutFromSettings() {
        Backend.login("agent701", true);
        MySettingActivity setting = build(MySettingActivity.class, null);
        // On the settings screen the btn_login view is the logout button.
        setting.findViewById(R.id.btn_login).performClick();
        Intent intent = shadowOf(setting).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(AccountManager.getInstance().getUser());
    }

    @Test
    public void w1_agreementOpensInWebActivity() {
        LoginActivity login = build(LoginActivity.class, null);
        login.findViewById(R.id.tvAgreement).performClick();
        WebView web = next(login, WebActivity.class).findViewById(R.id.webView);
        // Each screen opens its own agreement address, checked as the last URL loaded into the web
        // view.
        assertEquals("https://vipapi.agency.example/Application/agreement", shadowOf(web).getLastLoadedUrl());
        RegisterActivity register = build(RegisterActivity.class, null);
        register.findViewById(R.id.tvAgreement).performClick();
        web = next(register, WebActivity.class).findViewById(R.id.webView);
        assertEquals("https://api.agent.example/Application/agreement", shadowOf(web).getLastLoadedUrl());
    }
}
