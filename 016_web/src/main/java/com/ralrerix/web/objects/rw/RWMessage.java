package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebMessage;
import com.ralrerix.web.objects.WebMessages;
import com.ralrerix.web.objects.WebObjectsException;

public interface RWMessage extends WebMessage {

    public WebMessages getChildMessages() throws WebObjectsException;

    /**
     * Returns the RWInstance associated with this message.
     *
     * @return an instance that is based on the document as defined by the state XML
     * @throws WebObjectsException if the instance cannot be obtained
     */
    public RWInstance getRWInstance() throws WebObjectsException;

    /**
     * Gets the message from the cache if not already available.
     *
     * @throws WebObjectsException
     */
    public void populate() throws WebObjectsException;
}
