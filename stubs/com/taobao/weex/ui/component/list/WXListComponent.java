// Stand-in for the host's Weex list component: its host view wraps the list's recycler view.
package com.taobao.weex.ui.component.list;

import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.view.listview.WXRecyclerView;

public class WXListComponent extends WXVContainer {
    private final HostView hostView;

    /**
     * Takes the recycler view ready-made. Weex's list component builds its own views from the page
     * instance.
     */
    public WXListComponent(WXRecyclerView innerView) {
        hostView = new HostView(innerView);
    }

    public HostView getHostView() {
        return hostView;
    }

    public static class HostView {
        private final WXRecyclerView innerView;

        HostView(WXRecyclerView innerView) {
            this.innerView = innerView;
        }

        public WXRecyclerView getInnerView() {
            return innerView;
        }
    }
}
