/*
 * Listener that never cancels and ignores every callback except the response code, which it stores
 * for subclasses.
 */
package com.android.customtools.download;

public class DefaultListener implements ByteArrayListener {

    protected int responseCode;

    public void onResponseCode(int code) {
        responseCode = code;
    }

    public void onElapsed(long ms) {
    }

    public boolean isCancelled() {
        return false;
    }

    public void onCallback(Callback conn) {
    }

    public void onBytesResult(byte[] result) {
    }
}
