/*
 * Builds the list of health-center alerts that the task returns to the caller. processRequest
 * reads the optional counter-key and environment parameters and gets a SystemStub. It always adds
 * real-time counter alerts, and adds machine/product/knowledge-item alerts only when no counter
 * key is given. It then stores the list under the root block's "alerts" property. The
 * resolvedNames map is rebuilt for each request by the enabled and logged-in environment helpers,
 * and both alert methods read it afterwards, so those helpers must run before any name lookup.
 * DiagnosticException from either phase is turned into a TaskException with status 500.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.tools.mcdgnstc.baseobjects.SystemStub;
import com.ralrerix.tools.mcdgnstc.baseobjects.remote.socket.IPAddress;
import com.ralrerix.tools.mcdgnstc.pluginapi.DiagnosticException;
import com.ralrerix.tools.mcdgnstc.pluginapi.KnowledgeItem;
import com.ralrerix.tools.mcdgnstc.pluginapi.Machine;
import com.ralrerix.tools.mcdgnstc.pluginapi.PlugInConfiguration;
import com.ralrerix.tools.mcdgnstc.pluginapi.PlugInResult;
import com.ralrerix.tools.mcdgnstc.pluginapi.Product;
import com.ralrerix.tools.mcdgnstc.pluginapi.RTObjects.RTAlert;
import com.ralrerix.tools.mcdgnstc.pluginapi.RTObjects.RTCounterKey;
import com.ralrerix.tools.mcdgnstc.pluginapi.RTObjects.RTCounterKeyToHCHierarchy;
import com.ralrerix.tools.mcdgnstc.pluginapi.RTObjects.RTCounterKeys;
import com.ralrerix.tools.mcdgnstc.pluginapi.System.ALERT_READ_INTEREST;
import com.ralrerix.tools.mcdgnstc.pluginapi.System.SystemCheckTypes;
import com.ralrerix.tools.mcdgnstc.pluginapi.System.TopologyRelationship;
import com.ralrerix.tools.mcdgnstc.pluginapi.System.WARNING_LEVEL;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.ipa.IPAAdminCfgWrapper;
import com.ralrerix.web.ipa.IPASessionManager;
import com.ralrerix.web.ipa.MHAAdmin;
import com.ralrerix.web.ipa.utils.IPAChild;
import com.ralrerix.web.ipa.utils.IPAEnvironment;
import com.ralrerix.web.ipa.utils.IPAEnvironmentWrapper;
import com.ralrerix.web.ipa.utils.IPAServer;
import com.ralrerix.web.ipa.utils.NodeDoesNotExistException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SimpleTimeZone;

/**
 * Each output entry is one Block in a shared list; real-time and non-real-time entries use the
 * same top-level keys and are told apart by the "rt" flag.
 */
public class GetAlertsTask extends AbstractAppTask {

	private static final String TASK_DESC = "This task is used to retrieve the list of system checks in the RalreRix Health Center system with warning or errors.";

	//Top level Block
	public static final String BLK_HC_ALERT_DATA = "HealthCenterAlertData";
	

	/**
	 * Keys of a top-level entry block: "rt" is true only for entries written by addRTStatusEntry,
	 * and false for those from addNonRTStatusEntry.
	 */
	public static final String BLP_HC_ALERT_DATA_REAL_TIME = "rt";
	public static final String BLP_HC_ALERT_DATA_TYPE = "t";
	public static final String BLP_HC_ALERT_DATA_MACHINE = "m";
	public static final String BLP_HC_ALERT_DATA_PRODUCT = "p";
	public static final String BLP_HC_ALERT_DATA_KI = "ki";
	public static final String BLP_HC_ALERT_DATA_COUNTER = "c";
	public static final String BLP_HC_ALERT_DATA_INSTANCE = "i";
	public static final String BLP_HC_ALERT_DATA_CATEGORY = "cat";
	public static final String BLP_HC_ALERT_DATA_DESC = "desc";
	public static final String BLP_HC_ALERT_DATA_READ = "read";
	/**
	 * Holds epoch milliseconds taken from getTime(), or 0 when no time was found or the lookup
	 * failed.
	 */
	public static final String BLP_HC_ALERT_DATA_TIMESTAMP = "ts";
	public static final String BLP_HC_ALERT_DATA_HELPTEXT = "help";
	public static final String BLP_HC_ALERT_DATA_IPADDRESS = "ip";
	
	
	
