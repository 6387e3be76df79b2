/*
 * Runs one file-download request on a worker thread. It makes up to three attempts, each with a
 * fresh HttpConnector handed to the listener first, and gives the listener the elapsed time and
 * the file path or null.
 */
package com.android.customtools.download;

class StringRequestTask implements Runnable {
    private String url;
    private StringListener listener;
    private byte[] data;

    StringRequestTask(String url, StringListener listener, byte[] data) {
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
                String result = conn.getString(data);
                if (listener != null) {
                    // Listener exceptions are swallowed so they never reach the outer catch and
                    // trigger a retry.
                    try {
                        listener.onElapsed(System.currentTimeMillis() - start);
                        listener.onStringResult(result);
                    } catch (Exception e) {
                    }
                }

                break;
            } catch (Exception e) {
                // Retries happen only when getString throws. A null path from getString ends the
                // loop after one attempt, and the third thrown failure reports null.
                if (i == repeat - 1) {
                    if (listener != null) {
                        try {
                            listener.onElapsed(System.currentTimeMillis() - start);
                            listener.onStringResult(null);
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        }
    }
}
