/*
 * Builds the grid model block that drives a map visualization on Android from a report's grid data
 * and its visualization properties. createGridModelBlock validates the template and then either
 * sets an empty-grid message or fills in the data values, the column titles and the map's row
 * titles, with thresholds and the object name added only in some cases. populateMapInfo scans the
 * row titles and stores the geo attribute and the latitude, longitude or point form title units in
 * instance fields. populateTitlesForAndroid then reads those fields, so it has to run after that
 * scan. Nothing in this class clears those fields, so a unit found by one call can still be set
 * during a later call. Each row value carries font and background threshold indexes for some data
 * semantics, plus the raw value when requested.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebElement;
import com.ralrerix.web.objects.WebElementHelper;
import com.ralrerix.web.objects.WebGridData;
import com.ralrerix.web.objects.WebGridRows;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebRow;
import com.ralrerix.web.objects.WebRowValue;
import com.ralrerix.web.objects.WebTitle;
import com.ralrerix.web.objects.WebTitleUnit;
import com.ralrerix.webapi.IntWrapper;

import java.util.Enumeration;
import java.util.List;

/**
 * This class represents Android Maps transformer.
 */
public class AndroidMapTransformImpl extends MojoVisualizationDataTransform {

    /** Class name. */
    private static final String CLASSNAME = "com.ralrerix.web.app.transforms.AndroidMapTransformImpl"; //$NON-NLS-1$

    /** Block names */
    private static final String BLOCK_ELEMENT_MODEL = "ElementModel"; //$NON-NLS-1$
    
    /** Property names */
    private static final String PROPERTY_ID = "id"; //$NON-NLS-1$

    /**
     * The first atomic row title unit met by populateMapInfo, or the first child of a spanning
     * title; it becomes the first entry of the row title list.
     */
    private WebTitleUnit geoAtt;
    /**
     * Row title unit whose target ID equals the "flat" property; it is only looked for when "gr"
     * is not "1".
     */
    private WebTitleUnit latForm;
    private WebTitleUnit lonForm;
    /**
     * Row title unit whose target ID equals the "fpt" property; it is only looked for when "gr" is
     * "1".
     */
    private WebTitleUnit pointForm;
    
    @Override
    protected Block createGridModelBlock() throws Exception {
    	Block block = null;
        block = BlockFactory.getInstance().newBlock("GridModel"); //$NON-NLS-1$
        
        // The method returns null both when the template fails validation and when there are no
        // visualization properties, so callers must handle a missing model.
        HashList<String, String> visProps = getVisProps();
        if (this.isValidGrid() && visProps != null) {
        	ReportBean reportBean = getReportBean();
            if (reportBean != null && getAppContext() != null) {
           		// Cache info is added only when both the report bean and the application context
           		// exist, and it is added even if the grid turns out to be empty.
           		addCacheInfo(block, reportBean);
			}
       		
        	// An empty grid gets only the "eg" message, with no values, titles, thresholds or
        	// name.
        	if (GridTransformHelper.isGridEmpty(getGridData())) {
    			block.getProperty("eg").setValue(GridTransformHelper.getRWEmptyGridMessage(this)); //$NON-NLS-1$
        	} else {
        		block.getProperty("gvs").setValue(this.createGridDataModelBlock(visProps)); //$NON-NLS-1$
        		// The titles block also holds the map row titles found by populateMapInfo, ahead
        		// of the column titles.
        		block.getProperty("gts").setValue(this.createGridTitlesModelBlock(visProps)); //$NON-NLS-1$
        		// Thresholds are added only when "at" is exactly "1"; a missing value or any other
        		// value leaves "th" unset.
        		if ("1".equals(visProps.get("at"))){ //$NON-NLS-1$ //$NON-NLS-2$
        			block.getProperty("th").setValue(this.createThresholdList());	 //$NON-NLS-1$
        		}
        		
	            if (reportBean != null) {
	                // Any failure while reading the object name is swallowed, so the model is
	                // still returned and simply has no "n" property.
	                try {
	                    String objectName = reportBean.getObjectName();
	                    if (StringUtils.isNotEmpty(objectName)) {
	                        block.getProperty("n").setValue(objectName); //$NON-NLS-1$
	                    }
	                } catch (Exception e) {                
	                }
	            }
        	}
        } else {
        	block = null;
        }
        return block;
    }    
    
    
    @Override
    protected ViewBean getViewBean() {
        // Prefers the transform's own bean when it is a ViewBean and otherwise asks the report
        // bean for one; a WebBeanException is logged as a warning, and null is returned when
        // neither source gives a view bean.
        if (_bean instanceof ViewBean) {
            return (ViewBean)_bean;
        } else {
            ReportBean reportBean = getReportBean();
            if (reportBean != null) {
                try {
                    return reportBean.getViewBean();
                } catch (WebBeanException e) {
                	Log.logger.logp(Level.WARNING, CLASSNAME, "getViewBean", e.getMessage()); //$NON-NLS-1$
                }
            } 
        }
        return null;
    }
    
