/*
 * Renders a report grid in design mode, where each cell shows a bracketed name (such as
 * "<Region>") of the template unit, attribute form or metric it stands for, in place of data.
 * renderGrid builds an outer one-cell table and wraps it in a form when an apply-changes event
 * exists. In DHTML it also adds a positioned div, then fills the grid table through the inherited
 * renderLayout and renderData. The header hooks choose a layout from the shape of the template:
 * empty grid, no column titles, or one row per column title. The data hooks pick a layout by which
 * axis holds the metrics. Each helper fetches the template afresh from the view bean; when that
 * fails it logs the exception and skips only its own part of the markup.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.gui.ContextMenuManager;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.HashMap;
import java.util.Map;

/**
 * Grid transform that keeps the parent's cell callbacks (onRowStart, onRowHeader, onMetricValue
 * and so on) but feeds them placeholder cells built from the template instead of report values.
 */
public class ReportDesignModeTransformImpl extends ReportGridTransformImpl
{
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ReportDesignModeTransformImpl";

	/**
	 * Cached by getApplyChangesEvent; it stays null until a lookup returns an event.
	 */
	private WebEvent _applyChangesEvent = null;
	
	private static final String _previewHeaderCellClassname = "";
	private static final String _previewDataCellClassname = "r-cell-preview";
	private static final String _previewDataMVCellClassname = "r-cell-preview";
	/**
	 * The brackets are stored already escaped, so they are never passed through HTMLHelper.encode
	 * and show as literal angle brackets around the encoded name.
	 */
	private static final String _previewUnitPreText = "&lt;";
	private static final String _previewUnitPostText = "&gt;";

	/**
	 * Registered by a field initializer, which runs before the constructor body, so the
	 * constructor can already set its annotation.
	 */
	protected FormalParameter designModeDummyRowCount = addFormalParameter
		("designModeDummyRowCount", 2, 
		7, "It is used in the transform to specify how many dummny rows are displayed in design mode");
	
	public ReportDesignModeTransformImpl()
	{
		setAnnotation(designModeDummyRowCount, FormalParameterAnnotation.USABLE);
		
		// Design mode turns on the image for empty cells by default.
		useImageOnEmptyCells.setValue(Boolean.TRUE);
	}
	
