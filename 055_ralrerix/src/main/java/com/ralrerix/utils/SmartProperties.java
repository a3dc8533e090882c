package com.ralrerix.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A properties file edited in place: setting a property rewrites its line (or adds one at the
 * end), and saving keeps the other lines, comments and order as they were.
 */
public class SmartProperties {

    private final File file;

    private final List<String> lines = new ArrayList<String>();

    private final Properties values = new Properties();

    /**
     * Reads the file; a missing file starts empty and is created by {@link #save()}.
     */
    public SmartProperties(String path) throws IOException {
        this.file = new File(path);
        if (file.isFile()) {
            String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
            for (String line : content.split("\r\n|\n|\r", -1)) {
                lines.add(line);
            }
            if (lines.size() > 0 && lines.get(lines.size() - 1).length() == 0) {
                lines.remove(lines.size() - 1);
            }
            values.load(new StringReader(content));
        }
    }

    public String getProperty(String key) {
        return values.getProperty(key);
    }

    /**
     * Sets the value, rewriting the property's line or adding one.
     */
    public void setProperty(String key, String value) {
        String line = format(key, value);
        values.setProperty(key, value);
        for (int i = 0; i < lines.size(); i++) {
            if (key.equals(keyOf(lines.get(i))) && !isContinued(i - 1)) {
                int end = i;
                while (isContinued(end)) {
                    end++;
                }
                for (int j = end; j > i; j--) {
                    lines.remove(j);
                }
                lines.set(i, line);
                return;
            }
        }
        lines.add(line);
    }

    /**
     * Writes the lines back to the file.
     */
    public void save() throws IOException {
        Files.write(file.toPath(), getContent().getBytes(StandardCharsets.ISO_8859_1));
    }

    /**
     * @return the current content as a properties stream
     */
    public InputStream getInputStream() {
        return new ByteArrayInputStream(getContent().getBytes(StandardCharsets.ISO_8859_1));
    }

    private String getContent() {
        StringBuilder content = new StringBuilder();
        for (String line : lines) {
            content.append(line).append(System.lineSeparator());
        }
        return content.toString();
    }

    private boolean isContinued(int index) {
        if (index < 0 || index >= lines.size()) {
            return false;
        }
        String line = lines.get(index);
        int backslashes = 0;
        for (int i = line.length() - 1; i >= 0 && line.charAt(i) == '\\'; i--) {
            backslashes++;
        }
        return backslashes % 2 == 1;
    }

    /**
     * @return the key the line sets, null for a blank or comment line
     */
    private static String keyOf(String line) {
        Properties single = new Properties();
        String trimmed = line.trim();
        if (trimmed.length() == 0 || trimmed.startsWith("#") || trimmed.startsWith("!")) {
            return null;
        }
        try {
            single.load(new StringReader(line));
        } catch (IOException e) {
            return null;
        }
        return single.isEmpty() ? null : (String) single.keys().nextElement();
    }

    /**
     * @return the line "key=value" with what the properties format needs escaped
     */
    private static String format(String key, String value) {
        Properties single = new Properties();
        single.setProperty(key, value);
        StringWriter out = new StringWriter();
        try {
            single.store(out, null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String[] stored = out.toString().split("\r\n|\n|\r");
        return stored[stored.length - 1];
    }
}
