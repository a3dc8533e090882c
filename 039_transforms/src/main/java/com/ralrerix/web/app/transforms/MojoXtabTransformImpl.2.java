package com.ralrerix.web.app.transforms;
import com.ralrerix.utils.HashList;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWViewBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ResultSetBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebCSSHelper;
import com.ralrerix.web.objects.WebColumn;
import com.ralrerix.web.objects.WebColumns;
import com.ralrerix.web.objects.WebGridData;
import com.ralrerix.web.objects.WebGridRows;
import com.ralrerix.web.objects.WebGridWidths;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportGrid;
import com.ralrerix.web.objects.WebRow;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebTransactableUnit;
import com.ralrerix.web.objects.WebVisualizationSettings;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.tasks.MobileTaskUtils;
import com.ralrerix.web.transform.FormalParameter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Builds the GridModel block for report grids and document grids. The optional parts (values, CSS,
 * thresholds, fill colors, column widths) follow the formal parameters below.
 */
public class MojoXtabTransformImpl extends MojoTemplateTransformImpl implements GridTransformHelper.ControlSelectionCheck {

    /**
     * Never reassigned in this class, so row headers always take title widths.
     */
    private static boolean forceColSpanOne = true;
    
    /** The formal parameter specifying the zoom factor */
	private FormalParameter zoomFactorParam;
	
    protected FormalParameter forceShowAttributeFormParam;
    
    protected FormalParameter includeThresholdParam;
    
    protected FormalParameter includeCSSParam;
    
    protected FormalParameter includeColWidthsParam;
    
    protected FormalParameter includeCellFillColorParam;
    
    protected FormalParameter includeCSSOnlyParam;
    
    protected FormalParameter includeDataBlockParam;
    
	/** The dpi conversion for the zoom level */
	private int dpiConversion;

	public List<WebColumn> getTitleWidths(){
    	try {
        	if(getViewBean() != null && getViewBean().getViewInstance() != null) {
                ArrayList columnWidths = new ArrayList();
                WebColumns widths = getViewBean().getViewInstance().getGridWidths().getColumns(false);
             	for (int i = 0; i < widths.size(); i++) {
             		WebColumn col = widths.get(i);
             		// Type 1 columns are always kept. Type 2 columns are dropped when
             		// removeExtraColumn() holds and either row titles exist or the only column
             		// title carries metrics. Every other type is skipped. A continue skips the add
             		// below, and a break falls through to it.
             		switch (col.getType()) {
                     case 1:
                         break;

                     case 2:
                         if (removeExtraColumn()) {
                             WebReportGrid grid = getViewBean().getViewInstance().getGridData().getWebReportGrid();
                             boolean hasEmptyRowTitles = grid.getRowTitles().isEmpty();
                             if (!hasEmptyRowTitles || 
                               (hasEmptyRowTitles && grid.getColumnTitles().size() == 1 && grid.getColumnTitles().hasMetrics())) {
                                 continue;
                             }
                         }
                         break;

                     default:
                         continue;
             		}
 
                 	columnWidths.add(col);
             	}
             	
                return columnWidths;
        	}
        	
    	} catch (Exception err) {
    		// Any failure is logged and ends in the empty list below, the same result as a missing
    		// view bean or view instance.
    		Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoXtabTransformImpl", "getTitleWidths", err.getMessage());
    	}
    	
    	return Collections.emptyList();
    }
    
    public List<WebColumn> getHeaderWidths() {
    	try {
        	if(getViewBean() != null && getViewBean().getViewInstance() != null) {
                ArrayList columnWidths = new ArrayList();
                WebColumns widths = getViewBean().getViewInstance().getGridWidths().getColumns(false, true);
             
             	for(int i = 0; i < widths.size(); i++) {
             		WebColumn col = widths.get(i);
             		// Only type 3 columns are kept, read with getColumns(false, true) rather than
             		// the one-argument form used for title widths.
             		if(col.getType() == 3) {
             			columnWidths.add(col);
             		}
             	}
             	
                return columnWidths;
        	}    		
    	}catch(Exception err) {
    		Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoXtabTransformImpl", "getHeaderWidths", err.getMessage());
    	}
    	
    	return Collections.emptyList();
    }
    
