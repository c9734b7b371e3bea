/*
 * Checks the camera player through uni and plus. initialPlayer answers with a series of codes over
 * time as worker threads log in and start the camera, while showPlayer, hidePlayer and freePlayer
 * answer at once. Cameras are added with the host's camera line before init, and the tests wait on
 * HuamaiPlayView.isloaded, which the start hooks' preload sets to 1. Because the waits use real
 * time, until polls in 100 ms steps up to a limit.
 */
package com.selritro.xabapp;

import static org.junit.Assert.assertEquals;

import com.selritro.xabapp.huamai.HuamaiPlayView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HuamaiTest extends PluginTestBase {
    /** The host's start preloads (login and device tree) on worker threads. */
    @Before
    public void awaitPreload() {
        // Polls in 50 ms waits for at most 5 s until the preload reports 1.
        for (long end = System.currentTimeMillis() + 5000; HuamaiPlayView.isloaded != 1 && System.currentTimeMillis() < end; ) {
            run("wait 50");
        }
        assertEquals(1, HuamaiPlayView.isloaded);
    }

    @After
    public void preloaded() {
        // Some tests set isloaded to 0; putting it back to 1 lets the next test's preload check
        // pass at once.
        HuamaiPlayView.isloaded = 1;
    }

    private static String init(String side, String sn) {
        // RECT is JSON text inside the JSON, a 320x180 rectangle 40 px down; URL is the string
        // "null".
        return side + " initialPlayer {\"RECT\":\"{\\\"x\\\":0,\\\"y\\\":40,\\\"w\\\":320,\\\"h\\\":180}\",\"URL\":\"null\",\"Title\":\"Cam\",\"SN\":\"" + sn + "\"}";
    }

    /** What the page gets for each code: uni leaves the null msg out, plus writes it. */
    private static String[] codes(String side, String method, int... codes) {
        String[] lines = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            // For example, codes("plus", "showPlayer", 1007) gives: plus showPlayer ->
            // {"code":1007,"msg":null}.
            lines[i] = side + " " + method + " -> {\"code\":" + codes[i] + (side.equals("uni") ? "}" : ",\"msg\":null}");
        }
        return lines;
    }

    /** Runs the lines, then lets the worker threads run until the last line is printed (at most 15 s). */
    private List<String> until(String last, String... lines) {
        List<String> printed = run(lines);
        // Waits 100 ms at a time until the last expected line has been printed or 15 s have
        // passed. All printed lines are kept, so the caller compares the whole sequence.
        for (long end = System.currentTimeMillis() + 15000; !printed.contains(last) && System.currentTimeMillis() < end; ) {
            printed.addAll(run("wait 100"));
        }
        return printed;
    }

    private void assertInit(String side, String sn, int... expected) {
        String[] lines = codes(side, "initialPlayer", expected);
        assertPrinted(until(lines[lines.length - 1], init(side, sn)), lines);
    }

    private void playCamera(String side, String sn) {
        run("camera " + sn);
        // The camera is added online, so init runs through to 1004.
        assertInit(side, sn, 1008, 1001, 1003, 1004);
        assertPrinted(run(side + " showPlayer"), codes(side, "showPlayer", 1007));
        assertPrinted(run(side + " hidePlayer"), codes(side, "hidePlayer", 1008));
        // Freeing answers twice, with 1005 and then 1006.
        assertPrinted(run(side + " freePlayer"), codes(side, "freePlayer", 1005, 1006));
        // The preloaded view is reused.
        assertInit(side, sn, 1008, 1001, 1003, 1004);
        run(side + " freePlayer");
    }

    @Test
    public void cameraPlaysShowsHidesAndFreesThroughUni() {
        playCamera("uni", "HM-GATE-UNI");
    }

    @Test
    public void cameraPlaysShowsHidesAndFreesThroughPlus() {
        playCamera("plus", "HM-GATE-PLUS");
    }

    @Test
    public void failedPreloadAnswers1010PreloadsAgainAndLeavesNoPlayerUp() {
        run("camera HM-PRELOAD");
        for (String side : new String[] {"uni", "plus"}) {
            // With isloaded at 0, init answers 1010 at once, without waiting on the camera.
            HuamaiPlayView.isloaded = 0;
            assertPrinted(run(init(side, "HM-PRELOAD")), codes(side, "initialPlayer", 1010));
            // 0 (failed) preloads again.
            awaitPreload();
            // Not 1010 "player already up": the failed init cleared the player type.
            assertInit(side, "HM-PRELOAD", 1008, 1001, 1003, 1004);
            run(side + " freePlayer");
        }
    }

    /** A view that reports 1009 is dropped; the next init builds another. */
    @Test
    public void aCameraStartsAgainAfterTheViewReportedBack() {
        run("camera HM-BACK");
        for (String side : new String[] {"uni", "plus"}) {
            assertInit(side, "HM-BACK", 1008, 1001, 1003, 1004);
            // Calls the view's static listener directly, as if the view had reported 1009.
            HuamaiPlayView.mOnReslutListener.onReslut(1009, null);
            run(side + " freePlayer");
            assertInit(side, "HM-BACK", 1008, 1001, 1003, 1004);
            run(side + " freePlayer");
        }
    }

    /** A page that closes takes its player out of the window; the cameras keep working for the next page. */
    @Test
    public void aClosedPageTakesItsPlayerAlong() {
        run("camera HM-PAGE");
        assertInit("uni", "HM-PAGE", 1008, 1001, 1003, 1004);
        // Destroying the uni module stands for the page closing; "click none" then prints nothing,
        // so no player is left in a window.
        host.uni.destroy();
        assertPrinted(run("wait 100", "click none"));
        assertInit("uni", "HM-PAGE", 1008, 1001, 1003, 1004);
        run("uni freePlayer");
    }

    @Test
    public void unknownOrOfflineCameraFailsWith1002AndOneOnlineWithinTheTriesPlays() {
        // A serial that was never added stops at 1002 after 1001; an offline camera gets as far as
        // 1003 and then 1002.
        assertInit("uni", "HM-NOT-ON-PLATFORM", 1008, 1001, 1002);
        run("uni freePlayer", "camera HM-OFFLINE offline");
        assertInit("uni", "HM-OFFLINE", 1008, 1001, 1003, 1002);
        // A camera that comes online during the tries plays.
        run("uni freePlayer", "camera HM-LATE offline");
        String[] lines = codes("uni", "initialPlayer", 1008, 1001, 1003, 1004);
        // The camera comes online about 1 s into init's tries, and until waits for the final 1004.
        assertPrinted(until(lines[3], init("uni", "HM-LATE"), "wait 1000", "camera HM-LATE"), lines);
        run("uni freePlayer");
    }
}
