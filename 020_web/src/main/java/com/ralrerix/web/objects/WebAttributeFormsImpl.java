/*
 * Keeps an ordered list of attribute forms in an AttributeFormUnits display-unit list, whose
 * update hook shares this object's read-only flag and factory. Forms enter the list in four ways:
 * public add, move and remove calls; internal adds that skip the read-only check; a DOM walk that
 * resolves "fu" references against the document's "in" block; and SAX handlers that look up "rfd"
 * ids through a dependent object. The list is written back out either as short "fu" references or
 * as a long "attribute_forms" block with details for each form. The long SAX path relies on
 * dependentContainer, which handleLongEmbedded sets and the outer handler clears at depth 0.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.Enumeration;

import com.ralrerix.utils.xml.DOMSupport;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

class WebAttributeFormsImpl implements WebAttributeForms {
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebAttributeFormsImpl";
    /**
     * Several methods replace this field with a new list instead of emptying it: clear,
     * populateFromXMLNodes and the FormsHandler constructor. A reference obtained earlier from
     * getChildUnits still points at the old list afterwards.
     */
    AttributeFormUnits formList;
    /**
     * Set to true by the constructor, so the public add, move and remove methods throw until it
     * changes. In this class only copyFrom changes it, copying the value from the source
     * collection.
     */
    boolean readOnly;
    WebObjectsFactory factory;
    /**
     * Holds state only while a long-form parse is running. handleLongEmbedded sets it,
     * LongFormHandler resolves "rfd" ids through it, and LongFormsHandler sets it back to null
     * when its depth returns to 0.
     */
    private WebObjectInfoImpl dependentContainer = null;

    WebAttributeFormsImpl(WebObjectsFactory factory) {
        this.formList = new AttributeFormUnits();
        this.factory = factory;
        this.readOnly = true;
    }

    /**
     * Clears without checking readOnly, because it swaps in a fresh list.
     */
    void clear() {
        this.formList = new AttributeFormUnits();
    }

    /**
     * Any exception from the list removal is reported as false instead of being thrown to the
     * caller.
     */
    boolean removeInternally(WebAttributeForm attForm) {
        try {
            this.formList.remove(attForm);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Passes -1 as the position, so addForm uses its append or existing-form branch.
     */
    public void add(WebAttributeForm attForm) throws IllegalArgumentException, UnsupportedOperationException {
        if (this.readOnly) {
            throw new UnsupportedOperationException("Cannot add to a read-only collection.");
        } else if (attForm == null) {
            throw new IllegalArgumentException("Form is null.");
        } else {
            addForm(attForm, -1);
        }
    }

    public void add(WebAttributeForm attForm, int attFormPosition) throws IllegalArgumentException, UnsupportedOperationException {
        if (this.readOnly) {
            throw new UnsupportedOperationException("Cannot add to a read-only collection.");
        } else if (attForm == null) {
            throw new IllegalArgumentException("Form is null.");
        } else if (attFormPosition < 0 || attFormPosition > size()) {
            throw new IllegalArgumentException("Invalid index.");
        } else {
            addForm(attForm, attFormPosition);
        }
    }

    /**
     * Skips both the read-only check and the null check, and goes through addInternal instead of
     * add.
     */
    void addInternally(WebAttributeForm attForm) {
        this.formList.addInternal(attForm, -1);
    }

    /**
     * If the form is already present it is moved, not added twice. Otherwise a non-negative
     * position inserts it at that index, and -1 goes through the list's plain add.
     */
    private void addForm(WebAttributeForm attForm, int attFormPosition) {
        int idx = this.formList.indexOf(attForm);
        if (idx >= 0) {
            this.formList.moveByIndex(idx, attFormPosition);
        } else if (attFormPosition >= 0) {
            this.formList.addAtIndex(attForm, attFormPosition);
        } else {
            this.formList.add(attForm, -1);
        }
    }

    public void move(int attFormFrom, int attFormTo) throws IllegalArgumentException, UnsupportedOperationException {
        if (!this.readOnly) {
            // The source must be an existing index (0 to size-1), but the target may equal size.
            // With size 3, from=3 is rejected and to=3 is accepted.
            if (attFormFrom >= size() || attFormFrom < 0) {
                throw new IllegalArgumentException("Illegal from position.");
            } else if (attFormTo > size() || attFormTo < 0) {
                throw new IllegalArgumentException("Illegal to position.");
            } else {
                get(attFormFrom);
                this.formList.moveByIndex(attFormFrom, attFormTo);
            }
        } else {
            throw new UnsupportedOperationException("Cannot move objects in a read-only collection.");
        }
    }

    public void remove(WebAttributeForm attForm) throws IllegalArgumentException, UnsupportedOperationException {
        if (this.readOnly) {
            throw new UnsupportedOperationException("Cannot remove from a read-only collection.");
        } else if (attForm == null) {
            throw new IllegalArgumentException("Form is null.");
        } else {
            this.formList.remove(attForm);
        }
    }

    /**
     * An out-of-range index throws IndexOutOfBoundsException with the index in the message. With
     * size 2, index 2 throws.
     */
    public void remove(int attFormPosition) throws IndexOutOfBoundsException, UnsupportedOperationException {
        if (this.readOnly) {
            throw new UnsupportedOperationException("Cannot remove from a read-only collection.");
        } else if (attFormPosition < 0 || attFormPosition >= size()) {
            throw new IndexOutOfBoundsException("Index " + attFormPosition + " does not exist in collection.");
        } else {
            this.formList.get(attFormPosition);
            this.formList.remove(attFormPosition);
        }
    }

    public WebAttributeForm get(int attFormPosition) throws IndexOutOfBoundsException {
        WebAttributeForm webAttributeForm = null;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.WebAttributeFormsImpl", "get", new Object[]{String.valueOf(attFormPosition)});
            }
            webAttributeForm = (WebAttributeForm) this.formList.get(attFormPosition);
            return webAttributeForm;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebAttributeFormsImpl", "get", webAttributeForm);
            }
        }
    }

    public boolean isEmpty() {
        boolean ret = this.formList.isEmpty();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebAttributeFormsImpl", "isEmpty", "Property value", String.valueOf(ret));
        }
        return ret;
    }

    public boolean contains(WebAttributeForm attForm) {
        boolean z = false;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.objects.WebAttributeFormsImpl", "contains", new Object[]{attForm});
        }
        try {
            // A null argument returns false without querying the list. z holds the result so that
            // the finally block can log it.
            if (attForm == null || !this.formList.containsObject(attForm)) {
                return false;
            }
            z = true;
            return true;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebAttributeFormsImpl", "contains", String.valueOf(z));
            }
        }
    }

    public int indexOf(WebAttributeForm attForm) {
        int ret = this.formList.indexOf(attForm);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebAttributeFormsImpl", "indexOf", "Property value", String.valueOf(ret));
        }
        return ret;
    }

    public int size() {
        int ret = this.formList.size();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebAttributeFormsImpl", "size", "Property value", String.valueOf(ret));
        }
        return ret;
    }

    public Enumeration elements() {
        return this.formList.elements();
    }

    /**
     * Returns the backing list itself, so changes made through it affect this collection.
     */
    public WebDisplayUnits getChildUnits() {
        return this.formList;
    }

    /**
     * The nested LongFormHandler instances read the dependent from the shared field, so it must be
     * set before the handler is built. The handler object is not kept here.
     */
    void handleLongEmbedded(SAXSupport parser, WebObjectInfoImpl dependent) {
        this.dependentContainer = dependent;
        new LongFormsHandler(parser);
    }

    void buildOis(WebXMLBuilder x, WebObjectInfoImpl parent) {
        for (int i = 0; i < this.formList.size(); i++) {
            // The cast requires every entry to be a WebAttributeFormImpl, because each one is
            // registered as a dependent of parent.
            WebAttributeFormImpl child = (WebAttributeFormImpl) this.formList.get(i);
            parent.addDependent(x, child);
        }
    }

    void buildOis(WebXMLBuilder x) {
        for (int i = 0; i < this.formList.size(); i++) {
            ((WebObjectInfoImpl) this.formList.get(i)).addOi(x, false);
        }
    }

    /**
     * Writes one empty "fu" element per entry, with "rfd" set to the form's idAttr.
     * populateFromXMLNodes and FormsHandler read these elements back.
     */
    void buildXMLBody(WebXMLBuilder x) {
        WebDisplayUnitEntry entry;
        Enumeration e = this.formList.entries();
        while (e.hasMoreElements()) {
            entry = (WebDisplayUnitEntry) e.nextElement();
            WebAttributeFormImpl def = (WebAttributeFormImpl) entry.getValue();
            x.addChild("fu");
            x.addAttribute("rfd", def.idAttr);
            x.closeElement();
        }
    }

    void buildLongBody(WebXMLBuilder x) {
        // An empty collection writes nothing, not even the "attribute_forms" wrapper.
        if (size() > 0) {
            x.addChild("attribute_forms");
            Enumeration e = this.formList.entries();
            while (e.hasMoreElements()) {
                WebDisplayUnitEntry entry = (WebDisplayUnitEntry) e.nextElement();
                WebAttributeFormImpl def = (WebAttributeFormImpl) entry.getValue();
                x.addChild("attribute_form");
                x.addBoolAttribute("id_form", def.isIDForm());
                // The entry key is passed along with the form, so the object node carries the
                // form's key in the display list.
                def.buildObjectNode(x, entry.getKey());
                x.addChild("form_details");
                x.addChild("use_name");
                x.addText(def.getUseName());
                x.closeElement();
                x.addChild("use_description");
                x.addText(def.getUseDescription());
                x.closeElement();
                x.addChild("base_form_type");
                x.addText(String.valueOf(def.getBaseAttributeFormType()));
                // Closes the open elements back through "attribute_form" in one call, ending
                // base_form_type, form_details and the form element together.
                x.closeElements("attribute_form", true);
            }
            x.closeElement();
        }
    }

    /**
     * Rebuilds the list from the "fu" units under contextNode, each resolved to its oi element in
     * the document's "in" block; a null context leaves the forms untouched.
     */
    void populateFromXMLNodes(Document xmlDocument, Node contextNode) {
        if (contextNode == null) {
            return;
        }
        // The list is replaced before the query runs, so if the query returns null the old forms
        // are gone and the list is left empty.
        this.formList = new AttributeFormUnits();
        DOMSupport domSupport = DOMSupport.newInstance();
        NodeList forms = domSupport.selectNodes(contextNode, "./fu/@rfd");
        if (forms == null) {
            return;
        }
        // The "in" block is looked up once and reused for every reference.
        Node inContext = domSupport.selectSingleNode(xmlDocument, "/mi/in");
        for (int i = 0; i < forms.getLength(); i++) {
            String rfdValue = forms.item(i).getNodeValue();
            // The rfd value is placed inside double quotes in the XPath predicate to find the oi
            // with that id.
            Element obi = (Element) domSupport.selectSingleNode(inContext, "oi[@id=\"" + rfdValue + "\"]");
            // The form is created from the oi's "did" attribute and then filled from the oi
            // element before being added.
            WebAttributeFormImpl form = new WebAttributeFormImpl(this.factory, obi.getAttribute("did"));
            form.loadFromOI(obi);
            this.formList.addInternal(form, -1);
        }
    }

    void handleForms(SAXSupport parser, WebObjectInfoImpl dependent) {
        // The FormsHandler constructor replaces formList, so any earlier forms are discarded
        // before parsing starts.
        new FormsHandler(parser, dependent);
    }

    void flagAsDefault(boolean isDefault) {
    }

    /**
     * Copies the read-only flag and appends the source's forms after any forms already here. The
     * existing list is not cleared first.
     */
    void copyFrom(WebAttributeFormsImpl forms) {
        this.readOnly = forms.readOnly;
        WebAttributeForm attForm = null;
        Enumeration e = forms.elements();
        while (e.hasMoreElements()) {
            attForm = (WebAttributeForm) e.nextElement();
            this.formList.addInternal(attForm, -1);
        }
    }

    /**
     * Scans in list order and returns the first form whose getName() equals the argument, or null
     * if none matches. A null name never matches, because equals(null) is false.
     */
    public WebAttributeForm get(String attFormName) throws IllegalArgumentException {
        WebAttributeForm webAttributeForm = null;
        try {
            int i = 0;
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.WebAttributeFormsImpl", "get", new Object[]{attFormName});
            }
            while (true) {
                if (i >= this.formList.size()) {
                    break;
                }
                WebAttributeForm f = (WebAttributeForm) this.formList.get(i);
                if (f.getName().equals(attFormName)) {
                    webAttributeForm = f;
                    break;
                }
                i++;
            }
            return webAttributeForm;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebAttributeFormsImpl", "get", webAttributeForm);
            }
        }
    }

    /**
     * Returns the first form that reports isIDForm, or null if none does.
     */
    public WebAttributeForm getIDForm() {
        WebAttributeForm webAttributeForm = null;
        try {
            int i = 0;
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.WebAttributeFormsImpl", "getIDForm");
            }
            while (true) {
                if (i >= this.formList.size()) {
                    break;
                }
                WebAttributeForm attForm = (WebAttributeForm) this.formList.get(i);
                if (attForm.isIDForm()) {
                    webAttributeForm = attForm;
                    break;
                }
                i++;
            }
            return webAttributeForm;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebAttributeFormsImpl", "getIDForm", webAttributeForm);
            }
        }
    }

    /**
     * Same linear scan as getIDForm, but on isExternalKeyForm. It casts every entry to
     * WebAttributeFormImpl.
     */
    WebAttributeForm getKeyForm() {
        WebAttributeForm ret = null;
        int i = 0;
        while (true) {
            if (i >= this.formList.size()) {
                break;
            }
            WebAttributeFormImpl attForm = (WebAttributeFormImpl) this.formList.get(i);
            if (attForm.isExternalKeyForm()) {
                ret = attForm;
                break;
            }
            i++;
        }
        return ret;
    }

    /**
     * The list reaches the outer instance's factory and readOnly flag, so the read-only rule is
     * enforced inside the list as well.
     */
    class AttributeFormUnits extends AbstractDisplayUnits {
        AttributeFormUnits() {
        }

        WebObjectsFactory getFactory() {
            return WebAttributeFormsImpl.this.factory;
        }

        void beforeUpdate(WebDisplayUnit target) throws UnsupportedOperationException {
            // A read-only collection rejects any update. Otherwise a non-null target must be a
            // WebAttributeForm, and a null target passes the check.
            if (WebAttributeFormsImpl.this.readOnly) {
                throw unsupportedOperation("UPDATE");
            } else if (target != null && !(target instanceof WebAttributeForm)) {
                throw new IllegalArgumentException("Wrong object type " + target.getClass());
            }
        }

        public int getBlockBegin() {
            return 1;
        }

        public int getBlockCount() {
            return -1;
        }
    }

    /**
     * Parses the short form, where each "fu" element refers by id to a dependent already held by
     * the given object.
     */
    private class FormsHandler extends AbstractHandler {
        WebObjectInfoImpl dependent;

        FormsHandler(SAXSupport parser, WebObjectInfoImpl dependent) {
            super(parser);
            WebAttributeFormsImpl.this.formList = new AttributeFormUnits();
            this.dependent = dependent;
        }

        protected void doEndElement(String uri, String loc, String raw) throws SAXException {
        }

        protected void doStartElement(String uri, String loc, String raw, AttributesXt a) throws SAXException {
            // Only "fu" elements at depth 1 with a non-empty "rfd" are used. disp_id becomes the
            // list position, or -1 when it is missing.
            if (this.depth == 1 && "fu".equals(loc)) {
                String id = a.getValue("rfd");
                if (id != null && id.length() != 0) {
                    int pos = a.getIntValue("disp_id", -1);
                    WebAttributeFormImpl af = (WebAttributeFormImpl) this.dependent.getDependent(id);
                    WebAttributeFormsImpl.this.formList.addInternal(af, pos);
                }
            }
        }
    }

    /**
     * Handles one "attribute_form" element of the long format, filling the form from its child
     * elements as they close.
     */
    private class LongFormHandler extends AbstractHandler {
        WebAttributeFormImpl af = null;
        boolean isIDForm = false;

        LongFormHandler(SAXSupport parser, boolean isIDForm) {
            super(parser);
            this.isIDForm = isIDForm;
        }

        protected void doStartElement(String uri, String loc, String raw, AttributesXt a) throws Exception {
            // Any element at depth 1 that has a non-empty "rfd" is treated as the form reference;
            // the element name is not checked.
            if (this.depth == 1) {
                String id = a.getValue("rfd");
                if (id != null && id.length() != 0) {
                    this.af = (WebAttributeFormImpl) WebAttributeFormsImpl.this.dependentContainer.getDependent(id);
                    // The dependent found by id is used only to get the id and type for a fresh
                    // fetch from the factory's object source; its oi data is then copied onto the
                    // fetched instance.
                    WebAttributeFormImpl tmp = (WebAttributeFormImpl) WebAttributeFormsImpl.this.factory.getObjectSource().getObject(this.af.getID(), this.af.getType());
                    // copyOi does not carry the ID flag, so it is set on the fetched instance.
                    if (this.isIDForm) {
                        tmp.setIsID(true);
                    }
                    tmp.copyOi(this.af);
                    // From here on af is the fetched instance, so the text set in doEndElement
                    // goes to the form that is stored in the list.
                    this.af = tmp;
                    int pos = a.getIntValue("disp_id", -1);
                    WebAttributeFormsImpl.this.formList.addInternal(this.af, pos);
                }
            }
        }

        protected void doEndElement(String uri, String loc, String raw) throws SAXException {
            // Only elements at depth 2 carry the detail text; everything else is ignored.
            if (this.depth != 2) {
                return;
            }
            if ("use_name".equals(loc)) {
                this.af.setUseName(getText());
            } else if ("use_description".equals(loc)) {
                this.af.setUseDescription(getText());
            } else if ("base_form_type".equals(loc)) {
                // A failure in setDataType is swallowed, so a bad base_form_type does not stop the
                // parse.
                try {
                    this.af.setDataType(getText());
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Parses the "attribute_forms" wrapper and starts a LongFormHandler for each "attribute_form"
     * child.
     */
    private class LongFormsHandler extends AbstractHandler {
        LongFormsHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doEndElement(String uri, String loc, String raw) throws SAXException {
            if (this.depth == 0) {
                WebAttributeFormsImpl.this.dependentContainer = null;
            }
        }

        protected void doStartElement(String uri, String loc, String raw, AttributesXt a) throws SAXException {
            if (this.depth == 1 && "attribute_form".equals(loc)) {
                // The "id_form" flag is read here and handed to the per-form handler, which
                // applies it to the fetched form.
                new LongFormHandler(this.parser, a.getBoolValue("id_form"));
            }
        }
    }
}