    /**
     * Only MSTRCheckedException from template validation counts as an invalid grid and gives
     * false; any other runtime exception from the validation escapes to the caller.
     */
    private boolean isValidGrid(){
        try {
        	IPhoneReportMapXMLTransform.validateTemplate(getWebTemplate(), getViewBean(), getAppContext());
        } catch (MSTRCheckedException e) {
        	return false;
        }
    	return true;
    }

    protected Block createGridTitlesModelBlock(HashList<String, String> visProps) throws Exception {
        Block block = BlockFactory.getInstance().newBlock("GridTitlesModel"); //$NON-NLS-1$

        // Fills the "row" list with the geo attribute and location forms and records them in the
        // instance fields before the column titles are added.
        populateMapInfo(block, visProps);
        
        // axis 2: columns
        populateTitles(block, 2);

        return block;
    }

	/**
	 * Each non-empty ID is compared with the unit's target ID on its own, so one unit can fill
	 * several fields, and a later matching unit replaces an earlier one.
	 */
	private void matchTitleUnit(WebTitleUnit titleUnit, String geoAttId, String lat, String lon, String point) throws WebObjectsException {
    	if(StringUtils.isNotEmpty(lat) && lat.equals(titleUnit.getTarget().getID())) {
    		this.latForm = titleUnit;
    	}
    	if(StringUtils.isNotEmpty(lon) && lon.equals(titleUnit.getTarget().getID())) {
    		this.lonForm = titleUnit;
    	}
    	if(StringUtils.isNotEmpty(point) && point.equals(titleUnit.getTarget().getID())) {
    		this.pointForm = titleUnit;
    	}
	}

	/**
	 * Finds the geo attribute and the location forms among the row titles and adds their title blocks.
	 */
	private void populateMapInfo(Block block, HashList<String, String> visProps) throws Exception {
		List<? extends WebTitleUnit> gridTitles = this.getGridTitles(1);
		// With "gr" set to "1" only the point form ID from "fpt" is searched; otherwise the "flat"
		// and "flong" IDs are used, and the IDs left null are skipped by matchTitleUnit.
		boolean isGR = "1".equals(visProps.get("gr")); //$NON-NLS-1$ //$NON-NLS-2$
    	String  geoAttId = visProps.get("ga"); //$NON-NLS-1$
    	String  lat = null, lon = null, point = null;
    	if(isGR){
    		point = visProps.get("fpt"); //$NON-NLS-1$
    	} else {
    		lat = visProps.get("flat"); //$NON-NLS-1$
    		lon = visProps.get("flong"); //$NON-NLS-1$
    	}
    	
		// bFirst makes geoAtt the first unit visited in order. For titles [A spanning 2 columns
		// with children a1 and a2, B], geoAtt becomes a1, and a1, a2 and B are each checked
		// against the form IDs.
		boolean bFirst = true;
		for (int idx = 0; idx < gridTitles.size(); idx++) {
			WebTitleUnit webTitleUnit = gridTitles.get(idx);
            // A WebTitle that spans more than one column is expanded, and only its children are
            // checked; all other titles are checked directly.
            if ((this.getColumnSpan(webTitleUnit) > 1) && (webTitleUnit instanceof WebTitle)) {
            	Enumeration childEnum = webTitleUnit.getChildEnum();
            	while (childEnum.hasMoreElements()){
            		WebTitleUnit atom = (WebTitleUnit) childEnum.nextElement();
            		if(bFirst){
    					bFirst = false;
    					this.geoAtt = atom;
    				}
    				
            		matchTitleUnit(atom, geoAttId, lat, lon, point);
            	}
            } else {
        		if(bFirst){
					bFirst = false;
					this.geoAtt = webTitleUnit;
				}
				
        		matchTitleUnit(webTitleUnit, geoAttId, lat, lon, point);
            }
		}
        populateTitlesForAndroid(block, visProps);
	}

