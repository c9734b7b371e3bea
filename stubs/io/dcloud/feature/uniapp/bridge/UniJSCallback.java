// Stand-in for the uni-app host's callback into the page: invoke answers once,
// invokeAndKeepAlive keeps the callback for further answers.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
