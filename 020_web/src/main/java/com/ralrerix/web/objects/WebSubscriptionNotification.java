/*
 * Declares a subscription notification: an address that can be set, the devices and addresses it
 * may choose from, an enabled flag with a parent-level counterpart, and its state saved to and
 * restored from strings, buffers or a SAX parse.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.SAXSupport;
import org.xml.sax.Attributes;

public interface WebSubscriptionNotification {

    public void setAddress(WebSubscriptionAddress address);

    public WebSubscriptionAddress getAddress();

    public SimpleList getAvailableDevices() throws WebObjectsException;

    public SimpleList getAvailableAddresses() throws WebObjectsException;

    public boolean isEnabled();

    public void setEnable(boolean enable);

    public boolean isEnabledOnParent();

    public String saveState(int saveStateFlags);

    public String saveState();

    public boolean restoreState(String stateString);

    /**
     * These overloads append to the caller's buffer and may throw UnsupportedOperationException.
     */
    public void saveState(StringBuffer sXML, int saveStateFlags, int newFlag) throws UnsupportedOperationException;

    public void saveState(StringBuffer sXML, int saveStateFlags) throws UnsupportedOperationException;

    public boolean restoreState(SAXSupport saxs, String nameSpaceURI, String localName, String qName, Attributes attrs);
}
