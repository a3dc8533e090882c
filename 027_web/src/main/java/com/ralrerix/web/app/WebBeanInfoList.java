package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * The &lt;web-beans&gt; of a page (or of a bean): beans keyed by name, in order.
 */
public class WebBeanInfoList extends AbstractConfigurationElementList {

    public static final String NODE_NAME = "web-beans";

    public WebBeanInfoList() {
        setNodeName(NODE_NAME);
        registerElementInList(WebBeanInfo.NODE_NAME, WebBeanInfo.class);
    }

    /**
     * @return the bean of that name in this list or, depth first, among their child beans; null if
     *         none
     */
    public WebBeanInfo searchWebBeanInfo(String name) {
        for (int i = 0; i < size(); i++) {
            WebBeanInfo info = (WebBeanInfo) get(i);
            if (name != null && name.equals(info.getName())) {
                return info;
            }
            WebBeanInfo found = info.getChildrenBeans() != null ? info.getChildrenBeans().searchWebBeanInfo(name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
