// Stand-in for the host's Weex render manager: the page components of each instance by ref.
// The page has no components unless the host registers them.
package com.taobao.weex.ui;

import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;

public class WXRenderManager {
    private final Map<String, WXComponent> components = new HashMap<>();

    public void registerComponent(String instanceId, String ref, WXComponent component) {
        components.put(instanceId + "/" + ref, component);
    }

    public WXComponent getWXComponentById(String instanceId, String ref) {
        return components.get(instanceId + "/" + ref);
    }
}
