/*
 * Runtime context for Axis2 that works out its base path on each call from the file location of
 * the service held by the wrapped ServiceContext.
 */
package com.ralrerix.web.servant;

import org.apache.axis2.context.ServiceContext;

/**
 * @exclude
 */
public class AxisServantRuntimeContext extends ServantRuntimeContext
{
	private ServiceContext serviceContext;
	
	public AxisServantRuntimeContext(ServiceContext context)
	{
		this.serviceContext = context;
	}
	
	@Override
	public String getBasePath()
	{
		return this.serviceContext.getAxisService().getFileName().getPath();
	}

}
