/*
 * Builds a two-list cart of datasets for a document control: the datasets the control already
 * targets, and the other datasets it could target. Both lists are read from the definition of the
 * target bean's document instance and turned into cart elements keyed by dataset ID. render fills
 * the selected list first, with the same ID map passed to both passes, so a dataset that is
 * already selected is left out of the available list. Checked errors from reading the definition
 * are rethrown unchecked.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.web.app.gui.Cart;
import com.ralrerix.web.app.gui.CartElement;
import com.ralrerix.web.app.gui.CartElements;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.objects.rw.RWDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatasetSelectorCartRenderer extends SelectorTargetsCartRenderer {
    DatasetSelectorCartRenderer(AbstractAppTransform abstractAppTransform) {
        super(abstractAppTransform);
    }

    /**
     * Adds the list captions from localized descriptors and fixes the selected list's width to 170
     * pixels.
     */
    protected void initializeCart(Cart cart) {
        super.initializeCart(cart);
        cart.setProperty("availableLabel", this.parent.getDescriptor(1408));
        cart.setProperty("selectedLabel", this.parent.getDescriptor(1409));
        cart.setProperty("selectedStyle", "width:170px");
    }

    /**
     * The order matters: the selected datasets are collected before the available ones. If the
     * control targets dataset X and X is also available, X is recorded in elementMap first and so
     * appears only in the selected list.
     */
    public void render(Object control, MarkupOutput out, String cssPrefix) {
        Cart cart = GuiElementFactory.getInstance().newCart(this.parent.getAppContext());
        initializeCart(cart);
        cart.setProperty("cssPrefix", cssPrefix);
        Map elementMap = new HashMap();
        CartElements selectedCartElements = getSelectedDSItemsForCart((RWControl) control, elementMap);
        cart.renderCart(out, getAvailableDSItemsForCart(elementMap), selectedCartElements);
    }

    public void render(Object control, MarkupOutput out) {
        // An empty prefix is passed when the caller gives no CSS prefix.
        render(control, out, "");
    }

    // elementMap tracks IDs already added, so each dataset appears only once across both lists
    protected CartElements toElements(Enumeration objectsEnum, Map elementMap) {
        CartElements elements = new CartElements();
        // A null enumeration yields an empty element list, not null.
        if (objectsEnum != null) {
            while (objectsEnum.hasMoreElements()) {
                WebObjectInfo objInfo = (WebObjectInfo) objectsEnum.nextElement();
                SimpleDatasetCartElement element = new SimpleDatasetCartElement(objInfo);
                // Only the first object with a given ID is kept; later objects with the same ID
                // are dropped, even within a single enumeration.
                if (!elementMap.containsKey(objInfo.getID())) {
                    elements.add(element);
                    elementMap.put(objInfo.getID(), null);
                }
            }
        }
        return elements;
    }

    /**
     * Collects the source objects of datasets flagged as available targets, keeping the
     * definition's order, then drops any IDs already added to elementMap.
     */
    private CartElements getAvailableDSItemsForCart(Map elementMap) {
        try {
            List datasetObjs = new ArrayList();
            RWDefinition def = ((RWBean) this.parent._bean.getTargetBean()).getRWInstance().getDefinition();
            for (int i = 0; i < def.getDataSets().size(); i++) {
                if (def.getDataSets().get(i).isAvaliableUCTarget()) {
                    datasetObjs.add(def.getDataSets().get(i).getSourceObject());
                }
            }
            return toElements(Collections.enumeration(datasetObjs), elementMap);
        } catch (MSTRCheckedException e) {
            // Wraps the checked exception so callers such as render need not declare it.
            throw new MSTRUncheckedException(e);
        }
    }

    /**
     * Keeps each dataset whose source object ID appears in the control's dataset target IDs, in
     * definition order. A null control gives an empty selected list.
     */
    private CartElements getSelectedDSItemsForCart(RWControl rwControl, Map elementMap) {
        try {
            List datasetObjs = new ArrayList();
            RWDefinition def = ((RWBean) this.parent._bean.getTargetBean()).getRWInstance().getDefinition();
            if (rwControl != null) {
                List dsIds = rwControl.getDatasetTargets();
                for (int i = 0; i < def.getDataSets().size(); i++) {
                    WebObjectInfo objInfo = def.getDataSets().get(i).getSourceObject();
                    if (dsIds.contains(objInfo.getID())) {
                        datasetObjs.add(objInfo);
                    }
                }
            }
            return toElements(Collections.enumeration(datasetObjs), elementMap);
        } catch (MSTRCheckedException e) {
            throw new MSTRUncheckedException(e);
        }
    }

    /**
     * Exposes a dataset's ID as the cart value and its display name as the label. The selection
     * flag starts false and changes only through setSelected.
     */
    private static class SimpleDatasetCartElement implements CartElement {
        private WebObjectInfo objInfo = null;
        private boolean selected = false;

        SimpleDatasetCartElement(WebObjectInfo objInfo) {
            this.objInfo = objInfo;
        }

        public String getValue() {
            return this.objInfo.getID();
        }

        public String getDisplayName() {
            return this.objInfo.getDisplayName();
        }

        public boolean isSelected() {
            return this.selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        /**
         * Matches any CartElement with the same non-null value, so display names are not compared.
         * If either value is null, only the same instance counts as equal.
         */
        public boolean equals(Object o) {
            if (!(o instanceof CartElement)) {
                return false;
            }
            CartElement ele = (CartElement) o;
            if (this == ele) {
                return true;
            }
            if (ele.getValue() == null || getValue() == null) {
                return false;
            }
            return getValue().equals(ele.getValue());
        }

        public int hashCode() {
            return getValue().hashCode() ^ getDisplayName().hashCode();
        }
    }
}
