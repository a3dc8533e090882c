/*
 * Declares one hook that maps a request and parameters to a Map.
 */
package com.ralrerix.web.portlets;

import java.util.Map;

public interface URLParameterMapper
{
  public abstract Map map(Object request, Map parameters);
}
