package com.ralrerix.web.certificate;

import com.ralrerix.web.app.beans.HttpRequestKeys;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.controller.RequestState;
import com.ralrerix.web.platform.ContainerServices;

/**
 * Per-request state handed to the controller; container services and request keys are set or
 * created lazily, so a new instance holds nothing until configured.
 */
public class CertificateControllerRequestState implements RequestState {

    // ///
    // Instance variables
    // ///

    private ContainerServices cs;

    private boolean requestComplete;

    private RequestKeys requestKeys;

    public CertificateControllerRequestState() {
    }

    /**
     * Returns the current container services
     * 
     * @return Container services
     */
    @Override
    public ContainerServices getContainerServices() {
        return this.cs;
    }

    /**
     * Sets the specified container services.
     * 
     * @param cs Container services
     */
    @Override
    public void setContainerServices(ContainerServices cs) {
        this.cs = cs;
    }

    /**
     * Sets the status as request is complete.
     * 
     * @param complete true if the request is complete
     */
    public void setRequestComplete(boolean complete) {
        this.requestComplete = complete;
    }

    /**
     * Returns true if request is complete.
     * 
     * @return true if the request is complete
     */
    @Override
    public boolean requestIsComplete() {
        return requestComplete;
    }

    /**
     * Keys are built on first use from the current container services, so setContainerServices
     * must run before the first call; later calls return the cached keys even if services change.
     */
    public RequestKeys getRequestKeys() {
        if (requestKeys != null)
            return requestKeys;
        HttpRequestKeys keys = new HttpRequestKeys(getContainerServices());
        // Key space is fixed at 3 for every lazily built key set; keys supplied through
        // setRequestKeys keep their own space.
        keys.setKeySpace(3);
        requestKeys = keys;
        return requestKeys;
    }

    public void setRequestKeys(RequestKeys requestKeys) {
        this.requestKeys = requestKeys;
    }

}
