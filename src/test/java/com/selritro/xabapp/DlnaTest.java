/*
 * Checks DLNA casting through both plugin sides, uni and plus, by running host lines and parsing
 * each printed reply as JSON. A test frees both sides and resets the shared cast state, adds
 * renderers with ClingManager.joinRenderer, runs initDlna, looks up a renderer's id in getDlnaList
 * and selects it before playing. Codes checked: 2000 for success, 2001 for a bad id or a busy
 * state, 2002 for an empty list, and -1 for an error passed on from the library.
 */
package com.selritro.xabapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yanbo.lib_screen.entity.ClingDevice;
import com.yanbo.lib_screen.manager.ClingManager;
import com.yanbo.lib_screen.manager.ControlManager;
import com.yanbo.lib_screen.manager.ControlManager.CastState;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DlnaTest extends PluginTestBase {
    private static final String[] SIDES = {"uni", "plus"};

    /** The DlnaCtrl singletons, the stand-in network and the cast state outlive a test: start freed and stopped. */
    private void free() {
        // Frees both sides, even for a test that uses only one, since each side's state is left
        // over from earlier tests.
        run("uni freeDlna", "plus freeDlna");
        ControlManager.getInstance().setState(CastState.STOPED);
    }

    /** Runs the line and reads the replies it printed: uni's key order is fastjson's, so they are compared as JSON. */
    private List<JSONObject> replies(String line) {
        String[] words = line.split(" ");
        // The first two words form the prefix that every printed line must start with, e.g. "plus
        // getDlnaList -> "; a "! cannot run" or "started" line fails the assertion.
        String prefix = words[0] + " " + words[1] + " -> ";
        List<JSONObject> replies = new ArrayList<>();
        for (String printed : run(line)) {
            assertTrue(printed, printed.startsWith(prefix));
            replies.add(JSON.parseObject(printed.substring(prefix.length())));
        }
        return replies;
    }

    private void assertReply(String line, int code, String msg) {
        List<JSONObject> replies = replies(line);
        assertEquals(replies.toString(), 1, replies.size());
        assertEquals(code, replies.get(0).getIntValue("code"));
        // get rather than getString, so a missing msg compares as null and not as an empty string.
        assertEquals(msg, replies.get(0).get("msg"));
    }

    /** initDlna answers 2000, then 2003 for each renderer found. */
    private void init(String side) {
        List<JSONObject> replies = replies(side + " initDlna");
        // More than one reply means the 2000 arrived and at least one renderer was found.
        assertTrue(replies.toString(), replies.size() > 1);
        for (int i = 0; i < replies.size(); i++) {
            assertEquals(i == 0 ? 2000 : 2003, replies.get(i).getIntValue("code"));
            assertEquals("", replies.get(i).get("msg"));
        }
    }

    /** The device list: uni sends its JSON as a string in msg, plus splices it in as an object; ids count from 0. */
    private JSONArray list(String side) {
        List<JSONObject> replies = replies(side + " getDlnaList");
        assertEquals(1, replies.size());
        assertEquals(2000, replies.get(0).getIntValue("code"));
        Object msg = replies.get(0).get("msg");
        // On uni, msg holds the device list as JSON text that needs parsing again; on plus it is
        // already an object.
        JSONArray devices = (side.equals("uni") ? JSON.parseObject((String) msg) : (JSONObject) msg).getJSONArray("DeviceList");
        for (int i = 0; i < devices.size(); i++) {
            // Ids are list positions, so the n-th device has id n.
            assertEquals(i, devices.getJSONObject(i).getIntValue("id"));
        }
        return devices;
    }

    private static int idOf(JSONArray devices, String name) {
        for (int i = 0; i < devices.size(); i++) {
            if (name.equals(devices.getJSONObject(i).getString("name"))) {
                return devices.getJSONObject(i).getIntValue("id");
            }
        }
        fail(name + " not in " + devices);
        // Never reached, since fail throws; the compiler still needs a return.
        return -1;
    }

    private String select(String side, String name) {
        // For example, with "Lounge uni" first in the list this gives: uni selectDlna
        // {"id":0,"name":"Lounge uni"}. The name is put in without escaping.
        return side + " selectDlna {\"id\":" + idOf(list(side), name) + ",\"name\":\"" + name + "\"}";
    }

    private static String play(String side, String url) {
        return side + " playDlna {\"URL\":\"" + url + "\"}";
    }

    /**
     * Repeated playDlna calls with one URL toggle the renderer: the first starts it, the second
     * pauses, the third resumes. exitDlna stops it, and after freeDlna a new initDlna works again.
     */
    private void castToARenderer(String side) {
        free();
        String name = "Lounge " + side;
        // The renderer joins before initDlna so the search finds it.
        ClingDevice.Device tv = ClingManager.joinRenderer(name);
        init(side);
        assertReply(select(side, name), 2000, "");
        String url = "http://127.0.0.1:8080/" + side + ".mp4";
        assertReply(play(side, url), 2000, "");
        assertEquals(url, tv.getUrl());
        assertEquals(CastState.PLAYING, tv.getState());
        assertReply(play(side, url), 2000, "");
        assertEquals(CastState.PAUSED, tv.getState());
        assertReply(play(side, url), 2000, "");
        assertEquals(CastState.PLAYING, tv.getState());
        assertReply(side + " exitDlna", 2000, "");
        assertEquals(CastState.STOPED, tv.getState());
        assertReply(side + " freeDlna", 2000, "");
        init(side);
    }

    @Test
    public void castsToARendererThroughUni() {
        castToARenderer("uni");
    }

    @Test
    public void castsToARendererThroughPlus() {
        castToARenderer("plus");
    }

    @Test
    public void listHoldsEveryRendererSelectPastItFailsAndAfterFreeThereIsNone() {
        for (String side : SIDES) {
            free();
            ClingManager.joinRenderer("Hall " + side);
            ClingManager.joinRenderer("Attic " + side);
            init(side);
            JSONArray devices = list(side);
            // Hall joined first, so Attic's id is one higher: ids follow join order.
            assertEquals(idOf(devices, "Hall " + side) + 1, idOf(devices, "Attic " + side));
            // The list size is one past the last id, so it is rejected just as -1 is.
            assertReply(side + " selectDlna {\"id\":" + devices.size() + ",\"name\":\"Nowhere\"}", 2001, "Error devices ID");
            assertReply(side + " selectDlna {\"id\":-1,\"name\":\"Nowhere\"}", 2001, "Error devices ID");
            run(side + " freeDlna");
            assertReply(side + " getDlnaList", 2002, "Not found DLNA Devices");
        }
    }

    @Test
    public void playFollowsTheCastStateAndPassesRendererErrorsOn() {
        for (String side : SIDES) {
            free();
            // No renderer selected: the library's error reaches the page and the state falls back to stopped.
            assertReply(play(side, "http://127.0.0.1/a.mp4"), -1, "No DLNA device selected");
            assertEquals(CastState.STOPED, ControlManager.getInstance().getState());
            // While the cast state is TRANSITIONING, play is refused with 2001 and the message
            // shown; the state is then reset by hand.
            ControlManager.getInstance().setState(CastState.TRANSITIONING);
            assertReply(play(side, "http://127.0.0.1/a.mp4"), 2001, "正在连接设备，稍后操作");
            ControlManager.getInstance().setState(CastState.STOPED);
            // The renderer's own state reports drive the toggle once a cast has started.
            String name = "Den " + side;
            ClingDevice.Device tv = ClingManager.joinRenderer(name);
            init(side);
            run(select(side, name), play(side, "http://127.0.0.1/a.mp4"));
            // The renderer pauses on its own, so the next play resumes it instead of starting
            // again.
            tv.pause();
            assertReply(play(side, "http://127.0.0.1/a.mp4"), 2000, "");
            assertEquals(CastState.PLAYING, tv.getState());
            // After the renderer stops, play with another URL starts that URL.
            tv.stop();
            assertReply(play(side, "http://127.0.0.1/b.mp4"), 2000, "");
            assertEquals("http://127.0.0.1/b.mp4", tv.getUrl());
            assertEquals(CastState.PLAYING, tv.getState());
        }
    }
}
