/*
 * Keeps an expression as a tree of nodes under one root operator node, and builds, copies, writes
 * and parses that tree. Each node factory method creates a node bound to this expression and
 * appends it to the given parent, or to the root when the parent is null. XML is written by
 * buildMiXML, buildXMLBody and buildShortXML. It is read back by the SAX handlers and adapter
 * classes, which replace rootNode and then let setProperRootNode wrap it. Prompt instances on
 * promptable nodes move between the nodes and the owner's main list, tracked by each instance's
 * isAddedToMain flag.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class WebExpressionImpl
  implements WebExpression
{
  /**
   * Root of the tree. reset installs an empty operator node, so most methods use it without a null
   * check; setProperRootNode also handles a null root after parsing.
   */
  private WebNodeImpl rootNode = null;

  private WebObjectsFactory factory = null;

  /**
   * Created on first use by getExpressionHelper and set back to null by reset, so a new tree gets
   * a new helper.
   */
  private WebExpressionHelper helper = null;

  /**
   * Source of node keys. reset sets its unique ID back to 1, and populate(WebExpression) copies
   * the counter of the source expression into it.
   */
  private WebRFDCounter keyCounter = null;

  private static final String CLASSNAME = "com.ralrerix.web.objects.WebExpressionImpl";

  /**
   * Passed as the last argument to the root's buildXMLBody when the tree is written.
   */
  private boolean excludeDormantPrompts;

  private boolean isDossierTransaction;

  private int actionType;

  /**
   * The owning object. It supplies the main prompt instance list, and its subtype 257 changes how
   * the root is wrapped and whether empty roots are collapsed. Parsing and loadFromXML replace it.
   */
  private WebObjectInfoImpl dependentContainer = null;

  /**
   * Taken from the session locale at construction; this class only reads and writes it through its
   * accessors.
   */
  private int originalLocaleID;

  /**
   * Text read before the first child element of exp by LongHandler. buildXMLBody writes it back as
   * the text of exp, and toString returns it, possibly null.
   */
  private String displayStr;

  /**
   * Read from the ptxt attribute of exp; getPlainText returns it only while the tree is
   * unmodified.
   */
  private String plainText;

  /**
   * One-shot flag. The next buildXMLBody or buildShortXML collapses a trivial root and then clears
   * the flag.
   */
  private boolean removeEmpty = false;

  /**
   * Filters for collectPromptInstances. PI_ALL takes every instance and PI_ADDED only those
   * flagged isAddedToMain. Any other value, PI_REMOVED included, takes only those not flagged.
   */
  static int PI_ALL = 0;
  static int PI_ADDED = 1;
  static int PI_REMOVED = 2;

  /**
   * When non-null, getPromptInstances returns this list instead of the owner's list;
   * getMdxLimitXML reads only this field.
   */
  WebPromptInstancesImpl promptInstances = null;

  /**
   * Place holders read with the nodes of this expression, in the order they were read.
   */
  private List<WebNodePlaceHolder> placeHolders = new ArrayList<WebNodePlaceHolder>();

  /**
   * Builds an expression without an owner, so prompt instances are not added to any main list
   * until an owner is set by parsing.
   */
  WebExpressionImpl(WebObjectsFactory factory)
  {
    this(factory, null);
  }

  /**
   * The order is needed: factory must be set before the session locale is read, and keyCounter
   * must exist before reset restarts it and builds the default root. A null factory or session
   * fails here with NullPointerException.
   */
  WebExpressionImpl(WebObjectsFactory factory, WebObjectInfoImpl owner)
  {
    this.factory = factory;
    this.keyCounter = new WebRFDCounter();
    this.excludeDormantPrompts = false;
    this.originalLocaleID = this.factory.getIServerSession().getLocaleID();
    this.dependentContainer = owner;
    reset();
  }

  int getOriginalLocaleID() {
    return this.originalLocaleID;
  }

  void setOriginalLocaleID(int originalLocaleID)
  {
    this.originalLocaleID = originalLocaleID;
  }

  WebRFDCounter getKeyCounter()
  {
    return this.keyCounter;
  }

  /**
   * Modification is tracked only on the root node, so replacing the root replaces the flag as
   * well.
   */
  public boolean isModified()
  {
    return this.rootNode.isModified();
  }

  public void setModified(boolean flag)
  {
    this.rootNode.setModifiedImpl(flag);
  }

  /**
   * Imports with for_main false; populate(WebExpression) uses true for the node it installs as the
   * new root.
   */
  public WebNode importNode(WebNode node)
    throws IllegalArgumentException
  {
    return importNode(node, false);
  }

  /**
   * Only an operator node whose function is 19 or 20 becomes the root; any other node throws and
   * leaves the current root in place. The node is not re-owned or re-keyed here.
   */
  void setRootImpl(WebNode node)
    throws IllegalArgumentException
  {
    if (!(node instanceof WebOperatorNode))
    {
      throw new IllegalArgumentException("Root mode must be a operator node");
    }

    int function = ((WebOperatorNode)node).getFunction();
    if ((function == 19) || (function == 20))
    {
      this.rootNode = ((WebNodeImpl)node);
    }
    else
      throw new IllegalArgumentException("Root mode must be an AND or OR node");
  }

  /**
   * Copies a node from any expression by writing it to XML and parsing it back into a scratch
   * WebFilterCustomGroupImpl. The copy is then found by the original key, so the key must survive
   * the round trip, or else findNode throws IllegalArgumentException. The copy and its subtree are
   * re-owned by this expression, and its prompt instances are flagged as outside the main list.
   * When an owner exists, they also get new pins from the owner's list. Parse errors surface as
   * WebObjectsRuntimeException.
   */
  private WebNode importNode(WebNode node, boolean flag)
  {
    WebNodeImpl node_imported = null;
    try
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering("com.ralrerix.web.objects.WebExpressionImpl", "importNode", new Object[] { node });
      }
      if (node == null) {
        IllegalArgumentException ex = new IllegalArgumentException("Import argument is null.");
        Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebExpressionImpl", "importNode", "EXCEPTION", ex);
        throw ex;
      }

      WebNodeImpl node_imported_orig = (WebNodeImpl)node;
      int origKey = node_imported_orig.getKey();

      WebXMLBuilder builder = new WebXMLBuilder(1024);
      WebFilterCustomGroupImpl f = new WebFilterCustomGroupImpl(this.factory);

      // Puts the node's prompt instances into the scratch filter's list, so that pi.buildXMLBody
      // below writes them into the same document that is parsed.
      importPromptInstances(f, node);

      // Document layout: mi holds an in element with the object infos, then the prompt instance
      // XML, then exp with the node body.
      builder.addChild("mi");
      builder.addChild("in");

      node_imported_orig.buildOis(builder, f);

      builder.closeElements("in", true);

      WebPromptInstancesImpl pi = (WebPromptInstancesImpl)f.getPromptInstances();
      pi.buildXMLBody(builder);
      builder.addChild("exp");
      // Writes the node with xtab form values saved and without excluding dormant prompts, so
      // nothing is lost in the copy.
      node_imported_orig.buildXMLBody(builder, true, false);
      builder.closeElement();
      builder.closeElements("mi", true);

      f.populate(builder.getBuffer().toString());
      node_imported = (WebNodeImpl)f.getExpression().findNode(origKey);

      claimNodeOwnership(node_imported, flag);

      // The copies belong to no main list yet; populate(WebExpression) later adds them and sets
      // the flag back to true.
      setIsAddedToMain(((WebPromptInstancesImpl)f.getPromptInstances()).piList, false);
      if (this.dependentContainer != null) {
        // Pins are taken from the owner's list in list order, one per copied instance, so they do
        // not clash with pins already in that list.
        setPinsOnPromptInstance(((WebPromptInstancesImpl)f.getPromptInstances()).piList, (WebPromptInstancesImpl)this.dependentContainer.getPromptInstances());
      }
    }
    catch (WebObjectsException e) {
      throw new WebObjectsRuntimeException("Failed population of filter XML: " + e.getMessage());
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.objects.WebExpressionImpl", "importNode", node_imported);
      }
    }
    return node_imported;
  }

  /**
   * Walks the subtree depth first and sets this expression as owner of every node, passing
   * for_main down unchanged.
   */
  private void claimNodeOwnership(WebNodeImpl node, boolean for_main)
  {
    node.setOwnerExpression(this, for_main);
    if (node.hasChildNodes())
      for (int i = 0; i < node.getChildCount(); i++)
        claimNodeOwnership((WebNodeImpl)node.getChild(i), for_main);
  }

  /**
   * Returns null when there is no root or no node carries the tag; the search itself is done by
   * the root node.
   */
  public WebNode findTaggedNode(String tag)
  {
    WebNode node = null;
    try
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering("com.ralrerix.web.objects.WebExpressionImpl", "findTaggedNode", new Object[] { tag });
      }
      if (this.rootNode != null)
        node = this.rootNode.findTaggedNode(tag);
    } finally {
      if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting("com.ralrerix.web.objects.WebExpressionImpl", "findTaggedNode", node);
    }
    return node;
  }

  /**
   * Returns the live list. reset replaces it with a new list, so a reference obtained before reset
   * keeps the old entries.
   */
  public List<WebNodePlaceHolder> getPlaceHolders()
  {
    return this.placeHolders;
  }

  void addPlaceHolder(WebNodePlaceHolder placeHolder)
  {
    this.placeHolders.add(placeHolder);
  }

  public WebNode getRootNode()
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebExpressionImpl", "getRootNode", "Property value", this.rootNode);
    return this.rootNode;
  }

  /**
   * Delegates to the root without a null check, so a null root fails here.
   */
  public int getSubExpressionCount()
  {
    int val = this.rootNode.getSubExpressionCount();
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebExpressionImpl", "getSubExpressionCount", "Property value", String.valueOf(val));
    return val;
  }

  /**
   * Unlike findNodeOrNull, a missing key is logged at SEVERE and thrown as
   * IllegalArgumentException with the key appended to the message.
   */
  public WebNode findNode(int key)
    throws IllegalArgumentException
  {
    WebNode node = null;
    try
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering("com.ralrerix.web.objects.WebExpressionImpl", "findNode", new Object[] { String.valueOf(key) });
      }
      node = this.rootNode.findNodeByKey(key);
      if (node == null) {
        IllegalArgumentException ex = new IllegalArgumentException("Key not found in collection." + key);
        Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebExpressionImpl", "findNode", "EXCEPTION", ex);
        throw ex;
      }
    } finally {
      if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting("com.ralrerix.web.objects.WebExpressionImpl", "findNode", node);
    }
    return node;
  }

  public WebNode findNodeOrNull(int key) {
    WebNode node = null;
    try
    {
      if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering("com.ralrerix.web.objects.WebExpressionImpl", "findNodeOrNull", new Object[] { String.valueOf(key) });
      node = this.rootNode.findNodeByKey(key);
    } finally {
      if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting("com.ralrerix.web.objects.WebExpressionImpl", "findNodeOrNull", node);
    }
    return node;
  }

  /**
   * The order is needed. The current tree's prompt instances are taken out of the owner's main
   * list before reset discards the tree. The new empty root is then marked modified, so isModified
   * reports true after a clear, although reset creates the root unmodified.
   */
  public void clear()
    throws UnsupportedOperationException
  {
    try
    {
      if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering("com.ralrerix.web.objects.WebExpressionImpl", "clear");
      removeFromMainPromptInstances();

      reset();
      this.rootNode.setModified(true);
    } finally {
      if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting("com.ralrerix.web.objects.WebExpressionImpl", "clear");
    }
  }

  /**
   * Replaces the tree with an empty operator node of expression type 14, function type 1 and
   * function 19, not modified. Place holders and helper are dropped, and keys restart at 1.
   * displayStr, plainText, promptInstances and the owner are not touched.
   */
  void reset()
  {
    this.keyCounter.setUniqueID(1);

    WebOperatorNodeImpl op = new WebOperatorNodeImpl(this.factory, 14, -1, this);

    op.setFunctionType(1);
    op.setFunction(19);
    op.setModified(false);

    this.rootNode = op;
    this.placeHolders = new ArrayList<WebNodePlaceHolder>();

    this.helper = null;
  }

  public WebTimeNode createTimeNode(String time)
  {
    return createTimeNode(time, getRootNode());
  }

  /**
   * A string containing isDyn is read as a dynamic time of at least 11 fields separated by "::".
   * Field 0 is not read. For "isDyn::3::-1::0::0::0::0::0::X::8::15", the time type is 3, the day
   * offset -1, the hour 8 and the minute 15, and X goes to setTime. Too few fields throw
   * ArrayIndexOutOfBoundsException, and a non-integer field throws NumberFormatException, both
   * before the node is attached. Only dynamic nodes are marked modified here.
   */
  public WebTimeNode createTimeNode(String time, WebNode parent) {
    WebTimeNodeImpl node = null;
    try
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering("com.ralrerix.web.objects.WebExpressionImpl", "createTimeNode", new Object[] { time, parent });
      }
      String[] tokens;
      if (parent == null)
        parent = this.rootNode;
      node = new WebTimeNodeImpl(this.factory, 1, -1, this);
      if (time.contains("isDyn"))
      {
        // "::"-separated dynamic time: index 8 holds the relative date, the others are integer settings
        tokens = time.split("::");
        int dynamicTimeType = Integer.parseInt(tokens[1]);
        int dynamicDayOffset = Integer.parseInt(tokens[2]);
        int dynamicMonthOffset = Integer.parseInt(tokens[3]);
        int dynamicMonth = Integer.parseInt(tokens[4]);
        int dynamicDay = Integer.parseInt(tokens[5]);
        int dynamicWeek = Integer.parseInt(tokens[6]);
        int dynamicDayOfWeek = Integer.parseInt(tokens[7]);
        String dynamicRelDate = tokens[8];
        int dynamicHour = Integer.parseInt(tokens[9]);
        int dynamicMinute = Integer.parseInt(tokens[10]);
        node.setTime(dynamicRelDate);
        node.setDynamic();
        node.setDynamicTimeType(dynamicTimeType);
        node.setDynamicDayOffset(dynamicDayOffset);
        node.setDynamicMonthOffset(dynamicMonthOffset);
        node.setDynamicMonth(dynamicMonth);
        node.setDynamicDay(dynamicDay);
        node.setDynamicWeek(dynamicWeek);
        node.setDynamicDayOfWeek(dynamicDayOfWeek);
        node.setDynamicHour(dynamicHour);
        node.setDynamicMinute(dynamicMinute);
        node.setModified(true);
      } else {
        node.setTime(time);
      }
      parent.appendChild(node);
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.objects.WebExpressionImpl", "createTimeNode", node);
      }
    }
    return node;
  }

  /**
   * Data type 30 is set before the value; the string is passed to the node as it is.
   */
  public WebBigDecimalNode createBigDecimalNode(String bigDecimalStr)
  {
    return createBigDecimalNode(bigDecimalStr, getRootNode());
  }

  public WebBigDecimalNode createBigDecimalNode(String bigDecimalStr, WebNode parent) {
    WebBigDecimalNodeImpl node = null;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering("com.ralrerix.web.objects.WebExpressionImpl", "createBigDecimalNode", new Object[] { bigDecimalStr, parent });
      }
      if (parent == null)
        parent = this.rootNode;
      node = new WebBigDecimalNodeImpl(this.factory, 1, -1, this);
      node.setDataType(30);
      node.setValue(bigDecimalStr);
      parent.appendChild(node);
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.objects.WebExpressionImpl", "createBigDecimalNode", node);
      }
    }
    return node;
  }

  public WebOperatorNode createOperatorNode(int expressionType, int function)
  {
    return createOperatorNode(expressionType, function, this.rootNode);
  }

  /**
   * Expression type and function are passed through unchecked. The node is appended as the last
   * child of the resolved parent.
   */
  public WebOperatorNode createOperatorNode(int expressionType, int function, WebNode parent) throws IllegalArgumentException
  {
    WebOperatorNodeImpl node = null;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering("com.ralrerix.web.objects.WebExpressionImpl", "createOperatorNode", new Object[] { String.valueOf(expressionType), String.valueOf(function), parent });
      }
      if (parent == null)
        parent = this.rootNode;
      node = new WebOperatorNodeImpl(this.factory, expressionType, -1, this);
      node.setFunction(function);
      parent.appendChild(node);
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.objects.WebExpressionImpl", "createOperatorNode", node);
      }
    }
    return node;
  }

  public WebOperatorNode createOperatorNode(int expressionType, int function, WebNode parent, int newIndex)
  {
    // The node is appended first and then moved before the child at newIndex; an index outside
    // the children leaves it last.
    WebOperatorNode node = createOperatorNode(expressionType, function, parent);
    WebNode owner = node.getParent();
    // The new node is already the last child, so the check uses getChildCount() - 1. A parent with
    // three old children now has four; newIndex 0 to 2 moves the node, and 3 or -1 leaves it last.
    if (newIndex >= 0 && newIndex < owner.getChildCount() - 1) {
      owner.insertBefore(node, owner.getChild(newIndex));
    }
    return node;
  }

  public WebConstantNode createConstantNode(String value, int type)
  {
    return createConstantNode(value, type, this.rootNode);
  }

  /**
   * The type argument is used both as the data type and as the node type, and is set before and
   * after the value.
   */
  public WebConstantNode createConstantNode(String value, int type, WebNode parent) {
    WebConstantNodeImpl node = null;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering("com.ralrerix.web.objects.WebExpressionImpl", "createConstantNode", new Object[] { value, String.valueOf(type), parent });
      }
      if (parent == null)
        parent = this.rootNode;
      node = new WebConstantNodeImpl(this.factory, 1, -1, this);
      node.setDataType(type);
      node.setValue(value);
      node.setType(type);
      parent.appendChild(node);
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.objects.WebExpressionImpl", "createConstantNode", node);
      }
    }
    return node;
  }

  /**
   * A constant that a transaction supplies: the same as createConstantNode, but the node carries
   * expression type 23 ("nt" 23) instead of 1.
   */
  WebConstantNode createTransactionConstantNode(String value, int type, WebNode parent) {
    if (parent == null)
      parent = this.rootNode;
    WebConstantNodeImpl node = new WebConstantNodeImpl(this.factory, 23, -1, this);
    node.setDataType(type);
    node.setValue(value);
    node.setType(type);
    parent.appendChild(node);
    return node;
  }

  public WebShortcutNode createShortcutNode(WebObjectInfo targetInfo)
    throws IllegalArgumentException
  {
    return createShortcutNode(targetInfo, this.rootNode);
  }

  /**
   * The target is not checked for null here, unlike the form shortcut overload, which rejects null
   * infos.
   */
  public WebShortcutNode createShortcutNode(WebObjectInfo targetInfo, WebNode parent) throws IllegalArgumentException {
    WebShortcutNodeImpl node = null;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering("com.ralrerix.web.objects.WebExpressionImpl", "createShortcutNode", new Object[] { targetInfo, parent });
      }
      if (parent == null)
        parent = this.rootNode;
      node = new WebShortcutNodeImpl(this.factory, 1, -1, this);
      node.setTarget(targetInfo);
      parent.appendChild(node);
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.objects.WebExpressionImpl", "createShortcutNode", node);
      }
    }
    return node;
  }

  public WebShortcutNode createShortcutNode(WebObjectInfo targetInfo, WebNode parent, boolean isUnitObject) throws IllegalArgumentException {
    // A unit object becomes a grid unit shortcut node (node type 17); anything else a plain one.
    if (!isUnitObject)
      return createShortcutNode(targetInfo, parent);
    WebShortcutNodeOnGridUnitImpl node = null;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering("com.ralrerix.web.objects.WebExpressionImpl", "createShortcutNode", new Object[] { targetInfo, parent, Boolean.valueOf(isUnitObject) });
      }
      if (parent == null)
        parent = this.rootNode;
      node = new WebShortcutNodeOnGridUnitImpl(this.factory, 1, -1, this);
      node.setTarget(targetInfo);
      parent.appendChild(node);
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.objects.WebExpressionImpl", "createShortcutNode", node);
      }
    }
    return node;
  }

  /**
   * Appends a shortcut node to a transaction field (node type 18) under the parent, or under the
   * root node when the parent is null; the field's keys are set afterwards.
   */
  WebFieldShortcutNode createFieldShortCutNode(WebNode parent) {
    if (parent == null)
      parent = this.rootNode;
    WebFieldShortcutNodeImpl node = new WebFieldShortcutNodeImpl(this.factory, 1, -1, this);
    parent.appendChild(node);
    return node;
  }

  /**
   * Creates a node with no target and only appends it; no expression type is passed to its
   * constructor.
   */
  public WebNode createMeNode(WebNode parent)
    throws IllegalArgumentException
  {
    WebMeNodeImpl node = null;
    try
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering("com.ralrerix.web.objects.WebExpressionImpl", "createMeNode", new Object[] { parent });
      }
      if (parent == null) {
        parent = this.rootNode;
      }
      node = new WebMeNodeImpl(this.factory, -1, this);
      parent.appendChild(node);
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.objects.WebExpressionImpl", "createMeNode", node);
      }
    }
    return node;
  }

  /**
   * The target is set before the node is appended, so the parent receives a node that already
   * points at the derived element.
   */
  public WebRefNode createRefNode(WebDerivedElement refTarget, WebNode parent)
    throws IllegalArgumentException
  {
    WebRefNodeImpl node = null;
    try
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering("com.ralrerix.web.objects.WebExpressionImpl", "createRefNode", new Object[] { refTarget, parent });
      }
      if (parent == null) {
        parent = this.rootNode;
      }

      node = new WebRefNodeImpl(this.factory, -1, this);
      node.setTarget(refTarget);
      parent.appendChild(node);
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.objects.WebExpressionImpl", "createRefNode", node);
      }
    }
    return node;
  }

  /**
   * The node is typed as the interface, and setTarget takes the attribute before the node is
   * attached.
   */
  public WebResidueNode createResidueNode(WebAttribute attribute, WebNode parent)
    throws IllegalArgumentException
  {
    WebResidueNode node = null;
    try
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering("com.ralrerix.web.objects.WebExpressionImpl", "createResidueNode", new Object[] { attribute, parent });
      }
      if (parent == null) {
        parent = this.rootNode;
      }
      node = new WebResidueNodeImpl(this.factory, -1, this);
      node.setTarget(attribute);
      parent.appendChild(node);
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.objects.WebExpressionImpl", "createResidueNode", node);
      }
    }
    return node;
  }

  /**
   * A group node is appended empty; its members are added afterwards by the caller.
   */
  public WebGroupNode createGroupNode(WebNode parent)
    throws IllegalArgumentException
  {
    WebGroupNodeImpl node = null;
    try
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering("com.ralrerix.web.objects.WebExpressionImpl", "createGroupNode", new Object[] { parent });
      }
      if (parent == null) {
        parent = this.rootNode;
      }
      node = new WebGroupNodeImpl(this.factory, -1, this);
      parent.appendChild(node);
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.objects.WebExpressionImpl", "createGroupNode", node);
      }
    }
    return node;
  }

  public WebFormShortcutNode createFormShortcutNode(WebAttribute attributeInfo, WebAttributeForm formInfo)
    throws IllegalArgumentException
  {
    return createFormShortcutNode(attributeInfo, formInfo, this.rootNode);
  }

  /**
   * Both infos must be non-null, the attribute must be of type 12 and the form of type 21. Each
   * failure is logged at SEVERE and thrown before any node is created, so the tree is unchanged.
   */
  public WebFormShortcutNode createFormShortcutNode(WebAttribute attributeInfo, WebAttributeForm formInfo, WebNode parent) throws IllegalArgumentException
  {
    WebFormShortcutNodeImpl node = null;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering("com.ralrerix.web.objects.WebExpressionImpl", "createFormShortcutNode", new Object[] { attributeInfo, formInfo, parent });
      }
      if (parent == null) {
        parent = this.rootNode;
      }
      IllegalArgumentException ex;
      if ((attributeInfo == null) || (formInfo == null)) {
        ex = new IllegalArgumentException("Cannot create a shortcut node to a null object.");
        Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebExpressionImpl", "createFormShortcutNode", "EXCEPTION", ex);
        throw ex;
      }
      int AttrInfotype = attributeInfo.getType();
      if (AttrInfotype != 12) {
        ex = new IllegalArgumentException("Invalid attributeInfo type. Expected: " + 12 + ", found: " + AttrInfotype + ".");
        Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebExpressionImpl", "createFormShortcutNode", "EXCEPTION", ex);
        throw ex;
      }
      int formInfotype = formInfo.getType();
      if (formInfotype != 21) {
        ex = new IllegalArgumentException("Invalid formInfo type. Expected: " + 21 + ", found: " + formInfotype + ".");
        Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebExpressionImpl", "createFormShortcutNode", "EXCEPTION", ex);
        throw ex;
      }

      node = new WebFormShortcutNodeImpl(this.factory, 1, -1, this);
      node.setAttributeInfo(attributeInfo);
      node.setFormInfo(formInfo);

      parent.appendChild(node);
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.objects.WebExpressionImpl", "createFormShortcutNode", node);
      }
    }
    return node;
  }

  /**
   * Used while parsing, when the attribute and form are read later: null infos are left unset.
   * A unit object becomes a grid unit form shortcut node (node type 17).
   */
  public WebFormShortcutNode createFormShortcutNode(WebAttribute attributeInfo, WebAttributeForm formInfo, WebNode parent, boolean isUnitObject) throws IllegalArgumentException
  {
    WebFormShortcutNodeImpl node = null;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering("com.ralrerix.web.objects.WebExpressionImpl", "createFormShortcutNode", new Object[] { attributeInfo, formInfo, parent, Boolean.valueOf(isUnitObject) });
      }
      if (parent == null) {
        parent = this.rootNode;
      }
      if (isUnitObject)
        node = new WebFormShortcutNodeOnGridUnitImpl(this.factory, 1, -1, this);
      else
        node = new WebFormShortcutNodeImpl(this.factory, 1, -1, this);
      if (attributeInfo != null)
        node.setAttributeInfo(attributeInfo);
      if (formInfo != null)
        node.setFormInfo(formInfo);

      parent.appendChild(node);
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.objects.WebExpressionImpl", "createFormShortcutNode", node);
      }
    }
    return node;
  }

  public WebElementsObjectNode createElementsObjectNode()
  {
    return createElementsObjectNode(this.rootNode);
  }

  public WebElementsObjectNode createElementsObjectNode(WebNode parent)
  {
    return createElementsObjectNode(null, this.rootNode);
  }

  public WebElementsObjectNode createElementsObjectNode(WebObjectInfo attributeInfo)
  {
    return createElementsObjectNode(attributeInfo, this.rootNode);
  }

  /**
   * A null attribute throws after the parent default is applied but before any node is built.
   */
  public WebElementsObjectNode createElementsObjectNode(WebObjectInfo attributeInfo, WebNode parent) {
    WebElementsObjectNodeImpl node = null;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering("com.ralrerix.web.objects.WebExpressionImpl", "createElementsObjectNode", new Object[] { attributeInfo, parent });
      }
      if (parent == null) {
        parent = this.rootNode;
      }

      if (attributeInfo == null) {
        IllegalArgumentException ex = new IllegalArgumentException("Cannot create element objects node using a null attribute.");
        Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebExpressionImpl", "createElementsObjectNode", "EXCEPTION", ex);
        throw ex;
      }

      node = new WebElementsObjectNodeImpl(this.factory, 1, -1, this);
      node.setSource(attributeInfo);
      parent.appendChild(node);
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.objects.WebExpressionImpl", "createElementsObjectNode", node);
      }
    }return node;
  }

  public WebElementsObjectNode createElementsInListNode(WebObjectInfo attrInfo, int function)
  {
    return createElementsInListNode(attrInfo, function, this.rootNode);
  }

  /**
   * Builds an operator of expression type 5 with the given function, then appends a shortcut to
   * the attribute and then the elements node, in that order. With a null attribute, the operator
   * and its shortcut are already attached when the elements node throws.
   */
  public WebElementsObjectNode createElementsInListNode(WebObjectInfo attributeInfo, int function, WebNode parent) {
    WebOperatorNode inListNode = createOperatorNode(5, function, parent);
    createShortcutNode(attributeInfo, inListNode);
    return createElementsObjectNode(attributeInfo, inListNode);
  }

  /**
   * Public overloads default the parent to the root and rankHighest to true.
   */
  public WebOperatorNode createMetricRankOperatorNode(WebObjectInfo metricInfo, int function)
    throws IllegalArgumentException
  {
    return createMetricRankOperatorNode(metricInfo, function, this.rootNode, true);
  }

  public WebOperatorNode createMetricRankOperatorNode(WebObjectInfo metricInfo, int function, WebNode parent)
    throws IllegalArgumentException
  {
    return createMetricRankOperatorNode(metricInfo, function, parent, true);
  }

  public WebOperatorNode createMetricRankOperatorNode(WebObjectInfo metricInfo, int function, boolean rankHighest)
    throws IllegalArgumentException
  {
    return createMetricRankOperatorNode(metricInfo, function, this.rootNode, rankHighest);
  }

  /**
   * The metric must be non-null and of type 4, checked before the parent default. The node is then
   * built by createMRPNode with function type 2.
   */
  private WebOperatorNode createMetricRankOperatorNode(WebObjectInfo metricInfo, int function, WebNode parent, boolean rankHighest)
    throws IllegalArgumentException
  {
    WebOperatorNodeImpl node = null;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering("com.ralrerix.web.objects.WebExpressionImpl", "createMetricRankOperatorNode", new Object[] { metricInfo, String.valueOf(function), parent, String.valueOf(rankHighest) });
      }
      if (metricInfo == null) {
        IllegalArgumentException ex = new IllegalArgumentException("Cannot create metric rank operator node using a null metric.");

        Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebExpressionImpl", "createMetricRankOperatorNode", "EXCEPTION", ex);
        throw ex;
      }
      int metricInfotype = metricInfo.getType();
      if (metricInfotype != 4) {
        IllegalArgumentException ex = new IllegalArgumentException("Invalid metricInfo type. Expected: " + 4 + ", found: " + metricInfotype + ".");

        Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebExpressionImpl", "createMetricRankOperatorNode", "EXCEPTION", ex);
        throw ex;
      }

      if (parent == null)
      {
        parent = this.rootNode;
      }
      node = (WebOperatorNodeImpl)createMRPNode(true, 2, function, metricInfo, parent, rankHighest);
    } finally
    {
      if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting("com.ralrerix.web.objects.WebExpressionImpl", "createMetricRankOperatorNode", node);
    }
    return node;
  }

  /**
   * Builds an outer operator of function 11, with expression type 10, or 20 when the function is a
   * banding function. Under it goes an operator of expression type 1 and function 23, which holds
   * a shortcut to the metric. The outer node's function type and function are set only after its
   * children exist, with the flag passed to setFunction.
   */
  WebOperatorNode createMRPNode(boolean isRank, int functionType, int function, WebObjectInfo metricInfo, WebNode parent, boolean rankHighest)
    throws IllegalArgumentException
  {
    WebOperatorNode node = null;

    int metricOpFunc = 11;
    int metricFunc = 23;
    int expType = 10;
    if (WebOperatorNodeImpl.isBandingFunction(function)) {
      expType = 20;
    }

    node = createOperatorNode(expType, metricOpFunc, parent);
    WebNode shortcutNode = createOperatorNode(1, metricFunc, node);
    createShortcutNode(metricInfo, shortcutNode);
    WebOperatorNodeImpl rankNode = (WebOperatorNodeImpl)node;
    rankNode.setFunctionType(functionType);
    rankNode.setFunction(function, rankHighest);

    return rankNode;
  }

  /**
   * Public overloads default the parent to the root and percentTotal to true.
   */
  public WebOperatorNode createMetricPercentOperatorNode(WebObjectInfo metricInfo, int function)
    throws IllegalArgumentException
  {
    return createMetricPercentOperatorNode(metricInfo, function, this.rootNode, true);
  }

  public WebOperatorNode createMetricPercentOperatorNode(WebObjectInfo metricInfo, int function, WebNode parent)
    throws IllegalArgumentException
  {
    return createMetricPercentOperatorNode(metricInfo, function, parent, true);
  }

  public WebOperatorNode createMetricPercentOperatorNode(WebObjectInfo metricInfo, int function, boolean percentTotal)
    throws IllegalArgumentException
  {
    return createMetricPercentOperatorNode(metricInfo, function, this.rootNode, percentTotal);
  }

  /**
   * Same checks as the rank case, then createMRPNode with function type 3 and the percentTotal
   * flag.
   */
  private WebOperatorNode createMetricPercentOperatorNode(WebObjectInfo metricInfo, int function, WebNode parent, boolean percentTotal)
    throws IllegalArgumentException
  {
    WebOperatorNodeImpl node = null;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering("com.ralrerix.web.objects.WebExpressionImpl", "createMetricPercentOperatorNode", new Object[] { metricInfo, String.valueOf(function), parent, String.valueOf(percentTotal) });
      }
      if (metricInfo == null) {
        IllegalArgumentException ex = new IllegalArgumentException("Cannot create metric percent operator node using a null metric.");

        Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebExpressionImpl", "createMetricPercentOperatorNode", "EXCEPTION", ex);
        throw ex;
      }
      int metricInfotype = metricInfo.getType();
      if (metricInfotype != 4) {
        IllegalArgumentException ex = new IllegalArgumentException("Invalid metricInfo type. Expected: " + 4 + ", found: " + metricInfotype + ".");

        Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebExpressionImpl", "createMetricPercentOperatorNode", "EXCEPTION", ex);
        throw ex;
      }

      if (parent == null)
      {
        parent = this.rootNode;
      }

      node = (WebOperatorNodeImpl)createMRPNode(false, 3, function, metricInfo, parent, percentTotal);
    } finally
    {
      if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting("com.ralrerix.web.objects.WebExpressionImpl", "createMetricPercentOperatorNode", node);
    }
    return node;
  }

  /**
   * Produces the mi document without an f frame and without xtab form values.
   */
  public String getXML()
  {
    return getXML(true);
  }

  public String getXML(boolean findTarg)
  {
    WebXMLBuilder builder = new WebXMLBuilder();
    buildMiXML(builder, false);
    return builder.getBuffer().toString();
  }

  /**
   * Parses a full document through FAdaptor. FHandler passes the f element to the adaptor, whose
   * handleBody resets this expression and reads exp into it. The adaptor becomes the owner,
   * replacing any earlier one. SAX and IO errors are rethrown with their message only.
   */
  void loadFromXML(String xml)
    throws WebObjectsException
  {
    WebFilterCustomGroupImpl f = new FAdaptor(this.factory);
    this.dependentContainer = f;
    try {
      f.handleStandalone(xml);
    } catch (SAXException e) {
      throw new WebObjectsException(e.getMessage());
    } catch (IOException e) {
      throw new WebObjectsException(e.getMessage());
    }
  }

  /**
   * Ensures the root is an operator of expression type 14 or 22. Otherwise a new type 14 operator
   * with function 19 and a localized display name wraps the old root as its only child and takes
   * its modified flag; with no old root it is unmodified. When the owner's subtype is 257, the
   * wrapper instead gets function 20, an empty name, and is marked expandable and spliced.
   */
  private void setProperRootNode()
  {
    if (shallSetProperRootNode()) {
      WebOperatorNodeImpl node = new WebOperatorNodeImpl(this.factory, 14, -1, this);
      node.setFunction(19);
      node.setDisplayName(ErrorMsgLib.getAndFormatString(this.factory.getIServerSession().getDisplayLocale(), -2147481547));
      if (this.rootNode == null)
        node.setModified(false);
      else {
        node.appendChild(this.rootNode);
        node.setModified(this.rootNode.isModified());
      }

      if ((this.dependentContainer != null) && (this.dependentContainer.getSubType() == 257)) {
        node.setFunction(20);
        node.setDisplayName("");
        node.setCanExpand(true);
        node.setIsSpliced(true);
      }
      this.rootNode = node;
    }
  }

  /**
   * True when there is no root, or when its expression type is neither 14 nor 22.
   */
  private boolean shallSetProperRootNode()
  {
    return (this.rootNode == null) || ((this.rootNode.getExpressionType() != 14) && (this.rootNode.getExpressionType() != 22));
  }

  /**
   * A dossier transaction expression also reads type 1 nodes and carries the transaction's action
   * type.
   */
  void setIsDossierTransaction(boolean flag)
  {
    this.isDossierTransaction = flag;
  }

  boolean isDossierTransaction()
  {
    return this.isDossierTransaction;
  }

  void setActionType(int actionType)
  {
    this.actionType = actionType;
  }

  int getActionType()
  {
    return this.actionType;
  }

  /**
   * Read only when the tree is written by buildXMLBody.
   */
  void setExcludeDormantPrompts(boolean flag)
  {
    this.excludeDormantPrompts = flag;
  }

  /**
   * Builds the helper on first use; the helper lasts until reset or setExpressionHelper replaces
   * it.
   */
  public WebExpressionHelper getExpressionHelper()
  {
    if (this.helper == null) {
      this.helper = new WebExpressionHelperImpl(this);
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebExpressionImpl", "getExpressionHelper", "Property value", this.helper);
    }
    return this.helper;
  }

  /**
   * Returns the helper without creating one, so it is null until getExpressionHelper or
   * setExpressionHelper runs.
   */
  WebExpressionHelper getExpressionHelperImpl() {
    return this.helper;
  }

  public void setExpressionHelper(WebExpressionHelper helper)
  {
    this.helper = helper;
  }

  /**
   * Adds the object infos of the whole tree to the builder; nothing is written when there is no
   * root.
   */
  void buildOis(WebXMLBuilder builder, WebObjectInfoImpl owner)
  {
    if (this.rootNode != null) this.rootNode.buildOis(builder, owner);
  }

  /**
   * Writes exp with dirty set to 1 when modified and the display string as text, then the root, or
   * the collapsed root when removeEmpty is set. When getEffectiveRoot gives null, exp holds no
   * node. The flag is cleared after each call, so the collapse applies to one write only.
   */
  void buildXMLBody(WebXMLBuilder builder, boolean saveXtabFormValues) {
    builder.addChild("exp");

    if (isModified()) {
      builder.addAttribute("dirty", "1");
    }

    if (StringUtils.isNotEmpty(this.displayStr)) {
      builder.addText(this.displayStr);
    }

    WebNodeImpl outputRootNode = this.rootNode;

    if (this.removeEmpty) {
      outputRootNode = getEffectiveRoot();
    }
    if (outputRootNode != null) {
      outputRootNode.buildXMLBody(builder, saveXtabFormValues, this.excludeDormantPrompts);
    }
    this.removeEmpty = false;
    builder.closeElement();
  }

  /**
   * Only a root of expression type 14 and node type 4 is collapsed. With no children the result is
   * null. With one child and a root function of 19 or 20, that child is returned and given the
   * root's prompt instances, which changes the child itself. Otherwise the root is returned.
   * Example: a root with function 19 over one node C yields C; over two nodes, the root.
   */
  WebNodeImpl getEffectiveRoot()
  {
    WebNodeImpl outputRootNode = this.rootNode;
    if ((this.rootNode == null) || (this.rootNode.getExpressionType() != 14) || (this.rootNode.getNodeType() != 4))
    {
      return outputRootNode;
    }if (this.rootNode.getChildCount() == 0)
      outputRootNode = null;
    else if (this.rootNode.getChildCount() == 1)
    {
      WebOperatorNode childnode = (WebOperatorNode)this.rootNode;
      int childfunction = childnode.getFunction();
      if ((childfunction == 19) || (childfunction == 20))
      {
        outputRootNode = (WebNodeImpl)this.rootNode.getChild(0);
        if (this.rootNode.getPromptInstancesImpl() != null) {
          outputRootNode.setPromptInstancesImpl(this.rootNode.getPromptInstancesImpl());
        }
      }
    }
    return outputRootNode;
  }

  /**
   * Ignored when the owner's subtype is 257, the case in which setProperRootNode builds a spliced
   * root.
   */
  void setRemoveEmpty(boolean rm)
  {
    if ((this.dependentContainer != null) && (this.dependentContainer.getSubType() == 257)) return;
    this.removeEmpty = rm;
  }

  /**
   * A new container parses the embedded mi; its handleBody resets this expression when exp arrives
   * and becomes the owner.
   */
  void handleMi(SAXSupport parser) throws SAXException
  {
    WebObjectInfoContainer owner = new WebObjectInfoContainer();
    owner.handleEmbeddedMi(parser);
  }

  /**
   * The dirty attribute defaults to false when absent.
   */
  void handleRoot(SAXSupport parser, WebObjectInfoImpl owner, AttributesXt atts) throws SAXException
  {
    handleRoot(parser, owner, atts, atts.getBoolValue("dirty", false));
  }

  /**
   * Sets the owner and plain text. It then creates a LongHandler on the parser to read the
   * children of exp at depth 1; the handler instance is not kept here.
   */
  void handleRoot(SAXSupport parser, WebObjectInfoImpl owner, AttributesXt atts, boolean rootDirty) throws SAXException {
    this.dependentContainer = owner;

    this.plainText = atts.getStrValue("ptxt", "");

    new LongHandler(parser, rootDirty);
  }

  /**
   * Resets first, so a previous tree, its place holders and key numbering do not mix with the
   * parsed one.
   */
  void handleRoot(SAXSupport parser, WebObjectInfoImpl owner, String ns, String localName, String qName, AttributesXt atts) throws SAXException {
    reset();
    handleRoot(parser, owner, atts);
  }

  /**
   * ExpHandler later calls handleRoot with this owner when it meets exp at depth 1.
   */
  void handleEmbedded(SAXSupport parser, WebObjectInfoImpl owner)
    throws SAXException
  {
    this.dependentContainer = owner;
    new ExpHandler(parser);
  }

  /**
   * Writes display XML for the root as it stands, without the removeEmpty collapse or the dirty
   * flag.
   */
  void generateDisplayXMLFragment(WebXMLBuilder builder)
    throws WebObjectsException
  {
    builder.addChild("exp");
    WebNodeImpl rootNode = (WebNodeImpl)getRootNode();
    rootNode.generateDisplayXMLNode(builder);
    builder.closeElement();
  }

  /**
   * The DOM version: appends a new exp element to the parent and the root's display node under it,
   * and returns exp.
   */
  Element generateDisplayXMLFragment(Node parent)
    throws WebObjectsException
  {
    Document document = parent.getOwnerDocument();
    Element root = document.createElement("exp");
    parent.appendChild(root);
    WebNodeImpl rootNode = (WebNodeImpl)getRootNode();
    root.appendChild(rootNode.generateDisplayXMLNode(document));

    return root;
  }

  /**
   * Copies through XML with the f frame and xtab form values, loaded into a new expression. The
   * clone's owner becomes its FAdaptor rather than this expression's owner, and its locale comes
   * from the session rather than from this instance.
   */
  WebExpressionImpl createClone() throws WebObjectsRuntimeException {
    WebExpressionImpl clone = new WebExpressionImpl(this.factory);
    WebXMLBuilder builder = new WebXMLBuilder();

    buildXML(builder, true);

    String xml = builder.getBuffer().toString();

    try
    {
      clone.loadFromXML(xml);
    } catch (WebObjectsException e) {
      throw new WebObjectsRuntimeException(e.getMessage());
    }

    return clone;
  }

  /**
   * Returns a raw set filled by the root, which throws when there is no root.
   */
  Set getSelectedUnits() {
    Set s = new HashSet();
    this.rootNode.fillSelectedUnits(s);
    return s;
  }

  public WebRelationshipNode createRelationshipNode()
  {
    return createRelationshipNode(null);
  }

  /**
   * Builds a relationship node of expression type 15, appended to the root when no parent is
   * given.
   */
  public WebRelationshipNode createRelationshipNode(WebNode parent)
  {
    WebRelationshipNodeImpl node = null;
    try
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering("com.ralrerix.web.objects.WebExpressionImpl", "createRelationshipNode", new Object[] { parent });
      }

      node = new WebRelationshipNodeImpl(this.factory, 15, -1, this);

      if (parent == null)
        this.rootNode.appendChild(node);
      else
        parent.appendChild(node);
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.objects.WebExpressionImpl", "createRelationshipNode", node);
      }
    }
    return node;
  }

  void buildXML(WebXMLBuilder builder, boolean output_root_interval_units) {
    buildXML(builder, output_root_interval_units, true);
  }

  /**
   * When output_root_frame_tag is true, the mi document is wrapped in an f element.
   */
  void buildXML(WebXMLBuilder builder, boolean output_root_interval_units, boolean output_root_frame_tag)
  {
    if (output_root_frame_tag) {
      builder.addChild("f");
    }
    buildMiXML(builder, output_root_interval_units);
    builder.closeElements("f", true);
  }

  /**
   * Writes mi with an in element holding the object infos of the nodes and prompts, then the
   * prompt instances body, then exp. A fresh object info of type 1 collects the infos. The root's
   * infos are written only when it has children. Prompts come from getPromptInstances, so the
   * owner's list is used when no own list is set.
   */
  void buildMiXML(WebXMLBuilder builder, boolean saveXtabFormValues)
  {
    builder.addChild("mi");
    builder.addChild("in");

    WebObjectInfoImpl owner = new WebObjectInfoImpl(this.factory, 1);
    if ((this.rootNode != null) && (this.rootNode.getChildCount() > 0))
    {
      this.rootNode.buildOis(builder, owner);
    }
    if (getPromptInstances() != null) {
      getPromptInstances().buildOis(builder, owner);
    }
    builder.closeElement();

    if (getPromptInstances() != null) {
      getPromptInstances().buildXMLBody(builder);
    }
    buildXMLBody(builder, saveXtabFormValues);
    builder.closeElement();
  }

  /**
   * Same layout as buildMiXML without xtab form values, but it reads only the promptInstances
   * field, with no fallback to the owner's list.
   */
  String getMdxLimitXML() {
    WebXMLBuilder builder = new WebXMLBuilder();
    builder.addChild("mi");
    builder.addChild("in");
    WebObjectInfoImpl owner = new WebObjectInfoImpl(this.factory, 1);
    if ((this.rootNode != null) && (this.rootNode.getChildCount() > 0))
    {
      this.rootNode.buildOis(builder, owner);
    }
    if (this.promptInstances != null) {
      this.promptInstances.buildOis(builder, owner);
    }
    builder.closeElement();
    if (this.promptInstances != null) {
      this.promptInstances.buildXMLBody(builder);
    }
    buildXMLBody(builder, false);
    builder.closeElement();
    return builder.getBuffer().toString();
  }

  /**
   * Resets first. The root counts as dirty only when the attribute equals "1" exactly.
   */
  void handleShortXML(SAXSupport parser, Attributes atts) throws SAXSupportException {
    reset();
    boolean rootDirty = "1".equals(atts.getValue("dirty"));
    new ShortHandler(parser, rootDirty);
  }

  /**
   * Applies the same collapse as getEffectiveRoot, but writes nothing when a collapsible root has
   * no children. It does not copy prompt instances to the single child. The dirty flag is written
   * with addBoolAttribute, and removeEmpty is cleared afterwards.
   */
  void buildShortXML(WebXMLBuilder builder, boolean escapeFrame)
  {
    builder.addChild("exp");

    if (isModified()) {
      builder.addBoolAttribute("dirty", true);
    }

    if (this.rootNode != null) {
      if ((this.removeEmpty) && (this.rootNode.getExpressionType() == 14) && (this.rootNode.getNodeType() == 4))
      {
        if (this.rootNode.getChildCount() != 0)
        {
          if (this.rootNode.getChildCount() == 1) {
            WebOperatorNode childnode = (WebOperatorNode)this.rootNode;
            int childfunction = childnode.getFunction();
            if ((childfunction == 19) || (childfunction == 20))
            {
              ((WebNodeImpl)this.rootNode.getChild(0)).buildShortXML(builder, escapeFrame); } else {
              this.rootNode.buildShortXML(builder, escapeFrame);
            }
          } else {
            this.rootNode.buildShortXML(builder, escapeFrame);
          }
        }
      } else {
        this.rootNode.buildShortXML(builder, escapeFrame);
      }
    }
    this.removeEmpty = false;
    builder.closeElement();
  }

  /**
   * Replaces the tree with an imported copy of the other expression's root, marked modified, then
   * copies its key counter and display string. Every prompt instance of the new tree is then added
   * to the owner's main list and flagged. The argument must be a WebExpressionImpl, since it is
   * cast.
   */
  public void populate(WebExpression expression) {
    this.rootNode.clear();
    WebNodeImpl newRoot = (WebNodeImpl)importNode(expression.getRootNode(), true);
    this.rootNode = newRoot;
    this.rootNode.setModified(true);

    this.keyCounter.populate(((WebExpressionImpl)expression).getKeyCounter());
    this.displayStr = ((WebExpressionImpl)expression).displayStr;

    List piList = collectPromptInstances(newRoot, PI_ALL);
    addToMainPromptInstances(piList);
  }

  /**
   * Moves a metric between the bare layout and the wrapped layout. currFunctionType is the
   * function type the node ends with, and targetFunctionType is the function it gets. If the type
   * already matches, only the function changes. Otherwise, under function type 1 the metric is a
   * direct child of node type 5. Under the other types it sits under an operator child of node
   * type 4, with function 23 and that single child.
   */
  public WebOperatorNode changeMetricFunctionType(WebOperatorNode operator, int currFunctionType, int targetFunctionType)
  {
    if (operator.getFunctionType() == currFunctionType) {
      operator.setFunction(targetFunctionType);
      return operator;
    }
    if ((currFunctionType < 1) || (currFunctionType > 3)) {
      throw new IllegalArgumentException("Invalid function type");
    }

    WebNode metricNode = null;
    WebNode metricOpNode = null;
    if (operator.getFunctionType() == 1)
    {
      for (int i = 0; i < operator.getChildCount(); i++) {
        WebNode child = operator.getChild(i);
        if (child.getNodeType() == 5) {
          metricNode = child;
          metricOpNode = metricNode;
          break;
        }
      }
    }
    else {
      for (int i = 0; i < operator.getChildCount(); i++) {
        WebNode child = operator.getChild(i);
        if ((child.getNodeType() == 4) && 
          (child.getNodeType() == 4) && (
          (((WebOperatorNode)child).getFunction() == 23) && (child.getChildCount() == 1)) && 
          (child.getChild(0).getNodeType() == 5))
        {
          metricNode = child.getChild(0);
          metricOpNode = child;
          break;
        }
      }
    }

    // The holder is removed first. For type 1, the bare metric goes in as first child; for 2 or 3,
    // a new operator of expression type 10 and function 23 wraps it and is moved to the front when
    // other children exist. Example: [op23[metric], x] changed to type 1 gives [metric, x].
    if ((metricNode != null) && (metricOpNode != null))
    {
      operator.removeChild(metricOpNode);
      if (currFunctionType == 1) {
        ((WebOperatorNodeImpl)operator).setFunctionType(currFunctionType);
        if (operator.getChildCount() > 0)
          operator.insertBefore(metricNode, operator.getChild(0));
        else {
          operator.appendChild(metricNode);
        }
        operator.setFunction(targetFunctionType);
      }
      else if ((currFunctionType == 2) || (currFunctionType == 3)) {
        ((WebOperatorNodeImpl)operator).setFunctionType(currFunctionType);
        WebNode node = createOperatorNode(10, 23, operator);

        if (operator.getChildCount() > 1) {
          operator.insertBefore(node, operator.getChild(0));
        }

        node.appendChild(metricNode);
        operator.setFunction(targetFunctionType);
      }

      return operator;
    }

    // Reached when no metric was found; the tree is unchanged at this point.
    throw new IllegalArgumentException("Cannot find original shortcut node under operator node");
  }

  protected WebObjectsFactory getFactory()
  {
    return this.factory;
  }

  WebObjectInfoImpl getOwner()
  {
    return this.dependentContainer;
  }

  /**
   * Copies the prompt instance references of the whole subtree into the filter's list; nothing is
   * added for a subtree without prompts.
   */
  private void importPromptInstances(WebFilter f, WebNode importedNode)
  {
    List piList = collectPromptInstances(importedNode, PI_ALL);
    if (piList.size() > 0)
    {
      ((WebPromptInstancesImpl)f.getPromptInstances()).piList.addAll(piList);
    }
  }

  static List collectPromptInstances(WebNode node, int opt)
  {
    List collected = new ArrayList();
    collectPromptInstances(node, collected, opt);
    return collected;
  }

  /**
   * Pre-order walk: a promptable node's own instances are added before those of its children.
   * Example: with PI_ADDED, a node with flagged A and unflagged B, over a child with flagged C,
   * yields [A, C].
   */
  static void collectPromptInstances(WebNode node, List dest, int opt)
  {
    if ((node instanceof WebPromptableNodeImpl)) {
      WebPromptableNodeImpl pnode = (WebPromptableNodeImpl)node;
      if ((pnode.promptInstances != null) && (pnode.promptInstances.size() > 0))
      {
        List piList = pnode.promptInstances.piList;
        if (opt == PI_ALL) {
          dest.addAll(piList);
        }
        else if (opt == PI_ADDED) {
          for (int i = 0; i < piList.size(); i++) {
            if (((WebPromptInstanceImpl)piList.get(i)).isAddedToMain) {
              dest.add(piList.get(i));
            }
          }

        }
        else
        {
          for (int i = 0; i < piList.size(); i++) {
            if (!((WebPromptInstanceImpl)piList.get(i)).isAddedToMain) {
              dest.add(piList.get(i));
            }
          }
        }
      }
    }
    for (int i = 0; i < node.getChildCount(); i++)
      collectPromptInstances((WebNodeImpl)node.getChild(i), dest, opt);
  }

  /**
   * Does nothing without an owner or with a null or empty list. Duplicates are not checked, so
   * adding the same instances twice lists them twice.
   */
  void addToMainPromptInstances(List piList)
  {
    if ((this.dependentContainer != null) && (piList != null) && (piList.size() > 0))
    {
      WebPromptInstancesImpl mainPIList = (WebPromptInstancesImpl)this.dependentContainer.getPromptInstances();

      mainPIList.piList.addAll(piList);
      setIsAddedToMain(piList, true);
    }
  }

  /**
   * The removal of the tree's prompt instances from the owner's list is done by the node class;
   * nothing happens without a root.
   */
  void removeFromMainPromptInstances() {
    if (this.rootNode != null)
      WebNodeImpl.removePromptInstancesFromMain(this.rootNode);
  }

  static void setIsAddedToMain(List piList, boolean isAdded)
  {
    for (int i = 0; i < piList.size(); i++)
      ((WebPromptInstanceImpl)piList.get(i)).isAddedToMain = isAdded;
  }

  /**
   * Each instance gets the next unique pin from the main list, in list order.
   */
  static void setPinsOnPromptInstance(List piList, WebPromptInstancesImpl mainPIList)
  {
    for (int i = 0; i < piList.size(); i++)
      ((WebPromptInstanceImpl)piList.get(i)).setPin(mainPIList.getNextUniquePin());
  }

  /**
   * Clears the tree, then has the object server turn the escaped text into expression XML. A
   * WebObjectInfoContainer parses that XML; its handleBody resets this expression and makes itself
   * the owner. The original owner is therefore saved before and restored after. Prompt instances
   * the container collected go to that owner's main list. MSTRWebAPIException is wrapped in
   * WebObjectsException.
   */
  public void populate(String xml)
    throws WebObjectsException
  {
    try {
      WebObjectInfoImpl tempDependentContainer = this.dependentContainer;

      clear();

      String expressionXML = WebUtils.getObjectServer().GetFilterExpression(this.factory.getIServerSession().getSessionID(), "<FilterExp>" + WebUtils.encodeXMLString(xml) + "</FilterExp>");

      WebObjectInfoContainer container = new WebObjectInfoContainer();
      container.populate(expressionXML);

      if (tempDependentContainer != null) {
        WebPromptInstancesImpl piList = container.getPromptInstancesImpl();
        if ((piList != null) && (piList.size() > 0))
          ((WebPromptInstancesImpl)tempDependentContainer.getPromptInstances()).addToMain(piList);
      }
      this.dependentContainer = tempDependentContainer;
      setModified(true);
    } catch (MSTRWebAPIException e) {
      throw new WebObjectsException(e);
    }
  }

  public WebNode createNode(String text)
    throws WebObjectsException
  {
    return createNode(text, getRootNode());
  }

  /**
   * Parses the text in a temporary expression that shares this owner, imports the first child of
   * its root, and appends the copy to the given parent. A null parent or empty text throws before
   * the server is called.
   */
  public WebNode createNode(String text, WebNode parentNodeOut)
    throws WebObjectsException
  {
    WebNode newNodeToReturn = null;

    if (parentNodeOut == null) {
      throw new WebObjectsException("The parent node cannot be null");
    }
    if (StringUtils.isEmpty(text)) {
      throw new WebObjectsException("The expression string cannot be empty");
    }

    WebExpressionImpl expression = new WebExpressionImpl(this.factory, this.dependentContainer);
    expression.populate(text);

    newNodeToReturn = importNode(expression.getRootNode().getFirstChild());

    parentNodeOut.appendChild(newNodeToReturn);

    return newNodeToReturn;
  }

  String getDispalyStr()
  {
    return this.displayStr;
  }

  /**
   * Returns the display string, which is null when none was read.
   */
  public String toString()
  {
    return getDispalyStr();
  }

  /**
   * Text read with the XML is returned only while the tree is unchanged; after any modification
   * the result is null.
   */
  String getPlainText()
  {
    return isModified() ? null : this.plainText;
  }

  void setPromptInstances(WebPromptInstancesImpl piList)
  {
    this.promptInstances = piList;
  }

  /**
   * Lookup order: the own list, then the owner's list, else null.
   */
  WebPromptInstancesImpl getPromptInstances() {
    if (this.promptInstances != null) {
      return this.promptInstances;
    }
    if (this.dependentContainer != null) {
      return (WebPromptInstancesImpl)this.dependentContainer.getPromptInstances();
    }

    return null;
  }

  boolean containsPrompts() {
    return (this.rootNode != null) && (this.rootNode.containsPrompts());
  }

  /**
   * Reads the short form. An nd element at depth 1 becomes the root, created without an owner and
   * with the last flag true. When the outer element closes at depth 0, the root is wrapped if
   * needed and then, when the element was dirty, marked modified, so the flag lands on the final
   * root.
   */
  private class ShortHandler extends AbstractHandler
  {
    private boolean finalModified;

    ShortHandler(SAXSupport support, boolean rootDirty)
    {
      super(support);
      this.finalModified = false;

      this.finalModified = rootDirty;
    }

    protected void doStartElement(String ns, String localName, String qName, AttributesXt atts) throws SAXException
    {
      if ((this.depth == 1) && ("nd".equals(localName))) {
        WebExpressionImpl.this.rootNode = WebNodeImpl.createNode(this.parser, atts, WebExpressionImpl.this.factory, null, WebExpressionImpl.this, true);
      }
    }

    protected void doEndElement(String ns, String localName, String qName) throws SAXException
    {
      if (this.depth == 0) {
        WebExpressionImpl.this.setProperRootNode();
        if (this.finalModified)
          WebExpressionImpl.this.rootNode.setModified(true);
      }
    }
  }

  /**
   * Reads the long form. At depth 1 it takes any text collected so far as the display string, and
   * it builds an nd element into the root with the owner and the last flag false. At depth 0 the
   * root is wrapped and marked dirty as in ShortHandler.
   */
  private class LongHandler extends AbstractHandler
  {
    private boolean finalModified;

    LongHandler(SAXSupport parser)
    {
      super(parser);
      this.finalModified = false;
    }

    LongHandler(SAXSupport parser, boolean rootDirty)
    {
      this(parser);
      this.finalModified = rootDirty;
    }

    protected void doStartElement(String ns, String localName, String qName, AttributesXt atts) throws SAXException
    {
      if (this.depth == 1)
      {
        // Only non-empty text replaces the display string.
        if (getText().length() > 0)
        {
          String str = getText();

          WebExpressionImpl.this.displayStr = str;
        }
        if ("nd".equals(localName)) {
          WebExpressionImpl.this.rootNode = WebNodeImpl.createNode(this.parser, atts, WebExpressionImpl.this.factory, WebExpressionImpl.this.dependentContainer, WebExpressionImpl.this, false);
        }
      }
    }

    protected void doEndElement(String ns, String localName, String qName)
      throws SAXException
    {
      if (this.depth == 0) {
        WebExpressionImpl.this.setProperRootNode();
        if (this.finalModified)
          WebExpressionImpl.this.rootNode.setModified(true);
      }
    }
  }

  /**
   * Passes an f element at depth 1 to the filter's handleEmbedded and ignores all other events.
   */
  private static class FHandler extends AbstractHandler
  {
    WebFilterCustomGroupImpl f = null;

    FHandler(WebFilterCustomGroupImpl f)
    {
      this.f = f;
    }

    protected void doStartElement(String ns, String localName, String qName, AttributesXt atts) throws SAXException {
      if ((this.depth == 1) && ("f".equals(localName)))
        this.f.handleEmbedded(this.parser);
    }

    protected void doEndElement(String ns, String localName, String qName)
    {
    }
  }

  /**
   * Filter whose exp body is parsed into the enclosing expression instead of a new one. handleBody
   * resets that expression, sets it as the filter's expression and reads the root with the adaptor
   * as owner. Any other body element is ignored.
   */
  private class FAdaptor extends WebFilterCustomGroupImpl
  {
    public FAdaptor(WebObjectsFactory factory)
    {
      super(factory);
    }

    public void handleStandalone(String xml) throws SAXException {
      WebUtils.parseXML(xml, new WebExpressionImpl.FHandler(this));
    }

    void handleBody(SAXSupport parser, String qName, AttributesXt atts)
      throws SAXException
    {
      if (qName.equals("exp")) {
        WebExpressionImpl.this.reset();
        this.expression = WebExpressionImpl.this;
        this.expression.handleRoot(parser, this, atts);
      }
    }
  }

  /**
   * Object info of type 8 used only as a parse target. An exp body resets the enclosing expression
   * and reads into it with the container as owner.
   */
  private class WebObjectInfoContainer extends WebObjectInfoImpl
  {
    WebObjectInfoContainer()
    {
      super(WebExpressionImpl.this.factory, 8);
    }

    void handleBody(SAXSupport parser, String qName, AttributesXt atts)
      throws SAXException
    {
      if (qName.equals("exp")) {
        WebExpressionImpl.this.reset();
        WebExpressionImpl.this.handleRoot(parser, this, atts);
      }
    }
  }

  /**
   * An exp element at depth 1 is read by the reset-first handleRoot, keeping the owner set by
   * handleEmbedded.
   */
  private class ExpHandler extends AbstractHandler
  {
    ExpHandler(SAXSupport parser)
    {
      super(parser);
    }

    protected void doStartElement(String ns, String localName, String qName, AttributesXt atts) throws SAXException
    {
      if ((this.depth == 1) && ("exp".equals(localName)))
        WebExpressionImpl.this.handleRoot(this.parser, WebExpressionImpl.this.dependentContainer, ns, localName, qName, atts);
    }

    protected void doEndElement(String ns, String localName, String qName)
    {
    }
  }
}
