package com.draleno.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import agent.AgentServer;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host the app's tests run in: the stand-in agent of stubs/ answers on the address of the
 * app's setting, and Robolectric's MediaPlayer knows the app's sounds. The app starts from its
 * launcher intent.
 */
public abstract class AppTest {
    static AgentServer agent;

    @Before
    public void startHost() throws IOException {
        if (agent == null) {
            agent = new AgentServer(agentPort());
        }
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
    }

    static int agentPort() {
        return URI.create(RuntimeEnvironment.getApplication().getString(R.string.agent_url)).getPort();
    }

    static MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /**
     * Runs the main looper until condition holds, while the app's background threads work. The
     * looper's clock moves on with real time, so delayed messages of those threads come too.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idleFor(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
