/*
 * Models a filter that can also act as a custom group, choosing its behaviour from its filter type
 * and subtype. Its expression tree is created on first use, filled from full XML (handleBody) or
 * short XML (ShortXmlHandler), and written back by buildXMLBody, buildShortXML and the
 * display-fragment methods. Custom-group-only settings pass through propInstance, which either
 * rejects every call or reads and writes this object's fields; setFilterType and setSubType swap
 * it. Formats, band names and display options act on one expression node chosen with setNodeKey
 * and cached after lookup. saveState sets forState around buildXML, and dirty checks combine the
 * modified flag with the expression's own flag.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.Collections;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class WebFilterCustomGroupImpl
  extends WebObjectInfoImpl
  implements WebFilter, WebCustomGroup, WebFilterBase
{
  /**
   * Set to 1 by resetProperties and to 2 whenever setSubType(257) runs; buildXMLBody writes
   * custom_group_properties only when this is 2.
   */
  private int filterType;
  private boolean parentFirst;
  /**
   * The aggregation, parentFirst and flatten fields are written only through CustomGroupProperties
   * setters, and buildXMLBody reads them directly.
   */
  private int aggregation;
  private boolean flatten;
  /**
   * Object-level change flag, ORed with the expression's own flag by isFilterModified,
   * isWebStateDirty and internalIsStale.
   */
  private boolean modified;
  /**
   * Delegate for custom-group properties: a FilterCustomGroupProperties that throws on every call,
   * or a CustomGroupProperties once subtype 257 is set.
   */
  private FilterCustomGroupProperties propInstance;
  /**
   * Key of the expression node used by getNode; currentCGElement caches the node found for it and
   * is cleared by setNodeKey.
   */
  private int cgElementNodeKey;
  private WebNodeImpl currentCGElement;
  /**
   * Cached report filter interaction, where -1 means the VLDB property uses its default; it stays
   * 0 until set or read from a saved property.
   */
  private int reportFilterInteraction;
  private boolean shortcutFlag;
  WebExpressionImpl expression;
  /**
   * Read by buildXMLBody(builder); each saveState variant sets it to true around buildXML and
   * resets it to false in a finally block.
   */
  private boolean forState = false;
  
  private static final String CLASSNAME = "com.ralrerix.web.objects.WebFilterCustomGroupImpl";
  /**
   * These identify the VLDB property set and property that createPropertySetForSave builds and
   * getReportFilterInteractionProperty looks up by name; those methods repeat the same values as
   * literals.
   */
  private static final String CG_ID_VLDB_SELECT = "A2185AB0DD7C11D29FE500C04F8E7129";
  private static final String CG_PROPSET_VLDB_SELECT = "VLDB Select";
  private static final String CG_PROPNAME_REPORT_FILTER_INTERACTION = "CG Custom Group Interaction With the Report Filter";
  private static final int CG_INDEX_PROP_REPORT_FILTER_INTERACTION = 79;
  private static final int CG_DATATYPE_PROP_REPORT_FILTER_INTERACTION = 3;
  private static final String CG_DEFAULT_PROP_REPORT_FILTER_INTERACTION = "0";
  
  WebFilterCustomGroupImpl(WebObjectsFactory factory, String id)
  {
    super(factory, id, 1);
    // Both constructors reset, so a new object starts with no expression, modified false,
    // filterType 1 and a property holder that rejects custom-group calls.
    reset();
  }
  
  WebFilterCustomGroupImpl(WebObjectsFactory factory)
  {
    super(factory, 1);
    reset();
  }
  
  private void reset()
  {
    // The expression goes first; resetProperties then reinstalls the rejecting holder, so a later
    // setSubType(257) is needed to accept custom-group properties again.
    resetExpression();
    resetProperties();
  }
  
  private void resetProperties()
  {
    aggregation = 2;
    parentFirst = true;
    flatten = false;
    filterType = 1;
    propInstance = new FilterCustomGroupProperties();
  }
  
  private void resetExpression()
  {
    expression = null;
    modified = false;
  }
  
  public int getFilterType()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebFilterCustomGroupImpl", "getFilterType", "ENTRY");
    }
    try
    {
      // Each public accessor here calls the inherited unCache before touching state.
      super.unCache();
      return filterType;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebFilterCustomGroupImpl", "getFilterType", "Property value", String.valueOf(filterType));
      }
    }
  }
  
  public void setFilterType(int filterType)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebFilterCustomGroupImpl", "setFilterType", "ENTRY");
    }
    try
    {
      super.unCache();
      // Only an actual change triggers adjustInternalState, so setting the current value again
      // keeps the existing property holder and subtype.
      if (this.filterType != filterType) {
        this.filterType = filterType;
        adjustInternalState(filterType);
      }
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebFilterCustomGroupImpl", "setFilterType", "Property value", String.valueOf(filterType));
      }
    }
  }
  
  protected String getExtParams()
  {
    // Produces a standalone result_flags_2 fragment, returned as text and not added to any other
    // builder.
    WebXMLBuilder builder = new WebXMLBuilder();
    
    // extra result flag requested when loading this object
    builder.addChild("result_flags_2");
    builder.addText(String.valueOf(131072));
    builder.closeElement();
    
    return builder.getBuffer().toString();
  }
  
  public WebExpression getExpression()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebFilterCustomGroupImpl", "getExpression", "ENTRY");
    }
    try
    {
      super.unCache();
      // The expression is created on first access, so callers never see null; getSelectedUnits,
      // buildOis and isFilterModified instead check the field and skip when it is null.
      if (expression == null) {
        expression = new WebExpressionImpl(factory, this);
      }
      return (WebExpression)expression;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebFilterCustomGroupImpl", "getExpression", "RETURN", expression);
      }
    }
  }
  
  public int getAggregation()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebFilterCustomGroupImpl", "getAggregation", "ENTRY");
    }
    try
    {
      super.unCache();
      // Throws IllegalStateException unless the subtype is 257, because the rejecting holder is in
      // place.
      return propInstance.getAggregation();
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebFilterCustomGroupImpl", "getAggregation", "Property value", String.valueOf(filterType));
      }
    }
  }
  
  public void setAggregation(int aggregation)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebFilterCustomGroupImpl", "setAggregation", "ENTRY");
    }
    try
    {
      super.unCache();
      // The body is marked dirty before the delegate runs; when the subtype is not 257 the
      // delegate then throws IllegalStateException. The flatten and parent-first setters follow
      // the same order.
      setBodyDirty(true);
      propInstance.setAggregation(aggregation);
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebFilterCustomGroupImpl", "setAggregation", "Property value", String.valueOf(filterType));
      }
    }
  }
  
  public boolean isFlatten()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebFilterCustomGroupImpl", "isFlatten", "ENTRY");
    }
    try
    {
      super.unCache();
      return propInstance.isFlatten();
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebFilterCustomGroupImpl", "isFlatten", "Property value", String.valueOf(filterType));
      }
    }
  }
  
  public void setFlatten(boolean flatten)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebFilterCustomGroupImpl", "setFlatten", "ENTRY");
    }
    try
    {
      super.unCache();
      setBodyDirty(true);
      propInstance.setFlatten(flatten);
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebFilterCustomGroupImpl", "setFlatten", "Property value", String.valueOf(filterType));
      }
    }
  }
  
  public boolean isParentFirst()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebFilterCustomGroupImpl", "isParentFirst", "ENTRY");
    }
    try
    {
      super.unCache();
      return propInstance.isParentFirst();
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebFilterCustomGroupImpl", "isParentFirst", "Property value", String.valueOf(filterType));
      }
    }
  }
  
  public void setParentFirst(boolean parentFirst)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebFilterCustomGroupImpl", "setParentFirst", "ENTRY");
    }
    try
    {
      super.unCache();
      setBodyDirty(true);
      propInstance.setParentFirst(parentFirst);
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebFilterCustomGroupImpl", "setParentFirst", "Property value", String.valueOf(filterType));
      }
    }
  }
  
  /**
   * Choosing type 2 turns the object into a custom group via setSubType(257). Any other type
   * installs a fresh rejecting holder and subtype 256. Example: after 1 to 2 to 1, getAggregation
   * throws again.
   */
  private void adjustInternalState(int filterType)
  {
    if (filterType == 2)
    {
      setSubType(257);
    }
    else
    {
      propInstance = new FilterCustomGroupProperties();
      setSubType(256);
    }
  }
  
  Set getSelectedUnits()
  {
    super.unCache();
    // Returns the shared empty set without creating an expression.
    return expression == null ? Collections.EMPTY_SET : expression.getSelectedUnits();
  }
  
  public void populate()
    throws WebObjectsException
  {
    try
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering("com.ralrerix.web.objects.WebFilterCustomGroupImpl", "populate");
      }
      
      // Clears the expression and properties before the inherited populate, so parsed values
      // replace old state and are not merged into it.
      reset();
      super.populate();
      
      super.unCache();
    }
    catch (WebObjectsException e) {
      Log.logger.throwing("com.ralrerix.web.objects.WebFilterCustomGroupImpl", "populate", e);
      
      throw e;
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.objects.WebFilterCustomGroupImpl", "populate");
      }
    }
  }
  
  public void populate(String xml)
    throws WebObjectsException
  {
    try
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering("com.ralrerix.web.objects.WebFilterCustomGroupImpl", "populate", new Object[] { xml });
      }
      
      reset();
      super.populate(xml);
      
      super.unCache();
      
      // Unlike the no-argument populate, loading from caller-supplied XML marks the object and its
      // expression root as modified.
      setModified(true);
    }
    catch (WebObjectsException e) {
      Log.logger.throwing("com.ralrerix.web.objects.WebFilterCustomGroupImpl", "populate", e);
      
      throw e;
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.objects.WebFilterCustomGroupImpl", "populate");
      }
    }
  }
  
  public String getXML(boolean indent)
  {
    Object result = null;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebFilterCustomGroupImpl", "getXML", "ENTRY");
    }
    try {
      // Only a new custom group gets the VLDB property set added before serialization; saved
      // objects and plain filters serialize their properties as they are.
      if ((getFilterType() == 2) && (isNew())) {
        createPropertySetForSave();
      }
      WebXMLBuilder builder = new WebXMLBuilder(1024, indent);
      super.buildXML(builder);
      
      return builder.getBuffer().toString();
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.objects.WebFilterCustomGroupImpl", "getXML", result);
      }
    }
  }
  
  // A new custom group carries the report filter interaction VLDB property into the saved XML.
  private void createPropertySetForSave() {
    // Runs only when no property group exists yet, so repeated getXML calls add the interaction
    // property at most once.
    if (getPropertySetsInternally() == null) {
      WebPropertyGroupImpl pg = 
        new WebPropertyGroupImpl(getFactory(), this);
      
      setPropertySetsInternally(pg);
      
      WebPropertySetImpl ps = 
        new WebPropertySetImpl(factory, "A2185AB0DD7C11D29FE500C04F8E7129");
      ps.setName("VLDB Select");
      pg.add(ps);
      
      WebPropertyImpl interactionProp = new WebPropertyImpl(factory, 79, 
        "CG Custom Group Interaction With the Report Filter", "0", true);
      
      interactionProp.setTypeImpl(CG_DATATYPE_PROP_REPORT_FILTER_INTERACTION);
      interactionProp.setDefaultValueImpl("0");
      // With -1 the property keeps value "0" and uses its default. Otherwise the number is stored
      // as text: an interaction of 2 gives value "2" with useDefault false.
      if (reportFilterInteraction == -1)
      {
        interactionProp.setValueImpl("0");
        interactionProp.setUseDefaultImpl(true);
      } else {
        interactionProp.setUseDefaultImpl(false);
        interactionProp.setValueImpl(Integer.valueOf(reportFilterInteraction).toString());
      }
      
      ps.add(interactionProp);
    }
  }
  
  public String getXML() {
    return getXML(false);
  }
  
  void buildOis(WebXMLBuilder builder)
  {
    super.buildOis(builder);
    if (expression != null)
    {
      expression.buildOis(builder, this);
    }
  }
  
  void buildXMLBody(WebXMLBuilder builder, boolean forState)
  {
    super.unCache();
    // Creates an empty expression if none exists, so the body always contains expression output.
    if (expression == null)
    {
      expression = new WebExpressionImpl(factory, this);
    }
    
    expression.buildXMLBody(builder, forState);
    
    if (filterType == 2) {
      builder.addChild("custom_group_properties");
      builder.addAttribute("filter_type", filterType);
      builder.addAttribute("agg", aggregation);
      // Booleans are written as "-1" for true and "0" for false; handleBody reads flatten back by
      // comparing with "-1".
      builder.addAttribute("flatten", flatten ? "-1" : "0");
      builder.addAttribute("is_parent_first", parentFirst ? "-1" : "0");
      builder.closeElements("custom_group_properties", true);
    }
    
    int actionType = expression.getActionType();
    // The action type is written only for dossier transactions with a positive action type.
    if ((expression.isDossierTransaction()) && (actionType > 0)) {
      builder.addChild("action_type");
      builder.addText(String.valueOf(actionType));
    }
  }
  
  void buildXMLBody(WebXMLBuilder builder)
  {
    buildXMLBody(builder, forState);
  }
  
  void buildXML(WebXMLBuilder builder, boolean forState)
  {
    try
    {
      // The finally block resets forState even if building fails, so later ordinary builds are not
      // written in state form.
      this.forState = forState;
      
      buildXML(builder);
    } finally {
      this.forState = false;
    }
  }
  
  void buildShortObjectElt(WebXMLBuilder builder)
  {
    buildShortXML(builder);
  }
  
  public void buildShortXML(WebXMLBuilder builder)
  {
    // The inherited element is opened with false, then prompt instances (only when at least one
    // exists) and the short expression are added before the closing closeElement.
    super.buildShortObjectElt(builder, false);
    
    WebPromptInstancesImpl pis = (WebPromptInstancesImpl)getPromptInstancesImpl();
    if ((pis != null) && (pis.size() > 0)) {
      pis.buildShortXMLBody(builder);
    }
    
    if (expression != null) {
      expression.buildShortXML(builder, false);
    }
    
    builder.closeElement();
  }
  
  void handleBody(SAXSupport support, String name, AttributesXt atts)
    throws SAXException
  {
    // An exp element replaces any current expression and marks the object fully populated before
    // the new expression parses its own subtree.
    if (name.equals("exp")) {
      resetExpression();
      setFullyPopulated(true);
      expression = new WebExpressionImpl(factory, this);
      expression.handleRoot(support, this, atts);
    }
    else if ((name.equals("custom_group_properties")) && (getSubType() == 257))
    {
      setFilterType(atts.getIntValue("filter_type"));
      propInstance.setAggregation(atts.getIntValue("agg"));
      propInstance.setFlatten("-1".equals(atts.getStrValue("flatten")));
      propInstance.setParentFirst(atts.getBoolValue("is_parent_first"));
    }
  }
  
  boolean isFilterModified()
  {
    // True if the object itself was flagged, or else if an existing expression reports a change;
    // with no expression and no flag it is false.
    if (modified) {
      return true;
    }
    
    if (expression != null) {
      return expression.isModified();
    }
    return false;
  }
  
  void setModified(boolean modified)
  {
    this.modified = modified;
    // The flag is pushed down to the expression's root node, cast to WebNodeImpl.
    if (expression != null) {
      ((WebNodeImpl)expression.getRootNode()).setModified(modified);
    }
  }
  
  public WebDisplayHelper getDisplayHelper()
  {
    // A new helper is built on every call.
    WebDisplayHelper webDisplayHelper = new WebDisplayHelperImpl(factory, this);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebFilterCustomGroupImpl", "getDisplayHelper", "Property value", webDisplayHelper);
    }
    return webDisplayHelper;
  }
  
  void generateDisplayXMLFragment(WebXMLBuilder builder)
    throws WebObjectsException
  {
    unCache();
    super.generateDisplayXMLFragment(builder);
  }
  
  void generateDisplayXMLBody(WebXMLBuilder builder)
    throws WebObjectsException
  {
    // The expression is written inside an f element only when displayUnitDetailed is set.
    // getExpression may create an empty expression here.
    if (displayUnitDetailed) {
      builder.addChild("f");
      WebExpressionImpl expr = (WebExpressionImpl)getExpression();
      expr.generateDisplayXMLFragment(builder);
      builder.closeElement();
    }
  }
  
  Element generateDisplayXMLFragment(Node parentNode) throws WebObjectsException
  {
    unCache();
    Element e = super.generateDisplayXMLFragment(parentNode);
    Document doc = e.getOwnerDocument();
    
    // Builds the DOM chain f, then exp, then the root node's display node under the element
    // returned by the superclass.
    if (displayUnitDetailed)
    {
      Element fElem = doc.createElement("f");
      e.appendChild(fElem);
      
      Element expElem = doc.createElement("exp");
      fElem.appendChild(expElem);
      
      WebNodeImpl rootNode = (WebNodeImpl)((WebExpressionImpl)getExpression()).getRootNode();
      Node rootNodeElem = rootNode.generateDisplayXMLNode(doc);
      expElem.appendChild(rootNodeElem);
    }
    
    return e;
  }
  
  boolean isShortcut()
  {
    return shortcutFlag;
  }
  
  void setShortcut(boolean isShortcut)
  {
    shortcutFlag = isShortcut;
  }
  
  // Walks the expression tree looking for a shortcut (type 5) or form shortcut (type 1) node pointing at refObject.
  private boolean subtreeHasShortcutObject(WebNode subTreeNode, WebObjectInfo refObject)
  {
    // Depth-first search: the current node is tested before its children. Type 5 nodes match on
    // their target. Type 1 nodes match on either attribute info or form info.
    if (subTreeNode.getNodeType() == 5)
    {
      if (refObject.equals(((WebShortcutNodeImpl)subTreeNode).getTarget())) {
        return true;
      }
    }
    else if (subTreeNode.getNodeType() == 1)
    {
      WebFormShortcutNode formNode = (WebFormShortcutNode)subTreeNode;
      
      if (refObject.equals(formNode.getAttributeInfo()))
        return true;
      if (refObject.equals(formNode.getFormInfo())) {
        return true;
      }
    }
    // Children are searched for every node type, including nodes whose own test did not match.
    for (int i = 0; i < subTreeNode.getChildCount(); i++) {
      if (subtreeHasShortcutObject(subTreeNode.getChild(i), refObject))
      {
        return true;
      }
    }
    
    return false;
  }
  
  boolean hasShortcutObject(WebObjectInfo refObject)
  {
    // getExpression creates an empty expression if needed, so this never starts from a null
    // expression.
    return subtreeHasShortcutObject(getExpression().getRootNode(), refObject);
  }
  
  boolean isWebStateDirty()
  {
    // Same test as internalIsStale and isFilterModified.
    return (modified) || ((expression != null) && (expression.isModified()));
  }
  
  boolean internalIsStale()
  {
    return (modified) || ((expression != null) && (expression.isModified()));
  }
  
  public void saveState(StringBuffer sb, int flags)
    throws UnsupportedOperationException
  {
    try
    {
      // Wraps the caller's buffer, so the state XML is appended to sb.
      WebXMLBuilder builder = new WebXMLBuilder(sb);
      forState = true;
      buildXML(builder);
    } finally {
      forState = false;
    }
  }
  
  void saveState(WebXMLBuilder builder, int flags)
    throws UnsupportedOperationException
  {
    try
    {
      forState = true;
      buildXML(builder);
    } finally {
      forState = false;
    }
  }
  
  public String saveState(int flags)
  {
    // This variant calls the superclass buildXML directly with a new 1024-capacity builder, with
    // forState set for the duration.
    forState = true;
    try {
      WebXMLBuilder builder = new WebXMLBuilder(1024);
      super.buildXML(builder);
      return builder.getBuffer().toString();
    } finally {
      forState = false;
    }
  }
  
  public String saveState()
  {
    return saveState(1);
  }
  
  public boolean restoreState(String state)
  {
    try
    {
      // Any exception during parsing is swallowed and reported as false; the object may be partly
      // populated at that point.
      super.populate(state);
    } catch (Exception e) {
      return false;
    }
    return true;
  }
  
  public void populateFromShortXML(String xmlIn)
    throws WebObjectsException
  {
    try
    {
      // A parse failure is wrapped in WebObjectsException, keeping the SAXException as its cause.
      WebUtils.parseXML(xmlIn, new ShortXmlHandler());
    } catch (SAXException e) {
      throw new WebObjectsException(e);
    }
  }
  
  /**
   * Short-XML parser: exp replaces the expression, prompt_instances goes to the prompt instance
   * collection, other elements are ignored, and end tags need no handling.
   */
  private class ShortXmlHandler extends AbstractHandler
  {
    ShortXmlHandler() {}
    
    ShortXmlHandler(SAXSupport xtSupport)
    {
      super(xtSupport);
    }
    
    protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes)
      throws SAXException
    {
      if ("exp".equals(localName)) {
        // Same reset-then-replace order as handleBody, but the new expression parses the short
        // format.
        WebFilterCustomGroupImpl.this.resetExpression();
        WebFilterCustomGroupImpl.this.setFullyPopulated(true);
        expression = new WebExpressionImpl(factory, WebFilterCustomGroupImpl.this);
        expression.handleShortXML(parser, attributes);
      }
      else if ("prompt_instances".equals(localName)) {
        WebPromptInstancesImpl promptInstances = (WebPromptInstancesImpl)getPromptInstances();
        promptInstances.handleShort(parser, attributes);
      }
    }
    
    protected void doEndElement(String uri, String localName, String qName) throws Exception
    {}
  }
  
  void handleShortBody(SAXSupport parser, String name, AttributesXt atts) throws SAXException
  {
    new ShortXmlHandler(parser);
  }
  
  public boolean restoreState(SAXSupport parser, String namespaceURI, String localName, String qName, Attributes atts)
  {
    try
    {
      // Any exception from handleEmbedded yields false instead of propagating.
      super.handleEmbedded(parser);
    } catch (Exception e) {
      return false;
    }
    return true;
  }
  
  public boolean isDirty()
  {
    // Dirty if the inherited check says so or the filter or its expression was modified.
    return (super.isDirty()) || (isFilterModified());
  }
  
  void setSubType(int subType)
  {
    super.setSubType(subType);
    // Subtype 257 forces filterType 2 and a holder that accepts custom-group properties. The
    // expression's root, cast to an operator node, gets function 20 and is set expandable and
    // spliced, which getDisplayOption reports as option 2.
    if (subType == 257) {
      filterType = 2;
      propInstance = new CustomGroupProperties();
      WebOperatorNodeImpl rootNode = (WebOperatorNodeImpl)getExpression().getRootNode();
      rootNode.setFunction(20);
      rootNode.setCanExpand(true);
      rootNode.setIsSpliced(true);
    }
  }
  
  boolean isStandAlone()
  {
    // Needs bit 0x100 set and bit 0x8000 clear: a state of 0x100 gives true, 0x8100 gives false.
    return ((getState() & 0x100) != 0) && ((getState() & 0x8000) == 0);
  }
  
  boolean isPromptsSubstituted() {
    return (getState() & 0x40000) != 0;
  }
  
  public WebFormat getGridFormat()
    throws IllegalArgumentException
  {
    return getFormat("grid_format");
  }
  
  public WebFormat getHeaderFormat() throws IllegalArgumentException
  {
    return getFormat("header_format");
  }
  
  public WebFormat getChildGridFormat() throws IllegalArgumentException
  {
    return getFormat("child_grid_format");
  }
  
  public WebFormat getChildHeaderFormat() throws IllegalArgumentException
  {
    return getFormat("child_header_format");
  }
  
  private WebFormat getFormat(String formatPurpose)
  {
    // Requires a valid setNodeKey first; otherwise getNode throws IllegalArgumentException.
    return (WebFormat)getNode().getFormat(formatPurpose);
  }
  
  // Resolves and caches the custom group element node selected via setNodeKey().
  private WebNodeImpl getNode()
  {
    // Looks up the node by key only when nothing is cached and throws if the key matches no node;
    // a found node is reused until setNodeKey clears it.
    if (currentCGElement == null) {
      currentCGElement = ((WebNodeImpl)getExpression().findNode(cgElementNodeKey));
      if (currentCGElement == null) {
        throw new IllegalArgumentException("Please set the correct nodeKey of the custom group element.");
      }
    }
    
    return currentCGElement;
  }
  
  public void setNodeKey(int nodeKey)
  {
    cgElementNodeKey = nodeKey;
    currentCGElement = null;
  }
  
  public void setBandNames(String[] bandNames) {
    WebNode node = getNode();
    
    // Three checks must pass in order: operator node (type 4), expression type 20, and a banding
    // function. Each failure throws IllegalArgumentException.
    if (node.getNodeType() != 4)
    {
      throw new IllegalArgumentException("Node specified by setNodeKey() is not an operator node");
    }
    
    if (node.getExpressionType() != 20)
    {
      throw new IllegalArgumentException("Node specified by setNodeKey() is not of expression type ExpressionBanding");
    }
    
    if (!WebOperatorNodeImpl.isBandingFunction(((WebOperatorNode)node).getFunction()))
    {
      throw new IllegalArgumentException("Node specified by setNodeKey() is not of function type FunctionBanding");
    }
    
    ((WebOperatorNodeImpl)node).setBandNames(bandNames);
  }
  
  public String[] getBandNames()
  {
    WebNode node = getNode();
    
    // getBandNames applies the same three checks as setBandNames before reading.
    if (node.getNodeType() != 4)
    {
      throw new IllegalArgumentException("Node specified by setNodeKey() is not an operator node");
    }
    
    if (node.getExpressionType() != 20)
    {
      throw new IllegalArgumentException("Node specified by setNodeKey() is not of expression type ExpressionBanding");
    }
    
    if (!WebOperatorNodeImpl.isBandingFunction(((WebOperatorNode)node).getFunction()))
    {
      throw new IllegalArgumentException("Node specified by setNodeKey() is not of function type FunctionBanding");
    }
    
    return ((WebOperatorNodeImpl)node).getBandNames();
  }
  
  public void setDisplayOption(int option)
  {
    // Options map to (canExpand, isSpliced): 0 to (false,false), 1 to (false,true), 2 to
    // (true,true), 3 to (true,false). Any other value leaves the node unchanged.
    switch (option) {
    case 0: 
      getNode().setCanExpand(false);
      getNode().setIsSpliced(false);
      break;
    
    case 1: 
      getNode().setCanExpand(false);
      getNode().setIsSpliced(true);
      break;
    
    case 2: 
      getNode().setCanExpand(true);
      getNode().setIsSpliced(true);
      break;
    
    case 3: 
      getNode().setCanExpand(true);
      getNode().setIsSpliced(false);
      break;
    }
    
  }
  
  public int getDisplayOption()
  {
    // Reverses the setDisplayOption mapping from the node's two flags. Example: expandable but not
    // spliced gives 3.
    int option = 0;
    WebNodeImpl node = getNode();
    
    if (node != null) {
      boolean expand = node.getCanExpand();
      if (expand) {
        boolean spliced = node.getIsSpliced();
        if (spliced) {
          option = 2;
        } else {
          option = 3;
        }
      } else {
        boolean spliced = node.getIsSpliced();
        if (spliced) {
          option = 1;
        } else
          option = 0;
      }
    }
    return option;
  }
  
  void copy(WebFilterCustomGroupImpl fcg)
  {
    try {
      // Copies by resetting and re-parsing the other object's XML. Any failure is logged at
      // WARNING and rethrown as an unchecked MSTRUncheckedException.
      reset();
      handleStandalone(fcg.getXML());
    } catch (Exception e) {
      Log.logger.logp(Level.WARNING, "com.ralrerix.web.objects.WebFilterCustomGroupImpl", "copy", e.getMessage());
      
      throw new MSTRUncheckedException(e.toString());
    }
  }
  
  public int getReportFilterInteraction() {
    // Delegates to the holder: custom groups return the cached or looked-up value, and other
    // objects get UnsupportedOperationException.
    return propInstance.getReportFilterInteraction();
  }
  
  public void setReportFilterInteraction(int interaction) {
    propInstance.setReportFilterInteraction(interaction);
  }
  
  private WebProperty getReportFilterInteractionProperty() {
    // New objects have no saved VLDB property and get null. For saved objects, any exception
    // during the name lookup also gives null.
    if (!isNew()) {
      try {
        WebPropertySet vldbPropertySet = getPropertySets().getItemByName("VLDB Select");
        
        return vldbPropertySet.getItemByName("CG Custom Group Interaction With the Report Filter");
      }
      catch (Exception e) {
        return null;
      }
    }
    
    return null;
  }
  
  public boolean isEmpty()
  {
    // getExpression creates an expression if needed, so only its root node can be null here.
    WebNode rootNode = getExpression().getRootNode();
    if (rootNode == null)
      return true;
    // Besides a null root, an operator root with function 19 and expression type 14 counts as
    // empty when it has no children, or one operator child with function 0.
    if ((rootNode.getNodeType() == 4) && (((WebOperatorNode)rootNode).getFunction() == 19) && (rootNode.getExpressionType() == 14))
    {
      if (rootNode.getChildCount() == 0)
        return true;
      if (rootNode.getChildCount() == 1) {
        WebNode node = rootNode.getChild(0);
        if ((node.getNodeType() == 4) && (((WebOperatorNode)node).getFunction() == 0))
        {
          return true;
        }
      }
    }
    
    return false;
  }
  
  // Property holder for plain filters: custom group properties are rejected.
  private class FilterCustomGroupProperties
  {
    private FilterCustomGroupProperties() {}
    
    /**
     * Every method throws, so custom-group calls fail fast unless the subtype-257 holder is
     * installed.
     */
    public int getAggregation() {
      throw new IllegalStateException("Property 'getAggregation' not supported.");
    }
    
    public void setAggregation(int aggregation) {
      throw new IllegalStateException("Property 'setAggregation' not supported.");
    }
    
    public boolean isFlatten() {
      throw new IllegalStateException("Property 'isFlatten' not supported.");
    }
    
    public void setFlatten(boolean bool) {
      throw new IllegalStateException("Property 'setFlatten' not supported.");
    }
    
    public boolean isParentFirst() {
      throw new IllegalStateException("Property 'isParentFirst' not supported.");
    }
    
    public void setParentFirst(boolean bool) {
      throw new IllegalStateException("Property 'setParentFirst' not supported.");
    }
    
    public int getReportFilterInteraction()
    {
      throw new UnsupportedOperationException("Property 'getReportFilterInteraction' not supported.");
    }
    
    public void setReportFilterInteraction(int interaction)
    {
      throw new UnsupportedOperationException("Property 'getReportFilterInteraction' not supported.");
    }
  }
  
  private class CustomGroupProperties extends WebFilterCustomGroupImpl.FilterCustomGroupProperties {
    private CustomGroupProperties() {
      super();
    }
    
    /**
     * Inner-class accessors read and write the enclosing object's fields, so buildXMLBody sees
     * values set through this holder.
     */
    public int getAggregation() { return aggregation; }
    
    public void setAggregation(int aggregation)
    {
      WebFilterCustomGroupImpl.this.aggregation = aggregation;
    }
    
    public boolean isFlatten() { return flatten; }
    
    public void setFlatten(boolean flatten)
    {
      WebFilterCustomGroupImpl.this.flatten = flatten;
    }
    
    public boolean isParentFirst() { return parentFirst; }
    
    public void setParentFirst(boolean parentFirst)
    {
      WebFilterCustomGroupImpl.this.parentFirst = parentFirst;
    }
    
    // -1 stands for "use the default value" of the VLDB property
    public int getReportFilterInteraction() {
      // For a saved object the VLDB property wins: useDefault gives -1, otherwise its text is
      // parsed with Integer.parseInt and cached. For a new object the cached field is returned.
      WebProperty prop = getReportFilterInteractionProperty();
      if (prop != null) {
        if (prop.getUseDefault())
          reportFilterInteraction = -1;
        else {
          reportFilterInteraction = Integer.parseInt(prop.getValue());
        }
      }
      return reportFilterInteraction;
    }
    
    public void setReportFilterInteraction(int interaction)
    {
      // A saved property is updated first (-1 switches it to its default). The field is then
      // cached in every case so createPropertySetForSave can use it for new objects.
      WebProperty prop = getReportFilterInteractionProperty();
      if (prop != null) {
        if (interaction == -1)
          prop.setUseDefault(true);
        else {
          prop.setValue(Integer.valueOf(interaction).toString());
        }
      }
      
      reportFilterInteraction = interaction;
    }
  }
}
