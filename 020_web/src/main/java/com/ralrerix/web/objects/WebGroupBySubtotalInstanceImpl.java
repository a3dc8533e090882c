/*
 * Keeps the list of group-by subtotal units for one template subtotal, and builds unit lists
 * either from parsed XML or from arrays of object infos. The constructor registers the instance
 * with its owning subtotal. The SAX handler later reaches this list back through that subtotal's
 * getInstance() to append each parsed units list. addNewSubtotalUnits builds a new unit list for
 * the same factory, template and subtotal but leaves adding it to the caller.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Group-by subtotal instance of a template subtotal.
 */

class WebGroupBySubtotalInstanceImpl implements WebGroupBySubtotalInstance{

	private WebTemplateImpl ownerTemplate;
	private WebObjectsFactory factory;
	private WebTemplateSubtotalImpl ownerSubtotal;

	//the lists of the subtotal units
	private SimpleList listOfSubtotalUnits;

	private static final String CLASSNAME = "com.ralrerix.web.objects.WebGroupBySubtotalInstanceImpl";


	
	/**
	 * @param factory
	 * @param ownerTemplate
	 * @param ownerSubtotal
	 */
	public WebGroupBySubtotalInstanceImpl(WebObjectsFactory factory,
											WebTemplateImpl ownerTemplate,
											WebTemplateSubtotalImpl ownerSubtotal) {
		super();
		this.ownerTemplate=ownerTemplate;
		this.factory=factory;
		this.ownerSubtotal=ownerSubtotal;
		
		//initialize the subtotal units list
		listOfSubtotalUnits=new SimpleListImpl();

		// The SAX handler casts ownerSubtotal.getInstance() to this class and appends to its list,
		// so this registration has to happen before any units are parsed.
		ownerSubtotal.setSubtotalInstanceInternally(this);

	}

		/* (non-Javadoc)
		 * @see com.ralrerix.web.objects.WebGroupBySubtotalInstance#getListOfSubtotalUnits()
		 */
		public SimpleList getListOfSubtotalUnits() {
			return listOfSubtotalUnits;
		}

		/* (non-Javadoc)
		 * @see com.ralrerix.web.objects.WebGroupBySubtotalInstanceBase#getType()
		 */
		public int getType() {
			return 3;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.ralrerix.web.objects.WebGroupBySubtotalInstanceBase#addNewSubtotalUnits()
		 */
		public SimpleList addNewSubtotalUnits() {
			WebGroupBySubtotalUnitSimpleListImpl impl = null;
			try {
				if (Log.logger.isLoggable( Level.FINE ) ){
					Log.logger.entering( CLASSNAME, "addNewSubtotalUnits" );
				}
				impl = new WebGroupBySubtotalUnitSimpleListImpl( this.factory,
																this.ownerTemplate,
																this.ownerSubtotal );
				return impl;
			}
			finally{
				if(Log.logger.isLoggable( Level.FINE ) ){
					Log.logger.exiting(CLASSNAME, "addNewSubtotalUnits" ,impl );			
				}
			}
		}
		
		void handleSubtotal( SAXSupport saxSupport ){
			// The handler is not kept; constructing it with saxSupport is the only step taken
			// here.
			new SubtotalsHandler( saxSupport );
		}
		
		private class SubtotalsHandler extends AbstractHandler{
			SubtotalsHandler( SAXSupport saxSupport ){
				super(saxSupport);
			}
			
			protected void doStartElement( String uri, String localName, String name, Attributes attributes ) throws SAXException{
				// Only a units element at depth 1, as counted by AbstractHandler, starts a new
				// unit list. That list reads its content from the same parser and is then
				// appended, giving one list entry per such element.
				if(depth == 1 && "units".equals(localName) ){
					WebGroupBySubtotalUnitSimpleListImpl impl = new WebGroupBySubtotalUnitSimpleListImpl( factory,
															ownerTemplate,
															ownerSubtotal );
					impl.handleSubtotalTemplateUnits(parser);
					((WebGroupBySubtotalInstanceImpl) ownerSubtotal.getInstance()).getListOfSubtotalUnits().add( impl );
				}
			}
			protected void doEndElement( String uri, String localName, String name ) throws SAXException{
				
			}
		}
		
		void setUnits( WebObjectInfo[][] units ){
			// Each inner array is passed to a fresh unit list's setUnits, and the array itself is
			// appended; an empty outer array adds nothing.
			for( int i = 0; i < units.length; i++ ){
				WebObjectInfo[] unit = units[i];
				( new WebGroupBySubtotalUnitSimpleListImpl(factory,ownerTemplate,ownerSubtotal) ).setUnits( unit );
				listOfSubtotalUnits.add( unit );
			}
		}
}
