package com.ralrerix.web.objects;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

class WebTemplateImpl extends WebObjectInfoImpl implements WebTemplate
{
  /**
   * Number of axes on a template (rows, columns, pages).
   */
  static final int NUMAXES = 3;

  /** A delta doc to send back to iserver. */
  private WebTemplateDelta templateDelta;
  /** Manages axis collection and retrieval.  Is a unique class defined within this file. */
  private TemplateAxes axisSet;
  /** The next key to hand out. */
  private int nextKey;
  /** used to generate DOMs */
  private DOMSupport domSupport;
  /* Keeps track of whether we were filled from a report definition (vs instance xml). */
  private boolean fromRptDefn = false;
  /** This is the special metrics entity.  There is a TU associated with it as well.*/
  private WebTemplateMetrics templateMetrics;

  // this is used for ref purpose only
  private WebReportInstanceImpl ownerInstance;
  private Node cachedINNode;  

  /** map for caching: key: the id of a ix; value: the ix node */
  private HashMap inCacheMap;

  /** true means subtotals are not hidden */
  private boolean showingSubtotals;

  /** true means banding is not hidden */
  private boolean showingBanding;

  // **Performance--
  private WebObjectsPerfManager perfManager = new WebObjectsPerfManager();

  WebTemplateImpl(WebObjectsFactory webObjectsFactory)
  {
    super(webObjectsFactory, 2);

    initTemplate();
  }

  WebTemplateImpl(WebObjectsFactory webObjectsFactory, String id)
  {
    super(webObjectsFactory, id, 2);

    initTemplate();
  }

  /**
   * Returns the current instance template delta. If null, then one is created.
   */
  WebTemplateDelta getTemplateDelta()
  {
    if (templateDelta == null)
    {
      templateDelta = new WebTemplateDelta(factory, this);
    }
    return templateDelta;
  }

  /**
   * Applies to instances.
   */
  private void initTemplate()
  {
    domSupport = DOMSupport.newInstance();

    axisSet = new TemplateAxes(factory, this);
    nextKey = 1;
    templateMetrics = null;
    templateDelta = null;
    ownerInstance = null;
    cachedINNode = null;
    inCacheMap = null;
    showingSubtotals = false;
    showingBanding = false;
  }

  HashMap getINCacheMap()
  {
    if (inCacheMap == null)
    {
      if (cachedINNode == null)
      {
        throw new WebObjectsRuntimeException("IN nodes not yet loaded");
      }
      inCacheMap = new HashMap();
      NodeList ixList = cachedINNode.getChildNodes();
      for (int i = 0; i < ixList.getLength(); i++)
      {
        Element ixNode = (Element) ixList.item(i);
        String key = ixNode.getAttribute("id");
        inCacheMap.put(key, ixNode);
      }
    }
    return inCacheMap;
  }

  void setOwnerReportInstance(WebReportInstance inst)
  {
    ownerInstance = (WebReportInstanceImpl)inst;
  }
  
  WebReportInstance getOwnerReportInstance() {
    return ownerInstance;
  }

  /**
   * Updates the max known key if this one is higher than prior max.
   * 
   * @param k The max key.
   */
  void setHighestKey(int k)
  {
    if (nextKey < (k + 1))
    {
      nextKey = k + 1;
    }
  }

  /**
   * There are contexts where we take xml from report definitions or instance xml.
   * 
   * @param b
   */
  void setFromRptDefn(boolean b)
  {
    fromRptDefn = b;
  }

  /**
   * This is just an auto-incrementer.
   * 
   * @return The next available key.
   */
  int getNextUniqueKey()
  {
    return nextKey++;
  }

  /**
   * Returns the rows axis.
   */
  public WebAxis getRows()
  {
    perfManager.init("WebTemplateImpl.getRows");
    try
      {
        return axisSet.getAxis(1);
      }
    finally
      {
        perfManager.finish();
      }
  }

  /**
   * Returns the columns axis.
   */
  public WebAxis getColumns()
  {
    perfManager.init("WebTemplateImpl.getColumns");
    try
      {
        return axisSet.getAxis(2);
      }
    finally
      {
        perfManager.finish();
      }
  }

  /**
   * Returns the pages axis.
   */
  public WebAxis getPages()
  {
    perfManager.init("WebTemplateImpl.getPages");
    try
      {
        return axisSet.getAxis(3);
      }
    finally
      {
        perfManager.finish();
      }
  }

  /**
   * Returns the axis with the given index.
   * 
   * @param axis The axis index.
   * @return The indexed axis.
   * @throws IllegalArgumentException if the index does not exist.
   */
  public WebAxis getAxis(int axis) throws IllegalArgumentException
  {
    perfManager.init("WebTemplateImpl.getAxis");
    try
      {
        switch (axis)
          {
            case 1:
              return getRows();
            case 2:
              return getColumns();
            case 3:
              return getPages();
            default:
              throw new IllegalArgumentException("Axis index does not exist.");
          }
      }
    finally
      {
        perfManager.finish();
      }
  }

  /**
   * Checks for the metrics collection on the template.
   */
  public boolean hasMetrics()
  {
    // Eagerly "walk" the template to ensure that any metrics (preceded by <cd>, but not
    // included in the <mts> element) are included.
    axisSet.unCacheAll();
    if (templateMetrics != null && templateMetrics.size() > 0)
    {
      return true;
    }
    return false;
  }

