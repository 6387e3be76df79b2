package com.android.customtools.download;

/**
 * It is a helper class to provide fault tolerant methods of request.
 */
public class Requests {

    /**
     * Queued behind the executor's thread cap.
     */
    public static void postString(String url, byte[] data, StringListener listener) {
            TaskExecutor.submit(new StringRequestTask(url, listener, data));
    }

    /**
     * Runs at once on an idle or new worker, ignoring the thread cap.
     */
    public static void postBytes(String url, byte[] data, ByteArrayListener listener) {
            TaskExecutor.execute(new ByteRequestTask(url, listener, data));
        
    }

    static void dispatch(RequestListener listener, HttpConnector conn) {
        if (listener != null) {
            listener.onCallback(conn);
        }
    }
}
