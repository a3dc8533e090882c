package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.DragAndDropItem;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebDrillPath;
import com.ralrerix.web.objects.WebGridData;
import com.ralrerix.web.objects.WebGridTitles;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebMetricHeader;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportGrid;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameters;

import java.util.HashMap;

/**
 * This ReportGridCellRowHeaderImpl object is based on class ReportGridCellHeader
 * 
 *          This class is used for Row titles.
 *          It contains information about how a particular row title header
 *          will be rendered.  It serves as the bulk of the header-specific
 *          logic for the row titles of the report grid.
 * 
 * @see AbstractReportGridCellHeader
 */

public class ReportGridCellRowHeaderImpl extends AbstractReportGridCellHeader implements ReportGridCellRowHeader
{
    static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ReportGridCellRowHeaderImpl";
    private WebTemplateUnit _unit;
    private int outlineModeRowCount = 0;
    private String outlineModeSubtotalName = "";
    private boolean showOutlineModeImage = false;
    private static final double INDENT = 10.0;
    /**
     * Method reset
     * 
     *          This method resets certain variables back to there initial state.
     */

    public void reset()
    {
        // The parent state is cleared first, then the row-specific outline fields go back to their
        // defaults so a reused cell carries nothing over.
        super.reset();
        _unit = null;
        outlineModeRowCount = 0;
        outlineModeSubtotalName = "";
        showOutlineModeImage = false;
    }

    ////////////////////////////////
    // Private Helper Functions
    ////////////////////////////////

    protected void initCell()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.ReportGridCellRowHeaderImpl", "initCell");
        
        // row header cell type
        setCellType(3);
        setStyle("rowHeader");
        
