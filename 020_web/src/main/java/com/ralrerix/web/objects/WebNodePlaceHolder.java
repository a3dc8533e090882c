package com.ralrerix.web.objects;

/**
 * Place holder set on a node of an expression (a view filter condition that other controls can
 * target): its index within the expression and its name.
 */
public interface WebNodePlaceHolder {

    public int getIndex();

    public void setIndex(int index);

    public String getName();

    public void setName(String name);

    /**
     * Returns the node the place holder is set on.
     */
    public WebNode getNode();
}
