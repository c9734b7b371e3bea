// Stand-in for the lib_screen DLNA casting library (not served by any registry): sends the cast
// commands to the selected renderer (DeviceManager.setCurrClingDevice) and answers through the
// ControlCallback on the caller's thread: success once the renderer has carried the command out,
// or ERROR_NO_DEVICE when no renderer is selected. The cast state is the caller's to set; while the
// screen-cast callback is on, the renderer's own state reports update it as well.
package com.yanbo.lib_screen.manager;

import com.yanbo.lib_screen.callback.ControlCallback;
import com.yanbo.lib_screen.entity.ClingDevice;

import org.fourthline.cling.support.model.item.Item;

public class ControlManager {
    public static final int ERROR_NO_DEVICE = -1;

    public enum CastState {
        TRANSITIONING, PLAYING, PAUSED, STOPED
    }

    private static ControlManager instance;

    private volatile CastState state = CastState.STOPED;
    private ClingDevice.Device subscribed;

    public static synchronized ControlManager getInstance() {
        if (instance == null) {
            instance = new ControlManager();
        }
        return instance;
    }

    public CastState getState() {
        return state;
    }

    public void setState(CastState state) {
        this.state = state;
    }

    /** Gives the renderer the item's URL and starts it playing. */
    public void newPlayCast(Item item, ControlCallback callback) {
        ClingDevice.Device renderer = renderer(callback);
        if (renderer != null) {
            renderer.setUrl(item.getUrl());
            renderer.play();
            callback.onSuccess();
        }
    }

    public void playCast(ControlCallback callback) {
        ClingDevice.Device renderer = renderer(callback);
        if (renderer != null) {
            renderer.play();
            callback.onSuccess();
        }
    }

    public void pauseCast(ControlCallback callback) {
        ClingDevice.Device renderer = renderer(callback);
        if (renderer != null) {
            renderer.pause();
            callback.onSuccess();
        }
    }

    public void stopCast(ControlCallback callback) {
        ClingDevice.Device renderer = renderer(callback);
        if (renderer != null) {
            renderer.stop();
            callback.onSuccess();
        }
    }

    /** Subscribes to the selected renderer's state reports. */
    public void initScreenCastCallback() {
        unInitScreenCastCallback();
        subscribed = DeviceManager.getInstance().getCurrClingDevice().getDevice();
        subscribed.setSubscriber(this);
    }

    public void unInitScreenCastCallback() {
        if (subscribed != null) {
            subscribed.setSubscriber(null);
            subscribed = null;
        }
    }

    private ClingDevice.Device renderer(ControlCallback callback) {
        ClingDevice device = DeviceManager.getInstance().getCurrClingDevice();
        if (device == null) {
            callback.onError(ERROR_NO_DEVICE, "No DLNA device selected");
            return null;
        }
        return device.getDevice();
    }
}