	private void populateTitlesForAndroid(Block block, HashList<String, String> visProps) throws Exception {
        // Entries go in the fixed order geo attribute, longitude, latitude, point, and each only
        // when set. A unit that is both the geo attribute and a form therefore appears twice.
        BlockList list = MojoRWDTransform.getList(block, "row"); //$NON-NLS-1$

        if(geoAtt != null) {
        	Block titleUnitBlock = BlockFactory.getInstance().newBlock("TitleUnitModel"); //$NON-NLS-1$
            // Only the geo attribute entry can carry drill-list element IDs and a default form
            // index, and only when "dl" is "1".
            configureTitleBlock(titleUnitBlock, geoAtt, "1".equals(visProps.get("dl"))); //$NON-NLS-1$ //$NON-NLS-2$
        	list.add(titleUnitBlock);
        }

        if(lonForm != null) {
        	Block titleUnitBlock = BlockFactory.getInstance().newBlock("TitleUnitModel"); //$NON-NLS-1$
            configureTitleBlock(titleUnitBlock, lonForm, false);
        	list.add(titleUnitBlock);
        }

        if(latForm != null) {
        	Block titleUnitBlock = BlockFactory.getInstance().newBlock("TitleUnitModel"); //$NON-NLS-1$
            configureTitleBlock(titleUnitBlock, latForm, false);
        	list.add(titleUnitBlock);
        }

        if(pointForm != null) {
        	Block titleUnitBlock = BlockFactory.getInstance().newBlock("TitleUnitModel"); //$NON-NLS-1$
            configureTitleBlock(titleUnitBlock, pointForm, false);
        	list.add(titleUnitBlock);
        }
    }

	/**
	 * Populates the titles (aka headers) for the given block using the given axis, 1 for rows or 2 for columns.
	 * 
	 * @param block Block the titles will be added to.
	 * @param axis The axis.
	 * @throws Exception
	 */
    private void populateTitles(Block block, int axis) throws Exception {
        // Titles are fetched before the axis is checked, and any axis other than 1 or 2 then
        // throws IllegalArgumentException.
        List<? extends WebTitleUnit> gridTitles = this.getGridTitles(axis);
    	String blockPropName;
    	switch (axis) {
			case 1:
				blockPropName = "row"; //$NON-NLS-1$
				break;

			case 2:
				blockPropName = "col"; //$NON-NLS-1$
				break;

			default:
				throw new IllegalArgumentException("Axis " + axis + " not supported"); //$NON-NLS-1$ //$NON-NLS-2$
		}

        BlockList list = MojoRWDTransform.getList(block, blockPropName);

        for (int idx = 0; idx < gridTitles.size(); idx++) {
        	Block titleUnitBlock = BlockFactory.getInstance().newBlock("TitleUnitModel"); //$NON-NLS-1$

            WebTitleUnit webTitleUnit = gridTitles.get(idx);
            // "cs" is written only for spans above 1. For example, a title spanning 3 columns gets
            // cs=3, while a single-column title gets no "cs" property.
            int colSpan = this.getColumnSpan(webTitleUnit);
            if (colSpan > 1)
            {
            	titleUnitBlock.getProperty("cs").setValue(colSpan); //$NON-NLS-1$
            }
            configureTitleBlock(titleUnitBlock, webTitleUnit, false);
            list.add(titleUnitBlock);
        }
    }
    
    private void configureTitleBlock(Block titleUnitBlock, WebTitleUnit webTitleUnit, boolean isDrillList)
    		throws WebObjectsException {
        titleUnitBlock.getProperty("n").setValue(this.getName(webTitleUnit)); //$NON-NLS-1$
        // formIndex starts at -1 and stays there unless getElementsBlock reads a form index from a
        // drill-list element, so "dfi" is written only when a form index of 0 or more was found.
        IntWrapper formIndex = new IntWrapper(-1);
        titleUnitBlock.getProperty("es").setValue(this.getElementsBlock(webTitleUnit, formIndex, isDrillList)); //$NON-NLS-1$
        if (formIndex.getInt() >= 0) {
        	titleUnitBlock.getProperty("dfi").setValue(formIndex.getInt()); //$NON-NLS-1$
        }
    	titleUnitBlock.getProperty("id").setValue(this.getUnitID(webTitleUnit)); //$NON-NLS-1$
    	titleUnitBlock.getProperty("fid").setValue(this.getFormID(webTitleUnit)); //$NON-NLS-1$
	}


