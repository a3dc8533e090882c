/*
 * WorkingSetProxy wraps a working set and a report bean so that code holding a WebWorkingSet also
 * keeps the report bean up to date. Nearly every method forwards its arguments to the wrapped
 * working set and returns its answer unchanged. The two removeUnit methods work differently: they
 * remove the unit from the working set first, then pass the resulting report instance to the
 * report bean's setReportInstance. What the caller gets back is the value setReportInstance
 * returns. The proxy keeps no state of its own beyond the two references set in the constructor.
 */
package com.ralrerix.web.beans;

import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebDerivedElements;
import com.ralrerix.web.objects.WebElementSource;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebFilter;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebMDXDisplayUnit;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.objects.WebWorkingSet;

/**
 * WorkingSetProxy is a proxy for a WebWorkingSet object.
 * 
 * All calls are delegated to the original Working Set; when units are removed,
 * the resulting report instance is handed to the report bean.
 * 
 */

class WorkingSetProxy implements WebWorkingSet
{  
  /**
   * The delegate for every call. It is never null after construction and is never reassigned.
   */
  private WebWorkingSet _wws;
  /**
   * Receives the report instance from each removeUnit call. It is typed as ReportBeanImpl because
   * the constructor casts the supplied bean to that type.
   */
  private ReportBeanImpl _rb;
  
  WorkingSetProxy(WebWorkingSet orig, ReportBean report)
  {
    // The delegate is checked here, at construction, so a later forwarded call cannot reach a null
    // working set.
    if (orig==null) 
    {
      throw new IllegalArgumentException("Null WebWorkingSet.");
    }

    // keep an instance of the original WorkingSet for delegation, and 
    // cast the ReportBean.
    
    _wws = orig;
    // The cast throws ClassCastException if the ReportBean passed in is any other implementation.
    // The report argument itself is not checked for null.
    _rb = (ReportBeanImpl) report;

  }

  public WebAttributeForms getAllForms(WebAttribute assocAttribute)
      throws IllegalArgumentException, UnsupportedOperationException
  {
    return _wws.getAllForms(assocAttribute);
  }

  public void resetForms(WebAttribute attr) throws UnsupportedOperationException
  {
    // Only the working set's forms are reset; the report bean is not handed a new instance here.
    _wws.resetForms(attr);
  }

  public WebAttributeForms getForms(WebObjectInfo unit) throws IllegalArgumentException, UnsupportedOperationException
  {
    return _wws.getForms(unit);
  }

  public WebObjectInfo optObject(String objName) throws IllegalArgumentException
  {
    return _wws.optObject(objName);
  }

  public String getXdaDimensionId(WebObjectInfo obj)
  {
    return _wws.getXdaDimensionId(obj);
  }

  public String getXdaHierarchyId(WebObjectInfo obj)
  {
    return _wws.getXdaHierarchyId(obj);
  }

  public WebDerivedElements getDerivedElements(WebAttribute attr)
  {
    return _wws.getDerivedElements(attr);
  }

  public boolean hasViewFilterOn(WebObjectInfo obj)
  {
    return _wws.hasViewFilterOn(obj);
  }

  public String getXDATechnicalName(WebObjectInfo obj)
  {
    return _wws.getXDATechnicalName(obj);
  }

  public boolean isPassThrough(WebObjectInfo selObj)
  {
    return _wws.isPassThrough(selObj);
  }

  public boolean isDerivedAttribute(WebAttribute attributeForm) throws IllegalArgumentException
  {
    return _wws.isDerivedAttribute(attributeForm);
  }

  public int getObjectDataType(WebObjectInfo obj) throws IllegalArgumentException
  {
    return _wws.getObjectDataType(obj);
  }

  public boolean isLockedAttribute(WebAttribute attr) throws IllegalArgumentException
  {
    return _wws.isLockedAttribute(attr);
  }

  public int getArity(WebAttribute attr) throws IllegalArgumentException
  {
    return _wws.getArity(attr);
  }

  public String getAlias(WebObjectInfo objectInfo)
      throws IllegalArgumentException
  {
    return _wws.getAlias(objectInfo);
  }

  public WebAttributeForms getBrowseFormsInWorkingSet(WebAttribute assocAttribute)
      throws IllegalArgumentException, UnsupportedOperationException
  {
    return _wws.getBrowseFormsInWorkingSet(assocAttribute);
  }

  public WebElementSource getElementSource()
  {
    return _wws.getElementSource();
  }

  public WebFilter getFilter() throws WebObjectsException
  {
    // Any WebObjectsException from the delegate passes straight through to the caller.
    return _wws.getFilter();
  }

  public String getFormula(WebMetric metric) throws IllegalArgumentException
  {
    return _wws.getFormula(metric);
  }


  public SimpleList getObjectFilter()
  {
    return _wws.getObjectFilter();
  }

  public WebObjectInfo getObjectByName(String name, int type)
      throws IllegalArgumentException
  {
    return _wws.getObjectByName(name, type);
  }

