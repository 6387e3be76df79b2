package com.android.customtools.download;

public interface RequestListener {
    /**
     * @return true if the request should stop, and false otherwise
     */
    boolean isCancelled();

    /**
     * Milliseconds since the first attempt, retries included, reported before the result.
     */
    void onElapsed(long ms);

    void onResponseCode(int code);

    /**
     * Called on the worker thread before the request runs. The given callback
     * disconnects the underlying connection.
     */
    void onCallback(Callback callback);
}
