package com.ralrerix.utils;

/**
 * Resolves application resources to the copies plug-ins provide, and checks plug-in folder paths.
 */
public class PluginsHelper {

    private PluginsHelper() {
    }

    /**
     * @return the application path of the first plug-in's copy of the resource
     *         ("/plugins/name/..."), the resource itself when no plug-in has one
     */
    public static String resolvePlugin(String resource) {
        if (resource == null || resource.length() == 0) {
            return resource;
        }
        String applicationPath = resource.startsWith("/") ? resource : "/" + resource;
        for (CustomizationInfo info : Customizations.getInstance().getCustomizations()) {
            if (info.isFileCustomized(applicationPath)) {
                return info.getCustomPath(applicationPath);
            }
        }
        return resource;
    }

    /**
     * Checks a folder path relative to the plug-ins folder.
     *
     * @return the path with "\" turned into "/" and without leading or trailing "/"
     * @throws IllegalArgumentException if the path leaves the folder (".." or ":") or holds
     *             characters not allowed in a path
     */
    public static String sanitizePluginsFolderPath(String path) {
        if (path == null) {
            return "";
        }
        String sanitized = path.trim().replace('\\', '/');
        while (sanitized.startsWith("/")) {
            sanitized = sanitized.substring(1);
        }
        while (sanitized.endsWith("/")) {
            sanitized = sanitized.substring(0, sanitized.length() - 1);
        }
        for (String segment : sanitized.split("/")) {
            if (segment.equals("..") || segment.equals(".")) {
                throw new IllegalArgumentException("Invalid folder path: " + path);
            }
        }
        for (int i = 0; i < sanitized.length(); i++) {
            char c = sanitized.charAt(i);
            if (c < 0x20 || c == ':' || c == '*' || c == '?' || c == '"' || c == '<' || c == '>' || c == '|') {
                throw new IllegalArgumentException("Invalid folder path: " + path);
            }
        }
        return sanitized;
    }
}
