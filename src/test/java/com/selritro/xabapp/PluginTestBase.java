/*
 * Base for the plug-in tests. Before each test it resets the static fields of both RTSPPlayer
 * classes by reflection, starts a new Host, lets it settle and clears its output. run sends
 * command lines to the host and returns only the lines they added, and assertPrinted compares them
 * in order.
 */
package com.selritro.xabapp;

import static org.junit.Assert.assertEquals;

import com.selritro.xabapp.example.Host;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the plug-in as the example host does. Robolectric keeps static fields between tests, so
 * the players' static state is put back to where a fresh app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {
    protected Host host;

    @Before
    public void startHost() throws Exception {
        // pType goes back to -1, both views and mFastIP to null, and mFastIPtime to 0. Without
        // this, a player or fast IP picked in one test would change the answers of the next.
        for (Class<?> player : new Class<?>[] {RTSPPlayer.class, com.selritro.xabapp.uniplugin.RTSPPlayer.class}) {
            set(player, "pType", -1);
            set(player, "rstp_playView", null);
            set(player, "rtmp_playView", null);
            set(player, "mFastIP", null);
            set(player, "mFastIPtime", 0L);
        }
        host = new Host();
        // The 300 ms wait lets start-up output appear first, so clearing it leaves each test only
        // its own lines.
        host.run("wait 300");
        host.out.clear();
    }

    private static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        // The fields are not reachable from here without setAccessible; the null target works
        // because they are static.
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the lines and returns what the host printed for them. */
    protected List<String> run(String... lines) {
        int from = host.out.size();
        for (String line : lines) {
            host.run(line);
        }
        // The host may add lines while the copy is made, so it is taken under host.out's lock.
        synchronized (host.out) {
            return new ArrayList<>(host.out.subList(from, host.out.size()));
        }
    }

    protected void assertPrinted(List<String> printed, String... expected) {
        // Lists compare element by element, so an extra, missing or reordered line fails the test.
        assertEquals(Arrays.asList(expected), printed);
    }
}