	//Each Real time alert will be a block.
	public static final String BLP_HC_ALERT_DATA_RT_LIST           = "list";
		public static final String BLP_HC_ALERT_DATA_RT_ID         = "id";
		/**
		 * Also reused as the key for the formatted time on both kinds of top-level entry.
		 */
		public static final String BLP_HC_ALERT_DATA_RT_TIME       = "time";
		public static final String BLP_HC_ALERT_DATA_RT_DESC       = "desc";
		public static final String BLP_HC_ALERT_DATA_RT_EMAIL      = "email";
		public static final String BLP_HC_ALERT_DATA_RT_MESSAGE    = "msg";
		public static final String BLP_HC_ALERT_DATA_RT_ISREAD     = "read";
		
		//Each history will also be a block
		public static final String BLP_HC_ALERT_DATA_RT_HISTORY      = "hist";
		public static final String BLP_HC_ALERT_DATA_RT_HIST_TIME    = "htime";
		public static final String BLP_HC_ALERT_DATA_RT_HIST_VAL     = "hval";
	
	/**
	 * Output pattern is month/day/two-digit year, a literal " | ", then 12-hour time with an AM/PM
	 * marker; the constructor switches it to GMT.
	 */
	private DateFormat mDateFormat = new SimpleDateFormat("MM/dd/yy | h:mm aa");
	
	private static final String PARAM_NAME_COUNTER_KEY = "ctr";
	private static final String PARAM_NAME_ENVIRONMENT = "envID";

	/**
	 * A null value for this parameter means: use the registered counter keys and also include
	 * non-real-time alerts.
	 */
	protected TaskParameterMetadata mCounterKeyTaskParam;// This would contain the counter key to use.  If not present then assume all
	/**
	 * A field initializer, so this parameter is registered before the counter-key parameter in the
	 * constructor body.
	 */
	private TaskParameterMetadata mEnvTaskParam = addParameterMetadata(PARAM_NAME_ENVIRONMENT, "The environment for which to retrieve the alerts. If not sent, retrieve alerts for all environment", false, null, "simplestring", null);// This would contain the environment id to use.  If not present then assume all
        /**
         * Maps a node name returned by ResolveNodeFromAddress to the upper-cased server name. The
         * first mapping put for a node is kept and later ones are ignored.
         */
        private HashMap<String, String> resolvedNames;


	public GetAlertsTask() {
		super(TASK_DESC);
		
		mCounterKeyTaskParam = addParameterMetadata(PARAM_NAME_COUNTER_KEY, "The counter key for which to retrieve the alerts.  If not sent, retrieve alerts for all counter keys", false, null, "simplestring", null);
		// A zero-offset GMT calendar makes every time formatted by mDateFormat come out in GMT,
		// whatever the server's default zone.
		Calendar cal = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
		mDateFormat.setCalendar(cal);
	}
	

	
	/**
	 * Runs the real-time phase first, so real-time entries come before non-real-time entries in
	 * the output list.
	 */
	@Override
	public void processRequest(TaskRequestContext request, TaskOutput result) throws TaskException {

		RequestKeys requestKeys = request.getRequestKeys();
		
		checkForRequiredParameters(requestKeys);
		String aCounterKey = mCounterKeyTaskParam.getValue(requestKeys);
		String anEnvironment = mEnvTaskParam.getValue(requestKeys);

		// A fresh map for each request; it is filled only while the enabled and logged-in machine
		// sets are built.
		resolvedNames = new HashMap<String, String>();

		try {
			MHAAdmin admin = MHAAdmin.getInstance();
			// The cast assumes the request is an AppTaskRequestContext; any other context type
			// fails with ClassCastException before any alert is read.
			SystemStub systemStub = admin.getSystemStub(new IPASessionManager(((AppTaskRequestContext) request).getAppContext()));
			
			BlockFactory blockFactory = BlockFactory.getInstance();
			BlockList hcAlerts = blockFactory.newBlockList();
			
			//Get the real time alerts
			getRealTimeAlerts(systemStub, hcAlerts,aCounterKey, request, anEnvironment);
			
			//Get the non real time alerts (only if the counter key is empty)
			if(aCounterKey == null)
				getNonRealTimeAlerts(systemStub, hcAlerts,request, anEnvironment);
			
			//Get the top block, and add our hcAlerts blocklist
			Block topBlock=  request.getRootBlock(BLK_HC_ALERT_DATA, result.getPrimaryContent(true));
			// Both phases have appended their blocks to hcAlerts before it is attached, so an
			// empty list is still set when no alerts matched.
			topBlock.getProperty("alerts").setValue(hcAlerts);
		} catch (DiagnosticException e) {
			// Only failures that escape the helpers land here; getNonRealTimeAlerts turns the
			// failures it catches into ERROR entries instead.
			TaskException ex = new TaskException(e.getLocalizedMessage());
			ex.setStatusCode(500);
			throw ex;
		}
	}
	
