/*
 * Creates report instances by sending the settings held in this object to the report server and
 * wrapping the instance ID it returns. Callers first set flags, the prompt answer, view settings,
 * style, XSL, the result window and report or graph properties. getNewInstance, getNewInstanceFT
 * and refresh then read all of them and call Execute, ExecuteFT or Refresh with the factory's
 * session ID. getViewSettingsAsDOMDoc merges the stored view settings with pending graph and style
 * changes into a fresh document on each call, and getNewReportInstance picks the instance class
 * from the server version string.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.webapi.IDSSXMLReportServer;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

class WebReportSourceImpl implements WebReportSource
{
	/**
	 * Default execution flags, sent with every Execute, ExecuteFT and Refresh call until
	 * setExecutionFlags replaces them.
	 */
	private int executionFlags = 384;
	
	
	/**
	 * 131104 is 131072 plus 0x20, so the default already holds the bit that setResultFlags always
	 * keeps set.
	 */
	private int resultFlags = 131104;
	
	/**
	 * getResultWindow creates this on first use; while it is null, an empty string is sent in
	 * place of the window XML.
	 */
	private WebResultWindowImpl resultWindow;
	private String styleXSL;
	/**
	 * getReportProperties creates this on first use; while it is null, an empty string is sent in
	 * place of the properties XML.
	 */
	private WebProperties webProperties;
	/**
	 * getGraphProperties or setViewSettings creates this; while it is null, no graph manipulation
	 * is added to the view settings.
	 */
	private WebGraphPropertiesImpl webGraphProperties;
	private String styleID;
	private String styleName;
	private String promptAnswer;
	private WebObjectsFactory factory;
	private DOMSupport domSupport = DOMSupport.newInstance();
	/**
	 * Parsed by setViewSettings with its graph-property nodes removed. getViewSettingsAsDOMDoc
	 * reads only a copy of it.
	 */
	private Document viewSettings;
	
	
	/**
	 * The report ID that the no-argument getNewInstance() runs.
	 */
	private static final String emptyReportID = "05B202B9999F4C1AB960DA6208CADF3D";
	
	/**
	 * styleXSL and promptAnswer start as empty strings because they are sent to the server as they
	 * are; the other objects start null and are created on demand.
	 */
	WebReportSourceImpl( WebObjectsFactory wof )
	{
		resultWindow = null;
		styleXSL = "";
		webProperties = null;
		webGraphProperties = null;
		factory = wof;
		viewSettings = null;
		styleID = null;
		styleName = null;
		promptAnswer = "";
	}

	
	public WebReportInstance getNewInstance() throws WebObjectsException
	{
		return getNewInstance( emptyReportID );
	}
	
	/**
	 * Execute writes the new instance ID into newInstanceIDWrap. The instance is then built
	 * through getInstance with version 1 when the view settings call for a new state ID, and with
	 * 0 otherwise.
	 */
	public WebReportInstance getNewInstance( String reportID ) throws WebObjectsException
	{
		StringWrapper newInstanceIDWrap = new StringWrapper();
		IntWrapper statusWrap = new IntWrapper();
		String resultWindowXML;
		
		
		if( resultWindow == null )
		{
			resultWindowXML = "";
		}
		else
		{
			resultWindowXML = resultWindow.getXML();
		}
		
		IDSSXMLReportServer reportServer = WebUtils.getReportServer();
		// Built before the server call because it decides both the settings string and the
		// version. A null document sends "" and leaves the version at 0.
		Document viewSettingsDoc = getViewSettingsAsDOMDoc();

		String viewSettings;
		boolean requiresNewStateID = false;
		if( viewSettingsDoc == null )
		{
			viewSettings = "";
		}
		else
		{
			requiresNewStateID = WebUtils.requiresNewStateID(viewSettingsDoc);
			viewSettings = domSupport.serialize(viewSettingsDoc);
		}
		
		
		try
		{
			String sessionID = factory.getIServerSession().getSessionID();
			reportServer.Execute( 
								  sessionID,
								  reportID, 
								  executionFlags,
								  resultFlags,
								  promptAnswer,
								  viewSettings,
								  resultWindowXML,
								  styleXSL,
								  webProperties == null?"":webProperties.getXML(),
								  newInstanceIDWrap,
								  statusWrap
								);
		}
		catch( MSTRWebAPIException we )
		{
			// Server errors are rethrown as WebObjectsException, keeping the server's message and
			// error code.
			throw new WebObjectsException( we.getMessage(), we.getErrorCode() );
		}
		
		
		
		int version = 0;
		if (requiresNewStateID)
		{
			version = 1;
		}
		
		return getInstance(newInstanceIDWrap.getString(), version);
	}
	
	/**
	 * Follows the same steps as getNewInstance(String) except that ExecuteFT also takes the
	 * template ID, so changes to settings or version handling belong in both methods.
	 */
	public WebReportInstance getNewInstanceFT( String reportID, String templateID ) throws WebObjectsException
	{
		StringWrapper newInstanceIDWrap = new StringWrapper();
		IntWrapper statusWrap = new IntWrapper();
		String resultWindowXML;
		
		
		if( resultWindow == null )
		{
			resultWindowXML = "";
		}
		else
		{
			resultWindowXML = resultWindow.getXML();
		}
		
		IDSSXMLReportServer reportServer = WebUtils.getReportServer();
		Document viewSettingsDoc = getViewSettingsAsDOMDoc();

		String viewSettings;
		boolean requiresNewStateID = false;
		if( viewSettingsDoc == null )
		{
			viewSettings = "";
		}
		else
		{
			requiresNewStateID = WebUtils.requiresNewStateID( viewSettingsDoc );
			viewSettings = domSupport.serialize( viewSettingsDoc );
		}
		
		
		try
		{
			String sessionID = factory.getIServerSession().getSessionID(); 
			reportServer.ExecuteFT( 
									sessionID,
									reportID, 
									templateID,
									executionFlags,
									resultFlags,
									promptAnswer,
									viewSettings,
									resultWindowXML,
									styleXSL,
									webProperties == null ? "" : webProperties.getXML(),
									newInstanceIDWrap,
									statusWrap
									);
		}
		catch( MSTRWebAPIException we )
		{
			throw new WebObjectsException( we.getMessage(), we.getErrorCode() );
		}
		
		
		
		int version = 0;
		if (requiresNewStateID)
		{
			version = 1;
		}
		
		return getInstance(newInstanceIDWrap.getString(), version);
	}	
	
	public WebReportInstance getInstance( String instanceID ) throws WebObjectsException
	{
		 // -1 is passed when the caller gives no version; refresh treats -1 the same way and then
		 // skips the state-ID check.
		 return getInstance( instanceID, -1 );
		
	}
	
	public WebReportInstance getInstance( String instanceID, int instanceVersion ) throws WebObjectsException
	{
		 return getNewReportInstance( instanceID, instanceVersion );
	}
	/**
	 * Pass stateString to a WebReportSource to create a WebReportInstance based on 
	 * the stateString 
	 * @param stateString A report instance's State. The return value from WebReportInstance.getState() 
	 * @return WebReportInstance A WebReportInstance based on the stateString passed in as a parameter
	 */
	public WebReportInstance getInstanceFromState( String stateString ) throws WebObjectsException
	{
		// Starts from an instance with an empty ID and version -1 and lets restoreState fill it
		// from the string. A false result is thrown as WebObjectsException instead of returning
		// the partly filled instance.
		WebReportInstanceImpl webReport = getNewReportInstance("", -1 );		
		boolean stateIsValid = webReport.restoreState( stateString );
		if ( stateIsValid )
		 { 		    
		 	return webReport;
		 }
		 else
		 {
		    WebObjectsException we = new WebObjectsException("Input string is not a valid report instance state string.");	
		    throw we;		    		
		 }
	}	
			
	public WebGraphProperties getGraphProperties()
	{
		// Created once and then kept, so edits made on the returned object are what
		// getViewSettingsAsDOMDoc later checks with isModified().
		if( webGraphProperties == null )
		{
			webGraphProperties = new WebGraphPropertiesImpl( factory );
		}
		
		return webGraphProperties;
	}
	public int getExecutionFlags()
	{
		return executionFlags;
	}
	
	public void setExecutionFlags( int executionFlags )
	{
		this.executionFlags = executionFlags;
	}
	
	public int getResultFlags()
	{
		return resultFlags;
	}
	public void setResultFlags( int resultFlags )
	{
		// flag 0x20 is always kept set
		this.resultFlags = resultFlags | 0x20;
	}
	
	/**
	 * Appends one report_manipulation under delta: method 36 with a style_name element when
	 * styleName is set, otherwise method 37 with style_id. It is called only when one of the two
	 * is non-null, and the setters keep at most one of them set.
	 */
	private void addStyleDelta( Document doc, Node delta )
	{
		Node reportManipulation = doc.createElement( "report_manipulation" );
		delta.appendChild( reportManipulation );
		Node method = doc.createElement("report_manipulation_method");
		Text textNode;
		Node styleEditNode;
		Node textNode2;
				
		if( styleName != null )
		{
			textNode = doc.createTextNode(String.valueOf(36));
			styleEditNode = doc.createElement("style_name");
			textNode2 = doc.createTextNode( styleName );
		}
		else
		{
			textNode = doc.createTextNode(String.valueOf(37));
			styleEditNode = doc.createElement("style_id");
			textNode2 = doc.createTextNode( styleID );
		}
		method.appendChild( textNode );
		reportManipulation.appendChild( method );
		styleEditNode.appendChild( textNode2 );
		reportManipulation.appendChild( styleEditNode );
	}
		
	/**
	 * Returns null when there are no stored settings and no modified graph properties or style;
	 * otherwise it returns a new document. The stored document is deep-copied with importNode
	 * first, so the manipulations added here never reach viewSettings, and repeated calls do not
	 * pile up duplicate entries.
	 */
	private Document getViewSettingsAsDOMDoc() throws WebObjectsException
	{
		Document viewSettingsDoc = null;
		Document doc = null;
		
		if( viewSettings != null )
		{
			// clone the original doc.
			viewSettingsDoc = domSupport.newDocument();
			
			// use document.importNode
			viewSettingsDoc.appendChild( viewSettingsDoc.importNode( viewSettings.getDocumentElement(), true));
					
			if( (webGraphProperties != null && webGraphProperties.isModified())
				|| (styleID != null || styleName != null ) )
			{
				Node vpr = domSupport.selectSingleNode(viewSettingsDoc, "/vss/vpr");
				
				// Stored settings without /vss/vpr have nowhere to hold manipulations. The message
				// is built from two localized strings, and the exception carries the same code as
				// the formatted message.
				if (vpr == null)
				{
					String name = "/vss/vpr";
					String desc = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481590);
					String[] parms = new String[2];
					parms[0] = name;
					parms[1] = desc;
					String msg = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147205115, parms);
					WebObjectsException webObjectsException = new WebObjectsException(msg, -2147205115);
					throw webObjectsException;
				}
				
				
				Node reportManipulations = domSupport.selectSingleNode(vpr, "./report_manipulations");
				
				// An existing report_manipulations node is reused, so every manipulation sits
				// under one node.
				if( reportManipulations == null )
				{
					reportManipulations = viewSettingsDoc.createElement( "report_manipulations" );
					vpr.appendChild( reportManipulations );
				}
				
				// The graph entry, with method 29 and the XML generated into graph_properties_xml,
				// is appended before any style entry.
				if( webGraphProperties != null && webGraphProperties.isModified() )
				{
					Node reportManipulation = viewSettingsDoc.createElement( "report_manipulation" );
					Node manipulationMethod = viewSettingsDoc.createElement( "report_manipulation_method" );
					Node manipulationMethodValue =  viewSettingsDoc.createTextNode(String.valueOf(29));
					manipulationMethod.appendChild( manipulationMethodValue );
					Element graphPropertiesXML = viewSettingsDoc.createElement( "graph_properties_xml" );
			
					reportManipulations.appendChild( reportManipulation );
					reportManipulation.appendChild( manipulationMethod );
					reportManipulation.appendChild( graphPropertiesXML );
					webGraphProperties.generateGraphXML( graphPropertiesXML, viewSettingsDoc );
				}
	
				if( styleID != null || styleName != null )
				{
					addStyleDelta( viewSettingsDoc, reportManipulations );	
				}
	
			}
					
			doc = viewSettingsDoc;
		}
		else
		{
			// With no stored settings, a minimal vss/vpr/report_manipulations document is built
			// only when there is a graph or style change to carry.
			if( (webGraphProperties != null && webGraphProperties.isModified())
			    || (styleID != null || styleName != null) )
			{
				viewSettingsDoc = domSupport.newDocument();
				Element vss = viewSettingsDoc.createElement( "vss" );
				Element vpr = viewSettingsDoc.createElement( "vpr" );
				Element reportManipulations = viewSettingsDoc.createElement( "report_manipulations" );
				
				viewSettingsDoc.appendChild( vss );
				vss.appendChild( vpr );
				vpr.appendChild( reportManipulations );
	
				if( webGraphProperties != null && webGraphProperties.isModified() )
				{
					Node reportManipulation = viewSettingsDoc.createElement( "report_manipulation" );
					Node manipulationMethod = viewSettingsDoc.createElement( "report_manipulation_method" );
					Node manipulationMethodValue =  viewSettingsDoc.createTextNode(String.valueOf(29));
					manipulationMethod.appendChild( manipulationMethodValue );
					Element graphPropertiesXML = viewSettingsDoc.createElement( "graph_properties_xml" );
			
					reportManipulations.appendChild( reportManipulation );
					reportManipulation.appendChild( manipulationMethod );
					reportManipulation.appendChild( graphPropertiesXML );
					webGraphProperties.generateGraphXML( graphPropertiesXML, viewSettingsDoc );
				}
	
				if( styleID != null || styleName != null )
				{
					addStyleDelta( viewSettingsDoc, reportManipulations );
				}
				
				doc = viewSettingsDoc;
			}
		}
		return doc;
	}
	
	
	/**
	 * Serializes the merged document, so the result includes pending graph and style changes; it
	 * returns "" when there is nothing to send.
	 */
	public String getViewSettings() throws WebObjectsException
	{
		Document doc = getViewSettingsAsDOMDoc();
		
		
		String viewSettings;
		
		if( doc == null )
		{
			viewSettings = "";
		}
		else
		{
			viewSettings = domSupport.serialize(doc);
		}
		
		return viewSettings;
	}
	
	/**
	 * Replaces the stored settings and moves their graph properties and style into fields. A parse
	 * failure is rethrown with error code -2147205070. The field already holds the new document
	 * when the missing-vpr check throws.
	 */
	public void setViewSettings( String viewSettings ) throws WebObjectsException
	{

		try
		{
			this.viewSettings = domSupport.parse(viewSettings);
		}
		catch (XMLSupportException xse)
		{
			throw new WebObjectsException( xse.getMessage(), -2147205070 );
		}
		
		
		Node vss = this.viewSettings;
		
		Node vpr = domSupport.selectSingleNode( vss, "/vss/vpr" );

		if (vpr == null)
		{
			String name = "/vss/vpr";
			String desc = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481590);
			String[] parms = new String[2];
			parms[0] = name;
			parms[1] = desc;
			String msg = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147205115, parms);
			WebObjectsException webObjectsException = new WebObjectsException(msg, -2147205115);
			throw webObjectsException;
		}

		Node graphPropsXML = domSupport.selectSingleNode(
			vpr,
			 "/report_manipulations/report_manipulation/graph_properties_xml/gpp" );

		// When a gpp node is found, its values are loaded into webGraphProperties, and its whole
		// report_manipulation (the grandparent of gpp) is removed along with any /dlt/gpp node.
		// The stored document then holds no graph settings, and getViewSettingsAsDOMDoc adds them
		// back from webGraphProperties when they are modified.
		if( graphPropsXML != null )
		{
			if( webGraphProperties == null )
			{
				webGraphProperties = new WebGraphPropertiesImpl( factory );
			}

			webGraphProperties.loadFromXMLNode( graphPropsXML );
			Node methodNode = graphPropsXML.getParentNode().getParentNode(); 

			methodNode.getParentNode().removeChild( methodNode );
				
			Node subGraphPropsXML = domSupport.selectSingleNode( vpr, "/dlt/gpp" );

			if( subGraphPropsXML != null )
			{
				subGraphPropsXML.getParentNode().removeChild( subGraphPropsXML );
			}
		}
		else
		{
			// When there is no manipulation entry, a /dlt/gpp node on its own is loaded and
			// removed in the same way.
			Node subGraphPropsXML = domSupport.selectSingleNode( vpr, "/dlt/gpp" );

			if( subGraphPropsXML != null )
			{
				if( webGraphProperties == null )
				{
					webGraphProperties = new WebGraphPropertiesImpl( factory );
				}

				webGraphProperties.loadFromXMLNode( subGraphPropsXML );
				subGraphPropsXML.getParentNode().removeChild( subGraphPropsXML );
			}
		}

		Node styleNameNode = domSupport.selectSingleNode( vpr, "./report_manipulations/report_manipulation/style_name/text()" );
		Node styleIDNode = domSupport.selectSingleNode( vpr, "./report_manipulations/report_manipulation/style_id/text()" );
		
		// Both style fields are cleared first, so settings without a style drop an earlier one;
		// when both nodes exist, the ID wins.
		styleID = null;
		styleName = null;
		
		if( styleIDNode != null )
		{
			styleID = styleIDNode.getNodeValue();
		}
		else if( styleNameNode != null )
		{
			styleName = styleNameNode.getNodeValue();
		}
	}
	
	public String getPromptAnswer( )
	{
		return promptAnswer;
	}
	
	public void setPromptAnswer( String promptAnswer )
	{
		this.promptAnswer = promptAnswer;
	}
	
	public WebResultWindow getResultWindow()
	{
		if( resultWindow == null )
		{
			resultWindow = new WebResultWindowImpl( factory );
		}
		
		return resultWindow;
	}
	
	public String getStyleXSL()
	{
		return styleXSL;
	}
	
	public void setStyleXSL( String styleXSL )
	{
		this.styleXSL = styleXSL;
	}
	
	public WebProperties getReportProperties()
	{
		if( webProperties == null )
		{
			webProperties = new WebPropertiesImpl( factory );
		}
		
		return webProperties;
	}

	
	public WebElementSource getElementSource( String elementSourceID )
	{
		return new WebElementSourceImpl( factory, elementSourceID );
	}
	
	/**
	 * Setting one style clears the other, so at most one is set when addStyleDelta runs.
	 */
	public void setStyleID( String styleID )
	{
		this.styleID = styleID;
		this.styleName = null; 
	}
	
	public void setStyleName( String styleName )
	{
		this.styleName = styleName;
		this.styleID = null;
	}
	
	public String getStyleID()
	{
		return styleID;
	}	
	
	public String getStyleName()
	{
		return styleName;
	}
	
	
	public WebReportInstance refresh( String reportID ) throws WebObjectsException
	{
		// The one- and two-argument refresh forms pass -1 for no version and false for keeping
		// prompts as they are.
		return refresh( reportID, -1, false );
	}

	
	public WebReportInstance refresh( String reportID, int reportInstanceVersion ) throws WebObjectsException
	{
		return refresh( reportID, reportInstanceVersion, false );
	}
	
	public WebReportInstance refresh( String reportID, boolean reopenPrompts ) throws WebObjectsException
	{
		return refresh( reportID, -1, reopenPrompts );
	}
	
	
	/**
	 * Reads the report's current prompt answer from the server, optionally reopens its prompts,
	 * then calls Refresh with that answer and all other settings. It builds the instance at the
	 * matching version and records the returned status on it.
	 */
	public WebReportInstance refresh( String reportID, int reportInstanceVersion, boolean reopenPrompts ) throws WebObjectsException
	{
		String promptAnswer;
		
		IntWrapper statusWrap = new IntWrapper();
		IDSSXMLReportServer reportServer = WebUtils.getReportServer();
		
       	try
		{
       		String sessionID = factory.getIServerSession().getSessionID();
	       	promptAnswer = reportServer.GetPromptAnswer( sessionID, reportID );

      	}
		catch( Exception mwae )
       	{
       		// Any failure to read the answer, not only server errors, leaves it empty so the
       		// refresh still runs.
       		promptAnswer = "";
       	}
		
		
		if (reopenPrompts)
		{
			if ((promptAnswer != null) && (promptAnswer.length() > 0))
			{
				promptAnswer = reOpenPrompts(promptAnswer);			
			}
		}
			
			
		Document viewSettingsDoc = getViewSettingsAsDOMDoc();

		String viewSettings;
		
		boolean requiresNewStateID = false;
		if( viewSettingsDoc == null)
		{
			viewSettings = "";
		}
		else 
		{
			// The state-ID check runs only for a real version; with -1 the version stays -1
			// whatever the settings hold.
			if (reportInstanceVersion != -1)
			{
				requiresNewStateID = WebUtils.requiresNewStateID(viewSettingsDoc);
			}
			
			viewSettings = domSupport.serialize(viewSettingsDoc); 
		}
		
		
		try
		{
			String sessionID = factory.getIServerSession().getSessionID();
			reportServer.Refresh( 
								  sessionID,
								  reportID, 
								  executionFlags,
								  resultFlags,
								  promptAnswer,
								  viewSettings,
								  resultWindow == null ? "" : resultWindow.getXML(),
								  styleXSL,
								  webProperties == null ? "" : webProperties.getXML(),
								  reportInstanceVersion,
								  statusWrap
								);
		}
		catch( MSTRWebAPIException we )
		{
			throw new WebObjectsException( we.getMessage(), we.getErrorCode() );
		}
		// a new state ID moves the instance on to the next version
		if (requiresNewStateID)
		{
			reportInstanceVersion++;
		}
			
		// For example, version 3 with settings that need a new state ID gives an instance at
		// version 4, while -1 always stays -1.
		WebReportInstanceImpl webReportInstances = getNewReportInstance( reportID, reportInstanceVersion );
		
		// The execute paths do not store a status; only refresh records the one Refresh filled in.
		webReportInstances.setStatus(statusWrap.getInt());
		
		return webReportInstances;
	}
	
	
	// sets cl="0" on every pif node under mi/in/oi/mi
	private String reOpenPrompts(String promptAnswer) throws WebObjectsException{
		
		// Null or empty input returns "" without parsing.
		if (promptAnswer == null || promptAnswer.length() == 0)
		{
			return("");
		}
				
		try {
			Document paDoc = domSupport.parse(promptAnswer);
			Node miNode = paDoc.getDocumentElement();
			
			// Only a document whose root is mi is changed; any other root is parsed and serialized
			// back unchanged. Each step of the walk looks only at direct children.
			if ("mi".equals(miNode.getNodeName())) {
				for (Node inNode = miNode.getFirstChild(); inNode != null; inNode = inNode.getNextSibling()) {
					if ("in".equals(inNode.getNodeName())) {			
						for (Node oiNode = inNode.getFirstChild(); oiNode != null; oiNode = oiNode.getNextSibling()) {
							if ("oi".equals(oiNode.getNodeName())) {
								for (Node mi2Node = oiNode.getFirstChild(); mi2Node != null; 
									mi2Node = mi2Node.getNextSibling()) {
									if ("mi".equals(mi2Node.getNodeName())) {
										for (Node pifNode = mi2Node.getFirstChild(); pifNode != null; 
											pifNode = pifNode.getNextSibling()) {
											if ("pif".equals(pifNode.getNodeName())) {
												((Element)pifNode).setAttribute("cl", "0");			
											}
										}
									}
								}
							}
						}
						
					}
				}							
			}
			return (domSupport.serialize(paDoc));
		
		} catch (XMLSupportException xse)
		{
			// A prompt answer that does not parse is thrown with the same error code
			// setViewSettings uses.
			throw new WebObjectsException( xse.getMessage(), -2147205070 );
		}
	}
	

	/**
	 * Reads the server version and returns WebReportInstance72Impl for matching 7.x servers and
	 * WebReportInstanceImpl otherwise. If reading the version throws, it falls back to
	 * WebReportInstanceImpl.
	 */
	private WebReportInstanceImpl getNewReportInstance( String instanceID, int instanceVersion )
	{
		String version;
		try
		{
			version = ServerVersionManager.getServerVersion( factory );
		}
		catch( Exception e )
		{
			return new WebReportInstanceImpl( factory, instanceID, instanceVersion );
		}

		String subString = version;
		String[] shortVersion = new String[4];
		for( int i = 0 ; i < 3 ; ++ i )
		{
			int pos = subString.indexOf( "." );
			if( pos != -1 )
			{
				shortVersion[i] = subString.substring( 0 , pos );
				subString = subString.substring( pos + 1 );
			}
		}
		shortVersion[3] = subString;

		boolean isShortVersion = true;
		for( int i = 0 ; i < 4 ; ++ i )
		{
			if( shortVersion[i] == null )
			{
				isShortVersion = false;
			}
		}

		if( isShortVersion )
		{
			try
			{
				int first = Integer.parseInt( shortVersion[0] );
				int second = Integer.parseInt( shortVersion[1] );
				int third = Integer.parseInt( shortVersion[2] );
				int fourth = Integer.parseInt( shortVersion[3] );

				if( first == 7 )
				{
					if( second <= 2 )
					{
						if( fourth <= 254 )
						{
							isShortVersion = true;
						}
						else
						{
							isShortVersion = false;
						}
					}
					else
					{
						isShortVersion = false;
					}
				}
				else
				{
					isShortVersion = false;
				}
			}
			catch( NumberFormatException ne )
			{
				isShortVersion = false;
			}
		}

		if( isShortVersion ) // server 7.x with x <= 2 and last version part <= 254 uses WebReportInstance72Impl
		{
			return new WebReportInstance72Impl( factory, instanceID, instanceVersion );
		}
		else
		{
			return new WebReportInstanceImpl( factory, instanceID, instanceVersion );
		}
	}
}
