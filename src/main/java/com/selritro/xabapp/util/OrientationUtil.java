/*
 * Gives the screen orientation back to the sensor once the device is held upright after fullscreen
 * ends.
 */
package com.selritro.xabapp.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

public class OrientationUtil {

    public interface Fullscreen {
        boolean isOn();
    }

    /**
     * After leaving fullscreen, the portrait request stands until the device is held upright; then
     * rotation follows the full sensor again. A return to fullscreen first keeps its own landscape
     * request.
     */
    public static void releaseWhenUpright(final Activity activity, final Fullscreen fullscreen) {
        // Each call makes its own listener. It disables itself on the first reading taken in
        // fullscreen or near upright, so it never outlives one release.
        new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (fullscreen.isOn()) {
                    disable();
                } else if (orientation != ORIENTATION_UNKNOWN && (orientation < 45 || orientation > 315)) {
                    disable();
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                }
            }
        }.enable();
    }
}
