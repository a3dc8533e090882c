package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

/**
 * Form sort that refers to a target object and one of its forms. Only sort types 2 and 8 are
 * handled: type 2 uses the "at" element and type 8 the "dm" element. Any other type throws when
 * the body is built or when the XML is parsed.
 */
class WebFormSortImpl extends WebSortImpl implements WebFormSort {
    private static final String CLASSNAME =
        "com.ralrerix.web.objects.WebFormSortImpl";

    /**
     * Stays null until set or parsed, so every build, delta and membership step checks it for
     * null.
     */
    private WebObjectInfo targetOI = null;
    private WebAttributeForm formOI = null;

    /**
     * Constructor of Form Sort object.
     * @param aWof WebObjectsFactory of this Sort object.
     */
    WebFormSortImpl(WebObjectsFactory aWof, int aSortType, WebSorts aSorts) {
        super(aWof, aSortType, aSorts);
    }

    /**
     * Retrieves the target of this Sort object.
     * @return A work object that refers to the sort target.
     * @see #setTarget(WebObjectInfo)
     */
    public WebObjectInfo getTarget() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(
                Level.FINE,
                CLASSNAME,
                "getTarget",
                "ENTRY");
        }

        // The finally block logs the value that was returned, without a second exit path.
        try {
            return targetOI;
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(
                    Level.FINE,
                    CLASSNAME,
                    "getTarget",
                    "RETURN",
                    targetOI);
            }
        }
    }

    /**
     * Sets the target of this Sort object. The target is used to help
     * identify the sort.
     * @param aSortTarget A work object that refers to the sort target.
     * @see #getTarget()
     */
    public void setTarget(WebObjectInfo aSortTarget)
        throws IllegalArgumentException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(
                Level.FINE,
                CLASSNAME,
                "setTarget",
                "Property value",
                aSortTarget);
        }

        // Null is rejected here. The parser still assigns the fields directly, so a null target or
        // form remains possible.
        if (aSortTarget == null) {
            IllegalArgumentException iae =
                new IllegalArgumentException("Target is null");

            Log.logger.logp(
                Level.SEVERE,
                CLASSNAME,
                "setTarget",
                "EXCEPTION",
                iae);

            throw iae;
        }

        targetOI = aSortTarget;
        // Flags the owning sorts as changed only after the field is assigned. A rejected null
        // leaves the flag untouched.
        setSortsModified(true);
    }

    /**    
      * Retrieves the form associated with this Sort object.              
      * @return The form of the target, expressed as a work object        
      * @see #setForm(WebAttributeForm)                                     
      */
    public WebAttributeForm getForm() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(
                Level.FINE,
                CLASSNAME,
                "getForm",
                "ENTRY");
        }

        try {
            return formOI;
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(
                    Level.FINE,
                    CLASSNAME,
                    "getForm",
                    "RETURN",
                    formOI);
            }
        }
    }

    /**    
     * Sets the form to be associated with this Sort object. 
     * @param aForm The form of the target, expressed as a work object.  
     *              This input parameter must not be null.
     * @see #getForm()                                                    
    */
    public void setForm(WebAttributeForm aForm)
       throws IllegalArgumentException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(
                Level.FINE,
                CLASSNAME,
                "setForm",
                "Property value",
                aForm);
        }

        if (aForm == null) {
            IllegalArgumentException iae =
                new IllegalArgumentException("input parameter is null");

            Log.logger.logp(
                Level.SEVERE,
                CLASSNAME,
                "setForm",
                "EXCEPTION",
                iae);

            throw iae;
        }

        formOI = aForm;
        setSortsModified(true);
    }

    /*-------------------------------------------------------------------------
     * Locally implemented methods overriding those from WebSortImpl
     *-------------------------------------------------------------------------
     */

    /**
     * Overridden method to handle the attributes and child elements of the
     * <sort> XML node which is specific to the Form Sort object.
     */
    void handleSortChildren(SAXSupport aSS, WebObjectInfoImpl aContainer) {
        new FormSortHandler(aSS, aContainer);
    }

    /**
     * Overridden method to build the dependent objects of the <sort> XML node
     * which is specific for the Form Sort object.
     */
    void buildOis(WebXMLBuilder aBuilder) {
        // Base dependents are added first. Target and form are then added to the same container
        // that the parser later resolves "rfd" against.
        super.buildOis(aBuilder);

        WebObjectInfoImpl oiContainer =
            getOwnerSorts().getDependentContainer();

        if (targetOI != null) {
            // The cast requires the target to be a WebObjectInfoImpl; any other implementation
            // throws ClassCastException.
            oiContainer.addDependent(aBuilder, (WebObjectInfoImpl) targetOI);
        }

        if (formOI != null) {
            oiContainer.addDependent(aBuilder, (WebObjectInfoImpl) formOI);
        }
    }

    /**
     * Overridden method to build the body of the <sort> XML node which is 
     * specific for the Form Sort object.
     */
    void buildBody(WebXMLBuilder aBuilder) {
        super.buildBody(aBuilder);

        //internal node tag for target and form
        String nodeTag;

        // These tags must stay in step with targetName in FormSortHandler, or a built sort will
        // not be read back.
        switch (sortType) {
            case 2 :
                nodeTag = "at";

                break;
            case 8 :
                nodeTag = "dm";

                break;
            default :
                WebObjectsRuntimeException wore =
                    new WebObjectsRuntimeException(
                        "Unexpected sort type in Form Sort. Type is "
                            + sortType
                            + ".");

                Log.logger.logp(
                    Level.SEVERE,
                    CLASSNAME,
                    "buildBody",
                    "EXCEPTION",
                    wore);

                // The base body has already been written to the builder when this is thrown.
                throw wore;
        }

        if (targetOI != null) {
            aBuilder.addChild(nodeTag);
            // "rfd" holds the idAttr of the dependent that buildOis added. On parse it is looked
            // up again with getDependent.
            aBuilder.addAttribute(
                "rfd",
                ((WebObjectInfoImpl) targetOI).idAttr);
            aBuilder.addText(targetOI.getName());
            aBuilder.closeElements(nodeTag, true);
        }

        if (formOI != null) {
            aBuilder.addChild("fm");
            aBuilder.addAttribute(
                "rfd",
                ((WebObjectInfoImpl) formOI).idAttr);
            aBuilder.addText(formOI.getName());
            aBuilder.closeElements("fm", true);
        }
    }

    /**
     * Adds to the delta for this Form Sort object any data that is unique
     * to it.
     */
    void appendTypeSpecificDelta(WebXMLBuilder xmlBuilder) {
        // The target is written as an id plus a type; the form only as its id. A null target or
        // form simply leaves its options out.
        if (targetOI != null) {
            WebUtils.addTextOptionToBuilder(
                xmlBuilder,
                "unit_id",
                String.valueOf(targetOI.getID()));

            WebUtils.addTextOptionToBuilder(
                xmlBuilder,
                "unit_type",
                String.valueOf(targetOI.getType()));
        }

        if (formOI != null) {
            WebUtils.addTextOptionToBuilder(
                xmlBuilder,
                "form_id",
                String.valueOf(formOI.getID()));
        }
    }

    /**
     * Overridden method to determine if a Form Sort object is relevant to the
     * working set.
     */
    boolean belongsTo(WebWorkingSetImpl wsi) {
        // first check to see if target of the sort is in the working set. If
        // not, then this sort does not belong
        WebObjectInfo sortTarget =
            wsi.getObjectInfoInWorkingSet(targetOI);

        if (sortTarget == null) {
            return false;
        }

        //if the target is attribute, then check to see if the form is selected.
        if ((targetOI instanceof WebAttribute)
            && !wsi.isFormOnWorkingSet(
                (WebAttribute) targetOI,
                formOI)) {
            return false;
        }
        // Targets that are not a WebAttribute pass on presence alone, and their form is never
        // checked.
        return true;
    }

    /******************************************************************
    *
    *      Class:  FormSortHandler
    *
    * Description:  This class is for the use of the XML parser
    *               and is used to handle the form sort object.
    *
    *****************************************************************/

    protected class FormSortHandler extends BasicSortHandler {
        /**
         * Shadows the outer CLASSNAME so that log records name the handler.
         */
        private static final String CLASSNAME =
            "com.ralrerix.web.objects.WebFormSortImpl$FormSortHandler";

        /**
         * The tag of the target element for this sort type, fixed when the handler is built.
         */
        String targetName;

        /**
         * constructs an instance of this.
         */
        FormSortHandler(SAXSupport aSS, WebObjectInfoImpl aWoi) {
            // sortType is read from the enclosing sort, so it must already be set when the handler
            // is constructed.
            super(aSS, aWoi);

            // Determines the target element tag depending on the type of the
            // Form Sort object.
            switch (sortType) {
                case 2 :
                    targetName = "at";

                    break;
                case 8 :
                    targetName = "dm";

                    break;
                default :
                    WebObjectsRuntimeException wore =
                        new WebObjectsRuntimeException(
                            "Unexpected sort type in Form Sort object."
                                + " Type is "
                                + sortType
                                + ".");

                    Log.logger.logp(
                        Level.SEVERE,
                        CLASSNAME,
                        "<init>",
                        "EXCEPTION",
                        wore);

                    throw wore;
            }
        }

        /**
         * Reads the target and form references from the direct child
         * elements of the sort node.
         */
        protected void doStartElement(
            String aNS,
            String aLN,
            String aQN,
            AttributesXt aAttrs)
            throws SAXException {
            super.doStartElement(aNS, aLN, aQN, aAttrs);
            // Deeper elements with the same names are ignored. If a direct child appears twice,
            // the last one wins.
            if (depth == 1) {
                if (targetName.equals(aLN)) {
                    // Assigns the outer fields directly and bypasses setTarget/setForm. Null is
                    // therefore not rejected and the sorts are not flagged as modified.
                    targetOI =
                        dependentContainer.getDependent(
                            aAttrs.getStrValue("rfd"));
                }
                else if ("fm".equals(aLN)) {
                    // The dependent must be a WebAttributeForm; otherwise this throws
                    // ClassCastException.
                    formOI =
                        (WebAttributeForm) dependentContainer.getDependent(
                            aAttrs.getStrValue("rfd"));
                }
            }
        }

        /**
         * Closes the sort processing by this handler of the sort
         */
        protected void doEndElement(String aNS, String aLN, String aQN)
            throws SAXException {
            // Adds nothing to the base handling.
            super.doEndElement(aNS, aLN, aQN);
        }
    }
}
