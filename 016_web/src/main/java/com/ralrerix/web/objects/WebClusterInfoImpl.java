/*
 * Wraps a list of cluster node infos and lets callers find a node by position or by a string key.
 * The constructor wraps each node and files it in a list and in a map under its node name and,
 * when it has one, its network address. A lookup by string tries that key directly. On a miss it
 * asks the admin instance to resolve the string to a host address and tries again under that
 * address.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLAdmin;
import com.ralrerix.webapi.IDSSXMLClusterNodeInfo;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class WebClusterInfoImpl
	implements WebClusterInfo 
{
	List<WebClusterNodeInfoImpl> nodes;
	/**
	 * Holds each node under its name and, if non-empty, its address; a later node with the same
	 * key replaces the earlier map entry, while the list keeps both.
	 */
	Map<String, WebClusterNodeInfoImpl> nodeMap;
	
	WebClusterInfoImpl( List<IDSSXMLClusterNodeInfo> nodes )
	{
		this.nodes = new ArrayList<WebClusterNodeInfoImpl>( );
		this.nodeMap = new HashMap<String, WebClusterNodeInfoImpl>( );
		
		for ( IDSSXMLClusterNodeInfo n : nodes )
		{
			WebClusterNodeInfoImpl i = new WebClusterNodeInfoImpl( n );
			this.nodes.add( i );
			nodeMap.put( i.getNodeName( ), i );
			String a = i.getNodeAddress( );
			if ( StringUtils.isNotEmpty( a ) )
				nodeMap.put( a, i );
		}
	}
	
	public int getNodeCount( )
	{
		return nodes.size( );
	}

	public WebClusterNodeInfo getNode( int index )
	{
		return nodes.get( index );
	}
	
	public WebClusterNodeInfo getNode( String nodeName )
	{
		// A host name that was stored only under its address misses here and is found by the
		// resolved-address retry below.
		WebClusterNodeInfoImpl i = nodeMap.get( nodeName );
		if ( i == null )
		{
			IDSSXMLAdmin admin = DSSXMLClassFactory.getAdminInstance( );
			try
			{
				String address = admin.GetHostAddr( nodeName );
				i = nodeMap.get( address );
			}
			catch ( MSTRWebAPIException ex )
			{
				// A failed resolution is only logged, and the method then returns null, just as
				// when the resolved address is not a key.
				Log.logger.logp( Level.WARNING, "WebClusterInfoImpl", //$NON-NLS-1$
						"getNode", ex.getMessage( ) ); //$NON-NLS-1$
			}
		}

		return i;
	}
}
