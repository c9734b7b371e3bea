/*
 * A LinearLayout that hosts a TextureView and plays a stream URL through EasyPlayerClient once the
 * texture's surface becomes available. Callers set the URL, type, send option and title, then call
 * init to wire layout and touch handling; onSurfaceTextureAvailable starts playback, and the
 * player's ResultReceiver callbacks drive video sizing and status reports. Status codes go to one
 * static OnReslutListener shared by every instance, and a static Activity is used to switch
 * orientation. The island flag records landscape mode and decides both which overlays showTitle
 * reveals and how onVideoSizeChange sizes the view.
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

import com.selritro.xabapp.util.FileUtil;
import com.selritro.xabapp.util.OrientationUtil;

import java.io.File;

import org.easydarwin.video.EasyPlayerClient;

import uk.co.senab.photoview.gestures.PhotoViewAttacher;

/**
 * Acts as its own SurfaceTextureListener, so the player is created only after the texture view has
 * a surface to draw into.
 */
public class RSTPPlayView extends LinearLayout implements TextureView.SurfaceTextureListener, PhotoViewAttacher.OnMatrixChangedListener {
    public String TAG = "RSTPPlayView";
    protected EasyPlayerClient mStreamRender;
    /**
     * Static, so one listener receives the status of every instance, and setting it replaces the
     * listener for all of them.
     */
    public static OnReslutListener mOnReslutListener;
    /**
     * Set true by the constructor and false by stopRending; being static, it reflects whichever
     * instance changed it last.
     */
    public static boolean isStarted;
    /**
     * Codes in the 1001 to 1010 range are reported through onReslut, except that a nonzero player
     * error code is forwarded to the listener unchanged.
     */
    public static final int RESLUT_CONNECTING = 1001;
    public static final int RESULT_CONN_FAILED = 1002;
    public static final int RESLUT_CONNECTED = 1003;
    public static final int RESULT_PLAYING = 1004;
    public static final int RESLUT_STOPPLAY = 1005;
    public static final int RESULT_DISCONNECT = 1006;
    public static final int RESULT_SHOW = 1007;
    public static final int RESULT_HIDE = 1008;
    public static final int RESULT_BACK = 1009;
    public static final int RESULT_NOINIT = 1010;

    public static final String KEY = "YOUR_EASYPLAYER_KEY";

    protected TextureView mSurfaceView;
    /**
     * What codes for the private handler, which applies visibility and stop requests on its looper
     * thread.
     */
    private static final int SHOW_VIEW = 1;
    private static final int HIDE_VIEW = 2;
    private static final int remove_VIEW = 3;
    private static final int HIDE_TITLE = 4;
    /**
     * Codes sent outward through sendResult; RESULT_REND_START and RESULT_REND_VIDEO_DISPLAY are
     * also matched against the player's incoming codes.
     */
    public static final int RESULT_REND_START = 1;
    public static final int RESULT_REND_STOP = -1;
    public static final int RESULT_REND_VIDEO_DISPLAY = 2;

    /**
     * Video size taken from RESULT_REND_VIDEO_DISPLAY; both stay 0 until the first report, which
     * makes onVideoSizeChange and setScaleType do nothing.
     */
    protected int mWidth;
    protected int mHeight;
    public static final int ASPECT_RATIO_INSIDE = 1;
    public static final int ASPECT_RATIO_CROPS_MATRIX = 2;
    public static final int ASPECT_RATIO_CENTER_CROPS = 3;
    public static final int FILL_WINDOW = 4;
    /**
     * The default mode is the one that routes sizing through PhotoViewAttacher instead of resizing
     * the texture view.
     */
    private int mRatioType = ASPECT_RATIO_CROPS_MATRIX;
    /**
     * Set by setRect; in the crop-matrix mode width0 and height0 become the portrait size of this
     * view.
     */
    protected int x0 = 0, y0 = 0, width0 = 0, height0 = 0;

    /**
     * mResultReceiver takes callbacks from the player, while mRR is the outgoing channel that
     * sendResult uses only when it is non-null.
     */
    protected ResultReceiver mResultReceiver;
    private Context mContext;
    /**
     * Static, so it holds the Activity of the most recently constructed view; orientation requests
     * and the visible window frame both come from it.
     */
    private static Activity mActivity;
    private ResultReceiver mRR;

