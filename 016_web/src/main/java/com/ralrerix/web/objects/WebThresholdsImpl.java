package com.ralrerix.web.objects;

import com.ralrerix.utils.KeyedList;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.serialization.AbstractPersistable;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.xml.sax.SAXException;

/**
 * Keeps the live thresholds of one container plus the server-side thresholds removed since the
 * last load, and turns both into a delta of updates, deletions, reorder and creations.
 */
abstract class WebThresholdsImpl extends AbstractPersistable implements WebThresholds {

    /**
     * The collection of WebThresholdImpl objects
     */
    private KeyedList thresholds = new KeyedList();

    private WebObjectsFactory factory;
    
    /**
     * The deleted WebThresholdImpl objects
     */
    private List<WebThresholdImpl> deletions;
    
    /**
     * original index, read only
     */
    final static String Att_Original_Index       = "oix";
    
    abstract WebThresholdImpl newThreshold();
    
    abstract WebObjectInfoImpl getDependentContainer();
    
    abstract int getManipulationMethodTypeReorder();
    
    abstract void buildDeltaStart(WebXMLBuilder xmlBuilder, int type);
    
    abstract void buildTransactionDeltaStart(WebXMLBuilder xmlBuilder, int objectType);
    
    abstract void buildDeltaEnd(WebXMLBuilder xmlBuilder);
    
    // This method assumes that thresholds & deletions are disjoint sets.
    private void applyDeletionAdjustments(WebThresholdImpl deletedThreshold) {
        Enumeration<WebThreshold> thresholdEnum = thresholds.elements();

        WebThresholdImpl prevThreshold = null;

        while (thresholdEnum.hasMoreElements()) {
            WebThresholdImpl currentThreshold = (WebThresholdImpl) thresholdEnum.nextElement();

            // Only the first threshold of each run of consecutive original
            // indexes gets its original index adjusted.
            if (!(prevThreshold != null && prevThreshold.getOix() + 1 >= currentThreshold.getOix())) {
                currentThreshold.adjustOixForDeletion(deletedThreshold);
            }

            prevThreshold = currentThreshold;
        }

        // Fix the deletions as well.
        for (WebThresholdImpl deletion : deletions) {
            deletion.adjustOixForDeletion(deletedThreshold);
        }
    }

    /**
     * Calculate the index of the specified threshold.
     * 
     * @param threshold
     *            the WebThresholdImpl.
     * @return the index.
     */
    int indexOf(WebThresholdImpl threshold) {
        return thresholds.indexOf(threshold);
    }
    
    public int size() {
        return thresholds.size();
    }
    
    /**
     * Adds a threshold to the WebThresholdsImpl collection.
     * 
     * @param threshold
     *            the WebThresholdImpl to add.
     */
    void add(WebThresholdImpl threshold) {
        addToInternalCollection(threshold);
    }
    
    // Adds a threshold to the collection
    void addToInternalCollection(WebThresholdImpl threshold) {
        thresholds.add(threshold);
    }
    
    public WebThreshold add(String id) {
        WebThresholdImpl threshold = newThreshold();
        
        threshold.setTmpId(id);
        threshold.setEnabled(true);
        
        add(threshold);
        return threshold;
    }
    
    public WebThreshold add(String sId, WebThreshold sourceThreshold) {
        // We need to keep the OIX since we are populating from the original threshold
        return addImpl(sId, sourceThreshold, true);
    }
     
    // The parameter keepOix decides whether or not we should use the OIX
    // of sourceThreshold on the newly added threshold
    WebThreshold addImpl(String sId, WebThreshold sourceThreshold, boolean keepOix) {
        WebThresholdImpl threshold = newThreshold();
        
        threshold.populate(sId, sourceThreshold, keepOix);
        
        add(threshold);
        
        return threshold;
    }
    
    public void reorder(String[] keys) {
        if (keys != null) {
            int sourceKeyIndex = 0;
            // Each step moves the key at one position to the key after it: for keys A, B, C the
            // calls are moveByKey(A, B) then moveByKey(B, C). With a null array, or fewer than two
            // keys, nothing moves.
            for (int destKeyIndex = 1; destKeyIndex < keys.length; destKeyIndex++, sourceKeyIndex++) {
                thresholds.moveByKey(keys[sourceKeyIndex], keys[destKeyIndex]);
            }
        }    
    }
    
