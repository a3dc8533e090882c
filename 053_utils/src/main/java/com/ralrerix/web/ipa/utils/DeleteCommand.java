/*
 * Delete command written as element "de"; build sets only the id and returns this for chaining.
 */
package com.ralrerix.web.ipa.utils;

import org.w3c.dom.Node;

public class DeleteCommand extends abstractIPANodeBase
{
	public static final String NODE_DELETECMD   =       "de";
		
	public DeleteCommand() {
		setNodeName( NODE_DELETECMD );
	}
	
	public DeleteCommand( Node node )
	{
		this();
		initFromXML( node );
	}
	
	public DeleteCommand build( String id )
	{
		setId( id );		
		
		return this;
	}
}
