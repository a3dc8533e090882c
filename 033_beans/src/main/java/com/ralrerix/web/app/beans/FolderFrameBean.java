/*
 * Contract for a frame that pairs a folder tree bean with a folder view bean, each found by a
 * path, plus flags for full-tree rendering and highlighting on load.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.FolderBean;

public interface FolderFrameBean extends AppComponent
{

    public void setFolderTreeViewPath(String path);

    public void setFolderViewPath(String path);

    public FolderBean getFolderTreeBean();

    public FolderBean getFolderViewBean();

    public boolean getHighlightFolderOnLoad();

    public void setHighlightFolderOnLoad(boolean highlightFolderOnLoad);

    public boolean getRenderEntireTree();

    public void setRenderEntireTree(boolean renderEntireTree);
}