    boolean isEmpty() {
        return thresholds.isEmpty();
    }
    
    public WebThreshold remove(String id) {
        WebThresholdImpl threshold = (WebThresholdImpl) thresholds.removeByKey(id);
        // Only thresholds that already existed before this session are kept as deletions. A
        // threshold added since then is dropped without a trace, so no remove delta is ever built
        // for it.
        if (threshold != null && !threshold.isNew()) {
            getDeletionsList().add(threshold);
        }
        return threshold;
    }
    
    public void clear() {
        // Goes from the last index to the first, so each removal leaves the indexes still to be
        // visited unchanged.
        for (int i = size() - 1; i >= 0; i--) {
            WebThreshold webThreshold = (WebThreshold) thresholds.get(i);
            remove(webThreshold.getId());
        }
    }
    
    public WebThreshold get(String id) {
        return (WebThreshold) thresholds.get(id);
    }
    
    public WebThreshold get(int i) {
        return (WebThreshold) thresholds.get(i);
    }
    
    void adjustOixesForDeletion(WebThresholdImpl deletedThreshold) {
        Enumeration<WebThreshold> thresholdEnum = thresholds.elements();

        while (thresholdEnum.hasMoreElements()) {
            WebThresholdImpl threshold = (WebThresholdImpl) thresholdEnum.nextElement();
            threshold.adjustOixForDeletion(deletedThreshold);
        }
    }
    
    public Enumeration elements() {
        return thresholds.elements();
    }
    
    /**
     * Constructor.
     */
    WebThresholdsImpl(WebObjectsFactory factory) {
        if (factory == null) {
            throw new MSTRUncheckedException("WebThresholdsImpl constructor requires a non-null WebObjectsFactory instance");
        }
        this.factory = factory;
    }
    
    WebObjectsFactory getFactory() {
        return factory;
    }
    
    /**
     * Push the start of a WebThresholdsImpl element onto the SAX support.
     * 
     * @param sax
     *            the SAX support
     */
    void pushThresholdsHandler(SAXSupport sax) {
        new ThresholdsHandler(sax);
    }
    
    /**
     * Push the start of a WebThresholdsImpl element onto the SAX support.
     */
    void pushTransactionThresholdsHandler(SAXSupport sax, WebObjectInfoImpl oiMap) {
        new ThresholdsHandler(sax, true, oiMap);
    }
    
    /**
     * Populate the Thresholds collection.
     * 
     * @param s
     *            the Thresholds XML
     * @exception SAXException
     *                on error
     */
    void populate(String s) throws SAXException {
        SAXSupport.getInstance().parse(s, new ThresholdsStateHandler());
    }
    
    /**
     * Build a delta of the WebThresholds collection.
     * 
     * @param parent
     *            the parent builder
     * @return true if a delta was built.
     */
    boolean buildDelta(WebXMLBuilder parent) {
        boolean flag = buildDeltaUpdates(parent);
        // Deletions run before the reorder step because applyDeletionAdjustments shifts the
        // original indexes that hasOrderChanged and the reorder body read; updates come first and
        // creations last.
        flag |= buildDeltaDeletions(parent);
        flag |= buildDeltaReorder(parent);
        flag |= buildDeltaCreations(parent);
        return flag;
    }

    // Returns the deletion list collection object, creating if necessary.
    private List<WebThresholdImpl> getDeletionsList() {
        if (deletions == null) {
            deletions = new ArrayList<WebThresholdImpl>();
        }
        return deletions;
    }
    
    // Build a delta of changes in the WebThresholds collection.
    // Returns true if a delta was built.
    private boolean buildDeltaDeletions(WebXMLBuilder parent) {
        // Process deletions.
        if (deletions != null && !deletions.isEmpty()) {
            // Deletions are not cleared after the delta is built, so a second call emits them
            // again and shifts the original indexes a second time.
            Iterator<WebThresholdImpl> deletionsEnum = deletions.iterator();
            while (deletionsEnum.hasNext()) {
                WebThresholdImpl del = (WebThresholdImpl) deletionsEnum.next();
                // Shifts original indexes before the remove element is written, so every later
                // element in the delta uses indexes that already account for this deletion.
                applyDeletionAdjustments(del);
                del.buildDeltaRemove(parent);
            }
            return true;
        }
        return false;
    }
    