	/*
	 * Disables built-in formatting and all drilling in design mode.
	 * @see com.ralrerix.web.app.transforms.ReportGridTransformImpl#initializeProperties()
	 */
	public void initializeProperties()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeProperties");
		}
		
		// Set before calling the parent so the parent's initialization already sees built-in
		// formatting as off.
		useBuiltInFormatPara.setValue(Boolean.FALSE);
		super.initializeProperties();
		
		// The drill flags are set after the parent call so these false values override whatever
		// the parent assigned.
		showDrillHyperlink.setValue(Boolean.FALSE);
		showDrillHyperlinkMetric.setValue(Boolean.FALSE);
		showDrillRMC.setValue(Boolean.FALSE);
		showDrillRMCMetric.setValue(Boolean.FALSE);
		showDrillAdvanced.setValue(Boolean.FALSE);
		showDrillMetric.setValue(Boolean.FALSE);
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,"initializeProperties");
		}		
	}

	public void renderEmptyGrid(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "renderEmptyGrid", new Object [] {output});
		}

		// An empty grid gets the same preview shell as a full one; the header and data hooks
		// handle the empty template themselves.
		renderGrid(output);

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME,"renderEmptyGrid");
		}		
	}

	public void renderGrid(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "renderGrid", new Object [] {output});
		}

		// Fetched once here because it decides both whether a form wraps the grid and whether
		// hidden inputs are written after it.
		WebEvent event = getApplyChangesEvent();
		
		Tag table = null;
		Tag tbody = null;
		Tag form = null;
		Tag div = null;
		Tag body = null;
		
		// Main Container
		TableTag tableContainer = getTagsFactory().newTableTag();
		tableContainer.setCssClass(_cssPrefix+ "designMode");
		tableContainer.setAttributes(getAttributesMainTable());
		// tbody is the single cell of the single row of the container table; every later element
		// is nested inside it.
		tbody = tableContainer.addRow().addCell();
		
		// body always points at the innermost container built so far, so the grid table ends up
		// inside the form, the div, or the bare cell.
		if (event != null)
		{
			form = getEventManager().generateForm();
			form.setAttributes(getAttributesForm());
			body = tbody.addChild(form);
		} 
		else
		{
			body = tbody;
		}
		
		if(isDhtml()) {
			// Add Bone Div
			div = getTagsFactory().newDivTag();
			div.setAttributes(getAttributesBoneDiv());
			// body moves into the div so the grid table becomes its child rather than a sibling.
			body = body.addChild(div);
		}
		
		// Main Table
		table = generateGridTable();
		body.addChild(table);
		
		MarkupOutput tableBody = table.getContent();
		
		// grid headers and data
		renderLayout(tableBody, getReportBean());	
		// The layout is rendered before the data, so header rows come first in the table body.
		renderData(tableBody, getReportBean());

		// Checked again rather than testing form, since form is non-null exactly when event is;
		// the inputs are written after the table so they follow it inside the form.
		if (event != null)
		{
			HTMLHelper.generateHiddenInputsForEvent(form.getContent(), newHiddenInputBuilder(), 0, event, isDhtml(), 2);
			event.getSource().setDefaultStateLevel(2);
		}
		
		// Nothing reaches output until the whole tag tree is built.
		tableContainer.render(output);
		
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME,"renderGrid");
		}
	}
	
	/**
	 * Chooses the header layout: an empty template gets one placeholder row, a template with no
	 * column titles gets one row of row-axis titles, and otherwise there is one row per column
	 * title.
	 */
	public void renderGridHeaders(MarkupOutput output)
	{
		int colTitles = getColTitleCount();
		
		if (isGridEmpty()) {
			renderHeadersEmptyGrid(output);
		} 
		else 
		{
			// row header for col titles
			if (colTitles == 0) {
				renderHeadersEmptyColTitles(output);
			} 
			else{
				renderHeadersNormal(output);
			}
		}
	}
	
	private void renderHeadersEmptyGrid(MarkupOutput output)
	{
		// A single header row with an empty row title and an empty column header, which pairs with
		// the single row written by renderDataEmptyGrid.
		onRowStart(output);
		onRowTitle(newEmptyRowTitle(), output);
		onColumnHeader(newEmptyColHeader(), output);
		onRowEnd(output);
	}
	
	private void renderHeadersEmptyColTitles(MarkupOutput output)
	{
		try
		{
			// The template is fetched before onRowStart, so a failure here logs and writes no
			// partial row.
			WebAxis rowsAxis = getTemplate().getAxis(1);
        	onRowStart(output);
        	// true requests the empty-title variant when renderRowAxis finds the row axis should
        	// be shown empty.
        	renderRowAxis(output, getReportBean(),rowsAxis,true);
	        onColumnHeader(newEmptyColHeader(), output);
	       	onRowEnd(output);

		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderHeadersEmptyColTitles", "EXCEPTION",e);
		}
		catch (WebObjectsException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderHeadersEmptyColTitles", "EXCEPTION",e);
		}			
	}	
	
	/**
	 * Writes one header row per column title, walking the column axis with two cursors: colunitPos
	 * selects the unit and formPos the attribute form within it when forms are shown as subtitles.
	 * Example: an attribute with two subtitled forms followed by a metrics unit gives three title
	 * rows. Row 0 uses form 0 and formPos becomes 1. Row 1 uses form 1, formPos reaches 2, so
	 * colunitPos moves to 1 and formPos resets. Row 2 uses the metrics unit. The cursors assume
	 * getColTitleCount counts titles this same way.
	 */
	private void renderHeadersNormal(MarkupOutput output)
	{
		try
		{
			WebAxis templateColAxis = getTemplate().getAxis(2);
			WebAxis templateRowAxis = getTemplate().getAxis(1);
			int rowTitles = getRowTitleCount();
			int colTitles = getColTitleCount();
			int colunitPos = 0;
			int formPos = 0;
			for (int iCol = 0; iCol < colTitles; iCol++)
			{
				onRowStart(output);
				
				// Only the last title row carries the row-axis titles; the rows above get one
				// blank title spanning all row-title columns, at least one wide.
				if (isLastColTitle(iCol,colTitles)) {
					renderRowAxis(output, getReportBean(), templateRowAxis, templateColAxis.size() == 0);
				} else {
					ReportGridCellRowTitle rowTitle = newRowTitle();
					rowTitle.setColSpan(Math.max(rowTitles,1));
					onRowTitle(rowTitle, output);
				}
				
				WebTemplateUnit colunit = templateColAxis.get(colunitPos);
				
				WebAttributeForms forms=null;
				// attribute unit
				if(colunit.getUnitType()==1)
				{
					WebTemplateAttribute attribute=(WebTemplateAttribute)colunit.getTarget();
					forms=attribute.getForms();
				}
				
				// Forms are only known for attribute units, so every other unit falls to the
				// single-title branch.
				if(forms!=null && showSubtitle(forms.size()))
				{
					ReportGridCellColTitle colTitle= newColTitle(colunit, forms.get(formPos), formPos, showSubTitleOnly(formPos));
					onColumnTitle(colTitle,output);
					
					renderColumnHeaders(output, colunit, forms.get(formPos));
					
					formPos ++;
					if(formPos==forms.size())
					{
						colunitPos++;
						formPos =0;
					}
				}
				else
				{
					ReportGridCellColTitle colTitle= newColTitle(colunit);
					onColumnTitle(colTitle, output);
					
					renderColumnHeaders(output, colunit);
					
					// A unit without subtitles takes exactly one title row, so the cursor advances
					// at once and the form position resets.
					colunitPos++;
					formPos =0;
				}
				
				onRowEnd(output);
			}
		}
		catch (WebObjectsException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderHeadersNormal", "EXCEPTION",e);
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderHeadersNormal", "EXCEPTION",e);
		}
	}
	
	/**
	 * A metrics unit gets one header per template metric, named by that metric. Any other unit
	 * gets one placeholder per metric when axis 2 holds metrics, else exactly one. Example: three
	 * metrics on axis 2 and an attribute unit give three "<alias>" headers, so the headers line up
	 * with the metric columns below.
	 */
	private void renderColumnHeaders(MarkupOutput output, WebTemplateUnit unit)
	{
		try
		{
			// metrics unit
			if (unit.getUnitType() == 3){
				// not multi-rowed metrics header
				WebTemplateMetrics metrics = getTemplate().getTemplateMetrics();
				for (int iCol = 0; iCol < metrics.size(); iCol++)
				{
					ReportGridCellColHeader colHeader = newColHeader(metrics.get(iCol));

					colHeader.setStyle(colHeader.getStyle() + " " + _previewHeaderCellClassname);
				    onColumnHeader(colHeader, output);
				}
			} else{
				
				int iNum = 1;
				
				if (getTemplate().getAxis(2).containsMetrics()){ 
					iNum = getTemplate().getTemplateMetrics().size();
				}
				
				for (int i = 0; i < iNum; i++)
				{
		    		onColumnHeader(newPreviewColHeader(unit), output);
				}				
			}
		}	
		catch (WebObjectsException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderColumnHeaders", "EXCEPTION",e);
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderColumnHeaders", "EXCEPTION",e);
		}
	}
	
	/**
	 * Same repetition rule as the unit overload, but the placeholder shows the form's use
	 * description instead of the unit alias.
	 */
	private void renderColumnHeaders(MarkupOutput output, WebTemplateUnit colunit, WebAttributeForm form)
	{
		try
		{
    		int iNum = 1;
    		if (getTemplate().getAxis(2).containsMetrics()){ 
    			iNum = getTemplate().getTemplateMetrics().size();
    		}
    		for (int i = 0; i < iNum; i++)
    		{
        		onColumnHeader(newPreviewColHeader(form), output);
    		}
		}	
		catch (WebObjectsException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderColumnHeaders", "EXCEPTION",e);
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderColumnHeaders", "EXCEPTION",e);
		}
	}

	/**
	 * True only for the final index, for example 2 when colCount is 3; with colCount 0 no index
	 * matches.
	 */
	private boolean isLastColTitle(int iCol, int colCount) {
		return iCol == colCount-1;		
	}
	
	/**
	 * Render grid data.
	 * 
	 * @param output markupOutput
	 */
	public void renderGridData(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "renderGridData", new Object [] {output});
		}

		// nothing on rows and columns
		if (isGridEmpty()) {
			renderDataEmptyGrid(output);
		} 
		// render by the position of the metrics
		else 
		{
			if (isMetricsOnRows()) {
				renderDataMetricsOnRows(output);
			}
			else if (isMetricsOnCols()) {
				renderDataMetricsOnCols(output);
			}
			else {
				renderDataNoMetrics(output);
			}
		}
		
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME,"renderGridData");
		}		
	}
		
	private void renderDataEmptyGrid(MarkupOutput output)
	{
		// Don't output any data cell for this output format.
		if ( _bean.getOutputFormat() == 4 )
			return;
		
		onRowStart(output);
		ReportGridCellRowHeader rowHeader = newEmptyRowHeader();
		
		onRowHeader(rowHeader, output);
		
		ReportGridCellMetricValue metricValue = newEmptyMetricValue();
		
		onMetricValue(metricValue, output);
		
		onRowEnd(output);
	}

	/**
	 * Writes one data row per metric. In each row, the row-axis units come first, and a metrics
	 * unit among them is shown as that row's metric. A blank cell follows when there are column
	 * titles, then one preview value for the metric. Example: two metrics and one attribute on
	 * rows give two rows, "<Attr>" "<M1>" and "<Attr>" "<M2>".
	 */
	private void renderDataMetricsOnRows(MarkupOutput output)
	{
		try
		{
			WebTemplateMetrics metrics = getTemplate().getTemplateMetrics();
			int colTitles = getColTitleCount();
			
			// render row
			boolean hasColTitles = colTitles>0;
			
			//Render metrics
			for (int k = 0; k < metrics.size(); k++)
			{
				onRowStart(output);
					
				renderPreviewRowHeaders(output, metrics.get(k));
	    		
				if (hasColTitles){
					onRowHeader(newPreviewRowHeader(), output);
				}
				
				onMetricValue(newPreviewMetricValue(metrics.get(k)), output);
				
		    	onRowEnd(output);
			}
			
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderDataMetricsOnRows", "EXCEPTION",e);
		}
		catch (WebObjectsException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderDataMetricsOnRows", "EXCEPTION",e);
		}
	}

	private void renderDataMetricsOnCols(MarkupOutput output)
	{
		// Don't output any data cell for this output format.
		if ( _bean.getOutputFormat() == 4 )
			return;
			
		try
		{		
			// All metrics share a single data row here, one preview value each, after the row
			// headers.
			WebTemplateMetrics metrics = getTemplate().getTemplateMetrics();
			int colTitles = getColTitleCount();
		
			// New row
			onRowStart(output);
	    	// Either a single empty row header or one preview header per row-axis unit, matching
	    	// what renderRowAxis put in the header rows above.
	    	if(showEmptyRowAxis()) {
	    		// Empty row axis
	    		onRowHeader(newEmptyRowHeader(), output);
	    	}
	    	else {
	    		renderPreviewRowHeaders(output);
	    	}

	    	// Fills the column under the row-axis titles so the data row has as many cells as the
	    	// header rows.
	    	if(colTitles>0) {
	    		// cell below the column titles
	    		onRowHeader(newPreviewRowHeader(), output);
	    	}
			
	    	// Render metrics
			for (int k = 0; k < metrics.size(); k++)
			{
				onMetricValue(newPreviewMetricValue(metrics.get(k)), output);
			}
			onRowEnd(output);
			
		}
		
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderDataMetricsOnCols", "EXCEPTION",e);
		}
		catch (WebObjectsException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderDataMetricsOnCols", "EXCEPTION",e);
		}
	}

	private void renderDataNoMetrics(MarkupOutput output)
	{
		// Don't output any data cell for this output format.
		if ( _bean.getOutputFormat() == 4 )
			return;
			
		int colTitles = getColTitleCount();
		
    	// New row
		onRowStart(output);
    	if(showEmptyRowAxis()) {
    		// Empty row axis
    		onRowHeader(newEmptyRowHeader(), output);
    	}
    	else {
    		renderPreviewRowHeaders(output);
    	}
    	if(colTitles>0) {
    		// cell below the column titles
    		onRowHeader(newPreviewRowHeader(), output);
    	}
    	
		// display dummy cells only if there are Metrics on PageBy axis
		if (isMetricsOnPageBy()){
			try {
				WebTemplateMetrics metrics = getTemplate().getTemplateMetrics();
				onMetricValue(newPreviewMetricValue(metrics.get(0)), output);
			}
			catch (IndexOutOfBoundsException e){
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderDataNoMetrics", e.getLocalizedMessage());				
			}
			catch (WebBeanException e){
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderDataNoMetrics", e.getLocalizedMessage());				
			}
			catch (WebObjectsException e){
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderDataNoMetrics", e.getLocalizedMessage());				
			}
    	} else{
        	// No Metrics
        	onMetricValue(newEmptyMetricValue(), output);    		
    	}
    	
		onRowEnd(output);
	}
	
	/**
	 * Used when metrics are on rows: the metrics unit of the row axis is replaced by the given
	 * metric's header, and every other unit is shown as a placeholder. If the template cannot be
	 * read, rowAxis stays null and the row gets no headers.
	 */
	private void renderPreviewRowHeaders(MarkupOutput output, WebTemplateMetric metric)
	{
		WebAxis rowAxis = null;

		try
		{
			rowAxis =getTemplate().getRows();
		}
		catch (WebBeanException e){
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderPreviewRowHeaders", e.getLocalizedMessage());
		}
		catch (WebObjectsException e){
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderPreviewRowHeaders", e.getLocalizedMessage());
		}
		
		if (rowAxis == null) return;
		
		for (int i = 0; i < rowAxis.size(); i++) {
		
			WebTemplateUnit unit = rowAxis.get(i);
			// metrics unit
			if(unit.getUnitType() == 3)
			{
				ReportGridCellRowHeader rowHeader = newRowHeader(metric);
				onRowHeader(rowHeader, output);				
			} 
			else {				
				renderNonMetricRowHeader(output, unit);
			}	
		}	
	}
	
	/**
	 * Like the metric overload, but every row-axis unit goes through renderNonMetricRowHeader.
	 */
	private void renderPreviewRowHeaders(MarkupOutput output)
	{
		WebAxis rowAxis = null;

		try
		{
			rowAxis =getTemplate().getRows();
		}
		catch (WebBeanException e){
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderPreviewRowHeaders", e.getLocalizedMessage());
		}
		catch (WebObjectsException e){
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderPreviewRowHeaders", e.getLocalizedMessage());
		}
		
		if (rowAxis == null) return;
		
		for (int i = 0; i < rowAxis.size(); i++)
		{		
			WebTemplateUnit unit = rowAxis.get(i);
			renderNonMetricRowHeader(output, unit);
		}		
	}

	/**
	 * An attribute whose forms are shown as subtitles gets one header per form. showSubTitleOnly
	 * decides for each form whether the text is the form name alone or the unit alias plus the
	 * form name. Any other unit gets one "<alias>" header.
	 */
	private void renderNonMetricRowHeader(MarkupOutput output, WebTemplateUnit unit) {
		WebAttributeForms forms = null;
		
		// attribute unit
		if(unit.getUnitType()==1)
		{
			WebTemplateAttribute attribute=(WebTemplateAttribute)unit.getTarget();
			forms = attribute.getForms();
		}

		if(forms!=null && showSubtitle(forms.size()))
		{
			for(int i=0; i<forms.size(); i++)
			{
				ReportGridCellRowHeader rowHeader = newPreviewRowHeader(unit, forms.get(i), showSubTitleOnly(i));
	    		onRowHeader(rowHeader, output);
			}
		}
		else
		{
    		ReportGridCellRowHeader rowHeader = newPreviewRowHeader(unit);	    		
    		onRowHeader(rowHeader, output);
		}
	}
    
	public void renderRowAxis(MarkupOutput output,ReportBean reportBean, WebAxis rowsAxis)
	{
		// Defaults to the non-empty title when the row axis is shown empty.
		renderRowAxis(output, reportBean, rowsAxis, false);
	}
	
	public void renderRowAxis(MarkupOutput output,ReportBean reportBean, WebAxis rowsAxis,boolean showEmptyRowTitle)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "renderRowAxis", new Object [] {output, reportBean, rowsAxis, String.valueOf(showEmptyRowTitle)});
		}
				
		// When the row axis is shown empty, exactly one title cell is written, whatever the axis
		// holds.
		if(showEmptyRowAxis())
		{     
			if (showEmptyRowTitle){
				onRowTitle(newEmptyRowTitle(), output);    			
			}
			else{
				onRowTitle(newRowTitle(), output);
			}
		}
		else
		{
			for (int k = 0; k < rowsAxis.size(); k++)
			{
				WebTemplateUnit unit = rowsAxis.get(k);
				WebAttributeForms forms = null;
				
				// attribute unit
				if(unit.getUnitType()==1)
				{
					WebTemplateAttribute attribute=(WebTemplateAttribute)unit.getTarget();
					forms = attribute.getForms();
				}
				// Uses the same per-form expansion as the row headers, so title columns line up
				// with the header cells in the data rows.
				if(forms!=null && showSubtitle(forms.size()))
				{
					for(int i=0; i<forms.size(); i++)
					{
						ReportGridCellRowTitle rowTitle = newRowTitle(unit, i, showSubTitleOnly(i));
				    	onRowTitle(rowTitle, output);
					}
				}
				else
				{
			    	ReportGridCellRowTitle rowTitle = newRowTitle(unit);
			    	onRowTitle(rowTitle, output);
				}
			}
		}
		
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME,"renderRowAxis");
		}			
	}

	protected boolean isDesignMode ()
	{
		return true;
	}
	
    public boolean isDatamart()
    {
        return false;
    }

    public boolean isGridEmpty()
    {
    	// Starts true, so if the template cannot be read the grid is treated as empty and gets the
    	// placeholder layout.
    	boolean isEmpty = true;
    	
		try
		{
			WebTemplate template = getTemplate();
			int rowMetrics = 0;
			int colMetrics = 0;
			int rows = template.getAxis(1).size();
			int columns = template.getAxis(2).size();
	   		// Empty only when both axis 1 and axis 2 have no units; metrics left only on the
	   		// page-by axis still count as empty.
	   		isEmpty = (rows == 0 && columns == 0) ? true : false;
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "isGridEmpty", "EXCEPTION",e);
		}
		catch (WebObjectsException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "isGridEmpty", "EXCEPTION",e);
		}
    	
    	return isEmpty;
    }

	/**
	 * Fits to contents unless autofit-content is off and autofit-window is on; that one
	 * combination gives a full-width table.
	 */
	private boolean isFitToContents()
	{
		boolean fitToContents = isFeatureAvailable("check-autofit-content");
		boolean useResize = isFeatureAvailable("check-autofit-window");
		return (fitToContents || !useResize);
	}
   	
    /**
     * The three checks compare getMetricAxisName against different values, so at most one is true;
     * when none is, renderGridData uses the no-metrics layout.
     */
    private boolean isMetricsOnRows()
    {
    	return getMetricAxisName() == 1;
    }
    
    private boolean isMetricsOnCols()
    {
    	return getMetricAxisName() == 2;
    }
    
    private boolean isMetricsOnPageBy()
    {
    	return getMetricAxisName() == 3;
    }

