/*
 * Holds the user metrics of one report data set in a KeyedList sorted by name, ignoring case, with
 * the ID breaking ties. Parsing builds each entry from an "rwdsdm" child of the collection's
 * element, and buildStateOis and buildStateBody write the entries back in list order. remove takes
 * a metric out of the list, strips it from grid and graph templates, and emits that metric's
 * remove delta.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.KeyedList;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWObject;
import com.ralrerix.web.objects.rw.RWSection;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.objects.rw.RWUserMetric;
import com.ralrerix.web.objects.rw.RWUserMetrics;
import com.ralrerix.web.objects.rw.RWVisitor;

import java.util.Comparator;
import java.util.Enumeration;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 *
 * For internal use.
 */
class RWUserMetricsImpl implements RWUserMetrics {

  KeyedList metrics;

  private RWDataSetImpl parent;

  private static final Comparator nameComparator = new NameComparator();

  private static class NameComparator implements Comparator {

    public int compare(Object o1, Object o2) {
      int value = ((RWUserMetric)o1).getName().compareToIgnoreCase(
          ((RWUserMetric)o2).getName());
      // Equal names, such as "Sales" and "sales", are ordered by ID, so two metrics with the same
      // name stay distinct and their order is stable.
      if(value == 0)
        return ((RWUserMetric)o1).getID().compareToIgnoreCase(
            ((RWUserMetric)o2).getID());
      else
        return value;
    }
  }

  RWUserMetricsImpl(RWDataSetImpl parent) {
    this.metrics = new KeyedList(nameComparator);
    this.parent = parent;
  }

  public int size() {
    return metrics.size();
  }

  public RWUserMetric get(int index) {
    return (RWUserMetric) metrics.get(index);
  }

  RWUserMetricImpl getImpl(int index) {
    return (RWUserMetricImpl) metrics.get(index);
  }

  public RWUserMetric get(String name) {
    return (RWUserMetric) metrics.get(name);
  }

  public Enumeration elements() {
    return metrics.elements();
  }

  public RWUserMetric remove(String ID) throws WebObjectsException {
    RWUserMetricImpl removed =
      (RWUserMetricImpl)metrics.removeByKey(ID);
    // The metric is dropped from the list first, then from every grid/graph template, and only
    // then is its remove delta emitted.
    parent.getRwInstanceImpl().iterate(new RemoveMetricVisitor(removed), true);
    removed.generateRemoveDelta();
    return removed;
  }

  void handle(SAXSupport parser, String namespace, Attributes atts, WebObjectInfoImpl oiMap) {
    new UserMetricsHandler(parser, oiMap);
  }

  private class UserMetricsHandler extends WebAbstractHandler {

    private RWUserMetricImpl metric;

    public UserMetricsHandler(SAXSupport parser, WebObjectInfoImpl oiMap) {
      super(parser, oiMap);
    }

    protected void doStartElement(String namespace, String localName,
        String qName, AttributesXt atts) throws SAXException {
      if (depth == 1 && "rwdsdm".equals(localName)) {
        // A fresh metric is made for each element; its own handler reads the attributes and
        // children.
        metric = new RWUserMetricImpl(RWUserMetricsImpl.this);
        metric.handle(parser, localName, atts, _oiMap);
      }
    }

    protected void doEndElement(String namespace, String localName,
        String qName) throws SAXException {
      if (depth == 1 && "rwdsdm".equals(localName)) {
        // Added only at the element's end, after "mt" has set the metric, because the sorting
        // comparator calls getName and getID.
        RWUserMetricsImpl.this.metrics.add(metric);
      }
    }
  }

  void buildStateOis(WebXMLBuilder xml, WebObjectInfoImpl oiMap) {
    if (size() > 0) {
      int size = size();
      for (int i = 0; i < size; i++) {
        getImpl(i).buildStateOis(xml, oiMap);
      }
    }
  }

  void buildStateBody(WebXMLBuilder xt, WebObjectInfoImpl oiMap, int deep) {
    // An empty collection writes no "rwdsdms" element at all.
    if (size() > 0) {
      xt.addChild("rwdsdms");
      int size = size();
      for (int i = 0; i < size; i++) {
        getImpl(i).buildStateBody(xt, oiMap, deep);
      }
      xt.closeElement();
    }
  }

  RWDataSetImpl getDataSetImpl(){
    return parent;
  }

  private class RemoveMetricVisitor implements RWVisitor {

    private RWUserMetricImpl metric;

    RemoveMetricVisitor(RWUserMetricImpl metric) {
      this.metric = metric;
    }

    public void onObject(RWObject object) {
      RWUnitDef def = object.getDefinition();
      if(!(def instanceof RWGridGraphDefImpl))
        return;
      RWGridGraphDefImpl ggDef = (RWGridGraphDefImpl) def;
      WebTemplateMetrics templateMetrics =
        ggDef.getViewInstanceImpl().getTemplateImpl().getTemplateMetrics();
      int size = templateMetrics.size();
      for(int i=0; i < size; i++) {
        // Matches the exact metric object and removes only the first such template metric per
        // template.
        if(templateMetrics.get(i).getMetric() == metric.getMetricImpl()) {
          templateMetrics.remove(i);
          break;
        }
      }
      // Called for every grid/graph definition, including those whose template had no match.
      ggDef.addDeltas(true);
    }

    public void onStartSection(RWSection section) {
    }

    public void onEndSection(RWSection section) {
    }
  }
}
