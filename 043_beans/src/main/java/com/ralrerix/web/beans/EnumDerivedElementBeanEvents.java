package com.ralrerix.web.beans;

/**
 * Event ids of the derived element bean and of their arguments. The handler and the transform
 * that implement this interface use the numbers themselves.
 */
public interface EnumDerivedElementBeanEvents {
}