  /**
   * Returns the metrics collection on the template, creating one if none exists.
   */
  public WebTemplateMetrics getTemplateMetrics()
  {
    // If no metrics and wants some, create some. This covers the case where we got here
    // without ever populating the model.
    axisSet.unCacheAll();
    if (templateMetrics != null)
    {
      return templateMetrics;
    }
    addMetrics(2, 1);

    return templateMetrics;
  }

  /**
   * Adds an object to the template. If the object is already on the template, it is moved.
   * 
   * @param webObjectInfo The object to add.
   * @param axis The axis to which the object is added.
   * @param pos The position on the axis to which the object is added. The axis index is 1-based.
   * @return The WebTemplateUnit created for the added object.
   * @throws UnsupportedOperationException
   * @throws IllegalArgumentException The index does not exist.
   */
  public WebTemplateUnit add(WebObjectInfo webObjectInfo, int axis, int pos) throws UnsupportedOperationException,
      IllegalArgumentException
  {
    perfManager.init("WebTemplate.add");
    try
      {
        WebAxisImpl theAxis = (WebAxisImpl) axisSet.getAxis(axis);

        // First, look for the object on the template.
        WebTemplateUnit theUnit = findObject(webObjectInfo);

        // Apply the changes to the XML doc.
        if (templateDelta == null)
        {
          templateDelta = new WebTemplateDelta(factory, this);
        }

        WebTemplateUnitImpl wtui;

        if (theUnit != null)
        {
          // It's alright to move objects within the template via
          // adds and removes...so set up the doc accordingly.
          templateDelta.appendPivotUnitToDelta(webObjectInfo.getID(), webObjectInfo.getType(), axis, pos);
          axisSet.getAxis(theUnit.getAxisIndex()).removeUnit(theUnit);
          theAxis.addUnit(theUnit, pos);
          return theUnit;
        }
        else
        {
          wtui = new WebTemplateUnitImpl(factory, theAxis);
          wtui.setOITarget(webObjectInfo);
          wtui.setKey(getNextUniqueKey());
          wtui.setAliasInternally(webObjectInfo.getName());
          theAxis.addUnit(wtui, pos);
          // Add the new unit to the doc.
          templateDelta.appendAddUnitToDelta(webObjectInfo.getID(), webObjectInfo.getType(), axis, pos,
              webObjectInfo.getDisplayName());
        }
        return wtui;
      }
    finally
      {
        perfManager.finish();
      }
  }

  /**
   * Adds the metrics collection to the template on the given axis at a position.
   * 
   * @param axis The AXIS index at which to add the metrics.
   */
  public WebTemplateUnit addMetrics(int axis, int pos) throws UnsupportedOperationException, IllegalArgumentException
  {
    WebTemplateUnitImpl theUnit = (WebTemplateUnitImpl) findMetrics();

    WebAxisImpl theAxis = (WebAxisImpl) axisSet.getAxis(axis);

    if (templateDelta == null)
    {
      templateDelta = new WebTemplateDelta(factory, this);
    }
    if (theUnit != null)
    {
      // It's alright to move objects within the template via
      // adds and removes...so set up the doc accordingly.
      templateDelta.appendPivotMetricsToDelta(axis, pos);
      axisSet.getAxis(theUnit.getAxisIndex()).removeUnit(theUnit);
      theAxis.addUnit(theUnit, pos);
    }
    else
    {
      theUnit = new WebTemplateUnitImpl(factory, theAxis);
      WebTemplateMetricsImpl metricsCollection = new WebTemplateMetricsImpl(factory, theUnit);
      theUnit.setMetricsTarget(metricsCollection);
      theUnit.setKey(getNextUniqueKey());
      theAxis.addUnit(theUnit, pos);
      templateMetrics = metricsCollection;
    }

    return theUnit;
  }

  /**
   * Removes an object from the template.
   * 
   * @param webObjectInfo
   * @throws UnsupportedOperationException
   * @throws IllegalArgumentException If the object is not on the template.
   */
  public void remove(WebObjectInfo webObjectInfo) throws UnsupportedOperationException, IllegalArgumentException
  {
    WebTemplateUnit theUnit = findObject(webObjectInfo);

    if (templateDelta == null)
    {
      templateDelta = new WebTemplateDelta(factory, this);
    }

    if (theUnit != null)
    {
      templateDelta.appendRemoveUnitToDelta(webObjectInfo.getID(), webObjectInfo.getType());
      axisSet.getAxis(theUnit.getAxisIndex()).removeUnit(theUnit);
    }
    else
    {
      throw new IllegalArgumentException("Object not found on template.");
    }
    return;
  }

  /**
   * Removes the metrics collection from the template. THROWS: UnsupportedOperationException If metrics are not present.
   */
  public void removeMetrics() throws UnsupportedOperationException
  {
    // Eagerly "walk" the template to ensure that any metrics (preceded by <cd>, but not
    // included in the <mts> element) are included.
    axisSet.unCacheAll();

    if (templateMetrics != null)
    {
      WebTemplateUnit unit = templateMetrics.getTemplateUnit();
      WebAxisImpl theAxis = axisSet.getAxis(unit.getAxisIndex());
      templateMetrics.clear();
      theAxis.removeUnit(unit);
      templateMetrics = null;
    }
    else
    {
      throw new UnsupportedOperationException("Metrics collection not found in template.");
    }
    return;
  }

