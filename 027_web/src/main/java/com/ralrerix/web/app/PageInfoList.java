package com.ralrerix.web.app;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.AbstractConfigurationElementList;

import org.w3c.dom.Node;

/**
 * The &lt;pages&gt; element of the page configuration: the pages keyed by name. The default page is
 * the one the <code>default-page</code> attribute names, else the first page.
 */
public class PageInfoList extends AbstractConfigurationElementList {

    public static final String NODE_NAME = "pages";

    public static final String ATT_DEFAULT_PAGE = "default-page";

    public PageInfoList() {
        setNodeName(NODE_NAME);
        registerElementInList(PageInfo.NODE_PAGE, PageInfo.class);
    }

    public PageInfoList(Node node) {
        this();
        initFromXML(node);
    }

    public void addPage(String name, PageInfo page) {
        put(name, page);
    }

    public PageInfo getPage(String name) {
        Object element = get(name);
        return element instanceof PageInfo ? (PageInfo) element : null;
    }

    /**
     * @return the page named by the <code>default-page</code> attribute, else the first page; null
     *         when there is no page
     */
    public PageInfo getDefaultPage() {
        String name = getStrAttribute(ATT_DEFAULT_PAGE);
        if (StringUtils.isNotEmpty(name) && getPage(name) != null) {
            return getPage(name);
        }
        return size() > 0 ? (PageInfo) get(0) : null;
    }
}
