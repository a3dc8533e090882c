/*
 * Defines a folder explorer that browses for folders or for objects, chosen by getBrowseFor and
 * the two constants. It adds report and filter type restrictions, an optional data explorer, a
 * starting folder and a tree root.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.objects.WebFolder;

public interface AllObjectBrowserBean extends FolderObjectExplorerBean
{

    public final static int BROWSE_FOR_FOLDER = 0;
    public final static int BROWSE_FOR_OBJECTS = 1;

    public int getBrowseFor();

    public void setBrowseFor(int i);

    public void setHasDataExplorer(boolean hasDataExplorer);

    public void setReportTypeRestriction(String s);

    public void setFilterTypeRestriction(String mode);

    public boolean hasDataExplorer();

    public boolean isTargetingFilter();

    public boolean allowAllObjectBrowsing();

    public String getStartingFolderID();

    public WebFolder getTreeRootFolder();

}
