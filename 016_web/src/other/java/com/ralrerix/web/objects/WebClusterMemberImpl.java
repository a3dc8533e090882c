/*
 * Holds one cluster member's attributes as read from its XML element: name, status, port, protocol
 * and load. Until handle runs, these are an empty name and zeros. An inner handler reacts to a
 * projects element by building this member's project info collection, keyed to the member ID
 * current at that moment. The project manipulator is created on first request from the member ID,
 * factory and admin, and is then reused. Parsing must therefore come before getManipulator.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.webapi.IDSSXMLClusterAdmin;

import org.xml.sax.SAXException;

class WebClusterMemberImpl implements WebClusterMember
{
	private WebObjectsFactory factory;

	private String memberID;

	private int status;

	private int port;

	private int protocol;

	private int load;

	/**
	 * Stays null until the inner handler sees a projects element, so getProjectInfoCollection can
	 * return null.
	 */
	private WebClusterProjectInfoCollectionImpl projCollection;

	private IDSSXMLClusterAdmin admin;
	
	private WebProjectManipulatorServerImpl projManip;
	

	WebClusterMemberImpl( WebObjectsFactory f, IDSSXMLClusterAdmin admin )
	{
		this.factory = f;
		this.admin = admin;

		memberID = ""; //$NON-NLS-1$
		load = load = protocol = port = status = 0;
		projCollection = null;
		projManip = null;
	}

	public int getLoad( )
	{
		return load;
	}

	public String getName( )
	{
		return memberID;
	}

	public int getPort( )
	{
		return port;
	}

	public WebClusterProjectInfoCollection getProjectInfoCollection( )
	{
		return projCollection;
	}

	public int getProtocol( )
	{
		return protocol;
	}

	public int getStatus( )
	{
		return status;
	}

	// Parsing functions.
	final static String Att_member = "member"; //$NON-NLS-1$
	/**
	 * Attribute names that handle reads from the member's XML element.
	 */
	final static String Att_status = "status"; //$NON-NLS-1$
	final static String Att_port = "pot"; //$NON-NLS-1$
	final static String Att_protocol = "prot"; //$NON-NLS-1$
	final static String Att_load = "load"; //$NON-NLS-1$

	void handle( SAXSupport parser, AttributesXt attr1 ) throws SAXException,
			IllegalArgumentException
	{
		// A null parser is rejected before any field changes, so the member keeps its previous
		// values.
		if ( parser == null )
			throw new IllegalArgumentException( "Null SAXSupport argument" ); //$NON-NLS-1$

		AbstractHandler handler = new MemberParsingHandler( parser );

		// get member attributes.
		memberID = attr1.getValue( Att_member );
		status = attr1.getIntValue( Att_status );
		port = attr1.getIntValue( Att_port );
		protocol = attr1.getIntValue( Att_protocol );
		load = attr1.getIntValue( Att_load );
	}

	public WebProjectManipulator getManipulator( ) throws WebObjectsException
	{
		// Created once and cached with the memberID of that moment; called before handle, it keeps
		// the empty ID for good.
		if ( projManip == null )
			projManip = new WebProjectManipulatorServerImpl(memberID, factory, admin);
		return projManip;
	}


	/**
	 * Handles elements nested in a member element and writes the enclosing member's
	 * projCollection.
	 */
	private class MemberParsingHandler extends AbstractHandler
	{
		MemberParsingHandler( )
		{
			super( );
		}

		MemberParsingHandler( SAXSupport parser )
		{
			super( parser );

			this.parser = parser;
		}

		protected void doStartElement( String namespaceURI, String localName,
				String qName, AttributesXt attrs ) throws Exception
		{
			if ( localName.equals( "projects" ) ) //$NON-NLS-1$
			{
				// Each projects element replaces any earlier collection and passes it the current
				// memberID, so the member attributes must already be read.
				projCollection = new WebClusterProjectInfoCollectionImpl(
						WebClusterMemberImpl.this.factory, 
						WebClusterMemberImpl.this.memberID );
				projCollection.handle( parser, attrs );
			}

		}

		/**
		 * End tags need no action at member level.
		 */
		protected void doEndElement( String namespaceURI, String localName,
				String qName ) throws Exception
		{

		}
	}
}
