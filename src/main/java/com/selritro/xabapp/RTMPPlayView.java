/*
 * Wraps an RTMP stream player in a LinearLayout that draws onto a TextureView, and handles
 * switching between portrait and fullscreen landscape, sizing to the video's aspect ratio and a
 * title bar that hides itself. When the texture becomes available, the view creates the
 * EasyRTMPPlayerClient with a ResultReceiver. The client's results drive video-size handling,
 * which resizes the surface and, in the default mode, attaches a PhotoViewAttacher for zooming.
 * Status codes go to a static listener shared by all instances, and the activity is also held
 * statically. Callers set URL, type, title and rect, call init() for layout and gesture handling,
 * and must set a ConverToScreenListener before any orientation switch.
 */
package com.selritro.xabapp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.annotation.IntRange;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selritro.xabapp.util.OrientationUtil;

import org.easydarwin.video.EasyRTMPPlayerClient;

import uk.co.senab.photoview.gestures.PhotoViewAttacher;

/**
 * 封装好的播放器View
 */
public class RTMPPlayView extends LinearLayout implements TextureView.SurfaceTextureListener, PhotoViewAttacher.OnMatrixChangedListener {
    public String TAG = "RTMPPlayView";
    protected TextureView mSurfaceView;
    /**
     * Sizing modes for setScaleType. CROPS_MATRIX is the default and the only mode that attaches
     * pinch-zoom to the surface.
     */
    public static final int ASPECT_RATIO_INSIDE = 1;
    public static final int ASPECT_RATIO_CROPS_MATRIX = 2;
    public static final int ASPECT_RATIO_CENTER_CROPS = 3;
    public static final int FILL_WINDOW = 4;
    private int mRatioType = ASPECT_RATIO_CROPS_MATRIX;
    protected EasyRTMPPlayerClient mStreamRender;
    /**
     * Stream type and URL are passed unchanged to the client's start call in startRending, so they
     * must be set before the texture becomes available.
     */
    protected int mType;
    protected String mUrl;
    protected int sendOption;
    /**
     * Static, so every instance rotates the activity passed to the most recently constructed view.
     */
    private static Activity mActivity;
    /**
     * Target box from setRect. Only width0 and height0 are read, as the portrait size in
     * onVideoSizeChange.
     */
    protected int x0 = 0, y0 = 0, width0 = 0, height0 = 0;

    /**
     * Video frame size reported by the renderer. Both stay 0 until the first size result, and
     * every resize path is skipped while either is 0.
     */
    protected int mWidth, mHeight;

    protected ResultReceiver mResultReceiver;

    private static volatile RTMPPlayView mSingleInstance;
    private boolean isShowing = false;
    /**
     * True while in landscape (fullscreen) mode. It picks the sizing source, decides which
     * controls showTitle reveals and decides whether Back is consumed.
     */
    private boolean island = false;

    public boolean isShowing() {
        return isShowing;
    }


    private ImageView mImageView = null;
    private ImageView mImageBack = null;
    protected String mTitle;

    public void setmConverToScreenListener(ConverToScreenListener mConverToScreenListener) {
        this.mConverToScreenListener = mConverToScreenListener;
    }

    public interface ConverToScreenListener {
        void convertToPortScreen();

        void convertToLandScreen();
    }

    /**
     * Must be set before landscape() or vertical() runs, including the calls triggered by
     * configuration changes, because both call it without a null check.
     */
    private ConverToScreenListener mConverToScreenListener;

    /**
     * Message codes for handler. Posting them makes visibility changes and stopping run on the
     * handler's thread rather than the caller's.
     */
    private static final int SHOW_VIEW = 1;
    private static final int HIDE_VIEW = 2;
    private static final int remove_VIEW = 3;
    private static final int HIDE_TITLE = 4;
    /**
     * Built with the no-argument constructor, so it delivers messages on the looper of the thread
     * that constructs the view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_VIEW) {
                setVisibility(VISIBLE);
            } else if (msg.what == HIDE_VIEW) {
                setVisibility(GONE);
            } else if (msg.what == remove_VIEW) {
                stopRending();
            } else if (msg.what == HIDE_TITLE) {
                hideTitle();
            }
        }
    };
    private TextView mTextView;
    private OnDoubleTapListener doubleTapListener;

    /**
     * Marks playback as started and reports RESLUT_CONNECTING at once, before any URL or surface
     * exists. Inflation must come before initView because initView looks up the child views.
     */
    public RTMPPlayView(Context context, Activity activity) {
        super(context);
        isStarted = true;
        mContext = context;
        mActivity = activity;
        LayoutInflater.from(mContext).inflate(R.layout.layout_player_view, this);
        initView();
        onReslut(RESLUT_CONNECTING, null);
    }

