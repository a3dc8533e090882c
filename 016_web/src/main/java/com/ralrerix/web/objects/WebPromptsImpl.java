package com.ralrerix.web.objects;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.utils.xml.SAXXMLStringDumper;
import com.ralrerix.webapi.IDSSXMLReportServer;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * WebPromptsImpl defines the collection of prompts.
 */
class WebPromptsImpl implements WebPrompts {
    /**
     * WebObjectsFactory Used to get access to the committed session
     */
    WebObjectsFactory factory;

    /**
     * This field is used to calculate an initial size of buffer to generate
     * answer XML. It holds the length of the last answer XML that was built.
     */
    private int answerXmlLength = 200;

    private int xmlLength = 400;

    private static final String CLASSNAME = "com.ralrerix.web.objects.WebPromptsImpl"; //$NON-NLS-1$

    private WebResultSetInstanceImpl ownerInst;

    /**
     * The list of prompts defined by the report object
     */
    HashList prompts = new HashList();

    /**
     * The MessageImpl object allows WebPrompts to access the top level answer
     * message.
     */
    WebMessageImpl msg;

    /**
     * ID of the locale taken from the session when this collection is created,
     * or from the "lcl" attribute of parsed short answers.
     */
    int originalLocaleID;

    /**
     * Short answers &lt;pa&gt; that match no prompt of this collection. We
     * capture them here and forward them with later requests.
     */
    String extraShortAnswers = ""; //$NON-NLS-1$

    /**
     * Handle user error of providing answers in the incorrect order.
     */
    List extraPrompts;

    /**
     * Flag use when we discover that the answer XML uses long format rather than
     * short, in which case we always send long format going forward
     */
    boolean longAnswers;

    private boolean reportTypeKnown = false;

    private int reportType = 1;

    /**
     * ID of a cube the cube report is based on, used to build the data sources
     * XML.
     */
    private String cubeID = null;

    /**
     * Version ID of a cube the cube report is based on, used to build the data
     * sources XML.
     */
    private String cubeVersionID = null;

    /**
     * Used to cache the current XML so as to access it later
     */
    String xml = null;

    static final int MODE_QUESTION = 1;

    static final int MODE_ANSWER = 2;

    static final int MODE_STATE = 3;

    /**
     * Constructs the framework to process a prompts template
     * 
     * @param theFactory Used to get access to the committed session
     * @param theMsg The MessageImpl is used to access the priority messages for a
     *            job
     */
    WebPromptsImpl(WebObjectsFactory theFactory, WebMessageImpl theMsg) {
        factory = theFactory;
        msg = theMsg;
        ownerInst = null;
        originalLocaleID = factory.getIServerSession().getLocaleID();
    }

    /**
     * Constructs the framework to process a prompts answer.
     * 
     * @param theFactory Used to get access to the committed session
     * @param theMsg The MessageImpl is used to access the priority messages for a
     *            job
     * @param owner The WebResultSetInstanceImpl is the instance for the prompts
     *            collection from which we extract answers
     */
    WebPromptsImpl(WebObjectsFactory theFactory, WebMessageImpl theMsg, WebResultSetInstanceImpl owner) {
        factory = theFactory;
        msg = theMsg;
        ownerInst = owner;
        originalLocaleID = factory.getIServerSession().getLocaleID();
    }

    /**
     * Creates a prompt collection and populates it with an XML String.&nbsp;
     * 
     * @param theFactory Used to get access to the committed session
     * @param theMsg The MessageImpl is used to access the priority messages for a
     *            job
     * @param xmlstr The XML used to populate the prompts collection
     * @return The prompts collection populated with prompt objects
     * @throws WebObjectsException If web object exception occurred
     */
    static WebPromptsImpl newOpenPromptsObject(WebObjectsFactory theFactory, WebMessageImpl theMsg, String xmlstr)
            throws WebObjectsException {
        WebPromptsImpl prompts = new WebPromptsImpl(theFactory, theMsg);
        prompts.populate(xmlstr);
        prompts.setClosed(false);
        return prompts;
    }

    /**
     * Return original locale ID
     * 
     * @return original locale ID
     */
    int getOriginalLocaleID() {
        return originalLocaleID;
    }

