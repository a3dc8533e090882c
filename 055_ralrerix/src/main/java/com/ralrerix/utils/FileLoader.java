package com.ralrerix.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the files of the web application by their application paths ("/WEB-INF/xml/..."). A path
 * is resolved through the container services the loader was initialized with (their
 * <code>getRealPath(String)</code>), else against the base path; a path that is no file there is
 * looked up on the class path. A path beginning with {@link #ABSOLUTE_PREFIX} is a file system
 * path.
 */
public class FileLoader {

    /** Marks a path as a file system path rather than an application path. */
    private static final String ABSOLUTE_PREFIX = "ABSOLUTE:";

    private static final FileLoader INSTANCE = new FileLoader();

    private final Map<String, String> realPaths = new HashMap<String, String>();

    private Object containerServices;

    private String basePath;

    private FileLoader() {
    }

    /**
     * Creates a loader resolving paths through the given container services.
     */
    public FileLoader(Object containerServices) {
        this.containerServices = containerServices;
    }

    public static FileLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Resolves paths through the container services from now on.
     */
    public void init(Object containerServices) {
        this.containerServices = containerServices;
        clearCaches();
    }

    /**
     * @return the container services paths are resolved through, null before {@link #init}
     */
    public Object getContainerServicesContext() {
        return containerServices;
    }

    /**
     * Sets the folder application paths are resolved against when there are no container services.
     */
    public void setBasePath(String basePath) {
        this.basePath = basePath;
        clearCaches();
    }

    /**
     * @return the file system path of an application path
     */
    public String getRealPath(String path) {
        if (path == null) {
            return null;
        }
        synchronized (realPaths) {
            String realPath = realPaths.get(path);
            if (realPath == null) {
                realPath = resolve(path, containerServices, basePath);
                if (realPath != null && !new File(path).isAbsolute()) {
                    realPaths.put(path, realPath);
                }
            }
            return realPath;
        }
    }

    /**
     * Forgets the paths resolved so far.
     */
    public void clearCaches() {
        synchronized (realPaths) {
            realPaths.clear();
        }
    }

    /**
     * @return the application path of a file name ("/" added in front), the copy of a
     *         customization (plug-in) when one has it
     */
    public String getApplicationPath(String fileName) {
        if (fileName == null) {
            return null;
        }
        String applicationPath = fileName.replace('\\', '/');
        if (!applicationPath.startsWith("/")) {
            applicationPath = "/" + applicationPath;
        }
        return PluginsHelper.resolvePlugin(applicationPath);
    }

    /**
     * @param systemId the system id of a DTD: a file URL, an application path or a file name of
     *            the configuration folder "/WEB-INF/xml/"
     * @return a stream on the DTD, null if it is not found
     */
    public InputStream getDTDInputStream(String systemId) {
        if (systemId == null) {
            return null;
        }
        String path = systemId.startsWith("file:") ? ABSOLUTE_PREFIX + systemId.substring(5) : systemId;
        InputStream in = exists(path) ? getFileInputStream(path) : null;
        if (in == null) {
            String fileName = systemId.substring(Math.max(systemId.lastIndexOf('/'), systemId.lastIndexOf('\\')) + 1);
            in = getFileInputStream("/WEB-INF/xml/" + fileName);
        }
        return in;
    }

    /**
     * @return the file system path of an application path, resolved through the container services
     */
    public static String getRealPath(String path, Object containerServices) {
        return resolve(path, containerServices, INSTANCE.basePath);
    }

    /**
     * @return the application path of a file system path under the application folder; the path
     *         itself otherwise
     */
    public String getRelativePath(String realPath) {
        String root = getRealPath("/");
        if (root == null || realPath == null) {
            return realPath;
        }
        String normalizedRoot = root.replace('\\', '/');
        String normalized = realPath.replace('\\', '/');
        if (!normalizedRoot.endsWith("/")) {
            normalizedRoot += "/";
        }
        return normalized.startsWith(normalizedRoot) ? "/" + normalized.substring(normalizedRoot.length()) : realPath;
    }

    /**
     * @return whether the path is a file or a class path resource
     */
    public boolean exists(String path) {
        File file = getFile(path);
        return (file != null && file.isFile()) || getResource(path) != null;
    }

    /**
     * @return the modification time of the file, 0 if it is no file
     */
    public long getLastModifiedTime(String path) {
        File file = getFile(path);
        return (file != null && file.isFile()) ? file.lastModified() : 0L;
    }

    /**
     * @return a stream on the file or resource, null if there is none
     */
    public InputStream getFileInputStream(String path) {
        File file = getFile(path);
        try {
            if (file != null && file.isFile()) {
                return new FileInputStream(file);
            }
            URL resource = getResource(path);
            return (resource == null) ? null : resource.openStream();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * @return the content of the file in UTF-8, null if it can't be read
     */
    public String getFileContents(String path) {
        return getFileContents(path, "UTF-8");
    }

    /**
     * @param encoding the encoding of the file (UTF-8 when null or empty)
     * @return the content of the file, null if it can't be read
     */
    public String getFileContents(String path, String encoding) {
        InputStream in = getFileInputStream(path);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n = in.read(chunk); n >= 0; n = in.read(chunk)) {
                out.write(chunk, 0, n);
            }
            return out.toString((encoding == null || encoding.length() == 0) ? "UTF-8" : encoding);
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // already read
            }
        }
    }

    /**
     * @return a connection to the URL, not yet connected: the caller may set request properties
     *         before reading it
     */
    public static URLConnection getConnection(URL url) throws IOException {
        return url.openConnection();
    }

    // ------------------------------------------------------------------------------------------

    private File getFile(String path) {
        String realPath = getRealPath(path);
        return (realPath == null) ? null : new File(realPath);
    }

    private static URL getResource(String path) {
        if (path == null || path.startsWith(ABSOLUTE_PREFIX)) {
            return null;
        }
        String name = path.replace('\\', '/');
        while (name.startsWith("/")) {
            name = name.substring(1);
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        URL url = (loader == null) ? null : loader.getResource(name);
        return (url != null) ? url : FileLoader.class.getClassLoader().getResource(name);
    }

    private static String resolve(String path, Object containerServices, String basePath) {
        if (path == null) {
            return null;
        }
        if (path.startsWith(ABSOLUTE_PREFIX)) {
            return path.substring(ABSOLUTE_PREFIX.length());
        }
        File file = new File(path);
        if (file.isAbsolute() && file.exists()) {
            return path;
        }
        String applicationPath = path.startsWith("/") ? path : "/" + path;
        if (containerServices != null) {
            try {
                Method getRealPath = containerServices.getClass().getMethod("getRealPath", String.class);
                Object realPath = getRealPath.invoke(containerServices, applicationPath);
                if (realPath != null) {
                    return (String) realPath;
                }
            } catch (ReflectiveOperationException e) {
                // resolved against the base path
            }
        }
        if (basePath != null) {
            return new File(basePath, applicationPath.substring(1)).getPath();
        }
        // without a base path, a relative path names a file of the working directory
        return (file.isAbsolute() || !path.startsWith("/")) ? path : null;
    }
}
