/*
 * Mutable bean pairing a parent attribute name with a child attribute name, plus two integer
 * codes, ertType and changeType. A new instance holds null strings and zero codes until the
 * setters fill them.
 */
package com.ralrerix.web.tasks.models;

public class MappingRelationship {

    private String parentAttribute;
    private String childAttribute;
    private int ertType;
    private int changeType;

    public MappingRelationship() {}

    public String getParentAttribute() {
        return parentAttribute;
    }

    public void setParentAttribute(String parentAttribute) {
        this.parentAttribute = parentAttribute;
    }

    public String getChildAttribute() {
        return childAttribute;
    }

    public void setChildAttribute(String childAttribute) {
        this.childAttribute = childAttribute;
    }

    public int getErtType() {
        return ertType;
    }

    public void setErtType(int ertType) {
        this.ertType = ertType;
    }

    public int getChangeType() {
        return changeType;
    }

    public void setChangeType(int changeType) {
        this.changeType = changeType;
    }
}
