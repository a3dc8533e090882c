package com.ralrerix.web.objects;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringTokenizerWithEscape;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * WebElement represents an <b>element</b> of an <b>attribute</b>. Elements are
 * references to business row(s) in the data warehouse.
 */
class WebElementImpl extends WebDisplayUnitImpl implements WebElement {
    private int key = 0;
    private int elementType;
    private String elementID;
    private String terseID;
    private String commonElementSourceID;
    private String consolidationID;
    private String displayName="";
    private String displayForm="";
    private String weight;
    private WebObjectsFactory factory;
    private HashList browseFormValues;
    private int templateUnitType;
    /**
     * The header is used to look up the common source ID, the raw value and the semantics.
     */
    private WebHeaderImpl header; // this is the header that created this element
    private WebObjectInfo source;

    // for attribute element
    private int level = 0;   // level of the element in the hierarchy
    /**
     * Elements start out assumed to have children until this is set otherwise.
     */
    private boolean hasChildren = true;
    private String parentElementID = "";
    /**
     * -1 marks that no parent index has been set.
     */
    private int parentElementIndex = -1;
    private boolean hidden = false;
    private boolean expanded = false;
    // for metric element of SQL view
    boolean isLeafNode = false;

    private static final String CLASSNAME = "com.ralrerix.web.objects.WebElementImpl";

    /**
     * default constructor which is made private and only accessible within the class
     */
    private WebElementImpl(WebObjectsFactory factory1,
                           WebObjectInfo source){
        // Every constructor ends up here, so browseFormValues is never null for instances built
        // through them.
        this.factory = factory1;
        browseFormValues = new HashList();
        this.source = source;
    }

    /**
     *
     * @param factory1
     * @param elementID
     * @param elementType
     */
    WebElementImpl(WebObjectsFactory factory1,
                   String elementID,
                   int elementType)
    {
        this(factory1,null, elementID, elementType);
    }

    /**
     *
     * @param factory1
     * @param elementID
     */
    WebElementImpl(WebObjectsFactory factory1,
                   String elementID)
    {
        this(factory1,null, elementID);
    }


    /**
     *
     * @param factory1
     * @param source
     * @param elementID
     * @param elementType
     */
    WebElementImpl(WebObjectsFactory factory1,
                   WebObjectInfo source,
                   String elementID,
                   int elementType)
    {
        // The two-argument chain runs configureElementID first, which derives a type from the ID.
        // The explicit type is then assigned after it and replaces that derived type.
        this(factory1, source, elementID);
        this.elementType = elementType;
    }

    /**
     *
     * @param factory1
     * @param source
     * @param elementID
     */
    WebElementImpl(WebObjectsFactory factory1,
                   WebObjectInfo source,
                   String elementID)
    {
        this(factory1, source);
        configureElementID(elementID);
    }

    void setWeight(String weight){
        this.weight = weight;
    }

    /**
     * Setfields related to element ID
     */
    private void configureElementID(String elementID){
        // Sets the ID fields from the presentation of the given ID. A constructor that also takes
        // a type overwrites the elementType set here.
        switch(WebElementHelper.determinePresentation(elementID)){
            case 2: {
                // The ID is split on ';' with '\\' as the escape, so an escaped semicolon stays
                // inside a token. The first token becomes the terse ID, the second the common
                // element source ID, and the rest the display name.
                StringTokenizerWithEscape tokenizer = new StringTokenizerWithEscape(elementID, ';', '\\');
                terseID = tokenizer.nextToken(false);
                commonElementSourceID = tokenizer.nextToken(false);
                displayName = tokenizer.nextToken(true);
                // fall through, assign elementID too
            }
            // Case 2 falls through into this branch, so after it is split the full string is still
            // kept as elementID. Any presentation other than 2 and 6 keeps only the full ID.
            default: {
                this.elementID = elementID;
                break;
            }
            // For presentation 6 elementID stays null and only the terse ID is set. getElementID
            // and equals rely on that null to choose the terse path.
            case 6:
                terseID = elementID;
                break;
        }
        // These run after the switch because getTemplateUnitType reads this object, so the ID
        // fields must already be set.
        elementType = WebElementHelper.getElementType(elementID,false);
        templateUnitType = WebElementHelper.getTemplateUnitType(this);
    }

