/*
 * Applies property values sent as XML to a report or document, then saves the result into the
 * folder that holds the object, under the object's current name. processRequest parses the XML
 * into a PropertyCommands handler and checks the caller's write right on the object. It then gets
 * a running instance, either from a subscription or from the content statement of a mobile
 * schedule. For documents it sets document-level properties and then per-template view properties;
 * for reports it widens two property-set filters and sets values in both groups. Each instance
 * produced by applyChanges must reach a ready status in checkStatus before saveAs runs.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebContentStatement;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertyGroup;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportManipulation;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.objects.WebSchedule;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.objects.WebViewInstance;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWSource;
import com.ralrerix.web.objects.rw.RWUnitDef;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.SAXException;

public class MobileSavePropertiesTask extends AbstractMobileResultSetExecuteTask {
	private static final String PARAM_NAME_PROPERTIES_XML = "propertiesXML";
	private static final String PARAM_NAME_OBJECT_ID = "objectID";
	private static final String PARAM_NAME_TYPE = "type";
	private static final String PARAM_NAME_MAX_WAIT = "maxWait";
	private static final String  PARAM_NAME_SUBSCRIPTION_ID = "subscriptionID";
	private static final String PARAM_NAME_VIEW_MODE = "viewMode";
	
	private final TaskParameterMetadata propertiesXMLTaskParam;
	private final TaskParameterMetadata objectIDTaskParam;
	private final TaskParameterMetadata typeTaskParam;
	private final TaskParameterMetadata maxWaitTaskParam;
	private final TaskParameterMetadata subscriptionIDTaskParam;
	private final TaskParameterMetadata reportViewModeTaskParam;


	public MobileSavePropertiesTask() {
		super("This task returns the status of an executing " +
				"report or report services document.");		
		addSessionStateParam(false, null);

		propertiesXMLTaskParam = addParameterMetadata(
				PARAM_NAME_PROPERTIES_XML,
				"The properties XML.",
				true,
				null);

		objectIDTaskParam = addParameterMetadata(
				PARAM_NAME_OBJECT_ID,
				"The object ID of the report or document.",
				true,
				null);
		// Defaults to EnumResultSetTypes.Report (1), so a request that omits type is handled as a
		// report.
		typeTaskParam = addParameterMetadata(PARAM_NAME_TYPE,
				"The result set type.",	false, Integer.toString(EnumResultSetTypes.Report));
		// Defaults to 300000 ms, which is five minutes. It is passed to setMaxWait on instances
		// built from a schedule, and on every report instance, before their status is polled.
		maxWaitTaskParam = addParameterMetadata(
				PARAM_NAME_MAX_WAIT, 
				"The maximum time to wait for a request " +
						"to complete(ms).",	false, "300000");
		subscriptionIDTaskParam = addParameterMetadata(
				PARAM_NAME_SUBSCRIPTION_ID, 
				"The subscription ID",
				false, null);
		// Defaults to 1 and is read only in the report branch, where it becomes the save-as
		// display mode.
		reportViewModeTaskParam = addParameterMetadata(
				PARAM_NAME_VIEW_MODE, "The view mode for the report.", 
				false, String.valueOf(1));
	}

	/**
	 * Values of the type request parameter; these are separate from the object type codes 3 and 55
	 * used with getObject.
	 */
	private interface EnumResultSetTypes {
		static final int Report = 1;
		static final int ReportServicesDocument = 2;
	}

	@Override
	public void processRequest(TaskRequestContext ctx, MarkupOutput paramMarkupOutput) throws TaskException {
		BaseTaskRequestContext context = (BaseTaskRequestContext)ctx;
		RequestKeys keys = context.getRequestKeys();
		// Fails early when propertiesXML or objectID is absent, since both were declared required.
		checkForRequiredParameters(keys);		
		String propertiesXML = propertiesXMLTaskParam.getValue(keys);
		String objectID = objectIDTaskParam.getValue(keys);
		String subscriptionID = subscriptionIDTaskParam.getValue(keys);
		int type = typeTaskParam.getIntValue(keys);
		int maxWait = maxWaitTaskParam.getIntValue(keys);

		WebIServerSession sess = context.getWebIServerSession("sessionState", null);

		WebObjectsFactory factory = sess.getFactory();

		try {

			// Parsing comes first, so malformed XML surfaces as a TaskConfigurationException
			// before any server object is looked up.
			PropertyCommands pc = loadPropertiesXML(propertiesXML);

			WebObjectSource os = factory.getObjectSource();
			os.setFlags(268435458);

			WebObjectInfo oi;

			// 3 = report, 55 = report services document
			if (type == EnumResultSetTypes.Report)
				oi = os.getObject(objectID, 3, true);
			else
				oi = os.getObject(objectID, 55, true);

			int accessGranted = oi.getAccessGranted();   

			// 8 = write right
			if ((accessGranted & 8) == 0)
				throw new TaskException("User does not have write access to object.");

			// The last ancestor is taken as the containing folder and cast to WebFolder for
			// saveAs.
			SimpleList ansSteps = oi.getAncestors();
			WebObjectInfo parentFolder = (WebObjectInfo)ansSteps.item(ansSteps.size() - 1);

			String reportTitle = oi.getName();

			if (type == EnumResultSetTypes.ReportServicesDocument)
			{		
				RWInstance rwInstance = getDocumentInstance(objectID, subscriptionID, factory, maxWait);
				WebPropertyGroup properties = rwInstance.getDocumentProperties(); 
				// Document-level properties use only the top-level list, which holds sets that
				// were not nested inside any tm element.
				pc.changeProperties(properties);

				ArrayList<String> templateIDS = pc.getTemplateIDs();
				if(templateIDS != null)
				{
					for(int i = 0; i < templateIDS.size(); i++) 
					{
						String unitKey = templateIDS.get(i);							
						// Each template key from the XML is looked up as a unit key. Only
						// grid/graph units expose a view instance, so properties for other or
						// missing units are ignored.
						RWUnitDef tdef = rwInstance.getDefinition().findUnit(unitKey);
						if(tdef != null && tdef instanceof RWGridGraphDef){
						WebViewInstance viewInstance = ((RWGridGraphDef)tdef).getViewInstance();						
						pc.changeProperties(viewInstance,unitKey);
						}
					}
				}				
				// applyChanges yields a new instance, and that new instance is the one polled,
				// checked and saved; rwInstance itself is never saved.
				RWInstance nInstance = rwInstance.getRWManipulator().applyChanges();
				nInstance.pollStatus();
				checkStatus(nInstance.getStatus());
				nInstance.setSaveAsFlags(1);
				nInstance.saveAs((WebFolder)parentFolder, reportTitle);				
			}
			else
			{
				WebReportInstance rInstance = getReportInstance(objectID, subscriptionID, factory, maxWait);

				// Top-level set names go into filter 1 and set names for template key "" go into
				// filter 4. Both filters are filled before the matching property groups are
				// fetched and changed below.
				SimpleList l = rInstance.getPropertySetFilter(1);
				ArrayList<String> propertySetNames = pc.getPropertySetNames();
				for(int i = 0; i < propertySetNames.size(); i++)
					l.add(propertySetNames.get(i));

				l = rInstance.getPropertySetFilter(4);
				propertySetNames = pc.getPropertySetNames("");
				for(int i = 0; i < propertySetNames.size(); i++)
					l.add(propertySetNames.get(i));

				WebPropertyGroup propSets = rInstance.getPropertySets(1);
				pc.changeProperties(propSets);
				propSets = rInstance.getPropertySets(4);
				pc.changeProperties(propSets,"");

				WebReportManipulation rm = rInstance.getReportManipulator();
				// The same execution flags are also set on the report source in getReportInstance.
				rm.setExecutionFlags(65536);
				WebReportInstance modelInstance = rm.applyChanges();

				modelInstance.pollStatus();
				checkStatus(modelInstance.getStatus());

				modelInstance.setSaveAsDisplayMode(reportViewModeTaskParam.getIntValue(keys));
				
				modelInstance.setSaveAsFlags(32);		
				modelInstance.saveAs((WebFolder)parentFolder, reportTitle);
			}

		} catch (WebObjectsException e) {
			throw new TaskException(e);
		} catch (WebReportValidationException e) {
			throw new TaskException(e);
		} catch (SAXException e) {
			throw new TaskConfigurationException(e);
		}
	}

	// 1 = result ready, 21 = HTML ready, 2 = prompted
	private void checkStatus(int status) throws WebObjectsException, TaskException
	{
		if (status != 1 && status != 21)
			if (status == 2)
				throw new TaskException("Document is prompted");
			else
				throw new TaskException("Incorrect Status: Expected: 1, Found: " + status);

	}

	private RWInstance getDocumentInstance(String objectID, String subscriptionID, WebObjectsFactory factory, int maxWait) throws TaskException, WebObjectsException {
		RWInstance nInstance = null;
		RWSource rws = factory.getRWSource();	             

		// A subscription is used only when its ID is non-empty and differs from objectID.
		// Otherwise the instance is built from the object's mobile schedule. Only the
		// schedule-built instance is given maxWait and status-checked here.
		if (!StringUtils.isEmpty(subscriptionID) && !objectID.equals(subscriptionID))
		{
			WebSubscription subscription = (WebSubscription)factory.getSubscriptionsSource().getObject(subscriptionID, 1018, true);
			nInstance = rws.getInstanceFromSubscription(subscription, 2);
		}
		else
		{

			WebSchedule schedule = getMobileSchedule(factory.getObjectSource().getObject(objectID, 55), factory);

			nInstance = getNewInstance(rws, schedule);

			nInstance.setMaxWait(maxWait); 
			nInstance.pollStatus();
			checkStatus(nInstance.getStatus());
		}

		return nInstance;
	}



	private PropertyCommands loadPropertiesXML(String propertiesXML) throws SAXException
	{
		PropertyCommands pc = new PropertyCommands();	
		SAXSupport xall = SAXSupport.getInstance();
		xall.parse(propertiesXML, pc);
		return pc;
	}	

	private WebReportInstance getReportInstance(String objectID, String subscriptionID, WebObjectsFactory factory, int maxWait) throws WebObjectsException, TaskException {
		WebReportInstance rInstance = null;
		WebReportSource rws = null;

		rws = factory.getReportSource();
		rws.setExecutionFlags(65536);
		rws.setResultFlags(33554688);

		// The subscription branch here tests only for null before comparing the ID with objectID.
		// Both branches then get maxWait and a status check below.
		if (subscriptionID != null && !objectID.equals(subscriptionID))
		{
			WebSubscription subscription = (WebSubscription)factory.getSubscriptionsSource().getObject(subscriptionID, 1018, true);

			rInstance = rws.getInstanceFromSubscription(subscription);
		}
		else
		{

			WebSchedule schedule = getMobileSchedule(factory.getObjectSource().getObject(objectID, 3), factory);

			rInstance =  getNewInstance(rws, schedule);

		}

		rInstance.setMaxWait(maxWait); 
		rInstance.pollStatus();
		checkStatus(rInstance.getStatus());

		return rInstance;
	}

	/**
	 * Prompt answers from the schedule's statement must be set on the source before
	 * getNewInstance, so the new instance is created with them. The instance is built from the
	 * statement's target ID, not from objectID.
	 */
	private WebReportInstance getNewInstance(WebReportSource rws, WebSchedule schedule) throws WebObjectsException
	{
		WebContentStatement contentStatement = (WebContentStatement)schedule.getRequest().getStatement();
		if (contentStatement.hasPromptPersonalization())
		{
			String answers = contentStatement.getPrompts().getAnswerXML();
			rws.setPromptAnswer(answers);
		}

		return rws.getNewInstance(contentStatement.getTarget().getID());
	}

	/**
	 * Same steps as the report overload, but it works on a document source and passes 2 to
	 * getNewInstance.
	 */
	private RWInstance getNewInstance(RWSource rws, WebSchedule schedule) throws WebObjectsException
	{
		WebContentStatement contentStatement = (WebContentStatement)schedule.getRequest().getStatement();
		if (contentStatement.hasPromptPersonalization())
		{
			String answers = contentStatement.getPrompts().getAnswerXML();
			rws.setPromptAnswer(answers);
		}

		return rws.getNewInstance(contentStatement.getTarget().getID(), 2);
	}




	/**
	 * SAX handler that records each pr element as a triple [set name, property name, value]. Sets
	 * in prs elements nested inside tm are grouped by the tm id. For example, <tm id="K"><prs
	 * n="S"><pr n="P" v="V"/></prs></tm> stores K -> [[S, P, V]], while a prs outside any tm adds
	 * to the top-level list.
	 */
	private static class PropertyCommands extends AbstractHandler  {
		PropertyCommands()
		{
			topLevelPropertyList = new ArrayList<String[]>();
			templatePropertyList = new HashMap<String, ArrayList<String[]>>();
		}
		
		/**
		 * Parsing state lives in currentTemplateID, currentSet and currentList, so a pr element is
		 * expected inside a prs element, which supplies its set name and target list.
		 */
		protected void doStartElement(String uri, String local, String raw, AttributesXt attrs) throws SAXException {

			if ("prs".equals(local)) {
				currentSet = attrs.getValue("n");
				if (currentTemplateID == null) 
					currentList = topLevelPropertyList;
				else {
					// A second prs under the same template id appends to the list already stored
					// for that id.
					currentList = templatePropertyList.get(currentTemplateID);
					if (currentList == null) {
						currentList = new ArrayList<String[]>();
						templatePropertyList.put(currentTemplateID, currentList);
					}
				}
			}	
			else if ("pr".equals(local))
				currentList.add(new String[] {currentSet, attrs.getValue("n"), attrs.getValue("v")});
			else if ("tm".equals(local))
				currentTemplateID = attrs.getStrValue("id", "");
		}

		/**
		 * Closing tm sends later prs elements back to the top-level list; closing prs clears the
		 * set and list until the next prs opens.
		 */
		protected void doEndElement(String uri, String local, String raw) throws SAXException {
			if ("tm".equals(local))
				currentTemplateID = null;
			else if ("prs".equals(local)){
				currentSet = null;
				currentList = null;
			}
		}

		private ArrayList<String[]> topLevelPropertyList;
		
		private HashMap<String, ArrayList<String[]>> templatePropertyList;
		
		private String currentTemplateID;
			
		private String currentSet;
		
		private ArrayList<String[]> currentList;		

		/**
		 * Returns distinct set names in first-seen order, and an empty list for null. For example,
		 * [[A,x,1],[B,y,2],[A,z,3]] gives [A, B].
		 */
		private ArrayList<String> getNames(ArrayList<String[]> names) {
			ArrayList<String> retVal = new ArrayList<String>();
			if (names == null)
				return retVal;
			for (int i = 0; i < names.size(); i++) {
				String setName = names.get(i)[0];
				if (! retVal.contains(setName))
					retVal.add(setName);
			}

			return retVal;
		}

		ArrayList<String> getPropertySetNames() {
			return getPropertySetNames(null);
		}
		

		ArrayList<String> getPropertySetNames(String templateID) { 			
			if (templateID == null) 
				return getNames(topLevelPropertyList);
			else 
				return getNames(templatePropertyList.get(templateID));			
		}

		/**
		 * Order follows the HashMap keys and is therefore unspecified.
		 */
		ArrayList<String> getTemplateIDs() {
			ArrayList<String> names = new ArrayList<String>();
			for(String n : templatePropertyList.keySet()){
				names.add(n);				
			}
			return names;			
		}

		void changeProperties(WebPropertyGroup properties) {
			changeProperties(properties,null);
		}

		/**
		 * Each triple looks up its set and then its property by name; names that are not found are
		 * skipped without error. Triples are applied in XML order, so a repeated set/property pair
		 * ends with the last value.
		 */
		void changeProperties(WebPropertyGroup properties, String templateID) {
			ArrayList<String[]> templateProps = null;
			if (templateID == null) 
				templateProps = topLevelPropertyList;
			else {			
				templateProps = templatePropertyList.get(templateID);				
			}

			if (templateProps == null) 
				return;

			for (int i = 0; i < templateProps.size(); i++) {
				String[] props = templateProps.get(i);
				WebPropertySet propSet = properties.findItemByName(props[0]);

				if (propSet != null) {
					WebProperty prop = propSet.findItemByName(props[1]);	
					if (prop != null)
						prop.setValue(props[2]);
				}
			}			
		}

		/**
		 * Sets are fetched per name from the view instance. A WebObjectsException skips only the
		 * triple being applied and moves on to the next one.
		 */
		void changeProperties(WebViewInstance viewInstance, String templateID){
			ArrayList<String[]> templateProps = null;
			if (templateID == null) 
				templateProps = topLevelPropertyList;
			else 			
				templateProps = templatePropertyList.get(templateID);
			
			if (templateProps == null) 
				return;

			for (int i = 0; i < templateProps.size(); i++) {
				String[] props = templateProps.get(i);
				WebPropertySet propSet = null;
				try {
					propSet = viewInstance.getTemplatePropertySet(props[0]);
					if (propSet != null) {
						WebProperty prop = propSet.findItemByName(props[1]);	
						if (prop != null)
							prop.setValue(props[2]);
					}

				} catch (WebObjectsException e) {
					continue; 
				}						 
			}
		}		
	}
}
