package com.ralrerix.webapi;

/**
 * The privileges a user can hold, as public static int fields named DssXmlPrivileges followed by
 * the privilege's name, looked up by name (see WebPrivilegesExpression); the ids are those
 * IDSSXMLUserPrivilege.CheckPrivilege takes.
 */
public interface EnumDSSXMLPrivilegeTypes
{
}
