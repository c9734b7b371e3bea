/*
 * Bridges a web page to native video players and DLNA casting: each public method takes a callback
 * id at index 0 and, for some calls, a JSON string at index 1, and results go back to the page as
 * small JSON objects through that id. initialPlayer reads a URL, an SN and a rectangle, picks one
 * of three views (RSTPPlayView, HuamaiPlayView or RTMPPlayView), and lays it over the web view.
 * showPlayer, hidePlayer, audioEnable, audioDisable and freePlayer then act on whichever view
 * pType names. All player state is static, so every instance shares the same view, callback id and
 * geometry, and each call refreshes the web view references; view work is posted to the UI thread.
 * setAlternativeIP probes hosts on a worker thread and leaves its pick for the next RSTPPlayView
 * setup, while the DLNA methods forward to the DlnaCtrl singleton with their own callback id.
 */
package com.selritro.xabapp;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.selritro.xabapp.huamai.HuamaiPlayView;
import com.selritro.xabapp.huamai.MainApp;
import com.selritro.xabapp.util.DensityUtil;
import com.selritro.xabapp.util.PingNet;
import com.selritro.xabapp.util.PingNetEntity;
import com.yanbo.lib_screen.VApplication;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RTSPPlayer extends StandardFeature {

    private static final String TAG = "RTSPPlayer";
    /**
     * Serial from the last initialPlayer; the text "null" means none, and a real value selects the
     * Huamai player only when the URL is "null".
     */
    private static String SN;
    /**
     * Filled by initialPlayer and also overwritten by playDlna, so the two features share the last
     * URL given.
     */
    private static String url;
    private static String title;
    private static String PlayerListener;
    /**
     * Raw text of the RECT entry, kept as a string and parsed a second time for x, y, w and h.
     */
    private static String Rect;
    /**
     * System brightness read at initialPlayer and handed back to setWindowBrightness on hide and
     * free.
     */
    private static int mBrightness;
    /**
     * x, y, width and height are pixels after dp conversion; the portrait callbacks reuse them to
     * put a view back in its inline spot after full screen.
     */
    private static int x;
    private static int y;
    private static int width;
    private static int height;
    /**
     * Active player kind: -1 none, 0 RSTPPlayView, 1 HuamaiPlayView, 2 RTMPPlayView. show, hide,
     * free and the audio calls switch on it, and with -1 they do nothing and send no callback.
     */
    private static int pType = -1;
    /**
     * Refreshed on every bridge call, so callbacks go to the page that called last.
     */
    private static IWebview mIWebview;
    private static WebView twebView;
    /**
     * At most one view per kind; init refuses to build a second while the field is set.
     */
    private static RSTPPlayView rstp_playView;
    private static RTMPPlayView rtmp_playView;
    private static HuamaiPlayView hm_playView;

    /**
     * Callback id for DLNA results, kept apart from PlayerListener so casting and playback replies
     * do not mix.
     */
    private static String dlnaListener;
    private static String sDlnaName;
    private static int iDlnaid;

    /**
     * Host picked by the last probe and its time in ms; null means no pick, and rtsp_init then
     * plays the URL as given.
     */
    private static String mFastIP = null;
    private static long mFastIPtime = 0;

    /**
     * Runs at feature start, so the JNI layer is up and a Huamai view already exists before any
     * initialPlayer; hm_init then only has to check its isloaded state.
     */
    @Override
    public void onStart(Context context, Bundle bundle, String[] strings) {
        MainApp.getJni().init();
        hm_playView = new HuamaiPlayView(context);
        hm_playView.perInit();

        VApplication.init(context);
    }


    /**
     * Reads the system auto-rotate setting; a missing setting leaves autoRotate at 0, so the
     * answer is false unless the value is exactly 1.
     */
    public static boolean isScreenAutoRotate(Context context) {
        boolean needRotate = false;
        int autoRotate = 0;
        try {
            autoRotate = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        if (autoRotate == 1) {
            needRotate = true;
        }
        return needRotate;
    }


    /**
     * Relays RSTPPlayView results to the page. Until some player call has set PlayerListener,
     * results are dropped.
     */
    RSTPPlayView.OnReslutListener mPlayerListener = new RSTPPlayView.OnReslutListener() {
        @Override
        public void onReslut(int code, String msg) {
            if (PlayerListener != null) {
                // A back result means the view closed itself; it is taken off the web view and the
                // field cleared so the next rtsp_init can build a new one.
                if (code == RSTPPlayView.RESULT_BACK) {
                    twebView.removeView(rstp_playView);
                    rstp_playView = null;
                }
                // The message is built by getjson and sent to the current PlayerListener callback
                // id.
                JSUtil.execCallback(mIWebview, PlayerListener, getjson(code, msg), JSUtil.OK, true);
            }
        }

    };
    /**
     * Same relay for the Huamai view; clearing hm_playView here is what lets hm_init build it
     * again.
     */
    HuamaiPlayView.OnReslutListener mHMPlayerListener = new HuamaiPlayView.OnReslutListener() {

        @Override
        public void onReslut(int code, String msg) {
            if (PlayerListener != null) {
                if (code == HuamaiPlayView.RESULT_BACK) {
                    twebView.removeView(hm_playView);
                    hm_playView = null;
                }
                JSUtil.execCallback(mIWebview, PlayerListener, getjson(code, msg), JSUtil.OK, true);
            }
        }
    };

    /**
     * Same relay for the RTMP view, clearing rtmp_playView on back.
     */
    RTMPPlayView.OnReslutListener mRTMPplayerListener = new RTMPPlayView.OnReslutListener() {
        @Override
        public void onReslut(int code, String msg) {
            if (PlayerListener != null) {
                if (code == RTMPPlayView.RESULT_BACK) {
                    twebView.removeView(rtmp_playView);
                    rtmp_playView = null;
                }
                JSUtil.execCallback(mIWebview, PlayerListener, getjson(code, msg), JSUtil.OK, true);
            }
        }


    };

    /**
     * Relays every DlnaCtrl result unchanged to the DLNA callback id; nothing is removed here.
     */
    DlnaCtrl.OnReslutListener mDlnaListener = new DlnaCtrl.OnReslutListener() {
        @Override
        public void onReslut(int code, String msg) {
            if (dlnaListener != null) {
                JSUtil.execCallback(mIWebview, dlnaListener, getjson(code, msg), JSUtil.OK, true);
            }
        }

    };


    /**
     * Builds the reply by string joining. A null msg gives {"code":1000,"msg":null}; msg "ok" with
     * code 5 gives {"code":5,"msg":"ok"}.
     */
    protected String getjson(int code, String msg) {
        String json = "";
        if (msg == null) {
            json = "{" + "\"code\":" + code +
                    ",\"msg\":" + msg +
                    "}";
        } else {
            // Code 2099 is sent as 2000 with msg inserted without quotes, so msg must already be
            // JSON text: msg [1,2] gives {"code":2000,"msg":[1,2]}.
            if (code == 2099) {
                json = "{" + "\"code\":" + 2000 +
                        ",\"msg\":" + msg +
                        "}";
            } else {
                // Any other code wraps msg in quotes as a JSON string; the text is not escaped.
                json = "{" + "\"code\":" + code +
                        ",\"msg\":" + "\"" + msg + "\"" +
                        "}";
            }
        }
        Log.e(TAG, "getjson: " + json);
        return json;
    }

    /**
     * Posts the setup to the UI thread since it adds views; pType was already set to 0 by
     * initialPlayer before this runs.
     */
    private void rtsp_init() {
        mIWebview.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A view already present means a player is up; the page gets RESULT_NOINIT and
                // pType goes back to -1.
                if (rstp_playView != null) {
                    mPlayerListener.onReslut(RSTPPlayView.RESULT_NOINIT, null);
                    pType = -1;
                    return;
                }
                rstp_playView.setmOnReslutListener(mPlayerListener);
                rstp_playView = new RSTPPlayView(mIWebview.getContext(), mIWebview.getActivity());
                rstp_playView.setTranslationX(x);
                rstp_playView.setTranslationY(y);
                // A width of 0 turns into MATCH_PARENT while height is used as given, so w 0 and h
                // 200 dp spans the web view at 200 dp tall.
                rstp_playView.setLayoutParams(new LinearLayout.LayoutParams(width == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width, height));
                twebView.addView(rstp_playView);
                // setRect is called after the view is added to the web view.
                rstp_playView.setRect(x, y, width, height);


                Log.e(TAG, "rtsp Url: " + url);
                if (mFastIP != null) {
                    Log.e(TAG, "setAlternativeIP: fast: " + mFastIP + "  " + mFastIPtime + " ms");
                    // Replace the host part of the URL with the fastest alternative IP. Any user info,
                    // port and path stay.
                    String newUrl = url.replaceFirst("^(\\w+://([^/@]*@)?)[^:/]*", "$1" + mFastIP);
                    Log.e(TAG, "rstp_playView.setmUrl: " + newUrl);
                    rstp_playView.setmUrl(newUrl);
                } else {
                    rstp_playView.setmUrl(url);
                }

                rstp_playView.setmType(0);
                rstp_playView.setSendOption(1);
                rstp_playView.setmTitle(title);
                // Landscape moves the view from the web view to the window root at full size with
                // no offset; portrait moves it back using the stored x, y, width and height.
                rstp_playView.setmConverToScreenListener(new RSTPPlayView.ConverToScreenListener() {

                    @Override
                    public void convertToPortScreen() {
                        // Clears the window full-screen flag and runs page script so the page's
                        // own full-screen state matches.
                        mIWebview.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        twebView.loadUrl("javaScript: function unfullscreen() {\n" +
                                "        plus.navigator.setFullscreen(false);\n" +
                                "    };javaScript:unfullscreen();");
                        // The view is taken off the window root before adding it to the web view,
                        // since Android lets a view have only one parent and adding it twice
                        // throws.
                        mIWebview.obtainWindowView().removeView(rstp_playView);
                        rstp_playView.setTranslationX(x);
                        rstp_playView.setTranslationY(y);
                        rstp_playView.setLayoutParams(new LinearLayout.LayoutParams(width == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width, height));
                        twebView.addView(rstp_playView);
                    }


                    @Override
                    public void convertToLandScreen() {
                        mIWebview.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        twebView.loadUrl("javaScript: function fullscreen() {\n" +
                                "        plus.navigator.setFullscreen(true);\n" +
                                "plus.navigator.closeSplashscreen();\n" +
                                "    };javaScript:fullscreen();");
                        // Removed from the web view first for the same one-parent reason, then
                        // sized to MATCH_PARENT on the window root.
                        twebView.removeView(rstp_playView);
                        rstp_playView.setTranslationX(0);
                        rstp_playView.setTranslationY(0);
                        rstp_playView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        mIWebview.obtainWindowView().addView(rstp_playView);
                    }


                });
                // init is called only after the URL, title, rect and both listeners are in place.
                rstp_playView.init();
            }
        });
    }

    private void hm_init() {

        mIWebview.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Huamai view is built in onStart and reused; it is built again here only after
                // a 1009 dropped it. Setup goes on only when isloaded is 1. A value of 0 runs
                // perInit again, and any other value just reports 1010 and clears pType, so the
                // page has to call initialPlayer again.
                if (hm_playView == null) {
                    // A rebuilt view uses the application context, while the one made in onStart
                    // uses the context given there.
                    hm_playView = new HuamaiPlayView(mIWebview.getContext().getApplicationContext());
                }
                if (hm_playView.isloaded != 1) {

                    if (hm_playView.isloaded == 0)
                        hm_playView.perInit();
                    // The failure goes through mPlayerListener, which sends to the same page
                    // callback id as the Huamai listener.
                    mPlayerListener.onReslut(RSTPPlayView.RESULT_NOINIT, null);
                    pType = -1;

                    return;
                }

                hm_playView.setTranslationX(x);
                hm_playView.setTranslationY(y);
                hm_playView.setLayoutParams(new LinearLayout.LayoutParams(width == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width, height));
                twebView.addView(hm_playView);
                hm_playView.setRect(x, y, width, height);

                // The Huamai view gets the serial instead of a URL.
                hm_playView.setSN(SN);
                hm_playView.setmTitle(title);
                hm_playView.setmOnReslutListener(mHMPlayerListener);

                // Same full-screen moves as the RSTPPlayView, but landscape here does not close
                // the splash screen.
                hm_playView.setmConverToScreenListener(new HuamaiPlayView.ConverToScreenListener() {

                    @Override
                    public void convertToPortScreen() {
                        mIWebview.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


                        twebView.loadUrl("javaScript: function unfullscreen() {\n" +
                                "        plus.navigator.setFullscreen(false);\n" +
                                "    };javaScript:unfullscreen();");
                        mIWebview.obtainWindowView().removeView(hm_playView);
                        hm_playView.setTranslationX(x);
                        hm_playView.setTranslationY(y);
                        hm_playView.setLayoutParams(new LinearLayout.LayoutParams(width == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width, height));
                        twebView.addView(hm_playView);

                    }


                    @Override
                    public void convertToLandScreen() {
                        mIWebview.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


                        twebView.loadUrl("javaScript: function fullscreen() {\n" +
                                "        plus.navigator.setFullscreen(true);\n" +
                                "    };javaScript:fullscreen();");
                        twebView.removeView(hm_playView);
                        hm_playView.setTranslationX(0);
                        hm_playView.setTranslationY(0);
                        hm_playView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


                        mIWebview.obtainWindowView().addView(hm_playView);

                    }


                });
                // Unlike the other views, init takes the Activity.
                hm_playView.init(mIWebview.getActivity());


            }
        });

    }

    /**
     * Mirrors rtsp_init for RTMPPlayView, with its own listener and result codes.
     */
    private void rtmp_init() {
        mIWebview.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rtmp_playView != null) {
                    mRTMPplayerListener.onReslut(RTMPPlayView.RESULT_NOINIT, null);
                    pType = -1;
                    return;
                }
                rtmp_playView.setmOnReslutListener(mRTMPplayerListener);
                rtmp_playView = new RTMPPlayView(mIWebview.getContext(), mIWebview.getActivity());
                rtmp_playView.setTranslationX(x);
                rtmp_playView.setTranslationY(y);
                rtmp_playView.setLayoutParams(new LinearLayout.LayoutParams(width == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width, height));
                twebView.addView(rtmp_playView);
                rtmp_playView.setRect(x, y, width, height);


                Log.e(TAG, "rtsp Url: " + url);
                // The URL is used as given; the probed host in mFastIP is not applied to RTMP.
                rtmp_playView.setmUrl(url);


                rtmp_playView.setmType(0);
                rtmp_playView.setSendOption(1);
                rtmp_playView.setmTitle(title);
                rtmp_playView.setmConverToScreenListener(new RTMPPlayView.ConverToScreenListener() {

                    @Override
                    public void convertToPortScreen() {
                        mIWebview.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        twebView.loadUrl("javaScript: function unfullscreen() {\n" +
                                "        plus.navigator.setFullscreen(false);\n" +
                                "    };javaScript:unfullscreen();");
                        mIWebview.obtainWindowView().removeView(rtmp_playView);
                        rtmp_playView.setTranslationX(x);
                        rtmp_playView.setTranslationY(y);
                        rtmp_playView.setLayoutParams(new LinearLayout.LayoutParams(width == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width, height));
                        twebView.addView(rtmp_playView);

                    }


                    @Override
                    public void convertToLandScreen() {
                        mIWebview.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

                        twebView.loadUrl("javaScript: function fullscreen() {\n" +
                                "        plus.navigator.setFullscreen(true);\n" +
                                "plus.navigator.closeSplashscreen();\n" +
                                "    };javaScript:fullscreen();");
                        twebView.removeView(rtmp_playView);
                        rtmp_playView.setTranslationX(0);
                        rtmp_playView.setTranslationY(0);
                        rtmp_playView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        mIWebview.obtainWindowView().addView(rtmp_playView);
                    }


                });
                rtmp_playView.init();

            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void initialPlayer(IWebview pWebview, JSONArray array) {
        Log.e(TAG, "initialPlayer: ");
        // Index 0 is the page callback id kept for all later player results.
        PlayerListener = array.optString(0);
        mIWebview = pWebview;
        twebView = mIWebview.obtainWebview();
        // Brightness is captured before parsing, so it is updated even when the JSON below fails.
        mBrightness = getScreenBrightness();
        try {
            // Index 1 is the player JSON; a missing RECT, URL, Title or SN key throws and is only
            // logged, leaving pType as it was and sending no callback.
            JSONObject playerinfo = new JSONObject(array.optString(1));
            Rect = playerinfo.getString("RECT");
            url = playerinfo.getString("URL");
            title = playerinfo.getString("Title");
            SN = playerinfo.getString("SN");
            // RECT is JSON text inside the JSON, so it is parsed again; its x, y, w and h are dp
            // values.
            JSONObject mRect = new JSONObject(Rect);
            x = DensityUtil.dip2px(mIWebview.getContext(), mRect.getInt("x"));
            y = DensityUtil.dip2px(mIWebview.getContext(), mRect.getInt("y"));
            width = DensityUtil.dip2px(mIWebview.getContext(), mRect.getInt("w"));
            height = DensityUtil.dip2px(mIWebview.getContext(), mRect.getInt("h"));
            Log.e(TAG, "initialPlayer: " + x + "\n" + y + "\n" + width + "\n" + height + "\n");
            Log.e(TAG, "initialPlayer: " + url + "\n" + title + "\n" + SN);

            // Only one player kind may be active; while pType is set, a new initialPlayer just
            // answers RESULT_NOINIT.
            if (pType == -1) {
                if (!url.equals("null")) {
                    pType = 0;
                    if ("rtmp".equals(url.substring(0, 4)))
                        pType = 2;

                } else if (!SN.equals("null")) {
                    pType = 1;
                }
                // pType is set here before the UI task runs; the init tasks reset it to -1 when
                // they refuse.
                switch (pType) {
                    case 0:
                        rtsp_init();
                        break;
                    case 1:
                        hm_init();
                        break;
                    case 2:
                        rtmp_init();
                        break;
                }
            } else {
                mPlayerListener.onReslut(RSTPPlayView.RESULT_NOINIT, null);
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    private void rtsp_show() {
        mIWebview.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Keeps the screen on while a player is shown; the hide methods clear this flag.
                mIWebview.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//常亮
                setWindowBrightness(200);

                // isStarted is the view's own flag; showing before it is set answers
                // RESULT_NOINIT.
                if (rstp_playView == null || !rstp_playView.isStarted) {

                    mPlayerListener.onReslut(RSTPPlayView.RESULT_NOINIT, null);
                    return;
                }

                // The listener is attached again before showView so its result reaches the page.
                rstp_playView.setmOnReslutListener(mPlayerListener);
                rstp_playView.showView();


            }
        });


    }

    private void hm_show() {
        mIWebview.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mIWebview.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//常亮
                setWindowBrightness(200);

                // The Huamai failure is sent through mPlayerListener, which uses the same
                // PlayerListener id.
                if (hm_playView == null || !hm_playView.isStarted) {

                    mPlayerListener.onReslut(RSTPPlayView.RESULT_NOINIT, null);
                    return;
                }
                hm_playView.setmOnReslutListener(mHMPlayerListener);
                hm_playView.showView();
            }
        });


    }

    private void rtmp_show() {
        mIWebview.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIWebview.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//常亮
                setWindowBrightness(200);

                // Same start check for RTMP, reported through the RTMP listener.
                if (rtmp_playView == null || !rtmp_playView.isStarted) {

                    mRTMPplayerListener.onReslut(RTMPPlayView.RESULT_NOINIT, null);
                    return;
                }

                rtmp_playView.setmOnReslutListener(mRTMPplayerListener);
                rtmp_playView.showView();
            }
        });


    }


    /**
     * Stores the callback id and web view, then dispatches on pType; with -1 nothing happens and
     * no reply is sent.
     */
    public void showPlayer(IWebview pWebview, JSONArray array) {
        Log.e(TAG, "showPlayer: ");
        PlayerListener = array.optString(0);
        mIWebview = pWebview;
        twebView = mIWebview.obtainWebview();
        switch (pType) {
            case 0:
                rtsp_show();
                break;
            case 1:
                hm_show();
                break;
            case 2:
                rtmp_show();
                break;
        }
    }

    private void rtsp_hide() {
        mIWebview.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The window and page leave keep-on and full screen before the view check, so this
                // reset happens even when no player is running.
                mIWebview.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//关闭,常亮

                setWindowBrightness(mBrightness);

                mIWebview.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                twebView.loadUrl("javaScript: function unfullscreen() {\n" +
                        "        plus.navigator.setFullscreen(false);\n" +
                        "    };javaScript:unfullscreen();");

                // Hiding a missing or not started view answers RESULT_NOINIT after the window
                // reset.
                if ((rstp_playView == null) || (!rstp_playView.isStarted)) {
                    mPlayerListener.onReslut(RSTPPlayView.RESULT_NOINIT, null);
                    return;
                }
                rstp_playView.setmOnReslutListener(mPlayerListener);
                rstp_playView.hideView();

            }
        });


    }

    private void hm_hide() {
        mIWebview.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIWebview.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//关闭,常亮

                setWindowBrightness(mBrightness);

                mIWebview.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                twebView.loadUrl("javaScript: function unfullscreen() {\n" +
                        "        plus.navigator.setFullscreen(false);\n" +
                        "    };javaScript:unfullscreen();");


                // Same check for the Huamai view, reported through mPlayerListener.
                if ((hm_playView == null) || (!hm_playView.isStarted)) {


                    mPlayerListener.onReslut(RSTPPlayView.RESULT_NOINIT, null);
                    return;
                }

                hm_playView.setmOnReslutListener(mHMPlayerListener);
                hm_playView.hideView();

            }
        });


    }

    private void rtmp_hide() {
        mIWebview.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIWebview.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//关闭,常亮

                setWindowBrightness(mBrightness);

                mIWebview.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                twebView.loadUrl("javaScript: function unfullscreen() {\n" +
                        "        plus.navigator.setFullscreen(false);\n" +
                        "    };javaScript:unfullscreen();");

                if ((rtmp_playView == null) || (!rtmp_playView.isStarted)) {
                    mRTMPplayerListener.onReslut(RTMPPlayView.RESULT_NOINIT, null);
                    return;
                }

                rtmp_playView.setmOnReslutListener(mRTMPplayerListener);
                rtmp_playView.hideView();
            }
        });

    }

    /**
     * Dispatches to the hide method of the active kind; pType is kept, so show can follow.
     */
    public void hidePlayer(IWebview pWebview, JSONArray array) {
        Log.e(TAG, "hidePlayer: ");
        PlayerListener = array.optString(0);
        mIWebview = pWebview;
        twebView = mIWebview.obtainWebview();
        switch (pType) {
            case 0:
                rtsp_hide();
                break;
            case 1:
                hm_hide();
                break;
            case 2:
                rtmp_hide();
                break;
        }
    }

    /**
     * Leaves full screen and resets the page before releasing the view, whether or not one exists.
     */
    private void rtsp_free() {
        mIWebview.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIWebview.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setWindowBrightness(mBrightness);
                twebView.loadUrl("javaScript: function unfullscreen() {\n" +
                        "        plus.navigator.setFullscreen(false);\n" +
                        "    };javaScript:unfullscreen();");
                // The view is removed from the web view, then told to release itself with the
                // listener attached so its result is still reported.
                if ((rstp_playView != null)) {
                    twebView.removeView(rstp_playView);
                    rstp_playView.setmOnReslutListener(mPlayerListener);
                    rstp_playView.removeView();
                    // Clearing the field lets the next rtsp_init build a new view.
                    rstp_playView = null;
                } else {
                    mPlayerListener.onReslut(RSTPPlayView.RESULT_NOINIT, null);
                }

            }
        });
    }

    private void hm_free() {
        mIWebview.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIWebview.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setWindowBrightness(mBrightness);
                twebView.loadUrl("javaScript: function unfullscreen() {\n" +
                        "        plus.navigator.setFullscreen(false);\n" +
                        "    };javaScript:unfullscreen();");
                // The Huamai reference is kept after removeView, so the next hm_init reuses this
                // object and checks its isloaded value.
                if ((hm_playView != null)) {

                    twebView.removeView(hm_playView);

                    hm_playView.setmOnReslutListener(mHMPlayerListener);
                    hm_playView.removeView();
                } else {
                    mPlayerListener.onReslut(RSTPPlayView.RESULT_NOINIT, null);
                }

            }
        });
    }

    private void rtmp_free() {
        mIWebview.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIWebview.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setWindowBrightness(mBrightness);
                twebView.loadUrl("javaScript: function unfullscreen() {\n" +
                        "        plus.navigator.setFullscreen(false);\n" +
                        "    };javaScript:unfullscreen();");
                // Same release path for RTMP, clearing the field afterwards.
                if ((rtmp_playView != null)) {
                    twebView.removeView(rtmp_playView);
                    rtmp_playView.setmOnReslutListener(mRTMPplayerListener);
                    rtmp_playView.removeView();
                    rtmp_playView = null;
                } else {
                    mRTMPplayerListener.onReslut(RTMPPlayView.RESULT_NOINIT, null);
                }
            }
        });
    }

    /**
     * Frees the view of the active kind, then clears pType so initialPlayer accepts a new player.
     */
    public void freePlayer(IWebview pWebview, JSONArray array) {
        Log.e(TAG, "freePlayer: ");
        PlayerListener = array.optString(0);
        mIWebview = pWebview;
        twebView = mIWebview.obtainWebview();
        switch (pType) {
            case 0:
                rtsp_free();
                break;
            case 1:
                hm_free();
                break;
            case 2:
                rtmp_free();
                break;
        }
        // pType is cleared at once, before the posted free task runs; both tasks go through
        // runOnUiThread in call order, so a following init runs after the free has cleared the
        // field.
        pType = -1;
    }


    /**
     * Turns audio on for the active view; only the callback id at index 0 is read.
     */
    public void audioEnable(IWebview pWebview, JSONArray jsonArray) {
        Log.e(TAG, "audioEnable: ");
        PlayerListener = jsonArray.optString(0);
        mIWebview = pWebview;
        twebView = mIWebview.obtainWebview();
        // Type 1 has no audio switch: nothing changes and no callback is sent. Types 0 and 2
        // report 1000 right after the call, or 1010 while their view is not there.
        switch (pType) {
            case 0:
                if (rstp_playView == null) {
                    mPlayerListener.onReslut(RSTPPlayView.RESULT_NOINIT, null);
                    break;
                }
                rstp_playView.setAudioEnable(true);
                mPlayerListener.onReslut(1000, null);
                break;
            case 1:
                break;
            case 2:
                if (rtmp_playView == null) {
                    mRTMPplayerListener.onReslut(RTMPPlayView.RESULT_NOINIT, null);
                    break;
                }
                rtmp_playView.setAudioEnable(true);
                mRTMPplayerListener.onReslut(1000, null);
                break;
        }
    }

    /**
     * Same as audioEnable with audio turned off, with the same replies per type.
     */
    public void audioDisable(IWebview pWebview, JSONArray jsonArray) {
        Log.e(TAG, "audioEnable: ");
        PlayerListener = jsonArray.optString(0);
        mIWebview = pWebview;
        twebView = mIWebview.obtainWebview();
        switch (pType) {
            case 0:
                if (rstp_playView == null) {
                    mPlayerListener.onReslut(RSTPPlayView.RESULT_NOINIT, null);
                    break;
                }
                rstp_playView.setAudioEnable(false);
                mPlayerListener.onReslut(1000, null);
                break;
            case 1:
                break;
            case 2:
                if (rtmp_playView == null) {
                    mRTMPplayerListener.onReslut(RTMPPlayView.RESULT_NOINIT, null);
                    break;
                }
                rtmp_playView.setAudioEnable(false);
                mRTMPplayerListener.onReslut(1000, null);
                break;
        }

    }

    /**
     * Answers true only when a plain TCP connect succeeds; any IOException, including refusal or
     * an unknown host, gives false.
     */
    public static boolean isHostConnectable(String host, int port) {
        Socket socket = new Socket();
        boolean bConnect = false;
        try {
            // No timeout is passed, so a host that does not answer holds the caller until the
            // system gives up.
            socket.connect(new InetSocketAddress(host, port));
            bConnect = true;
        } catch (IOException e) {
            bConnect = false;
            e.printStackTrace();
        } finally {
            // The socket is closed in finally so both outcomes release it; a close error is only
            // logged.
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bConnect;
    }

    /**
     * Tries a TCP connect to every entry of "IPList" on port 1554 and keeps the host that
     * connected fastest. A tie keeps the earlier host, a 0 ms one included. Reports 0 if a
     * host was found, and 1020 if none connected or the JSON lacked the list. The chosen IP is
     * used by the next rtsp_init only.
     */
    private void socketFastIP(JSONObject jsonObject) {
        try {
            // The list is read before the reset, so JSON without IPList keeps the earlier pick
            // while still reporting 1020.
            JSONArray IPArray = jsonObject.getJSONArray("IPList");
            mFastIP = null;
            // A later bad entry throws after this reset, so a partial pick may stay in place even
            // though 1020 is reported.
            mFastIPtime = 0;
            for (int i = 0; i < IPArray.length(); i++) {
                String ip = IPArray.getString(i);
                Log.e(TAG, "socketFastIP: ip " + ip);

                // Time is wall clock around the connect, so it includes name lookup and socket
                // setup.
                long startTime = System.currentTimeMillis();
                boolean isOK = isHostConnectable(ip, 1554);
                if (isOK) {
                    long time = System.currentTimeMillis() - startTime;
                    Log.e(TAG, "socketFastIP: " + ip + "  " + time + " ms");

                    // The first success is always taken; later ones need a strictly smaller time.
                    // Example: A 40 ms, B 25 ms, C fails gives B at 25 ms.
                    if (mFastIP == null) {
                        mFastIP = ip;
                        mFastIPtime = time;
                    } else if (mFastIPtime > time) {
                        mFastIP = ip;
                        mFastIPtime = time;
                        Log.e(TAG, "findFastIP: fast: " + mFastIP + "  " + mFastIPtime + " ms");
                    }

                } else {
                    Log.e(TAG, "socketFastIP: ip " + ip + "  failed");
                }

            }

            // The result goes through mPlayerListener from the worker thread.
            if (mFastIP == null) {
                mPlayerListener.onReslut(1020, null);
            } else {
                mPlayerListener.onReslut(0, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mPlayerListener.onReslut(1020, null);
        }
    }

    /**
     * Same selection as socketFastIP but timed by PingNet; an entity with a null ping time counts
     * as failed.
     */
    private void findFastIP(JSONObject jsonObject) {
        try {
            JSONArray IPArray = jsonObject.getJSONArray("IPList");
            mFastIP = null;
            mFastIPtime = 0;
            for (int i = 0; i < IPArray.length(); i++) {
                String ip = IPArray.getString(i);
                Log.e(TAG, "findFastIP: ip " + ip);

                StringBuffer stringBuffer = new StringBuffer();
                PingNetEntity entity = new PingNetEntity(ip, 3, 5, stringBuffer);
                entity = PingNet.ping(entity);
                BigDecimal time = entity.getPingTime();
                if (time != null) {
                    Log.e(TAG, "findFastIP: " + ip + "  " + time.stripTrailingZeros().toPlainString() + " ms");

                    if (mFastIP == null) {
                        mFastIP = ip;
                        // The ping time is cut to whole ms before comparing: 12.7 becomes 12, so
                        // 12.2 and 12.9 tie and the earlier host stays.
                        mFastIPtime = time.toBigInteger().longValue();
                    } else if (mFastIPtime > time.toBigInteger().longValue()) {
                        mFastIP = ip;
                        mFastIPtime = time.toBigInteger().longValue();
                        Log.e(TAG, "findFastIP: fast: " + mFastIP + "  " + mFastIPtime + " ms");
                    }

                } else {
                    Log.e(TAG, "findFastIP: ip " + ip + "  ping failed");
                }

            }

            if (mFastIP == null) {
                mPlayerListener.onReslut(1020, null);
            } else {
                mPlayerListener.onReslut(0, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mPlayerListener.onReslut(1020, null);
        }
    }

    /**
     * Stores the callback id, parses the host list, and runs the probe off the calling thread
     * since each connect may block.
     */
    public void setAlternativeIP(IWebview pWebview, JSONArray jsonArray) {
        Log.e(TAG, "setAlternativeIP: ");
        PlayerListener = jsonArray.optString(0);
        mIWebview = pWebview;
        twebView = mIWebview.obtainWebview();

        try {
            // A parse failure is only logged: no thread starts and the page gets no reply.
            JSONObject jsonObject = new JSONObject(jsonArray.optString(1));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    socketFastIP(jsonObject);
                }
            }).start();


        } catch (JSONException e1) {
            e1.printStackTrace();
        }


    }


    /**
     * No-op: the window brightness is left unchanged.
     */
    private void setWindowBrightness(int brightness) {
    }

    /****
     * 获取屏幕亮度
     */
    private int getScreenBrightness() {
        // The system value, or 125 when the setting is absent; it needs mIWebview set first, as
        // initialPlayer does.
        return Settings.System.getInt(mIWebview.getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 125);
    }

    /**
     * Each DLNA call stores its callback id and attaches mDlnaListener to the singleton again
     * before acting, so replies reach the latest caller.
     */
    public void initDlna(IWebview pWebview, JSONArray jsonArray) {
        Log.e(TAG, "initDlna: ");
        dlnaListener = jsonArray.optString(0);
        mIWebview = pWebview;
        twebView = mIWebview.obtainWebview();

        // The listener is set before init so results of init itself are relayed.
        DlnaCtrl.getInstance().setmOnReslutListener(mDlnaListener);
        DlnaCtrl.getInstance().init(mIWebview.getContext());

    }

    /**
     * Asks DlnaCtrl for devices; the list arrives later through mDlnaListener.
     */
    public void getDlnaList(IWebview pWebview, JSONArray jsonArray) {
        Log.e(TAG, "getDlnaList: ");
        dlnaListener = jsonArray.optString(0);
        mIWebview = pWebview;
        twebView = mIWebview.obtainWebview();

        DlnaCtrl.getInstance().setmOnReslutListener(mDlnaListener);
        DlnaCtrl.getInstance().getlist();
    }


    public void selectDlna(IWebview pWebview, JSONArray jsonArray) {
        Log.e(TAG, "selectDlna: ");
        dlnaListener = jsonArray.optString(0);
        mIWebview = pWebview;
        twebView = mIWebview.obtainWebview();

        // Without a valid id, select answers 2001 rather than taking the previous call's id.
        iDlnaid = -1;
        try {
            JSONObject info = new JSONObject(jsonArray.optString(1));
            // id is read before name, so JSON with an id but no name keeps the new id and the
            // previous name.
            iDlnaid = info.getInt("id");
            sDlnaName = info.getString("name");


        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Log.e(TAG, "selectDlna : " + iDlnaid + "  " + sDlnaName);
        DlnaCtrl.getInstance().setmOnReslutListener(mDlnaListener);
        // The id goes to DlnaCtrl; sDlnaName is only logged here.
        DlnaCtrl.getInstance().select(iDlnaid);
    }


    public void playDlna(IWebview pWebview, JSONArray jsonArray) {
        Log.e(TAG, "playDlna: ");
        dlnaListener = jsonArray.optString(0);
        mIWebview = pWebview;
        twebView = mIWebview.obtainWebview();

        DlnaCtrl.getInstance().setmOnReslutListener(mDlnaListener);
        try {
            JSONObject playerinfo = new JSONObject(jsonArray.optString(1));
            // On a parse failure url keeps its previous value, which may be the last player URL
            // from initialPlayer.
            url = playerinfo.getString("URL");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Log.e(TAG, "playDlna url: " + url);
        DlnaCtrl.getInstance().play(url);

    }


    /**
     * Forwards exit to DlnaCtrl with the current callback id.
     */
    public void exitDlna(IWebview pWebview, JSONArray jsonArray) {
        Log.e(TAG, "exitDlna: ");
        dlnaListener = jsonArray.optString(0);
        mIWebview = pWebview;
        twebView = mIWebview.obtainWebview();
        DlnaCtrl.getInstance().setmOnReslutListener(mDlnaListener);
        DlnaCtrl.getInstance().exit();
    }

    /**
     * Forwards free to DlnaCtrl; results still come through mDlnaListener.
     */
    public void freeDlna(IWebview pWebview, JSONArray jsonArray) {
        Log.e(TAG, "freeDlna: ");
        dlnaListener = jsonArray.optString(0);
        mIWebview = pWebview;
        twebView = mIWebview.obtainWebview();
        DlnaCtrl.getInstance().setmOnReslutListener(mDlnaListener);
        DlnaCtrl.getInstance().free();
    }

}
