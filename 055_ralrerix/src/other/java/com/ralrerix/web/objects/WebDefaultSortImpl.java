/*
 * Implements a default sort whose target is held either as a resolved object (targetOI) or as an
 * unresolved "rfd" reference (refID) read from the sort XML. getTarget, appendSortXML and
 * appendDelta each resolve a pending reference once with getObject and then clear refID. setTarget
 * replaces the target, drops any pending reference and marks the sorts modified. The sort type
 * selects the XML tag used for the target when reading and when writing, and the ascending and
 * subtotal position setters are refused.
 */
package com.ralrerix.web.objects;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class WebDefaultSortImpl extends WebSortImpl implements WebDefaultSort {

	/**
	 * The resolved target; while it is null, refID may still hold a pending reference.
	 */
	private WebObjectInfo targetOI = null;
	/**
	 * The rfd read by populate, kept until the target is first needed.
	 */
	private String refID = null;
	
	/**
	 * Constructor
	 *
	 * @param factory
	 * @param property
	 * @param iSortType
	 * @param bAscending
	 * @param iPositionOfSubTotals
	 * @param parent
	 */
	WebDefaultSortImpl(WebObjectsFactory factory, int property,
			int iSortType, boolean bAscending,
			int iPositionOfSubTotals, WebSorts parent) {
		super(factory, property, iSortType, bAscending, iPositionOfSubTotals, parent);
	}

	
	/*
	 * @see WebDefaultSort.getTarget()
	 */
	public WebObjectInfo getTarget() {
		// A resolved target wins over any pending reference.
		if ( targetOI != null) {
			return targetOI ;
		}

		if ( refID != null) {
			targetOI = getObject( refID );
			refID = null;
		}

		return targetOI;
	}

	/*
	 * @see WebDefaultSort.setTarget(WebObjectInfo)
	 */
	public void setTarget( WebObjectInfo target )
	throws IllegalArgumentException {
		if ( target == null) {
			throw new IllegalArgumentException( "input parameter is null" );
		}

		targetOI = target;
		refID = null;
		setSortsModified(true);
	}

	/*
	 * @see WebSort.setSubtotalsPosition(int)
	 */
	public void setSubtotalsPosition( int position ) {
		throw new UnsupportedOperationException( "setSubtotalsPosition() is not avaliable for default sort." );
	}

	/*
	 * @see WebSort.setAscending(boolean)
	 */
	public void setAscending( boolean bAscending ) {
		throw new UnsupportedOperationException( "Ascending() is not avaliable for default sort." );
	}
	
	void populate( ArrayList childElems) {
		String sortXMLTag = null;
		// Only types 3, 7, 9, 10 and 11 have a target tag; for any other type the method returns
		// before super.populate runs.
		switch ( sortType ) {
		case 3:
			sortXMLTag = "at";
			break;
		case 9:
			sortXMLTag = "dm";
			break;
		case 7:
			sortXMLTag = "su";
			break;
		case 10:
			sortXMLTag = "con";
			break;
		case 11:
			sortXMLTag = "cg";
			break;
		default:
			return;
		}	
		
		for ( int i=0 ; i<childElems.size() ; i++ ) {
			Element sortChild = (Element)childElems.get(i);
			String nodeName = sortChild.getNodeName();
			// The first child with the matching tag supplies refID; if no child matches, refID
			// keeps its earlier value.
			if ( sortXMLTag.equals(nodeName) ) {
				refID = sortChild.getAttribute( "rfd" );
				break;
			}
		}

		super.populate( childElems);
	}

	Node appendSortXML( HashMap rfdMap, Document xmlDoc, Node parent) {
		Node sortNode = super.appendSortXML( rfdMap, xmlDoc, parent );
		
		// With neither a target nor a reference, only the base sort XML is written.
		if ( targetOI == null) {
			if ( refID != null) {
				targetOI = getObject( refID );
				refID = null;
			} else {
				return sortNode;
			}
		}
		
		// rfdID is computed by getRFD from rfdMap, the target and the document.
		String rfdID = getRFD( rfdMap, targetOI, xmlDoc );

		Node targetNode;
		switch ( this.sortType ) {
		case 3:
			targetNode = xmlDoc.createElement( "at" );
			break;
			
		case 9:
			targetNode = xmlDoc.createElement( "dm" );
			break;
			
		case 7:
			targetNode = xmlDoc.createElement( "su" );
			break;

		case 10:
			targetNode = xmlDoc.createElement( "con" );
			break;

		case 11:
			targetNode = xmlDoc.createElement( "cg" );
			break;

		// Unlike populate, which skips an unknown sort type, this throws for one.
		default:
			throw new WebObjectsRuntimeException( "Unexpected sort type in Default Sort. Type is " + this.sortType + "." );
		}

		// The target element carries the rfd as an attribute and the target's name as text, for
		// example an "at" element for type 3.
		Node textNode  = xmlDoc.createTextNode( targetOI.getName());
		((Element)targetNode).setAttribute( "rfd", rfdID );
		
		sortNode.appendChild( targetNode );
		targetNode.appendChild( textNode );
	
		return sortNode;
	}
	
	Node appendDelta( Document doc, Node parent ) {
		Node sortDeltaNode = super.appendDelta( doc, parent );

		if ( targetOI == null) {
			if ( refID != null) {
				targetOI = getObject( refID );
				refID = null;
			} else {
				return sortDeltaNode;
			}
		}

		// The delta identifies the target by its ID and its type code, written as two text
		// options.
		WebUtils.addTextOptionToNode( doc, sortDeltaNode, "unit_id",
				String.valueOf( targetOI.getID()));
		WebUtils.addTextOptionToNode( doc, sortDeltaNode, "unit_type",
				String.valueOf( targetOI.getType()));
		
		return sortDeltaNode;
	}
}
