/*
 * Wraps a DLNA casting library behind one shared instance and a single result listener, so callers
 * only ever see an int code and a string. init starts the Cling service and subscribes to device
 * events; each event only tells the listener that something changed. getlist snapshots the device
 * list into clingDevices and reports it as JSON, and select indexes into that same snapshot, so
 * getlist must run before select. The cast state lives in ControlManager: play reads it to choose
 * start, resume or pause, and each library callback writes the new state back before reporting.
 */
package com.selritro.xabapp.uniplugin;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.yanbo.lib_screen.callback.ControlCallback;
import com.yanbo.lib_screen.entity.ClingDevice;
import com.yanbo.lib_screen.entity.RemoteItem;
import com.yanbo.lib_screen.event.DeviceEvent;
import com.yanbo.lib_screen.manager.ClingManager;
import com.yanbo.lib_screen.manager.ControlManager;
import com.yanbo.lib_screen.manager.DeviceManager;

import java.util.List;

import org.fourthline.cling.support.model.item.Item;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DlnaCtrl {

    public final String TAG = "DlnaCtrl";

    /**
     * Codes passed to the listener; when a library callback fails, its own code and message are
     * forwarded instead of these.
     */
    private final int RLT_SUCCUESS = 2000;
    private final int RLT_FAILED = 2001;
    private final int RLT_ONDEVICE = 2002;
    private final int RLT_NEWDEVICE = 2003;

    private Item localItem;
    private RemoteItem remoteItem;

    /**
     * Snapshot taken by getlist (or by a repeated init); the ids in the JSON are positions in it,
     * and later discoveries change nothing until getlist runs again.
     */
    private List<ClingDevice> clingDevices;

    /**
     * Every outcome goes through here; it is dropped without notice when no listener has been set.
     */
    private void onReslut(int code, String err){
        if (mOnReslutListener != null) {
            mOnReslutListener.onReslut(code, err);
        }
    }

    private OnReslutListener mOnReslutListener;

    public void setmOnReslutListener(OnReslutListener listener) {
        mOnReslutListener = listener;
    }

    public interface OnReslutListener {
        public void onReslut(int code, String err);
    }

    //单例模式
    private static volatile DlnaCtrl mSingleInstance = null;

    public DlnaCtrl () {
    }

    /**
     * Double-checked locking; the volatile field makes a second thread see a fully built instance
     * rather than a partly constructed one.
     */
    public static DlnaCtrl getInstance() {
        if (mSingleInstance == null) {
            synchronized (DlnaCtrl.class) {
                if (mSingleInstance == null) {
                    mSingleInstance = new DlnaCtrl();
                }
            }
        }
        return mSingleInstance;
    }

    /**
     * Only the first call, or the first after free, starts the service and reports success. A
     * repeated call reports success only while no devices are known, and otherwise reports
     * nothing.
     */
    public void init(Context context) {
        if (!EventBus.getDefault().isRegistered(this)) {
            ClingManager.getInstance().startClingService();
            EventBus.getDefault().register(this);
            onReslut(RLT_SUCCUESS, "");
        } else {
            clingDevices = DeviceManager.getInstance().getClingDeviceList();
            if (clingDevices == null || clingDevices.size() == 0) {
                onReslut(RLT_SUCCUESS, "");
            }
        }
    }

    /**
     * MAIN delivers on the Android main thread. The event carries no details to the listener,
     * which must call getlist to see the devices.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(DeviceEvent event) {
        Log.e(TAG, "onEventBus++++");
        onReslut(RLT_NEWDEVICE, "");
    }

    public void getlist() {
        clingDevices = DeviceManager.getInstance().getClingDeviceList();
        if (clingDevices == null || clingDevices.size() == 0) {
            onReslut(RLT_ONDEVICE, "Not found DLNA Devices");
            return;
        }

        // Each friendly name goes through JSON.toJSONString, so quotes in it are escaped. Two
        // devices "TV" and "Box" give {"DeviceList":[{"id":0,"name":"TV"},{"id":1,"name":"Box"}]}.
        String devicelist = "{\"DeviceList\":[";
        for (int i = 0; i < clingDevices.size(); i++){
            if (i !=0) {
                devicelist += ",";
            }

            devicelist += "{\"id\":" + i;
            devicelist += ",\"name\":"+ JSON.toJSONString(clingDevices.get(i).getDevice().getDetails().getFriendlyName()) +"}";
        }
        devicelist += "]}";

        onReslut(2099, devicelist);
    }

    public void select(int id) {
        // Catches a select before any snapshot exists and any id outside it; for 3 devices only 0
        // to 2 pass.
        if (clingDevices == null || id < 0 || id >= clingDevices.size()) {
            onReslut(RLT_FAILED, "Error devices ID");
            return;
        }

        DeviceManager.getInstance().setCurrClingDevice(clingDevices.get(id));
        onReslut(RLT_SUCCUESS, "");
    }

    /**
     * The URL is wrapped with fixed metadata and stored in ClingManager, then both items are read
     * back; a local item held by ClingManager wins over this remote one.
     */
    public void play(String RVideoURL) {
        RemoteItem remoteItem = new RemoteItem("",
                "", "", 107362668L, "00:04:33", "1280x720", RVideoURL);
        ClingManager.getInstance().setRemoteItem(remoteItem);

        localItem = ClingManager.getInstance().getLocalItem();
        this.remoteItem = ClingManager.getInstance().getRemoteItem();

        // STOPED starts a new cast, PAUSED resumes and PLAYING pauses. Any other state, such as
        // TRANSITIONING while a start is pending, is rejected with RLT_FAILED.
        if (ControlManager.getInstance().getState() == ControlManager.CastState.STOPED) {
            if (localItem != null) {
                newPlayCastLocalContent();
            } else {
                newPlayCastRemoteContent();
            }
        } else if (ControlManager.getInstance().getState() == ControlManager.CastState.PAUSED) {
            playCast();
        } else if (ControlManager.getInstance().getState() == ControlManager.CastState.PLAYING) {
            pauseCast();
        }else {
            onReslut(RLT_FAILED, "正在连接设备，稍后操作");
        }
    }

    private void newPlayCastLocalContent() {
        // Set before the asynchronous request, so a play call made while it is pending falls into
        // the rejected branch instead of starting a second cast.
        ControlManager.getInstance().setState(ControlManager.CastState.TRANSITIONING);

        ControlManager.getInstance().newPlayCast(localItem, new ControlCallback() {
            @Override
            public void onSuccess() {
                ControlManager.getInstance().setState(ControlManager.CastState.PLAYING);
                // free later undoes this with unInitScreenCastCallback.
                ControlManager.getInstance().initScreenCastCallback();

                onReslut(RLT_SUCCUESS, "");
            }

            @Override
            public void onError(int code, String msg) {
                // Back to STOPED, so the next play retries a new cast rather than trying to resume
                // one that never started.
                ControlManager.getInstance().setState(ControlManager.CastState.STOPED);
                onReslut(code, msg);
            }
        });
    }

    private void newPlayCastRemoteContent() {
        ControlManager.getInstance().setState(ControlManager.CastState.TRANSITIONING);

        ControlManager.getInstance().newPlayCast(remoteItem, new ControlCallback() {
            @Override
            public void onSuccess() {
                ControlManager.getInstance().setState(ControlManager.CastState.PLAYING);
                ControlManager.getInstance().initScreenCastCallback();

                onReslut(RLT_SUCCUESS, "");
            }

            @Override
            public void onError(int code, String msg) {
                ControlManager.getInstance().setState(ControlManager.CastState.STOPED);
                onReslut(code, msg);
            }
        });
    }

    /**
     * Unlike a new cast, a failed resume or pause leaves the state unchanged, so the next play
     * repeats the same action.
     */
    private void playCast() {

        ControlManager.getInstance().playCast(new ControlCallback() {
            @Override
            public void onSuccess() {
                ControlManager.getInstance().setState(ControlManager.CastState.PLAYING);
                onReslut(RLT_SUCCUESS, "");
            }

            @Override
            public void onError(int code, String msg) {
                onReslut(code, msg);
            }
        });
    }

    private void pauseCast() {
        ControlManager.getInstance().pauseCast(new ControlCallback() {
            @Override
            public void onSuccess() {
                ControlManager.getInstance().setState(ControlManager.CastState.PAUSED);
                onReslut(RLT_SUCCUESS, "");
            }

            @Override
            public void onError(int code, String msg) {
                onReslut(code, msg);
            }
        });
    }

    private void stopCast() {
        ControlManager.getInstance().stopCast(new ControlCallback() {
            @Override
            public void onSuccess() {
                // STOPED makes the next play start a new cast from the stored item.
                ControlManager.getInstance().setState(ControlManager.CastState.STOPED);
                onReslut(RLT_SUCCUESS, "");
            }

            @Override
            public void onError(int code, String msg) {
                onReslut(code, msg);
            }
        });
    }

    public void exit(){
        stopCast();
    }

    /**
     * Unregistering lets a later init take its first branch and start the service again.
     */
    public void free(){
        ControlManager.getInstance().unInitScreenCastCallback();

        EventBus.getDefault().unregister(this);
        ClingManager.getInstance().destroy();
        DeviceManager.getInstance().destroy();

        onReslut(RLT_SUCCUESS, "");
    }
}
