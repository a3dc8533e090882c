/*
 * Runtime context for the NET target holding a fixed base path and its own deployment file.
 */
package com.ralrerix.web.servant;

/**
 * @exclude
 */
public class NETServantRuntimeContext extends ServantRuntimeContext
{	
	private String basePath;
	
	public NETServantRuntimeContext(String path)
	{
		this.basePath = path;
		// Runs after the base constructor, so it replaces the WEB-INF/web.xml default.
		this.setPathToDeploymentFile("WEB-INF/ralrerix.xml");
	}
	
	@Override
	public String getBasePath()
	{
		return basePath;
	}
	
}
