// Stand-in for the lib_screen DLNA casting library (not served by any registry): a renderer found
// by discovery. Device is the renderer itself on the in-process stand-in network (these machines
// have no LAN): it keeps the media URL it was given and its transport state, and reports each
// change of state to the ControlManager subscribed to it.
package com.yanbo.lib_screen.entity;

import com.yanbo.lib_screen.manager.ControlManager;

public class ClingDevice {
    private final Device device;

    public ClingDevice(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }

    public static class Details {
        private final String friendlyName;

        Details(String friendlyName) {
            this.friendlyName = friendlyName;
        }

        public String getFriendlyName() {
            return friendlyName;
        }
    }

    public static class Device {
        private final Details details;
        private String url;
        private ControlManager.CastState state = ControlManager.CastState.STOPED;
        private ControlManager subscriber;

        public Device(String friendlyName) {
            details = new Details(friendlyName);
        }

        public Details getDetails() {
            return details;
        }

        public synchronized String getUrl() {
            return url;
        }

        public synchronized ControlManager.CastState getState() {
            return state;
        }

        public synchronized void setSubscriber(ControlManager subscriber) {
            this.subscriber = subscriber;
        }

        public synchronized void setUrl(String url) {
            this.url = url;
            setState(ControlManager.CastState.STOPED);
        }

        public synchronized void play() {
            setState(ControlManager.CastState.PLAYING);
        }

        public synchronized void pause() {
            setState(ControlManager.CastState.PAUSED);
        }

        public synchronized void stop() {
            setState(ControlManager.CastState.STOPED);
        }

        private void setState(ControlManager.CastState state) {
            this.state = state;
            if (subscriber != null) {
                subscriber.setState(state);
            }
        }
    }
}
