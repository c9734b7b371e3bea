// Stand-in for the lib_screen DLNA casting library (not served by any registry): the list of
// renderers that discovery found, and the one selected to receive commands.
package com.yanbo.lib_screen.manager;

import com.yanbo.lib_screen.entity.ClingDevice;

import java.util.ArrayList;
import java.util.List;

public class DeviceManager {
    private static DeviceManager instance;

    private final List<ClingDevice> clingDeviceList = new ArrayList<>();
    private ClingDevice currClingDevice;

    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    public List<ClingDevice> getClingDeviceList() {
        return clingDeviceList;
    }

    public void setCurrClingDevice(ClingDevice device) {
        currClingDevice = device;
    }

    ClingDevice getCurrClingDevice() {
        return currClingDevice;
    }

    /** Adds a renderer that discovery found; false when it is already in the list. */
    boolean addDevice(ClingDevice.Device device) {
        for (ClingDevice found : clingDeviceList) {
            if (found.getDevice() == device) {
                return false;
            }
        }
        clingDeviceList.add(new ClingDevice(device));
        return true;
    }

    public void destroy() {
        clingDeviceList.clear();
        currClingDevice = null;
    }
}
