/*
 * Properties editor for the ESRI map visualization. It renders select boxes, radios, checkboxes
 * and text boxes, each wired to a client bone through inline handler strings. A grid is valid only
 * when the template passes the report data validation and is tabular; otherwise the failure
 * message goes to _errorMessage. The attribute stored under "ma" picks the marker attribute, whose
 * forms fill the forms pulldown. Shape options come from the page manager's ESRI configuration,
 * and bone properties gain an isOnPremise flag from a feature check.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.config.esri.ESRIConfigurationInfo;
import com.ralrerix.web.config.esri.ESRIGeoShapeInfo;
import com.ralrerix.web.config.esri.ESRIGeoShapesInfoList;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateUnit;

public class ESRIVisualizationPropertiesTransform extends
        IPhoneMapVisualizationPropertiesTransform {
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ESRIVisualizationPropertiesTransform";
    /**
     * These are short property keys. "ma" is read by getMarkerAttribute, and the lat and lng keys
     * are passed to the client validateMarkerAtt call.
     */
    public static final String SHOW_MARKERS_PROPERTY_NAME = "sm";
    public static final String MARKUP_ATTRIBUTE_ID_PROPERTY_NAME = "ma";
    public static final String LATITUDE_ATTRIBUTE_FORM_ID_PROPERTY_NAME = "lat";
    public static final String LONGITUDE_ATTRIBUTE_FORM_ID_PROPERTY_NAME = "lng";
    public static final String SHOW_AREAS_PROPERTY_NAME = "sa";
    public static final String AREA_ATTRIBUTE_ID_PROPERTY_NAME = "aa";
    
    @Override
    protected String getScriptClass() {
        return "mstrESRIVisPropsEditorImpl";
    }
    
    @Override
    public boolean isValidGrid() {
        try {
            // A failure in either check raises MSTRCheckedException. It is caught below, so the
            // grid is reported invalid and its message is kept.
            IPhoneReportDataXMLTransform.validateTemplate(getWebTemplate(),
                    _editorBean.getViewBean(), getAppContext());
            if (!ReportXMLTransform.isTabular(getWebTemplate())) {
                // An English message is used when there is no app context to supply the localized
                // one.
                throw new MSTRCheckedException(getAppContext() != null ?
                    getAppContext().getMessages().getString("mstrWeb.7737") :
                    "The grid needs all attributes in the rows and metrics in the columns. Please update the grid.");
            }
            return true;
        } catch (MSTRCheckedException e) {
            _errorMessage = e.getMessage();
            return false;
        }
    }

    /**
     * Lists every attribute on the bone's rows axis as ID to display name. Only the "ma" key gets
     * an onchange handler; other keys render without one.
     */
    @Deprecated
    public void renderAttributesPulldown(final MarkupOutput out, String key,
            String boneName) {
        HashList list = new HashList();

        WebAxis rowsAxis = getRowsAxis(boneName);
        for (int i = 0; i < rowsAxis.size(); i++) {
            WebTemplateUnit unit = rowsAxis.get(i);
            // unit type 1: attribute
            if (unit.getUnitType() == 1) {
                WebObjectInfo refInfo = ((WebTemplateAttribute) unit
                        .getTarget()).getAttributeInfo();
                list.add(refInfo.getID(), refInfo.getDisplayName());
            }
        }

        HashList eas = new HashList();
        if (MARKUP_ATTRIBUTE_ID_PROPERTY_NAME.equals(key)) {
            // Sync the forms pulldown with the selected attribute
            eas.add("onchange", "ralrerix.bone('" + getBoneId()
                    + "').updateForms('" + key + "', '" + boneName + "')");
        }
        
        // The stored value for the key becomes the preselected option.
        String val = getVisPropValue(key, boneName);

        addSpecialExtraAttributes(boneName, eas);

        renderSelectBox(out, key, list, eas, val, boneName);
    }
    
    @Override
    public void renderAttributeFormsPulldown(final MarkupOutput out,
		String key, String boneName) {
		// Precondition: the rows axis holds at least one attribute, because getMarkerAttribute
		// returns null when it has none.
		WebAttributeForms forms = getMarkerAttribute(boneName).getForms();
		HashList list = new HashList();
		for (int i = 0; i < forms.size(); i++) {
		    list.add(forms.get(i).getID(), forms.get(i).getDisplayName());
		}

		HashList eas = new HashList();
		// The isValid attribute carries a client call that checks the marker attribute's forms
		// against the latitude and longitude keys.
		eas.add(
		        "isValid",
		        "ralrerix.bone('" + getBoneId()
		                + "').validateMarkerAtt('' , '" + boneName + "', '"
		                + LATITUDE_ATTRIBUTE_FORM_ID_PROPERTY_NAME + "', '"
		                + LONGITUDE_ATTRIBUTE_FORM_ID_PROPERTY_NAME
		                + "')");

		// Delegates to the five-argument overload with the prepared forms list and extra
		// attributes.
		renderAttributeFormsPulldown(out, key, boneName, eas, list);
	
	}  
    
    @Override
    public void renderImageRadio(final MarkupOutput out, String key,
            String boneName) {
        // The stored value for the key decides which of these three buttons is checked. Each click
        // calls updateRadio for this bone.
        HashList buttons = new HashList();
        buttons.add("1",
                getDescriptor(7644));
        buttons.add("2",
                getDescriptor(8023));
        buttons.add("4",
                getDescriptor(9072));

        HashList eas = new HashList();
        eas.add("onclick", "ralrerix.bone('" + getBoneId()
                + "').updateRadio('" + boneName + "')");
        addSpecialExtraAttributes(boneName, eas);

        renderRadio(out, key, buttons, eas, getVisPropValue(key, boneName),
                boneName);
    }
    
    public void renderBubbleSizeTextbox(final MarkupOutput out, String key,
            String boneName, String id) {   	
		HashList eas = new HashList();
		// The element id is passed so the client updates the matching bubble text.
		eas.add("onchange", "ralrerix.bone('"+ getBoneId() + "')"
		+ ".updateBubbleText('" + id + "');");
		renderTextbox(out, key, boneName, id, eas);
	}
    
    /**
     * Returns the rows-axis attribute whose ID equals the stored "ma" value. If nothing is stored,
     * or nothing matches, it returns the first attribute, and it returns null when there are no
     * attributes. For example, with A, B and C on the axis, ma=B gives B, while ma=Z gives A.
     */
    protected WebTemplateAttribute getMarkerAttribute(String boneName){
    	WebTemplateAttribute retVal = null;
    	String markerAttribute = getVisPropValue(ESRIVisualizationPropertiesTransform.MARKUP_ATTRIBUTE_ID_PROPERTY_NAME);
        WebAxis rowsAxis = getRowsAxis(boneName);
        for (int i = 0; i < rowsAxis.size(); i++) {
            WebTemplateUnit unit = rowsAxis.get(i);
            // unit type 1: attribute
            if (unit.getUnitType() == 1) {
            	WebTemplateAttribute attribute = ((WebTemplateAttribute) unit
                        .getTarget());
                if(StringUtils.isEmpty(markerAttribute) || markerAttribute.equals(attribute.getAttributeInfo().getID()))
                {
                	retVal = attribute;
                	return retVal;
                }
                // Keeps the first attribute seen as the fallback for when no ID matches.
                if(retVal == null)
                	retVal = attribute;
                
            }
        }
        return retVal;
    }
    
    public void renderShowMarkerCheckbox(final MarkupOutput out,
            String key, String boneName, String id) {
       
       HashList list = new HashList();
       // This handler names the visPropsEditor_visPropsESRIStyle bone directly instead of using
       // getBoneId().
       list.add("onclick", "ralrerix.bone('visPropsEditor_visPropsESRIStyle').updateMarker('" + id + "')");
       renderCheckbox(out, key, list, boneName, id);
   }
    
    public void renderShowAreaCheckbox(final MarkupOutput out,
            String key, String boneName, String id) {
       
       HashList list = new HashList();
       list.add("onclick", "ralrerix.bone('visPropsEditor_visPropsESRIStyle').updateArea('" + id + "')");
       renderCheckbox(out, key, list, boneName, id);
   }
    
    @Override
    public void renderShapePulldown(final MarkupOutput out, String key, String boneName) {
        HashList list = getShapes(boneName);
        
        HashList eas = new HashList();
        addSpecialExtraAttributes(boneName, eas);

		String val = getVisPropValue(key, boneName);
		// With no stored value, option "4" is preselected.
		if (val == null) {
			val = "4";
		}
        renderSelectBox(out, key, list, eas, val, boneName);
    }
    
    /**
     * Maps each configured geo shape's ID to its description. Every exception is caught, so the
     * caller gets the shapes added before the failure, possibly none.
     */
    private HashList getShapes(String boneName) {
        HashList shapes = new HashList();
        try {
            ESRIConfigurationInfo esriCfgInfo = getAppContext().getPageManager().getESRIConfiguration();
            ESRIGeoShapesInfoList list = esriCfgInfo.getGeoShapes();
            
            // A null shape list is turned into an exception, which lands in the catch below and
            // yields an empty list.
            if(list == null)
            {
            	throw new WebAppRuntimeException("ESRI config file not found");
            }
            
            for (int i=0; i<list.size(); i++) {
                ESRIGeoShapeInfo geoInfo = list.getGeoShape(i);
                String name = geoInfo.getDesc();
                shapes.add(geoInfo.getID(), name);
            }
        } catch (Exception e) {
            // the shapes read so far are returned
        }

        return shapes;
    }
  
    @Override
    protected void setBoneProperties(JsonGenerator generator){
    	// The parent bone properties are set first, and isOnPremise is added on top from the
    	// is-esri-on-premise feature check.
    	super.setBoneProperties(generator);
    	boolean isOnPremise = this.isFeatureAvailable("is-esri-on-premise");
    	generator.setProperty("isOnPremise", isOnPremise);
    }
    
    @Override
    public void renderAttributeOrFormPulldown(final MarkupOutput out, String key,
            String boneName){
    	HashList list = new HashList();
    	String val = getVisPropValue(key, boneName);
    	// A null or empty stored value defaults to "1", which selects the second of the two
    	// options below.
    	if(StringUtils.isEmpty(val))
    	{
    		val = "1";
    	}
    	list.add("0", getDescriptor(8208));
    	list.add("1", getDescriptor(8209));
    	HashList eas = new HashList();
    	// A single onchange runs two client calls in order: updateAttrForms first, then
    	// updateAttribute.
    	eas.add("onchange", "ralrerix.bone('" + getBoneId()
                + "').updateAttrForms('" + key + "', '" + boneName + "'); ralrerix.bone('" + getBoneId()
                + "').updateAttribute('" + key + "', '" + boneName + "') ");                

      addSpecialExtraAttributes(boneName, eas);
      
      renderSelectBox(out, key, list, eas, val,
                boneName);
    }
    
}
