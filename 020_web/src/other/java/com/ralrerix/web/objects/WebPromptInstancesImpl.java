/*
 * Keeps the list of prompt instances for either an owning object (the main collection) or a node
 * inside it (an embedded collection), passing mutation, XML output, state parsing and pin
 * numbering to a strategy object chosen in the constructor. An embedded collection also adds each
 * new instance to the main collection reached through its owner's expression, and that main
 * collection's counter assigns the pin. The main strategy rejects direct changes; it is filled by
 * parsing state or through addToMain. piList is a shared field that the strategy constructor
 * assigns, so every list access depends on the strategy having been built first. Embedded entries
 * read from XML that match no pin in the main collection are kept as raw XML in sbPis and written
 * back verbatim instead of the list.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.xml.sax.SAXException;

class WebPromptInstancesImpl implements WebPromptInstances {

    private static final String CLASS_NAME = "com.ralrerix.web.objects.WebPromptInstancesImpl";
    /**
     * Assigned by the strategy constructors, not here; the main list holds the same instance
     * objects that embedded lists hold, so one instance can sit in two lists at once.
     */
    List<WebPromptInstanceImpl> piList;
    /**
     * Null or empty means checkPromptType accepts any prompt type.
     */
    private int[] typesAllowed;
    /**
     * Used in the shown code only to reach the display locale for the type-check error message.
     */
    WebObjectsFactory factory;

    private WebPromptInstancesImpl.PiCollection piCollection;

    /**
     * Raw XML of embedded prompt_instance elements that were not found in the main collection;
     * once non-empty it replaces the list in buildXMLBody.
     */
    private StringBuffer sbPis;

    /**
     * Orders instances by ascending pin; MainPiCollection feeds it to a TreeSet, where two
     * instances with equal pins compare as equal and only the first one added is kept.
     */
    private static final Comparator<WebPromptInstanceImpl> webPromptInstancesComparator = new Comparator<WebPromptInstanceImpl>() {

        public int compare(WebPromptInstanceImpl prompt1, WebPromptInstanceImpl prompt2) {
            return prompt1.getPin() - prompt2.getPin();
        }
    };

    /**
     * Defaults to an embedded collection.
     */
    WebPromptInstancesImpl(WebObjectsFactory factory, Object owner) {
        this(factory, owner, false);
    }

    /**
     * The owner must be a WebObjectInfoImpl when mainCol is true and a WebPromptableNodeImpl
     * otherwise, because the strategy constructor casts it.
     */
    WebPromptInstancesImpl(WebObjectsFactory factory, Object owner, boolean mainCol) {
        this.factory = factory;
        this.piCollection = newPiCollection(mainCol, owner);
    }

    public int size() {
        // Reads piList directly, so for the main collection the count includes instances that
        // embedded collections have added.
        int numPiInstances = this.piList.size();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebPromptInstancesImpl", "size",
                    "Property value", String.valueOf(numPiInstances));
        }

        return numPiInstances;
    }

    public boolean isEmpty() {
        boolean isEmpty = this.piList.isEmpty();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebPromptInstancesImpl", "isEmpty",
                    "Property value", String.valueOf(isEmpty));
        }

        return isEmpty;
    }

    public WebPromptInstance get(int elementIndex) {
        WebPromptInstance wp = (WebPromptInstance) this.piList.get(elementIndex);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebPromptInstancesImpl", "get",
                    "Property value", String.valueOf(wp));
        }

        return wp;
    }

    /**
     * Linear scan that returns the first instance with the pin, or null when none matches; the
     * finally block logs the result even on the early break.
     */
    public WebPromptInstance findByPin(int pin) {
        WebPromptInstance wp = null;

        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.WebPromptInstancesImpl", "findByPin",
                        new Object[] { String.valueOf(pin)});
            }

            for (int i = 0; i < this.piList.size(); i++) {
                WebPromptInstance curPi = (WebPromptInstance) this.piList.get(i);
                if (curPi.getPin() == pin) {
                    wp = curPi;
                    break;
                }
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebPromptInstancesImpl", "findByPin", wp);
            }
        }

        return wp;
    }

    public void remove(int index) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.objects.WebPromptInstancesImpl", "remove",
                    new Object[] { String.valueOf(index)});
        }

        try {
            // On the main collection this throws IllegalStateException.
            this.piCollection.remove(index);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebPromptInstancesImpl", "remove");
            }
        }

    }

    public void removeByPin(int pin) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.objects.WebPromptInstancesImpl", "removeByPin",
                    new Object[] { String.valueOf(pin)});
        }

        try {
            this.piCollection.removeByPin(pin);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebPromptInstancesImpl", "removeByPin");
            }
        }
    }

    public WebPromptInstance newPromptInstance() {
        try {
            // A null prompt creates an instance without a definition; the checked exception is
            // rethrown unchecked so this overload needs no throws clause.
            return newPromptInstance((WebPrompt) null);
        } catch (WebObjectsException e) {
            throw (new IllegalStateException("Unexpected WebObjectsException occurred: " + e));
        }
    }

    public WebPromptInstance newPromptInstance(WebPrompt prompt) throws WebObjectsException {
        WebPromptInstance promptInstance = null;

        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.WebPromptInstancesImpl", "newPromptInstance",
                        new Object[] { String.valueOf(prompt)});
            }

            // Only the embedded strategy creates instances; the main one throws
            // IllegalStateException.
            promptInstance = this.piCollection.newPromptInstance(prompt);
            return promptInstance;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebPromptInstancesImpl", "newPromptInstance",
                        promptInstance);
            }
        }
    }

    public void clear() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebPromptInstancesImpl", "clear",
                    "Property value");
        }

        this.piCollection.clear();
    }

    /**
     * Passes silently when the prompt is null, no restriction is set, or the type matches one
     * allowed value; otherwise it builds a localized message naming the allowed types, logs it at
     * SEVERE and throws. Example: typesAllowed {2, 4} with prompt type 3 gives the text "Elements
     * or Objects".
     */
    void checkPromptType(WebPrompt prompt) throws WebObjectsException {
        if (prompt != null && this.typesAllowed != null && this.typesAllowed.length > 0) {
            int promptType = prompt.getPromptType();

            for (int i = 0; i < this.typesAllowed.length; i++) {
                if (promptType == this.typesAllowed[i]) {
                    return;
                }
            }

            String genericMessage = getAllowedPromptTypeMessage();
            String[] parms = { genericMessage};
            String localizedEirespMessage = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(),
                    -2147205102, parms);
            WebObjectsException e = new WebObjectsException(localizedEirespMessage, -2147205102);
            Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebPromptInstancesImpl", "checkPromptType", "EXCEPTION", e);

            throw e;
        }

    }

    /**
     * Reads typesAllowed[0] without a length check, which relies on checkPromptType having already
     * required a non-empty array.
     */
    private String getAllowedPromptTypeMessage() {
        StringBuffer result = new StringBuffer().append(getPromptTypeName(this.typesAllowed[0]));
        for (int i = 1; i < this.typesAllowed.length; i++) {
            result.append(" or ").append(getPromptTypeName(this.typesAllowed[i]));
        }
        return result.toString();
    }

    /**
     * Any code outside 1 to 5 maps to "Unsupported".
     */
    private String getPromptTypeName(int typeValue) {
        switch (typeValue) {
        case 3:
            return "Expression";
        case 5:
            return "Dimty";
        case 2:
            return "Elements";
        case 4:
            return "Objects";
        case 1:
            return "Constant";
        }
        return "Unsupported";
    }

    void handleState(SAXSupport handler, Map modifiedList) {
        // The strategy creates the matching SAX handler for the current element; the handler
        // object is not kept here.
        this.piCollection.handleState(handler, modifiedList);
    }

    /**
     * Registers each instance's prompt definition as a dependent of the parent; instances without
     * a definition are skipped.
     */
    void buildOis(WebXMLBuilder builder, WebObjectInfoImpl parent) {
        for (int i = 0; i < this.piList.size(); i++) {
            WebPromptImpl p = (WebPromptImpl) this.get(i).getPromptDef();
            if (p != null) {
                parent.addDependent(builder, p);
            }
        }
    }

    /**
     * Writes the prompt_instances element only when there is something to put in it; stored raw
     * XML takes precedence over the instance list.
     */
    void buildXMLBody(WebXMLBuilder builder) {
        if (hasPrompts()) {
            builder.addChildMixed("prompt_instances");
            if (hasHardCodedPromptInstance()) {
                builder.addRawXML(this.sbPis.toString());
            } else {
                this.piCollection.buildXMLBody(builder);
            }
            builder.closeElements("prompt_instances", true);
        }
    }

    boolean hasPrompts() {
        return hasHardCodedPromptInstance() || size() > 0;
    }

    boolean hasHardCodedPromptInstance() {
        return sbPis != null && sbPis.length() > 0;
    }

    void setTypesAllowed(int[] typesAllowed) {
        this.typesAllowed = typesAllowed;
    }

    /**
     * An embedded collection returns -1 when it cannot reach a main collection.
     */
    int getNextUniquePin() {
        return this.piCollection.getNextUniquePin();
    }

    private WebPromptInstancesImpl.PiCollection newPiCollection(boolean mainCol, Object parent) {
        return mainCol ? new WebPromptInstancesImpl.MainPiCollection(parent) : new WebPromptInstancesImpl.EmbeddedPiCollection(
                parent);
    }

    /**
     * Appends the source's instances to this list and gives each one a fresh pin from this
     * collection's counter, while the source list stays unchanged. Example: with nextPin 5 and two
     * source instances, they get pins 5 and 6, and nextPin ends at 7.
     */
    void addToMain(WebPromptInstancesImpl source) {
        int size = source.size();
        for (int i = 0; i < size; i++) {
            WebPromptInstanceImpl curPi = (WebPromptInstanceImpl) source.get(i);
            this.piList.add(curPi);
            curPi.setPin(getNextUniquePin());
            curPi.isAddedToMain = true;
        }
    }

    private class EmbeddedPiCollection implements WebPromptInstancesImpl.PiCollection {

        private WebPromptableNodeImpl owner;

        public EmbeddedPiCollection(Object impl) {
            // A ClassCastException here means the owner passed in is not a prompt-bearing node.
            this.owner = (WebPromptableNodeImpl) impl;
            piList = new ArrayList<WebPromptInstanceImpl>(2);
        }

        public WebPromptInstance newPromptInstance(WebPrompt prompt) throws WebObjectsException {
            // The order matters: the instance is added locally, then to the main collection, which
            // sets its pin, then the owner is marked modified. When no main collection exists, the
            // pin is not reassigned here.
            WebPromptInstanceImpl pi = new WebPromptInstanceImpl(WebPromptInstancesImpl.this, prompt);
            piList.add(pi);
            addToMainCollection(pi);
            setOwnerDirty();
            return pi;

        }

        public void remove(int index) {
            // A bad index throws before the main collection is touched.
            WebPromptInstance prompt = (WebPromptInstance) piList.remove(index);
            this.removeFromMainCollection((WebPromptInstanceImpl) prompt);
            setOwnerDirty();

        }

        /**
         * An unknown pin is a silent no-op; List.remove(Object) drops only the first equal
         * element.
         */
        public void removeByPin(int pin) {
            WebPromptInstance prompt = WebPromptInstancesImpl.this.findByPin(pin);
            if (prompt != null) {
                WebPromptInstancesImpl.this.piList.remove(prompt);
                this.removeFromMainCollection((WebPromptInstanceImpl) prompt);
                setOwnerDirty();
            }
        }

        /**
         * Pins already written are tracked, so an instance that appears twice is written once.
         */
        public void buildXMLBody(WebXMLBuilder builder) {
            // duplicate prompt instances are output only once
            HashSet pinSet = new HashSet();
            for (int i = 0; i < piList.size(); i++) {
                int pi = ((WebPromptInstanceImpl) piList.get(i)).getPin();
                if (!pinSet.contains(pi)) {
                    ((WebPromptInstanceImpl) piList.get(i)).buildXMLBody(builder);
                    pinSet.add(pi);
                }
            }

        }

        public void handleState(SAXSupport handler, Map modifiedList) {
            this.new EmbeddedHandler(handler);
        }

        /**
         * Resolved through the owner on every call rather than cached, so it follows the owner's
         * current expression.
         */
        public WebPromptInstancesImpl getMainPromptInstances() {
            return this.owner.getOwnerExpression().getPromptInstances();
        }

        /**
         * The isAddedToMain flag is cleared only when a main collection exists.
         */
        private void removeFromMainCollection(WebPromptInstanceImpl pi) {
            if (getMainPromptInstances() != null) {
                getMainPromptInstances().piList.remove(pi);
                pi.isAddedToMain = false;
            }
        }

        private void addToMainCollection(WebPromptInstanceImpl pi) {
            if (getMainPromptInstances() != null) {
                getMainPromptInstances().piList.add(pi);
                // The pin comes from the main collection's counter, keeping pins unique across all
                // embedded collections that share it.
                pi.setPin(this.getNextUniquePin());
                pi.isAddedToMain = true;
            }
        }

        public void setOwnerDirty() {
            this.owner.setModified(true);
        }

        /**
         * Delegates to the main strategy's counter; -1 signals that no main collection exists.
         */
        public int getNextUniquePin() {
            return getMainPromptInstances() != null ? getMainPromptInstances().piCollection.getNextUniquePin() : -1;
        }

        /**
         * An empty list does nothing and does not mark the owner modified. Otherwise every local
         * instance leaves the main list, since removeAll removes all equal occurrences, and then
         * the flags are reset and the local list is emptied.
         */
        public void clear() {
            // need to remove from main prompt instances if not empty

            if (piList.size() > 0) {
                if (getMainPromptInstances() != null) {
                    // remove from main pis first
                    getMainPromptInstances().piList.removeAll(piList);
                }
                WebExpressionImpl.setIsAddedToMain(piList, false);
                piList.clear();
                setOwnerDirty();
            }
        }

        private class EmbeddedHandler extends AbstractHandler {

            EmbeddedHandler(SAXSupport handler) {
                super(handler);
            }

            protected void doStartElement(String uri, String localName, String qname, AttributesXt attrs)
                    throws SAXException {
                // Only direct children of the element being parsed are handled; deeper elements
                // are ignored.
                if (depth == 1 && "prompt_instance".equals(localName)) {
                    int pin = attrs.getIntValue("pin");

                    WebPromptInstanceImpl pi = null;
                    if (getMainPromptInstances() != null) {
                        // Matches only instances already present in the main collection when this
                        // element is read.
                        pi = (WebPromptInstanceImpl) getMainPromptInstances().findByPin(pin);
                    }

                    if (pi != null) {
                        piList.add(pi);
                    } else {
                        // An unmatched entry without a non-empty did attribute is dropped.
                        String did = attrs.getStrValue("did", null);
                        if (StringUtils.isNotEmpty(did)) {
                            if (sbPis == null) {
                                sbPis = new StringBuffer(256);
                            }

                            // not found in the main collection: keep the raw XML
                            WebXMLBuilder builder = new WebXMLBuilder(sbPis);
                            builder.addChild(localName);
                            builder.addAttributes(new AttrList(attrs.getAttrs()));
                            builder.closeElements(localName, true);
                        }
                    }
                }
            }

            protected void doEndElement(String uri, String localName, String qname) throws SAXException {
            }

        }

    }

    private class MainPiCollection implements WebPromptInstancesImpl.PiCollection {

        WebObjectInfoImpl owner;

        /**
         * Next pin to hand out; it starts at 1 and ensurePin raises it above any pin that is
         * parsed.
         */
        int nextPin;

        private static final String INNER_CLASS_NAME = "com.ralrerix.web.objects.WebPromptInstancesImpl$MainPiCollection";

        public MainPiCollection(Object impl) {
            this.owner = (WebObjectInfoImpl) impl;
            piList = new ArrayList<WebPromptInstanceImpl>(4);
            nextPin = 1;
        }

        /**
         * Each mutating method of the main strategy logs and throws, so callers must change the
         * main list through embedded collections or addToMain.
         */
        public WebPromptInstance newPromptInstance(WebPrompt prompt) throws WebObjectsException {
            IllegalStateException e = new IllegalStateException("Main prompt instances collection is read-only.");
            Log.logger.logp(Level.SEVERE, WebPromptInstancesImpl.MainPiCollection.INNER_CLASS_NAME, "newPromptInstance",
                    "EXCEPTION", e);

            throw (e);
        }

        public void remove(int index) {
            IllegalStateException e = new IllegalStateException("Main prompt instances collection is read-only.");
            Log.logger.logp(Level.SEVERE, WebPromptInstancesImpl.MainPiCollection.INNER_CLASS_NAME, "remove", "EXCEPTION", e);

            throw (e);

        }

        public void removeByPin(int jPin) {
            IllegalStateException e = new IllegalStateException("Main prompt instances collection is read-only.");
            Log.logger.logp(Level.SEVERE, WebPromptInstancesImpl.MainPiCollection.INNER_CLASS_NAME, "removeByPin",
                    "EXCEPTION", e);

            throw (e);

        }

        /**
         * The TreeSet both sorts by pin and drops instances with duplicate pins, and cn reports
         * the count after that. Example: pins 3, 1, 3 give cn 2, written in the order 1, 3.
         */
        public void buildXMLBody(WebXMLBuilder builder) {
            // output prompt instances ordered by pin
            TreeSet curPiList = new TreeSet(WebPromptInstancesImpl.webPromptInstancesComparator);
            curPiList.addAll(piList);
            builder.addAttribute("cn", curPiList.size());
            Iterator iter = curPiList.iterator();
            while (iter.hasNext()) {
                WebPromptInstanceImpl wpi = (WebPromptInstanceImpl) iter.next();
                wpi.buildXMLBodyMain(builder);
            }
        }

        public void handleState(SAXSupport handler, Map modifiedList) {
            this.new MainHandler(handler, modifiedList);
        }

        public void setOwnerDirty() {
            // Marks the owner's body dirty, unlike the embedded strategy, which calls setModified.
            this.owner.setBodyDirty(true);
        }

        public void clear() {
            IllegalStateException e = new IllegalStateException("Main prompt instances collection is read-only.");
            Log.logger.logp(Level.SEVERE, WebPromptInstancesImpl.MainPiCollection.INNER_CLASS_NAME, "clear", "EXCEPTION", e);

            throw (e);

        }

        public WebPromptInstancesImpl getMainPromptInstances() {
            return WebPromptInstancesImpl.this;
        }

        /**
         * Example: with nextPin 1, parsing pin 7 sets it to 8, and a later pin 2 leaves it at 8,
         * so new pins never collide with parsed ones.
         */
        private void ensurePin(int p) {
            if (p >= nextPin) {
                nextPin = p + 1;
            }
        }

        public int getNextUniquePin() {
            // Post-increment returns the current value and then advances the counter.
            return nextPin++;
        }

        private class MainHandler extends WebObjectHandlerBase {

            /**
             * The prompt_instance most recently started; a following p child at depth 2 attaches
             * its definition to it.
             */
            WebPromptInstanceImpl tempPi = null;

            MainHandler(SAXSupport handler) {
                super(handler);
            }

            MainHandler(SAXSupport handler, Map modifiedList) {
                super(handler, modifiedList);
            }

            protected void doStartElement(String uri, String localName, String qname, AttributesXt attrs)
                    throws SAXException {
                if (depth == 1 && "prompt_instance".equals(localName)) {
                    tempPi = new WebPromptInstanceImpl(WebPromptInstancesImpl.this);
                    tempPi.setPin(attrs.getIntValue("pin"));
                    String ido = attrs.getStrValue("ido", "0");
                    // A missing ido attribute defaults to "0", which means not dormant; only "1"
                    // and "-1" mark the instance dormant.
                    boolean isDormant = "1".equals(ido) || "-1".equals(ido);
                    tempPi.setDormant(isDormant);
                    tempPi.isAddedToMain = true;
                    piList.add(tempPi);
                    // Keeps the counter above every parsed pin before any new pin is handed out.
                    ensurePin(tempPi.getPin());
                } else if (depth == 2 && "p".equals(localName)) {
                    // The resolved object is cast to WebPromptImpl and linked both ways with the
                    // current instance; with no current instance it is resolved but left unlinked.
                    WebPromptImpl pd = (WebPromptImpl) getOi(attrs);
                    if (tempPi != null) {
                        tempPi.promptDef = pd;
                        pd.setPromptInstance(tempPi);
                    }
                }
            }

            protected void doEndElement(String uri, String localName, String qname) throws SAXException {
            }

        }

    }

    /**
     * Strategy interface that lets the outer class treat main and embedded lists the same way;
     * each implementation works on the outer class's shared piList.
     */
    private static interface PiCollection {

        WebPromptInstance newPromptInstance(WebPrompt prompt) throws WebObjectsException;

        void remove(int index);

        void removeByPin(int pin);

        void buildXMLBody(WebXMLBuilder builder);

        void handleState(SAXSupport handler, Map modifiedList);

        void setOwnerDirty();

        void clear();

        WebPromptInstancesImpl getMainPromptInstances();

        int getNextUniquePin();
    }

}
