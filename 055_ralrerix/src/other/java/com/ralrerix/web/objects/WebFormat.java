/*
 * Marks format objects; it adds no members to object information.
 */
package com.ralrerix.web.objects;

public interface WebFormat extends WebObjectInfo
{
}