    /** return the key of the display unit */
    public int getKey(){
        return key;
    }

    /** return the element type for the element object */
    public int getElementType(){
        return elementType;
    }

    /**
     * Returns the element ID.  If this sttribute element was created from a full <elementID>, the
     * initial ID is returned.  If, however, the <elementID> was not full, a terse ID is constructed
     * from the available information.
     */
    public String getElementID(){
        // An element built from a terse-only ID has no stored elementID. In that case one is built
        // on each call instead of being cached.
        if(elementID==null && terseID!=null)
            return WebElementHelper.getElementID(this,4); 
        return elementID;
    }

    /**
     * Constructs the elementID from first principles unless a common element source ID
     * is available, in which case the stored elementID is returned.
     */
    public String getConstructedElementID(){
        // With no common element source, the ID is rebuilt from the element's own fields.
        // Otherwise the stored elementID is returned, which is null for a terse-only element.
        if (StringUtils.isEmpty(getCommonElementSourceID())){
        	return WebElementHelper.getConstructedElementID(this);
        }
        else {
        	return elementID;
        }

    }

    /**
     * Returns the weight associated with a WYSIWYG metric element.
     * @return The weight, or instance weighting factor, associated
     *         with this metric element.
     */
    public String getWeight(){
        return weight;
    }

    /**
     * get the element id
     */
    String getElementIDImpl(){
        return elementID;
    }


    /**
     * return the source id for common elements
     */
    String getCommonElementSourceID(){
        // A source ID from the element ID wins over one looked up through the header. This never
        // returns null, so callers such as equals can call equals on the result directly.
        if(commonElementSourceID != null)
            return commonElementSourceID;
        WebObjectInfo info = null;
        if(header != null){
                // A failed target lookup is swallowed, and the element then reports an empty
                // source ID.
                try {
                    info =header.getTargetByUnitIndexDepth();
                } catch (WebObjectsException e) {
                    // no target available, an empty ID is returned
                }
            return info != null ? info.getID() : "";
        }
        return "";
    }

    /** return the display name */
    public String getDisplayName(){
        return displayName;
    }


    /** set the display name */
    public void setDisplayName(String name){
        displayName = name;
    }

    /** get the display form, typically Name, ID, Description, etc... */
    public String getDisplayForm(){
        return displayForm;
    }

    /** set the display form */
    public void setDisplayForm(String displayForm1){
        displayForm = displayForm1;
    }

    /**
     * Get consolidation ID
     */
     public String getConsolidationID() {
        return consolidationID;
    }

    /**
     * Set consolidation ID
     * @param id
     */
    public void setConsolidationID(String id) {
      consolidationID=id;
    }

    /** get the display unit type of an element object */
    public int getDisplayUnitType(){
       // This is the fixed display unit type for elements, whatever the element's own type is.
       return 1048576;
    }

    /**
     * Get the ID of a WebElement
     * Implementation of WebDisplayUnit method
     */
    public String getID() {
      return getElementID();
    }

    public boolean hasDetails(){
       return false;
    }

    public void addDetails(boolean blnRefresh) throws WebObjectsException {
       return;
    }


    /**
     * This method is not implemented
     * @throws UnsupportedOperationException. This is a serious internal error.
     */
    public String getDisplayXML()      throws WebObjectsException{
        // The exception is logged at SEVERE before it is thrown, so every call leaves a log entry.
        UnsupportedOperationException e = new UnsupportedOperationException("Method getDisplayXML is not implemented");
        Log.logger.logp(Level.SEVERE, CLASSNAME, "getDisplayXML", "EXCEPTION", e);
        throw e;
    }


    void generateDisplayXMLFragment(WebXMLBuilder builder) throws WebObjectsException{
        builder.addChild("e");
        this.generateAttributes(builder);
        builder.closeElement();
    }


