/*
 * Runs one byte-array request on a worker thread. It makes up to three attempts, each with a fresh
 * HttpConnector handed to the listener first, and gives the listener the total elapsed time and
 * either the data or null.
 */
package com.android.customtools.download;

class ByteRequestTask implements Runnable {
    private String url;
    private ByteArrayListener listener;
    private byte[] data;

    ByteRequestTask(String url, ByteArrayListener listener, byte[] data) {
        this.url = url;
        this.listener = listener;
        this.data = data;
    }

    public void run() {
        int repeat = 3;
        long start = System.currentTimeMillis();
        for (int i = 0; i < repeat; i++) {
            try {
                HttpConnector conn = new HttpConnector(url, listener);
                Requests.dispatch(listener, conn);
                byte[] result = conn.getData(data);
                if (listener != null) {
                    // Listener exceptions are swallowed here so they can't escape to the outer
                    // catch and start another request.
                    try {
                        listener.onElapsed(System.currentTimeMillis() - start);
                        listener.onBytesResult(result);
                    } catch (Exception e) {
                    }
                }
                break;
            } catch (Exception e) {
                // Only the third failed attempt reports null; earlier failures silently fall
                // through to the next attempt.
                if (i == repeat - 1) {
                    if (listener != null) {
                        try {
                            listener.onElapsed(System.currentTimeMillis() - start);
                            listener.onBytesResult(null);
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        }
    }
}
