package com.ralrerix.web.platform;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Set;

/**
 * The application-wide part of the container services: the initialization parameters and the
 * resources of the deployed application. It is usable without a request.
 */
public interface ContainerServicesContext {

    /**
     * Returns the names of the initialization parameters of the controller.
     */
    public Enumeration getInitParameterNames();

    /**
     * Returns the value of an initialization parameter, null if it does not exist.
     */
    public String getInitParameter(String name);

    /**
     * Returns the file system path of an application path.
     */
    public String getRealPath(String relativePath);

    /**
     * Returns a stream on an application resource, null if it does not exist.
     */
    public InputStream getResourceAsStream(String path);

    /**
     * Returns the URL of an application resource, null if it does not exist.
     */
    public URL getResource(String path);

    /**
     * Returns the paths of the resources directly under an application folder.
     */
    public Set<String> getResourcePaths(String path);

    /**
     * Returns the name and version of the application server.
     */
    public String getAppServerInfo();

    /**
     * Returns the context path of the application.
     */
    public String getContextPath();
}
