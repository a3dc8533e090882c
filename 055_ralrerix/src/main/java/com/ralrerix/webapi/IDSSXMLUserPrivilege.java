package com.ralrerix.webapi;

/**
 * The privileges of a session's user, as the server returns them.
 */
public interface IDSSXMLUserPrivilege
{
   /**
    * Whether the user has the privilege with this id (1 to 258).
    */
   public abstract boolean CheckPrivilege(int privilegeID) throws MSTRWebAPIException;
}
