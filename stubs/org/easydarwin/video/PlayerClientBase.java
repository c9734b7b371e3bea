// Stand-in for the EasyPlayer / EasyRTMPPlayer SDKs (org.easydarwin.video): the part both
// clients share. A renderer stand-in: it decodes nothing, it only connects over TCP to the
// stream's host and reports through the ResultReceiver as the views expect:
// 1 when connected, 4 with a non-zero "errorcode" when it can't connect, 3 when the trial ends.
// No key is licensed here: every start runs as a trial of 60 s (the system property
// "easydarwin.trial.ms" may shorten it, never lengthen it).
package org.easydarwin.video;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

class PlayerClientBase {
    static final int RESULT_CONNECTED = 1;
    static final int RESULT_TRIAL_END = 3;
    static final int RESULT_EVENT = 4;
    static final int ERROR_CONNECT = -1;
    static final int CONNECT_TIMEOUT_MS = 5000;
    static final long TRIAL_MS = 60000;

    private final ResultReceiver mReceiver;
    private final int mDefaultPort;
    private volatile Socket mSocket;
    private volatile Thread mWorker;
    private boolean mAudioEnable;

    PlayerClientBase(ResultReceiver receiver, int defaultPort) {
        mReceiver = receiver;
        mDefaultPort = defaultPort;
    }

    void open(String url) {
        stop();
        URI uri;
        try {
            uri = new URI(url);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid url: " + url);
        }
        final String host = uri.getHost();
        if (host == null) {
            throw new IllegalArgumentException("Invalid url: " + url);
        }
        final int port = uri.getPort() == -1 ? mDefaultPort : uri.getPort();
        final long trialMs = Math.min(TRIAL_MS, Long.getLong("easydarwin.trial.ms", TRIAL_MS));
        final Socket socket = new Socket();
        mSocket = socket;
        mWorker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
                } catch (IOException e) {
                    close(socket);
                    if (mWorker == Thread.currentThread()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("errorcode", ERROR_CONNECT);
                        report(RESULT_EVENT, bundle);
                    }
                    return;
                }
                if (mWorker != Thread.currentThread()) {
                    return;
                }
                report(RESULT_CONNECTED, null);
                try {
                    Thread.sleep(trialMs);
                } catch (InterruptedException e) {
                    return;
                }
                close(socket);
                if (mWorker == Thread.currentThread()) {
                    report(RESULT_TRIAL_END, null);
                }
            }
        }, "EasyPlayerClient");
        mWorker.start();
    }

    public void stop() {
        Thread worker = mWorker;
        mWorker = null;
        if (worker != null) {
            worker.interrupt();
        }
        if (mSocket != null) {
            close(mSocket);
            mSocket = null;
        }
    }

    public void setAudioEnable(boolean enable) {
        mAudioEnable = enable;
    }

    /** Reports on the main thread, as the player SDK does. */
    private void report(final int code, final Bundle data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mReceiver.send(code, data);
            }
        });
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
