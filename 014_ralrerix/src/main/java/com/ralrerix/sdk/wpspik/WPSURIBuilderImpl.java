/*
 * Builds portlet action URIs from name/value parameters. init binds the builder to a
 * WPSContainerServicesImpl. The first added parameter or string request lazily creates a
 * PortletURI from its response and attaches the fixed default action, and later parameters are
 * appended to that same URI. generateString then renders it, either whole or as just its query
 * part.
 */
package com.ralrerix.sdk.wpspik;

import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.platform.AbstractParameterBuilder;

import java.io.UnsupportedEncodingException;

import org.apache.jetspeed.portlet.DefaultPortletAction;
import org.apache.jetspeed.portlet.PortletURI;

/**
 * Implementation of the URIBuilder contract
 */
public class WPSURIBuilderImpl extends AbstractParameterBuilder {
	private final String CLASSNAME = getClass().getName();
	public static final String 
	DEFAULT_PORTLET_ACTION_NAME = "mstrevt";
	private WPSContainerServicesImpl _cntrSvcs;
	
	private PortletURI _portletURI = null;
	/**
	 * Counts the parameters added; together with _targetBase it decides whether there is anything
	 * to render.
	 */
	private int _numParameters = 0;
	
	/**
	 * Constructor
	 *
	 */
	public WPSURIBuilderImpl() {
	}
		
	public void init(Object parent) {
		super.init(parent);
		if (parent instanceof WPSContainerServicesImpl)
			_cntrSvcs = (WPSContainerServicesImpl)parent;		
		else {
		    Log.logger.logp(Level.SEVERE, CLASSNAME,"init", "Expecting a parent of type WPSContainerServicesImpl");
			throw new IllegalStateException();
		}
	}

	private void checkPortletURI() {
		// The URI and its action are created once per builder, so the action is added only once
		// however many parameters follow.
		if (_portletURI != null) //return immediately
			return;
		
		if (_cntrSvcs == null) {
		    Log.logger.logp(Level.SEVERE, CLASSNAME,"checkPortletURI", "Not associated with a parent of type WPSContainerServicesImpl");
			throw new IllegalStateException();
		}
		else if (_cntrSvcs.getPortletResponse() == null) {
		    Log.logger.logp(Level.SEVERE, CLASSNAME,"checkPortletURI", "No PortletResponse object associated with WPSContainerServicesImpl");
			throw new IllegalStateException();
		}
		else {
			_portletURI = _cntrSvcs.getPortletResponse().createURI();
			DefaultPortletAction action = new DefaultPortletAction(DEFAULT_PORTLET_ACTION_NAME);
			_portletURI.addAction(action);
		}
	}
	
	public void addParameter(String name, String value) {
		// Null or empty names are dropped without creating the URI.
		if (name != null && !name.equals("")) {
			checkPortletURI();
			try {
				// Values are URL-encoded as UTF-8 before being handed to the portlet URI.
				_portletURI.addParameter(name, WebURLEncoder.encode(value, "UTF-8"));
				++_numParameters;
			}
			catch (UnsupportedEncodingException e) {
				_portletURI.addParameter(name, value);
			    Log.logger.logp(Level.SEVERE, CLASSNAME,"toString", "Error while encoding a parameter value: " + e.toString());
			}
		}
	}

	public boolean isEmpty() {
		return (_targetBase == null && _numParameters == 0);
	}
	
	protected String generateString() {
		// With nothing added and no target base, the result is an empty string and the response is
		// never touched.
		if (isEmpty())
			return "";

		checkPortletURI();
		String retval = _portletURI.toString();
		
		// without a target base only the query part is returned
		if (_targetBase == null || _targetBase.equals("")) {
			// For "/portal/p?a=1&b=2" this keeps "a=1&b=2". With no '?', indexOf gives -1 and
			// substring(0) keeps the whole string.
			int index = retval.indexOf("?");
			retval = retval.substring(index+1);
		}
		
		return retval;
	}
	
	public void addFragment(String fragment) {
		parseURLParameterFragment(fragment);
	}
}
