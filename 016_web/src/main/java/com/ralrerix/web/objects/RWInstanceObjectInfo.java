package com.ralrerix.web.objects;

/**
 * The object a document instance parses the server's answers into and writes its saved state
 * from: its "mi" document gives the dependents the definition and data refer to by rfd, and its
 * body is read by RWInstanceObjectInfoParser into the owning instance.
 */
class RWInstanceObjectInfo extends WebObjectInfoImpl {

    /** the name of the body element of the saved state */
    static final String STATE_BODY_TAG = "rw";

    /** the document instance the answer fills */
    private RWInstanceImpl owner;

    /** the result flags of the state being written; -1 while the definition is written */
    private int stateFlags = -1;

    RWInstanceObjectInfo(RWInstanceImpl owner) {
        super(owner.getFactory(), 55);
        this.owner = owner;
    }

    RWInstanceImpl getInstance() {
        return owner;
    }

    @Override
    protected WebOISAXParser createSAXParser() {
        return new RWInstanceObjectInfoParser(this);
    }

    RWInstanceObjectInfoParser getRWInstanceObjectInfoParser() {
        return (RWInstanceObjectInfoParser) getSAXParser();
    }

    /**
     * Writes the saved state of the instance: the "mi" element whose "in" holds the dependents of
     * the definition and whose body holds the instance itself.
     */
    void doXMLState(WebXMLBuilder builder, int resultFlags) {
        stateFlags = resultFlags;
        try {
            buildXML(builder);
        } finally {
            stateFlags = -1;
        }
    }

    @Override
    void buildOis(WebXMLBuilder builder) {
        super.buildOis(builder);
        if (stateFlags != -1) {
            owner.buildStateOis(builder, this, stateFlags);
        }
    }

    @Override
    void buildXMLBody(WebXMLBuilder builder) {
        if (stateFlags != -1) {
            builder.addChild(STATE_BODY_TAG);
            owner.buildStateBody(builder, this, stateFlags);
            builder.closeElements(STATE_BODY_TAG, true);
        }
    }
}
