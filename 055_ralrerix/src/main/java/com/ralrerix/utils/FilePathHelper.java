package com.ralrerix.utils;

/**
 * Joins and splits file paths written with either separator.
 */
public class FilePathHelper {

    private FilePathHelper() {
    }

    /**
     * @return the two parts with one separator between them ("/" unless the first part uses "\")
     */
    public static String getJoinedPath(String folder, String name) {
        if (folder == null || folder.length() == 0) {
            return name;
        }
        if (name == null || name.length() == 0) {
            return folder;
        }
        char separator = (folder.indexOf('\\') >= 0 && folder.indexOf('/') < 0) ? '\\' : '/';
        boolean folderEnds = folder.endsWith("/") || folder.endsWith("\\");
        boolean nameStarts = name.startsWith("/") || name.startsWith("\\");
        if (folderEnds && nameStarts) {
            return folder + name.substring(1);
        }
        if (folderEnds || nameStarts) {
            return folder + name;
        }
        return folder + separator + name;
    }

    /**
     * @return the path up to, not including, its last separator ("a/b/c.txt" gives "a/b"); the path
     *         itself when it has no separator
     */
    public static String removeFileName(String path) {
        if (path == null) {
            return null;
        }
        int last = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return (last < 0) ? path : path.substring(0, last);
    }
}
