/*
 * Robolectric tests of the HTTP layer against a local MockWebServer. Each test queues JSON
 * envelopes of ret, code, message and data, sends requests through HttpUtil, OkHttpUtils or
 * AccountManager, then idles the main looper until the recording callback fires. They check typed
 * success data, business refusals, transport failures, cancel, the ret 2 logout path, and the
 * path, form body, token and multipart parts the server received. One server serves every test, so
 * setUp first drains what earlier tests left.
 */
package com.driver.http;

import android.app.Application;
import android.os.Looper;

import com.driver.http.callback.GsonCallback;
import com.driver.http.request.RequestCall;
import com.driver.util.App;
import com.driver.util.MD5Util;
import com.driver.util.SharePreUtils;
import com.prilavia.agent.manager.API;
import com.prilavia.agent.manager.AccountManager;
import com.prilavia.agent.manager.PreferenceConstants;
import com.prilavia.agent.model.Customer;
import com.prilavia.agent.model.User;
import com.prilavia.agent.utils.HttpUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.Call;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The network layer against a MockWebServer: envelope, errors, logout, params, token and upload. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PrilaViaApp needs the screens, built elsewhere
public class HttpLayerTest {

    /**
     * Shared by every test, so its queued responses and recorded requests carry over between
     * tests.
     */
    private static MockWebServer server;

    /** Records whichever callback arrives, and whether it arrived on the main thread. */
    abstract static class Rec<T> extends GsonCallback<T> {
        /**
         * Counts callbacks of every kind, so a test can check that exactly one or none arrived.
         */
        int calls;
        /**
         * Starts true and is and-ed on every call, so a single callback off the main thread makes
         * it false for good.
         */
        boolean onMain = true;
        T response;
        int code;
        Exception failure;

        private void hit() {
            calls++;
            onMain &= Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            hit();
            failure = e;
        }

        @Override
        public void onError(int ret, int code, String message) {
            // The business path keeps only code; ret and message are dropped.
            hit();
            this.code = code;
        }

        @Override
        public void onResponse(T response) {
            hit();
            this.response = response;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = new MockWebServer();
        // Started before the property is set, since its URL needs the bound port.
        server.start();
        // HttpUtil reads its base address once, when it loads.
        System.setProperty("agent.server", server.url("/").toString());
    }

    @Before
    public void setUp() throws Exception {
        // Hands the util layer the Robolectric application before any request or preference
        // access.
        App.setApp(RuntimeEnvironment.getApplication());
        // Clears the cached account so no earlier test's token is added to requests.
        AccountManager.getInstance().clearCache();
        // Takes recorded requests until none arrives within 10 ms, so later takeRequest calls
        // return this test's own requests.
        while (server.takeRequest(10, TimeUnit.MILLISECONDS) != null) {
            // drop what earlier tests recorded
        }
    }

    private static void enqueue(String envelope) {
        server.enqueue(new MockResponse().setBody(envelope));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of idling the main looper, where callbacks are posted, and sleeping 10
        // ms for the network, about 5 s in all, before the final assert.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void successEnvelopesReachOnResponseWithTypedData() throws Exception {
        enqueue("{\"ret\":0,\"code\":0,\"message\":\"\",\"data\":[{\"customId\":7,\"customName\":\"王\"}]}");
        // The trailing braces make an anonymous subclass, which keeps the type argument
        // List<Customer> in its class signature.
        Rec<List<Customer>> list = new Rec<List<Customer>>() {};
        HttpUtil.get(API.customerList()).execute(list);
        await(() -> list.calls > 0);
        assertEquals("王", list.response.get(0).customName);

        enqueue("{\"ret\":0,\"code\":0,\"message\":\"\",\"data\":12.5}");
        Rec<Double> balance = new Rec<Double>() {};
        HttpUtil.get(API.getBalance("u")).execute(balance);
        await(() -> balance.calls > 0);
        // Numeric data is read straight into a Double.
        assertEquals(12.5, balance.response, 0);

        enqueue("{\"ret\":0,\"code\":0,\"message\":\"\",\"data\":null}");
        Rec<Object> none = new Rec<Object>() {
            { response = "unset"; }
        };
        HttpUtil.post(API.logout()).execute(none);
        await(() -> none.calls > 0);
        assertNull(none.response);
        assertTrue(list.onMain && balance.onMain && none.onMain);
        // Exactly one callback per request, none doubled.
        assertEquals(3, list.calls + balance.calls + none.calls);
    }

