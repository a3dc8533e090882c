package com.ralrerix.web.beans;

/**
 * Event ids of the object beans and of their arguments. The handlers that implement this
 * interface, and the interfaces of the beans built on object beans, use the numbers themselves.
 */
public interface EnumObjectBeanEvents {
}
