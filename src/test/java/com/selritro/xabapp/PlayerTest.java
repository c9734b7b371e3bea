package com.selritro.xabapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Playing RTSP / RTMP, show / hide, free, audio, fullscreen and the alternative IP, then their rules. */
public class PlayerTest extends PluginTestBase {
    /**
     * The plus entry's error answer. The uni entry prints the same keys in the order on the next
     * line, and assertPrinted compares whole strings, so both forms are needed.
     */
    private static final String ERROR = "{\"code\":-1,\"msg\":\"播放错误\"}";
    private static final String UNI_ERROR = "{\"msg\":\"播放错误\",\"code\":-1}"; // fastjson's key order
    /**
     * The one socket a test opens with serve or serve1554; stopPlayers closes it.
     */
    private ServerSocket server;

    /**
     * Runs after every test, including a failed one. freePlayer goes to both entries because a
     * test may have started either.
     */
    @After
    public void stopPlayers() throws IOException {
        run("uni freePlayer", "plus freePlayer"); // stops the stand-in players' trial timers
        // plusReportsTrialEnd sets this property to 300, so it is cleared here before later tests
        // in the same JVM run.
        System.clearProperty("easydarwin.trial.ms");
        // Null when the test opened no server.
        if (server != null) {
            server.close();
        }
    }