    @Test
    public void errorsLogoutAndCancelReachOnlyTheirCallbacks() throws Exception {
        // The reply headers are held back 300 ms so the call can be canceled while it is still
        // waiting.
        server.enqueue(new MockResponse().setBody("{\"ret\":0,\"data\":1}").setHeadersDelay(300, TimeUnit.MILLISECONDS));
        Rec<Object> canceled = new Rec<Object>() {};
        RequestCall call = HttpUtil.post(API.logout());
        call.execute(canceled);
        // Waits until the server has the request, so cancel hits a call already in flight.
        server.takeRequest(5, TimeUnit.SECONDS);
        call.cancel();
        long end = System.currentTimeMillis() + 600;
        // Keeps the looper running for 600 ms, past the delayed reply, so any late callback would
        // land before the check.
        await(() -> System.currentTimeMillis() > end);
        assertEquals(0, canceled.calls);

        // ret 1 is a business refusal: it reaches the code callback, not the transport one, so
        // failure stays null.
        enqueue("{\"ret\":1,\"code\":826,\"message\":\"" + API.getErrorMsg(826) + "\",\"data\":null}");
        Rec<Object> business = new Rec<Object>() {};
        HttpUtil.post(API.logout()).execute(business);
        await(() -> business.calls > 0);
        assertEquals(826, business.code);
        assertNull(business.failure);

        Rec<Object> transport = new Rec<Object>() {};
        // Port 1 on loopback is expected to refuse the connection, giving a transport failure.
        OkHttpUtils.get().url("http://127.0.0.1:1/").build().execute(transport);
        await(() -> transport.calls > 0);
        assertNotNull(transport.failure);
        assertTrue(business.onMain && transport.onMain);

        boolean[] loggedOut = {false};
        // The listener records whether it ran on the main thread, so awaiting it also checks the
        // thread.
        OkHttpUtils.getInstance().setOnLogoutListener(() -> loggedOut[0] = Looper.myLooper() == Looper.getMainLooper());
        // ret 2 goes to the logout listener instead of the request's callback, which must see no
        // call.
        enqueue("{\"ret\":2,\"code\":0,\"message\":\"\",\"data\":null}");
        Rec<Object> takenOver = new Rec<Object>() {};
        HttpUtil.post(API.logout()).execute(takenOver);
        await(() -> loggedOut[0]);
        assertEquals(0, takenOver.calls);
    }

    @Test
    public void loginSavesTheUserAndLaterRequestsCarryParamsTokenAndFiles() throws Exception {
        enqueue("{\"ret\":0,\"code\":0,\"message\":\"\",\"data\":{\"username\":\"li\",\"extra\":{\"token\":\"tk1\"}}}");
        Rec<User> login = new Rec<User>() {};
        AccountManager.getInstance().loginByMobile("13800000000", "secret", login);
        await(() -> login.calls > 0);
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/Users/loginByMobile", request.getPath());
        // The password is sent as its MD5, never as the plain text.
        assertEquals("mobile=13800000000&password=" + MD5Util.toMD5("secret"), request.getBody().readUtf8());
        assertEquals("li", login.response.username);
        // The saved user, token included, is written to preferences.
        assertTrue(SharePreUtils.getString(RuntimeEnvironment.getApplication(), PreferenceConstants.USER_PREF).contains("tk1"));

        enqueue("{\"ret\":0,\"code\":0,\"message\":\"\",\"data\":[]}");
        HttpUtil.get(API.getCompanyList(null, 2)).execute(new Rec<Object>() {});
        request = server.takeRequest(5, TimeUnit.SECONDS);
        // page and pageSize come first and the token last, because getParams appends it after the
        // request's own params.
        assertEquals("/Profiles/companies?page=2&pageSize=20&token=tk1", request.getPath());

        File picture = File.createTempFile("pic", ".jpg");
        try (FileWriter w = new FileWriter(picture)) {
            w.write("JPEGDATA");
        }
        enqueue("{\"ret\":0,\"code\":0,\"message\":\"\",\"data\":{\"url\":\"http://x/1.jpg\"}}");
        // postFile sends a multipart body: the file under the part name files, and the params,
        // token included, as text parts.
        HttpUtil.postFile(API.uploadPicture(picture)).execute(new Rec<Object>() {});
        String body = server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8();
        assertTrue(body.contains("name=\"files\"; filename=\"" + picture.getName() + "\""));
        assertTrue(body.contains("JPEGDATA"));
        assertTrue(body.contains("name=\"token\"") && body.contains("tk1"));
    }
}
