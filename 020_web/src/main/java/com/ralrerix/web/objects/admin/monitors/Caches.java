/*
 * The caches of one project, read by index up to getCount, with the project's name and ID.
 */
package com.ralrerix.web.objects.admin.monitors;

public interface Caches {

    public Cache get(int index);

    public String getProjectName();

    public String getProjectDSSID();

    public int getCount();
}
