package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.ThresholdEditorBean;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebThreshold;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

public abstract class ThresholdsEditorTransform extends AbstractEditorTransform implements LayoutTransform
{
    /* Transform class name used for logging */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ThresholdsEditorTransform";
    
    protected ThresholdEditorBean _teBean = null;

    protected boolean _isConditionalFormatting = false;
    
    
    @Override
    public void initializeTransform(Transformable transformable)
    {
        super.initializeTransform(transformable);
        // The cast ties this transform to a ThresholdEditorBean; other beans fail here with
        // ClassCastException.
        _teBean = (ThresholdEditorBean)transformable;
        
	  }

    public static final String FP_CONDITIONAL_FORMATTING_HELP_TOPIC = "conditionalFormattingHelpTopic";
    public FormalParameter   conditionalFormattingHelpTopic = addFormalParameter("conditionalFormattingHelpTopic", 
              1, "", "Indicates the help topic for the help when in conditional formatting mode.");

    public ThresholdsEditorTransform()
    {
      setAnnotation(this.conditionalFormattingHelpTopic, 
        FormalParameterAnnotation.USABLE);
    }

    
    protected boolean isConditionalFormatting()
    {
        // With no container the previously cached flag is returned unchanged, false if it was
        // never set.
        if (_teBean.getContainer() != null)
            _isConditionalFormatting = _teBean.isConditionalFormatting();
        return _isConditionalFormatting;
    }
    
    protected void initEditor(Editor editor)
    {
        super.initEditor(editor);
        // The flag is cached here so setCommonBoneProperties can read it without querying the bean
        // again.
        _isConditionalFormatting = isConditionalFormatting();
    }
    
    protected static final boolean ALL_PROPERTIES = false;
    protected static final boolean NON_DEFAULT_ONLY = true;
    
    public void renderEditorContents(MarkupOutput markupoutput)
    {
        // Subclasses that override this must call it, or the client misses the separators and
        // container settings.
        setCommonBoneProperties();
    }
    
    public String getDescription()
    {
        return "This transform is the base class for the Advanced and Simple Threshold Editor Transforms.";
    }
    
    /**
     * Sets Bone properties that are common for advanced and simple editor.
     * Bone properties are sent as a Json structure that contains all properties and their corresponding value.
     * 
     */
    protected void setCommonBoneProperties(){
        
    	// properties are separated by char 31
        getClientSideHelper().getBonePropertiesGenerator().setProperty("propSeparator", "\u001f");
        // The client splits value lists on this character, so property values must not contain it.
        getClientSideHelper().getBonePropertiesGenerator().setProperty("valueSeparator", "!");
        getClientSideHelper().getBonePropertiesGenerator().setProperty("currentContainerKey", _teBean.getCurrentContainerKey());
        getClientSideHelper().getBonePropertiesGenerator().setProperty("isCondFormat", _isConditionalFormatting);
        if (_teBean.getContainer() != null){
        	// selectedType is sent only when a container exists; the client sees it as absent
        	// otherwise.
        	getClientSideHelper().getBonePropertiesGenerator().setProperty("selectedType", _teBean.getContainer().getType());
        }                 
    }
    
    /**
     * Returns a JSON structure with the format settings of the given threshold, including its replace text.
     * The flag hasDefaultOnly is passed on to FormatJson to choose which format properties are included.
     * 
     * @param threshold
     * @param hasDefaultOnly
     * @return JSON object containing format settings
     */
    protected JsonGenerator getFormatting(WebThreshold threshold, boolean hasDefaultOnly)
    {   
        // FormatJson decides which format properties to include from hasDefaultOnly; the replace
        // text object is then added under "rplc".
        JsonGenerator fmtJson = new FormatJson(threshold.getFormat(), hasDefaultOnly);
        fmtJson.setProperty("rplc", getReplaceTextProperties(threshold));
        return fmtJson;
    }
    
    /**
     * Returns Json object containing properties of Replace Text for threshold.
     * 
     * @param threshold The WebThreshold whose replace text properties will be retrieved
     * @return Json object for replace properties of the threshold
     */
    private JsonGenerator getReplaceTextProperties(WebThreshold threshold){
        
        if (Log.logger.isLoggable(Level.FINE)) {
		    Object[] arguments = new Object[] { threshold};
            Log.logger.entering(CLASS_NAME, "getReplaceTextProperties", arguments);
        }        
        
    	JsonGenerator fmtObj = new JsonGenerator();

    	fmtObj.setProperty("type", threshold.getReplaceType());
        String replaceText = threshold.getReplaceText();
        // A null replace text is sent as an empty string so the client always receives a string
        // for "src".
        if (replaceText==null) replaceText = "";
    	fmtObj.setProperty("src", replaceText);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getReplaceTextProperties", fmtObj);
        }
    	return fmtObj;
    }
    
    /**
     * Returns a JSON object containing the format settings and default Replace Text for a given format.
     *
     * @param format  - WebFormat object whose settings are returned
     * @return JSON object with default properties of replace text
     */
    protected JsonGenerator getFormatting(WebFormat format){   
  	      
       // A bare format has no threshold, so all properties are included and the replace text gets
       // default values.
       JsonGenerator formatObj = new FormatJson(format, ALL_PROPERTIES);
       formatObj.setProperty("rplc", getReplaceTextProperties(format));
   
       return formatObj;
    }
    
    /**
     * Creates a default JSON object containing default Replace Text settings for a given format.
     * 
     * @param format
     * @return a default JSON object with replace properties
     */
    private JsonGenerator getReplaceTextProperties(WebFormat format){
    	
        if (Log.logger.isLoggable(Level.FINE)) {
		    Object[] arguments = new Object[] { format};
            Log.logger.entering(CLASS_NAME, "getReplaceTextProperties", arguments);
        }        
    
    	JsonGenerator fmtObj = new JsonGenerator();

    	// Type 0 with an empty source is the default replace settings, used when there is no
    	// threshold to read them from.
    	fmtObj.setProperty("type", 0);
    	fmtObj.setProperty("src", "");

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getReplaceTextProperties", fmtObj);
        }
    	return fmtObj;
    }
}
