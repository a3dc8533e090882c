package com.ralrerix.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Finds files given by a file system path, an application path (see {@link FileLoader}) or a
 * class path resource name, and checks what may be done with them.
 */
public class FileFinder {

    /** {@link #check(String, int)}: the path must be a file, not a folder. */
    private static final int CHECK_FILE = 1;

    /** {@link #check(String, int)}: the file must be writable. */
    private static final int CHECK_WRITE = 2;

    /** {@link #check(String, int)}: the file must be readable. */
    private static final int CHECK_READ = 4;

    private FileFinder() {
    }

    /**
     * @throws FileNotFoundException if there is no such file or folder
     */
    public static void check(String path) throws FileNotFoundException, IOException {
        check(path, 0);
    }

    /**
     * @param flags {@link #CHECK_FILE}, {@link #CHECK_WRITE}, {@link #CHECK_READ}, or'ed
     * @throws FileNotFoundException if there is no such file or folder
     * @throws IOException if it is not what the flags ask for
     */
    public static void check(String path, int flags) throws FileNotFoundException, IOException {
        if (path == null) {
            throw new FileNotFoundException("No path");
        }
        File file = new File(path);
        if (!file.exists()) {
            throw new FileNotFoundException(path);
        }
        if ((flags & CHECK_FILE) != 0 && !file.isFile()) {
            throw new IOException("Not a file: " + path);
        }
        if ((flags & CHECK_WRITE) != 0 && !file.canWrite()) {
            throw new IOException("Can't write: " + path);
        }
        if ((flags & CHECK_READ) != 0 && !file.canRead()) {
            throw new IOException("Can't read: " + path);
        }
    }

    /**
     * @return whether {@link #check(String, int)} passes
     */
    public static boolean checkIfValid(String path, int flags) {
        try {
            check(path, flags);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * @return the file system path of the file: as given, as an application path, or as a class
     *         path resource that is a file
     * @throws FileNotFoundException if it is none of these
     */
    public static String findPath(String path) throws FileNotFoundException, IOException {
        if (path == null) {
            throw new FileNotFoundException("No path");
        }
        if (new File(path).exists()) {
            return new File(path).getAbsolutePath();
        }
        String realPath = FileLoader.getInstance().getRealPath(path);
        if (realPath != null && new File(realPath).exists()) {
            return realPath;
        }
        URL url = findResource(path);
        if (url != null && "file".equals(url.getProtocol())) {
            try {
                return new File(url.toURI()).getPath();
            } catch (URISyntaxException e) {
                throw new IOException(e.getMessage());
            }
        }
        throw new FileNotFoundException(path);
    }

    /**
     * @return the path of the file as {@link #findPath} finds it, or the URL of a resource inside
     *         a jar; null if it is not found
     */
    public static String findPathJar(String path) throws IOException {
        try {
            return findPath(path);
        } catch (IOException e) {
            URL url = findResource(path);
            return (url == null) ? null : url.toString();
        }
    }

    /**
     * @return the folder holding the file (see {@link #findPath})
     */
    public static String findDir(String path) throws FileNotFoundException, IOException {
        return new File(findPath(path)).getParent();
    }

    /**
     * @return the class path resource, null if there is none
     */
    public static URL findResource(String name) {
        if (name == null) {
            return null;
        }
        String resource = name.replace('\\', '/');
        while (resource.startsWith("/")) {
            resource = resource.substring(1);
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        URL url = (loader == null) ? null : loader.getResource(resource);
        return (url != null) ? url : FileFinder.class.getClassLoader().getResource(resource);
    }

    /**
     * @return a stream on the class path resource, null if there is none
     */
    public static InputStream getResourceAsStream(String name) {
        URL url = findResource(name);
        try {
            return (url == null) ? null : url.openStream();
        } catch (IOException e) {
            return null;
        }
    }
}
