/*
 * Renders editor controls for a marker mashup visualization fed by a secondary data provider: a
 * marker type radio, a metric pulldown filled from the secondary provider's template, and a
 * template validation check. The secondary template is found by matching the selected source key
 * against the document's grid and graph units, and it is cached in _sdpTemplate.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWUnitDef;

public class IPhoneMarkerMashupVisualizationPropertiesTransform
    extends VisualizationPropertiesTransform
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.IPhoneMarkerMashupVisualizationPropertiesTransform";

    private String _errorMessage;
    /**
     * Cached by getSDPWebTemplate once a matching unit is found; it stays null otherwise.
     */
    private WebTemplate _sdpTemplate;    
    
	public void renderMarkerTypeRadio(MarkupOutput out)
	{
		HashList markerTypes = new HashList();
        markerTypes.add("0", getDescriptor(8009));  
        markerTypes.add("1", getDescriptor(8010)); 
		HashList attributes = new HashList();
		// hide or show microchart selection
	    attributes.add("onclick", "ralrerix.bone('" +getBoneId() + "').hideShowElems()");  
		// Option 0 is preselected.
		renderRadio(out, "mt", markerTypes, attributes, "0");
	}

    @Override
    protected String getScriptClass()
    {
        return "mstrIPhoneMarkerMashupVisPropsEditorImpl";
    }
    
    public boolean isValidGrid()
    {
        try
        {
            IPhoneReportMapXMLTransform.validateTemplate(getWebTemplate(), _editorBean.getViewBean(), getAppContext());
        }
        catch (MSTRCheckedException e)
        {
            _errorMessage = e.getMessage();
            return false;
        }
        return true;
    }

    public void renderValidationError(MarkupOutput out) 
    {
        if(StringUtils.isNotEmpty(_errorMessage))
            displayError(out, CLASS_NAME, "renderValidationError", null, getDescriptor(96), _errorMessage);
    }

	/**
	 * Metrics come from the first column unit of type 3 in the secondary template and are listed
	 * as ID to alias. If the stored property value matches none of them, the metric at
	 * defaultIndex is preselected when that index is in range; otherwise the stored value is kept.
	 * For example, with three metrics, no match and defaultIndex "1", the second metric's ID is
	 * chosen.
	 */
	public void renderMetricsPulldown(MarkupOutput out, String key,
			String defaultIndex) {
		
		String value = getVisPropValue(key);
		boolean found = false;
		WebTemplateMetrics templateMetrics = null;       		
		WebTemplate _sdptWebTemplate = getSDPWebTemplate();		
		HashList webTemplateMetrics = new HashList();
		
		WebAxis mix = _sdptWebTemplate.getColumns();		
		for(int i = 0; i < mix.size(); i++)
        {
            if(mix.get(i).getUnitType() == 3)
            {
            	templateMetrics = (WebTemplateMetrics)(mix.get(i)).getTarget();
            	break;
            }
        }
        
		if(templateMetrics != null)
		{
			for(int i = 0; i < templateMetrics.size(); i++)
			{
				WebTemplateMetric templateMetric = templateMetrics.get(i);
	        	if(!found)
	        		found = templateMetric.getID().equals(value);
	        	
	        	webTemplateMetrics.add(templateMetric.getID(), templateMetric.getAlias());		
			}
			
			if(!found)
        	{
        		int index = Integer.parseInt(defaultIndex);
            	if(templateMetrics.size() > index)
            		value = templateMetrics.get(index).getID();
        	}
		}
		renderSelectBox(out, key, webTemplateMetrics, null,value);
	}

    public boolean hasSecondaryDataProvider()
    {
        boolean flag;
        try
        {
            // True only when a secondary source key is selected and its template is found. An
            // IllegalArgumentException or WebBeanException during the check counts as false.
            flag = StringUtils.isNotEmpty(_editorBean.getSelectedSecondaryDataSourceKeys()) && getSDPWebTemplate() != null;
        }
        catch(IllegalArgumentException exception)
        {
            flag = false;
        }
        catch(WebBeanException exception)
        {
            flag = false;
        }
        return flag;
    }
    
    protected WebTemplate getSDPWebTemplate()
    {
        // The search runs only while nothing is cached and a document bean is present. A failed or
        // unmatched search leaves the cache null, so the next call searches again.
        if(_sdpTemplate == null && _rwb != null)
        {
            try
            {    
            	String sdpId= _editorBean.getSelectedSecondaryDataSourceKeys();                  
            	// Units of type 52 are cast to RWGridGraphDef, and the first whose ID equals the
            	// selected key supplies the template.
            	RWUnitDef graphDefs[] = _rwb.getRWInstance().getDefinition().findUnitsByType(52);
            	for(int iGraph = 0; iGraph < graphDefs.length; iGraph++)
            	{
            		RWGridGraphDef rwgraphDef = (RWGridGraphDef)graphDefs[iGraph];
            		if (sdpId.equals(rwgraphDef.getID()))
            		{
            			_sdpTemplate = rwgraphDef.getViewInstance().getTemplate();
            		    break;
            		}
            }
            }
            catch(WebBeanException webbeanexception)
            {
                // Errors are logged as severe with their error code, and the method returns
                // whatever is cached, possibly null.
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "getWebTemplate", (new StringBuilder()).append("(").append(webbeanexception.getErrorCode()).append(") Error while trying to find the first grid in document: ").append(webbeanexception.getMessage()).toString());
            }
            catch(WebObjectsException webobjectsexception)
            {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "getWebTemplate", (new StringBuilder()).append("(").append(webobjectsexception.getErrorCode()).append(") Error while trying to find the first grid in document: ").append(webobjectsexception.getMessage()).toString());
            }
        }
        return _sdpTemplate;
    }    
}