    /**************
     * 播放窗口消息回调
     *************************/
    /**
     * 播放失败
     */
    public static final int RESULT_CONN_FAILED = 1002;
    /**
     * 播放成功
     */
    public static final int RESULT_PLAYING = 1004;
    /**
     * 视频显示
     */
    public static final int RESULT_SHOW = 1007;
    /**
     * 视频隐藏
     */
    public static final int RESULT_HIDE = 1008;
    /**
     * 点击关闭
     */
    public static final int RESULT_BACK = 1009;
    /**
     * 未调用初始方法
     */
    public static final int RESULT_NOINIT = 1010;
    /**
     * 链接中
     */
    public static final int RESLUT_CONNECTING = 1001;
    /**
     * 已连接
     */
    public static final int RESLUT_CONNECTED = 1003;
    /**
     * 停止播放
     */
    public static final int RESLUT_STOPPLAY = 1005;
    /**
     * 断开连接
     */
    public static final int RESULT_DISCONNECT = 1006;

    public interface OnReslutListener {
        void onReslut(int code, String message);
    }

    /**
     * Static, so one listener receives codes from every instance, and setting it replaces it for
     * all of them.
     */
    public static OnReslutListener mOnReslutListener;
    private Context mContext;

    public static void setmOnReslutListener(OnReslutListener mOnReslutListener) {
        RTMPPlayView.mOnReslutListener = mOnReslutListener;
    }

    /**
     * Forwards the code to the static listener and drops it silently when none is set.
     */
    protected void onReslut(int code, String message) {
        if (mOnReslutListener != null) {
            mOnReslutListener.onReslut(code, message);
        }
    }

