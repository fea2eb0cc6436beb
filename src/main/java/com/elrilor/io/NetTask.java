package com.elrilor.io;

import android.os.AsyncTask;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;

/**
 * Executes one HTTP request off the main thread and reports to its listeners on the main thread:
 * onStart once the status and headers are in, onProgress in percent while the body is read, then
 * onSuccess with the result of {@link #read} or onFailure. A cancelled task reports only onCancel.
 */
public abstract class NetTask extends AsyncTask<HttpRequest, Integer, Object> {

    public interface OnProcessListener {
        void onSuccess(Object response);

        void onFailure(Throwable e);
    }

    public interface OnStartListener {
        void onStart();
    }

    public interface OnProgressListener {
        void onProgress(int p);
    }

    public interface OnCancelListener {
        void onCancel();
    }

    /**
     * Never a valid percent (0 to 100), so on the progress channel it marks the onStart event.
     */
    private static final int STARTED = -1;

    private final OnProcessListener processListener;
    private OnStartListener startListener;
    private OnProgressListener progressListener;
    private OnCancelListener cancelListener;

    /**
     * Volatile because it is written on the worker thread and read through the getters from other
     * threads.
     */
    private volatile long totalLength = -1;
    private volatile HttpEntity entity;
    /**
     * Set in doInBackground and read in onPostExecute; AsyncTask makes the worker's writes visible
     * there.
     */
    private Throwable error;
    private int lastPercent = -1;

    protected NetTask(OnProcessListener processListener) {
        this.processListener = processListener;
    }

    public void setOnStartListener(OnStartListener l) {
        startListener = l;
    }

    public void setOnProgressListener(OnProgressListener l) {
        progressListener = l;
    }

    public void setOnCancelListener(OnCancelListener l) {
        cancelListener = l;
    }

    /** Length of the response body in bytes, -1 while unknown. */
    public long getTotalLength() {
        return totalLength;
    }

    /** The response entity; its Content-Type is never null. */
    public HttpEntity getEntity() {
        return entity;
    }

    /** Reads the body on the worker thread; the value goes to onSuccess. */
    protected abstract Object read(HttpEntity entity) throws Exception;

    /** Called by {@link #read} with the number of body bytes handled so far. */
    protected void progress(long done) {
        // Unknown (-1) or zero length: no percent is reported at all.
        if (totalLength <= 0) {
            return;
        }
        // Example: 512 of 2048 bytes gives 25. min caps at 100 when the body is longer than the
        // declared length.
        int percent = (int) Math.min(100, done * 100 / totalLength);
        // Publishes at most once per distinct percent, so at most 101 updates.
        if (percent != lastPercent) {
            lastPercent = percent;
            publishProgress(percent);
        }
    }

    @Override
    protected Object doInBackground(HttpRequest... params) {
        DefaultHttpClient client = null;
        try {
            client = new DefaultHttpClient();
            // The request must be an HttpUriRequest; anything else throws ClassCastException and
            // ends in onFailure.
            HttpResponse response = client.execute((HttpUriRequest) params[0]);
            int status = response.getStatusLine().getStatusCode();
            // Any non-2xx status fails with the status code and reason phrase.
            if (status < 200 || status >= 300) {
                throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
            }
            HttpEntity e = response.getEntity();
            // A response without a body gets an empty one, so read never receives null.
            if (e == null) {
                e = new ByteArrayEntity(new byte[0], ContentType.APPLICATION_OCTET_STREAM);
            } else if (e.getContentType() == null) {
                // Supplies application/octet-stream when the server sent no type. This keeps
                // getEntity's non-null Content-Type rule.
                e = new HttpEntityWrapper(e) {
                    @Override
                    public Header getContentType() {
                        return new BasicHeader(HTTP.CONTENT_TYPE, ContentType.APPLICATION_OCTET_STREAM.getMimeType());
                    }
                };
            }
            entity = e;
            totalLength = e.getContentLength();
            // Published before the body is read, so onStart always comes before any onProgress.
            publishProgress(STARTED);
            return read(e);
        } catch (Throwable t) {
            // The null result stands for failure only together with error; onPostExecute checks
            // error.
            error = t;
            return null;
        } finally {
            if (client != null) {
                // Shutdown closes the connection, so read must have consumed everything it needs
                // before returning.
                client.getConnectionManager().shutdown();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Drops updates queued before a cancel, so a cancelled task reports only onCancel.
        if (isCancelled()) {
            return;
        }
        if (values[0] == STARTED) {
            if (startListener != null) {
                startListener.onStart();
            }
        } else if (progressListener != null) {
            progressListener.onProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // Decided on error, not on result, because read may return null as a valid result.
        if (error != null) {
            processListener.onFailure(error);
        } else {
            processListener.onSuccess(result);
        }
    }

    @Override
    protected void onCancelled(Object result) {
        // AsyncTask calls this instead of onPostExecute, so neither onSuccess nor onFailure runs.
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }
}