    protected WebCSSHelper getCssHelper() throws MSTRCheckedException {
    	// Returns null when there is no grid data.
    	if(getGridData() != null)
    		return getGridData().getCSSHelper();
    	else
    		return null;
    }
    
    @Override
    public void transformForRequestSuccessful(MarkupOutput output) {
    	// only DHTML requests are handled
    	if (false == isDhtml())
    		return;
    	
    	// CSS-only requests skip the parent transform. prepareToTransform still runs so the output
    	// and dpi are set up, and the model becomes a fresh GridModel block. If that block can't
    	// be created, the failure is only logged and templateBlockModel keeps its previous value.
    	if (isTrue(includeCSSOnlyParam)) {
    		// If CSS only, do not need data block.    		
    		prepareToTransform(output);  // create an empty model block
			try {
				this.templateBlockModel = BlockFactory.getInstance().newBlock("GridModel");
			} catch (Exception err) {
				Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoXtabTransformImpl", "transformForRequestSuccessful", "Cannot find GridModel block", err);
			}        		
    	} else {    		
    		super.transformForRequestSuccessful(output);
    	}        

    	// This runs after either branch, so CSS is also set when only CSS was requested.
    	if (isTrue(includeCSSParam)) {
    		setCss();
    	}
    }
    
    @Override
    protected void prepareToTransform(MarkupOutput output){
        super.prepareToTransform(output);

        // The default of 96 passed to fixInt equals the base in normalizePixels, so with that
        // default widths are scaled by zoom only.
        this.dpiConversion = HTTPHelper.fixInt(getAppContext().getPreferences().getValue("dpiConversion"), 96);
    }
    
    static boolean isCrosstab(WebTemplate t) throws WebBeanException, WebObjectsException {
    	if (t != null) {
    		Enumeration enumeration = t.getAxis(2).elements();
    		while (enumeration.hasMoreElements()) {
    			WebTemplateUnit u = (WebTemplateUnit) enumeration.nextElement();
    			// A crosstab is reported as soon as axis 2 holds any unit whose type is not 3, or
    			// axis 1 holds a unit of type 3. A null template or two empty axes give false.
    			if (3 != u.getUnitType()) {
    				return true;
    			}
    		}
    		
    		enumeration = t.getAxis(1).elements();
    		while (enumeration.hasMoreElements()) {
    			WebTemplateUnit u = (WebTemplateUnit) enumeration.nextElement();
    			if (3 == u.getUnitType()) {
    				return true;
    			}
    		}
    	}
    	
    	return false;
    }
   
