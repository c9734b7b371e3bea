// Stand-in for the 5+ host's page: its web view, the activity and window that hold it, and the
// page's side of a callback (which JSUtil.execCallback hands on).
package io.dcloud.common.DHInterface;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

public interface IWebview {
    WebView obtainWebview();

    Activity getActivity();

    Context getContext();

    ViewGroup obtainWindowView();

    void onCallback(String callbackId, int status, String message, boolean keepCallback);
}
