package com.ralrerix.web.app.platform;

import com.ralrerix.web.platform.HttpServletContainerServices;

/**
 * The container services of a servlet: the servlets of the application create one for their
 * initialization and one for each request, and give it the servlet context, configuration,
 * request, response and session. All the services are those of HttpServletContainerServices.
 */
public class ServletContainerServices extends HttpServletContainerServices {

    /**
     * Creates container services whose response has an output stream.
     */
    public ServletContainerServices() {
        super();
    }

    /**
     * Creates container services.
     *
     * @param hasOutputStream false when the response's output stream is not to be used, as for
     *        requests whose content is written by another component.
     */
    public ServletContainerServices(boolean hasOutputStream) {
        super(hasOutputStream);
    }
}
