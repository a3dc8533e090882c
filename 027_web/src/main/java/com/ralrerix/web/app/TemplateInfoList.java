package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * The &lt;templates&gt; of a page: the templates keyed by request status (see
 * {@link TemplateInfo#getKey()}). A template a page leaves out is taken from the templates of the
 * default page ({@link #getDefaultList()}).
 */
public class TemplateInfoList extends AbstractConfigurationElementList {

    public static final String NODE_NAME = "templates";

    public TemplateInfoList() {
        setNodeName(NODE_NAME);
        registerElementInList(TemplateInfo.NODE_TEMPLATE, TemplateInfo.class);
    }

    /**
     * @return the template for the request status, else the default page's one; null if neither
     *         has one
     */
    public TemplateInfo getTemplateInfo(int status) {
        Object element = get(Integer.valueOf(status));
        if (element instanceof TemplateInfo) {
            return (TemplateInfo) element;
        }
        TemplateInfoList defaultList = getDefaultList();
        return defaultList != null ? defaultList.getTemplateInfo(status) : null;
    }

    /**
     * @return the templates of the default page of the page list this list's page is in; null for
     *         the default page's own list or a list outside a page list
     */
    public TemplateInfoList getDefaultList() {
        AbstractConfigurationElement page = getParent();
        if (!(page instanceof PageInfo) || !(page.getParent() instanceof PageInfoList)) {
            return null;
        }
        PageInfo defaultPage = ((PageInfoList) page.getParent()).getDefaultPage();
        if (defaultPage == null || defaultPage == page) {
            return null;
        }
        TemplateInfoList defaultList = defaultPage.getTemplateInfoList();
        return defaultList == this ? null : defaultList;
    }
}
