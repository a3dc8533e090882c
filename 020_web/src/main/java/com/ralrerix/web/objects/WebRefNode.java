/*
 * An expression node that refers to a target object, with its own prompt instances and an optional
 * data set object.
 */
package com.ralrerix.web.objects;

public interface WebRefNode extends WebNode {

    public void setTarget(WebObjectInfo obj) throws IllegalArgumentException;

    public WebObjectInfo getTarget();

    public WebPromptInstances getPromptInstances();

    public boolean containsPrompts();

    public WebObjectInfo getDataSetObj();

    public void setDataSetObj(WebObjectInfo dataSetObj);
}
