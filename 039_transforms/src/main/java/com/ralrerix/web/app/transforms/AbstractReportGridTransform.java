package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.PropertiesCache;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.gui.ContextMenuManager;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.HashMap;
import java.util.Properties;

/**
 * AbstractReportGridTransform is the base transform for report grids. The classes that
 * represent the different grid cells are configurable through a properties file.
 */
public abstract class AbstractReportGridTransform extends AbstractReportDataTransform {
	/**The name of this class*/
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractReportGridTransform";
	/**This is the flag used in the transform to specify whether this report is in design mode*/
	protected FormalParameter reportDesignModePara;

    /**This is the flag used in the transform to specify whether to enable drag and drop functionality */
	protected FormalParameter isDragAndDropEnabled;
	
    /**This is the flag used in the transform to specify whether to enable context menu functionality */
	@Deprecated
    protected FormalParameter isContextMenuEnabled;
	
	/** This is the flag used in the transform to specify whether to show pivot buttons*/
	protected FormalParameter showPivotPara;
	
	/** This is the flag that is used to specify whether to show the remove buttons*/
	protected FormalParameter showRemovePara;
	
    /** This is the flag used in the transform to specify whether to show Right Mouse Click menu for pivoting.*/	
	protected FormalParameter showPivotRMC;
	
    /** This is the flag used in the transform to specify whether to show Right Mouse Click menu for removing.*/	
	protected FormalParameter showRemoveRMC;
	
    /** This is the flag used in the transform to specify whether to show a second Right Mouse Click menu for removing option.*/	
	protected FormalParameter showExtraRemoveRMC;
	
    /** This is the flag used in the transform to specify whether to show Right Mouse Click menu for formatting.*/	
	protected FormalParameter showFormattingRMC;

    /** This is the flag used in the transform to specify whether to show Right Mouse Click menu for renaming.*/	
	protected FormalParameter showRenameRMC;
	
	/** This is the parameter to define the name of the context menu to use.*/	
	protected FormalParameter contextMenuName;
	
	/** It is used in the transform to specify whether to enable context menu functionality*/
	@Deprecated
	protected FormalParameter showContextMenus;
	
	/** This is the pre text for the metric value cell content. Most likely used with exporting feature*/
	protected FormalParameter preTextForMetricValue;
	
    /** This is the substring that when found in the cell will be replaced by a break (&lt;br&gt;) tag.*/
	protected FormalParameter returnReplacement;
	
	/** This is the post text for the metric value cell content. Most likely used with exporting feature*/
	protected FormalParameter postTextForMetricValue;
	
	/** This is the pre text for non-metric value cell content. Most likely used with exporting feature*/
	protected FormalParameter preTextForNonMetricValue;
	
	/** This is the post text for non-metric value cell content. Most likely used with exporting feature*/
	protected FormalParameter postTextForNonMetricValue;
	
	/** It is used in the transform to specify whether to show the descriptions in the tooltip for the row or column titles.*/
	protected FormalParameter showDescriptionAsTooltip;
	
	/** This is the file name for the shift (pivot) left arrow image*/
	protected FormalParameter imgShiftLeft;
	
	/** This is the file name for the shift (pivot) right arrow image*/
	protected FormalParameter imgShiftRight;
	
	/** This is the file name for the shift (pivot) up arrow image*/
	protected FormalParameter imgShiftUp;
	
	/** This is the file name for the shift (pivot) down arrow image*/
	protected FormalParameter imgShiftDown;
	
	/** This is the file name for the shift right up arrow (pivot to column) image*/
	protected FormalParameter imgShiftRightUp;
	
	/** This is the file name for the shift left down arrow (pivot to row) image*/
	protected FormalParameter imgShiftLeftDown;
	
	/** This is the file name for the pivot-to-cols (from page-by) image*/
	@Deprecated
	protected FormalParameter imgShiftRightDown;
	
	/** This is the file name for the to-page-by image*/
	protected FormalParameter imgToPageBy;
	
	/** This is the file name for the remove image*/
	protected FormalParameter imgRemove;
	
	/** It is used in the transform to specify whether to show the grid in full width*/
	@Deprecated
	protected FormalParameter showGridInFullWidth;

