/* Stand-in for the FitCloud SDK (com.htsmart.wristband2, served by no registry here), written from FitCloudWatchModule's calls. */
package com.htsmart.wristband2.bean;

public enum ConnectionState {
    DISCONNECTED, CONNECTING, CONNECTED
}
