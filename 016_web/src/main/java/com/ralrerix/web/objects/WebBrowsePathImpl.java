package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * The browse path kept by an element source. Its state is flat: the dimension ID, then the
 * number of attributes, then for each attribute its ID, its number of elements and each element's
 * ID and display name. In the XML state of a bean the flat state is the text of the element.
 * A state that is itself a browse path XML ("&lt;es&gt;...") is kept as it is, and given back by
 * {@link #getBrowsePathXML()} until the path is changed.
 */
class WebBrowsePathImpl implements WebBrowsePath {

    private static final String CLASSNAME = "com.ralrerix.web.objects.WebBrowsePathImpl";

    private final WebObjectsFactory factory;

    private WebDimension dimension;

    private final List items = new ArrayList();

    private final WebBrowsePathObservable observable = new WebBrowsePathObservable();

    /** The browse path XML the path was restored from, when it was restored from one. */
    private String restoredXML = "";

    WebBrowsePathImpl(WebObjectsFactory factory) {
        this.factory = factory;
    }

    WebBrowsePathObservable getObservable() {
        return observable;
    }

    public WebDimension getDimension() {
        return dimension;
    }

    public void setDimension(WebDimension dimension) {
        this.dimension = dimension;
        clear();
    }

    public List getBrowseHierarchyItems() {
        return items;
    }

    /**
     * The attribute is taken from the dimension; an attribute the dimension doesn't list (or a path
     * without a dimension) gets an item of its own that knows only the attribute's ID.
     */
    public WebBrowseHierarchyItem add(String attributeID) {
        WebDimensionAttributeImpl dimensionAttribute = null;
        if (dimension != null) {
            dimensionAttribute = (WebDimensionAttributeImpl) dimension.itemByID(attributeID);
        }
        if (dimensionAttribute == null) {
            dimensionAttribute = new WebDimensionAttributeImpl(factory);
            dimensionAttribute.setAttribute(new WebAttributeImpl(factory, attributeID));
        }
        restoredXML = "";
        WebBrowseHierarchyItemImpl item = new WebBrowseHierarchyItemImpl(dimensionAttribute);
        item.setBrowsePathObservable(observable);
        items.add(item);
        observable.notifyObservers();
        return item;
    }

    public void addElement(String elementID, String elementName, String attributeID) {
        WebBrowseHierarchyItem item = find(attributeID);
        if (item == null) {
            item = add(attributeID);
        }
        item.add(elementID, elementName);
    }

    private WebBrowseHierarchyItem find(String attributeID) {
        for (Iterator it = items.iterator(); it.hasNext();) {
            WebBrowseHierarchyItem item = (WebBrowseHierarchyItem) it.next();
            if (StringUtils.isEqual(attributeID, item.getID())) {
                return item;
            }
        }
        return null;
    }

    public void clear() {
        restoredXML = "";
        if (!items.isEmpty()) {
            items.clear();
            observable.notifyObservers();
        }
    }

    public String getBrowsePathXML() {
        WebXMLBuilder builder = new WebXMLBuilder();
        boolean any = false;
        builder.addChild("es");
        for (Iterator it = items.iterator(); it.hasNext();) {
            WebBrowseHierarchyItem item = (WebBrowseHierarchyItem) it.next();
            for (Iterator elements = item.getSelectedWebElements().keySet().iterator(); elements.hasNext();) {
                builder.addChild("e");
                builder.addAttribute("ei", (String) elements.next());
                builder.closeElement();
                any = true;
            }
        }
        builder.closeElement();
        return any ? builder.getBuffer().toString() : restoredXML;
    }

    public void addToFilter(WebExpression expression) {
        for (Iterator it = items.iterator(); it.hasNext();) {
            WebBrowseHierarchyItem item = (WebBrowseHierarchyItem) it.next();
            if (item.getSelectedWebElements().isEmpty()) {
                continue;
            }
            WebAttribute attribute = item.getAttribute();
            WebOperatorNode qualification = expression.createOperatorNode(5, 22);
            expression.createShortcutNode(attribute, qualification);
            WebElements elements = expression.createElementsObjectNode(attribute, qualification).getElements();
            for (Iterator selected = item.getSelectedWebElements().values().iterator(); selected.hasNext();) {
                WebElement element = (WebElement) selected.next();
                WebElement added = elements.add(element.getElementID());
                if (StringUtils.isNotEmpty(element.getDisplayName())) {
                    added.setDisplayName(element.getDisplayName());
                }
            }
        }
    }

    public String saveState() {
        if (items.isEmpty() && StringUtils.isNotEmpty(restoredXML)) {
            return restoredXML;
        }
        FlatStateSerializer serializer = new FlatStateSerializer();
        serializer.addStr(dimension == null ? null : dimension.getID());
        serializer.addInt(items.size());
        for (Iterator it = items.iterator(); it.hasNext();) {
            WebBrowseHierarchyItem item = (WebBrowseHierarchyItem) it.next();
            serializer.addStr(item.getID());
            serializer.addInt(item.getSelectedWebElements().size());
            for (Iterator selected = item.getSelectedWebElements().values().iterator(); selected.hasNext();) {
                WebElement element = (WebElement) selected.next();
                serializer.addStr(element.getElementID());
                serializer.addStr(element.getDisplayName());
            }
        }
        return serializer.getState();
    }

    public String saveState(int stateLevel) {
        return saveState();
    }

    public void saveState(StringBuffer state, int stateLevel) {
        state.append(saveState());
    }

    public void saveState(StringBuffer state, int stateLevel, int flags) {
        state.append(saveState());
    }

    /**
     * The dimension named in the state is loaded from the server; the path is left empty and false
     * returned when the state can't be read. A browse path XML keeps the dimension.
     */
    public boolean restoreState(String state) {
        if (state != null && state.startsWith("<")) {
            clear();
            restoredXML = state;
            return true;
        }
        dimension = null;
        clear();
        if (StringUtils.isEmpty(state)) {
            return true;
        }
        try {
            FlatStateTokenizer tokenizer = new FlatStateTokenizer(state);
            String dimensionID = tokenizer.nextStr();
            if (StringUtils.isNotEmpty(dimensionID)) {
                dimension = (WebDimension) factory.getObjectSource().getObject(dimensionID, 14);
            }
            int itemCount = tokenizer.nextInt();
            for (int i = 0; i < itemCount; i++) {
                WebBrowseHierarchyItem item = add(tokenizer.nextStr());
                int elementCount = tokenizer.nextInt();
                for (int j = 0; j < elementCount; j++) {
                    String elementID = tokenizer.nextStr();
                    item.add(elementID, tokenizer.nextStr());
                }
            }
            return true;
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASSNAME, "restoreState", "Could not restore the browse path: " + state, e);
        } catch (RuntimeException e) {
            Log.logger.logp(Level.WARNING, CLASSNAME, "restoreState", "Could not restore the browse path: " + state, e);
        }
        dimension = null;
        clear();
        return false;
    }

    /**
     * Reads the flat state from the text of the element the parser is at.
     */
    public boolean restoreState(SAXSupport parser, String uri, String localName, String qName, Attributes attributes) {
        new StateHandler(parser);
        return true;
    }

    /**
     * Two paths are equal when they browse the same dimension through the same attributes with the
     * same elements chosen.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof WebBrowsePathImpl)) {
            return false;
        }
        return saveState().equals(((WebBrowsePathImpl) obj).saveState());
    }

    public int hashCode() {
        return saveState().hashCode();
    }

    private class StateHandler extends AbstractHandler {

        StateHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doEndElement(String uri, String localName, String qName) {
            if (depth == 0) {
                restoreState(getText());
            }
        }
    }
}