	/** Indicates the name and location of the properties file containing the definition of the grid classes to use. */
	protected FormalParameter gridClassesConfFile;
	
	/** Whether to add the number formatting on metric values */
	protected FormalParameter addNumberFormatting;

	/** The following variables contain the string paths to the image resources. */
	protected String _imgShiftLeft, _imgShiftRight, _imgShiftUp,
			_imgShiftDown, _imgShiftRightUp, _imgShiftLeftDown, _imgShiftRightDown,
			_imgToPageBy, _imgRemove;
	
	/**The context menu manager for the grid transform*/
	protected ContextMenuManager _contextMenuManager;	

	/** Contains the class names for the cells, keyed by cell type. */
	protected HashMap _gridCellClasses = null;

	/** The following Strings are the keys (constant) values to specify the different
	 * type of cells used by the grid
	 */
	protected final String COL_HEADER 		 = "colHeader";
	protected final String ROW_HEADER 		 = "rowHeader";
	protected final String COL_TITLE		 = "colTitle";
	protected final String ROW_TITLE  		 = "rowTitle";
	protected final String METRIC_VALUE		 = "metricValue";
	protected final String DISPLAY_CELL      = "displayCell";

	/** The following Strings are the class names (constant) values to specify the different
	 * type of cells used by the grid
	 */
	protected final String COL_HEADER_CLASS  = "com.ralrerix.web.app.transforms.ReportGridCellColHeaderImpl";
	protected final String ROW_HEADER_CLASS  = "com.ralrerix.web.app.transforms.ReportGridCellRowHeaderImpl";
	protected final String COL_TITLE_CLASS   = "com.ralrerix.web.app.transforms.ReportGridCellColTitleImpl";
	protected final String ROW_TITLE_CLASS   = "com.ralrerix.web.app.transforms.ReportGridCellRowTitleImpl";
	protected final String METRIC_VALUE_CLASS= "com.ralrerix.web.app.transforms.ReportGridCellMetricValueImpl";
	protected final String DISPLAY_CELL_CLASS= "com.ralrerix.web.app.transforms.ReportGridCellImpl";
	protected final String REUSE_FLAG        = "reuseFlag";
	
	/** Whether the cells are reused through the cells factory; the default is true. */	
	protected boolean _reuseFlag = true;
	
	/** The CellsFactory (used to reuse cells)*/
	protected ReportDisplayCellsFactory _rdcFactory;

