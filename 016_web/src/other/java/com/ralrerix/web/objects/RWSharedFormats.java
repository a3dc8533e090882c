package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * handles shared formats used by a RWD
 */
class RWSharedFormats implements WebFormatHost {
	private static final String CLASSNAME = "com.ralrerix.web.objects.RWSharedFormats"; //$NON-NLS-1$

	private Map formats;
	private WebIServerSession session;

	RWSharedFormats(WebIServerSession session) {
		formats = new HashMap();
		this.session = session;
	}

	void reset() {
		formats.clear();
	}

	RWFormatImpl getFormat(String slot) {
		return (RWFormatImpl) formats.get(slot);
	}

	/**
	 * Stamps the slot as the shared id and locks the format before storing it. A slot that already
	 * exists is replaced.
	 */
	private void putFormat(String slot, RWFormatImpl val) {
		val.setSharedId(slot);
		val.lock();
		formats.put(slot, val);
	}

	public final WebObjectsFactory getFactory() {
		return session.getFactory();
	}

	// WebFormatHost methods
	public void generateFormatDelta(WebFormat fmt, WebPropertyObj val) {
		// dont want to support
	}

	void handle(SAXSupport parser, WebObjectInfoImpl response) {
		new SharedFormatsHandler(parser, response);
	}

	/**
	 * Entries come from a HashMap, so the order of the rwshrf elements is not fixed.
	 */
	void buildState(WebXMLBuilder builder, int flags) {
		builder.addChild("rwshrfs"); //$NON-NLS-1$
		{
			Iterator iter = formats.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry e = (Map.Entry) iter.next();
				String slot = (String) e.getKey();
				RWFormatImpl val = (RWFormatImpl) e.getValue();
				builder.addChild("rwshrf").addAttribute("sfmt_id", slot); //$NON-NLS-1$ //$NON-NLS-2$
				{
					val.buildXMLBody(builder);
				}
				builder.closeElement();
			}
		}
		builder.closeElement();
	}

	/**
	 * SharedFormatsHandler is a handler that is responsible for filling-out the
	 * shared formats map from XML.
	 */
	private class SharedFormatsHandler extends WebAbstractHandler {
		private String slot;

		/**
		 * Constructs a SharedFormatsHandler for the given SAXSupport.
		 * 
		 * @param parser
		 *            The SAXSupport used to parse the XML
		 */
		SharedFormatsHandler(SAXSupport parser, WebObjectInfoImpl response) {
			super(parser, response);
		}

		/**
		 * Depth 1 is an rwshrf element, which records the slot. Depth 2 is its rwfmt child, which
		 * is stored under the most recent slot. An rwfmt without an sfmt_id, or one before any
		 * rwshrf, is stored under the slot currently held, which may be null.
		 */
		protected void doStartElement(String namespaceURI, String localName,
				String qualifiedName, AttributesXt attrs) throws SAXException {
			if (depth == 1) {
				if ("rwshrf".equals(localName)) { //$NON-NLS-1$
					slot = attrs.getValue("sfmt_id"); //$NON-NLS-1$
				}
			} else if (depth == 2) {
				if ("rwfmt".equals(localName)) { //$NON-NLS-1$
					RWFormatImpl fmt = RWFormatFactory.createFormat(-1,
							"rwfmt", RWSharedFormats.this); //$NON-NLS-1$
					// Stored before it is parsed, so the format is locked before handleFmt fills
					// it in.
					putFormat(slot, fmt);
					fmt.handleFmt(parser, attrs);
				}
			}
		}

		protected void doEndElement(String namespaceURI, String localName,
				String qualifiedName) throws SAXException {
			// empty
		}
	}
}
