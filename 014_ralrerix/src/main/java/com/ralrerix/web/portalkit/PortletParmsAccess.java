/*
 * Looks up an object by string key at application, portlet, portlet-instance or most-specific
 * scope.
 */
package com.ralrerix.web.portalkit;

public interface PortletParmsAccess
{

    public abstract Object getPortletAppValue(String s);

    public abstract Object getPortletValue(String s);

    public abstract Object getPortletInstanceValue(String s);

    public abstract Object getMostSpecificValue(String s);
}
