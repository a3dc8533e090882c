/*
 * Contract for an object explorer that browses and searches through a folder bean. It covers a
 * root folder, context IDs, root rendering, shortcut exclusion and quick-search flags, a reset of
 * its folder bean and a trimmed ancestor list.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebObjectsException;

import java.util.ArrayList;

public interface FolderObjectExplorerBean extends ObjectExplorerBean
{

    FolderBean getFolderBean();

    void setContextID(int contextID);

    int getContextID();

    String getRootFolderID();

    String getConfiguredRootFolderID() throws WebObjectsException;

    int getLinksContextID();

    boolean getRenderRoot();

    void setRenderRoot(boolean renderRoot);

    void resetFolderBean();

    void setExcludeShortcut(boolean excludeShortcut);

    boolean isExcludeShortcut();

    void setQuickSearch(boolean quickSearch);

    boolean isQuickSearch();

    ArrayList<WebDisplayUnit> getTrimedAncestors();
}