  /**
   * Returns a template unit given its index on the axis.
   * 
   * @param axisIdx The index of the axis.
   * @param pos The 1-based position of the template unit.
   * @return The WebTemplateUnit object.
   * @throws UnsupportedOperationException
   * @throws IllegalArgumentException If no template unit exists at the given position.
   */
  public WebTemplateUnit getTemplateUnit(int axisIdx, int pos) throws UnsupportedOperationException,
      IllegalArgumentException
  {
    perfManager.init("WebTemplate.getTemplateUnit");
    try
      {
        WebAxis theAxis = axisSet.getAxis(axisIdx);
        theAxis.elements();// for cache

        Enumeration theEnum = null;

        if (pos >= 1 && pos <= theAxis.size())
        {
            return (WebTemplateUnit) theAxis.get(pos - 1);
        }
        else
        {
          throw new IllegalArgumentException("No template unit exists at the given position.");
        }
      }
    finally
      {
        perfManager.finish();
      }
  }

  /**
   * Returns a template unit given its object.
   * 
   * @param webObjectInfo The object for which the template unit is to be returned.
   * @return The WebTemplateUnit object.
   * @throws UnsupportedOperationException
   * @throws IllegalArgumentException If the object is not on the template.
   */
  public WebTemplateUnit getTemplateUnit(WebObjectInfo webObjectInfo) throws UnsupportedOperationException,
      IllegalArgumentException
  {
    perfManager.init("WebTemplate.getTemplateUnit");
    try
      {
        WebTemplateUnit theUnit = findObject(webObjectInfo);
        if (theUnit == null)
        {
          throw new IllegalArgumentException("Object not found on template");
        }

        return theUnit;
      }
    finally
      {
        perfManager.finish();
      }
  }

  /**
   * Adds an object to the template. Objects may be added to the template irrespective of whether they currently exist
   * on the template.
   * 
   * @param tu The WebTemplateUnit object to be added to the template.
   * @param axis The axis index to which the unit is added.
   * @param pos The position on the axis at which the unit is added. The axis index is 1-based.
   * @return The WebTemplateUnit object added to the template.
   * @throws UnsupportedOperationException
   * @throws IllegalArgumentException The unit is null or a metrics unit not already on the template.
   */
  public WebTemplateUnit add(WebTemplateUnit tu, int axis, int pos) throws UnsupportedOperationException,
      IllegalArgumentException
  {
    perfManager.init("WebTemplate.add");
    try
      {
        if (tu == null)
        {
          throw new IllegalArgumentException("Template Unit is null");
        }
        if (templateDelta == null)
        {
          templateDelta = new WebTemplateDelta(factory, this);
        }

        WebTemplateUnitImpl wtuImpl = (WebTemplateUnitImpl) tu;

        WebAxisImpl fromAxis = (WebAxisImpl) axisSet.getAxis(tu.getAxisIndex());

        if (fromAxis.containsKey(wtuImpl.getKey()))
        {
          // Move from one axis to another in the delta.
          if (wtuImpl.getOITarget() != null)
          {
            WebObjectInfo oInfo = wtuImpl.getOITarget();
            templateDelta.appendPivotUnitToDelta(oInfo.getID(), oInfo.getType(), axis, pos);
          }
          else
          {
            templateDelta.appendPivotMetricsToDelta(axis, pos);
          }
          // Move from one axis to the other.
          fromAxis.removeUnit(wtuImpl);
        }
        else
        {
          // A new unit being added to the template. Add it to the axis and to the delta.
          WebAxisImpl toAxis = (WebAxisImpl) axisSet.getAxis(axis);

          WebObjectInfo oi = wtuImpl.getOITarget();
          wtuImpl.setKey(getNextUniqueKey());
          wtuImpl.setCurrentAxis(toAxis);

          String alias = wtuImpl.getAlias();

          if ((alias == null || alias.length() == 0) && oi != null)
          {
            alias = oi.getDisplayName();
          }

          if (oi != null)
          {
            templateDelta.appendAddUnitToDelta(oi.getID(), oi.getType(), wtuImpl.getAxisIndex(), pos, alias);
          }
          else
          {
            throw new IllegalArgumentException(
                "Cannot add a template unit object containing a metrics collection which is not already on the template.");
          }
        }
        // Add the unit to the target axis.
        WebAxisImpl theAxis = axisSet.getAxis(axis);
        theAxis.addUnit(wtuImpl, pos);
        return wtuImpl;
      }
    finally
      {
        perfManager.finish();
      }
  }

  /**
   * Removes a template unit from the template.
   * 
   * @param tu The WebTemplateUnit object to remove.
   * @throws UnsupportedOperationException
   * @throws IllegalArgumentException If the unit is not found.
   */
  public void remove(WebTemplateUnit tu) throws UnsupportedOperationException, IllegalArgumentException
  {
    WebAxis theAxis = axisSet.getAxis(tu.getAxisIndex());
    try
      {
        theAxis.removeItemByKey(tu.getKey());
      }
    catch (IllegalArgumentException ex)
      {
        throw new IllegalArgumentException("Template unit not found in collection.");
      }
    return;
  }

  /**
   * Returns a template unit with the given key.
   * 
   * @param key The key of the WebTemplateUnit object you want to return.
   * @return the template unit object
   * @throws UnsupportedOperationException
   * @throws IllegalArgumentException If the key is not found.
   */
  public WebTemplateUnit findTemplateUnit(int key) throws UnsupportedOperationException, IllegalArgumentException
  {
    // Loop through the axes and look for a unit with the given key.
    for (int i = 1; i <= 3; i++)
    {
      WebAxis theAxis = axisSet.getAxis(i);
      try
        {
          return (WebTemplateUnit) theAxis.getItemByKey(key);
        }
      catch (IllegalArgumentException ex)
        {
          /* *** ignore *** */
          continue;
        }
    }
    throw new IllegalArgumentException("Key not found on template.");
  }

