/*
 * Exposes a uni-app module that lets JS put a live video player over the page, and also drive DLNA
 * casting and a payment screen. JS calls initialPlayer with a rectangle and a URL or serial
 * number. The module picks one of three player views, records the choice in pType and adds the
 * view to the activity as a panel window through WindowManager. showPlayer, hidePlayer,
 * audioEnable, audioDisable and freePlayer then dispatch on pType to that view. Player results
 * return through per-kind result listeners, which format them with getjson and pass them to the
 * most recent JS callback. Most state is static and shared by every module instance, and
 * setAlternativeIP must finish before initialPlayer for its fastest host to be used in an RTSP
 * URL.
 */
package com.selritro.xabapp.uniplugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.selritro.xabapp.RSTPPlayView;
import com.selritro.xabapp.RTMPPlayView;
import com.selritro.xabapp.huamai.HuamaiPlayView;
import com.selritro.xabapp.huamai.MainApp;
import com.selritro.xabapp.util.DensityUtil;
import com.selritro.xabapp.util.PingNet;
import com.selritro.xabapp.util.PingNetEntity;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.component.list.WXListComponent;
import com.taobao.weex.ui.view.listview.WXRecyclerView;
import com.yanbo.lib_screen.VApplication;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Serves both as a JS module (methods marked UniJSMethod) and as an app hook proxy. The hooks'
 * onCreate preloads the Huamai view before any page exists, and destroy frees the page's player.
 */
public class RTSPPlayer extends UniDestroyableModule implements UniAppHookProxy {

    private static final String TAG = "RTSPPlayer";

    /**
     * Fastest reachable host from the last setAlternativeIP run, with its measured time in ms.
     * Null means none was found, and then rtsp_init keeps the URL's own host. Being static, the
     * value persists until the next setAlternativeIP call resets it.
     */
    private static String mFastIP=null;
    private static long   mFastIPtime=0;


    /**
     * Each field holds the latest callback JS passed in. Every entry point overwrites it, so
     * results from any earlier call go to the newest callback.
     */
    private static UniJSCallback dlnaListener;
    private static UniJSCallback PlayerListener;
    private static UniJSCallback ePayListener;

    /**
     * Values from the last initialPlayer. playDlna also writes url, so the player and DLNA share
     * it.
     */
    private static String Rect;
    private static String url;
    private static String title;
    private static String SN;
    /**
     * Window rectangle in pixels, after conversion from the dp values JS sends. x and y are
     * offsets from the top-left because mParams uses LEFT|TOP gravity.
     */
    private static int x, y, w, h;//确定播放窗口的大小
    private static int iDlnaid;
    private static String sDlnaName;

    /**
     * Set by initialPlayer only while it is -1, and reset by freePlayer. Every show, hide, audio
     * and free call switches on it, so a value of -1 makes them do nothing.
     */
    private static int pType = -1;//-1 无播放器，0 RTSP，1 华迈，2 RTMP

    /**
     * At most one view of each kind exists across all module instances. Each is null when no view
     * of that kind exists, and the init methods test for that.
     */
    private static RSTPPlayView rstp_playView;
    private static HuamaiPlayView hm_playView;
    private static RTMPPlayView rtmp_playView;

    /**
     * Filled by getContentView and setLandScreen or setPortScreen; not read anywhere else in this
     * class.
     */
    private ViewGroup content;
    private LinearLayout.LayoutParams lparam;

    public RTSPPlayer() {
        Log.e(TAG, "RTSPPlayer(): ....");
    }

