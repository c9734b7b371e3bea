// Stand-in for the 5+ host's feature base class: the host calls onStart when the app starts.
package io.dcloud.common.DHInterface;

import android.content.Context;
import android.os.Bundle;

public class StandardFeature {
    public void onStart(Context context, Bundle bundle, String[] args) {
    }
}
