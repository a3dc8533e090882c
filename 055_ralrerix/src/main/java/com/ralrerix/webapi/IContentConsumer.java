package com.ralrerix.webapi;

import java.io.InputStream;

/**
 * Takes content the server sends as a stream (exported or binary results), one piece at a time.
 */
public interface IContentConsumer {

    /**
     * Reads contentLength bytes of the content from in.
     */
    void consume(int contentLength, InputStream in) throws Exception;

    /**
     * The length of the last piece consumed; 0 when nothing came.
     */
    int getContextLength();
}
