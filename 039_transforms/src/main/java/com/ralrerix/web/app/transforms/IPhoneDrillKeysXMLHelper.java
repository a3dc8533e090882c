/*
 * Collects, for each axis and header depth of the current grid, the first usable high-importance
 * drill path and writes these as drill-key XML. generateDrillKeysXML drives it. populateFromBean
 * walks the column headers and then the row headers, filters each header's drill paths with
 * isMetricDrillable, and records the path key and display mode in a HeaderMetricValueJsonMap keyed
 * by axis index and zero-based depth. generateAxisDrillXML then reads that map back for rows (axis
 * 1) and columns (axis 2) and emits one dk element per filled slot. The map is shared, lazily
 * built state, so each slot keeps whatever header reached it first.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebDrillMap;
import com.ralrerix.web.objects.WebDrillPath;
import com.ralrerix.web.objects.WebGridData;
import com.ralrerix.web.objects.WebGridHeaders;
import com.ralrerix.web.objects.WebGridTitles;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebHeaders;
import com.ralrerix.web.objects.WebHyperLinks;
import com.ralrerix.web.objects.WebMetricHeader;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportGrid;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.transform.FormalParameter;

import java.util.Enumeration;

class IPhoneDrillKeysXMLHelper
{

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.IPhoneDrillKeysXMLHelper";

    private ViewBean viewBean;

    /**
     * Their values become the kp and kt attributes of the gdk element.
     */
    private FormalParameter drillRetainParent;
    private FormalParameter drillRetainThresholds;

    /**
     * Created on first use by getHeaderMetricValueJsonMap and reused after that, so
     * populateFromBean and generateDrillKeysXML work on the same entries.
     */
    private HeaderMetricValueJsonMap _headerMvJsonMap;
 
    public IPhoneDrillKeysXMLHelper(ViewBean p_viewBean, FormalParameter p_drillRetainParent, FormalParameter p_drillRetainThresholds)
    {
        viewBean = p_viewBean;
        drillRetainParent = p_drillRetainParent;
        drillRetainThresholds = p_drillRetainThresholds;        
    }
  
    /**
     * Column headers are scanned before row headers. Because a slot keeps its first drill key,
     * this order decides which header wins if two of them map to the same axis and depth.
     */
    private void populateFromBean() throws WebBeanException, WebObjectsException
    {
    	WebGridData gridData = getGridData();
        WebReportGrid webReportGrid = gridData.getWebReportGrid();
              
        WebGridHeaders columnHeaders = webReportGrid.getColumnHeaders();
        getHeaderKeys(columnHeaders);
        WebGridHeaders rowHeaders = webReportGrid.getRowHeaders();
        getHeaderKeys(rowHeaders);
    }

    private void getHeaderKeys(WebGridHeaders headers)
    {
        WebHeaders headerChildren;
        WebHeader header;
        for(int i = 0, h = 0; i < headers.size(); i++, h++)
        {
            headerChildren = headers.get(i);
            for(int j = 0; j < headerChildren.size(); j++)
            {
                header = headerChildren.get(j);
                // Null headers are skipped. Only titles whose drill map has a non-null, non-empty
                // list of high-importance paths reach the enumeration below.
                if (header != null && header.getTitle().getDrillMap() != null 
                    && hasDrillPathsWithHighImportanceAvailable(header.getTitle().getDrillMap()))
                {
                for (Enumeration hipPaths = header.getTitle().getDrillMap().getDrillPathsWithHighImportance().elements();
                     hipPaths.hasMoreElements();)
                {
                    WebDrillPath drillPath = (WebDrillPath)
                        hipPaths.nextElement();
                    // only the first drillable path is used
                    if (isMetricDrillable(header, drillPath))
                    {
                    addToHeaderMetricValueJsonMap(header, drillPath.getKey(), drillPath.getDisplayMode() + "");
                    break;
                    }
                }
                }
            }
        }
    }
    
    /**
     * @return true if the drill map has high importance drill paths,
     * <br/> false otherwise
     */  
    private boolean hasDrillPathsWithHighImportanceAvailable(WebDrillMap wdm)
    {
        // Returns false for a null map, a null path list or an empty one.
        return ((wdm != null) &&
    		(wdm.getDrillPathsWithHighImportance() != null) &&
    		!wdm.getDrillPathsWithHighImportance().isEmpty());
    }
    
    /*
     * Returns true if the template unit of a non-total, non-mix web header has hyperlinks
	 */
    public boolean canHyperLink(WebHeader pWebHeader)
	{
		if (pWebHeader == null || pWebHeader.isTotal())
			return false;
		
		WebHyperLinks links = null;

		try
		{
			// Header type 4 is the mix case: links stays null, so the method returns false without
			// reading the template unit.
			if(pWebHeader.getHeaderType() != 4)
				links = pWebHeader.getTitle().getWebTemplateUnit().getHyperLinks();
		} 
		catch (MSTRCheckedException e)
		{
			// A failure while reading the links counts as no hyperlinks.
			return false;
		}
		
		return links != null && links.size() > 0;
	}
    
    /**
     * Headers that carry hyperlinks are left out, and a slot that already holds a drill key is not
     * overwritten; dk and dm are always written together. Depth is stored one lower, so a header
     * at depth 1 on axis 1 goes to slot (1, 0), which generateAxisDrillXML later writes with
     * v="1".
     */
    private void addToHeaderMetricValueJsonMap(WebHeader header, String drillKey, String displayMode)
    {
        AbstractReportGridCellHeader.AxisDepth ad = getAxisDepth(header);
        if (ad == null)
        	return; //nothing to do if cannot create axisdepth
        
        HeaderMetricValueJsonMap hmvMap = getHeaderMetricValueJsonMap();
        if(!canHyperLink(header) && 
        		!hmvMap.containsKey(ad.getAxis(), ad.getDepth() - 1, "dk") )
        {
        	hmvMap.put(ad.getAxis(), ad.getDepth() - 1, "dk", drillKey);
        	hmvMap.put(ad.getAxis(), ad.getDepth() - 1, "dm", displayMode);       	
        }
    }

    /**
     * For a title of type 3, the header is cast to WebMetricHeader. The path is accepted only when
     * its path object has the same ID as the header's metric, and a missing metric or path object
     * rejects it. Any other title type, and a null header, is accepted.
     */
    private boolean isMetricDrillable(WebHeader header, WebDrillPath drillPath)
    {
    	boolean bGood = false;
	    	if (header != null && header.getTitle().getType() == 3)
	    	{
				WebObjectInfo webInfo = drillPath.getPathObject();
				if (((WebMetricHeader) header).getWebMetric() != null
						&& webInfo != null)
				{
					if (((WebMetricHeader) header).getWebMetric().getID()
							.equals(webInfo.getID()))
					{
								bGood = true;
					}
				}
			}	
	    	else
	    	{
	    		bGood = true;
	    	}
    	return bGood;
    }
    
    /**
     * Mix headers (type 4) report their position through getMix instead of getDepth. The axis
     * comes from the title's template unit; without one the method returns null and the caller
     * ignores the header.
     */
    private AbstractReportGridCellHeader.AxisDepth getAxisDepth(WebHeader header)
    {
    	int axisId = -1;
    	int depth = -1;
    	if(header != null)
    	{
    		boolean isMixHeader = 4 == header.getHeaderType();
    		depth = isMixHeader ? header.getMix() : header.getDepth();
    	}   	

    	WebTemplateUnit wtu = this.getWebTemplateUnit(header);
    	if(wtu != null)
    	{
    		axisId = wtu.getAxisIndex();
    		return new AbstractReportGridCellHeader.AxisDepth(axisId, depth);
    	}
    	
    	return null;
    }
    
    /**
     * Returns null for a null header or title. If the title cannot supply its template unit, the
     * error is logged and null is returned.
     */
    private WebTemplateUnit getWebTemplateUnit(WebHeader webHeader)
    {
    	WebTemplateUnit wtu = null;
        try{
        if(webHeader != null && webHeader.getTitle() != null)
          wtu = webHeader.getTitle().getWebTemplateUnit();
        }catch(WebObjectsException woe){
            Log.logger.logp(
                    Level.WARNING,
                    CLASS_NAME, 
                    "getWebTemplateUnit",
                    "EXCEPTION",
                    woe);          
        }
        return wtu;
    }
    
    private WebGridData getGridData() throws WebBeanException, WebObjectsException
    {        
    	return viewBean.getViewInstance().getGridData();        
    }
    
    private WebTemplate getWebTemplate() throws WebBeanException, WebObjectsException
    {
        return viewBean.getViewInstance().getTemplate();
    }
  
    public void generateDrillKeysXML(StringBuilder sb) throws WebBeanException, WebObjectsException
    {
        // This must run first, since everything below only reads the shared map that it fills.
        populateFromBean();
    	
    	WebGridData gridData = getGridData();
        WebReportGrid webReportGrid = gridData.getWebReportGrid();
        WebGridTitles columnTites = webReportGrid.getColumnTitles();
        WebGridTitles rowTitles = webReportGrid.getRowTitles();
        
        HeaderMetricValueJsonMap map = getHeaderMetricValueJsonMap();
        
        // add drill keys and such
        XMLBuilder xmlb = new XMLBuilder();
        
        xmlb.addChild("gdk");
        	
        	xmlb.addAttribute("kp", drillRetainParent.getValue().toString() );
    		xmlb.addAttribute("kt", drillRetainThresholds.getValue().toString() );
         
        	xmlb.addChild("axs");
        		
        		// first is true for the rows call, so the row block opens its ax element as a
        		// child of axs. The columns call gets !first, so its ax is added as a sibling.
        		boolean first = true;
        		generateAxisDrillXML(1, rowTitles, map, xmlb, first); //rows

        		generateAxisDrillXML(2, columnTites, map, xmlb, !first); //columns
        		
        	// ALWAYS close
        	xmlb.closeAll();
         
        sb.append(xmlb.getBuffer());
     
    }
   
    /**
     * Builds the map once, sized from the template's metric count and the summed title header
     * counts of the row and column axes. If reading the grid or template fails, the error is
     * logged and the map is still built and cached with whatever counts were gathered, which may
     * be zero.
     */
    private HeaderMetricValueJsonMap getHeaderMetricValueJsonMap()
    {
    	String METHOD = "getHeaderMetricValueJsonMap";
    	
    	if(_headerMvJsonMap == null)
    	{
    		int rowAxisTitleHeaderCount = 0;
    		int colAxisTitleHeaderCount = 0;
    		int templMetricsCount = 0;
    		try
    		{
    			WebGridData gridData = getGridData();
    	        WebReportGrid webReportGrid = gridData.getWebReportGrid();
    	        // get title counts for each axis
    			WebGridTitles columnTitles = webReportGrid.getColumnTitles();
    			rowAxisTitleHeaderCount = getTitleHeaderCount(webReportGrid.getRowTitles());
    			colAxisTitleHeaderCount = getTitleHeaderCount(columnTitles);
    			
    			//metric counts 
    			WebTemplate webTemplate = getWebTemplate();
    			if(webTemplate != null)
    			{
    				templMetricsCount = webTemplate.getTemplateMetrics().size();
    			}	
    		}
    		catch(WebBeanException e)
    		{	
    			Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD, "EXCEPTION", e);
    		}
    		catch(WebObjectsException e)
    		{
    			Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD, "EXCEPTION", e);
    		}
    		
    		_headerMvJsonMap = new HeaderMetricValueJsonMap(templMetricsCount, rowAxisTitleHeaderCount, colAxisTitleHeaderCount);
    	}    	
    	
		return _headerMvJsonMap;
    }
    
    private void generateAxisDrillXML(int axis, WebGridTitles titles, HeaderMetricValueJsonMap map, 
    		XMLBuilder xmlb, boolean firstAxisBlock)
    {
    	// Only positions below the axis's total title header count are checked, so drill keys
    	// stored at higher slots are not written.
    	int titleKeyHeaderCount = getTitleHeaderCount(titles);
    	
    	if(firstAxisBlock)
    		xmlb.addChild("ax");
    	else
    		xmlb.addSibling("ax");
    			xmlb.addAttribute("n", axis);
    			
        	// for each axis, set as many drills as we have values in map[axis]
        	for(int i = 0; i < titleKeyHeaderCount; i++)
        	{
        	    //get insides of dk json map
        		String dkey = map.get(axis, i, "dk");
        		String dmode = map.get(axis, i, "dm");
        		
        		// Slots without a drill key produce no element. v is the one-based position, so
        		// slot 0 becomes v="1".
        		if(dkey != null)
        		{
        			xmlb.addChild("dk");
        				// position
        				xmlb.addAttribute("v", i+1 + "");
        				// disply mode
        				xmlb.addAttribute("dm", dmode);
        				// drill key
        				xmlb.addAttribute("dk", dkey);
        			xmlb.closeElement();
        		}        		
        	}
        // close <ax>
        if(!firstAxisBlock) 
            xmlb.closeElement();
    }

    /**
     * Sums getHeaderCount over every title, and an empty title list gives 0. For example, titles
     * with 2 headers and 1 header give 3.
     */
    private int getTitleHeaderCount(WebGridTitles webGridTitles)
    {
    	int count = 0;
    	
		for(int i = 0; i < webGridTitles.size(); i++)
		{
			count += webGridTitles.get(i).getHeaderCount();
		}
		return count;
    }
}