	/**
	 * Constructor for the initializing all the formal parameters.
	 */
	public AbstractReportGridTransform() {
		super();
		// The numeric second argument selects the parameter type. In this constructor, 4 is paired
		// with Boolean defaults, 2 with integer defaults and 1 with string defaults; getDesignMode
		// relies on reportDesignModePara holding an Integer.
		isDragAndDropEnabled = addFormalParameter("isDragAndDropEnabled",
				4, Boolean.TRUE,
				"This is the flag used in the transform to specify whether to enable drag and drop functionality");
		setAnnotation(isDragAndDropEnabled, FormalParameterAnnotation.IGNORED);
		
		isContextMenuEnabled= addFormalParameter("isContextMenuEnabled",4, Boolean.TRUE,
				"This is the flag used in the transform to specify whether to enable context menu functionality.\n"
				+ "Deprecated: To customize context-menus use the xml-definition specified by contextMenus");
		setAnnotation(isContextMenuEnabled, FormalParameterAnnotation.DEPRECATED);
		
		showPivotPara = addFormalParameter("showPivot",4, Boolean.TRUE,
				"This is the flag used in the transform to specify whether to show pivot buttons");
		setAnnotation(showPivotPara, FormalParameterAnnotation.IGNORED);
		
		reportDesignModePara = addFormalParameter("reportDesignMode", 2, 0,
                "This is the report mode flag used in the transform");
		setAnnotation(reportDesignModePara, FormalParameterAnnotation.IGNORED);
		
		showRemovePara = addFormalParameter("showRemove",4, Boolean.TRUE,
				"This is the flag used in the transform to specify whether to show remove buttons");
		setAnnotation(showRemovePara, FormalParameterAnnotation.IGNORED);
		
		showPivotRMC= addFormalParameter("showPivotRMC", 4, Boolean.TRUE, 
				"This is the flag used in the transform to specify whether to show Right Mouse Click menu for pivoting.");
		setAnnotation(showPivotRMC, FormalParameterAnnotation.IGNORED);
		
		showRemoveRMC= addFormalParameter("showRemoveRMC", 4, Boolean.TRUE, 
				"This is the flag used in the transform to specify whether to show Right Mouse Click menu for removing.");
		setAnnotation(showRemoveRMC, FormalParameterAnnotation.IGNORED);
		
		showExtraRemoveRMC= addFormalParameter("showExtraRemoveRMC", 4, Boolean.TRUE, 
				"This is the flag used in the transform to specify whether to show a second Right Mouse Click menu for removing option.");
		setAnnotation(showExtraRemoveRMC, FormalParameterAnnotation.IGNORED);
		
		showFormattingRMC= addFormalParameter("showFormattingRMC", 4, Boolean.TRUE, 
				"This is the flag used in the transform to specify whether to show Right Mouse Click menu for formatting.");
		setAnnotation(showFormattingRMC, FormalParameterAnnotation.IGNORED);
		
		showRenameRMC= addFormalParameter("showRenameRMC", 4, Boolean.TRUE, 
				"This is the flag used in the transform to specify whether to show Right Mouse Click menu for renaming.");
		setAnnotation(showRenameRMC, FormalParameterAnnotation.USABLE);			
		
		contextMenuName= addFormalParameter("contextMenuName", 1, "", 
				"This is the parameter to define the name of the context menu to use.");
		setAnnotation(contextMenuName, FormalParameterAnnotation.USABLE);
		
		showContextMenus = addFormalParameter("showContextMenus", 4, Boolean.TRUE,
				"It is used in the transform to specify whether to enable context menu functionality. "
				+ "Deprecated, use isContextMenuEnabled instead.");
		setAnnotation(showContextMenus, FormalParameterAnnotation.DEPRECATED);
		setDeprecated(showContextMenus, "This formal parameter is not referenced anywhere in the code. Use isContextMenuEnabled instead");

		preTextForMetricValue = addFormalParameter("preTextForMetricValue",
				1, "",
				"This is the pre text for the metric value cell content. Most likely used with exporting feature.");
		setAnnotation(preTextForMetricValue, FormalParameterAnnotation.USABLE);

		returnReplacement = addFormalParameter("returnReplacement", 1, "",
						"This is the substring that when found in the cell will be replaced by a break (<br>) tag.");
		setAnnotation(returnReplacement, FormalParameterAnnotation.USABLE);
		
		postTextForMetricValue = addFormalParameter("postTextForMetricValue",
				1, "",
				"This is the post text for the metric value cell content. Most likely used with exporting feature.");
		setAnnotation(postTextForMetricValue, FormalParameterAnnotation.USABLE);

		preTextForNonMetricValue = addFormalParameter("preTextForNonMetricValue",
						1, "",
						"This is the pre text for non-metric value cell content. Most likely used with exporting feature.");
		setAnnotation(preTextForNonMetricValue, FormalParameterAnnotation.USABLE);

		postTextForNonMetricValue = addFormalParameter("postTextForNonMetricValue",
						1, "",
						"This is the post text for non-metric value cell content. Most likely used with exporting feature.");
		setAnnotation(postTextForNonMetricValue, FormalParameterAnnotation.USABLE);

		showDescriptionAsTooltip = addFormalParameter("showDescriptionAsTooltip",
				2, 0,
				"It is used in the transform to specify whether to show the descriptions in the tooltip for the row or column titles.");
		setAnnotation(showDescriptionAsTooltip, FormalParameterAnnotation.USABLE);

		/**
		 * The file names of the images; they are appended to the image resources folder.
		 */
		imgShiftLeft = addFormalParameter("imgShiftLeft", 1,
				"arrow_shiftleft.gif", "This is the file name for the shift (pivot) left arrow image.");
		setAnnotation(imgShiftLeft, FormalParameterAnnotation.USABLE);

		imgShiftRight = addFormalParameter("imgShiftRight", 1,
				"arrow_shiftright.gif", "This is the file name for the shift (pivot) right arrow image.");
		setAnnotation(imgShiftRight, FormalParameterAnnotation.USABLE);

		imgShiftUp = addFormalParameter("imgShiftUp", 1,
				"arrow_shiftup.gif", "This is the file name for the shift (pivot) up arrow image.");
		setAnnotation(imgShiftUp, FormalParameterAnnotation.USABLE);

		imgShiftDown = addFormalParameter("imgShiftDown", 1,
				"arrow_shiftdown.gif", "This is the file name for the shift (pivot) down arrow image.");
		setAnnotation(imgShiftDown, FormalParameterAnnotation.USABLE);

		imgShiftRightUp = addFormalParameter("imgShiftRightUp",
				1, "arrow_rightup.gif", 
				"This is the file name for the shift right up arrow (pivot to column) image.");
		setAnnotation(imgShiftRightUp, FormalParameterAnnotation.USABLE);

		imgShiftLeftDown = addFormalParameter("imgShiftLeftDown",
				1, "arrow_leftdown.gif",
				"This is the file name for the shift left down arrow (pivot to row) image.");
		setAnnotation(imgShiftLeftDown, FormalParameterAnnotation.USABLE);
		
		// The registered name here is "imgRightDown", not the field name, so a configuration must
		// use that name to override this image.
		imgShiftRightDown = addFormalParameter("imgRightDown",
				1, "arrow_rightdown.gif",
				"This is the file name for the pivot-to-cols (from page-by) image.");
		setDeprecated(imgShiftRightDown, "This parameter has been deprecated as it was only used by the ReportPageByTransform.");
		setAnnotation(imgShiftRightDown, FormalParameterAnnotation.DEPRECATED);

		imgToPageBy = addFormalParameter("imgToPageBy", 1,
				"arrow_topageby.gif",
				"This is the file name for the to-page-by image.");
		setAnnotation(imgToPageBy, FormalParameterAnnotation.USABLE);

		imgRemove = addFormalParameter("imgRemove", 1,
				"remove.gif",
				"This is the file name for the remove image.");
		setAnnotation(imgRemove, FormalParameterAnnotation.USABLE);

		showGridInFullWidth = addFormalParameter("showGridInFullWidth",
				4, Boolean.TRUE,
				"It is used in the transform to specify whether to show the grid in full width");
		setDeprecated(showGridInFullWidth, "Deprecated because the layout of the grid will be dictated by the column"
						+ " width setting, i.e. whether it is set to Fit to Contents or Fit to Window.");
		setAnnotation(showGridInFullWidth, FormalParameterAnnotation.DEPRECATED);

		gridClassesConfFile = addFormalParameter("gridClassesConfFile", 1,
				"gridClasses.properties",
				"Indicates the name and location of the properties file containing the definition of the grid classes to use.");
		setAnnotation(gridClassesConfFile, FormalParameterAnnotation.USABLE);
		
		addNumberFormatting = addFormalParameter("addNumberFormatting", 4, Boolean.TRUE,
				"Whether to add the number formatting on metric values");
		setAnnotation(addNumberFormatting, FormalParameterAnnotation.USABLE);
	
		// cssPrefix is declared by a superclass; only its annotation is set here.
		setAnnotation(cssPrefix, FormalParameterAnnotation.USABLE);
	}

