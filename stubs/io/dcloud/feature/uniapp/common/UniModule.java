/* Stand-in for the uni-app host (DCloud's io.dcloud.feature.uniapp, served by no registry here), written from FitCloudWatchModule's calls. */
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public class UniModule {
    public UniSDKInstance mUniSDKInstance;

    public void onActivityDestroy() {
    }
}
