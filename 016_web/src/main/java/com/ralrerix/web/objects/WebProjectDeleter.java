/*
 * Declares a single operation that deletes a project identified by a string.
 */
package com.ralrerix.web.objects;

import com.ralrerix.webapi.MSTRWebAPIException;

public abstract interface WebProjectDeleter
{
  public abstract void deleteProject(String paramString)
    throws MSTRWebAPIException, WebObjectsException;
}
