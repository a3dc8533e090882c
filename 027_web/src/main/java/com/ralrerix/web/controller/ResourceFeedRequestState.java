/*
 * Holds per-request state for a resource feed request: the container services the controller reads
 * headers from and writes output to, and a completion flag the controller sets once processing has
 * finished.
 */
package com.ralrerix.web.controller;

import com.ralrerix.web.platform.ContainerServices;

public class ResourceFeedRequestState implements RequestState
{

	/** Container services associated with the current request. */
	private ContainerServices cs;
	
	/** Is this request complete? */
	private boolean requestComplete;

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

}