    /**
     * True only when the system auto-rotate setting reads exactly 1. A missing setting leaves
     * gravity at 0, so the method returns false.
     */
    public static boolean isScreenAutoRotate(Context context) {
        int gravity = 0;
        try {
            gravity = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        if (gravity == 1) {
            return true;
        }
        return false;
    }

    WindowManager wManager;
    WindowManager.LayoutParams mParams;

    //设置布局参数
    private void setWindowManagerLayoutParams() {
        // Rebuilt on every getContentView call from the current x, y, w and h, so a window add
        // after initialPlayer uses the latest rectangle.
        mParams = new WindowManager.LayoutParams();
        // NOT_TOUCH_MODAL passes touches outside the panel to the page beneath it, and
        // NOT_FOCUSABLE keeps key focus on the page. SHOW_WHEN_LOCKED keeps the panel visible over
        // the lock screen.
        mParams.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        // A panel window needs the token of the window it belongs to, here the activity's decor
        // view. That view must already be attached or the token is null.
        mParams.token = ((Activity) mUniSDKInstance.getContext()).getWindow().getDecorView().getWindowToken();
        mParams.width = w;
        mParams.height = h;
        mParams.x = x;
        mParams.y = y;
        // With this gravity x and y count from the top-left corner. For example, x=30, y=120 puts
        // the player 30 px from the left and 120 px from the top.
        mParams.gravity = Gravity.LEFT | Gravity.TOP;
    }

    //获取ListComponent，递归
    public WXListComponent getListComponent(WXComponent component) {
        // Depth-first search that returns the first list component in child order. It returns null
        // when the tree holds none.
        if (component instanceof WXListComponent)
            return (WXListComponent) component;
        if (component instanceof WXVContainer) {
            if (((WXVContainer) component).getChildCount() > 0) {
                for (int i = 0; i < ((WXVContainer) component).getChildCount(); ++i) {
                    WXListComponent listComponent = getListComponent(((WXVContainer) component).getChild(i));
                    if (listComponent != null)
                        return listComponent;
                }
            }
        }
        return null;
    }

    //获取id为listParent的组件中的WXRecyclerView
    WXRecyclerView getWXRecyclerView() {
        // Looks up the component with ref "listParent" in this page instance. It returns the inner
        // recycler view of the first list below it, or null when the component, a list or its host
        // view is missing.
        WXComponent component = WXSDKManager.getInstance().getWXRenderManager().getWXComponentById(mWXSDKInstance.getInstanceId(), "listParent");
        if (component != null) {
            WXListComponent listComponent = getListComponent(component);
            if (listComponent != null && listComponent.getHostView() != null) {
                Log.e("RTSPPlayer", "getWXRecyclerView: ture");
                return listComponent.getHostView().getInnerView();
            }
        }
        Log.e("RTSPPlayer", "getWXRecyclerView: null");
        return null;
    }

    //获取content根级窗口View
    private void getContentView() {
        // Called at the start of every player entry point so wManager and mParams reflect the
        // current context and rectangle before any window add or remove.
        wManager = (WindowManager) mUniSDKInstance.getContext().getSystemService(Context.WINDOW_SERVICE);
        setWindowManagerLayoutParams();
        // Expects the content view's first child, and that child's first child, to both be
        // FrameLayouts. Any other layout shape makes this cast fail.
        content = (FrameLayout) ((FrameLayout) ((FrameLayout) ((Activity) mWXSDKInstance.getContext()).getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        getWXRecyclerView();
    }

    private void setLandScreen() {
        // Full-screen parameters for landscape: both layouts fill the screen at offset 0,0.
        lparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lparam.leftMargin = 0;
        lparam.topMargin = 0;
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.x = 0;
        mParams.y = 0;
    }

    private void setPortScreen() {
        // Portrait layout uses the JS rectangle as given. Here a width of 0 stays 0 for lparam,
        // unlike mParams below.
        lparam = new LinearLayout.LayoutParams(w, h);
        lparam.leftMargin = x;
        lparam.topMargin = y;
        // A width of 0 from JS means full width, as for the view's own layout params.
        mParams.width = w == 0 ? WindowManager.LayoutParams.MATCH_PARENT : w;
        mParams.height = h;
        mParams.x = x;
        mParams.y = y;
    }

    private void addPlayView(View v) {
        // WindowManager rejects adding a view that is already added, so the screen-change handlers
        // remove the view before adding it again.
        wManager.addView(v, mParams);
    }

    private void removePlayView(View v) {
        wManager.removeView(v);
    }

    /**
     * Forwards RTSP view results to JS. The Huamai and RTMP listeners below follow the same
     * pattern and differ only in which view RESULT_BACK removes.
     */
    RSTPPlayView.OnReslutListener mPlayerListener = new RSTPPlayView.OnReslutListener() {
        @Override
        public void onReslut(int code, String s) {
            if (PlayerListener != null) {
                // RESULT_BACK takes the view out of the window and clears its reference before JS
                // hears of it, so a following initialPlayer can build a new one. This happens only
                // while a JS callback is registered.
                if (code == RSTPPlayView.RESULT_BACK) {
                    removePlayView(rstp_playView);
                    rstp_playView = null;
                }
                PlayerListener.invokeAndKeepAlive(getjson(code, s));
                Log.e(TAG, "onReslut: RTSP " + code + s);
            } else {
                Log.e(TAG, "RTSP PlayerListener is NULL" + code + s);
            }

        }
    };

    /**
     * Registered with the static HuamaiPlayView listener by hm_init, hm_show, hm_hide and hm_free.
     */
    HuamaiPlayView.OnReslutListener mHMPlayerListener = new HuamaiPlayView.OnReslutListener() {
        @Override
        public void onReslut(int code, String s) {
            if (PlayerListener != null) {
                if (code == HuamaiPlayView.RESULT_BACK) {
                    removePlayView(hm_playView);
                    hm_playView = null;
                }
                PlayerListener.invokeAndKeepAlive(getjson(code, s));
                Log.e(TAG, "onReslut: HM " + code + s);
            } else {
                Log.e(TAG, "HM PlayerListener is NULL" + code + s);
            }
        }
    };

    /**
     * Registered with the static RTMPPlayView listener by each rtmp_ method before it acts on the
     * view.
     */
    RTMPPlayView.OnReslutListener mRTMPplayerListener = new RTMPPlayView.OnReslutListener() {
        @Override
        public void onReslut(int code, String s) {
            if (PlayerListener != null) {
                if (code == RTMPPlayView.RESULT_BACK) {
                    removePlayView(rtmp_playView);
                    rtmp_playView = null;
                }
                PlayerListener.invokeAndKeepAlive(getjson(code, s));
                Log.e(TAG, "onReslut: RTMP " + code + s);
            } else {
                Log.e(TAG, "RTMP PlayerListener is NULL" + code + s);
            }
        }
    };

    /**
     * Public and static, so it can be invoked without a module instance. It reports TokenID, STT
     * and Msg as one JSON string, and a result is dropped when no ePay callback is registered.
     */
    public static EPayABCActivity.OnReslutListener mEPayReslutListener = new EPayABCActivity.OnReslutListener() {
        @Override
        public void onReslut(String tokenid, String Code, String Result) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("TokenID", tokenid);
            jsonObject.put("STT", Code);
            jsonObject.put("Msg", Result);

            if (ePayListener != null) {
                ePayListener.invokeAndKeepAlive(jsonObject.toJSONString());
            }
        }
    };

    /**
     * Builds the JSON string every JS callback receives. A non-null message with code 2099 is
     * reported as code 2000. For example, (2099, "ok") gives {"code":2000,"msg":"ok"}, while
     * (2099, null) keeps 2099.
     */
    protected String getjson(int iType, String msg) {
        JSONObject jsonObject = new JSONObject();
        // With a null message, fastjson leaves the msg key out of the output, so JS sees only the
        // code.
        if (msg == null) {
            jsonObject.put("code", iType);
            jsonObject.put("msg", msg);
        } else if (iType == 2099) {
            jsonObject.put("code", 2000);
            jsonObject.put("msg", msg);
        } else {
            jsonObject.put("code", iType);
            jsonObject.put("msg", msg);
        }
        Log.e(TAG, "getjson: " + jsonObject.toJSONString());
        return jsonObject.toJSONString();
    }

    private void rtsp_init() {
        // Runs on the UI thread because it creates and attaches views. Called from initialPlayer,
        // which is already on the UI thread, so runOnUiThread runs it at once.
        Log.e(TAG, "rtsp_init: ...");
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            ((Activity) mUniSDKInstance.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // A view that still exists means a player was never freed. The call is refused
                    // and pType goes back to -1, while the existing view stays in the window.
                    if (rstp_playView != null) {
                        mPlayerListener.onReslut(RSTPPlayView.RESULT_NOINIT, null);
                        pType = -1;
                        return;
                    }

                    Log.e(TAG, "run: rtsp_init");
                    // The listener is registered before the view is constructed, so results
                    // produced during construction reach it.
                    RSTPPlayView.setmOnReslutListener(mPlayerListener);//只能给static有效
                    rstp_playView = new RSTPPlayView(mUniSDKInstance.getContext(), (Activity)
                            mUniSDKInstance.getContext());
                    Log.e(TAG, "run: rtsp_init 1");

                    // A JS width of 0 becomes MATCH_PARENT, so the player spans the full width at
                    // height h.
                    rstp_playView.setLayoutParams(new LinearLayout.LayoutParams(w != 0 ? w :
                            ViewGroup.LayoutParams.MATCH_PARENT, h));
                    // setPortScreen must run before addPlayView because the add uses mParams as it
                    // stands.
                    setPortScreen();
                    addPlayView(rstp_playView);
                    Log.e(TAG, "run: rtsp_init 2");

                    rstp_playView.setRect(x, y, w, h);

                    Log.e(TAG, "rtsp Url: " + url);

                    if (mFastIP!=null){
                        Log.e(TAG, "setAlternativeIP: fast: " + mFastIP +"  "+ mFastIPtime+ " ms");
                        // The host part is replaced; any user info, port and path stay.
                        String fastip = url.replaceFirst("^(\\w+://([^/@]*@)?)[^:/]*", "$1" + mFastIP);

                        Log.e(TAG, "rstp_playView.setmUrl: " + fastip );
                        rstp_playView.setmUrl(fastip);
                    }else{
                        rstp_playView.setmUrl(url);
                    }

                    rstp_playView.setmType(0);
                    rstp_playView.setSendOption(1);
                    rstp_playView.setmTitle(title);
                    // Each switch clears or sets the activity's full-screen flag, then detaches
                    // the view and re-adds it with fresh portrait or landscape parameters.
                    rstp_playView.setmConverToScreenListener(new RSTPPlayView.ConverToScreenListener() {
                        @Override
                        public void convertToPortScreen() {
                            ((Activity) mUniSDKInstance.getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            removePlayView(rstp_playView);
                            rstp_playView.setLayoutParams(new LinearLayout.LayoutParams(w == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : w, h));
                            setPortScreen();
                            addPlayView(rstp_playView);
                        }

                        @Override
                        public void convertToLandScreen() {
                            ((Activity) mUniSDKInstance.getContext()).getWindow().setFlags(
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            removePlayView(rstp_playView);
                            rstp_playView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            setLandScreen();
                            addPlayView(rstp_playView);
                        }
                    });
                    // init runs last, after every setter and the window add, so it starts with the
                    // URL, title and rectangle already in place.
                    rstp_playView.init();
                }
            });
        }
    }

    private void hm_init() {
        Log.e(TAG, "hm_init: ");
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            ((Activity) mUniSDKInstance.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The Huamai view is built and preloaded in onCreate, and built again here only
                    // after a 1009 dropped it. Init goes ahead only when isloaded is 1. When it is
                    // 0, this preloads again but still reports 1010 and resets pType, so JS must
                    // call initialPlayer again.
                    if (hm_playView == null) {
                        hm_playView = new HuamaiPlayView(mUniSDKInstance.getContext().getApplicationContext());
                    }
                    if (HuamaiPlayView.isloaded != 1) {
                        if (HuamaiPlayView.isloaded == 0) {
                            hm_playView.perInit();
                        }
                        mPlayerListener.onReslut(RSTPPlayView.RESULT_NOINIT, null);
                        pType = -1;
                        return;
                    }

                    // Reached only when preload has finished. The view then gets the same portrait
                    // placement as the other two kinds.
                    hm_playView.setLayoutParams(new LinearLayout.LayoutParams(w != 0 ? w :
                            ViewGroup.LayoutParams.MATCH_PARENT, h));
                    setPortScreen();
                    addPlayView(hm_playView);

                    hm_playView.setRect(x, y, w, h);
                    hm_playView.setSN(SN);
                    hm_playView.setmTitle(title);
                    // Unlike the other kinds, the listener is registered after the view is in the
                    // window, since the view itself was built earlier.
                    HuamaiPlayView.setmOnReslutListener(mHMPlayerListener);
                    hm_playView.setmConverToScreenListener(new HuamaiPlayView.ConverToScreenListener() {
                        @Override
                        public void convertToPortScreen() {
                            ((Activity) mUniSDKInstance.getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            removePlayView(hm_playView);
                            hm_playView.setLayoutParams(new LinearLayout.LayoutParams(w == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : w, h));
                            setPortScreen();
                            addPlayView(hm_playView);
                        }

                        @Override
                        public void convertToLandScreen() {
                            ((Activity) mUniSDKInstance.getContext()).getWindow().setFlags(
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            removePlayView(hm_playView);
                            hm_playView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                            setLandScreen();
                            addPlayView(hm_playView);
                        }
                    });
                    // This view was created with the application context, so the activity is
                    // passed here instead.
                    hm_playView.init((Activity) mUniSDKInstance.getContext());
                }
            });
        }
    }

