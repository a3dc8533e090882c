package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * A &lt;project name="..." default="true|false"&gt; of a folder links context: the folder links
 * of that project, in order. The link marked <code>is-root</code> is the project's root folder.
 */
public class ProjectInfo extends AbstractConfigurationElementList {

    public static final String NODE_NAME = "project";

    public static final String ATT_NAME = "name";

    public static final String ATT_DEFAULT = "default";

    public ProjectInfo() {
        setNodeName(NODE_NAME);
        registerElementInList(FolderLink.NODE_FOLDER_LINK, FolderLink.class);
    }

    @Override
    protected String getKeyAttribute() {
        return ATT_NAME;
    }

    public String getName() {
        return getStrAttribute(ATT_NAME);
    }

    /**
     * @return whether this is the project used when the requested one has no links
     */
    public boolean isDefault() {
        return getBoolAttribute(ATT_DEFAULT);
    }

    /**
     * @return the first folder link marked as root, null if none
     */
    public FolderLink getRootFolder() {
        for (int i = 0; i < size(); i++) {
            Object element = get(i);
            if (element instanceof FolderLink && ((FolderLink) element).isRoot()) {
                return (FolderLink) element;
            }
        }
        return null;
    }
}