	/**
	 * The default grid cell classes.
	 * This is used when no grid classes properties file is found.
	 */
	private void setDefaultGridCellClasses() {
		// These defaults mirror the fallbacks used by setGridCellClass, so a missing file and an
		// empty file produce the same mapping, apart from reuseFlag.
		_gridCellClasses.put(ROW_HEADER,	ROW_HEADER_CLASS);
		_gridCellClasses.put(COL_HEADER,	COL_HEADER_CLASS);
		_gridCellClasses.put(ROW_TITLE,  ROW_TITLE_CLASS);
		_gridCellClasses.put(COL_TITLE,  COL_TITLE_CLASS);
		_gridCellClasses.put(METRIC_VALUE,METRIC_VALUE_CLASS);
		_gridCellClasses.put(DISPLAY_CELL,DISPLAY_CELL_CLASS);
	}
	
	/**
	 * Get the required classname from the input parameters and set it up in the
	 * _gridCellClasses member.
	 * 
	 * @param props	properties to get the configuration from
	 * @param key	key used to identify the cell type
	 * @param defClassName Default class name
	 */
	protected void setGridCellClass(Properties props, String key, String defClassName) {   
		String colClassName = "";
		// An empty or null Properties object skips the lookup, so every key falls back to its
		// default class. A key that is present but blank is treated as missing too, since an empty
		// name would fail at instantiation.
		if (props != null && !props.isEmpty()) {
			colClassName = props.getProperty(key);	
		}
		if (colClassName != null && colClassName.length() > 0) {
			setGridCellClass(key, colClassName);
		} else {
			setGridCellClass(key, defClassName);
		}
	}

