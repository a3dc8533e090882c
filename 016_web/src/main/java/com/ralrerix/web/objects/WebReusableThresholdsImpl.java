package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.Enumeration;

import org.xml.sax.SAXException;

/**
 * Class implementing a collection of WebReusableThreshold.
 */
public class WebReusableThresholdsImpl extends WebObjectInfoImpl implements WebReusableThresholds {

    WebStandaloneThresholds thresholds;

    WebReusableThresholdsImpl(WebObjectsFactory factory, String id) {
        // The object type 72 is passed to the superclass; the collection is built on top of that
        // type.
        super(factory, id, 72);

        // Every collection operation below delegates to this standalone collection, which has no
        // owning report.
        thresholds = new WebStandaloneThresholds(factory, this);
    }

    /**
     *  Gets the number of members in the collection.
     */
    public int size() {
        return thresholds.size();
    }

    /**
     * @return A list of all members in the collection
     */
    public Enumeration elements() {
        return thresholds.elements();
    }

    /**
     * Gets a named member of the collection.
     */
    public WebThreshold get(String key) {
        return thresholds.get(key);
    }

    /**
     * Gets a member of the collection by index.
     */
    public WebThreshold get(int index) {
        return thresholds.get(index);
    }

    /**
     * Adds a threshold to the collection.
     */
    public WebThreshold add(String key) {
        return thresholds.add(key);
    }

    /**
     * Adds a threshold to the collection.
     */
    public WebThreshold add(String key, WebThreshold th) {
        return thresholds.add(key, th);
    }

    /**
     * Reorders the threshold collection.
     */
    public void reorder(String[] keys) {
        thresholds.reorder(keys);
    }

    /**
     * Removes a member from the collection.
     */
    public WebThreshold remove(String key) {
        return thresholds.remove(key);
    }

    /**
     * Removes all members from the collection.
     */
    public void clear() {
        thresholds.clear();
    }

    /**
     * Gets a copy of the collection.
     */
    public WebThresholds createCopy() {
        return thresholds.createCopy();
    }

    /**
     * Merges the input threshold collection into this collection.
     */
    public void populate(WebThresholds from) {
        thresholds.populate(from);
    }

    /**
     * @return <b>True</b> if this collection has been changed but not
     * yet saved
     */
    public boolean isModified() {
        return thresholds.isModified();
    }

    /**
     * Only a "thresholds" element is handled; its children are parsed by the inner collection.
     * Other elements are ignored here.
     */
    void handleBody(SAXSupport sax, String localName, AttributesXt attrs) throws SAXException {
        if ("thresholds".equals(localName)) {
            thresholds.pushThresholdsHandler(sax);
        }
    }

    /**
     * A threshold collection with no owning report. Reorder and delta building have no report to
     * send changes to, so they throw UnsupportedOperationException instead of producing output.
     */
    private class WebStandaloneThresholds extends WebThresholdsImpl {

        WebObjectInfoImpl parent;

        WebStandaloneThresholds(WebObjectsFactory factory, WebObjectInfoImpl parent) {
            super(factory);
            this.parent = parent;
        }

        WebThresholdImpl newThreshold() {
            // New members are owner-less thresholds, so the whole collection stays free of any
            // owning report.
            return new WebThresholdWithoutOwner(this);
        }

        WebObjectInfoImpl getDependentContainer() {
            return parent;
        }

        int getManipulationMethodTypeReorder() {
            throw new UnsupportedOperationException("This method is not supported on this class");
        }

        void buildDeltaStart(WebXMLBuilder builder, int operationID) {
            throw new UnsupportedOperationException("This method is not supported on this class");
        }

        void buildTransactionDeltaStart(WebXMLBuilder builder, int operationID) {
            throw new UnsupportedOperationException("This method is not supported on this class");
        }

        void buildDeltaEnd(WebXMLBuilder builder) {
            throw new UnsupportedOperationException("This method is not supported on this class");
        }

        WebThresholdsImpl newThresholds() {
            // Copies stay standalone and keep the same parent, so copies made by createCopy behave
            // like the original.
            return new WebStandaloneThresholds(getFactory(), parent);
        }
    }

    /**
     * A threshold that lives outside any report. Create, update and remove operations throw, and
     * format changes produce no delta.
     */
    private class WebThresholdWithoutOwner extends WebThresholdImpl implements WebFormatHost, WebThresholdText {

        WebThresholdWithoutOwner(WebThresholdsImpl parent) {
            super(parent);

            // The format is created with the "grid_format" tag and this threshold as its host. It
            // needs the factory's server session to be available at construction.
            format = WebFormatFactory.createFormat(parent.getFactory().getIServerSession(), getFormatTag(), this);
        }

        String getFormatTag() {
            return "grid_format";
        }

        int getManipulationMethodTypeCreate() {
            throw new UnsupportedOperationException("This method is not supported on this class");
        }

        int getManipulationMethodTypeUpdate() {
            throw new UnsupportedOperationException("This method is not supported on this class");
        }

        int getManipulationMethodTypeRemove() {
            throw new UnsupportedOperationException("This method is not supported on this class");
        }
        
        public WebObjectsFactory getFactory() {
            // Resolves the factory through the containing collection, so the container must be
            // set.
            return container.getFactory();
        }

        /**
         * Deliberately empty: there is no owner to report format changes to, so edits are not sent
         * anywhere.
         */
        public void generateFormatDelta(WebFormat format, WebPropertyObj delta) {
        }
    }

}