    /**
     * Returns the prompt at the specified position in this collection.
     * 
     * @param index Index - The index of the prompt to return.
     * @return The prompt at the specified position in this collection.
     * @throws IndexOutOfBoundsException If given an illegal index
     */
    @Override
    public WebPrompt get(int index) throws IndexOutOfBoundsException {
        // -------------------------------------------------------------------------
        WebPrompt theResult = null;
        // -------------------------------------------------------------------------
        try {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASSNAME, "get", new Object[] {String.valueOf(index)}); //$NON-NLS-1$
            return theResult = (WebPrompt) prompts.get(index);
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "get", theResult); //$NON-NLS-1$
        }
    }

    /**
     * Returns the number of prompts in this collection.
     * 
     * @return The number of prompts in the collection
     */
    @Override
    public int size() {
        int intSize = prompts.size();
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "size", "Property value", String.valueOf(intSize)); //$NON-NLS-1$ //$NON-NLS-2$
        return intSize;
    }

    /**
     * Tests if this collection has no elements.
     * 
     * @return <code>true</code> if this collection has no elements,<br>
     *          <code>false</code> otherwise.
     */
    @Override
    public boolean isEmpty() {
        boolean isEmpty = prompts.isEmpty(); 
        if (Log.logger.isLoggable(Level.FINE))
             Log.logger.logp(Level.FINE, CLASSNAME, "isEmpty", "Property value", String.valueOf(isEmpty)); //$NON-NLS-1$ //$NON-NLS-2$
        return isEmpty;
    }

    /**
     * Returns an enumeration of this collection&#8217;s prompts
     * 
     * @return An enumeration of the prompts in this collection
     */
    @Override
    public Enumeration elements() {
        return prompts.elements();
    }

    /**
     * Find a prompt in this collection having a given prompt indicator number.
     * 
     * @param pin The target prompt indicator number
     * @return The prompt or null if not found
     */
    @Override
    public WebPrompt findPromptByPIN(int pin) {
        // -------------------------------------------------------------------------
        WebPromptImpl theResult = null;
        // -------------------------------------------------------------------------
        try {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASSNAME, "findPromptByPIN", new Object[] {String.valueOf(pin)}); //$NON-NLS-1$
            // This is a linear scan that returns the first prompt with the PIN, or null.
            for (Enumeration enumPrompts = elements(); enumPrompts.hasMoreElements();) {
                WebPromptImpl prompt = (WebPromptImpl) enumPrompts.nextElement();
                if (prompt.getPIN() == pin) {
                    theResult = prompt;
                    break;
                }
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "findPromptByPIN", theResult); //$NON-NLS-1$
        }
        return theResult;
    }

    /**
     * Validates the contents of the prompts collection by validating each
     * prompt in the collection.
     * 
     * @throws WebObjectsException If web object exception occurred
     */
    @Override
    public void validate() throws WebObjectsException {
        try {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASSNAME, "validate"); //$NON-NLS-1$
            for (int i = 0, intPromptsSize = prompts.size(); i < intPromptsSize; ++i) {
                WebPromptImpl prompt = (WebPromptImpl) prompts.get(i);
                prompt.validate();
            }
        } catch (WebObjectsException ex) { 
            Log.logger.throwing(CLASSNAME, "validate", ex); //$NON-NLS-1$
            throw ex;
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "validate"); //$NON-NLS-1$
        }
    }

    /**
     * Sets the prompt answers according to an answers XML string.
     * 
     * @param xmlstr The prompt answers of a mi root element
     * @throws WebObjectsException If web object exception occurred
     */
    @Override
    public void populateAnswers(String xmlstr) throws WebObjectsException {
        try {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASSNAME, "populateAnswers", new Object[] {xmlstr}); //$NON-NLS-1$
            try {
                WebUtils.parseXML(xmlstr, new RootHandler(MODE_ANSWER));
            } catch (SAXException ex) {
                WebObjectsException exNew = new WebObjectsException(ex.getMessage());
                Log.logger.logp(Level.SEVERE, CLASSNAME, "populateAnswers", "EXCEPTION", exNew); //$NON-NLS-1$ //$NON-NLS-2$
                throw exNew;
            }
            for (int i = 0, intPromptsSize = prompts.size(); i < intPromptsSize; ++i) {
                WebPromptImpl prompt = (WebPromptImpl) prompts.get(i);
                // After answers are loaded, every prompt is marked body-dirty, including prompts
                // the XML did not mention.
                prompt.setBodyDirty(true);
            }
        } catch (WebObjectsException ex) { 
            Log.logger.throwing(CLASSNAME, "populateAnswers", ex); //$NON-NLS-1$
            throw ex;
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "populateAnswers"); //$NON-NLS-1$
        }
    }

    /**
     * Returns the contents of the prompts collection in XML.
     * 
     * @return The XML representation of the prompts collection
     */
    @Override
    public String getXML() {
        return getXML(false);
    }

    /**
     * Returns the contents of the prompts collection in XML.
     * 
     * @param prettyPrint TRUE for human-readable output,<br> FALSE for maximum
     *            performance
     * @return The XML representation of the prompts collection
     */
    @Override
    public String getXML(boolean prettyPrint) {
        // -------------------------------------------------------------------------
        String theResult = null;
        // -------------------------------------------------------------------------
        try {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASSNAME, "getXML", new Object[] {String.valueOf(prettyPrint)}); //$NON-NLS-1$
            WebXMLBuilder builder = new WebXMLBuilder(xmlLength, prettyPrint);
            buildXML(builder);
            return theResult = builder.getBuffer().toString();
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "getXML", theResult); //$NON-NLS-1$
        }
    }

    /**
     * Build XML formatted string for the current prompts collection.
     * 
     * @param builder The WebXMLBuilder object managing the XML
     */
    void buildXML(WebXMLBuilder builder) {
        buildXML(builder, false);
    }

    /**
     * Build XML formatted string for the current prompts collection.
     * 
     * @param builder The WebXMLBuilder object managing the XML
     * @param embedded TRUE for building embedded XML,<br> FALSE for building a
     *            XML document
     */
    void buildXML(WebXMLBuilder builder, boolean embedded) {
        builder.addChild("mi"); //$NON-NLS-1$
        builder.addAttribute("lcl", //$NON-NLS-1$
                             String.valueOf(factory.getIServerSession().getLocaleID()));
        builder.addChild("in"); //$NON-NLS-1$
        for (int i = 0, s = prompts.size(); i < s; ++i) {
            WebPromptImpl prompt = (WebPromptImpl) prompts.get(i);
            // The "oi" wrapper is opened before the first prompt of a duplicate group and closed
            // after the last one. Prompts from one "oi" must therefore stay adjacent, with both
            // flags set, or the elements will be unbalanced.
            if (prompt.firstDuplicateFlag)
                prompt.addOi(builder, builder.getId(), false, true);
            prompt.buildXML(builder, embedded);
            if (prompt.lastDuplicateFlag)
                builder.closeElement();
        }
        builder.closeElements("mi", true); //$NON-NLS-1$
        // The built length is kept as the initial capacity of the next builder, so repeated builds
        // rarely need to grow their buffers. answerXmlLength is used the same way for answer XML.
        xmlLength = builder.getBuffer().length();
    }

    /**
     * Returns an XML-formatted answer string encoding the values of answered
     * prompts.
     * 
     * @return The XML-encoded answer string
     */
    @Override
    public final String getAnswerXML() {
        return getAnswerXML(false);
    }

    /**
     * Returns an XML-formatted answer string encoding the values of answered
     * prompts.
     * 
     * @param prettyPrint TRUE for human-readable output,<br> FALSE for maximum
     *            performance
     * @return The XML-encoded answer string
     */
    @Override
    public final String getAnswerXML(boolean prettyPrint) {
        return getAnswerXMLEx(prettyPrint, false);
    }

    /**
     * Returns an XML-formatted answer string encoding the values of answered
     * prompts.
     * 
     * @param prettyPrint TRUE for human-readable output,<br> FALSE for maximum
     *            performance
     * @param includePlaceholder TRUE to include place holder,<br> FALSE to exclude
     *            place holder
     * @return The XML-encoded answer string
     */
    String getAnswerXMLEx(boolean prettyPrint, boolean includePlaceholder) {
        // -------------------------------------------------------------------------
        String theResult = null;
        // -------------------------------------------------------------------------
        try {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASSNAME, "getAnswerXMLEx", new Object[] {String.valueOf(prettyPrint)}); //$NON-NLS-1$
            WebXMLBuilder b = new WebXMLBuilder(answerXmlLength, prettyPrint);
            b.addChild("mi"); //$NON-NLS-1$
            b.addAttribute("lcl", String.valueOf(factory.getIServerSession().getLocaleID())); //$NON-NLS-1$
            b.addChild("in"); //$NON-NLS-1$
            // Add the prompts associated with the instance
            boolean isFirstP = false;
            boolean isFirst = false;
            for (int i = 0, s = prompts.size(); i < s; ++i) {
                WebPromptImpl prompt = (WebPromptImpl) prompts.get(i);
                // The group's "oi" wrapper is written lazily, only when a member of the group
                // actually produces an answer. It is then closed only if it was opened, so groups
                // with no answered prompts emit no wrapper.
                if (prompt.firstDuplicateFlag)
                    isFirstP = true;
                if (prompt.buildAnswerXML(includePlaceholder)) {
                    if (isFirstP) {
                        isFirstP = false;
                        isFirst = true;
                        // The id is cleared so that addOi uses the builder's fresh id for this
                        // group's wrapper.
                        prompt.idAttr = null;
                        prompt.addOi(b, b.getId(), false, true);
                    }
                    prompt.buildEmbeddedAnswerXML(b);
                }
                if (prompt.lastDuplicateFlag && isFirst) {
                    isFirst = false;
                    b.closeElement();
                }
            }
            // Add extra prompts if needed
            if (extraPrompts != null) {
                for (int i = 0, s = extraPrompts.size(); i < s; ++i) {
                    WebPromptImpl prompt = (WebPromptImpl) extraPrompts.get(i);
                    prompt.idAttr = b.getId();
                    prompt.addOi(b, prompt.idAttr, false, true);
                    prompt.buildEmbeddedAnswerXML(b);
                    b.closeElement();
                }
            }
            b.closeElements("mi", true); //$NON-NLS-1$
            answerXmlLength = b.getBuffer().length();
            return theResult = b.getBuffer().toString();
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "getAnswerXMLEx", theResult); //$NON-NLS-1$
        }
    }

    /**
     * Loads to this collection contents of a specified XML answer string.
     * 
     * @param strAnswerXML The XML answer string specifying prompt contents
     * @throws WebObjectsException If web object exception occurred
     */
    @Override
    public void loadAnswers(String strAnswerXML) throws WebObjectsException {
        // -------------------------------------------------------------------------
        try {
            // With no owner, xml keeps its previous value, which may be null. populate then treats
            // a null value as an empty string.
            if (ownerInst != null) {
                xml = ownerInst.getPromptAnswersXML(strAnswerXML);
            }
            // Use the original answers as the template
            WebPromptsImpl answerPrompts = new WebPromptsImpl(factory, new WebMessageImpl(factory, strAnswerXML) {
                /**
                 * @param parser The SAXSupport for the populate
                 * @param atts The attributes for mi tag
                 */
                @Override
                void handleExtendableParams(SAXSupport parser, Attributes atts) {
                }

                /**
                 * @throws WebObjectsException If web object exception happens
                 */
                @Override
                public void populate() throws WebObjectsException {
                }

            });
            // Populate with the loaded answers as the template
            answerPrompts.populate(xml);
            answerPrompts.setClosed(false);
            // Now populate the answers
            populateAnswers(answerPrompts.getShortAnswerXML());
        } catch (MSTRWebAPIException ex) {
            throw new WebObjectsException(ex);
        }
    }

    /**
     * Answer prompts according to a specified hyperlink.
     * 
     * @param hyperLink The values from which the prompt answers are set
     * @throws WebObjectsException If web object exception occurred
     */
    @Override
    public void answerFromLink(String hyperLink) throws WebObjectsException {
        answerFromLink(hyperLink, null);
    }

    /**
     * Answer prompts according to a specified hyperlink and requested object
     * XML.
     * 
     * @param link The values from which the prompt answers are set.
     * @param roXML The requested report object
     * @throws WebObjectsException If web object exception occurred
     */
    @Override
    public void answerFromLink(String link, String roXML) throws WebObjectsException {
        new WebHyperLinkImpl(factory).answerPrompts(this, link, roXML);
    }

    String getAnswersDebug(String msgID) {
        return xml;
    }

    /**
     * An XML-formatted short answer string encoding the values of answered prompts
     * for passing to answerReport/answerCube.
     * 
     * @return The XML-encoded short answer string
     */
    @Override
    public String getShortAnswerXML() {
        return getShortAnswerXML(false);
    }

    /**
     * An XML-formatted short answer string encoding the values of answered prompts
     * for passing to answerReport/answerCube.
     * 
     * @param prettyPrint TRUE for human-readable output,<br> FALSE for maximum
     *            performance
     * @return The XML-encoded short answer string
     */
    @Override
    public String getShortAnswerXML(boolean prettyPrint) {
        return getShortAnswerXMLEx(prettyPrint, false);
    }

    /**
     * Returns a XML-formatted shorten string encoding the values of specified
     * prompts.
     * 
     * @return The XML-encoded answer string
     */
    @Override
    public String getShortXML() {
        String theResult = null;
        try {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASSNAME, "getShortAnswerXMLEx"); //$NON-NLS-1$

            WebXMLBuilder b = new WebXMLBuilder(answerXmlLength, false);
            b.addChild("rsl"); //$NON-NLS-1$
            b.addAttribute("lcl", String.valueOf(factory.getIServerSession().getLocaleID())); //$NON-NLS-1$
            for (int i = 0, s = prompts.size(); i < s; ++i) {
                WebPromptImpl prompt = (WebPromptImpl) prompts.get(i);
                prompt.buildShortXML(b);
            }
            // Add back the short answers that matched no prompt
            if (!longAnswers && extraShortAnswers.length() > 0) { 
                b.addRawXML(extraShortAnswers);
            }
            b.closeElement();

            answerXmlLength = b.getBuffer().length();
            return theResult = b.getBuffer().toString();
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "getShortAnswerXMLEx", theResult); //$NON-NLS-1$
        }
    }

    /**
     * Returns a XML-formatted shorten string encoding the values of specified
     * prompts.
     * 
     * @param prettyPrint TRUE for human-readable output,<br> FALSE for maximum
     *            performance
     * @param asNeeded TRUE to use certain long format,<br> FALSE to use short
     *            format if possible
     * @return The XML-encoded answer string
     */
    String getShortAnswerXMLEx(boolean prettyPrint, boolean asNeeded) {
        // -------------------------------------------------------------------------
        String theResult = null;
        // -------------------------------------------------------------------------
        try {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASSNAME, "getShortAnswerXMLEx", new Object[] {String.valueOf(prettyPrint)}); //$NON-NLS-1$
            WebXMLBuilder b = new WebXMLBuilder(answerXmlLength, prettyPrint);
            b.addChild("rsl"); //$NON-NLS-1$
            b.addAttribute("lcl", //$NON-NLS-1$
                           String.valueOf(factory.getIServerSession().getLocaleID()));
            for (int i = 0, s = prompts.size(); i < s; ++i) {
                WebPromptImpl prompt = (WebPromptImpl) prompts.get(i);
                prompt.buildShortPa(b, asNeeded);
            }
            // Add back the short answers that matched no prompt
            if (!longAnswers && extraShortAnswers.length() > 0) { 
                b.addRawXML(extraShortAnswers);
            }
            b.closeElement();

            answerXmlLength = b.getBuffer().length();
            return theResult = b.getBuffer().toString();
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "getShortAnswerXMLEx", theResult); //$NON-NLS-1$
        }
    }

    /**
     * Specifies that all prompts are marked as canceled by the user.
     */
    @Override
    public void setCanceled() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "setCanceled", "ENTRY"); //$NON-NLS-1$ //$NON-NLS-2$
        try {
            for (int i = 0, intPromptsSize = prompts.size(); i < intPromptsSize; ++i) {
                WebPromptImpl prompt = (WebPromptImpl) prompts.get(i);
                prompt.setCanceled();
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, CLASSNAME, "setCanceled", "RETURN"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Sets a flag specifying whether each prompt is closed.
     * 
     * @param flag FALSE to open the prompt for editing,<br> TRUE to close the
     *            prompt
     */
    @Override
    public void setClosed(boolean flag) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "setClosed", "ENTRY", //$NON-NLS-1$ //$NON-NLS-2$ 
                            String.valueOf(flag));
        try {
            for (int i = 0, intPromptsSize = prompts.size(); i < intPromptsSize; ++i) {
                WebPromptImpl prompt = (WebPromptImpl) prompts.get(i);
                prompt.setClosed(flag);
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, CLASSNAME, "setClosed", "RETURN"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Return the associated message ID.
     * 
     * @return message ID
     */
    private String getMessageID() {
        if (msg != null) {
            return msg.getID();
        }
        return null;
    }

    /**
     * Sends the prompt answers to the server if any prompt is still unanswered.
     * 
     * @throws WebObjectsException If web object exception occurred
     */
    @Override
    public void answerPrompts() throws WebObjectsException {
        answerPrompts(0);
    }

    /**
     * Sends the prompt answers to the server if any prompt is still unanswered.
     * 
     * @param flags Value passed to server
     * @throws WebObjectsException If web object exception occurred
     */
    @Override
    public void answerPrompts(int flags) throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "answerPrompts", "ENTRY"); //$NON-NLS-1$ //$NON-NLS-2$
        try {
            // Send the answers only while some prompt is still unanswered
            if (hasNotanswerdPrompts()) {
                String answerXML;
                // Short format is used only when there are captured unmatched short answers and no
                // long answers were seen. In every other case the long answer XML is sent, which
                // also carries extraPrompts.
                if (extraShortAnswers.length() > 0 && !longAnswers) {
                    answerXML = getShortAnswerXML();
                } else {
                    answerXML = getAnswerXML();
                }

                sendAnswerXML(factory, ownerInst, getMessageID(), answerXML, flags);
                // The order here matters. The answers are built and sent first, then the prompts
                // are closed and the extras are cleared, so the extras go out exactly once. An
                // exception from the send skips all of these steps, and the extras stay for a
                // retry.
                setClosed(true); 
                // Throw away any extra short or long prompts now that we've
                // send the answers to the server, and prevent any later re-use.
                extraShortAnswers = ""; //$NON-NLS-1$
                extraPrompts = null; 
                // Let the owner instance drop its cached data
                notifyInstanceOnAnswer();
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, CLASSNAME, "answerPrompts", "RETURN"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    } 

    
    /**
     * Checks whether any prompt is not answered
     * 
     * @return TRUE if at least one prompt is not answered,<br> FALSE otherwise
     */
    private boolean hasNotanswerdPrompts() {
        int s = size();
        for (int i = 0; i < s; ++i) {
            WebPromptImpl prompt = (WebPromptImpl) prompts.get(i);
            if (prompt.notAnswered()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Send AnswerXML request to I-Server
     * 
     * @param factory The WebObjectsFactory to use
     * @param owner WebResultSetInstanceImpl object
     * @param msgID The message ID to be answered
     * @param answerXML The answer XML to be passed to server
     * @throws WebObjectsException If web object exception occurred
     */
    static void sendAnswerXML(WebObjectsFactory factory, WebResultSetInstanceImpl owner, String msgID, String answerXML)
            throws WebObjectsException {
        sendAnswerXML(factory, owner, msgID, answerXML, 0);
    }

    /**
     * Send AnswerXML request to I-Server
     * 
     * @param factory The WebObjectsFactory to use
     * @param owner WebResultSetInstanceImpl object
     * @param msgID The message ID to be answered
     * @param answerXML The answer XML to be passed to server
     * @param flags Value passed to server
     * @throws WebObjectsException If web object exception occurred
     */
    static void sendAnswerXML(WebObjectsFactory factory, WebResultSetInstanceImpl owner, String msgID, String answerXML,
            int flags) throws WebObjectsException {
        if (owner != null) {
            owner.sendAnswerXML(answerXML, flags);
        } else {
            Log.logger.logp(Level.WARNING, CLASSNAME, "sendAnswerXML", "No Owner Instance associated with the Prompts collection"); //$NON-NLS-1$ //$NON-NLS-2$
            IntWrapper bis = new IntWrapper();
            IDSSXMLReportServer jobServer = WebUtils.getReportServer();
            try {
                // Without an owner instance, the answer goes straight to the report server on the
                // session, keyed by the message ID. Integer.MIN_VALUE and the empty strings are
                // passed as given.
                jobServer.AnswerPrompt(factory.getIServerSession().getSessionID(), msgID, answerXML, flags, Integer.MIN_VALUE,
                        "", //$NON-NLS-1$
                        "", //$NON-NLS-1$
                        "", //$NON-NLS-1$
                        null, bis);
            } catch (MSTRWebAPIException ex) {
                throw new WebObjectsException(ex);
            }
        }
    }

    /**
     * Returns the WebResultSetInstance answers associated with these prompts
     * 
     * @return WebResultSetInstanceImpl The owner instance
     */
    WebResultSetInstanceImpl getOwnerInstance() {
        return ownerInst;
    }

    /**
     * Called when answers are set.
     */
    void notifyInstanceOnAnswer() {
        if (ownerInst != null) {
            ownerInst.flushUserCache();
        }
    }

    /**
     * Adds a prompt to this collection.
     * 
     * @param b The WebPromptImpl to add to this collection
     */
    void addPrompt(WebPromptImpl b) {
        b.setOwnerPrompts(this);
        prompts.put(b.getKey(), b);
    }

    /**
     * Populates the prompts collection from an XML String.
     * 
     * @param xmlPrompts Prompts XML used to populate the collection
     * @throws WebObjectsException If web object exception occurred
     */
    @Override
    public void populate(String xmlPrompts) throws WebObjectsException {
        try {
            StringReader sr = null;    
            try {
                // Null is treated as empty input, so parsing still runs and reports any error as a
                // WebObjectsException.
                if (xmlPrompts == null) {
                    xmlPrompts = ""; //$NON-NLS-1$
                }
                sr = new StringReader(xmlPrompts);
                try (Reader reader = new BufferedReader(sr)) {
                    populate(reader);
                }
            } finally {
                if (sr != null) {
                    sr.close();
                    sr = null;
                }
            }
        } catch (IOException ex) { 
            Log.logger.logp(Level.SEVERE, CLASSNAME, "populate", ex.getMessage(), ex); //$NON-NLS-1$ 
            throw new WebObjectsException(ex);
        }
    }

    /**
     * Populates the prompts collection from a reader.
     * 
     * @param reader Used to read the XML to be populated in
     * @throws WebObjectsException If web object exception occurred
     */
    void populate(Reader reader) throws WebObjectsException {
        try {
            WebUtils.parseXML(reader, new RootHandler(MODE_QUESTION));
        } catch (Exception ex) {
            WebObjectsException exNew = new WebObjectsException(ex.getMessage());
            Log.logger.logp(Level.SEVERE, CLASSNAME, "populate", "EXCEPTION", exNew); //$NON-NLS-1$ //$NON-NLS-2$
            throw exNew;
        }
    }

    /**
     * Replaces the contents of this collection with the prompts of a new
     * collection. Where an existing prompt equals a new one, the existing prompt
     * is kept and gets the PIN of the new one.
     * 
     * @param newPrompts The new prompts collection
     */
    void mergeNewPrompts(WebPromptsImpl newPrompts) {
        HashList oldPrompts = prompts;
        prompts = new HashList();
        for (int i = 0, s1 = newPrompts.size(); i < s1; ++i) {
            WebPrompt newPrompt = newPrompts.get(i);
            WebPrompt oldPrompt = null;

            // the last matching old prompt wins
            for (int j = 0, s = oldPrompts.size(); j < s; ++j) {
                if (newPrompt.equals(oldPrompts.get(j))) {
                    oldPrompt = (WebPrompt) oldPrompts.get(j);
                }
            }

            if (oldPrompt == null) {
                addPrompt((WebPromptImpl) newPrompt);
            } else {
                // keep the old one and give it the new PIN
                ((WebPromptImpl) oldPrompt).setPIN(newPrompt.getPIN());
                addPrompt((WebPromptImpl) oldPrompt);
            }
        }
    }

    /**
     * Calls preSetPrevDefAsAnswer on every prompt of this collection.
     */
    void preSetPrevDefAsAnswer() {
        for (int i = 0, intPromptsSize = prompts.size(); i < intPromptsSize; ++i) {
            WebPromptImpl wp = (WebPromptImpl) prompts.get(i);
            wp.preSetPrevDefAsAnswer();
        }
    }

    // Static Utilities
    /**
     * Create a prompt with provided attribs
     * 
     * @param did The prompt object DID
     * @param stp The prompt object type
     * @param factory The WebObjectsFactory to be used
     * @param messageID Message ID
     * @return WebPromptImpl created prompt
     * @throws SAXSupportException If error occurred when creating prompt object
     */
    static WebPromptImpl createPrompt(String did, int stp, WebObjectsFactory factory, String messageID)
            throws SAXSupportException {
        WebObjectSource source = factory.getObjectSource();
        try {
            // Prompts are obtained from the object source as type 10 with the subtype "stp". A
            // failure is wrapped so it can travel through the SAX handler.
            WebPromptImpl prompt = (WebPromptImpl) source.getObject(did, 10, stp);
            prompt.setMessageID(messageID);
            return prompt;
        } catch (WebObjectsException ex) {
            SAXSupportException exNew = new SAXSupportException(ex);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "createPrompt", "EXCEPTION", exNew); //$NON-NLS-1$ //$NON-NLS-2$
            throw exNew;
        }
    }

    /**
     * Find a prompt based on attributes
     * 
     * @param attributes Attributes for finding oi
     * @return The found oi or null if cannot find one
     */
    WebPromptImpl findPrompt(Attributes attributes) {
        int size = prompts.size();
        for (int i = 0; i < size; i++) {
            WebPromptImpl prompt = (WebPromptImpl) prompts.get(i);
            if (prompt.matchShortAnswer(attributes)) {
                return prompt;
            }
        }
        return null;
    }

    /**
     * Add an 'extra' prompt that was provided out of sequence
     * 
     * @param b The prompt to be added
     */
    void addExtraPrompt(WebPrompt b) {
        // The list is created on first use. It is null whenever there are no extras, so
        // getAnswerXMLEx checks for null.
        if (extraPrompts == null) {
            extraPrompts = new ArrayList();
        }
        extraPrompts.add(b);
    }

    /**
     * Indicate whether any prompt has a dirty web state.
     * 
     * @return True if any prompt has a dirty web state
     */
    public boolean isStale() {
        for (int i = 0, s = prompts.size(); i < s; ++i) {
            if (((WebPromptImpl) prompts.get(i)).isWebStateDirty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Save state, but in a form that can be restored on the server side and focus
     * on only the state we want to change between requests.
     * 
     * @param builder Used to build the XML
     * @param mode Which format used to get state
     * @throws UnsupportedOperationException If an unknown state type is requested
     */
    public void saveState(WebXMLBuilder builder, int mode) throws UnsupportedOperationException {
        switch (mode) {
        case WebPromptsImpl.MODE_QUESTION:
            buildTypicalState(builder);
            break;
        case WebPromptsImpl.MODE_ANSWER:
            buildXML(builder, true);
            break;
        default:
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Save state, but in a form that can be restored on the server side and focus
     * on only the state we want to change between requests.
     * 
     * @param mode the answer mode
     * @param formatting if formatting
     * @return The state XML, or an empty string for mode 0
     */
    public String saveState(int mode, boolean formatting) {
        // -------------------------------------------------------------------------
        String theResult = null;
        // -------------------------------------------------------------------------
        try {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASSNAME, "saveState", //$NON-NLS-1$
                                    new Object[] {String.valueOf(mode), String.valueOf(formatting)});
            // Mode 0 means no state, so an empty string is returned without touching xmlLength.
            // Any mode other than 0, 1 or 2 throws UnsupportedOperationException from
            // saveState(builder, mode).
            if (mode == 0) {
                return theResult = ""; //$NON-NLS-1$
            }
            WebXMLBuilder builder = new WebXMLBuilder(xmlLength, formatting);
            saveState(builder, mode);
            xmlLength = builder.getBuffer().length();
            return theResult = builder.getBuffer().toString();
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "saveState", theResult); //$NON-NLS-1$
        }
    }

    /**
     * Build a state representation that will be used to remember what the user was
     * viewing between requests.
     * 
     * @param builder Used to build the XML
     */
    void buildTypicalState(WebXMLBuilder builder) {
        builder.addChild("rsl"); //$NON-NLS-1$
        builder.addAttribute("lcl", String.valueOf(factory.getIServerSession().getLocaleID())); //$NON-NLS-1$

        // Go through the prompts
        for (int i = 0, s = prompts.size(); i < s; ++i) {
            WebPromptImpl prompt = (WebPromptImpl) prompts.get(i);
            // Only prompts whose web state is dirty are written, so the state is empty apart from
            // the "rsl" root when nothing changed.
            if (prompt.isWebStateDirty()) {
                prompt.buildTypicalState(builder);
            }
        }
        builder.closeElement();
    }

    /**
     * Restore the state from a XML string.
     * 
     * @param str The state XML to be restored
     * @return TRUE if restore state successfully,<br> FALSE otherwise
     */
    public boolean restoreState(String str) {
        try {
            WebUtils.parseXML(str, new RootHandler(MODE_STATE));
        } catch (Exception ex) {
            // Any parse failure is reported as false, and any prompts already updated before the
            // failure stay updated.
            return false;
        }
        return true;
    }

    /**
     * Restore the state from a SAXSupport object.
     * 
     * @param sax The state XML to be restored
     * @return TRUE if restore state successfully,<br> FALSE otherwise
     */
    public boolean restoreState(SAXSupport sax) {
        try {
            new RootHandler(sax, MODE_STATE);
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * Populates the prompts collection from a report XML String.
     * 
     * @param xmlstr Report XML used to populate the collection
     * @throws WebObjectsException If web object exception occurred
     */
    @Override
    public void populateFromReport(String xmlstr) throws WebObjectsException {
        try {
            StringReader sr = null;    
            try {
                if (xmlstr == null) {
                    xmlstr = ""; //$NON-NLS-1$
                }
                sr = new StringReader(xmlstr);
                try (Reader reader = new BufferedReader(sr)) {
                    populateFromReport(reader);
                }
            } finally {
                if (sr != null) {
                    sr.close();
                    sr = null;
                }
            }
        } catch (IOException ex) { 
            Log.logger.logp(Level.SEVERE, CLASSNAME, "populateFromReport", ex.getMessage(), ex); //$NON-NLS-1$ 
            throw new WebObjectsException(ex);
        }
    }

    /**
     * Populates the prompts collection from a report XML reader.
     * 
     * @param reader Used to read the XML to be populated in
     * @throws WebObjectsException If web object exception occurred
     */
    void populateFromReport(Reader reader) throws WebObjectsException {
        try {
            final ReportRootHandler handler = new ReportRootHandler();
            // A second handler is passed to the parser, so the handler tested below is never the
            // one that saw the "rsc" element. Its usePromptsImplPopulate flag keeps its initial
            // false, and populate(reader) is not reached from this method.
            WebUtils.parseXML(reader, new ReportRootHandler());
            // If there are prompts then populate the collection
            if (handler.usePromptsImplPopulate) {
                // The reader has already been consumed by the parse above, so a parse of the same
                // reader here would start at its end.
                populate(reader);
            }
        } catch (SAXException ex) {
            WebObjectsException exNew = new WebObjectsException(ex);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "populateFromReport", "EXCEPTION", exNew); //$NON-NLS-1$ //$NON-NLS-2$
            throw exNew;
        }
    }

    /**
     * Handle rsl tag within populateFromReport
     * 
     * @param parser The SAXSupport to use
     * @throws SAXException If there's error parsing the root element
     */
    void handleRsl(SAXSupport parser) throws SAXException {
        new RslHandler(parser);
    }

    /**
     * Gets a prompt of this collection by its key.
     * 
     * @param promptID The prompt&#8217;s key
     * @return The prompt having the specified key, or NULL if no such prompt
     *         exists
     */
    @Override
    public WebPrompt get(String promptID) throws IllegalArgumentException {
        return (WebPrompt) prompts.get(promptID);
    }

    /**
     * Returns an XML-formatted string encoding the contents of a prompts
     * collection.
     * 
     * @param shortformat TRUE for short format,<br> FALSE for long format
     * @param prettyPrint TRUE for human-readable output,<br> FALSE for maximum
     *            performance
     * @param includePlaceholder TRUE to include place holder,<br> FALSE to exclude
     *            place holder
     * @return string XML-encoded string
     */
    @Override
    public String getAnswerXML(boolean shortformat, boolean prettyPrint, boolean includePlaceholder) {
        if (shortformat)
            return getShortAnswerXMLEx(prettyPrint, includePlaceholder);
        else
            return getAnswerXMLEx(prettyPrint, includePlaceholder);
    }

    /**
     * Find the specified prompt with the matching ID
     * 
     * @param id ID specified to find prompt
     * @return The found prompt or null if can't find one
     */
    @Override
    public WebPrompt getById(String id) {
        for (int i = 0, size = prompts.size(); i < size; i++) {
            WebPrompt prompt = get(i);
            if (StringUtils.isEqual(id, prompt.getID())) {
                return prompt;
            }
        }
        return null;
    }

    /**
     * Checks whether the prompt has data sources
     * 
     * @return True if has data sources
     */
    boolean hasDataSources() {
        // Data sources exist only once a report of type 8 has been seen with both cube_id and
        // cube_version present.
        return reportTypeKnown && reportType == 8 && cubeID != null && cubeVersionID != null;
    }

    /**
     * Gets xml for data sources
     * 
     * @return The xml representation for the data sources
     */
    String getDataSourcesXML() {
        StringBuffer xmlBuffer = new StringBuffer();
        xmlBuffer.append("<dsrcs>"); //$NON-NLS-1$
        // The cube IDs are inserted without XML escaping.
        xmlBuffer.append("<dsrc cube_id=\"" + cubeID + "\" cube_version=\"" + cubeVersionID + "\" />"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        xmlBuffer.append("</dsrcs>"); //$NON-NLS-1$

        return xmlBuffer.toString();
    } 

    /**
     * An XML handler for prompts with three modes, populating prompts, populating
     * answers and populating typical state.
     * 
     */
    private class RootHandler extends AbstractHandler {
        /**
         * The mode of this root handler, MODE_QUESTION, MODE_ANSWER or MODE_STATE
         */
        int mode;

        /**
         * Constructor
         * 
         * @param mode Which format used to parse
         */
        RootHandler(int mode) {
            super();
            this.mode = mode;
        }

        /**
         * Constructor
         * 
         * @param parser The SAXSupport to use
         * @param mode Which format used to parse
         */
        RootHandler(SAXSupport parser, int mode) {
            super(parser);
            this.mode = mode;
        }

        @Override
        protected void doStartElement(String uri, String localName, String name, AttributesXt attributes) throws SAXException {
            switch (depth) {
            case 1:
                if ("mi".equals(localName)) { //$NON-NLS-1$
                    new PromptsMiHandler(parser, mode == MODE_ANSWER);
                } else if ("rsl".equals(localName)) { //$NON-NLS-1$
                    // Check whether this is short_rsl
                    if (mode == MODE_ANSWER) {
                        // Get the locale ID and store it in WebPromptsImpl object
                        originalLocaleID = attributes.getIntValue("lcl", originalLocaleID);  //$NON-NLS-1$
                        
                        new ShortAnswerHandler(parser);
                    } else if (mode == MODE_STATE) {
                        new TypicalStateHandler(parser);
                    }
                }
                break;
            }
        }

        @Override
        protected void doEndElement(String uri, String localName, String name) throws SAXException {
        }
    }

    /**
     * An XML handler to handler short answers &lt;pa&gt; for prompts
     * 
     */
    private class ShortAnswerHandler extends AbstractHandler {
        private SAXXMLStringDumper childParser;

        /**
         * Constructor of ShortAnswerHandler
         * 
         * @param parser The SAXSupport to use
         */
        public ShortAnswerHandler(SAXSupport parser) {
            super(parser);
            // Entering a short-answer "rsl" resets the state left by earlier parses. Only the
            // unmatched "pa" elements of this document are kept, and the collection returns to
            // short format.
            extraShortAnswers = ""; //$NON-NLS-1$
            extraPrompts = null;
            longAnswers = false;
        }

        @Override
        protected void doStartElement(String uri, String localName, String name, AttributesXt attributes) throws SAXException {
            if (depth == 1) {
                if ("pa".equals(localName)) { //$NON-NLS-1$
                    WebPromptImpl prompt = findPrompt(attributes);
                    if (prompt != null) {
                        prompt.getWebPromptParser().handleShortPa(parser, attributes);
                    } else {
                        // No prompt matches this "pa", so its whole subtree is captured as raw XML
                        // rather than dropped. It is sent back unchanged with later short answers.
                        childParser = new SAXXMLStringDumper(parser);
                        childParser.addTopLevelNode(localName, attributes);
                    }
                }
            }
        }

        @Override
        protected void doEndElement(String uri, String localName, String name) throws SAXException {
            if (depth == 1) {
                // A matched "pa" leaves childParser null, so only captured elements are appended
                // here.
                if ("pa".equals(localName) && childParser != null) { //$NON-NLS-1$
                    childParser.endTopLevelNode();
                    // Unmatched "pa" elements accumulate in document order and are replayed
                    // verbatim by getShortXML and getShortAnswerXMLEx while longAnswers is false.
                    extraShortAnswers += childParser.getString();
                    childParser = null;
                }
            }
        }
    }

    /**
     * An XML handler to handler typical state &lt;pif&gt; for prompts
     * 
     */
    private class TypicalStateHandler extends AbstractHandler {
        /**
         * Constructor
         * 
         * @param parser The SAXSupport to use
         */
        public TypicalStateHandler(SAXSupport parser) {
            super(parser);
        }

        @Override
        protected void doStartElement(String uri, String localName, String name, AttributesXt attributes) throws SAXException {
            if (depth == 1) {
                if ("pif".equals(localName)) { //$NON-NLS-1$
                    WebPromptImpl prompt = findPrompt(attributes);
                    if (prompt != null) {
                        prompt.getWebPromptParser().handleTypicalState(parser, attributes);
                    }
                }
            }
        }

        @Override
        protected void doEndElement(String uri, String localName, String name) throws SAXException {
        }
    }

    /**
     * An XML handler to handler rsl tag within populateFromReport
     */
    private class RslHandler extends AbstractHandler {
        /**
         * Constructor
         * 
         * @param parser The SAXSupport to use
         */
        public RslHandler(SAXSupport parser) {
            super(parser);
        }

        @Override
        protected void doStartElement(String uri, String localName, String name, AttributesXt attributes) throws SAXException {
            if (depth == 1) {
                if ("mi".equals(localName)) { //$NON-NLS-1$
                    new PromptsMiHandler(parser, false);
                }
            }
        }

        @Override 
        protected void doEndElement(String uri, String localName, String name) throws SAXException {
        }
    }

    /**
     * An XML handler to handler mi tag within mi tags for a prompts.
     */
    private class PromptsMiHandler extends AbstractHandler {
        private boolean forAnswer;

        /**
         * Constructor of PromptsMiHandler
         * 
         * @param parser The SAXSupport to use
         * @param isforAnswer TRUE for parse answers,<br> FALSE for parse prompts
         */
        public PromptsMiHandler(SAXSupport parser, boolean isforAnswer) {
            super(parser);
            forAnswer = isforAnswer;
        }

        @Override
        protected void doStartElement(String uri, String localName, String name, AttributesXt attributes) throws SAXException {
            switch (depth) {
            case 1:
                if ("im".equals(localName)) { //$NON-NLS-1$
                    // msg can be null, and in that case the "im" content is skipped.
                    if (msg != null) { // may be null
                        msg.handle(parser, uri, localName, name, attributes.getAttrs());
                    }
                }
                break;
            case 2:
                if ("oi".equals(localName)) { //$NON-NLS-1$
                    // only prompt objects (type 10) without an "mf" attribute
                    if (attributes.getValue("mf") == null && attributes.getIntValue("tp") == 10) { //$NON-NLS-1$ //$NON-NLS-2$
                        new PromptsOiHandler(parser, attributes, forAnswer);
                    }
                }
                break;
            }
        }

        @Override
        protected void doEndElement(String uri, String localName, String name) throws SAXException {
        }
    }

    /**
     * An XML handler handler oi tag within mi tags for a prompts.
     */
    private class PromptsOiHandler extends AbstractHandler {
        private boolean forAnswer;
        private WebPromptImpl prompt;
        private int stp;
        private String did;
        /**
         * The flag holds per "oi" element, so only the first embedded "mi" in each "oi" gets
         * firstDuplicateFlag. When an "oi" holds several "mi", they form one duplicate group.
         */
        private boolean isFirstDuplicate = true;

        private String cont_did;
        private String cont_tp;

        /**
         * Constructor of PromptsOiHandler
         * 
         * @param parser The SAXSupport to use
         * @param attributes The attributes of this oi tag
         * @param isforAnswer TRUE for parse answers,<br> FALSE for parse prompts
         * @throws SAXException If there's error getting the int values from
         *             attributes
         */
        public PromptsOiHandler(SAXSupport parser, Attributes attributes, boolean isforAnswer) throws SAXException {
            super(parser);
            forAnswer = isforAnswer;

            stp = SAXSupport.getIntAttribute("oi", attributes, "stp"); //$NON-NLS-1$ //$NON-NLS-2$ 
            did = attributes.getValue("did"); //$NON-NLS-1$

            cont_did = attributes.getValue("cont_did"); //$NON-NLS-1$

            cont_tp = attributes.getValue("cont_tp"); //$NON-NLS-1$

            // Seeing a long-format prompt clears any captured short answers and extra prompts and
            // switches the collection to long format. Later answer XML is then built by
            // getAnswerXML rather than the short form.
            extraShortAnswers = ""; //$NON-NLS-1$
            extraPrompts = null;
            longAnswers = true;
        }

        @Override
        protected void doStartElement(String uri, String localName, String name, AttributesXt attributes) throws SAXException {
            if (depth == 1) {
                if ("mi".equals(localName)) { //$NON-NLS-1$
                    prompt = WebPromptsImpl.createPrompt(did, stp, factory, getMessageID());
                    prompt.setOwnerPrompts(WebPromptsImpl.this); 

                    prompt.setContainerDid(cont_did);
                    prompt.setContainType(cont_tp);

                    if (isFirstDuplicate) {
                        isFirstDuplicate = false;
                        prompt.firstDuplicateFlag = true;
                    }

                    prompt.getWebPromptParser().handleEmbeddedMi(parser, forAnswer);
                }
            }
        }

        @Override
        protected void doEndElement(String uri, String localName, String name) throws SAXException {
            if (depth == 1) {
                if ("mi".equals(localName)) { //$NON-NLS-1$
                    // In answer mode the parsed prompt is only a carrier. Its answer is copied
                    // onto the existing prompt that has the same PIN, and an answer whose PIN
                    // matches no prompt is kept as an extra prompt.
                    if (forAnswer) {
                        int pin = prompt.getPIN();
                        WebPromptImpl target = (WebPromptImpl) findPromptByPIN(pin);
                        if (target != null) {
                            target.setAnswerOrNull(prompt.getAnswerOrNull());
                        } else {
                            addExtraPrompt(prompt);
                        }
                    } else {
                        // The key must be unique in the HashList, since put replaces an earlier
                        // prompt with the same key.
                        addPrompt(prompt);
                    }
                }
            } else if (depth == 0) {
                if (!forAnswer) { 
                    if (prompt != null) {
                        prompt.lastDuplicateFlag = true;
                    }
                }
            }
        }
    }

    /**
     * An XML handler to handler root tags for report
     * 
     */
    private class ReportRootHandler extends AbstractHandler {
        /**
         * The flag to indicate whether populateFromReport should use
         * WebPromptsImpl.populate().
         */
        boolean usePromptsImplPopulate = false;

        /**
         * Default constructor
         */
        ReportRootHandler() {
            super();
        }

        @Override
        protected void doStartElement(String uri, String localName, String name, AttributesXt attributes) throws SAXException {
            switch (depth) { 
            case 2:
                if ("rsc".equals(localName)) { //$NON-NLS-1$ 
                    // A "pct" value greater than zero marks the report as having prompts. A
                    // missing "pct" counts as 0.
                    if (SAXSupport.getIntAttribute("rsc", attributes, "pct", 0) > 0) { //$NON-NLS-1$ //$NON-NLS-2$
                        usePromptsImplPopulate = true;
                    }
                } else if ("rit".equals(localName)) { //$NON-NLS-1$
                    // Report information
                    reportTypeKnown = true;
                    // A missing "rt" defaults to 1. The cube IDs are read only for type 8, so
                    // earlier values remain for other types.
                    reportType = attributes.getIntValue("rt", 1); //$NON-NLS-1$ 
                    if (reportType == 8) {
                        cubeID = attributes.getStrValue("cube_id", null); //$NON-NLS-1$ 
                        cubeVersionID = attributes.getStrValue("cube_version", null); //$NON-NLS-1$
                    }
                    if (getOwnerInstance() instanceof WebReportInstanceImpl) {
                        ((WebReportInstanceImpl) getOwnerInstance()).isRepromptable = attributes.getBoolValue("repromptable"); //$NON-NLS-1$
                    }
                } else if ("im".equals(localName)) { //$NON-NLS-1$
                    if (msg != null) {
                        msg.handle(parser, uri, localName, name, attributes.getAttrs());
                    }
                }
                break;
            case 3:
                if ("rsl".equals(localName)) { //$NON-NLS-1$
                    new RslHandler(parser);
                }
                break;
            }
        }

        @Override
        protected void doEndElement(String uri, String localName, String name) throws SAXException {
        }
    }
}
