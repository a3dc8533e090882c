/*
 * Represents one sort in a WebSortsImpl collection: its key, 1-based position, sort type,
 * direction and subtotals position. The setters for direction and subtotals flag the owning
 * collection as modified, but setPosition does not, because the collection renumbers positions
 * itself while reordering. The sort is written either as a full sort element, which
 * WebSortsImpl.populate reads back, or as a report_manipulation delta. getRFD and getObject
 * translate between object infos and the reference ids used in oi elements.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.DOMSupport;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class WebSortImpl implements WebSort {

	private int key; //A unique identification within the collection.
	private int position; //Position in its own sort objects collection
	protected int sortType;
	private boolean isAscending;
	private int subtotalsPosition;
	/**
	 * Must be a WebSortsImpl; it is cast to reach the modified flag, the owning axis and the
	 * template.
	 */
	private WebSorts ownerSorts;
	protected DOMSupport domSupport;
	WebObjectsFactory factory;

	WebSortImpl(
		WebObjectsFactory factory,
		int sortType,
		int key,
		boolean isAscending,
		int subtotalsPosition,
		WebSorts owner) {
		this.sortType = sortType;
		this.key = key;
		this.ownerSorts = owner;
		this.isAscending = isAscending;
		this.subtotalsPosition = subtotalsPosition;
		this.domSupport = DOMSupport.newInstance();
		// Stays 0 until the owning collection sets the real 1-based position after inserting the
		// sort.
		position = 0;
		this.factory = factory;
	}

	//////////
	//WebSort Methods
	//////////

	public int getKey() {
		return key;
	}

	public int getPosition() {
		return position;
	}

	public int getSortType() {
		return sortType;
	}

	public boolean isAscending() {
		return isAscending;
	}

	public void setAscending(boolean isAscending) {
		this.isAscending = isAscending;
		setSortsModified(true);
	}

	public int getSubtotalsPosition() {
		return subtotalsPosition;
	}

	public void setSubtotalsPosition(int subtotalsPosition) {
		this.subtotalsPosition = subtotalsPosition;
		setSortsModified(true);
	}

	//////////
	//Interactive WebObjects Methods
	//////////

	void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Receives the child nodes WebSortsImpl.populate did not recognise; this class ignores them.
	 */
	void populate(ArrayList sortsList) {

	}

	/**
	 * objectsMap is not used here. is_ascending is written as 1 or 0, and the new sort node is
	 * appended under sortsNode and returned.
	 */
	Node appendSortXML(
		HashMap objectsMap,
		Document document,
		Node sortsNode) {
		Element sortNode =
			document.createElement("sort");
		sortsNode.appendChild(sortNode);

		WebUtils.addTextOptionToNode(
			document,
			sortNode,
			"index",
			String.valueOf(this.position));
		WebUtils.addTextOptionToNode(
			document,
			sortNode,
			"key",
			String.valueOf(this.key));
		WebUtils.addTextOptionToNode(
			document,
			sortNode,
			"sort_type",
			String.valueOf(this.sortType));
		WebUtils.addTextOptionToNode(
			document,
			sortNode,
			"is_ascending",
			isAscending ? "1" : "0");
		WebUtils.addTextOptionToNode(
			document,
			sortNode,
			"subtotals_position",
			String.valueOf(this.subtotalsPosition));

		return sortNode;
	}

	/**
	 * The new manipulation is appended as a child of the node passed in and returned; axis_name
	 * holds the owning axis index as a number.
	 */
	Node appendDelta(Document doc, Node report_manipulation) {
		Element manipulation =
			doc.createElement("report_manipulation");
		report_manipulation.appendChild(manipulation);

		WebUtils.addTextOptionToNode(
			doc,
			manipulation,
			"report_manipulation_method",
			String.valueOf(26));
		WebUtils.addTextOptionToNode(
			doc,
			manipulation,
			"axis_name",
			String.valueOf(
				((WebSortsImpl) ownerSorts).getOwnerAxis().getIndex()));
		WebUtils.addTextOptionToNode(
			doc,
			manipulation,
			"sort_type",
			String.valueOf(this.sortType));
		WebUtils.addTextOptionToNode(
			doc,
			manipulation,
			"is_ascending",
			isAscending ? "1" : "0");
		WebUtils.addTextOptionToNode(
			doc,
			manipulation,
			"subtotals_position",
			String.valueOf(this.subtotalsPosition));

		return manipulation;
	}
	/**
	 * Looks the reference id up in the template's oi cache map, then fetches the object by the
	 * node's did and numeric tp attributes and loads it from that node. A non-numeric tp throws
	 * NumberFormatException, and object-source failures are rethrown unchecked with their error
	 * code.
	 */
	protected WebObjectInfo getObject(String rfd) {
		Element rfdNode =
			(Element) (
				(WebTemplateImpl) ((WebSortsImpl) this
					.ownerSorts)
					.getOwnerAxis()
					.getOwnerTemplate())
					.getINCacheMap()
					.get(
				rfd);
		if (rfdNode != null) {
			int objectType =
				Integer.parseInt(
					rfdNode.getAttribute("tp"));
			String id = rfdNode.getAttribute("did");
			WebObjectInfo object;
			try {
				object =
					factory.getObjectSource().getObject(id, objectType);
				((WebObjectInfoImpl) object).loadFromOI(rfdNode);
			} catch (WebObjectsException e) {
				throw new WebObjectsRuntimeException(
					e.getMessage(),
					e.getErrorCode());
			}
			return object;
		} else {
			throw new WebObjectsRuntimeException(
				"Can not find the <oi> node for refid of " + rfd);
		}
	}
	protected String getRFD(
		HashMap objectsMap,
		WebObjectInfo object,
		Document document) {
		// Example: the first call for an object with no entry draws, say, 7 from the axis counter,
		// stores a new oi element with id 7 under the object's id and returns 7. A later call for
		// that object returns 7 without drawing again, so each object gets one oi per map.
		Element added = (Element) objectsMap.get(object.getID());
		String refid;
		if (added == null) {
			refid =
				String.valueOf(
					((WebSortsImpl) ownerSorts)
						.getOwnerAxis()
						.getRFDCounter()
						.getNextUniqueID());
			added = document.createElement("oi");
			((WebObjectInfoImpl) object).fillOIElement(added);
			added.setAttribute("id", refid);
			objectsMap.put(object.getID(), added);
		} else {
			refid = added.getAttribute("id");
		}

		return refid;
	}
	protected void setSortsModified(boolean isModified) {
		((WebSortsImpl) ownerSorts).setModified(isModified);
	}
	protected WebSorts getOwnerSorts() {
		return ownerSorts;
	}
}
