/*
 * Holds the settings of one drill action on a view instance and turns them into and out of XML.
 * The constructor sets defaults, and the public getters and setters log the value at FINE.
 * buildHeader writes a "da" element and a nested "da2" holding the drill unit source and, when a
 * template unit is set, a "dru" with its axis and position. Parsing runs the other way: handleDa
 * starts a DaHandler that applies the "da" attributes and hands "da2" to a Da2Handler. That
 * handler can add nested drill actions to the base instance and parse into them, or read "dru"
 * into this action. At the end of "da", unsupported unit sources are rejected.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.utils.xml.XMLBuilder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class WebDrillActionImpl implements WebDrillAction {
	/**
	 * Starts with no template unit (axis and position 0) and unit source 1. filterMetrics and
	 * useSchema start true here, but handleDaAttributes reads them as false when their attributes
	 * are absent.
	 */
	WebDrillActionImpl(WebObjectsFactory factory, WebViewInstanceImpl baseInstance, int drillType) {
		this.factory = factory;
		this.baseInstance = baseInstance;
		this.drillType = drillType;
		this.templateUnitAxis = 0;
		this.templateUnitPosition = 0;
		this.filterMetrics = true;
		this.drillUnitSource = 1;
		this.keepOriginal = false;
		this.reportFilter = 3;
		this.userFilter = 3;
		this.name = "";
		this.sortChange = 1;
		this.depth = 1;
		this.useSchema = true;
		this.qualChange = 3;
		this.inline = false;
		this.keepThresholds = false;
		this.keepIndependent = 2;
	}

	public WebTemplateUnit getDrillTemplateUnit() throws WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering("com.ralrerix.web.objects.WebDrillActionImpl", "getDrillTemplateUnit");
		}
		WebTemplateUnit wtu = null;
		try {
			// An axis of 0 or a null base instance yields null; otherwise the unit is read from
			// getTemplate(true).
			if ((this.templateUnitAxis > 0) && (this.baseInstance != null)) {
				wtu = this.baseInstance.getTemplate(true).getTemplateUnit(this.templateUnitAxis,
						this.templateUnitPosition);
			}

			return wtu;
		} catch (WebObjectsException e) {
			// The failure is logged and rethrown; the finally block still logs the exit value.
			Log.logger.throwing("com.ralrerix.web.objects.WebDrillActionImpl", "getDrillTemplateUnit", e);
			throw e;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting("com.ralrerix.web.objects.WebDrillActionImpl", "getDrillTemplateUnit", wtu);
			}
		}
	}

	public void setDrillTemplateUnit(WebTemplateUnit wtu) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebDrillActionImpl", "setDrillTemplateUnit",
					"Property value", wtu);
		}
		// A null unit clears axis and position to 0. Both overloads force the unit source to 2,
		// which buildHeader needs before it will write "dru".
		if (wtu == null) {
			this.templateUnitAxis = 0;
			this.templateUnitPosition = 0;
		} else {
			this.templateUnitAxis = wtu.getAxisIndex();
			this.templateUnitPosition = wtu.getPosition();
		}
		this.drillUnitSource = 2;
	}

	public void setDrillTemplateUnit(int axis, int position) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebDrillActionImpl", "setDrillTemplateUnit",
					"Property value", new Object[] { String.valueOf(axis), String.valueOf(position) });
		}
		// No range check here; buildHeader writes "dru" only when both values are above 0.
		this.templateUnitAxis = axis;
		this.templateUnitPosition = position;
		this.drillUnitSource = 2;
	}

	public boolean getFilterMetrics() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting("com.ralrerix.web.objects.WebDrillActionImpl", "getFilterMetrics",
					String.valueOf(this.filterMetrics));
		}
		return this.filterMetrics;
	}

	public void setFilterMetrics(boolean filterMetrics) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebDrillActionImpl", "setFilterMetrics",
					"Property value", String.valueOf(filterMetrics));
		}
		this.filterMetrics = filterMetrics;
	}

	public boolean getKeepOriginal() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebDrillActionImpl", "getKeepOriginal",
					"Property value", String.valueOf(this.keepOriginal));
		}
		return this.keepOriginal;
	}

	public void setKeepOriginal(boolean keepOriginal) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebDrillActionImpl", "setKeepOriginal",
					"Property value", String.valueOf(keepOriginal));
		}
		this.keepOriginal = keepOriginal;
	}

	public boolean getKeepThresholds() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebDrillActionImpl", "getKeepThresholds",
					"Property value", String.valueOf(this.keepThresholds));
		}
		return this.keepThresholds;
	}

	public void setKeepThresholds(boolean keepThresholds) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebDrillActionImpl", "setKeepThresholds",
					"Property value", String.valueOf(keepThresholds));
		}
		this.keepThresholds = keepThresholds;
	}

	public int getDrillType() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebDrillActionImpl", "getDrillType",
					"Property value", String.valueOf(this.drillType));
		}
		return this.drillType;
	}

	public int getReportFilter() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebDrillActionImpl", "getReportFilter",
					"Property value", String.valueOf(this.reportFilter));
		}
		return this.reportFilter;
	}

	public void setReportFilter(int reportFilter) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebDrillActionImpl", "setReportFilter",
					"Property value", String.valueOf(reportFilter));
		}
		this.reportFilter = reportFilter;
	}

	public int getUserFilter() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebDrillActionImpl", "getUserFilter",
					"Property value", String.valueOf(this.userFilter));
		}
		return this.userFilter;
	}

	public void setUserFilter(int userFilter) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebDrillActionImpl", "setUserFilter",
					"Property value", String.valueOf(userFilter));
		}
		this.userFilter = userFilter;
	}

	public String getName() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebDrillActionImpl", "getName", "Property value",
					this.name);
		}
		return this.name;
	}

	public void setName(String name) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebDrillActionImpl", "setName", "Property value",
					name);
		}
		this.name = name;
	}

	public int getDrillUnitSource() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebDrillActionImpl", "getDrillUnitSource",
					"Property value", String.valueOf(this.drillUnitSource));
		}
		return this.drillUnitSource;
	}

	public void setDrillUnitSource(int unitSource) throws UnsupportedOperationException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebDrillActionImpl", "setDrillUnitSource",
					"ENTRY", String.valueOf(unitSource));
		}
		try {
			// Sources 4, 5 and 6 are rejected, and the field keeps its old value.
			if (!isSupportedUnitSource(unitSource)) {
				UnsupportedOperationException ex = new UnsupportedOperationException(
						"DrillUnitSource of type DrillUnitRow, DrillUnitColumn & DrillUnitPageBy not supported");
				Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebDrillActionImpl", "setDrillUnitSource",
						"EXCEPTION", ex);
				throw ex;
			}
			this.drillUnitSource = unitSource;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebDrillActionImpl", "setDrillUnitSource",
						"RETURN");
			}
		}
	}

	private boolean isSupportedUnitSource(int unitSource) {
		// The same check runs when parsing, in DaHandler.doEndElement.
		return (unitSource != 5) && (unitSource != 4) && (unitSource != 6);
	}

	void buildDAAttributesForHeader(XMLBuilder builder) {
		// Each attribute is passed false as its third argument. Boolean flags are written only
		// when true, as VALUE_TRUE, so an absent flag reads back as false. "dtp" is read by
		// Da2Handler when it creates nested actions.
		builder.addAttribute("dtp", String.valueOf(this.drillType), false);
		builder.addAttribute("n", this.name, false);
		builder.addAttribute("stc", String.valueOf(this.sortChange), false);
		builder.addAttribute("dpt", String.valueOf(this.depth), false);
		builder.addAttribute("uf", String.valueOf(this.userFilter), false);
		builder.addAttribute("rf", String.valueOf(this.reportFilter), false);
		builder.addAttribute("qc", String.valueOf(this.qualChange), false);
		builder.addAttribute("ki", String.valueOf(this.keepIndependent), false);

		if (this.useSchema) {
			builder.addAttribute("ush", VALUE_TRUE, false);
		}
		if (this.inline) {
			builder.addAttribute("inl", VALUE_TRUE, false);
		}
		if (this.keepOriginal) {
			builder.addAttribute("ko", VALUE_TRUE, false);
		}
		if (this.keepThresholds) {
			builder.addAttribute("kt", VALUE_TRUE, false);
		}
		if (this.filterMetrics) {
			builder.addAttribute("flm", VALUE_TRUE, false);
		}
	}

	void buildHeader(XMLBuilder b) throws WebObjectsException {
		// The braces mirror the XML nesting: "da2" is a child of "da", and "dru" is a child of
		// "da2".
		b.addChild("da");
		{
			buildDAAttributesForHeader(b);
			b.addChild("da2");
			{
				b.addAttribute("dus", String.valueOf(this.drillUnitSource), false);

				// Both axis and position must be positive; for example, axis 1 with position 0
				// falls to the else branch.
				if ((this.drillUnitSource == 2) && (isTemplateUnitSet())) {
					b.addChild("dru");
					{
						b.addAttribute("fa", String.valueOf(this.templateUnitAxis), false);
						b.addAttribute("fps", String.valueOf(this.templateUnitPosition), false);
					}
					b.closeElement();
				} else {
					// For drill types 10 and 6, the header is valid only when the source is 1 and
					// the base instance's drill instance has its own template unit set. For
					// example, type 6 with source 2 and no unit throws error -2147205044; other
					// types add nothing here.
					if ((((this.drillType == 10) || (this.drillType == 6))
							&& ((this.drillUnitSource != 1)
									|| (!((WebDrillInstanceImpl) this.baseInstance.getDrillInstance())
											.isTemplateUnitSet()))))

					{
						// The message is localized with the session's display locale.
						String errStr = ErrorMsgLib.getAndFormatString(this.factory.getIServerSession().getDisplayLocale(),
								-2147205044);
						WebObjectsException ex = new WebObjectsException(errStr, -2147205044);
						Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebDrillActionImpl", "buildHeader",
								"EXCEPTION", ex);

						throw ex;
					}
				}
			}
		}
	}

	protected void handleDa(SAXSupport parser, Attributes atts) throws SAXException {

		// The "da" attributes are applied as the handler is constructed.
		new DaHandler(parser, atts);
	}

	protected void handleDa2(SAXSupport parser) {

		new Da2Handler(parser);
	}

	private void handleDaAttributes(String elementName, Attributes atts) throws SAXSupportException {

		// Each missing attribute falls back to a default; the int defaults match the
		// constructor's.
		this.name = SAXSupport.getStrAttribute(atts, "n", "");
		this.sortChange = SAXSupport.getIntAttribute(elementName, atts, "stc", 1);
		this.depth = SAXSupport.getIntAttribute(elementName, atts, "dpt", 1);
		this.userFilter = SAXSupport.getIntAttribute(elementName, atts, "uf", 3);
		this.reportFilter = SAXSupport.getIntAttribute(elementName, atts, "rf", 3);
		this.qualChange = SAXSupport.getIntAttribute(elementName, atts, "qc", 3);
		this.useSchema = SAXSupport.getBoolAttribute(atts, "ush", false);
		this.inline = SAXSupport.getBoolAttribute(atts, "inl", false);
		this.keepOriginal = SAXSupport.getBoolAttribute(atts, "ko", false);
		this.keepThresholds = SAXSupport.getBoolAttribute(atts, "kt", false);
		this.filterMetrics = SAXSupport.getBoolAttribute(atts, "flm", false);
		this.keepIndependent = SAXSupport.getIntAttribute(elementName, atts, "ki", 2);
	}

	void setSortChange(int sortChange) {
		this.sortChange = sortChange;
	}

	int getSortChange() {
		return this.sortChange;
	}

	void setDepth(int depth) {
		this.depth = depth;
	}

	int getDepth() {
		return this.depth;
	}

	void setUseSchema(boolean useSchema) {
		this.useSchema = useSchema;
	}

	boolean getUseSchema() {
		return this.useSchema;
	}

	void setQualChange(int qualChange) {
		this.qualChange = qualChange;
	}

	int getQualChange() {
		return this.qualChange;
	}

	void setInline(boolean inline) {
		this.inline = inline;
	}

	public void setKeepIndependent(int keepIndependent) {
		this.keepIndependent = keepIndependent;
	}

	public int getKeepIndependent() {
		return this.keepIndependent;
	}

	boolean getInline() {
		return this.inline;
	}

	/**
	 * Both values must be strictly positive, so a position of 0 counts as unset even though the
	 * setters accept it.
	 */
	boolean isTemplateUnitSet() {
		return (this.templateUnitAxis > 0) && (this.templateUnitPosition > 0);
	}

	int drillType;
	int templateUnitAxis;
	int templateUnitPosition;
	boolean filterMetrics;
	int drillUnitSource;
	boolean keepOriginal;
	boolean keepThresholds;
	int reportFilter;
	int userFilter;
	String name;
	int sortChange;
	int depth;
	boolean useSchema;
	int qualChange;
	boolean inline;
	WebViewInstanceImpl baseInstance;
	WebObjectsFactory factory;
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebDrillActionImpl";
	/**
	 * Holds "1", the string written for true boolean attributes.
	 */
	static final String VALUE_TRUE = String.valueOf(1);
	int keepIndependent;

	protected class DaHandler extends AbstractHandler {
		private static final String CLASSNAME = "com.ralrerix.web.objects.WebDrillActionImpl$DaHandler";

		DaHandler(SAXSupport parser, Attributes atts) throws SAXSupportException {
			super(parser);

			WebDrillActionImpl.this.handleDaAttributes("da", atts);
		}

		// depth here is the handler's element nesting depth, not the drill depth
		protected void doStartElement(String uri, String name, String qName, AttributesXt atts) throws Exception {
			// Only direct children of "da" are handled; the "dus" value, defaulting to 1, is
			// stored before the "da2" handler starts.
			if ((this.depth == 1) && ("da2".equals(name))) {
				int drillUnitSource = atts.getIntValue("dus", 1);
				WebDrillActionImpl.this.drillUnitSource = drillUnitSource;
				WebDrillActionImpl.this.handleDa2(this.parser);
			}
		}

		protected void doEndElement(String uri, String localName, String qName) throws SAXException {

			// Depth 0 is the close of the "da" element itself. An unsupported unit source is
			// wrapped in a SAXSupportException so it stops the parse.
			if ((this.depth == 0) && (!(WebDrillActionImpl.this.isSupportedUnitSource(WebDrillActionImpl.this.drillUnitSource)))) {
				String msg = ErrorMsgLib.getAndFormatString(
						WebDrillActionImpl.this.factory.getIServerSession().getDisplayLocale(), -2147205044);

				WebObjectsException e = new WebObjectsException(msg, -2147205044);

				Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebDrillActionImpl$DaHandler",
						"doEndElement", "EXCEPTION", e);

				throw new SAXSupportException(e);
			}
		}
	}

	protected class Da2Handler extends AbstractHandler {
		Da2Handler(SAXSupport parser) {
			super(parser);
		}

		protected void doStartElement(String uri, String name, String qName, AttributesXt atts) throws Exception {
			// Only direct children of "da2" are handled.
			if (this.depth == 1) {
				if ("da".equals(name)) {
					// A nested "da" creates a new action of type "dtp" on the base instance's
					// drill actions and parses its attributes into that new object, not into this
					// one.
					int drillType = atts.getIntValue("dtp");
					WebDrillAction da = WebDrillActionImpl.this.baseInstance.getDrillInstance().getDrillActions()
							.add(drillType);
					((WebDrillActionImpl) da).handleDa(this.parser, atts);
				} else if ("dru".equals(name)) {
					// "dru" sets axis and position on this action, defaulting to 0, without
					// changing drillUnitSource.
					WebDrillActionImpl.this.templateUnitAxis = atts.getIntValue("fa", 0);
					WebDrillActionImpl.this.templateUnitPosition = atts.getIntValue("fps", 0);
				}
			}
		}

		protected void doEndElement(String uri, String name, String qName) throws SAXException {
		}
	}
}
