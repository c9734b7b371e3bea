/*
 * Embeds a live video view that logs in to a platform server, resolves a device by serial number,
 * opens its stream and reports each stage to a static listener as one of the 1001–1010 codes.
 * perInit runs login on a worker thread, which connects, loads the device list, optional transfer
 * info and the device tree, and sets isloaded to 1 or 0. init binds the Activity, builds the title
 * and buttons, then on another worker thread maps the serial to a node and channel and calls
 * openVideo, which retries device login and starts the video. Server, user, tree and video handles
 * pass between these steps through static MainApp fields, so getNodeIdBySN depends on the
 * MainApp.treeId that getDevicelist stores. Fullscreen switches the requested orientation, the
 * title overlay and the layout size, and a PhotoViewAttacher maps zoom gestures onto the GL
 * surface.
 */
package com.selritro.xabapp.huamai;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huamaitel.api.HMCallback;
import com.huamaitel.api.HMDefines;
import com.selritro.xabapp.R;
import com.selritro.xabapp.util.OrientationUtil;

import uk.co.senab.photoview.gestures.PhotoViewAttacher;

public class HuamaiPlayView extends LinearLayout {

	public String TAG = "HuamaiPlayView";

	/**
	 * 大平台用户名与密码
	 */
	private static final String username = "YOUR_USERNAME";
	private static final String password = "YOUR_PASSWORD";

	/**
	 * 大平台ip 与端口
	 */
	private static final String SERVER_ADDR = "platform.example";
	private static final short SERVER_PORT = 80;
	/**
	 * Static and shared by every instance: set true by the constructor, false when startVideo
	 * fails or the network callback reports a nonzero status, and true again on status 0.
	 */
	public static boolean isStarted;

	/**
	 * Codes passed to OnReslutListener.onReslut; every call in this class passes a null msg.
	 */
	public static final int RESLUT_CONNECTING = 1001;//正在打开
	public static final int RESULT_CONN_FAILED = 1002;//打开失败
	public static final int RESLUT_CONNECTED = 1003;//打开成功
	public static final int RESULT_PLAYING = 1004;//播放视频中
	public static final int RESLUT_STOPPLAY = 1005;//播放停止
	public static final int RESULT_DISCONNECT = 1006;//断开连接
	public static final int RESULT_SHOW = 1007;//显示视频
	public static final int RESULT_HIDE = 1008;//隐藏视频
	public static final int RESULT_BACK = 1009;//返回键
	public static final int RESULT_NOINIT = 1010;//未初始化

	/**
	 * 初始化状态：-1:初始化中；0:初始化失败；1:初始化成功
	 */
	public static int isloaded = -1;
	/**
	 * Static, so one listener serves all instances; it should be set before perInit or init,
	 * because onReslut drops results while it is null.
	 */
	public static OnReslutListener mOnReslutListener;
	/**
	 * Stored by init and used by enterFullscreen and quiteFullscreen to request an orientation, so
	 * init must run before either.
	 */
	private static Activity mActivity;

	public interface OnReslutListener {
		void onReslut(int reslutCode, String msg);
	}

	/**
	 * landscape() and vertical() call this listener without a null check, so it must be set before
	 * any orientation switch.
	 */
	public interface ConverToScreenListener {
		void convertToLandScreen();

		void convertToPortScreen();
	}

	private TextView mTextView;
	private ImageView mImageView = null;
	private ImageView mImageBack = null;

	/**
	 * width0 and height0 give the portrait layout size in onVideoSizeChange and the size handed to
	 * PhotoViewAttacher.
	 */
	protected int x0 = 0;
	protected int y0 = 0;
	protected int width0 = 0;
	protected int height0 = 0;

	private Context mContext;
	private PhotoViewAttacher mAttacher;
	private ConverToScreenListener mConverToScreenListener;