    /**
     * Same steps as rtsp_init, except that the URL is passed as is, with no fast-host
     * substitution.
     */
    private void rtmp_init() {
        Log.e(TAG, "rtmp_init: ");
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            ((Activity) mUniSDKInstance.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (rtmp_playView != null) {
                        mRTMPplayerListener.onReslut(RTMPPlayView.RESULT_NOINIT, null);
                        pType = -1;
                        return;
                    }

                    RTMPPlayView.setmOnReslutListener(mRTMPplayerListener);
                    rtmp_playView = new RTMPPlayView(mUniSDKInstance.getContext(), (Activity)
                            mUniSDKInstance.getContext());
                    rtmp_playView.setLayoutParams(new LinearLayout.LayoutParams(w != 0 ? w :
                            ViewGroup.LayoutParams.MATCH_PARENT, h));
                    setPortScreen();
                    addPlayView(rtmp_playView);

                    rtmp_playView.setRect(x, y, w, h);
                    Log.e(TAG, "rtsp Url: " + url);
                    rtmp_playView.setmUrl(url);
                    rtmp_playView.setmType(0);
                    rtmp_playView.setSendOption(1);
                    rtmp_playView.setmTitle(title);
                    rtmp_playView.setmConverToScreenListener(new RTMPPlayView.ConverToScreenListener() {
                        @Override
                        public void convertToPortScreen() {
                            ((Activity) mUniSDKInstance.getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            removePlayView(rtmp_playView);
                            rtmp_playView.setLayoutParams(new LinearLayout.LayoutParams(w == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : w, h));
                            setPortScreen();
                            addPlayView(rtmp_playView);
                        }

                        @Override
                        public void convertToLandScreen() {
                            ((Activity) mUniSDKInstance.getContext()).getWindow().setFlags(
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            removePlayView(rtmp_playView);
                            rtmp_playView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                            setLandScreen();
                            addPlayView(rtmp_playView);
                        }
                    });
                    rtmp_playView.init();
                }
            });
        }
    }

    /**
     * Parses the request, picks a player kind and starts it. With a player already chosen it only
     * reports RESULT_NOINIT. Missing keys throw JSONException, which is caught and printed, and JS
     * gets no callback.
     */
    @UniJSMethod(uiThread = true)
    public void initialPlayer(JSONObject Msg, UniJSCallback callback) {
        Log.e(TAG, "initialPlayer: " + Msg.toJSONString());
        // Set first so every report from this call, including refusals, goes to this callback.
        PlayerListener = callback;

        // Saves the current system brightness so hide and free can pass it back to
        // setWindowBrightness.
        mBrightness = getScreenBrightness();
        // Must run before the init methods, because they use wManager and mParams.
        getContentView();
        try {
            // The fastjson map is copied into an org.json object so the typed getters can be used.
            // RECT, URL, Title and SN must all be present.
            org.json.JSONObject json = new org.json.JSONObject(Msg);
            Rect = json.getString("RECT");
            url = json.getString("URL");
            title = json.getString("Title");
            SN = json.getString("SN");

            // RECT arrives as a nested JSON string and is parsed again for x, y, w and h.
            org.json.JSONObject jsonRECT = new org.json.JSONObject(Rect);
            // JS gives dp; DensityUtil.dip2px converts each value for the current screen density.
            x = DensityUtil.dip2px(mUniSDKInstance.getContext(), jsonRECT.getInt("x"));
            y = DensityUtil.dip2px(mUniSDKInstance.getContext(), jsonRECT.getInt("y"));
            w = DensityUtil.dip2px(mUniSDKInstance.getContext(), jsonRECT.getInt("w"));
            h = DensityUtil.dip2px(mUniSDKInstance.getContext(), jsonRECT.getInt("h"));
            Log.e(TAG, "initialPlayer: " + x + ", " + y + ", " + w + ", " + h);
            Log.e(TAG, "initialPlayer: " + url + "\n" + title + "\n" + SN);

            // Only one player at a time: a second initialPlayer before freePlayer is refused.
            if (pType == -1) {
                // JS sends the literal text "null" for an absent field, so that text is compared
                // rather than a null reference.
                if (!url.equals("null")) {
                    pType = 0;//RTSP player
                    String source = "rtmp";//rtmp player
                    if (source.equals(url.substring(0, 4))) {
                        pType = 2;
                    }
                } else if (!SN.equals("null")) {
                    // Without a URL, a serial number selects the Huamai player. If both are
                    // "null", pType stays -1 and JS gets no callback.
                    pType = 1;
                }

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
                    default:
                        break;
                }
            } else {
                // Reported through the shared RTSP listener whatever kind is active; it only
                // forwards the code.
                mPlayerListener.onReslut(RSTPPlayView.RESULT_NOINIT, null);
            }
        } catch (JSONException e) {
            // A parse failure leaves pType unchanged, though Rect, url, title or SN may already
            // hold new values.
            e.printStackTrace();
        }
    }

    /**
     * Keeps the screen on while the player shows, even when the view is missing and the call only
     * reports RESULT_NOINIT.
     */
    private void rtsp_show() {
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            ((Activity) mUniSDKInstance.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Activity) mUniSDKInstance.getContext()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    // setWindowBrightness has an empty body, so this call and the restoring calls
                    // change nothing on screen.
                    setWindowBrightness(200);

                    // The view must exist and the class-wide isStarted flag must be set; otherwise
                    // JS gets RESULT_NOINIT.
                    if (rstp_playView == null || !RSTPPlayView.isStarted) {
                        mPlayerListener.onReslut(RSTPPlayView.RESULT_NOINIT, null);
                        return;
                    }

                    // Registered again so results from showView go to the listener that forwards
                    // to the latest callback.
                    RSTPPlayView.setmOnReslutListener(mPlayerListener);
                    rstp_playView.showView();
                }
            });
        }
    }

    /**
     * Same steps as rtsp_show for the Huamai view.
     */
    private void hm_show() {
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            ((Activity) mUniSDKInstance.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Activity) mUniSDKInstance.getContext()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    setWindowBrightness(200);

                    if (hm_playView == null || !HuamaiPlayView.isStarted) {
                        mPlayerListener.onReslut(RSTPPlayView.RESULT_NOINIT, null);
                        return;
                    }
                    HuamaiPlayView.setmOnReslutListener(mHMPlayerListener);
                    hm_playView.showView();
                }
            });
        }
    }

    /**
     * Same steps as rtsp_show for the RTMP view.
     */
    private void rtmp_show() {
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            ((Activity) mUniSDKInstance.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Activity) mUniSDKInstance.getContext()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    setWindowBrightness(200);

                    if (rtmp_playView == null || !RTMPPlayView.isStarted) {
                        mRTMPplayerListener.onReslut(RTMPPlayView.RESULT_NOINIT, null);
                        return;
                    }
                    RTMPPlayView.setmOnReslutListener(mRTMPplayerListener);
                    rtmp_playView.showView();
                }
            });
        }
    }

    /**
     * Dispatches on pType to the matching show method. With no player chosen it does nothing and
     * the callback is never invoked.
     */
    @UniJSMethod(uiThread = true)
    public void showPlayer(UniJSCallback callback) {
        Log.e(TAG, "showPlayer: ");
        PlayerListener = callback;
        getContentView();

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
            default:
                break;
        }
    }

    /**
     * Written by initialPlayer and read by the hide and free methods.
     */
    private static int mBrightness;

    /**
     * Undoes the screen-on and full-screen window flags first, so they are cleared even when the
     * view is missing.
     */
    private void rtsp_hide() {
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            ((Activity) mUniSDKInstance.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Activity) mUniSDKInstance.getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    setWindowBrightness(mBrightness);
                    ((Activity) mUniSDKInstance.getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                    // Same guard as in show: both the view and the started flag are needed before
                    // hideView.
                    if (rstp_playView == null || !RSTPPlayView.isStarted) {
                        mPlayerListener.onReslut(RSTPPlayView.RESULT_NOINIT, null);
                        return;
                    }
                    RSTPPlayView.setmOnReslutListener(mPlayerListener);
                    rstp_playView.hideView();
                }
            });
        }
    }

    /**
     * Same steps as rtsp_hide for the Huamai view.
     */
    private void hm_hide() {
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            ((Activity) mUniSDKInstance.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Activity) mUniSDKInstance.getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    setWindowBrightness(mBrightness);
                    ((Activity) mUniSDKInstance.getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                    if (hm_playView == null || !HuamaiPlayView.isStarted) {
                        mPlayerListener.onReslut(RSTPPlayView.RESULT_NOINIT, null);
                        return;
                    }
                    HuamaiPlayView.setmOnReslutListener(mHMPlayerListener);
                    hm_playView.hideView();
                }
            });
        }
    }

    /**
     * Same steps as rtsp_hide for the RTMP view.
     */
    private void rtmp_hide() {
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            ((Activity) mUniSDKInstance.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Activity) mUniSDKInstance.getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    setWindowBrightness(mBrightness);
                    ((Activity) mUniSDKInstance.getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                    if (rtmp_playView == null || !RTMPPlayView.isStarted) {
                        mRTMPplayerListener.onReslut(RTMPPlayView.RESULT_NOINIT, null);
                        return;
                    }
                    RTMPPlayView.setmOnReslutListener(mRTMPplayerListener);
                    rtmp_playView.hideView();
                }
            });
        }
    }

    /**
     * Hides without freeing: the view stays in the window and pType is unchanged, so showPlayer
     * can bring it back.
     */
    @UniJSMethod(uiThread = true)
    public void hidePlayer(UniJSCallback callback) {
        Log.e(TAG, "hidePlayer: ");
        PlayerListener = callback;
        getContentView();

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
            default:
                break;
        }
    }

    /**
     * Leaves full screen, takes the view out of the window, lets the view release itself, then
     * drops the reference so rtsp_init can build a new one.
     */
    private void rtsp_free() {
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            ((Activity) mUniSDKInstance.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Activity) mUniSDKInstance.getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setWindowBrightness(mBrightness);

                    if (rstp_playView == null) {
                        mPlayerListener.onReslut(RSTPPlayView.RESULT_NOINIT, null);
                        return;
                    }
                    // Removal from the window comes before removeView, and the listener is
                    // registered in between so results from the release reach JS.
                    removePlayView(rstp_playView);
                    RSTPPlayView.setmOnReslutListener(mPlayerListener);
                    rstp_playView.removeView();
                    rstp_playView = null;
                }
            });
        }
    }

    /**
     * hm_playView is kept after release, so the next hm_init reuses this view instead of building
     * one.
     */
    private void hm_free() {
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            ((Activity) mUniSDKInstance.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Activity) mUniSDKInstance.getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setWindowBrightness(mBrightness);

                    if (hm_playView == null) {
                        mPlayerListener.onReslut(RSTPPlayView.RESULT_NOINIT, null);
                        return;
                    }
                    removePlayView(hm_playView);
                    HuamaiPlayView.setmOnReslutListener(mHMPlayerListener);
                    hm_playView.removeView();
                }
            });
        }
    }

    /**
     * Same steps as rtsp_free for the RTMP view.
     */
    private void rtmp_free() {
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            ((Activity) mUniSDKInstance.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Activity) mUniSDKInstance.getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setWindowBrightness(mBrightness);

                    if (rtmp_playView == null) {
                        mRTMPplayerListener.onReslut(RTMPPlayView.RESULT_NOINIT, null);
                        return;
                    }
                    removePlayView(rtmp_playView);
                    RTMPPlayView.setmOnReslutListener(mRTMPplayerListener);
                    rtmp_playView.removeView();
                    rtmp_playView = null;
                }
            });
        }
    }

    /**
     * freePlayer is on the UI thread, so the free method runs within the switch, and pType is
     * reset to -1 after it. A later initialPlayer can then choose any kind.
     */
    @UniJSMethod(uiThread = true)
    public void freePlayer(UniJSCallback callback) {
        Log.e(TAG, "freePlayer: ");
        PlayerListener = callback;
        getContentView();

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
            default:
                break;
        }
        pType = -1;
    }

    /**
     * Each branch reports within this call, with no trip to the UI thread.
     */
    @UniJSMethod(uiThread = true)
    public void audioEnable(UniJSCallback callback) {
        Log.e(TAG, "audioEnable: ");
        PlayerListener = callback;
        getContentView();

        // Only RTSP and RTMP have an audio toggle, and each reports 1000 after toggling, or 1010
        // while its view is not there. Huamai, or no player at all, gets no callback.
        switch (pType) {
            case 0:
                if (rstp_playView == null) {
                    mPlayerListener.onReslut(RSTPPlayView.RESULT_NOINIT, null);
                    break;
                }
                rstp_playView.setAudioEnable(true);
                // 1000 is sent after the toggle and passes through getjson unchanged.
                mPlayerListener.onReslut(1000, null);
                break;
            case 2:
                if (rtmp_playView == null) {
                    mRTMPplayerListener.onReslut(RTMPPlayView.RESULT_NOINIT, null);
                    break;
                }
                rtmp_playView.setAudioEnable(true);
                mRTMPplayerListener.onReslut(1000, null);
                break;
            default:
                break;
        }
    }

    /**
     * Mirror of audioEnable that turns audio off, with the same codes and the same Huamai
     * exclusion.
     */
    @UniJSMethod(uiThread = true)
    public void audioDisable(UniJSCallback callback) {
        Log.e(TAG, "audioEnable: ");
        PlayerListener = callback;
        getContentView();

        switch (pType) {
            case 0:
                if (rstp_playView == null) {
                    mPlayerListener.onReslut(RSTPPlayView.RESULT_NOINIT, null);
                    break;
                }
                rstp_playView.setAudioEnable(false);
                mPlayerListener.onReslut(1000, null);
                break;
            case 2:
                if (rtmp_playView == null) {
                    mRTMPplayerListener.onReslut(RTMPPlayView.RESULT_NOINIT, null);
                    break;
                }
                rtmp_playView.setAudioEnable(false);
                mRTMPplayerListener.onReslut(1000, null);
                break;
            default:
                break;
        }
    }

    //socket
    public static boolean isHostConnectable(String host, int port) {
        // Connect is called without a timeout argument, so it blocks for as long as the system's
        // own connect attempt takes. It must run off the UI thread.
        Socket socket = new Socket();
        try {
            // Any IOException, including refusal or an unreachable host, makes the method return
            // false.
            socket.connect(new InetSocketAddress(host, port));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                // The socket is closed on both paths; a close failure is only printed and does not
                // change the result.
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Connects to each listed host in turn and keeps the one whose connect took least time.
     * Example: A 40 ms, B 25 ms, C failing gives mFastIP=B, mFastIPtime=25. Equal times keep the
     * earlier host because the comparison is strict.
     */
    private void socketFastIP(org.json.JSONObject json){
        try{
            JSONArray jsonArrayIP = json.getJSONArray("IPList");

            // Cleared first, so a run in which every host fails leaves no host from an earlier
            // run.
            mFastIP=null;
            mFastIPtime=0;

            //逐个测试连接耗时
            for(int i=0; i<jsonArrayIP.length(); i++){
                String IP = jsonArrayIP.getString(i);
                Log.e(TAG, "socketFastIP: ip "+ IP);

                long start= System.currentTimeMillis();
                // Each host is tested on port 1554 only.
                if (isHostConnectable(IP, 1554)){
                    long tmp = System.currentTimeMillis() - start;
                    Log.e(TAG, "socketFastIP: " +IP +"  "+tmp+ " ms");
                    if (mFastIP == null){
                        mFastIP=IP;
                        mFastIPtime=tmp;
                    }else if(mFastIPtime> tmp){
                        mFastIP=IP;
                        mFastIPtime=tmp;
                        Log.e(TAG, "findFastIP: fast: " +mFastIP +"  "+mFastIPtime  +" ms");
                    }
                }else{
                    Log.e(TAG, "socketFastIP: ip "+ IP +"  failed");
                }

            }

            // Reports 0 when some host answered and 1020 when none did. A malformed IPList also
            // gives 1020.
            if (mFastIP==null) {
                mPlayerListener.onReslut(1020, null);
            }else{
                mPlayerListener.onReslut(0, null);
            }
        }catch (JSONException JSONe){
            JSONe.printStackTrace();
            mPlayerListener.onReslut(1020, null);
        }
    }

    /**
     * Same selection as socketFastIP, but ranks hosts by ping time from PingNet instead of connect
     * time. A null ping time counts as a failure.
     */
    private void findFastIP(org.json.JSONObject json){
        try{
            JSONArray jsonArrayIP = json.getJSONArray("IPList");

            mFastIP=null;
            mFastIPtime=0;

            //ping
            for(int i=0; i<jsonArrayIP.length(); i++){
                String IP = jsonArrayIP.getString(i);
                Log.e(TAG, "findFastIP: ip "+ IP);
                StringBuffer message = new StringBuffer();
                // The message buffer is handed to PingNetEntity; only the returned ping time is
                // used here.
                BigDecimal pingTime = PingNet.ping(new PingNetEntity(IP, 3, 5, message)).getPingTime();
                if (pingTime != null) {
                    Log.e(TAG, "findFastIP: "+ IP +"  "+ pingTime.stripTrailingZeros().toPlainString() + " ms");
                    if (mFastIP == null){
                        mFastIP=IP;
                        // toBigInteger drops the fraction, so 12.7 ms is stored as 12. Two hosts
                        // that differ by less than 1 ms therefore tie, and the first one is kept.
                        mFastIPtime=pingTime.toBigInteger().longValue();
                    }else if(mFastIPtime> pingTime.toBigInteger().longValue()){
                        mFastIP=IP;
                        mFastIPtime=pingTime.toBigInteger().longValue();
                        Log.e(TAG, "findFastIP: fast: " +mFastIP +"  "+mFastIPtime  +" ms");
                    }
                }else{
                    Log.e(TAG, "findFastIP: ip "+ IP +"  ping failed");
                }
            }

            if (mFastIP==null) {
                mPlayerListener.onReslut(1020, null);
            }else{
                mPlayerListener.onReslut(0, null);
            }
        }catch (JSONException JSONe){
            JSONe.printStackTrace();
            mPlayerListener.onReslut(1020, null);
        }
    }

    /**
     * Returns at once and tests the hosts on a new thread. The result arrives later as 0 or 1020
     * on the callback, and the chosen host is used by the next rtsp_init.
     */
    @UniJSMethod(uiThread = true)
    public void setAlternativeIP(JSONObject iplist, UniJSCallback callback) {
        Log.e(TAG, "setAlternativeIP: ");
        PlayerListener = callback;
        //获取IPList
        final org.json.JSONObject json = new org.json.JSONObject(iplist);

        // A new thread is started per call, so overlapping calls write the same static fields.
        new Thread(new Runnable() {
            @Override
            public void run() {
                socketFastIP(json);
            }
        }).start();
    }

    // 不调整窗口亮度
    private void setWindowBrightness(int brightness) {
    }

    /**
     * Falls back to 125 when the system brightness setting cannot be read.
     */
    private int getScreenBrightness() {
        return Settings.System.getInt(mUniSDKInstance.getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 125);
    }

    /**
     * Sets up the DLNA controller and routes its results through mDlnaListener to this callback.
     */
    @UniJSMethod(uiThread = true)
    public void initDlna(UniJSCallback callback) {
        Log.e(TAG, "initDlna: ");
        dlnaListener = callback;

        // VApplication is initialised before the DlnaCtrl singleton, which follows it.
        VApplication.init(mUniSDKInstance.getContext());
        DlnaCtrl.getInstance().setmOnReslutListener(mDlnaListener);
        DlnaCtrl.getInstance().init(mUniSDKInstance.getContext());
    }

    /**
     * Every DLNA entry point registers mDlnaListener again before acting, so results reach the
     * latest callback.
     */
    @UniJSMethod(uiThread = true)
    public void getDlnaList(UniJSCallback res) {
        Log.e(TAG, "getDlnaList: ");
        dlnaListener = res;

        DlnaCtrl.getInstance().setmOnReslutListener(mDlnaListener);
        DlnaCtrl.getInstance().getlist();
    }

    /**
     * Selects a device by the id JS read from an earlier device list; the name is only logged.
     */
    @UniJSMethod(uiThread = true)
    public void selectDlna(JSONObject id, UniJSCallback res) {
        Log.e(TAG, "selectDlna: ");
        dlnaListener = res;

        // Without a valid id, select answers 2001 rather than taking the previous call's id.
        iDlnaid = -1;
        try {
            org.json.JSONObject json = new org.json.JSONObject(id);

            iDlnaid = json.getInt("id");
            sDlnaName = json.getString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "selectDlna : " + iDlnaid + "  " + sDlnaName);

        DlnaCtrl.getInstance().setmOnReslutListener(mDlnaListener);
        DlnaCtrl.getInstance().select(iDlnaid);
    }

    /**
     * Sends a URL to the selected device. If the URL key is missing, the previous static url is
     * played.
     */
    @UniJSMethod(uiThread = true)
    public void playDlna(JSONObject url, UniJSCallback res) {
        Log.e(TAG, "playDlna: ");
        dlnaListener = res;
        DlnaCtrl.getInstance().setmOnReslutListener(mDlnaListener);

        try {
            org.json.JSONObject json = new org.json.JSONObject(url);
            // Overwrites the shared url that the players use; the next initialPlayer sets it
            // again.
            RTSPPlayer.url = json.getString("URL");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "playDlna url: " + RTSPPlayer.url);

        DlnaCtrl.getInstance().play(RTSPPlayer.url);
    }

    /**
     * Ends DLNA playback through the singleton controller; the result arrives on this callback.
     */
    @UniJSMethod(uiThread = true)
    public void exitDlna(UniJSCallback res) {
        Log.e(TAG, "exitDlna: ");
        dlnaListener = res;

        DlnaCtrl.getInstance().setmOnReslutListener(mDlnaListener);
        DlnaCtrl.getInstance().exit();
    }

    /**
     * Releases the controller on the UI thread; with no activity context nothing happens and no
     * callback is made.
     */
    @UniJSMethod(uiThread = true)
    public void freeDlna(UniJSCallback res) {
        Log.e(TAG, "freeDlna: ");
        dlnaListener = res;

        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            ((Activity) mUniSDKInstance.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DlnaCtrl.getInstance().setmOnReslutListener(mDlnaListener);
                    DlnaCtrl.getInstance().free();
                }
            });
        }
    }

    /**
     * Results pass through getjson, so a 2099 with a message reaches JS as 2000.
     */
    DlnaCtrl.OnReslutListener mDlnaListener = new DlnaCtrl.OnReslutListener() {
        @Override
        public void onReslut(int code, String s) {
            if (dlnaListener != null) {
                dlnaListener.invokeAndKeepAlive(getjson(code, s));
            }
        }
    };

    /**
     * Opens the payment activity for a token. Results come back later through mEPayReslutListener
     * to this callback.
     */
    @UniJSMethod(uiThread = true)
    public void ePayABC(JSONObject tokenID, UniJSCallback callback) {
        Log.e(TAG, "ePayABC: ");
        ePayListener = callback;

        //Token ID
        String sTokenID = "";
        try {
            org.json.JSONObject tmp = new org.json.JSONObject(tokenID);

            // A missing key leaves sTokenID empty, which the check below reports as E0002.
            sTokenID = tmp.getString("TokenID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "sTokenID: " + sTokenID);

        // An empty token is reported through the listener, and no activity is started.
        if (sTokenID.isEmpty()){
            mEPayReslutListener.onReslut(sTokenID,"E0002","Token ID为空");
            return;
        }

        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            // NEW_TASK is set and the token is passed as the TokenID extra.
            Intent intent=new Intent(mUniSDKInstance.getContext(), EPayABCActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("TokenID",sTokenID);
            ((Activity) mUniSDKInstance.getContext()).startActivity(intent);
        }else{
            // Without an activity context the payment cannot open, and E0101 is reported instead.
            mEPayReslutListener.onReslut(sTokenID,"E0101","上下文异常");
        }
    }


    /**
     * Nothing is set up in sub-processes.
     */
    @Override
    public void onSubProcessCreate(Application application) {

    }

    /**
     * Runs once at application start, before any page calls initialPlayer.
     */
    @Override
    public void onCreate(Application application) {
        Log.e(TAG, "RTSPPlayer onCreate: ....");
        // Must run before the Huamai view below is built, since both belong to the same player
        // kind.
        MainApp.getJni().init();

        // Preloads a Huamai view so hm_init usually finds one ready and skips the retry path.
        hm_playView = new HuamaiPlayView(application.getApplicationContext());
        hm_playView.perInit();
        Log.e(TAG, "RTSPPlayer onCreate end!");
    }

    @Override
    public void destroy() {
        // The page goes: its player leaves the window. The native layer set up in the app-level
        // onCreate serves every page, so it stays up.
        if (pType != -1) {
            // Passing null clears PlayerListener, so results from the free are only logged.
            freePlayer(null);
        }
        Log.e(TAG, "RTSPPlayer destroyed!!");
    }


}
