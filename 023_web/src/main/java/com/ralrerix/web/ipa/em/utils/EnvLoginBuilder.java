package com.ralrerix.web.ipa.em.utils;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Responsible for parsing the loginXML corresponding to the EM Dashboard
 * environments and associated enterprise managers logins.
 * 
 */
public class EnvLoginBuilder {

    /** Validated Intelligence Servers */
    public static final String NODE_VALIDATE_ISERVERS = "vis";

    /** Attribute name */
    public static final String ATT_NAME = "n";

    /** Environment */
    public static final String NODE_ENV = "env";

    /** Login */
    public static final String ATT_LOGIN = "l";

    /** Password */
    public static final String ATT_PWD = "p";

    /** Intelligence servers node name */
    public static final String NODE_ISVR = "is";

    /** servers port */
    public static final String ATT_PORT = "p";

    /** Project node name */
    public static final String NODE_PROJ = "proj";
    
    /** DSS Id of project */
    public static final String ATT_DSSID = "dssid";
    
    
    ///////////////////////////////////////////////////////////////////////////
	// This is the parser implementation 
    ///////////////////////////////////////////////////////////////////////////
    private class EnvironmentParser extends AbstractHandler {
    	
    	/** Environment parsed currently */
    	private Environment mActiveEnvironment;
    	
    	/** {@link EnvLoginBuilder} parsed after complete XML parsing */
    	private EnvLoginBuilder mEnvLoginBuilder = null;
    	
    	/** 
    	 * Constructor.
    	 * Parse the environments.
    	 * The parsed environments can be retrieved by {@link #getEnvLoginBuilder()} 
    	 * @param envXml Environments xml. 
    	 * @throws SAXException Exception created while parsing the xml.
    	 */
		EnvironmentParser(String envXml, EnvLoginBuilder retBuilder) throws SAXException {
			mEnvLoginBuilder = retBuilder;
			// Parsing runs inside the constructor, so the builder is fully populated once
			// construction returns.
			SAXSupport.getInstance().parse(envXml, this);
		}
    	
		/**
		 * Get the builder.
		 * @return builder.
		 */
		public EnvLoginBuilder getEnvLoginBuilder() {
			return mEnvLoginBuilder;
		}

		/**
		 * On start element of SAX Parser.
		 */
		@Override
		protected void doStartElement(String uri, String localName,
				String qName, AttributesXt atts) throws SAXException {
			// Only a root element named by NODE_VALIDATE_ISERVERS is skipped; other unknown
			// elements fall through and are ignored because they match no branch.
			if (depth == 1 && NODE_VALIDATE_ISERVERS.equals(localName)) {
				//ignore the root node
				return;
			}
							
			// Each environment element replaces the active environment, so server and project
			// elements attach to the most recent preceding environment.
			if (NODE_ENV.equals(localName)) {
				mActiveEnvironment = new Environment(atts.getValue(ATT_NAME));
				mActiveEnvironment.setLogin(atts.getValue(ATT_LOGIN));
				mActiveEnvironment.setPassword(atts.getValue(ATT_PWD));
				
				//add this environment to the builder
				mEnvLoginBuilder.mEnvironments.add(mActiveEnvironment);
			} else if (NODE_ISVR.equals(localName)) {
				
				// The name attribute fills both the id and the name of the server. A missing or
				// non-numeric port attribute makes Integer.parseInt throw NumberFormatException.
				IServer is = new IServer(
						atts.getValue(ATT_NAME),
						atts.getValue(ATT_NAME),
						Integer.parseInt(atts.getValue(ATT_PORT))
						);
				// A server or project element before any environment element finds the active
				// environment null and throws NullPointerException.
				mActiveEnvironment.addServer(is);
			}else if (NODE_PROJ.equals(localName)) {
				// Projects from this XML are always marked as existing, and the dssid attribute
				// becomes the project id.
				IServerProject project = new IServerProject(
						atts.getValue(ATT_NAME),
						atts.getValue(ATT_DSSID),
						true
						);
				mActiveEnvironment.addMonitoredProject(project);
			}
		}

		/**
		 * On End element of SAX parser.
		 */
		@Override
		protected void doEndElement(String uri, String localName, String qName)
				throws SAXException {
			//nothing to do here.		
		}

    }// end of parser implementation
    
	/**
	 * Mapping of the environment login XML which is composed of a collection
	 * of <code>loginXML</code> elements.
	 */
	private List<Environment> mEnvironments = new ArrayList<Environment>();

	/**
	 * Constructor
	 */
	public EnvLoginBuilder() {}
	
	/**
	 * Retrieves this instance's <code>loginXML</code> objects.
	 * 
	 * @return A List of {@link Environment} Objects.
	 */
	public List<Environment> getEnvironments() {
		return mEnvironments;
	}

	/**
	 * Parses the XML string into a list of {@link Environment} objects.
	 * 
	 * @param loginXML
	 *            The XML string to be parsed.
	 * @return A populated EnvLoginBuilder.
	 * @throws SAXException
	 *             If an error occurs.
	 */
	public EnvLoginBuilder parse(String loginXML) throws SAXException {
		EnvironmentParser parser = new EnvironmentParser(loginXML, this);
		return parser.getEnvLoginBuilder();
	}

}