	/**
	 * Walks machine, then product, then knowledge item, and descends only while the warning level
	 * is WARNING or ERROR. A DiagnosticException at any level adds an ERROR entry for that level
	 * and the walk moves on, so one failing machine does not stop the others.
	 */
	private void getNonRealTimeAlerts(SystemStub systemStub, BlockList hcAlerts, TaskRequestContext request, String aSelectedEnvironmentId) throws DiagnosticException {
		String machineName;
		 
		Collection machineNames = systemStub.GetAllMachineNames();
		SystemCheckTypes types = new SystemCheckTypes();
		// The same type filter is passed to every warning-level and listing call below.
		types.Add(1);
	
		// Get the list of machine names that are in logged in environments
		Set loggedInMachines = getMachinesInLoggedInEnvironments(request, systemStub);		
	 
		// Get the list of machine names that are in the requested environment
		Set reqEnvMachines = getMachinesInRequestedEnvironment(aSelectedEnvironmentId);
	
		for (Iterator iter = machineNames.iterator(); iter.hasNext();) {
			com.ralrerix.tools.mcdgnstc.pluginapi.System.WARNING_LEVEL warningLevel;
	
			// A machine is skipped unless its resolved name or IP is in a logged-in environment,
			// and, when an environment was requested, also in that environment's set.
			machineName = (String) iter.next();

			try {
				// Get the machine object
				Machine machine = systemStub.GetMachine(machineName);

				// Get the IP address of the machine
				String machineIPAddress = getIPAddress(machineName, systemStub);

				// Null when the machine name was never resolved from a server; the filter then
				// matches on the IP string alone, and the entry's machine field stays null.
				String scName = (String) this.resolvedNames.get(machineName);

				// Skip machines that are not in a logged in environment or not in the requested environment
				if ((!loggedInMachines.contains(scName) && !loggedInMachines.contains(machineIPAddress))
						|| 
						(reqEnvMachines != null && !reqEnvMachines.contains(scName) && !reqEnvMachines
						.contains(machineIPAddress))) continue;

				// The machine-level level only decides whether to look inside; the level used for
				// each entry's type is the knowledge item's own level.
				warningLevel = machine.GetWarningLevel(types);
				
				if ((warningLevel == WARNING_LEVEL.WARNING_LEVEL_WARNING)
						|| (warningLevel == WARNING_LEVEL.WARNING_LEVEL_ERROR)) {
					for (Iterator proditer = machine.GetAllProductsOfType(types)
							.iterator(); proditer.hasNext();) {
						Product aProduct = (Product) proditer.next();
						try {
							warningLevel = aProduct.GetWarningLevel(types);
							if ((warningLevel == WARNING_LEVEL.WARNING_LEVEL_WARNING)
									|| (warningLevel == WARNING_LEVEL.WARNING_LEVEL_ERROR)) {
								for (Iterator kiIter = aProduct.GetAllKnowledgeItemsOfTypeEx(types).iterator(); kiIter.hasNext();) {
									String aGUIName;
									String aLocation = "";
									// These defaults stay in place when no assess timestamp exists
									// or a failure happens before it is read.
									long ts = 0;
									KnowledgeItem ki = (KnowledgeItem) kiIter.next();
									try {
										warningLevel = ki.GetWarningLevel();
										//If not warning or error, skip
										if ((warningLevel != WARNING_LEVEL.WARNING_LEVEL_WARNING) && (warningLevel != WARNING_LEVEL.WARNING_LEVEL_ERROR))
											continue;
											
										//Get the assess run time
										Timestamp currentTime = KnowledgeItem.ExMethodsHelper.GetAssessRunTimestamp(systemStub.GetVersion(ki.GetMachineName()), ki);
										if(currentTime != null) {
											aLocation = this.mDateFormat.format(currentTime);
											ts = currentTime.getTime();
										}
										
										// Joins every plug-in result description, each followed by
										// a newline; for example, results "A" and "B" give
										// "A\nB\n".
										StringBuilder sb = new StringBuilder();
										for (Iterator pirIterator = ki.GetAssessResult().GetPIRs().iterator(); pirIterator.hasNext();) {
											PlugInResult pr = (PlugInResult) pirIterator.next();
											sb.append(pr.mDescription + "\n");
										}
										aGUIName = sb.toString();
	
	
										// Level ERROR is passed as 1 and WARNING as 2;
										// addNonRTStatusEntry writes "ERROR" for 1 and "WARNING"
										// for anything else.
										addNonRTStatusEntry(hcAlerts, (warningLevel == WARNING_LEVEL.WARNING_LEVEL_ERROR) ? 1 : 2,
												scName, aProduct.GetName(), ki.GetGUIName(),
												aGUIName, ki.GetHelpText(),
												machineIPAddress, aLocation, ts); 	
	
	
									} catch (DiagnosticException e) {
										 
										// The failing item still gets an entry with the exception
										// message as its description, keeping any time already
										// read before the failure.
										addNonRTStatusEntry(hcAlerts, 1, scName,
												aProduct.GetName(), ki.GetGUIName(), e.getMessage(), ki.GetHelpText(),  machineIPAddress, aLocation, ts);
									}
								}
							}
						} catch (DiagnosticException e) {
	
							// A product-level failure yields one ERROR entry with an empty item
							// name, help text and time.
							addNonRTStatusEntry(hcAlerts, 1, scName, aProduct.GetName(), "", e
									.getMessage(), "", machineIPAddress, "", 0);
						}
					}
				}
			} catch (DiagnosticException e) {
				// Uses the raw machine name, since the failure may come before the IP address and
				// the resolved name are known.
				addNonRTStatusEntry(hcAlerts, 1, machineName, "", "", e
						.getMessage(), "", "", "", 0);
			}
		}
	}
	