    @Override
    protected Block createGridModelBlock() throws Exception {
    	Block modelBlock = super.createGridModelBlock();

    	ReportBean reportBean = getReportBean();
    	ViewBean viewBean = getViewBean();
    	
        if (reportBean!=null) {
            if (getAppContext() != null) {
                MojoXtabTransformImpl.addCacheInfo(modelBlock, reportBean);
            }
            if (isFeatureAvailable("execution-full-screen-mode")) {
                modelBlock.setOrCreateProperty("fs", "Boolean", true);
            }
            try {
                // For report output, send the message ID to the client side.
                modelBlock.getProperty("mid").setValue(reportBean.getMessageID());
                String name = reportBean.getObjectName();
                if (StringUtils.isNotEmpty(name)) {
            		modelBlock.getProperty("n").setValue(name);
                }
                // render the description of the report.
                String dsc = reportBean.getObjectInfo().getDescription();
                if (StringUtils.isNotEmpty(dsc)) {
                	modelBlock.getProperty("dsc").setValue(dsc);
                }
            } catch(Exception e){
            }
        } else if (viewBean instanceof RWViewBean) {
            try {
            	RWViewBean rwView = (RWViewBean) viewBean;
            	RWGridGraphDef gridGraphDef = rwView.getGridGraphDef();
                String selectedStyleName = gridGraphDef.getFormat().getValue("FormattingAppearance", "Name");
                if (StringUtils.isNotEmpty(selectedStyleName)) {
            		// The document style name is HTML-encoded before it goes into "n".
            		modelBlock.getProperty("n").setValue(HTMLHelper.encode(selectedStyleName));
                }
            } catch (Exception err) {
            }
        }

        boolean isEnableOutlineMode = getViewBean().isFeatureAvailable("check-outline-mode");
        if (isEnableOutlineMode) {
            modelBlock.setOrCreateProperty("olm", "Boolean", isEnableOutlineMode);
        }

        // When grid is empty, just write out error message. We don't need
        // to do anything else.
        if (GridTransformHelper.isGridEmpty(getGridData())) {
            // An empty grid returns here with only "eg" and "hgie" set, so slice ID, key,
            // transaction blocks, widths, headers and data are all left out. The message is the
            // grid's own error text, HTML-encoded, or the RW empty-grid message when that text is
            // null or empty.
            String emptyMessage;
            if(getGridData() == null
            		|| (getGridData().getErrorMsg() == null|| "".equals(getGridData().getErrorMsg())))
            {
            	emptyMessage = GridTransformHelper.getRWEmptyGridMessage(this);
            }	
            else {
               	emptyMessage = HTMLHelper.encode(getGridData().getErrorMsg());
            }
            modelBlock.getProperty("eg").setValue(emptyMessage);
            // "hgie" is the inverse of whether the active session shows the empty-report message
            // in documents.
            modelBlock.setOrCreateProperty("hgie", "Boolean", 
                    !ReportTransformHelper.checkDisplayEmptyReportMessageInRWD(
                            getAppContext().getAppSessionManager().getActiveSession()));
            return modelBlock;
        }
        
        if (viewBean instanceof RWViewBean) {
            modelBlock.getProperty("sid").setValue(viewBean.getSliceID());
            RWGridGraphDef grid = ((RWViewBean)viewBean).getGridGraphDef();
    		modelBlock.setOrCreateProperty("k", "String", grid.getKey());  		
    	    //Set current slice ID for gridGraphDef to get all controlKeys.
    		grid.setCurrentSliceID(viewBean.getSliceID());
    	    String topMostControlSelections = grid.getControlKeysWithTopMost();
    	    if(StringUtils.isNotEmpty(topMostControlSelections))
    	    	modelBlock.setOrCreateProperty("ctlTPKeys", "String", topMostControlSelections);
        }


        createTransactionDataValueBlocks(modelBlock);

        List markedRows = viewBean.getViewInstance().getGridData().getMarkedRowIndices();
        if (!markedRows.isEmpty()) {
            modelBlock.setOrCreateProperty("marked", "List", getIntegerValueListBlock(markedRows, "o"));
        }

        modelBlock.getProperty("afw").setValue(isFitToWindow());
        modelBlock.getProperty("afc").setValue(isFitToContents());
        modelBlock.getProperty("rh").setValue(getRowHeight());
        modelBlock.getProperty("co").setValue(isClipOverflowSet());
        modelBlock.getProperty("lhv").setValue(getLockHeadersValue());
        modelBlock.getProperty("mgh").setValue(getMergeHeaderValue());
    	
        modelBlock.setOrCreateProperty("odd", "Boolean", hasOnDemandDrill());
        if (isEnableOutlineMode) {
            // parseInt throws NumberFormatException if the outline expanding setting isn't an
            // integer, which aborts building the whole model block.
            int levels = Integer.parseInt(ViewBeanTransformHelper.ReadReportSettings(viewBean, "Template Formatting", "OutlineLevelExpanding"));           
            modelBlock.setOrCreateProperty("lvlepd", "Integer", levels);
        }

        // Values are optional, but headers and titles below are always built.
        if(isTrue(includeDataBlockParam))
        	modelBlock.getProperty("gvs").setValue(createGridDataModelBlock());

        modelBlock.getProperty("ghs").setValue(createGridHeadersModelBlock());

        modelBlock.getProperty("gts").setValue(createGridTitlesModelBlock());

        if (isTrue(includeCSSParam)) {
        	modelBlock.getProperty("css").setValue(createCssList());
        }
        
        // Result window block: sub-blocks "row" and "col" are used for pagination.
        if (reportBean != null) {
    		// For rows and for columns, "bb" gets the starting index, "bc" the page size and "tc"
    		// the grid total. Only reports get this window.
    		Block rwBlock = BlockFactory.getInstance().newBlock();
    		WebGridData webGrid = getGridData();
    		addResultWindow(rwBlock, "row", reportBean.getReportPageInfo().getStartingRow(), reportBean.getReportPageInfo().getRowsPerPage(), webGrid.getGridTotalRows());
    		addResultWindow(rwBlock, "col", reportBean.getReportPageInfo().getStartingColumn(), reportBean.getReportPageInfo().getColumnsPerPage(), webGrid.getGridTotalColumns());
    		modelBlock.getProperty("rw").setValue(rwBlock); 
        }
        
        // Thresholds are included when the parameter reads "true" in any letter case.
        boolean includeThreshold = getStringValue(includeThresholdParam).equalsIgnoreCase("true") ? true:false;
        if(includeThreshold){
        	modelBlock.getProperty("th").setValue(createThresholdList());
        }

        if(isTrue(includeCellFillColorParam)) {
        	modelBlock.getOrCreateProperty("fc", "List").setValue(createCellFillColorList());
        }
        
        return modelBlock;
    }
    
