/*
 * Holds the template objects one metric subtotal is applied to, and records each user add or
 * remove in the owning template's delta. Custom subtotals are recorded by their definition id,
 * others by their subtotal type. Both changes require the owning subtotal to be valid.
 * loadUnitsXML refills the list through the inherited methods, so loading writes no delta entries.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.DOMSupport;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class WebSubtotalUnitListImpl extends SimpleListImpl {

	private WebTemplateImpl ownerTemplate;
	private WebTemplateMetricSubtotalImpl ownerSubtotal;
	private boolean isCustom;
	private DOMSupport domSupport;
	private WebObjectsFactory factory;

	WebSubtotalUnitListImpl(
		WebObjectsFactory factory,
		WebTemplateImpl ownerTemplate,
		WebTemplateMetricSubtotalImpl ownerSubtotal,
		boolean isCustom) {
		super();

			this.ownerTemplate = ownerTemplate;
			this.ownerSubtotal = ownerSubtotal;
			this.isCustom = isCustom;
			this.domSupport = DOMSupport.newInstance();
			this.factory = factory;
		
	}

	public void add(Object p_object)
		throws UnsupportedOperationException, ClassCastException {

		if (!ownerSubtotal.isValid()) {
			throw new UnsupportedOperationException(
				"Subtotal collection is not valid.");
		}

		// An argument that is not a WebObjectInfo throws ClassCastException here; an object not on
		// the template throws IllegalArgumentException.
		WebObjectInfo objectInfo = (WebObjectInfo) p_object;
		if (ownerTemplate.getTemplateUnit(objectInfo) == null) {
			throw new IllegalArgumentException(
				"Given object does not exist on the template.");
		}

		// Adding an object already in the list does nothing and records no delta.
		if (!super.contains(objectInfo)) {
			super.add(objectInfo);
			if (isCustom) {
				ownerTemplate.getTemplateDelta().appendUnitSubtotalObjToDelta(
					ownerSubtotal.getOwnerCollection().getMetric().getID(),
					ownerSubtotal.getDefinition().getID(),
					objectInfo.getID(),
					objectInfo.getType(),
					true);
			} else {
				ownerTemplate.getTemplateDelta().appendUnitSubtotalToDelta(
					ownerSubtotal.getOwnerCollection().getMetric().getID(),
					ownerSubtotal.getType(),
					objectInfo.getID(),
					objectInfo.getType(),
					true);
			}
		}

	}

	public void remove(int p_i)
		throws UnsupportedOperationException, IndexOutOfBoundsException {

		if (!ownerSubtotal.isValid()) {
			throw new UnsupportedOperationException(
				"Subtotal collection is not valid.");
		}

		// The object is read before removal so its id and type can still be recorded afterwards.
		WebObjectInfo objectInfo = (WebObjectInfo) super.item(p_i);
		super.remove(p_i);

		if (isCustom) {
			ownerTemplate.getTemplateDelta().appendUnitSubtotalObjToDelta(
				ownerSubtotal.getOwnerCollection().getMetric().getID(),
				ownerSubtotal.getDefinition().getID(),
				objectInfo.getID(),
				objectInfo.getType(),
				false);
		} else {
			ownerTemplate.getTemplateDelta().appendUnitSubtotalToDelta(
				ownerSubtotal.getOwnerCollection().getMetric().getID(),
				ownerSubtotal.getType(),
				objectInfo.getID(),
				objectInfo.getType(),
				false);
		}
	}

	public void clear() throws UnsupportedOperationException {
		// Removes one object at a time through remove so that each removal is recorded in the
		// delta.
		while (!this.isEmpty()){
			this.remove(0);
		}
	}

	/**
	 * Each child of oiMap must be an Element whose rfd attribute is a key in unitRFDMap; that
	 * node's did and numeric tp select the object, which is then loaded from the node. A missing
	 * entry throws NullPointerException, and object-source failures are rethrown unchecked with
	 * their error code.
	 */
	void loadUnitsXML(Node oiMap, HashMap unitRFDMap) {
		WebObjectSource os = this.factory.getObjectSource();
		super.clear();

		NodeList unitNodeList = oiMap.getChildNodes();

		for (int i = 0; i < unitNodeList.getLength(); i++) {
			Element unitNode = (Element) unitNodeList.item(i);
			String refid =
				unitNode.getAttribute("rfd");
			Element rfdNode = (Element) unitRFDMap.get(refid);

			WebObjectInfoImpl objectInfo;
			try {
				objectInfo =
					(WebObjectInfoImpl) os.getObject(
						rfdNode.getAttribute("did"),
						Integer.parseInt(
							rfdNode.getAttribute(
								"tp")));
				objectInfo.loadFromOI(rfdNode);
			} catch (WebObjectsException e) {
				throw new WebObjectsRuntimeException(
					e.getMessage(),
					e.getErrorCode());
			}
			super.add(objectInfo);
		}
	}

}
