/*
 * Builds the threshold-condition editor on top of the generic expression editor, covering both
 * plain report thresholds and thresholds inside multi-dataset (RW) documents. The editor bean's
 * container type picks the mode: report mode lists working-set and template objects, while RW mode
 * walks every dataset's working set and tags each option with its source dataset. Object lists
 * feed an "add condition" dropdown, a metric-only comparison list and an available-objects folder,
 * and option values use "id~displayUnitType~alias", optionally followed by a U+001F separator and
 * "datasetId~datasetName". A lazily generated bone id ties the form name, the client script calls
 * and getID together for one initialize-render cycle. The "showGridObjectsOnly" parameter limits
 * the choices to objects on the template.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.ThresholdEditorBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.ExpressionBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.SubscriptionBean;
import com.ralrerix.web.beans.ThresholdExpressionBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebShortcutNode;
import com.ralrerix.web.objects.WebSubscriptionContent;
import com.ralrerix.web.objects.WebSubscriptionContentReport;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWDataSetItem;
import com.ralrerix.web.objects.rw.RWDataSets;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.objects.rw.RWUserAttribute;
import com.ralrerix.web.objects.rw.RWUserAttributes;
import com.ralrerix.web.objects.rw.RWUserMetric;
import com.ralrerix.web.objects.rw.RWUserMetrics;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.FormalParameterImpl;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class ThresholdExpressionTransform extends ExpressionGenericTransform
{  
    
    /**
     * Holds the same text as the name given to the _showGridObjectsOnly parameter below.
     */
    static final String FP_SHOW_REPORT_OBJECTS = "showGridObjectsOnly";
    
    public ThresholdExpressionTransform()
    {
        super();
        
        // Field initializers run before the constructor body, so _showGridObjectsOnly already
        // exists here even though it is declared near the end of the class.
        _showGridObjectsOnly.setDefaultValue(Boolean.FALSE);
        _showGridObjectsOnly.setDescription("This parameter will determine whether the report objects(not in template) can be used to create a condition.");
        addFormalParam(_showGridObjectsOnly);
        setAnnotation(_showGridObjectsOnly, FormalParameterAnnotation.USABLE);
    }



    public void initializeTransform(Transformable transformable) {
		// Clears the cached id before super initialization, so the first later call to getBoneId
		// makes a fresh "e_" id for this cycle and the form name and script calls all share it.
		_guid = null;
    	super.initializeTransform(transformable);
    	getClientSideHelper().addScriptDependency("mstrFilterEditorImpl.js", "mstrFilterEditorImplScript");
    	getClientSideHelper().addScriptDependency("mstrThresholdExpressionEditor.js", "mstrThresholdExpressionEditorScript");	
    	// The third dependency is named after the script class, so a subclass that returns another
    	// script class loads its own file as well.
    	getClientSideHelper().addScriptDependency(getScriptClass() + ".js", getScriptClass() + "Script");
    		
    }  
	
	public void transformForRequestSuccessful(MarkupOutput output) {
    	// The form name must be set before the superclass renders, because the markup and the
    	// click scripts both use "<boneId>_form".
    	setFormName(getBoneId()+ "_form");    	
    	super.transformForRequestSuccessful(output);    	
    }
    
 	private String _guid = null;
	
    /**
     * Creates the id on first use and then returns the cached value until initializeTransform
     * clears it, so every script snippet in one render points at the same client object.
     */
    protected String getBoneId()
	{	
    	if(_guid == null) {
    		_guid = "e_" + GUID_Generator.getGUID();
    	}
    	return _guid;
	}	
    
    public String getID() {  	
		return getBoneId();
    }
	
    protected void renderJavascript(MarkupOutput output) {
    	addDynamicScriptFile("mstrThresholdExpressionEditor.js", "mstrThresholdExpressionEditorScript");
    	super.renderJavascript(output);
    }    
    
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ThresholdExpressionTransform";
	private ExpressionBean _targetExpressionBean = null;
	
    protected ExpressionBean getEventTargetExpressionBean() {
    	// Looks up the sibling ThresholdExpressionBean under the parent of _bean once and then
    	// reuses it for later event targets.
    	if(_targetExpressionBean ==  null) {
    		_targetExpressionBean = (ExpressionBean)  _bean.getParent().getChildByClass(ThresholdExpressionBean.class);        	        	
        }
    	return _targetExpressionBean;
    }
	
	public boolean isAutoSynchronizeEnabled() {
		return true;
	}
	
    /**
     * Returns a new folder of objects that a condition can use, or null if an exception is thrown
     * before the folder is created. If an exception is thrown after that, the folder keeps what
     * was added so far and the error is only logged.
     */
    protected WebFolder getAvailableObjectsFolder()
    {  	
        WebFolder folder = null;
        try
        {
        	ThresholdEditorBean teb=this.getTeb();
        	WebObjectsFactory wof = ((WebBean)teb.getTargetBean()).getSessionInfo().getFactory();
        	RWDataSets ds = getDataSets(teb);
        	// The resulting folder belongs only to this call and is filled from scratch each time.
        	folder = (WebFolder)wof.getObjectSource().getNewObject(8); //FOLDER

        	if (isReportThreshold())
        	{
	        	WebWorkingSet ws = this.getWorkingSet();
	        	WebFolder candidates = ws.getWorkingSetObjects().findTypedObjects(new int[]{4, 12, 21});
	        	
	        	WebTemplate t = getMyTemplate(teb);
	        	Enumeration iter = candidates.elements();
	        	while (iter.hasMoreElements())
	            {
	                WebObjectInfo info = (WebObjectInfo) iter.nextElement();

	                //metrics are always listed, other objects only when on the template without derived elements
	                if (info.getType() == 4 || (t != null && t.contains(info) && !this.hasDerivedElements(ws, info,t)))
	        			folder.add(info);
	            }
	        	
	        	
	        	if (ds != null)
	        	{
	        		// User attributes are taken from all datasets but kept only when the template
	        		// contains them.
	        		RWUserAttributes uas = ds.getAllUserAttributes();
	        		for (int i=0; i < uas.size(); i ++)
	        		{
	        			RWUserAttribute cua = (RWUserAttribute) uas.get(i);
	        			WebAttribute ca = cua.getAttribute();
	        			
	        			if (t!= null && t.contains(ca))
	        				folder.add(ca);
	        		}
	        	}
        	}
        	else if (ds != null) 
        	{
        		
	        	for (int j=0; j < ds.size(); j++)
	        	{
	        		WebWorkingSet ws = ds.get(j).getWorkingSet();
	        		WebFolder objects = ws.getWorkingSetObjects();
	        		
	        		for (int i=0; i < objects.size(); i++)
	            	{
	        			// The contains check removes duplicates, so an object found in several
	        			// datasets' working sets is added once, from the first dataset that has
	        			// it.
	        			if (folder.contains(objects.get(i)))
	        				continue;
	            		
	        			int type = objects.get(i).getType();
	                	if (!ws.hasDerivedElements(objects.get(i)) && (type==4 || type==12 || type==21))
	                		folder.add(objects.get(i));
	            	}
	        		
	        		
	        	}
        	}

        }
        catch (WebObjectsException e) 
        {
        	Log.logger.logp(Level.SEVERE, CLASS_NAME, "getAvailableObjectsFolder", e.getLocalizedMessage());
        }
        catch (WebBeanException e) 
        {
        	Log.logger.logp(Level.SEVERE, CLASS_NAME, "getAvailableObjectsFolder", e.getLocalizedMessage());
        }
        return folder;
    }


    
    private boolean isReportThreshold()
    { 
    	// Container type -1 is treated as a report threshold and any other type as an RW
    	// threshold; isRwThreshold is simply the negation.
    	return getTeb().getContainer().getType() == -1; 
    }
    
    private boolean isRwThreshold()
    { 
    	return !isReportThreshold(); 
    }

    protected WebWorkingSet getWorkingSet() {
    	return getTeb().getWorkingSet();
    }

    protected String getOnClickJavaScript() {    	
    	// Calls the client object registered under this bone id to open the expression editor.
    	return "ralrerix.bone('" + getBoneId() + "').editExpression();"; 
    }
    
    protected String getValidateJavaScript() {
    	// When the client validation fails, the snippet returns false from the enclosing handler;
    	// arguments[0] passes that handler's first argument.
    	return "if (!ralrerix.bone('" + getBoneId() + "').validateThresholds(arguments[0])) {return false;}";
    }    
    /* (non-Javadoc)
     * @see com.ralrerix.web.app.transforms.ExpressionGenericTransform#generateDeleteSubExpressionClickJS(java.lang.String, com.ralrerix.web.beans.WebEvent, java.lang.StringBuffer)
     */
    protected void generateDeleteSubExpressionClickJS(String key, WebEvent webEvent, StringBuffer ret) {
		// Sends "1" only when auto-synchronize is on and auto-apply is set; otherwise the client
		// delete call gets "0".
		String isApply = isAutoSynchronizeEnabled()? (getAutoApply() ? "1" : "0") : "0";
		ret.append("return ralrerix.bone('" + getBoneId() + "').deleteSubExpression('" + key + "', '" + isApply + "');");
    }

	public boolean isUpdateManagerEnabled() {
		return true;
	}
	
	@Override
	protected boolean shouldDisplay() {
		return true;
	}
	
	/**
	 * Renders a non-breaking space and a cancel button whose element id is the cancel event id. A
	 * hidden input then carries the default attribute qualification mode under the
	 * create-subexpression event's argument name 262144027.
	 */
	public void renderAddWizardButtons(MarkupOutput output)
    {
    	
		output.append("&nbsp;");		
		
		
        Tag inputButtonTag = getTagsFactory().newInputButtonTag();
        inputButtonTag.setAttribute("onclick", "ralrerix.bone('" + getBoneId() + "').cancelSelectUnit(event);");
        inputButtonTag.setId(String.valueOf(getCancelEvent().getID()));
        inputButtonTag.setCssClass("mstrButton");
        inputButtonTag.setAttribute("value", getDescriptor(2223));
        inputButtonTag.render(output);
        HTMLHelper.newInputHidden(getCreateSubexpressionEvent().getArgumentName(262144027), _defaultAttrQualModeParam.getValue().toString(), newNamespaceEncoder()).render(output);
    }

    /**
     * The dropdown's id and name are both the create-subexpression argument 262144028, so the
     * selected option value is submitted as that argument.
     */
    public void renderAddWizardDropdown(MarkupOutput output)
    {
        Tag spanTag = getTagsFactory().newSpanTag();
        spanTag.setId("spnObjBrowserObjects");
        Tag dropdown = getTagsFactory().newSelectTag();
        spanTag.addChild(dropdown);        	
        dropdown.setId(getCreateSubexpressionEvent().getArgumentName(262144028));
        dropdown.setAttribute("name", getCreateSubexpressionEvent().getArgumentName(262144028));
        dropdown.setAttribute("size", "1");

        if (isDhtml()) {
        	// In DHTML mode, a change first appends the subscription properties on the client and
        	// then submits the wizard, passing the form name and the create and cancel event ids.
        	dropdown.setAttribute("onchange", 
        			"ralrerix.bone('" + getBoneId() + "').appendSusbscriptionProperties();submitAddWizardOnChange(this, '"+_formName+"', '"+String.valueOf(getCreateSubexpressionEvent().getID()+"', '"+String.valueOf(getCancelEvent().getID()))+"');"
        	);  
        }
        // Starts out marked empty; addObjectOption and the RW item branch of generateOptions set
        // the flag to false once they render an option. The text-field option does not change it.
        isAddWizardEmpty = true;
        MarkupOutput output1 = dropdown.getContent();
        Object obj = null;
        if (isDhtml())
        {
            Tag optionHeader = HTMLHelper.generateOPTION("", getDescriptor(2200) + ":", false);
            optionHeader.setStyle("font-weight: bold;color: #cc0000;");
            optionHeader.render(output1);
        }
        // Adds the same three object types that getAvailableObjectsFolder collects.
        generateOptions(output1, new int[]{4, 12, 21});
        addTextFieldOption(output1);
        // Adds a disabled "-none-" placeholder when nothing usable was listed, so the select never
        // renders without options.
        if (isAddWizardEmpty)
        {
            Tag noneOption = HTMLHelper.generateOPTION("-none-", getDescriptor(2023), false);
            noneOption.setAttribute("disabled", "1");
            noneOption.render(output1);
        }
        spanTag.render(output);
    }
    
    protected void renderMQUnitComparison(MarkupOutput output1, String strId, WebEvent webevent)
    {
        String strList = webevent.getArgumentName(262144032);
        Tag select = getTagsFactory().newSelectTag();
        select.setId(strList);
        MarkupOutput content = select.getContent();
        // Offers only metrics as the unit to compare with; the select's id comes from event
        // argument 262144032.
        generateOptions(content, new int[]{4}); //metrics only
        select.render(output1);
    }    
    
    /**
     * Writes option tags for the requested object types, in one of three ways. A report threshold
     * with no datasets or the single-source-grid feature uses the working set plus grid user
     * metrics; any other report threshold uses ordered dataset items; an RW threshold walks every
     * dataset. Exceptions are logged and stop option output.
     */
    private void generateOptions(MarkupOutput output1, int[] objectTypes)
    {
    	try
    	{
    		ThresholdEditorBean teb=this.getTeb();
    	
    		if (isReportThreshold())
    		{
	    		RWDataSets ds = getDataSets(teb);
	            WebTemplate t = getMyTemplate(teb);
	    		
	            if (ds == null || teb.isFeatureAvailable("single-source-grid"))
	            {
		    		WebWorkingSet ws = getWorkingSet();
		        	WebFolder x = ws.getWorkingSetObjects().findTypedObjects(objectTypes);
		        	Enumeration iter = x.elements();
		            while(iter.hasMoreElements()) 
		            {
		                WebObjectInfo info = (WebObjectInfo)iter.nextElement(); 
	
		                // regular metrics are listed unless "showGridObjectsOnly" is set;
		                // otherwise the object must be on the template without derived elements
		                if (!isTrue(_showGridObjectsOnly) && info.getType() == 4
		                		|| t != null && t.contains(info) && !this.hasDerivedElements(ws, info,t))
		                {
		                	addObjectOption(output1, info);
		                }
		            }
	            

	            	if (ds!= null)
	            	{           		
	            		// Finds the unit for the active view key; only a type 52 unit, read as a
	            		// grid/graph definition, adds user metric options.
	            		RWUnitDef rae = ((RWBean)teb.getTargetBean()).getRWInstance().getDefinition().findUnit(teb.getActiveViewKey());
	            		
	            		if (rae.getType() == 52) 
	            		{
		            		RWGridGraphDef rwGrid = (RWGridGraphDef) rae;
		            		RWDataSet actDs = rwGrid.getDataSet();            		
		            		// Falls back to the default dataset when the grid has no dataset of
		            		// its own.
		            		if (actDs == null) actDs = ds.getDefault();            		
		            		addUserMetricOptions(output1, ds, actDs);
	            		}
	            	}	            
	            }
	            else
	            {
	            	// The browser locale id is parsed as an integer locale id and used to order
	            	// the dataset items.
	            	Locale locale = LocaleInfo.getInstance(Integer.parseInt(getAppContext().getBrowserLocaleId())).getLocale();
	            	long itemFilter = 0;
	            	// Maps requested types to filter bits: 4 sets bit 1 and 12 sets bit 2, so {4,
	            	// 12, 21} gives 3 and {4} gives 1; type 21 adds no bit.
	            	for (int i=0;i< objectTypes.length; i++)
	            	{
	            		if (objectTypes[i] == 4) itemFilter|=1L;
	            		if (objectTypes[i] == 12) itemFilter|=2L;
	            	}
		        	ArrayList<RWDataSetItem> allItems = RWTransformHelper.getOrderdRWDataSetItems(ds, locale, itemFilter);
		        	
		        	// Iterating over an array copy lets the loop remove items from allItems
		        	// without a ConcurrentModificationException.
		        	RWDataSetItem[] items = allItems.toArray(new RWDataSetItem[allItems.size()]);

		        	RWUserMetrics usm = ds.getAllUserMetrics();
		        	for(RWDataSetItem item : items) {
		                WebObjectInfo info = item.getObject();
		                int objectType = info.getType();

		                // User metrics skip the filter below, so they always stay in the list and
		                // later get their source dataset appended.
		                if (objectType == 4 && usm.get(info.getID())!=null) continue;

		                WebWorkingSet ws = item.getWorkingSet();
		 
		                // An item is removed when it cannot be filtered on, or when the metric
		                // exception does not apply (parameter set or not a metric) and it is off
		                // the template or has derived elements.
		                if ((isTrue(_showGridObjectsOnly) || objectType != 4) && 
		                   (!t.contains(info) || this.hasDerivedElements(ws, info,t)) ||
		                   !canFilterOnUnit(info))
	        		{
	            			allItems.remove(item);
	            		}
		            }
	            	
		            if (allItems.size()>0)
		            {
		            	isAddWizardEmpty = false;
		            
		            	// The map flags aliases that occur more than once; those options get the
		            	// dataset name in their tooltip, for example "Revenue (Sales)" instead of
		            	// "Revenue".
		            	HashMap<String, Boolean> nameMap = RWTransformHelper.getConflictedNameMap(allItems);
		            
		            	for(RWDataSetItem item : allItems) {
		            		WebObjectInfo info = item.getObject();
		            		int type = info.getType();
		            	
		            		String objectName = item.getAlias();
		            	
				                Tag option = getTagsFactory().newTag("option");
				                // For example, id X, display unit type 4 and alias Revenue give
				                // "X~4~Revenue".
				                String strValue = info.getID() + "~" + info.getDisplayUnitType() + "~" + objectName;
	    			
	    				//for user metrics, append the source dataset
		            		if (type == 4 && usm.get(info.getID())!=null)
		            		{            		
		            			WebObjectInfo srcObject = item.getDataSet().getSourceObject();
		            			strValue += "\u001f" + srcObject.getID() + "~" + srcObject.getName(); 
		            		}
					option.setAttribute("value",  strValue);
					option.addTextChild(objectName, true);
					
					if (nameMap.get(objectName) != null && nameMap.get(objectName))
					{
						option.setAttribute("title",  objectName + " (" + item.getDataSetName() + ")");
					}
					else
					{
						option.setAttribute("title",  objectName);
					}
	                    option.render(output1);
	    		
		            	}
		            }
	           
		            
	            }

    		}
    		else
    	     {
    	        // Holds attribute ids across all datasets, so an attribute shared by several
    	        // datasets is offered once. Metrics are not deduplicated, because each one carries
    	        // its own dataset.
    	        Set alreadySeen = new HashSet();

    	        RWDataSets ss = getDataSets(teb);
    	        boolean hasMetricType = false;
    	        
    	        for (int i=0; i < objectTypes.length; i++)
    	        {
    	        	// Records whether metrics were requested at all; user metric options are added
    	        	// only in that case.
    	        	hasMetricType |=  objectTypes[i] == 4;
    	        }
    	            	       	     
    		     for (int k=0; k < ss.size(); k++)
    		     {
    		     	RWDataSet ds = ss.get(k);
    		     	WebWorkingSet ws = ds.getWorkingSet();
    		     	
    		     	WebFolder workingsetObjects = ws.getWorkingSetObjects();
    			            	
    			    RWUserAttributes uas = ds.getUserAttributes();            
    			        
    			    WebFolder x = workingsetObjects.findTypedObjects(objectTypes);
    			           
    			    ArrayList attributes = new ArrayList();
    			    ArrayList metrics = new ArrayList();
    			       	
    			    for (int i=0; i < x.size(); i++)
    	            {
    			    	WebObjectInfo so = x.get(i);
    			    	// Sorts by display unit type: 4 goes to the metric list and everything
    			    	// else to the attribute list.
    			    	if (so.getDisplayUnitType() == 4)
    			    		metrics.add(so);
    			    	else
    			    		attributes.add(so);
    	            }
    			           
    			    for (int i=0; i < attributes.size(); i++)                       
    		    	{
    			    	WebObjectInfo info = (WebObjectInfo) attributes.get(i);
    			    	int type = info.getType();
    			    	// Only types 12 and 21 without derived elements are offered, checked
    			    	// against this dataset's own working set.
    			    	if (!ws.hasDerivedElements(info) && (type==12 || type==21)) {
    			    		if (!alreadySeen.contains(info.getID())) {
    			    			alreadySeen.add(info.getID());
    			    			addObjectOption(output1, info);
    			    		}
    	            	}
    		    	}

    			    if (uas != null)
    				    for (int i=0; i < uas.size(); i++) 
    				    	addObjectOption(output1, ((RWUserAttribute)uas.get(i)).getAttribute(), ds.getSourceObject(), ss, true);
    				           
    			    for (int i=0; i < metrics.size(); i++)
    			    {  
    			    	WebObjectInfo info = (WebObjectInfo) metrics.get(i);            	
    			    	if (info.getType() == 4)
    			    	{
    			    		// For metrics, forceAlias is true only for derived metrics, so only
    			    		// those skip the canFilterOnUnit check.
    			    		boolean isDerived = ws.isDerivedMetric((WebMetric) info);
    			    		addObjectOption(output1, info, ds.getSourceObject(), ss, isDerived);
    			    	}
    			                     
    			    }            	            
    			           
    			     if (hasMetricType)
    				{            		
    						addUserMetricOptions(output1, ss, ds);
    				}
    			            
    		     } //for each dataset
             }

    	}
    	catch (WebObjectsException e) 
    	{
    		Log.logger.logp(Level.SEVERE, CLASS_NAME, "generateOptions", e.getLocalizedMessage());
    	}
    	catch (WebBeanException e) 
    	{
    		Log.logger.logp(Level.SEVERE, CLASS_NAME, "generateOptions", e.getLocalizedMessage());
    	}
    }

	/**
	 * Starts from the superclass decision; with showGridObjectsOnly set, the object must also be
	 * on the template. Any exception while getting the template leaves the result false.
	 */
	protected boolean shouldShowObject(WebDisplayUnit info)
	{
		WebObjectInfo obj = (WebObjectInfo) info;
		boolean retVal = false;
		boolean showBase = super.shouldShowObject(obj);
		
		 // if "showGridObjectsOnly" is set, only objects on the template are shown
		if (isTrue(_showGridObjectsOnly)) {

			ThresholdEditorBean teb=this.getTeb();
			try {
				WebTemplate t = getMyTemplate(teb);
				retVal = showBase && t!= null && t.contains(obj);
			} catch (WebObjectsException e) {
			} catch (WebBeanException e) {
			}
			
		} else {
			retVal = showBase;
		}
		
		return retVal;
	}

	
	/**
	 * Reports whether obj should be hidden because of derived elements. An attribute that this
	 * transform's working set marks as derived skips the working-set check and is judged only by
	 * its template attribute.
	 */
	private boolean hasDerivedElements(WebWorkingSet workingSet,
			WebObjectInfo obj, WebTemplate t) 
	{
		boolean retVal = false;
		
		// Type 12 objects are cast to WebAttribute here, and the check uses getWorkingSet rather
		// than the working set passed in.
		boolean attIsDerived = obj.getType() == 12 ? this.getWorkingSet().isDerivedAttribute((WebAttribute)obj) : false;
		
		if (attIsDerived == false && workingSet.hasDerivedElements(obj))
		{
			retVal = true;
		}
		else if (obj.getType() == 12)
		{	
			// Reads the derived-element flag from the template unit's target, so a type 12 object
			// reaching this line is expected to be on t.
			WebTemplateAttribute tatt = (WebTemplateAttribute) t.getTemplateUnit(obj).getTarget();
			if (tatt.hasDerivedElements())
				retVal = true;
			
		}
		
		return retVal;
	}

	/**
	 * Returns the dataset collection of the RW definition, or null when the target bean is not an
	 * RWBean; callers use null to mean report-only.
	 */
	private RWDataSets getDataSets(ThresholdEditorBean teb) throws WebObjectsException, WebBeanException
	{
		if (teb.getTargetBean() instanceof RWBean)
		{
			RWBean likelyRWBean = (RWBean) teb.getTargetBean();
			RWDataSets ss = likelyRWBean.getRWInstance().getDefinition().getDataSets();
			return ss;
		}
		return null;
	}
	
	/**
	 * Returns the dataset of the active type 52 unit. When the grid has none and
	 * single-source-grid is available, it uses the default dataset; otherwise the result is null.
	 */
	private RWDataSet getDataSet(ThresholdEditorBean teb) throws WebObjectsException, WebBeanException
	{
		if (teb.getTargetBean() instanceof RWBean)
		{
			RWBean likelyRWBean = (RWBean) teb.getTargetBean();

			RWUnitDef rae = likelyRWBean.getRWInstance().getDefinition().findUnit(teb.getActiveViewKey());
			if (rae.getType()==52)
			{
				RWGridGraphDef gg = (RWGridGraphDef)rae; 
				RWDataSet grid_ds = gg.getDataSet();
				if (grid_ds == null && likelyRWBean.isFeatureAvailable("single-source-grid"))
				{
					grid_ds = likelyRWBean.getRWInstance().getDefinition().getDataSets().getDefault();
				}
				return grid_ds;
			}
		}
		return null;
	}

	private ThresholdEditorBean getTeb() {
		
		// The expression bean's parent is cast to the threshold editor bean, and everything in
		// this class that depends on context goes through it.
		return (ThresholdEditorBean)this.getExpressionBean().getParent();
	}

	
    private void addObjectOption(MarkupOutput output1, WebObjectInfo unit)
    {
    	addObjectOption(output1, unit, null, null, false);
    }

    /**
     * Adds one option when forceAlias is set or the unit can be filtered on, and clears
     * isAddWizardEmpty. With a source dataset, the value becomes for example "X~4~Revenue" +
     * U+001F + "D~Sales".
     */
    private void addObjectOption(MarkupOutput output1, WebObjectInfo unit, WebObjectInfo srcDs, RWDataSets ss, boolean forceAlias) 
    { 
        if (forceAlias || canFilterOnUnit(unit)) {
            String strValue = unit.getID() + "~" + unit.getDisplayUnitType() + "~" + getObjectAlias(unit);
        	    
            //append the source dataset, if any
        	if (srcDs != null)
        	{
        		strValue += "\u001f" + srcDs.getID() + "~" + srcDs.getName(); 
        	}
    	    
            Tag tag = HTMLHelper.generateOPTION(strValue, getMetricName(unit, srcDs, ss, forceAlias), false);
            tag.render(output1);
            isAddWizardEmpty = false;
        }
    }
    
    private void addTextFieldOption(MarkupOutput output)
    {
    	WebComponent parent = _bean.getParent();
    	// Only a container of type 106 gets the extra option, with value
    	// "<containerId>~-2~Selected Text Field" and that same text shown.
    	if(parent instanceof ThresholdEditorBean && ((ThresholdEditorBean)parent).getContainer().getType() == 106)
    	{
    		String name = "Selected Text Field";
    		Tag tag = HTMLHelper.generateOPTION(((ThresholdEditorBean)parent).getContainer().getID() + "~-2~" + name, 
    				name, false);
    		tag.render(output);
    	}
    }
    
    
    /**
     * Lists only the user metrics of the given dataset, each forced through and tagged with that
     * dataset as its source.
     */
    private void addUserMetricOptions(MarkupOutput output1, RWDataSets ss, RWDataSet ds)
	{
		RWUserMetrics uts = ds.getUserMetrics();
		for (int i=0; i < uts.size(); i++)
        {
			addObjectOption(output1, ((RWUserMetric)uts.get(i)).getMetric(), ds.getSourceObject(), ss, true);
        }		
	}
    
	/**
	 * Report thresholds whose node has no dataset use the superclass name; all others get the
	 * dataset-qualified name. On an exception the name stays "".
	 */
	@Override
    protected String getMetricName(WebShortcutNode obj) 
	{		
		String name="";
		
		try
		{
			ThresholdEditorBean teb = this.getTeb();
			
			if (isReportThreshold() && obj.getDataSetObj() == null)
			{
				name = super.getMetricName(obj);
			}
			else
			{
				RWDataSets ss = getDataSets(teb);
				WebObjectInfo srcDs = obj.getDataSetObj();
				name = getMetricName(obj.getTarget(), srcDs, ss, false);
			}
		}
		catch (WebObjectsException e) 
		{
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getMetricName", e.getLocalizedMessage());
		}
		catch (WebBeanException e) 
		{
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getMetricName", e.getLocalizedMessage());
		}
		return name;
	}
	
	/**
	 * Adds " (dataset display name)" only when there is more than one dataset and some other
	 * dataset also holds obj, or forceAlias is set. For example, Revenue in both Sales and Costs,
	 * with srcDs Sales, gives "Revenue (Sales)".
	 */
	private String getMetricName(WebObjectInfo obj, WebObjectInfo srcDs, RWDataSets ss, boolean forceAlias)
	{
		 StringBuffer strbuf = new StringBuffer(getObjectAlias(obj));
		
		 if (srcDs != null && ss != null && ss.size() > 1)
		 {
			 int dsize = ss.size();
			 for(int i = 0; i < dsize; i++)
			 {
				 RWDataSet origDs = ss.get(i);				 
				 if (!origDs.getSourceObject().getID().equals(srcDs.getID()))
				 {
					 try 
					 {
						if ((origDs.getWorkingSet().getWorkingSetObjects().contains(obj) || forceAlias)
								&& StringUtils.isNotEmpty(srcDs.getDisplayName())) {
							strbuf.append(" (").append(srcDs.getDisplayName()).append(")");
							break;
						}
					} catch (WebObjectsException e) {
					}
				 }
			 }
		 }
		 return strbuf.toString();
	}
	
	/**
	 * Picks the template by target bean type: the report instance, the view instance for RW, or a
	 * type 3 subscription content. Any other case returns null, which callers read as no template.
	 */
	private WebTemplate getMyTemplate(ThresholdEditorBean teb) throws WebObjectsException, WebBeanException
	{
		WebTemplate t = null;			
    	WebComponent targetBean = teb.getTargetBean();
    	if (targetBean instanceof ReportBean) 
    	{
    		t= ((ReportBean) teb.getTargetBean()).getReportInstance().getTemplate();
    	} 
    	else if (targetBean instanceof RWBean)
    	{
    		t = teb.getViewBean().getViewInstance().getTemplate();
    	}
    	else if (targetBean instanceof SubscriptionBean)
    	{
    		WebSubscriptionContent owner = ((SubscriptionBean) targetBean).getSubscription().getContent();
    		
    		if (owner.getContentType() == 3)
	    	{
	    		t = ((WebSubscriptionContentReport)owner).getTemplate();
	    	}
    	}
		return t;
	}



	@Override
	protected ExpressionFilterTransform newFet()
	{
		ExpressionFilterTransform fet = super.newFet();
		
		ThresholdEditorBean teb = getTeb();
		
		// Only RW thresholds give their datasets to the filter transform; exceptions are ignored,
		// and the transform is then returned without datasets.
		if (isRwThreshold())
		{
			try {
				fet.setDataSests(getDataSets(teb));
			} catch (WebObjectsException e) {
			} catch (WebBeanException e) {
			}
		}
		
		return fet;
	}
	
	public String getEditExpressionJS() 
	{
		// Same call as getOnClickJavaScript, but with a leading space so it can be appended to
		// other script.
		return " ralrerix.bone('" + getBoneId() + "').editExpression();";
	}

	public String getExpBeanPath() {
		return getTeb().getExpressionEditorBean().getPath();
	}

	@Override
	protected boolean canSelectElements(WebAttribute att) {
		return getExpressionBean().canSelectElements(att);
	}
	
	protected boolean isDesignMode() {
		return getTeb().getTargetBean().isFeatureAvailable("check-design-mode");
	}	
	
	protected boolean isViewReport() {
		boolean retVal = false;
		if(getTeb().getTargetBean() instanceof ReportBean) {
			retVal = ((ReportBean)getTeb().getTargetBean()).isFeatureAvailable("is-view-report");
		}
		return retVal;
	}	
	
	
	
	
	@Override
	protected boolean canEditSubexpression(WebNode node) {
		boolean retVal = super.canEditSubexpression(node);
		// Editing also needs the node to be free of errors, and in design mode on a non-RW target
		// the node must be editable as well.
		return retVal && !isSubexpressionInError(node) && (getTeb().getTargetBean() instanceof RWBean || !isDesignMode() || isNodeEditable(node));
	}
	
	@Override
	protected boolean isSubexpressionInError(WebNode node) {
        ThresholdEditorBean teb=this.getTeb();
    	// RW nodes are checked only under single-source-grid, against the active dataset; any
    	// exception counts as not in error.
    	if(teb.getTargetBean() instanceof RWBean) {
    		try
    		{
    			RWBean likelyRWBean = (RWBean) teb.getTargetBean();
    			if(!likelyRWBean.isFeatureAvailable("single-source-grid"))
    			{
    				return false;
    			}
    			RWDataSet actDs = getDataSet(teb);
    			
    			return !getExpressionBean().getExpression().getExpressionHelper().validateOperands(node, actDs);
    		}
    		catch (Exception e)
    		{
    			return false;
    		}
    	}
    	else {
    		return super.isSubexpressionInError(node);
    	}
	}

	@Override
	public void renderGenericValidationErrorMessage(MarkupOutput output) {
		// The root node check and the bean's own validation error can both show; "<BR/>" separates
		// them only when both are present.
		boolean rootError = isSubexpressionInError(getExpressionBean().getExpression().getRootNode());
		if(rootError) {
        	renderErrorMessage(output, getDescriptor(981), "The threshold condition is invalid.");
		}
		if(getExpressionBean().getValidationErrorInfo() != null) {
			if(rootError) {
				output.append("<BR/>");
			}
			super.renderGenericValidationErrorMessage(output);
		}
	}
	
	
	
	
	/**
	 * Type 4 nodes with expression type 14 are editable only if every child is, and the && stops
	 * recursion at the first false. Other type 4 nodes go to isOpNodeEditable, and any other node
	 * type is editable.
	 */
	private boolean isNodeEditable(WebNode testNode) {
		if(testNode.getNodeType() ==  4) {
			if(testNode.getExpressionType() == 14) {
				boolean retVal = true;
				for(int i=0; i<testNode.getChildCount(); i++) {
					retVal = retVal && isNodeEditable(testNode.getChild(i));
				}
				return retVal;
			}
			else {
				return isOpNodeEditable(testNode);
			}
			
		}
		return true;
	}


	private boolean isOpNodeEditable(WebNode targetNode) {
		if(targetNode.getNodeType() ==  4) {
			// For expression type 5, the first type 5 child whose target is type 12 decides
			// through canSelectElements; without such a child the node is editable.
			if(targetNode.getExpressionType() == 5) {
				for(int i=0; i<targetNode.getChildCount(); i++) {
					if(targetNode.getChild(i).getNodeType() == 5) {
						WebShortcutNode shortCutNode = (WebShortcutNode)targetNode.getChild(i);
						if(shortCutNode.getTarget().getType() == 12) {
							return canSelectElements((WebAttribute)shortCutNode.getTarget());
						}
					}
				}
				
			}
		}
		return true;
	}
	
	@Override
	protected boolean useWorkingSetForFormLookup() {
		
		// Because && binds tighter, this is the superclass result or an RWBean target in
		// report-threshold mode.
		return super.useWorkingSetForFormLookup() || getTeb().getTargetBean() instanceof RWBean && isReportThreshold();
	}
	
	protected boolean shallRenderForm(WebAttributeForm form) {
		// Report thresholds use the superclass rule only. RW thresholds also need the form in some
		// dataset or a derived attribute, and isInDataSets runs first, returning true for
		// non-attribute objects before the WebAttribute cast below is reached.
		return super.shallRenderForm(form) && (!isRwThreshold() || isInDataSets(form) || isFromDerivedAttribute());
	}
	
	private boolean isFromDerivedAttribute() {
		WebAttribute attribute = (WebAttribute)getExpressionBean().getActiveObject();
		
		// Only subtype 3077 counts here.
		if (3077 == attribute.getSubType())
		{
			return true;
		}
		
		return false;
	}
	

	/**
	 * Non-attribute active objects pass at once. Otherwise the form must be on some dataset's
	 * working set; null datasets give false, and on an exception the error is logged and the form
	 * is still shown.
	 */
	private boolean isInDataSets(WebAttributeForm form) {
		boolean retVal = false;
		if(!(getExpressionBean().getActiveObject() instanceof WebAttribute)) {
			return true;
		}
		try
		{
				RWDataSets ss = getDataSets(getTeb());
				if (ss != null)
				{
					for (int i= 0; i < ss.size(); i++)
						if (ss.get(i).getWorkingSet().isFormOnWorkingSet((WebAttribute)super.getExpressionBean().getActiveObject(), form))
						{
							retVal = true;
							break;
						}
				}
		}
		catch (WebObjectsException e)
		{
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "isInDataSets", e.getLocalizedMessage());
			retVal = true;
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "isInDataSets", e.getLocalizedMessage());
			retVal = true;
		}
		return retVal;
	}
	
	/**
	 * Parameter behind the template-only restriction, read with isTrue in generateOptions and
	 * shouldShowObject.
	 */
	protected FormalParameterImpl _showGridObjectsOnly = new FormalParameterImpl("showGridObjectsOnly", 4);
	
	String getMQExtraOptions()
	{
		// Returns a fragment meant to be appended to a client argument list, for example
		// ",{isCondFormatting:true}".
		return ",{isCondFormatting:" + this.getTeb().isConditionalFormatting() + "}";
	}

	@Override
	protected void addAttDetails(WebAttribute attribute) throws WebObjectsException {
		
		// Loads attribute details with the flag set to false, in place of the superclass behavior.
		attribute.addDetails(false);
		
	}

}