    /**
     * Only runs when the grid has a transaction element. Inputs on attribute forms and on metrics
     * are keyed by control key. Each gets its data-driven value list under "dcv", and its action
     * ID under "tcs" only when positive. tu is reused for every lookup.
     */
    private void createTransactionDataValueBlocks(Block modelBlock) throws WebObjectsException, WebBeanException {
        RWGridGraphDef gridGraphDef = getRWGridGraphDef();
        if (gridGraphDef != null) {
            WebTransactableUnit tu = gridGraphDef.getTransactionElement();
            if (tu != null) {
                Block dataCtrlValuesBlk = BlockFactory.getInstance().newBlock();
                Block actionCtrlsBlk = BlockFactory.getInstance().newBlock();               

                SimpleList templateAttributes = gridGraphDef.getViewInstance().getTemplate().getTemplateAttributes();
                for (int i=0; i < templateAttributes.size(); i++) {
                    WebTemplateAttribute ta = (WebTemplateAttribute) templateAttributes.item(i);
                    WebAttributeForms myForms = ta.getForms();
                    for (int j=0; j<myForms.size(); j++) {
                        tu = ta.getTransactableUnit(myForms.get(j).getID());
                        if (tu != null && tu.getInputControl() != null) {
                            RWControl control = tu.getInputControl();
                            dataCtrlValuesBlk.setOrCreateProperty(control.getKey(), "List", MojoRWDTransform.getDataDrivenValuesList(tu));
                            int actionID = control.getTransactionAction();
                            if (actionID > 0) {
                                actionCtrlsBlk.setOrCreateProperty(control.getKey(), "Integer", actionID);
                            }
                        }
                    }
                }
                
                WebTemplateMetrics metrics = gridGraphDef.getViewInstance().getTemplate().getTemplateMetrics();
                for (int i = 0; i < metrics.size(); i++) {
                    tu = metrics.get(i).getTransactableUnit();
                    if (tu != null && tu.getInputControl() != null) {
                        RWControl control = tu.getInputControl();
                        dataCtrlValuesBlk.setOrCreateProperty(control.getKey(), "List", MojoRWDTransform.getDataDrivenValuesList(tu));
                        int actionID = control.getTransactionAction();
                        if (actionID > 0) {
                            actionCtrlsBlk.setOrCreateProperty(control.getKey(), "Integer", actionID);
                        }
                    }
                }
                modelBlock.getProperty("dcv").setValue(dataCtrlValuesBlk);
                modelBlock.getProperty("tcs").setValue(actionCtrlsBlk);
            }
        }
    }
        
