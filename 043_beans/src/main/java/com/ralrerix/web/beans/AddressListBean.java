/*
 * Declares a bean over a list of subscription addresses. Callers set the session info, delivery
 * mode, sort field and sort direction on the bean. They read the addresses, the active address and
 * the available devices through it. save, delete and cancel act on the bean's current state, and
 * setActiveAddress chooses the active address by its ID string.
 */
package com.ralrerix.web.beans;

import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.objects.WebSubscriptionAddress;
import org.w3c.dom.Document;

public interface AddressListBean extends WebBean {

    public WebSubscriptionAddress getNewAddress() throws WebBeanException;

    public void setDeliveryMode(int deliveryMode);

    public int getDeliveryMode();

    public void save()throws WebBeanException;

    public void delete() throws WebBeanException;

    /**
     * The method declares IllegalArgumentException, so an implementation may reject the session it
     * is given.
     */
    public void setSessionInfo(WebSessionInfo sessionInfo) throws IllegalArgumentException;

    public WebSubscriptionAddress getActiveAddress();

    /**
     * Returns list of devices supporting specified mode that this user is authorized to use
     */
    public SimpleList getAvailableDevices() throws WebBeanException;

    public void setActiveAddress(String addressID) throws WebBeanException;

    public void setSortField(int fieldId);

    public void setSortAscending(boolean bAsc);

    public boolean isSortAscending();

    public int getSortField();

    public Document getDocument();

    public int getType();

    public SimpleList getAddresses() throws WebBeanException;

    public void cancel();
}
