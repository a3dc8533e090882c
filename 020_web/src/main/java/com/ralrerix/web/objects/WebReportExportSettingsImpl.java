/*
 * Holds a report's export options (view mode, format type, export mode and a custom property set
 * built on first use) and records whether they changed. getExtendableParameters writes them as an
 * export_options XML fragment, and equals and hashCode are built on that fragment.
 * handleExtendableParameters and the inner handler read view mode and export_mode back from parsed
 * XML. Subclasses supply the execution mode, copy their own fields in copyTo and react to result
 * window changes. doFlatState saves or restores four values in a fixed order.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.serialization.AbstractPersistable;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXXMLStringDumper;
import com.ralrerix.utils.xml.XMLBuilder;

import org.xml.sax.SAXException;

abstract class WebReportExportSettingsImpl extends AbstractPersistable implements WebReportExportSettings 
{
	protected WebReportInstanceImpl ownerInstance;
	private int formatType;
	/**
	 * Set by setMode and setViewMode only when the value really changes; needToRebuild reports it.
	 */
	private boolean modified=false;
	/**
	 * -1 means no export mode is set, and addSpecificExtParameters then leaves out the export_mode
	 * element.
	 */
	protected int mode = -1;
	protected int viewMode = 1;
	protected WebObjectsFactory factory = null;
	private WebPropertySetImpl customProps;

	private boolean modeModified = false;
    
	protected static final String PROPERTY_SET_CUSTOM = "CustomExportSettings";

	
	int getFormatType() {
		return formatType;
	}

	public void setFormatType(int formatType) {
		this.formatType = formatType;
	}

	void setOwnerInstance(WebReportInstanceImpl instance) {
		ownerInstance = instance;
	}


	boolean isModified() {
		return modified;
	}

	void setModified(boolean modified) {
		this.modified = modified;
	}
	
	WebReportExportSettingsImpl(WebObjectsFactory factory, WebReportInstanceImpl ownerInstance)
	{
		this.ownerInstance = ownerInstance;
		this.factory = factory;
	}

	WebReportExportSettingsImpl(WebObjectsFactory factory)
	{
		this(factory, null);
	}


	void handleExtendableParameters(SAXSupport parser, AttributesXt attribs) throws SAXException
	{
		// A missing vm attribute gives 1, the same as the field's starting value.
		viewMode = attribs.getIntValue("vm", 1);
		handleSpecificExtendableParameters(parser);
	}

	void handleSpecificExtendableParameters(SAXSupport parser)
	{
		// The handler is created only for what its constructor does with the parser; no reference
		// to it is kept.
		new DefaulExtParamsHandler(parser);
	}
	
	abstract int getExecutionMode();

	
	/**
	 * copies content to the given object.
	 * 
	 * @param exportSettings
	 */
	protected void copyTo(WebReportExportSettingsImpl exportSettings) {
		WebReportExportSettingsImpl copy = exportSettings;
		if (copy != null)
		{
			copy.viewMode = this.viewMode;
			copy.formatType = this.formatType;
			copy.mode = this.mode;
			copy.ownerInstance = this.ownerInstance;
			copy.modified = this.modified;
			
			// The property set is shared by reference, so a later edit through either object shows
			// in both.
			copy.customProps = this.customProps;
			
			copy.modeModified = this.modeModified;
		}
		// This runs even when the target is null, so subclass implementations also receive null.
		copySpecificFields(exportSettings);
	}
	
	abstract void copySpecificFields(WebReportExportSettingsImpl exportSettings);
	
	protected boolean needToRebuild() {
		return this.isModified();
	}

	@Override
	public boolean equals (Object obj)
	{
		// Two settings are equal when their rendered XML matches; the owner instance and the
		// modified flags do not take part, and hashCode uses the same string.
		if (obj instanceof WebReportExportSettingsImpl){
			return this.getEqualsString().equals (((WebReportExportSettingsImpl) obj).getEqualsString());
		}
		return false;
	}

	@Override
	public int hashCode(){
		return getEqualsString().hashCode ();
	}


	String getEqualsString() {

		return getExtendableParameters ();
	}


	String getExtendableParameters() {
		WebXMLBuilder xml = new WebXMLBuilder();
		xml.addChild("export_options");
		xml.addAttribute("vm", getViewMode());
		xml.addAttribute("ef", getFormatType());
		addSpecificExtParameters(xml);
		if (customProps != null)
			customProps.buildXMLBody(xml, false, false, false);
		xml.closeElement();
		return xml.getBuffer().toString();
	}

	void addSpecificExtParameters(XMLBuilder xml) {
		// For example, mode 2 adds an export_mode element with text 2, while -1 adds nothing.
		if (mode != -1){
			xml.addChild("export_mode");
			addExportModeParameters(xml);
			xml.closeElement();
		}
	}

	void addExportModeParameters (XMLBuilder xml)
	{
		xml.addText(String.valueOf(mode));
	}

	abstract void resultWindowChanged();

	/**
	 * Returns the export mode for requests.
	 * 
	 * @return the export mode
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * Sets the execution mode used to perform new requests.
	 * 
	 * @param mode
	 *            the export mode
	 */
	public void setMode(int mode) {
		// Both flags are raised only on a real change; setting the current mode again leaves them
		// as they were.
		if (this.mode != mode){
			modified=true;
			modeModified = true;
		}
		this.mode = mode;
	}
	
	
	/**
	 * Returns the viewMode for requests.
	 * 
	 */
	public int getViewMode() {
		return viewMode;
	}
	
	/**
	 * Set the view mode for requests.
	 * 
	 * @param viewMode
	 */
	public void setViewMode(int viewMode) {
		if (this.viewMode != viewMode)
			modified=true;
		this.viewMode = viewMode;
	}

	
	protected void doFlatState(FlatStateSerializer s, int version,
			FlatStateTokenizer t) {
		if (s != null)
			saveFlatState(s);
		else if (t != null)
			restoreFlatState(t);		
	}
	
	/**
	 * The write order must match restoreFlatState exactly; customProps and modeModified are not
	 * persisted.
	 */
	void saveFlatState(FlatStateSerializer s) {
		s.addInt(mode);
		s.addInt(formatType);
		s.addBoolean(modified);
		s.addInt(viewMode);
	}

	void restoreFlatState(FlatStateTokenizer t) {
		mode = t.nextInt();
		formatType = t.nextInt();
		modified = t.nextBoolean();
		viewMode = t.nextInt();
	}

	
    /**
	 * returns a set of configurable properties
	 * 
	 * @label get custom properties
	 * @return a property set
	 */
	public WebPropertySet getCustomProperties() {

		// The set is built once, with three properties, on the first call; later calls return the
		// same instance.
		if (customProps == null) {
			customProps = new WebPropertySetImpl(PROPERTY_SET_CUSTOM);
			customProps.setFactory(factory);

			WebPropertyImpl reportHeader = new WebPropertyImpl(factory,
					1, "ReportHeader", null, false,
					true);
			customProps.add(reportHeader);
			
			WebPropertyImpl excelReportFooter = new WebPropertyImpl(factory,
					1, "ExcelReportFooter", null, false,
					true);
			customProps.add(excelReportFooter);
			
			WebPropertyImpl excelReportHeader = new WebPropertyImpl(factory,
					1, "ExcelReportHeader", null, false,
					true);
			customProps.add(excelReportHeader);
		}
		return customProps;
	}

	class DefaulExtParamsHandler extends AbstractHandler
	{
		SAXXMLStringDumper embeddedXML = new SAXXMLStringDumper();
		
		DefaulExtParamsHandler(SAXSupport s)
		{
			super(s);
		}

		@Override
		protected void doStartElement(String namespaceURI, String localName,
				String _qName, AttributesXt atts) throws Exception {
		}

		protected void doEndElement(String namespaceURI, String localName,
				String _qName) throws Exception {
			if ("export_mode".equals(localName)){
				// Integer.parseInt throws NumberFormatException if the element text is not a whole
				// number.
				mode = Integer.parseInt(getText());
			}
		}
		
		/**
		 * The element name and attributes become a top-level node in the string dumper, which then
		 * receives the following parse events.
		 */
		void pushEmbeddedHandler(String handlerName, AttributesXt attribs) throws SAXException
		{
			embeddedXML.addTopLevelNode(handlerName, attribs.getAttrs());
			parser.pushContentHandler(embeddedXML);
		}
	}

}
