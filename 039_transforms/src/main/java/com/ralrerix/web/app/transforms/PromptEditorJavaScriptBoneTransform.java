/*
 * Writes an empty div carrying a script class and bone id, then fills the client-side bone
 * properties for a prompt editor and registers the bone. transformForRequestSuccessful stores the
 * bean in promptEditor, and renderJavascript and every private helper read that field, so it must
 * be set first. renderJavascript sets the properties every prompt gets, then those chosen by the
 * numeric prompt type, then a JSON map of custom styles grouped by base style. A WebBeanException
 * or WebObjectsException reaching renderJavascript's outer catch is logged as a warning, and the
 * bone is then not registered.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.FilterAppBean;
import com.ralrerix.web.app.beans.FilterElementBean;
import com.ralrerix.web.app.beans.PromptDefinitionAppBean;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebConstantPrompt;
import com.ralrerix.web.objects.WebElementsPrompt;
import com.ralrerix.web.objects.WebExpressionPrompt;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsPrompt;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebPromptCustomStyle;
import com.ralrerix.web.objects.WebPromptCustomStyles;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.ArrayList;

public class PromptEditorJavaScriptBoneTransform extends AbstractAppTransform implements LayoutTransform {
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PromptEditorJavaScriptBoneTransform";

	/**
	 * Names a filter bean that is looked up from the root of the bean tree; when empty, no
	 * filterBeanPath property is sent.
	 */
	protected FormalParameter filterBeanPath;
	
	/**
	 * Defaults to "promptDef"; the value becomes both the div id and the result of getBoneId.
	 */
	protected FormalParameter boneID = addFormalParameter("boneID", 
			1, 
			"promptDef", 
			"The ID for the div which the JavaScript bone associated with. "
			+ "JavaScript bone class is defined through JavaScriptClass formal parameter");

	/**
	 * Set on each request before rendering; the helpers dereference it without a null check.
	 */
	private PromptDefinitionAppBean promptEditor;
	
	public PromptEditorJavaScriptBoneTransform() {
		filterBeanPath = addFormalParameter("filterBeanName", 1, "", "The name of the filter bean, if one exists.");
		setAnnotation(boneID, FormalParameterAnnotation.USABLE);
		setAnnotation(filterBeanPath, FormalParameterAnnotation.USABLE);
	}
	
	@Override
	public Class getSupportedBeanType() {
		if (Log.logger.isLoggable((Level.FINE))) {
			Log.logger.logp(Level.FINE,CLASS_NAME, "getSupportedBeanType", "Property value", PromptDefinitionAppBean.class);
		}
		return PromptDefinitionAppBean.class;
	}

	@Override
	public void transformForRequestSuccessful(MarkupOutput output) {
		if (Log.logger.isLoggable((Level.FINE))) {
			Log.logger.entering(CLASS_NAME,"transformForRequestSuccessful", new Object[] {output});
		}
		try {
			// The cast relies on the bean matching getSupportedBeanType; any other bean type
			// throws ClassCastException here.
			promptEditor = (PromptDefinitionAppBean)_bean;
			// The id written here is the same boneID value that getBoneId returns.
			output.append("<div scriptClass=\"" + getScriptClass() + "\" id=\"" + getBoneId() + "\"></div>");
			renderJavascript(output);
		} finally {
			if (Log.logger.isLoggable((Level.FINE))) {
				Log.logger.exiting(CLASS_NAME,"transformForRequestSuccessful", new Object[] {output});
			}
		}
	}

	public String getDescription() {
		return "The transform to render an empty <div> tag with a JavaScript bone associate with it. "
				+ "This bone will be the appliedTo of the prompt editor GUI.";
	}

	protected void renderJavascript(MarkupOutput output) {
		
		if (Log.logger.isLoggable((Level.FINE))) {
			Log.logger.entering(CLASS_NAME, "renderJavascript", new Object[] {output});
		}
		try {
			//properties for every type of prompts
			getClientSideHelper().getBonePropertiesGenerator().setProperty("appPromptBeanPath", promptEditor.getPath());
			getClientSideHelper().getBonePropertiesGenerator().setProperty("promptBeanPath", promptEditor.getPromptDefinitionBean().getPath());
			getClientSideHelper().getBonePropertiesGenerator().setProperty("webPromptType", String.valueOf(promptEditor.getPromptDefinitionBean().getPromptType()));
			WebPrompt webPrompt = promptEditor.getPromptDefinitionBean().getWebPrompt();
			// Without a web prompt, only the three properties above are set and the method returns
			// before renderRegisterBone, so no bone is registered; the finally block still logs
			// the exit.
			if(webPrompt == null)
				return;
			int promptType = promptEditor.getPromptDefinitionBean().getPromptType(); 
			// expression prompt
			if(promptType == 3){
				getClientSideHelper().getBonePropertiesGenerator().setProperty("expressionType", promptEditor.getPromptDefinitionBean().getExpressionPromptExpressionType());
			}
			// Stays false for constant prompts and for any prompt type the switch does not list.
			boolean searchBased = false;
			//properties for special types of prompts
			switch(promptType){
			case 1: // constant prompt
				WebConstantPrompt constantPrompt =(WebConstantPrompt)webPrompt; 
				getClientSideHelper().getBonePropertiesGenerator().setProperty("constantPromptType", constantPrompt.getDataType());
				// True when the editor sits directly under a filter element bean or a filter app
				// bean.
				getClientSideHelper().getBonePropertiesGenerator().setProperty("isInFilter", promptEditor.getParent() instanceof FilterElementBean || promptEditor.getParent() instanceof FilterAppBean);
				// getExtendedPropertyValue returns null on any failure, so each format property
				// may be null.
				getClientSideHelper().getBonePropertiesGenerator().setProperty("formatCategory", getExtendedPropertyValue("FormattingNumber", "Category"));
				getClientSideHelper().getBonePropertiesGenerator().setProperty("formatDecimalPlaces", getExtendedPropertyValue("FormattingNumber", "DecimalPlaces"));
				getClientSideHelper().getBonePropertiesGenerator().setProperty("formatThousandSeparator", getExtendedPropertyValue("FormattingNumber", "ThousandSeparator"));
				getClientSideHelper().getBonePropertiesGenerator().setProperty("formatCurrencySymbol", getExtendedPropertyValue("FormattingNumber", "CurrencySymbol"));
				getClientSideHelper().getBonePropertiesGenerator().setProperty("formatCurrencyPosition", getExtendedPropertyValue("FormattingNumber", "CurrencyPosition"));
				getClientSideHelper().getBonePropertiesGenerator().setProperty("formatFormat", getExtendedPropertyValue("FormattingNumber", "Format"));
				getClientSideHelper().getBonePropertiesGenerator().setProperty("formatNegativeNumbers", getExtendedPropertyValue("FormattingNumber", "NegativeNumbers"));
				break;
			case 2: { // elements prompt
				WebElementsPrompt elementsPrompt = (WebElementsPrompt) webPrompt;
				// Search-based when there are no suggested answers, whether the list is null or
				// empty.
				searchBased = (elementsPrompt.getSuggestedAnswers()== null || elementsPrompt.getSuggestedAnswers().isEmpty());
				WebAttribute attribute = elementsPrompt.getOrigin();
				// Only an origin of type 12 is examined; its browse forms are loaded through
				// populate when not yet present, and a populate failure is logged, leaving forms
				// null.
				if (attribute != null && attribute.getType() == 12) {
					WebAttributeForms forms = attribute.getBrowseForms();
					if (forms == null) {
						try {
							attribute.populate();
							forms = attribute.getBrowseForms();
						} catch (WebObjectsException e) {
							Log.logger.logp(Level.WARNING, CLASS_NAME, "getAttributeForms",e.getMessage(), e);
						}
					}
					// isDateAttribute is set only for exactly one browse form of data type 14;
					// otherwise the property is not sent at all.
					if (forms != null && forms.size() == 1) {
						if(forms.get(0).getBaseAttributeFormDataType() == 14){
							getClientSideHelper().getBonePropertiesGenerator().setProperty("isDateAttribute", "true");
						}
					}
				}				
				break;
			}
			case 3: // expression prompt
				try {
					WebExpressionPrompt expressionPrompt = (WebExpressionPrompt)webPrompt;
					// customForms is true whenever custom displayed forms exist, even an empty
					// set.
					boolean customForms = expressionPrompt.getCustomDisplayedForms() != null;
					getClientSideHelper().getBonePropertiesGenerator().setProperty("customForms", customForms);
					// Search-based when the origin's type is 39; a WebObjectsException here forces
					// false without aborting rendering.
					searchBased = expressionPrompt.getOrigin().getType() == 39;
				} catch (WebObjectsException e) { 
					Log.logger.logp(Level.WARNING, CLASS_NAME, "renderJavascript",e.getMessage(), e);
					searchBased = false;
				}	
				break;
			case 4: // objects prompt
				// Unlike elements prompts, an empty answer list still counts as not search-based;
				// only null does.
				searchBased = ((WebObjectsPrompt)webPrompt).getSuggestedAnswers() == null;
				break;
			}
			getClientSideHelper().getBonePropertiesGenerator().setProperty("dateFormat", getDateFormat());
			getClientSideHelper().getBonePropertiesGenerator().setProperty("searchBased", searchBased);
			try {
				// The prompt is fetched again through the bean; a WebBeanException falls back to
				// false so this property never stops rendering.
				getClientSideHelper().getBonePropertiesGenerator().setProperty("isNew", promptEditor.getPromptDefinitionBean().getWebPrompt().isNew());
			} catch (WebBeanException e) {
				getClientSideHelper().getBonePropertiesGenerator().setProperty("isNew", false);
			}
			getClientSideHelper().getBonePropertiesGenerator().setProperty("isDirty", webPrompt.isDirty());
			getClientSideHelper().getBonePropertiesGenerator().setProperty("dispStyle",  getCurrentDisplayStyle());
			getClientSideHelper().getBonePropertiesGenerator().setProperty("primaryBone", true);
			//preparing filter bean path if any
			if(StringUtils.isNotEmpty((String)filterBeanPath.getValue())){
				WebComponent filterBean = _bean.getRoot().searchChild((String)filterBeanPath.getValue());
				if(filterBean != null){
					getClientSideHelper().getBonePropertiesGenerator().setProperty("filterBeanPath", filterBean.getPath());
				}
			}
			
			//prepare prompt styles base on the display style
			//need to preserve the current style, even it's no longer available
			String selectedStyle;
			
			// Null when the property set or property is missing, which then prevents any
			// placeholder entry below.
			selectedStyle =  getExtendedPropertyValue("PromptLayoutProperties", "CustomStyle");
			
			//prepare the json data structure
			JsonGenerator customStylesGenerator = new JsonGenerator();
			String [] baseStylesNodes = getCustomStylesObject().getBaseStyles(getPromptTypeForCustomStyle());
			boolean selectedStyleFound=false;
			// Each base style becomes one key in customStylesGenerator, mapped to an array of
			// style entries.
			for (int i = 0 ; i < baseStylesNodes.length; i++){
				String nodeName =  baseStylesNodes[i];
				WebPromptCustomStyle nodeValues[] = getCustomStylesObject().getCustomStyles(getPromptTypeForCustomStyle(), nodeName);
				// One extra slot leaves room for the unregistered placeholder.
				ArrayList<JsonGenerator> v = new ArrayList<JsonGenerator>(nodeValues.length + 1);
				
				//search for the obj that match the current selected object
				//used to insert a non-existing object
				for (int j=0; j < nodeValues.length; j++){
					JsonGenerator styleGen = new JsonGenerator();
					styleGen.setProperty("name", nodeValues[j].getName());
					styleGen.setProperty("promptType", nodeValues[j].getPromptType());
					styleGen.setProperty("baseStyle", nodeValues[j].getBaseStyleName());

					//check if the the current selected value is actually registered to the system
					if (selectedStyle != null && selectedStyle.equals(nodeValues[j].getName())){
						styleGen.setProperty("selected", true);
						selectedStyleFound = true;
					} else {
						styleGen.setProperty("selected", false);
					}
					v.add(styleGen);
				}
				
				// Placeholder only in the node named after the current display style; e.g.
				// selected "X" found nowhere, display style B gives entry "X -- *unregisterd*" in
				// B, marked selected.
				if (!selectedStyleFound && StringUtils.isNotEmpty(selectedStyle) && nodeName.equals(getCurrentDisplayStyle()) ){
					JsonGenerator styleGen = new JsonGenerator();
					styleGen.setProperty("name", selectedStyle + " -- *unregisterd*");
					styleGen.setProperty("promptType", getPromptTypeForCustomStyle());
					styleGen.setProperty("baseStyle", getCurrentDisplayStyle());
					styleGen.setProperty("selected", true);
					v.add(styleGen);
				}
				
				// toArray fills the presized array, keeping registered styles first and any
				// placeholder last.
				JsonGenerator[] nodes = new JsonGenerator[v.size()];
				v.toArray(nodes);
				//insert one for each display style node
				customStylesGenerator.setProperty(nodeName , nodes);
			}
			
			// The map goes out together with the name the client uses for "no custom style".
			getClientSideHelper().getBonePropertiesGenerator().setProperty("customStyles" , customStylesGenerator);
			getClientSideHelper().getBonePropertiesGenerator().setProperty("customStyleNoneName" , "*None*");
			
			getClientSideHelper().addScriptDependency("updateManagerEventsPromptObj");
			getClientSideHelper().addScriptDependency("mstr.models.ReportInstance");
			
			// Registers the bone with every property gathered above; reached only if nothing
			// earlier returned or threw.
			super.renderRegisterBone(output);
			
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderJavascript", e.getMessage(), e);
			return;
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderJavascript", e.getMessage(), e);
			return;
		} finally {
			if (Log.logger.isLoggable((Level.FINE))) {
				Log.logger.exiting(CLASS_NAME, "renderJavascript", new Object[] {output});
			}
		}
	}
	
	/**
	 * Walks from the app context through the active session's factory to the project source; it is
	 * fetched anew on each call, twice per base style.
	 */
	private WebPromptCustomStyles getCustomStylesObject()
			throws WebObjectsException {
		
			return getAppContext()
				.getAppSessionManager()
				.getActiveSession()
				.getFactory()
				.getProjectSource()
				.getPromptCustomStyles();
	}
	
	/**
	 * Any exception, including a null from a missing property set or property, is logged and
	 * turned into a null result; warnings are logged under the name getCurrentCustomStyle.
	 */
	private String getExtendedPropertyValue(String propertySetName, String propertyName){
		try {
			return ((WebPrompt)promptEditor.getPromptDefinitionBean().getObjectInfo()).getPropertySets().getItemByName(propertySetName).getItemByName(propertyName).getValue();
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getCurrentCustomStyle", e.getMessage(), e);
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getCurrentCustomStyle", e.getMessage(), e);
		} catch (Exception e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getCurrentCustomStyle", e.getMessage(), e);
		}
		return null;
	}
	
	/**
	 * Returns "" when the object or bean layer throws; unlike getExtendedPropertyValue, other
	 * runtime exceptions such as a missing property set propagate to the caller.
	 */
	private String getCurrentDisplayStyle(){
		String currentDisplayStyle = "";
		try {
			WebPrompt webPrompt = (WebPrompt)promptEditor.getPromptDefinitionBean().getObjectInfo();
			return webPrompt.getPropertySets().getItemByName("PromptLayoutProperties").getItemByName("DisplayStyle").getValue();
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getCurrentDisplayStyle", e.getMessage(), e);
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getCurrentDisplayStyle", e.getMessage(), e);
		} 
		return currentDisplayStyle;
	}
	
	/**
	 * Maps the numeric prompt type to a custom-style category; for type 3 the expression type
	 * decides, e.g. 12 gives "Metric Qualification", 16 "Hierarchical", 18 "Attribute
	 * Qualification", while unlisted numbers leave "".
	 */
	private String getPromptTypeForCustomStyle() {
        String promptType = "";
        switch (promptEditor.getPromptDefinitionBean().getPromptType()) {
        case 1:
            promptType = "Constant";
            break;
        case 2:
            promptType = "Element";
            break;
        case 3:
            switch (promptEditor.getPromptDefinitionBean()
                    .getExpressionPromptExpressionType()) {
                case 10:
                case 12:
                    promptType = "Metric Qualification";
                    break;
                case 16:
                    promptType = "Hierarchical";
                    break;
                case 17:
                case 18:
                    promptType = "Attribute Qualification";
                    break;
            }
            break;
        case 4:
            promptType = "Object";
            break;
        default:
            break;
        }
        return promptType;
	}

	@Override
	protected String getBoneId() {
		// Returns the boneID parameter, "promptDef" unless configured otherwise.
		return (String) boneID.getValue();
	}
}