	/**
	 * Get the real time alerts
	 * @param systemStub
	 * @param hcAlerts
	 * @param aCounterKey
	 * @param request
	 * @param anEnvironment
	 * @throws DiagnosticException
	 */
	private void getRealTimeAlerts(SystemStub systemStub, BlockList hcAlerts, String aCounterKey, TaskRequestContext request, String anEnvironment) throws DiagnosticException{
		// Cap on the number of alerts per counter asked of GetRTAlerts; it is 20 whether or not a
		// counter key was passed.
		int MAX_PER_COUNTER = 20;
		
		
		RTCounterKeys counterKeys = null;
		String counterKeyStr = aCounterKey;
		//Read in counterKeys if they were not passed in as an argument
		if(counterKeyStr == null) {
			// With no key in the request, the counter keys come from the admin configuration
			// string, and RTCounterKeys parses whichever string is used.
			counterKeyStr = IPAAdminCfgWrapper.getInstance().getRegisteredAlertCounterKeys();
			MAX_PER_COUNTER = 20;
		}
				
			
		
		IPASessionManager sessionManager = new IPASessionManager(((AppTaskRequestContext)request).getAppContext());
		
		counterKeys = new RTCounterKeys(counterKeyStr);
		// ALL asks for both read and unread alerts; each alert's read flag is reported separately.
		ALERT_READ_INTEREST readInterest = ALERT_READ_INTEREST.ALL;
		Map<RTCounterKey, Collection<RTAlert>> entries = systemStub.GetRTAlerts(MAX_PER_COUNTER, counterKeys, readInterest);

		// Get list of enabled environment machine names
		Set enabledEnvironmentMachines = getMachinesInEnabledEnvironments(systemStub);

		// Get list of logged in environment machine names
		Set loggedInMachines = getMachinesInLoggedInEnvironments(request,systemStub);

                Set reqEnvMachines = getMachinesInRequestedEnvironment(anEnvironment);

		// A counter passes each of the three filters below when either its resolved name or its IP
		// string is in the set; any miss skips the counter.
		for (Iterator iter = entries.entrySet().iterator(); iter.hasNext();) {
			Entry entry = (Entry) iter.next();
			RTCounterKey counter = (RTCounterKey) entry.getKey();

			String machineName = counter.mMachineName;

			// Get the IP address
			String machineIPAddress = getIPAddress(machineName, systemStub);

			String scName = (String) this.resolvedNames.get(machineName);

			
			//If enabled machine list doesn't contain the machine, skip it
			if (!enabledEnvironmentMachines.contains(scName)
					&& !enabledEnvironmentMachines.contains(machineIPAddress))
				continue;
			

			// Continue if matching the IP address or the name with the
			// environment
			if (!loggedInMachines.contains(scName)
					&& !loggedInMachines.contains(machineIPAddress))
				continue;


                         // Continue if the requested env machines do not match the machines in this alerts' environment.
                        if (reqEnvMachines != null && !reqEnvMachines.contains(scName) && !reqEnvMachines.contains(machineIPAddress))
                            continue;


			// The hierarchy supplies the product and knowledge-item names; the item object is then
			// fetched with a new configuration built from that name.
			RTCounterKeyToHCHierarchy hierarchy = systemStub.GetHCHierarchy(counter);

			String product = hierarchy.mProduct;
			String ki = hierarchy.mKIName;
			String counterName = counter.mCounterName;
			String instance = counter.mInstance;
			String category = counter.mCategory;
			String aGUIValue = "";
			String aLocation = "";
			boolean allAlertsRead = true;
			long ts = 0;

			KnowledgeItem kiObj = systemStub.GetKnowledgeItem(machineName, ki,
					new PlugInConfiguration(ki));

			// Get all alerts
			Collection alerts = (Collection) entry.getValue();
			
			//If we got alerts, process them
			if(alerts != null && alerts.size() > 0) {
				// Counters with a null or empty alert collection add nothing to the output.
				BlockList rtAlertList = BlockFactory.getInstance().newBlockList();
				//Go through each alert
				for (Iterator iter1 = alerts.iterator(); iter1.hasNext();) {
					RTAlert alert = (RTAlert) iter1.next();
					String alertID = alert.GetAlertID();
					String alertDescription = alert.GetRTAlertingValue().mValue;
					
					// Stays empty when the description has no " Values:" suffix.
					BlockList alertHistoryList =  BlockFactory.getInstance().newBlockList(); 
					
					//Check if the alert description has historical value.  If so, add historical value. Else just use the description
					if(alertDescription.indexOf(" Values:") > 0) {
						
						//Split in two chunks. Description, and historical
						String[] descSplit = alertDescription.split(" Values:");
						alertDescription = descSplit[0];
						
						//Remove the last character of the second chunk of the split
						String histData = descSplit[1].substring(0, descSplit[1].length()-1);
						
						//Split based on the ;
						String[] histChunks = histData.split(";");
						for(int j=0; j <histChunks.length; j++) {
							String histChunk = histChunks[j].substring(2, histChunks[j].length()-1);
							String[] histChunkData = histChunk.split(",");
							// The time text is parsed in the JVM's default zone and formatted in
							// GMT; if it does not match yyyy-MM-dd HH:mm:ss, the raw text is kept.
							String histTime = histChunkData[1];
							
							Date convertDate;
							try {
								java.text.SimpleDateFormat from = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								convertDate = from.parse(histTime);
								histTime = this.mDateFormat.format(convertDate);;
							} catch (ParseException e) {
								// Do nothing
							}
							Block histDataBlock = BlockFactory.getInstance().newBlock();
							histDataBlock.setOrCreateProperty(BLP_HC_ALERT_DATA_RT_HIST_VAL, "String", histChunkData[0]);
							histDataBlock.setOrCreateProperty(BLP_HC_ALERT_DATA_RT_HIST_TIME, "String", histTime);
							alertHistoryList.add(histDataBlock);
						}
						
					}
					
					// The alert's own date gives both the displayed time and, for the first alert,
					// the entry's ts.
					Date d = alert.GetRTAlertingValue().mDate;
					// alertTime will show the time stamp
					String alertTime = this.mDateFormat.format(d);

					Collection alertedEmails = alert.GetEmailAddresses();

					// Email Addresses the alert was sent to.
					String email = "";
					// With no addresses the field stays empty; otherwise it holds the collection's
					// own toString text.
					if (alertedEmails.size() > 0) {
						email = alertedEmails.toString();
					}

					DiagnosticException exception = alert.GetDiagnosticException();
					StringBuilder message = new StringBuilder();
					// With no exception, the message is descriptor 8600 from the session only when
					// emails were sent, and empty otherwise. With an exception, its messages are
					// joined with ';' and the leading separator is deleted, so "a" and "b" give
					// "a;b".
					if (exception == null) {
						if (alertedEmails.size() > 0) {
							message.append(sessionManager.getDescriptor(8600));
						}
					} else {
						for (Iterator iter2 = exception.GetMessages().iterator(); iter2.hasNext();) {
							message.append(";").append((String) iter2.next());
						}

						if (message.length() > 0) {
							message.delete(0, 1);
						}
					}

					boolean isRead = alert.GetReadFlag();

					// Stays true only if every alert of this counter is read; it sets the entry's
					// READ or UNREAD state.
					allAlertsRead = allAlertsRead && isRead;
					
					Block alertData = BlockFactory.getInstance().newBlock();
					alertData.setOrCreateProperty(BLP_HC_ALERT_DATA_RT_ID, "String", alertID);
					alertData.setOrCreateProperty(BLP_HC_ALERT_DATA_RT_DESC, "String", alertDescription);
					alertData.setOrCreateProperty(BLP_HC_ALERT_DATA_RT_TIME, "String", alertTime);
					alertData.setOrCreateProperty(BLP_HC_ALERT_DATA_RT_EMAIL, "String", email.toString());
					alertData.setOrCreateProperty(BLP_HC_ALERT_DATA_RT_MESSAGE, "String", message.toString());
					alertData.setOrCreateProperty(BLP_HC_ALERT_DATA_RT_ISREAD, "Boolean", isRead);
					alertData.setOrCreateProperty(BLP_HC_ALERT_DATA_RT_HISTORY, "List", alertHistoryList);
					
					
					
					rtAlertList.add(alertData);
					
					//If the aValue is empty, set the counter entry.  But only need to do this once
			        if(aGUIValue.isEmpty() && aLocation.isEmpty()) {
			            aGUIValue = alertDescription;
			            aLocation = alertTime;
			            ts = d.getTime();
			        }
				}
				
				//Add the entry
				addRTStatusEntry(hcAlerts, 1, scName, product, kiObj.GetGUIName(), counterName,
					instance, category, aGUIValue,  kiObj.GetHelpText(), aLocation, allAlertsRead, rtAlertList, machineIPAddress, ts);

			}
		}

	}


