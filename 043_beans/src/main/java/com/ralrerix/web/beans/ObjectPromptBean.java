/*
 * A prompt bean whose answer is a folder of objects: objects are added by their info, removed by
 * index or cleared all at once. They can be chosen from a hierarchical folder, a search or the
 * available items.
 */
package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebSearch;

public interface ObjectPromptBean extends PromptBean {

    public WebFolder getAnswer();

    public void clearAnswer();

    public void addObject(WebObjectInfo info);

    public void removeObject(int index);

    public WebFolder getHierarchicalFolder();

    public void setHierarchicalFolder(String folderID);

    public WebSearch getSearchObject();

    public boolean isHierarchicalBrowsingSupported();

    public WebDisplayUnits getAvailableItems();

    public WebDisplayUnits getSelectedItems();

    public FolderBean getAvailableItemsAsFolder();
}
