/*
 * Renders a graph-formatting tab that offers scale, interval and logarithmic-dependent manual
 * settings per axis and, for some graph types, a dual-Y-axis section. initializeTransform must run
 * before rendering: it parses the axisList parameter into _axes, loads _graphProperties from the
 * bean's graph object, and sets _dualYOptionIsAuto from a graph property. renderContentsBody walks
 * _axes and calls renderAxisInformation for each one. That method emits hidden rows tagged with a
 * graph-type filter and fills them through renderMaximumSetting, renderMinimumSetting and
 * renderScaleSetting, which all end in renderManualSetting. When the current graph's major_minor
 * pair appears in axis 129's filter, auto/manual radio buttons and a series cart are also
 * rendered.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.GraphFormatHelper;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.gui.CartDualAxisDistribution;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.OptionsHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebGraphProperties;
import com.ralrerix.web.objects.WebGraphProperty;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This transform renders the Graph Axes Format tab.
 */
public class TabGraphAxesTransform extends AbstractTabTransform implements
		LayoutTransform {
	/*
	 ***************************************************************************
	 * Constants
	 ***************************************************************************
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.TabGraphAxesTransform";

	// Each axis type references this info in an array type structure.
	private static final int AXIS_SCALE_INDEX = 0;
	/**
	 * Slots of the three-element array returned by getStepScaleIdentifierInfo: slot 0 holds the
	 * scale property id, slot 1 the step property id and slot 2 the logarithmic flag property id,
	 * all read from _graphProperties in renderAxisInformation.
	 */
	private static final int AXIS_STEP_INDEX = 1;
	private static final int AXIS_LOG_SCALE = 2;

	/**
	 * Prefix used for the dual-Y radio names and ids and as their cmdid; the option values 0 and 1
	 * below are appended to it, giving for tab "t1" the names "t1dualYOption0" and
	 * "t1dualYOption1".
	 */
	private static final String PROPERTY_DUAL_Y_OPTION = "dualYOption";
	private static final int DUAL_Y_OPTION_AUTO = 0;
	private static final int DUAL_Y_OPTION_MANUAL = 1;

	/*
	 ***************************************************************************
	 * Member Variables
	 ***************************************************************************
	 */
	private ArrayList _axes;
	/**
	 * Stays null when initializeGraphProperties catches an exception; most rendering methods read
	 * it without a null check, so they rely on that load having succeeded.
	 */
	private WebGraphProperties _graphProperties;
	/**
	 * Chooses which radio is checked and how renderAxisCarts splits series; set from graph
	 * property 10054 in initializeTransform.
	 */
	private boolean _dualYOptionIsAuto;
	/*
	 ***************************************************************************
	 * Formal Parameters
	 ***************************************************************************
	 */
	public FormalParameter axisList;

	/*
	 ***************************************************************************
	 * Static Constants
	 ***************************************************************************
	 */
	// Formal Parameter names
	public static final String FP_AXIS_LIST = "axisList";

	/*
	 ***************************************************************************
	 * Constructor Methods
	 ***************************************************************************
	 */
	public TabGraphAxesTransform() {
		// Builds the default axis list "117,127,128,129,318,325,321": every value but the last is
		// followed by a comma, so the string has no trailing separator.
		StringBuffer sBuff = new StringBuffer();
		String rv = ",";
		sBuff.append(117).append(rv);
		sBuff.append(127).append(rv);
		sBuff.append(128).append(rv);
		sBuff.append(129).append(rv);
		sBuff.append(318).append(rv);
		sBuff.append(325).append(rv);
		sBuff.append(321);

		// The default value built above is what initializeAxisList tokenizes when no other value
		// is supplied for axisList.
		axisList = addFormalParameter(
				FP_AXIS_LIST,
				1,
				sBuff.toString(),
				"A comma separated list of the axes that will be rendered by this format tab as options, as long as the current graph major type supports them.");
		setAnnotation(axisList, FormalParameterAnnotation.USABLE);

		// Starts in manual mode; initializeTransform overwrites this from the graph properties.
		_dualYOptionIsAuto = false;

	}

	/*
	 ***************************************************************************
	 * Public Methods
	 ***************************************************************************
	 */

	public void renderContentsBody(MarkupOutput output) {
		// Renders the axes fieldset first and then, only for qualifying graph types, a second
		// fieldset with the dual-Y options and the series cart.
		final String methodName = "renderContentsBody";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName, output);
		}

		// Default markup is produced only when renderLayout returns false.
		if (!this.renderLayout(output)) {
			//Render Graph Axes Format Options
			Tag fieldSetTag = this.getFieldSetTag(getDescriptor(3186));
			
			// Elements are Integers because initializeAxisList only adds Integer objects; the cast
			// when calling renderAxisInformation depends on that.
			List axes = getAxes();
			TableTag main = (TableTag) fieldSetTag
			.addChild("table");
			RowTag mainRow = main.addRow();
			
			// Each configured axis gets its own cell in one shared row. Axes without step/scale
			// identifiers, such as 117, 318 and 325, still get a cell, but their inner table stays
			// empty.
			for (int i = 0; i < axes.size(); i++) {
				CellTag mainCell = mainRow.addCell();
				TableTag tableTag = this.getTagsFactory().newTableTag();
				mainCell.addChild(tableTag);
				this.renderAxisInformation(tableTag.getContent(),
						(Integer) axes.get(i));
			}
			
			// The axes fieldset is written to output before the dual-Y fieldset, so the markup
			// order follows the call order here.
			fieldSetTag.render(output);
			
			// Render y1y2 Options
			if (showDualYAxisOptions()) {
				// The id "y1y2AxisDist" is fixed, so only one such fieldset per page has a unique
				// id.
				Tag fieldSetTagY1Y2 = this.getFieldSetTag(getDescriptor(5759));
				fieldSetTagY1Y2.setId("y1y2AxisDist");
				renderDualYOptions(fieldSetTagY1Y2.getContent());
				renderAxisCarts(fieldSetTagY1Y2.getContent());
				fieldSetTagY1Y2.render(output);
				
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName);
		}
	}

	public void renderAxisInformation(MarkupOutput output, Integer currentAxis) {
		// Writes two rows per supported axis: a title row, then a row with hidden step/scale
		// inputs and a table of max, min and interval settings. Unsupported axes produce no
		// output.
		final String methodName = "renderAxisInformation";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName, new Object[] { output,
					currentAxis });
		}

		// Null for any axis other than 127, 128, 129 and 321, which skips all rendering below. The
		// filter is still computed for those axes, although it goes unused.
		int[] stepScaleInfo = getStepScaleIdentifierInfo(currentAxis);
		String filterMagtor = getAxisMajorFilter(currentAxis);

		// Determine if step scale identifiers exist.
		// If not, this is not a relevant axis type.
		if (null != stepScaleInfo) {
			String sub = String.valueOf(currentAxis);

			TableTag axTable = this.getTagsFactory().newTableTag();

			// Render the axis as a series of options.
			RowTag mtRow = axTable.addRow();
			// Both rows start hidden and carry the same sty, showId and ftv attributes, so they
			// share the axis id and graph-type filter as markers.
			mtRow.setAttribute("sty", "axSet");
			mtRow.setStyle("display:none;");

			mtRow.setAttribute("showId", String.valueOf(currentAxis));

			CellTag firstCell = mtRow.addCell();
			firstCell.setRowSpan("2");

			// Header
			GraphFormatHelper.getGraphProperty(_graphProperties, 9999, currentAxis.intValue());

			CellTag secondCell = mtRow.addCell();
			secondCell.setColSpan("2");
			Tag ul = secondCell.addChild("ul");
			ul.addTextChild(getAxisTitleDescriptor(currentAxis));

			mtRow.setAttribute("ftv", filterMagtor);

			// Only axes 128 and 129 get the cf="1" marker; the option row below repeats the same
			// test.
			if (129 == currentAxis || 128 == currentAxis) {
				mtRow.setAttribute("cf", "1");
			}

			mtRow.render(output);

			RowTag optionRow = axTable.addRow();
			optionRow.setStyle("display:none;");
			optionRow.setAttribute("ftv", filterMagtor);

			if (129 == currentAxis || 128 == currentAxis) {
				optionRow.setAttribute("cf", "1");
			}

			optionRow.setAttribute("sty", "axSet");
			optionRow.setAttribute("showId", String.valueOf(currentAxis));

			// Step and Scale hidden values.
			CellTag optionCell = optionRow.addCell();

			Tag scaleStepListTag = optionCell
			.addChild("ul");

			// Two hidden inputs with empty values are written per axis. Their ids combine the tab
			// id, "Step" or "Scale", and the axis, e.g. "t1Step128", with cmdid "gStep_128" and
			// "gScale_128".
			InputTag compressIdTag = HTMLHelper.newInputHidden(
				((TabBean) _bean).getTabId() + "Step" + currentAxis,"",
				this.newNamespaceEncoder());
			compressIdTag.setAttribute("cmdid", "gStep_" + currentAxis);
			compressIdTag.render(scaleStepListTag.getContent());

			InputTag compressFormatTag = HTMLHelper.newInputHidden(
				((TabBean) _bean).getTabId() + "Scale" + currentAxis,
				"", this.newNamespaceEncoder());
			compressFormatTag.setAttribute("cmdid", "gScale_"
				+ currentAxis);
			compressFormatTag.render(scaleStepListTag.getContent());

			// Scale/Step Options
			CellTag optCell = optionRow.addCell();
			TableTag secondTable = this.getTagsFactory().newTableTag();
			optCell.addChild(secondTable);

			String graphVal = null;
			String graphProperty = null;

			// Scale value
			graphProperty = GraphFormatHelper.getGraphProperty(_graphProperties,
				9999, stepScaleInfo[AXIS_SCALE_INDEX]);
			// MinMax values are represented as a single string.
			String[] minMaxVals = GraphFormatHelper
					.retrieveMinMaxFromScale(graphProperty);

			// Interval Values.
			graphProperty = GraphFormatHelper.getGraphProperty(_graphProperties,
				9999, stepScaleInfo[AXIS_STEP_INDEX]);
			// A null interval value means no manual step; stepVal below is derived from that null
			// test.
			String intValue = GraphFormatHelper
					.retrieveIntervalValues(graphProperty);

			// Logarithmic.
			graphVal = GraphFormatHelper.getGraphProperty(_graphProperties,
				9999, stepScaleInfo[AXIS_LOG_SCALE]);

			// The logarithmic test is case-sensitive and requires exactly "true", unlike the
			// case-insensitive min/max flag tests below. A null value yields false.
			boolean logarithmic = (null != graphVal && graphVal.equals("true")) ? true
					: false;

			// Dereferences minMaxVals[1] directly, so this relies on retrieveMinMaxFromScale
			// returning at least four non-null entries.
			boolean maxVal = minMaxVals[1].equalsIgnoreCase("true") ? true
					: false;
			String maxValData = minMaxVals[3];

			// Each input is cross-linked to its partner. For tab "t1" and axis 128, the max row
			// gets id "t1Max128", and its GT attribute points at "t1Min128_TEXT"; the min row
			// mirrors this with LT.
			this.renderMaximumSetting(secondTable.getContent(),
					((TabBean) _bean).getTabId() + "Max" + sub, sub, logarithmic, maxVal, maxValData,
					getDescriptor(2099),
					getDescriptor(3642),((TabBean) _bean).getTabId() + "Min" + sub);

			boolean minVal = minMaxVals[0].equalsIgnoreCase("true") ? true
					: false;
			String minValData = minMaxVals[2];

			this.renderMinimumSetting(secondTable.getContent(),
					((TabBean) _bean).getTabId() + "Min" + sub, sub, logarithmic, minVal, minValData,
					getDescriptor(2100),
					getDescriptor(3643),((TabBean) _bean).getTabId() + "Max" + sub);

			// The interval checkbox is checked exactly when an interval value was found, and that
			// same value prefills the text field.
			boolean stepVal = intValue == null ? false : true;
			String stepValData = intValue;

			this.renderScaleSetting(secondTable.getContent(),
					((TabBean) _bean).getTabId() + "Int" + sub, sub, logarithmic, stepVal, stepValData,
					getDescriptor(2101),
					getDescriptor(3644));

			optionRow.render(output);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName);
		}
	}

	private void renderDualYOptions(MarkupOutput output) {

		// Exactly one of the two radios is checked: auto when _dualYOptionIsAuto is true, manual
		// otherwise.
		this.renderSingleShadingStyle(output, getDescriptor(5952), String
				.valueOf(DUAL_Y_OPTION_AUTO), _dualYOptionIsAuto);

		this.renderSingleShadingStyle(output,
				getDescriptor(5953), String
						.valueOf(DUAL_Y_OPTION_MANUAL), !_dualYOptionIsAuto);

	}

	private void renderAxisCarts(MarkupOutput output) {

		// Configures a cart whose add and remove actions call the tab's client object. Moving a
		// series to the "available" side calls addToY2Axis, and moving it to the "selected" side
		// calls addToY1Axis.
		CartDualAxisDistribution ardCart = GuiElementFactory.getInstance()
				.newCartDualAxisDistribution((AppContext) this._bean.getBeanContext());

		// The cart is initialized before any property is set.
		ardCart.initializeCart();

		ardCart
				.setProperty(
						"addArgumentList",
						new String[] { "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "')"
								+ ".addToY2Axis" });

		ardCart
				.setProperty(
						"removeArgumentList",
						new String[] { "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "')"
								+ ".addToY1Axis" });

		ardCart.setProperty("swapJSFunction", new String[] {
				"ralrerix.bone('" + ((TabBean) _bean).getTabId() + "')" + ".swapY1Y2Axis",
				});
		ardCart.setProperty("availableArgumentName", "addToY2Axis");
		ardCart.setProperty("selectedArgumentName", "addToY1Axis");
		// Output mode is set only in DHTML mode; otherwise the cart's own default applies.
		if (isDhtml()) {
			ardCart.setProperty("outputMode", Boolean.TRUE);
		}

		// Passes -1 as the first argument and splits the returned series into the two lists given
		// to renderCart, left first.
		ArrayList seriesList = GraphFormatHelper.getGraphSeries(-1, _graphProperties);
		
		ArrayList leftAxisList = new ArrayList();
		ArrayList rightAxisList = new ArrayList();	

		String value = "";
		WebGraphProperty property = null;
		for (int index = 0; index < seriesList.size(); index++) {
			// In auto mode, placement depends only on list position. With five series, indices 0,
			// 2 and 4 go left and 1 and 3 go right.
			if (_dualYOptionIsAuto) {
				// In auto mode the series alternate between the two axes.
				if (index % 2 == 0) {
					leftAxisList.add(seriesList.get(index));
				} else {
					rightAxisList.add(seriesList.get(index));
				}
			} else {
				// In manual mode, each series is placed by its own property 140. Only a
				// case-insensitive "false" puts it on the left; null or any other value puts it on
				// the right.
				property = (WebGraphProperty) seriesList.get(index);
				value = GraphFormatHelper.getGraphProperty(_graphProperties,
						9999, 140,
						property.getSeriesID());

				// Only series explicitly set to "false" stay on the left axis.
				if (value != null && value.equalsIgnoreCase("false")) {			
					leftAxisList.add(seriesList.get(index));
				} else {
					rightAxisList.add(seriesList.get(index));
				}

			}

		}

		// The left list is passed before the right list.
		ardCart.renderCart(output, leftAxisList, rightAxisList);

	}

	private void renderSingleShadingStyle(MarkupOutput output, String label,
			String value, boolean checked) {
		// For tab "t1" and value "1", the name and id are "t1dualYOption1", the label id is
		// "t1dualYOption1_label", and the cmdid is the shared "dualYOption".
		String propName = ((TabBean) _bean).getTabId() + PROPERTY_DUAL_Y_OPTION + value;

		Tag li = this.getTagsFactory().newTag("li");

		InputTag input = HTMLHelper.newInputRadio(propName, value, checked, this
				.newNamespaceEncoder());

		input.setAttribute("cmdid", PROPERTY_DUAL_Y_OPTION);
		input.setAttribute("id", propName);

		// Clicking returns the result of onDualYOptionChange on the tab's client object, so that
		// function's return value decides the click outcome.
		input.setAttribute("onclick", "return ralrerix.bone('"
						+ ((TabBean) _bean).getTabId() + "').onDualYOptionChange(this)");

		li.addChild(input);

        // The label's for attribute matches the radio id, which ties the label text to its radio.
        Tag label1 = this.getTagsFactory().newTag("label");
        label1.setAttribute("for", propName);
        label1.setAttribute("id", propName + "_label");
        label1.addTextChild("&nbsp;");
		label1.addTextChild(label);
		li.addChild(label1);

		li.render(output);

	}

	public void renderJavascriptLinks(MarkupOutput output) {
		final String methodName = "renderJavascriptLinks";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName, output);
		}
		// The parent's script links come first; the axes-tab script is added only when the bean
		// has an app context.
		super.renderJavascriptLinks(output);
		TabBean bean = (TabBean) _bean;
		if (bean.getAppContext() != null) {
			HTMLHelper.generateDynamicScript(output, bean.getAppContext(), 
					"graphAxesTab.js",
					"mstrGraphAxesTabImplScript");
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName);
		}
	}

	/*
	 ***************************************************************************
	 * Overrides
	 ***************************************************************************
	 */

	public void initializeTransform(Transformable bean) {
		// Order matters: super initializes first, then the axis list and graph properties are
		// built. The dual-Y mode is read last because it queries _graphProperties.
		final String methodName = "initializeTransform";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName, bean);
		}

		super.initializeTransform(bean);

		initializeAxisList();
		initializeGraphProperties();
		
		// Initialize based on if the graph is set to Auto mode.
		String propValue = GraphFormatHelper.getGraphProperty(_graphProperties, 
				9999, 10054, -1);
		
		// Only a case-insensitive "true" enables auto mode; a null or missing value falls back to
		// manual.
		if (propValue != null && propValue.equalsIgnoreCase("true")) {
			_dualYOptionIsAuto = true;
		} else {
			_dualYOptionIsAuto = false;
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName);
		}

	}

	private void initializeAxisList() {
		final String methodName = "initializeAxisList";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName);

		}

		// _axes is rebuilt on every call, so repeated initialization does not accumulate axes.
		_axes = new ArrayList();

		final String SEP = ",";
		// StringTokenizer skips empty tokens, so "117,,128" yields two axes. Spaces are not
		// trimmed, so " 128" fails to parse as an Integer.
		StringTokenizer strzr = new StringTokenizer(this.getStringValue(axisList),
				SEP);

		while (strzr.hasMoreElements()) {
			String element = strzr.nextToken();

			// A bad token is logged and skipped while the rest are kept. For example,
			// "117,abc,128" leaves _axes as [117, 128].
			try {
				Integer intValue = new Integer(element);
				_axes.add(intValue);

			} catch (NumberFormatException nfe) {
				Log.logger
						.logp(
								Level.WARNING,
								CLASS_NAME,
								methodName,
								"Invalid axis value: '"
										+ element
										+ "'. Axes can only have integer values, this will get ignored.",
								nfe);
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName);

		}
	}

	private void initializeGraphProperties() {
		final String methodName = "initializeGraphProperties";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName);
		}

		// Reset first so that a failed lookup leaves null instead of a previous graph's
		// properties. Both exception types are logged, not rethrown.
		_graphProperties = null;

		try {
			_graphProperties = ((TabBean) _bean).getViewBean()
					.getGraphBean()
					.getGraphObject()
					.getGraphProperties();
		} catch (WebObjectsException woe) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, methodName, "EXCEPTION",
					woe);
		} catch (WebBeanException wbe) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, methodName, "EXCEPTION",
					wbe);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName);
		}

	}

	public void initializeCss() {
		final String methodName = "initializeCss";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName);

		}

		super.initializeCss();
		// Replaces the frame style with the prefixed section class and clears the body class after
		// the parent's values are set.
		this.cssFrame = this._cssPrefix + "mstrTabSection";
		this.cssBody = null;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName);
		}
	} // end initializeCss()

	/**
	 * This method initializes the style names used when generating html markup.
	 */
	public void initializeJavaScriptAttributes() {
		final String methodName = "initializeJavaScriptAttributes";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName);
		}

		super.initializeJavaScriptAttributes();
		// Overrides the parent's frame attributes; scriptClassFrame names the client class paired
		// with the script linked in renderJavascriptLinks.
		this.styFrame = "tabSection";
		this.tyFrame = null;
		this.scriptClassFrame = "mstrGraphAxesTabImpl";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName);
		}
	} // end initializeJavaScriptAttributes()

	public Class getSupportedBeanType() {
		final String methodName = "getSupportedBeanType";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, methodName,
					"Property value");
		}
		return TabBean.class;
	}

	public String getDescription() {
		final String methodName = "getDescription";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, methodName,
					"Property value");
		}
		return "This transform renders the Graph Axes Format tab.";
	}

	/*
	 ***************************************************************************
	 * Member Functions
	 ***************************************************************************
	 */
	public List getAxes() {
		// Returns the internal list itself, so any change a caller makes alters _axes.
		return _axes;
	}

	// Builds the comma separated list of "majorType_minorType" filters
	// (or major type filters) for which the given axis applies.
	private String getAxisMajorFilter(int axis) {

		// Stays empty for any axis not listed in the switch, so such axes get an empty filter.
		String graphId = "";
		int index = -1;

		String under = "_";
		String comma = ",";
		
		switch (axis) {
		// Axes 117 and 127, and the shared case below, build their filter from a list of major
		// types through the helper.
		case 117:
			graphId = GraphFormatHelper.obtainMajorTypesFilter(new int[] { 
					2048, 2, 8, 32, 512, 8388608, 1, 4, 16});
			break;
			
		case 127:
			graphId = GraphFormatHelper.obtainMajorTypesFilter(new int[] { 
					128, 256, 1024, 4096});
			break;
			
	    // Axis 128 lists explicit "major_minor" pairs, each followed by a comma, so the result
	    // ends with a trailing comma.
	    case 128:
			StringBuffer graphIdBuff = new StringBuffer();
			graphIdBuff.append(4194304).append(under).append(1).append(comma);
			
			graphIdBuff.append(1024).append(under).append(1).append(comma);
			graphIdBuff.append(1024).append(under).append(2).append(comma);
			graphIdBuff.append(1024).append(under).append(8).append(comma);
			graphIdBuff.append(1024).append(under).append(4).append(comma);
			
			graphIdBuff.append(1048576).append(under).append(1).append(comma);
			
			graphIdBuff.append(8388608).append(under).append(1).append(comma);
			
			graphIdBuff.append(524288).append(under).append(1).append(comma);

			graphIdBuff.append(2048).append(under).append(2).append(comma); 
			graphIdBuff.append(2048).append(under).append(4).append(comma); 
			graphIdBuff.append(2048).append(under).append(16).append(comma); 
			graphIdBuff.append(2048).append(under).append(32).append(comma); 
			graphIdBuff.append(2048).append(under).append(8).append(comma); 
			graphIdBuff.append(2048).append(under).append(1).append(comma); 
			
			graphIdBuff.append(4096).append(under).append(2).append(comma); 
			graphIdBuff.append(4096).append(under).append(1).append(comma);
			
			graphIdBuff.append(2).append(under).append(1).append(comma); 
			graphIdBuff.append(2).append(under).append(2).append(comma); 
			graphIdBuff.append(2).append(under).append(4).append(comma); 
			graphIdBuff.append(2).append(under).append(8).append(comma);  
			graphIdBuff.append(2).append(under).append(16).append(comma); 
			graphIdBuff.append(2).append(under).append(32).append(comma); 
			graphIdBuff.append(2).append(under).append(64).append(comma); 
			
			graphIdBuff.append(8).append(under).append(128).append(comma);
			graphIdBuff.append(8).append(under).append(64).append(comma);
			graphIdBuff.append(8).append(under).append(1).append(comma);
			graphIdBuff.append(8).append(under).append(2).append(comma);
			graphIdBuff.append(8).append(under).append(4).append(comma);
			graphIdBuff.append(8).append(under).append(8).append(comma); 
			graphIdBuff.append(8).append(under).append(16).append(comma);
			graphIdBuff.append(8).append(under).append(32).append(comma);
			
			graphIdBuff.append(32).append(under).append(1).append(comma);
			graphIdBuff.append(32).append(under).append(2).append(comma);
			graphIdBuff.append(32).append(under).append(4).append(comma);
			graphIdBuff.append(32).append(under).append(8).append(comma);
			graphIdBuff.append(32).append(under).append(16).append(comma);
			graphIdBuff.append(32).append(under).append(32).append(comma);
			graphIdBuff.append(32).append(under).append(64).append(comma);
	        
			graphIdBuff.append(2097152).append(under).append(1).append(comma);
			graphIdBuff.append(2097152).append(under).append(2).append(comma);
			
			graphIdBuff.append(256).append(under).append(2).append(comma);
			graphIdBuff.append(256).append(under).append(1).append(comma);
			
			graphIdBuff.append(512).append(under).append(16).append(comma); 
			graphIdBuff.append(512).append(under).append(32).append(comma);
			graphIdBuff.append(512).append(under).append(4).append(comma); 
			graphIdBuff.append(512).append(under).append(8).append(comma); 
			graphIdBuff.append(512).append(under).append(1).append(comma); 
			graphIdBuff.append(512).append(under).append(2).append(comma); 
			
			graphIdBuff.append(128).append(under).append(2).append(comma); 
			graphIdBuff.append(128).append(under).append(8).append(comma);
			graphIdBuff.append(128).append(under).append(1).append(comma);
			graphIdBuff.append(128).append(under).append(4).append(comma);
			
			graphIdBuff.append(1).append(under).append(1).append(comma); 
			graphIdBuff.append(1).append(under).append(2).append(comma);
			graphIdBuff.append(1).append(under).append(4).append(comma);
			graphIdBuff.append(1).append(under).append(8).append(comma);
			graphIdBuff.append(1).append(under).append(16).append(comma);
			graphIdBuff.append(1).append(under).append(32).append(comma); 
			graphIdBuff.append(1).append(under).append(64).append(comma); 
	        	
			graphIdBuff.append(4).append(under).append(128).append(comma); 
			graphIdBuff.append(4).append(under).append(1).append(comma); 
			graphIdBuff.append(4).append(under).append(2).append(comma); 
			graphIdBuff.append(4).append(under).append(4).append(comma); 
			graphIdBuff.append(4).append(under).append(8).append(comma); 
			graphIdBuff.append(4).append(under).append(16).append(comma); 
			graphIdBuff.append(4).append(under).append(32).append(comma); 
			graphIdBuff.append(4).append(under).append(64).append(comma); 
			
			graphIdBuff.append(16).append(under).append(1).append(comma); 
			graphIdBuff.append(16).append(under).append(2).append(comma); 
			graphIdBuff.append(16).append(under).append(4).append(comma); 
			graphIdBuff.append(16).append(under).append(8).append(comma); 
			graphIdBuff.append(16).append(under).append(16).append(comma); 
			graphIdBuff.append(16).append(under).append(64).append(comma); 
			graphIdBuff.append(16).append(under).append(32).append(comma); 
			
			graphIdBuff.append(16777216).append(under).append(4).append(comma); 
			graphIdBuff.append(16777216).append(under).append(1).append(comma); 
			graphIdBuff.append(16777216).append(under).append(2).append(comma); 
			graphIdBuff.append(16777216).append(under).append(32).append(comma); 
			graphIdBuff.append(16777216).append(under).append(8).append(comma); 
			graphIdBuff.append(16777216).append(under).append(16).append(comma); 
			graphId = graphIdBuff.toString();
			break;
			
		// Axis 129 uses the same "major_minor," format. showDualYAxisOptions also matches against
		// this list, so editing it changes both where the axis shows and when the dual-Y section
		// appears.
		case 129:
			StringBuffer graphIdBuff1 = new StringBuffer();
			graphIdBuff1.append(1024).append(under).append(2).append(comma);
			graphIdBuff1.append(2048).append(under).append(2).append(comma);
			
			graphIdBuff1.append(512).append(under).append(4).append(comma);
			graphIdBuff1.append(512).append(under).append(8).append(comma);
			
			graphIdBuff1.append(128).append(under).append(2).append(comma);
			graphIdBuff1.append(128).append(under).append(8).append(comma);
			
			graphIdBuff1.append(2).append(under).append(4).append(comma);
			graphIdBuff1.append(2).append(under).append(8).append(comma);
			graphIdBuff1.append(2).append(under).append(16).append(comma);
			graphIdBuff1.append(2).append(under).append(32).append(comma);
			
			graphIdBuff1.append(8).append(under).append(4).append(comma);
			graphIdBuff1.append(8).append(under).append(8).append(comma);
			graphIdBuff1.append(8).append(under).append(16).append(comma);
			graphIdBuff1.append(8).append(under).append(32).append(comma);
			
			graphIdBuff1.append(32).append(under).append(4).append(comma);
			graphIdBuff1.append(32).append(under).append(8).append(comma);
			graphIdBuff1.append(32).append(under).append(16).append(comma);
			graphIdBuff1.append(32).append(under).append(32).append(comma);
			
			graphIdBuff1.append(256).append(under).append(2).append(comma);
			
			graphIdBuff1.append(1).append(under).append(4).append(comma);
			graphIdBuff1.append(1).append(under).append(8).append(comma);
			graphIdBuff1.append(1).append(under).append(16).append(comma);
			graphIdBuff1.append(1).append(under).append(32).append(comma);
			
			graphIdBuff1.append(4).append(under).append(4).append(comma);
			graphIdBuff1.append(4).append(under).append(8).append(comma);
			graphIdBuff1.append(4).append(under).append(16).append(comma);
			graphIdBuff1.append(4).append(under).append(32).append(comma);
			
			graphIdBuff1.append(16).append(under).append(4).append(comma);
			graphIdBuff1.append(16).append(under).append(8).append(comma);
			graphIdBuff1.append(16).append(under).append(16).append(comma);
			graphIdBuff1.append(16).append(under).append(32).append(comma);
			
			graphIdBuff1.append(16777216).append(under).append(32).append(comma);
			graphIdBuff1.append(16777216).append(under).append(8).append(comma);
			graphIdBuff1.append(16777216).append(under).append(16).append(comma);
		
			graphId = graphIdBuff1.toString();
			
			break;
			
		// The three axes 318, 321 and 325 share one filter.
		case 318:
		case 321:
		case 325:
			graphId = GraphFormatHelper.obtainMajorTypesFilter(new int[] { 32768,
					65536, 16384, 8192, 262144, 131072 });
			break;
				
		default:
			break;
		}
		return graphId;
	}

	private boolean showDualYAxisOptions() {
		boolean success = false;

		// String.split drops the trailing empty string left by the final comma, so every element
		// is a real pair.
		String temp = this.getAxisMajorFilter(129);
		String[] ids = temp.split(",");

		// For example, major type 2 with minor type 4 gives "2_4", which appears in axis 129's
		// list and returns true; "2_1" is absent and returns false.
		String current = _graphProperties.getMajorType() + "_"
				+ _graphProperties.getMinorType();

		for (int i = 0; i < ids.length; i++) {

			if (current.equals(ids[i])) {
				success = true;
				break;
			}
		}

		return success;
	}

	private void renderMaximumSetting(MarkupOutput output, String inputId,
			String relatedAxis, boolean logarithmic, boolean uiIsValueBased,
			String currentVal, String labelTxt, String fieldVal,
			String minRelatedInput) {

		// Sets three extra attributes on the max text field: an error message from descriptor 3640
		// with "##" replaced by the axis name, cmdvl "0", and GT naming the matching min text
		// field.
		HashList cProps = new HashList();

		// Falls back to -1 when the axis string can't be read; -1 matches no case in
		// getAxisNameDescriptor and yields an empty name.
		int axis = HTTPHelper.fixInt(relatedAxis, -1);
		String errDescriptor = StringUtils.replaceString(getDescriptor(3640),
				"##", this.getAxisNameDescriptor(axis));
		cProps.put("ERR", errDescriptor);

		cProps.put("cmdvl", "0");
		cProps.put("GT", minRelatedInput + "_TEXT");

		this.renderManualSetting(output, inputId, relatedAxis, logarithmic,
				uiIsValueBased, currentVal, labelTxt, fieldVal, cProps);

	}

	private void renderMinimumSetting(MarkupOutput output, String inputId,
			String relatedAxis, boolean logarithmic, boolean uiIsValueBased,
			String currentVal, String labelTxt, String fieldVal,
			String maxRelatedInput) {

		// The min counterpart of renderMaximumSetting: it uses descriptor 3641 and sets LT to the
		// max field's text id instead of GT.
		HashList cProps = new HashList();
		int axis = HTTPHelper.fixInt(relatedAxis, -1);
		String errDescriptor = StringUtils.replaceString(getDescriptor(3641),
				"##", this.getAxisNameDescriptor(axis));

		cProps.put("ERR", errDescriptor);
		cProps.put("cmdvl", "0");
		cProps.put("LT", maxRelatedInput + "_TEXT");

		this.renderManualSetting(output, inputId, relatedAxis, logarithmic,
				uiIsValueBased, currentVal, labelTxt, fieldVal, cProps);

	}

	private void renderScaleSetting(MarkupOutput output, String inputId,
			String relatedAxis, boolean logarithmic, boolean uiIsValueBased,
			String currentVal, String labelTxt, String formaFlag) {

		// Sets an error message and cmdvl on the interval field; no GT or LT attribute is added
		// for the interval.
		HashList cProps = new HashList();

		String errDescriptor = "For ##, please enter an integer value greater than zero in the following field: ###";

		// "###" must be replaced before "##". Otherwise the "##" pass would consume the first two
		// characters of "###", leaving a stray "#" beside the axis name.
		errDescriptor = StringUtils.replaceString(errDescriptor, "###",
				labelTxt);

		int axis = HTTPHelper.fixInt(relatedAxis, -1);

		errDescriptor = StringUtils.replaceString(errDescriptor, "##",
				getAxisNameDescriptor(axis));

		cProps.put("ERR", errDescriptor);

		cProps.put("cmdvl", "0");

		// formaFlag arrives in renderManualSetting's fieldVal slot and becomes the text field's
		// FLD attribute.
		this.renderManualSetting(output, inputId, relatedAxis, logarithmic,
				uiIsValueBased, currentVal, labelTxt, formaFlag, cProps);

	}

	private void renderManualSetting(MarkupOutput output, String inputId,
			String relatedAxis, boolean logarithmic, boolean uiIsValueBased,
			String currentVal, String labelTxt, String fieldVal,
			HashList cProps) {
		// Builds one row with id inputId, holding two cells. The first has a checkbox
		// "<inputId>_CHECK" with value "1", checked when uiIsValueBased, plus its label. The
		// second has a text field "<inputId>_TEXT" of size 5.
		final String methodName = "renderManualSetting";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName, new Object[] { output,
					inputId, relatedAxis, String.valueOf(uiIsValueBased),
					currentVal, labelTxt });
		}

		TableTag ilTable = this.getTagsFactory().newTableTag();
		RowTag topRow = ilTable.addRow();

		topRow.setId(inputId);

		CellTag firstCell = topRow.addCell();

		Tag ulTag1 = firstCell.addChild("ul");

		InputTag inputCheck1 = HTMLHelper.newInputCheck(inputId + "_CHECK", "1",
				uiIsValueBased, this.newNamespaceEncoder());

		String axisId = relatedAxis;
		// The checkbox handler passes the axis id so the client update can identify the axis.
		inputCheck1.setAttribute("onclick", "ralrerix.bone('"
                + ((TabBean) _bean).getTabId() + "')" + ".updateStepScaleTextInfo" + "(this,'" + axisId + "');");

		// Manual settings are disabled for logarithmic axes.
		if (logarithmic) {
			inputCheck1.setAttribute("disabled", "true");

		}

		inputCheck1.render(ulTag1.getContent());

		Tag label2 = this.getTagsFactory().newTag("label");
		label2.setId(inputId + "_CHECK_LABEL0");
		ulTag1.addChild(label2);
		label2.addTextChild(labelTxt);

		CellTag secondCell = topRow.addCell();

		Tag ulTag2 = secondCell.addChild("ul");

		String lcl = this.getTabBean().getAppContext().getBrowserServerLocaleId();
		// The stored value is converted to the browser locale's number format before it prefills
		// the field.
		currentVal = OptionsHelper.localizeDouble(currentVal, lcl);
		InputTag input = HTMLHelper.newInputText(inputId + "_TEXT", 
				currentVal, "5", "", this.newNamespaceEncoder());

		if (logarithmic) {
			input.setAttribute("disabled", "true");

		}
		// Every manual field gets the same ZERO and DTY markers. Only FLD and the cProps entries
		// differ between max, min and interval.
		input.setAttribute("ZERO", "1");
		input.setAttribute("DTY", "2");

		input.setAttribute("FLD", fieldVal);
		input.setAttribute("onkeyup", "ralrerix.bone('"
                    + ((TabBean) _bean).getTabId() + "')" + ".updateStepScaleCheck" + "(this,'" + relatedAxis + "');");
        // Keystrokes call updateStepScaleCheck and committed changes call updateStepScaleInfo,
        // both with the axis id.
        input.setAttribute("onchange", "ralrerix.bone('"
                    + ((TabBean) _bean).getTabId() + "')" + ".updateStepScaleInfo" + "(this,'" + relatedAxis + "');");

        
		if (cProps != null) {

			// Copies each cProps entry by index as an attribute, so ERR, cmdvl and GT/LT are added
			// after the fixed attributes above.
			for (int index = 0; index < cProps.size(); index++) {
				input.setAttribute((String) cProps.getKey(index), (String) cProps
						.get(index));
			}

		}

		input.render(ulTag2.getContent());

		topRow.render(output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName);

		}

	}

	/*
	 * Returns an array of step and scale identifiers.
	 */
	private int[] getStepScaleIdentifierInfo(int axis) {
		final String methodName = "getStepScaleIdentifierInfo";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName, String.valueOf(axis));
		}
		// Returns a new array on each call. Axes 128 and 321 share the same three property ids,
		// and any other axis returns null, which renderAxisInformation treats as unsupported.
		int[] info = new int[3];
		switch (axis) {
		case 127:

			info[AXIS_SCALE_INDEX] = 92;
			info[AXIS_STEP_INDEX] = 647;
			info[AXIS_LOG_SCALE] = 57;

			break;

		case 128:
		case 321:

			info[AXIS_SCALE_INDEX] = 93;
			info[AXIS_STEP_INDEX] = 645;
			info[AXIS_LOG_SCALE] = 58;

			break;
			
		case 129:

		    info[AXIS_SCALE_INDEX] = 94;
            info[AXIS_STEP_INDEX] = 646;
            info[AXIS_LOG_SCALE] = 59;

			break;

		default:
			info = null;
			break;

		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName,
					info);

		}

		return info;
	}

	private String getAxisTitleDescriptor(int axis) {
		final String methodName = "getAxisTitleDescriptor";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName, String.valueOf(axis));
		}

		// Returns an empty string for axes without a case (117, 318 and 325).
		String jsIdentifer = "";

		switch (axis) {
		case 127: 
			jsIdentifer = this.getDescriptor(3731);
			break;
			
		case 128: 
			jsIdentifer = this.getDescriptor(3732);
			break;
			
		case 129:
			jsIdentifer = this.getDescriptor(3733);
			break;

		case 321: 
			jsIdentifer = this.getDescriptor(3730);
			break;

		default:
			break;

		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName, jsIdentifer);
		}
		return jsIdentifer;
	}

	private String getAxisNameDescriptor(int axis) {
		final String methodName = "getAxisNameDescriptor";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName, String.valueOf(axis));
		}

		// The name is substituted into the "##" placeholder of the validation messages; unknown
		// axes, including -1, give an empty name.
		String axisName = "";

		switch (axis) {
		case 127:

			axisName = this.getDescriptor(3637);
			break;
		case 128:
			
			axisName = this.getDescriptor(3638);
			break;
		case 129:
	
			axisName = this.getDescriptor(3639);
			break;
		case 321:
			
			axisName = this.getDescriptor(3635);
			break;

		default:
			break;

		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName, axisName);
		}
		return axisName;
	}

}
