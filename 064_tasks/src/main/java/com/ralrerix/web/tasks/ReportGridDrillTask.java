package com.ralrerix.web.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportManipulation;
import com.ralrerix.web.objects.WebReportValidationException;

/**
 * The ReportGridDrillTask performs a drill operation on a report message.
 * 
 * <p>Parameters accepted:</p>
 * <ul>
 * <li><b>messageID</b> - the id key of the message to drill in.</li>
 * <li><b>stateID</b> - the WebObjects State ID, or the default value if the State cannot be located.</li>
 * <li><b>elements</b> - the URL escaped string representing a comma separated list of element IDs that are involved in the drill.</li>
 * <li><b>pageByKeys</b> - the URL escaped string representing a comma separated list of pageBy elements IDs.</li>
 * <li><b>drillPathKey</b> - the key representing the drill path.</li>
 * </ul>
 */
public class ReportGridDrillTask extends AbstractGridDrillTask {
	private static final String PARAM_NAME_PAGE_BY_KEYS = "pageByKeys";
	
	private TaskParameterMetadata pageByKeys = addParameterMetadata(PARAM_NAME_PAGE_BY_KEYS, "List of pageBy keys.", false, null, "simplestring", null);
	
	public ReportGridDrillTask(){
		super("This task performs a drill operation on a report message and returns the resulting report message");
		
		addStateIDParam(false, "-1");
	}

	protected WebReportInstance getDrilledInstance(WebObjectsFactory factory, RequestKeys requestKeys) throws WebObjectsException {
		// retrieve the message instance
		int stateID = -1;
		String currentState = stateIDParam.getValue(requestKeys);
		if (com.ralrerix.utils.StringUtils.isNotEmpty(currentState)){
			stateID = Integer.parseInt(currentState);
		}
    
		WebReportInstance resultSetInstance = (WebReportInstance) AnswerPromptsTask.getResultSetInstance(factory, getMessageID(requestKeys), stateID, 3);
		WebReportManipulation manipulation = resultSetInstance.getReportManipulator(false);
		
		// set the page bys.
		try {
			if (setPageByElements(manipulation, pageByKeys.getValue(requestKeys))){
				// apply the changes
				WebReportInstance instance = manipulation.applyChanges();
				instance.pollStatusOnly();
				manipulation = instance.getReportManipulator(false);
			}
		} catch (WebReportValidationException e) {
			throw new WebObjectsException(e);
		}
		
		return manipulation.drill(getDrillPathKey(requestKeys), getDrillElements(requestKeys), getDrillProperties(requestKeys));
	}

	/**
	 * Sets the current page-by elements from the given page-by keys.
	 * 
	 * @param manipulation the report manipulation object.
	 * @param pageByKeys the pageby keys.
	 * @return true if page-by keys were given and the elements were set.
	 * @throws WebObjectsException 
	 */
	public static boolean setPageByElements(WebReportManipulation manipulation, String pageByKeys) throws WebObjectsException {
		boolean set = false;
		if (StringUtils.isNotEmpty(pageByKeys)){
			set = true;
			// go ahead and set the elements
			String[] elementIDs = getElementIDs(pageByKeys);
			for (String elementID : elementIDs){
				try {
					manipulation.setCurrentPageByElement(elementID, 3, false);
				} catch (WebReportValidationException e) {
					throw new WebObjectsException(e);
				}
			}
		}
		return set;
	}
}
