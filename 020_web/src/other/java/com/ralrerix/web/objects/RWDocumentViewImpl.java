/*
 * Represents one document view: a name, X and Y resolution, density and orientation. buildBody
 * writes these as a "docview" element with "name", "srx", "sry", "sd" and "ori" children.
 * DocumentViewHandler reads the same tags back, setting each field from the element's text at its
 * end tag. The view does not store its position; it looks it up in the owning definition's list of
 * views.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.SAXSupport;

class RWDocumentViewImpl implements RWDocumentView {
	
	private RWDefinitionImpl _rwDef;
	private String _name;
	private int _resolutionX;
	private int _resolutionY;
	private int _density;
	private int _orientation;

	RWDocumentViewImpl(RWDefinitionImpl rwDef) {
		_rwDef = rwDef;
	}

	public String getName() {
		return _name;
	}
	
	void setName(String name) {
		_name = name;
	}

	public int getDensity() {
		return _density;
	}

	/**
	 * Uses identity, because equals is not overridden here, and returns -1 if this view is not in
	 * the definition's list.
	 */
	public int getIndex() {
		return _rwDef.getDocumentViews().indexOf(this);
	}

	public int getOrientation() {
		return _orientation;
	}

	public int getResolutionX() {
		return _resolutionX;
	}

	public int getResolutionY() {
		return _resolutionY;
	}
	
	void setDensity(int density) {
		_density = density;
	}
	
	void setOrientation(int orientation) {
		_orientation = orientation;
	}

	void setResolutionX(int resolutionX) {
		_resolutionX = resolutionX;
	}
	
	void setResolutionY(int resolutionY) {
		_resolutionY = resolutionY; 
	}

	void handle(SAXSupport parser) {
		new DocumentViewHandler(parser);
	}
	
	/**
	 * The child tag names must match those checked in DocumentViewHandler, or the values will not
	 * read back.
	 */
	void buildBody(WebXMLBuilder builder) {
		builder.addChild("docview");
		builder.addValueTag("name", _name);
		builder.addValueTag("srx", _resolutionX);
		builder.addValueTag("sry", _resolutionY);
		builder.addValueTag("sd", _density);
		builder.addValueTag("ori", _orientation);
		builder.closeElement();
	}
	
	class DocumentViewHandler extends AbstractHandler {

		public DocumentViewHandler(SAXSupport parser) {
			super(parser);
		}

		/**
		 * Unknown tags are ignored. Integer.parseInt throws NumberFormatException for empty or
		 * non-numeric text.
		 */
		protected void doEndElement(String nsURI, String localName, String qName) throws Exception {
			String text = this.getText();
			if("name".equals(localName)) {
				setName(text);
			} else if("srx".equals(localName)) {
				setResolutionX(Integer.parseInt(text));
			} else if("sry".equals(localName)) {
				setResolutionY(Integer.parseInt(text));
			} else if("sd".equals(localName)) {
				setDensity(Integer.parseInt(text));
			} else if("ori".equals(localName)) {
				setOrientation(Integer.parseInt(text));
			}
		}
	}
	
}
