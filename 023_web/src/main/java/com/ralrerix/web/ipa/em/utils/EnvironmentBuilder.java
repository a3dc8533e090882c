package com.ralrerix.web.ipa.em.utils;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Responsible for parsing the response XML corresponding to the EM Dashboard
 * login environments. 
 * 
 */
public class EnvironmentBuilder {

	/** GetMonitoredIServers node name */
	public static final String NODE_GET_AVAILABLE_PROJECTS = "gms";
	
	/** Environment node name */
	public static final String NODE_ENV = "env";

	/** IntelligenceServer node name */
	public static final String NODE_ISVR = "isvr";

	/** Attribute name */
	public static final String ATT_NAME = "n";

	/** IServer Id */ 
	public static final String ATT_ISVR_ID = "i"; 

	/** IServer Port */ 
	public static final String ATT_ISVR_PORT = "p";


	///////////////////////////////////////////////////////////////////////////
	// This is the parser implementation 
	///////////////////////////////////////////////////////////////////////////
	private class EnvironmentParser extends AbstractHandler {

		/** Environment parsed currently */
		private Environment mActiveEnvironment;

		/** {@link EnvironmentBuilder} parsed after complete XML parsing */
		private EnvironmentBuilder mEnvironmentBuilder = null;

		/** 
		 * Constructor.
		 * Parse the environments.
		 * The parsed environments can be retrieved by {@link #getEnvironmentBuilder()} 
		 * @param envXml Environments xml. 
		 * @throws SAXException Exception created while parsing the xml.
		 */
		EnvironmentParser(String envXml, EnvironmentBuilder retBuilder) throws SAXException {
			mEnvironmentBuilder = retBuilder;
			SAXSupport.getInstance().parse(envXml, this);
		}

		/**
		 * Get the builder.
		 * @return builder.
		 */
		public EnvironmentBuilder getEnvironmentBuilder() {
			return mEnvironmentBuilder;
		}

		/**
		 * On start element of SAX Parser.
		 */
		@Override
		protected void doStartElement(String uri, String localName,
				String qName, AttributesXt atts) throws SAXException {
			// Only a root element named by NODE_GET_AVAILABLE_PROJECTS is skipped; other unmatched
			// elements are ignored.
			if (depth == 1 && NODE_GET_AVAILABLE_PROJECTS.equals(localName)) {
				//ignore this node
				return;
			}

			// A new environment becomes the target of every following server element until the
			// next environment element.
			if (NODE_ENV.equals(localName)) {
				mActiveEnvironment = new Environment(atts.getValue(ATT_NAME));

				//add this environment to the builder
				mEnvironmentBuilder.mEnvironments.add(mActiveEnvironment);
			} else {

				if (NODE_ISVR.equals(localName)) {

					// Unlike the login parser, the id and the name come from separate attributes.
					// A missing or non-numeric port throws NumberFormatException.
					IServer is = new IServer(
							atts.getValue(ATT_ISVR_ID),
							atts.getValue(ATT_NAME),
							Integer.parseInt(atts.getValue(ATT_ISVR_PORT))
							);
					// Throws NullPointerException if a server element comes before any environment
					// element.
					mActiveEnvironment.addServer(is);
				}
			}
		}

		@Override
		protected void doEndElement(String uri, String localName, String qName)
				throws SAXException {
			//Nothing to do here
		}
	}// end of parser implementation


	/**
	 * Mapping of the environment login XML which is composed of a collection
	 * of <code>Environmnent</code> elements.
	 */
	private List<Environment> mEnvironments = new ArrayList<Environment>();

	/**
	 * Constructor
	 */
	public EnvironmentBuilder() {}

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
	 *     The XML string to be parsed.
	 * @return A populated EnvironmentBuilder.
	 * @throws SAXException
	 *     If an error occurs.
	 */
	public EnvironmentBuilder parse(String loginXML) throws SAXException {
		EnvironmentParser parser = new EnvironmentParser(loginXML, this);
		return parser.getEnvironmentBuilder();
	}
}
