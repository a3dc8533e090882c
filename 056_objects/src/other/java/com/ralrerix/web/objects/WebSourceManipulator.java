/*
 * Declares methods that add bulk merge and undo file entries by name, hold an int flag, run with
 * invoke or start over with reset, update schemas, build object delta packages as byte arrays and
 * apply one read from an InputStream.
 */
package com.ralrerix.web.objects;

import java.io.InputStream;

public abstract interface WebSourceManipulator
{
    /**
     * The add methods declare no checked exception, so a WebObjectsException can surface only from
     * invoke, updateSchema or the delta package methods.
     */
    public abstract void addBulkMergeFromFile(String paramString);

    public abstract void addBulkMergeFromFile(String paramString, boolean paramBoolean);

    public abstract void invoke()
            throws WebObjectsException;

    public abstract void reset();

    public abstract void updateSchema(int paramInt)
            throws WebObjectsException;

    public abstract void updateSchema()
            throws WebObjectsException;

    public abstract void setFlag(int paramInt);

    public abstract int getFlag();

    public abstract void addCreateUndoFile(String paramString1, String paramString2);

    public abstract byte[] createObjectDeltaPackage(String paramString, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
            throws IllegalArgumentException, WebObjectsException;

    public abstract byte[] createObjectDeltaPackage(WebObjectInfo[] paramArrayOfWebObjectInfo, int paramInt1, int paramInt2, int paramInt3)
            throws IllegalArgumentException, WebObjectsException;

    public abstract void applyDeltaPackage(InputStream paramInputStream, long paramLong)
            throws WebObjectsException;
}
