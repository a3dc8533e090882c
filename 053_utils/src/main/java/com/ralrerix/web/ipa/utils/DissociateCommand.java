/*
 * Dissociate command written as element "di" that carries only parent and child ids. build uses
 * the inherited write-once setters and returns this.
 */
package com.ralrerix.web.ipa.utils;

import org.w3c.dom.Node;

public class DissociateCommand extends AbstractIPAXsociateCmdBase
{
	public static final String NODE_DISSOCIATECMD   =       "di";
	
	public DissociateCommand() {
		setNodeName( NODE_DISSOCIATECMD );
	}
	
	public DissociateCommand( Node node )
	{
		this();
		initFromXML( node );
	}
	
	public DissociateCommand build( String pid, String cid )
	{
		setParentId( pid );
		setChildId( cid );
		return this;
	}
}
