package com.ralrerix.utils;

import java.io.File;

/**
 * One customization (a plug-in): a folder under the plug-ins folder holding customized copies of
 * application files, at the same application paths.
 */
public class CustomizationInfo {

    private final String name;

    private final String path;

    /**
     * @param name the name of the plug-in folder
     * @param path the file system path of the plug-in folder
     */
    public CustomizationInfo(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the file system path of the plug-in folder
     */
    public String getPath() {
        return path;
    }

    /**
     * @return whether the plug-in has its own copy of the application file
     */
    public boolean isFileCustomized(String applicationPath) {
        return applicationPath != null && new File(path, trimSlash(applicationPath)).isFile();
    }

    /**
     * @return the application path of the plug-in's copy of the file ("/plugins/name/..."), or the
     *         path itself when the plug-in has no copy
     */
    public String getCustomPath(String applicationPath) {
        if (!isFileCustomized(applicationPath)) {
            return applicationPath;
        }
        return "/plugins/" + name + "/" + trimSlash(applicationPath);
    }

    private static String trimSlash(String applicationPath) {
        String trimmed = applicationPath.replace('\\', '/');
        while (trimmed.startsWith("/")) {
            trimmed = trimmed.substring(1);
        }
        return trimmed;
    }

    @Override
    public String toString() {
        return name;
    }
}
