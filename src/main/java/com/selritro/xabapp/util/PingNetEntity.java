/*
 * Carries one ping's inputs and results between the caller and PingNet.ping. Only the round-trip
 * time can be set; the buffer is the caller's own object, so the output that ping appends appears
 * in it.
 */
package com.selritro.xabapp.util;

import java.math.BigDecimal;

/**
 * One ping run: the host, how many echo requests, the deadline in seconds, the buffer that
 * collects the command's output, and the average round-trip time in ms (null until a ping
 * succeeds).
 */
public class PingNetEntity {
    private String ip;
    private int pingCount;
    private int timeOut;
    private StringBuffer resultBuffer;
    /**
     * Set by PingNet.ping, and set to null when the command fails or no time can be found in its
     * output.
     */
    private BigDecimal pingTime;

    public PingNetEntity(String ip, int pingCount, int timeOut, StringBuffer resultBuffer) {
        this.ip = ip;
        this.pingCount = pingCount;
        this.timeOut = timeOut;
        this.resultBuffer = resultBuffer;
    }

    public String getIp() {
        return ip;
    }

    public int getPingCount() {
        return pingCount;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public StringBuffer getResultBuffer() {
        return resultBuffer;
    }

    public BigDecimal getPingTime() {
        return pingTime;
    }

    public void setPingTime(BigDecimal pingTime) {
        this.pingTime = pingTime;
    }
}
