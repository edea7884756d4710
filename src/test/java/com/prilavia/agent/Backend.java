package com.prilavia.agent;

import android.os.Looper;

import com.prilavia.backend.AgentServer;

import java.util.function.BooleanSupplier;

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
}
