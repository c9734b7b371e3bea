/*
 * Drives the plugin's two RTSPPlayer entry points, the uni module and the 5+ feature, inside
 * Robolectric, the way a host app would. The constructor runs both start hooks, builds an activity
 * whose content is a window FrameLayout holding a page FrameLayout holding a WebView, and gives
 * each side its page: an SDK instance for uni and an IWebview for plus. run takes one text line,
 * picks an action from its first word, and either calls a plugin method by reflection or acts on
 * the views, the main looper, the camera list or the renderer list. Every reply goes through print
 * into out, and each line ends with idle, so main-thread work and started activities are done
 * before the next line.
 */
package com.selritro.xabapp.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.huamaitel.api.HMJniInterface;
import com.selritro.xabapp.RTSPPlayer;
import com.yanbo.lib_screen.manager.ClingManager;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.uts.UTSArray;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uts.sdk.modules.uniInjectionDetector.CheckInjectionOptionsJSONObject;
import uts.sdk.modules.uniInjectionDetector.IndexKt;

/**
 * The example: plays the host app's part for the plug-in under Robolectric. It opens the host
 * activity, hands both RTSPPlayer classes their page and calls their start hooks, then runs a file
 * of calls, one a line, and prints one line a callback.
 */
public class Host {
    /** Every line printed, in order; read by the tests. */
    public final List<String> out = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The Robolectric application; both start hooks get it, and launchStarted reads its queue of
     * started activities.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    public final Activity activity;
    public final com.selritro.xabapp.uniplugin.RTSPPlayer uni = new com.selritro.xabapp.uniplugin.RTSPPlayer();
    public final RTSPPlayer plus = new RTSPPlayer();
    /**
     * Returned by page.obtainWindowView, so views that the plus side adds to the window land here,
     * under the activity's content.
     */
    private final FrameLayout windowView;
    private final WebView webView;
    private final IWebview page;

    public Host() {
        // The host app starts: the uni module's app hook and the 5+ feature's start.
        uni.onCreate(app);
        plus.onStart(app, new Bundle(), new String[0]);
        // The host activity: content > FrameLayout (window) > FrameLayout (page) > WebView.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        windowView = new FrameLayout(activity);
        FrameLayout pageView = new FrameLayout(activity);
        webView = new WebView(activity);
        pageView.addView(webView);
        windowView.addView(pageView);
        activity.setContentView(windowView);
        // Both fields hold the same instance, so whichever one the module reads points at this
        // activity.
        UniSDKInstance instance = new UniSDKInstance(activity, "1");
        uni.mUniSDKInstance = instance;
        uni.mWXSDKInstance = instance;
        // The 5+ feature's view of its page: its activity, WebView and window all come from here.
        // onCallback prints "plus <callbackId> -> <message>", and tests match those lines by the
        // method name that callPlus passes first.
        page = new IWebview() {
            public WebView obtainWebview() { return webView; }
            public Activity getActivity() { return activity; }
            public Context getContext() { return activity; }
            public ViewGroup obtainWindowView() { return windowView; }
            public void onCallback(String callbackId, int status, String message, boolean keepCallback) {
                print("plus " + callbackId + " -> " + message);
            }
        };
        // Drains whatever the start hooks posted to the main loop before the first line is run.
        idle();
    }

    void print(String line) {
        out.add(line);
        System.out.println(line);
    }

