package com.ralrerix.web.beans;

/**
 * Event ids of the view bean and of their arguments. The handler that implements this interface
 * uses the numbers themselves.
 */
public interface EnumViewBeanEvents {
}
