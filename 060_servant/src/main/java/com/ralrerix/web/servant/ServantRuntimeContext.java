/*
 * Holds the base path, deployment file path and servlet name a servant runtime works with. The
 * constructor fills in WEB-INF/web.xml and TaskProcessorServlet. The base path stays null until it
 * is set.
 */
package com.ralrerix.web.servant;

/**
 * @exclude
 */
public class ServantRuntimeContext
{
	// Deployment descriptor file location for Servlets.
	public final String DEFAULT_PATH_TO_DEPLOYMENT_FILE = "WEB-INF/web.xml";
	
	public final String DEFAULT_SERVLET_NAME = "TaskProcessorServlet";
	
	//
	// Member variables
	//
	
	private String basePath;
	private String pathToDeploymentFile;
	private String servletName;

	
	/**
	 * The Axis2 and NET subclasses override this, so for them setBasePath has no effect on the
	 * result.
	 */
	@SuppressWarnings("static-method")
	public String getBasePath()
	{
		return this.basePath;
	}
	
	@SuppressWarnings({"static-method" }) 
	public String getPathToDeploymentFile()
	{
		return this.pathToDeploymentFile;
	}
	
	/**
	 * Returns the servlet name given to setServletName, or the constructor default.
	 */
	@SuppressWarnings({"static-method" }) 
	public String getPropertiesFromNamedServlet()
	{
		return this.servletName;
	}
	
	@SuppressWarnings({"static-method" })
	public void setBasePath(String path)
	{
		this.basePath = path;
	}
	
	@SuppressWarnings({"static-method" }) 
	public void setPathToDeploymentFile(String path)
	{
		this.pathToDeploymentFile = path;
	}
		
	@SuppressWarnings({"static-method" })
	public void setServletName(String servletName)
	{
		this.servletName = servletName;		
	}
	
	//
	// Constructors
	//
	
	public ServantRuntimeContext()
	{
		this.pathToDeploymentFile = DEFAULT_PATH_TO_DEPLOYMENT_FILE;
		this.servletName = DEFAULT_SERVLET_NAME;
	}
	
	
}
