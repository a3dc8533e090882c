package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * The &lt;folderpage-mapping&gt; of the page configuration: the &lt;mapping&gt; elements linking
 * named folders to the pages that show them.
 */
public class FolderMappingList extends AbstractConfigurationElementList {

    public static final String NODE_NAME = "folderpage-mapping";

    public FolderMappingList() {
        setNodeName(NODE_NAME);
        registerElementInList(FolderMapping.NODE_FOLDER_MAPPING, FolderMapping.class);
    }
}
