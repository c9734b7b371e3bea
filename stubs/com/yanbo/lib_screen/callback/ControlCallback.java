// Stand-in for the lib_screen DLNA casting library (not served by any registry): the answer to a
// command sent to a renderer.
package com.yanbo.lib_screen.callback;

public interface ControlCallback {
    void onSuccess();

    void onError(int code, String msg);
}
