/*
 * A named place where logs are written, with a numeric type.
 */
package com.ralrerix.web.objects.admin.serverconfig;

public interface LogDestination {

    public String getName();

    public int getType();
}
