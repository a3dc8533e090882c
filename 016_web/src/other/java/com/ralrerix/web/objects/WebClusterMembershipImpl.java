/*
 * Keeps the list of cluster members, fetched from the cluster admin as XML and parsed on first
 * use. A TopHandler finds the clusters element and hands it to handle. For each cluster element,
 * MembershipParsingHandler then adds a member and lets it read its attributes. A member ID is
 * matched first by case-insensitive name and then by comparing canonical host names resolved
 * through DNS. Joining clears the populated flag so the next read refetches. Leaving removes the
 * member from the cached list.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.webapi.IDSSXMLClusterAdmin;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

class WebClusterMembershipImpl implements WebClusterMembership
{
	private WebObjectsFactory factory;

	private List<WebClusterMember> members;

	private IDSSXMLClusterAdmin admin;

	/**
	 * False until a parse completes; joinMember resets it, so the next size, get or lookup fetches
	 * again.
	 */
	private boolean populated;
	
	/**
	 * Built on first request and shared by all later callers.
	 */
	private WebProjectManipulator projManip;

	WebClusterMembershipImpl( WebObjectsFactory f )
	{
		admin = WebUtils.getClusterAdmin( );
		
		this.factory = f;
		members = new ArrayList<>( );
		populated = false;
		
		projManip = null;
	}
	
	/**
	 * An unknown host becomes a WebObjectsException; a short host name and its fully qualified
	 * form can resolve to the same canonical name and so match.
	 */
	private String getFullHostName( String name )
	throws WebObjectsException
	{
		String fullName = "";
		InetAddress addr = null;
		try
		{
			addr = InetAddress.getByName( name );
			fullName = addr.getCanonicalHostName( );
		}
		catch ( UnknownHostException e )
		{
			throw new WebObjectsException( e );
		}
		return fullName;
	}
	

	/**
	 * An empty or null ID returns -1 without populating. Otherwise the exact match runs first, and
	 * a miss resolves every member's name, which costs one DNS lookup per member and throws if any
	 * name cannot be resolved.
	 */
	private int findIndex( String memberID )
			throws WebObjectsException
	{
		if ( StringUtils.isEmpty( memberID ) )
			return -1;
		
		int index = findIndexByExactMatch(memberID);
		if ( index >= 0 )
			return index;

		// then go with the full name matches
		String fullName = getFullHostName( memberID );
		for ( int i = 0; i < members.size( ); i++ )
		{
			WebClusterMember wcm = members.get( i );
			String nextName = getFullHostName(wcm.getName( ) );
			if ( nextName.equals( fullName ) )
				return i;
		}

		return -1; // nothing matched.
	}
	
	private int findIndexByExactMatch( String memberID )
	throws WebObjectsException
	{
		// Populates lazily, so any lookup by ID can make a server call.
		if ( !isPopulated( ) )
			populate( );
		
		// first go with the exact matches
		for ( int i = 0; i < members.size( ); i++ )
		{
			WebClusterMember wcm = members.get( i );
			// Names compare case-insensitively, and the first member in list order wins.
			if ( memberID.equalsIgnoreCase( wcm.getName( ) ) )
				return i;
		}
		
		return -1;
	}

	/**
	 * Turns the -1 from findIndex into an exception naming the ID that failed to match.
	 */
	private int findIndexOrFail( String memberID )
			throws WebObjectsException
	{
		int index = findIndex( memberID );
		if ( index < 0 )
			throw new WebObjectsException(
					"The string " + memberID //$NON-NLS-1$
							+ " does not identify a member within the membership" ); //$NON-NLS-1$

		return index;
	}

	public WebClusterMember get( int i )
			throws WebObjectsException
	{
		// Populates lazily; an index out of range throws IndexOutOfBoundsException from the list.
		if ( !isPopulated( ) )
			populate( );
		
		return members.get( i );
	}

	public WebClusterMember get( String memberID )
			throws WebObjectsException
	{
		return get( findIndexOrFail( memberID ) );
	}

	public void joinMember( String host )
			throws WebObjectsException
	{
		String sessionID = null;
		try
		{
			sessionID = factory.getIServerSession( ).getSessionID( );
			admin.JoinCluster( sessionID, host );
		}
		catch ( MSTRWebAPIException e )
		{
			throw new WebObjectsException( e );
		}
		finally
		{
			// Reset in finally, so even a failed join forces a fresh fetch; the new member is
			// never added to the cached list directly.
			populated = false;
		}
	}
	
	public void leaveMember( int index )
		throws WebObjectsException
	{
		String sessionID = null;
		try
		{
			sessionID = factory.getIServerSession( ).getSessionID( );
			// get(index) populates if needed, and a bad index throws before the server is
			// contacted.
			admin.LeaveCluster(sessionID, this.get( index ).getName( ));
			
			// Removing locally keeps the cached list in step without refetching; members after
			// index move down by one position.
			if ( this.populated )
				members.remove( index );
		}
		catch ( MSTRWebAPIException e )
		{
			throw new WebObjectsException( e );
		}		
	}
	
	public void leaveMember ( String host )
		throws WebObjectsException
	{
		// The host string resolves through findIndex, so a short name or an alias of a member's
		// host also works.
		leaveMember( findIndexOrFail( host ) );
	}
	
	public void leaveMember( WebClusterMember host ) 
		throws WebObjectsException
	{
		leaveMember(host.getName( ));
	}
	
	public WebProjectManipulator getManipulator( )
	throws WebObjectsException
	{
		if (projManip == null)
			projManip = new WebProjectManipulatorClusterImpl( factory, admin );
		return projManip;
	}

	public int size( ) throws WebObjectsException
	{
		// Populates lazily; size reports the cached count until a join clears the flag.
		if ( ! populated )
			populate( );
		
		return members.size( );
	}

	public boolean isMember( String memberID ) throws WebObjectsException
	{
		// Resolution failures throw instead of returning false.
		int index = findIndex( memberID );
		return (index != -1);
	}

	/**
	 * Whether the membership has already been retrieved and parsed.
	 */
	boolean isPopulated( )
	{
		return populated;
	}

	// Parsing functions.
	void handle( SAXSupport parser, AttributesXt attr1 ) throws SAXException,
			IllegalArgumentException
	{
		if ( parser == null )
			throw new IllegalArgumentException( "Null SAXSupport argument" ); //$NON-NLS-1$

		AbstractHandler handler = new MembershipParsingHandler( parser );
	}

	/**
	 * Given valid XML this method will add members to the membership
	 * 
	 * @param xml
	 * @throws SAXException
	 */
	void populate( String xml ) throws SAXException
	{
		// clear old membership
		members.clear( );

		WebUtils.parseXML( xml, new TopHandler( ) );
		
		// Set only after the parse returns normally.
		populated = true;
	}

	/**
	 * Obtains a new membership from the source and parses it.
	 * 
	 * @throws WebObjectsException
	 */
	void populate( ) throws WebObjectsException
	{
		String sessionID = null;
		try
		{
			// Both a server failure and a parse failure are wrapped into WebObjectsException.
			String info = admin.GetClusterMembership(
								factory.getIServerSession( ).getSessionID( ),
								1 );
			populate( info );
		}
		catch ( MSTRWebAPIException e )
		{
			throw new WebObjectsException( e );
		}
		catch ( SAXException e )
		{
			throw new WebObjectsException(e);
		}
	}

	/**
	 * Returns the internal list itself, without populating it first.
	 */
	List getMembers( )
	{
		return members;
	}

	private class TopHandler extends AbstractHandler
	{
		protected void doStartElement( String namespaceURI, String localName,
				String qName, AttributesXt attrs ) throws Exception
		{
			// The clusters element starts member parsing; other elements at this level are
			// ignored.
			if ( localName.equals( "clusters" ) )
			{
				WebClusterMembershipImpl.this.handle( parser, attrs );
			}
		}

		protected void doEndElement( String namespaceURI, String localName,
				String qName ) throws Exception
		{

		}
	}

	private class MembershipParsingHandler extends AbstractHandler
	{
		MembershipParsingHandler( )
		{
			super( );
		}

		MembershipParsingHandler( SAXSupport parser )
		{
			super( parser );
			this.parser = parser;
		}

		protected void doStartElement( String namespaceURI, String localName,
				String qName, AttributesXt attrs ) throws Exception
		{
			// Members are appended in document order, which fixes the indexes used by get and
			// leaveMember; the member is listed before its attributes are read.
			if ( localName.equals( "cluster" ) ) //$NON-NLS-1$
			{
				WebClusterMemberImpl member = new WebClusterMemberImpl(
						WebClusterMembershipImpl.this.factory,
						WebClusterMembershipImpl.this.admin );
				members.add( member );
				member.handle( parser, attrs );
			}

		}

		protected void doEndElement( String namespaceURI, String localName,
				String qName ) throws Exception
		{

		}
	}
}
