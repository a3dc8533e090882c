package com.ralrerix.web.objects;

/**
 * A binary object (type 63) kept in the metadata, such as an image embedded in a document or a
 * document's preview image.
 */
public interface WebBlob extends WebObjectInfo {

    /**
     * @return the contents of the object
     * @throws WebObjectsException when the contents can't be read from the server
     */
    public byte[] getBlob() throws WebObjectsException;

    /**
     * Sets the contents of the object; they are written when the object is saved.
     * @param blob the new contents
     */
    public void setBlob(byte[] blob);
}
