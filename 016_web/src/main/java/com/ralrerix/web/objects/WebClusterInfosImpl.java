package com.ralrerix.web.objects;

import com.ralrerix.webapi.IDSSXMLCluster;
import com.ralrerix.webapi.IDSSXMLClusterNodeInfo;
import com.ralrerix.webapi.IDSSXMLClusters;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.ArrayList;
import java.util.List;

/**
 * Built from the clusters the admin holds: one WebClusterInfo per cluster that has a membership
 * answer, in the order of the clusters.
 */
class WebClusterInfosImpl implements WebClusterInfos
{
	private final List<WebClusterInfo> clusters = new ArrayList<WebClusterInfo>( );

	WebClusterInfosImpl( IDSSXMLClusters clustersInfo ) throws MSTRWebAPIException
	{
		if ( clustersInfo != null )
		{
			// Cluster items are numbered from 1.
			for ( int i = 1; i <= clustersInfo.getCount( ); i++ )
			{
				IDSSXMLCluster cluster = clustersInfo.getItem( i );
				List<IDSSXMLClusterNodeInfo> nodes = new ArrayList<IDSSXMLClusterNodeInfo>( );
				if ( cluster != null )
				{
					for ( Object node : cluster.getClusterNodeInfos( ) )
						nodes.add( (IDSSXMLClusterNodeInfo) node );
				}
				if ( !nodes.isEmpty( ) )
					clusters.add( new WebClusterInfoImpl( nodes ) );
			}
		}
	}

	public WebClusterInfo getCluster( String nodeName )
	{
		for ( WebClusterInfo cluster : clusters )
		{
			if ( cluster.getNode( nodeName ) != null )
				return cluster;
		}
		return null;
	}
}
