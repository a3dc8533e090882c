package com.ralrerix.web.preferences;

/**
 * Couples a server name and a project into one name, such as the name of the default preferences
 * file of a project on a server: the server, a "$" and the project. A name without a project is
 * the server name alone.
 */
final class ServerProjectCoupler {

    static final String SEPARATOR = "$";

    private ServerProjectCoupler() {
    }

    /**
     * The server part of a coupled name: the server name without the separator.
     */
    static String getName(String serverName) {
        return serverName == null ? "" : serverName.replace(SEPARATOR, "");
    }

    /**
     * The name made of the prefix, the server, the project when there is one, and the suffix.
     */
    static String getName(String prefix, String serverName, String project, String suffix) {
        StringBuilder name = new StringBuilder();
        if (prefix != null) {
            name.append(prefix);
        }
        name.append(getName(serverName));
        if (project != null) {
            name.append(SEPARATOR).append(project);
        }
        if (suffix != null) {
            name.append(suffix);
        }
        return name.toString();
    }

    /**
     * The server of a coupled name.
     */
    static String getServer(String coupledName) {
        int separator = coupledName.lastIndexOf(SEPARATOR);
        return separator < 0 ? coupledName : coupledName.substring(0, separator);
    }

    /**
     * The project of a coupled name, or null when it has none.
     */
    static String getProject(String coupledName) {
        int separator = coupledName.lastIndexOf(SEPARATOR);
        return separator < 0 ? null : coupledName.substring(separator + 1);
    }

    /**
     * The server of a file name that starts with the given prefix.
     */
    static String getServer(String prefix, String fileName) {
        String rest = fileName.startsWith(prefix) ? fileName.substring(prefix.length()) : fileName;
        int separator = rest.lastIndexOf(SEPARATOR);
        return separator < 0 ? rest : rest.substring(0, separator);
    }

    /**
     * The project of a file name that ends with the given suffix, or null when it has none.
     */
    static String getProject(String suffix, String fileName) {
        String rest = fileName.endsWith(suffix) ? fileName.substring(0, fileName.length() - suffix.length()) : fileName;
        int separator = rest.lastIndexOf(SEPARATOR);
        return separator < 0 ? null : rest.substring(separator + 1);
    }
}
