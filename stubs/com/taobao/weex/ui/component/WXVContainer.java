// Stand-in for the host's Weex container component: its child components in order.
package com.taobao.weex.ui.component;

import java.util.ArrayList;
import java.util.List;

public class WXVContainer extends WXComponent {
    private final List<WXComponent> children = new ArrayList<>();

    public void addChild(WXComponent child) {
        children.add(child);
    }

    public int getChildCount() {
        return children.size();
    }

    public WXComponent getChild(int index) {
        return children.get(index);
    }
}