    /**
     * Stores the begin index, count and total of one axis under sectionName, e.g. "row".
     */
    private void addResultWindow(Block rwBlock, String sectionName, int index, int windowSize, int totalCount) throws Exception {
    	Block sectionBlock = BlockFactory.getInstance().newBlock();
        sectionBlock.getOrCreateProperty("bb", "Integer").setValue(index);
        sectionBlock.getOrCreateProperty("bc", "Integer").setValue(windowSize);
        sectionBlock.getOrCreateProperty("tc", "Integer").setValue(totalCount);
        rwBlock.getOrCreateProperty(sectionName, "Block").setValue(sectionBlock);
    }
    
    /**
     * RW beans read from the view instance, others from the report instance. Returns null when the
     * lookup throws.
     */
    WebVisualizationSettings getVisualizationSettings() {
        WebVisualizationSettings visualizationSettings = null;
        try {
            if (isRWBean()) {
                visualizationSettings = getViewBean().getViewInstance().getVisualizationSettings();
            } else {
                visualizationSettings = getReportBean().getReportInstance().getVisualizationSettings();
            }
        } catch (Exception e) {
        }
        return visualizationSettings;
    }
    
    protected HashList<String, String> getVisProps() {
    	WebVisualizationSettings wvs = getVisualizationSettings();
    	return VisualizationsHelper.generateVisPropsList(wvs.getProps());
    }