	/**
	 * Fetches the elements info from the given WebTitleUnit and encodes it into a block list.
	 * It also search for the default search form index for drill lists. 
	 * 
	 * @param webTitleUnit the title unit for elements lookup.
	 * @param formIndex an IntWrapper object representing the form index.
	 * @param isDrillList Indicates whether the elements are part of the drill list.
	 * @return A block list composed of {@link AndroidMapTransformImpl#BLOCK_ELEMENT_MODEL} blocks.
	 */
	private BlockList getElementsBlock(WebTitleUnit webTitleUnit, IntWrapper formIndex, boolean isDrillList) {
        // Any exception while reading elements is logged as a warning, and the blocks built so far
        // are returned instead of being rethrown, so a title can end up with a partial or empty
        // element list.
        BlockList blockList = BlockFactory.getInstance().newBlockList();

		try {
			List<WebElement> webElements = webTitleUnit.getWebElements();
			if(webElements != null && !webElements.isEmpty()) {
				boolean isFormIndexSet = false;
				for (WebElement webElement : webElements) {
					Block elementBlock = BlockFactory.getInstance().newBlock(BLOCK_ELEMENT_MODEL);
					// Display names are HTML-encoded before they are stored.
					elementBlock.getProperty("n").setValue(HTMLHelper.encode(webElement.getDisplayName())); //$NON-NLS-1$
					if(isDrillList) {
						elementBlock.getProperty(AndroidMapTransformImpl.PROPERTY_ID).setValue(webElement.getElementID());
						if (!isFormIndexSet) {
							// Only the first element decides the default form index; later
							// elements still get their IDs but do not change it.
							formIndex.setInt(WebElementHelper.getFormIndex(webElement.getElementID(), webElement.getDisplayName()));
							isFormIndexSet = true;
						}
					}
					blockList.add(elementBlock);
				}
			}
		} catch (Exception e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "getElementsBlock", e.getMessage());
		}
		
		return blockList;
	}

    protected Block createGridDataModelBlock(HashList<String, String> visProps) throws Exception {
        Block block = BlockFactory.getInstance().newBlock("GridDataModel"); //$NON-NLS-1$
        populateRowValues(block, visProps);
        return block;
    }
    
    private void populateRowValues(Block block, HashList<String, String> visProps) throws Exception {
	    WebGridData webGridData = this.getGridData();
	    // Raw values are added only when "mtp" is exactly "2".
	    boolean isRaw = "2".equals(visProps.get("mtp")); //$NON-NLS-1$ //$NON-NLS-2$
        if (webGridData != null) {
            WebGridRows gridRows = webGridData.getWebReportGrid().getGridRows();
            if(!gridRows.isEmpty()) {
                // Builds one "GridValuesModel" block per grid row under "items", and each of those
                // blocks has its own "items" list of cell values.
                BlockList rowList = MojoRWDTransform.getList(block, "items"); //$NON-NLS-1$
                
                for (int idx = 0; idx< gridRows.size(); idx++) {
                    WebRow gridRow = gridRows.get(idx);
                    Block rowValueBlock = BlockFactory.getInstance().newBlock("GridValuesModel"); //$NON-NLS-1$
                    BlockList valueList = MojoRWDTransform.getList(rowValueBlock, "items"); //$NON-NLS-1$
                    rowList.add(rowValueBlock);
                    
                    // When a row header placeholder is needed, an empty block is put first, so
                    // every real value in that row moves one position to the right.
                    if (this.needEmptyRowHeader()) {
                    	Block emptyBlock = BlockFactory.getInstance().newBlock();
                    	valueList.add(emptyBlock);
                    }
                    
                    for (int idy= 0; idy < gridRow.size(); idy++) {
                        WebRowValue webRowValue = gridRow.get(idy);
                        Block valueBlock = this.getValueBlock(webRowValue);
                        if (isRaw) {                        		
                    		// The "raw" property is created as a String property if the value
                    		// block does not already have it.
                    		valueBlock.getOrCreateProperty("raw", "String").setValue(webRowValue.getRawValue()); //$NON-NLS-1$ //$NON-NLS-2$
                    	}
                        valueList.add(valueBlock);
                    }
                }
            }
        }
    }
    
    /**
     * Android output uses no CSS, so this override adds nothing to the model.
     */
    @Override
    void setCss() {
        // no op for Android
    }
    


    @Override
    void setThresholdInfo(Block valueBlock, WebRowValue webRowValue) {
    	// font and background color thresholds for data semantics 2, 3 and 10
    	switch (webRowValue.getSemantics()) {
		case 2:
		case 3:
		case 10:
			valueBlock.getOrCreateProperty("fcti", "Integer") //$NON-NLS-1$ //$NON-NLS-2$
			.setValue(this.getThresholdIndex(this.retrieveFontColor(webRowValue)));
			valueBlock.getOrCreateProperty("bcti", "Integer") //$NON-NLS-1$ //$NON-NLS-2$
			.setValue(this.getThresholdIndex(this.retrieveBackgroundColor(webRowValue)));
			break;
		}
		
	}
}
