package com.ralrerix.web.controller;

import com.ralrerix.web.app.beans.HttpRequestKeys;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.platform.ContainerServices;

public class MobileControllerRequestState implements RequestState
{
	/** Container services associated with the current request. */
	private ContainerServices cs;
	
	/** Is this request complete? */
	private boolean requestComplete; 
	
	/** Request keys for current request */
	private RequestKeys requestKeys;
	
	public ContainerServices getContainerServices()
	{
		return cs;
	}

	public void setContainerServices(ContainerServices cs)
	{
		this.cs = cs;
	}

	public void setRequestComplete(boolean b)
	{
		requestComplete = b;
	}

	public boolean requestIsComplete()
	{
		return requestComplete;
	}
	
	/**
	 * Creates the keys lazily on first use and keeps them. getContainerServices() has to be set
	 * before the first call, or the keys are built with null services.
	 */
	public RequestKeys getRequestKeys()
	{
		if (requestKeys != null){
			return requestKeys;
		}
		
		// by default this is HTTP request keys
		HttpRequestKeys keys = new HttpRequestKeys(getContainerServices());
		// Key space 3 is applied only to these default HTTP keys, not to keys passed to
		// setRequestKeys.
		keys.setKeySpace(3);
		requestKeys = keys;
		return requestKeys;
	}
	
	public void setRequestKeys(RequestKeys requestKeys)
	{
		this.requestKeys = requestKeys;
	}


}