	/**
	 * Set the cell class for the key.
	 * 
	 * @param key	the key of the class
	 * @param className the class name
	 */
	protected void setGridCellClass(String key, String className) {
		// A later put for the same key replaces the earlier class, so subclasses can override one
		// cell type after initializeCellClasses has run.
		_gridCellClasses.put(key, className);
	}

	/**
	 * The initialize transform method used to call the super class, and
	 * initialize the grid cell classes when the bean's XML status is 3.
	 * 
	 * @param bean the bean on which the transform is applied
	 * 
	 */
	@Override
	public void initializeTransform(Transformable bean) {
		super.initializeTransform(bean);
		// Cell classes and the cells factory are built only when the bean's XML status is 3. For
		// any other status, _gridCellClasses and _rdcFactory stay null, and calling getGridCell
		// would fail with a NullPointerException.
		if (_bean.getXMLStatus() == 3) {
			initializeCellClasses();
		}
	}

	/**
	 * Initialize the classes representing the cells.
	 * Deprecated: this method is no longer used, the grid cell classes are being initialized 
	 * 				in the initializeCellClasses method
	 */
	@Deprecated
	protected void initGridCellClasses() {
	}

	/**
	 * Initialize the classes representing the cells.
	 * It is used to set the classes used for the grid cells, read from the
	 * grid classes properties file, or the defaults if the file is not found.
	 */
	protected void initializeCellClasses(){
		// A new factory and map are created on every initialization, so cells cached for an
		// earlier bean are never handed out after the configuration file changes.
		_rdcFactory = new ReportDisplayCellsFactory();
		_gridCellClasses = new HashMap();
		
		// Properties come from PropertiesCache, so they may be shared with other transforms; this
		// method only reads them. A null result means the file was not found, and then only the
		// built-in classes are used, so reuseFlag keeps its default of true.
		Properties classes = PropertiesCache.getProperties(getStringValue(gridClassesConfFile));
		
		if (classes == null)
		{
			setDefaultGridCellClasses();
			return;
		}
		
		setGridCellClass(classes, COL_HEADER,   COL_HEADER_CLASS);
		setGridCellClass(classes, ROW_HEADER,   ROW_HEADER_CLASS);
		setGridCellClass(classes, COL_TITLE, 	COL_TITLE_CLASS);
		setGridCellClass(classes, ROW_TITLE,  	ROW_TITLE_CLASS);
		setGridCellClass(classes, METRIC_VALUE, METRIC_VALUE_CLASS);
		setGridCellClass(classes, DISPLAY_CELL, DISPLAY_CELL_CLASS);
		
		// This flag will indicate whether we should reuse cells or create them all 
		// the time. (Default is use caching).
		if (classes.containsKey(REUSE_FLAG)) {
			String reuseFlag = classes.getProperty(REUSE_FLAG);	
			_reuseFlag = Boolean.valueOf(reuseFlag).booleanValue();
		}
	}

