/*
 * Hook that HttpConnector implements to disconnect its connection.
 */
package com.android.customtools.download;

public interface Callback {
    void onDone();
}
