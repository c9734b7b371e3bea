/*
 * A process-wide singleton that drives DLNA casting through the screen library. init starts the
 * Cling service and subscribes to device events, getlist turns the discovered devices into JSON,
 * select picks one of them, and play starts, resumes or pauses according to the cast state shared
 * in ControlManager. Every outcome, whether immediate or from a library callback, goes to a single
 * listener as a numeric code plus text.
 */
package com.selritro.xabapp;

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
    public final String TAG="RSTPPlayView";

    /**
     * Result codes sent to the listener: 2000 for success, 2001 for failure, 2002 when no device
     * is found and 2003 for a device event. getlist uses 2099 for its list, and library error
     * types are passed through unchanged.
     */
    private final int RLT_SUCCUESS=2000;
    private final int RLT_FAILED=2001;
    private final int RLT_ONDEVICE=2002;
    private final int RLT_NEWDEVICE=2003;
    /**
     * Volatile so that the double-checked lock in getInstance never lets another thread see a
     * partly built instance.
     */
    private static volatile DlnaCtrl mSingleInstance = null;

    /**
     * Cached by init and getlist and read by select, so ids stay valid only until the next fetch.
     */
    private List<ClingDevice> clingDevices;
    private Item localItem;
    private RemoteItem remoteItem;
    private OnReslutListener mOnReslutListener;
    public void setmOnReslutListener(OnReslutListener onReslutListener)
    {
        this.mOnReslutListener=onReslutListener;
    }

    /**
     * Reports are dropped while no listener is set, so the listener must be set before init to
     * receive its success code.
     */
    private void onReslut(int reslut,String data)
    {
        if(this.mOnReslutListener!=null)
        {
            this.mOnReslutListener.onReslut(reslut,data);
        }
    }

    /**
     * The lock is taken only while the instance is still null; the second check stops two racing
     * threads from each building one.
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

    public void init(Context context)
    {
        // The registration check keeps a second init from starting the service again.
        if(!EventBus.getDefault().isRegistered(this))
        {
            ClingManager.getInstance().startClingService();
            EventBus.getDefault().register(this);
            onReslut(RLT_SUCCUESS,"");
        }else{
            // On later calls the cache is refreshed, and success is reported only when the list is
            // empty; if devices are present, nothing is reported.
            clingDevices = DeviceManager.getInstance().getClingDeviceList();
            if (clingDevices == null||clingDevices.size()==0) {
                onReslut(RLT_SUCCUESS,"");
            }
        }
    }

    /**
     * Runs on the main thread. Each event is forwarded as 2003 with no payload, so the listener
     * has to call getlist to see the devices.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(DeviceEvent data) {
        Log.e(TAG, "onEventBus++++");
        onReslut(RLT_NEWDEVICE,"");
    }

    public void getlist()
    {
        clingDevices = DeviceManager.getInstance().getClingDeviceList();
        if (clingDevices != null&&clingDevices.size()!=0) {
            // Built by hand with list positions as ids, while names go through JSON.toJSONString
            // so quotes are escaped. For example, devices "TV" and "Box" give
            // {"DeviceList":[{"id":0,"name":"TV"},{"id":1,"name":"Box"}]}.
            String devicelist="{\"DeviceList\":[";
            for(int i=0;i<clingDevices.size();i++) {
                if(i!=0)
                {
                    devicelist+=",";
                }
                devicelist+=("{\"id\":"+i);
                devicelist+=(",\"name\":" + JSON.toJSONString(clingDevices.get(i).getDevice().getDetails().getFriendlyName())+"}");
            }
            devicelist+="]}";
            onReslut(2099, devicelist);
        }else {
            onReslut(RLT_ONDEVICE, "Not found DLNA Devices");
        }
    }

    /**
     * The id is an index into the list last fetched by getlist or init, so that fetch must happen
     * first; before it, or for an id outside the list, the answer is 2001.
     */
    public void select(int id)
    {
        if(clingDevices==null||id<0||id>=clingDevices.size())
        {
            onReslut(RLT_FAILED,"Error devices ID");
        }else {
            DeviceManager.getInstance().setCurrClingDevice(clingDevices.get(id));
            onReslut(RLT_SUCCUESS,"");
        }
    }

    public void play(String url) {
        // Only the url comes from the caller, and the other arguments are fixed metadata.
        RemoteItem item = new RemoteItem("", "", "", 107362668L, "00:04:33",
                "1280x720", url);
        ClingManager.getInstance().setRemoteItem(item);
        // When ClingManager holds a local item, it is cast in preference to the remote item just
        // built.
        localItem = ClingManager.getInstance().getLocalItem();
        remoteItem = ClingManager.getInstance().getRemoteItem();
        //直接播放
        if ((ControlManager.getInstance().getState() == ControlManager.CastState.STOPED)) {
            if (localItem != null) {
                newPlayCastLocalContent();
            } else {
                newPlayCastRemoteContent();
            }
        } else if ((ControlManager.getInstance().getState() == ControlManager.CastState.PAUSED)) {
            //播放、暂停操作
            playCast();
        } else if ((ControlManager.getInstance().getState() == ControlManager.CastState.PLAYING)) {
            // A play call while playing pauses, so repeated play calls toggle between pause and
            // resume.
            pauseCast();
        } else {
            //正在与设置建立连接，此时不能操作
            onReslut(RLT_FAILED,"正在连接设备，稍后操作");
        }
    }

    private void newPlayCastLocalContent() {
        // The state is set to TRANSITIONING before the asynchronous call, so a play during
        // connection falls to the failure branch instead of starting a second cast.
        ControlManager.getInstance().setState(ControlManager.CastState.TRANSITIONING);
        ControlManager.getInstance().newPlayCast(localItem, new ControlCallback() {
            @Override
            public void onSuccess() {
                ControlManager.getInstance().setState(ControlManager.CastState.PLAYING);
                ControlManager.getInstance().initScreenCastCallback();
                onReslut(RLT_SUCCUESS,"");
            }

            @Override
            public void onError(int type, String msg) {
                // Resetting to STOPED lets the next play try a fresh cast, and the library's error
                // type becomes the result code.
                ControlManager.getInstance().setState(ControlManager.CastState.STOPED);
                onReslut(type,msg);
            }
        });
    }

    /**
     * Same flow as the local variant, but it casts the remote item built in play.
     */
    private void newPlayCastRemoteContent() {
        ControlManager.getInstance().setState(ControlManager.CastState.TRANSITIONING);
        ControlManager.getInstance().newPlayCast(remoteItem, new ControlCallback() {
            @Override
            public void onSuccess() {
                ControlManager.getInstance().setState(ControlManager.CastState.PLAYING);
                ControlManager.getInstance().initScreenCastCallback();
                onReslut(RLT_SUCCUESS,"");
            }

            @Override
            public void onError(int type, String msg) {
                ControlManager.getInstance().setState(ControlManager.CastState.STOPED);
                onReslut(type,msg);
            }
        });
    }

    /**
     * On error the state stays PAUSED, so a later play tries to resume again.
     */
    private void playCast() {
        ControlManager.getInstance().playCast(new ControlCallback() {
            @Override
            public void onSuccess() {
                ControlManager.getInstance().setState(ControlManager.CastState.PLAYING);
                onReslut(RLT_SUCCUESS,"");
            }

            @Override
            public void onError(int type, String msg) {
                onReslut(type,msg);
            }
        });
    }

    /**
     * On error the state stays PLAYING, so a later play tries to pause again.
     */
    private void pauseCast() {
        ControlManager.getInstance().pauseCast(new ControlCallback() {
            @Override
            public void onSuccess() {
                ControlManager.getInstance().setState(ControlManager.CastState.PAUSED);
                onReslut(RLT_SUCCUESS,"");
            }

            @Override
            public void onError(int type, String msg) {
                onReslut(type,msg);
            }
        });
    }

    private void stopCast() {
        ControlManager.getInstance().stopCast(new ControlCallback() {
            @Override
            public void onSuccess() {
                // STOPED makes the next play start a new cast rather than resume.
                ControlManager.getInstance().setState(ControlManager.CastState.STOPED);
                onReslut(RLT_SUCCUESS,"");
            }

            @Override
            public void onError(int type, String msg) {
                onReslut(type,msg);
            }
        });
    }

    /**
     * Only stops playback; the service and the event subscription stay active, unlike free.
     */
    public void exit()
    {
        stopCast();
    }

    /**
     * The singleton survives teardown, and because it is unregistered here, a later init registers
     * again and restarts the service.
     */
    public void free()
    {
        ControlManager.getInstance().unInitScreenCastCallback();
        EventBus.getDefault().unregister(this);
        ClingManager.getInstance().destroy();
        DeviceManager.getInstance().destroy();
        onReslut(RLT_SUCCUESS,"");
    }

    public interface OnReslutListener
    {
        void onReslut(int type,String msg);
    }
}
