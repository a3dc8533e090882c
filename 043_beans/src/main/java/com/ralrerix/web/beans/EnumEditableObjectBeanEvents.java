package com.ralrerix.web.beans;

/**
 * Event ids of the editable object beans and of their arguments. The handlers that implement
 * this interface use the numbers themselves.
 */
public interface EnumEditableObjectBeanEvents extends EnumObjectBeanEvents {
}
