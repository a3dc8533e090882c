package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebRowValue;

/**
 * Simplified grid model: headers carry only the element index and depth, and numeric raw values
 * always use "." as the decimal mark.
 */
public class MojoVisualizationSimplifiedDataTransform extends MojoVisualizationDataTransform {

    protected LocaleInfo valueLocaleInfo;
    
    /**
     * Returns the Block for the given row value.
     * This method will be called whenever a block is required for a
     * row value.
     */
	@Override
    public Block getValueBlock(WebRowValue value) throws Exception {
        // The base block is rewritten in place; "rv" is assumed to be a String.
        Block valueBlock = super.getValueBlock(value);
        
        String stringRV = (String)valueBlock.getProperty("rv").getValue(); 

        // modify rv value if we need different decimal point for numerical values
        if (StringUtils.isNotEmpty(value.getRawValue())) {
            // Values of numerical type 
            if (value.getSemantics() == 2) {
                // modify local mark if needed
            	
                if (valueLocaleInfo == null) {
                    // The locale is taken from the active session once and then cached for the
                    // lifetime of this transform instance.
                    valueLocaleInfo = LocaleInfo.getInstance(getAppContext().getAppSessionManager().
                            getActiveSession().getLocale());        
                }
                // For example, with a "," separator, "1234,5" becomes "1234.5".
                String lm = valueLocaleInfo.getDecimalSeparatorString();
                if (!lm.equalsIgnoreCase(".")) {
                    // replace local mark with dot
                    valueBlock.getProperty("rv").setValue(stringRV.replace(lm,"."));
                }
            }

        }
        
        return valueBlock;
    }

    
    /**
     * Creates a block for initializing the front-end model for a grid object.
     * This block contains information about the titles, headers and values
     * of the grid.
     *
     * @return Block data model initialized by this grid model.
     */
    @Override
    protected Block createGridModelBlock()  throws Exception {
        // make the structure block
        Block gridBlock = BlockFactory.getInstance()
            .newBlock("GridModel");
        
        // process empty grid first
        if (GridTransformHelper.isGridEmpty(getGridData())) {
            // An empty grid returns only the "eg" message, with no values, headers or titles.
            gridBlock.getProperty("eg").setValue(
                GridTransformHelper.getRWEmptyGridMessage(this));
            
            return gridBlock;
        }

        // set blocks
        gridBlock.getProperty("gvs").
            setValue(createGridDataModelBlock());
        gridBlock.getProperty("ghs").
            setValue(createGridHeadersModelBlock());
        gridBlock.getProperty(
        	"gts").setValue(createGridTitlesModelBlock());
        
        // name/messageID properties
        ReportBean reportBean = getReportBean();
        if (reportBean != null) {
        	// A failure to read the message ID or name is ignored, so the rest of the grid block
        	// is still built.
        	try {
            	gridBlock.getProperty("mid").setValue(
                		reportBean.getMessageID());
            	String name = reportBean.getObjectName();
            
            	if (StringUtils.isNotEmpty(name)) {
            		gridBlock.getProperty("n").setValue(name);
            	}
        	}
        	catch (Exception wbe) {}
        }
         
        // add threshold info
		if (getStringValue(includeThresholdParam).equalsIgnoreCase("true")) {
			gridBlock.getProperty("th").setValue(createThresholdList());
		}

        // add our grid structure block
        addGridStructureBlock(gridBlock, getViewBean());
        
        return gridBlock;
    }

    /**
     * Creates a block for a header.
     *
     * @return Block data model initialized by this header model.
     */
    @Override
    protected Block createHeader(WebHeader header, boolean includeIndices)
        throws Exception {

    	Block headerBlock =
            BlockFactory.getInstance().newBlock("HeaderModel");
    	
        // element index
    	
    	Boolean forcedShowAttribute = null;
    	// forcedShowAttribute stays null unless the parameter is "true"; it is never set to false.
    	if(getStringValue(forceShowAttributeFormParam).equalsIgnoreCase("true")) {
    		forcedShowAttribute = true;
    	}

    	headerBlock.getProperty("idx").setValue(
    			header.getWebElementIndex(forcedShowAttribute));
        
        // depth
        headerBlock.getOrCreateProperty(
            "dpt", "Integer").
            setValue(header.getDepth());

        // add title/unit index if flag is set
        if (includeIndices && isTrue(includeBlockIndicesPropertiesParam)) {
            headerBlock.getProperty("tui").setValue(getTitleUnitIndex(header));
            headerBlock.getProperty("ui").setValue(getUnitIndex(header));
        }

        // return the header block
        return headerBlock;
    }
    
}
