/*
 * Encodes resource URLs and names through the portlet response held by a WPSContainerServicesImpl.
 * init must be called first with that container-services object as parent. Both encoders then
 * fetch the response from it on each call, so a response set after init is still picked up. Every
 * failed precondition is logged at SEVERE and raised as IllegalStateException.
 */
package com.ralrerix.sdk.wpspik;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.platform.NamespaceEncoder;

/**
 * Implementation of the NamespaceEncoder contract
 */
public class WPSNamespaceEncoderImpl implements NamespaceEncoder {
	private final String CLASSNAME = getClass().getName();

	protected WPSContainerServicesImpl _cntrSvcs = null;

	/**
	 * Constructor
	 *
	 */
	public WPSNamespaceEncoderImpl() {
	}

	/**
	 * Initializes the NamespaceEncoder object.
	 * 
	 * 
	 * @param parent
	 */
	public void init(Object parent) {
		// Any other parent, including null, fails at once, so a wrong wiring shows up at init
		// rather than at the first encode.
		if (parent instanceof WPSContainerServicesImpl)
			_cntrSvcs = (WPSContainerServicesImpl) parent;
		else {
			Log.logger.logp(Level.SEVERE, CLASSNAME, "init",
					"Expecting a parent of type WPSContainerServicesImpl");
			throw new IllegalStateException();
		}
	}

	/**
	 * Encodes a resource uri.
	 * 
	 * 
	 * @param uri
	 * @return String
	 */
	public String encodeResourceURI(String uri) {
		String retval = null;

		// The checks run in order: null uri, then missing parent, then missing response. The first
		// one that fails decides the log message.
		if (uri == null) {
			Log.logger.logp(Level.SEVERE, CLASSNAME, "encodeResourceURI",
					"Input parameter is null!");
			throw new IllegalStateException();
		}

		else if (_cntrSvcs == null) {
			Log.logger.logp(Level.SEVERE, CLASSNAME, "encodeResourceURI",
					"Not associated with a parent of type WPSContainerServicesImpl");
			throw new IllegalStateException();
		}

		else if (_cntrSvcs.getPortletResponse() == null) {
			Log.logger.logp(Level.SEVERE, CLASSNAME, "encodeResourceURI",
					"No PortletResponse object associated with WPSContainerServicesImpl");
			throw new IllegalStateException();
		} else
			retval = _cntrSvcs.getPortletResponse().encodeURL(uri);

		return retval;
	}

	/**
	 * Encodes a name
	 * 
	 * 
	 * @param name
	 * @return String
	 */
	public String encodeName(String name) {
		String retval = null;

		// Unlike encodeResourceURI, this method does not check the name, so it is passed to
		// encodeNamespace as is.
		if (_cntrSvcs == null) {
			Log.logger.logp(Level.SEVERE, CLASSNAME, "encodeName",
					"Not associated with a parent of type WPSContainerServicesImpl");
			throw new IllegalStateException();
		}

		else if (_cntrSvcs.getPortletResponse() == null) {
			Log.logger.logp(Level.SEVERE, CLASSNAME, "encodeName",
					"No PortletResponse object associated with WPSContainerServicesImpl");
			throw new IllegalStateException();
		} else
			retval = _cntrSvcs.getPortletResponse().encodeNamespace(name);

		return retval;

	}
}
