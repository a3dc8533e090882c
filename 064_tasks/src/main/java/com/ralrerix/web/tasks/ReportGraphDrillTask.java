package com.ralrerix.web.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebGraphProperties;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportManipulation;
import com.ralrerix.web.objects.WebReportValidationException;

import java.util.Map;

/**
 * The ReportGraphDrillTask performs a drill operation on a report graph.
 * 
 * <p>Parameters accepted:</p>
 * <ul>
 * <li><b>messageID</b> - the id key of the message to drill in.</li>
 * <li><b>stateID</b> - the WebObjects State ID, or the default value if the State cannot be located.</li>
 * <li><b>pageByKeys</b> - the URL escaped string representing a comma separated list of pageBy elements IDs.</li>
 * <li><b>x</b> - the horizontal pixel coordinate corresponding to the drill location.</li>
 * <li><b>y</b> - the vertical pixel coordinate corresponding to the drill location.</li>
 * <li><b>drillPathKey</b> - the key representing the drill path.</li>
 * <li><b>graphHeight</b> - the height in pixels of the graph.</li>
 * <li><b>graphWidth</b> - the width in pixels of the graph.</li>
 * </ul>
 */
public class ReportGraphDrillTask extends AbstractDrillTask{

	private static final String PARAM_NAME_X = "x";
	private static final String PARAM_NAME_Y = "y";
	private static final String PARAM_NAME_GRAPH_HEIGHT = "graphHeight";
	private static final String PARAM_NAME_GRAPH_WIDTH = "graphWidth";
	private static final String PARAM_NAME_PAGE_BY_KEYS = "pageByKeys";
	
	private TaskParameterMetadata x;
	private TaskParameterMetadata y;
	private TaskParameterMetadata graphHeight;
	private TaskParameterMetadata graphWidth;
	private TaskParameterMetadata pageByKeys;
	
	public ReportGraphDrillTask(){
		super("This task performas a drill operation on a report graph and returns the resulting report message");
		
		addStateIDParam(false, "-1");
		
		graphHeight = addParameterMetadata(PARAM_NAME_GRAPH_HEIGHT, "Height of the graph", false, null, "int", null);
		graphWidth = addParameterMetadata(PARAM_NAME_GRAPH_WIDTH, "Width of the graph", false, null, "int", null);
		
		x = addParameterMetadata(PARAM_NAME_X, "x co-ordinate of the touch location", true, null, "int", null);
		y = addParameterMetadata(PARAM_NAME_Y, "y co-ordinate of the touch location", true, null, "int", null);

		pageByKeys = addParameterMetadata(PARAM_NAME_PAGE_BY_KEYS, "List of pageBy keys.", false, null, "simplestring", null);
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
		boolean doApply = ReportGridDrillTask.setPageByElements(manipulation, pageByKeys.getValue(requestKeys));
		
		// set the graph resize information
		WebGraphProperties graphProperties = manipulation.getGraphProperties();
		try{
			String graphHeightValue = graphHeight.getValue(requestKeys);
			if (com.ralrerix.utils.StringUtils.isNotEmpty(graphHeightValue)){
				graphProperties.setHeight(Integer.parseInt(graphHeightValue));
				graphProperties.setAutosizeVertical(false);
				doApply = true;
			}
			String graphWidthValue = graphWidth.getValue(requestKeys);
			if (com.ralrerix.utils.StringUtils.isNotEmpty(graphWidthValue)){
				graphProperties.setWidth(Integer.parseInt(graphWidthValue));
				graphProperties.setAutosizeHorizontal(false);
				doApply = true;
			}
		}catch (NumberFormatException nfe){
			throw new WebObjectsException(nfe);
		}
		
		
		if (doApply){
			// apply the changes
			try {
				WebReportInstance instance = manipulation.applyChanges();
				instance.pollStatusOnly();
				manipulation = instance.getReportManipulator(false);
			} catch (WebReportValidationException e) {
				throw new WebObjectsException(e);
			}
		}

		
		return manipulation.drill(getDrillPathKey(requestKeys), null, getDrillProperties(requestKeys));
	}

	@Override
	protected Map<String, Object> getDrillProperties(RequestKeys requestKeys) {
		Map<String, Object> drillProperties = super.getDrillProperties(requestKeys);
		drillProperties.put(PARAM_NAME_X, x.getValue(requestKeys));
		drillProperties.put(PARAM_NAME_Y, y.getValue(requestKeys));
		return drillProperties;
	}
}
