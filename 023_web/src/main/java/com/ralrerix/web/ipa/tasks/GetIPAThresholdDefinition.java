/*
 * Returns the threshold definitions of a fixed set of nine counters as Counter blocks under an
 * IPAEnvironmentThresholdDefinition root block. processRequest looks up each counter id in
 * IPAThresholdDefaultsWrapper and hands the results to buildOutput. buildOutput gives each Counter
 * block its id and a counterDataList holding one IPAEnvironmentThreshold block (condition, value
 * and color) per threshold in that counter's definition.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.ipa.utils.IPAEnvironmentCounter;
import com.ralrerix.web.ipa.utils.IPAEnvironmentThreshold;
import com.ralrerix.web.ipa.utils.IPAEnvironmentThresholdDef;
import com.ralrerix.web.ipa.utils.IPAThresholdDefaultsWrapper;
import com.ralrerix.web.tasks.TaskConfigurationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.ArrayList;
import java.util.Iterator;

public class GetIPAThresholdDefinition extends AbstractAppTask{

	private static final String TASK_DESC = "This will get the threshold definition for the specified counter";
	public static final String PARAM_COUNTER_ID = "counter";
	private static final String CLASSNAME  = " com.ralrerix.web.ipa.tasks.GetIPAThresholdDefinition";
	
    private TaskParameterMetadata counterIDTaskParam = addParameterMetadata(PARAM_COUNTER_ID, "counter ID", true, "", "simplestring", null);
	
	public GetIPAThresholdDefinition()
    {
		super(TASK_DESC);
    }

	public static final String BLK_ENVIRONMENTS_THR_DEF		= "IPAEnvironmentThresholdDefinition";
	public static final String BLK_ENVIRONMENT_THR			= "IPAEnvironmentThreshold";
	public static final String BLK_COUNTER					= "Counter";	
	

	private static final String PROP_ENVBASE_ID			    = "id";
	private static final String PROP_ENVBASE_CONDITION		= "condition";
	private static final String PROP_ENVBASE_VALUE			= "value";
	private static final String PROP_ENVBASE_COLOR			= "color";


	private static final String PROP_ENVIRONMENT_THRESHOLDS			= "thresholds";
	
	private static final String PROP_COUNTER_DATA			= "counterDataList";
		
	public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
		if (Log.logger.isLoggable(Level.FINE))
	    {
	        Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "ENTRY" );
	    }
		
		((AppTaskRequestContext)context).getAppContext();
		context.getRequestKeys();
		
		// Counter blocks appear in the output in the order of this array.
		String[] counterIDS = {"UT", "CU", "MU", "SC", "SM", "OS", "SR", "RC", "WC"}; 
		
		ArrayList counters = new ArrayList();
		
		for (int i = 0; i < counterIDS.length; i++)
		{
			String counterID = counterIDS[i];
			// The lookup result is added as it is. A null result fails later in buildOutput when
			// its definition is read, and that failure surfaces as a TaskConfigurationException.
			IPAEnvironmentCounter counter = IPAThresholdDefaultsWrapper.getInstance().getEnvironmentCounterByID(counterID);
			counters.add(counter);
		}
		
		buildOutput(context, output, counters);
		

    	if (Log.logger.isLoggable(Level.FINE))
	    {
	        Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "RETURN" );
	    }
	}
	
	/**
	 * Any exception while building, including a null counter or definition, becomes a
	 * TaskConfigurationException with the original message. Counter blocks added before the
	 * failure stay attached to the root.
	 */
	public void buildOutput(TaskRequestContext context, TaskOutput output, ArrayList<IPAEnvironmentCounter> counters) throws TaskConfigurationException {
		try {
	    	// Get the main block
	    	Block envListBlockRoot = context.getRootBlock(BLK_ENVIRONMENTS_THR_DEF, output.getPrimaryContent(true));
	    	// Create the threshold list block
	    	BlockList thrListBlk = BlockFactory.getInstance().newBlockList();
	    	// The list is attached first and filled in the loop through the same reference.
	    	envListBlockRoot.getProperty(PROP_ENVIRONMENT_THRESHOLDS).setValue(thrListBlk);
	    	
	    	for(int i = 0; i < counters.size(); i++)
	    	{
		    	IPAEnvironmentThresholdDef thrDef = ((IPAEnvironmentCounter)counters.get(i)).getThresholdDefinition();
		    	// populate list of threshold
		    	Block envThrBlk = BlockFactory.getInstance().newBlock(BLK_COUNTER);
		    	BlockList envThrPrpLst = BlockFactory.getInstance().newBlockList();
		    	envThrBlk.getProperty(PROP_COUNTER_DATA).setValue(envThrPrpLst);
		    	// Threshold blocks follow the iteration order of getThresholds, and a definition
		    	// with no thresholds yields an empty counterDataList.
		    	envThrBlk.getProperty(PROP_ENVBASE_ID).setValue(((IPAEnvironmentCounter)counters.get(i)).getId());
				for (Iterator iterT = thrDef.getThresholds().iterator(); iterT.hasNext();) {
					IPAEnvironmentThreshold thr = (IPAEnvironmentThreshold) iterT.next();
					Block block = createThresholdBlk (thr);
					envThrPrpLst.add(block);
				}  
				thrListBlk.add(envThrBlk);
	    	}
	    	
		}	catch (Exception e) {
			throw new TaskConfigurationException("Unable to retrive block: " + e.getMessage());
		}
	}

    /**
     * Copies one threshold's condition, value and color onto a new IPAEnvironmentThreshold block.
     */
    private Block createThresholdBlk(IPAEnvironmentThreshold thr) throws Exception {
		Block block = BlockFactory.getInstance().newBlock(BLK_ENVIRONMENT_THR);
		block.getProperty(PROP_ENVBASE_CONDITION).setValue(thr.getCondition());
		block.getProperty(PROP_ENVBASE_VALUE).setValue(thr.getValue());
		block.getProperty(PROP_ENVBASE_COLOR).setValue(thr.getColor());
	    return block;
	}
}
