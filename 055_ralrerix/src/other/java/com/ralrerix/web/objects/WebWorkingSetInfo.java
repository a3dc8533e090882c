/*
 * Holds one object's working-set details, read lazily from a DOM node. Alias, derived metric
 * formula and attribute forms are each found by XPath on first request and then cached. A missing
 * alias is cached as "". A missing formula is not cached and throws on each call, which
 * isDerivedMetric turns into false.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.DOMSupport;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class WebWorkingSetInfo {
    private Node infoCache = null;
    private WebObjectInfoMap oiMap = null;
    private String aliasCache = null;
    private DOMSupport domSupport = null;
    private WebAttributeForms forms = null;
    private WebWorkingSet ownerSet = null;
    private WebObjectsFactory factory = null;
    private String formula = null;

    WebWorkingSetInfo(WebObjectsFactory inFactory, WebObjectInfoMap inMap, Node inInfo, WebWorkingSet inOwner) {
        this.infoCache = inInfo;
        this.ownerSet = inOwner;
        this.aliasCache = null;
        this.domSupport = DOMSupport.newInstance();
        this.forms = null;
        this.factory = inFactory;
        this.oiMap = inMap;
        this.formula = null;
    }

    String getAlias() {
        // null means the alias has not been looked up yet; after the first call it is never null.
        if (this.aliasCache == null) {
            Node aliasNode = this.domSupport.selectSingleNode(this.infoCache, "./alias/text()");
            if (aliasNode == null) {
                this.aliasCache = "";
            } else {
                this.aliasCache = aliasNode.getNodeValue();
            }
        }

        return this.aliasCache;
    }

    /**
     * Only a formula that is found gets cached; a missing one is looked up again on every call.
     */
    String getFormula() throws UnsupportedOperationException {
        if (this.formula == null) {
            Node formulaNode = this.domSupport.selectSingleNode(this.infoCache, "./derived_metric_formula/text()");
            if (formulaNode != null) {
                this.formula = formulaNode.getNodeValue();
                return this.formula;
            } else {
                throw new UnsupportedOperationException("Can not retrieve formula information for non-derived metric object.");
            }
        } else {
            return this.formula;
        }
    }

    boolean isDerivedMetric() {
        try {
            this.getFormula();
            return true;
        } catch (UnsupportedOperationException e) {
            return false;
        }
    }

    /**
     * Built once from the attribute_form nodes, using the object map and the factory's object
     * source; later calls return the same forms object.
     */
    WebAttributeForms getForms() {
        if (this.forms == null) {
            this.forms = new WebAttributeFormsImpl(this.factory);
            NodeList results = this.domSupport.selectNodes(this.infoCache, "./attribute_forms/attribute_form");
            WebObjectSource objectSource = this.factory.getObjectSource();
            ((WebAttributeFormsImpl)this.forms).loadFromWorkingSet(this.oiMap, results, objectSource);
        }

        return this.forms;
    }
}
