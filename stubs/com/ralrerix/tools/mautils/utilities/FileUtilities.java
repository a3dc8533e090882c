/*
 * Stand-in for com.ralrerix.tools.mautils.utilities.FileUtilities, part of the shared utilities library of the
 * maker's tools (not available). Only the members the project calls are here, written from
 * those callers.
 */
package com.ralrerix.tools.mautils.utilities;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtilities {

    /** The file's text, read as UTF-8. */
    public static String getContents(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
