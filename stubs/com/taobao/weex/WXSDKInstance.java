// Stand-in for the host's Weex page instance: the page's id and the activity it renders in.
package com.taobao.weex;

import android.content.Context;

public class WXSDKInstance {
    private final Context context;
    private final String instanceId;

    public WXSDKInstance(Context context, String instanceId) {
        this.context = context;
        this.instanceId = instanceId;
    }

    public Context getContext() {
        return context;
    }

    public String getInstanceId() {
        return instanceId;
    }
}
