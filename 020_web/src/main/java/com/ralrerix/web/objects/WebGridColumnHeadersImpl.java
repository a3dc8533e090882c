/*
 * Collects the column header rows of a grid while a parser walks a chs element. doStart installs a
 * content handler on the first call and reuses it afterwards. The handler takes the pi and pc
 * block values and the CSS class from chs. For each ch it creates a row, links it to the
 * previously added row as its parent, appends it and passes the element to that row. When chs
 * closes, every header in the final row is marked as the last row.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Collection of the column header rows of a grid, parsed from the <chs> element.
 *
 */

class WebGridColumnHeadersImpl extends WebCssFormatContainerImpl implements WebGridHeaders {
	
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebGridColumnHeadersImpl";
	private GridColumnHeadersHandler handler;
	private List<WebHeaders> gridColHeaders = new ArrayList<WebHeaders>();
	/**
	 * Block begin and block count come from pi and pc and default to 0 when absent.
	 */
	private int bb;
	private int bc;

	public WebGridColumnHeadersImpl(WebReportGridFactory factory) {
		super(factory);
	}
	
	public int getBlockBegin() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getBlockBegin", "Property value", Integer.toString(bb));
		}
		return bb;
	}
	
	public int getBlockCount() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getBlockCount", "Property value", Integer.toString(bc));
		}
		return bc;
	}
	
	public WebHeaders get(int index) {
		return gridColHeaders.get(index);
	}
	
	public int size() {
		int i = gridColHeaders.size();
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "size", "Property value", Integer.toString(i));
		}
		return i;
	}
	public Enumeration elements() {
		Enumeration e = Collections.enumeration(gridColHeaders);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "elements", "Property value", e);
		}
		return e;
	}

	public boolean isEmpty() {
		boolean b = gridColHeaders.isEmpty();
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "isEmpty", "Property value", Boolean.toString(b));
		}
		return b;
	}
	
	/**
	 * The first call only builds the handler with the parser. Later calls push the existing
	 * handler back, so its state carries over between chs elements.
	 */
	private void activateHandler(SAXSupport parser) {
		if (handler == null)
			handler = new GridColumnHeadersHandler(parser);
		else
			parser.pushContentHandler(handler);
	}
	
	void doStart(SAXSupport parser, String name, AttributesXt attribs) throws SAXException {
		activateHandler(parser);		
		// The uri and qName arguments are passed as null because the handler dispatches on name
		// alone.
		handler.doStartElement(null,name,null,attribs);
	}
	
	void setBlockBegin(int i) {
		bb = i;
	}
	
	void setBlockCount(int i) {
		bc = i;
	}
	
	/**
	 * The position index is the list size before appending, so the third row added gets 2.
	 */
	void add(WebColumnHeadersImpl header) {
		int i = gridColHeaders.size();
		gridColHeaders.add(header);
		header.setPositionInContainer(i);
	}
	
	/**
	 * Returns null for an empty list, because get(-1) throws and the exception is caught. The
	 * first row therefore gets no parent container.
	 */
	WebColumnHeadersImpl peek() {
		try {
			return (WebColumnHeadersImpl)gridColHeaders.get(gridColHeaders.size() - 1);
		}
		catch (Exception e) {
			return null;	   
		}
	}
	private final class GridColumnHeadersHandler extends AbstractHandler {

		GridColumnHeadersState chstate = new GridColumnHeadersState();
		
		public GridColumnHeadersHandler(SAXSupport parser) {
			super(parser);
		}

		 @Override
		 protected void doStartElement(String uri, String name, String qName, AttributesXt attribs) throws SAXException {
			 if (name.equals("chs")) {
				 setBlockBegin(attribs.getIntValue("pi",0));
				 setBlockCount(attribs.getIntValue("pc",0));
				 setCssClassInternal(attribs.getValue("class"));
				 chstate.init();
			 } else if (name.equals("ch")) {
				 // The new row's own doStart consumes the ch element's attributes.
				 chstate.createGridColumnHeaderElements().doStart(parser, name, attribs);
			 }
		 }

		 protected void doEndElement(String uri, String name, String qName) throws SAXException { 
			 if (name.equals("chs")) {
				 // The rows are complete only when chs ends, so the last-row marking has to wait
				 // until then.
				 labelWebHeaderLastRow();
			 }
		 }
		 
		 private class GridColumnHeadersState {
			 WebColumnHeadersImpl headerElements;
			 
			 public void init( ) {
			 }
		     
			 public WebColumnHeadersImpl createGridColumnHeaderElements() {
				 // peek runs before add, so the new row's parent is the row added before it, not
				 // the row itself.
				 headerElements = gridFactory.createColumnHeaderElements();
				 headerElements.setParentContainer(peek());
		    	 add(headerElements);
		    	 return headerElements;
		     }
			
			public WebColumnHeadersImpl getGridColumnHeaderElements(){
				return headerElements;
			}
		 }
		}// end class GridColumnHeadersHandler

	private void labelWebHeaderLastRow() {
		if (!gridColHeaders.isEmpty()) {
		   Enumeration rootWebHeaders = gridColHeaders.get(gridColHeaders.size()-1).elements();
		   while (rootWebHeaders.hasMoreElements()) {
			  // Each entry of the final row is cast to WebHeaderImpl, and the cast fails for any
			  // other type.
			  WebHeaderImpl rootNode = (WebHeaderImpl) rootWebHeaders.nextElement();
			  rootNode.setIsLastRow();
		   }
		}
	}
}
