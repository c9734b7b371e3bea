// Stand-in for the uni-app host's page instance (the host's Weex instance under its uni-app name).
package io.dcloud.feature.uniapp;

import android.content.Context;

import com.taobao.weex.WXSDKInstance;

public class UniSDKInstance extends WXSDKInstance {
    public UniSDKInstance(Context context, String instanceId) {
        super(context, instanceId);
    }
}
