/*
 * Renders a two-list cart for editing a selector control's targets. The selected list comes from
 * the control's own unit targets, its data import column targets (element selectors only) and its
 * placeholder targets. The available list comes from document units found by type, the
 * document-wide data import column map and the placeholders of grids other than the active one.
 * Both lists pass through one shared filter map, and selected is built first, so selected keys,
 * the active grid key and duplicates are left out of available. The two lookup maps are built once
 * per instance and cached. setActiveViewKey and the setters must be called before render.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.gui.Cart;
import com.ralrerix.web.app.gui.CartElement;
import com.ralrerix.web.app.gui.CartElements;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebNodePlaceHolder;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebTransactableUnit;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.objects.rw.RWControlDef;
import com.ralrerix.web.objects.rw.RWDICVisitor;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWElementSelector;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWTextDef;
import com.ralrerix.web.objects.rw.RWTransactionSelector;
import com.ralrerix.web.objects.rw.RWUnitDef;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class SelectorTargetsCartRenderer {
	/**
	 * Supplies the dhtml flag, descriptors and app context. Its bean's root also yields the RWBean
	 * whose definition is searched for units.
	 */
	protected AbstractAppTransform parent;
	/**
	 * Optional add and remove argument lists. initializeCart passes each to the cart only when it
	 * is non-null.
	 */
	private String[] addJS = null;
	private String[] removeJS = null;
    /**
     * The key of the active grid. It is never listed in the cart, and its placeholders are left
     * out of phMap.
     */
    private String activeGridKey;
    private String selectedID = "SelectedTargets"; //$NON-NLS-1$
    private String availableID = "AvailableTargets"; //$NON-NLS-1$
    /**
     * Lazy cache from data import column selector key to a qualified display name, filled by
     * populateDDICMap.
     */
    private Map<String, String> ddicMap;

    /**
     * Lazy cache from "gridKey_placeholderIndex" to "gridName:placeholderName", filled by
     * populatePhMap for grids other than the active one.
     */
    private Map<String, String> phMap;

    private static final String CLASS_NAME = 
		"com.ralrerix.web.app.transforms.RWControlEditorCartRenderer"; //$NON-NLS-1$    


	SelectorTargetsCartRenderer(AbstractAppTransform parent) {
		this.parent = parent;		
	}	
	
	void setAddJS(String[] addJS) {
		this.addJS = addJS;
	}
	
    void setAvailableID(String availableID) {
        this.availableID = availableID;
    }

    void setSelectedID(String selectedID) {
        this.selectedID = selectedID;
    }
	
	void setRemoveJS(String[] removeJS) {
		this.removeJS = removeJS;
	}

	void setActiveViewKey(String activeViewKey) {
	    this.activeGridKey = activeViewKey;  
	}	
	
	String getActiveViewKey() {
	    return activeGridKey;
	}
	
	/**
	 * @param object the control to render
	 * @param output
	 */
	void render(Object object, MarkupOutput output) {
		// The object must be an RWControl, or the cast throws ClassCastException.
		renderCart(output, (RWControl) object);				
	}

	/**
	 * Turns off searching, match case, add-all, remove-all and reordering, and turns on
	 * multi-select. The argument names come from availableID and selectedID, so set them before
	 * rendering.
	 */
	protected void initializeCart(Cart cart) {
		cart.initializeCart();
		cart.setProperty("outputMode", parent.isDhtml() ? Boolean.TRUE : Boolean.FALSE);
		cart.setProperty("searchAvailable", Boolean.FALSE);
		cart.setProperty("matchCaseAvailable", Boolean.FALSE);
		cart.setProperty("addAllAvailable", Boolean.FALSE);
		cart.setProperty("removeAllAvailable", Boolean.FALSE);
		cart.setProperty("availableLabel", parent.getDescriptor(4747));
		cart.setProperty("selectedLabel", parent.getDescriptor(4748));
		cart.setProperty("upAndDownAvailable", Boolean.FALSE);
		cart.setProperty("availableSize", 9);
		cart.setProperty("selectedSize", 9);
		cart.setProperty("selectedStyle", "width:180px"); //$NON-NLS-1$
		cart.setProperty("multiSelect", Boolean.TRUE);
		cart.setProperty("availableArgumentName", availableID); 
		cart.setProperty("selectedArgumentName", selectedID);
		cart.setProperty("disableIDFromSelectedBox", Boolean.TRUE);
		if (addJS != null) {
			cart.setProperty("addArgumentList", addJS);
		}
		if (removeJS != null) {
			cart.setProperty("removeArgumentList", removeJS);
		}
	}

    /**
     * The order is required: selected elements are built first and record their keys in
     * elementsToFilter, which then removes those keys from the available list.
     */
    private void renderCart(MarkupOutput output, RWControl control) {
        Cart cart = GuiElementFactory.getInstance().newCart(parent.getAppContext());
        initializeCart(cart);
        // The elementsToFilter set is used to filter out duplicate elements
        // that are not allowed in the Cart.
        Map elementsToFilter = new HashMap();
        // Seeding the filter with the active grid key keeps the grid being edited out of both
        // lists.
        if (StringUtils.isNotEmpty(activeGridKey)) {
            elementsToFilter.put(activeGridKey, null);
        }
        CartElements selected = getSelectedElementsForCart(control, elementsToFilter);
        CartElements available = getAvailableItemsForCart(control, elementsToFilter);
        cart.renderCart(output, available, selected);
    }

    /**
     * Since the Cart does not allow duplicate elements to be passed in, this routine returns only the 
     * selected elements.
     * 
     * @param control
     * @param elementsToFilter A set of elements that are not to be returned in the CartElements collection.
     * @return the selected cart elements
     */
    protected CartElements 
            getSelectedElementsForCart( RWControl control, Map/*<String, Object>*/ elementsToFilter ) {
        // A null control gives null targets, which toElementsFromTargets turns into an empty
        // collection.
        Enumeration targets = getControlTargets(control);
        return toElementsFromTargets(targets, elementsToFilter);
    }
    
    protected CartElements 
    getAvailableItemsForCart( RWControl control, Map/*<String, Object>*/ elementsToFilter ) {
        Enumeration availableItems = getDocumentTargetsAll(control );
        return toElementsFromTargets(availableItems, elementsToFilter );
    }

	@Deprecated
	protected Enumeration getDocumentTargets(RWControl control) {
		try {
			List allTargets = new ArrayList();
			RWBean bean = (RWBean) this.parent._bean.getRoot().getChildByType(1024);
			RWInstance instance = bean.getRWInstance();
			RWDefinition rwDef = instance.getDefinition();
			RWUnitDef[] targets = rwDef
					.findUnitsByType(52);
			allTargets.addAll(Arrays.asList(targets));
			RWUnitDef[] consolidationTargets = rwDef
					.findUnitsByType(8);
			allTargets.addAll(Arrays.asList(consolidationTargets));
			RWUnitDef[] targetDefs = rwDef
					.findUnitsByType(111);
			List filteredPromptTargets = new ArrayList();
			for (int i = 0; i < targetDefs.length; i++) {
				RWControlDef controlDef = (RWControlDef) targetDefs[i];

				// Controls of type 3 are not offered as targets
				if (controlDef.getControl().getType() == 3)
					continue;

				filteredPromptTargets.add(controlDef);
			}
			allTargets.addAll(filteredPromptTargets);
			return Collections.enumeration(allTargets);
		} catch (MSTRCheckedException e) {
			throw new MSTRUncheckedException(e);
		}
	}

	/**
	 * The static units come first, in definition order. The data import columns and placeholders
	 * follow in HashMap iteration order, which is unspecified. Keys can repeat across these
	 * sources, and toElementsFromTargets keeps only the first occurrence.
	 */
	private Enumeration<Target> getDocumentTargetsAll(RWControl control) {
		List<Target> targets = new ArrayList<Target>();
		
		// Get the static targets.
		Enumeration unitTargets = getDocumentTargets(control);
		while (unitTargets.hasMoreElements()) {
		    RWUnitDef unitDef = (RWUnitDef)unitTargets.nextElement();
		    Target target = Target.newTarget(unitDef);
		    targets.add(target);
		}
		
		// Get the data import column targets.
		Map ddicMap = getDDICMap();
		for (Iterator ddicIter = ddicMap.keySet().iterator(); ddicIter.hasNext(); ) {
		    String key = (String)ddicIter.next();
		    Target target = new Target(key, (String)ddicMap.get(key));
		    targets.add(target);
		}
		
		// Get the place holders from the other grids.
		Map phMap = getPlaceHolderMap();
		for (Iterator phIter = phMap.keySet().iterator(); phIter.hasNext(); ) {
		    String key = (String)phIter.next();
		    Target target = new Target(key, (String)phMap.get(key));
		    targets.add(target);
		}
		
		return Collections.enumeration(targets);
	}

    /**
     * Collects the selected targets in three groups: the control's unit targets, the data import
     * column targets for controls of type 1, and the placeholder targets. It returns null for a
     * null control.
     */
    private Enumeration getControlTargets(RWControl control) {
        if (control == null) {
            return null;
        }

		// Get the static targets.
        Enumeration targets = control.getTargets();
        List/*<Target>*/ listTargets = new ArrayList();
		while (targets.hasMoreElements()) {
		    RWUnitDef unitDef = (RWUnitDef)targets.nextElement();
		    listTargets.add(Target.newTarget(unitDef));
		}
		
        // Get the data import column targets of an element selector (type 1).
        if (control.getType() == 1) {
            final RWElementSelector sel = (RWElementSelector) control;
            int ddiCnt = sel.getDDICTargetCount();
            for (int i = 0; i < ddiCnt; i++) {
                RWTransactionSelector dicSelector = sel.getDDICTarget(i);
                String dicKey = dicSelector.getKey();
                // A key that is missing from the document-wide map gives a target with a null
                // name.
                String dicName = (String) getDDICMap().get(dicKey);
                Target target = new Target(dicKey, dicName);
                listTargets.add(target);
            }
        }
        
		// The place holder targets are returned in a map of Place Holder Keys 
		// String --> Integer index of the placeholder unit. 
        Map clusteredPHMap = control.getPlaceHolderTargets();
        for (Iterator phGridIter = clusteredPHMap.keySet().iterator(); phGridIter.hasNext(); ) {
            String gridKey = (String)phGridIter.next();
            Set targetGridPHKeys = (Set)clusteredPHMap.get(gridKey);
            if (!targetGridPHKeys.isEmpty()) {
                for (Iterator phKeyIter = targetGridPHKeys.iterator(); phKeyIter.hasNext(); ) {
                    Integer phKey = (Integer) phKeyIter.next();
                    // Builds the same "gridKey_index" key that populatePhMap uses, for example
                    // grid "K1" with index 2 gives "K1_2". Placeholders of the active grid are not
                    // in phMap, so their names come back null.
                    String clusteredKey = gridKey + "_" + phKey.intValue();
                    String clusteredName = (String) getPlaceHolderMap().get(clusteredKey);
                    Target target = new Target(clusteredKey, clusteredName);
                    listTargets.add(target);
                }
            }
        }
        
        return Collections.enumeration(listTargets);
    }
	
	@Deprecated
	protected CartElements toElements(Enumeration targets, Map elementsToFilter) {
		CartElements elems = new CartElements();
		if (targets != null) {
			while (targets.hasMoreElements()) {
				RWUnitDef unitDef = (RWUnitDef) targets.nextElement();
				SimpleCartElement unit = new SimpleCartElement(unitDef);
                if (!elementsToFilter.containsKey(unitDef.getKey())) {
                    elems.add(unit);
                    elementsToFilter.put(unitDef.getKey(), null);
                }
			}
		}
		return elems;
	}
	
    /**
     * Keeps the first element for each key and drops later ones. It adds each kept key to
     * elementsToFilter, so the map, shared between the selected and available passes, removes
     * duplicates across both lists. For example, if "A" is selected, "A" is skipped when it
     * appears among available items.
     */
    private CartElements toElementsFromTargets(Enumeration/*<Target>*/ targets, Map elementsToFilter) {
        CartElements elems = new CartElements();
        if (targets != null) {
            while (targets.hasMoreElements()) {
                Target target = (Target) targets.nextElement();
                TargetCartElement cartElem = new TargetCartElement(target);
                if (!elementsToFilter.containsKey(target.getKey())) {
                    elems.add(cartElem);
                    elementsToFilter.put(target.getKey(), null);
                }
            }
        }
        return elems;
    }
	
	/**
	 * A wrapper for the Place Holder map.
	 */
	private Map<String, String> getPlaceHolderMap() {
	    // Built on first use and reused afterwards. It depends on activeGridKey, so a later change
	    // of that key does not rebuild it.
	    if (phMap == null) {
	        populatePhMap();
	    }
	    return phMap;
	}

	private void populatePhMap() {
	    // Assigned before the lookup, so if an exception is thrown the map stays set, possibly
	    // partly filled, and is not rebuilt on later calls.
	    phMap = new HashMap<String, String>();
	    try {
	        RWBean rwBean = (RWBean)parent._bean.getRoot().getChildByType(1024);
	        RWInstance rwInstance = rwBean.getRWInstance();
	        RWDefinition def = rwInstance.getDefinition();

	        RWUnitDef[] gridArray = def.findUnitsByType(52);	        
	        for (int i = 0; i < gridArray.length; i++) {
	            RWUnitDef unitDef = gridArray[i];
	            // With a null activeGridKey no grid is skipped, because equals(null) returns
	            // false.
	            if (!unitDef.getKey().equals(activeGridKey)) {
	                RWGridGraphDef gridDef = (RWGridGraphDef)unitDef;
	                List placeHolders = gridDef.getViewFilter().getExpression().getPlaceHolders();
	                if (!placeHolders.isEmpty()) {
	                    for (Iterator phIter = placeHolders.iterator(); phIter.hasNext(); ) {
	                        WebNodePlaceHolder ph = (WebNodePlaceHolder)phIter.next();
	                        // For example, grid key "K1", name "Sales" and placeholder 2 named
	                        // "Region" give the entry "K1_2" mapped to "Sales:Region".
	                        phMap.put(gridDef.getKey() + "_" + ph.getIndex(), gridDef.getName() + ":" + ph.getName());
	                    }
	                }
	            }
	        }	        
	    } catch (MSTRCheckedException e) {
	        throw new MSTRUncheckedException(e);
	    }
	}
	
    /**
     * A wrapper for the DDIC map.
     */
    private Map<String, String> getDDICMap()  {
        // Built once on first use. Later calls return the cached map.
        if (ddicMap == null) {
            populateDDICMap();
        }
        return ddicMap;
    }
    
    /**
     * A visitor that builds the Data Import Column map for the RWGridGraphDef and builds
     * a fully qualified name for each column. 
     */
    private static class GridDDICVisitor implements RWDICVisitor {
        /**
         * The caller's map, filled by reference. The visitor keeps no copy of its own.
         */
        private Map<String, String> ddics;
        
        /**
         * @param outputMap
         */
        public GridDDICVisitor(Map<String, String> outputMap) {
            this.ddics = outputMap;
        }
        
        /* (non-Javadoc)
         * @see com.ralrerix.web.objects.rw.RWDICVisitor#onDIC(com.ralrerix.web.objects.rw.RWGridGraphDef, com.ralrerix.web.objects.WebTemplateMetric, com.ralrerix.web.objects.rw.RWTransactionSelector)
         */
        public void onDIC(RWGridGraphDef gridDef, WebTemplateMetric metric, RWTransactionSelector selector) {
            // Only selectors that have both a dataset and a source are recorded. The value is
            // "gridName:metricAlias".
            if (selector.getDataSet() != null && selector.getSource() != null) {
                ddics.put(selector.getKey(), gridDef.getName() + ":" + metric.getAlias());
            }
        }
    
        /* (non-Javadoc)
         * @see com.ralrerix.web.objects.rw.RWDICVisitor#onDIC(com.ralrerix.web.objects.rw.RWGridGraphDef, com.ralrerix.web.objects.WebTemplateUnit, com.ralrerix.web.objects.WebTemplateAttribute, com.ralrerix.web.objects.WebAttributeForm, com.ralrerix.web.objects.rw.RWTransactionSelector)
         */
        public void onDIC(RWGridGraphDef gridDef, WebTemplateUnit tUnit, WebTemplateAttribute tAttr, WebAttributeForm tForm, RWTransactionSelector selector) {
            if (selector.getDataSet() != null && selector.getSource() != null) {
                // Attribute form columns are named "gridName:unitAlias@formDisplayName", under the
                // same dataset and source condition.
                ddics.put(selector.getKey(), gridDef.getName() + ":" + tUnit.getAlias() + "@" + tForm.getDisplayName());
            }
        }
    }
    
    /**
     * Adds all the data import column keys found on the grids and text fields.
     */
    private void populateDDICMap() {
        // Grids are visited first and the type 106 text units second. A text unit with the same
        // selector key replaces the grid entry.
        this.ddicMap = new HashMap<String, String>();
        try {
            RWBean rwBean = (RWBean)parent._bean.getRoot().getChildByType(1024);
            RWInstance rwInstance = rwBean.getRWInstance();
            RWDefinition def = rwInstance.getDefinition();
            // Find all the grids on the report.
            RWUnitDef[] gridArray = def.findUnitsByType(52);
            // Get all the fully qualified names for each of the grid DIC fields.
            GridDDICVisitor gridVisitor = new GridDDICVisitor(ddicMap);
            for (int i = 0; i < gridArray.length; i++) {
                RWUnitDef unitDef = gridArray[i];
                // This call iterates through all the fields on the grid and will trigger a callback 
                // to the onDIC method in the GridDDICVisitor.
                ((RWGridGraphDef) unitDef).iterateDIC(gridVisitor);
            }

            RWUnitDef[] textArray = def.findUnitsByType(106);
            for (int i = 0; i < textArray.length; i++) {
                RWTextDef unitDef = (RWTextDef)textArray[i];
                getTextDDIC(unitDef, this.ddicMap);
            }
        } catch (MSTRCheckedException e) {
            throw new MSTRUncheckedException(e);
        }
    }

    /**
     * Skips a text unit that has no transactable unit or whose column index is -1. Otherwise it
     * stores the input selector's key mapped to the text unit's name, when both a dataset and a
     * source are present.
     */
    private void getTextDDIC(RWTextDef textDef, Map<String, String> outputMap)  {
        WebTransactableUnit tUnit = textDef.getTransactableUnit();
        if (tUnit == null || tUnit.getColumnIndex() == -1) {
            return;
        }
        RWTransactionSelector inputControl = null;

        inputControl = (RWTransactionSelector) tUnit.getInputControl();
        if (inputControl != null && inputControl.getDataSet() != null && inputControl.getSource() != null) {
            outputMap.put(inputControl.getKey(), textDef.getName());
        }
    }
    
    /**
     * Cart element over a raw RWUnitDef. Its value is the unit key and its display name is the
     * unit name.
     */
    private static class SimpleCartElement implements CartElement {
    	private RWUnitDef unit;
    	private boolean selected;
    	
    	SimpleCartElement(RWUnitDef unit) {
			this.unit = unit;
		}
    	public String getValue() {
			return unit.getKey();
		}
		public String getDisplayName() {
			return unit.getName();
		}
		public boolean isSelected() {
			return selected;
		}
		public void setSelected(boolean selected) {
			this.selected = selected;
		}
		
        /**
         * Accepts any CartElement, so it can match a TargetCartElement. Two distinct objects are
         * equal only when both values and both display names are non-null and match.
         */
        public boolean equals(Object obj) {
            boolean result = false;
            if (obj instanceof CartElement) {
                CartElement thatObj = (CartElement) obj;
                if (this == thatObj) {
                    result = true;
                } else if (thatObj.getValue() != null && this.getValue() != null
                        && thatObj.getDisplayName() != null && this.getDisplayName() != null) {
                    result = this.getValue().equals(thatObj.getValue())
                            && this.getDisplayName().equals(thatObj.getDisplayName());
                }
            }
            return result;
        }
    
        public int hashCode() {
            // Combines the value and name hashes with XOR, so elements that are equal under equals
            // hash alike.
            int code = this.getValue().hashCode() ^ this.getDisplayName().hashCode();
            return code;
        }
    }
    
    /**
     * Cart element over a Target. It uses the same key-and-name equality and hashing as
     * SimpleCartElement.
     */
    private static class TargetCartElement implements CartElement {
        private Target target;
        private boolean selected;
        
        TargetCartElement(Target target) {
            this.target = target;
        }
        public String getValue() {
            return target.getKey();
        }
        public String getDisplayName() {
            return target.getName();
        }
        public boolean isSelected() {
            return selected;
        }
        public void setSelected(boolean selected) {
            this.selected = selected;
        }
        
        public boolean equals(Object obj) {
            boolean result = false;
            if (obj instanceof CartElement) {
                CartElement thatObj = (CartElement) obj;
                if (this == thatObj) {
                    result = true;
                } else if (thatObj.getValue() != null && this.getValue() != null
                        && thatObj.getDisplayName() != null && this.getDisplayName() != null) {
                    result = this.getValue().equals(thatObj.getValue())
                            && this.getDisplayName().equals(thatObj.getDisplayName());
                }
            }
            return result;
        }
    
        public int hashCode() {
            int code = this.getValue().hashCode() ^ this.getDisplayName().hashCode();
            return code;
        }
    }

    /**
     * A key and name pair from any target source. The name is null when a data import column or
     * placeholder key has no entry in its lookup map.
     */
    private static class Target {
        private String key;
        private String name;
        
        public static Target newTarget(RWUnitDef unitDef) {
            return new Target(unitDef.getKey(), unitDef.getName());
        }
        
        public Target(String key, String name) {
            this.key = key;
            this.name = name;
        }
        
        public String getKey() {
            return this.key;
        }
        
        public String getName() {
            return this.name;
        }
    }
}