        if (isAccessibilityMode())
        {
            // In accessibility mode every row header starts with row scope; initHeaderInformation
            // may later change it to rowgroup.
            addExtraAttribute("scope", "row");
        }
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.ReportGridCellRowHeaderImpl", "initCell");
    }

    ////////////////////////////////
    // Accessor Functions
    ////////////////////////////////

    /*
    ** Implement the methods in ReportGridCellHeader
    */

    /**
     * Method init
     * 
     *          This method is used to initialize cell.
     *          Javadoc description supplied by ReportGridCellHeaderImpl of interface init.
     * 
     * @param ctx FormalParameters
     * @see ReportGridCellHeaderImpl#init(FormalParameters)
     */

    @Deprecated
    public void init( FormalParameters ctx )
    {
        super.init( ctx );
        initCell();
    }

    /**
     * Method init
     * 
     *          This method is used to initialize cell.
     *          Javadoc description supplied by ReportGridCellHeaderImpl of interface init.
     * 
     * @param component WebComponent
     * @param ctx FormalParameters
     * @see ReportGridCellHeaderImpl#init(WebComponent, FormalParameters)
     */

    @Deprecated
    public void init( WebComponent component, FormalParameters ctx )
    {
        super.init( component, ctx );
        initCell();
    }

    /**
     * Method init
     * 
     *          This method is used to initialize cell.
     *          Javadoc description supplied by ReportGridCellHeaderImpl of interface init.
     * 
     * @param component WebComponent
     * @param ctx HashMap
     * @see ReportGridCellHeaderImpl#init(WebComponent, HashMap)
     */

    @Deprecated
    public void init( WebComponent component, HashMap ctx )
    {
        super.init( component, ctx );
        initCell();
    }

    public void init( TransformContext ctx )
    {
        super.init(ctx);
        initCell();
    }
    
    /**
     * This overload does not call initCell, so row header type, style and scope are left to the
     * parent init.
     */
    public void init( TransformContext ctx, WebTemplateMetric aTemplateMetric )
    {
        super.init(ctx, aTemplateMetric);
     }
     
    /**
     * Method init
     * 
     *          This method is used to initialize cell.
     *          Javadoc description supplied by ReportGridCellHeaderImpl of interface init.
     * 
     * @param component WebComponent
     * @param aTemplateMetric WebTemplateMetric
     * @param ctx FormalParameters
     * @see ReportGridCellHeaderImpl#init(WebComponent, WebTemplateMetric, FormalParameters)
     */

    @Deprecated
    public void init( WebComponent component, WebTemplateMetric aTemplateMetric, FormalParameters ctx )
    {
    	// The template metric is set after initCell, and its alias and description are
    	// HTML-encoded before display.
    	super.init( component, ctx );
    	initCell();
    	
    	// this is a metric so set it!
        setWebTemplateMetric( aTemplateMetric );
		
    	setText( HTMLHelper.encode( aTemplateMetric.getAlias() ) );
    	setDescription( HTMLHelper.encode( aTemplateMetric.getMetric().getDescription() ) );
    }

    /**
     * Method init
     * 
     *          This method is used to initialize cell.
     *          Javadoc description supplied by ReportGridCellHeaderImpl of interface init.
     * 
     * @param component WebComponent
     * @param aTemplateMetric WebTemplateMetric
     * @param ctx HashMap
     * @see ReportGridCellHeaderImpl#init(WebComponent, WebTemplateMetric, HashMap)
     */

    @Deprecated
    public void init( WebComponent component, WebTemplateMetric aTemplateMetric, HashMap ctx )
    {
    	// This overload passes everything to the parent and does not call initCell here.
    	super.init( component, aTemplateMetric, ctx );
    }

     /**
     * Method init
     * 
     *          This method is used to initialize cell.
     *          Javadoc description supplied by ReportGridCellHeaderImpl of interface init.
     * 
     * @param component WebComponent
     * @param aUnit WebTemplateUnit
     * @param ctx FormalParameters
     * @see ReportGridCellHeaderImpl#init(WebComponent, WebTemplateUnit, FormalParameters)
     */

    @Deprecated
    public void init( WebComponent component, WebTemplateUnit aUnit, FormalParameters ctx )
    {
    	super.init( component, ctx );
    	initCell();

    	// set the template unit
    	_unit = aUnit;
    }
	
    public void init( TransformContext ctx, WebHeader aHeader )
    {
        super.init(ctx);
        initCell();
        
        // now init with the header
        initHeaderInformation(aHeader);
    }
    
    private boolean isFitToContents()
    {
    	try {
    		// Any failure reading the column scenario is treated as not fitting to contents.
    		return getViewBean().getViewInstance().getGridWidths().getColumnScenario() == 2;
    	}catch ( WebObjectsException e ){
    	}catch ( WebBeanException f ){
		}
    	return false;
    }
    
    private boolean isFitToWindow()
    {
    	try {
    		// Any failure reading the column scenario is treated as not fitting to window.
    		return getViewBean().getViewInstance().getGridWidths().getColumnScenario() == 1;
    	}catch ( WebObjectsException e ){
    	}catch ( WebBeanException f ){
		}
    	return false;
    }
    
    private void initHeaderInformation(WebHeader aHeader)
    {
        // set the header
        setWebHeader( aHeader );

        // Init the header information.            
   		try
   		{
   			WebReportGrid grid = getGridData().getWebReportGrid();
   			WebGridTitles colTitles = grid.getColumnTitles();
   			int numCols = colTitles.size();
   			int numRows = grid.getRowTitles().size();

   			int rowSpan = aHeader.getRowSpan();
   			int colSpan = aHeader.getColSpan();
   			// Extra spanning only happens when the grid-titles-overlap check is unavailable; with
   			// that feature on, the header keeps its own row and column span.
   			if( !isFeatureAvailable("check-grid-titles-overlap") )
   			{
   				if( numCols > 0 )
   				{
   					// Fit-to-contents (scenario 2) and fit-to-window (scenario 1) can collapse
   					// attribute forms, so which header spans over the column titles depends on
   					// multi-form and long-name settings rather than simply on the last header.
   					if (isFitToContents() || isFitToWindow()) {
   						String lName = ViewBeanTransformHelper.ReadReportSettings(getViewBean(),"Template Formatting","LongNames");
   						// Long names count as off only when the report setting reads exactly "0";
   						// a missing setting is treated as long names on.
   						boolean noLongNames = (lName !=null && "0".equals(lName));
   						// span over the column headers...
   						//starting with leaf they are not collapsed, without multi-form they are not collapsed
   						if (aHeader.isBeforeLast() && aHeader.isMultiForm() && noLongNames || aHeader.isLast() && (!aHeader.isMultiForm() || !noLongNames))
   						 colSpan++;
   					} else {
   						// span over the column headers...
   						if( aHeader.isLast() )
   							colSpan++;
   					}
   				}
   				// With no row titles at all, the first header widens by one more column to fill
   				// the empty row-title area.
   				if( numRows == 0 && aHeader.isFirst() )
   					colSpan++;
   			}   
            setRowSpan( rowSpan );
   			setColSpan( colSpan );
   			
   			String                    cssClass = null;

   			// determine the class
            if ( isFPTrue("useBuiltInFormat") )
            {
                // With built-in formatting, the header's own CSS class wins; the default text
                // decoration class is used only when it has none.
                if (aHeader.getCssClass() != null)
                    cssClass = aHeader.getCssClass();
                else
                    cssClass = "cssTextDecorationDefault";
            }
            else if (ReportTransformHelper.isTotal(aHeader))
            {
                // Total headers get the "rowHeader-total" base style, picked per grid row ordinal,
                // so totals can be styled apart from ordinary rows.
                cssClass = getStyleForNonBuiltInFormat("rowHeader-total", aHeader.getContainer().getGridRow().getOrdinal());
            }
            else
            {
                cssClass = getStyleForNonBuiltInFormat("rowHeader", aHeader.getContainer().getGridRow().getOrdinal());
            }
            
            
   
   			setText(HTMLHelper.encode(aHeader.getDisplayName()));
   			setCellColor(aHeader.getCellColor());
   			// The cast to WebMetricHeader holds because isMetric, with no template metric set,
   			// only reports true for header type 4.
   			if (isMetric())
   			   setDescription(HTMLHelper.encode(((WebObjectInfo) ((WebMetricHeader) aHeader).getWebMetric()).getDescription()));
   				
   			if( isDrillPathAvailable(aHeader) )
   			{
   				WebDrillPath path = getDrillPathWithHighImportance();
   				// only add an href if the path was not null as well.
   				if( path != null )
   				{
   					setDrillPath( path.getName() );
   				}
   			}
   			
   			// Unless row header wrapping is requested, "nw" is added to the class, or becomes the
   			// whole class if none was found.
   			if( !isFPTrue( "wrapRowHeader" ) )
   			{
   				if (StringUtils.isNotEmpty(cssClass)) {
   				    cssClass = cssClass + " nw";
   				} else {
   				    cssClass = "nw";
   				}
   			}
   			
   			// An empty class is never applied, so the "rowHeader" style set by initCell stays in
   			// place.
   			if (StringUtils.isNotEmpty(cssClass)) {
   			    setStyle(cssClass);
   			}
   			
   			if( isAccessibilityMode() )
   			{
   				// A header spanning more than one row labels a row group for screen readers; a
   				// single-row header labels just its row.
   				if( rowSpan > 1 )
   					addExtraAttribute("scope","rowgroup");
   				else
   					addExtraAttribute("scope","row");
   			}
   			
   			// set hyperlink navigation information
   			processHyperLinkNavigationInfo();
   		}
   		catch ( WebBeanException e )
   		{
   			// On either lookup failure the remaining setup is skipped, so span, text, style and
   			// drill path may stay at their earlier values.
   			Log.logger.logp( Level.WARNING,CLASS_NAME, "initHeaderInformation",
   						 "Could not retrieve ViewInstance from vb while initializing cell.",e );
   		}
   		catch ( WebObjectsException f )
   		{
   			Log.logger.logp( Level.WARNING,CLASS_NAME, "initHeaderInformation",
   						 "Could not retrieve ReportData from view instance while initializing cell.",f );
   		}
    }
    
    /**
     * Method init
     * 
     *          This method is used to initialize cell.
     *          Javadoc description supplied by ReportGridCellHeaderImpl of interface init.
     * 
     * @param component WebComponent
     * @param aHeader WebHeader
     * @param ctx HashMap
     * @see ReportGridCellHeaderImpl#init(WebComponent, WebHeader, HashMap)
     */

    @Deprecated
    public void init( WebComponent component, WebHeader aHeader, HashMap ctx )
    {
        super.init( component, ctx );
        initCell();

        initHeaderInformation(aHeader);
    }

    /**
     * Method isMetricDrillable
     * 
     *          Javadoc description supplied by ReportGridCellHeaderImpl of interface isMetricDrillable.  	
     * 
     * @param aHeader WebHeader
     * @param aDrillPath WebDrillPath
     * @return boolean
     * @see ReportGridCellHeaderImpl#isMetricDrillable(WebHeader, WebDrillPath)
     * 
     */

    public boolean isMetricDrillable( WebHeader aHeader, WebDrillPath aDrillPath )
    {
    	return super.isMetricDrillable( aHeader, aDrillPath );
    }
    
    protected boolean isDrillAvailable()
    {
        // set the drill flag
        boolean isDrillAvailable = false;
        
        // default to include the drillLink
        if ( hasWebObject() &&
           ( _sharedCellProperties.showDrillRMC() ||
        	 _sharedCellProperties.showDrillHyperlink() ) &&
           !ReportTransformHelper.isTotal(getWebHeader()) )
        {
        	isDrillAvailable = true;
        	// Metric headers stay drillable only if metric drilling is enabled in the context menu
        	// and drill-down-only is off.
        	if (isMetric())
            {
                if( !_sharedCellProperties.showDrillRMCMetric() )
                isDrillAvailable = false;
                if (_sharedCellProperties.showDrillDownOnly() )
                isDrillAvailable = false;
            }
        }
        
        return isDrillAvailable;
    }

    // this function will be used by the context menu
    @Deprecated
    protected void appendContextMenuItems(ContextMenu aContextMenu)
    {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME,"appendContextMenuItems",aContextMenu);
        
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME,"appendContextMenuItems");  
    }

    /**
     * Method canInsertShortcutMetric
     * 
     *          This method returns true if a shortcut metric can be inserted, otherwise false if the
     *          cell cannot contain a shortcut metric.  The grid transform must allow shortcut metrics.
     *          Javadoc description supplied by ReportGridCellHeaderImpl of interface canInsertShortcutMetric.
     * 
     * @return true if a short cut metric can be inserted.
     * 
     * @see ReportGridCellHeaderImpl#canInsertShortcutMetric()
     */

    public boolean canInsertShortcutMetric()
	{
		// this is a metric header so enable this command if the grid transform indicates
		// that it is possible.
		return isMetric() && (getReportGridTransform() != null) && getReportGridTransform().canInsertShortcutMetric();
	}

	public boolean canPivot()
	{
		// Row header cells never offer pivot or sort.
		return  false;
	}

	public boolean canSort()
	{
		return  false;
	}

	public boolean canRemoveFromGrid()
	{
		boolean result = false;
		// Only metric headers can be removed from the grid.
		if( isMetric() )
		{
			result = true;
		}
		return result;
	}
    
    public boolean canRemoveFromReport()
    {
        boolean result = false;
        // Only metric headers can be removed from the report.
        if ( isMetric() )
        {
            result = true;
        }
        return result;
    }
    
    @Deprecated
    protected void renderContextMenu(MarkupOutput out)
    {
        out.append(getContextMenu().getTriggerString(1));
        
        // The drill element is written as a D1 attribute only when the cell is drillable.
        if (isDrillAvailable()) {
            out.append(" D1=\"");
            out.append(getWebHeader().getDrillElement());
            out.append("\" ");
        }
    }
    
    
	/**
	 * This method will call the necessary methods to render a drill
	 * check box around the cell.
	 */

	protected void generateDrillCheckBox( MarkupOutput out )
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME,"generateDrillCheckBox",out);
		
		Tag checkTag = generateDrillCheckBoxTag();
        boolean displayCheckBox = checkTag != null;
        
		// we have a valid tag
		if ( displayCheckBox )
		{
			checkTag.render( out );
		}
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME,"generateDrillCheckBox");
	}
	
	protected void generateFilterOnSelectionCheckBox( MarkupOutput out )
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME,"generateFilterOnSelectionCheckBox",out);
		
		Tag checkTag = generateFilterOnSelectionCheckBoxTag();
        boolean displayCheckBox = checkTag != null;
        
		// we have a valid tag
		if ( displayCheckBox )
		{
			checkTag.render( out );
		}
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME,"generateFilterOnSelectionCheckBox");
	}
	
	/**
	 * From HeaderBean
	 */
	public boolean isMetric( )
	{
		boolean result = false;
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME,"isMetric");
		// A set template metric marks the cell as a metric even without a header.
		if( getWebTemplateMetric() != null )
		{
			result = true;
		}
		else
		{
			// if there is a valid header check for a metric header
			if( (getWebHeader() != null) && (getWebHeader().getHeaderType() == 4) )
			{
				result = true;
			}
		}
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME,"isMetric",String.valueOf(result));
		return result;
	}

	/*(non-Javadoc)
     * @see com.ralrerix.web.app.transforms.ReportGridCellHeader#canMetricFilterOn()
     */
    public boolean canMetricFilterOn()
    {
        boolean result = super.canMetricFilterOn();
        if (result) {
            // also try to get the metric. if it is null then do not display the menu item.
            WebTemplateMetric aTemplateMetric = getWebTemplateMetric(true);
            if (aTemplateMetric != null){
                // Filtering on a metric also needs a resolvable template metric whose metric is
                // usable; otherwise the menu item is hidden.
                result = canUse(aTemplateMetric.getMetric());
            } else {
                result = false;
            }
            
        } 
        return result;
    }

     protected void generateOutlineModeImage(MarkupOutput out)
     {
   		if ( Log.logger.isLoggable(Level.FINE) )
   			Log.logger.entering(CLASS_NAME,"generateOutlineModeImage", new Object[] { out });
   		
     	if ( ( getViewBean() != null ) && ( getWebHeader() != null ) && !isDesignMode())
     	{
     		try
     		{
     			WebReportGrid aWebReportGrid = getViewBean().getViewInstance().getGridData().getWebReportGrid();
                WebHeader aHeader = getWebHeader();
     		
                // The outline toggle shows for non-total headers above the row-title depth limit
                // when requested, and for totals spanning more than one row.
                if (  ( isValidDepth(aWebReportGrid, aHeader ) && !isTotal() && getShowOutlinemodeImage() )
                	|| ( isTotal() && aHeader.getRowSpan() != 1 )
                   )
                {
					// render outline mode images
					out.append("<SPAN CLASS=\"");
					out.append(getFPStringValue("cssPrefix"));
					out.append(getFPStringValue("cssOutlineModeContractImage"));
					out.append("\" sty=\"outimg\" dpt=\"");
					out.append(String.valueOf(aHeader.getDepth()));
					if (isTotal()){
						out.append("\" ist=\"1");
					}
					out.append("\" rcnt=\"");
					out.append(String.valueOf(getOutlinemodeRowCount()));
					out.append("\" ");
					
					// The same ID/NAME pair goes on the SPAN for text toggles, or on the IMG for
					// image toggles, so each row has exactly one element with ID
					// reportId_rowCount.
					String idNameAttributes = "";
					idNameAttributes = "ID=\"" + getFPStringValue("uniqueReportId") + "_" + getOutlinemodeRowCount() + "\"";
					idNameAttributes += " NAME=\"" + getFPStringValue("uniqueReportId") + "_" + getOutlinemodeRowCount() + "\"";
					
					if( !isFPTrue("useImagesForOutlineMode"))
					{
						// outline mode row id = reportId_rowCount
						out.append(idNameAttributes);
					}
					out.append(" >");
					// if we are to use images the call the method to generate an image. otherwise we are going to render text [-]
					if( isFPTrue("useImagesForOutlineMode"))
					{
						HTMLHelper.generateIMG(out, 0, _imgBasePath, getImgName("imgOutlineContract"), 9, 16, "", 0, "ABSMIDDLE", idNameAttributes);
					}else{
						// Without images the toggle renders as the text "[-] ".
						out.append("[-] ");
					}
					
				    out.append("</SPAN>");
		  
                }
     		} catch ( MSTRCheckedException ex ){
     		    Log.logger.logp(Level.WARNING, CLASS_NAME, "generateOutlineModeImage", "EXCEPTION", ex );
     		}
     	}
		if ( Log.logger.isLoggable(Level.FINE) )
			Log.logger.exiting(CLASS_NAME,"generateOutlineModeImage");
     	return;
     }
     
     protected void generateOutlineSubTotalName(MarkupOutput out)
     {
   		if ( Log.logger.isLoggable(Level.FINE) )
   			Log.logger.entering(CLASS_NAME,"generateOutlineSubTotalName", new Object[] { out });

     	// A non-breaking space always comes first, even when there is no subtotal name.
     	out.append("&nbsp;");

     	String subtotalName = getOutlinemodeSubTotalName();
     	// Only a non-empty subtotal name is shown, in parentheses, and it is written through
     	// appendHtml.
     	if (StringUtils.isNotEmpty(subtotalName)) {
			out.append("(");
			 out.appendHtml(subtotalName);
 			out.append(")");
     	}
     	
		if ( Log.logger.isLoggable(Level.FINE) )
			Log.logger.exiting(CLASS_NAME,"generateOutlineSubTotalName");
     }
     
     
     ////////////////////////////////
     // Accessor functions
     ////////////////////////////////
     
     protected int getOutlinemodeRowCount() 
     {
   		if (Log.logger.isLoggable(Level.FINE))
   			Log.logger.entering(CLASS_NAME,"getOutlinemodeRowCount");
   		if (Log.logger.isLoggable(Level.FINE))
   			Log.logger.exiting(CLASS_NAME,"getOutlinemodeRowCount",String.valueOf(outlineModeRowCount));
          
          return outlineModeRowCount;
     }

     public void setOutlinemodeRowCount(int aRowCount) 
     {
   		if (Log.logger.isLoggable(Level.FINE))
   			Log.logger.entering(CLASS_NAME,"setOutlinemodeRowCount",new Object[] {String.valueOf(aRowCount)});
          
          outlineModeRowCount = aRowCount;
   		if (Log.logger.isLoggable(Level.FINE))
   			Log.logger.exiting(CLASS_NAME,"setOutlinemodeRowCount");
     }
     
     protected String getOutlinemodeSubTotalName() 
     {
   		if (Log.logger.isLoggable(Level.FINE))
   			Log.logger.entering(CLASS_NAME,"getOutlinemodeSubTotalName");
   		if (Log.logger.isLoggable(Level.FINE))
   			Log.logger.exiting(CLASS_NAME,"getOutlinemodeSubTotalName",outlineModeSubtotalName);
          
          return outlineModeSubtotalName;
     }

     public void setOutlinemodeSubTotalName(String aRowSubTotalName) 
     {
   		if (Log.logger.isLoggable(Level.FINE))
   			Log.logger.entering(CLASS_NAME,"setOutlinemodeSubTotalName",new Object[] {aRowSubTotalName});
          
          outlineModeSubtotalName = aRowSubTotalName;
   		if (Log.logger.isLoggable(Level.FINE))
   			Log.logger.exiting(CLASS_NAME,"setOutlinemodeSubTotalName");
     }

     protected boolean getShowOutlinemodeImage() 
     {
   		if (Log.logger.isLoggable(Level.FINE))
   			Log.logger.entering(CLASS_NAME,"getShowOutlinemodeImage");
   		if (Log.logger.isLoggable(Level.FINE))
   			Log.logger.exiting(CLASS_NAME,"getShowOutlinemodeImage",String.valueOf(showOutlineModeImage));
          
          return showOutlineModeImage;
     }

     public void setShowOutlinemodeImage(boolean aVisible) 
     {
   		if (Log.logger.isLoggable(Level.FINE))
   			Log.logger.entering(CLASS_NAME,"setShowOutlinemodeImage",new Object[] {String.valueOf(aVisible)});
          
          showOutlineModeImage = aVisible;
   		if (Log.logger.isLoggable(Level.FINE))
   			Log.logger.exiting(CLASS_NAME,"setShowOutlinemodeImage");
     }
    

    public void setOutlinemodeWrapHeaderText( boolean aWrapText )
    {
    	_isWrapHeaderText = aWrapText;
    }

    protected Tag generatePivotButton( int unitIdx )
    {
        return null;
    }
     
    protected void generatePreContent( MarkupOutput out )
    {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME,"generatePreContent",out);
		
        // outline mode images and expand/collapse content are only rendered in DHTML
        if (isOutlineModeEnabled() && isDhtml())
        {
	  	  	// Headers that can expand and collapse render recursive-aggregation content instead of
	  	  	// outline images.
	  	  	if( canExpandCollapse() )
	  	  	{
	  	  		generateRAPreContent( out );
	  	  	}
	  	  	// no outline mode images in static outline mode or in RW static view mode
	  	  	else if (!isFPTrue("staticOutlineMode") &&
	  	  	         ( (getViewBean().getParent() instanceof RWBean && 
	  	  	        	 !isFeatureAvailable("rw-static-view-mode") )
	  	  	         || getViewBean().getParent() instanceof ReportBean ))
	  	  	{
	  	  		generateOutlineModeImage( out ); 
	  	  	}
        }
		// before the cell content, we need to render drillCheckBox
        if ( hasWebObject()
                && ( isFeatureAvailable("show-filter-on-selections-checks") 	|| !isDhtml() ))
		{
			// make a check for the drill edit mode
			if( isFeatureAvailable("drill-editor-open") )
			{
				generateDrillCheckBox( out );
			}
			else if( canFilter() && isFeatureAvailable("filteronselection-editor-open") )
		    {
				generateFilterOnSelectionCheckBox( out );
		    }
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME,"generatePreContent");
    }
    
    /**
     * Method getExtraStyle.
     * 
     * @return Returns inherited extra style plus added needed
     *          style.
     */

    public String getExtraStyle()
    {
        String returnValue = super.getExtraStyle();

        if ( ( getViewBean() != null ) && ( getWebHeader() != null ) && !isDesignMode())
        {
             try
             {
                WebGridData gridData = getViewBean().getViewInstance().getGridData();
                WebReportGrid aWebReportGrid = gridData.getWebReportGrid();
                WebHeader header = getWebHeader();
                // Each recursive aggregation level indents the header by INDENT points on top of
                // its formatted left padding, e.g. level 2 with "3,5" padding gives 3.5 + 10 * 2 =
                // 23.5pt.
                int ralevel = header.getRALevel();
                if (ralevel > 0)
                {
                    double leftPad = 0.0;
                    String leftPaddingStr = header.getCssFormat().getValue("FormattingPadding", "LeftPadding");
                    if (StringUtils.isNotEmpty(leftPaddingStr)) {
                        // accept "," as decimal separator
                        String convertedLeftPadding = StringUtils.replaceString(leftPaddingStr, ",", ".");
                        leftPad = Double.parseDouble(convertedLeftPadding);
                    }
                    
                    double padding = leftPad + INDENT * ralevel;
                    // A separator is added only when earlier style text exists and does not
                    // already end with one, so declarations never run together.
                    if( returnValue.length()>0 && !returnValue.endsWith(";") )
                        returnValue += ";";
                    returnValue += "padding-left:" + padding + "pt;";
                }
            } catch (MSTRCheckedException ex)
            {
                 Log.logger.logp(Level.WARNING, CLASS_NAME, "generateTreeNodeImage", "EXCEPTION", ex );
            }
        }
    	
        return returnValue;
    }
    
	protected void initDNDForDesignMode(DragAndDropItem dnd) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "initDNDForDesignMode",
					new Object[] { dnd });

		WebTemplateMetric templateMetric = getWebTemplateMetric();
		if (templateMetric != null) {
			// The object falls back to the template metric's prompt when it has no metric, so the
			// ID and type come from the prompt.
			WebObjectInfo obj = (templateMetric.getMetric() != null) ? (WebObjectInfo) templateMetric
					.getMetric()
					: (WebObjectInfo) templateMetric.getPrompt();
			String objID = obj.getID();
			int objType = obj.getType();
			dnd.setDraggable(true);
			dnd.setType("MV");
			dnd.setOrientation("H");
			dnd.setAxisID(1);
			dnd.setDepth(templateMetric.getPosition());
			dnd.setAttFormPosition(1);
			dnd.setObjectID(objID);
			dnd.setObjectType(objType);
			dnd.setDescription(getText());
			dnd.setObjectDescription(XMLUtils.encodeXMLAttribute(
					getDescription()));
			String cellIDwithUniqueReportID = ViewBeanTransformHelper
					.getUnitCellId(getFPStringValue("uniqueReportId"),
							-1, templateMetric.getPosition(), 1);
			setCellID(cellIDwithUniqueReportID);
			dnd.setIsLocked(templateMetric.isLocked());

			addToStyle("cursor:pointer;");
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "initDNDForDesignMode");
	}
	
	protected void initDNDForExecuteMode(DragAndDropItem dnd) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "initDNDForExecuteMode",
					new Object[] { dnd });

		WebHeader header = getWebHeader();
		if (isMetric()) {
			WebMetricHeader metricHeader = (WebMetricHeader) header;
			WebMetric metric = metricHeader.getWebMetric();
			dnd.setDraggable(true);
			dnd.setType("MV");
			dnd.setAxisID(1);
			dnd.setOrientation("H");
			// In execute mode the depth is the header's mix value, the same value used to build
			// the cell ID.
			dnd.setDepth(header.getMix());
			dnd.setObjectID(metric.getID());
			dnd.setObjectType(metric.getType());
			dnd.setDescription(getText());
			String cellIDwithUniqueReportID = ViewBeanTransformHelper.getUnitCellId(getFPStringValue("uniqueReportId"), -1, header.getMix(), 1);
			setCellID(cellIDwithUniqueReportID);
			
			try { 							
			 	WebTemplate aTemplate = getGridTemplate();
		        // Locking comes from the matching template metric; if the template lookup fails
		        // the lock flag is left unset and only logged.
		        int index = aTemplate.getTemplateMetrics().keyOf(metric);
		        dnd.setIsLocked(aTemplate.getTemplateMetrics().getItemByKey(index).isLocked());
			} catch (WebBeanException e) {
			    Log.logger.logp(Level.WARNING, CLASS_NAME, "initDNDForExecuteMode", "EXCEPTION", e );
			} catch (WebObjectsException e) {
			    Log.logger.logp(Level.WARNING, CLASS_NAME, "initDNDForExecuteMode", "EXCEPTION", e );
			}

			// The pointer cursor is added only when drag and drop is enabled, though the item is
			// marked draggable regardless.
			if (isFPTrue("isDragAndDropEnabled")) {
				addToStyle("cursor:pointer;");
			}
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "initDNDForExecuteMode");
	}
	
    protected boolean isDrillPathAvailable(WebHeader aHeader)
	{
		boolean result = false;
		// Drill links need a header or template metric and never apply to totals.
		if( hasWebObject() && !ReportTransformHelper.isTotal(aHeader) )
		{
			if( isFPTrue( "showDrillHyperlink" ) && cellNeedsLink())
			{
				// We do have a drill path available
				result = true;
				// but check whether we have a metric and if we are supposed to link that one
				if (isMetric())
				{
					// we have a metric
					if( !isFPTrue( "showDrillHyperlinkMetric" ) )
					{
						result = false;
					}
				}
				if (isMetric())
				{
					if( isFPTrue( "showDrillDownOnly" ) )
					{
						result = false;
					}
				}
                // Accessibility mode removes drill links after every other check, whatever the
                // other settings.
                if ( isAccessibilityMode() )
               {
                       // no drill links in accessibility mode
               		result = false;
                 }
			}
		}
		return result;
	}
    
    protected WebGridData getGridData() throws WebBeanException, WebObjectsException {
		return getViewBean().getViewInstance().getGridData();
	}
	
	protected String getSortID()
    {
        return ViewBeanTransformHelper.generateColHeaderSortID(getViewBean(), getWebHeader());
    }
    
    protected WebTemplate getGridTemplate() throws WebBeanException, WebObjectsException {
    	return getViewBean().getViewInstance().getTemplate();
	}
	 
    protected boolean hasWebObject()
    {
   		if(Log.logger.isLoggable(Level.FINE))
   			Log.logger.logp(Level.FINE, CLASS_NAME,"hasWebObject","Property value" );
   		return (getWebHeader() != null ) || ( getWebTemplateMetric() != null );
    }
    
    private int getRowTitleHeaderCount(WebReportGrid theWebReportGrid) 
    {
    	int iCount = 0;
		
		// get the row titles
		WebGridTitles rowTitles = theWebReportGrid.getRowTitles();
		
		// go through the row titles
		for( int i = 0; i < rowTitles.size(); i++ )
		{
		    // The sum adds every row title's header count, e.g. titles with 2 and 3 headers give
		    // 5.
		    iCount = iCount + rowTitles.get( i ).getHeaderCount();
		}
	    return(iCount); 
    }

    
	
	private boolean isValidDepth (WebReportGrid theWebReportGrid, WebHeader theWebHeader)
	{
		int iDepthCount = 0;
		
		// metric titles count all row title headers
		if( (theWebHeader.getTitle() != null) && (theWebHeader.getTitle().getType()== 2) )
		{
			iDepthCount = getRowTitleHeaderCount(theWebReportGrid);
		}
		else
		{
			iDepthCount = theWebReportGrid.getRowTitles().size(); 
		}

		// A header is a valid depth only when its depth is strictly below the limit, so the
		// deepest level gets no outline toggle.
		return (theWebHeader.getDepth() < iDepthCount);
	}
}
