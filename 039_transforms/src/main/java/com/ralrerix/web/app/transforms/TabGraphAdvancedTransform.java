package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.GraphFormatHelper;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebGraphProperties;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.LayoutTransform;

/**
 * This class renders the advanced settings tab of the graph properties.
 * 
 */
public class TabGraphAdvancedTransform extends AbstractTabTransform implements LayoutTransform {

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.TabGraphAdvancedTransform";
    private WebGraphProperties _graphProperties;

    /**
     * Renders the body of the transform
     * 
     * @param output
     *            the MarkUpOutput object which serves as the underlying
     *            document.
     */
    public void renderContentsBody(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderContentsBody", output);
        }

        // The advanced settings are drawn only when renderLayout reports that it rendered nothing.
        if (!renderLayout(output)) {
            renderAdvancedSettings(output);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderContentsBody");
        }
    }

    protected WebGraphProperties getGraphProperties() {
        // The result is cached after the first successful read. A failed read leaves the field
        // null, so every later call retries the lookup and logs another warning.
        if (_graphProperties == null) {
            try {
                // This assumes _bean is a TabBean whose view bean holds a graph bean; any other
                // bean type makes the cast throw ClassCastException.
                _graphProperties = ((TabBean)_bean).getViewBean().getGraphBean().getGraphObject().getGraphProperties(true);
            } catch (WebBeanException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getGraphProperties", "Cannot retrieve GraphObject from graphBean. Will use default values...", e);
            } catch (WebObjectsException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getGraphProperties",
                        "Cannot retrieve GraphProperties from graphObject. Will use default values...", e);
            }
        }
        return _graphProperties;
    }

    /**
     * Get the graph advanced properties from graph object and render the tab
     * contents.
     * 
     * @param output
     */
    public void renderAdvancedSettings(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderAdvancedSettings", output);
        }

        // Get graph properties if possible.
        boolean seriesByColumns = false;
        boolean relativeSize = false;
        // When the graph properties cannot be read, both options keep their false defaults. The
        // tab then shows series down and non-relative fonts.
        if (getGraphProperties() != null) {
            seriesByColumns = getGraphProperties().isSeriesByColumns();
            // The font mode counts as relative only when the property string equals "1"; any other
            // value, including null, leaves it unchecked.
            relativeSize = "1".equalsIgnoreCase(GraphFormatHelper.getGraphProperty(getGraphProperties(), 9999, 604));
        }

        // Create the panel.
        Tag panel = getFieldSetTag(getDescriptor(702));

        // Renders the content
        TableTag table = (TableTag) panel.addChild("table");
        addSeriesLayoutOptions(table, seriesByColumns);
        addFontResizingOptions(table, relativeSize);

        Tag ul = panel.addChild("ul");
        // The subtotal item renders straight into the list's content. It adds nothing when the
        // feature is unavailable, which leaves an empty list.
        renderSubtotals(ul.getContent());

        // Render to output.
        panel.render(output);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderAdvancedSettings");
        }

    }


    public void renderSubtotals(MarkupOutput output) {
        // Get graph properties if possible
        boolean subtotalsNeeded = false;
        if (getGraphProperties() != null) {
            subtotalsNeeded = getGraphProperties().isTotalsEnabled();
        }
        if (isFeatureAvailable("grid-graph-formatting")) {
            Tag li = getTagsFactory().newTag("li");
            // The element name is prefixed with the tab id, so several tabs on one page do not
            // share input names.
            renderCheckButtonSetting(li.getContent(), ((TabBean)_bean).getTabId() + "ShowSubtotals", 
                getDescriptor(3720),
                "showSubtotals", "", subtotalsNeeded,
                "ralrerix.bone(\'" + ((TabBean)_bean).getTabId() + "\').updateCheck(this);" );
            li.render(output);
        }
    }

    public void renderMetricHeaderInGraphDropZone(MarkupOutput output) {
        
        // Read the template formatting setting if possible
		boolean metricHeaderInGraphZone = false;

		if (isFeatureAvailable("grid-graph-formatting")) {
	        Tag li = getTagsFactory().newTag("li");
	        ViewBean viewBean =  ((TabBean)_bean).getViewBean();
			try {
				// A missing property set or item, or a failure while reading it, is swallowed here
				// and the box stays unchecked.
				WebPropertySet propertySet = viewBean.getViewInstance().getTemplatePropertySet("Template Formatting");
				if (propertySet.hasItemByName("ShowMetricObjectInGraphZone")) {
					// Only the exact string "-1" means the metric header is shown; any other
					// stored value leaves the box unchecked.
					metricHeaderInGraphZone = ("-1".equals(propertySet.getItemByName(
							"ShowMetricObjectInGraphZone").getValue()));
				}
			} catch (WebObjectsException e) {
				// Leave the option unchecked.
			} catch (IllegalArgumentException e) {
			} catch (WebBeanException e) {
			}
			
	        renderCheckButtonSetting(li.getContent(), ((TabBean)_bean).getTabId() + "ShowMetrics",
            		getDescriptor(5161),
                    "showMetrics", "",
                    metricHeaderInGraphZone, "ralrerix.bone(\'" + ((TabBean)_bean).getTabId() + "\').updateCheck(this);");
            li.render(output);
        }        
        
    }

    private void addSeriesLayoutOptions(TableTag table, boolean seriesByColumns) {

        // Series layout setting
        RowTag rowSeriesLayout = table.addRow();
        // The descriptor cell spans two rows so that the "down" radio button in this row and the
        // "across" button in the next row both sit beside one label.
        CellTag seriesCell = rowSeriesLayout.addCell();
        seriesCell.setRowSpan("2");

        Tag seriesUl = seriesCell.addChild("ul");
        seriesUl.addTextChild(getDescriptor(3714));

        // Down ...
        String downStr = "0";
        MarkupOutput content = rowSeriesLayout.addCell().getContent();
        renderRadioButtonSetting(content, ((TabBean)_bean).getTabId() + "SeriesLayout", 
            getDescriptor(3715), "seriesLayout", downStr,
                !seriesByColumns, "ralrerix.bone(\'" + ((TabBean)_bean).getTabId() + "\').updateCheck(this);");

        content = table.addRow().addCell().getContent();
        // Across ...
        String acrossStr = "1";
        renderRadioButtonSetting(content, ((TabBean)_bean).getTabId() + "SeriesLayout", 
            getDescriptor(3716), "seriesLayout", acrossStr,
                seriesByColumns, "ralrerix.bone(\'" + ((TabBean)_bean).getTabId() + "\').updateCheck(this);");

    }

    private void addFontResizingOptions(TableTag table, boolean relativeSize) {

        // The whole font block, heading included, is left out when grid-graph formatting is
        // unavailable. The table then holds only the series rows.
        if (isFeatureAvailable("grid-graph-formatting")) {

            // Font resizing setting
            RowTag rowSeriesLayout = table.addRow();
            CellTag fontCell = rowSeriesLayout.addCell();
            // The heading spans both columns so it runs across the full width, above the radio
            // rows.
            fontCell.setColSpan("2");

            Tag fontUl = fontCell.addChild("ul");
            fontUl.addTextChild(getDescriptor(3717));

            // Relative...
            rowSeriesLayout = table.addRow();
            fontCell = rowSeriesLayout.addCell();
            // This blank indent cell spans the "relative" row and the "not relative" row beneath
            // it, which keeps both buttons in the second column.
            fontCell.setRowSpan("2");
            fontCell.addTextChild(" ");

            // The value "1" matches the property value that renderAdvancedSettings reads as
            // relative sizing.
            String relativeStr = "1";
            MarkupOutput content = rowSeriesLayout.addCell().getContent();
            renderRadioButtonSetting(content, ((TabBean)_bean).getTabId() + "RelativeSize", 
                getDescriptor(3718), "relativeSize", relativeStr,
                    relativeSize, "ralrerix.bone(\'" + ((TabBean)_bean).getTabId() + "\').updateCheck(this);");

            content = table.addRow().addCell().getContent();
            // Not relative...
            String notRelativeStr = "0";
            renderRadioButtonSetting(content, ((TabBean)_bean).getTabId() + "RelativeSize", 
                getDescriptor(3719), "relativeSize",
                notRelativeStr, !relativeSize, "ralrerix.bone(\'" + ((TabBean)_bean).getTabId() + "\').updateCheck(this);");

        }

    }

    /**
     * Override default rendering to include the implementation script.
     * 
     * @param output
     *            MarkupOutput serving as the underlying document.
     */
    public void renderJavascriptLinks(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderJavascriptLinks", output);
        }

        // Render basic script (external js files).
        super.renderJavascriptLinks(output);

        // Let generate the implementation script.
        if (getAppContext() != null) {
            // The implementation script is generated only when an application context exists;
            // otherwise only the parent's links are written.
            HTMLHelper.generateDynamicScript(output, getAppContext(), "graphAdvancedTab.js", "mstrGraphAdvancedTabImplScript");
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderJavascriptLinks");
        }

    }// renderJavascriptLinks


    /**
     * Initialize cssFrame and cssBody for this transform.
     */
    public void initializeCss() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeCss");
        }

        super.initializeCss();
        // The frame class is prefixed with _cssPrefix after the super call, which overrides
        // whatever the parent set.
        cssFrame = _cssPrefix + "mstrTabSection";
        // A null body class leaves the body unstyled by this transform.
        cssBody = null;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeCss");
        }

    }// initializeCss


    /**
     * Initialize JavaScript variable used in our scripts.
     */
    public void initializeJavaScriptAttributes() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeJavaScriptAttributes");
        }

        // Initialized super-class attributes.
        super.initializeJavaScriptAttributes();

        // Frame style and implementation script class for this tab.
        styFrame = "tabSection";
        // The frame style and script class here replace the values set by the super call, which
        // must therefore run first.
        tyFrame = null;
        scriptClassFrame = "mstrGraphAdvancedTabImpl";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeJavaScriptAttributes");
        }
    }// initializeJavaScriptAttributes


    /**
     * Gets the type of bean supported by this Transform. Instances of the
     * supported type can use this Transform to display their state. Child
     * classes must give an appropriate value.
     * 
     * @return The class of Bean that is supported by this transform.
     */
    public Class getSupportedBeanType() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value");
        }

        return TabBean.class;
    }


    /**
     * Return a short user-displayable description of the class instance.
     * 
     * @return String description of class instance
     */
    public String getDescription() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", "Property value");
        }

        return "This transform renders the Graph General Properties tab.";
    }

    private void renderRadioButtonSetting(MarkupOutput output, String elementName, String description, String jsName, String elementValue, boolean checked, String onclick) {

        InputTag inputTag = HTMLHelper.newInputRadio(elementName, elementValue, checked, newNamespaceEncoder());
        // The id is the element name plus the value, so the two radios of one group get different
        // ids while sharing the same name. The label below points at this combined id.
        inputTag.setAttribute("id", elementName + elementValue);
        inputTag.setAttribute("cmdid", jsName);
        inputTag.setAttribute("onclick", onclick);
        inputTag.render(output);

        // Create a Label tag
        Tag labelTag = getTagsFactory().newTag("label");

        // Point the label at the radio button's id
        labelTag.setAttribute("for", elementName + elementValue);

        // Set the description as text.
        labelTag.addTextChild(description);

        // Render the tag to output.
        labelTag.render(output);

    }

    private void renderCheckButtonSetting(MarkupOutput output, String elementName, String description, String jsName, String elementValue, boolean checked, String onclick) {

        // The check box gets no id attribute here, so the label's "for" only matches if
        // newInputCheck gives the input an id equal to elementName.
        InputTag inputTag = HTMLHelper.newInputCheck(elementName, elementValue, checked, newNamespaceEncoder());
        inputTag.setAttribute("cmdid", jsName);
        inputTag.setAttribute("onclick", onclick);
        inputTag.render(output);

        // Create a Label tag
        Tag labelTag = getTagsFactory().newTag("label");

        // Set the For attribute
        labelTag.setAttribute("for", elementName);

        // Set the description as text.
        labelTag.addTextChild(description);

        // Render the tag to output.
        labelTag.render(output);

    }

}