///////////////////////////////////////////////////////////
// basic functions for design mode
///////////////////////////////////////////////////////////
    
    // web events
    protected WebEvent getApplyChangesEvent() {
		// A null lookup is not cached, so the view bean is asked again on the next call.
		if (_applyChangesEvent == null){
			_applyChangesEvent = getViewBean().getWebEvent(6007);
		}
		return _applyChangesEvent;
    }
    
    
    /**
     * @return the html attributes for the main table
     */
    protected Map getAttributesMainTable() {
    	Map map = new HashMap();
	    map.put("border", "0");
	    map.put("cellspacing", "0");
	    map.put("cellpadding", "0");
	    // The outer table stretches to full width only when the grid is not fitted to its
	    // contents.
	    if (!isFitToContents()){
	    	map.put("width", "100%");
	    }
	    return map;
    }
    
    
    /**
     * @return the html attributes for the grid table
     */
    protected Map getAttributesGridTable() {
    	// Font size scales with the zoom factor for RW beans and otherwise stays at zf 1. Example:
    	// a zoom of 150 gives 1.5 * 12, written as "font-size: 18.0pt;", and the default gives
    	// "12.0pt". A fitted grid gets padding 5 and no width; otherwise it gets full width and
    	// padding 0.
    	Map map = new HashMap();
    	double zf = 1;
    	double fontSize = 12;
    	map.put("id", "table_" + getBoneId());
    	if(isRWBean()) {
    		zf = ((double)getIntValue(zoomFactor) / 100);
    	}
    	map.put("style", "font-size: " + (zf*fontSize) + "pt;");
    	map.put("border", "0");
    	map.put("cellspacing", "0");
    	if (isFitToContents()){
    		map.put("cellpadding", "5");
    	} else{
        	map.put("width", "100%");
        	map.put("cellpadding", "0");
    	}
        if (isDhtml() && isContextMenuEnabled()) {
        	ContextMenuManager contextMenuManager = getContextMenuManager();
        	if(contextMenuManager != null) {
        		// Merged last, so trigger attributes replace any earlier entry with the same key.
        		map.putAll(contextMenuManager.getTriggerAttributes());
        	}
        }
    	return map;
    }       
	
    /**
     * @return the html attributes for the bone div
     */
    protected Map getAttributesBoneDiv() {
    	Map map = new HashMap();
        map.put("scriptclass", getGridScriptClass());
        map.put("id", getBoneId());        
    	map.put("style", "position: relative;");
		map.put("sty" ,"tabl");
		
		// selected autostyle ID from the report settings
		String styleIdStr = ViewBeanTransformHelper.ReadReportSettings(getViewBean(), 
				"Template Formatting", "SelectedAutostyleID");
		
		// Stores whatever the settings read returned; a missing setting is not replaced with a
		// default.
		map.put("styleId", styleIdStr);
    	return map;
    }        
    
    /**
     * With no event the map is empty, and renderGrid then builds no form anyway.
     */
    protected Map getAttributesForm() {
		Map map = new HashMap();
		WebEvent event = getApplyChangesEvent();
		if (event != null)
		{
			map.put("id", event.getArgumentName(6013));
			map.put("method", "post");
		}
		return map;
	}
    
    protected String getCssGrid()
    {
		String css = _cssPrefix + "defaultTable";
		try
		{
			// Adds a marker class when the row axis holds metrics; if the template cannot be read,
			// only the default class is returned.
			if (getTemplate().getRows().containsMetrics()){
				css = css + " metricsOnRows";
			}			
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getCssGrid", "Cannot retrieve built-in style for grid . Using default:"+css,e);
		}
		catch (WebObjectsException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getCssGrid", "Cannot retrieve built-in style for grid . Using default:"+css,e);
		}
		return css;
    }