    protected String mUrl;
    /**
     * Only its relation to 2 matters: below 2 passes 1 to the player's start call, otherwise 2.
     */
    protected int mType;
    protected int sendOption;
    public interface OnDoubleTapListener {
        void onDoubleTab(RSTPPlayView view);
        void onSingleTab(RSTPPlayView view);
    }
    public interface ConverToScreenListener{
        void convertToLandScreen();
        void convertToPortScreen();
    }
    private ConverToScreenListener mConverToScreenListener;
    protected String mTitle;

    // attacher用于图片缩放
    private PhotoViewAttacher mAttacher;
    /**
     * Reacts only when the laid-out width or height changes, not when the view merely moves.
     */
    protected View.OnLayoutChangeListener listener;
    /**
     * Holds a texture released by the view so a later onSurfaceTextureAvailable can reattach it
     * instead of starting a new player.
     */
    private SurfaceTexture mSurfaceTexture;
    private TextView mTextView;
    private OnDoubleTapListener doubleTapListener;
    private boolean isShowing = false;
    /**
     * True while in landscape; read by showTitle, dispatchKeyEvent, onConfigurationChanged and the
     * orientation release check.
     */
    private boolean island = false;
    private ImageView mImageView = null;
    private ImageView mImageBack = null;

    // android版本的播放视图的创建
    public RSTPPlayView(Context context, Activity activity) {
        // mTitle is still null while initView runs here, so the title text is only filled in later
        // by landscape or vertical.
        super(context);
        isStarted = true;
        this.mContext = context;
        RSTPPlayView.mActivity = activity;
        LayoutInflater.from(this.mContext).inflate(R.layout.layout_player_view, this);
        initView();
        onReslut(RESLUT_CONNECTING, null);
    }
    /**
     * Static setter, so it changes the listener for every instance, not just one.
     */
    public static void setmOnReslutListener(OnReslutListener mOnReslutListener) {
        RSTPPlayView.mOnReslutListener=mOnReslutListener;
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void setmConverToScreenListener(ConverToScreenListener mConverToScreenListener) {
        this.mConverToScreenListener = mConverToScreenListener;
    }

    // 隐藏标题的延迟：2000ms
    private void setTimer() {
        // Each call starts its own thread, so taps at 0 s and 1.5 s schedule two hides; the first
        // fires at 2 s and hides the overlays only 0.5 s after the second tap.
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

    // 显示标题和底部导航
    public void showTitle() {
        // In landscape the title, back button and fullscreen button are shown; in portrait only
        // the fullscreen button.
        if (island){
            mTextView.setVisibility(VISIBLE);
            mImageBack.setVisibility(VISIBLE);
            mImageView.setVisibility(VISIBLE);
        } else {
            mImageView.setVisibility(VISIBLE);
        }
        setTimer();
    }

    // 隐藏标题和底部导航
    public void hideTitle() {
        mTextView.setVisibility(GONE);
        mImageBack.setVisibility(GONE);
        mImageView.setVisibility(GONE);
    }

    // 显示当前的播放视图
    public void showView() {
        // Visibility changes on the handler's thread, but isShowing and the listener are updated
        // at once, before the view actually changes.
        Message msg = new Message();
        msg.what = SHOW_VIEW;
        handler.sendMessage(msg);
        isShowing = true;
        onReslut(RESULT_SHOW,null);
    }

    // 隐藏当前的播放视图
    public void hideView() {
        Message msg = new Message();
        msg.what = HIDE_VIEW;
        handler.sendMessage(msg);
        isShowing = false;
        onReslut(RESULT_HIDE,null);
    }
    // 移除当前的播放视图
    public void removeView() {
        // Stops playback through the handler; it does not detach this view from its parent or
        // change isShowing.
        Message msg = new Message();
        msg.what = remove_VIEW;
        handler.sendMessage(msg);
    }

    // 设置视窗坐标范围。
    public void setRect(int x, int y, int width, int height) {
        this.x0 = x;
        this.y0 = y;
        this.width0 = width;
        this.height0 = height;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_VIEW) {
                RSTPPlayView.this.setVisibility(VISIBLE);
            } else if (msg.what == HIDE_VIEW) {
                RSTPPlayView.this.setVisibility(GONE);
            } else if (msg.what == remove_VIEW) {
                stopRending();
            } else if (msg.what == HIDE_TITLE) {
                hideTitle();
            }
        }
    };

