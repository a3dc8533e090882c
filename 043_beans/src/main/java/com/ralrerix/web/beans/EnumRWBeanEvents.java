package com.ralrerix.web.beans;

/**
 * Event ids of the RW document bean, from 2048001 on, and of their arguments. The handlers that
 * implement this interface switch on the numbers themselves.
 */
public interface EnumRWBeanEvents {
}