  public WebObjectInfo getObject(String objectID, int type)
      throws IllegalArgumentException
  {
    return _wws.getObject(objectID, type);
  }

  public int getSortBy()
  {
    return _wws.getSortBy();
  }

  public WebAttributeForms getTemplateForms(WebAttribute assocAttribute)
      throws IllegalArgumentException, UnsupportedOperationException
  {
    return _wws.getTemplateForms(assocAttribute);
  }

  public WebFolder getWorkingSetObjects() throws WebObjectsException
  {
    return _wws.getWorkingSetObjects();
  }

  public WebFolder getWorkingSetObjects(int type, int subType)
      throws WebObjectsException
  {
    return _wws.getWorkingSetObjects(type,subType);
  }

  public WebAttributeForms getWorkingSetForms(WebAttribute icAttr)
      throws IllegalArgumentException
  {
    return _wws.getWorkingSetForms(icAttr);
  }

  public WebAttributeForms getViewForms(WebAttribute icAttr)
      throws IllegalArgumentException, UnsupportedOperationException
  {
    return _wws.getViewForms(icAttr);
  }

  public boolean isDerivedMetric(WebMetric metric)
      throws IllegalArgumentException
  {
    return _wws.isDerivedMetric(metric);
  }

  public boolean isFormOnWorkingSet(WebAttribute icAttr, WebAttributeForm icForm)
      throws UnsupportedOperationException
  {
    return _wws.isFormOnWorkingSet(icAttr,icForm);
  }

  public boolean isFormOnView(WebAttribute icAttr, WebAttributeForm icForm)
      throws UnsupportedOperationException
  {
    return _wws.isFormOnView(icAttr,icForm);
  }

  public boolean isOnTemplate(WebObjectInfo icInfo)
  {
    return _wws.isOnTemplate(icInfo);
  }

  public boolean isSortAsc()
  {
    return _wws.isSortAsc();
  }

  public void setSortAsc(boolean sortAsc)
  {
    // The sort state lives only in the delegate. isSortAsc and getSortBy read it back from there,
    // because the proxy holds no copy.
    _wws.setSortAsc(sortAsc);
  }

  public void setSortBy(int sortBy)
  {
    _wws.setSortBy(sortBy);
  }

  
  
  /*
   * METHODS BEGIN THAT ACTUALLY AFFECT THE WORKING SET
   * =================================================================
   */
  

  public void add(WebObjectInfo info) throws WebObjectsException
  {
    // The unit is added to the working set only. Unlike removeUnit, this does not pass a report
    // instance to the report bean.
    _wws.add(info);  
  }

  public WebReportInstance removeUnit(WebObjectInfo info) throws IllegalArgumentException, WebObjectsException, WebReportValidationException
  {
    WebReportInstance rInst;
    // The removal runs on the working set before the report bean is touched. If the delegate
    // throws, setReportInstance is never called and the bean keeps its current instance.
    rInst = _wws.removeUnit(info);
    
    // The proxy returns whatever setReportInstance returns, which is not necessarily the same
    // object as rInst.
    return _rb.setReportInstance(rInst,false);
  }

  public WebReportInstance removeUnit(WebObjectInfo info, boolean disableMetrics)
    throws IllegalArgumentException, WebObjectsException, WebReportValidationException
  {
    
    WebReportInstance rInst;
    
    // disableMetrics is passed to the delegate unchanged; otherwise this method follows the same
    // order as the single-argument removeUnit.
    rInst = _wws.removeUnit(info, disableMetrics);
    
    // The same false flag is passed here as in the other overload, so both removal paths update
    // the report bean in the same way.
    return _rb.setReportInstance(rInst,false);
  }


  /*
   * Limit expressions
   * ===========================================================================
   */

  
  public WebExpression getLimitSummary(int type) throws WebObjectsException
  {
    // The limit getters below only read from the delegate and return its expressions as given.
    return _wws.getLimitSummary(type);
  }

  public WebExpression getUnitLimit(WebObjectInfo info)
  {
    return _wws.getUnitLimit(info);
  }

  public WebExpression getMetricsLimit()
  {
    return _wws.getMetricsLimit();
  }
  
  public boolean canAddMDXUnit(WebMDXDisplayUnit unit)
    throws WebObjectsException
  {
    // Reports whether the delegate would accept the unit; this call itself adds nothing.
    return _wws.canAddMDXUnit(unit);
  }
  
  public void setXdaInfo(WebObjectInfo unit, String key, String info)
  {
    // The key and info are written straight to the delegate, with no check or copy in the proxy.
    _wws.setXdaInfo(unit, key, info);
  }

  public boolean hasDerivedElements(WebObjectInfo attribute) throws IllegalArgumentException, UnsupportedOperationException {
	  // A plain read from the delegate; its exceptions reach the caller unchanged.
	  return _wws.hasDerivedElements(attribute);
  }
}
