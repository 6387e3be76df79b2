package com.android.customtools.download;

/**
 * Receives results of Requests.postBytes on the worker thread that ran it.
 */
public interface ByteArrayListener extends RequestListener {
    /**
     * Called with the response data, or null on failure.
     */
    public void onBytesResult(byte[] result);
}