///////////////////////////////////////////////////////////
// helper functions 
///////////////////////////////////////////////////////////
    private WebTemplate getTemplate() throws WebBeanException, WebObjectsException {
		// Not cached: each call goes back through the view bean, so each helper sees the current
		// template.
		return getViewBean().getViewInstance().getTemplate();
    }

	/**
	 * Counts row-title columns. Without subtitles it counts one per row-axis unit; with them it
	 * adds each unit's subtitle count, so an attribute with three forms and a metrics unit could
	 * give 3 plus that unit's count. A failure returns the sum reached so far, possibly 0.
	 */
	private int getRowTitleCount()
	{
		int rowSize = 0;

		try
		{
			WebAxis rowAxis = getTemplate().getAxis(1);
			if(!showSubtitle()) {
				rowSize = rowAxis.size();
			}
			else {
				for (int i = 0; i < rowAxis.size(); i++)
				{
					rowSize += getSubtitlesCount(rowAxis.get(i));
				}
			}
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getRowTitleCount", "EXCEPTION",e);
		}
		catch (WebObjectsException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getRowTitleCount", "EXCEPTION",e);
		}

		return rowSize;
	}
    
    /** (non-Javadoc)
     * @see com.ralrerix.web.transform.Transform#getDescription()
     */
    public String getDescription()
    {
        return "This Transform generates the HTML for a Report Bean in design mode.";
    }
		
