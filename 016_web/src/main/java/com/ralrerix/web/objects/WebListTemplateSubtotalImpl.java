/*
 * A list-template subtotal that also records, for each metric, the "ix" index of a subtotal in the
 * owner template's subtotal collection. ListSubtotalHandler fills that map from "mt"/"sb" pairs
 * while parsing. buildOis registers each mapped metric as a dependent, buildSubtotalDefinition
 * writes the pairs back as "lssb", and getSubtotalForMetric turns a metric into its subtotal. The
 * map is created only in the handler's constructor, so these three methods need handleSubtotal to
 * have run first.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

class WebListTemplateSubtotalImpl extends WebTemplateSubtotalImpl
{
  /**
   * Keys are metrics and values are the "ix" attribute strings, kept in insertion order.
   */
  private HashList metricSubtotalList;
  private static final String CLASSNAME = "com.ralrerix.web.objects.WebListTemplateSubtotalImpl";

  WebListTemplateSubtotalImpl(WebObjectsFactory factory, WebTemplateImpl template, int type)
  {
    super(factory, template, type);
  }

  /**
   * The new handler replaces any earlier map with an empty one.
   */
  void handleSubtotal(SAXSupport parser) {
    new ListSubtotalHandler(parser);
  }

  /**
   * After the parent's object infos, each mapped metric is added to the owner template's dependent
   * container.
   */
  void buildOis(WebXMLBuilder xml)
  {
    super.buildOis(xml);

    WebObjectInfoImpl dc = this.ownerTemplate.getDependentContainer();

    int i = 0;
    while (i < this.metricSubtotalList.size()) {
      dc.addDependent(xml, (WebMetricImpl)this.metricSubtotalList.getKey(i));

      ++i;
    }
  }

  /**
   * Output shape: lssb containing, per metric, msb holding the metric node and sb with ix.
   * Integer.parseInt throws NumberFormatException when the stored index was missing or not
   * numeric.
   */
  void buildSubtotalDefinition(WebXMLBuilder xml)
  {
    xml.addChild("lssb");
    WebMetric metric;
    int i = 0;
    while (i < this.metricSubtotalList.size()) {
      metric = (WebMetric)this.metricSubtotalList.getKey(i);
      String index = (String)this.metricSubtotalList.get(metric);

      xml.addChild("msb");

      ((WebObjectInfoImpl)metric).buildObjectNode(xml);

      xml.addChild("sb").addAttribute("ix", Integer.parseInt(index));

      xml.closeElements("msb", true);

      ++i;
    }

    xml.closeElements("lssb", true);
  }

  /**
   * Returns null for a metric with no entry. Otherwise the stored string picks a position in the
   * owner's subtotals; for example, "2" yields the third subtotal. The finally block logs the exit
   * even when lookup throws.
   */
  public WebTemplateSubtotal getSubtotalForMetric(WebMetric m)
  {
    WebTemplateSubtotal tmpSubTotal = null;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering("com.ralrerix.web.objects.WebListTemplateSubtotalImpl", "getSubtotalForMetric", m);
      }

      if (this.metricSubtotalList.containsKey(m)) {
        int index = Integer.parseInt((String)this.metricSubtotalList.get(m));

        tmpSubTotal = (WebTemplateSubtotal)this.ownerTemplate.getSubtotals().get(index);
      }
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.objects.WebListTemplateSubtotalImpl", "getSubtotalForMetric", tmpSubTotal);
      }

    }

    return tmpSubTotal;
  }

  private class ListSubtotalHandler extends AbstractHandler
  {
    WebMetric metric = null;

    ListSubtotalHandler(SAXSupport parser)
    {
      super(parser);

      WebListTemplateSubtotalImpl.this.metricSubtotalList = new HashList();
    }

    protected void doStartElement(String namespaceURI, String localName, String qualifiedName, AttributesXt cAttribs) throws SAXException
    {
      // An "mt" element sets the current metric from its rfd, and the next "sb" pairs its ix with
      // it. An "sb" with no "mt" before it is stored under a null key.
      if (this.depth == 3) {
        if ("mt".equals(localName)) {
          String rfd = cAttribs.getValue("rfd");
          this.metric = ((WebMetric)WebListTemplateSubtotalImpl.this.ownerTemplate.getDependentContainer().getDependent(rfd));
        }
        else
        {
          if (!"sb".equals(localName))
            return;
          String index = cAttribs.getValue("ix");
          WebListTemplateSubtotalImpl.this.metricSubtotalList.add(this.metric, index);
        }
      }
    }
    protected void doEndElement(String namespaceURI, String localName, String qualifiedName) throws SAXException {  }


  }
}
