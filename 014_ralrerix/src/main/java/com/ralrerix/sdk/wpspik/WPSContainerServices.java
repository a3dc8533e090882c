package com.ralrerix.sdk.wpspik;

import com.ralrerix.web.app.platform.ServletContainerServices;

/**
 * Service object used within the RalreRix web product for communicating with the container in
 * which the product is being run. The following services are included:
 * <OL>
 * <LI>Namespace encoding
 * <LI>HTTP request/oputput
 * <LI>Parameter and configuration information
 * <LI>Credential vault access
 * </OL>
 */
public class WPSContainerServices extends ServletContainerServices {
}
