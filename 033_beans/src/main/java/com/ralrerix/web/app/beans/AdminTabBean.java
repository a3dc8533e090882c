/*
 * Marker interface adding no members to TabBean. AdminTabBeanImpl implements it.
 */
package com.ralrerix.web.app.beans;

public interface AdminTabBean extends TabBean 
{

}
