/*
 * Declares the operations a caller uses to change objects in a data source: queuing bulk merges
 * from files and undo-file creation, running the work with invoke, updating the schema, setting
 * flag and ACL values, and building or applying delta packages.
 */
package com.ralrerix.web.objects;

import java.io.InputStream;

/**
 * Manipulates objects within a source of data.
 *
 */
public interface WebSourceManipulator
{

    public void addBulkMergeFromFile(String fileName);

    public void addBulkMergeFromFile(String fileName, boolean useCompression);

    public void invoke()
        throws WebObjectsException;
    
    public void reset();

    public void updateSchema(int searchStyle)
        throws WebObjectsException;

    public void updateSchema()
        throws WebObjectsException;

    public void setFlag(int flag);

    public int getFlag();

    public void setInheritACL(int inheritACL);

    public int getInheritACL();

    public void setACLConflictRule(int conflictRule);

    public int getACLConflictRule();

    public void addCreateUndoFile(String objectSource, String undoFile);
    
    /**
     * Both overloads return the package as a byte array; invalid arguments are declared to raise
     * IllegalArgumentException.
     */
    public byte[] createObjectDeltaPackage(
        String objectSource,
        int dossObjectType,
        int objectId,
        int deltaItemID,
        int sessionType)
        throws IllegalArgumentException, WebObjectsException;

    public byte[] createObjectDeltaPackage(
        WebObjectInfo[] objectDescriptors,
        int destinationMode,
        int sessionType,
        int naAclConflictRule) 
        throws IllegalArgumentException, WebObjectsException;
    
    /**
     * Takes the package as a stream together with a separate size value.
     */
    public void applyDeltaPackage(InputStream is, long size)
        throws WebObjectsException;
}	// end com.ralrerix.web.objects.WebSourceManipulator interface
