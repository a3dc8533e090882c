/*
 * Declares object info that carries an annotation text; setting the annotation may fail.
 */
package com.ralrerix.web.objects;

public interface WebAnnotatable extends WebObjectInfo {

    public String getAnnotation();

    public void setAnnotation(String info) throws WebObjectsException;
}