    private void initView() {
        /**播放区域*/
        mSurfaceView = findViewById(R.id.surface_playerview);
        mSurfaceView.setOpaque(false);
        mSurfaceView.setSurfaceTextureListener(this);
        /**标题*/
        mTextView = findViewById(R.id.tv_title);
        // mTitle is still null at construction time; landscape and vertical set the text again
        // later.
        mTextView.setText(mTitle);
        /**全屏*/
        mImageView = findViewById(R.id.bt_fullscreen);
        mImageView.setSelected(false);
        mImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toFullscreen(view);
            }
        });
        mImageView.setVisibility(View.GONE);
        /**关闭*/
        mImageBack = findViewById(R.id.bt_back);
        // All overlay controls start hidden; showTitle reveals them.
        hideTitle();
        mImageBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                quiteFullscreen();
            }
        });
        /**设置回调**/
        mResultReceiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                String msg;
                // 1:视频已显示 2:视频尺寸 3:试播时间到 4:播放事件 5:视频格式不支持 6:音频格式不支持
                if (resultCode == RESULT_REND_START) {
                    onVideoDisplayed();
                } else if (resultCode == RESULT_REND_VIDEO_DISPLAY) {
                    // The reported frame size is stored before resizing because onVideoSizeChange
                    // reads mWidth and mHeight.
                    mWidth = resultData.getInt("extra-video-width");
                    mHeight = resultData.getInt("extra-video-height");
                    onVideoSizeChange();
                } else if (resultCode == 3) {
                    onReslut(RESULT_CONN_FAILED, "试播时间到");
                    msg = "试播时间到";
                    new AlertDialog.Builder(mContext).setMessage(msg).setTitle("SORRY").setPositiveButton(android.R.string.ok, null).show();
                } else if (resultCode == 6) {
                    onReslut(RESULT_CONN_FAILED, "音频格式不支持");
                    msg = "音频格式不支持";
                    new AlertDialog.Builder(mContext).setMessage(msg).setTitle("SORRY").setPositiveButton(android.R.string.ok, null).show();
                } else if (resultCode == 5) {
                    onReslut(RESULT_CONN_FAILED, "视频格式不支持");
                    msg = "视频格式不支持";
                    new AlertDialog.Builder(mContext).setMessage(msg).setTitle("SORRY").setPositiveButton(android.R.string.ok, null).show();
                } else if (resultCode == 4) {
                    // A zero errorcode is ignored. Any other value is forwarded as the result code
                    // itself, so listeners can receive codes outside the constants above.
                    int errorcode = resultData.getInt("errorcode");
                    if (errorcode != 0) {
                        onReslut(errorcode, "播放错误");
                    }
                }
            }
        };

        // Created here but registered only by init and onVideoSizeChange.
        listener = new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Log.d(TAG, String.format("onLayoutChange left:%d,top:%d,right:%d,bottom:%d->" + "oldLeft:%d,oldTop:%d,oldRight:%d,oldBottom:%d", left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));

                // Only a change in width or height triggers a resize. A move that keeps the size,
                // e.g. left 0 to 100 with right 500 to 600, is ignored.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    onVideoSizeChange();
                }
            }
        };
    }

    /**
     * Must be called after construction to enable resizing on layout changes and tap handling. It
     * ends by installing an empty double-tap listener, so a caller's listener only takes effect if
     * set after init.
     */
    public void init() {
        /**设置布局监听，监听窗口变化**/
        addOnLayoutChangeListener(listener);

        GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true claims the gesture. Otherwise the detector would not receive the
                // following events, and no taps or flings would be recognised.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {

                if (doubleTapListener != null) {
                    doubleTapListener.onDoubleTab(RTMPPlayView.this);
                }
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (doubleTapListener != null) {
                    doubleTapListener.onSingleTab(RTMPPlayView.this);
                }
                return super.onSingleTapUp(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only after the double-tap timeout passes without a second tap, so a double
                // tap does not show the title.
                Log.e(TAG, "onSingleTapConfirmed");
                showTitle();
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                Log.e(TAG, "onScroll: +++++");

                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            //这个方法在视图上的触屏事件被识别成Fling手势事件时调用这个方法
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                /**velocityX:X轴上的移动速度，像素/秒
                 * velocityY：Y轴上的移动速度，像素/秒*
                 */
                //当e1.getX() - e2.getX() > 100，并且速度 > 200时，认为是从右向左滑，即手指向左做Fling动作；  
                //当e2.getX() - e1.getX() > 100，并且速度 > 200时，认为是从左向右滑，即手指向右做Fling动作；  
                if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 200) {
                    Log.i("MyGesture", "Fling left");
                } else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 200) {
                    Log.i("MyGesture", "Fling right");
                }
                // Both directions consume the fling; the direction is only logged.
                return true;
            }
        };
        // Every touch event goes to this detector, and its return value tells the view whether the
        // event was consumed.
        final GestureDetector gd = new GestureDetector(getContext(), mSimpleOnGestureListener);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gd.onTouchEvent(motionEvent);
            }
        });
        setOnDoubleTapListener(new OnDoubleTapListener() {
            @Override
            public void onDoubleTab(RTMPPlayView easyPlayerView) {

            }

            @Override
            public void onSingleTab(RTMPPlayView easyPlayerView) {


            }
        });

    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A texture kept from onSurfaceTextureDestroyed is reattached, so the client keeps drawing
        // into it without restarting. Only the first availability starts playback.
        if (mSurfaceTexture != null) {
            mSurfaceView.setSurfaceTexture(mSurfaceTexture);
        } else {
            startRending(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    private SurfaceTexture mSurfaceTexture;

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the texture, so it survives detachment
        // and can be reattached above.
        mSurfaceTexture = surface;
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * 切换全屏模式
     */
    public void toFullscreen(View view) {
        // The clicked view must be an ImageButton. Its selected state records the mode, so each
        // click flips between entering and leaving fullscreen.
        ImageButton imageButton = (ImageButton) view;
        boolean selected = !imageButton.isSelected();
        imageButton.setSelected(selected);
        Log.e(TAG, "toFullscreen: " + imageButton.isSelected());
        if (selected) {
            enterFullscreen();
            imageButton.setSelected(true);
        } else {
            quiteFullscreen();
            imageButton.setSelected(false);
        }
    }

    public void enterFullscreen() {
        // landscape() sets island synchronously, so when the configuration change from this
        // request arrives, island is already true and landscape is not run again.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        landscape();
    }

    public void quiteFullscreen() {
        // Portrait is forced first so vertical() lays out for portrait. Full-sensor rotation is
        // allowed again once the device is held upright, so one held sideways stays portrait.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        vertical();
        /**允许横竖屏切换*/
        OrientationUtil.releaseWhenUpright(mActivity, () -> island);

    }

    public void setAudioEnable(boolean enabled) {
        // Ignored before startRending has created the client and after stopRending has cleared it.
        if (mStreamRender != null) {
            mStreamRender.setAudioEnable(enabled);
        }
    }

    /**
     * Empty protected overload that the matrix sizing path calls; a subclass can override it to
     * resize the view.
     */
    protected void fixPlayerRatio(View view, int parentWidth, int parentHeight) {

    }

    /**
     * fix video dimension
     */
    protected void fixPlayerRatio(View view, int parentWidth, int parentHeight, int videoWidth, int videoHeight) {
        // Shrinks one side of the parent box to match the video ratio. For a 1920x1080 parent and
        // 4:3 video, 1.778 > 1.333, so the width becomes 1080*1.333 = 1440 and the height stays
        // 1080. Zero video sizes leave the view untouched.
        if (videoWidth != 0 && videoHeight != 0) {

            float limitedRatio = videoWidth * 1.0f / videoHeight;
            float parentRatio = parentWidth * 1.0f / parentHeight;

            if (parentRatio > limitedRatio) {
                parentWidth = (int) (parentHeight * limitedRatio);
            } else {
                parentHeight = (int) (parentWidth / limitedRatio);
            }
            view.getLayoutParams().width = parentWidth;
            view.getLayoutParams().height = parentHeight;
            view.requestLayout();
        }
    }

    private void onVideoSizeChange() {
        Log.i(TAG, String.format("RESULT_VIDEO_SIZE RECEIVED :%d*%d", mWidth, mHeight));

        /**
         * 流初始化的时候执行一次,
         * 增大或减小窗口的时候执行(之前宽高)
         * 横竖屏切换之间
         */
        if (mWidth != 0 && mHeight != 0) {
            // The previous attacher is cleaned up first, so its matrix and listeners stop acting
            // on the surface after a mode or size change.
            if (mAttacher != null) {
                mAttacher.cleanup();
                mAttacher = null;
            }
            /**长宽比***/
            if (mRatioType == ASPECT_RATIO_CROPS_MATRIX) {
                addOnLayoutChangeListener(listener);
                fixPlayerRatio(this, getWidth(), getHeight());
                // Portrait uses the setRect box. Landscape uses the window's visible display
                // frame, which is the screen minus the system bars.
                int tw = width0;
                int th = height0;
                if (island) {
                    Rect frame = new Rect();
                    mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                    tw = frame.width();
                    th = frame.height();
                    Log.w(TAG, "tw = " + tw + ",th = " + th);
                }
                // Sets this view's own layout params. The requestLayout on the surface at the end
                // also lays out this view again, because layout requests propagate upward.
                getLayoutParams().height = th;
                getLayoutParams().width = tw;
                // The attacher gives the texture pinch-zoom and pan within tw by th, starting
                // center-cropped. Matrix changes go to onMatrixChanged, and a tap shows the title
                // again.
                mAttacher = new PhotoViewAttacher(mSurfaceView, tw, th);
                mAttacher.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        return false;
                    }
                });
                mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mAttacher.setOnMatrixChangeListener(this);
                mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        showTitle();
                    }
                });
                mAttacher.update();
            } else {
                // Clears any transform left by an earlier attacher, so the other modes show the
                // frame unscaled.
                mSurfaceView.setTransform(new Matrix());
                // wRatio below vRatio means the view is narrower than the video.
                float wRatio = getWidth() * 1.0f / getHeight();
                float vRatio = mWidth * 1.0f / mHeight;
                switch (mRatioType) {
                    case ASPECT_RATIO_INSIDE:
                        if (wRatio - vRatio < 0) {
                            mSurfaceView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                            // The box is fit inside the view. With a 1080x1920 view and 16:9
                            // video, the view is narrower, so the width fills and the height is
                            // 1080/1.778+0.5 = 608. The +0.5 rounds instead of truncating.
                            mSurfaceView.getLayoutParams().height = (int) (getWidth() / vRatio + 0.5f);
                        } else {
                            mSurfaceView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                            mSurfaceView.getLayoutParams().width = (int) (getHeight() * vRatio + 0.5f);
                        }
                        break;
                    case ASPECT_RATIO_CENTER_CROPS: {
                        // This is the opposite of the inside case. With a 1080x1920 view and 16:9
                        // video, the height fills and the width becomes 1920*1.778+0.5 = 3413,
                        // wider than the view.
                        if (wRatio - vRatio < 0) {
                            //以高为准
                            mSurfaceView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                            mSurfaceView.getLayoutParams().width = (int) (getHeight() * vRatio + 0.5f);
                        } else {
                            mSurfaceView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                            mSurfaceView.getLayoutParams().height = (int) (getWidth() / vRatio + 0.5f);
                        }
                        break;
                    }
                    case FILL_WINDOW:
                        mSurfaceView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                        mSurfaceView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        break;
                    default:
                        break;
                }
            }
            mSurfaceView.requestLayout();
        }
    }

    private void onVideoDisplayed() {
        Log.i(TAG, String.format("VIDEO DISPLAYED!!!!%d*%d", mWidth, mHeight));
        // Hides the loading indicator, which the layout provides under the android progress id.
        // The sendResult below goes to mRR, not the client's receiver, and does nothing while mRR
        // is null.
        findViewById(android.R.id.progress).setVisibility(View.GONE);
        // RESULT_PLAYING is reported once the first frame is displayed.
        sendResult(RESULT_REND_VIDEO_DISPLAY, null);
        onReslut(RESULT_PLAYING, null);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        //按下的如果是BACK，同时不是抬起事件
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getAction() != KeyEvent.ACTION_UP) {
            // In landscape, Back returns to portrait and is consumed; in portrait it passes on.
            // Key-down and repeat events both trigger this, since only ACTION_UP is excluded.
            if (island) {
                quiteFullscreen();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);

    }

    private ResultReceiver mRR;

    protected void sendResult(int resultCode, Bundle resultData) {
        if (mRR != null) {
            mRR.send(resultCode, resultData);
        }
    }

    public static final int RESULT_REND_STOP = -1;
    public static final int RESULT_REND_START = 1;
    public static final int RESULT_REND_VIDEO_DISPLAY = 2;

    /**
     * 横屏
     */
    public void landscape() {
        mTextView.setText(mTitle);
        showTitle();
        mImageView.setSelected(true);
        // The icon shows the mode the next click switches to, and is looked up by name at runtime.
        mImageView.setImageResource(mContext.getResources().getIdentifier("portrait", "drawable", mContext.getPackageName()));
        // island is set before setScaleType so that the resize uses the full visible window
        // instead of the setRect box.
        island = true;
        setScaleType(ASPECT_RATIO_CROPS_MATRIX);

        mConverToScreenListener.convertToLandScreen();
    }

    /**
     * 竖屏
     */
    public void vertical() {
        mTextView.setText(mTitle);
        hideTitle();

        mImageView.setSelected(false);
        mImageView.setImageResource(mContext.getResources().getIdentifier("landscape", "drawable", mContext.getPackageName()));

        island = false;
        setScaleType(ASPECT_RATIO_CROPS_MATRIX);

        mConverToScreenListener.convertToPortScreen();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "onConfigurationChanged: " + newConfig.orientation);
        // Acts only when the new orientation disagrees with island, so a switch already applied by
        // enterFullscreen or quiteFullscreen is not repeated.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && !island) {
            landscape();
        } else if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE && island) {
            vertical();
        }
    }

    /**************
     * 播放
     ******************************/
    public static boolean isStarted = false;

    protected void startRending(SurfaceTexture surfaceTexture) {
        // The client draws into a Surface wrapping the texture and reports back through
        // mResultReceiver. The view stays GONE until showView.
        mStreamRender = new EasyRTMPPlayerClient(getContext(), KEY, new Surface(surfaceTexture), mResultReceiver);
        setVisibility(View.GONE);
        try {
            // On failure a toast shows the message and the method returns early, so neither
            // RESULT_REND_START nor RESLUT_CONNECTED is sent.
            mStreamRender.start(mUrl, mType, 3, "", "", null);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        sendResult(RESULT_REND_START, null);
        onReslut(RESLUT_CONNECTED, null);
    }

    public void stopRending() {
        // isStarted is static, so this clears it for every instance; the constructor sets it
        // again.
        isStarted = false;
        if (mStreamRender != null) {
            // STOP is reported before the client stops and DISCONNECT after it. Clearing
            // mStreamRender makes a second call do nothing but clear isStarted.
            sendResult(RESULT_REND_STOP, null);
            onReslut(RESLUT_STOPPLAY, null);
            mStreamRender.stop();
            onReslut(RESULT_DISCONNECT, null);
            mStreamRender = null;
        }
    }

    /**
     * Passed as the key argument when startRending creates the client.
     */
    public static final String KEY = "YOUR_EASYRTMP_PLAYER_KEY";

    /**
     * 横竖屏切换控制
     * ****/

    public void setScaleType(@IntRange(from = ASPECT_RATIO_INSIDE, to = FILL_WINDOW) int type) {
        // The type is stored even when no video size is known yet, and then takes effect when the
        // first size result arrives.
        mRatioType = type;
        if (mWidth != 0 && mHeight != 0) {
            onVideoSizeChange();
        }
    }

    public void setmTitle(String title) {

        mTitle = title;
    }

    /**
     * 请求隐藏显示
     */
    public void showTitle() {
        // In landscape the title, back and fullscreen controls appear; in portrait only the
        // fullscreen button does. Either way setTimer hides them all two seconds later.
        if (island) {
            mTextView.setVisibility(VISIBLE);
            mImageBack.setVisibility(VISIBLE);
            mImageView.setVisibility(VISIBLE);
        } else {
            mImageView.setVisibility(VISIBLE);
        }
        setTimer();
    }

    public void hideTitle() {
        mTextView.setVisibility(GONE);
        mImageBack.setVisibility(GONE);
        mImageView.setVisibility(GONE);
    }

    /**
     * 开始定时器 2秒后隐藏标题
     */
    private void setTimer() {
        // The sleep runs on a new thread so the caller is not blocked. The hide is posted through
        // handler so that the views are changed on its thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    Message msg = new Message();
                    msg.what = HIDE_TITLE;
                    handler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 显示播放器
     */
    public void showView() {
        Message msg = new Message();
        msg.what = SHOW_VIEW;
        handler.sendMessage(msg);
        // isShowing changes at once, before the posted visibility change has run.
        isShowing = true;
        onReslut(RESULT_SHOW, null);
    }

    /**
     * 隐藏播放器
     */
    public void hideView() {
        Message msg = new Message();
        msg.what = HIDE_VIEW;
        handler.sendMessage(msg);
        isShowing = false;
        onReslut(RESULT_HIDE, null);
    }

    protected View.OnLayoutChangeListener listener;

    /**
     * 通知 删除窗口
     */
    public void removeView() {
        Message msg = new Message();
        msg.what = remove_VIEW;
        // Stopping runs later, on the handler's thread, through stopRending.
        handler.sendMessage(msg);
    }

    public void setRect(int x, int y, int w, int h) {
        x0 = x;
        y0 = y;
        width0 = w;
        height0 = h;
    }

    public interface OnDoubleTapListener {

        public void onDoubleTab(RTMPPlayView easyPlayerView);

        public void onSingleTab(RTMPPlayView easyPlayerView);

    }

    /**
     * Called by the gesture detector set up in init, and init replaces this with an empty listener
     * when it runs.
     */
    public void setOnDoubleTapListener(OnDoubleTapListener listener) {
        doubleTapListener = listener;
    }

    public void setmUrl(String url) {
        mUrl = url;
    }

    public void setmType(int mtype) {
        mType = mtype;
    }

    public void setSendOption(int sendOption) {
        this.sendOption = sendOption;
    }

    private PhotoViewAttacher mAttacher;

    @Override
    public void onMatrixChanged(Matrix matrix, RectF rect) {
    }
}
