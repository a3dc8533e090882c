package com.ralrerix.web.objects;

/**
 * Object security is a way to ensure that only members within a project can use a
 * certain object. For example, a user who has read access on a report can run that report
 * but not modify its contents. The WebObjectSecurity refers to the object's owner and
 * gives access to the object's ACL through <code>WebAccessControlList</code>.
 *
 *
 * @see WebAccessControlList
 */
public interface WebObjectSecurity {
        

    /**
     * Retrieves the <code>WebAccessControlList</code> object that represents the ACL of this
     * WebObjectSecurity.
     */
    WebAccessControlList getACL(); 
    
    /**
     * Sets a new owner of the object.
     */
    void setNewOwner(String userID) throws WebObjectsException;
    
    /**
     * Takes ownership.
     */
    void takeOwnership() throws WebObjectsException;
        
    /**
     * <code>populateACL</code> copies an ACL into the current WebObjectSecurity.
     */
    void populateACL( WebAccessControlList acl, boolean force );

}