	/**
	 * Add a single entry to the status list, for non-RT status
	 * 
	 * @param statusEntries
	 * @param type
	 * @param scName  Machine Name
	 * @param productName  Name of the product
	 * @param guiName  K.I. name
	 * @param description Description
	 * @param hchHelp Help Text
	 * @param ipAddress    IP address
	 * @param timeStr  Formatted time
	 * @param ts  Time stamp
	 */
	private void addNonRTStatusEntry(BlockList statusEntries, int type, String scName, String productName, String guiName, String description, String hchHelp, String ipAddress, String timeStr, long ts) {
		
		// Non-real-time entries are always written as UNREAD with rt false, and the machine name
		// is stored exactly as given, without upper-casing.
		Block hcStatusBlock = BlockFactory.getInstance().newBlock();
		
		String typeStr = (type == 1)?"ERROR":"WARNING";
		
		//Add top level stuff
	    hcStatusBlock.setOrCreateProperty(BLP_HC_ALERT_DATA_REAL_TIME,"Boolean",false);
	    hcStatusBlock.setOrCreateProperty(BLP_HC_ALERT_DATA_TYPE,"String",typeStr);
	    hcStatusBlock.setOrCreateProperty(BLP_HC_ALERT_DATA_MACHINE,"String",scName);
	    hcStatusBlock.setOrCreateProperty(BLP_HC_ALERT_DATA_PRODUCT,"String",productName);
	    hcStatusBlock.setOrCreateProperty(BLP_HC_ALERT_DATA_KI,"String",guiName);
	    hcStatusBlock.setOrCreateProperty(BLP_HC_ALERT_DATA_DESC,"String",description);
	    hcStatusBlock.setOrCreateProperty(BLP_HC_ALERT_DATA_HELPTEXT,"String",hchHelp);
	    hcStatusBlock.setOrCreateProperty(BLP_HC_ALERT_DATA_READ,"String","UNREAD");
	    hcStatusBlock.setOrCreateProperty(BLP_HC_ALERT_DATA_IPADDRESS,"String",ipAddress);
	    hcStatusBlock.setOrCreateProperty(BLP_HC_ALERT_DATA_RT_TIME,"String",timeStr);
	    hcStatusBlock.setOrCreateProperty(BLP_HC_ALERT_DATA_TIMESTAMP,"String",ts);



		statusEntries.add(hcStatusBlock);
	}



