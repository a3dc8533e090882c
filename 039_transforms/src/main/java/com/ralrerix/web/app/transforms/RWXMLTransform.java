/*
 * Builds an XML description of a document bean, rooted at a report_data_list element. That element
 * carries scope, name and id attributes, an optional Visualization property, an optional dump of
 * all document property sets, and a report_info_list. When grouping is supported,
 * transformForRequestSuccessful starts an iteration over the document or its current layout, and
 * the renderGrid callback appends one report_info entry per grid to the shared reportInfoListTag
 * field. renderGrid therefore depends on that field having been assigned earlier in the same
 * transformForRequestSuccessful call. The finished tree is rendered to the output in one step at
 * the end.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBeanVisitor2;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertyGroup;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWObject;
import com.ralrerix.web.objects.rw.RWSectionDef;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.KeyDoesNotExistException;
import com.ralrerix.web.transform.TransformDoesNotExistException;

import java.util.Enumeration;

public class RWXMLTransform extends AbstractSimplifiedRWXMLTransform
		implements RWBeanVisitor2 {
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.RWXMLTransform";

	/**
	 * Empty by default, which makes getReportGridTransform return null instead of adding a grid
	 * style.
	 */
	protected FormalParameter gridTemplatesStyle = addFormalParameter(
			FP_GRID_TEMPLATES_STYLE, 1, "",
			"Indicates the grid style to use when rendering template objects.");

	/**
	 * Shared between transformForRequestSuccessful, which creates it, and renderGrid, which
	 * appends a report_info child to it for each grid.
	 */
	private Tag reportInfoListTag;

	public static final String FP_GRID_TEMPLATES_STYLE = "gridTemplatesStyle";

	protected FormalParameter excludeVisualizationProperties = addFormalParameter(
			FP_EXCLUDE_VISUALIZATION_PROPERTIES, 4,
			Boolean.FALSE, "Whether to exclude visualization-related properties from the XML.");

	private FormalParameter _includeMDProperties = addFormalParameter(
			FP_INCLUDE_MD_PROPERTIES, 4,
			Boolean.FALSE, "Whether to include MD properties in the XML.");

	public static final String FP_INCLUDE_MD_PROPERTIES = "includeMDProperties";
	public static final String FP_EXCLUDE_VISUALIZATION_PROPERTIES = "excludeVisualizationProperties";
	public RWXMLTransform() {
		// Flags the grid style parameter with the USABLE annotation; the other two parameters get
		// no annotation here.
		setAnnotation(gridTemplatesStyle, FormalParameterAnnotation.USABLE);
	}

	@Override
	public void transformForRequestSuccessful(MarkupOutput out) {
		Tag reportDataListTag = getTagsFactory().newTag("report_data_list");
		addCreatingTimeAtribute(reportDataListTag);
		addScopeAttribute(reportDataListTag);
		
		// Property elements are added before report_info_list, so they come first among the root's
		// children.
		renderProperties(reportDataListTag);
		renderMDProperties(reportDataListTag);

		// Created before the iteration starts because renderGrid adds its children here during
		// that iteration.
		reportInfoListTag = getTagsFactory().newTag("report_info_list");
		reportDataListTag.addChild(reportInfoListTag);

		if (isGroupBySupported()) {
			try {
				reportDataListTag.setAttribute("name",XMLUtils.escapeString(getRWBean().getObjectName()));
				reportDataListTag.setAttribute("id",getRWBean().getObjectID());

				// Stays null if the definition lookup fails; only a warning is logged, so no
				// iteration runs and report_info_list stays empty.
				RWDefinition definition = null;
				try {
					definition = getRWBean().getRWInstance().getDefinition();
				} catch (WebObjectsException e) {
					Log.logger.logp(Level.WARNING, CLASS_NAME, "transformForRequestSuccessful",
							"Error retrieving document layouts", e);
				} catch (WebBeanException e) {
					Log.logger.logp(Level.WARNING, CLASS_NAME, "transformForRequestSuccessful",
							"Error retrieving document layouts", e);
				}
				
				if (definition != null) {
					// A multi-layout document iterates only the current layout, found by its key;
					// otherwise the whole document is iterated.
					if (definition.isMultiLayout()) {
						RWSectionDef currentLayout = definition.getCurrentLayout();
						startIteration(reportDataListTag.getContent(), currentLayout.getKey(), false);
					}
					else {
						startIteration(reportDataListTag.getContent(), false);
					}
				}
			} catch (WebBeanException e) {
				Tag errorTag = reportDataListTag.addChild("error");
				String text = "WebBeanException encountered: "
					+ XMLUtils.escapeString(e.toString());
				errorTag.addTextChild(text);
			}
		} else { // If grouping is not supported, show an error message.
			// Without grouping support, the error element gets a fixed numeric code and a
			// descriptor text looked up by number, and no iteration takes place.
			Tag errorTag = reportDataListTag.addChild("error");
			errorTag.setAttribute("code", String
					.valueOf(-512));
			errorTag.addTextChild(getDescriptor(6123));
		}

		reportDataListTag.render(out);
	}

	private void addScopeAttribute(Tag reportDataListTag) {
		// The scope attribute is always the same fixed number.
		reportDataListTag.setAttribute("scp",
				String.valueOf(4));
	}

	/**
	 * Renders a set of properties of the document.
	 * @param dListTag the tag to add the property set to
	 */
	private void renderProperties(Tag dListTag) {
		Tag propertyGroupTag = dListTag.addChild("prs");
		
		// Add "Visualization" and its properties
		if (excludeVisualizationProperties.getValue() == Boolean.FALSE) {
			addProperty(propertyGroupTag, "Visualization", "VisProps");
		}
	}
	
	/**
	 * Writes a pr element only when a value is found. Lookup exceptions are swallowed, so any
	 * failure just leaves the prs element without that child. Only the value is escaped; the set
	 * and property names are written as given.
	 */
	private void addProperty(Tag propertyGroupTag, String psName, String propName) {
		try {
			String value = getProperty(psName, propName);
			if (value != null) {
				Tag reportPropertyTag = propertyGroupTag.addChild("pr");
				reportPropertyTag.setAttribute("psn", psName);
				reportPropertyTag.setAttribute("n", propName);
				reportPropertyTag.setAttribute("v", XMLUtils.escapeString( value ));
			}
		} catch (WebObjectsException e) {
			// Ignore
		} catch (WebBeanException e) {
			// Ignore
		}
	}
	
	/**
	 * Returns null in three cases: there is no bean, the named property set is missing, or the set
	 * does not contain the named property.
	 */
	private String getProperty(String psName, String propName)
			throws WebBeanException, WebObjectsException {
		String value = null;

		if (getRWBean() == null) {
			return value;
		}

		WebPropertySet ps = getRWBean().getRWInstance().getDocumentProperties().getItemByName(psName);
		if (ps != null && ps.hasItemByName(propName)) {
			WebProperty wprop = ps.getItemByName(propName);
			value = wprop.getValue();
		}
		return value;
	}
	
	/**
	 * The title comes from the grid format's Title value and falls back to the view name when that
	 * value is empty. With a live view instance, the grid is transformed with the configured
	 * style. Without one, an empty report_data skeleton is written. Any of the four checked
	 * exceptions is rendered through displayError instead of being thrown.
	 */
	@Override
	public void renderGrid(MarkupOutput out, RWObject definition,
			ViewBean viewBean) {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderGrid",
					new Object[] { out, definition, viewBean });

		try {
			Tag reportInfoTag = getTagsFactory().newTag("report_info");
			String valueTitle = definition.getDefinition().getFormat(1)
					.getValue("FormattingView", "Title", "");
			if (StringUtils.isEmpty(valueTitle)) {
				valueTitle = viewBean.getViewName();
			}
			reportInfoTag
					.setAttribute("name", XMLUtils.escapeString(valueTitle));
			reportInfoTag.setAttribute("id", XMLUtils.escapeString(viewBean.getName()));
			reportInfoListTag.addChild(reportInfoTag);

			if (viewBean.getViewInstance() != null) {
				TransformInstance transformInstance = getReportGridTransform(
						definition, viewBean);
				// Suffixes CSS names with the grid's key, so a key K1 gives the suffix "_K1". This
				// keeps class names of different grids apart in one page.
				viewBean.getViewInstance().getGridData().getCSSHelper()
						.setSuffix("_" + definition.getDefinition().getKey());
				out.append(viewBean.transform(transformInstance.getKey()));
			} else {
				// This placeholder has the same name and id as the report_info entry, with empty
				// objects, template and raw_data children.
				Tag reportDataTag = getTagsFactory().newTag("report_data");
				reportDataTag
						.setAttribute("name", XMLUtils.escapeString(valueTitle));
				reportDataTag.setAttribute("id", XMLUtils.escapeString(viewBean.getName()));
				reportDataTag.addChild(getTagsFactory().newTag("objects"));
				reportDataTag.addChild(getTagsFactory().newTag("template"));
				reportDataTag.addChild(getTagsFactory().newTag("raw_data"));
				reportDataTag.render(out);
			}
		} catch (KeyDoesNotExistException e) {
			displayError(out, CLASS_NAME, "renderGrid", e, getErrorTitle(e),
					getErrorMessage(e));
		} catch (TransformDoesNotExistException e) {
			displayError(out, CLASS_NAME, "renderGrid", e, getErrorTitle(e),
					getErrorMessage(e));
		} catch (WebObjectsException e) {
			displayError(out, CLASS_NAME, "renderGrid", e, getErrorTitle(e),
					getErrorMessage(e));
		} catch (WebBeanException e) {
			displayError(out, CLASS_NAME, "renderGrid", e, getErrorTitle(e),
					getErrorMessage(e));
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderGrid");
		}
	}

	/**
	 * Returns null when the style parameter is empty. Otherwise it returns the instance produced
	 * by adding that style to the view bean.
	 */
	protected TransformInstance getReportGridTransform(RWObject definition,
			ViewBean viewBean) {
		String gridTemplatesStyle = getStringValue(this.gridTemplatesStyle);
		TransformInstance transform = null;

		if (StringUtils.isNotEmpty(gridTemplatesStyle)) {
			transform = BeanHelper.addStyle(viewBean, gridTemplatesStyle);
		}

		return transform;
	}

	public String getDescription() {
		return null;
	}
	
	private boolean isIncludeMDProperties() {
		// The value is cast directly to Boolean; it defaults to Boolean.FALSE, so the MD dump is
		// off unless the parameter is set.
		return ((Boolean) _includeMDProperties.getValue()).booleanValue();
	}

	/**
	 * When enabled, adds a properties_xml element holding every document property set. On failure,
	 * the error element is added to the root, next to the possibly partial properties_xml.
	 */
	private void renderMDProperties(Tag reportDataListTag) {
		if (isIncludeMDProperties()) {
			Tag propertyGroupTag = reportDataListTag.addChild("properties_xml");
			WebPropertyGroup rootPropertyGroup;
			try {
				rootPropertyGroup = getRWBean().getRWInstance()
						.getDocumentProperties();
				renderPropertyGroup(propertyGroupTag, rootPropertyGroup);
			} catch (WebObjectsException e) {
				Tag errorTag = reportDataListTag.addChild("error");
				String text = "WebObjectsException encountered: "
						+ XMLUtils.escapeString( e.toString() );
				errorTag.addTextChild( text );
			} catch (WebBeanException e) {
				Tag errorTag = reportDataListTag.addChild("error");
				String text = "WebObjectsException encountered: "
						+ XMLUtils.escapeString( e.toString() );
				errorTag.addTextChild( text );
			}
		}
	}

	/**
	 * Writes one prs element per property set, named by n. Each prs holds one pr element per
	 * property, with its name, its numeric type as dt, and its escaped value as v. A null group
	 * leaves the container empty.
	 */
	private void renderPropertyGroup(Tag propertyGroupTag,
			WebPropertyGroup propertyGroup) throws WebObjectsException,
			WebBeanException {
		if (propertyGroup == null) {
			return;
		}

		Enumeration psEnum = propertyGroup.elements();

		while (psEnum.hasMoreElements()) {
			WebPropertySet propertySet = (WebPropertySet) psEnum.nextElement();
			Tag reportDataTag = propertyGroupTag.addChild("prs");
			reportDataTag.setAttribute("n", propertySet.getName());

			Enumeration propEnum = propertySet.elements();

			while (propEnum.hasMoreElements()) {
				WebProperty property = (WebProperty) propEnum.nextElement();
				Tag reportPropertyTag = reportDataTag.addChild("pr");
				reportPropertyTag.setAttribute("n", property.getName());
				reportPropertyTag.setAttribute("dt", String.valueOf(property.getType()));
				reportPropertyTag.setAttribute("v", XMLUtils.escapeString(property.getValue()));
			}
		}
	}

}
