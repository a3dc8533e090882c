/*
 * Holds a model being parsed (token stream, local symbol folder, available objects, DSS type and
 * message ID) and has the server parse it. load() and validate() choose flag values, the
 * two-argument parseModel serializes whichever parts are set, and the six-argument parseModel
 * sends them with the session, ID and type to the object server's ParseModel call. The raw reply
 * is kept as xmlResponse and then parsed back into this same object by WebParsedModelParser in
 * backend mode. save and saveAs always throw, wrapping UnsupportedOperationException.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.List;
import java.util.OptionalInt;

class WebParsedModelImpl extends WebParsedObjectImpl implements WebParsedModel, WebFormatHost {
    /**
     * Class name reported in FINE-level entry and exit log records.
     */
    private final static String CLASSNAME = "com.ralrerix.web.objects.WebParsedModelImpl"; //$NON-NLS-1$

    private WebObjectsFactory factory;

    /**
     * Empty when no DSS type is known; the constructor turns null into empty, while setDSSType
     * stores its argument as given.
     */
    private OptionalInt dssType;
    private WebParsedModelAvailableObjects availableObjects;
    private String objectJson;
    private List<String> dependents;
    private List<String> embeddedUses;
    /**
     * Raw reply of the last ParseModel call, stored before the reply is parsed so it is kept even
     * if parsing fails.
     */
    private String xmlResponse;

    /**
     * Delegates with a null dssID; the constructor chain ends with type -1, an empty DSS type and
     * no message ID.
     */
    WebParsedModelImpl(WebObjectsFactory factory) {
        this(factory, (String) null);
    }

    WebParsedModelImpl(WebObjectsFactory factory, String dssID) {
        this(factory, dssID, -1);
    }

    /**
     * Constructor
     *
     * @param factory the WebObjectsFactory
     * @param dssID   the identifier for the Model
     * @param type    the type of the Object
     */
    WebParsedModelImpl(WebObjectsFactory factory, String dssID, int type) {
        this(factory, dssID, type, OptionalInt.empty());
    }


    WebParsedModelImpl(WebObjectsFactory factory, String dssID, int type, OptionalInt dssType) {
        this(factory, dssID, type, dssType, null);
    }

    /**
     * Resets the inherited state directly: no folders, reject code 0, no reject description and
     * isNew false, so validate() starts by sending flags 4 alone.
     */
    WebParsedModelImpl(WebObjectsFactory factory, String dssID, int type, OptionalInt dssType, String messageID) {
        this.factory = factory;
        this.dssID = dssID;
        this.type = type;
        this.dssType = dssType == null ? OptionalInt.empty() : dssType;
        this.localSymbolFolder = null;
        this.searchResultsFolder = null;
        this.rejectErrorCode = 0;
        this.rejectErrorDescription = null;
        this.isNew = false;
        this.messageID = messageID;
    }

    @Override
    public WebTokenStream getTokenStream() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "getTokenStream");
        }

        if (tokenStream == null) {
            tokenStream = new WebTokenStreamImpl(factory);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, "getTokenStream");
        }
        return tokenStream;
    }

    /**
     * The cast means only WebTokenStreamImpl instances can be set; null is accepted, and the next
     * getTokenStream then creates an empty stream.
     */
    void setTokenStream(WebTokenStream tokenStream) {
        this.tokenStream = (WebTokenStreamImpl) tokenStream;
    }

    @Override
    public void load(int asOfIndicator)
            throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "load");
        }

        // load sends flags 2 with no further bits.
        int flags = 2;
        parseModel(flags, asOfIndicator);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, "load");
        }
    }

    @Override
    public void validate(int asOfIndicator)
            throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "validate");
        }

        // Flags start at 4 and bit 1 is added for a new model, giving 5.
        int flags = 4;
        if (isNew()) {
            flags |= 1;
        }

        parseModel(flags, asOfIndicator);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, "validate");
        }
    }

    @Override
    public void save(int asOfIndicator)
            throws WebObjectsException {
        throw new WebObjectsException(new UnsupportedOperationException("The save is not supported"));
    }

    @Override
    public void saveAs(String name, boolean overwrite, int asOfIndicator)
            throws WebObjectsException {
        throw new WebObjectsException(new UnsupportedOperationException("The saveAs is not supported"));
    }

    /**
     * Sends the serialized parts to ParseModel, where a null argument means that part is absent; a
     * server API failure is rethrown as WebObjectsException.
     */
    private void parseModel(String modelXML, String localsymXML,
                            String workingSetXML_ParsedModelData, int flags, int asOfIndicator,
                            String messageID)
            throws WebObjectsException {
        try {
            String areaString = WebUtils.getObjectServer().ParseModel(
                    factory.getIServerSession().getSessionID(), getID(), getType(), getDssType(), modelXML, localsymXML,
                    workingSetXML_ParsedModelData,
                    flags, asOfIndicator, messageID);

            this.xmlResponse = areaString;

            // The reply is parsed as backend-origin XML with this object as the target.
            WebParsedModelParser parser = new WebParsedModelParser(factory,
                    WebTokenStreamParser.XMLOriginType.BACKEND, areaString, this);
            parser.parse();

        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        }
    }

    /**
     * Builds the request XML and sends the model to the server; shared by load() and validate().
     */
    private void parseModel(int flags, int asOfIndicator)
            throws WebObjectsException {

        // Each part is serialized only when present; for example a model with only a token stream
        // sends that stream's XML, with localsymXML and the available-objects XML both null.
        String modelXML = null;
        if (this.tokenStream != null) {
            StringBuffer sb = new StringBuffer();
            WebXMLBuilder builder2 = new WebXMLBuilder(sb, true);
            this.tokenStream.buildXML(builder2);
            modelXML = builder2.getBuffer().toString();
        }

        String localsymXML = null;
        if (this.localSymbolFolder != null) {
            StringBuffer sb = new StringBuffer();
            WebXMLBuilder builder2 = new WebXMLBuilder(sb, true);
            // This helper wraps the folder XML in an lsymfd element, so the server receives the
            // folder inside that wrapper.
            buildLocalSymbolFolerXML(builder2);
            localsymXML = builder2.getBuffer().toString();
        }

        String workingSetXML_ParsedModelData = null;
        if (this.availableObjects != null) {
            workingSetXML_ParsedModelData = this.availableObjects.buildXML();
        }

        parseModel(modelXML, localsymXML,
                workingSetXML_ParsedModelData, flags, asOfIndicator, this.messageID);
    }

    /**
     * Reads the inherited flag, which the constructor sets to false.
     */
    private boolean isNew() {
        return this.isNew;
    }

    public void generateFormatDelta(WebFormat o, WebPropertyObj propertyObj) {
    }

    public WebObjectsFactory getFactory() {
        return factory;
    }

    /**
     * Writes an mi element holding the token stream XML followed by the lsymfd element; either is
     * left out when null, so a model with neither gives an empty mi element.
     */
    void buildXML(WebXMLBuilder builder) {

        builder.addChild("mi");

        buildTokenStreamXML(builder);

        buildLocalSymbolFolerXML(builder);

        builder.closeElement();
    }

    private void buildTokenStreamXML(WebXMLBuilder builder) {
        if (this.tokenStream != null) {
            this.tokenStream.buildXML(builder);
        }
    }

    /**
     * Core build method for the LocalSymbolFolder XML.
     *
     * @param builder the WebXMLBuilder to use for building
     */
    private void buildLocalSymbolFolerXML(WebXMLBuilder builder) {
        if (this.localSymbolFolder != null) {
            builder.addChild("lsymfd");
            builder.addRawXML(this.localSymbolFolder.getXML(true));
            builder.closeElement();
        }
    }

    @Override
    public OptionalInt getDssType() {
        return dssType;
    }

    @Override
    public void setDSSType(OptionalInt dssType) {
        this.dssType = dssType;
    }

    @Override
    public String getObjectJson() {
        return objectJson;
    }

    public void setObjectJson(String objectJson) {
        this.objectJson = objectJson;
    }

    @Override
    public String getXmlResponse() {
        return xmlResponse;
    }

    @Override
    public WebParsedModelAvailableObjects getAvailableObjects() {
        return availableObjects;
    }

    @Override
    public void setAvailableObjects(WebParsedModelAvailableObjects availableObjects) {
        this.availableObjects = availableObjects;
    }

    @Override
    public List<String> getDependents() {
        return dependents;
    }

    @Override
    public void setDependents(List<String> dependents) {
        this.dependents = dependents;
    }

    @Override
    public List<String> getEmbeddedUses() {
        return embeddedUses;
    }

    @Override
    public void setEmbeddedUses(List<String> embeddedUses) {
        this.embeddedUses = embeddedUses;
    }
}