	/**
	 * Add a single entry to the status list
	 * 
	 * @param hcAlerts
	 * @param type
	 * @param scName
	 * @param product
	 * @param ki
	 * @param counterName
	 * @param instance
	 * @param counterInstance
	 * @param aDescription
	 * @param hcHelp
	 * @param aTS
	 * @param isRead
	 * @param rtAlertList
	 * @param ipAddress
	 * @param ts
	 */
	private void addRTStatusEntry(BlockList hcAlerts, int type, String scName, String product,
			String ki, String counterName, String instance,
			String counterInstance, String aDescription,
			String hcHelp, String aTS, boolean isRead, BlockList rtAlertList, String ipAddress, long ts) {
		
		Block hcStatusBlock = BlockFactory.getInstance().newBlock();
		
		String typeStr = (type == 1)?"ERROR":"WARNING";
		String aReadState = isRead?"READ":"UNREAD";
		
		//Add top level stuff
	    hcStatusBlock.setOrCreateProperty(BLP_HC_ALERT_DATA_REAL_TIME,"Boolean",true);
	    hcStatusBlock.setOrCreateProperty(BLP_HC_ALERT_DATA_TYPE,"String",typeStr);
	    // Upper-cased here, unlike non-real-time entries, whose names are upper-case only when
	    // they came from resolvedNames.
	    hcStatusBlock.setOrCreateProperty(BLP_HC_ALERT_DATA_MACHINE,"String",scName.toUpperCase());
	    hcStatusBlock.setOrCreateProperty(BLP_HC_ALERT_DATA_PRODUCT,"String",product);
	    hcStatusBlock.setOrCreateProperty(BLP_HC_ALERT_DATA_KI,"String",ki);
	    hcStatusBlock.setOrCreateProperty(BLP_HC_ALERT_DATA_COUNTER,"String",counterName);
	    hcStatusBlock.setOrCreateProperty(BLP_HC_ALERT_DATA_INSTANCE,"String",instance);
	    hcStatusBlock.setOrCreateProperty(BLP_HC_ALERT_DATA_CATEGORY,"String",counterInstance);
	    hcStatusBlock.setOrCreateProperty(BLP_HC_ALERT_DATA_DESC,"String",aDescription);
	    hcStatusBlock.setOrCreateProperty(BLP_HC_ALERT_DATA_HELPTEXT,"String",hcHelp);
	    hcStatusBlock.setOrCreateProperty(BLP_HC_ALERT_DATA_READ,"String",aReadState);
	    hcStatusBlock.setOrCreateProperty(BLP_HC_ALERT_DATA_TIMESTAMP,"String",ts);
	    
	    
	    hcStatusBlock.setOrCreateProperty(BLP_HC_ALERT_DATA_RT_TIME,"String",aTS);
		hcStatusBlock.setOrCreateProperty(BLP_HC_ALERT_DATA_IPADDRESS,"String",ipAddress);
		// The only caller in this class passes a non-null list, so "list" is always set on
		// real-time entries.
		if(rtAlertList != null)
			hcStatusBlock.setOrCreateProperty(BLP_HC_ALERT_DATA_RT_LIST,"List",rtAlertList);

		hcAlerts.add(hcStatusBlock);
	}
	
	