	/** 
	 * Separate initialize images from initializeProperties. 
	 * This method aggregates all of the uri's of the external resources. 
	 */
	@Override
    public void initializeImages() {
		super.initializeImages();
		// Each image path is the resources folder plus the file name parameter. For example, a
		// folder "images/" and the default "remove.gif" give "images/remove.gif". The folder
		// string must therefore end with its own separator.
		String resourcesDir = getResourcesFolder("Image");
		_imgShiftLeft = resourcesDir + imgShiftLeft.getValue();
		_imgShiftRight = resourcesDir + imgShiftRight.getValue();
		_imgShiftUp = resourcesDir + imgShiftUp.getValue();
		_imgShiftDown = resourcesDir + imgShiftDown.getValue();
		_imgShiftRightUp = resourcesDir + imgShiftRightUp.getValue();
		_imgShiftLeftDown = resourcesDir + imgShiftLeftDown.getValue();
		// The deprecated parameter is still resolved, so subclasses reading _imgShiftRightDown
		// keep getting a path.
		_imgShiftRightDown = resourcesDir + imgShiftRightDown.getValue();
		_imgToPageBy = resourcesDir + imgToPageBy.getValue();
		_imgRemove = resourcesDir + imgRemove.getValue();
	}
	
	/**
	 * Initialize the properties that effect the rendering of the report.
	 * 
	 * @see com.ralrerix.web.app.transforms.AbstractReportDataTransform#initializeProperties()
	 */
	@Override
    public void initializeProperties() {
		super.initializeProperties();
        // Each flag can only be narrowed here. A parameter that is already false stays false, and
        // a true one survives only if the required features are available. For example, drag and
        // drop needs DHTML plus either "web-pivot" or "object-browser-editor".
        if(isTrue(isDragAndDropEnabled)) {
        	isDragAndDropEnabled.setValue(isDhtml() &&
        			(isFeatureAvailable("web-pivot") || isFeatureAvailable("object-browser-editor")) ?
        					Boolean.TRUE : Boolean.FALSE);
        }
        if (isTrue(isContextMenuEnabled)) {
        	// The inner getValue check repeats the outer isTrue, so the result effectively depends
        	// on isDhtml alone.
        	isContextMenuEnabled.setValue(isDhtml() && ((Boolean) isContextMenuEnabled.getValue()).booleanValue() ?
        			Boolean.TRUE : Boolean.FALSE);
        	// If the name of the context menu to use is not specified, we use the default name,
        	// the bone id followed by "_GM".
        	if (StringUtils.isEmpty((String)contextMenuName.getValue())) {
        		// The default menu name is derived from the bone id. For a bone id "G1", the
        		// context menu used is "G1_GM". An explicit contextMenuName is never overwritten.
        		String menuName = getBoneId() + "_GM";
        		contextMenuName.setValue(menuName);
        	}
        }
				
		if(isTrue(showPivotPara)) {
			// The pivot buttons need "web-pivot" checked on the bean, plus
			// "check-show-pivot-buttons" and "embedded-template-node" checked on this transform.
			showPivotPara.setValue(_bean.isFeatureAvailable("web-pivot") && isFeatureAvailable("check-show-pivot-buttons") &&
					isFeatureAvailable("embedded-template-node") ? Boolean.TRUE : Boolean.FALSE);
		}

		if(isTrue(showRemovePara)) {
			// Remove buttons need at least one of the two remove features, plus
			// "embedded-template-node". The extra remove menu below needs both remove features.
			showRemovePara.setValue((_bean.isFeatureAvailable("web-remove-from-grid") ||
					isFeatureAvailable("web-remove-from-report")) && isFeatureAvailable("embedded-template-node") ? 
							Boolean.TRUE : Boolean.FALSE);			
		} 	
		
		if(isTrue(showPivotRMC)) {
			showPivotRMC.setValue(_bean.isFeatureAvailable("web-pivot") && isFeatureAvailable("embedded-template-node") ? Boolean.TRUE : Boolean.FALSE);
		}		
		
		if(isTrue(showRemoveRMC)) {
			showRemoveRMC.setValue((_bean.isFeatureAvailable("web-remove-from-grid") ||
					isFeatureAvailable("web-remove-from-report")) && isFeatureAvailable("embedded-template-node") ? 
							Boolean.TRUE : Boolean.FALSE);
		}
		
		// The showExtraRemoveRMC parameter can be true only if both web-remove-from-grid and
		// web-remove-from-report features are available.
		if (isTrue(showExtraRemoveRMC)) {
			showExtraRemoveRMC.setValue(_bean.isFeatureAvailable("web-remove-from-grid") &&
					isFeatureAvailable("web-remove-from-report") && isFeatureAvailable("embedded-template-node") ? 
							Boolean.TRUE : Boolean.FALSE);
		}

		// This runs after the feature checks on purpose. In design mode it overrides them:
		// formatting and rename menus are always off. Outside DHTML, the pivot and remove buttons
		// are forced on even if the feature checks cleared them.
		if (isDesignMode()) {
			// Design mode is recorded as 1; the parameter default of 0 means not in design mode.
			reportDesignModePara.setValue(1);
	        showFormattingRMC.setValue(Boolean.FALSE);
	        showRenameRMC.setValue(Boolean.FALSE);
	        if (!isDhtml()) {
	        	showPivotPara.setValue(Boolean.TRUE);
	        	showRemovePara.setValue(Boolean.TRUE);        	
	        }
	     } else { 
	     		// Outside design mode, renaming needs both "rename-edit-object" and
	     		// "embedded-template-node".
	     		if(isTrue(showRenameRMC)) {
				showRenameRMC.setValue(isFeatureAvailable("rename-edit-object") && isFeatureAvailable("embedded-template-node")? Boolean.TRUE : Boolean.FALSE);
	     		}
	     }
	}
	
