// Stand-in for the lib_screen DLNA casting library (not served by any registry): the cling UPnP
// service. These machines have no LAN, so renderers live on an in-process stand-in network that
// the host side joins them to with joinRenderer. While the service runs, discovery finds each
// renderer on the network (those there at start, and any that joins later): on the main looper,
// after the call that started it has returned, it adds the renderer to DeviceManager's list and
// posts a DeviceEvent on EventBus.getDefault().
package com.yanbo.lib_screen.manager;

import android.os.Handler;
import android.os.Looper;

import com.yanbo.lib_screen.entity.ClingDevice;
import com.yanbo.lib_screen.entity.RemoteItem;
import com.yanbo.lib_screen.event.DeviceEvent;

import org.fourthline.cling.support.model.item.Item;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ClingManager {
    private static ClingManager instance;
    private static final List<ClingDevice.Device> network = new ArrayList<>();

    private boolean running;
    private RemoteItem remoteItem;

    public static synchronized ClingManager getInstance() {
        if (instance == null) {
            instance = new ClingManager();
        }
        return instance;
    }

    /** A renderer with this friendly name joins the stand-in network; returns the renderer. */
    public static ClingDevice.Device joinRenderer(String friendlyName) {
        ClingDevice.Device renderer = new ClingDevice.Device(friendlyName);
        synchronized (network) {
            network.add(renderer);
        }
        getInstance().discover(renderer);
        return renderer;
    }

    public void startClingService() {
        synchronized (this) {
            running = true;
        }
        synchronized (network) {
            for (ClingDevice.Device renderer : network) {
                discover(renderer);
            }
        }
    }

    private void discover(final ClingDevice.Device renderer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (ClingManager.this) {
                    if (!running) {
                        return;
                    }
                }
                if (DeviceManager.getInstance().addDevice(renderer)) {
                    EventBus.getDefault().post(new DeviceEvent());
                }
            }
        });
    }

    public void setRemoteItem(RemoteItem remoteItem) {
        this.remoteItem = remoteItem;
    }

    public RemoteItem getRemoteItem() {
        return remoteItem;
    }

    /** A local media file to cast: the stand-in has no media picker, so there is none. */
    public Item getLocalItem() {
        return null;
    }

    public synchronized void destroy() {
        running = false;
        remoteItem = null;
    }
}
