/*
 * Supplies the editor for image layout visualizations, working around three outputs.
 * setBoneProperties puts two JSON maps, shape-file display name to file path, ahead of the
 * parent's bone properties: one keeps every named map and one leaves out maps of shape type
 * "Point". The max-size textbox default and the stored "val" property both have their '.' replaced
 * with the decimal separator of the browser/server locale. isValidGrid keeps the validation
 * failure message in _errorMessage, which renderValidationError shows afterwards, so isValidGrid
 * has to run first.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.web.app.ShapeFileMap;
import com.ralrerix.web.app.ShapeFileMaps;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

/**
 * Editor to create Image Layout Visualizations.
 */
public class ImageLayoutVisualizationPropertiesTransform extends VisualizationPropertiesTransform {
    public static final String FP_SHAPE_FILE_PATH = "shapeFilePath";
    
    public static final String DISPLAY_MODE_AUTOMATIC = "0";
    public static final String DISPLAY_MODE_AREA_MASHUP = "1";
    public static final String DISPLAY_MODE_BUBBLE = "2";

    /**
     * Path to the shape files.
     * Deprecated - not used anymore.
     */
    @Deprecated
    public FormalParameter shapeFilePath = addFormalParameter(FP_SHAPE_FILE_PATH, 1, "", "Indicates the path to the shape file");
    
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ImageLayoutVisualizationPropertiesTransform";    
    private String _errorMessage;

	{
		// The initializer block comes after the shapeFilePath field in the source, so Java has
		// already assigned that field by the time these calls run.
		setDeprecated(shapeFilePath, "This parameter is not used anymore.");
		setAnnotation(shapeFilePath, FormalParameterAnnotation.DEPRECATED);		
	}

    @Override
    protected void setBoneProperties(JsonGenerator json) {
    	json.setProperty("mapFiles", generateMapPropertiesJson(false));
    	json.setProperty("mapMarkerFiles", generateMapPropertiesJson(true));
    	super.setBoneProperties(json);
    }

    /**
     * The isMarkerMaps flag picks which map list to build.
     */
    private JsonGenerator generateMapPropertiesJson(boolean isMarkerMaps) {
    	ShapeFileMaps shapeFileMaps = getAppContext().getPageManager().getShapeFileMaps();
    	JsonGenerator json = new JsonGenerator();

    	for (int iShape = 0; iShape < shapeFileMaps.size(); iShape++) {
            ShapeFileMap shapeFileMap = shapeFileMaps.getShapeFileMap(iShape);
            String shape = shapeFileMap.getShapeFile();
            String name = shapeFileMap.getDescWeb();
            // A web description counts as a label only when it is a descriptor key, and then its
            // translated text is used; otherwise the map's own name is the label.
            if(StringUtils.isEmpty(name) || !isDescriptor(name))
                name = shapeFileMap.getName();
            else
                name = getDescriptor(name);
            // Maps with an empty label are skipped. Point maps are kept only when isMarkerMaps is
            // true, and "point" in any case counts as "Point".
            if (StringUtils.isNotEmpty(name) && (isMarkerMaps || !StringUtils.isEqualIgnoreCase("Point", shapeFileMap.getShapeType()))) {
                json.setProperty(name, shape);
            }
    	}
        return json;
    }

	public void renderMaxSizeValTextbox(MarkupOutput output, String id) {		
		HashList styleList = new HashList();		
		styleList.add("isValid", "ralrerix.bone('" + getBoneId() + "').validateMaxSizeValue()");
		styleList.add("getvalue", "ralrerix.bone('" + getBoneId() + "').convertMaxSizeValueToEnglish()");
		
		// Determine if the text box should have a non-English default value
		String defaultValue = "0.9";
		// For example, a comma-separator locale turns the default "0.9" into "0,9". The bone
		// scripts set up above check the typed value and convert it back to English form.
		String decimalCharacter = getDecimalSeparator();
	
		if (StringUtils.isNotEqual(decimalCharacter, "."))
			defaultValue = StringUtils.replaceString(defaultValue, ".", decimalCharacter);
		
		renderTextbox(output, id, styleList, defaultValue);
	}

	@Override
	protected String getVisPropValue(String propName) {
		String retVal = super.getVisPropValue(propName);
		// Only "val" gets the locale separator. For example, "0.75" stored is shown as "0,75", and
		// an empty value is returned as it is.
		if("val".equals(propName)) {
			
			// Check if user language is a non-English locale
			String decimalCharacter = getDecimalSeparator();
		
			// Adjust the value based on the locale
			if (StringUtils.isNotEmpty(retVal) && StringUtils.isNotEqual(decimalCharacter, ".")) {
				retVal = StringUtils.replaceString(retVal, ".", decimalCharacter);
			}
		}
		return retVal;
	}
	
	/**
	 * Falls back to "." when the locale id is null or empty, or when no LocaleInfo is found for
	 * it. A locale id that is not numeric makes Integer.parseInt throw NumberFormatException.
	 */
	private String getDecimalSeparator () {
		// Determine if user locale is non-English
		String decimalCharacter = ".";
		String localeNum = getAppContext().getBrowserServerLocaleId();
		if (localeNum != null && localeNum.length() > 0) {
			LocaleInfo localeInfo = LocaleInfo.getInstance(Integer.parseInt(localeNum));
			if (localeInfo != null) {
				char delim = localeInfo.getDecimalSeparator();
				decimalCharacter = String.valueOf(delim);
			}
		}
		
		return decimalCharacter;
	}
	
	@Override
	protected String getScriptClass() {
		return "mstrImageLayoutVisPropsEditorImpl";
	}

	public boolean isValidGrid() {
		try {
			// Checks the template with the map XML transform's rules and returns true only if no
			// MSTRCheckedException is thrown.
			IPhoneReportMapXMLTransform.validateTemplate(getWebTemplate(), _editorBean.getViewBean(), getAppContext());
			return true;
		} catch(MSTRCheckedException e){
			_errorMessage = e.getMessage();
			return false;
		}
	}

	public void renderValidationError(MarkupOutput output){
		displayError(output, CLASS_NAME, "renderValidationError", null, getDescriptor(96),_errorMessage);
	}
	
}