    /**
     * Find all enabled environment and return a set
     * @param systemStub
     * @return
     */
    private Set<String> getMachinesInEnabledEnvironments(SystemStub systemStub) {
        // Collects the upper-cased server names of enabled environments and, as a side effect,
        // records in resolvedNames the node name for each server the stub can resolve.
        Set<String> result = new HashSet<String>();
        List children = null;
        IPAServer server = null;
        IPAEnvironmentWrapper envWrapper = IPAEnvironmentWrapper.getInstance();
        List environments = envWrapper.getEnvironmentList();
        for (Iterator envIt = environments.iterator(); envIt.hasNext();) {
            IPAEnvironment env = (IPAEnvironment) envIt.next();
            // Enabled means the low bit of the first byte of the enable string is set; for
            // example, "1" (0x31) passes and "0" (0x30) is skipped.
            byte enableByte = env.getEnable().getBytes()[0];

            if (!((enableByte & 0x01) == 1))
                continue;
            
            children = env.getChildren();
            for (Iterator childIt = children.iterator(); childIt.hasNext();) 
            {
                IPAChild child = (IPAChild) childIt.next();
                try 
                {
                    // Children whose server id no longer exists are skipped silently through the
                    // NodeDoesNotExistException handler.
                    server = envWrapper.getServerById(child.getId());
                    String scName = null;
                    try
                    {
                    	// A resolution failure leaves scName null: the server name is still added
                    	// to the set, but no mapping is recorded.
                    	scName = systemStub.ResolveNodeFromAddress(server.getName());
                    }
                    catch(DiagnosticException e) {
                    	//Ignore				
                    }
                    // Names in the set are upper-case, matching the upper-cased values stored in
                    // resolvedNames.
                    result.add(server.getName().toUpperCase());
                    if(scName != null && !this.resolvedNames.containsKey(scName))
                    {                   	
                    	this.resolvedNames.put(scName, server.getName().toUpperCase());
                    } 
                } 
                catch (NodeDoesNotExistException e) 
                {
                    // ignore the server.

                }
            }
        }
        return result;
    }
    