    /** Runs one line of a calls file. */
    public void run(String line) {
        // The limit of 3 keeps everything after the second word whole, so JSON that holds spaces
        // stays one argument: "uni selectDlna {\"id\": 1}" splits into "uni", "selectDlna" and
        // "{\"id\": 1}".
        String[] words = line.trim().split("\\s+", 3);
        // Any failure is printed as a "! cannot run" line rather than thrown: a missing word
        // (index out of range), bad JSON, a missing method, or an exception thrown inside the
        // plugin (wrapped by reflection). idle still runs afterwards.
        try {
            switch (words[0]) {
                case "uni":
                    // Without a third word, uni gets null; callUni only parses it for methods that
                    // take two parameters.
                    callUni(words[1], words.length > 2 ? words[2] : null);
                    break;
                case "plus":
                    callPlus(words[1], words.length > 2 ? words[2] : "");
                    break;
                case "uts":
                    // "uts <label> <json>": the label is only echoed. The JSON object's optional
                    // "whitelist" string array is copied into the options; with no whitelist the
                    // options field is left as it is. The result is printed with its null fields
                    // kept.
                    CheckInjectionOptionsJSONObject options = new CheckInjectionOptionsJSONObject();
                    com.alibaba.fastjson.JSONArray whitelist = JSON.parseObject(words[2]).getJSONArray("whitelist");
                    if (whitelist != null) {
                        options.setWhitelist(new UTSArray<String>());
                        for (Object entry : whitelist) {
                            options.getWhitelist().add((String) entry);
                        }
                    }
                    print("uts " + words[1] + " -> " + JSON.toJSONString(IndexKt.checkInjectionSyncByJs(options), SerializerFeature.WriteMapNullValue));
                    break;
                case "surface":
                    // The listener is called by hand, so the players act as if a 640x360 surface
                    // had appeared.
                    for (TextureView texture : textures()) {
                        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
                    }
                    break;
                case "click":
                    for (View player : players()) {
                        // The control is looked up by resource name in each player that is up.
                        // HuamaiTest's "click none" clicks nothing and only prints the players, so
                        // no output means no player is in a window.
                        View control = player.findViewById(activity.getResources().getIdentifier(words[1], "id", activity.getPackageName()));
                        if (control != null) {
                            control.performClick();
                        }
                    }
                    // Printing after the click lets a test see the size and orientation that the
                    // click left behind.
                    printPlayers();
                    break;
                case "back":
                    for (View player : players()) {
                        // Only the key-down event is sent; no key-up follows.
                        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    }
                    printPlayers();
                    break;
                case "wait":
                    // "wait <ms>" sleeps in 10 ms steps and advances the main looper's clock by
                    // the same 10 ms each time. Worker threads get real time, delayed main-thread
                    // posts come due, and any activities started on the way are launched. For
                    // example, "wait 300" runs about 30 steps.
                    long end = System.currentTimeMillis() + Long.parseLong(words[1]);
                    while (System.currentTimeMillis() < end) {
                        Thread.sleep(10);
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                        launchStarted();
                    }
                    break;
                case "camera":
                    // "camera <sn> [offline]": the camera is online unless the third word is
                    // exactly "offline".
                    HMJniInterface.addCamera(words[1], words.length < 3 || !words[2].equals("offline"));
                    break;
                case "tv":
                    // Takes the rest of the trimmed line after "tv" as the renderer's name, so a
                    // name with spaces survives that the three-word split would cut.
                    ClingManager.joinRenderer(line.trim().substring(3).trim());
                    break;
                default:
                    // Caught just below, so an unknown first word prints "! cannot run".
                    throw new IllegalArgumentException("unknown line");
            }
        } catch (Exception e) {
            print("! cannot run: " + line + " (" + e + ")");
        }
        // Runs after every line, including one that failed.
        idle();
    }

