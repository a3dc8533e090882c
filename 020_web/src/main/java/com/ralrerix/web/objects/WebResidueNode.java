/*
 * Node interface whose one setting, the target attribute, can be set and read back.
 */
package com.ralrerix.web.objects;

public interface WebResidueNode extends WebNode {

    public void setTarget(WebAttribute attribute) throws IllegalArgumentException;

    public WebAttribute getTarget();
}
