// Stand-in for the host's Weex list view.
package com.taobao.weex.ui.view.listview;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A FrameLayout here; Weex's WXRecyclerView extends RecyclerView.
 */
public class WXRecyclerView extends FrameLayout {
    public WXRecyclerView(Context context) {
        super(context);
    }
}
