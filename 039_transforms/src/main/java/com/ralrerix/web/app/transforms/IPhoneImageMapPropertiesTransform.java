/*
 * Renders editor controls for image map visualization properties. These are a pulldown of image
 * maps read from the resources.imageMap bundle, and a check that the grid template suits the map
 * transform, with an error display when it does not.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.ResourceBundleCache;
import com.ralrerix.web.beans.MarkupOutput;

import java.util.Enumeration;
import java.util.ResourceBundle;

public class IPhoneImageMapPropertiesTransform
    extends VisualizationPropertiesTransform
{

    private final static String CLASS_NAME = "com.ralrerix.web.app.transforms.IPhoneImageMapPropertiesTransform";
    
    public static final String BAND_1 = "bc1";
    public static final String BAND_2 = "bc2";
    public static final String BAND_3 = "bc3";
    public static final String PICK_MAP = "mf";
    public static final String HIDE_ELEM_PICK = "hep";
    public static final String HIDE_GRADIENTS = "hg";
    
	/**
	 * Set only when isValidGrid fails.
	 */
	private String _errorMessage;
	
	private ResourceBundle getImageMarkerProperties(){
		return ResourceBundleCache.getBundle("resources.imageMap");
	}

    /**
     * Each bundle key becomes an option. Its label is the bundle value itself, or the resolved
     * descriptor when isDescriptor says the value names one.
     */
    public void renderImageMapPulldown(MarkupOutput output, String key)
    {
        HashList markers = new HashList();
        ResourceBundle props = getImageMarkerProperties();
        String value = getVisPropValue(key);
        for (Enumeration e = props.getKeys(); e.hasMoreElements();)
        {
            String name = (String)e.nextElement();
            if(StringUtils.isEmpty(value))
                value = name;
            String descriptor = props.getString(name);
            if (!isDescriptor(descriptor))
            {
                markers.add(name, descriptor);
            }
            else
            {
                markers.add(name, getDescriptor(descriptor));
            }

        }
        renderSelectBox(output, key, markers); 
    }

    public boolean isValidGrid()
    {
        try
        {
            // On failure, the exception message is kept in _errorMessage for
            // renderValidationError, so isValidGrid has to be called first.
            IPhoneReportMapXMLTransform.validateTemplate(getWebTemplate(), _editorBean.getViewBean(), getAppContext());
        }
        catch (MSTRCheckedException e)
        {
            _errorMessage = e.getMessage();
            return false;
        }
        return true;
    }


	public void renderValidationError(MarkupOutput out) {
        displayError(out, CLASS_NAME, "renderValidationError", null, getDescriptor(96), _errorMessage);

	}

    
}
