package com.ralrerix.web.beans;

/**
 * Event ids of the address list bean (64001 to 64007) and of their arguments. The handler that
 * implements this interface uses the numbers themselves.
 */
public interface EnumAddressListBeanEvents {
}
