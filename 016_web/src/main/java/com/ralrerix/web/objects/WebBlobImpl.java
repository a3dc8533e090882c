package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.Base64;

import org.xml.sax.SAXException;

/**
 * A binary object (type 63). The content travels in the "blb" body element as base64 text; an
 * existing blob is read from the server the first time its content is asked for.
 */
public class WebBlobImpl extends WebObjectInfoImpl implements WebBlob {

	private byte[] blob;

	/* package */ WebBlobImpl(WebObjectsFactory factory) {
		super(factory, 63);
	}

	/* package */ WebBlobImpl(WebObjectsFactory factory, String dssID) {
		super(factory, dssID, 63);
	}

	public byte[] getBlob() throws WebObjectsException {
		if (blob == null && !isNew() && !isPopulated()) {
			populate();
		}
		return blob;
	}

	public void setBlob(byte[] blob) {
		setBodyDirty(true);
		this.blob = blob;
	}

	@Override
	void buildXMLBody(WebXMLBuilder builder) {
		builder.addChild("blb");
		if (blob != null) {
			builder.addAttribute("v", Base64.getEncoder().encodeToString(blob));
		}
		builder.closeElements("blb", true);
	}

	@Override
	void handleBody(SAXSupport parser, String elementName, AttributesXt attrs)
			throws SAXException {
		if ("blb".equals(elementName)) {
			String value = attrs.getStrValue("v", null);
			blob = value == null ? null : Base64.getDecoder().decode(value);
		}
	}
}