  /**
   * Sets the current element id for a given template unit.
   * 
   * @param elementId string (see semantics)
   * @throws UnsupportedOperationException
   * @throws IllegalArgumentException
   */
  public void setCurrentElement(String elementId) throws UnsupportedOperationException, IllegalArgumentException
  {
    perfManager.init("WebTemplate.setCurrentElement");
    try
      {
        WebTemplateUnit tu = findTUFromElementID(elementId);

        if (tu != null)
        {
          tu.setCurrentElement(elementId);
        }
        else
        {
          // *** The delta page by just lumps the element ID on the delta.
          templateDelta.appendPageByToDelta(elementId);
        }
      }
    finally
      {
        perfManager.finish();
      }
  }

  /**
   * Finds the template unit object given the elementID.
   */
  private WebTemplateUnit findTUFromElementID(String elementId)
  {
    if (elementId == null || elementId.length() == 0)
    {
      throw new IllegalArgumentException("The elementID cannot be null or empty.");
    }

    if (templateDelta == null)
    {
      templateDelta = new WebTemplateDelta(factory, this);
    }

    WebTemplateUnit tu;
    String prefix = elementId.substring(0, 2);
    WebObjectSource os;
    WebObjectInfo oi;

    // Catch the most obvious.
    if ("BB".equals(prefix))
    {
      // *** Select from attribute node.
      String id = elementId.substring(3, 35);
      os = factory.getObjectSource();
      try {
          oi = os.getObject(id, 12);
      } catch(WebObjectsException woe) {
          throw new IllegalArgumentException(woe.getMessage());
      }
      tu = findObjectBackwards(oi);
      if (tu == null)
        throw new IllegalArgumentException("Template unit containing given element not found on template.");
      return tu;
    }
    else if ("BE".equals(prefix))
    {
    	String id = elementId.substring(3, 35);
        os = factory.getObjectSource();
        try {
        	oi = os.getObject(id, 1);
        } catch(WebObjectsException woe) {
        	throw new IllegalArgumentException(woe.getMessage());
        }
        tu = findObjectBackwards(oi);
        if (tu == null)
          throw new IllegalArgumentException("Template unit containing given element not found on template.");
        return tu;
    }
    else if ("CD".equals(prefix))
    {
      // *** Get whatever metric was selected.
      String id = elementId.substring(3, 35);
      os = factory.getObjectSource();
      try {
          oi = os.getObject(id, 4);
      } catch(WebObjectsException woe) {
          throw new IllegalArgumentException(woe.getMessage());
      }
      tu = findMetrics();
      if (tu == null)
        throw new IllegalArgumentException("Template unit containing given element not found on template.");
      return tu;
    }
    else if ("DB".equals(prefix))
    {
      // *** Select from the generic element.
      return null;
    }
    else if ("HF".equals(prefix))
    {
      String id = elementId.substring(3, 35);
      os = factory.getObjectSource();
      try {
          oi = os.getObject(id, 47);
      } catch(WebObjectsException woe) {
          throw new IllegalArgumentException(woe.getMessage());
      }
      tu = findObjectBackwards(oi);
      if (tu == null)
        throw new IllegalArgumentException("Template unit containing given element not found on template.");
      return tu;
    }
    else if ("IE".equals(prefix))
    {
      // *** Search for the text field.
      // *** The "highlighting" actually is dictated by the grid itself. So do nothing to the delta.
      return null;
    }
    else if ("LE".equals(prefix))
    {
      // *** Select on a threshold.
      // *** Clear current is only needed.
      return null;
    }
    else if ("NE".equals(prefix))
    {
      // *** Select on a document button.
      // *** Clear current is only needed.
      return null;
    }
    // Nothing to do for other prefixes.
    return null;
  }

  /**
   * Sets the current element for a given template unit. This method also sets the link contents.
   * 
   * @param elementId The element ID.
   * @param linkIndex A link index. This index is a 1-based index corresponding to the numeric text embedded in the link. This
   *        number is not represented on the grid itself. For example: [1], [2] and [3] are represented in the grid as
   *        "Link". So link index one corresponds to the element containing [1].
   */
  public void setCurrentElement(String elementId, int linkIndex) throws UnsupportedOperationException,
      IllegalArgumentException
  {
    perfManager.init("WebTemplate.setCurrentElement");

    try
      {
        WebTemplateUnit tu = findTUFromElementID(elementId);

        if (tu != null)
        {
          tu.setCurrentElement(elementId, linkIndex);
        }
        else
        {
          // *** The delta page by just lumps the element ID on the delta.
          templateDelta.appendPageByToDelta(elementId, linkIndex);
        }
      }
    finally
      {
        perfManager.finish();
      }
  }

  /**
   * Returns the template unit whose target is the webObjectInfo. (BUSINESS OBJECT METHOD)
   */
  WebTemplateUnit findObject(WebObjectInfo webObjectInfo)
  {
    WebAxisImpl theAxis;
    for (int i = 1; i <= 3; i++)
    {
      theAxis = axisSet.getAxis(i);
      WebTemplateUnit theUnit = theAxis.findTemplateUnit(webObjectInfo);
      if (theUnit != null)
      {
        return theUnit;
      }
    }
    return null;
  }

  WebTemplateUnit findObjectBackwards(WebObjectInfo webObjectInfo)
  {
    WebAxisImpl theAxis;
    int i;
    for (i = 3; i > 0; i--)
    {
      theAxis = axisSet.getAxis(i);
      WebTemplateUnit theUnit = theAxis.findTemplateUnit(webObjectInfo);
      if (theUnit != null)
      {
        return theUnit;
      }
    }
    return null;
  }