	/**
	 * Returns the value of the private flag indicating whether drag and drop functionality
	 * is enabled or not.
	 * 
	 * @deprecated use isTrue(isDragAndDropEnabled) instead
	 */
	@Deprecated
	protected boolean isDragAndDropEnabled() {
		return isTrue(isDragAndDropEnabled);
	}
	
	/**
	 * Returns the value of the private flag indicating whether context menu functionality
	 * is enabled or not.
	 * 
	 * @deprecated use isTrue(isContextMenuEnabled) instead
	 */
	@Deprecated
	protected boolean isContextMenuEnabled() {
		return isTrue(isContextMenuEnabled);
	}	
	
	/**
	 * Returns the value of the flag showPivot.
	 * 
	 * @deprecated use isTrue(showPivotPara) instead
	 */
	@Deprecated
	protected boolean showPivot() {
    	return isTrue(showPivotPara);
	}
	
	/**
	 * Returns the report mode for current transform.
	 * 
	 * @deprecated use reportDesignModePara instead
	 */
	@Deprecated
	protected int getDesignMode() {
		// This throws ClassCastException if the value was set to something other than an Integer.
		return ((Integer)reportDesignModePara.getValue()).intValue();
	}

	/**
	 * Returns the value of showRemove flag.
	 * 
	 * @deprecated use isTrue(showRemovePara) instead
	 */
	@Deprecated
	protected boolean showRemove() {
		return isTrue(showRemovePara);
	}
	
	/**
	 * Returns the value of showRemoveRMC flag.
	 * 
	 * @deprecated use isTrue(showRemoveRMC) instead
	 */
	@Deprecated
	protected boolean showRemoveRMC() {
		return isTrue(showRemoveRMC);
	}
	
	/**
	 * Returns the value of showRenameRMC flag.
	 * 
	 * @deprecated use isTrue(showRenameRMC) instead
	 */
	@Deprecated
	protected boolean showRenameRMC() {
		return isTrue(showRenameRMC);
	}
	
	/**
	 * Returns the value of showFormattingRMC flag.
	 * 
	 * @deprecated use isTrue(showFormattingRMC) instead
	 */
	@Deprecated
	protected boolean showFormattingRMC() {
		return isTrue(showFormattingRMC);
	}
	
	/**
	 * Returns the value of showPivotRMC flag.
	 * 
	 * @deprecated use isTrue(showPivotRMC) instead
	 */
	@Deprecated
	protected boolean showPivotRMC() {
		return isTrue(showPivotRMC);
	}
	
	/**
	 * get htmlParam cssPrefix
	 */
	@Override
    protected String getCssPrefix() {
		// The prefix is read directly from the parameter, without any null or empty handling.
		return (String) cssPrefix.getValue();
	}	

