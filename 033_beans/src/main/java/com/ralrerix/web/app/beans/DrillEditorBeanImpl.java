/*
 * Renders the drill editor for a report grid in one of two forms chosen by a saved flag. The
 * simple form shows one select and apply button for each grid title that has drill paths. The
 * advanced form shows the drill path sets of one chosen title, plus a second list of the paths in
 * the chosen set. renderEditorContent refreshes feature flags and the keep-parent choice, then
 * dispatches to the simple or advanced renderer; both build option values with getDrillToKey and
 * write hidden inputs that describe the drill event for the posted form. Per-render state (the
 * drill event, the chosen title wt, and the cell and title counters) lives in fields shared by the
 * helper methods, so those helpers only make sense inside a render. The editor mode, the title
 * axis and position, and the retain-threshold setting are saved and restored through doFlatState.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.transforms.ReportTransformHelper;
import com.ralrerix.web.app.transforms.ViewBeanTransformHelper;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.WebDrillMap;
import com.ralrerix.web.objects.WebDrillPath;
import com.ralrerix.web.objects.WebGridTitles;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTable;
import com.ralrerix.web.objects.WebTitle;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds the editor mode and the advanced-editor selection as bean properties. Most other fields
 * hold per-render state that renderEditorContent and its helpers fill in and read.
 */
public class DrillEditorBeanImpl extends AbstractFrameEditorBean implements
                                                                DrillEditorBean

