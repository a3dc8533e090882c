/*
 * Holds a metric sort: its metric and optional sort elements, read from XML by MetricSortHandler
 * and written back as the XML body, object-info dependents and delta options. When a metric
 * belongs to a template metric of the owning sorts, the stored metric is replaced by that template
 * metric's metric. setMetric does this at once, while getMetric and buildBody do it lazily when no
 * template metric is cached. Each parse starts with reset, so values from an earlier parse do not
 * survive.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

class WebMetricSortImpl extends WebSortImpl implements WebMetricSort
{
    private WebMetricImpl metric = null;
    private WebSortElementsImpl elements = null;
    /**
     * Cached template metric. Null means either that no lookup has run or that none was found, so
     * while it is null each getMetric or buildBody call looks it up again.
     */
    private WebTemplateMetric tm = null;

    private static final String CLASSNAME = "com.ralrerix.web.objects.WebMetricSortImpl";

    WebMetricSortImpl(WebObjectsFactory factory, int order, WebSorts sorts)
    {
        super(factory, order, sorts);
    }

    private void reset()
    {
        metric = null;
        elements = null;
        tm = null;
    }

    /*
     * (non-Javadoc)
     * @see com.ralrerix.web.objects.WebMetricSort#getMetric()
     */
    public WebMetric getMetric()
    {
        // Resolves the template metric on first use and returns its metric when one exists;
        // otherwise it returns the stored metric, which may be null.
        final String METHOD = "getMetric";
        WebMetricImpl retVal = null;

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "ENTRY");
        }

        try
        {
            // check to see if this ois points to a template metric
            if (tm == null)
            {
                tm = getTemplateMetric(metric);
                if (tm != null)
                {
                    metric = (WebMetricImpl)tm.getMetric();
                }
            }
            retVal = metric;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "RETURN", retVal);
            }
        }
        return retVal;
    }

    /*
     * (non-Javadoc)
     * @see com.ralrerix.web.objects.WebMetricSort#setMetric(com.ralrerix.web.objects.WebMetric)
     */
    public void setMetric(WebMetric m) throws IllegalArgumentException
    {
        final String METHOD = "setMetric";

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "ENTRY", m);
        }

        try
        {
            if (m == null)
            {
                // A null metric is rejected and logged before anything changes, so the previous
                // metric and template stay in place.
                IllegalArgumentException e = new IllegalArgumentException("input parameter is null");
                Log.logger.logp(Level.SEVERE, CLASSNAME, METHOD, "EXCEPTION", e);
                throw e;
            }
            
            // The template metric's metric takes precedence over the one passed in.
            tm = getTemplateMetric(m);
            if (tm == null)
            {
                metric = (WebMetricImpl)m;
            }
            else
            {
                metric = (WebMetricImpl)tm.getMetric();
            }

            // Marks the owning sorts as modified, so the change is included when they are next
            // sent.
            setSortsModified(true);
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "RETURN");
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ralrerix.web.objects.WebMetricSort#getElements()
     */
    public WebElements getElements()
    {
        final String METHOD = "getElements";

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "ENTRY");
        }

        try
        {
            // Created on first request and bound to this sort; once it exists, buildOis, buildBody
            // and the delta include it.
            if (elements == null)
            {
                elements = new WebSortElementsImpl(factory, this);
            }
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.logp(Level.FINE, CLASSNAME, METHOD, "RETURN", elements);
            }
        }

        return elements;
    }

    void handleSortChildren(SAXSupport sp, WebObjectInfoImpl dependentContainer)
    {
        // Clearing metric, elements and template before parsing keeps values from a previous parse
        // out of the new state.
        reset();
        newSortHandler(sp, dependentContainer);
    }

    /**
     * Starts the handler that parses this sort's children; subclasses with children of their own
     * start a subclass of MetricSortHandler.
     */
    MetricSortHandler newSortHandler(SAXSupport sp, WebObjectInfoImpl dependentContainer)
    {
        return new MetricSortHandler(sp, dependentContainer);
    }

    void buildOis(WebXMLBuilder builder)
    {
        super.buildOis(builder);

        // The metric is registered as a dependent of the owner sorts' container, which lets the
        // "rfd" reference written by buildBody be resolved by getDependent when parsed.
        WebObjectInfoImpl _dContainer = getOwnerSorts().getDependentContainer();
        if (metric != null)
        {
            _dContainer.addDependent(builder, metric);
        }

        if (elements != null)
        {
            elements.buildOis(builder);
        }
    }

    void buildBody(WebXMLBuilder builder)
    {
        super.buildBody(builder);
        if (metric != null)
        {
            builder.addChild("mt");
            // The "rfd" attribute carries the metric's ID attribute, matching the reference
            // MetricSortHandler resolves for an "mt" element.
            builder.addAttribute("rfd", metric.idAttr);
            // check to see if this ois points to a template metric
            if (tm == null)
            {
                tm = getTemplateMetric(metric);
                if (tm != null)
                {
                    metric = (WebMetricImpl)tm.getMetric();
                }

            }
            if (tm != null)
            {
                // Element text is written only for template metrics, using the template metric's
                // name.
                builder.addText(tm.getMetric().getName());
            }

            builder.closeElement();

            // Sort elements are emitted only inside the metric branch, so elements without a
            // metric produce no body output.
            if (elements != null)
            {
                elements.buildBody(builder);
            }
        }
    }

    /**
     * Writes unit_id and unit_type for the metric, followed by the elements' delta; nothing is
     * written when no metric is set.
     */
    void appendTypeSpecificDelta(WebXMLBuilder builder)
    {
        if (metric != null)
        {
            // add the metric unit.
            WebUtils.addTextOptionToBuilder(builder, "unit_id", String.valueOf(metric.getID()));
            WebUtils.addTextOptionToBuilder(builder, "unit_type", String.valueOf(metric.getType()));

            if (elements != null)
            {
                elements.appendDelta(builder);
            }
        }

    }

    /**
     * Any failure is treated as the metric not being a template metric.
     */
    private WebTemplateMetric getTemplateMetric(WebMetric m)
    {
        try
        {
            return getOwnerSorts().getTemplateMetric(m);
        }
        catch (Exception e)
        {
            // do nothing and return null
            return null;
        }
    }

    boolean belongsTo(WebWorkingSetImpl workingSet)
    {
        // True when the working set holds an object info for this sort's metric.
        return (workingSet.getObjectInfoInWorkingSet(metric) != null);
    }

    protected class MetricSortHandler extends WebSortImpl.BasicSortHandler
    {
        MetricSortHandler(SAXSupport sp, WebObjectInfoImpl dependentContainer)
        {
            super(sp, dependentContainer);
        }

        protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attrs)
                throws SAXException
        {
            super.doStartElement(namespaceURI, localName, qName, attrs);

            // Only direct children of the sort element are handled here: "mt" resolves the metric
            // through the dependent container, and "sort_elements" hands the parser to a new
            // elements object.
            if (depth == 1)
            {
                if ("mt".equals(localName))
                {
                    metric = (WebMetricImpl)dependentContainer.getDependent(attrs.getStrValue("rfd"));
                }
                else if ("sort_elements".equals(localName))
                {
                    elements = new WebSortElementsImpl(factory, WebMetricSortImpl.this);
                    elements.handleSortElements(parser);
                }
            }
        }

        protected void doEndElement(String namespaceURI, String localName, String qName) throws SAXException
        {
            super.doEndElement(namespaceURI, localName, qName);
        }
    }
}
