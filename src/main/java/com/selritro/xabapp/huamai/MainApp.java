/*
 * Keeps process-wide state for the camera views in static fields: one SDK object, reached through
 * getJni, and the server, tree, user and video handles, which start at -1 until set.
 */
package com.selritro.xabapp.huamai;

import com.huamaitel.api.HMDefines;
import com.huamaitel.api.HMJniInterface;

/**
 * Holds the one platform SDK object and the login, tree, device and video state that the Huamai
 * views share. The fields are written on worker threads and read on others, so they are volatile.
 */
public class MainApp {

    /**
     * Created once when the class loads; every caller of getJni gets this same object.
     */
    private static final HMJniInterface jni = new HMJniInterface();

    public static volatile int serverId = -1;
    public static volatile int treeId = -1;
    public static volatile boolean mIsUserLogin = false;
    public static volatile int mUserId = -1;
    public static volatile HMDefines.DeviceInfo mDeviceInfo;
    public static volatile int mChannelCapacity;
    public static volatile int mVideoHandle = -1;

    public static HMJniInterface getJni() {
        return jni;
    }
}
