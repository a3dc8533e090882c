package com.ralrerix.web.platform;

import org.apache.commons.fileupload.MultipartStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses a multipart/form-data request body: its form fields join the parameters copied from the
 * query string, its files become PostedFile objects.
 */
class MultipartRequest {

    private final LinkedHashMap<String, List<String>> _parameters = new LinkedHashMap<String, List<String>>();

    private final Map<String, PostedFile> _files = new HashMap<String, PostedFile>();

    private int _total = -1;

    /**
     * Sets the length of the request body, -1 when unknown.
     */
    void setTotal(int total) {
        _total = total;
    }

    /**
     * Copies every value of the given collection into the parameters.
     */
    void copyParameters(ContainerStringCollection strings) {
        if (strings == null) {
            return;
        }
        for (int i = 0; i < strings.getNameCount(); i++) {
            String name = strings.getName(i);
            for (int j = 0; j < strings.getStringValueCount(name); j++) {
                addParameter(name, strings.getStringValue(name, j));
            }
        }
    }

    /**
     * Reads the body parts of the request.
     *
     * @param contentType the content type header, carrying the boundary
     * @param in the request body
     */
    void parseRequest(String contentType, InputStream in) throws IOException {
        String boundary = getHeaderParameter(contentType, "boundary");
        if (boundary == null) {
            throw new IOException("No multipart boundary in content type: " + contentType);
        }
        if (_total >= 0) {
            in = new LimitedInputStream(in, _total);
        }
        MultipartStream stream = new MultipartStream(in, boundary.getBytes("ISO-8859-1"));
        stream.setHeaderEncoding("UTF-8");
        boolean nextPart = stream.skipPreamble();
        while (nextPart) {
            String headers = stream.readHeaders();
            String disposition = getHeader(headers, "content-disposition");
            String name = getHeaderParameter(disposition, "name");
            String fileName = getHeaderParameter(disposition, "filename");
            if (name == null) {
                stream.discardBodyData();
            } else if (fileName == null) {
                ByteArrayOutputStream value = new ByteArrayOutputStream();
                stream.readBodyData(value);
                addParameter(name, value.toString("UTF-8"));
            } else if (fileName.length() == 0) {
                // a file input left empty
                stream.discardBodyData();
            } else {
                File content = File.createTempFile("upload", ".tmp");
                content.deleteOnExit();
                OutputStream out = new FileOutputStream(content);
                try {
                    stream.readBodyData(out);
                } finally {
                    out.close();
                }
                fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
                _files.put(name, new PostedFile(fileName, getHeader(headers, "content-type"), content));
            }
            nextPart = stream.readBoundary();
        }
    }

    /**
     * Returns the file posted under the given form element name, null if there is none.
     */
    PostedFile getFileParameter(String name) {
        return _files.get(name);
    }

    /**
     * Returns the form fields and the copied query string parameters.
     */
    ContainerStringCollection getFormAndQueryStrings() {
        return new Strings();
    }

    private void addParameter(String name, String value) {
        List<String> values = _parameters.get(name);
        if (values == null) {
            values = new ArrayList<String>();
            _parameters.put(name, values);
        }
        values.add(value);
    }

    /**
     * Returns the value of a header in a block of "Name: value" lines, null if it is missing.
     */
    private static String getHeader(String headers, String headerName) {
        for (String line : headers.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(headerName)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    /**
     * Returns a parameter of a header value such as <code>form-data; name="a"; filename="b"</code>.
     */
    private static String getHeaderParameter(String header, String parameterName) {
        if (header == null) {
            return null;
        }
        for (String part : header.split(";")) {
            int equals = part.indexOf('=');
            if (equals > 0 && part.substring(0, equals).trim().equalsIgnoreCase(parameterName)) {
                String value = part.substring(equals + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    private class Strings implements ContainerStringCollection {

        public int getNameCount() {
            return _parameters.size();
        }

        public String getName(int index) {
            return new ArrayList<String>(_parameters.keySet()).get(index);
        }

        public int getStringValueCount(String name) {
            List<String> values = _parameters.get(name);
            return values == null ? 0 : values.size();
        }

        public String getStringValue(String name) {
            return getStringValue(name, 0);
        }

        public String getStringValue(String name, int valueIndex) {
            List<String> values = _parameters.get(name);
            return values == null || valueIndex >= values.size() ? null : values.get(valueIndex);
        }

        public Object getValue(String name) {
            return null;
        }

        public Source getSource() {
            return Source.PARAMETER;
        }
    }

    /**
     * Reads no further than the announced length of the request body.
     */
    private static class LimitedInputStream extends InputStream {

        private final InputStream _in;

        private long _left;

        LimitedInputStream(InputStream in, long length) {
            _in = in;
            _left = length;
        }

        public int read() throws IOException {
            if (_left <= 0) {
                return -1;
            }
            int b = _in.read();
            if (b >= 0) {
                _left--;
            }
            return b;
        }

        public int read(byte[] b, int off, int len) throws IOException {
            if (_left <= 0) {
                return -1;
            }
            int n = _in.read(b, off, (int) Math.min(len, _left));
            if (n > 0) {
                _left -= n;
            }
            return n;
        }
    }
}