    private void initView() {
        mSurfaceView = findViewById(R.id.surface_playerview);
        // A non-opaque texture lets whatever lies behind it show through until video frames
        // arrive.
        mSurfaceView.setOpaque(false);
        mSurfaceView.setSurfaceTextureListener(this);

        mTextView = findViewById(R.id.tv_title);
        mTextView.setText(mTitle);
        mImageView = findViewById(R.id.bt_fullscreen);
        mImageView.setSelected(false);
        mImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toFullscreen(v);
            }
        });
        // Stays hidden until showTitle runs.
        mImageView.setVisibility(GONE);

        mImageBack = findViewById(R.id.bt_back);
        hideTitle();
        mImageBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                quiteFullscreen();
            }
        });
        // Created with a new Handler, so the player's callbacks run on the constructing thread's
        // looper, where touching views is allowed.
        mResultReceiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                if (resultCode == RESULT_REND_START) { ///< 启动播放的消息结果。param=null
                    onVideoDisplayed();
                } else if (resultCode == RESULT_REND_VIDEO_DISPLAY) { ///< 视频显示时的尺寸。param("extra-video-width", mWidth),("extra-video-height", mHeight)
                    // Both keys must be present; the stored size then drives a relayout through
                    // onVideoSizeChange.
                    mWidth = resultData.getInt("extra-video-width");
                    mHeight = resultData.getInt("extra-video-height");
                    onVideoSizeChange();
                } else if (resultCode == 3) {
                    onReslut(RESULT_CONN_FAILED,"试播时间到");
                    new AlertDialog.Builder(mContext).setMessage("试播时间到").setTitle("SORRY").setPositiveButton(android.R.string.ok, null).show();
                } else if (resultCode == 6) {
                    onReslut(RESULT_CONN_FAILED,"音频格式不支持");
                    new AlertDialog.Builder(mContext).setMessage("音频格式不支持").setTitle("SORRY").setPositiveButton(android.R.string.ok, null).show();
                } else if (resultCode == 5) {
                    onReslut(RESULT_CONN_FAILED,"视频格式不支持");
                    new AlertDialog.Builder(mContext).setMessage("视频格式不支持").setTitle("SORRY").setPositiveButton(android.R.string.ok, null).show();
                } else if (resultCode == 4) {
                    // param("errorcode", (int)))
                    int errorCode = resultData.getInt("errorcode");
                    // The player's error code is passed on as the result code itself; a code of 0
                    // is not reported.
                    if (errorCode != 0) {
                        onReslut(errorCode,"播放错误");
                    }
                }
            }
        };
        // Example: moving from (0,0,100,50) to (10,0,110,50) keeps w 100 and h 50, so no resize
        // happens.
        listener = new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                Log.d(TAG, String.format("onLayoutChange left:%d,top:%d,right:%d,bottom:%d->oldLeft:%d,oldTop:%d,oldRight:%d,oldBottom:%d",
                        left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
                int w = right - left;
                int h = bottom - top;
                int oldW = oldRight - oldLeft;
                int oldH = oldBottom - oldTop;
                if (w != oldW || h != oldH) {
                    onVideoSizeChange();
                }
            }
        };
    }

    /**
     * Must be called after construction; without it there is neither touch handling nor resizing
     * on layout changes.
     */
    public void init() {
        this.addOnLayoutChangeListener(listener);
        // This local listener shadows the layout-change field of the same name inside init.
        GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapListener != null) {
                    doubleTapListener.onDoubleTab(RSTPPlayView.this);
                }
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (doubleTapListener != null) {
                    doubleTapListener.onSingleTab(RSTPPlayView.this);
                }
                return super.onSingleTapUp(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Log.e(TAG, "onSingleTapConfirmed");
                showTitle();
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                Log.e(TAG, "onScroll: +++++");
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling counts only if it travels more than 100 px horizontally at over 200
                // px/s; either way it is only logged and the event is consumed.
                if ((e1.getX() - e2.getX()) > 100 && (Math.abs(velocityX)) > 200) {
                    Log.i("MyGesture","Fling left");
                } else if ((e2.getX() - e1.getX()) > 100 && (Math.abs(velocityX)) > 200) {
                    Log.i("MyGesture","Fling right");
                }
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is what lets GestureDetector go on delivering taps,
                // scrolls and flings for the rest of the gesture.
                return true;
            }
        };
        final GestureDetector gd = new GestureDetector(getContext(), listener);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gd.onTouchEvent(event);
            }
        });
        // Replaces any double-tap listener set before init with empty callbacks, so a custom
        // listener has to be set after init.
        setOnDoubleTapListener(new OnDoubleTapListener() {
            @Override
            public void onDoubleTab(RSTPPlayView view) {

            }

            @Override
            public void onSingleTab(RSTPPlayView view) {

            }
        });
    }


    /**
     * Fits a width-by-height video inside the given box while keeping its aspect ratio; a zero
     * video dimension returns without touching the layout.
     */
    protected void fixPlayerRatio(View mPlayerView, int mScreenWidth, int mScreenHeight, int width, int height) {
        if (width == 0 || height == 0) {
            return;
        }
        // 窗口宽度和视频宽度对比来调整缩放比例
        float videoRatio = width * 1.0f / height;
        float windowWidth = mScreenWidth;
        float scaledVideoWidth = mScreenHeight * videoRatio;
        float h;
        float w;
        // Example: a 1920x1080 box with 640x480 video gives scaled width 1440, below 1920, so the
        // view becomes 1440x1080; a 1080x1920 box with 1280x720 video gives 3413, so it becomes
        // 1080x607.
        if (windowWidth > scaledVideoWidth) {
            // 窗口宽度大于视频原始宽度的比例时
            h = mScreenHeight;
            // The int casts truncate, so fractional pixels are dropped before the sizes are
            // stored.
            w = (int) scaledVideoWidth;
        } else {
            // 窗口宽度小于视频原始宽度的比例时
            w = mScreenWidth;
            h = (int) (windowWidth / videoRatio);
        }
        mPlayerView.getLayoutParams().width = (int) w;
        mPlayerView.getLayoutParams().height = (int) h;
        mPlayerView.requestLayout();
    }

    /**
     * Accepts 1 to 4; the new mode is applied at once only if a video size has already been
     * received, otherwise on the next size report.
     */
    public void setScaleType(@IntRange(from = 1, to = 4) int ratioType) {
        mRatioType=ratioType;
        if (mWidth != 0 && mHeight != 0) {
            onVideoSizeChange();
        }
    }
    // 视频数据，展现在surface上了。
    private void onVideoDisplayed() {
        Log.i(TAG, String.format("VIDEO DISPLAYED!!!!%d*%d", mWidth, mHeight));
        // The inflated layout is expected to contain a view with android.R.id.progress, which is
        // hidden once frames appear.
        findViewById(android.R.id.progress).setVisibility(GONE);
        sendResult(RESULT_REND_VIDEO_DISPLAY, null);
        onReslut(RESULT_PLAYING,null);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any back action other than key-up leaves landscape and is consumed, while the matching
        // key-up still goes to super; in portrait the key passes straight on.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
            if (island) {
                quiteFullscreen();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * mConverToScreenListener is called without a null check, so it must be set before entering
     * landscape.
     */
    public void landscape() {
        mTextView.setText(mTitle);
        showTitle();
        mImageView.setSelected(true);
        // The icon is looked up by drawable name at run time, so a drawable named portrait must
        // exist in the app package.
        mImageView.setImageResource(mContext.getResources().getIdentifier("portrait", "drawable", mContext.getPackageName()));
        // island is set first, so the relayout from setScaleType sizes to the full window.
        island = true;
        setScaleType(ASPECT_RATIO_CROPS_MATRIX);
        mConverToScreenListener.convertToLandScreen();
    }

    public void vertical() {
        mTextView.setText(mTitle);
        hideTitle();
        mImageView.setSelected(false);
        mImageView.setImageResource(mContext.getResources().getIdentifier("landscape", "drawable", mContext.getPackageName()));
        island = false;
        setScaleType(ASPECT_RATIO_CROPS_MATRIX);
        mConverToScreenListener.convertToPortScreen();
    }

    /**
     * v must be an ImageButton; its selected state is flipped first and then decides whether
     * fullscreen is entered or left.
     */
    public void toFullscreen(View v) {
        ImageButton mButton = (ImageButton) v;
        mButton.setSelected(!mButton.isSelected());
        Log.e(TAG, "toFullscreen: " + mButton.isSelected());
        if (mButton.isSelected()) {
            enterFullscreen();
            mButton.setSelected(true);
        } else {
            quiteFullscreen();
            mButton.setSelected(false);
        }
    }

    //进入横屏
    public void enterFullscreen() {
        // The orientation request comes first, so when onConfigurationChanged arrives island is
        // already true and landscape is not run twice.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        landscape();
    }

    //退出横屏
    public void quiteFullscreen() {
        // Portrait is forced first. It is released to the full sensor once the device is held
        // upright, so later rotations follow the device again and one held sideways stays portrait.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        vertical();
        // The lambda reads island at the moment it is called, not now, so a later return to
        // landscape is visible to it.
        OrientationUtil.releaseWhenUpright(mActivity, () -> island);

    }

    // 视频大小发生变化
    private void onVideoSizeChange() {
        Log.i(TAG, String.format("RESULT_VIDEO_SIZE RECEIVED :%d*%d", mWidth, mHeight));
        if (mWidth == 0 || mHeight == 0) {
            return;
        }
        // The previous attacher is cleaned up first, so only one attacher stays attached to the
        // texture view.
        if (mAttacher != null) {
            mAttacher.cleanup();
            mAttacher = null;
        }
        if (mRatioType == ASPECT_RATIO_CROPS_MATRIX) {
            this.addOnLayoutChangeListener(listener);
            // The three-argument overload is an empty hook here that a subclass may override.
            fixPlayerRatio(RSTPPlayView.this, this.getWidth(), this.getHeight());
            // If setRect was never called, portrait mode gives layout params of 0 by 0.
            int tw = width0;
            int th = height0;
            if (island) {
                Rect rec = new Rect();
                mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rec);
                tw = rec.width();
                th = rec.height();
                //横屏
                Log.w(TAG, "tw = " + tw + ",th = " + th);
            }
            getLayoutParams().height = th;
            getLayoutParams().width = tw;
            // PhotoView处理
            mAttacher = new PhotoViewAttacher(mSurfaceView, tw, th);
            // 图片长按事件，这里返回false都不处理。
            mAttacher.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return false;
                }
            });
            // 图片显示的缩放类型
            mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // 图片的矩阵变化的事件
            mAttacher.setOnMatrixChangeListener(this);
            mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    // 画面点击的时候，显示底部按钮。
                    showTitle();
                }
            });
            // 更新
            mAttacher.update();
        } else {
            // Resetting to the identity matrix clears any zoom or pan left by an earlier attacher
            // session.
            mSurfaceView.setTransform(new Matrix());
            float videoRatio = mWidth * 1.0f / mHeight;
            float wndRatio = this.getWidth() * 1.0f / this.getHeight();
            switch (mRatioType) {
                case ASPECT_RATIO_INSIDE:
                    // Example: a 1080x1920 window (ratio 0.5625) with 1280x720 video (ratio 1.778)
                    // gives a negative difference, so width fills the parent and height becomes
                    // 1080/1.778+0.5, about 608.
                    if (wndRatio - videoRatio < 0) {
                        // 视频比当前窗口更加宽一点
                        mSurfaceView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        mSurfaceView.getLayoutParams().height = (int) ((getWidth() / videoRatio) + 0.5f);
                    } else {
                        // 视频比当前窗口更长一点
                        mSurfaceView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                        mSurfaceView.getLayoutParams().width = (int) ((getHeight() * videoRatio) + 0.5f);
                    }
                    break;
                case ASPECT_RATIO_CENTER_CROPS:
                    // The opposite choice of INSIDE: the same 1080x1920 window with 1280x720 video
                    // keeps full height and widens to 1920*1.778+0.5, about 3413, cropping the
                    // sides.
                    if (wndRatio - videoRatio < 0) {
                        // 视频比当前窗口更加宽一点
                        mSurfaceView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                        mSurfaceView.getLayoutParams().width = (int) ((getHeight() * videoRatio) + 0.5f);
                    } else {
                        // 视频比当前窗口更长一点
                        mSurfaceView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        mSurfaceView.getLayoutParams().height = (int) ((getWidth() / videoRatio) + 0.5f);
                    }
                    break;
                case FILL_WINDOW:
                    mSurfaceView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    mSurfaceView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    break;
            }
        }
        // Applies whichever layout params the chosen branch set.
        mSurfaceView.requestLayout();
    }

    // 将结果通知给监听器
    protected void onReslut(int resultCode, String strMsg) {
        if (mOnReslutListener != null) {
            mOnReslutListener.onReslut(resultCode, strMsg);
        }
    }
    public interface OnReslutListener {
        void onReslut(int reslutCode, String strMsg);
    }

    /**
     * Does nothing while mRR is null.
     */
    protected void sendResult(int resultCode, Bundle bundle) {
        if (mRR != null) {
            mRR.send(resultCode, bundle);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A saved texture means a player may already be running, so it is reattached to the view
        // rather than starting another player.
        if (mSurfaceTexture != null) {
            mSurfaceView.setSurfaceTexture(mSurfaceTexture);
        } else {
            startRending(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    protected void startRending(SurfaceTexture surface) {
        // mUrl, mType and sendOption are read here, so their setters must be called before the
        // surface becomes available.
        mStreamRender = new EasyPlayerClient(getContext(), KEY, new Surface(surface), mResultReceiver); //修改为自己申请的KEY
        setVisibility(GONE);

        // mkdirs creates the whole path FileUtil gives for the URL, including any missing parents.
        File movie = new File(FileUtil.getMoviePath(mUrl));
        movie.mkdirs();

        try {
            // On an exception the message is shown as a toast and the method returns, so neither
            // RESULT_REND_START nor RESLUT_CONNECTED is sent.
            mStreamRender.start(mUrl, mType < 2 ? 1 : 2, sendOption, 3, "", "", null);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        sendResult(RESULT_REND_START, null);
        onReslut(RESLUT_CONNECTED,null);
    }

    public void stopRending() {
        // Cleared even when no player exists, so a stop always marks playback as not started.
        isStarted = false;
        if (mStreamRender != null) {
            // Listeners hear stop-play before the player stops and disconnect after; nulling the
            // field makes a second call do nothing.
            sendResult(RESULT_REND_STOP, null);
            onReslut(RESLUT_STOPPLAY, null);
            mStreamRender.stop();
            onReslut(RESULT_DISCONNECT,null);
            mStreamRender = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "onConfigurationChanged: " + newConfig.orientation);
        // Each branch runs only when island disagrees with the new orientation, so a change that
        // enterFullscreen or quiteFullscreen already handled is not repeated.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && !island) {
            landscape();
        } else if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE && island) {
            vertical();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false keeps the texture alive rather than letting the view release it, so it
        // can be reattached later.
        mSurfaceTexture = surface;
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onMatrixChanged(Matrix matrix, RectF rectF) {
    }

    public void setOnDoubleTapListener(OnDoubleTapListener listener) {
        this.doubleTapListener = listener;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public void setSendOption(int sendOption) {
        this.sendOption = sendOption;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    /**
     * With no player the request is dropped, not remembered for a later start.
     */
    public void setAudioEnable(boolean enable){
        if (this.mStreamRender!=null){
            this.mStreamRender.setAudioEnable(enable);
        }
    }

    /**
     * Empty here; onVideoSizeChange calls it before sizing, so an override can adjust the view
     * first.
     */
    protected void fixPlayerRatio(View view, int width, int height) {
    }

}
