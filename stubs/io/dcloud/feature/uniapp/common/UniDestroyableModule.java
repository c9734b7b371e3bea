// Stand-in for the uni-app host's module base class: the host sets the page instance before it
// calls a module's methods, and calls destroy() when the page goes.
package io.dcloud.feature.uniapp.common;

import com.taobao.weex.WXSDKInstance;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniDestroyableModule {
    public UniSDKInstance mUniSDKInstance;
    public WXSDKInstance mWXSDKInstance;

    public abstract void destroy();
}
