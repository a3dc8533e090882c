/*
 * One available-object entry, exposing an untyped object info and an Integer parts value.
 */
package com.ralrerix.web.objects;

public interface WebParsedModelData {

    Object getObjectInfo();

    Integer getParts();
}
