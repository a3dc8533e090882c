/*
 * Builds and configures one row-title cell of a report grid from a grid title or a template unit.
 * It sets the cell's type, style, row and column spans, text, description and drill path, builds a
 * sort-button anchor, and fills a DragAndDropItem for design or execute mode. The init(…,
 * WebTitle) overloads must run super.init, then initCell, then initTitleInformation, so the
 * title's own style replaces the default. The inherited cell state (text, description, style, cell
 * ID) written during init is read back later by the drag-and-drop setup, so init must run before
 * either initDND method. Data-access failures are logged at WARNING and swallowed, so the cell
 * keeps whatever was set before the failure.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.DragAndDropItem;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebGridData;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportGrid;
import com.ralrerix.web.objects.WebSubTitle;
import com.ralrerix.web.objects.WebSubTitles;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebTitle;
import com.ralrerix.web.tags.Tag;

import java.util.HashMap;

/**
 * ReportGridCell representing a row title in a ReportGrid
 * 
 */

public class ReportGridCellRowTitleImpl extends AbstractReportGridCellTitle 
												implements ReportGridCellRowTitle {

	/** Class name for logger */
	private static final String CLASS_NAME = ReportGridCellRowTitleImpl.class.getName();

	/**
	 * Adds no state of its own to clear; all reset work is done by the parent class.
	 */
	public void reset() {
		super.reset();
	}

	/**
	 * Sets the defaults.
	 */
	protected void initCell() {
    	
        // The FINE check keeps the entering and exiting log calls from running unless that level
        // is enabled; the other methods in this class use the same guard.
        if (Log.logger.isLoggable(Level.FINE)) {
            final String METHOD_NAME = "initCell" ;                     //$NON-NLS-1$
            Log.logger.entering(ReportGridCellRowTitleImpl.CLASS_NAME, METHOD_NAME);
        }        
		
        // Defaults for a row title; when built from a WebTitle, initTitleInformation runs next and
        // may replace this style.
        setCellType(1);
        setStyle ("rowTitle"); //$NON-NLS-1$

        if (Log.logger.isLoggable(Level.FINE)) {
            final String METHOD_NAME = "initCell" ;                     //$NON-NLS-1$
            Log.logger.exiting(ReportGridCellRowTitleImpl.CLASS_NAME, METHOD_NAME);
        }
		
	}
	
    /**
     * Unlike the WebTitle overloads, this path does not call initCell, so only the style and, in
     * accessibility mode, the scope attribute are set here.
     */
    public void init(TransformContext tc, WebTemplateUnit templateUnit) {
    	super.init(tc, templateUnit);

        setStyle ("rowTitle"); //$NON-NLS-1$

        if (isAccessibilityMode())
        {
        	addExtraAttribute("scope", "col"); //$NON-NLS-1$	
        }

    }
        
    /**
     * @deprecated Use init(TransformContext, WebTemplateUnit)
     */
    @Deprecated
    public void init(WebComponent holder, WebTemplateUnit tu, HashMap properties) {
        // Deprecated path with the same effect as init(TransformContext, WebTemplateUnit), except
        // that the parent is initialized from a holder component and a properties map.
        super.init(holder, tu, properties);

        setStyle ("rowTitle"); //$NON-NLS-1$

        if (isAccessibilityMode())
        {
        	addExtraAttribute("scope", "col"); //$NON-NLS-1$	
        }
    }
    
    /**
     * Order matters: initCell sets the "rowTitle" style, and initTitleInformation may then replace
     * it. Swapping the two calls would leave "rowTitle" in place of any built-in format class.
     */
    public void init (TransformContext tc, WebTitle title) {
    	
    	super.init(tc);
    	initCell();
    	initTitleInformation(title);
    	
    }

	/**
	 * Sets up title information.
	 * 
	 */
	private void initTitleInformation(WebTitle title) {
		//initialize members with information from the WebTitle.
		setWebTitle (title);

        // The grid lookup can throw, and then every step after it is skipped; only setWebTitle
        // above has already taken effect.
        try {
			
        	// check case of 0 attributes on rows
        WebReportGrid webGrid = getGridData().getWebReportGrid();
        // Row span stays 1 unless the grid has column titles and accessibility mode is off. For
        // example, with column titles present and 3 entries in getColumnHeaders(), rowSpan becomes
        // 3, so the title covers every column-header row.
        int numColTitles = webGrid.getColumnTitles().size();
        int rowSpan = 1;

        if (numColTitles > 0 && !isAccessibilityMode())
        {
            rowSpan = webGrid.getColumnHeaders().size();
        }
        
        // A title span of 0 is raised to 1 so the cell always occupies at least one column.
        int colSpan = title.getSpan();
        if (colSpan == 0) {
        	colSpan = 1;
        }
        
        setRowSpan(rowSpan);
        setColSpan(colSpan);
        
        // In accessibility mode the row span was left at 1 above, and the cell gets the scope
        // attribute instead.
        if (isAccessibilityMode())
        {
        	addExtraAttribute("scope", "col"); //$NON-NLS-1$	
        }
        
        // With useBuiltInFormat on, the title's CSS class is used, falling back to
        // cssTextDecorationDefault when that class is null; otherwise the fixed "rowTitle" style
        // applies.
        if (isFPTrue("useBuiltInFormat")) {
            if (title.getCssClass() != null) {
            	setStyle (title.getCssClass());
            } else {
               	setStyle("cssTextDecorationDefault");
            }
        } else {
            setStyle ("rowTitle"); //$NON-NLS-1$
        }
        
        WebTemplateUnit tu = title.getWebTemplateUnit();
        // Text choice: a type-2 unit with at least one grid subtitle shows the first subtitle's
        // encoded name. A type-2 unit with no subtitles falls through to the encoded alias in the
        // last branch. A type-3 unit shows a descriptor, or a non-breaking space when
        // hideMetricsLabel is set.
        if (tu.getUnitType() == 2 && title.getGridSubTitles().size() > 0) {
        	setText (HTMLHelper.encode(title.getGridSubTitles().get(0).getName()));

        } else if (tu.getUnitType() == 3) {
            if (!isFPTrue("hideMetricsLabel")) {
            	setText (getDescriptor(1158));
            }
            else
            	setText("&nbsp;");
        } else {
        	setText (HTMLHelper.encode(title.getWebTemplateUnit().getAlias()));
        }
        
        // The description is set only when the title has a target; otherwise it keeps its previous
        // value.
        if (title.getTarget() != null)
        	setDescription (HTMLHelper.encode(title.getTarget().getDescription()));

        // The conditions short-circuit left to right, so hasDrillPathsWithHighImportanceAvailable
        // is only called with a non-null drill map.
        if (isDrillPathAvailable(title) && title.getDrillMap() != null && hasDrillPathsWithHighImportanceAvailable(title.getDrillMap())) {
        	setDrillPath(getDrillPathWithHighImportance().getName());
        }
        
        
        } catch (WebBeanException e) {
    		// Both failures are logged and swallowed. For example, if getGridData throws, the cell
    		// keeps its defaults for span, text and description, but the title has already been
    		// stored.
    		final String METHOD = "initTitleInformation";
    		Log.logger.logp(Level.WARNING, ReportGridCellRowTitleImpl.CLASS_NAME,
    				METHOD, "Could not retrieve ViewInstance from vb while initializing cell."
    				,e);
    	} catch (com.ralrerix.web.objects.WebObjectsException woe) {
    		final String METHOD = "initTitleInformation";
    		Log.logger.logp(Level.WARNING, ReportGridCellRowTitleImpl.CLASS_NAME,
    				METHOD, "Could not retrieve ReportData from view instance while initializing cell."
    				,woe);
    	}
	}

	/**
     * @deprecated Use init(TransformContext, WebTitle)
     */
	@Deprecated
	public void init (WebComponent wc, WebTitle title, HashMap properties) {
		
    	// Deprecated counterpart of init(TransformContext, WebTitle), keeping the same order of
    	// initCell before initTitleInformation.
    	super.init(wc, properties);
    	initCell();
    	initTitleInformation(title);

		
	}
	
    /**
     * Generates the pivot buttons for a row title
     *
     */
    protected void generatePivotButtons(MarkupOutput out) {
        if (Log.logger.isLoggable(Level.FINE)) {
            final String METHOD_NAME = "generatePivotButtons" ;         //$NON-NLS-1$
            Log.logger.entering(ReportGridCellRowTitleImpl.CLASS_NAME, METHOD_NAME, out);
        }
        
    	// All pivot-button markup comes from renderPivotButtons; this method only adds FINE-level
    	// entry and exit logging around it.
    	renderPivotButtons(out);
    	
        if (Log.logger.isLoggable(Level.FINE)) {
            final String METHOD_NAME = "generatePivotButtons" ;         //$NON-NLS-1$
            Log.logger.exiting(ReportGridCellRowTitleImpl.CLASS_NAME, METHOD_NAME);
        }
        
    }	
    
    /**
     * Generates the sort button
     */
	protected Tag generateSortButton() {
		// Returns null when the cell has no web object, when showSortButtonsForAttributes is off,
		// or when canSort() is false; callers must check for null.
		Tag retTag 		= null;
		WebEvent sortEvt 	= null;
		String img 			= null;
		String title 		= null;
		
		if( hasWebObject() ) {
			if( isFPTrue("showSortButtonsForAttributes") && canSort() ) {
				String sortID = getSortID();

				// The image shows the current state, while the event switches it. When the column
				// is sorted ascending, the event is descending and the image is the
				// active-ascending one. When it is sorted descending, the event is ascending. When
				// it is unsorted, the event is ascending and the image is the inactive-ascending
				// one.
				if( getSortStatus(sortID, _appliedSorts) ) {
					if( isSortAscending(sortID, _appliedSorts) ) {
						sortEvt = getSortDescendingEvent();
						img 	= _imgBasePath + getImgName("imgActiveSortAsc");
						title	= getDescriptor(192);
					}
					else {
						sortEvt = getSortAscendingEvent();
						img 	= _imgBasePath + getImgName("imgActiveSortDesc");
						title	= getDescriptor(191);
					}
				}
				else {
					sortEvt = getSortAscendingEvent();
					img 	= _imgBasePath + getImgName("imgInActiveSortAsc");
					title 	= getDescriptor(191);
				}
			}	
			
			// The anchor fires the chosen event and wraps one image sized by _sortImgWidth and
			// _sortImgHeight, with the descriptor text passed as its title.
			if( sortEvt != null ) {
				retTag = generateAnchor(sortEvt);
				retTag.addChild( HTMLHelper.newImageTag(img, String.valueOf(_sortImgWidth), 
						String.valueOf(_sortImgHeight), title) );
			}
		}

		return retTag;
	}
    
    /**
     * Deprecated markup variant that renders the Tag from generateSortButton() directly into the
     * output, and writes nothing when that Tag is null.
     */
    @Deprecated
    protected void generateSortButton(MarkupOutput out) {
        if (Log.logger.isLoggable(Level.FINE)) {
            final String METHOD_NAME = "generateSortButton" ;         //$NON-NLS-1$
            Log.logger.entering(ReportGridCellRowTitleImpl.CLASS_NAME, METHOD_NAME, out);
        }
        
        // render the sort button, if there is one
		Tag sortTag = generateSortButton();
		if (sortTag != null)
			sortTag.render(out);
        
        if (Log.logger.isLoggable(Level.FINE)) {
            final String METHOD_NAME = "generateSortButton" ;         //$NON-NLS-1$
            Log.logger.exiting(ReportGridCellRowTitleImpl.CLASS_NAME, METHOD_NAME);
        }
    }
    
    /**
	 * Append the context menu items to the context menu.
	 */
    @Deprecated
    protected void appendContextMenuItems(ContextMenu cm) {
        if (Log.logger.isLoggable(Level.FINE)) {
            final String METHOD_NAME = "appendContextMenuItems" ;         //$NON-NLS-1$
            Log.logger.entering(ReportGridCellRowTitleImpl.CLASS_NAME, METHOD_NAME, cm);
        }
        
        
        if (Log.logger.isLoggable(Level.FINE)) {
            final String METHOD_NAME = "appendContextMenuItems" ;         //$NON-NLS-1$
            Log.logger.exiting(ReportGridCellRowTitleImpl.CLASS_NAME, METHOD_NAME);
        }
    }
	
	/**
	 * Render the context menu object.  It may also require an image to visually
	 * signify that a context menu exists.
	 */
    @Deprecated
    protected void renderContextMenu(MarkupOutput out){
        // Writes the context menu's trigger string, built with argument 1, straight into the
        // output.
        out.append(getContextMenu().getTriggerString(1));
    }
	
	/**
	 * Inits the DND for design mode.
	 * 
	 * @param dndItem the dnd item
	 */
	protected void initDNDForDesignMode(DragAndDropItem dndItem) {
        if (Log.logger.isLoggable(Level.FINE)) {
            final String METHOD_NAME = "initDNDForDesignMode" ;         //$NON-NLS-1$
            Log.logger.entering(ReportGridCellRowTitleImpl.CLASS_NAME, METHOD_NAME,dndItem);
        }
        
        // These defaults survive any lookup failure below. attFormPosition and maxPosition start
        // at 1, and the form strings start empty.
        WebAttributeForms wafs = null;
        String formName  = "";
        String formGUID  = "";
        String attributeID = "";
        int attFormPosition = 1;
        String attFormListString = "";
        int maxPosition = 1;
        
        try {
    		// Form data is read only for type-1 units. attFormPosition is one-based: subtitle
    		// index 0 gives position 1. An index at or beyond the number of forms leaves the
    		// defaults in place.
    		if (getWebTemplateUnit().getUnitType() == 1 ) {
    			WebTemplateAttribute tatt = (WebTemplateAttribute) getWebTemplateUnit().getTarget();
    			
    			attFormListString = ViewBeanTransformHelper.generateAttributeFormListForContextMenus(getViewBean().getViewInstance().getWorkingSet(), tatt, this.isRW());
    			attributeID = ((WebAttribute)tatt.getAttributeInfo()).getID();
    			wafs = tatt.getForms();
    			if ((wafs != null) && (wafs.size() > getSubtitleIndex())){
    				formName = wafs.get(getSubtitleIndex()).getUseName();
    				formGUID = wafs.get(getSubtitleIndex()).getID();
    				attFormPosition = getSubtitleIndex()+1;
    			}
    		}
    	} catch (WebBeanException e) {
			final String METHOD = "initDNDForDesignMode";
    		Log.logger.logp( Level.WARNING, ReportGridCellRowTitleImpl.CLASS_NAME, METHOD, 
    				"Error retrieving attribute forms information for dnd", e);
    	} catch (WebObjectsException e) {
    		final String METHOD = "initDNDForDesignMode";
    		Log.logger.logp( Level.WARNING, ReportGridCellRowTitleImpl.CLASS_NAME, METHOD, 
    				"Error retrieving attribute forms information for dnd", e);
    	}
            	
        try {
        	// maxPosition is the column count of the grid template, with 0 raised to 1; if the
        	// lookup throws, it stays at 1.
        	maxPosition = getGridTemplate().getColumns().size();
        	if (maxPosition == 0)
        		maxPosition = 1;
        } catch (WebBeanException e) {
			final String METHOD = "initDNDForDesignMode";
        	Log.logger.logp( Level.WARNING, ReportGridCellRowTitleImpl.CLASS_NAME, 
					METHOD, "Could not determine columns count, assuming 1", e);
        } catch (WebObjectsException e) {
			final String METHOD = "initDNDForDesignMode";
        	Log.logger.logp( Level.WARNING, ReportGridCellRowTitleImpl.CLASS_NAME, 
					METHOD, "Could not determine columns count, assuming 1", e);
        }

        // Design-mode items are always draggable, use orientation "V" and axis 1, and take their
        // depth from the template unit's position.
        dndItem.setDraggable(true);   
        dndItem.setOrientation("V");
        dndItem.setAxisID(1);
        dndItem.setDepth(getWebTemplateUnit().getPosition());
        dndItem.setAttFormPosition(attFormPosition);
        dndItem.setMaxPosition(maxPosition);
        dndItem.setDescription(getText());
        dndItem.setObjectDescription(XMLUtils.encodeXMLAttribute(getDescription()));
        
        // The uniqueReportId property, held in a variable named isRW, feeds the cell ID together
        // with axis 1, the unit position and attFormPosition. Cells of the same unit that show
        // different forms differ only in that last argument.
        String isRW = getFPStringValue("uniqueReportId"); 
        setCellID(
        		ViewBeanTransformHelper.getUnitCellId(
        				isRW, 
        				1,
        				getWebTemplateUnit().getPosition(),
        				attFormPosition));
        

        dndItem.setIsLocked(getWebTemplateUnit().isLocked());

        // A cell becomes an ATTFORM item only when subtitles are shown and the attribute has more
        // than one form; otherwise it is an ATT item that carries the first form, if there is one.
        if (showSubtitle() && wafs != null && wafs.size() > 1 ){ // ATT FORM
    	   	dndItem.setType("ATTFORM");
        	dndItem.setObjectID(attributeID);
        	dndItem.setObjectType(12);
        	dndItem.setAttFormID(formGUID);
        	dndItem.setAttFormName(formName);
        	dndItem.setAttFormList(attFormListString);
        } else { // ATT
        	dndItem.setType("ATT");
        	if ((wafs != null) && (wafs.size() > 0)){
        		dndItem.setAttFormID(wafs.get(0).getID());
            	dndItem.setAttFormName(wafs.get(0).getName());
            	dndItem.setAttFormList(attFormListString);
        	}
        	// For type-3 units the description is replaced by the same label logic as the cell
        	// text, and the item is flagged with setMetrics(true). All other unit types take their
        	// object ID, type and subtype from the helper.
        	switch (getWebTemplateUnit().getUnitType()) {
	        	case 3:
	        	    if (!isFPTrue("hideMetricsLabel")) {
	        	    	dndItem.setDescription(getDescriptor(1158));
	                }
	        	    else
	        	    	dndItem.setDescription("&nbsp;");
	        	    dndItem.setMetrics(true);
	        	
	        	    break;
	        	
	        	default:
	        		String objectId = ViewBeanTransformHelper.getObjectID(getWebTemplateUnit());
	            	int objectSubType = ViewBeanTransformHelper.getObjectSubType(getWebTemplateUnit());
	            	int objectType = ViewBeanTransformHelper.getObjectType(getWebTemplateUnit());
	            	dndItem.setObjectID(objectId);
	            	dndItem.setObjectType(objectType);
	            	dndItem.setObjectSubType(objectSubType);	        		
	        	
	        } 
            
        }
                
        // In design mode the pointer cursor is always added; execute mode adds it only when
        // isDragAndDropEnabled is set.
        addToStyle("cursor:pointer;");
        
        dndItem.setTargetable(true);
        
        if (Log.logger.isLoggable(Level.FINE)) {
            final String METHOD_NAME = "initDNDForDesignMode" ;         //$NON-NLS-1$
            Log.logger.exiting(ReportGridCellRowTitleImpl.CLASS_NAME, METHOD_NAME);
        }
	}

	/**
	 * Inits the DND for execute mode.
	 * 
	 * @param dndItem the dnd item
	 */

	protected void initDNDForExecuteMode(DragAndDropItem dndItem) {
        if (Log.logger.isLoggable(Level.FINE)) {
            final String METHOD_NAME = "initDNDForExecuteMode" ;         //$NON-NLS-1$
            Log.logger.entering(ReportGridCellRowTitleImpl.CLASS_NAME, METHOD_NAME, dndItem);
        }
        
        // Execute mode works from the title's template unit, not from the cell's own. If that
        // lookup fails, wtu stays null, and the lock, form and object-ID steps that depend on it
        // are skipped.
        WebTemplateUnit wtu = null;

		WebAttributeForms wafs = null;
		String formName  = "";
		String formGUID  = "";
		int attFormPosition = 1;
		String attFormListString = "";
		
		
		try {
			wtu = getWebTitle().getWebTemplateUnit();
		} catch (WebObjectsException e1) {
			Log.logger.logp(Level.WARNING, ReportGridCellRowTitleImpl.CLASS_NAME, 
					"initDNDForExecuteMode", "error getting template unit :" + e1.getLocalizedMessage());
		}
		if(wtu!=null){
			dndItem.setIsLocked(wtu.isLocked());
		}
		
		
		// Forms are read only for a type-1 title whose target is a WebTemplateAttribute. If
		// building the form list fails, attFormListString stays empty, but the forms and position
		// are still read.
		if (getWebTitle() != null && getWebTitle().getType() != 3 && wtu != null) {
			if(getWebTitle().getType()==1 && wtu.getTarget() instanceof WebTemplateAttribute) {
				WebTemplateAttribute tatt = (WebTemplateAttribute) wtu.getTarget();
				try{
					attFormListString = ViewBeanTransformHelper.generateAttributeFormListForContextMenus(getViewBean().getViewInstance().getWorkingSet(), tatt, this.isRW());
				} catch (Exception e) {
						Log.logger.logp(Level.WARNING, ReportGridCellRowTitleImpl.CLASS_NAME, 
								"initDNDForExecuteMode", "Error getting Working set for attribute forms context menus: " + e.getLocalizedMessage());
				}
				wafs = tatt.getForms();
				if ((wafs != null) && (wafs.size() > getSubtitleIndex())){
					formName = wafs.get(getSubtitleIndex()).getUseName();
					formGUID = wafs.get(getSubtitleIndex()).getID();
					attFormPosition = getSubtitleIndex()+1;
				}
			}
		} 
		dndItem.setDraggable(true);   
		dndItem.setType("ATT");
		dndItem.setOrientation("V");
		dndItem.setAxisID(1);
		// Depth here comes from the title's getDepth(), not from the template unit position used
		// in design mode. The cell ID below uses the same depth.
		dndItem.setDepth(getWebTitle().getDepth());
		dndItem.setAttFormPosition(attFormPosition);
		dndItem.setDescription(getText()); 

		String isRW = getFPStringValue("uniqueReportId"); 
		setCellID(ViewBeanTransformHelper.getUnitCellId(isRW, 1, getWebTitle().getDepth(), attFormPosition));

		// A type-3 title passes its header count as hierarchy info and is flagged with
		// setMetrics(true); other titles take their object ID, type and subtype from wtu.
		if (getWebTitle() != null){ 
			if (getWebTitle().getType() == 3) {
				dndItem.setHierarchyInfo(String.valueOf(getWebTitle().getHeaderCount()));
				dndItem.setMetrics(true);
			}
			else
			if (wtu != null) {
				String objectId = ViewBeanTransformHelper.getObjectID(wtu);
				int objectType = ViewBeanTransformHelper.getObjectType(wtu);
				int objectSubType = ViewBeanTransformHelper.getObjectSubType(wtu);
				
				dndItem.setObjectID(objectId);
				dndItem.setObjectType(objectType);
				dndItem.setObjectSubType(objectSubType);

			}
			
		}

		
		// The result of canAddThresholds() is copied onto the item; it is false whenever any part
		// of that check fails.
		boolean canAddThresholds = canAddThresholds();
		dndItem.setCanAddThresholds(canAddThresholds);

		
		if (isFPTrue("isDragAndDropEnabled")) 
			addToStyle("cursor:pointer;");
		try {

			if (getWebTitle() != null){

				// This second pass can overwrite the type and object fields set above. A type-1
				// title with a subtitle becomes ATTFORM with object type 12. Any other title that
				// is not type 3 becomes ATT, using its target's ID and type. A type-3 title keeps
				// the ATT type set earlier.
				if (getWebTitle().getType() == 1 && getSubTitle() != null){ // ATT FORM
					dndItem.setType("ATTFORM");
					dndItem.setObjectID(getWebTitle().getTarget().getID());
					dndItem.setObjectType(12);
					if ((wafs != null) && (wafs.size() > 0)){
						dndItem.setAttFormID(formGUID);
						dndItem.setAttFormName(formName);
						dndItem.setAttFormList(attFormListString);
					}			
				} else if (getWebTitle().getType() != 3) { // ATT
					dndItem.setType("ATT");
					dndItem.setObjectID(getWebTitle().getTarget().getID());
					dndItem.setObjectType(getWebTitle().getTarget().getType());
					if ((wafs != null) && (wafs.size() > 0)){
						dndItem.setAttFormID(wafs.get(0).getID());
						dndItem.setAttFormName(wafs.get(0).getName());
						dndItem.setAttFormList(attFormListString);
					}
				}
			}
			// maxPosition counts the grid's column titles, with 0 raised to 1. The first element
			// is the ID of the header element at one-based position getWebTitle().getPosition() in
			// the first grid row. If that lookup throws, for example on an empty row list,
			// maxPosition has already been set, and the error is only logged.
			WebReportGrid webGrid = getGridData().getWebReportGrid();
			if (webGrid != null){
				int maxPosition = webGrid.getColumnTitles().size();
				if (maxPosition == 0)
					maxPosition = 1;
				dndItem.setMaxPosition(maxPosition);
				dndItem.setFirstElement(webGrid.getGridRows().get(0).getHeaderElements().get(getWebTitle().getPosition()-1).getWebElement().getElementID());
			}
		} catch (com.ralrerix.web.objects.WebObjectsException e) {
			Log.logger.logp( Level.WARNING, ReportGridCellRowTitleImpl.CLASS_NAME, 
					"initDNDForExecuteMode", e.getLocalizedMessage());
		} catch (Exception e) {
			Log.logger.logp( Level.WARNING, ReportGridCellRowTitleImpl.CLASS_NAME, 
					"initDNDForExecuteMode", e.getLocalizedMessage());
		}
		
        if (Log.logger.isLoggable(Level.FINE)) {
            final String METHOD_NAME = "initDNDForExecuteMode" ;         //$NON-NLS-1$
            Log.logger.exiting(ReportGridCellRowTitleImpl.CLASS_NAME, METHOD_NAME);
        }
	}
	
	/**
	 * Check if the drill path item needs to be displayed. 
	 * @param title the title
	 * @return true, if successful
	 */
	protected boolean isDrillPathAvailable (WebTitle title) {
		// The result starts true only when the cell has a web object, showDrillHyperlink is set
		// and the cell needs a link; each later check can only turn it off. For example, a type-3
		// title with showDrillDownOnly set always yields false.
		boolean isDrillPathAvailable = false;
		

		if (hasWebObject() && isFPTrue("showDrillHyperlink") && cellNeedsLink()) {
			
			isDrillPathAvailable = true;
			
			if (title.getType() == 3 && !isFPTrue("showDrillHyperlinkMetric"))
				isDrillPathAvailable = false;

			if (isDhtml() && !isFPTrue("showDrillCheckBox"))
				isDrillPathAvailable = false;			

			if (title.getType() == 3 && isFPTrue("showDrillDownOnly"))
				isDrillPathAvailable = false;

			if (isAccessibilityMode())
				isDrillPathAvailable = false;
		}
		
		return isDrillPathAvailable;
	}

	/**
	 * Both exceptions propagate; initTitleInformation and initDNDForExecuteMode catch them.
	 */
	protected WebGridData getGridData() throws WebBeanException, WebObjectsException {
		return getViewBean().getViewInstance().getGridData();
	}

	/**
	 * For units that are not type 1 and are not new derived elements, the ID comes from the cell's
	 * subtitle and its first child. If that subtitle has an empty child list, the result is "". If
	 * the subtitle or its child list is null, the result is null. Otherwise the cell's subtitle is
	 * used, falling back to the first grid subtitle. A WebObjectsException also yields null.
	 */
	protected String getSortID() {
		String sortID = null;
		WebTitle wt = getWebTitle();
		
		try {
			if( wt.getWebTemplateUnit().getUnitType() != 1 &&
					!ReportTransformHelper.isNewDerivedElements(wt)) {
				
					WebSubTitle wst = getSubTitle();
				    if(wst != null && wst.getSubTitles() != null) {
					    if( wst.getSubTitles().size() > 0 )
						   sortID = ReportTransformHelper.generateRowTitleSortID(wst, 
							    	wst.getSubTitles().get(0), wt.getAxisType());
					    else 
						    sortID = ""; //$NON-NLS-1$
				    }
			}
			else {
		        WebSubTitles wsts = wt.getGridSubTitles ();
		        WebSubTitle subTitle = getSubTitle();
		        
		        if( subTitle == null && wsts.size() > 0 )
		        	subTitle = wsts.get(0);
		        
	        	sortID = ReportTransformHelper.generateRowTitleSortID(wt, subTitle); 
			}
		}
		catch( WebObjectsException woe ) {
    		final String METHOD = "getSortID";
    		Log.logger.logp( Level.WARNING, ReportGridCellRowTitleImpl.CLASS_NAME,
    				METHOD, "Couldn't retrieve sortID" , woe);			
		}
		
		return sortID;
	}
	
	/**
	 * Recomputes the sort ID on every call rather than caching it.
	 */
	public boolean isSorted() {
    	return getSortStatus(getSortID(), _appliedSorts);
	}
	
	public boolean isSortAscending() {
    	return isSortAscending(getSortID(), _appliedSorts);
	}
	
	/**
	 * Event code 0 maps to the descending sort event and 1 to ascending; any other value returns
	 * null.
	 */
	public WebEvent getSortEvent(int event) {
		WebEvent retEvent = null;
		
		switch (event) {
	        case 0:
	            retEvent = getSortDescendingEvent();
	            break;
	        case 1:
	            retEvent = getSortAscendingEvent();
	            break;
         }
		
		return retEvent;
	}

	/**
	 * True when either the title or the template unit is present; the FINE message is logged on
	 * every call.
	 */
	protected boolean hasWebObject() {
        if (Log.logger.isLoggable(Level.FINE)) {
            final String METHOD_NAME = "hasWebObject" ;                 //$NON-NLS-1$
            Log.logger.logp(Level.FINE, ReportGridCellRowTitleImpl.CLASS_NAME, METHOD_NAME, "Property value");
        }
        
		return getWebTitle() != null || getWebTemplateUnit() != null;
	}
	
	/**
	 * Returns true only when the grid transform allows thresholds and the title's unit is type 1
	 * with attribute subtype 3072 and no derived elements in the working set. Any exception,
	 * including a missing title, makes it return false.
	 */
	public boolean canAddThresholds(){
		if( getReportGridTransform() == null || !getReportGridTransform().canAddThresholds())
			return false;

		try{
            WebTitle wt = getWebTitle();
            WebTemplateUnit wtu = wt.getWebTemplateUnit();
			switch (wtu.getUnitType()) {
				case 1:
					WebTemplateAttribute watt = (WebTemplateAttribute) wtu.getTarget();
					if (watt.getAttributeInfo().getSubType()  == 3072 
										&& watt.hasDerivedElements(getViewBean().getViewInstance().getWorkingSet()) == false)
						return true;
					else 
						return false;
				default:
					return false;
			}
		} catch (Exception e){
			return false;
		}
		
	}
}
