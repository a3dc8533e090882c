/*
 * Abstract base for prompt objects. It holds a prompt's settings (title, meaning, min/max, reuse
 * bits, flags) and up to four answer slots, and writes them out as full object XML, display XML
 * (through a builder or a DOM tree), answer XML for the server, short answer XML, typical-state
 * XML and saved state. A prompt counts as a definition while messageId is null and as an
 * answerable instance once a message ID is set; answerPrompt, validate and several XML paths
 * branch on that. Subclasses plug in the type-specific answer content through the abstract and
 * no-op hook methods. Setters mark the body dirty so the XML is rebuilt, and the display property
 * set is kept in step with the real property sets through updatePropertySets.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Subclasses must supply the per-slot answer XML, answer and definition validation, the
 * previous/default copy-back used by resetAnswer, the empty-answer and default-answer tests, and
 * the SAX parser; every other hook here defaults to doing nothing.
 */
abstract class WebPromptImpl extends WebObjectInfoImpl implements WebPrompt {
    /**
     * Every entry is written as a loc element by buildXMLBody and buildEmbeddedAnswerXML, in list
     * order.
     */
    List<Location>         locations       = new ArrayList<Location>();
    /**
     * When set, its did, pin and tp values drive matchShortAnswer, equals, hashCode, getKey and
     * the location attributes in the short and typical-state XML. While it is null, getKey works
     * only for definitions.
     */
    Location               primeLoc        = null;
    /**
     * Display properties. getDisplayProperties creates them lazily, and only for definitions. They
     * add to isDirty, are cleared by markAsUnmodified, and are written by buildXMLBody and
     * buildShortXML when present.
     */
    WebPromptPropertiesImpl propSet        = null;

    private WebPromptInstanceImpl promptInstance;

    /**
     * Set once by the constructor and reported by getPromptType. It is separate from pt, which is
     * derived from the subtype.
     */
    private int            promptType      = 0;
    String                 min             = null;
    /**
     * validateMinMax compares against these int bounds, not the min/max strings, which only feed
     * error messages and XML. With the defaults of -1 and Integer.MAX_VALUE, no non-negative size
     * trips either check.
     */
    int                    minInt          = -1;
    String                 max             = null;
    int                    maxInt          = Integer.MAX_VALUE;
    /**
     * When true, populate returns at once without loading from the superclass.
     */
    boolean                embeddedFlag    = false;
    String                 messageId;
    /**
     * Becomes true on the first getPropertySets call, so the display-to-real property sync there
     * runs at most once per object.
     */
    private boolean        webPrsSynced    = false;

    private static final String CLASSNAME = WebPromptImpl.class.getName();

    boolean                ain             = false;
    int                    pt              = 0;
    int                    pin             = 0;
    String                 title           = null;
    String                 meaning         = null;
    boolean                usedFlag        = false;
    boolean                closedFlag      = false;
    /**
     * Bit flags. Bit value 8 is the required flag that isRequired and setRequired test and toggle;
     * the constructor starts it at 7.
     */
    int                    reuseMode       = 0;
    boolean                mergeFlag       = false;
    boolean                originalAnswerFlag = false;
    int[]                  xdaTypes        = null;
    int                    xdaFlags        = 0;
    boolean                forAnswer       = false;

    /**
     * Capacity hint for the next answer-XML builder. Each getAnswerXMLEx and getShortAnswerXMLEx
     * call overwrites it with the length of the XML it just built.
     */
    private int            answerXmlLength = 200;
    private WebUserAnswersImpl userAnswers;

    WebPromptsImpl         ownerPrompts;
    static final int ANS_SIZE         = 4;
    /**
     * Answer slots indexed by ANS_CURRENT, ANS_PREVIOUS, ANS_DEFAULT and ANS_LIST; a null slot
     * means that answer is absent.
     */
    Object[]               answers         = new Object[ANS_SIZE];

    static final int ANS_CURRENT      = 0;
    static final int ANS_PREVIOUS     = 1;
    static final int ANS_DEFAULT      = 2;
    static final int ANS_LIST         = 3;

    /**
     * Indexed by the ANS_* slot constants. The chosen name is written with value "1" on a pa
     * element to mark which slot that element carries.
     */
    static final String[] attrNames = { "ia", "ip", "isd", "il" };
    
    static final int REUSE_REQUIRED_BIT =  8;

    boolean                firstDuplicateFlag = false;
    boolean                lastDuplicateFlag  = false;
    /**
     * Holds the forState argument of the latest buildXML call: saveXMLState passes true, the
     * one-argument buildXML passes false.
     */
    boolean                forStateFlag;

    /**
     * Passes 10 to the superclass, derives pt from the subtype, and sets reuseMode to 7. 7 has bit
     * 8 clear, so a new prompt is not required until setRequired(true) or setReuse changes it. It
     * also ORs 0x20 into objectFlags.
     */
    WebPromptImpl(WebObjectsFactory factory, int promptType, String nodeName) {
        super(factory, nodeName, 10);
        this.promptType = promptType;

        pt = mapObjectSubtypeToPT(getSubType());
        this.ownerPrompts = null;
        this.reuseMode = 7;
        
        this.objectFlags |= 0x20;
    }

    @Override
    void setSubType(int subType) {
        // pt must follow the subtype, so it is recomputed after every subtype change, not just in
        // the constructor.
        super.setSubType(subType);
        pt = mapObjectSubtypeToPT(getSubType());
    }

    /**
     * ownerPrompts is dereferenced at once, so it must not be null. The owner's data-sources XML
     * is copied only when the owner reports having data sources; otherwise the prompt keeps
     * whatever it had.
     */
    void setOwnerPrompts(WebPromptsImpl ownerPrompts) {
        this.ownerPrompts = ownerPrompts;
        if (ownerPrompts.hasDataSources()) {
            this.setDataSources(ownerPrompts.getDataSourcesXML());
        }
    }

    // Get the prompt instance that owns this prompt.
    WebPromptInstanceImpl getPromptInstance() {
        return promptInstance;
    }

    // Set the prompt instance that owns this prompt.
    void setPromptInstance(WebPromptInstanceImpl promptInstance) {
        this.promptInstance = promptInstance;
    }

    WebPromptsImpl getOwnerPrompts() {
        return ownerPrompts;
    }

