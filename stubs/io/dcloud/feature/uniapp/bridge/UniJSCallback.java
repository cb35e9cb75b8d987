/* Stand-in for the uni-app host (DCloud's io.dcloud.feature.uniapp, served by no registry here), written from FitCloudWatchModule's calls. */
package io.dcloud.feature.uniapp.bridge;

/**
 * Unlike the real interface, this stub has no invokeAndKeepAlive.
 */
public interface UniJSCallback {
    void invoke(Object data);
}