    /**
     * Find the machines of the requested environment and return a set,
     * or null if no environment was requested
     * @param aSelectedEnvironmentId
     * @return
     */
	private Set<String> getMachinesInRequestedEnvironment(String aSelectedEnvironmentId) {
		// A null id means no environment filter; an id that matches no environment returns an
		// empty set, which filters out every machine.
		if(aSelectedEnvironmentId == null)
			return null;

		Set<String> reqEnvMachines = new HashSet<String>();
		IPAServer server;
		List children;
		IPAEnvironmentWrapper envWrapper = IPAEnvironmentWrapper.getInstance();
		List<IPAEnvironment> envList = envWrapper.getEnvironmentList();
		// Every environment with this id contributes its servers; resolvedNames is not touched
		// here, so lookups rely on the other two helpers.
		for (IPAEnvironment env : envList) {
			if(!env.getId().equals(aSelectedEnvironmentId))
				continue;
			children = env.getChildren();
			for (Iterator childIt = children.iterator(); childIt.hasNext();) 
			{
				IPAChild child = (IPAChild) childIt.next();
				try 
				{
					server = envWrapper.getServerById(child.getId());
	
					reqEnvMachines.add(server.getName().toUpperCase());
				} 
				catch (NodeDoesNotExistException e) 
				{
					// ignore the server.

				}
			}
		}

		return reqEnvMachines;
	}
 
	/**
	 * Gets all the machine names that are in logged in environments
	 * @param request
	 * @param systemStub
	 * @return
	 */
	private Set<String> getMachinesInLoggedInEnvironments(TaskRequestContext request, SystemStub systemStub) {
		// Same walk as the enabled-environment helper, but gated on the session's login state for
		// each environment; it also adds to resolvedNames.
		Set<String> result = new HashSet<String>();
        List children = null;
        IPAServer server = null;

        IPAEnvironmentWrapper envWrapper = IPAEnvironmentWrapper.getInstance();
        List environments = envWrapper.getEnvironmentList();
        for (Iterator envIt = environments.iterator(); envIt.hasNext();) {
            IPAEnvironment env = (IPAEnvironment) envIt.next();

            // A new session manager is built for each environment from the same application
            // context.
            IPASessionManager sessionManager =
                new IPASessionManager(((AppTaskRequestContext)request).getAppContext());

            if (sessionManager.isEnvLoggedin(env.getId())) 
            {
                children = env.getChildren();
                for (Iterator childIt = children.iterator(); childIt.hasNext();) 
                {
                    IPAChild child = (IPAChild) childIt.next();
                    try {
                        server = envWrapper.getServerById(child.getId());
                        String scName = null;
                        try
                        {
                        	scName = systemStub.ResolveNodeFromAddress(server.getName());
                        }
                        catch(DiagnosticException e)
                        {
                        	//If we cant resolve node, ignore
                        }
                        result.add(server.getName().toUpperCase());
                        if(scName != null && !this.resolvedNames.containsKey(scName)) 
                        {                      	
                        	// Mappings already put by the enabled-environment scan in the same
                        	// request are not overwritten.
                        	this.resolvedNames.put(scName, server.getName().toUpperCase());
                        } 
                    } 
                    catch (NodeDoesNotExistException e) 
                    {
                        // ignore
                    }
                }
            }
        }
        return result;
	}

	/**
	 * Function to return the primary IP address that is associated with the
	 * machine.
	 * 
	 * @param aMachineName
	 * @param stub
	 * @return
	 * @throws DiagnosticException
	 */
	private String getIPAddress(String aMachineName, SystemStub stub)
			throws DiagnosticException {
		// Returned when no topology relationship has this machine as its source, so callers then
		// match on the resolved name alone.
		String ipAddress = "";
		Collection ipRelationships = null;// Collection of TopologyRelationships
											// objects
		ipRelationships = stub.GetTopology().GetAll();
		for (Iterator iter = ipRelationships.iterator(); iter.hasNext();) {
			TopologyRelationship rs = (TopologyRelationship) iter.next();
			IPAddress addr = rs.mConnectionInfo.GetIPAddress();
			// The name must match exactly, including case; the first matching relationship's
			// address string is returned.
			if (rs.mSourceMachineName.equals(aMachineName))
				return addr.toString();
		}
		return ipAddress;
	}
}