    public int getPromptType() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getPromptType", "Property value", String.valueOf(promptType));
        }
        return promptType;
    }

    // Map the prompt subtype to the prompt type for Web.
    private static int mapObjectSubtypeToPT(int subType) {
        // Subtypes 2561 to 2569 map straight to 1 to 9 (for example 2565 gives 5). 2560 and 2570
        // both give 13, 2571 gives 16, and any other subtype gives 0.
        switch (subType) {
        case 2560:
        case 2570:
            return 13;
        case 2561:
            return 1;
        case 2562:
            return 2;
        case 2563:
            return 3;
        case 2564:
            return 4;
        case 2565:
            return 5;
        case 2566:
            return 6;
        case 2567:
            return 7;
        case 2568:
            return 8;
        case 2569:
            return 9;
        case 2571:
            return 16;
        default:
            return 0;
        }
    }

    // Get the prompt instance number.
    public int getPIN() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getPIN", "Property value", String.valueOf(pin));
        }
        return pin;
    }

    // Set the prompt instance number.
    void setPIN(int pin) {
        this.pin = pin;
    }

    public String getTitle() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getTitle", "Property value", title);
        }
        return title;
    }

    public void setTitle(String title) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setTitle", "Property value", title);
        }
        this.title = title;
        setBodyDirty(true);
    }

    public String getMeaning() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getMeaning", "Property value", meaning);
        }
        return meaning;
    }

    public void setMeaning(String meaning) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setMeaning", "Property value", meaning);
        }
        this.meaning = meaning;
        setBodyDirty(true);
    }

    public boolean isUsed() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "isUsed", "Property value", String.valueOf(usedFlag));
        }
        return usedFlag;
    }

    public boolean isClosed() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "isClosed", "Property value", String.valueOf(closedFlag));
        }
        return closedFlag;
    }

    public void setClosed(boolean closedFlag) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setClosed", "Property value", String.valueOf(closedFlag));
        }
        this.closedFlag = closedFlag;
        setBodyDirty(true);
    }

    public boolean isCanceled() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "isCanceled", "Property value", String.valueOf(answers[ANS_CURRENT] != null));
        }
        // Canceled simply means the current-answer slot is null, so isCanceled is always the
        // opposite of hasAnswer.
        return answers[ANS_CURRENT] == null;
    }

    public void setCanceled() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setCanceled", "Property value");
        }
        // Clearing the current slot is the whole cancel. Previous, default and list answers stay,
        // so resetAnswer can later restore one of them.
        answers[ANS_CURRENT] = null;
        setBodyDirty(true);
    }

    public boolean isRequired() {
        // Tests bit value 8 of reuseMode. For example, 7 & 8 = 0 gives false and 15 & 8 = 8 gives
        // true.
        boolean required = (reuseMode & REUSE_REQUIRED_BIT) == REUSE_REQUIRED_BIT;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "isRequired", "Property value", String.valueOf(required));
        }
        return required;
    }

    public void setRequired(boolean required) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setRequired", "Property value", String.valueOf(required));
        }
        // Only the required bit is flipped, and only when it actually changes, so the other reuse
        // bits stay and an unchanged value does not mark the body dirty.
        if (isRequired() != required) {
            if (required) {
                this.reuseMode |= REUSE_REQUIRED_BIT;
            } else {
                this.reuseMode &= ~REUSE_REQUIRED_BIT;
            }
            setBodyDirty(true);
        }
    }

    public int getReuse() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getReuse", "Property value", String.valueOf(reuseMode));
        }
        return reuseMode;
    }

    public void setReuse(int reuseMode) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setReuse", "Property value", String.valueOf(reuseMode));
        }
        // Replaces all reuse bits, including the required bit, so this can also change isRequired.
        this.reuseMode = reuseMode;
        setBodyDirty(true);
    }

    public boolean getMerge() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getMerge", "Property value", String.valueOf(mergeFlag));
        }
        return mergeFlag;
    }

    public String getMin() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getMin", "Property value", this.min);
        }
        return min;
    }

    public void setMin(String min) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setMin", "Property value", min);
        }
        this.min = min;
        setBodyDirty(true);
    }

    public String getMax() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getMax", "Property value", this.max);
        }
        return max;
    }

    public void setMax(String max) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setMax", "Property value", max);
        }
        this.max = max;
        setBodyDirty(true);
    }

    public WebProperties getDisplayProperties() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getDisplayProperties", "Property value", propSet);
        // Instance prompts (with a message ID) never get a set created here, so callers may
        // receive null unless propSet was assigned elsewhere.
        if (propSet == null) {
            if (isDefinition()) {
                propSet = new WebPromptPropertiesImpl(factory, this);
            }
        }
        return propSet;
    }

    public boolean hasOriginalAnswer() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "hasOriginalAnswer", "Property value", String.valueOf(originalAnswerFlag));
        }
        return originalAnswerFlag;
    }

    public boolean hasAnswer() {
        boolean answered = (answers[ANS_CURRENT] != null);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "hasAnswer", "Property value", String.valueOf(answered));
        }
        return answered;
    }

    public abstract boolean isAnswerEmpty();

    public abstract boolean hasDefaultAnswer();

    public boolean hasPreviousAnswer() {
        boolean answered = (answers[ANS_PREVIOUS] != null);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "hasPreviousAnswer", "Property value", String.valueOf(answered));
        }
        return answered;
    }

    public final String getAnswerXML() {
        return getAnswerXML(false);
    }

    public final String getAnswerXML(boolean forDisplay) {
        return getAnswerXMLEx(forDisplay, false);
    }

    /**
     * Wraps the answer in an mi element carrying the session locale ID, with an in child. The
     * prompt's oi and embedded answer are added only when buildAnswerXML(force) allows it, which
     * requires the prompt to be used and either not closed or forced. Otherwise the result is an
     * mi/in shell with no answer.
     */
    String getAnswerXMLEx(boolean forDisplay, boolean force) {
        String answerXML = null;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "getAnswerXMLEx", new Object[] { String.valueOf(forDisplay) });
            }
            WebXMLBuilder builder = new WebXMLBuilder(answerXmlLength, forDisplay);
    
            builder.addChild("mi");
            builder.addAttribute("lcl", String.valueOf(factory.getIServerSession().getLocaleID()));
            builder.addChild("in");
    
            if (this.buildAnswerXML(force)) {
                // includeAsOwner is true, so addOi leaves the oi element open to hold the embedded
                // answer; closeElements("mi", true) below closes it together with in and mi.
                addOi(builder, builder.getId(), false, true);
                buildEmbeddedAnswerXML(builder);
            }
    
            builder.closeElements("mi", true);
            
            // Records the size just produced so the next builder starts with a buffer of about the
            // right capacity.
            answerXmlLength = builder.getBuffer().length();
            
            return answerXML = builder.getBuffer().toString();
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "getAnswerXMLEx", answerXML);
            }
        }
    }

    /**
     * Returns an empty string for a closed prompt. Otherwise it builds the oi plus embedded answer
     * without the outer mi/in wrapper, and closeElement closes the oi element that addOi left
     * open.
     */
    String getExtraAnswerXml() {
        String extraData = "";
        if (!closedFlag) {
            WebXMLBuilder builder = new WebXMLBuilder();
            addOi(builder, builder.getId(), false, true);
            buildEmbeddedAnswerXML(builder);
            builder.closeElement();
            extraData = builder.getBuffer().toString();
        }
        return extraData;
    }

    // Populate answer from an XML string.
    public void populateAnswer(String answerXML) throws WebObjectsException {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "populateAnswer", new Object[] { answerXML });
            }
    
            // A null or empty string clears the current answer, which makes the prompt canceled.
            // This path does not mark the body dirty.
            if ((answerXML == null) || (answerXML.length() == 0)) {
                answers[ANS_CURRENT] = null;
            } else {
                // Create an XML Parser and Handle the document
                try {
                    // The parser handler writes the parsed answer back into this prompt. A
                    // SAXException from parsing is wrapped in a WebObjectsException, logged and
                    // rethrown, and in that case the body is not marked dirty.
                    WebUtils.parseXML(answerXML, getWebPromptParser().new AnswerRootHandler());
    
                    // Mark the object as dirty so xml will be regenerated
                    // next time.
                    setBodyDirty(true);
                } catch (SAXException ex) {
                    WebObjectsException ex1 = new WebObjectsException(ex);
                    Log.logger.logp(Level.SEVERE, CLASSNAME, "populateAnswer", "EXCEPTION", ex1);
                    throw ex1;
                }
            }
        } catch (WebObjectsException ex) {
            throw ex;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "populateAnswer");
            }
        }
    }

    /**
     * Only instance prompts can be answered; a definition throws before anything is sent. The
     * answer is sent only when notAnswered() holds (used and not yet closed).
     */
    public void answerPrompt() throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "answerPrompt", "ENTRY");
        }
        try {
            // Make sure this is not a definition.
            if (isDefinition()) {
                throw new WebObjectsException("Cannot answer a prompt that is not associated with a message ID.");
            }
    
            // If it has been answered we don't need to do anything.
            if (notAnswered()) {
                // Create the answer XML.
                String answerXML = getAnswerXML();
    
                // With no owning prompts collection, null is passed as the owner instance.
                WebPromptsImpl.sendAnswerXML(factory, ownerPrompts == null ? null : ownerPrompts.getOwnerInstance(), messageId, answerXML);
                // Closing after the send makes notAnswered() false, so a second answerPrompt call
                // sends nothing. It also marks the body dirty.
                setClosed(true);
    
                if (ownerPrompts != null) {
                    ownerPrompts.notifyInstanceOnAnswer();
                }
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "answerPrompt", "RETURN");
            }
        }
    }

    public final WebDisplayHelper getDisplayHelper() throws WebObjectsException {
        return getDisplayHelper(true);
    }

    /**
     * Always throws UnsupportedOperationException after logging it at SEVERE, whatever autoInit
     * is. helper is never assigned, so the exit log records null.
     */
    public WebDisplayHelper getDisplayHelper(boolean autoInit) throws WebObjectsException {
        WebDisplayHelper helper = null;
        
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "getDisplayHelper", new Object[] { String.valueOf(autoInit) });
            }
            
            // Prompts do not provide a display helper.
            UnsupportedOperationException ex = new UnsupportedOperationException();
            Log.logger.logp(Level.SEVERE, CLASSNAME, "getDisplayHelper", "EXCEPTION", ex);
    
            throw ex;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "getDisplayHelper", helper);
            }
        }
    }

    /**
     * For embedded prompts nothing is loaded. Any WebObjectsException from the superclass is
     * logged as thrown and rethrown unchanged.
     */
    @Override
    public void populate() throws WebObjectsException {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "populate");
            }
    
            // Embedded prompts are not populated.
            if (embeddedFlag) {
                return;
            }
    
            super.populate();
        } catch (WebObjectsException ex) {
            Log.logger.throwing(CLASSNAME, "populate", ex);
            throw ex;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "populate");
            }
        }
    }

    /**
     * The first branch covers instance prompts and saved, populatable definitions. In that branch,
     * with createIfNotFound false, loaded real property sets are copied into the display
     * properties after those are refreshed; with it true, display properties are only refreshed.
     * The else branch covers new or unpopulatable definitions: loaded real sets are propagated to
     * the display properties, and if none are loaded, real sets are built from the display
     * properties.
     */
    void updatePropertySets(boolean createIfNotFound, ArrayList<WebProperty> sets) throws WebObjectsException {
        if (!isDefinition() || (!isNew() && isPopulatable())) {
            if (!createIfNotFound) {
                if (getPropertySetsInternally() != null) {
                    resetDisplayPropertiesIfPresent();
                    PromptPropertyFixer.propagateRealPropsToDisplayProps(this, getPropertySetsInternally(), sets);
                }
            }
            else {
                // The refresh happens only when no group is held internally yet
                // super.getPropertySets() still yields one.
                if (getPropertySetsInternally() == null && super.getPropertySets() != null) {
                    resetDisplayPropertiesIfPresent();
                }
            }
        }
        else {
            if (getPropertySetsInternally() != null) {
                resetDisplayPropertiesIfPresent();
                PromptPropertyFixer.propagateRealPropsToDisplayProps(this, getPropertySetsInternally(), sets);
            }
            else {
                createFromDisplayProperties(sets);
            }
        }
    }
    
    /**
     * An absent or empty display set is left untouched; only a non-empty one is repopulated.
     */
    private void resetDisplayPropertiesIfPresent() {
        if (propSet != null && propSet.isEmpty() == false) {
            propSet.repopulateInternal();
        }
    }
    
    /**
     * The flag is set before the sync, so a nested call during the sync goes straight to the
     * superclass. If updatePropertySets throws, the sync is not retried on later calls.
     */
    @Override
    public WebPropertyGroup getPropertySets() throws WebObjectsException {
        if (webPrsSynced == false) {
            webPrsSynced = true;
            updatePropertySets(true, null);
        }
        return super.getPropertySets();
    }
    
    private void createFromDisplayProperties(ArrayList<WebProperty> sets) {
        // The new group is attached to this prompt first and only then filled from sets by
        // PromptPropertyFixer.
        WebPropertyGroupImpl propertySets = new WebPropertyGroupImpl(getFactory(), this);
        setPropertyGroup(propertySets);
        // Add it
        PromptPropertyFixer.createNewPromptPropertySets(this, propertySets, sets);
    }

    Object getAnswerOrNull() {
        return this.answers[ANS_CURRENT];
    }

    void setAnswerOrNull(Object answer) {
        this.answers[ANS_CURRENT] = answer;
    }

    public String getMessageId() {
        return messageId;
    }

    void setMessageID(String messageID) {
        this.messageId = messageID;
    }

    /**
     * Fails only when the required bit is set and the size is below 1, for example required with
     * size 0. The message is localized to the session display locale.
     */
    void validateRequired(int promptSize) throws WebObjectsException {
        if ((this.isRequired()) && (promptSize < 1)) {
            String msg = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147205101);
            WebObjectsException ex = new WebObjectsException(msg, -2147205101);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "validateRequired", "EXCEPTION", ex);
            throw ex;
        }
    }

    /**
     * Checks run in a fixed order (required, then min, then max) and the first failure throws. For
     * example, with minInt 2 and size 1, the min error is raised with arguments "1" and the min
     * string.
     */
    void validateMinMax(int promptSize) throws WebObjectsException {
        // Verify Required.
        validateRequired(promptSize);

        // Verify Min.
        if (promptSize < minInt) {
            String args[] = { String.valueOf(promptSize), min };
            String msg = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147205100, args);
            WebObjectsException ex = new WebObjectsException(msg, -2147205100);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "validateMinMax", "EXCEPTION", ex);
            throw ex;
        }

        // Verify Max.
        if (promptSize > maxInt) {
            String args[] = { String.valueOf(promptSize), max };
            String msg = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147205099, args);
            WebObjectsException ex = new WebObjectsException(msg, -2147205099);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "validateMinMax", "EXCEPTION", ex);
            throw ex;
        }
    }

    void validateDateFormat(String answer) throws WebObjectsException {
        // Make sure it parsed ok. A Java.util.Date must follow a DateFormat and
        // cannot have mistakes such as 6/32.
        try {
            // The parsed date is discarded; the call only checks that the text parses in the
            // session locale. A ParseException becomes a WebObjectsException with a display-locale
            // message.
            FormatUtils.parseAnyDate(answer, factory.getIServerSession().getLocale());
        } catch (ParseException ex) {
            String msg = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147205027);
            WebObjectsException we = new WebObjectsException(msg, -2147205027);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "validateDateFormat", "Invalid date format specified", we);
            throw we;
        }
    }

    /**
     * Same pattern as validateDateFormat, but for numbers: the parsed value is discarded and a
     * ParseException becomes a localized WebObjectsException.
     */
    void validateNumberFormat(String answer) throws WebObjectsException {
        try {
            FormatUtils.parseNumber(answer, factory.getIServerSession().getLocale());
        } catch (ParseException ex) {
            String msg = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147205034);
            WebObjectsException we = new WebObjectsException(msg, -2147205034);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "validateNumberFormat", "Invalid number format specified", we);
            throw we;
        }
    }

    /**
     * Fills in a fallback answer only when there is no current answer and the prompt is still
     * open, so an existing or closed answer is never overwritten.
     */
    void preSetPrevDefAsAnswer() {
        if (!hasAnswer() && !isClosed()) {
            resetAnswer();
        }
    }

    /**
     * A previous answer wins over the default. When neither exists, the current answer is left as
     * it is.
     */
    public void resetAnswer() {
        // First check if there was a previous answer.
        if (hasPreviousAnswer()) {
            setPreviousAnswerAsAnswer();
        } else if (hasDefaultAnswer()) {
            setDefaultAnswerAsAnswer();
        }
    }

    abstract void setPreviousAnswerAsAnswer();

    abstract void setDefaultAnswerAsAnswer();

    void validatePrompt() throws SAXException {
    }

    /**
     * Hook called inside the open pif element by generateDisplayXMLBody, buildXMLBody,
     * buildEmbeddedAnswerXML and buildTypicalState, so subclass attributes must be added before
     * any child element.
     */
    void addExtraPifAtts(WebXMLBuilder xml) {
    }

    /**
     * Writes nothing unless displayUnitDetailed is set. min and max elements appear only when
     * non-empty. The pa element is always marked with the current-answer attribute, but gets
     * content from generatePaDisplayXML only when a current answer exists.
     */
    @Override
    void generateDisplayXMLBody(WebXMLBuilder xml) throws WebObjectsException {
        if (!displayUnitDetailed) {
            return;
        }

        xml.addChild("pif");
        xml.addBoolAttribute("ain", ain);
        xml.addBoolAttribute("cl", closedFlag);
        xml.addAttribute("mn", meaning);
        xml.addBoolAttribute("mr", mergeFlag);
        xml.addAttribute("pin", pin);
        xml.addAttribute("pt", pt);
        xml.addAttribute("ru", reuseMode);
        xml.addAttribute("ttl", title);
        xml.addBoolAttribute("usd", usedFlag);

        addExtraPifAtts(xml);

        if ((min != null) && (min.length() > 0)) {
            xml.addChild("min");
            xml.addText(min);
            xml.closeElement();
        }
        if ((max != null) && (max.length() > 0)) {
            xml.addChild("max");
            xml.addText(max);
            xml.closeElement();
        }
        xml.addChild("pa");
        // Use this Answer
        xml.addAttribute(attrNames[ANS_CURRENT], "1");

        if (answers[ANS_CURRENT] != null) {
            // Current Answer.
            generatePaDisplayXML(xml, ANS_CURRENT);
        }

        // Closes pa before the type-specific content, which is appended as further children of
        // pif; the final closeElement then closes pif.
        xml.closeElement();

        generateTypeSpecificDisplayXML(xml);
        xml.closeElement();
    }

    void generatePaDisplayXML(WebXMLBuilder xml, int type) throws WebObjectsException {
        // nothing to do.
    }

    void generateTypeSpecificDisplayXML(WebXMLBuilder b) throws WebObjectsException {
        // nothing to do.
    }

    /**
     * DOM counterpart of generateDisplayXMLBody. The pif element is appended to the superclass
     * fragment, ain is set only when true, and null meaning or title become empty attributes. min
     * and max elements are added whenever the strings are non-null.
     */
    @Override
    Element generateDisplayXMLFragment(Node parent) throws WebObjectsException {
        Element e = super.generateDisplayXMLFragment(parent);
        if (!displayUnitDetailed) {
            return e;
        }

        Document doc = parent.getOwnerDocument();

        Element pif = doc.createElement("pif");
        e.appendChild(pif);

        if (ain) {
            pif.setAttribute("ain", "1");
        }

        pif.setAttribute("cl", closedFlag ? "1" : "0");
        pif.setAttribute("mn", meaning == null ? "" : meaning);
        pif.setAttribute("mr", mergeFlag ? "1" : "0");
        pif.setAttribute("pin", String.valueOf(pin));
        pif.setAttribute("pt", String.valueOf(pt));
        pif.setAttribute("ru", String.valueOf(reuseMode));
        pif.setAttribute("ttl", title == null ? "" : title);
        pif.setAttribute("usd", usedFlag ? "1" : "0");

        if (min != null) {
            Element m = doc.createElement("min");
            pif.appendChild(m);
            m.appendChild(doc.createTextNode(min));
        }
        if (max != null) {
            Element m = doc.createElement("max");
            pif.appendChild(m);
            m.appendChild(doc.createTextNode(max));
        }

        Element pa = doc.createElement("pa");
        pif.appendChild(pa);

        // Use this Answer
        pa.setAttribute(attrNames[ANS_CURRENT], "1");

        if (answers[ANS_CURRENT] != null) {
            // Current Answer.
            generatePaDisplayXML(pa, ANS_CURRENT);
        }

        generateTypeSpecificDisplayXML(pif);

        return e;
    }

    void generatePaDisplayXML(Node parent, int type) throws WebObjectsException {
        // nothing to do.
    }

    void generateTypeSpecificDisplayXML(Node parent) throws WebObjectsException {
        // nothing to do.
    }

    /**
     * Child order is: pif attributes, min, max, one pa per answer slot, type-specific XML, display
     * properties, loc elements, raw data-sources XML, and user answers.
     */
    @Override
    void buildXMLBody(WebXMLBuilder b) {
        b.addChild("pif").
            addBoolAttribute("ain", ain).
            addRequiredBoolAttribute("cl", closedFlag).
            addAttribute("mn", meaning).
            addRequiredBoolAttribute("mr", mergeFlag).
            addAttribute("pin", pin).
            addAttribute("pt", pt).
            addAttribute("ru", reuseMode).
            addAttribute("ttl", title).
            addRequiredBoolAttribute("usd", usedFlag);

        addExtraPifAtts(b);

        if ((min != null) && (min.length() > 0)) {
            b.addChild("min").addText(min).closeElement();
        }
        if ((max != null) && (max.length() > 0)) {
            b.addChild("max").addText(max).closeElement();
        }

        // Current and previous slots are written when non-null. Default and list slots follow the
        // persistable hooks, whose base versions also test for non-null but can be overridden.
        for (int i = 0; i < ANS_SIZE; i++) {
            boolean dson = false;
            // Default and list answers are written only when persistable.
            switch (i) {
            case ANS_DEFAULT:
                dson = isDefaultAnswerPersistable();
                break;
            case ANS_LIST:
                dson = isAvailableListPersistable();
                break;
            default:
                dson = (answers[i] != null);
                break;
            }

            if (dson) {
                b.addChild("pa").addAttribute(attrNames[i], "1");
                buildPaXML(b, i);
                b.closeElement();
            }
        }

        this.buildTypeSpecificXML(b);
        
        // Build the display properties from the backing store.
        if (this.propSet != null) {
            // When there is no real property group, the display properties are always written.
            if (getPropertySetsImpl() == null || !getPropertySetsImpl().isDirty()) {
                // We should not serialize the display properties if the real properties are dirty.
                this.propSet.buildXMLBody(b);
            }
        }

        for (Location l: locations) {
         l.buildXML(b);
        }
        
        if (getDataSources() != null) {
         // Data-sources XML is inserted verbatim, without escaping, so it must already be
         // well-formed XML.
         b.addRawXML(getDataSources());
        }
        
        // getUserAnswers creates the collection on demand, so the size test is what keeps an empty
        // user_answers element out.
        if (getUserAnswers() != null && getUserAnswers().size() > 0) {
            buildUserAnswersXML(b);
        }

        b.closeElement();
    }
    
    @Override
    void buildOis(WebXMLBuilder xml) {
        super.buildOis(xml);
        
        if (getUserAnswers() != null) {
            for (int i = 0; i < getUserAnswers().size(); i++) {
             ((WebPromptAnswerImpl)getUserAnswers().get(i)).addOi(xml, false);
            }
        }
    }

    abstract void buildPaXML(WebXMLBuilder b, int type);

    void buildTypeSpecificXML(WebXMLBuilder b) {
        // nothing to do.
    }

    /**
     * Used and still open. answerPrompt relies on this to send at most once per open period.
     */
    boolean notAnswered() {
        return (!closedFlag && usedFlag);
    }

    boolean buildAnswerXML(boolean force) {
        // Like notAnswered, except that force lets a closed prompt through; an unused prompt never
        // produces answer XML.
        return ((!closedFlag || force) && usedFlag);
    }
    
    /**
     * Each non-null user answer becomes a user_answer holding a pao element (rfd attribute plus
     * name text) and a pa_reuse element (reuse value as text); null entries are skipped.
     */
    void buildUserAnswersXML(WebXMLBuilder b) {
        b.addChild("user_answers");

        if(this.getUserAnswers() != null) {
            for (int i = 0; i < this.getUserAnswers().size(); i++) {
                WebPromptAnswerImpl userAnswer = (WebPromptAnswerImpl) this.getUserAnswers().get(i);
                if(userAnswer != null) {
                    b.addChild("user_answer");
                    b.addChild("pao");
                    b.addAttribute("rfd", userAnswer.getIdAttrInternally());
                    b.addText(userAnswer.getName());
                    b.closeElements("pao", true);

                    b.addChild("pa_reuse");
                    b.addText((String.valueOf(userAnswer.getReuse())));
                    b.closeElements("pa_reuse", true);

                    b.closeElements("user_answer", true);
                }
            }
        }
        b.closeElements("user_answers", true);
    }

    /**
     * Builds a nested mi: an in element with this prompt's ois, then a pif always marked closed
     * (cl="1") with pin, pt, the pa node and the loc elements.
     */
    void buildEmbeddedAnswerXML(WebXMLBuilder b) {
        // create the Message tag.
        b.addChild("mi");
        b.addChild("in");
        buildOis(b);
        b.closeElements("in", true);
        b.addChild("pif");
        b.addAttribute("cl", "1");
        b.addAttribute("pin", pin);
        b.addAttribute("pt", pt);
        addExtraPifAtts(b);
        buildPaNode(b);

        for (Location l: locations) {
         l.buildXML(b);
        }
        b.closeElement();

        b.closeElements("mi", true);
    }

    void buildPaNode(WebXMLBuilder b) {
        // A canceled prompt gets no pa element at all, so the receiver sees no current answer.
        if (!isCanceled()) {
            b.addChild("pa").addAttribute(attrNames[ANS_CURRENT], "1");
            if (answers[ANS_CURRENT] != null) {
                buildPaXML(b, ANS_CURRENT);
            }
            b.closeElement();
        }
    }

    /**
     * Matches only when the prime location exists and did, pin and tp are all present in attrs and
     * equal to its values; any missing attribute gives false.
     */
    boolean matchShortAnswer(Attributes attrs) {
        String did = attrs.getValue("did");
        String pin = attrs.getValue("pin");
        String tp = attrs.getValue("tp");

        return ((primeLoc != null) && (did != null) && did.equals(primeLoc.getId()) &&
                (pin != null) && pin.equals(primeLoc.getPin()) && (tp != null) && tp.equals(primeLoc.getType()));
    }

    public final String getShortAnswerXML() {
        return getShortAnswerXML(false);
    }

    public String getShortAnswerXML(boolean forDisplay) {
        return getShortAnswerXMLEx(forDisplay, false);
    }

    /**
     * Wraps a single short pa in an rsl element carrying the session locale ID. includeUnused is
     * passed as buildShortPa's includeClosed, so it lets a closed prompt through; an unused prompt
     * still yields an empty rsl.
     */
    String getShortAnswerXMLEx(boolean forDisplay, boolean includeUnused) {
        String answerXML = null;
        
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "getShortAnswerXMLEx", new Object[] { String.valueOf(forDisplay) });
            }
            
            WebXMLBuilder builder = new WebXMLBuilder(answerXmlLength, forDisplay);
    
            builder.addChild("rsl");
            builder.addAttribute("lcl", String.valueOf(factory.getIServerSession().getLocaleID()));
    
            buildShortPa(builder, includeUnused);
    
            builder.closeElement();
            
            answerXmlLength = builder.getBuffer().length();
    
            return answerXML = builder.getBuffer().toString();
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "getShortAnswerXMLEx", answerXML);
            }
        }
    }

    public String getShortPa() {
        return this.getShortPa(false);
    }

    /**
     * Same pa as getShortAnswerXMLEx but without the rsl wrapper. The result is an empty string
     * when buildShortPa skips the prompt.
     */
    public String getShortPa(boolean includeClosed) {
        WebXMLBuilder builder = new WebXMLBuilder(answerXmlLength, false);
        buildShortPa(builder, includeClosed);
        return builder.getBuffer().toString();
    }

    /**
     * Skips an unused prompt always, and a closed one unless includeClosed is true.
     */
    void buildShortPa(WebXMLBuilder builder, boolean includeClosed) {
        if ((closedFlag && !includeClosed) || !usedFlag)
            return;

        builder.addChild("pa");

        // Type is always added.
        builder.addAttribute("pt", pt);

        if (primeLoc != null) {
            builder.addAttribute("pin", primeLoc.getPin());
            builder.addAttribute("did", primeLoc.getId());
            builder.addAttribute("tp", primeLoc.getType());
        }

        // Only the current answer is written.
        if (!isCanceled()) {
            buildShortAnswerXML(builder);
        }

        builder.closeElements("pa", true);
    }

    /**
     * Always writes pif with its attributes. The loc child appears only when a prime location
     * exists, and pa only when not canceled. Display properties still set to their defaults are
     * left out of prs.
     */
    @Override
    public void buildShortXML(WebXMLBuilder b) {
        b.addChild("pif");
        b.addAttribute("ptp", this.getPromptType());
        b.addAttribute("pt", pt);
        b.addAttribute("mn", meaning);
        b.addAttribute("pin", pin);
        b.addAttribute("ttl", title);
        b.addAttribute("min", min);
        b.addAttribute("max", max);
        b.addBoolAttribute("rqd", this.isRequired());

        if (primeLoc != null) {
            b.addChild("loc");
            b.addAttribute("pin", primeLoc.getPin());
            b.addAttribute("did", primeLoc.getId());
            b.addAttribute("tp", primeLoc.getType());
            b.closeElement();
        }

        if (!isCanceled()) {
            b.addChild("pa");
            buildShortAnswerXML(b);
            b.closeElements("pa", true);
        }

        // Build Type Specific short XML
        buildTypeSepecificShortXML(b);

        if (this.propSet != null) {
            b.addChild("prs");
            for (int i = 0; i < this.propSet.size(); i++) {
                WebProperty p = (WebProperty) this.propSet.get(i);
                if (p.getUseDefault()) {
                    continue;
                }
                b.addChild("pr");
                b.addAttribute("n", p.getName());
                b.addAttribute("v", p.getValue());
                b.closeElement();
            }
            b.closeElements("prs", true);
        }

        b.closeElements("pif", true);
    }

    void buildTypeSepecificShortXML(WebXMLBuilder b) {
    }

    public void buildShortAnswerXML(WebXMLBuilder b) {
    }

    /**
     * Writes the closed, used and dirty flags and display name, plus location attributes on pif
     * itself. A pa with pt and the short answer is added only when a current answer exists.
     */
    void buildTypicalState(WebXMLBuilder b) {
        b.addChild("pif");
        b.addRequiredBoolAttribute("cl", closedFlag).addRequiredBoolAttribute("usd", usedFlag).addBoolAttribute("dirty", this.isDirty())
                .addAttribute("disp_n", displayName);

        addExtraPifAtts(b);

        if (primeLoc != null) {
            b.addAttribute("pin", primeLoc.getPin());
            b.addAttribute("did", primeLoc.getId());
            b.addAttribute("tp", primeLoc.getType());
        }

        if (answers[ANS_CURRENT] != null) {
            b.addChild("pa");
            b.addAttribute("pt", pt);
            buildAnswerTypicalState(b);
            b.closeElements("pa", true);
        }

        buildTypeSpecificTypicalState(b);
        b.closeElements("pif", true);
    }

    void buildAnswerTypicalState(WebXMLBuilder b) {
        buildShortAnswerXML(b);
    }

    void buildTypeSpecificTypicalState(WebXMLBuilder b) {
    }

    WebPromptParser getWebPromptParser() {
        return (WebPromptParser) this.getSAXParser();
    }

    @Override
    void buildXML(WebXMLBuilder b) {
        buildXML(b, false);
    }

    /**
     * The flag is stored before the superclass builds the XML, so it is in place for the whole
     * build.
     */
    void buildXML(WebXMLBuilder b, boolean forState) {
        this.forStateFlag = forState;
        super.buildXML(b);
    }

    /**
     * XORs the hash codes of did, pin and tp when all three are present; otherwise it falls back
     * to the superclass hash.
     */
    @Override
    public int hashCode() {
        if (primeLoc != null && primeLoc.getId() != null &&
            primeLoc.getPin() != null && primeLoc.getType() != null) {
            return primeLoc.getId().hashCode() ^ primeLoc.getPin().hashCode() ^ primeLoc.getType().hashCode();
        } else {
            return super.hashCode();
        }
    }

    /**
     * With neither prime location, prompts are equal when ID and subtype match. With exactly one,
     * they are unequal. With both, did, pin and tp must all be non-null and equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (obj instanceof WebPromptImpl) {
            WebPromptImpl iPrompt = (WebPromptImpl) obj;
            Location loc = iPrompt.primeLoc;

            if (loc == null && primeLoc == null)
                return (iPrompt.getID().equals(getID()) && iPrompt.getSubType() == getSubType());
            else if (loc == null || primeLoc == null)
                return false;
            else {
                String did = loc.getId();
                String pin = loc.getPin();
                String tp = loc.getType();

                return (primeLoc != null && did != null && did.equals(primeLoc.getId()) && pin != null && pin.equals(primeLoc.getPin()) && tp != null && tp.equals(primeLoc.getType()));
            }
        } else {
            return false;
        }
    }

    /**
     * Wraps the attributes of a loc element. buildXML writes every stored attribute back
     * unchanged, so round-tripped locations keep attributes that have no getter.
     */
    static class Location implements WebPromptLocation {
        AttrList attrList;
        boolean ipm;

        /**
         * ipm defaults to false when the attribute is absent; attrs must stay readable only during
         * this call, since AttrList takes what it needs at construction.
         */
        Location(Attributes attrs) throws SAXSupportException {
            attrList = new AttrList(attrs);
            ipm = SAXSupport.getBoolAttribute(attrs, "ipm", false);
        }

        public final String getId() {
            return attrList.getValue("did");
        }

        public final String getType() {
            return attrList.getValue("tp");
        }

        public final String getPin() {
            return attrList.getValue("pin");
        }

        void buildXML(WebXMLBuilder b) {
            b.addChild("loc");
            b.addAttributes(attrList);
            b.closeElement();
        }
    }

    public int[] getXDATypes() {
        return xdaTypes;
    }

    public int getBrowsableDataSourceFlags() {
        return xdaFlags;
    }

    @Override
    protected abstract WebOISAXParser createSAXParser();

    /**
     * Joins the prime location as did@pin@tp; for example did "A1", pin "2" and tp "3" give
     * "A1@2@3". Without a location, a definition gets "Definition" and an instance throws
     * IllegalStateException.
     */
    public String getKey() {
        if (primeLoc == null) {
            if (isDefinition()) {
                return "Definition";
            }
            IllegalStateException ex = new IllegalStateException("Can not get the prompt key due to lack of the prime location.");
            Log.logger.logp(Level.SEVERE, CLASSNAME, "getKey", "EXCEPTION", ex);
            throw ex;
        }

        return new StringBuffer(64).append(primeLoc.getId()).append("@").append(primeLoc.getPin()).append("@").append(primeLoc.getType()).toString();
    }

    /**
     * Picks the short or full form. forGeneration becomes the builders' forDisplay argument and
     * force is passed through; in the short form it lets closed prompts in.
     */
    public String getAnswerXML(boolean shortVersion, boolean forGeneration, boolean force) {
        if (shortVersion) {
            return getShortAnswerXMLEx(forGeneration, force);
        }
        return getAnswerXMLEx(forGeneration, force);
    }

    /**
     * Definitions are checked by validateDefinition; instances check their current answer through
     * validateAnswer.
     */
    public void validate() throws WebObjectsException {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "validate");
            }
    
            if (isDefinition()) {
                validateDefinition();
            } else {
                validateAnswer();
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "validate");
            }
        }
    }

    abstract void validateDefinition() throws WebObjectsException;

    void validateAnswer() throws WebObjectsException {
        validateAnswer(getAnswerInternal());
    }

    Object getAnswerInternal() {
        return answers[ANS_CURRENT];
    }

    Object getDefaultAnswerInternal() {
        return answers[ANS_DEFAULT];
    }

    abstract void validateAnswer(Object answerTo) throws WebObjectsException;

    /**
     * A change to the display properties alone is enough to make the prompt dirty.
     */
    @Override
    public boolean isDirty() {
        // Also dirty when the display properties changed.
        return super.isDirty() || (this.propSet != null && this.propSet.isDirty());
    }

    /**
     * Also clears the display properties' dirty state, so isDirty returns false afterwards unless
     * the superclass stays dirty.
     */
    @Override
    void markAsUnmodified() {
        super.markAsUnmodified();

        if (propSet != null) {
            propSet.markAsUnmodified();
        }
    }

    /**
     * The state element always carries did, tp and stp. The full XML inside it is written for
     * savemode 2, or for savemode 1 when dirty or new; any other mode yields just the attributes.
     * Closing in finally keeps the element balanced even if buildXML throws.
     */
    @Override
    protected void saveXMLState(StringBuffer toSaveInto, int savemode) throws UnsupportedOperationException {
        WebXMLBuilder b = new WebXMLBuilder(toSaveInto);
        b.addChild("state");
        b.addAttribute("did", this.getID());
        b.addAttribute("tp", this.getType());
        b.addAttribute("stp", this.getSubType());
        try {
            // 2: always save, 1: save only when dirty or new.
            if (savemode == 2 || (savemode == 1 && (isDirty() || isNew()))) {
                this.buildXML(b, true);
            }
        } finally {
            b.closeElements("state", true);
        }
    }

    public class StateHandler extends AbstractHandler {
        @Override
        protected void doStartElement(String uri, String localName, String qName, Attributes attributes) throws Exception {
            // Only a state element directly under the root (depth 1) hands parsing over to the
            // superclass's embedded handling; deeper elements are ignored.
            if (this.depth == 1 && "state".equals(localName)) {
                WebPromptImpl.super.handleEmbedded(parser);
            }
        }

        protected void doEndElement(String uri, String string, String string0) throws Exception {
            // Nothing to do
        }
    }

    protected AbstractHandler getStateHandler() {
        return new StateHandler();
    }
    
    /**
     * Returns true once the superclass has consumed the embedded mi. A SAXException only yields
     * false, while runtime exceptions still propagate.
     */
    @Override
    public boolean restoreState(SAXSupport parser, String uri, String localName, String qName, Attributes attributes) {
        try {
            super.handleEmbeddedMi(parser);

            // Returns true if it was successfully handled.
            return true;
        } catch (SAXException e) {
            // Ignore
        }
        return false;
    }

    boolean isAvailableListPersistable() {
        // list
        return answers[ANS_LIST] != null;
    }

    boolean isDefaultAnswerPersistable() {
        // dft
        return answers[ANS_DEFAULT] != null;
    }

    /**
     * A null message ID is the only test; setMessageID(null) turns an instance back into a
     * definition.
     */
    boolean isDefinition() {
        return messageId == null;
    }

    /**
     * True only when real property sets exist and either the prompt is new or the set group is
     * dirty.
     */
    boolean isDisplayPropertiesModified() {
        return (getPropertySetsImpl() != null && (isNew() || getPropertySetsImpl().isDirty()));
    }

    void resetPT() {
        this.pt = mapObjectSubtypeToPT(getSubType());
    }

    /**
     * The superclass call always gets includeAsOwner true, so the oi element stays open. An
     * unforced, new or embedded, non-dormant definition writes its full XML inside it, and idAttr
     * is restored so that buildXML does not change it. The element is closed here only when the
     * caller passed includeAsOwner false.
     */
    @Override
    void addOi(WebXMLBuilder b, String parentId, boolean force, boolean includeAsOwner) {
        super.addOi(b, parentId, force, true, force );
        if (isDefinition()) {
            if (!force && (isNew() || isEmbedded()) && isNotDormant()) {
                String temp = this.idAttr;
                buildXML(b);
                this.idAttr = temp;
            }
        }

        if (!includeAsOwner) {
            b.closeElement();
        }
    }
    
    /**
     * A prompt with no owning instance counts as not dormant.
     */
    boolean isNotDormant() {
        return promptInstance == null || promptInstance.isDormant() == false;
    }

    /**
     * Only definitions can exclude the ID: new ones always, and embedded ones only during a
     * save-as.
     */
    @Override
    boolean excludeDssId() {
        return isDefinition() && (isNew() || (isEmbedded() && isSaveAs)) ;
    }
    
    public WebUserAnswers getUserAnswers() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getUserAnswers", "ENTRY");
        }
        try {
            // Created on first call and kept, so every caller receives a collection bound to this
            // prompt, never null.
            if(this.userAnswers == null) {
                this.userAnswers = new WebUserAnswersImpl(factory, this);
            }

            return this.userAnswers;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "getUserAnswers", this.userAnswers);
            }
        }
    }
    
    void updatePromptPropertiesFromStyleMap() {
        if (needUpdateFromStyleMap()) {
            if (propSet == null) {
               // Called only to create propSet; for instance prompts getDisplayProperties leaves
               // it null.
               getDisplayProperties();
            }
            PromptStylePropertyMapper.adjustProperties(this);
        }
    }

    /**
     * New prompts are never updated. When display properties hold a DisplayStyle, an empty value
     * triggers the update. Otherwise the real PromptLayoutProperties set's DisplayStyle is
     * checked, and that set must contain DisplayStyle since its value is read directly. With
     * neither source, it returns false.
     */
    private boolean needUpdateFromStyleMap() {
        if (this.isNew()) {
            // New prompts do not pick up a mapped display style.
            return false;
        }
        
        if (propSet != null && propSet.getByNameInternal("DisplayStyle") != null) {
            return StringUtils.isEmpty(propSet.getByNameInternal("DisplayStyle").getValue());
        }
        else {
            WebPropertyGroup promptPropertySets = this.getPropertySetsInternally();
            if (promptPropertySets != null) {
                WebPropertySet promptPropertySet = promptPropertySets.getItemByName("PromptLayoutProperties");
                if (promptPropertySet != null) {
                    return StringUtils.isEmpty(promptPropertySet.getItemByName("DisplayStyle").getValue());
                }
            }
            return false;
                  
        }
    }

    @Override
    void preSave() throws WebObjectsException{
        // The superclass pre-save runs first, then the mapped style name is updated.
        super.preSave();
        PromptStylePropertyMapper.updateMappedStyleName(this);
    }

    public WebPromptLocation getPrimaryLocation() {
        return this.primeLoc;
    }

    /**
     * Returns pt, the value derived from the subtype, not the promptType given to the constructor.
     */
    public int getDSSPromptType() {
        return this.pt;
    }
}
