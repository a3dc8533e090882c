package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * The &lt;page-sections&gt; of a page template, keyed by section name.
 */
public class SectionInfoList extends AbstractConfigurationElementList {

    public static final String NODE_NAME = "page-sections";

    public SectionInfoList() {
        setNodeName(NODE_NAME);
        registerElementInList(SectionInfo.NODE_NAME, SectionInfo.class);
    }

    /**
     * Returns the section of the given name, null if there is none.
     */
    public SectionInfo getSectionInfo(String name) {
        Object element = get(name);
        return element instanceof SectionInfo ? (SectionInfo) element : null;
    }
}