    // Build a delta of changes in the WebThresholds collection.
    // Returns true if a delta was built.
    private boolean buildDeltaCreations(WebXMLBuilder parent) {
        /*
         * Loop over all thresholds in this collection and build a delta
         * creation for each threshold object that needs one.
         */
        boolean flag = false;
        for (int i = 0; i < thresholds.size(); i++) {
            WebThresholdImpl threshold = (WebThresholdImpl) thresholds.get(i);
            flag |= threshold.buildDeltaCreate(parent);
        }
        return flag;
    }
   
    // Build a delta of changes in the WebThresholds collection.
    // Returns true if a delta was built.
    private boolean buildDeltaUpdates(WebXMLBuilder parent) {
        /*
         * Loop over all thresholds in this collection and build a delta
         * update for each threshold object that needs one.
         */
        boolean flag = false;
        for (int i = 0; i < thresholds.size(); i++) {
            WebThresholdImpl threshold = (WebThresholdImpl) thresholds.get(i);
            flag |= threshold.buildDeltaUpdate(parent);
        }
        return flag;
    }
    
    // Build a delta of changes in the WebThresholds collection.
    // Returns true if a delta was built.
    private boolean buildDeltaReorder(WebXMLBuilder parent) {
        // Reorder is reported only when a pre-existing threshold appears after one with a higher
        // original index. New thresholds are ignored.
        if (hasOrderChanged()) {
            buildDeltaStart(parent, getManipulationMethodTypeReorder());
            buildDeltaReorderBody(parent);
            buildDeltaEnd(parent);
            return true;
        }
        return false;
    }
    
    // Build the body of the reorder delta.
    private void buildDeltaReorderBody(WebXMLBuilder parent) {
        for (int i = 0; i < thresholds.size(); i++) {
            // don't try to 'move' thresholds that are being newly added
            WebThresholdImpl threshold = (WebThresholdImpl) thresholds.get(i);
            // New thresholds have no position on the server yet, so only existing ones are listed
            // with their current index, counted without new thresholds, and their original index.
            if (!threshold.isNew()) {
                parent.addChild("threshold");
                parent.addAttribute(
                        "ix",
                        threshold.getIxWithoutNewThresholds());
                parent.addAttribute(Att_Original_Index, threshold.getOix());
                parent.closeElement();
            }
        }
    }
    
    private boolean hasOrderChanged() {
        if (thresholds != null && !thresholds.isEmpty()) {
            // Original indexes must never decrease across the existing thresholds: 0, 2, 3 gives
            // false, while 0, 3, 2 gives true.
            int currentOix = 0;
            for (int i = 0; i < thresholds.size(); i++) {
                WebThresholdImpl threshold = (WebThresholdImpl) thresholds.get(i);
                if (!threshold.isNew()) {
                    // check if OIXes are out of original order
                    if (threshold.getOix() < currentOix) {
                        return true;
                    }
                    currentOix = threshold.getOix();
                }
            }
        }
        return false;
    }
    
    /**
     * Get the object infos.
     * 
     * @param parent
     *            parent XML builder
     * @param oiMap
     *            the object info map
     */
    void buildOis(WebXMLBuilder parent, WebObjectInfoImpl oiMap) {
        // Loop over all thresholds in the collection.
        for (int i = 0; i < thresholds.size(); i++) {
            WebThresholdImpl threshold = (WebThresholdImpl) thresholds.get(i);
            threshold.buildOis(parent, oiMap);
        }
        // get deletions oiMap
        if (deletions != null) {
            for (int i = 0; i < deletions.size(); i++) {
                WebThresholdImpl threshold = (WebThresholdImpl) deletions.get(i);
                threshold.buildOis(parent, oiMap);        
            }
        }       
    }
    
