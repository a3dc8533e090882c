/*
 * Extends PromptsSource with the identity of the object whose prompts it gives: session, object
 * ID, type and subtype, message ID and state ID. getWebPrompts may fail with WebObjectsException.
 */
package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPrompts;
import com.ralrerix.web.objects.WebSessionInfo;

public interface MetadataPromptsSource extends PromptsSource {

    public WebSessionInfo getSessionInfo();

    /**
     * The session, object ID and subtype setters declare UnsupportedOperationException, so an
     * implementation may refuse to change them; setObjectType, setMessageID and setStateID declare
     * no such exception.
     */
    public void setSessionInfo(WebSessionInfo sessionInfo) throws UnsupportedOperationException;

    public String getObjectID();

    public void setObjectID(String objectID) throws UnsupportedOperationException;

    public int getObjectType();

    public int getObjectSubType();

    public void setObjectType(int objectType);

    public void setObjectSubType(int objectSubType) throws UnsupportedOperationException;

    public String getMessageID();

    public void setMessageID(String messageID);

    public int getStateID();

    public void setStateID(int stateID);

    public WebPrompts getWebPrompts() throws WebObjectsException;

    /**
     * Returns true if the object has been repromped.
     * 
     * @return true if answer updated; false if answer is not updated
     */
    public boolean isReprompted();
}