// grid object factory

	// preview col header
    public ReportGridCellColHeader newPreviewColHeader(WebTemplateUnit unit) {
		// create real column header
    	ReportGridCellColHeader colHeader = newColHeader();        	
		// Only the alias is encoded; the bracket entities stay as they are.
		colHeader.setText(_previewUnitPreText + HTMLHelper.encode(unit.getAlias()) + _previewUnitPostText);
		setPreviewColHeaderClassName(colHeader);
		return colHeader;
    }

    public ReportGridCellColHeader newPreviewColHeader(WebAttributeForm form) {
		// create real column header
    	ReportGridCellColHeader colHeader = newColHeader();        	
		colHeader.setText(_previewUnitPreText + HTMLHelper.encode(form.getUseDescription()) + _previewUnitPostText);
		setPreviewColHeaderClassName(colHeader);
		return colHeader;	
    }
    
    private void setPreviewColHeaderClassName(ReportGridCellColHeader colHeader){    	
    	colHeader.setStyle(colHeader.getStyle() + " " + _previewHeaderCellClassname);
    }
    
    // preview row header
    public ReportGridCellRowHeader newPreviewRowHeader() {
		// A blank filler cell with no preview class, used under the column titles.
		ReportGridCellRowHeader rowHeader = newRowHeader();
		rowHeader.setText("&nbsp;");
		return rowHeader;
    }

    public ReportGridCellRowHeader newPreviewRowHeader(WebTemplateUnit unit) {
    	ReportGridCellRowHeader rowHeader = newRowHeader();
		rowHeader.setText(_previewUnitPreText + HTMLHelper.encode(unit.getAlias()) + _previewUnitPostText);
		setPreviewRowHeaderClassName(rowHeader);
		return rowHeader;  	
    }
    
    public ReportGridCellRowHeader newPreviewRowHeader(WebAttributeForm form) {
    	ReportGridCellRowHeader rowHeader = newRowHeader();
		rowHeader.setText(_previewUnitPreText + HTMLHelper.encode(form.getUseDescription()) + _previewUnitPostText);
		setPreviewRowHeaderClassName(rowHeader);
		return rowHeader;  	
    }
    
    public ReportGridCellRowHeader newPreviewRowHeader(WebTemplateUnit unit, WebAttributeForm form, boolean showFormOnly) {
    	ReportGridCellRowHeader rowHeader = newRowHeader();
    	String unitName = HTMLHelper.encode(unit.getAlias());
    	String formName = HTMLHelper.encode(form.getDisplayName());
    	// showFormOnly comes from showSubTitleOnly for this form's index, so only some forms
    	// repeat the unit alias.
    	if(showFormOnly) {
    		rowHeader.setText(_previewUnitPreText + formName + _previewUnitPostText);
    	}
    	else {
    		rowHeader.setText(_previewUnitPreText + unitName + " " + formName + _previewUnitPostText);
    	}
		setPreviewRowHeaderClassName(rowHeader);
		return rowHeader;  	
    }
    
    /**
     * Appends a class to the existing style rather than replacing it, so styles from the parent
     * factory are kept.
     */
    private void setPreviewRowHeaderClassName(ReportGridCellRowHeader rowHeader){
      	if (isMetricsOnRows()){
      		rowHeader.setStyle(rowHeader.getStyle() + " " + _previewDataCellClassname);
      	} else {
      		rowHeader.setStyle(rowHeader.getStyle() + " " + _previewDataMVCellClassname);
      	}
    }
    
    // preview mv cell
    public ReportGridCellMetricValue newPreviewMetricValue(WebTemplateMetric metric) {
		ReportGridCellMetricValue mv = newMetricValue();
    	// The metric alias is encoded just like the unit names, so every preview cell reads
    	// "<name>".
    	mv.setText(_previewUnitPreText + HTMLHelper.encode(metric.getAlias()) + _previewUnitPostText);
    	mv.setStyle(mv.getStyle() + " " + _previewDataMVCellClassname);
    	return mv;
    }        

    protected boolean showEmptyAxis()
    {
		// Output format 4 suppresses empty-axis placeholders, consistent with the data methods
		// skipping their cells for that format.
		return _bean.getOutputFormat() != 4;
    }
    
    protected boolean showEmptyColAxis()
    {
    	// Shows an empty column axis only when the format allows it and axis 2 has no units; a
    	// template failure returns false.
    	if(!showEmptyAxis()) return false;
    	
		try
		{
	    	WebTemplate template = getTemplate();
	    	WebAxis colAxis = template.getAxis(2);
	       	return (colAxis.size() == 0);
		}
		catch (WebObjectsException e)
		{
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "showEmptyColAxis", e.getLocalizedMessage());
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "showEmptyColAxis", e.getLocalizedMessage());
		}
		
		return false;
    }    
    
    protected boolean showEmptyAxisCssLink()
    {
    	return true;
    }    
    
    /**
	 * Sets the boneProperties part of the json object
	 */
	protected void setBoneProperties(JsonGenerator json)
	{
		// Adds nothing to the parent's bone properties.
		super.setBoneProperties(json);		
	}    
	
}
