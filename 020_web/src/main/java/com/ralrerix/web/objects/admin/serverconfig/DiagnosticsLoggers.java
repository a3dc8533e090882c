package com.ralrerix.web.objects.admin.serverconfig;

import java.util.Enumeration;

/**
 * The diagnostics loggers of a server or instance configuration (see DiagnosticsConfiguration).
 */
public interface DiagnosticsLoggers {
    public Enumeration elements();
    public DiagnosticsLogger get(int i);
    /**
     * @throws IllegalArgumentException when no logger has this name
     */
    public DiagnosticsLogger getItemByName(String name);
    public int size();
    public boolean isEmpty();
}
