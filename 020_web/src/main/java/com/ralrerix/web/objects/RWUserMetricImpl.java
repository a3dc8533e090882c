/*
 * Represents one user-defined metric of a report data set by wrapping a WebMetricImpl and
 * delegating its identity, name and formula to it. The instance is filled from an "rwdsdm" XML
 * element: handle reads the element's attributes, and the inner UserMetricHandler resolves the
 * metric, its format and its formula. buildStateBody writes the element back in the same shape.
 * Renames and formula edits each emit a delta through the document definition's shared RWDelta,
 * and renames also update the unaliased template metrics of grids and graphs on the same data set.
 * Equality and hashing go by the metric ID.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.KeyedObject;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWObject;
import com.ralrerix.web.objects.rw.RWSection;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.objects.rw.RWUserMetric;
import com.ralrerix.web.objects.rw.RWVisitor;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class RWUserMetricImpl implements RWUserMetric, KeyedObject, WebFormatHost {

  private static final String CLASSNAME="com.ralrerix.web.objects.RWUserMetricImpl";

  private RWUserMetricsImpl parent;
  private WebMetricImpl metric;
  private WebFormatImpl format;
  private boolean aggFromBase;
  /**
   * Stays -1 unless a "dt" attribute was parsed; buildStateBody writes it back only when it
   * differs from -1.
   */
  private int dataType = -1;

  /**
   * The metric stays null until parsing reaches the "mt" child, so most methods here need handle
   * to have run first.
   */
  RWUserMetricImpl(RWUserMetricsImpl parent) {
    this.parent = parent;
  }

  RWUserMetricImpl(RWUserMetricsImpl parent, WebMetricImpl metric, String formula) {
    this.parent = parent;
    this.metric = metric;
    // Sets the formula directly, so no update delta is emitted at construction.
    this.metric.setFormula(formula);
  }

  // RWUserMetric

  public String getID() {
    return metric.getID();
  }

  public String getName() {
    return metric.getName();
  }

  public void setName(String name) {
    // Compares against the internal name, so setting the current name again emits no delta and
    // touches no aliases.
    if(!name.equals(metric.getNameInternally())) {
      propagateNameChange(name);
      metric.setNameSpecial(name);
      // Runs after setNameSpecial because it reads getName() for the "name" tag.
      generateNameUpdateDelta();
    }
  }

  private void propagateNameChange(String name) {
    RWInstanceImpl rwInstanceImpl = getDataSetImpl().getRwInstanceImpl();
    try {
      // Visits the whole instance; NameChangePropagator acts only on grid/graph definitions.
      rwInstanceImpl.iterate(new NameChangePropagator(name), true);
    } catch (WebObjectsException ex) {
      Log.logger.logp(Level.WARNING,
          CLASSNAME,
          "propagateNameChange",
          "EXCEPTION",
          ex);
      // Logs the full exception at WARNING level, but rethrows only its message as an unchecked
      // WebObjectsRuntimeException.
      throw new WebObjectsRuntimeException("Unexpected error: "+ex.getMessage());
    }
  }

  public String getFormula() {
    return metric.getFormula();
  }

  public void setFormula(String formula) {
    // A null formula fails here with a NullPointerException; an unchanged formula does nothing.
    if(!formula.equals(metric.getFormula())) {
      // Only checked once the formula actually differs, so passing the same formula to an
      // aggregated-from-base metric does not throw.
      if(isAggregateFromBase()) {
        throw new UnsupportedOperationException(
            "Can not change formula of an aggregated from base metric. You can remove this metric and add new metric with the new formular");
      }
      metric.setFormula(formula);
      generateUpdateDelta();
    }
  }

  public WebFormat getFormat() {
    if(format == null)
      format = WebFormatFactory.createFormat(
          metric.getFactory().getIServerSession(),  "rwfmt", this);
    return format;
  }

  public WebMetric getMetric() {
    return getMetricImpl();
  }

  public boolean isAggregateFromBase() {
    return aggFromBase;
  }

  // internal methods

  void setFormulaImpl(String formula) {
    // Updates the formula without the delta or the aggregated-from-base check that setFormula
    // applies.
    metric.setFormula(formula);
  }

  WebMetricImpl getMetricImpl() {
    return metric;
  }

  void setMetricImpl(WebMetricImpl metric) {
    this.metric = metric;
  }

  /**
   * Key used by KeyedObject; it is the metric ID, the same value equals and hashCode use.
   */
  public Object _getObKey() {
    return metric.getID();
  }

  // WebFormatHost

  public RWDataSet getDataSet() {
    return parent.getDataSetImpl();
  }

  /**
   * Emits nothing on each format change; addDeltas later sends any pending format changes in one
   * delta.
   */
  public void generateFormatDelta(WebFormat format, WebPropertyObj po) {
    // do nothing
  }

  public WebObjectsFactory getFactory() {
    return metric.getFactory();
  }

  // internal methods

  RWDataSetImpl getDataSetImpl() {
    return parent.getDataSetImpl();
  }

  /**
   * Starts the definition's shared delta with the given type, lets the data set write its unit
   * identification, and tags the metric ID. Callers add their own tags and must call endDelta.
   */
  RWDelta startDelta(int deltaType) {
    RWDataSetImpl dataSet = getDataSetImpl();
    RWDelta delta = dataSet.getRwInstanceImpl()
    .getDefinitionImpl().getDelta();
    delta.startDelta(deltaType);
    dataSet.generateUnitDelta(delta);
    delta.addValueTag("metric_id", metric.getID());
    return delta;
  }

  void generateRemoveDelta() {
    startDelta(42).endDelta();
  }

  void generateNameUpdateDelta() {
    RWDelta delta = startDelta(41);
    delta.addValueTag("name", getName());
    delta.endDelta();
  }

  void generateUpdateDelta() {
    RWDelta delta = startDelta(41);
    delta.addValueTag("derived_metric_formula", getFormula());
    delta.addValueTag("name", getName());
    delta.endDelta();
  }

  void addDeltas(boolean deep) {
    // Skipped when the format was never created or has no pending changes.
    if (format != null && format.hasDelta()) {
      RWDelta delta = startDelta(46);
      delta.addChild("rwfmt");
      format.buildContentXml(delta, false, true, deep);
      delta.closeElement();
      delta.endDelta();
    }
  }

  void handle(SAXSupport parser, String namespace, Attributes atts,
      WebObjectInfoImpl oiMap) {
    new UserMetricHandler(parser, oiMap);
    boolean afb = false;
    String v;
    if ((v = atts.getValue("afb")) != null) {
      // Only the exact value "1" sets the flag; any other value or a missing attribute leaves it
      // false.
      afb = "1".equals(v);
    }
    aggFromBase = afb;
    // A missing "dt" leaves the data type at -1.
    int dt = -1;
    if ((v = atts.getValue("dt")) != null) {
      // A non-numeric value throws NumberFormatException.
      dt = Integer.parseInt(v);
    }
    dataType = dt;
  }

  public int getDataType() {
    return dataType;
  }

  private class UserMetricHandler extends WebAbstractHandler {

    // for saving results
    private String formula;

    public UserMetricHandler(SAXSupport parser, WebObjectInfoImpl oiMap) {
      super(parser, oiMap);
    }

    protected void doStartElement(String namespace, String localName,
        String qName, AttributesXt atts) throws SAXException {
      // Only direct children of "rwdsdm" are handled; deeper elements are left to the nested
      // handlers.
      if (depth == 1) {
        if ("mt".equals(localName)) {
          RWUserMetricImpl.this.metric = (WebMetricImpl) getOi(atts);
        } else if ("rwfmt".equals(localName)) {
          // Uses the metric's factory, so "mt" must come before "rwfmt" in the element, as
          // buildStateBody writes it.
          RWUserMetricImpl.this.format = WebFormatFactory.createFormat(
              RWUserMetricImpl.this.metric.getFactory().getIServerSession(),
              "rwfmt",
              RWUserMetricImpl.this);
          RWUserMetricImpl.this.format.handleFmt(parser, atts);
        } else if ("uprs".equals(localName)) {
          new RWUnitInfoImpl(RWUserMetricImpl.this.metric.getFactory()).handle(parser, parent.getDataSetImpl().getUnitInfos(), RWUserMetricImpl.this.metric);
        }
      }
    }

    protected void doEndElement(String namespace, String localName,
        String qName) {
      if (depth == 1) {
        if ("derived_metric_formula".equals(localName)) {
          // Only stored here; it is applied when the enclosing element closes.
          this.formula = getText();
        } else if ("metric_format_type".equals(localName)) {
          RWUserMetricImpl.this.metric.setIsAllowedHtmlExecution(getIntValue());
        }
      } else if (depth == 0) {
        // At depth 0 the "rwdsdm" element itself is ending; without a formula child, the formula
        // is set to null.
        RWUserMetricImpl.this.metric.setFormula(formula);
      }
    }
  }

  void buildStateOis(WebXMLBuilder xml, WebObjectInfoImpl oiMap) {
    oiMap.addDependent(xml, metric);
  }

  void buildStateBody(WebXMLBuilder xt, WebObjectInfoImpl oiMap, int deep) {
    xt.addChild("rwdsdm");
    // Written as "1"/"0" to match how handle reads "afb" back.
    xt.addAttribute("afb", aggFromBase?"1":"0");
    if (dataType != -1) {
      xt.addAttribute("dt", dataType);
    }
    xt.addChild("mt");
    // A reference by the metric's idAttr, not the metric itself; buildStateOis adds the metric to
    // oiMap so this reference can be resolved.
    xt.addAttribute("rfd", metric.idAttr);
    xt.closeElement();
    if (format != null) {
      format.buildXMLBody(xt);
    }
    xt.addChild("derived_metric_formula");
    xt.addText(metric.getFormula());
    xt.closeElement();
    xt.closeElement();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof RWUserMetric) {
      RWUserMetric m = (RWUserMetric) obj;
      // Any RWUserMetric with the same ID counts as equal, whatever its name or formula.
      return this.getID().equals(m.getID());
    }
    return false;
  }

  @Override
  public int hashCode() {
    return this.getID().hashCode();
  }

  private class NameChangePropagator implements RWVisitor{

    private String newName;

    NameChangePropagator(String newName) {
      this.newName = newName;
    }

    public void onObject(RWObject object) {
      RWUnitDef def = object.getDefinition();
      if(!(def instanceof RWGridGraphDefImpl))
        return;
      RWGridGraphDefImpl ggDef = (RWGridGraphDefImpl) def;
      // Reference comparison: only grids and graphs bound to this exact data set object are
      // updated.
      if(ggDef.getDataSetImpl()!=getDataSetImpl())
        return;
      WebTemplateMetrics templateMetrics =
        ggDef.getViewInstanceImpl().getTemplateImpl().getTemplateMetrics();
      int size = templateMetrics.size();
      for(int i=0; i < size; i++) {
        WebTemplateMetricImpl metric = (WebTemplateMetricImpl)
        templateMetrics.get(i);
        if(metric.getMetric().getID().equals(getMetricImpl().getID())) {
          // A template metric with its own alias keeps it; only unaliased ones follow the new
          // name.
          if(!metric.hasAlias()) {
            metric.setAliasInternally(newName);
          }
        }
      }
    }

    public void onStartSection(RWSection section) {
    }

    public void onEndSection(RWSection section) {
    }
  }
}
