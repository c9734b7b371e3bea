// Stand-in for the 5+ host's callback helper: hands the callback id, status and message to the
// page through its web view.
package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;

public class JSUtil {
    public static final int OK = 1;

    public static void execCallback(IWebview webview, String callbackId, String message, int status, boolean keepCallback) {
        webview.onCallback(callbackId, status, message, keepCallback);
    }
}