  /**
   * Returns the metrics precedeing the <mts> element. This method is required since metrics, if present, are not
   * considered to be in the collection.
   */
  WebTemplateUnit findMetrics()
  {
    // Ensure cached metrics are pre-cached.
    axisSet.unCacheAll();
    // Return the unit associated with the metrics.
    if (templateMetrics != null)
    {
      return templateMetrics.getTemplateUnit();
    }
    return null;
  }

  /**
   * This exists just for the template unit to set the metric TU on the template if it finds one.
   * 
   * @param m
   */
  void setTemplateMetrics(WebTemplateMetrics m)
  {
    templateMetrics = m;
  }

  /**
   * @return A snippet xml for the instance delta doc for this template.
   * @throws com.ralrerix.web.objects.WebObjectsException
   */
  String getDeltaXML() throws WebObjectsException
  {
    // The delta may not have been initialized yet.
    if (templateDelta == null)
    {
      templateDelta = new WebTemplateDelta(factory, this);
    }
    return templateDelta.getXML();
  }

  public void populate() throws WebObjectsException
  {
    // For instance xml vs rpt defn?
    if (!fromRptDefn)
    {
      super.populate();
    }
    else
    {
      if (ownerInstance == null)
      {
        String str1 = ErrorMsgLib.getAndFormatString(
                    factory.getIServerSession().getLocale(), -2147481525);
        String str2 = ErrorMsgLib.getAndFormatString(
                    factory.getIServerSession().getLocale(), -2147481524);
        String errStr = ErrorMsgLib.getAndFormatString(
                    factory.getIServerSession().getLocale(), -2147205068, new String[]{str1, str2});
          throw new WebObjectsException(errStr, -2147205068);
      }
      int flags = ownerInstance.getResultFlags(); 
      if((flags & 0x800000) != 0) {
        String resultsAsXML = ownerInstance.getResultsAsXML();
        populate(resultsAsXML);
      }
      else {
        ownerInstance.setResultFlags(0x800000);
        String resultsAsXML = ownerInstance.getResultsAsXML();
        populate(resultsAsXML);
        ownerInstance.setResultFlags(flags);
      }
    }
  }

  /**
   * Loads the template from a report xml node.
   */
  void populateFromXMLNode(Node root) throws WebObjectsException
  {
    // Let's be sure...
    initTemplate();
    // Gather up the xml some.
    Node viewTemplateNode = null;
    Node vssNode = null;
    NodeList mProps;
    mProps = root.getChildNodes();
    NodeList ritProps;
    NodeList viewRpt;
    Node webTemplateProp = null;
    
    for (int i = 0; i < mProps.getLength(); i++)
    {
      Node knode = mProps.item(i);
      String propertyName = knode.getNodeName();
      if ("in".equals(propertyName))
      {
        setCachedINNode(knode);
      }
      else if ("rit".equals(propertyName))
      {
        ritProps = knode.getChildNodes();
        for (int j = 0; j < ritProps.getLength(); j++)
        {
          Node jnode = ritProps.item(j);
          if ("view_report".equals(jnode.getNodeName()))
          {
            viewRpt = jnode.getChildNodes();
            for (int k = 0; k < viewRpt.getLength(); k++)
            {
              Node knode2 = viewRpt.item(k);
              if ("view_template".equals(knode2.getNodeName()))
              {
                webTemplateProp = knode2;
              }
            }
          }
        }
      }
      else if ("vss".equals(propertyName))
      {
        vssNode = knode;
      }
    }
    if (webTemplateProp != null)
    {
      // Do the vss. This should come first to set up the delta...
      if (vssNode != null)
      {
        templateDelta = new WebTemplateDelta(factory, this);
        // This loads up the WebSorts ond deltas...
        templateDelta.loadFromXMLNode(vssNode);        
      }
      this.loadTemplateDoc(this.getINCacheMap(), webTemplateProp);
    }
    else
    {
      if (fromRptDefn)
      {
        String str = ErrorMsgLib.getAndFormatString(
              factory.getIServerSession().getLocale(), -2147481526);
        String[] params = {str};
        String errStr = ErrorMsgLib.getAndFormatString(
              factory.getIServerSession().getLocale(), -2147205069, params);
        throw new WebObjectsException(errStr, -2147205069);
      }
      super.populateFromXMLNode(root);
    }
  }
  
  /**
   * The template has its own method which is called by WebInfoNode when we're working with
   * report instance generated xml.
   */
  public void populate(String str) throws WebObjectsException
  {
    if(str == null || str.length() == 0) {
      populate();
      return;
    }
    // The defn is interesting in that it's wrapped by a document so we need to get one and
    // get at the document element....like this.
    Document theDoc;
    try
      {
        theDoc = domSupport.parse(str);
      }
    catch(XMLSupportException xse) {
        throw new WebObjectsException(xse.getMessage(), -2147205070);
    }
    populateFromXMLNode(theDoc.getDocumentElement());
  }

