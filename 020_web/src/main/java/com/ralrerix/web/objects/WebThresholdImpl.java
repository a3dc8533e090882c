/*
 * Models one threshold held in a WebThresholdsImpl container, combining properties, an enabled
 * flag, a format and an expression. Values read from XML stay separate from the user's changes:
 * modifiedProperties overrides oprops and modifiedEnabled overrides oenabled, and an oix of 0
 * marks a threshold not yet saved. ThresholdHandler fills these fields from SAX events, and the
 * buildBody and buildDelta methods write full state or create, update and remove deltas. A lazily
 * created inner helper walks the expression tree once to derive the threshold type, floor,
 * ceiling, target and data set object.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.KeyedObject;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import java.text.ParseException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses supply the format tag that the parser recognises and the three manipulation codes
 * passed to the container when a delta element is opened.
 */
abstract class WebThresholdImpl
  implements WebThreshold, KeyedObject
{
  /**
   * Decodes the threshold expression into a type code and bounds. Values are computed on the first
   * getter call and then kept for the life of this instance.
   */
  private class ThresholdExpressionInfo
  {
    /**
     * Set even when decoding hits a ParseException, so decoding is never retried and bounds left
     * unset stay at 0.0.
     */
    private boolean isPopulated = false;
    private int thresholdType;
    private double floor;
    private double ceiling;
    private WebObjectInfo target = null;
    private WebObjectInfo dataSetObj;
    
    ThresholdExpressionInfo()
    {
      this.thresholdType = 0;
      
      this.target = null;
    }
    
    /**
     * Each getter triggers populate, so whichever getter is called first does the work for all of
     * them.
     */
    double getFloor()
    {
      if (!this.isPopulated) {
        populate();
      }
      return this.floor;
    }
    
    double getCeiling()
    {
      if (!this.isPopulated) {
        populate();
      }
      return this.ceiling;
    }
    
    WebObjectInfo getTarget()
    {
      if (!this.isPopulated) {
        populate();
      }
      return this.target;
    }
    
    WebObjectInfo getDataSetObj()
    {
      if (!this.isPopulated) {
        populate();
      }
      return this.dataSetObj;
    }
    
    int getThresholdType()
    {
      if (!this.isPopulated) {
        populate();
      }
      return this.thresholdType;
    }
    
    private void populate()
    {
      if (!this.isPopulated)
      {
        WebNode rootNode = WebThresholdImpl.this.getExpression().getRootNode();
        int rootNodeType = rootNode.getNodeType();
        // Only a root of node type 4 is decoded; any other root leaves thresholdType at the 0 set
        // by the constructor.
        if (rootNodeType == 4) {
          switch (rootNode.getChildCount())
          {
          // An empty root gives -2 and more than one child gives -1. A single child is decoded
          // only when it is of node type 4 with expression type 10.
          case 0: 
            this.thresholdType = -2;
            break;
          case 1: 
            WebNode firstChild = rootNode.getFirstChild();
            if ((firstChild.getNodeType() == 4) && (firstChild.getExpressionType() == 10))
            {
              try
              {
                populateFromOperator(firstChild);
              }
              catch (ParseException e)
              {
                // The exception is logged, not rethrown. A type already assigned before the
                // failing parse remains, for example 7 when the value constant cannot be parsed.
                Log.logger.logp(Level.SEVERE, WebThresholdImpl.ThresholdExpressionInfo.CLASSNAME, "populate", "EXCEPTION", e);
              }
            }
            else
            {
              this.thresholdType = -1;
            }
            break;
          default: 
            this.thresholdType = -1;
          }
        }
        // Marked populated on every path, including the non-type-4 root and the logged failure.
        this.isPopulated = true;
      }
    }
    
    /**
     * The node type of the operator's first operand picks the decoding. Type 4 means the shortcut
     * sits one level deeper, under a rank or percentile function, and type 5 means the shortcut is
     * compared directly to values, giving type 7. Any other operand leaves target and dataSetObj
     * null.
     */
    private void populateFromOperator(WebNode node)
      throws ParseException
    {
      WebOperatorNode operator = (WebOperatorNode)node;
      WebShortcutNode shortcut = null;
      switch (operator.getFirstChild().getNodeType())
      {
      case 4: 
        shortcut = (WebShortcutNode)operator.getFirstChild().getFirstChild();
        populateMRP(operator);
        break;
      case 5: 
        shortcut = (WebShortcutNode)operator.getFirstChild();
        this.thresholdType = 7;
        populateFloorAndCeilingForValue(operator);
      }
      if (shortcut != null)
      {
        this.target = shortcut.getTarget();
        this.dataSetObj = shortcut.getDataSetObj();
      }
    }
    
    private void populateMRP(WebOperatorNode node)
      throws ParseException
    {
      // Function type 3 selects percentile decoding, and every other function type is decoded as a
      // rank.
      if (node.getFunctionType() == 3) {
        populatePercentile(node);
      } else {
        populateRank(node);
      }
    }
    
    /**
     * The constant is the operator's last child. For functions 3 and 13 its previous sibling holds
     * the lower bound. Open upper bounds become positive infinity, for example function 5 with
     * constant "10" gives type 4, floor 10 and ceiling infinity. Unknown functions give -1.
     */
    private void populateRank(WebOperatorNode node)
      throws ParseException
    {
      WebConstantNode constant = (WebConstantNode)node.getLastChild();
      switch (node.getFunction())
      {
      case 2: 
      case 19: 
        this.thresholdType = 4;
        this.ceiling = WebThresholdImpl.this.getDouble(constant.getValue());
        this.floor = 0.0D;
        break;
      case 1: 
      case 20: 
        this.thresholdType = 5;
        this.floor = 0.0D;
        this.ceiling = WebThresholdImpl.this.getDouble(constant.getValue());
        break;
      case 3: 
      case 13: 
        this.thresholdType = 6;
        this.ceiling = WebThresholdImpl.this.getDouble(constant.getValue());
        this.floor = WebThresholdImpl.this.getDouble(((WebConstantNode)constant.getPreviousSibling()).getValue());
        break;
      case 5: 
      case 17: 
        this.thresholdType = 4;
        this.ceiling = Double.POSITIVE_INFINITY;
        this.floor = WebThresholdImpl.this.getDouble(constant.getValue());
        break;
      case 4: 
      case 18: 
        this.thresholdType = 5;
        this.floor = WebThresholdImpl.this.getDouble(constant.getValue());
        this.ceiling = Double.POSITIVE_INFINITY;
        break;
      default: 
        this.thresholdType = -1;
      }
    }
    
    /**
     * Uses the same function grouping as populateRank but maps it to types 1, 2 and 3, strips the
     * percent sign, and caps open upper bounds at 100. For example, function 4 with constant "25%"
     * gives type 2, floor 25 and ceiling 100.
     */
    private void populatePercentile(WebOperatorNode node)
      throws ParseException
    {
      WebConstantNode constant = (WebConstantNode)node.getLastChild();
      switch (node.getFunction())
      {
      case 2: 
      case 19: 
        this.thresholdType = 1;
        this.ceiling = WebThresholdImpl.this.getDoublePercentile(constant.getValue());
        this.floor = 0.0D;
        break;
      case 1: 
      case 20: 
        this.thresholdType = 2;
        this.floor = 0.0D;
        this.ceiling = WebThresholdImpl.this.getDoublePercentile(constant.getValue());
        break;
      case 3: 
      case 13: 
        this.thresholdType = 3;
        this.ceiling = WebThresholdImpl.this.getDoublePercentile(constant.getValue());
        this.floor = WebThresholdImpl.this.getDoublePercentile(((WebConstantNode)constant.getPreviousSibling()).getValue());
        break;
      case 5: 
      case 17: 
        this.thresholdType = 1;
        this.ceiling = 100.0D;
        this.floor = WebThresholdImpl.this.getDoublePercentile(constant.getValue());
        break;
      case 4: 
      case 18: 
        this.thresholdType = 2;
        this.floor = WebThresholdImpl.this.getDoublePercentile(constant.getValue());
        this.ceiling = 100.0D;
        break;
      default: 
        this.thresholdType = -1;
      }
    }
    
    /**
     * The caller has already set type 7, so only a non-constant right operand or an unknown
     * function changes it to -1. Functions 8, 10 and 37 set a floor, 9, 11 and 38 set a ceiling,
     * and 17 sets both. For example, function 9 with "500" gives floor negative infinity and
     * ceiling 500.
     */
    private void populateFloorAndCeilingForValue(WebOperatorNode node)
      throws ParseException
    {
      WebNode rightOperand = node.getLastChild();
      if ((rightOperand instanceof WebConstantNode))
      {
        WebConstantNode constant = (WebConstantNode)rightOperand;
        switch (node.getFunction())
        {
        case 8: 
        case 10: 
        case 37: 
          this.floor = WebThresholdImpl.this.getDouble(constant.getValue());
          this.ceiling = Double.POSITIVE_INFINITY;
          break;
        case 9: 
        case 11: 
        case 38: 
          this.ceiling = WebThresholdImpl.this.getDouble(constant.getValue());
          this.floor = Double.NEGATIVE_INFINITY;
          break;
        case 17: 
          this.ceiling = WebThresholdImpl.this.getDouble(constant.getValue());
          this.floor = WebThresholdImpl.this.getDouble(((WebConstantNode)constant.getPreviousSibling()).getValue());
          break;
        default: 
          this.thresholdType = -1;
        }
      }
      else
      {
        this.thresholdType = -1;
      }
    }
    
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebThresholdImpl$ThresholdExpressionInfo";
  }
  
  /**
   * Parses the threshold's XML. At depth 1 it recognises the sections (properties, modified
   * properties, expression, expression state and format), and at depth 2 it handles their
   * children.
   */
  private class ThresholdHandler
    extends AbstractHandler
  {
    /**
     * These flags tell doEndElement which map receives the text of a depth-2 element. Each child's
     * tag name becomes the key and its text becomes the value.
     */
    boolean isParsingProperties = false;
    boolean isParsingModifiedProperties = false;
    
    ThresholdHandler(SAXSupport parser)
    {
      super(parser);
    }
    
    protected void doStartElement(String uri, String localName, String qName, AttributesXt xt)
      throws Exception
    {
      switch (this.depth)
      {
      case 1: 
        if ("threshold_properties".equals(localName)) {
          this.isParsingProperties = true;
        } else if ("exp".equals(localName)) {
          // Both "exp" and "exp_st" replace any earlier expression and pass on the transaction
          // flag. Only "exp" hands the root element to the expression, while "exp_st" content
          // arrives as depth-2 "mi" elements fed to handleMi.
          WebThresholdImpl.this.expr = new WebExpressionImpl(WebThresholdImpl.this.container.getFactory(), WebThresholdImpl.this.container.getDependentContainer());
          WebThresholdImpl.this.expr.setIsDossierTransaction(WebThresholdImpl.this.isTransaction);
          WebThresholdImpl.this.expr.handleRoot(this.parser, WebThresholdImpl.this.container.getDependentContainer(), uri, localName, qName, xt);
        } else if (WebThresholdImpl.this.getFormatTag().equals(localName)) {
          WebThresholdImpl.this.format.handleFmt(this.parser, xt);
        } else if ("exp_st".equals(localName)) {
          WebThresholdImpl.this.expr = new WebExpressionImpl(WebThresholdImpl.this.container.getFactory(), WebThresholdImpl.this.container.getDependentContainer());
          WebThresholdImpl.this.expr.setIsDossierTransaction(WebThresholdImpl.this.isTransaction);
        } else if ("modified_props".equals(localName)) {
          // A fresh map replaces any modifications held before parsing, so the parsed
          // modified_props section becomes the whole override set.
          WebThresholdImpl.this.modifiedProperties = new HashMap();
          this.isParsingModifiedProperties = true;
        }
        break;
      case 2: 
        if (("mi".equals(localName)) && (WebThresholdImpl.this.expr != null)) {
          WebThresholdImpl.this.expr.handleMi(this.parser);
        }
        break;
      }
    }
    
    protected void doEndElement(String uri, String localName, String qName)
      throws Exception
    {
      switch (this.depth)
      {
      case 1: 
        if ("threshold_properties".equals(localName)) {
          this.isParsingProperties = false;
        } else if ("modified_props".equals(localName)) {
          this.isParsingModifiedProperties = false;
        }
        break;
      case 2: 
        if (this.isParsingProperties) {
          // Text is stored directly into the original properties, not through setPropertyValue, so
          // parsed values never count as modifications.
          WebThresholdImpl.this.oprops.put(localName, getText());
        } else if (this.isParsingModifiedProperties) {
          WebThresholdImpl.this.modifiedProperties.put(localName, getText());
        }
        break;
      }
    }
  }
  
  /**
   * The owning collection, required non-null. It supplies the factory and dependent container for
   * new expressions, positions for getIx, and the delta start and end framing.
   */
  WebThresholdsImpl container = null;
  
  boolean oenabled = false;
  
  /**
   * Index read from the "ix" attribute. Zero means the threshold is new, and it is compared
   * 1-based against container positions in hasOrderChanged.
   */
  int oix = 0;
  
  /**
   * When set, it replaces the index as this threshold's id and key. It can be assigned only once
   * through setTmpId.
   */
  String tmpId = null;
  
  /**
   * Properties as read or copied from an existing threshold. Values here are never treated as
   * changes.
   */
  Map oprops = new HashMap();
  
  /**
   * Overrides of oprops, null until the first change. A non-empty map makes isModified true and is
   * written into update and create deltas.
   */
  Map modifiedProperties = null;
  
  WebExpressionImpl expr = null;
  
  WebFormatImpl format = null;
  
  /**
   * Null means the enabled state equals oenabled; otherwise it holds the changed state.
   */
  Boolean modifiedEnabled = null;
  static final String Tag_ExpressionState = "exp_st";
  private static final String Tag_Text_Semantics = "text_semantics";
  private static final String Tag_Replace_Text = "replace_text";
  private static final String Tag_Threshold_Properties = "threshold_properties";
  private static final String Tag_Scope = "scope";
  private ThresholdExpressionInfo expressionInfo;
  private static final String CLASSNAME = "com.ralrerix.web.objects.WebThresholdImpl";
  
  WebThresholdImpl(WebThresholdsImpl container)
  {
    if (container == null) {
      throw new IllegalArgumentException("Container may not be null");
    }
    this.container = container;
    this.expressionInfo = null;
  }
  
  public WebFormat getFormat()
  {
    return this.format;
  }
  
  public boolean isEnabled()
  {
    // The override wins, so isEnabled reports the pending value before it is saved.
    if (this.modifiedEnabled != null) {
      return this.modifiedEnabled.booleanValue();
    }
    return this.oenabled;
  }
  
  public void setEnabled(boolean b)
  {
    // Setting the state back to the original clears the override instead of storing an equal
    // value. For example, with oenabled false, setEnabled(true) stores TRUE and a later
    // setEnabled(false) resets it to null.
    if (b != this.oenabled) {
      this.modifiedEnabled = (b ? Boolean.TRUE : Boolean.FALSE);
    } else if (this.modifiedEnabled != null) {
      this.modifiedEnabled = null;
    }
  }
  
  public WebExpression getExpression()
  {
    // Created on demand, so this method never returns null. Calling isModified or populate can
    // therefore create an empty expression.
    if (this.expr == null) {
      this.expr = new WebExpressionImpl(this.container.getFactory(), this.container.getDependentContainer());
    }
    return this.expr;
  }
  
  public void setName(String name)
  {
    // Null names are rejected here, whereas setPropertyValue would silently ignore them.
    if (name == null) {
      throw new IllegalArgumentException("New name may not be null");
    }
    setPropertyValue("name", name);
  }
  
  public String getName()
  {
    return getPropertyValue("name");
  }
  
  public String getId()
  {
    // For a new threshold without a tmpId this yields "0".
    return this.tmpId != null ? this.tmpId : String.valueOf(getOix());
  }
  
  public Object _getObKey()
  {
    return getId();
  }
  
  boolean isModified()
  {
    // Any one of these is enough: being new, a dirty format, a modified expression, a non-empty
    // override map, or an enabled override.
    return (isNew()) || ((getFormat() != null) && (getFormat().isDirty())) || ((getExpression() != null) && (getExpression().isModified())) || (isPropertyModified()) || (this.modifiedEnabled != null);
  }
  
  public String getReplaceText()
  {
    return getPropertyValue("replace_text");
  }
  
  public void setReplaceText(String replaceText)
  {
    setPropertyValue("replace_text", replaceText);
  }
  
  public int getScope()
  {
    String scope = getPropertyValue("scope");
    // A missing or empty scope defaults to 1, while a non-numeric value lets NumberFormatException
    // escape.
    if (StringUtils.isEmpty(scope)) {
      return 1;
    }
    return Integer.parseInt(scope);
  }
  
  public void setScope(int scope)
  {
    setPropertyValue("scope", String.valueOf(scope));
  }
  
  /**
   * Integer.parseInt throws NumberFormatException for a null or non-numeric value, so a missing
   * text_semantics property falls back to 2.
   */
  public int getTextType()
  {
    try
    {
      return getPropertyValueInt("text_semantics");
    }
    catch (NumberFormatException e) {}
    return 2;
  }
  
  public void setTextType(int type)
  {
    setPropertyValueInt("text_semantics", type);
  }
  
  abstract String getFormatTag();
  
  abstract int getManipulationMethodTypeCreate();
  
  abstract int getManipulationMethodTypeUpdate();
  
  abstract int getManipulationMethodTypeRemove();
  
  /**
   * Keeps indices contiguous after a removal: thresholds after the deleted one shift down by one.
   * For example, deleting index 2 turns 5 into 4 and leaves 1 unchanged.
   */
  void adjustOixForDeletion(WebThresholdImpl thresholdImpl)
  {
    if (getOix() > thresholdImpl.getOix()) {
      this.oix -= 1;
    }
  }
  
  boolean hasOrderChanged()
  {
    // True when the stored index points past the container's size, or when the container's slot at
    // oix-1 holds a different object.
    return (getOix() > getContainer().size()) || (this != getContainer().get(getOix() - 1));
  }
  
  WebThresholdsImpl getContainer()
  {
    return this.container;
  }
  
  /**
   * The remove delta identifies the threshold only by its original index, wrapped in the
   * container's start and end with the subclass's remove code.
   */
  void buildDeltaRemove(WebXMLBuilder pmlBuilder)
  {
    this.container.buildDeltaStart(pmlBuilder, getManipulationMethodTypeRemove());
    
    buildDeltaRemoveBody(pmlBuilder);
    this.container.buildDeltaEnd(pmlBuilder);
  }
  
  private void buildDeltaRemoveBody(WebXMLBuilder xml)
  {
    xml.addChild("threshold");
    addThresholdAttrsDeltaRemove(xml);
    xml.closeElement();
  }
  
  void addThresholdAttrsDeltaRemove(WebXMLBuilder xml)
  {
    xml.addAttribute("ix", this.oix);
  }
  
  boolean buildDeltaUpdate(WebXMLBuilder pmlBuilder)
  {
    // New thresholds are excluded here because buildDeltaCreate emits them. An update is written
    // only when something changed.
    boolean result = (!isNew()) && (isModified());
    if (result)
    {
      this.container.buildDeltaStart(pmlBuilder, getManipulationMethodTypeUpdate());
      
      buildDeltaUpdateBody(pmlBuilder);
      this.container.buildDeltaEnd(pmlBuilder);
    }
    return result;
  }
  
  private void buildDeltaUpdateBody(WebXMLBuilder xml)
  {
    xml.addChild("threshold");
    addThresholdAttrsDeltaUpdate(xml);
    buildDeltaModifiedProperties(xml);
    buildFormatAndExpression(xml);
    xml.closeElements("threshold", true);
  }
  
  void addThresholdAttrsDeltaUpdate(WebXMLBuilder xml)
  {
    xml.addAttribute("ix", getOix());
    // The enabled attribute is sent only when overridden, and then with the effective value.
    if (this.modifiedEnabled != null) {
      xml.addAttribute("enabled", isEnabled() ? "1" : "0");
    }
  }
  
  boolean buildDeltaCreate(WebXMLBuilder pmlBuilder)
  {
    // A new threshold has no server index, so the create delta sends its current 1-based container
    // position from getIx(false) and always sends the enabled state.
    boolean result = isNew();
    if (result)
    {
      this.container.buildDeltaStart(pmlBuilder, getManipulationMethodTypeCreate());
      
      buildDeltaCreateBody(pmlBuilder);
      this.container.buildDeltaEnd(pmlBuilder);
    }
    return result;
  }
  
  private void buildDeltaCreateBody(WebXMLBuilder xml)
  {
    xml.addChild("threshold");
    addThresholdAttrsDeltaCreate(xml);
    
    buildDeltaModifiedProperties(xml);
    
    buildFormatAndExpression(xml);
    xml.closeElements("threshold", true);
  }
  
  void addThresholdAttrsDeltaCreate(WebXMLBuilder xml)
  {
    // getIx throws if this threshold is not in its container.
    xml.addAttribute("ix", getIx());
    xml.addAttribute("enabled", isEnabled() ? "1" : "0");
  }
  
  private void buildFormatAndExpression(WebXMLBuilder pmlBuilder)
  {
    // The format is written only when it has a delta. The expression is written as mi XML with
    // removeEmpty switched on, and only when modified.
    if ((this.format != null) && (this.format.hasDelta())) {
      this.format.buildXMLBody(pmlBuilder, true);
    }
    if ((this.expr != null) && (this.expr.isModified()))
    {
      this.expr.setRemoveEmpty(true);
      this.expr.buildMiXML(pmlBuilder, false);
    }
  }
  
  void buildDeltaModifiedProperties(WebXMLBuilder pmlBuilder)
  {
    if ((this.modifiedProperties != null) && (!this.modifiedProperties.isEmpty()))
    {
      pmlBuilder.addChild("threshold_properties");
      buildModifiedProperties(pmlBuilder);
      pmlBuilder.closeElement();
    }
  }
  
  void buildModifiedProperties(WebXMLBuilder xml)
  {
    // Callers must ensure modifiedProperties is non-null; buildDeltaModifiedProperties checks it
    // first.
    Set<Map.Entry<String, String>> entrySet = this.modifiedProperties.entrySet();
    for (Map.Entry<String, String> entry : entrySet)
    {
      xml.addChild((String)entry.getKey());
      xml.addText((String)entry.getValue());
      xml.closeElement();
    }
  }
  
  boolean isNew()
  {
    return getOix() == 0;
  }
  
  boolean isPropertyModified()
  {
    return (this.modifiedProperties != null) && (!this.modifiedProperties.isEmpty());
  }
  
  int getIxWithoutNewThresholds()
  {
    return getIx(true);
  }
  
  private int getIx()
  {
    return getIx(false);
  }
  
  /**
   * With true, it walks the container in order and counts only thresholds that are not new. For
   * example, in [A existing, B new, C existing], C gets 2 rather than its plain position 3. A
   * negative result, which the counting path gives when this threshold is not found, is logged and
   * thrown.
   */
  int getIx(boolean shouldCountOnlyExistingWebThresholds)
  {
    int result = -1;
    if (shouldCountOnlyExistingWebThresholds)
    {
      int ix = 1;
      for (Enumeration enumThresholds = this.container.elements(); enumThresholds.hasMoreElements();)
      {
        WebThresholdImpl thresholdImpl = (WebThresholdImpl)enumThresholds.nextElement();
        if (this == thresholdImpl)
        {
          result = ix;
          break;
        }
        if (!thresholdImpl.isNew()) {
          ix++;
        }
      }
    }
    else
    {
      result = this.container.indexOf(this) + 1;
    }
    if (result >= 0) {
      return result;
    }
    MSTRUncheckedException e = new MSTRUncheckedException("This threshold is not in the container");
    
    Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebThresholdImpl", "getIx", "EXCEPTION", e);
    
    throw e;
  }
  
  int getOix()
  {
    return this.oix;
  }
  
  void setTmpId(String value)
    throws MSTRUncheckedException
  {
    // A second call throws even with the same value. Passing null leaves the field null, so a
    // later call can still set it.
    if (this.tmpId == null) {
      this.tmpId = value;
    } else {
      MSTRUncheckedException e = new MSTRUncheckedException("Threshold id already set in this threshold to '" + this.tmpId + "' , and cannot be changed to: " + value);
      
      Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebThresholdImpl", "setTmpId", "EXCEPTION", e);
      
      throw e;
    }
  }
  
  protected String getPropertyValue(String name)
  {
    // An override hides the original value. The result is null only when neither map holds the
    // name.
    String value = null;
    if (this.modifiedProperties != null) {
      value = (String)this.modifiedProperties.get(name);
    }
    if (value == null) {
      value = (String)this.oprops.get(name);
    }
    return value;
  }
  
  protected void setPropertyValue(String name, String value)
  {
    // Null values are ignored. A value equal to the original removes any override, restoring the
    // unmodified state. For example, with original name "A", setting "B" stores an override and
    // setting "A" again removes it.
    if (value != null)
    {
      String old_value = (String)this.oprops.get(name);
      if (!value.equals(old_value))
      {
        if (this.modifiedProperties == null) {
          this.modifiedProperties = new HashMap();
        }
        this.modifiedProperties.put(name, value);
      }
      else if ((old_value != null) && (this.modifiedProperties != null))
      {
        this.modifiedProperties.remove(name);
      }
    }
  }
  
  /**
   * Throws NumberFormatException when the property is missing or not an integer.
   */
  protected int getPropertyValueInt(String name)
  {
    return Integer.parseInt(getPropertyValue(name));
  }
  
  protected void setPropertyValueInt(String name, int value)
  {
    setPropertyValue(name, String.valueOf(value));
  }
  
  /**
   * Only the exact string "1" reads as true, so a missing property is false.
   */
  boolean getPropertyValueBoolean(String name)
  {
    String value = getPropertyValue(name);
    return "1".equals(value);
  }
  
  void setPropertyValueBoolean(String name, boolean value)
  {
    setPropertyValue(name, value ? "1" : "0");
  }
  
  void handleThresholdTagAttrs(AttributesXt attrs)
    throws SAXSupportException
  {
    // Mirrors addThresholdAttrs, so written state reads back the same. A modified_enabled of "1"
    // gives TRUE and any other present value gives FALSE.
    this.oix = attrs.getIntValue("ix");
    this.oenabled = attrs.getBoolValue("enabled");
    this.tmpId = attrs.getStrValue("tmpId", null);
    
    String modified_enabled = attrs.getStrValue("modified_enabled", null);
    if (null != modified_enabled) {
      this.modifiedEnabled = ("1".equals(modified_enabled) ? Boolean.TRUE : Boolean.FALSE);
    }
  }
  
  /**
   * Whether the threshold belongs to a transaction; its expression is then read as a transaction
   * expression.
   */
  boolean isTransaction = false;

  /**
   * Each expression created while parsing copies this flag, so it must be set before the handler
   * is pushed.
   */
  void setTransaction(boolean isTransaction)
  {
    this.isTransaction = isTransaction;
  }

  public boolean isTransaction()
  {
    return isTransaction;
  }

  /**
   * The dependent objects are resolved through the container's dependent container, so the
   * given map adds nothing here.
   */
  void pushThresholdHandler(SAXSupport parser, String uri, AttributesXt attrs, WebObjectInfoImpl oiMap)
    throws SAXSupportException
  {
    pushThresholdHandler(parser, uri, attrs);
  }

  /**
   * The tag's attributes are read right after the handler for the threshold's child elements is
   * created.
   */
  void pushThresholdHandler(SAXSupport parser, String uri, AttributesXt attrs)
    throws SAXSupportException
  {
    new ThresholdHandler(parser);
    
    handleThresholdTagAttrs(attrs);
  }
  
  public String toString()
  {
    return getName();
  }
  
  void buildOis(WebXMLBuilder pmlBuilder, WebObjectInfoImpl context)
  {
    if (this.expr != null) {
      this.expr.buildOis(pmlBuilder, context);
    }
  }
  
  /**
   * Writes full state rather than a delta. Original and modified properties go into separate
   * sections and the enabled override into its own attribute, so reading the output back restores
   * the same split.
   */
  void buildBody(WebXMLBuilder xml, boolean addState)
  {
    xml.addChild("threshold");
    
    addThresholdAttrs(xml);
    
    xml.addChild("threshold_properties");
    for (String key : (Set<String>)this.oprops.keySet())
    {
      String val = (String)this.oprops.get(key);
      xml.addChild(key);
      xml.addText(val);
      xml.closeElement();
    }
    xml.closeElements("threshold_properties", true);
    if (null != this.modifiedProperties)
    {
      xml.addChild("modified_props");
      for (String key : (Set<String>)this.modifiedProperties.keySet())
      {
        String val = (String)this.modifiedProperties.get(key);
        xml.addChild(key);
        xml.addText(val);
        xml.closeElement();
      }
      xml.closeElements("modified_props", true);
    }
    if (this.format != null) {
      this.format.buildXMLBody(xml, true);
    }
    // With addState, the expression is wrapped as mi XML in "exp_st", the form the handler reads
    // back. Otherwise the plain body is written with removeEmpty switched on only for this call,
    // and the finally block resets it even if building throws.
    if (this.expr != null) {
      if (addState)
      {
        xml.addChild("exp_st");
        
        this.expr.buildMiXML(xml, true);
        xml.closeElement();
      }
      else
      {
        this.expr.setRemoveEmpty(true);
        try
        {
          this.expr.buildXMLBody(xml, true);
        }
        finally
        {
          this.expr.setRemoveEmpty(false);
        }
      }
    }
    xml.closeElements("threshold", true);
  }
  
  void addThresholdAttrs(WebXMLBuilder xml)
  {
    // Writes the original values, not the effective ones; overrides travel separately so both
    // survive a round trip.
    xml.addAttribute("ix", this.oix);
    xml.addAttribute("enabled", this.oenabled ? "1" : "0");
    if (null != this.tmpId) {
      xml.addAttribute("tmpId", this.tmpId);
    }
    if (null != this.modifiedEnabled) {
      xml.addAttribute("modified_enabled", this.modifiedEnabled.equals(Boolean.TRUE) ? "1" : "0");
    }
  }
  
  public int getThresholdType()
  {
    return getExpressionInfo().getThresholdType();
  }
  
  /**
   * Only text thresholds can report 3, 4 or 10; all other thresholds report 2 from getReplaceType,
   * so this returns false for them.
   */
  public boolean isReplaceTypeDefined()
  {
    int replaceType = getReplaceType();
    return (replaceType == 3) || (replaceType == 4) || (replaceType == 10);
  }
  
  public double getFloor()
  {
    return getExpressionInfo().getFloor();
  }
  
  public double getCeiling()
  {
    return getExpressionInfo().getCeiling();
  }
  
  public WebObjectInfo getTarget()
  {
    return getExpressionInfo().getTarget();
  }
  
  public WebObjectInfo getDataSetObj()
  {
    return getExpressionInfo().getDataSetObj();
  }
  
  /**
   * One helper per threshold, created on first use and never replaced, so its decoded values stay
   * fixed afterwards.
   */
  ThresholdExpressionInfo getExpressionInfo()
  {
    if (this.expressionInfo == null) {
      this.expressionInfo = new ThresholdExpressionInfo();
    }
    return this.expressionInfo;
  }
  
  public int getReplaceType()
  {
    int type;
    if ((this instanceof WebThresholdText)) {
      type = getTextType();
    } else {
      type = 2;
    }
    return type;
  }
  
  private Double getDouble(String number)
    throws ParseException
  {
    // Parses with the session's number locale. "E+" is reduced to "E" first, so "1.5E+3" is parsed
    // as "1.5E3". A ParseException propagates to the decoding helper.
    Locale l = this.container.getFactory().getIServerSession().getNumberWebLocale().getLocale();
    
    number = number.replaceAll("E\\+", "E");
    return FormatUtils.parseNumber(number, l).doubleValue();
  }
  
  private Double getDoublePercentile(String percent)
    throws ParseException
  {
    // The percent sign becomes a space before locale parsing, for example "25%" becomes "25 ".
    percent = percent.replace('%', ' ');
    return getDouble(percent);
  }
  
  /**
   * Copies another threshold into this one; a ClassCastException results if it is not a
   * WebThresholdImpl. With isNewOne the index becomes 0 and the source's original properties
   * become overrides, so a create delta sends them. The expression is marked modified, the format
   * is fully dirty, and enabled is forced true. Otherwise the index and properties are copied as
   * originals and the format's dirty state is reset. The final setTmpId throws if this threshold
   * already has an id.
   */
  void populate(String id, WebThreshold o, boolean isNewOne)
  {
    WebThresholdImpl wt_o = (WebThresholdImpl)o;
    if (isNewOne) {
      this.oix = 0;
    } else {
      this.oix = wt_o.oix;
    }
    for (String key : (Set<String>)wt_o.oprops.keySet())
    {
      String val = (String)wt_o.oprops.get(key);
      if (isNewOne)
      {
        if (this.modifiedProperties == null) {
          this.modifiedProperties = new HashMap();
        }
        this.modifiedProperties.put(key, val);
      }
      else
      {
        this.oprops.put(key, val);
      }
    }
    if (wt_o.modifiedProperties != null) {
      for (String key : (Set<String>)wt_o.modifiedProperties.keySet())
      {
        String val = (String)wt_o.modifiedProperties.get(key);
        if (this.modifiedProperties == null) {
          this.modifiedProperties = new HashMap();
        }
        this.modifiedProperties.put(key, val);
      }
    }
    if (wt_o.getExpression() != null)
    {
      getExpression().populate(wt_o.getExpression());
      getExpression().setModified(isNewOne);
    }
    if (wt_o.getFormat() != null)
    {
      WebFormatImpl fmt_o = (WebFormatImpl)wt_o.getFormat();
      WebFormatImpl fmt_n = (WebFormatImpl)getFormat();
      // Values are copied only when both thresholds already hold a format; none is created here.
      if ((fmt_o != null) && (fmt_n != null))
      {
        WebFormatImpl.copyValues(fmt_o, fmt_n);
        if (!isNewOne) {
          fmt_n.resetIsDirty();
        } else {
          fmt_n.setDirtyAll(true);
        }
      }
    }
    setTmpId(id);
    if (isNewOne) {
      setEnabled(true);
    }
  }
  
  void copyFormat(WebFormatImpl source, WebFormatImpl target)
  {
    WebFormatImpl.copyValues(source, target);
  }
}
