/*
 * Renders the two-step function editor: step one offers function categories and their functions,
 * and step two shows the chosen function's parameters, properties and optional BreakBy and SortBy
 * inputs. initializeTransform binds the FunctionEditorBean and, when the bean holds a selected
 * function ID, loads that function into _selectedFunction, which the step-two render methods read
 * and mostly null-check. renderJavascript passes the category-to-function catalogue to the client
 * as bone properties, and in step two also the argument descriptions and parameter names; the
 * public render methods emit the HTML pieces the layout asks for. Category and function exclusion
 * maps are built on demand from the fctExcludeMode request key, and both entry points that filter
 * by them build them first. Pulldowns for parameters, BreakBy and SortBy are filled from dataset
 * items, the template or the working set, chosen by the bean's mode and target.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.FunctionEditorBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.app.utils.ShortcutHelper;
import com.ralrerix.web.app.utils.TemplateElement;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebFunction;
import com.ralrerix.web.objects.WebFunctionParameter;
import com.ralrerix.web.objects.WebFunctionProperty;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.rw.RWDataSetItem;
import com.ralrerix.web.objects.rw.RWDataSets;
import com.ralrerix.web.objects.rw.RWUserMetric;
import com.ralrerix.web.objects.rw.RWUserMetrics;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class FunctionEditorTransform extends AbstractEditorTransform implements LayoutTransform {

	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FunctionEditorTransform";

	/**
	 * Set by initializeTransform from the input. Every render and populate method reads the mode,
	 * folders, working set or target from it, so none of them works before initialization.
	 */
	private FunctionEditorBean _functionEditorBean;
	/**
	 * Assigned only when the bean carries a selected function ID, so it is not set by
	 * initializeTransform in step one. Methods that read it either check for null first or are
	 * used only by step-two rendering.
	 */
	private WebFunction _selectedFunction;

	/**
	 * These ids are shared three ways: the select elements' id, the label "for" attributes, and
	 * the CATEGORY_PULLDOWN_ID and FUNCTIONS_LISTBOX_ID bone properties. The client script and the
	 * markup therefore agree on the same elements.
	 */
	private static final String categoryId = "fe1_category";
	private static final String functionsId = "fe1_functions";

	/**
	 * Used both as the select id and as the "for" attribute of the matching section-name span.
	 */
	private static final String breakbyId = "breakby";
	private static final String sortbyId = "sortby";

	/**
	 * Filled from unexposedPropNames during initialization. The syntax string and
	 * getFunctionExposedPropertyList skip properties named here, while getPropNames and
	 * getArgDescriptionsAsJSON still include them.
	 */
	private List<String> unexposedPropList = new ArrayList<String>();
	private String[] unexposedPropNames = { "OLAPHasWindow", "OLAPWinType", "OLAPWinBDNum", "OLAPWinStType", "OLAPWinStOffset", "OLAPWinEndType", "OLAPWinEndOffset", "IsNewOLAP", "OLAPPattern" };

	/****************************************************************************
	 * Here are function filters for excluded functions in different modes
	 ****************************************************************************/
	//Excluded Function List Map
	// each key is the function's ID which should be excluded
	private HashMap fntExcludedMap = new HashMap(); // default value

	
	//Excluded Category List Map Helper
	// all the functions in Category are excluded		
	private HashMap fctExcludeHelperFunctionMap = new HashMap();
	
	//Excluded Category List Map  
	// This is the map built out of exclude helper function list 
	// each key is the category's ID which should be excluded
	// default map is empty
	private HashMap fctExcludedMap = new HashMap();

		  
	
	public void initializeTransform(Transformable input) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeTransform", new Object[] { input });
		}
		super.initializeTransform(input);

		// The input must be a FunctionEditorBean, the type getSupportedBeanType reports. Any other
		// Transformable fails this cast with ClassCastException.
		this._functionEditorBean = (FunctionEditorBean) input;
		// isStepTwo reads the bean, so this check has to follow the assignment above.
		if (isStepTwo()) {
			this._selectedFunction = _functionEditorBean.getSelectedFunction();
		}
		// Adds the nine names from unexposedPropNames to the lookup list used by the syntax
		// builder and the exposed-property iterator.
		initUnexposedPropList();
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initializeTransform");
		}
	}
	
	
	protected void renderJavascript(MarkupOutput out) {
		addDynamicScriptFile("mstrFunctionWizardEditorImpl.js", "mstrFunctionWizardEditorImplScript");
		// Building the catalogue runs prepareExcludedCategoryMap first, so the exclusion maps are
		// filled before any excluded category or function is dropped.
		this.getClientSideHelper().getBonePropertiesGenerator().setProperty("categoryFuncs", getCategoryFunctionsAsJSON());
		this.getClientSideHelper().getBonePropertiesGenerator().setProperty("sortedFunctions", "");
		// Defaults step to 1. The step-two block below overwrites the same key with 2, so this
		// line must stay before that block.
		this.getClientSideHelper().getBonePropertiesGenerator().setProperty("step", "1");
		this.getClientSideHelper().getBonePropertiesGenerator().setProperty("CATEGORY_PULLDOWN_ID", categoryId);
		this.getClientSideHelper().getBonePropertiesGenerator().setProperty("FUNCTIONS_LISTBOX_ID", functionsId);
		this.getClientSideHelper().getBonePropertiesGenerator().setProperty("selectedCategoryIndex", _functionEditorBean.getSelectedCategoryIndex());
		this.getClientSideHelper().getBonePropertiesGenerator().setProperty("selectedFunctionIndex", _functionEditorBean.getSelectedFunctionIndex());
		this.getClientSideHelper().getBonePropertiesGenerator().setProperty("activeViewID", _functionEditorBean.getActiveViewKey());
		this.getClientSideHelper().getBonePropertiesGenerator().setProperty("activeDatasetID", _functionEditorBean.getActiveDatasetId());
		this.getClientSideHelper().getBonePropertiesGenerator().setProperty("formulaMode", _functionEditorBean.getMode());
		this.getClientSideHelper().getBonePropertiesGenerator().setProperty("localeId", this.getAppContext().getBrowserLocaleId());

		// targetBoneId is forwarded from the request only when it is non-empty. A missing or empty
		// value leaves the property unset instead of blank.
		String targetBoneId = this.getAppContext().getRequestKeys().getValue("targetBoneId");
		if (StringUtils.isNotEmpty(targetBoneId)) {
			this.getClientSideHelper().getBonePropertiesGenerator().setProperty("targetBoneId", targetBoneId);
		}

		// In step two, argObj maps each parameter and property name to its description,
		// orderedParamNames keeps parameter order, and propExp lists every property name with an
		// empty value.
		if (isStepTwo()) {
			this.getClientSideHelper().getBonePropertiesGenerator().setProperty("step", "2");
			this.getClientSideHelper().getBonePropertiesGenerator().setProperty("argObj", getArgDescriptionsAsJSON());
			this.getClientSideHelper().getBonePropertiesGenerator().setProperty("curFunctionName", _selectedFunction.getName());
			addParamNames(this.getClientSideHelper().getBonePropertiesGenerator());
			this.getClientSideHelper().getBonePropertiesGenerator().setProperty("propExp",getPropNames());
		}

		super.renderJavascript(out);
	}
	
	private void initUnexposedPropList(){
		for(int i = 0; i < unexposedPropNames.length; i++) {
			unexposedPropList.add(unexposedPropNames[i]);
		}
	} 
	
	/**
	 * Sets orderedParamNames only when the function has at least one input parameter. With zero
	 * parameters or no selected function the key is absent. For example, two parameters A and B
	 * give the array [A, B] in index order.
	 */
	private void addParamNames(JsonGenerator jGen) {
		if (_selectedFunction != null) {
			int paramCount = _selectedFunction.getInputParameterCount();
			String[] paramNames = null;
			if (paramCount > 0) {
				paramNames = new String[paramCount];
				for (int i = 0; i < paramCount; i++) {
					WebFunctionParameter param = _selectedFunction.getInputParameter(i);
					paramNames[i] = param.getName();
				}
				jGen.setProperty("orderedParamNames", paramNames);
			}
		}
	}
    
	/**
	 * Adds one empty-string entry per property name, hidden ones included. With no selected
	 * function it returns an empty generator, not null.
	 */
	private JsonGenerator getPropNames() {
		JsonGenerator jGen = new JsonGenerator();
		if (_selectedFunction != null) {
			Iterator propIter = _selectedFunction.getProperties();
			
			while (propIter.hasNext()) {
				WebFunctionProperty funProp = (WebFunctionProperty) propIter.next();							
				jGen.setProperty(funProp.getName(), "");
			}
		}
		return jGen;
	}
	
	/**
	 * Returns null when no function is selected. Parameter descriptions are written first, then
	 * property descriptions, then the fixed BreakBy and SortBy help texts under the keys breakby
	 * and sortby. These are gated by the same checks that add those sections to the page.
	 */
	private JsonGenerator getArgDescriptionsAsJSON() {
		JsonGenerator jGen = null;
		if (_selectedFunction != null) {
			jGen = new JsonGenerator();
			
			Iterator funParamIter = _selectedFunction.getInputParameters();
			while (funParamIter.hasNext()) {
				WebFunctionParameter funParam = (WebFunctionParameter) funParamIter.next();
				if (funParam != null) {
					jGen.setProperty(funParam.getName(), funParam.getDescription());
				}
			}

			Iterator funPropIter = _selectedFunction.getProperties();
			while (funPropIter.hasNext()) {
				WebFunctionProperty funProp = (WebFunctionProperty) funPropIter.next();
				if (funProp != null) {
					jGen.setProperty(funProp.getName(), funProp.getDescription());
				}
			}
	
			if (hasBreakBySection()) {
				jGen.setProperty("breakby",	"*BreakBy determines the groups over which the function is calculated.*");
			}
			if (hasSortBySection()) {
				jGen.setProperty("sortby", "*SortBy determines how data is sorted within each group when the function is calculated.*");
			}
		}
		return jGen;
	}

	
	/**
	 * Puts each listed function ID into fntExcludedMap with value true. Only the key matters,
	 * because getFunctionsAsJSON tests containsKey, so repeated calls re-put the same keys and
	 * leave the map unchanged.
	 */
	private void prepareExcludedFunctionsMa4DerivedElementEditor(){
		String [] derivedElementEditorExcludedFnts =
			{	
				"B3D9CA281D234BA98A6759BE7CD5C1E5","B7F20C824910402B816FF8D5C82D70AA",// Ag and Aggregation
				"175C27EF1A8045FF873FEA2C92FA1755","C6D37BA26A3748249949616BA5DC2F06",// Ago and Growth
				"5E4A822CF0C04348B011A6CA65CE27CA","546421EA5AD448598309B50E3DAD4A88",// Rank and MDX Ranking
				"0EE4C1D2F0614B2F9C0A2D475B43B218","F17CD4F3FF134D91B80DDAB9CA73C919",// Rank and Price Movement Over Days
				"965020DA3E914F7684DC355FB0146633","05E470D0169B414B98DE50AEC52BFC64",// Rank and Price Movement Over Weeks
				"A6C7ED6871A04A9EBBF1312D16E362DF","B0BB3E2CF67345B596C9CF41DEDB334A",// Rank and Price Percentile
				"CA7B26C1B818445998A8D0ADE4C45BBD","C5C46347F6D34A4A82ADB3CC0D6D838A",// Rank and based Simple Moving Average
				"EC5EC3569D0346FCAABA43C85FD0238A","E175BA709EE848A497BEDBB90EA23895",// Rank and Definded Count
				"FAC10319D8DD4AC482C2F84DCD67B276",
				//MDX Functions
				"8107C357DD9911D3B98100C04F2233EA", //Aggregate
				"6F7DF5FF449111D5BEA300B0D01A55EF", //Generate
				"8107C347DD9911D3B98100C04F2233EA", //Aggregate
				"6F7DF600449111D5BEA300B0D01A55EF", //Filter
				"6F7DF601449111D5BEA300B0D01A55EF", //Order
				"6F7DF602449111D5BEA300B0D01A55EF", //TopPercent
				"6F7DF603449111D5BEA300B0D01A55EF", //TopSum
				"6F7DF604449111D5BEA300B0D01A55EF", //BottomPercent
				"6F7DF605449111D5BEA300B0D01A55EF", //BottomSum
				"6F7DF606449111D5BEA300B0D01A55EF", //Items
				"6F7DF607449111D5BEA300B0D01A55EF", //Subset
				"6F7DF608449111D5BEA300B0D01A55EF", //Levels
				"6F7DF609449111D5BEA300B0D01A55EF", //Extract
				"677E93B2786B11D4B82F00C04F356781", //NonEmpty()
				"C41C34F0786B11D4B82F00C04F356781", //NonEmptyCrossJoin()
				"8107C337DD9911D3B98100C04F2233EA", //Avg()
				"8107C338DD9911D3B98100C04F2233EA", //Count()
				"8107C339DD9911D3B98100C04F2233EA", //Sum()
				"B2C0FA4420C711D6AD1400C04F0423DE", //Intersect()
				
			};


		for(int i = 0; i < derivedElementEditorExcludedFnts.length; i++) {
			fntExcludedMap.put(derivedElementEditorExcludedFnts[i], new Boolean(true));
		}
				    		
	}
	
	
	/**
	 * Only mode 1 of the fctExcludeMode request key does anything. A missing or empty key, or any
	 * other number, leaves both exclusion maps empty, so nothing is filtered. A non-numeric value
	 * makes Integer.valueOf throw NumberFormatException, which this method does not catch.
	 */
	private void prepareExcludedCategoryMap(){
		
		String fctExcludeMode = 
			getAppContext().getRequestKeys().getValue("fctExcludeMode");
		
		if (StringUtils.isNotEmpty(fctExcludeMode)) {
			switch(Integer.valueOf(fctExcludeMode).intValue()){
		
			case 1:
				
				// let's push the exclude function filter for derived element editor
				prepareExcludedFunctionsMa4DerivedElementEditor();
		
				// Build out the Category map
				if(fctExcludeHelperFunctionMap.size() == 0){
					// The helper map is seeded once per instance with four function IDs. A
					// category is excluded when it holds any one of them.
					fctExcludeHelperFunctionMap.put("FAC10319D8DD4AC482C2F84DCD67B276",new Boolean(true)); //MDX Functions
					fctExcludeHelperFunctionMap.put("8107C357DD9911D3B98100C04F2233EA",new Boolean(true)); //MDX Functions::Array
					fctExcludeHelperFunctionMap.put("677E93B2786B11D4B82F00C04F356781",new Boolean(true)); //MDX Functions::Set
					fctExcludeHelperFunctionMap.put("B2C0FA4420C711D6AD1400C04F0423DE",new Boolean(true)); //MDX Functions::Set
				}

				// Acts as a cache. Once as many categories are excluded as there are helper IDs,
				// later calls, such as renderAvailableCategory after the catalogue was built, skip
				// the folder scan. If fewer categories matched, the scan reruns on every call and
				// re-puts the same keys.
				if(fctExcludedMap.size() == fctExcludeHelperFunctionMap.size()){
					// the excluded categories have already been collected
					return;
				}			
				
				// Counts folders excluded in this scan, not helper IDs matched. The loop stops
				// early when the count reaches the helper map size, for example after the fourth
				// excluded folder when there are four helper IDs.
				int excludedcounter      = 0;
				     
				Iterator iter = _functionEditorBean.getFolderList();
				while (iter.hasNext()) {
					WebFolder folder = (WebFolder) iter.next();
					String categoryName = folder != null ? folder.getName() : null;
					// Null folders and folders with a null or empty name are never scanned, so
					// they can't be excluded here.
					if (folder != null && categoryName != null && !categoryName.equals("")) {
						// a category holding any of the helper functions is marked as excluded
						try {
							WebDisplayUnits children = folder.getChildUnits();
							
							if (children != null) {
								for (int j = 0; j < children.size(); j++) {
									WebFunction function = (WebFunction) children.get(j);
									if(fctExcludeHelperFunctionMap.containsKey(function.getID())){
										fctExcludedMap.put(folder.getID(), new Boolean(true));
										excludedcounter++;
										// One matching function is enough to exclude the whole
										// folder, so the scan of its remaining children stops.
										break;
									}
								}
							}
						} catch (WebObjectsException e) {
							// A folder whose children fail to load is logged and left unexcluded,
							// and the scan continues with the next folder.
							Log.logger.logp(Level.WARNING, CLASS_NAME, "prepareExcludedCategoryMap", e.getMessage());
						}
					}
					if(excludedcounter == fctExcludeHelperFunctionMap.size()){
						break;
					}
				}
				break;
				
			default:
				break;
			}
		}
	}
	
	/**
	 * Produces a JSON object keyed by HTML-encoded category name; each value is the function map
	 * from getFunctionsAsJSON. The exclusion maps are prepared first because the folder filter
	 * here and the function filter in getFunctionsAsJSON both read them.
	 */
	private JsonGenerator getCategoryFunctionsAsJSON() {
		prepareExcludedCategoryMap();
		
		JsonGenerator jGen = new JsonGenerator();
		Iterator iter = _functionEditorBean.getFolderList();
		while (iter.hasNext()) {
			WebFolder folder = (WebFolder) iter.next();			
			if (folder != null){
				if(fctExcludedMap.containsKey(folder.getID())){
					continue;
				}
				String categoryName = HTMLHelper.encode(folder.getName());
				if(categoryName != null && categoryName.equals("")){
					// An empty encoded name is keyed by descriptor 4561, the same text the
					// category pulldown uses for its preselected first option.
					// renderAvailableCategory, by contrast, drops empty-named folders.
					categoryName = getDescriptor(4561);
				}
				try {
					jGen.setProperty(categoryName, getFunctionsAsJSON(folder));
				} catch (WebObjectsException e) {
					Log.logger.logp(Level.WARNING, CLASS_NAME, "getCategoryFunctionsAsJSON", e.getMessage());
				}
			}
		}
		return jGen;
	}
	
	// Generates the Javascript for a category's functions
	private JsonGenerator getFunctionsAsJSON(WebFolder function) throws WebObjectsException {
		// Maps each function name in the folder to its description object and skips functions
		// whose ID is in fntExcludedMap. A folder with no child units yields an empty object.
		JsonGenerator jGen = new JsonGenerator();
		WebDisplayUnits functions = function.getChildUnits();

		if (functions != null) {
			for (int i = 0; i < functions.size(); i++) {
				WebFunction f = (WebFunction) functions.get(i);
				String key = f.getName();
				// The lookup is by ID, turned into a string to match the map's keys, while the
				// JSON key is the function's display name.
				if(fntExcludedMap.containsKey(String.valueOf(f.getID()))){
					continue;
				}
				jGen.setProperty(key, getFunctionDesAsJSON(f));
			}
		}
		return jGen;
	}

	// get the function syntax in HTML display style 
	// like Ago<PropertyA, PropertyB>(ParamA, ParamB)
	private String generateFunctionSyntax(WebFunction function){
		// Traced with unhidden properties A and B and parameters X and Y: after the property loop
		// the buffer is Ago<A, B, and the comma at length-2 becomes >, giving Ago<A, B> followed
		// by a space. The parameter loop then appends (X, Y, and the comma before the last space
		// is deleted before ) is added, ending as Ago<A, B> (X, Y ). With no listed properties and
		// no BreakBy or SortBy, only the trailing < is removed.
		StringBuilder functionSyntax = new StringBuilder();
		functionSyntax.append(function.getName());
		functionSyntax.append("<");

		// attributes syntax
		Iterator iter = function.getProperties();
		WebFunctionProperty propItem = null;
		while (iter.hasNext()) {
			propItem = (WebFunctionProperty)iter.next();
			// the function syntax will not show up any hidden properties
			if(unexposedPropList.contains(propItem.getName())){
				continue;
			}
			functionSyntax.append(propItem.getName()).append(", ");
		}
				
		//this is break by attribute add.
		if(function.getSQLType()==5){
			functionSyntax.append("BreakBy, ");
		}
		if(function.isOrderSignificant()){
			functionSyntax.append("SortBy, ");
		}
		
		//update the attribute syntax to template form
		int length = functionSyntax.length();
		// The buffer ends either with the opening < because nothing was appended, or with the
		// comma and space left by the last entry. Each case is trimmed differently.
		if (functionSyntax.charAt(length - 1) == '<')
			functionSyntax.deleteCharAt(functionSyntax.length()-1);
		else
			functionSyntax.replace(length-2, length-1, ">");


		// Parameter syntax
		if (function.getInputParameterCount() > 0) {

			// Parentheses are added only when the function has input parameters, so a
			// parameterless function shows no ().
			functionSyntax.append("(");
			iter = function.getInputParameters();
			while (iter.hasNext()) {
				WebFunctionParameter paramItem = 
					(WebFunctionParameter)iter.next();
				functionSyntax.append(paramItem.getName() + ", ");
			}
			length = functionSyntax.length();
			functionSyntax.delete(length-2, length-1);
			functionSyntax.append(")");
		}
		return functionSyntax.toString();
	}

	// Generates the JSON for a function's parameters
	private JsonGenerator getFunctionDesAsJSON(WebFunction function) {
		// Each function entry carries the HTML-encoded description, the ID and the syntax string.
		// Only the description is encoded here.
		JsonGenerator jGen = new JsonGenerator();
		jGen.setProperty("funcDesc", HTMLHelper.encode(function.getDescription()));
		jGen.setProperty("funcId", function.getID());
		jGen.setProperty("funcSyntax", generateFunctionSyntax(function));
		return jGen;
	}

	// Override the method from the AbstractEditorTransform class
	public void renderEditorContents(MarkupOutput out) {
		// all of the rendering will be done in the layout xml file
		renderLayout(out);
	}

	public String getDescription() {
		return "Transform for the Function Editor";
	}

	public boolean isStepOne() {
		// The step is derived only from the bean's selected function ID: an empty ID means step
		// one, and a non-empty ID means step two.
		return StringUtils.isEmpty(_functionEditorBean.getSelectedFunctionId());
	}

	public boolean isStepTwo() {
		return StringUtils.isNotEmpty(_functionEditorBean.getSelectedFunctionId());
	}

	protected String getEditorTitle() {
		// Chooses descriptor 4562 for step one and 4563 for step two. The empty string is returned
		// only if neither check holds.
		if (isStepOne()) {
			return getDescriptor(4562);
		}
		if (isStepTwo()) {
			return getDescriptor(4563);
		}
		return "";
	}

	// Distinct Categories
	public void renderAvailableCategory(MarkupOutput out){
		// The exclusions are prepared here as well, so the pulldown filters the same categories as
		// the catalogue whichever renders first.
		prepareExcludedCategoryMap();

		Tag availableCategoryLabel = getTagsFactory().newTag("label");
		availableCategoryLabel.setAttribute("for", categoryId);

		Tag spanTag = getTagsFactory().newSpanTag();
		spanTag.addTextChild(getDescriptor(4565));
		availableCategoryLabel.addChild(spanTag);
		availableCategoryLabel.render(out);

		SelectTag select = getTagsFactory().newSelectTag();
		select.setId(categoryId);

		Iterator iter = _functionEditorBean.getFolderList();

		// The first option uses descriptor 4561 as both text and value and is preselected.
		// Categories follow in folder-list order.
		Tag allOption = getTagsFactory().newTag("option");
		allOption.addTextChild(getDescriptor(4561));
		allOption.setAttribute("value", getDescriptor(4561));
		allOption.setAttribute("selected", "1");
		select.addChild(allOption);

		while (iter.hasNext()) {
			WebFolder folder = (WebFolder) iter.next();
			if (folder != null) {
				if(fctExcludedMap.containsKey(folder.getID())){
					continue;
				}
				
				// Excluded folders and empty-named folders get no option. The value is the encoded
				// name, which matches the categoryFuncs JSON keys for non-empty names.
				String categoryName = HTMLHelper.encode(folder.getName());
				
				if(categoryName != null && !categoryName.equals("")){
					Tag option = getTagsFactory().newTag("option");
					option.addTextChild(categoryName);
					option.setAttribute("value", categoryName);
					select.addChild(option);
				}
				
			}
		}
		select.render(out);
	}

	public void renderAvailableFunction(MarkupOutput out){
		// Renders an empty list box with eight visible rows and no options. Its id is also sent to
		// the client as FUNCTIONS_LISTBOX_ID.
		Tag parent = getTagsFactory().newDivTag();
		Tag availableFunctionLabel = getTagsFactory().newTag("label");
		availableFunctionLabel.setAttribute("for", functionsId);
		
		Tag spanTag = getTagsFactory().newSpanTag();
		spanTag.addTextChild(getDescriptor(4566));
		availableFunctionLabel.addChild(spanTag);
		
		parent.addChild(availableFunctionLabel);
		parent.render(out);
		
		SelectTag select = getTagsFactory().newSelectTag();
		select.setAttribute("size", "8");
		select.setId(functionsId);
		select.render(out);
	}

	public void renderFunctionName(MarkupOutput out){
		if (_selectedFunction != null) {
			// The name is appended as returned, whereas renderFunctionDescription HTML-encodes the
			// description.
			String funName = _selectedFunction.getName();
			out.append(funName);
		}
	}
	
	public void renderSortByDirectionAsRadioButtons(MarkupOutput out) {
		// Renders only for order-significant functions. Both radios share the name fe2_sort, so
		// they form one group. Their ids are name plus value: fe2_sort for the checked empty-value
		// option and fe2_sortDESC for the other. The row's first cell is left empty.
		if (_selectedFunction != null && _selectedFunction.isOrderSignificant()) {
			RowTag rowTag = getTagsFactory().newRowTag();
			Tag labelTag = null;
			rowTag.addCell();
			CellTag cellTag = rowTag.addCell();
			addRadioToCell(cellTag, "fe2_sort", "fe2_radio", "", getDescriptor(1885), true);
			addRadioToCell(cellTag, "fe2_sort", "fe2_radio", "DESC", getDescriptor(1886), false);
			rowTag.render(out);
		}
	}

	public Class getSupportedBeanType() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value", FunctionEditorBean.class);
		}
		return FunctionEditorBean.class;
	}

	private void addRadioToCell(CellTag cellTag, String inputName, String strClass, String strValue, String strLabel, boolean isChecked) {
		// The input id is inputName plus strValue, and the label's "for" points at it, so distinct
		// values within one group keep the ids unique. The input is added to the cell before its
		// label.
		Tag inputTag = getTagsFactory().newInputRadioTag();
		String strId = inputName + strValue;
		inputTag.setAttribute("name", inputName);
		inputTag.setAttribute("id", strId);
		inputTag.setCssClass(strClass);
		inputTag.setAttribute("value", strValue);

		Tag labelTag = TagsFactory.getInstance().newTag("label");
		labelTag.setAttribute("for", strId);

		if (isChecked) {
			inputTag.setAttribute("checked", "true");
		}
		labelTag.addTextChild(strLabel);
		cellTag.addChild(inputTag);
		cellTag.addChild(labelTag);
	}

	private RWDataSets getRWDataSets() throws WebBeanException, WebObjectsException {
		// Returns null unless the target bean is an RWBean whose instance, definition and data
		// sets are all present. The populate methods use null to mean that no datasets are
		// available.
		RWDataSets rwDataSets = null;

		WebComponent targetBean = _functionEditorBean.getTargetBean();
		if (targetBean instanceof RWBean) {
			RWBean rwTarget = (RWBean) targetBean;
			if (rwTarget.getRWInstance() != null
					&& rwTarget.getRWInstance().getDefinition() != null
					&& rwTarget.getRWInstance().getDefinition().getDataSets() != null) {
				rwDataSets = rwTarget.getRWInstance().getDefinition().getDataSets();
			}
		}
		return rwDataSets;
	}

	private boolean displayUnitsFromAllDatasets() {
		// False only for an RWBean target that RWTransformHelper reports as a single-source grid.
		// Every other target, including a non-RW one, gives true.
		if (_functionEditorBean.getTargetBean() instanceof RWBean 
				&& RWTransformHelper.isSingleSourceGrid((RWBean)_functionEditorBean.getTargetBean())) {
			return false;
		}
		return true;
	}
	
	/**
	 * Populates a pulldown with all the non metrics
	 * @param sb
	 * @throws WebObjectsException
	 * @throws WebBeanException
	 */
	private void populateNonMetricsPulldown(SelectTag sb) throws WebObjectsException, WebBeanException {
		// Mode 2, or mode 1 when displayUnitsFromAllDatasets is true, lists dataset items fetched
		// with 6L as alias-only values. Mode 0 with datasets lists template elements. Every other
		// case reads the working set. The browser locale ID must parse as an int, or
		// Integer.parseInt throws NumberFormatException.
		int mode = _functionEditorBean.getMode();

		RWDataSets rwDataSets = getRWDataSets();
		boolean displayFromAll = displayUnitsFromAllDatasets(); 

		if (mode == 2
				|| (mode == 1 && displayFromAll)) {
			ArrayList<RWDataSetItem> attributes = RWTransformHelper.getOrderdRWDataSetItems(rwDataSets,
					LocaleInfo.getInstance(Integer.parseInt(this.getAppContext().getBrowserLocaleId())).getLocale(),
					6L);
			renderAttrMetricOption(sb, attributes, true);
		} else {
			if (rwDataSets != null && mode == 0) {
				populateNonMetricsFromTemplate(sb);
			} else {
				WebWorkingSet workingSet = _functionEditorBean.getWebWorkingSet();
				populateNonMetricsFromWorkingSet(sb, workingSet);
			}
		}
	}
	
	private void populateNonMetricsFromTemplate(SelectTag sb) {
		// Lists template elements of type 1. The value is the bracketed alias, the text is the
		// alias, and the empty title falls back to the alias in addOptionToPulldown.
		ArrayList templateElementsList = _functionEditorBean.getTemplateElementsList();
		for (int i=0; i<templateElementsList.size(); i++) {
			TemplateElement elm = (TemplateElement)templateElementsList.get(i);
			if (elm.type == 1) {
				addOptionToPulldown(sb, "[" + elm.alias + "]", elm.alias, "");
			}
		}
	}
	private void populateNonMetricsFromWorkingSet(SelectTag sb, WebWorkingSet workingSet) throws WebObjectsException {
		// Adds working-set objects of type 12, shown as the bracketed effective name with the
		// working-set alias as text. The null dispValue makes the title equal the alias.
		WebFolder obj = workingSet.getWorkingSetObjects();
		for (int i=0; i<obj.size(); i++) {
			WebObjectInfo objInfo = obj.get(i);
			if (objInfo.getType() == 12) {
				String disp = "[" + ShortcutHelper.getEffectiveName(getAppContext(), objInfo) + "]";
				String value = workingSet.getAlias(objInfo);
				addOptionToPulldown(sb, disp, value, null);
			}
		}
	}

	/**
	 * Populates a pulldown with all the metrics
	 * @param sb
	 * @throws WebObjectsException
	 * @throws WebBeanException
	 */
	private void populateMetricsPulldown(SelectTag sb) throws WebObjectsException, WebBeanException {
		// Dataset items are used in mode 2, and also in mode 1 or in mode 0 with datasets when
		// displayUnitsFromAllDatasets is true. Mode 0 with datasets is thus routed differently
		// than in the non-metric pulldown. Only mode 2 values carry the dataset-name prefix.
		// Otherwise, working-set objects of type 4 are listed, followed by the dataset's user
		// metrics.
		int mode = _functionEditorBean.getMode();

		RWDataSets rwDataSets = getRWDataSets();
		boolean displayFromAll = displayUnitsFromAllDatasets();

		if (mode == 2
				|| ((mode == 1 || (rwDataSets != null && mode == 0)) && displayFromAll)) {
			ArrayList<RWDataSetItem> metrics = RWTransformHelper
					.getOrderdRWDataSetItems(
							rwDataSets,
							LocaleInfo
									.getInstance(
											Integer.parseInt(getAppContext().getBrowserLocaleId()))
									.getLocale(),
							1L);
			if (mode == 2) {
				renderAttrMetricOption(sb, metrics, false);
			} else {
				renderAttrMetricOption(sb, metrics, true);
			}
		} else {
			WebWorkingSet workingSet = _functionEditorBean.getWebWorkingSet();
			populateMetricsFromWorkingSet(sb, workingSet);
			addUserMetricsToPulldown(sb);
		}
	}
	private void populateMetricsFromWorkingSet(SelectTag sb, WebWorkingSet workingSet) throws WebObjectsException {
		// Only objects of type 4 are added, through addMetricToPulldown; other types are ignored.
		WebFolder obj = workingSet.getWorkingSetObjects();
		for (int i=0; i<obj.size(); i++) {
			WebObjectInfo objInfo = obj.get(i);
			if (objInfo.getType() == 4) {
				addMetricToPulldown(sb, workingSet, objInfo);
			}
		}
	}
	private void addMetricToPulldown(SelectTag sb, WebWorkingSet workingSet, WebObjectInfo objInfo) {
		String disp = "[" + ShortcutHelper.getEffectiveName(getAppContext(), objInfo)
				+ "]";
		String value = workingSet.getAlias(objInfo);
		addOptionToPulldown(sb, disp, value, "");
	}
	private void addUserMetricsToPulldown(SelectTag sb) {
		// Does nothing when the bean returns no user metrics or an empty set. Each user metric's
		// name is the value in brackets and the plain text and title.
		RWUserMetrics userMetrics = _functionEditorBean.getUserMetricsFromDataset();
		if(userMetrics != null && userMetrics.size() > 0){
			for(int z = 0; z < userMetrics.size(); z++){
				RWUserMetric rwUserMetric = (RWUserMetric)userMetrics.get(z);
				addOptionToPulldown(sb, "[" + rwUserMetric.getName() + "]", rwUserMetric.getName(), "");
			}
		}
	}

	/**
	 * Populates a pulldown with all the template units
	 * @param selectionBox
	 * @throws WebObjectsException
	 * @throws WebBeanException
	 */
	public void populateTemplateUnitsPulldown(SelectTag selectionBox) throws WebObjectsException, WebBeanException {
		// Uses the same mode split as the non-metric pulldown but lists both attribute forms and
		// metrics. In the dataset branch forms come before metrics. In the working-set branch,
		// user metrics follow all working-set objects.
		int mode = _functionEditorBean.getMode();

		RWDataSets rwDataSets = getRWDataSets();
		boolean displayFromAll = displayUnitsFromAllDatasets();
		
		if (mode == 2
				|| (mode == 1 && displayFromAll)) {
			// The locale is resolved once and shared by both dataset queries.
			Locale curLocale = LocaleInfo.getInstance(Integer.parseInt(getAppContext().getBrowserLocaleId())).getLocale();
			ArrayList<RWDataSetItem> attrfms = RWTransformHelper.getOrderdRWDataSetItems(rwDataSets,	curLocale, 2L);
			// add attribute forms
			renderAttrFormOption(selectionBox, this.getAppContext(), attrfms, _functionEditorBean.getWebWorkingSet());
			
			ArrayList<RWDataSetItem> metrics = RWTransformHelper.getOrderdRWDataSetItems(rwDataSets, curLocale,	1L);
			if (mode == 2) 
			{
				renderAttrMetricOption(selectionBox, metrics, false);
			} else {
				renderAttrMetricOption(selectionBox, metrics, true);
			}
		} else {
			if (rwDataSets != null && mode == 0) {
				// This is for template units
				populateTemplateUnitsPulldownFromTemplate(selectionBox);
			} else {
				WebWorkingSet workingSet = _functionEditorBean.getWebWorkingSet();
				populateTemplateUnitsPulldownFromWorkingSet(selectionBox, workingSet);
				addUserMetricsToPulldown(selectionBox);
			}
		}
	}
	
	private void renderAttFormFromTemplate(SelectTag selectionBox, ArrayList<Object> attrs) throws WebBeanException, WebObjectsException {
		// Adds one option per form of each template attribute. The value is the bracketed
		// effective name plus @ and the bracketed form display name; the text is the attribute
		// name, a space and the form name. For example, Region with form ID gives value
		// [Region]@[ID] and text Region ID. Attributes without forms add nothing.
		for (int i=0; i<attrs.size(); i++) {
			WebTemplateAttribute attr = (WebTemplateAttribute)attrs.get(i);
			String disp = "[" + ShortcutHelper.getEffectiveName(getAppContext(), attr.getAttributeInfo()) + "]";
			String val = attr.getAttributeInfo().getName();
			WebAttributeForms forms = attr.getForms();
			if (forms != null && !forms.isEmpty()) {
				for (int j=0; j<forms.size(); j++) {
					WebAttributeForm elm = forms.get(j);
					addOptionToPulldown(selectionBox, disp + "@[" + elm.getDisplayName() + "]", val + " " + elm.getDisplayName(), "");
				}
			}
		}
	}
	private void renderMetricFromTemplate(SelectTag selectionBox, ArrayList<Object> metrics) throws WebBeanException, WebObjectsException {
		// Each entry is a row of template metrics, and every metric in it becomes an option keyed
		// by its bracketed alias.
		for (int i=0; i<metrics.size(); i++) {
			WebTemplateMetrics metricRow = (WebTemplateMetrics)metrics.get(i);
			for (int j=0; j<metricRow.size(); j++) {
				WebTemplateMetric elm = metricRow.get(j);
				addOptionToPulldown(selectionBox, "[" + elm.getAlias() + "]", elm.getAlias(), "");
			}
		}
	}
	private void renderOtherFromTemplate(SelectTag selectionBox, ArrayList others) throws WebBeanException, WebObjectsException {
		// Skips elements of type 3 or 1. These are the same numbers as the unit types the two
		// earlier passes collect from the template axes.
		for (int i=0; i<others.size(); i++) {
			TemplateElement elem = (TemplateElement)others.get(i);
			int type = elem.type;
			if (type == 3 || type == 1) {
				continue;
			}
			addOptionToPulldown(selectionBox, "[" + elem.alias + "]", elem.alias, "");
		}
	}
	
	private ArrayList<Object> getObjectFromTemplate(WebTemplate template, int unitType) {
		// Collects the targets of row units, then of column units, whose unit type equals
		// unitType, keeping axis order. Callers cast the results by the type they requested.
		ArrayList<Object> attrs = new ArrayList<Object>();
		WebAxis webAxis = template.getRows();
		for (int i=0; i<webAxis.size(); i++) {
			if (template.getRows().get(i).getUnitType() == unitType) {
				attrs.add(template.getRows().get(i).getTarget());
			}
		}
		webAxis = template.getColumns();
		for (int i=0; i<webAxis.size(); i++) {
			if (template.getColumns().get(i).getUnitType() == unitType) {
				attrs.add(template.getColumns().get(i).getTarget());
			}
		}
		return attrs;
	}
	private void populateTemplateUnitsPulldownFromTemplate(SelectTag selectionBox) throws WebBeanException, WebObjectsException {
		// Options are added in three passes, attribute forms, then metrics, then remaining
		// template elements, and the pulldown keeps that order.
		WebTemplate template = _functionEditorBean.getWebTemplate();
		// add attribute forms
		ArrayList<Object> attrs = getObjectFromTemplate(template, 1);
		renderAttFormFromTemplate(selectionBox, attrs);
		// add metrics
		ArrayList<Object> metrics = getObjectFromTemplate(template, 3);
		renderMetricFromTemplate(selectionBox, metrics);
		// remaining template elements
		ArrayList others = _functionEditorBean.getTemplateElementsList();
		renderOtherFromTemplate(selectionBox, others);
	}

	private void populateTemplateUnitsPulldownFromWorkingSet(SelectTag selectionBox, WebWorkingSet workingSet) throws WebObjectsException {
		// Lists each working-set object once, by type. Type 12 expands to one option per form from
		// getAllForms, type 4 goes through addMetricToPulldown, and any other type becomes one
		// option with its alias as text and title.
		WebFolder obj = workingSet.getWorkingSetObjects();
		for (int i=0; i<obj.size(); i++) {
			WebObjectInfo objInfo = obj.get(i);
			String dn = "[" + ShortcutHelper.getEffectiveName(getAppContext(), objInfo) + "]";
			String val = workingSet.getAlias(objInfo);

			if (objInfo.getType() == 12) {
				WebAttributeForms forms = workingSet.getAllForms((WebAttribute)objInfo);
				if (forms != null && ! forms.isEmpty()) {
					for (int j=0; j<forms.size(); j++) {
						WebAttributeForm elm = forms.get(j);
						addOptionToPulldown(selectionBox, dn + "@[" + elm.getUseName() + "]", val + " " + elm.getUseName(), "");
					}
				}
			} else if (objInfo.getType() == 4) {
				addMetricToPulldown(selectionBox, workingSet, objInfo);
			} else {
				addOptionToPulldown(selectionBox, dn, val, null);
			}
		}
	}
	private void addOptionToPulldown(SelectTag sb, String aliasName, String tileValue, String dispValue) {
		// aliasName becomes the option's value, tileValue its text and dispValue its title. A null
		// or empty dispValue makes the title repeat the text, so every option with non-empty text
		// also gets a non-empty title.
		Tag option = getTagsFactory().newTag("option");
		option.setAttribute("value", aliasName);
		option.addTextChild(tileValue, true);
		if (StringUtils.isNotEmpty(dispValue)) {
			option.setAttribute("title", dispValue);
		} else {
			option.setAttribute("title", tileValue);
		}
		sb.addChild(option);
	}
	
	public void renderFunctionDescription(MarkupOutput out){
		// Writes nothing when no function is selected. The description is HTML-encoded before
		// output.
		if (_selectedFunction != null) {
			String description = _selectedFunction.getDescription();
			description = HTMLHelper.encode(description);
			out.append(description);
		}
	}

	public Iterator getFunctionParameterList(){
		// Returns null rather than an empty iterator when no function is selected, so callers must
		// check before iterating.
		if (_selectedFunction != null) {
			return _selectedFunction.getInputParameters();
		} else {
			return null;
		}
	}

	public Iterator getFunctionPropertyList(){
		// Like the parameter list, this returns null rather than an empty iterator without a
		// selected function.
		if (_selectedFunction != null) {
			return _selectedFunction.getProperties();
		} else {
			return null;
		}
	}
	
	
	public Iterator<WebFunctionProperty> getFunctionExposedPropertyList() {
	    // Returns null without a selected function. Otherwise it returns a fresh iterator over the
	    // properties not named in unexposedPropList, in the function's own order.
	    if(_selectedFunction == null){
	    	return null;
	    }
	    
        List propertyList = new ArrayList();
        Iterator propertyIterator = _selectedFunction.getProperties();
        while (propertyIterator.hasNext()) {
        	WebFunctionProperty property = (WebFunctionProperty)propertyIterator.next();
	        String propertyName = property.getName();
	        if(!unexposedPropList.contains(propertyName)){
	        	propertyList.add(property);
	        }
        }
        
        return propertyList.listIterator();
	}

	public void renderParamName(MarkupOutput out, WebFunctionParameter param){
		// The label's "for" is the parameter name, which is the id renderParamInput gives the
		// matching input.
		Tag nameTag = getTagsFactory().newTag("label");
		nameTag.addTextChild(param.getName() + ":");
		nameTag.setAttribute("for", param.getName());
		nameTag.render(out);
		
	}
	
	public void renderPropName(MarkupOutput out, WebFunctionProperty prop){
		// The label's "for" is the property name, which is the id renderPropInput gives the
		// matching input.
		Tag nameTag = getTagsFactory().newTag("label");
		nameTag.addTextChild(prop.getName() + ":");
		nameTag.setAttribute("for", prop.getName());
		nameTag.render(out);
	}

	public void renderParamInput(MarkupOutput out, WebFunctionParameter param){
		// A function with exactly one input parameter and no repeated parameters gets a metrics
		// pulldown. Any other shape gets a text field. Both carry the same id, name, type, NONZERO
		// and FLD attributes derived from the parameter name. If loading metrics fails, the error
		// is logged and the pulldown still renders with whatever options were added.
		if(_selectedFunction.getInputParameterCount() == 1 && _selectedFunction.getRepeatedParametersCount() <= 0 ){
			SelectTag metricPulldown = getTagsFactory().newSelectTag();			
			metricPulldown.setId(param.getName());
			metricPulldown.setAttribute("name",param.getName());
			metricPulldown.setAttribute("type", "param");
			metricPulldown.setAttribute("NONZERO", "1");
			metricPulldown.setAttribute("FLD", param.getName());
			
			try {
				populateMetricsPulldown(metricPulldown);
			} catch (WebObjectsException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "renderParamInput", "Error rendering metrics pulldown", e);
			} catch (WebBeanException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "renderParamInput", "Error rendering metrics pulldown", e);
			}
			metricPulldown.render(out);			
		}
		else{
			InputTag inputTag = getTagsFactory().newInputTextTag();
			inputTag.setId(param.getName());			
			inputTag.setAttribute("name",param.getName());
			inputTag.setAttribute("type", "param");
			inputTag.setAttribute("NONZERO", "1");
			inputTag.setAttribute("FLD", param.getName());
			inputTag.render(out);
			
		}
		
		
	}
	
	public void renderPropInput(MarkupOutput out, WebFunctionProperty prop){
		// Data type 11 gets a select with the options true and false, labelled by descriptors 4114
		// and 4115. Every other type gets a text field. Unlike parameter inputs, neither carries
		// NONZERO or FLD.
		switch (prop.getDataType()) {
		case 11:
			SelectTag boolSelectTag = getTagsFactory().newSelectTag();
			Tag option = getTagsFactory().newTag("option");
			option.setAttribute("value", "true");
			option.addTextChild(getDescriptor(4114));
			Tag option2 = getTagsFactory().newTag("option");
			option2.setAttribute("value", "false");
			option2.addTextChild(getDescriptor(4115));
			boolSelectTag.addChild(option);
			boolSelectTag.addChild(option2);
			boolSelectTag.setId(prop.getName());
			boolSelectTag.setAttribute("name",prop.getName());
			boolSelectTag.setAttribute("type", "prop");
			boolSelectTag.render(out);
			break;
		default:
			InputTag inputTag = getTagsFactory().newInputTextTag();
			inputTag.setId(prop.getName());
			inputTag.setAttribute("name",prop.getName());
			inputTag.setAttribute("type", "prop");
			inputTag.render(out);
			break;
		}
	}

    public boolean hasBreakBySection() {
        // Must stay consistent with the SQL type test in generateFunctionSyntax, so the syntax
        // string and the rendered sections agree.
        return (_selectedFunction != null) && (_selectedFunction.getSQLType() == 5);
    }

    public boolean hasSortBySection() {
        return (_selectedFunction != null) && _selectedFunction.isOrderSignificant();
    }

	public void renderBreakBySectionName(MarkupOutput out){
		// A span that carries a "for" attribute pointing at the BreakBy select's id.
		Tag tag = getTagsFactory().newSpanTag();
		tag.setAttribute("for", breakbyId);
		tag.addTextChild(getDescriptor(4564));
		tag.render(out);
	}

	public void renderBreakBySectionInput(MarkupOutput out){
		SelectTag breakBySelectTag = getTagsFactory().newSelectTag();
		breakBySelectTag.setId(breakbyId);
		// The option added before population is marked selected, so it, not a listed unit, is the
		// default. Population errors are logged, and the select still renders.
		breakBySelectTag.addOption().setAttribute("selected", "1");
		try {
			populateNonMetricsPulldown(breakBySelectTag);
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderBreakBySectionInput", "Error rendering non metrics pulldown", e);
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderBreakBySectionInput", "Error rendering non metrics pulldown", e);
		}
		breakBySelectTag.render(out);
	}

	public void renderSortBySectionName(MarkupOutput out){
		Tag tag = getTagsFactory().newSpanTag();
		tag.setAttribute("for", sortbyId);
		// Descriptor 843 labels the SortBy section. The span's "for" points at the select from
		// renderSortBySectionInput.
		tag.addTextChild(getDescriptor(843));
		tag.render(out);
	}
	public void renderSortBySectionInput(MarkupOutput out){
		// No preselected leading option is added, unlike BreakBy, so the first listed unit is the
		// initial choice.
		SelectTag sortBySelectTag = getTagsFactory().newSelectTag();
		sortBySelectTag.setId(sortbyId);
		try {
			populateTemplateUnitsPulldown(sortBySelectTag);
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderSortBySectionInput", "Error rendering template units pulldown", e);
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderSortBySectionInput", "Error rendering template units pulldown", e);
		}
		sortBySelectTag.render(out);
		
	}

	public void renderAttrFormOption(SelectTag sb, BeanContext bc, ArrayList<RWDataSetItem> datasetItems, WebWorkingSet ws) {
		// For each dataset item, adds one option per working-set form. The value is the bracketed
		// effective name plus @ and the bracketed use name; the text is the alias, a space and the
		// use name. The title is set only when getConflictedNameMap flags the display name. For
		// example, Region in dataset Sales with form DESC, flagged, gives value [Region]@[DESC]
		// and title [Region] (Sales). Unflagged names leave the title empty, so it falls back to
		// the text.
		HashMap conflictedNames = RWTransformHelper.getConflictedNameMap(datasetItems);
		for (int i = 0, s = datasetItems.size(); i < s; i++) {
			RWDataSetItem dsi = ((RWDataSetItem) datasetItems.get(i));
			String dsName = dsi.getDataSetName();
			String attrDispName = ShortcutHelper.getEffectiveName(bc, dsi.getObject());
			String attrName = "[" + attrDispName + "]";
			String forms = dsi.getAlias();

			WebAttributeForms attrForms = ws
					.getAllForms((WebAttribute) dsi.getObject());
			if (null != attrForms && !attrForms.isEmpty()) {
				for (int j = 0; j < attrForms.size(); j++) {
					WebAttributeForm elm = attrForms.get(j);

					String aliasName = attrName + "@["
							+ elm.getUseName() + "]";
					String dispName= forms + " " + elm.getUseName(); 

					String title = "";
					if (((Boolean) conflictedNames.get(attrDispName)).booleanValue()) {
						// this name is conflicted with other names, so
						// attach the DS name to the title
						title = attrName + " (" + dsName + ")";

					}
					addOptionToPulldown(sb, aliasName, dispName, title);
				}
			}
		}
	}
	
	public void renderAttrMetricOption(SelectTag sb, ArrayList<RWDataSetItem> datasetItems, boolean aliasOnly){
		// With aliasOnly the value is the bracketed alias; otherwise it is the bracketed dataset
		// name, a colon and the bracketed alias, e.g. [Sales]:[Revenue]. The text is always the
		// alias. The title is the alias, with the dataset appended as Revenue (Sales) when the
		// name map flags a conflict.
		HashMap conflictedNames = RWTransformHelper.getConflictedNameMap(datasetItems);
		for (int i = 0, s = datasetItems.size(); i < s; i++) {
			RWDataSetItem dsi = (RWDataSetItem) datasetItems.get(i);
			String dsName = dsi.getDataSetName();
			String aliasName = dsi.getAlias();
			String value = dsName;
			String dispName = aliasName;
			String title = "";

			if (aliasOnly) {
				value = "[" + aliasName + "]";
			} else {
				value = "[" + value + "]:[" + aliasName + "]";
			}

			if (((Boolean) conflictedNames.get(aliasName)).booleanValue()) {
				// this name is conflicted with other names, so attach the
				// DS name as part of the title
				dispName = aliasName + " (" + dsName + ")";
			}
			addOptionToPulldown(sb, value, aliasName, dispName);
		}
	}
}
