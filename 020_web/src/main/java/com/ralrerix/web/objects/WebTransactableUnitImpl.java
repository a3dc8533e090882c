/*
 * Holds the transaction settings of one grid attribute form, grid metric or RW text field: flags,
 * a column index and an optional input control. Each constructor sets one owner, and that owner
 * decides where setTransactionInfo sends changes (a grid-object call or a field call on the RW
 * manipulator) and where handleAttribute finds the transaction element that supplies the data
 * types. The XML that buildStateBody writes (tf and tinix attributes, then an rwctls child) is
 * what handle reads back, and InputControlHandler rebuilds the control from each rwctl element.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.EnumWebControlSubType;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.objects.rw.RWControlDef;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class WebTransactableUnitImpl implements WebTransactableUnit {
    private WebTemplateAttributeImpl ownerAttribute;
    private WebTemplateMetricImpl ownerMetric;
    private RWTextDefImpl ownerField;
    private RWControlDefImpl inputControl;
    private String inputControlProps;
    private int transactionFlags;
    /**
     * Stays -1 until setTransactionInfo or a parsed tinix value sets it, while baseFormDataType
     * and dataType stay 0 unless handleAttribute finds a transaction unit.
     */
    private int columnIndex = -1;
    private int baseFormDataType = 0;
    private int dataType = 0;
    /**
     * Only the attribute constructor sets this; it is sent as the form ID in grid-object updates
     * and is null for the other owners.
     */
    private String formID = null;
    /**
     * These are the same property set and property name that getInputControlProperties spells out
     * inline.
     */
    static final String FORMATTING_TRSACTION_PROPSET = "FormattingTransactions";
    static final String FORMATTING_TRSACTION_INPUT_CONTROL_PROP = "InputControlSetting";

    WebTransactableUnitImpl(WebTemplateAttributeImpl ownerAttribute, String inFormID) {
        this.ownerAttribute = ownerAttribute;
        this.formID = inFormID;
    }

    WebTransactableUnitImpl(WebTemplateMetricImpl ownerMetric) {
        this.ownerMetric = ownerMetric;
    }

    WebTransactableUnitImpl(RWTextDefImpl field) {
        this.ownerField = field;
    }

    public int getTransactionFlags() {
        return transactionFlags;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public String getInputControlProperties() throws WebObjectsException, IllegalArgumentException {
        // Reads from the input control's format rather than from the string kept by
        // setInputControlProperties, and returns null until a control has been parsed or set.
        return this.inputControl == null ? null : this.inputControl.getFormat().getValue("FormattingTransactions", "InputControlSetting");
    }

    public void setInputControlProperties(String props) {
        this.inputControlProps = props;
    }

    public void setTransactionInfo(int flags, int columnIndex) {
        // With no attribute or metric owner the unit belongs to a text field, which is updated by
        // its field group key context and field key; otherwise the owning grid is updated by the
        // owner object's ID and type.
        if (this.ownerAttribute == null && this.ownerMetric == null) {
            if (this.ownerField != null) {
                try {
                    this.ownerField.getRwDefImpl().getRwInstanceImpl().getRWManipulator().setTransactionInfoOnField(this.ownerField.getFieldGroupImpl().getKeyContext(), this.ownerField.getKey(), columnIndex, flags, (String)null, this.inputControlProps, false);
                } catch (WebObjectsException e) {
                    // Server failures are printed and swallowed, so the caller sees no error.
                    e.printStackTrace();
                }
            }
        } else {
            // Null when the owner's report instance is not an RW view instance, in which case no
            // server update happens.
            RWGridGraphDefImpl gridGraphDefImpl = this.getGridGraphDefFromObjects();
            if (gridGraphDefImpl != null) {
                try {
                    WebObjectInfo owner = this.ownerMetric != null ? this.ownerMetric.getMetric() : this.ownerAttribute.getAttributeInfo();
                    gridGraphDefImpl.getRwDefImpl().getRwInstanceImpl().getRWManipulatorImpl().setTransactionInfoOnGridObject(gridGraphDefImpl.getKeyContext(), owner.getID(), owner.getType(), this.formID, columnIndex, flags, (String)null, this.inputControlProps, false);
                } catch (WebObjectsException e) {
                    e.printStackTrace();
                }
            }
        }

        // Local values change even when the server call failed or was skipped.
        this.setTransactionFlagsInternally(flags);
        this.setColumnIndexInternally(columnIndex);
    }

    public int getBaseFormDataType() {
        return this.baseFormDataType;
    }

    public int getDataType() {
        return this.dataType;
    }

    public RWControl getInputControl() {
        return this.inputControl == null ? null : this.inputControl.getControl();
    }

    public WebFormat getInputControlFormat() {
        return this.inputControl == null ? null : this.inputControl.getFormat();
    }

    /**
     * These setters change local state only, and handleAttribute uses them so that loading XML
     * makes no server call.
     */
    void setTransactionFlagsInternally(int flags) {
        this.transactionFlags = flags;
    }

    void setColumnIndexInternally(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    void setInputControlPropertiesInternally(String props) {
        this.inputControlProps = props;
    }

    void setInputControlInternally(RWControlDef rwControlDef) {
        this.inputControl = (RWControlDefImpl)rwControlDef;
    }

    void buildStateOis(WebXMLBuilder builder, WebObjectInfoImpl oisSet, int enumDSSXMLControlStates) {
        if (this.inputControl != null) {
            this.inputControl.getControlImpl().buildStateOis(builder, oisSet, enumDSSXMLControlStates);
        }

    }

    void buildStateBody(WebXMLBuilder builder, WebObjectInfoImpl oisSet, int enumDSSXMLControlStates) {
        this.buildUnitTag(builder, oisSet, enumDSSXMLControlStates);
        this.buildBody(builder, oisSet, enumDSSXMLControlStates);
    }

    void buildUnitTag(WebXMLBuilder xmlBuilder, WebObjectInfoImpl oisSet, int enumDSSXMLControlStates) {
        xmlBuilder.addAttribute("tf", this.getTransactionFlags());
        xmlBuilder.addAttribute("tinix", this.getColumnIndex());
    }

    void buildBody(WebXMLBuilder xmlBuilder, WebObjectInfoImpl oisSet, int enumDSSXMLControlStates) {
        if (this.inputControl != null) {
            xmlBuilder.addChild("rwctls");
            this.inputControl.getControlImpl().buildStateBody(xmlBuilder, this.inputControl.getFormatImpl(), oisSet, enumDSSXMLControlStates);
            xmlBuilder.closeElement();
        }

    }

    void handle(SAXSupport parser, String localName, AttributesXt attributes, WebObjectInfoImpl oisSet) throws SAXException {
        this.handleAttribute(attributes);
        this.handleBody(parser, localName, attributes, oisSet);
    }

    void handleBody(SAXSupport parser, String localName, AttributesXt attributes, WebObjectInfoImpl oisSet) throws SAXException {
        // The handler is not kept, so any effect comes from what its constructor does with the
        // parser.
        new WebTransactableUnitImpl.InputControlHandler(parser, oisSet);
    }

    void handleAttribute(Attributes attributes) {
        this.setInputControlPropertiesInternally(attributes.getValue("fms"));
        // tinix is required, since Integer.parseInt throws NumberFormatException on a missing or
        // non-numeric value, while an empty tf leaves the flags as they were; tinix="2" with no tf
        // gives column 2 and unchanged flags.
        this.setColumnIndexInternally(Integer.parseInt(attributes.getValue("tinix")));
        String tf = attributes.getValue("tf");
        if (StringUtils.isNotEmpty(tf)) {
            this.setTransactionFlagsInternally(Integer.parseInt(tf));
        }

        TransactionElementImpl transactionElement = null;
        // Field owners reach the transaction element through their field group, and attribute and
        // metric owners reach it through the grid, which must then come from an RW view instance
        // because the result is used directly.
        if (this.ownerMetric == null && this.ownerAttribute == null) {
            if (this.ownerField != null) {
                transactionElement = (TransactionElementImpl)this.ownerField.getParentImpl().getFieldGroup().getTransactionElement();
            }
        } else {
            transactionElement = (TransactionElementImpl)this.getGridGraphDefFromObjects().getTransactionElement();
        }

        if (transactionElement != null) {
            // The parsed column index picks the unit whose data types are copied; with no element
            // or no unit, both keep their earlier values.
            TransactionUnitBase transactionUnit = transactionElement.getTransactionUnit(this.getColumnIndex());
            if (transactionUnit != null) {
                this.baseFormDataType = transactionUnit.getBaseFormDataType();
                this.dataType = transactionUnit.getDataType();
            }
        }

    }

    /**
     * Goes from the owner to its template and then to the report instance, and only an RW view
     * instance yields a grid/graph definition. An attribute or metric owner is needed, since the
     * else branch reads the attribute.
     */
    private RWGridGraphDefImpl getGridGraphDefFromObjects() {
        RWGridGraphDefImpl gridGraphDefImpl = null;
        WebViewInstanceImpl instance = null;
        if (this.ownerMetric != null) {
            WebTemplateImpl template = (WebTemplateImpl)this.ownerMetric.getParentCollection().getOwnerTemplate();
            instance = template.getOwnerReportInstance();
        } else {
            WebTemplateImpl template = (WebTemplateImpl)this.ownerAttribute.getOwnerUnit().getOwnerTemplate();
            instance = template.getOwnerReportInstance();
        }

        if (instance instanceof RWViewInstanceImpl) {
            gridGraphDefImpl = ((RWViewInstanceImpl)instance).getGridGraphDefImpl();
        }

        return gridGraphDefImpl;
    }

    /**
     * Supplies the RW definition that new input controls are built against: the field's own for
     * field owners, otherwise the one behind the owning grid, or null outside an RW view instance.
     */
    private RWDefinitionImpl getRWDefinitionImpl() {
        if (this.ownerField != null) {
            return this.ownerField.getRwDefImpl();
        } else {
            RWDefinitionImpl rwdefImpl = null;
            WebViewInstanceImpl instance = null;
            if (this.ownerMetric != null) {
                WebTemplateImpl template = (WebTemplateImpl)this.ownerMetric.getParentCollection().getOwnerTemplate();
                instance = template.getOwnerReportInstance();
            } else {
                WebTemplateImpl template = (WebTemplateImpl)this.ownerAttribute.getOwnerUnit().getOwnerTemplate();
                instance = template.getOwnerReportInstance();
            }

            if (instance instanceof RWViewInstanceImpl) {
                rwdefImpl = ((RWViewInstanceImpl)instance).getGridGraphDefImpl().getRwDefImpl();
            }

            return rwdefImpl;
        }
    }

    class InputControlHandler extends WebAbstractHandler {
        public InputControlHandler(SAXSupport parser, WebObjectInfoImpl oisSet) {
            super(parser, oisSet);
        }

        protected void doEndElement(String namespaceURI, String localName, String qName) throws SAXException {
        }

        @Override
        protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attributes) throws SAXException {
            // Each rwctl element creates a new control definition from its ck key and rwctlt type,
            // replacing any earlier one, and that control then parses the element with the same
            // parser and object map.
            if ("rwctl".equals(localName)) {
                String ck = attributes.getStrValue("ck");
                int type = attributes.getIntValue("rwctlt");
                WebTransactableUnitImpl.this.inputControl = new RWControlDefImpl(ck, type, EnumWebControlSubType.TRANSACTION_INPUT_CONTROL, (String)null, WebTransactableUnitImpl.this.getRWDefinitionImpl());
                WebTransactableUnitImpl.this.inputControl.getControlImpl().handle(this.parser, localName, attributes, this._oiMap);
            }

        }
    }
}