  /**
   * This is the primary initializer. The template is given an entry point and spreads out to
   * the axes and units...
   * 
   * @param ix The map of IX's for the instance template doc case.
   * @param node A document/doc fragment representing ("template") a report view.
   * @throws WebObjectsException
   */
  private void loadTemplateDoc(HashMap ix, Node node) throws WebObjectsException
  {
    NodeList info = node.getChildNodes();
    NodeList axeChildren;
    Node ax2 = null;
    // Gather up the axes, process; one call per.
    for (int i = 0; i < info.getLength(); i++)
    {
      Node knode = info.item(i);
      String name = knode.getNodeName();
      if ("max_unit_key".equals(name))
      {
        // We get this one so as to increment it for handing out new keys.
        String key = knode.getFirstChild().getNodeValue();
        if (key != null && key.length() > 0)
        {
          nextKey = Integer.parseInt(key) + 1;
        }
      }
      if ("is_subtotals_hidden".equals(name))
      {
        String nodeValue = knode.getFirstChild().getNodeValue();
        if(nodeValue != null) {
            showingSubtotals = nodeValue.equals("0");
        }
      }
      else if ("is_banding_hidden".equals(name))
      {
        String nodeValue = knode.getFirstChild().getNodeValue();
        if(nodeValue != null) {
            showingBanding = nodeValue.equals("0");
        }
      }
      else if ("axe".equals(name))
      {
        axeChildren = knode.getChildNodes();
        if (axeChildren.getLength() < 1)
        {
          String str2 = ErrorMsgLib.getAndFormatString(
              factory.getIServerSession().getLocale(), -2147481526);
          String[] params = {"ax", str2};
          String errStr = ErrorMsgLib.getAndFormatString(
              factory.getIServerSession().getLocale(), -2147205115, params);
          throw new WebObjectsException(errStr, -2147205115);
        }
        int xAxis;
        Node lax = null;
        ax2 = null;
        Node ax3 = null;
        // Gather up the axes
        for (int l = 0; l < axeChildren.getLength(); l++)
        {
          Node gnode = axeChildren.item(l);
          try
            {
              xAxis = Integer.parseInt(((Element) gnode).getAttribute("ix"));
            }
          catch (NumberFormatException ex)
            {
              continue;
            }
          switch (xAxis)
            {
              case 1:
                lax = gnode;
                break;
              case 2:
                ax2 = gnode;
                break;
              case 3:
                ax3 = gnode;
                break;
            }
        }
        // These pass the node collection reference; only the pieces referred to by interesting
        // WebAxis objects get converted from raw xml to interesting objects...
        axisSet.cacheAxes(lax, ax2, ax3, ix);
      }
    }
  }

public String getXML(boolean encode)
{
  String xml = getXML();
  if(encode)
    return WebUtils.encodeXMLString(xml);
  else
    return xml;
}

  public String getXML()
  {
      if (!fromRptDefn)
      {
        return super.getXML();
      }
      return domSupport.serialize(getXMLDoc());
  }
  /**
   * Be aware that while our templates have a tendency to be from a rpt def doc, here, now, under this constraint
   * we're talking instance, and ought to get the stuff to generate instance xml.
   */
  Document getXMLDoc()
  {
      if (!fromRptDefn) {
          return super.getXMLDoc();
      }
    Document xmlStuffDoc = domSupport.newDocument();
    // Outer node here. We generate here only when we're moving from DL to instance.
    Node mi = xmlStuffDoc.createElement("mi");
    Node in = xmlStuffDoc.createElement("in");
    // Doc setup, "boilerplate".
    Node rit = xmlStuffDoc.createElement("rit");
    Node view_report = xmlStuffDoc.createElement("view_report");
    Node view_template = xmlStuffDoc.createElement("view_template");
    Node max_unit_key = xmlStuffDoc.createElement("max_unit_key");
    Node axe = xmlStuffDoc.createElement("axe");
    // org out the axes
    xmlStuffDoc.appendChild(mi);
    mi.appendChild(in);
    mi.appendChild(rit);
    rit.appendChild(view_report);
    view_report.appendChild(view_template);
    view_template.appendChild(axe);
    view_template.appendChild(max_unit_key);
    Node showSubTotalsNode = xmlStuffDoc.createElement("is_subtotals_hidden");
    Text showSubTotalsValue = xmlStuffDoc.createTextNode(this.showingSubtotals ? "0" : "1");
    view_template.appendChild(showSubTotalsNode);
    showSubTotalsNode.appendChild(showSubTotalsValue);
    Node showBandingNode = xmlStuffDoc.createElement("is_banding_hidden");
    Text showBandingValue = xmlStuffDoc.createTextNode(this.showingBanding ? "0" : "1");
    view_template.appendChild(showBandingNode);
    showBandingNode.appendChild(showBandingValue);
    // Append the delta.
    if (this.templateDelta != null)
    {
      Document delta = this.templateDelta.getXMLDoc(false);
      Element deltaElement = delta.getDocumentElement();
      Node deltaNode = xmlStuffDoc.importNode(deltaElement, true);
      mi.appendChild(deltaNode);
    }
    int i;
    // map of ix key/label
    HashMap ixMap = new HashMap();    
    WebRFDCounter ixCounter = new WebRFDCounter();
      for (i = 1; i <= 3; i++)
    {
      // The axes.
      Element ax = xmlStuffDoc.createElement("ax");
      ax.setAttribute("ix", String.valueOf(i));
      axe.appendChild(ax);
      axisSet.generateAxisXML(xmlStuffDoc, ax, ixMap, ixCounter, i);
    }
    // generate in doc
    for (Element ixElement : (Collection<Element>) ixMap.values()) {
        in.appendChild(ixElement);
    }
    // generate max
    max_unit_key.appendChild(xmlStuffDoc.createTextNode(String.valueOf(nextKey - 1)));
    return xmlStuffDoc;
  }
  
  void setCachedINNode(Node cachedINNode) {
      inCacheMap = null;
      this.cachedINNode = cachedINNode;
  }