    /**
     * Only WebBeanException is caught and logged. "ci" is set only when a cache info block was
     * produced.
     */
    static void addCacheInfo(Block block, ResultSetBean bean) {
        try {
            Block cacheInfo = MobileTaskUtils.generateCacheInfoBlock(bean.getResultSetInstance(), bean.getSessionInfo());
            if (cacheInfo!=null) {
                block.getOrCreateProperty("ci", "Block").setValue(cacheInfo);
            }
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, MojoXtabTransformImpl.class.getName(), "addCacheInfo", "EXCEPTION",e);
        }
    }
    
    /**
     * Nothing is added unless a view instance with grid widths exists and column widths were
     * requested. For column scenarios other than 3, each column still gets a blank width, so the
     * list length always matches widths.
     */
    private void populateWidths(Block value, List<WebColumn> widths) throws Exception {
    	if(getViewBean() != null && getViewBean().getViewInstance() != null 
    			&& getViewBean().getViewInstance().getGridWidths() != null
    			&& isTrue(includeColWidthsParam)) {
            WebGridWidths gridWidths = getViewBean().getViewInstance().getGridWidths();
            BlockList cwsList = MojoRWDTransform.getList(value, "cws");
            if(includeColumnWidths(gridWidths)) {
    	    	for(int i = 0; i < widths.size(); i++) {
    	    		Block widthBlock = BlockFactory.getInstance().newBlock("ColumnWidthModel");
    	    		widthBlock.getProperty("w").setValue(getWidth(widths.get(i)));
    	    		cwsList.add(widthBlock);
    	    	}
 	
    	    } else {
    	    	createEmptyColumns(widths, cwsList);	
    	    }    	
    	}
	}

	private void createEmptyColumns(List<WebColumn> widths, BlockList cwsList) throws Exception {
		for(int i = 0; i < widths.size(); i++) {
        	Block widthBlock = BlockFactory.getInstance().newBlock("ColumnWidthModel");        		
      		widthBlock.getProperty("w").setValue("");
      		cwsList.add(widthBlock);
    	}
	}

    private boolean showAttributeForms() {
        // Forcing works only when the parameter value equals Boolean.TRUE. A String "true" doesn't
        // match and falls through to the view bean setting.
        if (Boolean.valueOf(forceShowAttributeFormParam.getValue().equals(Boolean.TRUE)).booleanValue()) {
            return true;
        }

        return ViewBeanTransformHelper.showAttributeForms(getViewBean());        
    }

    /**
     * Same checks as populateWidths. When widths apply it delegates to populateWidths, which
     * checks again; otherwise each column gets a blank width.
     */
    private void populateWidthsNormalizedTitles(Block value, List<WebColumn> widths) throws Exception {
    	if(getViewBean() != null && getViewBean().getViewInstance() != null
    			&& getViewBean().getViewInstance().getGridWidths() != null
    			&& isTrue(includeColWidthsParam)) {
            WebGridWidths gridWidths = getViewBean().getViewInstance().getGridWidths();
            BlockList cwsList = MojoRWDTransform.getList(value, "cws");
            if(includeColumnWidths(gridWidths)) {
        		populateWidths(value, widths);
        	
    	    } else {
    	    	createEmptyColumns(widths, cwsList);    
    	    }
    	}
	}

    /**
     * Same checks as populateWidths. When widths apply it delegates; otherwise each column gets a
     * blank width.
     */
    private void populateWidthsNormalizedRowHeaders(Block value, List<WebColumn> widths) throws Exception {
    	if(getViewBean() != null && getViewBean().getViewInstance() != null
    			&& getViewBean().getViewInstance().getGridWidths() != null
    			&& isTrue(includeColWidthsParam)) {
            WebGridWidths gridWidths = getViewBean().getViewInstance().getGridWidths();
            BlockList cwsList = MojoRWDTransform.getList(value, "cws");
            if(includeColumnWidths(gridWidths)) { 		
        		populateWidths(value, widths);
        	
    	    } else {
    	    	for(int i = 0; i < widths.size(); i++) {
    	        	Block widthBlock = BlockFactory.getInstance().newBlock("ColumnWidthModel");        		
    	      		widthBlock.getProperty("w").setValue("");
    	      		cwsList.add(widthBlock);
        		}
    	    }
    	}
	}
    
	/**
	 * Sums normalized widths over the inclusive range i..j. For example, columns of 100 and 50 px
	 * at 96 dpi and zoom 100 give 150.0. A j past the end throws IndexOutOfBoundsException.
	 */
	private double mergeWidths(List<WebColumn> widths, int i, int j) {
		Double width = Double.valueOf(0);
		for(int k = i; k <= j; k++) {
			WebColumn col = widths.get(k);
			width += computeWidth(col);
		}

		return width.doubleValue();
	}
    
	private boolean includeColumnWidths(WebGridWidths gridWidths)
			throws WebObjectsException {
		
		// Only column scenario 3 carries real widths.
		switch (gridWidths.getColumnScenario()) 
		{
			case 3:
				return true;
			default:
				return false;
		}
	}

	private String getWidth(WebColumn col) {
		return px(computeWidth(col));
	}
	
	/**
	 * Returns the passed pixel value to a string representing that number of
	 * pixels with the pixel unit attached.
	 * 
	 * @param pixel
	 *            double pixel value
	 * @return String string representation of the supplied pixel value with
	 *         appended unit string
	 */
	private String px(double pixel) {
		// Zero and positive widths keep Java's double text, so 90 becomes "90.0px" and 0 becomes
		// "0.0px". A negative width yields an empty string rather than a negative length.
		if (pixel >= 0) {
			return pixel + "px";
		} else {
			return "";
		}
	}
	
	private double computeWidth(WebColumn col) {
		// The zoom parameter value is unboxed from an Integer, so a null value throws
		// NullPointerException and any other type throws ClassCastException. dpiConversion is only
		// set in prepareToTransform; if this runs before that, every width normalizes to 0.
		return normalizePixels(col.getWidth(), (Integer)zoomFactorParam.getValue(), dpiConversion);
	}

	// normalized width based on client dpi and zoom factor
	static double normalizePixels(double pixel, int zoomFactor, int clientDpi) {
		// Widths are stored at 96 dpi and 100% zoom, then scaled to the client dpi and zoom
		// factor. For example, 120 px at 144 dpi and zoom 50 gives 120 / 96 * 144 * 0.5 = 90.0.
		return ((pixel / 96.0) * clientDpi) * (zoomFactor / 100.0); 
	}

	
	protected Block createGridDataModelBlock() throws Exception {
		Block valuesSectionModelBlock = BlockFactory.getInstance().newBlock("GridDataModel");

		valuesSectionModelBlock.getProperty("show").setValue(isVisible(4));

		// Value widths come from the same type 3 columns as the column headers.
		populateWidths(valuesSectionModelBlock, getHeaderWidths());

		populateRowValues(valuesSectionModelBlock);
		
		return valuesSectionModelBlock;
	}
	
	private void populateRowValues(Block valuesSectionModelBlock)
			throws Exception {
		
		if(getGridData() != null) {
			WebGridRows rows = getGridData().getWebReportGrid().getGridRows();
			// One GridValuesModel per grid row, with one value block per cell in row order. With
			// no rows, the "items" list is never requested.
			if(!rows.isEmpty()) {
				BlockList valueList = MojoRWDTransform.getList(valuesSectionModelBlock, "items");
				for(int i = 0; i < rows.size(); i++) {
					WebRow row = rows.get(i);
					Block rowBlock = BlockFactory.getInstance().newBlock("GridValuesModel");
					BlockList rowList = MojoRWDTransform.getList(rowBlock, "items");
					valueList.add(rowBlock);
					for(int j = 0; j < row.size(); j++) {
						rowList.add(getValueBlock(row.get(j)));
					}
				}
			}
		}
	}

	/**
	 * An empty row header is needed only when isVisible(1) holds, there are no row titles and
	 * there are column titles. With a lone column title of type 3, it is needed only when
	 * removeExtraColumn() is false.
	 */
	boolean needEmptyRowHeader() throws Exception {
		boolean emptyRows = getGridData().getWebReportGrid().getRowTitles().isEmpty();
		boolean emptyCols = getGridData().getWebReportGrid().getColumnTitles().isEmpty();

		if(isVisible(1) && emptyRows && !emptyCols) {
			boolean need = true;
			if(getGridData().getWebReportGrid().getColumnTitles().size() == 1 &&
			   getGridData().getWebReportGrid().getColumnTitles().get(0).getType() == 3) {
				need = !removeExtraColumn();
			}
			
			return need;
		} else
			return false;
	}
		
	/**
	 * Creates a grid headers model block. This block encapsulates column headers, row
	 * headers, and page attribute headers.
	 */
	protected Block createGridHeadersModelBlock() throws Exception {
		Block headersSectionModelBlock = BlockFactory.getInstance().newBlock("GridHeadersModel");
	
		headersSectionModelBlock.getProperty("chs").setValue(createHeadersBlock(2));
		headersSectionModelBlock.getProperty("rhs").setValue(createHeadersBlock(3));
		// "phs" is added only when there are page headers; "chs" and "rhs" are always set.
		if (hasPageHeaders()) {
			headersSectionModelBlock.getOrCreateProperty("phs", "Block").setValue(createHeadersBlock(5));
		}
		
		return headersSectionModelBlock;
	}
	
	private Block createHeadersBlock(int zone) throws Exception {
		Block listBlock = BlockFactory.getInstance().newBlock("HeadersListModel");
		boolean isVisible = isVisible(zone);

		listBlock.getProperty("show").setValue(isVisible);

		// Column headers take type 3 widths. Page headers get no widths, and any other zone
		// throws.
		switch (zone) {
		case 2:
			populateWidths(listBlock, getHeaderWidths());
			populateHeaders(listBlock, zone);
			break;
		case 3:
			if(forceColSpanOne){
				populateWidthsNormalizedRowHeaders(listBlock, getTitleWidths());
			} else
				populateWidths(listBlock, getHeaderWidths());
			populateHeaders(listBlock, zone);
			break;
		case 5:
			populatePageHeaders(listBlock, zone);
			break;
		default:
			throw new IllegalArgumentException("Unsupported zone: " + zone);
		}

		return listBlock;
	}
	
}