    /**
     * to provide ability to generate short xml format for
     *  AttributeBrowseElementsHandler and related.
     *
     * @param builder
     */
    void buildShortXML(WebXMLBuilder builder){

        builder.addChild("e");
        // Unlike generateAttributes, this writes disp_n even when it is empty and also writes
        // disp_id. It takes no highlight or selected flags.
        builder.addAttribute("ei", getID());
        builder.addAttribute("emt", getElementType());
        builder.addAttribute("ra_level",level);
        builder.addRequiredBoolAttribute("ra_hcd",hasChildren);
        builder.addAttribute("ra_pei", parentElementID);
        builder.addRequiredBoolAttribute("hid", hidden);
        builder.addRequiredBoolAttribute("epd", expanded);
        builder.addAttribute("art",WebElementHelper.getElementArity(getID()));
        builder.addAttribute("disp_n", getDisplayName());
        builder.addAttribute("disp_id", getKey());

        builder.closeElement();
    }


    void generateAttributes(WebXMLBuilder builder) throws WebObjectsException{
        builder.addAttribute("ei", getElementID());
        builder.addAttribute("emt", getElementType());
        builder.addAttribute("ra_level",level);
        builder.addRequiredBoolAttribute("ra_hcd",hasChildren);
        builder.addAttribute("ra_pei", parentElementID);
        builder.addRequiredBoolAttribute("hid", hidden);
        builder.addRequiredBoolAttribute("epd", expanded);
        builder.addAttribute("art",WebElementHelper.getElementArity(getElementID()));

        // disp_n is left out when the name is null or empty, which matches generateENode.
        String strDispName = getDisplayName();
        if (strDispName != null && strDispName.length() > 0) {
            builder.addAttribute("disp_n", strDispName);
        }
        builder.addBoolAttribute("highlight", isHighlighted());
        builder.addBoolAttribute("selected", isSelected());
    }


    Element generateDisplayXMLFragment(Node node) throws WebObjectsException {
        return generateENode(node);
    }


    Element generateENode(Node node) throws WebObjectsException{
        Document doc = node.getOwnerDocument();
        Element e = doc.createElement("e");
        e.setAttribute("ei",getElementID());
        e.setAttribute("emt",String.valueOf(getElementType()));
        e.setAttribute("ra_level",String.valueOf(level));
        // Booleans are written as "1" or "0" so that the output matches the required bool
        // attributes of the builder path.
        e.setAttribute("ra_hcd", hasChildren ? "1" : "0");
        e.setAttribute("ra_pei", String.valueOf(parentElementID));
        e.setAttribute("hid", hidden ? "1" : "0");
        e.setAttribute("epd", expanded ? "1" : "0");
        e.setAttribute("art", String.valueOf(WebElementHelper.getElementArity(getElementID())));

        String strDispName = getDisplayName();
        // the element ID is not used as a substitute display name
        if(strDispName != null && !strDispName.equals(""))
            e.setAttribute("disp_n",strDispName);

        // Highlight and selected are written only when true. A missing attribute stands for false.
        if(isHighlighted())
            e.setAttribute ("highlight", "1");

        if(isSelected())
            e.setAttribute("selected", "1");

        node.appendChild(e);
        return e;
    }


    void generateBrowseFormNodes(WebXMLBuilder builder) throws WebObjectsException{
        // Emits one fv child per stored form value, in HashList key order. Each child carries its
        // base form index as bfi and the value as text.
        if(browseFormValues != null && !browseFormValues.isEmpty()){
            List keys = browseFormValues.keys();
            for(int i=0; i<keys.size(); i++){
                String baseFormIndex = (String)keys.get(i);
                builder.addChild("fv");
                builder.addAttribute("bfi", baseFormIndex);
                builder.addText((String)browseFormValues.get(baseFormIndex));
                builder.closeElements("fv", true);
            }
        }
    }

    /**
     * create nodes for browse form values
     */
    void appendBrowseFomNodes(Node node){
        if(browseFormValues != null && !browseFormValues.isEmpty()){
            Document doc = node.getOwnerDocument();
            List keys = browseFormValues.keys();
            for(int i=0; i<keys.size(); i++){
                String baseFormID = (String)keys.get(i);
                Element bf = doc.createElement("fv");
                bf.setAttribute("bfi", baseFormID);
                bf.appendChild(doc.createTextNode((String)browseFormValues.get(baseFormID)));
                node.appendChild(bf);
            }
        }
    }