    /**
     * Build the Thresholds XML.
     * 
     * @param parent
     *            the parent builder
     * @param state
     *            true for all data
     */
    void buildBody(WebXMLBuilder parent, boolean state) {
        // Open the Thresholds collection.
        buildOpenBody(parent);
        buildThresholdCollection(parent, state);
        // Close the Thresholds collection.
        buildCloseBody(parent);
    }
    
    void buildThresholdCollection(WebXMLBuilder parent, boolean state) {
        // Loop over all thresholds in the collection and build the XML.
        for (int i = 0; i < thresholds.size(); i++) {
            WebThresholdImpl threshold = (WebThresholdImpl) thresholds.get(i);
            threshold.buildBody(parent, state);
        }
        // write deletions, if any
        if (deletions != null && deletions.size() > 0) {
            // In non-state output the ids of attributes and forms in the deleted thresholds'
            // expressions are rebuilt through the dependent container's builder before the
            // deletions are written.
            if (!state) {
                // need to rebuild ids from oi
                populateRfdFromOi(deletions, getDependentContainer().getXMLBuilder());
            }
            parent.addChild("deletions");
            for (int i = 0; i < deletions.size(); i++) {
                WebThresholdImpl deletion = (WebThresholdImpl) deletions.get(i);
                deletion.buildBody(parent, state);
            }
            parent.closeElements("deletions", true);
        }
    }
    
    private static void populateRfdFromOi(List<WebThresholdImpl> deletions, WebOIXMLBuilder oiXMLBuilder) {
        for(int i=0; i<deletions.size(); i++) {
            // Walks each deleted expression tree breadth-first from its root. Null children are
            // skipped.
            WebNode root=deletions.get(i).expr.getRootNode();
            Queue<WebNode> queue=new LinkedList<WebNode>();
            queue.add(root);
            while(!queue.isEmpty()) {
                WebNode p=queue.poll();
                int type=p.getNodeType();
                // form shortcut node
                if(type==1) {
                    WebFormShortcutNode n=(WebFormShortcutNode)p;
                    WebAttribute attrInfo=n.getAttributeInfo();
                    WebAttributeForm formInfo=n.getFormInfo();
                    String attrID=oiXMLBuilder.bindId(attrInfo.getID());
                    if(attrID!=null) {
                        WebObjectInfoImpl attr=(WebObjectInfoImpl)attrInfo;
                        attr.setIDAttrInternally(attrID);
                    }
                    String formID=oiXMLBuilder.bindId(formInfo.getID());
                    if(formID!=null) {
                        WebObjectInfoImpl form=(WebObjectInfoImpl)formInfo;
                        form.setIDAttrInternally(formID);
                    }
                }
                int size=p.getChildCount();
                for(int j=0; j<size; j++) {
                    WebNode child=p.getChild(j);
                    if(child!=null) {
                        queue.add(child);
                    }
                }
            }
        }
    }
    
    void buildCloseBody(WebXMLBuilder parent) {
        parent.closeElements("thresholds", true);
    }
    
    void buildOpenBody(WebXMLBuilder parent) {
        parent.addChild("thresholds");
    }
    
    /**
     * State handler for the thresholds collection.
     */
    private class ThresholdsStateHandler extends AbstractHandler {

        /**
         * Default constructor.
         */
        ThresholdsStateHandler() {
            // clear existing
            thresholds.clear();
            if (deletions != null) {
                deletions.clear();
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.ralrerix.utils.xml.AbstractHandler#doStartElement(java.
         * lang.String, java.lang.String, java.lang.String,
         * com.ralrerix.utils.xml.AttributesXt)
         */
        protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attrs)
                throws Exception {
            if (depth == 1) {
                if ("thresholds".equals(localName)) {
                    new ThresholdsHandler(parser);
                }
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.ralrerix.utils.xml.AbstractHandler#doEndElement(java.lang
         * .String, java.lang.String, java.lang.String)
         */
        protected void doEndElement(String namespaceURI, String localName, String qName) throws Exception {
        }
    }

    /**
     * Handler for the thresholds collection.
     */
    private class ThresholdsHandler extends AbstractHandler {

        /**
         * The threshold currently being parsed.
         */
        private WebThresholdImpl newThreshold;
        private boolean handlingDeletions = false;
        private boolean isTransaction = false;
        private WebObjectInfoImpl _oiMap;

