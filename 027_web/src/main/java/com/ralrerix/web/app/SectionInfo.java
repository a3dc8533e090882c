/*
 * Holds the name and file name of one page section as string attributes. These come from the
 * parsed XML or are set directly by the two-argument constructor.
 */
package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElement;

/**
 * One &lt;page-section name="..." file-name="..."/&gt; of a page template: the file rendering
 * that section of the page.
 */
public class SectionInfo extends AbstractConfigurationElement {

    public static final String NODE_NAME = "page-section";

    protected static final String ATT_NAME = "name";

    protected static final String ATT_FILE_NAME = "file-name";

    public SectionInfo() {
        setNodeName(NODE_NAME);
    }

    public SectionInfo(String name, String fileName) {
        // Calling this() first sets the node name before the attributes are stored.
        this();
        setStrAttribute(ATT_NAME, name);
        setStrAttribute(ATT_FILE_NAME, fileName);
    }

    @Override
    protected String getKeyAttribute() {
        // Keying by name lets SectionInfoList.getSectionInfo find a section by name.
        return ATT_NAME;
    }

    public String getName() {
        return getStrAttribute(ATT_NAME);
    }

    public String getFileName() {
        return getStrAttribute(ATT_FILE_NAME);
    }
}