	public HuamaiPlayView(Context context) {

		super(context);
		isStarted = true;
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.layout_huamai_view, this);

	}

	/**
	 * Serial number that the init worker thread looks up; set it before init.
	 */
	private String SN;

	public void setSN(String SN) {
		this.SN = SN;
	}

	public static void setmOnReslutListener(OnReslutListener mOnReslutListener) {
		HuamaiPlayView.mOnReslutListener = mOnReslutListener;
	}

	public boolean isShowing() {
		return isShowing;
	}

	public void setmConverToScreenListener(ConverToScreenListener mConverToScreenListener) {
		this.mConverToScreenListener = mConverToScreenListener;
	}

	/**
	 * Called from worker threads as well as the UI thread, so the listener receives results on
	 * whichever thread raised them.
	 */
	protected void onReslut(int code, String msg) {
		if (null != mOnReslutListener) {
			mOnReslutListener.onReslut(code, msg);
		}
	}

	/**
	 * Updated at once by showView and hideView, before the handler has applied the visibility
	 * change.
	 */
	private boolean isShowing = false;
	private static final int SHOW_VIEW = 1;
	private static final int HIDE_VIEW = 2;
	private static final int remove_VIEW = 3;
	private static final int HIDE_TITLE = 4;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this view, so
	 * visibility, stop and title messages posted from worker threads run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SHOW_VIEW) {
				HuamaiPlayView.this.setVisibility(View.VISIBLE);
				//隐藏大平台加载控件
				findViewById(android.R.id.progress).setVisibility(GONE);
			} else if (msg.what == HIDE_VIEW) {
				HuamaiPlayView.this.setVisibility(View.GONE);
			} else if (msg.what == remove_VIEW) {
				// Reports stop, stops the stream held in MainApp.mVideoHandle, then reports
				// disconnect, in that order.
				onReslut(RESLUT_STOPPLAY, null);
				MainApp.getJni().stopVideo(MainApp.mVideoHandle);
				onReslut(RESULT_DISCONNECT, null);
			} else if (msg.what == HIDE_TITLE) {
				hideTitle();
			}
		}
	};

	/**
	 * 设置主页面播放视频控件的位置与大小
	 */
	public void setRect(int x0, int y0, int width0, int height0) {
		// Must be called before the first size change, because onVideoSizeChange reads width0 and
		// height0.
		this.x0 = x0;
		this.y0 = y0;
		this.width0 = width0;
		this.height0 = height0;

	}

	protected int mWidth;
	protected int mHeight;
	protected String mTitle;

	/**
	 * Runs from init, after the constructor has inflated the layout; it hides the fullscreen
	 * button and overlay, posts HIDE_VIEW and reports RESULT_HIDE.
	 */
	private void initView() {
		mTextView = findViewById(R.id.tv_title);
		mTextView.setText(mTitle);
		mImageView = findViewById(R.id.bt_fullscreen);
		mImageView.setSelected(false);
		mImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				toFullscreen(view);
			}
		});
		mImageView.setVisibility(View.GONE);

		/**
		 * 全屏时的返回按钮,默认隐藏
		 */
		mImageBack = findViewById(R.id.bt_back);
		hideTitle();

		mImageBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				quiteFullscreen();
			}
		});

		hideView();
		mOnLayoutChangeListener = new OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right,
									   int bottom, int oldLeft, int oldTop, int oldRight,
									   int oldBottom) {
				// Only a change of size counts: moving left 0→10 and right 100→110 keeps width
				// 100, so onVideoSizeChange is not called.
				if (((right - left) != (oldRight - oldLeft))
						|| ((bottom - top) != (oldBottom - oldTop))) {
					onVideoSizeChange();
				}
			}
		};
		addOnLayoutChangeListener(mOnLayoutChangeListener);
	}

	private OnLayoutChangeListener mOnLayoutChangeListener;

	/**
	 * In fullscreen the view fills its parent, otherwise it takes width0 × height0; each call
	 * builds a new attacher on the GL surface whose matrix changes reach that surface and whose
	 * taps show the title.
	 */
	private void onVideoSizeChange() {
		addOnLayoutChangeListener(mOnLayoutChangeListener);
		if (island) {
			getLayoutParams().height = LayoutParams.MATCH_PARENT;
			getLayoutParams().width = LayoutParams.MATCH_PARENT;
		} else {
			getLayoutParams().height = height0;
			getLayoutParams().width = width0;
		}

		// Relies on a PlayGLSurfaceView having been constructed, since its constructor is what
		// sets this static field.
		mAttacher = new PhotoViewAttacher(PlayGLSurfaceView.playGLSurfaceView, width0, height0);
		// 长按代理
		mAttacher.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press so no other handler acts on it.
				return true;
			}
		});
		// 设置缩放类型
		mAttacher.setScaleType(ImageView.ScaleType.CENTER);
		mAttacher.setOnMatrixChangeListener(PlayGLSurfaceView.playGLSurfaceView);
		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				showTitle();
			}
		});

		mAttacher.update();
		// Needed for the layout-param changes made above to take effect.
		requestLayout();
	}

	/**
	 * Returns null on success; when serverId comes back -1 it returns the text filled into dst,
	 * and login only tests that against null.
	 */
	private String jni_connectServer() {
		StringBuilder dst = new StringBuilder();

		MainApp.serverId = MainApp.getJni().connectServer(info, dst);

		if (MainApp.serverId == -1) {
			return dst.toString();
		}
		return null;
	}

	/**
	 * No success code is reported; a finished login is visible only through isloaded becoming 1,
	 * while failures report RESULT_CONN_FAILED.
	 */
	public void perInit() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				login();
			}
		}).start();
	}

	/**
	 * 登录
	 */
	private void login() {
		// Built fresh on each login and stored in the field jni_connectServer reads, so it must be
		// set before that call.
		info = new HMDefines.LoginServerInfo();
		info.ip = SERVER_ADDR;
		info.port = SERVER_PORT;
		info.user = username;
		info.password = password;
		info.model = Build.MODEL;
		info.version = Build.VERSION.RELEASE;

		if (jni_connectServer() != null) {
			Log.e(TAG, "Connect server fail.");
			isloaded = 0;
			onReslut(RESULT_CONN_FAILED, null);
			MainApp.mIsUserLogin = false;
		} else {
			Log.i(TAG, "Connect server success.");
			MainApp.mIsUserLogin = true;
			getDevicelist();
		}
	}

	private HMDefines.LoginServerInfo info = null;

	/**
	 * Every failing step sets isloaded to 0; the list, user-info and transfer steps also report
	 * RESULT_CONN_FAILED, while a tree of -1 only sets isloaded.
	 */
	private void getDevicelist() {
		if (0 != MainApp.getJni().getDeviceList(MainApp.serverId)) {//加载设备列表
			isloaded = 0;
			onReslut(RESULT_CONN_FAILED, null);
			return;
		}
		Log.e(TAG, "getDevicelist: setp2");

		HMDefines.UserInfo uInfo = MainApp.getJni().getUserInfo(MainApp.serverId);
		if (uInfo == null) {
			isloaded = 0;
			onReslut(RESULT_CONN_FAILED, null);
			return;
		}
		Log.e(TAG, "getDevicelist: setp3");
		// The && short-circuits, so getTransferInfo is only called when useTransferService is
		// nonzero.
		if (uInfo.useTransferService != 0 && 0 != MainApp.getJni().getTransferInfo(MainApp.serverId)) {//加载转发信息
			isloaded = 0;
			onReslut(RESULT_CONN_FAILED, null);
			return;
		}
		Log.e(TAG, "getDevicelist: setp4");
		MainApp.treeId = MainApp.getJni().getTree(MainApp.serverId);
		if (MainApp.treeId == -1) {
			isloaded = 0;
		} else {
			isloaded = 1;
		}
		Log.e(TAG, "getDevicelist: setp5 " + isloaded);
	}

	public void init(Activity activity) {
		mActivity = activity;
		initView();

		// Reported on the calling thread before the lookup thread starts.
		onReslut(RESLUT_CONNECTING, null);
		new Thread(new Runnable() {

			@Override
			public void run() {
				getNodeIdBySN(SN);
			}
		}).start();
	}

	/**
	 * openVideo treats mNodeId 0 as failure; mVideoStream is passed as codeStream.
	 */
	private int mNodeId = 0;
	private int mChannelIndex = 0;
	private int mVideoStream = 1;

	/**
	 * 根据SN得到nodeId
	 *
	 * @param SN 设备SN
	 */
	private void getNodeIdBySN(String SN) {
		Log.e(TAG, "getNodeIdBySN: " + SN);
		if (MainApp.treeId == -1) {
			onReslut(RESULT_CONN_FAILED, null);
		} else {
			mNodeId = MainApp.getJni().findDeviceBySn(MainApp.treeId, SN);
			if (mNodeId == -1) {
				onReslut(RESULT_CONN_FAILED, null);
				return;
			}
			int type = MainApp.getJni().getNodeType(mNodeId);
			// For type 4 the node's ChannelInfo index becomes the channel and its parent id
			// becomes the node to log in to; type 1 uses channel 0 on the node itself; any other
			// type fails.
			if (type == 4) {
				int parentId = MainApp.getJni().getParentId(mNodeId);
				HMDefines.ChannelInfo channelInfo = MainApp.getJni().getChannelInfo(mNodeId);
				Log.d(TAG, "info:" + channelInfo.index + "+" + channelInfo.name);
				mChannelIndex = channelInfo.index;
				mNodeId = parentId;
				onReslut(RESLUT_CONNECTED, null);
				openVideo();
			} else if (type == 1) {
				mChannelIndex = 0;
				onReslut(RESLUT_CONNECTED, null);
				openVideo();
			} else {
				onReslut(RESULT_CONN_FAILED, null);
				return;
			}
		}
	}

	/**
	 * 登录设备，播放视频
	 */
	private void openVideo() {
		// Runs on its own thread, separate from the lookup thread that calls it.
		new Thread() {
			@Override
			public void run() {
				super.run();
				boolean isDeviceOnline;
				if (mNodeId == 0) {
					onReslut(RESULT_CONN_FAILED, null);
				} else {
					isDeviceOnline = false;
					// Up to 10 attempts; the 500 ms pause happens only when login succeeds but the
					// device is offline, so a -1 login retries at once and the loop sleeps at most
					// 5 s in total.
					for (int i = 0; i < 10; i++) {
						Log.e(TAG, "openVideo: step 1");
						MainApp.mUserId = MainApp.getJni().loginEx(mNodeId, 4);//登录该设备
						if (MainApp.mUserId != -1) {
							Log.e(TAG, "openVideo: step 2");
							isDeviceOnline = MainApp.getJni().isOnline(MainApp.mUserId);//判断登录的设备是否在线
							if (isDeviceOnline) break;
							else {
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}
					if (!isDeviceOnline) {
						onReslut(RESULT_CONN_FAILED, null);
						return;
					}
					MainApp.mDeviceInfo = MainApp.getJni().getDeviceInfo(MainApp.mUserId);//得到该设备的相关信息
					MainApp.mChannelCapacity = MainApp.getJni().getChannelCapacity(MainApp.mUserId);
					if (MainApp.mDeviceInfo == null) {
						onReslut(RESULT_CONN_FAILED, null);
						return;
					}
					Log.e(TAG, "openVideo: step 3");
					HMDefines.OpenVideoParam openVideoParam = new HMDefines.OpenVideoParam();
					openVideoParam.channel = mChannelIndex;
					openVideoParam.codeStream = mVideoStream;
					openVideoParam.videoType = 1;
					HMDefines.OpenVideoRes openVideoRes = new HMDefines.OpenVideoRes();
					// A valid handle does not yet report playing; RESULT_PLAYING waits for the
					// network callback with status 0.
					MainApp.mVideoHandle = MainApp.getJni().startVideo(MainApp.mUserId, openVideoParam, openVideoRes);
					if (MainApp.mVideoHandle == -1) {
						onReslut(RESULT_CONN_FAILED, null);
						isStarted = false;
					} else {
						Log.e(TAG, "openVideo: step 4");
						// Whatever the status, the callback clears itself, so only the first
						// network status is reported.
						MainApp.getJni().setNetworkCallback(MainApp.mUserId, new HMCallback.NetworkCallback() {
							@Override
							public void onNetwork(int status) {
								if (status == 0) {
									isStarted = true;
									onReslut(RESULT_PLAYING, null);
									MainApp.getJni().setNetworkCallback(MainApp.mUserId, null);
								} else {
									isStarted = false;
									onReslut(RESULT_CONN_FAILED, null);
									MainApp.getJni().setNetworkCallback(MainApp.mUserId, null);
								}
							}
						});
					}
				}
			}
		}.start();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is taken on any action but ACTION_UP and only in fullscreen; returning true keeps
		// the Activity from also handling it, while ACTION_UP falls through to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && (event.getAction() != KeyEvent.ACTION_UP)) {
			if (island) {
				quiteFullscreen();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * True while in landscape; read by onVideoSizeChange, showTitle, the back key and the
	 * orientation release check.
	 */
	private boolean island = false;

	public void landscape() {
		mTextView.setText(this.mTitle);
		showTitle();
		mImageView.setSelected(true);
		// The icon is looked up by drawable name at run time.
		mImageView.setImageResource(mContext.getResources().getIdentifier("portrait", "drawable",
				mContext.getPackageName()));
		island = true;
		// island is set before the listener runs.
		mConverToScreenListener.convertToLandScreen();
	}

	public void vertical() {
		mTextView.setText(this.mTitle);
		hideTitle();
		mImageView.setSelected(false);
		mImageView.setImageResource(mContext.getResources().getIdentifier("landscape", "drawable",
				mContext.getPackageName()));
		island = false;
		mConverToScreenListener.convertToPortScreen();
	}

	public void hideTitle() {
		mTextView.setVisibility(View.GONE);
		mImageBack.setVisibility(View.GONE);
		mImageView.setVisibility(View.GONE);
	}

	/**
	 * Each showTitle starts a separate timer and earlier ones are not cancelled, so taps at 0 s
	 * and 1.5 s both hide the title at 2 s.
	 */
	private void setTimer() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					Message msg = new Message();
					msg.what = HIDE_TITLE;
					handler.sendMessage(msg);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * In portrait only the fullscreen button appears; the title and back button stay hidden.
	 */
	public void showTitle() {
		if (island) {
			mTextView.setVisibility(View.VISIBLE);
			mImageBack.setVisibility(View.VISIBLE);
			mImageView.setVisibility(View.VISIBLE);
		} else {
			mImageView.setVisibility(View.VISIBLE);
		}
		setTimer();
	}

	/**
	 * Posting lets this be called from any thread; isShowing and RESULT_SHOW are set before the
	 * view actually appears.
	 */
	public void showView() {
		Message msg = new Message();
		msg.what = SHOW_VIEW;
		handler.sendMessage(msg);
		isShowing = true;
		onReslut(RESULT_SHOW, null);
	}

	public void hideView() {
		Message msg = new Message();
		msg.what = HIDE_VIEW;
		handler.sendMessage(msg);
		isShowing = false;
		onReslut(RESULT_HIDE, null);
	}

	public void removeView() {
		Message msg = new Message();
		msg.what = remove_VIEW;
		handler.sendMessage(msg);
	}

	/**
	 * The view is cast to ImageButton; selection is toggled first and then re-asserted after the
	 * switch, since landscape and vertical also set the selection.
	 */
	public void toFullscreen(View view) {

		ImageButton fullScreen = (ImageButton) view;
		fullScreen.setSelected(!fullScreen.isSelected());
		Log.e(TAG, "toFullscreen: " + fullScreen.isSelected());
		if (fullScreen.isSelected()) {
			enterFullscreen();
			fullScreen.setSelected(true);
		} else {
			quiteFullscreen();
			fullScreen.setSelected(false);
		}
	}

	public void enterFullscreen() {
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		landscape();
	}

	public void quiteFullscreen() {

		// Portrait is requested before vertical(). The full sensor is allowed again once the
		// device is held upright, so one held sideways stays portrait.
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		vertical();
		// The lambda reads island when it is invoked, not when it is passed.
		OrientationUtil.releaseWhenUpright(mActivity, () -> island);
	}

	/**
	 * Set before init, since initView shows it; landscape and vertical reapply it.
	 */
	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.e(TAG, "onConfigurationChanged: " + newConfig.orientation);
		// Follows rotations not started from the button; the island checks skip landscape() or
		// vertical() when the state already matches, as after enterFullscreen has already called
		// landscape.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && !island) {
			landscape();
		} else if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE && island) {
			vertical();
		}
	}
}
