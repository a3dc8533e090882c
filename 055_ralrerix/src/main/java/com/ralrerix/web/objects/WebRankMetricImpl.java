/*
 * Holds the settings of a rank on a metric: sort direction, a dynamic flag and an optional
 * break-by unit. The constructor resolves the metric against the report instance's template first
 * and its working set second, and keeps whichever source matched. Name, ID and the derived check
 * read from that source, and the template saved during the lookup is what setBreakByUnit checks
 * against.
 */
package com.ralrerix.web.objects;

class WebRankMetricImpl
  implements WebRankMetric
{
  private WebMetric metric;
  private WebObjectInfo breakByUnit;
  private boolean ascending;
  private boolean dynamic;
  private WebObjectsFactory factory;
  WebTemplateMetric templateMetric;
  private WebTemplate template;
  private WebObjectInfoImpl workingSetObject;

  WebRankMetricImpl(WebObjectsFactory factory, WebMetric metric, WebReportInstanceImpl wri)
    throws IllegalArgumentException, WebObjectsException
  {
    this.metric = metric;
    this.templateMetric = null;
    this.template = null;
    this.workingSetObject = null;

    // Sets template plus either templateMetric or workingSetObject, or throws when the metric is
    // null or found in neither place.
    validateMetric(this.metric, wri);

    this.breakByUnit = null;
    this.ascending = true; this.dynamic = false; this.factory = factory;
  }

  boolean isBaseMetricDerived() {
    // Only one of templateMetric and workingSetObject is set by validateMetric, so this branch
    // picks the source the metric came from.
    if (this.templateMetric != null) {
      return this.templateMetric.isDerived();
    }

    return this.workingSetObject.getWorkingSetInfo().isDerivedMetric();
  }

  String getName() {
    if (this.templateMetric != null) {
      return this.templateMetric.getMetric().getName();
    }

    return this.workingSetObject.getName();
  }

  String getID() {
    if (this.templateMetric != null) {
      return this.templateMetric.getMetric().getID();
    }

    return this.workingSetObject.getID();
  }

  public WebMetric getMetric() {
    return this.metric;
  }

  public boolean isAscending() {
    return this.ascending;
  }

  public void setAscending(boolean ascending) {
    this.ascending = ascending;
  }

  public WebObjectInfo getBreakByUnit() {
    return this.breakByUnit;
  }

  public void setBreakByUnit(WebObjectInfo breakByUnit)
    throws IllegalArgumentException
  {
    if (breakByUnit != null)
    {
      WebObjectInfo ele = null;

      // The unit must be a unit of the template; passing null skips the check and clears the
      // break-by level.
      if (this.template.getTemplateUnit(breakByUnit) == null)
      {
        throw new IllegalArgumentException("The break-by level specified does not exist in the template.");
      }
    }

    this.breakByUnit = breakByUnit;
  }

  public boolean isDynamic() {
    return this.dynamic;
  }

  public void setDynamic(boolean dynamic) {
    this.dynamic = dynamic;
  }

  private void validateMetric(WebMetric metric, WebReportInstanceImpl wri)
    throws IllegalArgumentException, WebObjectsException
  {
    if (metric == null) {
      throw new IllegalArgumentException("The metric cannot be null.");
    }

    this.template = wri.getTemplate();
    WebTemplateMetrics twms = this.template.getTemplateMetrics();

    // A template match wins even when the metric is also in the working set.
    if (twms.contains(metric)) {
      int key = twms.keyOf(metric);
      this.templateMetric = twms.getItemByKey(key);
    }
    else
    {
      this.workingSetObject = ((WebWorkingSetImpl)wri.getWorkingSet()).getObjectInfoInWorkingSet(metric);

      if (this.workingSetObject == null)
        throw new IllegalArgumentException("The metric does not exist in neither the template or the working set.");
    }
  }
}