    /**
     * Calls the first public method, inherited ones included, whose name matches; overloads are
     * not told apart. A one-parameter method gets only the callback, and any other gets the parsed
     * JSON and the callback. Both callback paths print the same line, so a kept-alive callback
     * shows up as several lines.
     */
    private void callUni(String name, String json) throws Exception {
        UniJSCallback callback = new UniJSCallback() {
            public void invoke(Object data) { print("uni " + name + " -> " + data); }
            public void invokeAndKeepAlive(Object data) { print("uni " + name + " -> " + data); }
        };
        for (Method method : uni.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                if (method.getParameterTypes().length == 1) {
                    method.invoke(uni, callback);
                } else {
                    method.invoke(uni, JSON.parseObject(json), callback);
                }
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    private void callPlus(String name, String json) throws Exception {
        // Plus methods all take (IWebview, JSONArray); the array holds the method name and then
        // the JSON text, left unparsed as a string.
        plus.getClass().getMethod(name, IWebview.class, JSONArray.class).invoke(plus, page, new JSONArray().put(name).put(json));
    }

    /** The player views that are up, from both RTSPPlayer classes. */
    private List<View> players() throws Exception {
        List<View> views = new ArrayList<>();
        for (Class<?> player : new Class<?>[] {RTSPPlayer.class, com.selritro.xabapp.uniplugin.RTSPPlayer.class}) {
            for (String name : new String[] {"rstp_playView", "rtmp_playView", "hm_playView"}) {
                Field field = player.getDeclaredField(name);
                field.setAccessible(true);
                View view = (View) field.get(null);
                if (view != null && view.getParent() != null && !views.contains(view)) {
                    views.add(view);
                }
            }
        }
        return views;
    }

    private List<TextureView> textures() throws Exception {
        List<TextureView> textures = new ArrayList<>();
        for (View player : players()) {
            // Each player's "surface_playerview" child, if it has one; it is cast to TextureView.
            View texture = player.findViewById(activity.getResources().getIdentifier("surface_playerview", "id", activity.getPackageName()));
            if (texture != null) {
                textures.add((TextureView) texture);
            }
        }
        return textures;
    }

    private void printPlayers() throws Exception {
        for (View player : players()) {
            ViewGroup.LayoutParams params = player.getLayoutParams();
            // Prints, for example, "player X fullxfull orientation 0": MATCH_PARENT shows as
            // "full" and any other value as its raw number, so WRAP_CONTENT shows as -2.
            print("player " + player.getClass().getSimpleName() + " " + size(params.width) + "x" + size(params.height)
                    + " orientation " + activity.getRequestedOrientation());
        }
    }

    private static String size(int px) {
        return px == ViewGroup.LayoutParams.MATCH_PARENT ? "full" : String.valueOf(px);
    }

    /** Runs what is due on the main loop and launches the activities that the code started. */
    public void idle() {
        // Runs only the tasks that are due now; delayed posts wait for the clock to move forward,
        // which "wait" does.
        shadowOf(Looper.getMainLooper()).idle();
        launchStarted();
    }

    private void launchStarted() {
        Intent intent;
        // Takes started intents off the queue until it is empty. Activities set up inside the loop
        // may start more, and those are handled in the same loop.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) {
                // Another app's activity (the bank app): it is not here.
                print("started " + intent.getPackage() + " " + intent.getExtras());
                continue;
            }
            try {
                Class<?> activityClass = Class.forName(intent.getComponent().getClassName());
                // setup takes the activity through create, start and resume, so its onCreate runs
                // with the intent that started it.
                Robolectric.buildActivity(activityClass.asSubclass(Activity.class), intent).setup();
                print("started " + activityClass.getName());
            } catch (Exception e) {
                // A class that can't be loaded or an activity that fails to set up is reported,
                // and the loop goes on to the next intent.
                print("! cannot start " + intent);
            }
        }
    }

    /** Runs the calls file named by the system property "calls" inside Robolectric. */
    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            Host host = new Host();
            // Gives the work started by the start hooks 300 ms before the first line of the file.
            host.run("wait 300");
            for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
                // Blank lines and lines starting with # are skipped; every other line is echoed
                // with "> " before its output.
                if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                    System.out.println("> " + line.trim());
                    host.run(line);
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        // The path goes through a system property because JUnit creates Run itself. The process
        // exits with 0 only when the test passed, after printing each failure's trace.
        System.setProperty("calls", args[0]);
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("! " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
