/*
 * Wraps one HttpURLConnection for a single request. The constructor opens it; getData or getString
 * then chooses POST when there is a body and GET otherwise, writes the body, and reads the
 * response into memory or into a cache file. Bodies typed as zip are buffered whole and unzipped
 * before delivery. The listener is polled for cancellation between steps and during copying, is
 * told the status code, and TrafficStats accumulates the bytes moved. Both read paths disconnect
 * when they finish, so an instance serves one request.
 */
package com.android.customtools.download;

import com.android.customtools.FileCache;
import com.download.manager.util.ZipUtil;
import com.norlalin.boxwan.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

class HttpConnector implements Callback {
    private String url;
    private RequestListener listener;
    private HttpURLConnection connection;

    private HttpConnector() {
    }

    HttpConnector(String url, RequestListener listener) {
        this();

        LogUtil.logDebug("net", "HttpConnector create new connector: url = " + url
                + ", listener = " + listener);

        this.listener = listener;
        this.url = url;

        // A null result here makes the later setMethod call throw from getData or getString, which
        // the request tasks count as a failed attempt.
        connection = openConnection(url);
    }

    /**
     * The listener receives this object through Requests.dispatch, so it can abort the request by
     * disconnecting; errors from disconnect are ignored.
     */
    public void onDone() {
        try {
            connection.disconnect();
        } catch (Exception e) {
        }
    }

    /**
     * Gets the data from the server. The connection is disconnected afterwards, so
     * the <code>HttpConnector</code> instance can not be used again.
     * 
     * @return the data, or returns <code>null</code> if it is empty or the request
     * was cancelled.
     */
    byte[] getData(byte[] toPost) throws IOException {
        LogUtil.logDebug("net",
                "HttpConnector.getData(): to post data length = "
                        + (toPost == null ? 0 : toPost.length));

        // A zero-length body is treated like null, so it is sent as a GET.
        if (toPost != null && toPost.length >= 1) {
            setMethod(connection, "POST");
        } else {
            setMethod(connection, "GET");
        }

        try {
            writeBody(connection, toPost, listener);

            return readBytes(connection, listener);
        } finally {
            // Runs even when reading throws, so a retry has to build a new HttpConnector.
            connection.disconnect();
        }
    }

    /**
     * Returns the cache file path, or null on cancel or I/O failure. Unlike getData it never lets
     * an IOException out, so StringRequestTask treats a null here as a finished attempt and does
     * not retry.
     */
    String getString(byte[] toPost) {
        LogUtil.logDebug("net", "HttpConnector.getString(): to post data = " + toPost);

        final File file = FileCache.getCachedFile(url);
        if (file != null) {
            file.delete();
        }

        if (toPost != null && toPost.length >= 1) {
            setMethod(connection, "POST");
        } else {
            setMethod(connection, "GET");
        }

        try {
            writeBody(connection, toPost, listener);

            return readToFile(connection, listener);
        } catch (IOException e) {
        } finally {
            connection.disconnect();
        }

        return null;
    }

    private static boolean isCancelled(RequestListener l) {
        return (l != null) && l.isCancelled();
    }

    /**
     * Returns null for a null connection, a cancel, or an empty body. For example, a 200 response
     * with 0 bytes gives null rather than an empty array.
     */
    private byte[] readBytes(HttpURLConnection conn, RequestListener l) throws IOException {
        byte[] data = null;
        if (conn != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                String contentType = conn.getContentType();
                // With no Content-Type, a URL ending in .zip is taken as zipped; any declared type
                // containing "zip", such as application/zip, also takes the unzip path.
                if (contentType == null && url.endsWith(".zip")) {
                    contentType = "zip";
                }

                LogUtil.logDebug("net", "content type is: " + contentType);

                if ((contentType != null) && contentType.contains("zip")) {
                    // The compressed body is held in memory in full before unzipping starts.
                    ByteArrayOutputStream zipdata = new ByteArrayOutputStream();
                    readResponse(conn, zipdata, l);

                    if (isCancelled(l)) {
                        return null;
                    }
                    ZipUtil.unzip(new ByteArrayInputStream(zipdata.toByteArray()), baos);
                    data = baos.toByteArray();
                } else {
                    readResponse(conn, baos, l);
                    if (!isCancelled(l)) {
                        data = baos.toByteArray();
                    }
                }
            } catch (IOException e) {
                throw e;
            } finally {
                try {
                    baos.close();
                } catch (IOException e) {
                }
            }

            if ((data != null) && (data.length == 0)) {
                // an empty response counts as no data
                data = null;
            }
        }

