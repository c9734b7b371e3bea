/*
 * Stand-in for the Huamai platform SDK's HMDefines (com.huamaitel.api): the data classes passed to
 * and returned by HMJniInterface, with only the fields the project sets and reads.
 */
package com.huamaitel.api;

public class HMDefines {

    /**
     * The platform server to log in to and the account and phone details sent with the login.
     */
    public static class LoginServerInfo {
        public String ip;
        public short port;
        public String user;
        public String password;
        public String model;
        public String version;
    }

    /**
     * The logged-in account. useTransferService is non-zero when the account plays through the
     * platform's transfer service.
     */
    public static class UserInfo {
        public int useTransferService;
    }

    /**
     * A channel node of the device tree: its index on its device, and its name.
     */
    public static class ChannelInfo {
        public int index;
        public String name;
    }

    /**
     * What startVideo opens: the channel, the code stream and the video type.
     */
    public static class OpenVideoParam {
        public int channel;
        public int codeStream;
        public int videoType;
    }

    /**
     * Filled by startVideo. The project reads none of its fields.
     */
    public static class OpenVideoRes {
    }

    /**
     * A logged-in device. The project only tests it against null.
     */
    public static class DeviceInfo {
    }
}
