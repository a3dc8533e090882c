package com.ralrerix.web.app.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a process's output stream on its own thread, so the process can't block on a full
 * pipe; once the stream ends, {@link #message} holds the text read (lines joined with '\n'),
 * null until then.
 */
public class StreamWrapper extends Thread {

    private final InputStream stream;

    private final String type;

    public volatile String message = null;

    /**
     * @param type what the stream is ("OUTPUT", "ERROR"), named in the thread's name
     */
    public StreamWrapper(InputStream stream, String type) {
        super("StreamWrapper-" + type);
        this.stream = stream;
        this.type = type;
    }

    public String getType() {
        return type;
    }

    @Override
    public void run() {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(line);
            }
        } catch (IOException e) {
            System.err.println(type + ": " + e.getMessage());
        }
        message = text.toString();
    }
}