  /**
   * Returns the subtotal for a given metric.
   */
  public WebTemplateMetricSubtotals getSubtotals(WebMetric metric) throws IllegalArgumentException
  {
    WebTemplateMetrics theMetrics = getTemplateMetrics();
    WebTemplateMetric targetMetric = (WebTemplateMetric) theMetrics.getItemByKey(theMetrics.keyOf(metric));
    return targetMetric.getSubtotals();
  }

  /**
   * Returns a list of template attributes.
   */
  public SimpleList getTemplateAttributes()
  {
    SimpleListImpl templateAttributes = new SimpleListImpl();
    for (int i = 1; i <= 3; i++)
    {
      Enumeration e = axisSet.getAxis(i).elements();
      // Of these units on this axis, add only the attributes to the list.
      while (e.hasMoreElements())
      {
        WebTemplateUnit tu = (WebTemplateUnit) e.nextElement();
        if (tu.getUnitType() == 1)
        {
          ((SimpleListObj) templateAttributes).add(tu.getTarget());
        }
      }
    }
    ((SimpleListObj) templateAttributes).setReadOnly(true);
    return templateAttributes;
  }

  /**
   * Returns a list of template units (TUs), not the targets. For each axis, the TUs are iterated for that axis in that
   * particular axis collection order.
   */
  public SimpleList getUnits()
  {
    SimpleListImpl units = new SimpleListImpl();
    for (int i = 1; i <= 3; i++)
    {
      Enumeration e = axisSet.getAxis(i).elements();
      // Add all units on this axis to the list.
      while (e.hasMoreElements())
      {
        ((SimpleListObj) units).add((WebTemplateUnit) e.nextElement());
      }
    }
    ((SimpleListObj) units).setReadOnly(true);
    return units;
  }

  /**
   * Indicates whether an object is on the template.
   * 
   * @param o The object to search for.
   * @return Whether an object exists on the template or not.
   */
  public boolean contains(WebObjectInfo o)
  {
    // Can't rely on a WebObjectInfo.equals() on this as we just don't have everything we need to
    // support that conclusion.
    if (o.getType() == 4)
    {
      // Eagerly "walk" the template to ensure that any metrics (preceded by <cd>, but not
      // included in the <mts> element) are included.
      axisSet.unCacheAll();
      if (templateMetrics != null && templateMetrics.contains(o))
      {
        return true;
      }
    }
    else
    {
      if (this.findObject(o) != null)
      {
        return true;
      }
    }
    return false;
  }

  public boolean isShowSubtotals()
  {
    return showingSubtotals;
  }

  public void showSubtotals(boolean flag)
  {
    if (showingSubtotals != flag)
    {
      showingSubtotals = flag;
      if (templateDelta == null)
      {
        templateDelta = new WebTemplateDelta(factory, this);
      }
      templateDelta.appendShowSubtotals(flag);
    }
  }

  public boolean isShowBanding()
  {
    return showingBanding;
  }

  public void showBanding(boolean flag)
  {
    if (showingBanding != flag)
    {
      showingBanding = flag;
      if (templateDelta == null)
      {
        templateDelta = new WebTemplateDelta(factory, this);
      }
      templateDelta.appendShowBanding(flag);
    }
  }

  /*
   * (non-Javadoc)
   * @see com.ralrerix.web.objects.WebTemplate#clearCurrentElements()
   */
  public void clearCurrentElements()
  {
    if (templateDelta == null)
    {
      templateDelta = new WebTemplateDelta(factory, this);
    }
    templateDelta.appendPageByToDelta("");
  }

  void appendSortsDelta(Document doc, Node parent)
  {
    for (int i = 1; i <= 3; i++)
    {
      axisSet.getAxis(i).appendDelta(doc, parent);
    }
  }
  
  // Remaps an "rfd" reference to a (possibly newly imported) ix element in the output cache.
  static void cleanSingleNode(Document doc, HashMap ixMap, HashMap ixCache, Element node, WebRFDCounter counter) {
      String ixKey = node.getAttribute("rfd");
      if(ixKey == null)
          return;
      Element formElement = (Element)ixMap.get(ixKey);
      if(formElement == null)
          return;
      String ixid = formElement.getAttribute("did");
      // Let's look this up.
      Element ixElement = (Element)ixCache.get(ixid);
      if(ixElement != null) {
          node.setAttribute("rfd", ixElement.getAttribute("id"));
      }
      else {
          ixElement = (Element)doc.importNode(formElement,true);
          // Add it to the doc and add it to the cache.
          int nextID = counter.getNextUniqueID();
          ixElement.setAttribute("id", String.valueOf(nextID));
          node.setAttribute("rfd", String.valueOf(nextID));
          ixCache.put(formElement.getAttribute("did"), ixElement);
      }
      
  }
  
  class TemplateAxes
  {
    /** Each axis's node state before the conversion of that axis to a WebAxisImpl. */
    private Node[] axisCache = new Node[NUMAXES];

    /** A simple list of known axes. */
    private WebAxisImpl[] axisCollection = new WebAxisImpl[NUMAXES];

    private WebObjectsFactory factory;
    private WebTemplateImpl ownerTemplate;
    private HashMap cachedINMap;

    TemplateAxes(WebObjectsFactory f, WebTemplateImpl owner)
    {
      factory = f;
      ownerTemplate = owner;
      cachedINMap = null;
    }

    void cacheAxes(Node row, Node col, Node page, HashMap ix)
    {
      // No populates here, just remember what the axes look like.
      axisCache[0] = row;
      axisCache[1] = col;
      axisCache[2] = page;
      cachedINMap = ix;
      // Redo our array of axes; the array is our memory....
      axisCollection = new WebAxisImpl[NUMAXES];
    }

