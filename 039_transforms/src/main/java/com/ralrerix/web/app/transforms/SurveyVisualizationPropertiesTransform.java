/*
 * Builds the property editor for a survey visualization. `initializeTransform` builds a fixed,
 * ordered list of survey elements. The render methods turn each element into a title, a "required"
 * marker and a select box filled from template attributes and metrics. `setBoneProperties` sends
 * the grid-validity flag and each element's four flags to the client script. `initializeTransform`
 * must run first, since `surveyElems` stays null until then. The attribute and metric lists are
 * built once and cached in fields.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.tags.Tag;

import java.util.ArrayList;

import org.owasp.encoder.Encode;

public class SurveyVisualizationPropertiesTransform extends VisualizationPropertiesTransform
{	
	// Set the class name for the log file.
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.GridSurveyVisualizationTransform";
	
	/**
	 * Stays null until `initializeTransform`, so `getSurveyObjects` returns null before it and
	 * `setBoneProperties` would fail on `size()`.
	 */
	private ArrayList<SurveyObject> surveyElems = null;
	
	/**
	 * Resolved once, when the instance is created; `renderValidationError` shows it only when the
	 * descriptor text is non-empty.
	 */
	private final String _errorMessage = getDescriptor(10013);
	/**
	 * Cache filled on the first `getAttributes` call and never cleared, so a later change to the
	 * stored "id" value does not switch between plain attributes and attribute forms.
	 */
	protected HashList<String,String> attributeMap;
	
	protected HashList<String,String> attributes;
	
	protected HashList<String,String> attributeForms;
	
	protected HashList<String,String> metrics;
	
    @Override
    public void initializeTransform (Transformable bean) 
    {
        super.initializeTransform(bean);
        surveyElems = new ArrayList<SurveyObject>();
        // List order is the order of the `surveyElems` array sent to the client. The render
        // methods treat a flag as enabled only when it equals 1.
        surveyElems.add(new SurveyObject(getDescriptor(10015),"id", 1, 1, 1, 1));
        surveyElems.add(new SurveyObject(getDescriptor(10016),"t", 0, 0, 0, 0));
        surveyElems.add(new SurveyObject(getDescriptor(10019),"sid", -1, 1, -1, -1));
        surveyElems.add(new SurveyObject(getDescriptor(10020),"st", -1, 1, -1, -1));
        surveyElems.add(new SurveyObject(getDescriptor(10022),"qn", -1, -1, 1, 1));
        surveyElems.add(new SurveyObject(getDescriptor(10023),"qid", 1, 1, 1, 1));
        surveyElems.add(new SurveyObject(getDescriptor(10024),"qt", 1, 1, 1, 1));
        surveyElems.add(new SurveyObject(getDescriptor(10025),"qd", 0, 0, 0, 0));
        surveyElems.add(new SurveyObject(getDescriptor(10026),"qtp", 1, 1, 1, 1));
        surveyElems.add(new SurveyObject(getDescriptor(661),"rq", 0, 0, 0, 0));
        surveyElems.add(new SurveyObject(getDescriptor(10028),"gai", -1, -1, -1, 1));
        surveyElems.add(new SurveyObject(getDescriptor(10029),"gb", -1, -1, 0, -1));
        surveyElems.add(new SurveyObject(getDescriptor(10030),"gs", -1, -1, 1, 1));
        surveyElems.add(new SurveyObject(getDescriptor(10031),"aid", 1, 1, 1, 1));
        surveyElems.add(new SurveyObject(getDescriptor(10032),"at", 1, 1, 1, 1));
        surveyElems.add(new SurveyObject(getDescriptor(10034),"av", 1, 1, 1, 1));
        surveyElems.add(new SurveyObject(getDescriptor(10033),"sel", 1, 1, 1, 1));
        surveyElems.add(new SurveyObject("Input Validation","iv", 0, 0, 0, 0)); // Input Validation
        surveyElems.add(new SurveyObject("Conditions","con", 0, 0, 0, 0)); // Condition
    }
    

   @Override
   protected String getScriptClass()
   {
   	return "mstrSurveyVisPropsEditorImpl";
   }
   
   
   /**
    * The grid is valid only when every row unit has unit type 1 and every column unit has unit
    * type 3. A null or empty axis counts as valid. Each loop stops at its first mismatch, and once
    * `valid` is false it stays false.
    */
   public boolean isValidGrid() 
   {
   	boolean valid = true;
   	WebTemplate template = getWebTemplate();
   	WebAxis rows = template.getRows();
   	if(rows != null)
   	{
	   	for(int i=0; i<rows.size(); i++)
	   	{
	   		if(rows.get(i).getUnitType() != 1)
	   		{
	   			valid = false;
	   			break;
	   		}
	   	}
   	}
   	
   	WebAxis columns = template.getColumns();
   	if(columns != null)
   	{
	   	for(int i=0; i<columns.size(); i++)
	   	{
	   		if(columns.get(i).getUnitType() != 3)
	   		{
	   			valid = false;
	   			break;
	   		}
	   	}
   	}
   	return valid;
   }
   
	public void renderValidationError(MarkupOutput out)
	{
		if (StringUtils.isNotEmpty(_errorMessage) ) 
		{	
			displayError(out, CLASS_NAME,"renderValidationError", null, getDescriptor(96), _errorMessage);	
		}
	}
	
   public ArrayList<SurveyObject> getSurveyObjects()
   {
   	return this.surveyElems;
   }
   
   /**
    * Emits the element's display name as plain text in its own div.
    */
   public void renderSurveySemanticsTitle(MarkupOutput out, SurveyObject obj)
   {
   	Tag divTag = getTagsFactory().newDivTag();
   	divTag.addTextChild(obj.name);
   	divTag.render(out);
   }
   
   public void renderIsRequired(MarkupOutput out, SurveyObject obj)
   {
   	Tag divTag = getTagsFactory().newDivTag();
   	// For an element whose `defaultEnabled` is 0 or -1, an empty div is still rendered.
   	divTag.addTextChild(obj.defaultEnabled()==1?getDescriptor(10035):"");
   	divTag.render(out);
   }
   
 	public void renderAttributeSelectBox(MarkupOutput out, SurveyObject obj)
 	{
 		HashList<String,String> listOfValues = new HashList<String,String>();
   	// "-1" is added first, so the placeholder entry heads the list, followed by attributes and
   	// then metrics.
   	listOfValues.add("-1", getDescriptor(10036));
   	listOfValues.putAll(getAttributes());
   	listOfValues.putAll(getMetrics());
   	
   	HashList<String,String> eventHandlers = new HashList<String,String>();
   	eventHandlers.add("onchange", "ralrerix.bone('" + getBoneId() + "').updateSelectors('" + obj.visPropName +"');");
   	
   	// A validation handler is attached only if at least one of the four flags is 1; an element
   	// with all flags 0 or -1 gets only the onchange handler.
   	if(obj.defaultEnabled() == 1 || obj.sectionEnabled() == 1 
   			|| obj.groupEnabled() == 1 || obj.tableEnabled() == 1)
   	{
   		eventHandlers.add("isValid", "ralrerix.bone('" + getBoneId() + "').validateSelector('" + Encode.forJavaScript(obj.visPropName) + "', '" + Encode.forJavaScript(obj.name) + "');");
   	}
   	
   	// When the element's property already has a stored value, it is passed in as the selection;
   	// otherwise the box is rendered without one.
   	if(!StringUtils.isEmpty(getVisPropValue(obj.visPropName)))
 		{
 			renderSelectBox(out, obj.visPropName, listOfValues, eventHandlers, getVisPropValue(obj.visPropName));
 		}
 		else
 		{
 			renderSelectBox(out, obj.visPropName, listOfValues, eventHandlers);
 		}
 	}

   public void renderColorThemeSelectBox(MarkupOutput out, String attributeName)
   {
	HashList<String,String> dl = new HashList<String,String>();
	String valueID = getVisPropValue(attributeName);
	// Only "1" and "2" are offered, and a missing stored value falls back to "1".
	if(StringUtils.isEmpty(valueID)) {
		valueID = "1";
	}
	dl.add("1", getDescriptor(5585));
	dl.add("2", getDescriptor(2266));
	renderSelectBox(out, attributeName, dl, null, valueID);
   }

	@Override
	public void setBoneProperties(JsonGenerator gen)
	{
		// Each entry of `surveyElemsGen` holds the flags of the element at the same index in
		// `surveyObjs`. The parent's properties are added after these.
		gen.setProperty("valid", isValidGrid());
		ArrayList<SurveyObject> surveyObjs = getSurveyObjects();
		JsonGenerator surveyElemsGen[] = null;
		surveyElemsGen = new JsonGenerator[surveyObjs.size()];
		for(int i=0;i<surveyObjs.size();i++) 
		{
			JsonGenerator surveyElemGen = new JsonGenerator();
			SurveyObject ele = surveyObjs.get(i);
			surveyElemGen.setProperty("dft", ele.defaultEnabled());
			surveyElemGen.setProperty("sec", ele.sectionEnabled());
			surveyElemGen.setProperty("grp", ele.groupEnabled());
			surveyElemGen.setProperty("tbl", ele.tableEnabled());
			surveyElemsGen[i] = surveyElemGen;
		}
		gen.setProperty("surveyElems", surveyElemsGen);
		super.setBoneProperties(gen);
	}
	
	
	
	/**
	 * Gets attributes
	 * @return attributes.
	 */
	protected HashList<String, String> getAttributes()
	{
		if (attributeMap != null)
			return attributeMap;

		// `attributes` is filled here, before `configuredWithAttribute` reads it in the choice
		// below, so this order is required.
		attributes = new HashList<String, String>();
		attributeForms = new HashList<String, String>();
		WebTemplate wt = this.getWebTemplate();
		int attrCount = wt.getTemplateAttributes().size();
		if (attrCount > 0)
		{
			for (int i = 0; i < attrCount; i++)
			{
				WebTemplateAttribute attr = ((WebTemplateAttribute)wt.getTemplateAttributes().item(i));
				attributes.add(attr.getAttributeInfo().getID(), attr.getAttributeInfo().getDisplayName());
				WebAttributeForms forms = attr.getForms();
				for(int j=0; j<forms.size(); j++)
				{
					// Form entries join IDs and names with "@". For example, attribute ID A1 with
					// form F2 gives key "A1@F2".
					attributeForms.add(attr.getAttributeInfo().getID()+"@"+forms.get(j).getID(), attr.getAttributeInfo().getDisplayName()+"@"+forms.get(j).getDisplayName());
				}
			}
		}
		// If attribute Name with only first form if Multiple Forms are available then display with both Attribute Name and Form Name
		// e.g Attribute(ALL FORM ID): ATTNAME@ALLFORMID
		// Attribute(Only First FormID i.e Default): ATTNAME 
		
		attributeMap = configuredWithAttribute() ? attributes : attributeForms;
		
		// Plain attribute IDs are returned when the stored "id" value matches one of them,
		// otherwise the attribute@form keys.
		return attributeMap; 
	}
	
	
	protected HashList<String, String> getMetrics()
	{
		// Built once per transform instance; later calls return the same list even if the template
		// changes.
		if (metrics != null)
			return metrics;

		metrics = new HashList<String, String>();
		WebTemplate wt = this.getWebTemplate();
		int metricsCount = wt.getTemplateMetrics().size();
		if (metricsCount > 0)
		{
			for (int i = 0; i < metricsCount; i++)
			{
				WebTemplateMetric tMetric = wt.getTemplateMetrics().get(i);
				// Keyed by metric ID and labelled with the template metric's name.
				metrics.add(tMetric.getMetric().getID(), tMetric.getName());
			}
		}
		return metrics;
	}
	
	private boolean configuredWithAttribute()
	{
		// `attributes` is null before `getAttributes` has run, which makes this false. Example: a
		// stored "A1" that is an attribute ID gives true, while "A1@F2" is not a key and gives
		// false.
		String idValue = getVisPropValue("id");
		if (idValue != null && attributes != null && attributes.containsKey(idValue))
			return true;
		
		return false;
	}	 
}
