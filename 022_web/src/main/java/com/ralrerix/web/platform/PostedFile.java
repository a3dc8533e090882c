package com.ralrerix.web.platform;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file uploaded with a multipart form: its file name, content type and content, which is kept
 * in a temporary file until {@link #release()}.
 */
public class PostedFile {

    private final String _name;

    private final String _type;

    private final File _content;

    /**
     * @param name the file name the browser sent
     * @param type the content type the browser sent
     * @param content the temporary file holding the content
     */
    public PostedFile(String name, String type, File content) {
        _name = name;
        _type = type;
        _content = content;
    }

    /**
     * Returns the file name the browser sent, without its folder.
     */
    public String getName() {
        return _name;
    }

    /**
     * Returns the content type the browser sent.
     */
    public String getType() {
        return _type;
    }

    /**
     * Returns the length of the content in bytes.
     */
    public long getLength() {
        return _content.length();
    }

    /**
     * Returns a new stream on the content.
     */
    public InputStream getInputStream() throws IOException {
        return new FileInputStream(_content);
    }

    /**
     * Deletes the temporary copy of the content.
     */
    public void release() throws IOException {
        if (_content.exists() && !_content.delete()) {
            throw new IOException("Cannot delete " + _content.getPath());
        }
    }
}
