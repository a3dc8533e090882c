package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * A link (type 52): a relation between objects of given types (for example user, project and
 * security role) whose items each hold one key object per type and a set of properties. The body
 * of the link lists its key types ("tp" elements with a tp attribute) and the property sets every
 * new item starts with ("prs" elements). The items are read through the object server
 * (GetLinkItems) in the link's block window.
 */
public class WebLinkImpl extends WebObjectInfoImpl implements WebLink {

	private final List<Integer> types = new ArrayList<Integer>();
	private WebPropertyGroupImpl linkPropertySets;

	/* package */ WebLinkImpl(WebObjectsFactory factory) {
		super(factory, 52);
	}

	/* package */ WebLinkImpl(WebObjectsFactory factory, String dssID) {
		super(factory, dssID, 52);
	}

	public WebLinkItems getLinkItems() throws WebObjectsException {
		return getLinkItems(null);
	}

	/**
	 * The items whose keys include the given objects; with null, every item of the link.
	 */
	public WebLinkItems getLinkItems(WebObjectInfo[] objects) throws WebObjectsException {
		return getLinkItems(objects, getFactory());
	}

	WebLinkItems getLinkItems(WebObjectInfo[] objects, WebObjectsFactory factory) throws WebObjectsException {
		WebLinkItemsImpl items = new WebLinkItemsImpl(this, factory);
		items.load(objects);
		return items;
	}

	int getBlockBegin() {
		return blockBegin;
	}

	int getBlockCount() {
		return blockCount;
	}

	/**
	 * The object types of the keys of every item, in the order the link defines them.
	 */
	List<Integer> getTypes() {
		return Collections.unmodifiableList(types);
	}

	/**
	 * The property sets a new item of this link starts with.
	 */
	WebPropertyGroup getLinkPropertySets() {
		if (linkPropertySets == null) {
			linkPropertySets = new WebPropertyGroupImpl(getFactory(), WebLinkPropertyObjectFactory.getInstance(), null,
					this);
		}
		return linkPropertySets;
	}

	@Override
	void buildXMLBody(WebXMLBuilder builder) {
		builder.addChild("lnk");
		for (int i = 0; i < types.size(); i++) {
			builder.addChild("tp");
			builder.addAttribute("tp", types.get(i).intValue());
			builder.closeElement();
		}
		if (linkPropertySets != null) {
			linkPropertySets.buildXMLBody(builder);
		}
		builder.closeElements("lnk", true);
	}

	@Override
	void handleBody(SAXSupport parser, String elementName, AttributesXt attrs) throws SAXException {
		if ("lnk".equals(elementName)) {
			types.clear();
			linkPropertySets = null;
			// the key types and property sets are the children of lnk, as buildXMLBody writes them
			new AbstractHandler(parser) {
				protected void doStartElement(String uri, String localName, String qName, AttributesXt childAttrs)
						throws SAXException {
					if (depth == 1) {
						handleBody(this.parser, localName, childAttrs);
					}
				}

				protected void doEndElement(String uri, String localName, String qName) {
				}
			};
		} else if ("tp".equals(elementName)) {
			types.add(Integer.valueOf(attrs.getIntValue("tp")));
		} else if ("prs".equals(elementName)) {
			((WebPropertyGroupImpl) getLinkPropertySets()).handlePrs(parser, attrs);
		}
	}
}
