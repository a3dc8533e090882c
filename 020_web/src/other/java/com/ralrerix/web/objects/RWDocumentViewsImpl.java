/*
 * Keeps the ordered document views of a definition together with the index of the current view.
 * handle() reads the current view from the 1-based "cview" attribute, then DocumentViewsHandler
 * creates one RWDocumentViewImpl for each "docview" start tag. Each new view is appended before it
 * parses its children, so list order follows document order. buildBody writes "cview" back as
 * 1-based, followed by each view's element.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXException;

public class RWDocumentViewsImpl implements RWDocumentViews {
	private RWDefinitionImpl rwDefinitionImpl;
	private List<RWDocumentView> rwDocumentViews;
	/**
	 * Zero-based here, while the XML attribute "cview" is one-based.
	 */
	private int _curRWDocumentViewIndex;

	public RWDocumentViewsImpl(RWDefinitionImpl rwDefinitionImpl) {
		this.rwDefinitionImpl = rwDefinitionImpl;
		this.rwDocumentViews = new ArrayList<RWDocumentView>();
		_curRWDocumentViewIndex = 0;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.RWDocumentViews#getCurrentIndex()
	 */
	public int getCurrentIndex() {
		return _curRWDocumentViewIndex;
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.RWDocumentViews#setCurrentIndex(int)
	 */
	public void setCurrentIndex(int curIndex) {
		// No range check; any int is stored and later written out as curIndex+1.
		_curRWDocumentViewIndex = curIndex;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.RWDocumentViews#iterator()
	 */
	public Iterator<RWDocumentView> iterator() {
		return rwDocumentViews.iterator();
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.RWDocumentViews#get(int)
	 */
	public RWDocumentView get(int index) {
		// Throws IndexOutOfBoundsException outside 0 to size()-1.
		return rwDocumentViews.get(index);
	}
	
	public int indexOf(RWDocumentView view) {
		return rwDocumentViews.indexOf(view);
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.RWDocumentViews#size()
	 */
	public int size() {
		return rwDocumentViews.size();
	}
	
	void buildBody(WebXMLBuilder builder) {
		builder.addChild("docviews");
		// Converts to 1-based: an index of 0 is written as cview="1".
		builder.addAttribute("cview", _curRWDocumentViewIndex+1);
		
		// The cast works because only DocumentViewsHandler adds to the list, and it adds only
		// RWDocumentViewImpl objects.
		for(RWDocumentViewImpl docview : (List<RWDocumentViewImpl>) (List) rwDocumentViews)
			docview.buildBody(builder);
	
		builder.closeElement();
	}
	
	void handle(SAXSupport parser, AttributesXt attributes) throws SAXSupportException {
		// A missing "cview" defaults to 1, which gives index 0; cview="3" gives index 2.
		_curRWDocumentViewIndex = attributes.getIntValue("cview", 1)-1;
		
		new DocumentViewsHandler(parser);
	}
	
	
	private class DocumentViewsHandler extends AbstractHandler {

		DocumentViewsHandler(SAXSupport parser) {
			super(parser);
		}

		protected void doStartElement(String nsURI, String localName, String qName, AttributesXt attributes) throws SAXException {
			if("docview".equals(localName)) {
				RWDocumentViewImpl rwdv = new RWDocumentViewImpl(rwDefinitionImpl);
				// The view is added before it parses, so views appear in the order of their
				// "docview" tags.
				rwDocumentViews.add(rwdv);
				rwdv.handle(parser);
			}
		}
	
		protected void doEndElement(String nsURI, String localName, String qName) {
		}
		
	}
}
