/* Stand-in for the uni-app host (DCloud's io.dcloud.feature.uniapp, served by no registry here), written from FitCloudWatchModule's calls. */
package io.dcloud.feature.uniapp;

import android.content.Context;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UniSDKInstance {
    private final Context mContext;
    private final Map<String, List<UniJSCallback>> mGlobalEventListeners = new HashMap<>();

    public UniSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    // The page's globalEvent.addEventListener
    public void addGlobalEventListener(String event, UniJSCallback listener) {
        if (!mGlobalEventListeners.containsKey(event)) {
            mGlobalEventListeners.put(event, new ArrayList<UniJSCallback>());
        }
        mGlobalEventListeners.get(event).add(listener);
    }

    /**
     * Calls listeners directly in this stub; the real host dispatches to page JavaScript.
     */
    public void fireGlobalEventCallback(String event, Map<String, Object> params) {
        List<UniJSCallback> listeners = mGlobalEventListeners.get(event);
        if (listeners != null) {
            for (UniJSCallback listener : listeners) {
                listener.invoke(params);
            }
        }
    }
}
