/*
 * Expression node whose payload is a reference to another object (target) plus an optional data
 * set object, written to and read from XML in a long and a short form. Both setters mark the node
 * modified. buildTypeSpecificOis registers target and dataSetObj as dependents of the owning
 * object before buildTypeSpecificLongBody writes their bodies. For a type 48 target, those two
 * calls share deRfd and the target's rdf map, so the ois call must come first. Reading goes
 * through handleTypeSpecificLong, which resolves rfd ids through dependentContainer and passes
 * rwds and rd children to inner handlers, or through handleTypeSpecificShort for the short form.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.utils.xml.SAXXMLStringDumper;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

class WebShortcutNodeImpl extends WebPromptableNodeImpl implements WebShortcutNode {
    private WebObjectInfoImpl target;
    private WebObjectInfoImpl dataSetObj;
    /**
     * Raw XML captured by RdHandler and written back verbatim inside an rd element when the target
     * is not of type 1.
     */
    private String rd;
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebShortcutNodeImpl";
    /**
     * Id held by a type 48 target after addDependent; set in buildTypeSpecificOis and cleared
     * again in buildTypeSpecificLongBody.
     */
    private String deRfd;

    WebShortcutNodeImpl(WebObjectsFactory factory, int id, int position,
                        WebExpressionImpl owningExpression) {
        // Nodes built with this constructor get node type 5.
        super(factory, id, 5, position, owningExpression);
    }

    WebShortcutNodeImpl(WebObjectsFactory factory, int id, int type, int position,
                        WebExpressionImpl owningExpression) {
        super(factory, id, type, position, owningExpression);
    }

    public void setTarget(WebObjectInfo value) throws IllegalArgumentException {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "setTarget", new Object[]{value});
            }
            // The node is marked modified even when the same value or null is passed; a non-null
            // value must be a WebObjectInfoImpl.
            setModified(true);

            target = (WebObjectInfoImpl) value;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "setTarget");
            }
        }

    }

    public WebObjectInfo getTarget() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getTarget", "Property value", target);
        }
        return target;
    }

    public void setDataSetObj(WebObjectInfo value) throws IllegalArgumentException {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "setDataSetObj", new Object[]{value});
            }

            setModified(true);

            dataSetObj = (WebObjectInfoImpl) value;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "setDataSetObj");
            }
        }
    }

    public WebObjectInfo getDataSetObj() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getDataSetObj", "Property value", dataSetObj);
        }
        return dataSetObj;
    }


    void generateTypedDisplayXMLInfo(WebXMLBuilder builder) {
        if (target != null) {
            target.generateShortDisplayOi(builder);
        }
    }

    void generateTypedDisplayXMLInfo(Document doc, Element elem) {
        if (target != null) {
            Element targetElem = doc.createElement("oi");
            targetElem.setAttribute("did", target.getID());
            targetElem.setAttribute("tp", String.valueOf(target.getType()));
            // This is the DOM variant of the display info; a null display name becomes an empty
            // disp_n.
            targetElem.setAttribute("disp_n", target.getDisplayName() == null ? "" : target.getDisplayName());
            elem.appendChild(targetElem);
        }
    }

    void buildTypeSpecificOis(WebXMLBuilder builder, WebObjectInfoImpl objectInfoImpl) {
        super.buildTypeSpecificOis(builder, objectInfoImpl);

        if (target != null) {
            // For type 48 the target's id is compared before and after addDependent. If it
            // changed, a new RdfSetting maps the new id to the old one with count 1. If it stayed
            // the same, the existing setting's count is raised. For example, id "A" becoming "B"
            // stores B→{A,1}; a second node sharing that target sees "B" unchanged and raises the
            // count to 2.
            if (target.getType() == 48) {

                String id = target.getIdAttrInternally();
                objectInfoImpl.addDependent(builder, target);
                deRfd = target.getIdAttrInternally();
                Map fullRdfMap = ((WebDerivedElementImpl) target).getRdfMap();
                WebDerivedElementImpl.RdfSetting rdfSetting = null;
                if (!(deRfd.equals(id))) {
                    rdfSetting = new WebDerivedElementImpl.RdfSetting();
                    rdfSetting.setId(id);
                    rdfSetting.setCount(1);
                    fullRdfMap.put(deRfd, rdfSetting);
                } else {
                    rdfSetting = (WebDerivedElementImpl.RdfSetting) fullRdfMap.get(deRfd);
                    if (rdfSetting != null) rdfSetting.setCount(rdfSetting.getCount() + 1);
                }
            } else {
                objectInfoImpl.addDependent(builder, target);
            }
        }
        if (dataSetObj != null)
            objectInfoImpl.addDependent(builder, dataSetObj);

    }

    void buildTypeSpecificLongBody(WebXMLBuilder xmlBuilder) {

        if (target != null) {
            // A type 1 target is written inline as a filter. Its id map is cleared first; then the
            // ois go inside in, followed by the prompt-instance body and the expression body
            // inside mi. A filter with no expression yields only the element with rfd.
            if (target.getType() == 1) {
                xmlBuilder.addChild(WebUtils.getObjectNodeName(1));
                xmlBuilder.addAttribute("rfd", target.getIdAttrInternally());
                WebFilter filter = (WebFilter) target;
                ((WebObjectInfoImpl) filter).clearIdMap();
                if (filter.getExpression() != null) {
                    WebExpressionImpl expr = (WebExpressionImpl) filter.getExpression();
                    xmlBuilder.addChild("mi");
                    xmlBuilder.addChild("in");
                    expr.buildOis(xmlBuilder, (WebObjectInfoImpl) filter);
                    ((WebPromptInstancesImpl) filter.getPromptInstances()).buildOis(xmlBuilder, (WebObjectInfoImpl) filter);
                    xmlBuilder.closeElement(); /* in */
                    ((WebPromptInstancesImpl) filter.getPromptInstances()).buildXMLBody(xmlBuilder);
                    expr.buildXMLBody(xmlBuilder, false);
                    xmlBuilder.closeElement(); /* mi */
                }

                xmlBuilder.closeElements(WebUtils.getObjectNodeName(1), true);
            } else if (StringUtils.isNotEmpty(rd)) {
                xmlBuilder.addChild("rd");
                xmlBuilder.addAttribute("rfd", target.idAttr);
                xmlBuilder.addRawXML(rd);
                xmlBuilder.closeElement();
            } else {
                target.buildObjectNode(xmlBuilder);
            }
            // This undoes the count added in buildTypeSpecificOis. When the count reaches 0, the
            // target's original id is restored and the map entry dropped; in the example above,
            // the second decrement restores "A". deRfd is only set for type 48 targets, which
            // makes the cast valid, and resetting it keeps a later build from decrementing twice.
            if (StringUtils.isNotEmpty(deRfd)) {
                WebDerivedElementImpl ts = (WebDerivedElementImpl) target;
                Map fullRdfMap = ts.getRdfMap();
                WebDerivedElementImpl.RdfSetting rdfSetting = (WebDerivedElementImpl.RdfSetting) fullRdfMap.get(deRfd);
                if (rdfSetting != null) {
                    rdfSetting.setCount(rdfSetting.getCount() - 1);
                    if (rdfSetting.getCount() == 0) {
                        ts.setIDAttrInternally(rdfSetting.getId());
                        fullRdfMap.remove(deRfd);
                    }
                }
                deRfd = null;
            }

        }

        if (dataSetObj != null) {
            // The data set object is wrapped in an rwds element, which is why parsing handles rwds
            // before reading any rfd.
            xmlBuilder.addChild("rwds");
            dataSetObj.buildObjectNode(xmlBuilder);
            xmlBuilder.closeElement();
        }
    }

    void handleTypeSpecificLong(SAXSupport saxSupport, String name, AttributesXt node)
            throws SAXException {
        String id = null;
        if ("rwds".equals(name)) {
            new RwdsHandler(saxSupport);
            return;
        }
        id = node.getValue("rfd");
        // A non-empty emet becomes the node's display name, even if no target id follows, and is
        // later pushed onto the resolved target as well.
        if (emet != null && emet.length() > 0) displayName = emet;
        // A missing or empty rfd leaves the current target untouched.
        if (id == null || id.length() <= 0) return;
        target = (WebObjectInfoImpl) dependentContainer.getDependent(id);
        if (emet != null && emet.length() > 0) {
            target.setDisplayName(emet);
        }
        // Without emet or an existing name, the node takes its display name from the resolved
        // target.
        if (displayName == null || displayName.length() == 0)
            displayName = target.getDisplayName();
        // An f element lets the target parse its own embedded content, while an rd element is
        // captured as raw XML by RdHandler.
        if ("f".equals(name)) {
            target.handleEmbedded(saxSupport);
        } else if ("rd".equals(name)) {
            new RdHandler(saxSupport);
        }

    }

    void handleTypeSpecificShort(SAXSupport saxsupport, String substring, AttributesXt object)
            throws SAXException {
        // In the short form the target is built from the element itself rather than looked up;
        // custom groups also parse their short body.
        target = WebObjectInfoImpl.handleShortObjectElt(substring, object, factory);
        if (target instanceof WebFilterCustomGroupImpl) {
            ((WebFilterCustomGroupImpl) target).handleShortBody(saxsupport, substring, object);
        }
    }

    void buildTypeSpecificShortXML(WebXMLBuilder builder) {
        if (target != null) {
            // Custom groups write their full short XML; any other target writes only its short
            // object element.
            if (target instanceof WebFilterCustomGroupImpl) {
                target.buildShortXML(builder);
            } else {
                target.buildShortObjectElt(builder);
            }
        }
    }

    class RwdsHandler extends AbstractHandler {
        RwdsHandler(SAXSupport saxsupport) {
            super(saxsupport);
        }

        protected void doEndElement(String s, String s1, String s2) throws SAXException {
        }

        protected void doStartElement(String s, String s1, String s2,
                                      AttributesXt object) throws SAXException {
            String refId = null;
            // Only an rfd on the direct child of rwds is used; an empty value leaves dataSetObj as
            // it was.
            if (depth == 1) {
                refId = object.getValue("rfd");
                if (refId != null && refId.length() > 0) {
                    dataSetObj = (WebObjectInfoImpl) dependentContainer.getDependent(refId);
                }
            }
        }
    }

    class RdHandler extends SAXXMLStringDumper {
        RdHandler(SAXSupport saxsupport) {
            super(saxsupport);
        }

        protected void doEndElement(String s, String s1, String s2)
                throws SAXException, SAXSupportException {
            // The superclass handles the end tag first, so the dumped string is read only after
            // that call, once depth has returned to 0.
            super.doEndElement(s, s1, s2);
            if (depth == 0) {
                rd = getString();
            }
        }
    }

    protected int[] getTypesAllowed() {
        // A new one-element array is returned on each call, allowing only type 4.
        return new int[]{4};
    }
}
