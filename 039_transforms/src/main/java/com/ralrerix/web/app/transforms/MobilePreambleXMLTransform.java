/*
 * Renders the opening section of a report's XML for a mobile client and hands it to a chunking
 * helper. renderXml casts the view bean's context to MobileChunkedAppContext and renders into a
 * fresh MarkupOutput. It passes that buffer to MobileChunkingHelper with the compressionVersion
 * value and then stores rfds in the context's object map. renderPreamble builds a report_data tag
 * with a name, an id, the creation time and the locale, followed by property sets and an
 * objects/template section whose three axes are filled by addAxisEltsToObjectsAndAxis. One
 * RefIDCounter ties each unit reference in an axis to the object entry it describes.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.utils.MobileChunkingHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebElement;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebHeaders;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateConsolidation;
import com.ralrerix.web.objects.WebTemplateCustomGroup;
import com.ralrerix.web.objects.WebTemplateDimension;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;

import java.util.Locale;

public class MobilePreambleXMLTransform extends AbstractSimplifiedReportXMLTransform {
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.MobilePreambleXMLTransform";
	/**
	 * Its value must be an Integer, because renderXml casts it before passing it to the chunking
	 * helper; the default is 2.
	 */
	public FormalParameter _compressionVersion = addFormalParameter("compressionVersion", 2, 2,
			"The compression version.  0 indicates no compression; 2 indicates GZIP compression.");

	public static final String FP_COMPRESSION_VERSION = "compressionVersion";
	
	public static final int NO_COMPRESSION = 0;
	public static final int GZIP_COMPRESSION = 2;
	
	/**
	 * Assigned at the start of each renderXml call; renderPreamble's error handlers and
	 * addPageByInformation read it, so they depend on renderXml having run first.
	 */
	private MobileChunkedAppContext context;
	@Override
	public void renderXml(MarkupOutput markupoutput) {

		context = (com.ralrerix.web.app.transforms.MobileChunkedAppContext) getViewBean().getBeanContext();
		// The preamble goes into a separate buffer so the helper can chunk it, and possibly
		// compress it, before it is written to the real output.
		MarkupOutput mo = WebBeanFactory.getInstance().newMarkupOutput();
		renderPreamble(mo);
		MobileChunkingHelper.renderChunk(mo, markupoutput, ((Integer) _compressionVersion.getValue()).intValue());
		context.getObjectMap().setList(rfds);

	}

	@SuppressWarnings("deprecation")
	private void renderPreamble(MarkupOutput markupoutput) {
		Tag report_data = getTagsFactory().newTag("report_data");
		try {
			report_data.setAttribute("name", XMLUtils.escapeString(getGridName()));
			report_data.setAttribute("id", getGridID());
			addCreationTimeAttribute(report_data);

			WebSessionInfo webSessionInfo = getViewBean().getSessionInfo();
			// Locale attributes are written only when session info exists; the language and
			// country codes come from the session Locale, for example en and US for Locale.US.
			if (webSessionInfo != null) {
				Locale locale = webSessionInfo.getLocale();
				report_data.setAttribute("locl", locale.getLanguage());
				report_data.setAttribute("locc", locale.getCountry());
			}
			renderProperties(report_data);
			renderObjectsAndTemplate(report_data);
		} catch (WebObjectsException e) {
			context.setTransformException(e);
			return;
		} catch (WebBeanException e) {
			context.setTransformException(e);
			return;
		}
		report_data.render(markupoutput);
	}

	/**
	 * Adds two prs children: a Template Formatting set holding LongNames, and a Mobile set that is
	 * filled only for reports. A failure while reading the Mobile set is logged as a warning and
	 * leaves that prs empty instead of stopping the preamble.
	 */
	private void renderProperties(Tag root) {

		Tag prs = root.addChild("prs");
		prs.setAttribute("n", "Template Formatting");

		addPropertyTag(prs, "Template Formatting", "LongNames");

		Tag prsMobile = root.addChild("prs");
		prsMobile.setAttribute("n", "Mobile");
		try {
			if (isReport())
				renderPropertySet(getReportBean().getReportInstance().getPropertySet(1, "Mobile"), prsMobile);
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderProperties", "Could not render mobile properties: ",
					e);
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderProperties", "Could not render mobile properties: ",
					e);
		} catch (IllegalArgumentException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderProperties", "Could not render mobile properties: ",
					e);
		}

	}

	/**
	 * The Mobile property set comes from the report instance for reports and from the view's
	 * template otherwise. Any exception while reading it is logged and skipped, and its prs child
	 * is added only for a non-null set. Three axis tags with ids 1, 2 and 3 follow.
	 */
	private void renderObjectsAndTemplate(Tag root)
			throws WebObjectsException, WebBeanException {
		Tag objects = root.addChild("objects");
		Tag template = root.addChild("template");
		// A single counter is shared by all three axes, so reference ids continue from one axis to
		// the next.
		RefIDCounter refIDCounter = new RefIDCounter();

		Tag templateFormattingPs = null;
		try {
			WebPropertySet propertySetMobile = null;
			if (isReport())
				propertySetMobile = getReportBean().getReportInstance().getPropertySet(4, "Mobile");
			else
				propertySetMobile = getViewBean().getViewInstance().getTemplatePropertySet("Mobile");

			if (propertySetMobile != null) {
				templateFormattingPs = template.addChild("prs");
				templateFormattingPs.setAttribute("n", "Mobile");
				renderPropertySet(propertySetMobile, templateFormattingPs);
			}
		}

		catch (Exception e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderObjectsAndTemplate",
					"Could not render mobile properties: ", e);
		}

		// axes 1 to 3: rows, columns and page-by
		for (int i = 1; i <= 3; i++) {
			WebAxis axis = getWebTemplate().getAxis(i);
			Tag axisTag = template.addChild("axis");
			axisTag.setAttribute("id", String.valueOf(i));
			addAxisEltsToObjectsAndAxis(axis, objects, axisTag, refIDCounter);
		}
	}

	/**
	 * Any other unit type, including 3, which addPageByInformation handles as metrics, falls
	 * through and returns null, so callers must check for null.
	 */
	private WebObjectInfo getObject(WebTemplateUnit webtemplateunit) {
		WebObjectInfo webobjectinfo = null;
		switch (webtemplateunit.getUnitType()) {
		case 1: // attribute
			webobjectinfo = ((WebTemplateAttribute) webtemplateunit.getTarget()).getAttributeInfo();
			break;

		case 4: // custom group
			webobjectinfo = ((WebTemplateCustomGroup) webtemplateunit.getTarget()).getCustomGroupInfo();
			break;

		case 2: // dimension
			webobjectinfo = ((WebTemplateDimension) webtemplateunit.getTarget()).getDimensionInfo();
			break;

		case 5: // consolidation
			webobjectinfo = ((WebTemplateConsolidation) webtemplateunit.getTarget()).getConsolidationInfo();
			break;
		}
		
		return webobjectinfo;
	}

	@SuppressWarnings("deprecation")
	void addPageByInformation(Tag tag, WebTemplateUnit unit) {
		String eid = null;

		String elementName = null;
		WebElement elt = null;

		WebHeaders headers = getWebReportGrid().getPageHeaders().get(0);

		while (headers != null) {
			WebHeader header = headers.getCurrentElement();
			try {

				// == compares references, so only the very same unit object matches, not an equal
				// one.
				if (header.getTitle().getWebTemplateUnit() == unit) {
					elt = headers.getCurrentElement().getWebElement();
					elementName = header.getDisplayName();
					break;
				}

			} catch (WebObjectsException e) {
				continue;
			}
			headers = header.getChildren();
		}

		if (elt != null) {
			// unit type 3: metrics
			if (unit.getUnitType() == 3)
				eid = context.getElementIDMap().getRfdForMetric(elt.getElementID());
			else {
				WebObjectInfo info = getObject(unit);
				// A unit type that getObject does not map gives null info, and eid then stays
				// null.
				if (info != null)
					eid = context.getElementIDMap().getRfdForElement(info.getID(), info.getType(), elt.getID());
			}

		}

		tag.setAttribute("eid", eid);
		tag.setAttribute("en", XMLUtils.escapeString(elementName));
	}

	@SuppressWarnings("deprecation")
	Tag addMetricsToObjectsAndAxis(Tag objects, Tag axis, RefIDCounter refIDCounter) throws WebObjectsException,
			WebBeanException {
		WebTemplateMetrics tms = getWebTemplate().getTemplateMetrics();

		// metricsAreOnPageBy returns false in this class, so the metrics unit is added here.
		boolean inPageBy = metricsAreOnPageBy();
		Tag unit = null;
		if (!inPageBy)
			unit = addUnitToTemplateAxis(axis, null, 3, "");

		for (int i = 0; i < tms.size(); i++) {
			WebTemplateMetric tm = tms.get(i);
			WebMetric metric = tm.getMetric();

			if (!inPageBy)
				addOITag(unit, String.valueOf(refIDCounter.getCurrentRefID()), null);

			Tag mtrTag = addElementToObjectsTag(objects, "metric", metric.getType(), metric.getID(), tm.getAlias(),
					refIDCounter.getAndIncrementRefID());
			addMetricFormattingProperties(tm, mtrTag);
		}

		return unit;
	}

	Tag addCustomGroupToObjectsAndAxis(WebTemplateUnit unit, Tag objects, Tag axisTag, RefIDCounter refIDCounter)
			throws WebObjectsException, WebBeanException {
		Tag unitTag = null;
		// The unit tag takes the current counter value as its id and the object entry then takes
		// the getAndIncrementRefID value; isUnitInPageBy returns false in this class, so a unit
		// tag is added and returned.
		WebObjectInfo info = ReportTransformHelper.getWebObjectInfo(unit);
		if (!isUnitInPageBy(info, refIDCounter.getCurrentRefID()))
			unitTag = addUnitToTemplateAxis(axisTag, unit, 4,
					String.valueOf(refIDCounter.getCurrentRefID()));

		addElementToObjectsTag(objects, "custom_group", info.getType(), info.getID(),
				getTemplateUnitName(unit), refIDCounter.getAndIncrementRefID());

		return unitTag;
	}

	/**
	 * Fixed hook values: mobile XML optimization is on, metric formatting is not limited to number
	 * formatting, and no unit or metric set counts as page-by.
	 */
	boolean isOptimizeMobileXML() {
		return true;
	}

	boolean renderMetricNumberFormattingOnly() {
		return false;
	}

	boolean isUnitInPageBy(WebObjectInfo info, int id) {
		return false;
	}

	boolean metricsAreOnPageBy() {
		return false;
	}

	public String getDescription() {
		return "This is a report transform that renders the preamble of the report XML used by RalreRix Mobile.";
	}
}
