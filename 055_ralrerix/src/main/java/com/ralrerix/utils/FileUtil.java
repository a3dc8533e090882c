package com.ralrerix.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Creates files and streams on paths (and keeps the application's container services), refusing paths that climb out of their folder ("..")
 * while file path validation is on (the default; the system property
 * <code>enableFilePathValidation=false</code> turns it off, see
 * {@link #initEnableFilePathValidation()}).
 */
public class FileUtil {

    private static final FileUtil INSTANCE = new FileUtil();

    private static volatile boolean filePathValidation = true;

    private Object containerServices;

    private FileUtil() {
    }

    /**
     * @return the instance, given the container services when it has none yet
     */
    public static FileUtil getInstance(Object containerServices) {
        synchronized (INSTANCE) {
            if (INSTANCE.containerServices == null) {
                INSTANCE.containerServices = containerServices;
            }
        }
        return INSTANCE;
    }

    public Object getContainerServices() {
        return containerServices;
    }

    public void setContainerServices(Object containerServices) {
        this.containerServices = containerServices;
    }

    /**
     * Reads whether file paths are validated from the system property
     * <code>enableFilePathValidation</code> (on unless "false").
     */
    public static void initEnableFilePathValidation() {
        filePathValidation = !"false".equalsIgnoreCase(System.getProperty("enableFilePathValidation"));
    }

    public static File newFile(String path) throws MSTRAccessDeniedException {
        validate(path);
        return new File(path);
    }

    public static File newFile(String parent, String child) throws MSTRAccessDeniedException {
        validate(parent);
        validate(child);
        return new File(parent, child);
    }

    public static File newFile(File parent, String child) throws MSTRAccessDeniedException {
        validate(child);
        return new File(parent, child);
    }

    public static FileInputStream newFileInputStream(String path) throws MSTRAccessDeniedException, FileNotFoundException {
        return new FileInputStream(newFile(path));
    }

    public static FileOutputStream newFileOutputStream(String path) throws MSTRAccessDeniedException, FileNotFoundException {
        return new FileOutputStream(newFile(path));
    }

    public static FileOutputStream newFileOutputStream(String path, boolean append)
            throws MSTRAccessDeniedException, FileNotFoundException {
        return new FileOutputStream(newFile(path), append);
    }

    public static FileWriter newFileWriter(String path, boolean append) throws MSTRAccessDeniedException, IOException {
        return new FileWriter(newFile(path), append);
    }

    /**
     * @return whether the path is an existing file or folder; false for a refused path
     */
    public static boolean fileExists(String path) {
        try {
            return path != null && newFile(path).exists();
        } catch (MSTRAccessDeniedException e) {
            return false;
        }
    }

    /**
     * Deletes the folder with all it holds.
     *
     * @return whether everything was deleted
     */
    public static boolean deleteDir(File folder) {
        boolean deleted = true;
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                deleted &= child.isDirectory() ? deleteDir(child) : child.delete();
            }
        }
        return folder.delete() && deleted;
    }

    private static void validate(String path) throws MSTRAccessDeniedException {
        if (!filePathValidation || path == null) {
            return;
        }
        if (path.indexOf('\0') >= 0) {
            throw new MSTRAccessDeniedException("Access denied to the path: " + path);
        }
        for (String segment : path.replace('\\', '/').split("/")) {
            if (segment.equals("..")) {
                throw new MSTRAccessDeniedException("Access denied to the path: " + path);
            }
        }
    }
}
