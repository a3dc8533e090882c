/*
 * Supplies the editor for image viewer visualizations, which renders two kinds of select box. The
 * attribute-form lists come from the attribute units on the template's row axis and are cached in
 * _attrFormList for the life of the instance. The border width list offers fixed values from 0 to
 * 10 px.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;

/**
 * Editor to create Image Viewer Visualizations.
 */
public class ImageViewerVisualizationPropertiesTransform extends VisualizationPropertiesTransform {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ImageViewerVisualizationPropertiesTransform";
    private String _errorMessage;
    private HashList<String,String> _attrFormList = new HashList<String,String>();

    @Override
    protected String getScriptClass() {
        return "mstrImageViewerVisPropsEditorImpl";
    }
    
    public void renderAttributeFormsPulldown(MarkupOutput output, String id) {
    	HashList<String,String> f = getAttributeForms();
    	String selected = null;
    	// Because getAttributeForms always adds "-1" last, a size above 1 means at least one form
    	// exists. For "scl" or "daf", index 1 is either the second form or, with a single form,
    	// the "-1" entry.
    	if (f.size() > 1 && ("scl".equalsIgnoreCase(id) || "daf".equalsIgnoreCase(id))){
    		selected = (String) f.keys().get(1);
    	}
    	HashList styleList = new HashList();
    	styleList.add("style", "width:310px");
    	renderSelectBox(output, id, f, styleList, selected);
    }
    
	public void renderBorderWidthSelectBox(MarkupOutput output, String id) {
		HashList<String,String> list = new HashList<String,String>();
		// The stored value picks the option, for example "3" selects "3px". An empty value falls
		// back to "5".
		String defaultValue = getVisPropValue(id);
		if (StringUtils.isEmpty(defaultValue))
			defaultValue = "5"; //default 

		for(int i = 0; i <= 10; ++i) {
			String key = Integer.toString(i);
			list.add(key, key + "px"); 
		}
		
		renderSelectBox(output, id, list, null, defaultValue);
	}

    /**
     * The list is built only while it is empty, and every build adds at least the "-1" entry, so
     * later calls reuse the cached list. Keys have the form "attributeId:formId" and labels the
     * form "encoded attribute name - form name". A null template throws WebAppRuntimeException.
     */
    private HashList<String,String> getAttributeForms() {
    	if (_attrFormList == null || _attrFormList.size() == 0) {
    		WebTemplate template = getWebTemplate();
        
    		if (null != template) {

    			WebAxis rows = template.getRows();
    			for(int i = 0; i < rows.size(); ++i) {
    				// attribute units only
    				if (template.getRows().get(i).getUnitType() == 1) {
    					WebTemplateAttribute attribute = ((WebTemplateAttribute) template.getRows().get(i).getTarget());
    					WebAttributeForms forms = attribute.getForms();
    			
    					for (int j = 0; j < forms.size(); ++j) {
    						_attrFormList.add(attribute.getAttributeInfo().getID() + ":" + forms.get(j).getID(), HTMLHelper.encode(attribute.getAttributeInfo().getDisplayName()) +  " - " +  forms.get(j).getDisplayName());
    					}
    				}
    			}
    		
    			// The "-1" option, labeled by descriptor 181, always ends the list, after every
    			// attribute form.
    			_attrFormList.add("-1", getDescriptor(181));
    		} else {
    			throw new WebAppRuntimeException("Web Template not found");
    		}
    	}
    	return _attrFormList;
    }
}
