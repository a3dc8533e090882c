/*
 * Defines a field group node in a document definition and keeps its ordered field definitions,
 * transaction element link, change type, automatic record number and offline transaction.
 * handleBody starts FieldGroupHandler. That handler opens a FieldsHandler on "rwfs", resolves the
 * transaction element from "rd" and reads "ctp", "rwte" and "atrn" at their end tags.
 * FieldsHandler creates each field through the definition, adds it to this group and to the parent
 * node, and then lets the field parse itself. buildUnitTag writes the transaction reference and
 * opens "rwfs", and closeUnitTag later closes everything up to "rwn".
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWControlGroupBys;
import com.ralrerix.web.objects.rw.RWFieldDef;
import com.ralrerix.web.objects.rw.RWFieldGroupDef;
import com.ralrerix.web.objects.rw.RWTextDef;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class RWFieldGroupDefImpl extends RWNodeDefImpl implements RWFieldGroupDef {
    private static final String CLASSNAME = "com.ralrerix.web.objects.RWFieldGroupDefImpl";

    /**
     * Stays null until the first "rwf" element is parsed, and getFields returns it as it is.
     */
    private List<RWFieldDef> fields;

    /**
     * Set in one of three ways: by matching an entry in the definition's transaction element list,
     * by wrapping a parsed object info, or through setTransactionElement.
     */
    private TransactionElement transactionReport = null;

    private int txChangeType;

    private int txAutomaticRecordNumber;

    private RWOfflineTransaction rwOfflineTransaction;

    RWFieldGroupDefImpl(String key, RWDefinitionImpl rwDef) {
        super(51, key, rwDef);
    }

    @Override
    void handleBody(SAXSupport parser, String namespaceURI, Attributes attrs, WebObjectInfoImpl ownerOiMap)
            throws SAXException {
        new FieldGroupHandler(parser, ownerOiMap);
    }

    void handleElements(SAXSupport parser, AttributesXt attrs) {
        // handle sub element instances
        // There are elements in the elements container under rwn.
        // They are providing extra layer to link-in an element to a transactable unit,
        // while the transactable unit still saves the first key that belongs to it
        // for binding purposes
        // We have to handle those things here for this purpose

        if (getTransactionElement() != null) {
            // For each text box field whose bound transactable unit has an input control with the
            // key in attribute "ck", the parser is handed to that selector; every match gets it,
            // not just the first.
            for (RWFieldDef field : getFields()) {
                if (field.getType() != 106 /* DssExpUnitTypes.DssExpUnitTxtBox */)
                    continue;
                RWTextDef txtUI = (RWTextDef) field;

                WebTransactableUnit bindedTxUnit = txtUI.getTransactableUnit();
                if (bindedTxUnit != null) {
                    if (bindedTxUnit.getInputControl() != null
                            && bindedTxUnit.getInputControl().getKey().equals(attrs.getValue("ck"))) {
                        ((RWTransactionSelectorImpl)bindedTxUnit.getInputControl()).handleElements(parser);
                    }
                }
            }
        }
    }

    @Override
    void buildStateOis(WebXMLBuilder xmlBuilder, WebObjectInfoImpl ownerOiMap, int cardinality) {
        super.buildStateOis(xmlBuilder, ownerOiMap, cardinality);

        // The transaction element's object info is added as a dependent only when the definition
        // holds no transaction element list (null or empty). When that list is present, the
        // group's reference would resolve through that list instead.
        if (transactionReport != null &&
                (getRwDefinition().getTransactionElements() == null || getRwDefImpl().getTransactionElements().isEmpty())) {
            ownerOiMap.addDependent(xmlBuilder, (WebObjectInfoImpl) transactionReport.getTransactionElementInfo());
        }
    }

    @Override
    void buildUnitTag(WebXMLBuilder xmlBuilder, WebObjectInfoImpl ownerOiMap, int indexInSection) {
        super.buildUnitTag(xmlBuilder, ownerOiMap, indexInSection);

        if (getTransactionElement() != null) {
            WebObjectInfoImpl oi = (WebObjectInfoImpl) getTransactionElement().getTransactionElementInfo();
            if (oi != null) {
                // Writes "rwte" with a nested "rd" whose "rfd" attribute is the object's ID and
                // whose text is its name, which is the shape FieldGroupHandler reads back.
                xmlBuilder.addChild("rwte");
                xmlBuilder.addChild("rd");
                xmlBuilder.addAttribute("rfd", oi.idAttr);
                xmlBuilder.addText(oi.getName());
                xmlBuilder.closeElement();
                xmlBuilder.closeElement();
            }
        }

        // "rwfs" is opened but not closed here; closeUnitTag closes it together with the enclosing
        // elements up to "rwn".
        xmlBuilder.addChild("rwfs");

        if (isInDetails()) {
        	// Sorts are written inside "rwfs" only when the group sits in a details section and
        	// has at least one sort.
        	RWGroupBySortsImpl sorts = getGroupByImpl().getSortsImpl();
            if (sorts.size() > 0)
            	sorts.buildBody(xmlBuilder);

        }
    }

    @Override
    void closeUnitTag(WebXMLBuilder xmlBuilder) {
        // for group-by, "rwn" is open at this point
        xmlBuilder.closeElements("rwn", true);
    }

    @Override
    int getDssNodeType() {
        return 4;
    }

    private RWGroupByImpl getGroupByImpl() {
        return (RWGroupByImpl) getParentImpl().getGroupBy();
    }

    private boolean isInDetails() {
        // Decided by the grandparent node's type, so this depends on the group's parent and that
        // parent's parent both being set.
        return getParentImpl().getParentImpl().getType() == 5 /*RWINodeParent.RW_SECTION_TYPE_DETAILS*/;
    }

    public List<RWFieldDef> getFields() {
        return fields;
    }

    public TransactionElement getTransactionElement() {
        return transactionReport;
    }

    public void setTransactionElement(String transactionElementKey) {
        // Replaces any transaction element found during parsing with a new one built from the key.
        transactionReport = new TransactionElementImpl(transactionElementKey);
    }

    public int getTransactionChangeType() {
        return txChangeType;
    }

    public void setTransactionChangeType(int changeType) {
        txChangeType = changeType;
    }

    public int getAutomaticTransactionRecordNumber() {
        return txAutomaticRecordNumber;
    }

    public RWControlGroupBys getElementControlGroupBys() {
        // A new control group-by object is built on every call, tied to this group and its
        // definition.
        return new RWControlGroupBysImpl(this, getRwDefImpl());
    }

    private class FieldsHandler extends WebAbstractHandler {
        public FieldsHandler(SAXSupport parser, WebObjectInfoImpl ownerOiMap) {
            super(parser, ownerOiMap);
        }

        @Override
        protected void doStartElement(String namespaceURI,
                                      String localName,
                                      String qName,
                                      AttributesXt attrs) throws SAXException {
            if ("rwf".equals(localName)) {
                int fldt = attrs.getIntValue("fldt");
                // The DSS field type is mapped to a unit type, and the definition creates the
                // field from that unit type and the "fk" key.
                int unitType = RWUtils.DSSFieldTypeToUnitType(fldt);

                String fk = attrs.getStrValue("fk");

                // create based on unitType not idName
                RWFieldDefImpl field = (RWFieldDefImpl) getRwDefImpl().createUnitImpl(unitType, fk);
                // field inherits theme of the group
                if (getTheme() != null)
                    field.setThemeInternally(getThemeInternally());

                if (fields == null)
                    fields = new ArrayList<RWFieldDef>();
                fields.add(field);
                // add to node
                RWFieldGroupDefImpl.this.getParentImpl().internalAddChild(field,null);

                // handle field's attributes
                field.handle(parser, localName, attrs, _oiMap);
            } else if ("sorts".equals(localName)) // sets can have sorts, too
                if (isInDetails()) {
                    getGroupByImpl().getSortsImpl().handleSorts(parser, _oiMap);
                }
        }

        protected void doEndElement(String namespaceURI, String localName, String qName) throws SAXException {
        }

    }

    private class FieldGroupHandler extends RWUnitDefImpl.UnitHandler {
        public FieldGroupHandler(SAXSupport parser, WebObjectInfoImpl ownerOiMap) {
            super(parser, ownerOiMap);
        }

        @Override
        protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attrs) throws SAXException {
            if (depth==1) {
                if("rwfs".equals(localName)) {
                    new FieldsHandler(parser, _oiMap);
                } else if ("rw_off_transaction".equals(localName)) {
                    String rwTrxKey = attrs.getStrValue("rw_off_transaction_key");
                    String trxTxt = attrs.getStrValue("value");

                    // An empty key ignores the element; the offline transaction object is created
                    // only once, and each later element overwrites its text.
                    if (!StringUtils.isEmpty(rwTrxKey)) {
                        if (null == rwOfflineTransaction)
                            rwOfflineTransaction = new RWOfflineTransactionImpl(getFactory(), rwTrxKey);
                        ((RWOfflineTransactionImpl) rwOfflineTransaction)
                                .setCSIPlainText(trxTxt);
                    }
                }
            } else if (depth== 2 && "rd".equals(localName)) {
                // The "rd" reference is resolved through the object-info map. The code then takes
                // the first transaction element in the definition whose ID matches, and if none
                // matches the current value is left as it is. When the definition has no list, a
                // new element is built around the resolved info.
                String key = attrs.getStrValue("rfd");
                WebObjectInfo oi = (WebObjectInfo)_oiMap.getDependent(key);
                List transactionElments = getRwDefImpl().getTransactionElements();
                if (transactionElments != null && !transactionElments.isEmpty()) {
                    for (Iterator i = transactionElments.iterator(); i.hasNext();) {
                        TransactionElement element = (TransactionElement) i.next();
                        if (element.getTransactionElementInfo().getID().equals(oi.getID())) {
                            transactionReport = element;
                            break;
                        }
                    }
                } else {
                    transactionReport = new TransactionElementImpl();
                    ((TransactionElementImpl)transactionReport).setTransactionElmentInfo(oi);
                }
            }
            // Every start tag is also passed to the base unit handler, so the attributes common to
            // all units are still read.
            super.doStartElement(namespaceURI, localName, qName, attrs);
        }

        @Override
        protected void doEndElement(String namespaceURI, String localName, String qName) throws SAXException {
            if (depth==1) {
                if ("ctp".equals(localName))
                    txChangeType = getIntValue();
                else if ("rwte".equals(localName))
                    getRwDefImpl().setIsTransactableImpl(true);
                else if ("atrn".equals(localName))
                    txAutomaticRecordNumber = getIntValue();
            }
        }
    }

	@Override
	public RWOfflineTransaction getOfflineTransaction() {
		return rwOfflineTransaction;
	}
}
