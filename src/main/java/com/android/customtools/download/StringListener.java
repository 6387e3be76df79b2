package com.android.customtools.download;

/**
 * Receives results of Requests.postString; exceptions thrown here are ignored.
 */
public interface StringListener extends RequestListener {
    /**
     * Called with the path of the downloaded file, or null on failure.
     */
    public void onStringResult(String result);
}
