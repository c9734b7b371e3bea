/*
 * Stand-in for the Huamai platform SDK's HMCallback (com.huamaitel.api): the callbacks the SDK
 * calls back into the app through.
 */
package com.huamaitel.api;

public class HMCallback {

    /**
     * Network status of a logged-in device while its video runs: 0 when the stream is up.
     */
    public interface NetworkCallback {
        void onNetwork(int status);
    }

    /**
     * Called when the SDK has a new frame for the GL view to draw.
     */
    public interface RenderCallback {
        void onRequest();
    }
}
