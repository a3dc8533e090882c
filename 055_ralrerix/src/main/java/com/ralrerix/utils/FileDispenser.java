package com.ralrerix.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.MissingResourceException;

/**
 * Hands out copies of a configuration file whose master copy is a resource on the class path:
 * a file that is missing is created from the master copy.
 */
public class FileDispenser {

    private final String resourceName;

    /**
     * @param resourceName the class path resource holding the master copy
     */
    public FileDispenser(String resourceName) {
        this.resourceName = resourceName;
    }

    /**
     * Creates the file from the master copy unless it exists already.
     *
     * @throws MissingResourceException if the master copy is not on the class path
     * @throws IOException if the file can't be written
     */
    public void dispense(String filePath) throws IOException {
        File file = new File(filePath);
        if (file.exists()) {
            return;
        }
        InputStream in = FileFinder.getResourceAsStream(resourceName);
        if (in == null) {
            throw new MissingResourceException("Missing master copy resource: " + resourceName, getClass().getName(), resourceName);
        }
        try {
            File folder = file.getAbsoluteFile().getParentFile();
            if (folder != null) {
                folder.mkdirs();
            }
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] chunk = new byte[8192];
                for (int n = in.read(chunk); n >= 0; n = in.read(chunk)) {
                    out.write(chunk, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