    public boolean equals(Object obj) {
        // return true if the current object's value matches the content of obj
        if (obj==this) return true;
        if (obj==null) return false;

        if (!(obj instanceof WebElementImpl)) return false;

        WebElementImpl e = (WebElementImpl)obj;
        // Terse elements compare by terse ID plus common source ID, so the same terse ID under two
        // sources gives two unequal elements. Other elements compare by the ID that
        // WebElementHelper builds with presentation 2.
        if(terseID != null){
            return (terseID.equals(e.terseID) && getCommonElementSourceID().equals(e.getCommonElementSourceID()));
        }else
            return (WebElementHelper.getElementID((WebElement) e, 2).equals(
                 WebElementHelper.getElementID(this, 2)));
    }

    /** returns a unique number for this object -- for hashtables */
    public int hashCode() {
        // Uses the same branch on terseID as equals, so elements that equal each other through the
        // terse path share a hash.
        if(terseID != null)
            return terseID.hashCode();
        else
            return (WebElementHelper.getElementID((WebElement) this, 2).hashCode());
    }

    public String toString(){
        return "{disp_n=" + this.getDisplayName() + ",id=" + this.getElementID() + ",tp=" + this.getElementType() + ",key=" + this.getKey() + ",terse=" + this.getTerseElementID() + "}";
    }


    void setKey(int i){
        key =i;
    }


    /**
     * @return String[]
     */
    public String[] getBrowseFormValues() {
        String vals[] = new String[browseFormValues.size()];
        for(int i=0; i<browseFormValues.size(); i++)
            vals[i]=(String)browseFormValues.get(i);
        return vals;
    }


    /**
     * add browse form value
     * @param baseFormIndex String
     * @param value String
     */
    void addBrowseFormValue(String baseFormIndex, String value){
        // Null values are dropped, so a form with no value is simply absent and not stored as
        // null. A repeated baseFormIndex goes through put with the same key.
        if(value != null)
            browseFormValues.put(baseFormIndex, value);
    }


    void handleFormValues(SAXSupport parser){
         // The handler registers itself with the parser through the AbstractHandler constructor,
         // so no reference is kept here.
         new FvHandler(parser);
    }


    /**
     * generate display name based on browse form values
     * @return String
     */
    String getDisplayNameFromBrowseFormValues(){
        // Values are joined with ':' in stored order. For example, "A" and "B" give "A:B", and
        // with no values the result is "".
        StringBuffer result = new StringBuffer();
        if(browseFormValues.size() > 0)
            result.append(getProperBrowseFormValue((String)browseFormValues.get(0)));
        for(int i=1, size=browseFormValues.size(); i<size; i++)
            result.append(":").append(getProperBrowseFormValue((String)browseFormValues.get(i)));
        return result.toString();
    }


    private String getProperBrowseFormValue(String value) {
      // The trim preference is read from the session on every call. It applies only when the value
      // is read, not to what was stored.
      WebIServerSessionImpl IServer=((WebIServerSessionImpl)factory.getIServerSession());
      boolean blnTrimCellPref=IServer.getTrimReportCellPreference();
      return blnTrimCellPref?value.trim():value;
    }

    // Handler to handle 'fv' child elements
    private class FvHandler extends AbstractHandler{
        boolean blnTrimCellPref;
        String baseFormIndex;

        FvHandler(SAXSupport parser){
            super(parser);
            // The trim preference is read once when the handler is created and is used for every
            // fv that this handler parses.
            WebIServerSessionImpl IServer=(WebIServerSessionImpl)factory.getIServerSession();
            blnTrimCellPref=IServer.getTrimReportCellPreference();
            baseFormIndex = "";
        }