    WebAxisImpl getAxis(int index)
    {
      WebAxisImpl theAxis = axisCollection[index - 1];
      if (theAxis == null)
      {
        Node n = axisCache[index - 1];
        theAxis = new WebAxisImpl(factory, index, ownerTemplate);
        if (n != null)
        {
          theAxis.loadFromXMLNodes(cachedINMap, n);
        }
        // Let the cache go.
        axisCache[index - 1] = null;
        axisCollection[index - 1] = theAxis;
      }
      return theAxis;
    }

    void unCacheAll()
    {
      for (int i = 1; i <= 3; i++)
      {
        getAxis(i);
      }
    }

    /**
     * This method can be thought of as working with whatever the model is holding representing axes. The model can be
     * just top level (untouched (eagerly) by user) nodes that came in the rpt def, or it can be actual objects
     * representing that xml that spring up as a result of method calls (still worked from rpt def doc).
     */
    void generateAxisXML(Document doc, Element ax, HashMap ixMap, WebRFDCounter ixCounter, int axisNum)
    {
      // If there's a node, we haven't been touched yet... Use the cached nodes.
      if (axisCache[axisNum - 1] != null)
      {
        Node tempNode;
        Node elem = doc.importNode(axisCache[axisNum - 1], true);
        // This axis - we're going to the level of "apparent" interest.
        NodeList aui = elem.getChildNodes();
        Node auikidlet;
        String tobeKarin;
        // For each unit item, and in turn an attributes's forms - or a metric.
        for (int i = 0; i < aui.getLength(); i++)
        {
          auikidlet = aui.item(i);
          // Got to tag ids with template doc unique/delta doc transport positions.
          tobeKarin = auikidlet.getNodeName();
          if ("tu".equals(tobeKarin))
          {
            // Each template unit holds either a metrics collection (mts), or a (attribute/consol/HF) form.
            NodeList tuStuff = auikidlet.getChildNodes();
            Node msiPrudicator;
            for (int j = 0; j < tuStuff.getLength(); j++)
            {
              msiPrudicator = tuStuff.item(j);
              tobeKarin = msiPrudicator.getNodeName();
              if ("mts".equals(tobeKarin))
              {
                NodeList mets = msiPrudicator.getChildNodes();
                for (int k = 0; k < mets.getLength(); k++)
                {
                  tempNode = mets.item(k);
                  if ("template_metric".equals(tempNode.getNodeName()))
                  {
                    NodeList metStuff = tempNode.getChildNodes();
                    for (int m = 0; m < metStuff.getLength(); m++)
                    {
                      Node tempNode2 = metStuff.item(m);
                      String tempStr2 = tempNode2.getNodeName();
                      if ("mt".equals(tempStr2))
                      {
                        Element eTempNode2 = (Element) tempNode2;
                        cleanSingleNode(doc, WebTemplateImpl.this.inCacheMap, ixMap, eTempNode2, ixCounter);
                      }
                      else if ("subtotals".equals(tempStr2))
                      {
                        WebTemplateMetricImpl.cleanSubtotalXML(doc, WebTemplateImpl.this.inCacheMap, ixMap, tempNode2,
                            ixCounter);
                      }
                    }
                  }
                }
              }
              // Now look to see if it's a template_attribute, template_consolidation,
              // template_customgroup or template_dimension.
              else
              {
                String formHeader;
                if ("template_attribute".equals(tobeKarin))
                {
                  formHeader = "at";
                }
                else if ("template_consolidation".equals(tobeKarin))
                {
                  formHeader = "con";
                }
                else if ("template_customgroup".equals(tobeKarin))
                {
                  formHeader = "f";
                }
                else if ("template_dimension".equals(tobeKarin))
                {
                  formHeader = "dm";
                }
                else
                {
                  continue;
                }
                // A second pass.
                Node searchSpecialNode;
                NodeList units = msiPrudicator.getChildNodes();
                for (int n = 0; n < units.getLength(); n++)
                {
                  searchSpecialNode = units.item(n);
                  tobeKarin = searchSpecialNode.getNodeName();
                  if (formHeader.equals(tobeKarin))
                  {
                    // OK, this one's a form or metric or whatever...let's adjust for sorting.
                    cleanSingleNode(doc, WebTemplateImpl.this.inCacheMap, ixMap, (Element)searchSpecialNode, ixCounter);
                  }
                  else if ("attribute_forms".equals(tobeKarin))
                  {
                    WebTemplateAttributeImpl.fixFormsCache(doc, searchSpecialNode, WebTemplateImpl.this.inCacheMap,
                        ixMap, ixCounter);
                  }
                }
              }
            }
          }
          else if ("sorts".equals(tobeKarin))
          {
            WebAxisImpl.cleanSortsXML(doc, (Element)auikidlet, WebTemplateImpl.this.inCacheMap, ixMap, ixCounter);
          }
        }
        int kids = elem.getChildNodes().getLength();
        for (int i = 0; i < kids; i++)
        {
          ax.appendChild(elem.getChildNodes().item(0));
        }
      }
      else
      {
        // The axis exists as an object in the model; let it generate its own xml.
        if (axisCollection[axisNum - 1] != null)
        {
          axisCollection[axisNum - 1].setRFDCounter(ixCounter);
          axisCollection[axisNum - 1].generateAxisXML(ax, ixMap, ax.getOwnerDocument());
        }
      }
    }
  }
}
