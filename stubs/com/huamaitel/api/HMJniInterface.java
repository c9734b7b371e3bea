/*
 * Stand-in for the Huamai platform SDK's JNI interface (com.huamaitel.api), together with the
 * platform server it logs in to and the cameras on that platform: one plain stand-in held in this
 * process. It opens no connection, so the server address in LoginServerInfo is never contacted.
 * Logins are accepted and get handles. The device tree is the list of cameras the host side put on
 * the platform with addCamera; each is a device node (type 1). An offline camera never comes
 * online. A started video reports its camera's network status (0 while the camera is online) to
 * the callback set for its user, every STATUS_PERIOD_MS on its own timer thread, until stopVideo.
 * GL calls draw nothing.
 */
package com.huamaitel.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class HMJniInterface {

    /** Node type of a device in the tree. */
    private static final int NODE_DEVICE = 1;
    /** Network status while the camera is online, and while it is not. */
    private static final int NETWORK_OK = 0;
    private static final int NETWORK_DOWN = -1;
    /** How often a running video reports its network status (the first report comes after one period). */
    private static final long STATUS_PERIOD_MS = 200;

    private static class Camera {
        final String sn;
        volatile boolean online;

        Camera(String sn, boolean online) {
            this.sn = sn;
            this.online = online;
        }
    }

    /** The platform's cameras in the order they were added; a camera's node id is its position + 1. */
    private static final List<Camera> cameras = new ArrayList<>();

    /**
     * Puts a camera on the platform, or, for an SN already there, replaces its online state (the
     * camera keeps its node id).
     */
    public static void addCamera(String sn, boolean online) {
        synchronized (cameras) {
            for (Camera camera : cameras) {
                if (camera.sn.equals(sn)) {
                    camera.online = online;
                    return;
                }
            }
            cameras.add(new Camera(sn, online));
        }
    }

    private static Camera camera(int nodeId) {
        synchronized (cameras) {
            return nodeId >= 1 && nodeId <= cameras.size() ? cameras.get(nodeId - 1) : null;
        }
    }

    // Server, tree, user and video handles all come from one counter, so none is 0 or -1.
    private int nextHandle = 1;
    private final Set<Integer> servers = new HashSet<>();
    private final Set<Integer> trees = new HashSet<>();
    /** user id -> node id of the logged-in camera */
    private final Map<Integer, Integer> users = new HashMap<>();
    private final Map<Integer, Timer> videos = new HashMap<>();
    private final Map<Integer, HMCallback.NetworkCallback> networkCallbacks = new HashMap<>();
    private HMCallback.RenderCallback renderCallback;

    /**
     * Nothing to load: the stand-in has no native library.
     */
    public synchronized void init() {
    }

    /**
     * Stops every video and drops every login, tree and callback.
     */
    public synchronized void uninit() {
        for (Timer timer : videos.values()) {
            timer.cancel();
        }
        videos.clear();
        networkCallbacks.clear();
        users.clear();
        trees.clear();
        servers.clear();
        renderCallback = null;
    }

    /**
     * Logs in to the platform: always accepted, so dst is left empty. Returns the server id.
     */
    public synchronized int connectServer(HMDefines.LoginServerInfo info, StringBuilder dst) {
        int serverId = nextHandle++;
        servers.add(serverId);
        return serverId;
    }

    public synchronized int getDeviceList(int serverId) {
        return servers.contains(serverId) ? 0 : -1;
    }

    /**
     * The stand-in platform has no transfer service, so useTransferService stays 0.
     */
    public synchronized HMDefines.UserInfo getUserInfo(int serverId) {
        return servers.contains(serverId) ? new HMDefines.UserInfo() : null;
    }

    public synchronized int getTransferInfo(int serverId) {
        return servers.contains(serverId) ? 0 : -1;
    }

    public synchronized int getTree(int serverId) {
        if (!servers.contains(serverId)) {
            return -1;
        }
        int treeId = nextHandle++;
        trees.add(treeId);
        return treeId;
    }

    /**
     * The tree is the platform's current camera list, so a camera added after getTree is found too.
     */
    public synchronized int findDeviceBySn(int treeId, String sn) {
        if (!trees.contains(treeId)) {
            return -1;
        }
        synchronized (cameras) {
            for (int i = 0; i < cameras.size(); i++) {
                if (cameras.get(i).sn.equals(sn)) {
                    return i + 1;
                }
            }
        }
        return -1;
    }

    public synchronized int getNodeType(int nodeId) {
        return camera(nodeId) != null ? NODE_DEVICE : -1;
    }

    /**
     * Devices hang off the tree's root, node 0.
     */
    public synchronized int getParentId(int nodeId) {
        return camera(nodeId) != null ? 0 : -1;
    }

    /**
     * The tree has no channel nodes, so there is no channel info for any node.
     */
    public synchronized HMDefines.ChannelInfo getChannelInfo(int nodeId) {
        return null;
    }

    /**
     * Logs in to a device through the platform: accepted for any device in the tree, online or not.
     * Returns a new user id.
     */
    public synchronized int loginEx(int nodeId, int mode) {
        if (camera(nodeId) == null) {
            return -1;
        }
        int userId = nextHandle++;
        users.put(userId, nodeId);
        return userId;
    }

    public synchronized boolean isOnline(int userId) {
        Integer nodeId = users.get(userId);
        return nodeId != null && camera(nodeId).online;
    }

    public synchronized HMDefines.DeviceInfo getDeviceInfo(int userId) {
        return users.containsKey(userId) ? new HMDefines.DeviceInfo() : null;
    }

    /**
     * Each camera has one channel.
     */
    public synchronized int getChannelCapacity(int userId) {
        return users.containsKey(userId) ? 1 : -1;
    }

    /**
     * Opens the video of an online camera and returns its handle, or -1. After returning, the
     * camera reports its network status on the video's timer thread until stopVideo.
     */
    public synchronized int startVideo(final int userId, HMDefines.OpenVideoParam param, HMDefines.OpenVideoRes res) {
        Integer nodeId = users.get(userId);
        if (nodeId == null || !camera(nodeId).online) {
            return -1;
        }
        final Camera camera = camera(nodeId);
        int handle = nextHandle++;
        Timer timer = new Timer("HMVideo-" + handle, true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                reportNetwork(userId, camera.online ? NETWORK_OK : NETWORK_DOWN);
            }
        }, STATUS_PERIOD_MS, STATUS_PERIOD_MS);
        videos.put(handle, timer);
        return handle;
    }

    public synchronized void stopVideo(int handle) {
        Timer timer = videos.remove(handle);
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * The callback is called outside the lock, so it may set or clear callbacks itself.
     */
    private void reportNetwork(int userId, int status) {
        HMCallback.NetworkCallback callback;
        synchronized (this) {
            callback = networkCallbacks.get(userId);
        }
        if (callback != null) {
            callback.onNetwork(status);
        }
    }

    /**
     * Sets the callback for a user's network status; null removes it.
     */
    public synchronized void setNetworkCallback(int userId, HMCallback.NetworkCallback callback) {
        if (callback == null) {
            networkCallbacks.remove(userId);
        } else {
            networkCallbacks.put(userId, callback);
        }
    }

    /**
     * Kept for frames to be drawn; the stand-in decodes none, so it is never called.
     */
    public synchronized void setRenderCallback(HMCallback.RenderCallback callback) {
        renderCallback = callback;
    }

    public void gLInit() {
    }

    public void gLUninit() {
    }

    public void gLResize(int width, int height) {
    }

    public void gLRender() {
    }
}