        protected void doStartElement(String uri, String name, String qName,
                                      AttributesXt attrs) throws SAXException {
            // depth starts with 1 as this handler is pushed while processing b_fvs
            if (depth == 1){
                if ("fv".equals(name)){
                    // get base form index
                    baseFormIndex = attrs.getStrValue("bfi", "");
                }
            }
        }

        protected void doEndElement(String uri, String localName,
                                    String name) throws SAXException {
            // depth starts with 1 as this handler is pushed while processing b_fvs
            if(depth == 1){
                if("fv".equals(localName)){
                    // The value is stored when the closing fv tag is reached, so that all of its
                    // text has been gathered. It is paired with the bfi taken at the start tag.
                    String fvalue = (blnTrimCellPref?this.getText().trim():this.getText());
                    addBrowseFormValue(baseFormIndex, fvalue);
                }
            }
        }
    }

    /**
     * @param baseForm WebAttributeForm whose browse form value is asked
     * @return String the browse form value user asked
     */
    public String getBrowseFormValue(WebAttributeForm baseForm) throws WebObjectsException {
        WebAttributeFormImpl baseFormImpl = (WebAttributeFormImpl)baseForm;
        // Looks up by the form's base form index, so the argument must be a WebAttributeFormImpl
        // or the cast throws.
        return (String)browseFormValues.get(baseFormImpl.getBaseFormIndex());
    }

    /** return the attribute that created this element */
    public WebAttribute getAttribute(){
        // Gives null when the source is null or when it is not an attribute. getTarget returns the
        // source whatever its type.
        if(source instanceof WebAttribute)
            return (WebAttribute)source;
        return null;
    }

    /** return the target of this element */
    public WebObjectInfo getTarget(){
        return source;
    }

    void setSource(WebObjectInfo info){
        source = info;
    }

    /**
     * Get the terse element id
     */
    String getTerseElementID(){
        return terseID;
    }

    /** This property tells the web header that created this element. */
    void setWebHeader(WebHeaderImpl webHeader){
        header = webHeader;
    }

    /** Returns the webheader that created this element. */
    public WebHeader getHeader(){
        return header;
    }

    /** Get the template unit type of the element. */
    int getTemplateUnitType(){
        return this.templateUnitType;
    }

    /**
     * Returns the rawValue associated with a WYSIWYG metric element.
     * @return The raw value of the header
     */
    public String getRawValue(){

        String rawValue = null;
        // Without a header, the raw value is null.
        if(header != null){
            rawValue = header.getRawValue();
        }
        return rawValue;
    }

    // For attribute elements
    public int getLevel(){
        return this.level;
    }

    public void setLevel(int level){
        this.level = level;
    }

    public boolean hasChildren(){
        return this.hasChildren;
    }

    public void setHasChildren(boolean hasChildren){
        this.hasChildren = hasChildren;
    }

    public String getParentElementID(){
        return this.parentElementID;
    }

    public void setParentElementID(String parentElementID){
        this.parentElementID = parentElementID;
    }

    public int getParentElementIndex(){
        return this.parentElementIndex;
    }

    public void setParentElementIndex(int index){
        this.parentElementIndex = index;
    }

    public boolean isHidden(){
        return this.hidden;
    }

    public void setHidden(boolean hidden){
        this.hidden = hidden;
    }

    public boolean isExpanded(){
        return this.expanded;
    }

    // For metric elements of SQL view
    public void setLeafNode(boolean isLeaf) {
        this.isLeafNode = isLeaf;
    }

    public boolean isLeafNode() {
        return this.isLeafNode;
    }

    public void setExpanded(boolean expanded){
        this.expanded = expanded;
    }

    public int getSemantics() {
        int semantics = 0;
        // Without a header, the semantics is 0.
        if(header != null){
            semantics = header.getSemantics();
        }
        return semantics;
    }

    /**
     * check whether the element is a null element
     * @return true if the element is a null element
     */
    public boolean isNullElement() {
        return ((elementID == null) && (terseID.equals("h\\N")));
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebElement#getTerseID()
     */
    public String getTerseID() {
    	// Never returns null. Element types with no terse ID return "".
    	if (terseID != null) return this.terseID;
    	return "";
    }

}
