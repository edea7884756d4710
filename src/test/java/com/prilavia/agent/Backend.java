package com.prilavia.agent;

import android.os.Looper;

import com.bumptech.glide.Glide;
import com.driver.http.callback.GsonCallback;
import com.driver.http.request.RequestCall;
import com.prilavia.agent.manager.AccountManager;
import com.prilavia.agent.model.User;
import com.prilavia.backend.AgentServer;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import okhttp3.Call;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: one backend replacement per JVM (Robolectric loads this class in its sandbox, so per sandbox), whose
 * address goes into the System property agent.server before the app's classes load. Touch Backend.SERVER first.
 */
public final class Backend {
    public static final AgentServer SERVER = AgentServer.start();

    static {
        System.setProperty("agent.server", SERVER.baseUrl());
    }

    private Backend() {
    }

    /**
     * Stops the image loader and lets its last answers land now. They arrive on the main looper, and one that landed
     * in the next test's setup would lay out a screen of this test while the host has no application.
     */
    public static void settleImageLoads() {
        Glide.tearDown();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Idles the main looper, with short sleeps for the network, until the condition holds; fails after 10 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static int users;

    /**
     * Adds an agent on the backend (password "abc123", a fresh mobile), verified when asked, and logs the app in
     * as that agent through AccountManager, as the login screen does.
     */
    public static User login(String username, boolean verified) {
        SERVER.addUser(username, String.format("139%08d", ++users), "abc123");
        if (verified) {
            SERVER.approve(username);
        }
        final AtomicReference<Object> result = new AtomicReference<>();
        AccountManager.getInstance().loginByUsername(username, "abc123", new GsonCallback<User>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                result.set(e);
            }

            @Override
            public void onError(int ret, int code, String message) {
                result.set(message);
            }

            @Override
            public void onResponse(User user) {
                result.set(user);
            }
        });
        await(() -> result.get() != null);
        if (!(result.get() instanceof User)) {
            throw new AssertionError("login failed: " + result.get());
        }
        return (User) result.get();
    }

    /**
     * Sends one of the app's requests through its own API layer, as the logged-in app, and waits: the data as Gson
     * reads it into Object ("" for none), "code N" for a refusal, or the transport failure.
     */
    public static Object ask(RequestCall call) {
        final AtomicReference<Object> result = new AtomicReference<>();
        call.execute(new GsonCallback<Object>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                result.set(e);
            }

            @Override
            public void onError(int ret, int code, String message) {
                result.set("code " + code);
            }

            @Override
            public void onResponse(Object data) {
                result.set(data == null ? "" : data);
            }
        });
        await(() -> result.get() != null);
        return result.get();
    }
}