        /**
         * Constructor.
         * 
         * @param sax
         *            the SAX support
         */
        ThresholdsHandler(SAXSupport sax) {
            super(sax);
        }
        
        ThresholdsHandler(SAXSupport sax, boolean isTransaction, WebObjectInfoImpl oiMap) {
            super(sax);
            this.isTransaction = isTransaction;
            this._oiMap = oiMap;
        }
        
        /**
         * Default constructor.
         */
        ThresholdsHandler() {
            // clear existing
            thresholds.clear();
            if (deletions != null) {
                deletions.clear();
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.ralrerix.utils.xml.AbstractHandler#doStartElement(java.
         * lang.String, java.lang.String, java.lang.String,
         * com.ralrerix.utils.xml.AttributesXt)
         */
        protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attrs)
                throws Exception {
            switch (depth) {
                case 1:
                    if ("threshold".equals(localName)) {
                        newThreshold = newThreshold();
                        newThreshold.setTransaction(this.isTransaction);
                        newThreshold.pushThresholdHandler(parser, localName, attrs, _oiMap);
                    } else if ("deletions".equals(localName)) {
                        handlingDeletions = true;
                        // A deletions element starts a new list, which replaces any list held
                        // before.
                        deletions = new ArrayList<WebThresholdImpl>();
                    }
                    break;
                case 2:
                    // Thresholds at depth 2 are accepted only inside deletions; elsewhere at that
                    // depth they are ignored.
                    if ("threshold".equals(localName) && handlingDeletions) {
                        newThreshold = newThreshold();
                        newThreshold.pushThresholdHandler(parser, localName, attrs, _oiMap);
                    }
                    break;
                default:
                    break;
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.ralrerix.utils.xml.AbstractHandler#doEndElement(java.lang
         * .String, java.lang.String, java.lang.String)
         */
        protected void doEndElement(String namespaceURI, String localName, String qName) throws Exception {
            switch (depth) {
                case 1:
                    if ("threshold".equals(localName)) {
                        // Adds the threshold built by the handler pushed at its start element; the
                        // end at depth 1 pairs with that push.
                        add(newThreshold);
                    } else if ("deletions".equals(localName)) {
                        handlingDeletions = false;
                    }
                    break;
                case 2:
                    if ("threshold".equals(localName) && handlingDeletions) {
                        deletions.add(newThreshold);
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    public void populate(WebThresholds src) {
        // Serialize the source collection and re-parse it into this one.
        WebThresholdsImpl srcImpl = (WebThresholdsImpl) src;
        WebXMLBuilder bodyBuilder = new WebXMLBuilder();
        // Builds the full state, deletions included, so the copy also carries the pending
        // deletions. This is a deep copy made through XML.
        srcImpl.buildBody(bodyBuilder, true);
        
        try {
            populate(bodyBuilder.getBuffer().toString());
        } catch (SAXException e) {
            throw new WebObjectsRuntimeException(e);
        }
    }
    
    public WebThresholds createCopy() {
        WebThresholdsImpl thresholds = newThresholds();
        thresholds.populate(this);
        
        return thresholds;
    }

    abstract WebThresholdsImpl newThresholds();

    protected void saveXMLState(StringBuffer out, int scope) {
        WebXMLBuilder builder = new WebXMLBuilder(out);
        buildBody(builder, true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.utils.serialization.Persistable#isModified()
     */
    public boolean isModified() {
        // Every threshold is visited even after one is found modified. The result is true for any
        // modified threshold, any pending deletion or a changed order.
        boolean result = false;

        // If any threshold in the collection is dirty, then return true
        for (int i = 0; i < size(); i++) {
            WebThresholdImpl threshold = (WebThresholdImpl) get(i);
            result |= threshold.isModified();
        }

        // If there are any thresholds in the deletion list, return true
        if (deletions != null && !deletions.isEmpty()) {
            result = true;
        }

        // If the order of thresholds has been modified, return true
        if (hasOrderChanged()) {
            result = true;
        }

        return result;
    }
    
    protected AbstractHandler getStateHandler() throws UnsupportedOperationException {
        return new ThresholdsStateHandler();
    }

}
