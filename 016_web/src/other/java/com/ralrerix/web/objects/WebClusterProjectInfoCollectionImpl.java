/*
 * Collects one member's per-project statistics parsed from the project elements of a projects
 * block. Each entry is tied to a project instance, looked up by DSSID in the cluster-wide project
 * list, which is fetched once per collection. The instance is copied when the session's server is
 * not this member. The entries can be reached by position or through the project's DSSID. size
 * reports -1 until the closing projects tag marks the collection populated.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

class WebClusterProjectInfoCollectionImpl implements
		WebClusterProjectInfoCollection 
{
	private WebObjectsFactory factory;

	private List<WebClusterProjectInfo> infos;
	
	/**
	 * Keyed by project DSSID; a repeated DSSID replaces the map entry while the list keeps both.
	 */
	private Map<String, WebClusterProjectInfo> pDssIDToInfoMap;

	private boolean populated;

	private String serverName;
	
	/**
	 * Fetched from the project source on the first project element and reused for the rest of this
	 * collection.
	 */
	private WebProjectInstances projects;

	WebClusterProjectInfoCollectionImpl( WebObjectsFactory f, String serverName )
	{
		factory = f;
		infos = new ArrayList<WebClusterProjectInfo>( );
		pDssIDToInfoMap = new HashMap<String, WebClusterProjectInfo>( );
		
		populated = false;
		this.serverName = serverName;
		projects = null;
	}


	public WebClusterProjectInfo get( int i )
	{
		return (WebClusterProjectInfo) infos.get( i );
	}

	/**
	 * Returns null when no parsed project had the given instance's DSSID.
	 */
	public WebClusterProjectInfo itemByProject( WebProjectInstance project )
	{
		String projDSSID = project.getProjectDSSID( );
		return pDssIDToInfoMap.get( projDSSID );
	}

	/**
	 * Reads the list directly, so it answers true before parsing, while size answers -1.
	 */
	public boolean isEmpty( )
	{
		return infos.isEmpty( );
	}


	/**
	 * -1 means not yet parsed: populated is set only by the projects end tag, so entries added
	 * before that tag are not counted.
	 */
	public int size( )
	{
		if ( populated )
			return infos.size( );
		else
			return -1;
	}

	// The following members and functions are relating to parsing
	// all XML.
	final static String Att_pgd = "pgd"; //$NON-NLS-1$

	final static String Att_prjver = "prjver"; //$NON-NLS-1$

	final static String Att_jobc = "jobc"; //$NON-NLS-1$

	final static String Att_loginc = "loginc"; //$NON-NLS-1$
	final static String Att_ps = "ps"; //$NON-NLS-1$
	
	public void handle( SAXSupport parser, AttributesXt attr1 )
			throws SAXException
	{

		// A null parser is only reported on standard error; the member and membership handlers
		// throw instead.
		if ( parser == null )
			System.err.println( "parser is null" ); //$NON-NLS-1$
		else
		{
			AbstractHandler handler = new ProjectListParsingHandler( parser );
		}

		infos.clear( );
	}

	private class ProjectListParsingHandler extends AbstractHandler
	{

		ProjectListParsingHandler( )
		{
			super( );
		}

		ProjectListParsingHandler( SAXSupport parser )
		{
			super( parser );

			this.parser = parser;
		}

		protected void doStartElement( String namespaceURI, String localName,
				String qName, AttributesXt attrs ) throws Exception
		{
			// convert the xml using the attrs into a ProjectInfo
			if ( localName.equals( "project" ) ) //$NON-NLS-1$
			{
				WebClusterProjectInfoImpl info = new WebClusterProjectInfoImpl( );
				String projDSSID = attrs.getValue(Att_pgd );
				// The name of the server the session is connected to, compared below with this
				// member's name.
				String projServer = factory.getIServerSession( ).getServerName( );
				WebProjectSource prSrc = factory.getProjectSource( );
				if (projects == null)
					projects = prSrc.getAllProjectsInCluster( );
				WebProjectInstance projLoaded = projects.itemByDSSID( projDSSID );
				// When this member is not the session's server, the status set below goes onto the
				// copy() result, not onto the instance in the cluster list.
				if ( !serverName.equals( projServer ) )//project server is not the same as parent server 
				{
					projLoaded = ((WebProjectInstanceImpl) projLoaded).copy( );
				}
				info.setProject( projLoaded );
				pDssIDToInfoMap.put( projDSSID, info );
				// The per-member counts go on the info; the ps attribute goes onto the project
				// instance as its status.
				info.setLoginCount( attrs.getIntValue( Att_loginc ) );
				info.setJobcount( attrs.getIntValue( Att_jobc ) );
				info.setProjectVersion( attrs.getIntValue( Att_prjver ) );
				((WebProjectInstanceImpl)projLoaded).setStatusInternal( attrs.getIntValue( Att_ps ) );
				infos.add( info );
			}
		}

		protected void doEndElement( String namespaceURI, String localName,
				String qName ) throws Exception
		{
			// populated changes only at the closing projects tag, so size stays -1 while project
			// elements are being read.
			if ( localName.equals( "projects" ) ) //$NON-NLS-1$
			{
				populated = true;
			}
		}
	}
}
