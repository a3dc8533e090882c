/*
 * Keeps an axis's sorts as an ordered list plus a map from each sort's key to its list index, and
 * each sort's position is one above that index. Every public change to the list renumbers the
 * affected sorts, updates the map and sets isModified, which appendDelta needs before it writes
 * anything. populate rebuilds the collection from XML, createSortObject picks the sort class by
 * type code, and appendSortsXML writes the state back in the shape populate reads. availableKey
 * holds the next key to hand out.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.DOMSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class WebSortsImpl implements WebSorts {

	/**
	 * Maps a boxed key to a boxed zero-based list index. An unknown key returns null, so
	 * getItemByKey, removeItemByKey and add with a position then throw NullPointerException when
	 * unboxing.
	 */
	private HashMap keyIndexMap = new HashMap();
	private LinkedList sortCollection = new LinkedList();
	private int availableKey;
	private DOMSupport domSupport = DOMSupport.newInstance();
	private WebAxis ownerAxis;
	private boolean isModified;
	private WebObjectsFactory factory;
	private WebObjectsPerfManager perfManager;

	WebSortsImpl(WebObjectsFactory factory, WebAxis owner) {
		reset();
		this.ownerAxis = owner;
		this.factory = factory;
		this.perfManager = new WebObjectsPerfManager();
	}

	private void reset() {
		keyIndexMap.clear();
		sortCollection.clear();
		availableKey = 1;
		isModified = false;
	}

	/**
	 * Rebuilds from a node whose sort children hold sort_type, key, index, subtotals_position and
	 * is_ascending. Other sort children are passed on to the created sort, and a modified child
	 * equal to 1 sets the flag. Missing tags keep their defaults; a missing sort_type leaves -1,
	 * which createSortObject rejects with IllegalArgumentException.
	 */
	void populate(Node xmlNode) {
		reset();
		NodeList childNodes = xmlNode.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			String childName = child.getNodeName();
			if ("sort".equals(childName)) {
				int sortType = -1;
				int position = 0;
				int key = -1;
				boolean isAscending = true;
				int subtotalsPosition = 4;
				ArrayList sortChildren = new ArrayList();
				NodeList sortNodes = child.getChildNodes();
				for (int j = 0; j < sortNodes.getLength(); j++) {
					Node sortNode = sortNodes.item(j);
					String sortNodeName = sortNode.getNodeName();
					if ("sort_type".equals(sortNodeName)) {
						sortType =
							Integer.parseInt(
								sortNode.getFirstChild().getNodeValue());
					} else if (
						"key".equals(sortNodeName)) {
						key =
							Integer.parseInt(
								sortNode.getFirstChild().getNodeValue());
					} else if (
						"index".equals(sortNodeName)) {
						position =
							Integer.parseInt(
								sortNode.getFirstChild().getNodeValue());
					} else if (
						"subtotals_position".equals(sortNodeName)) {
						subtotalsPosition =
							Integer.parseInt(
								sortNode.getFirstChild().getNodeValue());
					} else if (
						"is_ascending".equals(sortNodeName)) {
						isAscending =
							WebUtils.convertStringToBoolean(
								sortNode.getFirstChild().getNodeValue());
					} else {
						sortChildren.add(sortNode);
					}
				}
				if (key == -1) { // missing key
					// Example: after reset availableKey is 1, so the first keyless sort gets key 2
					// and availableKey becomes 2.
					key = ++availableKey;
				}
				WebSortImpl sortObj =
					createSortObject(
						sortType,
						key,
						isAscending,
						subtotalsPosition);
				sortObj.populate(sortChildren);
				sortObj.setPosition(position);
				// LinkedList.add inserts at index position - 1, which must lie between 0 and the
				// current size, otherwise it throws IndexOutOfBoundsException.
				sortCollection.add(position - 1, sortObj); // there might be "position" unexistence problem
				keyIndexMap.put(new Integer(key), new Integer(position - 1));
				availableKey = Math.max(availableKey, key);
			} else if (
				"modified".equals(childName)) {
				if ("1".equals(child.getFirstChild().getNodeValue())) {
					isModified = true;
				}
			}
		}
		// Moves availableKey one past the largest key seen; for example, keys 3 and 5 leave it at
		// 5, then 6.
		availableKey++;
		//Filter out the holes if there is any.
		boolean removed = false;
		// Null entries are dropped, and only then are positions and map indices rewritten from the
		// compacted list.
		for (int i = 0; i < sortCollection.size(); i++) {
			if (sortCollection.get(i) == null) {
				sortCollection.remove(i);
				removed = true;
			}
		}

		//Renew the keyIndexMap if there is any hole removed.
		if (removed) {
			for (int i = 0; i < sortCollection.size(); i++) {
				WebSortImpl sort = (WebSortImpl) sortCollection.get(i);
				sort.setPosition(i + 1);
				keyIndexMap.put(
					new Integer(sort.getKey()),
					new Integer(i));
			}
		}
	}

	/**
	 * Type codes 1 and 6 map to the base class, 2 and 8 to WebFormSortImpl, 3, 7 and 9 to 11 to
	 * WebDefaultSortImpl, and 4 and 5 to the metric sorts. Code 12 throws
	 * UnsupportedOperationException and any other code IllegalArgumentException.
	 */
	private WebSortImpl createSortObject(
		int sortType,
		int key,
		boolean isAscending,
		int subtotalsPosition) {
		WebSortImpl sortObj;

		switch (sortType) {
			case 1 :
			case 6 :
				sortObj =
					new WebSortImpl(
						factory,
						sortType,
						key,
						isAscending,
						subtotalsPosition,
						this);
				break;
			case 2 :
			case 8 :
				sortObj =
					new WebFormSortImpl(
						factory,
						sortType,
						key,
						isAscending,
						subtotalsPosition,
						this);
				break;
			case 3 :
			case 7 :
			case 9 :
			case 10 :
			case 11 :
				sortObj =
					new WebDefaultSortImpl(
						factory,
						sortType,
						key,
						isAscending,
						subtotalsPosition,
						this);
				break;
			case 4 :
				sortObj =
					new WebMetricSortImpl(
						factory,
						sortType,
						key,
						isAscending,
						subtotalsPosition,
						this);
				break;
			case 5 :
				sortObj =
					new WebMetricHierarchicalSortImpl(
						factory,
						sortType,
						key,
						isAscending,
						subtotalsPosition,
						this);
				break;
			case 12 :
				throw new UnsupportedOperationException(
					"SDK does not support sort type " + sortType);
			default :
				throw new IllegalArgumentException(
					sortType + "is not a valid sort type.");
		}
		return sortObj;

	}

	void appendSortsXML(
		HashMap objectsMap,
		Document document,
		Node templateNode) {
		Node sortsNode =
			document.createElement("sorts");
		templateNode.appendChild(sortsNode);
		// The modified tag is written only when set, so populate restores the flag on a round
		// trip.
		if (isModified) {
			Node modifiedNode =
				document.createElement("modified");
			modifiedNode.appendChild(
				document.createTextNode("1"));
			sortsNode.appendChild(modifiedNode);
		}
		for (int i = 0; i < sortCollection.size(); i++) {
			WebSortImpl sort = (WebSortImpl) sortCollection.get(i);
			sort.appendSortXML(objectsMap, document, sortsNode);
		}
	}

	void appendDelta(Document doc, Node report_manipulations) {
		if (!isModified) {
			return;
		}

		Element manipulation =
			doc.createElement("report_manipulation");
		report_manipulations.appendChild(manipulation);

		WebUtils.addTextOptionToNode(
			doc,
			manipulation,
			"report_manipulation_method",
			String.valueOf(27));
		WebUtils.addTextOptionToNode(
			doc,
			manipulation,
			"axis_name",
			String.valueOf(this.ownerAxis.getIndex()));

		int size = sortCollection.size();
		// Each sort's manipulation is appended as a sibling under report_manipulations, not inside
		// the one written above, and in reverse list order, last sort first.
		for (int i = size - 1; i >= 0; i--) {
			WebSortImpl sort = (WebSortImpl) sortCollection.get(i);
			sort.appendDelta(doc, report_manipulations);
		}
	}

	//////////////////////////////
	//WebSorts Interface Methods
	//////////////////////////////

	public WebSort add(int sortType)
		throws IllegalArgumentException, UnsupportedOperationException {
		return add(sortType, -1);
	}

	/**
	 * position is a sort key, not an index: the new sort takes that key's index and the rest shift
	 * right. Example: with keys 1 and 2 at indices 0 and 1, add(t, 2) inserts at index 1 with
	 * position 2, and the old key-2 sort moves to index 2, position 3. The new sort gets key
	 * availableKey, ascending order and subtotals position 4.
	 */
	public WebSort add(int sortType, int position)
		throws IllegalArgumentException, UnsupportedOperationException {
		perfManager.init("WebSorts.add");
		try {
			int index;
			if (position != -1) {
				index =
					((Integer) keyIndexMap.get(
						new Integer(position)))
						.intValue();
			} else {
				index = sortCollection.size();
			}
			WebSortImpl sortObj =
				createSortObject(
					sortType,
					availableKey,
					true,
					4);
			sortObj.setPosition(index + 1);
			sortCollection.add(index, sortObj);
			keyIndexMap.put(new Integer(availableKey), new Integer(index));
			availableKey++;
			if (index != sortCollection.size() - 1) {
	
				for (int i = index + 1; i < sortCollection.size(); i++) {
					WebSortImpl sort = (WebSortImpl) sortCollection.get(i);
					sort.setPosition(i+1);
					keyIndexMap.put(
						new Integer(sort.getKey()),
						new Integer(i));
				}
	
			}
	
			isModified = true;
			return sortObj;
		} finally {
			// finish runs on every exit, including a thrown exception, to close the init above.
			perfManager.finish();
		}
	}

	/**
	 * Takes a zero-based list index, unlike the 1-based positions the sorts carry.
	 */
	public WebSort get(int position) throws IndexOutOfBoundsException {
		return (WebSort) sortCollection.get(position);

	}

	public WebSort getItemByKey(int key) throws IllegalArgumentException {
		return get(((Integer) keyIndexMap.get(new Integer(key))).intValue());
	}

	public void remove(int position) throws IndexOutOfBoundsException {
		WebSort sort = (WebSort) sortCollection.remove(position);
		keyIndexMap.remove(new Integer(sort.getKey()));

		//Iterate all the sorts after this position and their keyIndexMap (if it has) should be renewed.
		if (position != sortCollection.size()){
			for (int i = position; i < sortCollection.size(); i++) {
				WebSortImpl sortImpl = (WebSortImpl) sortCollection.get(i);
				sortImpl.setPosition(i+1);
				keyIndexMap.put(new Integer(sortImpl.getKey()), new Integer(i));
			}
		}
		isModified = true;
	}

	public void removeItemByKey(int key) throws IllegalArgumentException {
		remove(((Integer) keyIndexMap.get(new Integer(key))).intValue());
	}

	public void clear() {
		reset();
		// reset clears isModified, so the flag is set again afterwards to make appendDelta write
		// the cleared state.
		isModified = true;
	}

	public void move(int fromPosition, int toPosition)
		throws IllegalArgumentException {
		if (fromPosition < 1 || fromPosition > sortCollection.size()) {
			throw new IllegalArgumentException(
				"fromPosition is out of range, should be greater than 0 and less or equals to the size of collection.");
		}
		if (toPosition < 1 || toPosition > sortCollection.size()) {
			throw new IllegalArgumentException(
				"toPostion is out of range, should be greater than 0 and less or equals to the size of collection.");
		}

		WebSort sort = (WebSort) sortCollection.remove(fromPosition - 1);
		sortCollection.add(toPosition - 1, sort);

		// Only the span between the two indices shifts; for example, move(1, 3) on A, B, C gives
		// B, C, A and renumbers indices 0 to 2.
		int start = Math.min(toPosition - 1, fromPosition - 1);
		int end = Math.max(toPosition - 1, fromPosition - 1);
		for (int i = start; i <= end; i++) {
			WebSortImpl sortImpl = (WebSortImpl) sortCollection.get(i);
			sortImpl.setPosition(i + 1);
			keyIndexMap.put(new Integer(sortImpl.getKey()), new Integer(i));
		}

		isModified = true;
	}
	public boolean isEmpty() {
		return sortCollection.isEmpty();
	}
	public int size() {
		return sortCollection.size();
	}
	public boolean containsKey(int key) {
		return keyIndexMap.containsKey(new Integer(key));
	}
	public Enumeration elements() {
		return Collections.enumeration(sortCollection);
	}
	//////////////////////////////
	//Interactive WebObjects methods
	//////////////////////////////

	WebAxisImpl getOwnerAxis() {
		return (WebAxisImpl) ownerAxis;
	}

	void setModified(boolean isModified) {
		this.isModified = isModified;
	}

	/**
	 * The copy gets its own list holding the same sort objects, but an empty key map and
	 * availableKey 1, and those sorts keep this collection as their owner.
	 */
	WebSortsImpl createTmpSortsCollection() {
		WebSortsImpl tmpSorts = new WebSortsImpl(factory, ownerAxis);
		tmpSorts.importCollectionObjects(sortCollection);
		return tmpSorts;
	}
	private void importCollectionObjects(LinkedList otherSortList) {
		for (int i = 0; i < otherSortList.size(); i++) {
			sortCollection.add(otherSortList.get(i));
		}
	}
}