        return data;
    }

    /**
     * Writes the response, unzipped if needed, to a new cache file for the URL and returns its
     * absolute path. On IOException or cancellation the file is deleted and null is returned.
     */
    private String readToFile(HttpURLConnection conn, RequestListener l) {
        String filepath = null;
        if (conn != null) {
            File outfile = FileCache.createCacheFile(url);
            filepath = outfile.getAbsolutePath();
            OutputStream fos = null;
            try {
                String contentType = conn.getContentType();
                if (contentType == null && url.endsWith(".zip")) {
                    contentType = "zip";
                }

                LogUtil.logDebug("net", "content type is: " + contentType);

                fos = new FileOutputStream(outfile);
                if ((contentType != null) && contentType.contains("zip")) {
                    ByteArrayOutputStream zipdata = new ByteArrayOutputStream();
                    readResponse(conn, zipdata, l);

                    if (isCancelled(l)) {
                        return null;
                    }

                    ZipUtil.unzip(new ByteArrayInputStream(zipdata.toByteArray()), fos);
                } else {
                    readResponse(conn, fos, l);
                    if (isCancelled(l)) {
                        return null;
                    }
                }
            } catch (IOException e) {
                // drop the partly written file
                try {
                    // Nulling fos keeps the finally block from flushing and closing it again. If
                    // the FileOutputStream was never created, the exception from close lands in
                    // the inner catch.
                    fos.close();
                    fos = null;
                } catch (Exception ex) {
                }
                FileCache.deletePath(filepath);
                filepath = null;
            } finally {
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                    }
                }
                // Cancellation is checked again because it may arrive during copying. A return
                // inside finally replaces any earlier return value.
                if (isCancelled(l)) {
                    FileCache.deletePath(filepath);

                    return null;
                }
            }
        }

        return filepath;
    }

    /**
     * openConnection only creates the connection object; no traffic happens until a stream or the
     * response code is requested. A malformed URL is an IOException and yields null.
     */
    private HttpURLConnection openConnection(String strurl) {
        HttpURLConnection conn = null;
        try {
            LogUtil.logWarning("net", "ont isProxy");
            conn = (HttpURLConnection) new URL(strurl).openConnection();
        } catch (IOException e) {
            if (conn != null) {
                conn.disconnect();
                conn = null;
            }
        }

        return conn;
    }

    /**
     * The status code is reported before the body is read. For an error status such as 404,
     * getInputStream throws after onResponseCode has already run.
     */
    private void readResponse(HttpURLConnection conn, OutputStream os, RequestListener l)
            throws IOException {
        if (conn == null) {
            return;
        }
        InputStream is = null;
        try {
            if (isCancelled(l)) {
                return;
            }

            if (l != null) {
                l.onResponseCode(conn.getResponseCode());
            }
            is = conn.getInputStream();

            // Bytes are counted only when the copy completes; a copy that throws adds nothing.
            TrafficStats.bytesReceived += copyStream(is, os, l);

        } catch (IOException e) {
            throw e;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void writeBody(HttpURLConnection conn, byte[] data, RequestListener l) throws IOException {
        if (data == null || data.length < 1 || conn == null) {
            return;
        }

        OutputStream os = null;

        try {
            os = conn.getOutputStream();

            // A cancel at this point still closes the opened stream, with nothing written.
            if (!isCancelled(l)) {
                os.write(data);
                os.flush();
                TrafficStats.bytesSent += data.length;
                LogUtil.logInfo("net", "HttpConnector post " + data.length
                        + " bytes to server success");
            }
        } catch (IOException e) {
            throw e;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Sets a 10-second connect timeout and a 2-minute read timeout.
     */
    private void setMethod(HttpURLConnection conn, String method) {
        LogUtil.logInfo("net", "HttpConnector.setRequestMethod,  method = " + method);
        try {
            // A ProtocolException, for an unknown method or one set after connecting, is ignored
            // and the previous method stays.
            conn.setRequestMethod(method);
        } catch (ProtocolException e) {
        }
        conn.setConnectTimeout(10 * 1000);
        conn.setReadTimeout(2 * 60 * 1000);

        // doOutput is needed for getOutputStream in writeBody. Setting it for GET would make
        // HttpURLConnection send a POST.
        if ("POST".equals(method)) {
            conn.setDoOutput(true);
        }

        conn.setDoInput(true);
    }

    /**
     * Copies in 1024-byte chunks and returns the number of bytes copied. A cancel stops after the
     * current chunk, so 3072 of 10000 bytes may be returned. Both streams are closed; closing a
     * ByteArrayOutputStream has no effect, so callers can still call toByteArray.
     */
    static long copyStream(InputStream is, OutputStream os, RequestListener l) throws IOException {
        long total = 0;
        try {
            byte[] buf = new byte[1024];
            int n = 0;
            // Stops at end of stream; a read or write exception goes to the caller, so a cut body
            // is never taken for the whole one.
            while ((n = is.read(buf)) > 0) {
                total += n;
                os.write(buf, 0, n);

                if (isCancelled(l)) {
                    break;
                }
            }
        } catch (IOException e) {
            throw e;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (os != null) {
                try {
                    os.flush();
                    os.close();
                } catch (IOException e) {
                }
            }
        }

        LogUtil.logInfo("net", "................read " + total + " bytes from server");

        return total;
    }
}
