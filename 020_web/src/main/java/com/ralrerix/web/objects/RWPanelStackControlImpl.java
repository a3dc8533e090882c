/*
 * A selector control (type 3) that targets one panel stack. validateAdd clears earlier targets
 * when a panel stack is added. setCurrentElement then uses target 0. It turns the element key into
 * a panel key and reads that panel's name. It replaces the current elements with that single
 * element, switches the stack's current panel and emits one set-current-elements delta.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.web.objects.rw.RWPanelStackControl;
import com.ralrerix.web.objects.rw.RWPanelStackDef;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel Stack Control
 */
class RWPanelStackControlImpl extends RWSelectorControlImpl implements RWPanelStackControl {

    RWPanelStackControlImpl(String key, RWUnitDefImpl parentDef) {
        super(3, key, parentDef);
    }

    /**
     * Existing targets are cleared before a panel stack is accepted, so getTarget(0) in
     * setCurrentElement refers to that stack. Any other unit type is rejected with
     * IllegalArgumentException.
     */
    void validateAdd(RWUnitDefImpl parentDef) throws WebObjectsException {
        if (parentDef instanceof RWPanelStackDef)
            removeAllTargets();
        else
            throw new IllegalArgumentException("This control can accept only panel stacks as targets");
    }

    public void setCurrentElement(String elementKey) {
        try {
            // The panel key is the element key without its first and last characters, so a
            // five-character key yields its middle three. A key shorter than two characters makes
            // substring throw.
            String panelKey = elementKey.substring(1, elementKey.length() - 1);
            RWPanelStackDefImpl panelStack = (RWPanelStackDefImpl) getTarget(0);
            String panelName = panelStack.findUnit(panelKey).getFormat().getValue("FormattingAppearance", "Name");
            RWGroupByElementImpl currentElement = new RWGroupByElementImpl(elementKey, panelName, 15, false);

            RWGroupByElementsImpl elements = getCurrentElementsImpl();
            elements.clear();
            elements.add(currentElement);

            List elementsList = new ArrayList();
            elementsList.add(elementKey);
            // setCurPanelImpl changes the stack without a delta of its own. The change reaches the
            // delta stream only through generateSetCurrentElementsDelta below.
            panelStack.setCurPanelImpl(panelKey);
            generateSetCurrentElementsDelta(elementsList);
        } catch (WebObjectsException e) {
            throw new MSTRUncheckedException(e);
        }
    }

    public boolean isMultiSelect() {
        return false;
    }

    // Determines if control can be set up to support multiple selections
    public boolean canMultiSelect() {
        return false;
    }

}
