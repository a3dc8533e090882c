/*
 * Renders the number-format tab for a graph: a select box listing the graph's label, series and
 * axis targets, plus hidden inputs holding each target's current number-format settings.
 * initializeSettings must run first, because it loads the graph properties that every later
 * availability check and property lookup reads. renderComboBoxes drives the output: it writes the
 * labelled select box, then hidden inputs for data-value labels, series and axes. Each option's
 * value equals the controlId suffix of its target's hidden inputs, so the script called on change
 * can find the settings for the chosen target.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.GraphFormatHelper;
import com.ralrerix.web.app.beans.GraphSeriesInformation;
import com.ralrerix.web.app.beans.GraphTitleInformation;
import com.ralrerix.web.app.beans.GridFormatHelper;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebGraph;
import com.ralrerix.web.objects.WebGraphProperties;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;

import java.util.ArrayList;

public class TabGraphNumberTransform extends FormatTabNumberTransform {

	/**
	 * Class name passed to every log call.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.TabGraphNumberTransform";
	
	/**
	 * Category codes handed to the option builders; the label targets are also added with the
	 * series-labels code.
	 */
	private static final String	GRAPH_TARGET_CATEGORY_AXES 						= "3";
	private static final String	GRAPH_TARGET_CATEGORY_SERIES_LABELS				= "5";

	/**
	 * Properties of the tab's graph, loaded in initializeSettings and read by the availability
	 * checks and property lookups.
	 */
	private WebGraphProperties _graphProperties;

	/**
	 * Joins the series object id and series index into control ids such as "286_3", used both as
	 * option values and hidden-input suffixes.
	 */
	private static final String OBJECT_SERIES_SEPARATOR = "_";

	
	/**
	 * Loads the graph properties, then the locale and default currency and decimal descriptors,
	 * and seeds the inherited n*Value fields. A lookup failure is only logged, so the locale and
	 * defaults are still set.
	 */
	@Override
	protected void initializeSettings() {
		try {
			_graphProperties = ((TabBean)_bean).getViewBean().getGraphBean().getGraphObject().getGraphProperties();
		} catch (WebObjectsException e) {
			Log.logger.logp (Level.WARNING, CLASS_NAME, "initializeSettings", "EXCEPTION", e);
		} catch (WebBeanException e) {
			Log.logger.logp (Level.WARNING, CLASS_NAME, "initializeSettings", "EXCEPTION", e);
		}

		numberDateLocale = GridFormatHelper.getNumberDateLocale(getAppContext());
		defaultCurrency = GridFormatHelper.getDefaultNumberDateDescriptor(getAppContext(), numberDateLocale, "mstrWeb.2369");
		defaultDecimalPlaces = GridFormatHelper.getDefaultNumberDateDescriptor(getAppContext(), numberDateLocale, "mstrWeb.2472");

		nCatValue = -2; 
		nDecPlValue = defaultDecimalPlaces; 
		nNegNumValue = String.valueOf(1);
		nCurrSymValue = defaultCurrency; 
		nCurrSymPosValue = String.valueOf(-2);
		nThSepValue = "0";
		nCustomValue = "";
	} // initializeSettings
	
	/**
	 * Writes a span with a label and the target select box, then the three groups of hidden
	 * inputs. The select box id is tabId + "titleId", and its change handler asks the tab's
	 * client-side object to reload settings for the chosen series.
	 */
	@Override
	protected void renderComboBoxes(MarkupOutput markupOutput) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderComboBoxes", new Object[] { markupOutput });
		
        Tag spanTag = getTagsFactory().newSpanTag();
        spanTag.setCssClass(_cssPrefix + "comboTitle");

        Tag labelTag = getTagsFactory().newTag("label");
        labelTag.addTextChild(getDescriptor(3903));//L10N
        spanTag.addChild(labelTag);
        
        Tag titleNamesSelectBox = obtainTargetElementsSelectBox();
        titleNamesSelectBox.setId(((TabBean)_bean).getTabId() + "titleId");
        titleNamesSelectBox.setAttribute("onchange", "ralrerix.bone('" + ((TabBean)_bean).getTabId() + "').loadSettingsForSeries();");
        spanTag.addChild(titleNamesSelectBox);
        spanTag.render(markupOutput);
        
        renderAllDataValuesHiddenInputs(markupOutput);
        renderSeriesHiddenInputs(markupOutput);
        renderHiddenInputs(markupOutput);
        
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderComboBoxes");
	} // renderComboBoxes

	/**
	 * Left empty so the graph tab renders no custom settings section.
	 */
	@Override
	public void renderCustomSettingsSection(MarkupOutput markupOutput) {
	}

	/**
	 * For each label target available for this graph type, reads the property for the first series
	 * only and writes it under the target's own object id. Nothing is written when the series list
	 * is empty or that first series is unsupported.
	 */
	private void renderAllDataValuesHiddenInputs(MarkupOutput markupOutput)
	{
		GraphTitleInformation[] titleInfos = GraphFormatHelper.getGraphLabelTargets();
		ArrayList seriesInfos = GraphFormatHelper.getGraphSeriesLabelTargets(getAppContext(),
			_graphProperties, GraphFormatHelper.getGraphSeriesTargetInfo(getGraphObject(), isRWBean()));
		
		String tabid = ((TabBean)_bean).getTabId();
		for (int i=0;i<titleInfos.length;i++)
		{
			GraphTitleInformation info = titleInfos[i];
			String controlId = String.valueOf(info.getObjectID());
			if (seriesInfos.size()>0 && isAxisAvailable(info.getObjectID(), info.getFilter()))
			{
				GraphSeriesInformation seriesInfo = (GraphSeriesInformation) seriesInfos.get(0);
				if(seriesInfo.isSupported(seriesInfo.getSeriesIndex()))
					renderHiddenImputsForOneOption(markupOutput, controlId, GraphFormatHelper.getGraphProperty(_graphProperties,286,-616,seriesInfo.getSeriesIndex()), tabid);
			}
		}
	}
	
	/**
	 * Writes one set of hidden inputs per supported series, keyed "286_<index>" to match the
	 * series options.
	 */
	private void renderSeriesHiddenInputs(MarkupOutput markupOutput)
	{
		ArrayList seriesInfos = null;
		seriesInfos = GraphFormatHelper.getGraphSeriesLabelTargets(getAppContext(),
				_graphProperties, GraphFormatHelper.getGraphSeriesTargetInfo(getGraphObject(), isRWBean()));
		renderSeriesHiddenInputsForControl(markupOutput, seriesInfos, ((TabBean)_bean).getTabId(),-616);
	}
	
	/**
	 * Writes hidden inputs for each axis that passes isAxisAvailable, keyed by its object id.
	 */
	private void renderHiddenInputs(MarkupOutput markupOutput)
	{
		ArrayList objects = getValidAxes();
		String tabid = ((TabBean)_bean).getTabId();
		renderHiddenInputsForControl(markupOutput, objects, tabid);
	}

	private void renderSeriesHiddenInputsForControl(MarkupOutput markupOutput, ArrayList objects, String tabid, int attributeID)
	{
		for (int i=0;i<objects.size();i++)
		{
			GraphSeriesInformation info = (GraphSeriesInformation) objects.get(i);
			if(info.isSupported(info.getSeriesIndex()))
				renderHiddenImputsForOneOption(markupOutput, 286 + OBJECT_SERIES_SEPARATOR + info.getSeriesIndex(), GraphFormatHelper.getGraphProperty(_graphProperties,286,attributeID,info.getSeriesIndex()), tabid);
		}
	}
	
	private void renderHiddenInputsForControl(MarkupOutput markupOutput, ArrayList objects, String tabid)
	{
		for (int i=0;i<objects.size();i++)
		{
			// The helper maps the axis object id to its number-format object and attribute ids
			// before reading the property.
			int objectID = ((GraphTitleInformation) objects.get(i)).getObjectID();
			//get values from the graph properties
			renderHiddenImputsForOneOption(markupOutput, "" + objectID, GraphFormatHelper.getGraphProperty(_graphProperties,GraphFormatHelper.getGraphNumFormatObjectID(objectID),GraphFormatHelper.getGraphNumFormatAttributeID(objectID)), tabid);
		}
	}

	/**
	 * Order matches the positions in the comma-separated property value; the last two,
	 * CurrencySymbol and Format, always get their own inputs after the loop.
	 */
	private final static String[] cmdIds = new String[] { 
			"Category",
			"DecimalPlaces", "ThousandSeparator",
			"CurrencyPosition", "NegativeNumbers",
			"CurrencySymbol", "Format" };

	/**
	 * Splits a comma-separated format value and writes one hidden input per setting, each with id
	 * tabid + command id + controlId and a cmdid attribute. A null value writes nothing.
	 */
	private void renderHiddenImputsForOneOption(MarkupOutput markupOutput, String controlId, String value, String tabid)
	{
		// if we have the custom category - send the last item (custom string),
		// otherwise send empty string (doesn't really matter)
		String customCategory = "";
		String currencySymbol = "";
		if (value==null)
			return;
		
		// With exactly seven pieces, e.g. "0,2,1,0,1,$,x", the first five go to Category through
		// NegativeNumbers, "$" to CurrencySymbol and "x" to Format.
		String[] cmdvals = value.split(",");
		// More than seven pieces means the format itself held commas: "0,2,1,0,1,$,#,##0" yields
		// eight pieces, customCategory "$,#,##0," (trimmed below to "$,#,##0") and currencySymbol
		// "$".
		if (cmdvals.length > cmdIds.length) {
			StringBuffer customCategoryBuffer = new StringBuffer();
			for (int i = 5; i < cmdvals.length; i++) {
				customCategoryBuffer.append(cmdvals[i]);
				customCategoryBuffer.append(",");
			}
			customCategory = customCategoryBuffer.toString();
			currencySymbol = cmdvals[5];
		} // if we have custom category in size
		else if (cmdvals.length == cmdIds.length) {
			customCategory = cmdvals[6];
			currencySymbol = cmdvals[5];
		}
		if (customCategory.endsWith(","))
			customCategory = customCategory.substring(0, customCategory.length() - 1);
		// Emits one input per leading piece, stopping two short of the split length.
		for (int i=0;i<cmdvals.length-2;i++)
		{
			InputTag cmdValueTag = HTMLHelper.newInputHidden(tabid + cmdIds[i] + controlId, cmdvals[i], newNamespaceEncoder());
			cmdValueTag.setAttribute("cmdid", cmdIds[i]);
			cmdValueTag.render(markupOutput);
		}
		InputTag cmdValueTag = HTMLHelper.newInputHidden(tabid + cmdIds[cmdIds.length - 2] + controlId, currencySymbol, newNamespaceEncoder());
		cmdValueTag.setAttribute("cmdid", cmdIds[cmdIds.length - 2]);
		cmdValueTag.render(markupOutput);
		
		InputTag cmdValueTagCustom = HTMLHelper.newInputHidden(tabid + cmdIds[cmdIds.length - 1] + controlId, customCategory, newNamespaceEncoder());
		cmdValueTagCustom.setAttribute("cmdid", cmdIds[cmdIds.length - 1]);
		cmdValueTagCustom.render(markupOutput);
		
		// Extra empty input flagged with titleshowvl="true", written for every target.
		InputTag cmdValueTagShow = HTMLHelper.newInputHidden(tabid + "titleShow" + controlId, "", newNamespaceEncoder());
		cmdValueTagShow.setAttribute("cmdid", "titleShow");
		cmdValueTagShow.setAttribute("titleshowvl", "true");
		cmdValueTagShow.render(markupOutput);
	}

	/**
	 * Marks the tab's client-side properties as not belonging to a grid; returns null when no
	 * generator exists.
	 */
	@Override
	protected JsonGenerator getTabJSONProperties() 
	{
		JsonGenerator tabPropertiesGenerator = getClientSideHelper().getBonePropertiesGenerator();
		if (tabPropertiesGenerator != null) {
			tabPropertiesGenerator.setProperty("numberTabForGrid", false);
		}
		return tabPropertiesGenerator;
	} // getTabJSONProperties

	/**
	 * Builds options in a fixed order: label targets, then series, then axes.
	 */
	private Tag obtainTargetElementsSelectBox()
	{
		Tag targetNamesSelectBox = getTagsFactory().newTag("select");
		targetNamesSelectBox.setId(_bean.getName() + "SeriesLabelsList");

		GraphTitleInformation[] titleInfos = GraphFormatHelper.getGraphLabelTargets();
		addTitleOptionTags(targetNamesSelectBox, titleInfos, GRAPH_TARGET_CATEGORY_SERIES_LABELS);	

		ArrayList alSeriesInfos = GraphFormatHelper.getGraphSeriesLabelTargets(getAppContext(),
				_graphProperties, GraphFormatHelper.getGraphSeriesTargetInfo(getGraphObject(), isRWBean()));
	
		addSeriesOptionTags(targetNamesSelectBox, alSeriesInfos, GRAPH_TARGET_CATEGORY_SERIES_LABELS);

		GraphTitleInformation[] axisInfos = GraphFormatHelper.getGraphAxisTargets();
		addTitleOptionTags(targetNamesSelectBox, axisInfos, GRAPH_TARGET_CATEGORY_AXES);
		
		return targetNamesSelectBox;
	}

	private void addTitleOptionTags(Tag targetNamesSelectBox, GraphTitleInformation[] titleInfos, String title_category) 
	{
		Tag titleOptionTag = null;
		if (titleInfos!=null)
		{	
			for (int i=0;i<titleInfos.length;i++)
			{
				GraphTitleInformation info = titleInfos[i];
				String controlId = String.valueOf(info.getObjectID());
				// A target must pass both the privilege check and the graph-type filter to get an
				// option.
				if (GraphFormatHelper.hasPrivilegesForTitle(getTabBean(), info.getObjectID()))
				{
					int textID = info.getDescriptorID();
					// For this one object id and major type, the option uses descriptor 3911
					// instead of the target's own.
					if (info.getObjectID()==339 && _graphProperties.getMajorType()==1048576)
						textID = 3911; 
	
					if (isAxisAvailable(info.getObjectID(), info.getFilter()) )
					{
						titleOptionTag = generateOptionTag(textID, controlId);
						targetNamesSelectBox.addChild(titleOptionTag);
					}
				} // if
			} // for
		} // if titleInfos
	} // addTitleOptionTags
	
	/**
	 * Returns, in axis-target order, only the GraphTitleInformation entries available for the
	 * current graph.
	 */
	private ArrayList getValidAxes()
	{
		ArrayList validAxes = new ArrayList();
		GraphTitleInformation[] axisInfos = GraphFormatHelper.getGraphAxisTargets();
		for (int i=0;i<axisInfos.length;i++)
		{
			GraphTitleInformation info = (GraphTitleInformation)axisInfos[i];
			if (isAxisAvailable(info.getObjectID(), info.getFilter()))
				validAxes.add(axisInfos[i]);
		}
		return validAxes;
	}
	
	/**
	 * True when any comma-separated filter entry equals the major type, or major_minor type; for
	 * major 5 and minor 2, "5" or "5_2" matches. Object 272 is always rejected.
	 */
	private boolean isAxisAvailable(int objectID, String filter)
	{
		boolean axisAvailable = false;
		
		String[] validGraphs = filter.split(",");
		String majorGraph = "" + _graphProperties.getMajorType();
		String majorMinorGraph = _graphProperties.getMajorType() + "_" + _graphProperties.getMinorType();
		
		// this target is never offered on this tab
		if(objectID == 272)
			return false;
		
		for (int i=0;i<validGraphs.length;i++)
		{
			if (majorGraph.equals(validGraphs[i]) || majorMinorGraph.equals(validGraphs[i]))
			{
				axisAvailable = true;
				break;
			}
		}
		return axisAvailable;
	}
	
	private Tag generateOptionTag(int textID, String value)
	{
		Tag titleOptionTag = getTagsFactory().newTag("option");
		titleOptionTag.addTextChild(getDescriptor(textID));
		titleOptionTag.setAttribute("title", getDescriptor(textID));
		titleOptionTag.setAttribute("value", value);
		return titleOptionTag;
	}
	
	/**
	 * Adds series options only when the list is non-empty and the "grid-graph-formatting" feature
	 * is on. A custom descriptor is used as text and tooltip before the localized one.
	 */
	private void addSeriesOptionTags(Tag targetNamesSelectBox, ArrayList alSeriesInfos, String seriesTargetCategory) 
	{
		Tag seriesOptionTag = null;
		if (alSeriesInfos != null && alSeriesInfos.size() > 0)
		{
			if (isFeatureAvailable("grid-graph-formatting"))
			{
				for (int indexIndex=0; indexIndex<alSeriesInfos.size(); indexIndex++)
				{
					GraphSeriesInformation info = (GraphSeriesInformation) alSeriesInfos.get(indexIndex);
					String controlId = 286 + OBJECT_SERIES_SEPARATOR + info.getSeriesIndex();
					seriesOptionTag = getTagsFactory().newTag("option");
					String descText = null;
					if (info.getCustomDescriptor() != null)
					{
						descText = info.getCustomDescriptor();
					} else {
						descText = getDescriptor(info.getDescriptorID());
					}
					seriesOptionTag.addTextChild(descText);
					seriesOptionTag.setAttribute("title", descText);
					seriesOptionTag.setAttribute("value", controlId);
					
					targetNamesSelectBox.addChild(seriesOptionTag);
				}
			}
		} // if alSeriesInfos
	} // addSeriesOptionTags

	/**
	 * Returns null, after logging a warning, when the bean chain throws WebBeanException.
	 */
	private WebGraph getGraphObject()
	{
		WebGraph graph = null;
		try {
			graph = ((TabBean)_bean).getViewBean().getGraphBean().getGraphObject();
		} catch (WebBeanException e) {
			Log.logger.logp (Level.WARNING, CLASS_NAME, "getGraphObject", e.getMessage());
		}
		return graph;
	}
	
	/**
	 * True only when the bean is a TabBean whose target bean is an RWBean.
	 */
	private boolean isRWBean()
	{
		if (_bean instanceof TabBean) {
			TabBean tabBean = (TabBean)_bean;
			if (tabBean.getTargetBean() instanceof RWBean)
				return true;
		}
		return false;
	}
	
} // TabGraphNumberTransform
