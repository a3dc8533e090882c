/*
 * Holds the index and name of the place holder for one expression node. The node is fixed at
 * construction, while the index and name can be changed at any time through their setters.
 */
package com.ralrerix.web.objects;

/**
 * Place holder of one expression node, made by WebNodeImpl.createPlaceHolder.
 */
class WebNodePlaceHolderImpl implements WebNodePlaceHolder {

    private final WebNode node;
    private int index;
    private String name;

    /**
     * The index keeps the int default of 0 until setIndex is called.
     */
    WebNodePlaceHolderImpl(WebNode node) {
        this.node = node;
        // Starting with an empty name rather than null means getName returns a non-null value
        // until setName is passed null.
        this.name = "";
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public WebNode getNode() {
        return this.node;
    }
}