	/**
	 * generates javascript for drag and drop 
	 * @param sb the output to add the script to
	 * @param bean the report bean
	 */
	@Deprecated
	protected void generateJavaScriptForDragAndDrop(MarkupOutput sb,	ReportBean bean) {
		// Add the following global JavaScript variable for drag and drop, only for output format 2
		if (bean.getOutputFormat() == 2) {
			// If the template cannot be read, the failure is logged at INFO and hasMetrics stays
			// false. The script then sets bFirstMetric to true, as for a template with no metrics.
			boolean hasMetrics = false;
			try {
				hasMetrics = bean.getReportInstance().getTemplate().hasMetrics();
			} catch (Exception te) {
				Log.logger.logp(Level.INFO, CLASS_NAME, "generateJavaScriptForDragAndDrop", 
						"Couldn't find if metrics were on the template.", te);
			}
			StringBuilder initGlobals = new StringBuilder();
			initGlobals.append("bFirstMetric = ").append(String.valueOf(!hasMetrics));
			ClientSideHelper.addInlineScript(sb, getAppContext(), initGlobals);
		}
	}

	/**
	 * Return a DisplayCell corresponding to the required cells.
	 * 
	 * @param cellType The type of cell to be returned.
	 * @return the required DisplayCell
	 */
	protected ReportGridDisplayCell getGridCell(String cellType) {
		ReportGridDisplayCell displayCell;
		// With reuse on, the factory returns a cell for the class name. With reuse off, a fresh
		// instance is made per call through reflection. Either way, an unknown cellType yields a
		// null class name from the map.
		if (_reuseFlag) {
			// Get the required classname from the hash, and the cell from the CellsFactory.
			displayCell = (ReportGridDisplayCell)_rdcFactory.getCell((String)_gridCellClasses.get(cellType));
		} else {
			String className = (String)_gridCellClasses.get(cellType);
			try {
				// The cast fails with ClassCastException if the configured class does not
				// implement ReportGridDisplayCell. The typed getters below add a second cast to
				// the specific cell interface.
				displayCell = (ReportGridDisplayCell)ReflectionHelper.newInstance(className);
			} catch (ClassNotFoundException cnfe) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "getGridCell", 
						"Could not create a new instance of '" + className + 
						"'. The class was not found. Make sure the name and packages are correct.", cnfe);
				// A misconfigured class name is fatal for rendering. It is logged as SEVERE and
				// rethrown as an unchecked exception, not replaced by the default class.
				throw new WebAppRuntimeException("Could not create a new instance of '" + className + "'", cnfe);
			}
		}
		return displayCell;
	}

	/**
	 * Get the grid generic cell
	 * 
	 * @return The grid cell.
	 */
	protected ReportGridCell getGridGenericCell() {
		return (ReportGridCell) getGridCell(DISPLAY_CELL);
	}

	/**
	 * Returns a report grid cell for a column header.
	 * 
	 * @return the required report grid cell
	 */
	protected ReportGridCellColHeader getGridCellColHeader() {
		return (ReportGridCellColHeader) getGridCell(COL_HEADER);
	}

	/**
	 * Returns a report grid cell for a row header.
	 * 
	 * @return the required report grid cell
	 */
	protected ReportGridCellRowHeader getGridCellRowHeader() {
		return (ReportGridCellRowHeader) getGridCell(ROW_HEADER);
	}

	/**
	 * Return a report grid cell for a column title.
	 * 
	 * @return the required report grid cell
	 */
	protected ReportGridCellColTitle getGridCellColTitle() {
		return (ReportGridCellColTitle) getGridCell(COL_TITLE);
	}

	/**
	 * Return a report grid cell for a row title.
	 * 
	 * @return the required report grid cell
	 */
	protected ReportGridCellRowTitle getGridCellRowTitle() {
		return (ReportGridCellRowTitle) getGridCell(ROW_TITLE);
	}

	/**
	 * Return a report grid cell for a metric value.
	 * 
	 * @return the required report grid cell
	 */
	protected ReportGridCellMetricValue getGridCellMetricValue() {
		return (ReportGridCellMetricValue) getGridCell(METRIC_VALUE);
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.transforms.AbstractReportDataTransform#isGridTransform()
	 */
	@Override
	protected boolean isGridTransform() {
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.transforms.AbstractReportDataTransform#isGraphTransform()
	 */
	@Override
	protected boolean isGraphTransform() {
		return false;
	}

}
