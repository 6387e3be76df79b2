/*
 * Process-wide byte counters that HttpConnector adds to on each upload and download.
 */
package com.android.customtools.download;

public class TrafficStats {

    static long bytesSent;
    static long bytesReceived;
}