    /** A loopback stream server; returns its port. */
    private int serve() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        return server.getLocalPort();
    }

    /** Accepts on 127.0.0.1:1554, the port setAlternativeIP probes. */
    private void serve1554() throws IOException {
        // The socket is created unbound so SO_REUSEADDR can be set before bind; the fixed port can
        // then be bound again right after the previous test closed it.
        server = new ServerSocket();
        server.setReuseAddress(true);
        try {
            // If the bind fails, server stays non-null and unbound. stopPlayers still closes it,
            // and the probe reaches whichever other server holds the port.
            server.bind(new InetSocketAddress("127.0.0.1", 1554));
        } catch (BindException e) {
            // another local server already accepts there
        }
    }

    private static String init(String entry, String url) {
        return entry + " initialPlayer {\"RECT\":\"{\\\"x\\\":0,\\\"y\\\":40,\\\"w\\\":320,\\\"h\\\":180}\",\"URL\":\""
                + url + "\",\"Title\":\"T\",\"SN\":\"null\"}";
    }

    /**
     * Builds an expected answer line. A String code is taken as the whole JSON, and any other code
     * becomes {"code":N}. For example, uni("freePlayer", 1005) gives uni freePlayer ->
     * {"code":1005}.
     */
    private static String uni(String method, Object code) {
        return "uni " + method + " -> " + (code instanceof String ? code : "{\"code\":" + code + "}");
    }

    /**
     * Same as uni, but a numeric code also gets "msg":null, as the plus entry prints it:
     * plus("hidePlayer", 1008) gives plus hidePlayer -> {"code":1008,"msg":null}.
     */
    private static String plus(String method, Object code) {
        return "plus " + method + " -> " + (code instanceof String ? code : "{\"code\":" + code + ",\"msg\":null}");
    }

    /** Runs the lines, then the loops until `last` is printed (5 s at most); returns what was printed. */
    private List<String> runUntil(String last, String... lines) {
        // Output size before the commands, so only lines added from here on are returned.
        int from = host.out.size();
        run(lines);
        // The deadline stops a stuck test after about 5 s; the following assertPrinted then fails
        // and shows what was printed.
        for (long end = System.currentTimeMillis() + 5000; !since(from).contains(last) && System.currentTimeMillis() < end; ) {
            host.run("wait 50");
        }
        return since(from);
    }

    private List<String> since(int from) {
        // The copy is taken under host.out's lock because answers may still be added to it. A
        // subList view would break if the list changed later.
        synchronized (host.out) {
            return new ArrayList<>(host.out.subList(from, host.out.size()));
        }
    }

    private int playerVisibility() {
        // Climbs from the surface view through its parents to the enclosing RSTPPlayView. Its
        // visibility, not the surface's, is what hidePlayer and showPlayer change.
        View view = host.activity.findViewById(R.id.surface_playerview);
        while (!(view instanceof RSTPPlayView)) {
            view = (View) view.getParent();
        }
        return view.getVisibility();
    }

    @Test
    public void uniPlaysRtsp() throws IOException {
        // Only the three answers are expected, so the "surface" command prints nothing here. With
        // a listening server the uni entry reaches 1004.
        assertPrinted(runUntil(uni("initialPlayer", 1004), init("uni", "rtsp://127.0.0.1:" + serve() + "/live"), "surface"),
                uni("initialPlayer", 1001), uni("initialPlayer", 1003), uni("initialPlayer", 1004));
    }

    @Test
    public void plusPlaysRtmp() throws IOException {
        // The same three answers for an RTMP URL through the plus entry.
        assertPrinted(runUntil(plus("initialPlayer", 1004), init("plus", "rtmp://127.0.0.1:" + serve() + "/live"), "surface"),
                plus("initialPlayer", 1001), plus("initialPlayer", 1003), plus("initialPlayer", 1004));
    }

    @Test
    public void plusHidesAndShowsPlayer() {
        // Nothing listens on port 1, yet initialPlayer answers 1001 at once, and hidePlayer
        // answers 1008 right after.
        assertPrinted(run(init("plus", "rtsp://127.0.0.1:1/x"), "plus hidePlayer"), plus("initialPlayer", 1001), plus("hidePlayer", 1008));
        assertEquals(View.GONE, playerVisibility());
        assertPrinted(run("plus showPlayer"), plus("showPlayer", 1007));
        assertEquals(View.VISIBLE, playerVisibility());
    }

    @Test
    public void uniFreesPlayerThenStartsAnother() throws IOException {
        // The same start command is sent twice: once before freePlayer and once after it, to show
        // that a second start is accepted.
        String start = init("uni", "rtsp://127.0.0.1:" + serve() + "/live");
        runUntil(uni("initialPlayer", 1004), start, "surface");
        // freePlayer prints 1005 and then 1006, and the new start's 1001 follows directly.
        assertPrinted(run("uni freePlayer", start), uni("freePlayer", 1005), uni("freePlayer", 1006), uni("initialPlayer", 1001));
        // accept takes the oldest pending connection, the first player's. A read of -1 means the
        // freed player closed it, and the 5 s timeout fails the test instead of hanging if it
        // stays open.
        Socket stream = server.accept();
        stream.setSoTimeout(5000);
        assertEquals(-1, stream.getInputStream().read()); // the stream was closed
    }

    @Test
    public void plusSwitchesAudio() {
        // Both audio switches answer 1000 even though no stream ever arrives from port 1.
        assertPrinted(run(init("plus", "rtsp://127.0.0.1:1/x"), "plus audioDisable", "plus audioEnable"),
                plus("initialPlayer", 1001), plus("audioDisable", 1000), plus("audioEnable", 1000));
    }

    /** Leaving fullscreen keeps portrait while the device is held sideways, and the sensor decides again once it is upright. */
    @Test
    public void uniFullscreenAndBack() {
        // Robolectric provides no accelerometer by default. Registering one lets the orientation
        // listener receive the events sent below.
        SensorManager sensors = (SensorManager) host.activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // Orientation 0 and 1 are ActivityInfo's landscape and portrait values. Entering
        // fullscreen asks for landscape, and back restores 320x180 in portrait.
        assertPrinted(run(init("uni", "rtsp://127.0.0.1:1/x"), "click bt_fullscreen", "back"), uni("initialPlayer", 1001),
                "player RSTPPlayView fullxfull orientation 0", "player RSTPPlayView 320x180 orientation 1");
        // Gravity along x is the device lying on its side, so portrait stays requested. Gravity
        // along y (the event two lines below) is upright, and only then does the request become
        // FULL_SENSOR.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {9.8f, 0, 0}).build());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.activity.getRequestedOrientation());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 9.8f, 0}).build());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, host.activity.getRequestedOrientation());
    }

    @Test
    public void plusFullscreenAndBackButton() {
        // The plus entry leaves fullscreen through the on-screen bt_back button instead of the
        // system back.
        assertPrinted(run(init("plus", "rtmp://127.0.0.1:1/x"), "click bt_fullscreen", "click bt_back"), plus("initialPlayer", 1001),
                "player RTMPPlayView fullxfull orientation 0", "player RTMPPlayView 320x180 orientation 1");
    }

    /** A width of 0 is the full width. */
    @Test
    public void uniPlayerOfWidth0FillsTheWidth() {
        // Replacing 320 with 0 sets w to 0, and the view is then reported as full by 180.
        // Orientation -1 is ActivityInfo's unspecified value: no orientation was requested.
        assertPrinted(run(init("uni", "rtsp://127.0.0.1:1/x").replace("320", "0"), "click none"), uni("initialPlayer", 1001),
                "player RSTPPlayView fullx180 orientation -1");
    }

    /** A view that reports 1009 is dropped while pType stays; audio then answers 1010. */
    @Test
    public void audioAfterTheViewReportedBackIs1010() {
        run(init("uni", "rtsp://127.0.0.1:1/x"));
        // The listener is a static field on the view class, so the test can fire 1009 directly
        // without any stream.
        RSTPPlayView.mOnReslutListener.onReslut(1009, null);
        assertPrinted(run("uni audioEnable"), uni("audioEnable", 1010));
        run("uni freePlayer");
        run(init("plus", "rtmp://127.0.0.1:1/x"));
        RTMPPlayView.mOnReslutListener.onReslut(1009, null);
        assertPrinted(run("plus audioDisable"), plus("audioDisable", 1010));
    }

    @Test
    public void plusPlaysRtspThroughFastestAlternativeIp() throws IOException {
        serve1554();
        // The answer arrives after probing ends, hence runUntil.
        assertPrinted(runUntil(plus("setAlternativeIP", 0), "plus setAlternativeIP {\"IPList\":[\"127.0.0.3\",\"127.0.0.1\"]}"),
                plus("setAlternativeIP", 0));
        // nothing accepts on 127.0.0.2: the stream plays only through the host put in its place, user info kept
        assertPrinted(runUntil(plus("initialPlayer", 1004), init("plus", "rtsp://admin:pw@127.0.0.2:1554/live"), "surface"),
                plus("initialPlayer", 1001), plus("initialPlayer", 1003), plus("initialPlayer", 1004));
        run("plus freePlayer");
        // Only the immediate 1001 is checked, because run does not wait for later answers.
        assertPrinted(run(init("plus", "rtsp://127.0.0.2/live")), plus("initialPlayer", 1001)); // no port
    }

    @Test
    public void uniAlternativeIpAnswers1020AndDropsThePreviousPick() throws IOException {
        serve1554();
        assertPrinted(runUntil(uni("setAlternativeIP", 0), "uni setAlternativeIP {\"IPList\":[\"127.0.0.1\"]}"), uni("setAlternativeIP", 0));
        assertPrinted(runUntil(uni("setAlternativeIP", 1020), "uni setAlternativeIP {\"IPList\":[\"127.0.0.3\"]}"), uni("setAlternativeIP", 1020));
        // A request with no IPList also answers 1020.
        assertPrinted(runUntil(uni("setAlternativeIP", 1020), "uni setAlternativeIP {}"), uni("setAlternativeIP", 1020));
        // the URL is played as given, and nothing accepts there
        assertPrinted(runUntil(uni("initialPlayer", UNI_ERROR), init("uni", "rtsp://127.0.0.2:1554/live"), "surface"),
                uni("initialPlayer", 1001), uni("initialPlayer", 1003), uni("initialPlayer", UNI_ERROR));
    }

    /** getjson is protected; this reaches the uni module's from another package. */
    static class Uni extends com.selritro.xabapp.uniplugin.RTSPPlayer {
        String json(int code, String msg) {
            return getjson(code, msg);
        }
    }

    @Test
    public void getjsonMaps2099OnlyWithMsg() {
        // Both entries turn 2099 into 2000 only when msg is non-null. The uni JSON puts msg first.
        // The plus JSON keeps a msg that is itself JSON as a raw value, so "[1]" is printed as
        // [1], not as a string.
        assertEquals("{\"msg\":\"ok\",\"code\":2000}", new Uni().json(2099, "ok"));
        assertEquals("{\"code\":2099}", new Uni().json(2099, null));
        // The plus class shares this package, so its protected getjson is called directly on
        // host.plus.
        assertEquals("{\"code\":2000,\"msg\":[1]}", host.plus.getjson(2099, "[1]"));
        assertEquals("{\"code\":2099,\"msg\":null}", host.plus.getjson(2099, null));
    }

    @Test
    public void uniPicksPlayerFromUrlAndSnAndRefusesASecond() {
        // The first start (URL and SN "null") answers 1001, and the RTMP start shows an
        // RTMPPlayView. The RTSP start that follows, while that player is held, is refused with
        // 1010.
        assertPrinted(run(init("uni", "null"), init("uni", "rtmp://127.0.0.1:1/x"), "back", init("uni", "rtsp://127.0.0.1:1/x")),
                uni("initialPlayer", 1001), "player RTMPPlayView 320x180 orientation -1", uni("initialPlayer", 1010));
    }

    @Test
    public void plusReportsTrialEnd() throws IOException {
        String start = init("plus", "rtsp://127.0.0.1:" + serve() + "/live");
        // Shortens the trial to 300 ms so the end answer arrives well inside runUntil's 5 s;
        // stopPlayers clears the property.
        System.setProperty("easydarwin.trial.ms", "300");
        String end = "{\"code\":1002,\"msg\":\"试播时间到\"}";
        assertPrinted(runUntil(plus("initialPlayer", end), start, "surface"), plus("initialPlayer", 1001),
                plus("initialPlayer", 1003), plus("initialPlayer", 1004), plus("initialPlayer", end));
    }

    @Test
    public void plusReportsUnreachableRtmpStream() throws IOException {
        // Takes a free port and closes it at once, so the RTMP connect is refused and the error
        // answer follows 1003.
        int port = serve();
        server.close();
        assertPrinted(runUntil(plus("initialPlayer", ERROR), init("plus", "rtmp://127.0.0.1:" + port + "/live"), "surface"),
                plus("initialPlayer", 1001), plus("initialPlayer", 1003), plus("initialPlayer", ERROR));
    }
}
