/*
 * Checks two session jobs through TabActivity against Backend. The first is a forced logout when
 * the server logs the same user in a second time. The second is the update check, which offers a
 * dialog only after the server's latest version is raised and removes the download file when the
 * download fails. settle waits until the shared OkHttp dispatcher has no calls left and then runs
 * the main looper, so every answer so far has reached the screen before a check.
 */
package com.prilavia.agent.view;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.base.library.NiftyDialog;
import com.driver.http.OkHttpUtils;
import com.driver.util.FileUtil;
import com.prilavia.agent.Backend;
import com.prilavia.agent.manager.AccountManager;
import com.prilavia.agent.view.acount.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import okhttp3.Dispatcher;

import static com.prilavia.agent.Backend.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S2 forced logout and S4 the update check, both through TabActivity against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

    static {
        // Initialises Backend's static state when the class loads, before any test.
        SERVER.baseUrl();
    }

    @After
    public void settleImageLoads() {
        Backend.settleImageLoads();
    }

    /** Waits until every request made so far has been answered and its answer delivered. */
    private static void settle() {
        // Only calls made through OkHttpUtils' single client are counted. Running and queued calls
        // are summed, so the wait also covers calls that have not started yet.
        Dispatcher d = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        Backend.await(() -> d.runningCallsCount() + d.queuedCallsCount() == 0);
        // The dispatcher can be empty before the answer's main-thread work has run, so the looper
        // is idled too.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void s2_forcedLogoutWhenLoggedInElsewhere() {
        Backend.login("agents2", true);
        ActivityController<TabActivity> tab = Robolectric.buildActivity(TabActivity.class).setup();
        settle();
        // A second server-side login of the same user; the app still holds the token from
        // Backend.login.
        SERVER.login("agents2");
        // Back in the app: the home tab reloads on resume with the old token.
        tab.pause().resume();
        // The logout's start is read from the application's started activities and not from the
        // tab activity.
        Backend.await(() -> AccountManager.getInstance().getUser() == null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // Only the CLEAR_TASK bit is checked; other flags may also be set.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("已有其他设备登录此账号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void s4_updateCheckOffersOnlyHigherVersionAndDropsUnsignedFile() throws Exception {
        Backend.login("agents4", true);
        TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        settle();
        // With no newer version on the server, no dialog of any kind appears once all requests
        // have settled.
        assertNull(ShadowDialog.getLatestDialog());

        SERVER.setLatestVersion(101);
        tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        // A second activity is built so that a fresh update check runs after the version was
        // raised.
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof NiftyDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(((NiftyDialog) dialog).tvMessage.getText().toString().isEmpty());
        // A file left from before shows that the download really replaced and then deleted it.
        File apk = new File(FileUtil.getCacheFolder(tab), "update.apk");
        // A one-byte file stands in the download's place, so its absence afterwards shows that the
        // file was removed.
        Files.write(apk.toPath(), new byte[]{1});
        dialog.findViewById(com.base.library.R.id.TxOk).performClick();
        assertEquals("下载中，请稍后", ShadowToast.getTextOfLatestToast());
        Backend.await(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(apk.exists());
        // No install screen is started after the failed download.
        assertNull(shadowOf(tab).getNextStartedActivity());
    }
}
