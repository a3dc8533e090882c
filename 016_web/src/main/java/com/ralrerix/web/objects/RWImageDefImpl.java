/*
 * Defines an image element whose path is either its stored text or the ID of an embedded blob.
 * handleTag reads the URL type from the "flt" attribute, or infers it from the text. ImageHandler
 * records a depth-2 "bo" blob and marks the image as embedded. setPath either marks the image
 * embedded or creates an edit delta, depending on the type. buildUnitTag writes the path and type
 * back as "flv" and "flt".
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWImageDef;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * RWImageDef represents an image object.
 */
class RWImageDefImpl extends AbstractRWLinksDefImpl implements
		RWImageDef {
	private final static String CLASSNAME = "com.ralrerix.web.objects.RWImageDefImpl";

	private int urlType;
	private WebBlob embeddedImage;
	/**
	 * Whether the image is stored in the document (URL type 4 or a "bo" blob) rather than
	 * referenced by its path.
	 */
	private boolean embedded;

	RWImageDefImpl(String key, RWDefinitionImpl def) {
		super(102, key, def);
	}

	public String getPath() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getPath",
					"Property value", text);

		// An embedded blob's ID takes precedence over the text, so after a "bo" element is parsed
		// the path is the blob ID.
		return embeddedImage == null ? text : embeddedImage.getID();
	}

	public void setPath(String path) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setPath",
					"Property value", path);

		internalSetText(path);
		// Type 4 only marks the image embedded and creates no delta; type 2 does neither; every
		// other type creates an edit delta.
		if (this.urlType == 4)
			setEmbedded(true);
		else if (this.urlType != 2)
			generateEditDelta();
	}

	void setEmbedded(boolean embedded) {
		this.embedded = embedded;
	}

	boolean isEmbedded() {
		return embedded;
	}

	public int getURLType() {
		return urlType;
	}

	public void setURLType(int i) {
		urlType = i;
	}

	public String getImageName() {
		// Returns an empty string, not null, when there is no embedded blob.
		return embeddedImage == null ? "" : embeddedImage.getName();
	}

	Object getDisplayValue() {
		return getPath();
	}

	void buildUnitTag(WebXMLBuilder xmlBuilder, WebObjectInfoImpl oi, int i) {
		super.buildUnitTag(xmlBuilder, oi, i);
		xmlBuilder.addAttribute("flv", getPath());
		xmlBuilder.addAttribute("flt", getURLType());
	}

	int getDssFieldType() {
		return 2;
	}

	void addMissingData(RWDataImpl data, RWSectionImpl section, int index) {
		RWObjectImpl rwc = data.newObject(this, index);
		rwc.setValue(getPath());
		section.add(rwc);
	}

	class ImageHandler extends RWUnitDefImpl.UnitHandler {
		public ImageHandler(SAXSupport support, WebObjectInfoImpl oi) {
			super(support, oi);
		}

		protected void doStartElement(String nsURI, String localName,
				String qname, AttributesXt attrs) throws SAXException {
			// getOi resolves the object info from the attributes, and the cast requires it to be a
			// WebBlob; the superclass handler still runs for every element.
			if (depth == 2 && "bo".equals(localName)) {
				embeddedImage = (WebBlob) getOi(attrs);
				setEmbedded(true);
			}
			super.doStartElement(nsURI, localName, qname, attrs);
		}

		protected void doEndElement(String nsURI, String localName, String qname)
				throws SAXException {
			super.doEndElement(nsURI, localName, qname);
		}
	}

	protected void handleBody(SAXSupport support, String localName,
			Attributes atts, WebObjectInfoImpl oi) throws SAXException {
		// The handler is only constructed here; no reference to it is kept.
		new ImageHandler(support, oi);
	}

	protected void handleTag(SAXSupport support, String localName,
			Attributes atts, WebObjectInfoImpl oi) throws SAXException {
		super.handleTag(support, localName, atts, oi);
		String stType = atts.getValue("flt");
		// A given "flt" is parsed and wins, and a non-numeric value throws NumberFormatException.
		// Otherwise no text gives 4, the text "dummy url" gives 0, and any other text gives 1.
		if (stType != null)
			urlType = Integer.parseInt(stType);
		else if (text == null)
			urlType = 4;
		else if (text.equals("dummy url"))
			urlType = 0;
		else
			urlType = 1;
	}
}
