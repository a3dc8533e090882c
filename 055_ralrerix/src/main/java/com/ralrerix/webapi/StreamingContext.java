package com.ralrerix.webapi;

import com.ralrerix.web.platform.ContainerServices;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies streamed content straight to the response of the container. Until the first bytes are
 * written the response can still be redirected (to an error page, for instance); a failure is kept
 * for the caller to report.
 */
public class StreamingContext implements IContentConsumer {

    protected ContainerServices _containerServices;

    /**
     * The failure of the last consume, or null.
     */
    protected Exception _ex;

    /**
     * True while nothing has been written to the response.
     */
    protected boolean _canRedirect = true;

    private int _contentLength;

    public StreamingContext(ContainerServices containerServices) {
        _containerServices = containerServices;
    }

    public void consume(int contentLength, InputStream in) throws Exception {
        try {
            _ex = null;
            OutputStream out = _containerServices.getOutputStream();
            setContentLength(contentLength);
            byte[] buffer = new byte[10240];
            int remaining = contentLength;
            while (remaining > 0) {
                int read = in.read(buffer, 0, Math.min(buffer.length, remaining));
                if (read <= 0) {
                    throw new WebAPIIOException("Failed to read data from the input stream");
                }
                out.write(buffer, 0, read);
                _canRedirect = false;
                remaining -= read;
            }
        } catch (Exception ex) {
            _ex = ex;
            throw ex;
        }
    }

    /**
     * Length of the piece being consumed.
     */
    protected void setContentLength(int contentLength) {
        _contentLength = contentLength;
    }

    public int getContextLength() {
        return _contentLength;
    }

    public boolean canRedirect() {
        return _canRedirect;
    }

    public Exception getException() {
        return _ex;
    }
}
