package com.ralrerix.utils.config;

import org.w3c.dom.Node;

/**
 * A list whose child nodes are all of one name ({@link #getListNodeName()}) and one class
 * ({@link #getListClass()}).
 */
public abstract class AbstractElementList extends AbstractConfigurationElementList {

    protected AbstractElementList() {
        super();
    }

    /**
     * @return the class the child nodes are read into
     */
    protected abstract Class getListClass();

    /**
     * @return the name of the child nodes
     */
    protected abstract String getListNodeName();

    @Override
    public void initFromXML(Node node) {
        registerElementInList(getListNodeName(), getListClass());
        super.initFromXML(node);
    }
}