{

	/**
	 * Class name passed to every entering, exiting and logp call in this class.
	 */
	private static final String CLASS_NAME  = "com.ralrerix.web.app.beans.DrillEditorBeanImpl";
	
	/**
	 * Title chosen by showAdvancedDrillEditor. showAdvancedDrillEditorTable and
	 * populateScriptValues read this field instead of taking the title as a parameter, so they
	 * only give sensible output after it has been set.
	 */
	private WebTitle            wt;

	/** 
	 * Counter used to give each drill option select a distinct id.
	 */ 
	private int iTitleCount = 0;
	
    /**
     * Counts cells rendered by the simple editor. It is reset at the start of each simple or
     * advanced render and tested by renderCell to start a new row after every second cell.
     */
    private int iCellCounter = 0;

	/**
	 * Drill event used by the simple drill editor.
	 */
	private WebEvent event = null;

	//Advanced Drill Editor state
	private boolean bShowAdvancedEditor = false;
	/**
	 * Axis whose titles the advanced editor shows: 1 selects row titles, 2 column titles and any
	 * other value page titles, following the branches in showAdvancedDrillEditor. init sets it to
	 * 1.
	 */
	private int ADE_titleAxis;
	/**
	 * Position of the chosen title on that axis, matched against WebTitle.getPosition when the
	 * advanced editor looks for its title.
	 */
	private int ADE_titlePosition;
	/**
	 * Name of the drill path set selected in the advanced editor. An empty string makes
	 * showAdvancedDrillEditorTable select the first listed set.
	 */
	private String selectedDrillDimension = "";
	/**
	 * Retain-threshold setting, resolved through
	 * ReportTransformHelper.determineDrillRetainThreshold each time a drill key is built.
	 */
	private String drillRetainThresholds = "";
	/**
	 * Retain-parent setting. renderEditorContent resolves it through ReportTransformHelper to
	 * decide whether the keep-parent checkbox starts checked.
	 */
	private String drillRetainParent = "";
	/**
	 * When true, no blank first option is added to simple editor selects, and options whose
	 * importance is 1 are written with SELECTED.
	 */
	private boolean preselectDrillOptions = false;
	/**
	 * When true, the advanced editor lists only unique drill paths as well; the simple editor
	 * always does.
	 */
	private boolean showUniqueDrillPaths = true;

	/**
	 * Running total of options that renderCell has added to simple editor selects; renderCell adds
	 * one for each option it writes.
	 */
	private int countOptionsForSimpleDrill = 0;
	
	/**
	 * Image file name. adjustImageSources prefixes it with the image resource folder.
	 */
	private String imgApply = "Apply.gif";
	private String basePath = "";
	
	/**
	 * These four flags are recomputed at the start of every renderEditorContent call from features
	 * and the output format, so their values only hold during and after a render.
	 */
	private boolean isAdvancedDrillAllowed  = false;
	private boolean isDrillOnMetricsAllowed = false;
	private boolean isDrillDownOnly         = false;
	private boolean isDHTML                 = false;
	private boolean keepParent              = false;

	
	/*
	 * Ordinal used in drill keys built in the old drill path format
	 */
	private static final int DEFAULT_ORDINAL = -1;
	
	/* (non-Javadoc)
	 * Default constructor
	 */
	public DrillEditorBeanImpl()
	{
		// Applies the advanced-editor defaults, so a newly built bean points at an axis and
		// position and has retain settings before any state is restored.
		init();
	}

	private void init()
	{
		// Axis 1 with position 1 points the advanced editor at the row title in position 1 by
		// default.
		ADE_titleAxis = 1;
		ADE_titlePosition = 1;
		selectedDrillDimension = "";
		// Default retain values are stored as strings; only ReportTransformHelper interprets them.
		drillRetainThresholds = "2";
		drillRetainParent = "3";
	}

	/**
	 * @return true when DHTML output is being rendered
	 */
	protected boolean getIsDHTML()
	{
		// Set from the output format in renderEditorContent, so it reads false until the first
		// render.
		return isDHTML;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.beans.AbstractFrameEditorBean#getTagsFactory()
	 */
	protected TagsFactory getTagsFactory()
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME,
		        "getTagsFactory");
		// Factory instance used to build every table, row, cell and div tag in this class.
		TagsFactory tfactory = TagsFactory.getInstance();
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME,
		        "getTagsFactory",
		        tfactory);
		return tfactory;
	}

	/*
	 * @return Always TRUE
	 */
	@Override
	public boolean isEnabled()
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME,
				"isEnabled");
		// The editor is enabled without any condition.
		boolean returnVal = true;
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME,
				"isEnabled", String.valueOf(	returnVal));
		return returnVal;
	}

    /* (non-Javadoc)
     * @see com.ralrerix.web.beans.AbstractEditorBeanBase#isGridDataNecessary()
     */
    @Override
    public boolean isGridDataNecessary()
    {
    	if (Log.logger.isLoggable(Level.FINE))	Log.logger.logp(Level.FINE,CLASS_NAME, 
    			"isGridDataNecessary","Property value", Boolean.TRUE);

    	// Returns true because both editors read the report grid's row, column or page titles
    	// while rendering.
    	return true;
    }

    /* (non-Javadoc)
	 * @see com.ralrerix.web.beans.EditorBean#getTitle()
	 */
	@Override
	public String getTitle()
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "getTitle");
		String descriptor;
		// Advanced mode uses descriptor 2013 for the title and simple mode uses descriptor 2014.
		if (getAdvancedDrillEditor())
			descriptor = getDescriptor(2013);
		else
			descriptor = getDescriptor(2014);

		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "getTitle", descriptor);
		return descriptor;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.EditorBean#initEditor(com.ralrerix.web.beans.EditorBean)
	 */
	@Override
	public void initEditor(Editor editor)
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME,
		        "initEditor",
		        editor);
		super.initEditor(editor);
		// Clears the display flags before adding the three flags this editor uses.
		editor.setDisplayFlags(0);
		editor.appendDisplayFlag(8);
		editor.appendDisplayFlag(16);
		editor.appendDisplayFlag(32);
		editor.setButtonsCss("drillEditor-button-contents");
		editor.setContentsCss("body");
		editor.setGlobalContentCss("pane");
		editor.setGlobalCss("mstrPanelPortrait");
		editor.setTitleCss("titlebar");	
        // 'Show filter on selection' checks
        if (getTargetBean().isFeatureAvailable("show-filter-on-selections-checks"))
            editor.setUseDHTMLForEditorClose(false);
        else
            editor.setUseDHTMLForEditorClose(true);
		// No space is added after the editor, and help points at the drill dialog topic of the
		// user help. The close behavior just above depends on a feature of the target bean rather
		// than of this editor.
		editor.setSpaceAfterEditor(false);
		editor.setHelpType("user");
		editor.setHelpTopic("Drill_dialog_box.htm");
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "initEditor");
	}

	/* (non-Javadoc)
	 * Renders either the simple or the advanced drill editor.
	 * @see com.ralrerix.web.app.beans.AbstractFrameEditorBean#renderEditorContent(com.ralrerix.web.beans.MarkupOutput)
	 */
	@Override
	public void renderEditorContent(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME,
		        "renderEditorContent",
		        output);
		// The target is cast to ReportBean, so any other kind of target bean fails here with a
		// ClassCastException.
		ReportBean target = (ReportBean) getTargetBean();
		// Output format 2 is treated as DHTML, which enables the client-side scripts in both
		// editors.
		isDHTML = getOutputFormat() == 2;
		// The incremental-fetch checkbox script is only emitted for DHTML output.
		if (isDHTML)
			HTMLHelper.generateDynamicScript(output,
			                                 getAppContext(),
			                                 "IncrementalFetchCheckBoxes.js",
			                                 "incrementalFetchCheckBoxesScript");
		// Features are read again on every render, so a change takes effect on the next render
		// without resetting the bean.
		isAdvancedDrillAllowed = isFeatureAvailable("grid-drill-advanced");
		isDrillDownOnly = isFeatureAvailable("grid-drill-down-only");
		isDrillOnMetricsAllowed = target.isFeatureAvailable("drill-metrics");
		// keepParent is true only when the resolved retain-parent value equals "1", ignoring case.
		// It sets the initial state of the keep-parent checkbox in both editors.
		keepParent = "1".equalsIgnoreCase(ReportTransformHelper.determineDrillRetainParent(target,
		                                                                                   getDrillRetainParent()));
		// Runs before either renderer, so imgApply already holds the resource folder prefix.
		adjustImageSources();
		// Dispatches on the mode flag. The flags set above must be ready first, because both
		// renderers read them.
		if (getAdvancedDrillEditor())
			showAdvancedDrillEditor(target, output);
		else
			showSimpledDrillEditor(target, output);
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderEditorContent");
	}

	/**
	 * Renders the simple Drill Editor
	 */
	protected void showSimpledDrillEditor(ReportBean target, MarkupOutput output)
	{
		
		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.entering(CLASS_NAME, "showSimpledDrillEditor", new Object[] {target, output});
		
        // Reset so that cell pairing in renderCell starts fresh for this render.
        iCellCounter = 0;
		try
		{			
			/**
			 * For simple drill editor we need to associate the drill event
			 * to the generated submit buttons.
			 */
			event = getWebEvent(23001);
			// Without the drill event there are no argument names for the selects and buttons, so
			// an error message is rendered instead of the table.
			if (event != null)
			{
				showSimpledDrillEditorTable(target, output);
			}
			else
			{
				renderError(output, CLASS_NAME, "showSimpledDrillEditor",
				        null, getDescriptor(750),
				        "The drilling event is not defined"); 
			}
	
		}
		catch (WebObjectsException ex)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "showSimpledDrillEditor", ex.getMessage());
			renderError(output,
			        CLASS_NAME,
			        "showSimpledDrillEditor",
			        ex,
			        getDescriptor(750),
			        ex.getLocalizedMessage());
		}
		catch (WebBeanException ex)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "showSimpledDrillEditor", ex.getMessage());
			renderError(output,
			        CLASS_NAME,
			        "showSimpledDrillEditor",
			        ex,
			        getDescriptor(750),
			        ex.getLocalizedMessage());
		}

		// The hidden event inputs are still written after a caught exception, as long as the event
		// was found, so the form still names the drill event.
		if (event != null)
			showSimpledDrillEditorHiddenInput(output);

		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.exiting(CLASS_NAME, "showSimpledDrillEditor");
	}
	
	protected void showSimpledDrillEditorTable(ReportBean target, MarkupOutput output)
		throws WebBeanException, WebObjectsException
	{
		// Row, column and page titles are rendered in that order, all into a single table.
		WebGridTitles rowTitles =
		    target.getReportData().getWebReportGrid().getRowTitles();
		WebGridTitles colTitles =
		    target.getReportData().getWebReportGrid().getColumnTitles();
		WebGridTitles filterTitles =
		    target.getReportData().getWebReportGrid().getPageTitles();
		    
		// Null values clear border, padding and width, leaving the drillOptions CSS class to style
		// the table.
		TableTag table = getTagsFactory().newTableTag();
		table.setBorder(null);
		table.setCellSpacing("0");
		table.setCellPadding(null);
		table.setWidth(null);
		table.setCssClass("drillOptions");

		RowTag row = table.addRow();
		CellTag cell;

		// The current row is passed through all three calls, so a row started with row titles can
		// be completed by a column or page title. For example, one row title and one column title
		// share the first row.
		row = renderCell(target, rowTitles, table, row);
		row = renderCell(target, colTitles, table, row);
		row = renderCell(target, filterTitles, table, row);
        
		// add parent column checkbox.		
		row = table.addRow();
		cell = row.addCell();
		cell.addChild(HTMLHelper.newInputCheck(event.getArgumentName(23003),
                                               "1",
                                               keepParent, newNamespaceEncoder()));
		Tag tag = cell.addChild("label");
		tag.setAttribute("for", event.getArgumentName(23003));
		tag.addTextChild(getDescriptor(151));
        
		table.render(output);
	}

    protected void showSimpledDrillEditorHiddenInput(MarkupOutput output)
    {
        // Add the hidden value to describe the drill event
        ParameterBuilder builder = newHiddenInputBuilder();
        // Writes hidden inputs that describe the drill event; the values 352 and 1 are passed
        // unchanged to addEventInfo.
        builder.addEventInfo(event,
                	         352,
                		     1);
        output.append (builder.toString());
        
        // Adds a hidden input named with the event's ID and holding the value 1, so the submitted
        // form carries the event ID.
        HTMLHelper.newInputHidden(String.valueOf(event.getID()),
                                  "1",
                                  newNamespaceEncoder()).render(output); 
    }

	/**
	 * Method that verify if a specific Title has some drill path
	 * @param title Title to be verified
	 * @return TRUE an at least one drill path
	 */
	private boolean hasDrillPaths(WebTitle title)
	{
		// A null title, or a title without a drill map, counts as having no drill paths, so
		// renderCell skips it.
		if (title == null)
			return false;
		
		return title.getDrillMap() != null ? title.getDrillMap().hasDrillPaths() : false;
	}

    /**
     * Renders a cell for each title that has drill paths
	 * @param target Target Bean
     * @param titles Grid Titles
     * @param table TableTag
     * @param row RowTag
     * @return RowTag to be used during the next iteration
     */
    private RowTag renderCell(ReportBean target, WebGridTitles titles, TableTag table, RowTag row)
    {   
    	// Works on a local reference so the caller gets back whichever row is current when the
    	// loop ends.
    	RowTag tmpRow = row;
        Enumeration eTitles = titles.elements();
        while (eTitles.hasMoreElements())
        {
            WebTitle title = (WebTitle) eTitles.nextElement();
            // Only titles with drill paths get a cell; other titles are skipped here without
            // entering the inner renderCell.
            if (hasDrillPaths(title))
            {
				// The inner renderCell increments iCellCounter when it renders a cell. When the
				// count is even afterwards, a new row is started: counts 1 and 2 share a row, and
				// count 3 goes into the next one.
				renderCell(target, title, tmpRow.getContent());
				//This portion will create a new row when a specific number of cells are
				//already added in the current row
				if ((iCellCounter % 2) == 0)
					tmpRow = table.addRow();            		
            }
        }
        return (tmpRow);
        
    }
    
    
	protected boolean sortSetNamesAndDrillPaths()
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "sortSetNamesAndDrillPaths");
		boolean sortByNames = false;
	    try
	    {
		    // Sorting is on only when the preference sortSetNamesAndDrillPaths holds exactly "1".
		    sortByNames = "1".equals(getAppContext().getPreferences().getValue("sortSetNamesAndDrillPaths"));
		}
		catch (RuntimeException r) //in case the preference can't be read
		{}
	    if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "sortSetNamesAndDrillPaths", String.valueOf(sortByNames));
		// A RuntimeException while reading the preference leaves sorting off.
		return sortByNames;
	}

	/**
	 * @param target ReportBean
	 * @param title WebTitle to be exported
	 * @param out MarkupOutput to store the information
	 */
	protected void renderCell(ReportBean target, WebTitle title, MarkupOutput out)
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderCell", new Object[] {
		        target,
		        title,
		        out});
		/**
		 * Buffers for the drill options, grouped by drill type.
		 */
		int attachedPathCount = 0;
		// Options are collected into three HTML buffers so the select can list important options
		// first, then less important ones after a separator. templatemetric holds the single
		// option used for a template metric.
		StringBuffer important = new StringBuffer();
		StringBuffer less_important = new StringBuffer();
		StringBuffer templatemetric = new StringBuffer();
		
		try
		{
			// With no drill event there are no argument names, so nothing is rendered for this
			// title.
			if (null != event)
			{
				// Incremented for every title handled while the event exists, so each select and
				// its submit button get a numeric suffix distinct within the editor.
				iTitleCount++;
				boolean isTemplateMetric = (title.getType() == 3);
				// Template metrics (title type 3) are only considered when drilling on metrics is
				// allowed; other titles always pass.
				if ((isDrillOnMetricsAllowed) || (isTemplateMetric == false))
				{
					Enumeration eDrillPaths = getDrillPaths(title, null);
					while (eDrillPaths.hasMoreElements())
					{
						WebDrillPath drillPath = (WebDrillPath) eDrillPaths.nextElement();
						// Only paths with importance 1 or 2 are offered. attachedPathCount counts
						// these even when no option ends up being added for them.
						if (isHighOrMediumImportance(drillPath))
						{
							attachedPathCount++;
							String drillKey = getDrillToKey(target, title, drillPath);
							// A template metric uses the first qualifying path and then stops
							// scanning, so attachedPathCount is 1 whenever it has such a path.
							if (isTemplateMetric == true)
							{
								addDrillOption(templatemetric, drillKey, drillPath, true);
								countOptionsForSimpleDrill += 1;
								break;
							}
							else if (isDrillDownOnly && drillPath.getDrillType() != 2)
								continue;
							// In drill-down-only mode, any type other than 2 was skipped just
							// above. Types 1, 2 and 6 go to the important group, and types 8 and 4
							// go to the less important group. Other types are counted but get no
							// option.
							if ((drillPath.getDrillType() == 1) ||
							        (drillPath.getDrillType() == 2) || (drillPath.getDrillType() == 6))
							{
								addDrillOption(important, drillKey, drillPath, false);
								countOptionsForSimpleDrill += 1;
							}
							if ((drillPath.getDrillType() == 8) ||
								(drillPath.getDrillType() == 4))
							{
								addDrillOption(less_important, drillKey, drillPath, false);
								countOptionsForSimpleDrill += 1;
							}
						}                               
					}
					// A template metric renders a cell only when a path was found, drilling on
					// metrics is allowed and drill-down-only mode is off. Otherwise no cell is
					// written and iCellCounter does not change.
					if (isTemplateMetric == true)
					{
						if ((attachedPathCount == 1) && isDrillOnMetricsAllowed && (isDrillDownOnly == false))
						{
							iCellCounter++;
							CellTag cell = getTagsFactory().newCellTag();
							Tag selector;
							// Old-format drill paths post under argument 23001 and newer ones
							// under 23009, so the select id follows the same format test as
							// getDrillToKey.
							String selectID = ViewBeanTransformHelper.isDrillPathsInOldFormat(target.getViewBean()) ?
																		event.getArgumentName(23001) :
																		event.getArgumentName(23009);
							// For example, the third title handled gives an id ending in _3;
							// addInputButton puts the same suffix on the button name.
							selectID += "_" + String.valueOf(iTitleCount);
							// Builds the from and to labels and returns the to section, where the
							// select and the button are placed.
							Tag content = setupFromAndToSection(cell, title, selectID);
							
							selector = setupSelectSection(content, selectID);
							selector.addTextChild(templatemetric.toString());
							addInputButton(content); 
							cell.render(out);
						}
					}
					else 
					{
						iCellCounter++;
						CellTag cell = getTagsFactory().newCellTag();
						Tag selector;
						
						String selectID = ViewBeanTransformHelper.isDrillPathsInOldFormat(target.getViewBean()) ?
																	event.getArgumentName(23001) :
																	event.getArgumentName(23009);
						selectID += "_" + String.valueOf(iTitleCount);
						Tag content = setupFromAndToSection(cell, title, selectID);
						
						selector = setupSelectSection(content, selectID);
						// A select with no options is hidden rather than left out, so the cell is
						// still rendered.
						if ((less_important.length() == 0) && (important.length() == 0))
							selector.setStyle("display:none");
						if (important.length() > 0)
							selector.addTextChild(important.toString());
						if (less_important.length() > 0)
						{
							//Use separator only when important options are present
							if (important.length() > 0)
							{
								// The separator is a blank-valued option, so choosing it submits
								// an empty value. It is only added when both groups have options.
								Tag emptyOption = selector.addChild("option");
								emptyOption.setAttribute("value", "");
								emptyOption.addTextChild("_____________________");
							}
							// Descriptor 644 is added as a blank-valued label option ahead of the
							// less important group.
							addSelectLabel(selector, 644);
							selector.addTextChild(less_important.toString());
						}
						// The apply button is added only when at least one drill option was
						// written.
						if (important.length() > 0 || less_important.length() > 0)                     
						{
							addInputButton(content);
						}
						// When advanced drilling is allowed, a link switches to the advanced
						// editor, already set to this title.
						if (isAdvancedDrillAllowed)
						{
							Tag content_advance = null;
							WebEvent switchEditor = getWebEvent(6006);
							if (switchEditor != null)
							{                 	
								content_advance = content.addChild("span");
								switchEditor.setArgumentValue(6010, "1"); //advanced editor
								// The title's axis type and position become the advanced editor's
								// axis and position, and argument 6031 carries this bean's name.
								switchEditor.setArgumentValue(6011,
																String.valueOf(title.getAxisType()));
								switchEditor.setArgumentValue(6012,
																String.valueOf(title.getPosition()));
			
								switchEditor.setArgumentValue(6031, getName());
								Tag anchor = getEventManager().generateAnchor(switchEditor, true);
								content_advance.addChild(anchor);
								anchor.addTextChild( getDescriptor(667));
							}
						}
						cell.render(out);
					}
				}                           
			}
		}
		catch (MSTRCheckedException ex)
		{
			// The error is logged and rendered in place of the cell; the caller's loop then
			// continues with the next title.
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderCell", ex.getMessage());
			renderError(out,
			        CLASS_NAME,
			        "renderCell",
			        ex,
			        getDescriptor(750),
			        ex.getLocalizedMessage());
		}
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderCell");
	}

	private void addSelectLabel(Tag select, int descriptor)
	{
		// A blank value means the label option submits nothing if chosen.
		Tag tag = select.addChild("option");
		tag.setAttribute("value", "");
		tag.addTextChild(getDescriptor(descriptor));        
	}

	/**
	 * @param off Tag that receives the submit button     
	 */
	private void addInputButton(Tag off)
	{
		// The button name is the event's 23004 argument plus the same title suffix used for the
		// select id, for example _2 for the second title.
		Tag drill_submit =
			HTMLHelper.newInputSubmit(event.getArgumentName(23004) +
										"_" + String.valueOf(iTitleCount),
										getDescriptor(134),
										newNamespaceEncoder());
		// The MDX warning, when it applies, is appended after the new-window script, so both run
		// on click.
		setMDXWarning(drill_submit, getOnClickJS());
		off.addChild(drill_submit);

		drill_submit.setCssClass("mstrButton");
	}

	/**
	 * Returns an onclick fragment that opens the form in a new window, or an empty string when the
	 * drill-open-in-same-window feature is available.
	 */
	protected String getOnClickJS() {
		String onClickJS = "";
		if( !isFeatureAvailable("drill-open-in-same-window") ) {
			onClickJS = onClickJS + " openFormInNewWindow(this); ";
		}
		return onClickJS;
	}
	
	/**
	 * @param drill_submit Submit button tag
	 */
	private void setMDXWarning(Tag drill_submit, String onClickJS) {
		String onClick = onClickJS;
		WebTable wTable = null;
		try {
			// Reads the source table of the report instance; a failure is logged and the warning
			// is left out.
			wTable = ((ReportBean) getTargetBean()).getReportInstance().getSourceTable();
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "setMDXWarning", e.getLocalizedMessage());
		} catch (WebBeanException e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "setMDXWarning", e.getLocalizedMessage());
		}
		// For XDA type 2, the onclick script shows a warning box when the mdxOneSelection command
		// is not enabled, and returns false to cancel the click. On OK it adds a hidden input that
		// copies the button's name and value before submitting, because a form submitted from
		// script does not send the clicked button's own name and value.
		if (wTable != null && wTable.getXDAType() == 2) {
			onClick += " if(ralrerix && ralrerix.bones && ralrerix.bones.UniqueReportID " + 
					   "&& ralrerix.bones.UniqueReportID.commands " + 
					   "&& !ralrerix.bones.UniqueReportID.commands.queryEnabled('mdxOneSelection'))" 
						+ "{" + "var thisId = this.id; "
						+ "showMessage({contents:'" + getDescriptor(6142) + "', "
						+ "elements:ralrerix.OK_BUTTON + ralrerix.CANCEL_BUTTON, "
						+ "okEval:'var that = document.getElementById(\\'' + thisId + '\\'); "
						+ "var _f = that.form; var ie = document.createElement(\\'input\\'); ie.type = \\'hidden\\'; "
						+ "ie.name = that.name; ie.value = that.value; _f.appendChild(ie); _f.onsubmit(); _f.submit();', " 
						+ "type:mstrMsgBoxImpl.MSG_WARNING}); return false; }" + " else { return true;}; ";
		}
		// The attribute is only set when some script was collected, so a button with neither part
		// gets no onClick.
		if (StringUtils.isNotEmpty(onClick))
			drill_submit.setAttribute("onClick", onClick);
	} 

	/**
	 * Through this select the user picks the drill option
	 * associated with the current template unit
	 * @param off Parent tag
	 * @param index String to distinguish each select (necessary in order to
	 * assign different ids)
	 * @return HTML Tag
	 */
	private Tag setupSelectSection(Tag off, String index)
	{
		Tag select = off.addChild("select");
		select.setId(index);
		// Without preselection, a blank first option is added so no drill path is selected until
		// the user picks one.
		if (!preselectDrillOptions)
		{
			Tag option = select.addChild("option");
			option.setAttribute("value", "");
		}
		return select;
	}

	/**
	 * @param off Cell tag
	 * @param title Selected Title
	 * @param index String to distinguish each select (necessary in order to
	 * assign different ids)
	 * @return the "to" section Tag
	 * @throws WebObjectsException
	 */
	private Tag setupFromAndToSection(CellTag off, WebTitle title, String index)
		throws WebObjectsException
	{
		// Each cell takes half the table width, which matches the two cells per row built by the
		// caller.
		off.setAttribute("width", "50%");
		off.setAttribute("nowrap", "1");
		Tag floating = off.addChild("div");
		floating.setCssClass("drillOption");
		Tag subFloating = floating.addChild("div");
		subFloating.setCssClass("from");
		Tag labelTag = subFloating.addChild("label");
		labelTag.addTextChild(getDescriptor(146));
		Tag formLabel = subFloating.addChild("span");
		// Template units of type 3 show descriptor 1158; all other units show their alias.
		switch (title.getWebTemplateUnit().getUnitType())
		{
			case 3 :
				formLabel.addTextChild(getDescriptor(1158));
				break;
			default :
				formLabel.addTextChild(title.getWebTemplateUnit().getAlias(), true);
		}

		subFloating = floating.addChild("div");
		subFloating.setCssClass("to");
		labelTag = subFloating.addChild("label");
		labelTag.addTextChild(getDescriptor(147));
		// The to label is tied to the select through its id, which is why the caller passes the
		// select id here.
		labelTag.setAttribute("for", index);
		// Returns the to div so the caller can add the select and the apply button inside it.
		return subFloating;
	}

	/**
	 * @param drillPath WebDrillPath to be verified
	 * @return TRUE if this drill path has high/medium importance
	 */
	private static boolean isHighOrMediumImportance(WebDrillPath drillPath)
	{
		// Importance values 1 and 2 pass; paths with any other importance are left out of the
		// simple editor.
		return drillPath.getImportance() == 1 ||
									drillPath.getImportance() == 2;
	}

	/**
	 * Creates the drillkey  
	 * @param target Target Bean
	 * @param title WebTitle to be verified
	 * @param drillPath WebDrillPath to be verified
	 * @return String with the drill key
	 * @throws WebObjectsException
	 */
	private String getDrillToKey(ReportBean target, WebTitle title, WebDrillPath drillPath) throws WebObjectsException
	{
		boolean isDrillPathsInOldFormat = false;
		try
		{
			// A WebBeanException while reading the view bean falls back to the newer key format.
			isDrillPathsInOldFormat =
				ViewBeanTransformHelper.isDrillPathsInOldFormat(((ReportBean) getTargetBean()).getViewBean());
		}
		catch (WebBeanException e)
		{
			isDrillPathsInOldFormat = false;
		}
		String retval;
		if (isDrillPathsInOldFormat)
		{
			// The old format joins axis index, position, DEFAULT_ORDINAL and path ID. For example,
			// axis 1, position 2 and ID P give 1,2,-1,P.
			retval = title.getWebTemplateUnit().getAxisIndex() + ","
			+ title.getWebTemplateUnit().getPosition() 
			+ "," + DEFAULT_ORDINAL + ","
			+ drillPath.getID();
		} else
		{
			// The newer format uses the drill path's own key as the start of the value.
			retval = drillPath.getKey();			
		}
		// Both formats then append the retain threshold and the display mode. For example,
		// 1,2,-1,P,0,3 results when the threshold resolves to 0 and the display mode is 3.
		retval += "," + getRetainThreshold(target) 
					  + "," + drillPath.getDisplayMode();

		return retval;
	}

	/**
	 * @param sb StringBuffer
	 * @param drillKey Drill key
	 * @param drillPath WebDrillPath to be exported
	 * @param importanceTrue TRUE if this drill path is important
	 */
	private void addDrillOption(StringBuffer sb, String drillKey, WebDrillPath drillPath, boolean importanceTrue)
	{
		// Without preselection the flag stays empty; with it, importance 1 adds SELECTED and every
		// other path adds a single space.
		String seletedFlag = "";
		if (preselectDrillOptions)
		{
			if (drillPath.getImportance() == 1) // Mark important drill paths as "selected"
				seletedFlag = " SELECTED=\"1\" ";
			else
				seletedFlag = " ";
		}
		// The option HTML is built as plain text, and only the path name goes through
		// HTMLHelper.encode.
		sb.append("<option value=\"");
		sb.append(drillKey);
		sb.append("\"" + seletedFlag + ">");
		// For a template metric, a type 6 path shows descriptor 1113 instead of its name.
		sb.append(importanceTrue && (drillPath.getDrillType() == 6) ? 
							getDescriptor(1113) : HTMLHelper.encode(drillPath.getName()));
		sb.append("</option>");
	}

	/**
	 * Returns an enumeration of possible drill path objects to be displayed
	 * based on the selected set of drill paths
	 * 
	 * @param title A WebTitle
	 * @param setName filter to apply. This can be null
	 * @return An enumeration of WebDrillPath objects
	 */
	private Enumeration getDrillPaths(WebTitle title, String setName)
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME,
		        "getDrillPaths",
		        new Object[] {title, setName});
		Enumeration drillPaths = null;
		WebDrillMap drillMap = null;
		// A set name limits the map to that set; null, as the simple editor passes, keeps every
		// path of the title.
		if (setName != null)
			drillMap = title.getDrillMap().filterBySetName(setName);
		else
			drillMap = title.getDrillMap();
		//removes duplicated drill paths
		if (getAdvancedDrillEditor() == false || getShowUniqueDrillPaths() == true)
			drillMap = drillMap.getUniqueDrillPaths();
		// Duplicates were removed above: always in simple mode, and in advanced mode only when
		// showUniqueDrillPaths is set. The paths are then sorted by name only when the user
		// preference asks for it.
		if(sortSetNamesAndDrillPaths())
		{
			drillMap.sort(new DrillPathsComparatorByName());
		}
		drillPaths = drillMap.elements();
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME,
		        "getDrillPaths",
		        drillPaths);
		return drillPaths;
	}

	private static boolean checkDisplayAtEnd(WebDrillPath path)
	{
		 // A path with a null or blank set name belongs to the unnamed set, which
		 // getDrillDimensions lists last.
		 return isEmptyString(path.getSetName());
	}
	
	private static boolean isEmptyString(String str)
	{
		return ((str == null) || (str.trim().length() == 0));
	}
	
	private static boolean isDimensionDisplayable(WebDrillPath path)
	{
		// Types 3, 2, 1 and 4 are the same set that showDrillPath accepts, so the set list and the
		// path lists count the same kinds of paths.
		return getDrillType(path) == 3 ||
				getDrillType(path) == 2 ||
				getDrillType(path) == 1 ||
				getDrillType(path) == 4;
	}

	private static int getDrillType(WebDrillPath path)
	{
		return path.getDrillType();
	}

	/**
	 * @param title : WebTitle associated to the request
	 * @return List of DisplayableDrillPathSet, describing the sets of drill paths
	 * 	associated with that input title; the set without name comes last
	 */
	private List getDrillDimensions(WebTitle title)
	{
		// Builds one entry per distinct set name among displayable paths, in the order the names
		// are first met. The HashMap only tracks names already seen and accepts null as a key.
		List retVal = new ArrayList();
		Map map = new HashMap();
		DisplayableDrillPathSet lastSet = null;
		if (title != null)
		{
			//get set names from drill paths:
			Enumeration paths = title.getDrillMap().elements();            
			while (paths.hasMoreElements())
			{
				WebDrillPath path = (WebDrillPath) paths.nextElement();
				if (!(map.containsKey(path.getSetName())) && isDimensionDisplayable(path))
				{
					map.put(path.getSetName(), null);
					// Null or blank names are held in lastSet. For each set, the drill type of the
					// first path met decides its display name.
					if (checkDisplayAtEnd(path))
					{
						lastSet = new DisplayableDrillPathSet(path.getSetName(), getDrillType(path));
					}
					else
					{
						retVal.add(new DisplayableDrillPathSet(path.getSetName(), getDrillType(path)));
					}
				}
			}
		}
		
		// Only named sets are sorted, since the unnamed set is appended afterwards. Every name in
		// retVal is non-null here, because null names go to lastSet.
		if (sortSetNamesAndDrillPaths())
		{
			Collections.sort(retVal, new Comparator()
			{
				@Override
				public int compare(Object o1, Object o2) throws ClassCastException
				{
					if (o1 == o2)
						return 0;

					DisplayableDrillPathSet dpset1 = (DisplayableDrillPathSet) o1;
					DisplayableDrillPathSet dpset2 = (DisplayableDrillPathSet) o2;
					if (dpset1 == null)
						return -1;
					if (dpset2 == null)
						return 1;
					return dpset1.getName().compareTo(dpset2.getName());
				}
				
			});
		}
		// Appending after the sort keeps the unnamed set last: named sets B and A plus a blank set
		// come out as A, B, blank.
		if (lastSet != null)
		{
			retVal.add(lastSet);
		}
		return retVal;
	}

	/**
	 * Renders the advanced drill editor
	 * @param target ReportBean
	 * @param output MarkupOutput to use
	 */
	protected void showAdvancedDrillEditor(ReportBean target, MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME,
		        "showAdvancedDrillEditor",
		        new Object[] {target, output});
		// The alias stays empty if no title matches the chosen position.
		String sTitleAlias = "";
        iCellCounter = 0;
		WebGridTitles titles = null;
		// The advanced editor uses its own local event 23002; the event field keeps whatever the
		// simple editor last stored in it.
		WebEvent event = getWebEvent(23002, true);

		
		if (event != null)
		{
			try
			{
				// An empty axis falls back to another one (rows to columns, columns to page
				// titles, page titles to rows), and the position is reset to 1.
				if (getAdvancedDrillTitleAxis() == 1)
				{
					titles = target.getReportData().getWebReportGrid().getRowTitles();

					// Check if Rows empty:
					if ((titles != null) && (titles.size() == 0))
					{
						// Row titles is 0 : show Columns titles:
						titles = target.getReportData().getWebReportGrid().getColumnTitles();
						setAdvancedDrillTitleAxis(2);
						setAdvancedDrillTitlePosition(1);
					}
				}
				else if (getAdvancedDrillTitleAxis() == 2)
				{
					titles = target.getReportData().getWebReportGrid().getColumnTitles();

					// Check if Columns empty:
					if ((titles != null) && (titles.size() == 0))
					{
						// COLUMN titles is 0 : show Page titles:
						titles = target.getReportData().getWebReportGrid().getPageTitles();
						setAdvancedDrillTitleAxis(1);
						setAdvancedDrillTitlePosition(1);
					}
				}
				else
				{
					titles = target.getReportData().getWebReportGrid().getPageTitles();

					// Check if Page empty:
					if ((titles != null) && (titles.size() == 0))
					{
						// PAGE titles is 0 : show Row titles:
						titles = target.getReportData().getWebReportGrid().getRowTitles();
						setAdvancedDrillTitleAxis(1);
						setAdvancedDrillTitlePosition(1);
					}
				}

				if (titles != null)
				{
					Enumeration enumRC = titles.elements();

					while (enumRC.hasMoreElements())
					{
						// Each enumerated title is stored in wt. The loop stops at the title whose
						// position matches; otherwise wt ends on the last title and the alias
						// stays empty.
						wt = (WebTitle) enumRC.nextElement();
						if (wt.getPosition() == getAdvancedDrillTitlePosition())
						{
							sTitleAlias = wt.getWebTemplateUnit().getAlias();
							break;
						}
					}
				}
				// Everything below needs a title in wt.
				if (wt != null)
				{
			        // These buffers become two nested JavaScript array literals: the path names of
			        // each set, and the matching drill keys, with one inner Array per set.
			        StringBuffer hierarchyString = new StringBuffer ("new Array(");
			        StringBuffer imgString = new StringBuffer ("new Array(");
					// Used here only to check whether any set exists; showAdvancedDrillEditorTable
					// builds the list again.
					List availableHierarchies = getDrillDimensions(wt);
					HTMLHelper.generateDynamicScript(output,
												getAppContext(),
												"AdvancedDrill.js",
												"advancedDrillScript");					
					if (availableHierarchies.size() > 0)
					{ 
						showAdvancedDrillEditorTable(target, sTitleAlias, event, hierarchyString, imgString, output);						
					}
					else
					{
				        // With no sets, both literals are closed as empty arrays, new Array(), and
				        // descriptor 173 is shown instead of the table.
				        hierarchyString.append(")");
				        imgString.append(")");
						Tag warning = getTagsFactory().newDivTag();
						warning.addTextChild(getDescriptor(173));
						warning.render(output);
					}
					
					// Hidden inputs describing the event are written whether or not any set was
					// found.
					ParameterBuilder builder = newHiddenInputBuilder();

					// Add the hidden value to describe the drill event
					builder.addEventInfo(event,
					                     352,
					                     1);

					output.append(builder.toString());

					HTMLHelper.newInputHidden(String.valueOf(event.getID()),
												"1",
												newNamespaceEncoder()).render(output);
					// In DHTML output, both arrays are passed to advancedDrillScript through
					// loadInit, for example aDrillAttributes = new Array(Array("A","B"));
					// addDrillPathToScript takes care of the quote escaping inside.
					if (isDHTML)
					{
						StringBuilder script = new StringBuilder();
						script.append("loadInit('advancedDrillScript', "
										+ "'aDrillAttributes = ");
						script.append(hierarchyString.toString());
						script.append(";');\n");
						script.append("loadInit('advancedDrillScript', "
										+ "'aDrillValues = ");
						script.append(imgString.toString());
						script.append(";');");
						ClientSideHelper.addInlineScript(output, getAppContext(), script);
					}
				}
			}
			catch (WebObjectsException ex)
			{
				Log.logger.logp(Level.WARNING, CLASS_NAME, "showAdvancedDrillEditor", ex.getMessage());
				renderError(output,
				        CLASS_NAME,
				        "showAdvancedDrillEditor",
				        ex,
				        getDescriptor(750),
				        ex.getLocalizedMessage());
			}
			catch (WebBeanException ex)
			{
				Log.logger.logp(Level.WARNING, CLASS_NAME, "showAdvancedDrillEditor", ex.getMessage());
				renderError(output,
				        CLASS_NAME,
				        "showAdvancedDrillEditor",
				        ex,
				        getDescriptor(750),
				        ex.getLocalizedMessage());
			}
		}   
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "showAdvancedDrillEditor");
	}

	protected void showAdvancedDrillEditorTable(ReportBean target, String sTitleAlias, WebEvent event, StringBuffer hierarchyList, StringBuffer imgList, MarkupOutput output)
		throws WebBeanException
	{

		/* Lists all the possible sets of drill paths */
		Tag select_hierarchy = null;
		/* Lists the drill paths of the selected set */
		Tag list_attributes = null;
		// The table has four columns: the from alias, the to label, the set and path selects, and
		// the apply button.
		List availableHierarchies = getDrillDimensions(wt);
		int count = 0;
		WebEvent aboutDrillEvent = getWebEvent(6006);
		Tag submit;
		TableTag table = getTagsFactory().newTableTag();
		table.setBorder(null);
		table.setCellSpacing("0");
		table.setCellPadding(null);
		table.setWidth(null);
		table.setCssClass("drillAdvanced");
		
		Tag colgroup = getTagsFactory().newTag("colgroup");
		table.addChild(colgroup);
		
		Tag col1 = colgroup.addChild("col");
		col1.setCssClass("from");

		Tag col2 = colgroup.addChild("col");
		col2.setCssClass("to");

		Tag col3 = colgroup.addChild("col");
		col3.setCssClass("drillpath");

		colgroup.addChild("col");	//apply button

		RowTag row = table.addRow();

		CellTag cell = row.addCell();
		cell.setCssClass("from");
		Tag label = cell.addChild("label");
		label.addTextChild(getDescriptor(146));
		cell.addTextChild(sTitleAlias, true);

		cell = row.addCell();
		cell.setCssClass("to");
		cell.addTextChild(getDescriptor(147));

		CellTag hierText = row.addCell();
		hierText.setCssClass("drillpath");
		
		Tag div = hierText.addChild("div");
		div.setCssClass("hierarchies");

		// The set select posts under argument 23005. In DHTML output its onchange calls addToList.
		String selectHierarchyID = event.getArgumentName(23005);
		select_hierarchy = div.addChild("select");
		select_hierarchy.setId(selectHierarchyID);
		select_hierarchy.setAttribute("size", "1");
		if (isDHTML)
			select_hierarchy.setAttribute("onchange","addToList(this);");
		Iterator iterator = availableHierarchies.iterator();

		while (iterator.hasNext())
		{
			DisplayableDrillPathSet drillPathSet = (DisplayableDrillPathSet) iterator.next();
			count++;
			Tag option = select_hierarchy.addChild("option");
			option.setAttribute("value", drillPathSet.getName());
			// When no set has been chosen yet, the first listed set becomes the selected one, so
			// the path list below shows that set's paths.
			if ((count == 1) && getSelectedDrillDimension() != null && getSelectedDrillDimension().length() == 0)
			{
				setSelectedDrillDimension(drillPathSet.getName());
			}
			// Set names are compared ignoring case when marking the selected option.
			if ((getSelectedDrillDimension() != null)
				&& (getSelectedDrillDimension().equalsIgnoreCase(drillPathSet.getName())))
			{
				option.setAttribute("selected", "1");
			}               

			option.addTextChild(drillPathSet.getDisplayName());

			// In DHTML output each set opens an inner Array in both buffers; the set's last path
			// closes it with "),".
			if (((ReportBean) getTargetBean()).getOutputFormat() == 2)
			{
		        hierarchyList.append ("Array(");
		        imgList.append("Array(");
				populateScriptValues(target, hierarchyList, imgList, drillPathSet.getName());
			}
			
		}
		// Drops the trailing comma after the last inner array and closes the outer array, so new
		// Array(Array("a"),Array("b"), becomes new Array(Array("a"),Array("b")).
		if (((ReportBean) getTargetBean()).getOutputFormat() == 2)
		{
	        hierarchyList.delete(hierarchyList.length()-1,hierarchyList.length());
	        hierarchyList.append(")");
	        imgList.delete(imgList.length()-1,imgList.length());
	        imgList.append(")");
		}
		// Without DHTML there is no onchange script on the set select, so a submit button under
		// argument 23006 posts the set choice instead.
		if (((ReportBean) getTargetBean()).getOutputFormat() != 2)
		{
        submit = HTMLHelper.newInputSubmit(event.getArgumentName(23006),
                                           getDescriptor(505), newNamespaceEncoder());
        div.addChild(submit);
        submit.setCssClass("mstrButton");
		}

		div = hierText.addChild("div");
		div.setCssClass("attributes");
		// Follows the same format rule as the simple editor: old-format paths post under 23008 and
		// newer ones under 23009.
		String selectValueID = ViewBeanTransformHelper.isDrillPathsInOldFormat(((ReportBean) getTargetBean()).getViewBean()) ?
																	event.getArgumentName(23008) :
																	event.getArgumentName(23009);
		list_attributes = div.addChild("select");
		list_attributes.setId(selectValueID);
		list_attributes.setAttribute("size", "5");
		// Lists the paths of the selected set as options, with the first path listed marked
		// SELECTED.
		populateAttributeList(target, list_attributes.getContent(), wt,getSelectedDrillDimension());
		
		cell = row.addCell();

		// The apply button posts under argument 23007 and gets the same new-window and MDX warning
		// script as in the simple editor.
		submit = HTMLHelper.newInputSubmit(event.getArgumentName(23007),
											getDescriptor(134), newNamespaceEncoder());
		setMDXWarning(submit, getOnClickJS());
		cell.addChild(submit);
		submit.setCssClass("mstrButton");

		if (aboutDrillEvent != null)
		{
			// Sets argument 6010 to 0 on the switch event; the simple editor's link to this form
			// sets the same argument to 1.
			aboutDrillEvent.setArgumentValue(6010, "0");
			Tag anchor = getEventManager().generateAnchor(aboutDrillEvent, true);
			cell.addChild(anchor);
			anchor.addTextChild(getDescriptor(176));
		}

		table.render(output);
		// The keep-parent checkbox is written after the table, under argument 23003 as in the
		// simple editor.
		String ncID = event.getArgumentName(23003);
		Tag div2 = getTagsFactory().newDivTag();
		div2.addChild(HTMLHelper.newInputCheck(ncID,
				"1",
				keepParent, newNamespaceEncoder()));
		Tag label2 = div2.addChild("label");
		label2.setAttribute("for", ncID);
		label2.addTextChild(getDescriptor(151));
		div2.render(output);
	}

	/**
	 * Switches the drill editor form (simple or advanced)
	 * @param showAdvancedEditor TRUE if Advanced Drill Editor should be used (otherwise, use the simple drill editor)
	 */
	@Override
	public void setAdvancedDrillEditor(boolean showAdvancedEditor)
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME,
		        "setAdvancedDrillEditor",
		        String.valueOf(showAdvancedEditor));
		bShowAdvancedEditor = showAdvancedEditor;

		// This setter and the axis, position and retain-threshold setters call
		// invalidateChildrenState after storing their value; the other setters in this class do
		// not.
		invalidateChildrenState();
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "setAdvancedDrillEditor");
	}

	@Override
	public boolean getAdvancedDrillEditor()
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE,CLASS_NAME, 
		        "getAdvancedDrillEditor","Property value", String.valueOf(bShowAdvancedEditor));

		return bShowAdvancedEditor;
	}

	/**
	 * @param titleAxis Axis of the title used by the advanced drill editor
	 */
	@Override
	public void setAdvancedDrillTitleAxis(int titleAxis)
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME,
		        "setAdvancedDrillTitleAxis",
		        String.valueOf(titleAxis));
		ADE_titleAxis = titleAxis;
		invalidateChildrenState();
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "setAdvancedDrillTitleAxis");
	}

	@Override
	public int getAdvancedDrillTitleAxis()
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE,CLASS_NAME, 
		        "getAdvancedDrillTitleAxis","Property value", String.valueOf(ADE_titleAxis));

		return ADE_titleAxis;
	}

	/**
	 * @param titlePosition A number to describe the title selected
	 */
	@Override
	public void setAdvancedDrillTitlePosition(int titlePosition)
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME,
		        "setAdvancedDrillTitlePosition",
		        String.valueOf(titlePosition));
		ADE_titlePosition = titlePosition;

		invalidateChildrenState();
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "setAdvancedDrillTitlePosition");
	}

	@Override
	public String getSelectedDrillDimension()
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE,CLASS_NAME, 
		        "getSelectedDrillDimension","Property value", selectedDrillDimension);
		return selectedDrillDimension;
	}

	/**
	 * @param dimension name of the selected set of drill paths
	 */
	@Override
	public void setSelectedDrillDimension(String dimension)
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE,CLASS_NAME, 
			        "setSelectedDrillDimension","Property value", dimension);

		// Compared ignoring case against set names during rendering; an empty value selects the
		// first set.
		selectedDrillDimension = dimension;
	}

	@Override
	public int getAdvancedDrillTitlePosition()
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE,CLASS_NAME, 
		        "getAdvancedDrillTitlePosition","Property value", String.valueOf(ADE_titlePosition));
		return ADE_titlePosition;
	}

	@Override
	public void setDrillRetainThresholds(String drillRetainThresholds)
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME,
		        "setDrillRetainThresholds",
		        drillRetainThresholds);
		this.drillRetainThresholds = drillRetainThresholds;

		invalidateChildrenState();
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "setDrillRetainThresholds");
	}

	@Override
	public String getDrillRetainThresholds()
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE,CLASS_NAME, 
		        "getDrillRetainThresholds","Property value", drillRetainThresholds);
		return drillRetainThresholds;
	}

	@Override
	public void setDrillRetainParent(String drillRetainParent)
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE,CLASS_NAME, 
		        "setDrillRetainParent","Property value", drillRetainParent);
		this.drillRetainParent = drillRetainParent;
	}

	@Override
	public String getDrillRetainParent()
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE,CLASS_NAME, 
		        "getDrillRetainParent","Property value", drillRetainParent);
		return drillRetainParent;
	}

	/**
	 * @param preselect if true, high importance drill options are preselected in the simple drill editor
	 */
	@Override
	public void setPreselectDrillOptions(boolean preselect)
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE,CLASS_NAME, 
		        "setPreselectDrillOptions","Property value", String.valueOf(preselect));

		preselectDrillOptions = preselect;
	} 

	@Override
	public boolean getPreselectDrillOptions()
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE,CLASS_NAME, 
		        "getPreselectDrillOptions","Property value", String.valueOf(preselectDrillOptions));
		return preselectDrillOptions;
	}
	/**
	 * getDrillPaths only reads this flag in advanced mode.
	 */
	public boolean getShowUniqueDrillPaths()
	{
		return showUniqueDrillPaths;
	}
	
	/**
	 * @param showUnique if true, duplicated drill paths are filtered in the advanced drill editor
	 */
	@Override
	public void setShowUniqueDrillPaths(boolean showUnique)
	{
		showUniqueDrillPaths = showUnique;
	} 
	
	private void adjustImageSources()
	{
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "adjustImageSources");
		if (getAppContext() != null)
		{
			// Prefixes the image folder to the current imgApply value.
			basePath = getAppContext().getResourcesFolder("Image");
			imgApply = basePath + imgApply;
		}
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "adjustImageSources");
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.BeanBase#doFlatState(com.ralrerix.utils.serialization.FlatStateSerializer, int, com.ralrerix.utils.serialization.FlatStateTokenizer)
	 */ 
	@Override
	protected void doFlatState(FlatStateSerializer flat,
	                           int version,
	                           FlatStateTokenizer state)
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME,
		        "doFlatState",
		        new Object[] {flat, String.valueOf(version), state});
		super.doFlatState(flat, version, state);
		// A non-null serializer means the state is being saved; otherwise values are read back
		// from the tokenizer.
		boolean saving = flat != null;
		if (saving)
		{
			// Write and read order must match: mode, axis, position, then retain thresholds, after
			// the superclass's own state. The selected set, retain parent and the two option flags
			// are not saved here.
			flat.addBoolean(getAdvancedDrillEditor());
			flat.addInt(getAdvancedDrillTitleAxis());
			flat.addInt(getAdvancedDrillTitlePosition());
			flat.addStr(getDrillRetainThresholds());
		}
		else
		{
			// Restoring goes through the setters, so invalidateChildrenState runs just as it does
			// for a change made by the user.
			setAdvancedDrillEditor(state.nextBoolean());
			setAdvancedDrillTitleAxis(state.nextInt());
			setAdvancedDrillTitlePosition(state.nextInt());
			setDrillRetainThresholds(state.nextStr());
		}
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "doFlatState");
	}

	/**
	 * @param target ReportBean
	 * @param hierarchyString StringBuffer
	 * @param imgString StringBuffer
	 * @param hierarchy String
	 */
	private void populateScriptValues(ReportBean target, StringBuffer hierarchyString, StringBuffer imgString, String hierarchy)
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME,
		        "populateScriptValues",
		        new Object[] {target, hierarchyString, imgString, hierarchy});
		try
		{
			// Passes null for the select output, so only the script buffers are filled, for the
			// title in wt and the given set.
			populateList(target, null, hierarchyString, imgString, wt, hierarchy);
		}
		catch (Exception e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "populateScriptValues", "error description");
		}
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "populateScriptValues");
	}

	protected void populateAttributeList(ReportBean target, MarkupOutput selectOptions,
	                                     WebTitle title, String hierarchy)
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME,
		        "populateAttributeList",
		        new Object[] {target, selectOptions, title, hierarchy});
		try
		{
			// Passes null buffers, so only select options are written.
			populateList(target, selectOptions, null, null, title, hierarchy);
		}
		catch (Exception e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "populateAttributeList", "error description");
		}
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "populateAttributeList");
	}

	private void populateList(ReportBean target, MarkupOutput attrSelectOptions,
	                          StringBuffer hierarchyString, StringBuffer imgString, WebTitle title,
	                          String hierarchy)
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME,
		        "populateList",
		        new Object[] {target, attrSelectOptions, hierarchyString,
		        				imgString, title, hierarchy});
		Enumeration drillElements;
		// Called outside the try block, so an exception here reaches the caller, where
		// populateScriptValues and populateAttributeList catch it.
		drillElements = getDrillPaths(title, hierarchy);
		try
		{
			boolean first = true;
			boolean last = false;
			StringBuffer sb = new StringBuffer();
			while (drillElements.hasMoreElements())
			{
				WebDrillPath drillPath;
				drillPath = (WebDrillPath) drillElements.nextElement();
				// Only paths of types 3, 2, 1 and 4 are listed.
				if (showDrillPath(drillPath))
				{
					// A single buffer is reused for every path and cleared before each key is
					// written.
					sb.delete(0, sb.length());
					sb.append(getDrillToKey(target, title, drillPath));
					addDrillPathToAtributeList(attrSelectOptions,
												sb.toString(),
												first,
												drillPath.getName());
					// Only the first path listed is marked SELECTED.
					if (first)
						first = false;
					// A path counts as last when the enumeration has no more elements; that closes
					// the set's inner script array.
					last = !drillElements.hasMoreElements();
					addDrillPathToScript(hierarchyString, imgString, sb.toString(), drillPath.getName(), last);
				}
			}
		}
		catch (Exception e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "populateList", "error description");
		}
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "populateList");
	}

	/**
	 * @param target ReportBean
	 * @return String 
	 */
	private String getRetainThreshold(ReportBean target)
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME,
		        "getRetainThreshold",
		        new Object[] {target});
		String returnVal = "0";
		// The resolved threshold maps "0" to "0", "1" to "1" and anything else to "-1", ignoring
		// case. For example, a resolved value of 2 gives -1.
		if (ReportTransformHelper.determineDrillRetainThreshold(target, getDrillRetainThresholds()).equalsIgnoreCase("0"))
			returnVal = "0";
		else if (ReportTransformHelper.determineDrillRetainThreshold(target, getDrillRetainThresholds()).equalsIgnoreCase("1"))
			returnVal = "1";
		else
			returnVal = "-1";
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME,
		        "getRetainThreshold",
		        returnVal);
		return returnVal;
	}

	/**
	 * @param drillPath WebDrillPath
	 * @return Returns TRUE if the drill path should be displayed 
	 */
	private static boolean showDrillPath(WebDrillPath drillPath)
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME,
		        "showDrillPath",
		        drillPath);
		boolean returnVal = true;
		int drillMode = drillPath.getDrillType();
		returnVal = (drillMode == 3 ||
				drillMode == 2 ||
				drillMode == 1 ||
				drillMode == 4);

		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME,
		        "showDrillPath", String.valueOf(returnVal));
		return returnVal;
	}

	/**
	 * @param hierarchyString StringBuffer
	 * @param imgString StringBuffer
	 * @param drillPathKey String 
	 * @param drillPathName String
	 * @param isLast boolean
	 */
	private static void addDrillPathToScript(StringBuffer hierarchyString, 
	                                         StringBuffer imgString,
	                                         String drillPathKey, 
	                                         String drillPathName,
	                                         boolean isLast)
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME,
                                                                   "addDrillPathToScript",
                                                                   new Object[] {
            hierarchyString,
            imgString,
            drillPathKey,
            drillPathName,
            String.valueOf(isLast)
        });
		
		// Does nothing when either buffer is null, as in the select-only call made through
		// populateAttributeList.
		if (hierarchyString != null && imgString != null)
		{
			imgString.append ("\"").append(drillPathKey).append("\"");
			// Single quotes get one backslash, and double quotes get two backslashes before the
			// quote, because the name sits inside a double-quoted element within the single-quoted
			// string passed to loadInit.
			drillPathName = StringUtils.replaceString(drillPathName, "'", "\\'");
			drillPathName = StringUtils.replaceString(drillPathName, "\"", "\\\\\"");
			hierarchyString.append ("\"").append(drillPathName).append ("\"");
			// The last path closes its set's inner Array with "),", and other paths are followed
			// by a comma. For example, paths a and b give "a","b"), in the name buffer.
			if (isLast)
			{
				hierarchyString.append ("),");
				imgString.append("),");
			}
			else
			{
				imgString.append(",");
				hierarchyString.append(",");
			}			
		}
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME,
        		"addDrillPathToScript");
	}

	/**
	 * @param attrSelectOptions MarkupOutput
	 * @param drillPathKey Drill Path Key
	 * @param firstPath TRUE for the first drill path
	 * @param drillPathName Drill path name
	 */
	private static void addDrillPathToAtributeList(MarkupOutput attrSelectOptions,
	                                               String drillPathKey,
	                                               boolean firstPath,
	                                               String drillPathName)
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME,
						"addDrillPathToAtributeList",
						new Object[] { attrSelectOptions,
									   drillPathKey,
									   String.valueOf(firstPath),
									   drillPathName
									 });

		// Skipped when only the script buffers are being filled.
		if( attrSelectOptions != null ) {
			attrSelectOptions.append("<option value=\"");
			// Key and name are written through appendHtml, and only the first path gets SELECTED.
			attrSelectOptions.appendHtml(drillPathKey);
			if (firstPath)
				attrSelectOptions.append("\" SELECTED>");
			else
				attrSelectOptions.append("\" >");
			attrSelectOptions.appendHtml(drillPathName);
			attrSelectOptions.append("</option>\n");
		}
		
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME,
						"addDrillPathToAtributeList"); 
	}
	
	public int getCountOptionsForSimpleDrill(){
		
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME,
		"getCountOptionsForSimpleDrill");
		
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME,
		        "getCountOptionsForSimpleDrill", String.valueOf(countOptionsForSimpleDrill));
		// Returns the running option count built up by renderCell.
		return countOptionsForSimpleDrill;
	}

	@Override
	@Deprecated
	protected void setHelpEventInformation(Editor editor)
	{
		// When help event 3046 exists, its 3037 argument is set to Drill.htm and the event is
		// attached to the editor; otherwise the editor gets no help event here.
		WebEvent helpEvent = getWebEvent(3046);
		if (helpEvent != null)
		{
			helpEvent.setArgumentValue(3037, "Drill.htm");
			editor.setHelpEvent(helpEvent);
		}
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.AbstractBeanBase#newDefaultEventHandler()
	 */
	protected WebEventHandler newDefaultEventHandler()
	{
		// Supplies a DrillEditorEventHandler as the default event handler for this bean.
		return new DrillEditorEventHandler();
	}
	
	/**
	 * Pairs a drill path set name, used as the option value, with the text shown for it.
	 */
	private class DisplayableDrillPathSet
	{
		private String name;
		private String displayName;
		
		DisplayableDrillPathSet(String name, int drillType)
		{
			this.name = name;
			// Type 4 sets put descriptor 644 in front of the name; blank-named sets show
			// descriptor 788; all others show the name unchanged. For example, a blank name with
			// type 2 shows descriptor 788.
			if (drillType == 4)
			{
				displayName = getDescriptor(644) + name;
			}
			else if (name != null && name.trim().length() == 0)
			{
				displayName = getDescriptor(788);
			}
			else 
			{
				displayName = name; 
			}
		}
		
		String getName()
		{
			return name;
		}
		
		String getDisplayName()
		{
			return displayName;
		}
	}

	/**
	 * Orders drill paths by name with String.compareTo, and reports two paths as equal when either
	 * of them is null.
	 */
	private static class DrillPathsComparatorByName implements Comparator
	{
		@Override
		public int compare(Object o1, Object o2) throws ClassCastException
		{
			int result = 0;
			WebDrillPath p1 = (WebDrillPath) o1;
			WebDrillPath p2 = (WebDrillPath) o2;
			if (p1 != null && p2 != null)
			{
				String name1 = p1.getName();
				String name2 = p2.getName();
				result = name1.compareTo(name2);
			}
			return result;
		}
	}
}
