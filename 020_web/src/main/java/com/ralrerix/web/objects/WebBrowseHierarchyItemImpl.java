/*
 * Wraps a dimension attribute as a browse hierarchy item and forwards its display unit and
 * attribute calls to it. It adds a map of selected elements keyed by element ID. The map is a
 * HashMap subclass that calls notifyObservers on the browse path observable whenever put, remove
 * or clear changes its contents, provided an observable has been set. A clone shares the delegate
 * and the observable but gets its own map with the same entries, so selections in the copy can
 * change without touching the original's map, while both notify the same observable.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

class WebBrowseHierarchyItemImpl implements WebBrowseHierarchyItem,Cloneable {

	WebDimensionAttributeImpl delegate;
	/**
	 * Keyed by element ID; changes made through put, remove and clear notify the observable.
	 */
	private ObservableHashMap<String,WebElement> selectedWebElements;
	/**
	 * May be null; until it is set, selection changes notify nobody.
	 */
	private WebBrowsePathObservable browsePathObservable;
	/**
	 * Used only by clone, which sets each field itself.
	 */
	private WebBrowseHierarchyItemImpl(){}
	WebBrowseHierarchyItemImpl(WebDimensionAttributeImpl delegate){
		this.delegate = delegate;
		this.selectedWebElements = new ObservableHashMap<String,WebElement>();
	}

	void setBrowsePathObservable(WebBrowsePathObservable browsePathObservable) {
		this.browsePathObservable = browsePathObservable;
	}

	WebBrowsePathObservable getBrowsePathObservable() {
		return browsePathObservable;
	}
	/**
	 * Returns the live map, not a copy, so callers' put and remove calls also notify the
	 * observable.
	 */
	public Map<String, WebElement> getSelectedWebElements(){
		return selectedWebElements;
	}

	public WebElement add(String sElementID, String sElementDisplayName) {
		// The element is bound to this item's attribute and built with the delegate's factory.
		WebElement element = new WebElementImpl(delegate.getFactory(), this.getAttribute(), sElementID);
		if (StringUtils.isNotEmpty(sElementDisplayName))
			element.setDisplayName(sElementDisplayName);
		// An existing entry with the same ID is replaced, and the change notifies unless the old
		// and new elements are equal.
		selectedWebElements.put(sElementID, element);
		return element;
	}

	@Override
	public WebAttribute getAttribute() {
		return delegate.getAttribute();
	}

	@Override
	public SimpleList getChildren() {
		return delegate.getChildren();
	}

	@Override
	public WebDimension getDimension() {
		return delegate.getDimension();
	}

	@Override
	public WebDisplayUnits getDrillableUnits() {
		return delegate.getDrillableUnits();
	}

	@Override
	public WebFilter getFilter() {
		return delegate.getFilter();
	}

	@Override
	public SimpleList getFilters() {
		return delegate.getFilters();
	}

	@Override
	public int getLockLimit() {
		return delegate.getLockLimit();
	}

	@Override
	public String getLockReason() {
		return delegate.getLockReason();
	}

	@Override
	public int getLockType() {
		return delegate.getLockType();
	}

	@Override
	public SimpleList getParents() {
		return delegate.getParents();
	}

	@Override
	public boolean isEntryPoint() {
		return delegate.isEntryPoint();
	}

	@Override
	public void setFilter(WebFilter filter) throws WebObjectsException {
		delegate.setFilter(filter);
	}

	@Override
	public void addDetails(boolean populateObjects) throws WebObjectsException {
		delegate.addDetails(populateObjects);
	}

	@Override
	public void applyVisitor(DisplayUnitsVisitor visitor, boolean routeVisitor)
			throws WebObjectsException {
		delegate.applyVisitor(visitor, routeVisitor);
	}

	@Override
	public boolean canHighlight() {
		return delegate.canHighlight();
	}

	@Override
	public WebDisplayUnits getChildUnits() throws WebObjectsException {
		return delegate.getChildUnits();
	}

	@Override
	public String getDisplayName() {
		return delegate.getDisplayName();
	}

	@Override
	public int getDisplayUnitType() {
		return delegate.getDisplayUnitType();
	}

	@Override
	public String getDisplayXML() throws WebObjectsException {
		return delegate.getDisplayXML();
	}

	@Override
	public String getID() {
		return delegate.getID();
	}

	@Override
	public boolean hasDetails() {
		return delegate.hasDetails();
	}

	@Override
	public void highlightUnit() {
		delegate.highlightUnit();
	}

	@Override
	public void highlightUnit(boolean clearable) throws WebObjectsException {
		delegate.highlightUnit(clearable);
	}

	@Override
	public boolean isHighlighted() {
		return delegate.isHighlighted();
	}

	@Override
	public boolean isObjectInfo() {
		return delegate.isObjectInfo();
	}

	@Override
	public boolean isSelected() {
		return delegate.isSelected();
	}

	@Override
	public void setDisplayName(String name) {
		delegate.setDisplayName(name);
	}

	@Override
	public void setSelected(boolean selected) {
		delegate.setSelected(selected);
	}

	@Override
	public Object _getObKey() {
		return delegate._getObKey();
	}

	void setAttribute(WebAttributeImpl attr){
		delegate.setAttribute(attr);
	}

	@Override
	public boolean equals(Object o) {
		// Equality and hash code both come from the delegate, so the two stay consistent with each
		// other.
		return delegate.equals(o);
	}

	@Override
	public int hashCode() {
		return delegate.hashCode();
	}

	@Override
	public String toString() {
		return delegate.toString();
	}

	@Override
	public Object clone(){
		WebBrowseHierarchyItemImpl clone = new WebBrowseHierarchyItemImpl();
		clone.delegate = this.delegate;
		// A new map with the same entries; the element objects themselves are shared with the
		// original.
		clone.selectedWebElements = new ObservableHashMap<String,WebElement>(this.selectedWebElements);
		clone.browsePathObservable = this.browsePathObservable;
		return clone;
	}
	
	/**
	 * Typed shortcut for clone.
	 */
	public WebBrowseHierarchyItemImpl copy(){
		return (WebBrowseHierarchyItemImpl)clone();
	}
	
	@Override
	public WebDisplayUnits getDiplayUnitFilters() {
		return delegate.getDiplayUnitFilters();
	}
	
	/**
	 * Inner class, so its overrides can read the enclosing item's current browsePathObservable.
	 */
	private class ObservableHashMap<K,V> extends HashMap<K, V>{
		private static final long serialVersionUID = 1L;
		ObservableHashMap(){
			super();
		}
		ObservableHashMap(Map<K,V> map){
			super(map);
		}
		@Override
		public V remove(Object obj){
			// Notifies only when a non-null value was removed; removing an absent key is silent.
			Object previousValue = super.remove(obj);
			if (previousValue != null && browsePathObservable != null)
				browsePathObservable.notifyObservers();
			return (V)previousValue;
		}
		@Override
		public V put(K key, V value) {
			Object previousValue = super.put(key, value);
			// Notifies unless the new value equals the previous one; for example, putting an equal
			// element again under its key is silent, while a first put (previous value null)
			// notifies.
			if (!equals(previousValue,value) && browsePathObservable != null)
				browsePathObservable.notifyObservers();
			return (V)previousValue;
		}
		@Override
		public void clear(){
			// Clearing an empty map is silent; otherwise a single notification follows the clear.
			if (!isEmpty()){
				super.clear();
				if (browsePathObservable != null)
					browsePathObservable.notifyObservers();
			}
		}
		private boolean equals(Object o1, Object o2){
			// Null-safe comparison, so a put after a null previous value notifies unless the new
			// value is also null.
			if (o1 == null)
				return o2 == null;
			else
				return o1.equals(o2);
		}
	}
}
