/*
 * Adapts one cluster node info for the web layer and adds the live cluster node, looked up by the
 * info's node name when the object is built. If that lookup throws, node stays null. The name
 * getter then falls back to the info's name, and the address getter returns null. Project wrappers
 * are built once in the constructor, in the order the info reports them, and the project getters
 * read from that list.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.KeyedList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLAdmin;
import com.ralrerix.webapi.IDSSXMLClusterNode;
import com.ralrerix.webapi.IDSSXMLClusterNodeInfo;
import com.ralrerix.webapi.MSTRWebAPIException;

class WebClusterNodeInfoImpl implements WebClusterNodeInfo 
{
	private IDSSXMLClusterNodeInfo nodeInfo;
	/**
	 * Null when FindClusterNode threw; every getter that reads it checks for null first.
	 */
	IDSSXMLClusterNode node;
	private KeyedList<WebProjectInfoImpl> projects;

	WebClusterNodeInfoImpl( IDSSXMLClusterNodeInfo nodeInfo )
	{
		projects = new KeyedList<WebProjectInfoImpl>( );
		this.nodeInfo = nodeInfo;
		
		// get the node
		IDSSXMLAdmin admin = DSSXMLClassFactory.getAdminInstance( );
		// The exception is swallowed so that a node the admin cannot find still yields an object
		// whose info-based getters work.
		try
		{
			String hostname = this.nodeInfo.getNodeName( );
			node = admin.FindClusterNode( hostname, true );
		}
		catch ( MSTRWebAPIException ex )
		{
			// do nothing
		}
		
		// get the projects
		int count = nodeInfo.getProjectCount( );
		// Projects are wrapped only here, so getProjectCount reports the count the info gave at
		// construction.
		for (int i = 0; i < count; i++)
		{
			WebProjectInfoImpl project = new WebProjectInfoImpl( 
					nodeInfo.getProject( i ) );
			projects.add( project );
		}
	}

	public int getStatus( )
	{
		return nodeInfo.getStatus( );
	}

	public int getPort( )
	{		
		return nodeInfo.getPort( );
	}

	public String getNodeName( )
	{
		String name = null;
		if ( node != null )
			name = node.getNodeName( );
		
		// Falls back to the info's name when the node is missing or reports a null or empty name.
		if ( StringUtils.isEmpty( name ) )
			name = nodeInfo.getNodeName( );
		
		return name;
	}

	/**
	 * Returns the node name as reported by the cluster node info,
	 * which may be a host name or an IP address.
	 */
	public String getNodeHostName( )
	{
		return nodeInfo.getNodeName( );
	}

	public String getNodeAddress( )
	{
		// Comes only from the live node, so it is null when the lookup failed; WebClusterInfoImpl
		// then files the node under its name alone.
		String address = null;
		if ( node != null )
			address = node.getNodeAddress( );

		return address;
	}

	public WebProjectInfo getProject( int index )
	{
		return (WebProjectInfo) projects.get( index);
	}

	public WebProjectInfo getProject( String projectName )
	{
		return (WebProjectInfo) projects.get( projectName );
	}

	public int getProjectCount( )
	{
		return projects.size( );
	}

	public boolean isAlive( )
	{
		// Only a status of exactly 1 counts as alive; every other value, including 0, does not.
		return nodeInfo.getStatus( ) == 1;
	}

}
