/*
 * Parses the SAX stream of a template's state into a WebTemplateImpl, handing each XML subtree to
 * a nested handler built on the shared SAXSupport parser. A state stream goes through
 * StateHandler, which forwards rit and vss elements to handleBody. With fromRptDefn set, rit leads
 * to RitHandler and then to ViewTemplateHandler, while vss goes to the template's delta.
 * ViewTemplateHandler initialises the template and dispatches axes, disabled metrics, formats,
 * subtotals and prompt instances. It also reads flags from its direct text children and marks the
 * template populated when its element closes.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;

class WebTemplateParser extends WebOISAXParser {

    /**
     * Same object as the one passed to the superclass, kept so the nested handlers can write its
     * package fields directly.
     */
    private WebTemplateImpl template;

    WebTemplateParser(WebTemplateImpl template) {
        super(template);

        this.template = template;
    }

    void handleBody(SAXSupport parser, String name, AttributesXt attrs)
        throws SAXException {
        // Both branches require fromRptDefn; without it, rit and vss elements are skipped and
        // nothing is parsed.
        if (template.fromRptDefn && "rit".equals(name))
            new RitHandler(parser);
        else if (template.fromRptDefn && "vss".equals(name))
            template.templateDelta.handleEmbedded(parser, name, attrs);
    }

    void handleState(SAXSupport parser) {
        new StateHandler(parser);
    }

    void handleViewTemplate(SAXSupport parser) {
        new ViewTemplateHandler(parser);
    }

    /**
     *  The ViewTemplateHandler class handles the view_template tag.
     */
    class ViewTemplateHandler extends AbstractHandler {

        ViewTemplateHandler(SAXSupport parser) {
            super(parser);

            // Runs before any child is read, so each view_template starts from an initialised
            // template; a second view_template calls initTemplate again.
            template.initTemplate();
        }

        protected void doStartElement( String uri, String localName,
            String qName, AttributesXt attrs) throws SAXException {
            // Only direct children at depth 1 are dispatched here.
            if (this.depth == 1) {
                if ("axe".equals(localName))
                    new AxeHandler(this.parser);
                else if ("disabled_metrics".equals(localName))
                    new DisabledMetricsHandler(this.parser);
                else if ("template_header_format".equals(localName) == true ||
                    "template_header_values_format".equals(localName) == true ||
                    "template_subtotal_headers_format".equals(localName) == true ||
                    "template_subtotal_values_format".equals(localName) == true ||
                    "template_data_format".equals(localName) == true ||
                    "template_report_format".equals(localName) == true) {
                    // The format container is created on the first of the six format elements and
                    // reused for the rest.
                    if (template.fmtContainer == null)
                        template.fmtContainer = new WebTemplateFormatContainerImpl (template.factory, template);
                    template.fmtContainer.handleFmt(parser, localName, attrs);
                }
                else if ("sbi".equals(localName)) {
                    template.getSubtotalsImpl().handleSubtotals(parser);
                }
                else if ("prompt_instances".equals(localName)
                    && (template.getPromptInstancesImpl() == null)) {
                    // Prompt instances are read only while the template has none, using the rfd
                    // map of the dependent container's parser so prompt references resolve against
                    // it.
                    Map rfdMap = ((WebObjectInfoImpl) template
                        .getDependentContainer()).getSAXParser().myRfdMap();

                    template.newPromptInstancesImpl().handleState(parser,
                        rfdMap);
                }
            }
        }

        protected void doEndElement( String uri, String localName,
            String qName) {
            // Depth 0 at an end event means view_template itself is closing, after all children
            // were handled.
            if (depth == 0) {
                template.setPopulated(true);
            }
            else if (this.depth == 1) {
                if ("is_banding_hidden".equals(localName)) {
                    // The XML carries hidden flags while the template keeps showing flags, so the
                    // value is negated: text true gives showingBanding false.
                    template.showingBanding = !WebUtils
                        .convertStringToBoolean(getText());
                }
                else if ("is_subtotals_hidden".equals(localName)) {
                    template.showingSubtotals = !WebUtils
                        .convertStringToBoolean(getText());
                }
                else if ("hl_changed".equals(localName)) {
                    template.hyperLinksChanged = WebUtils
                        .convertStringToBoolean(getText());
                }
                else if ("max_unit_key".equals(localName)) {
                    // nextKey is one past the largest key read, so text 7 gives 8; non-numeric
                    // text makes Integer.parseInt throw NumberFormatException.
                    template.nextKey = Integer.parseInt(getText()) + 1;
                }
            }
        }
    }

    private class DisabledMetricsHandler extends AbstractHandler {

        /**
         * Keyed by metric ID, so a repeated ID keeps the last template_metric read.
         */
        Map<String,WebTemplateMetricImpl> disabledMetrics =
            new HashMap<String,WebTemplateMetricImpl>();

        /**
         * Holds the metric being read between the start and end of one template_metric element,
         * and is reset to null after it.
         */
        WebTemplateMetricImpl tm;

        DisabledMetricsHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement( String uri, String localName,
            String qName, AttributesXt attrs) throws SAXException {
            if (this.depth == 1 && "template_metric".equals(localName)) {
                tm = new WebTemplateMetricImpl(template);
                tm.handleTemplateMetric(parser, attrs);
            }
        }

        protected void doEndElement( String uri, String localName, String qName)
            throws SAXException {
            // At each template_metric end the entry is stored; when disabled_metrics itself ends,
            // the whole map replaces template.disabledMetrics.
            if (depth == 1 && "template_metric".equals(localName)) {
                // A metric that did not resolve is not stored, which avoids calling getID on null.
                if (tm.getMetricImpl() != null) {
                    disabledMetrics.put(tm.getMetricImpl().getID(), tm);
                }
                tm = null;
            }
            else if (depth == 0)
                template.disabledMetrics = disabledMetrics;
        }
    }

    private class StateHandler extends AbstractHandler {

        StateHandler(SAXSupport parser) {
            super(parser);
        }

        public void doStartElement( String sUri, String sLocalName,
            String sQName, AttributesXt attrs) throws SAXException {
            // Matches rit and vss at any depth; handleBody still applies the fromRptDefn check.
            if ("rit".equals(sLocalName) || "vss".equals(sLocalName)) {
                handleBody(this.parser, sLocalName, attrs);
            }
        }

        public void doEndElement(String sUri, String sLocalName, String sQName) {
            /* Do nothing */
        }
    }

    private class RitHandler extends AbstractHandler {

        RitHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement( String sUri, String sLocalName,
            String sQName, AttributesXt attrs) throws SAXException {
            // view_template is taken only two levels below rit; at other depths it is ignored.
            if (this.depth == 2) {
                if ("view_template".equals(sLocalName)) {
                    new ViewTemplateHandler(this.parser);
                }
            }
        }

        protected void doEndElement( String sUri, String sLocalName,
            String sQName) {
            /* Do nothing */
        }
    }

    private class AxeHandler extends AbstractHandler {

        AxeHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement( String sUri, String sLocalName,
            String sQName, AttributesXt attrs) throws SAXException {
            if (this.depth == 1) {
                if ("ax".equals(sLocalName)) {
                    // The ix attribute selects which axis object is fetched, and that axis then
                    // parses the ax subtree itself.
                    int index = attrs.getIntValue("ix");
                    WebAxisImpl axis = template.getAxisImpl(index);
                    axis.handleAx(this.parser);
                }
            }
        }

        protected void doEndElement( String sUri, String sLocalName,
            String sQName) {
            /* Do nothing */
        }
    }
}
