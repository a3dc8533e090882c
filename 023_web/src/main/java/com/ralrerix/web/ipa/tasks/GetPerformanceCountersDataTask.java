package com.ralrerix.web.ipa.tasks;

import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.ipa.IPASessionManager;
import com.ralrerix.web.ipa.beans.IPACounter;
import com.ralrerix.web.ipa.beans.IPACounter.IPACounterValue;
import com.ralrerix.web.ipa.beans.IPAPerformanceMonitorBean;
import com.ralrerix.web.ipa.beans.IPAPerformanceMonitorBeanManager;
import com.ralrerix.web.ipa.utils.IPAUtils;
import com.ralrerix.web.tasks.TaskConfigurationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * This task returns the counter data of an IPA performance monitor bean
 *
 */
public class GetPerformanceCountersDataTask extends AbstractAppTask {
	/**
	 * Constant declaring the task description
	 */
	private static final String TASK_DESC = "This task returns the value pairs (value/time stamp) of the configured counters. The data returned will be from the date specify to the latest data present in the system.";

	/**
	 *	The name of the task parameter for the monitor bean id
	 */
	private static final String PARAM_NAME_MONITOR_ID = "perfMonBeanId";

	/**
	 *	The name of the task parameter the date from which the data is requested
	 */
	private static final String PARAM_NAME_MONITOR_STARTPOINT = "startpoint";

	/**
	 *	The name of the task parameter indicating the number of datapoints to return
	 */
	private static final String PARAM_NAME_DATAPOINTS = "datapoints";

	/**
	 * Block Counters
	 */
	private static final String BLK_COUNTERS = "Counters";

	/**
	 * Block properties for Counters
	 */
	private static final String BLP_COUNTERS_COUNTERLIST = "counterList";

	/**
	 * Block property ID
	 */
	private static final String BLP_COUNTER_ID = "id";

	/**
	 * Block Counter
	 */
	private static final String BLK_COUNTER = "Counter";

	/**
	 * Block properties for Counter
	 */
	private static final String BLP_COUNTER_COUNTERDATALIST = "counterDataList";

	/**
	 * Block CounterData
	 */
	private static final String BLK_COUNTERDATA = "CounterData";

	/**
	 * Block properties for CounterData
	 */
	private static final String BLP_COUNTERDATA_TIMESTAMP = "timestamp";

	/**
	 * Block property value
	 */
	private static final String BLP_COUNTERDATA_VALUE = "value";

	/**
	 *  Constant declaring the classname for logging
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.ipa.tasks.GetPerformanceCountersDataTask";

	/**
	 * MONITOR_ID task parameter
	 */
	private TaskParameterMetadata performanceMonitorBeanIDParameter = addParameterMetadata (PARAM_NAME_MONITOR_ID, "Performanced monitor bean id", true, null, "simplestring", null);

	/**
	 * MONITOR_STARTPOINT task parameter
	 */
	private TaskParameterMetadata startPointParameter = addParameterMetadata (PARAM_NAME_MONITOR_STARTPOINT, "The start point to collect counters' data", true, null, "simplestring", null);

	/**
	 * DATAPOINTS task parameter
	 */
	private TaskParameterMetadata datapointsParameter = addParameterMetadata (PARAM_NAME_DATAPOINTS, "The number of data points to return' data", false, "120", "simplestring", null);

	/**
	 * Constructs the get performance monitors task
	 */
	public GetPerformanceCountersDataTask() {
		super(TASK_DESC);
	}

	/**
	 * The session is validated first, so an invalid user gets a malformed-request error before any
	 * parameter is read.
	 */
	@Override
	public void processRequest(TaskRequestContext ctx, TaskOutput out) throws TaskException {

		//Ensure that a valid user is connected
		IPASessionManager ipaSessionManager = new IPASessionManager(((AppTaskRequestContext)ctx).getAppContext());
		try {
			ipaSessionManager.validateSession();
		} catch (WebAppException e) {
			throw new TaskRequestMalformedException (e.getLocalizedMessage ());
		}

		IPAPerformanceMonitorBeanManager manager = null;
		IPAPerformanceMonitorBean monitorBean = null;
		RequestKeys keys = ctx.getRequestKeys();
		checkForRequiredParameters(keys);
		String monitorBeanId = performanceMonitorBeanIDParameter.getValue(keys);
		// The start point is converted to a GMT date; only values from this date onward are
		// requested from the monitor.
		Date startDateFormatedGMT = IPAUtils.getGMTDate(startPointParameter.getValue (keys));
		// Datapoints defaults to "120". A non-numeric value throws NumberFormatException, which
		// this method does not convert into a TaskException.
		int datapoints = Integer.parseInt (datapointsParameter.getValue(keys));
		try {
			manager = IPAPerformanceMonitorBeanManager.getInstance();
			// An unknown monitor bean id that raises IllegalArgumentException is reported as a
			// malformed request.
			monitorBean = manager.getMonitorBean (monitorBeanId);
		} catch (IllegalArgumentException e) {
			throw new TaskRequestMalformedException (e.getMessage());
		}

		Map<IPACounter, Collection<IPACounterValue>> mhaCountersValues = null;
		try {
			//Retrieve all the counter values
			mhaCountersValues = monitorBean.getMHACountersValues(startDateFormatedGMT);
		} catch (WebBeanException e) {
			// A failure while reading the monitor's counter values is reported as a configuration
			// error.
			throw new TaskConfigurationException("Unable to get data: " + e.getMessage());
		}

		//Build the Task Output block
		Block root = ctx.getRootBlock(BLK_COUNTERS, out.getPrimaryContent(true));
		BlockList blkCountersList = BlockFactory.getInstance().newBlockList();
		outputValues(blkCountersList, mhaCountersValues, datapoints);

		root.getProperty(BLP_COUNTERS_COUNTERLIST).setValue(blkCountersList);
		}

    /**
     * Builds the output counter list
     * @param blkCountersList the blocks values
     * @param mhaCountersValues The counter values to output
     * @param datapoints The number of datapoints to output
     * @throws TaskConfigurationException
     */
	private void outputValues(BlockList blkCountersList, Map<IPACounter, Collection<IPACounterValue>> mhaCountersValues, int datapoints) throws TaskConfigurationException {
		 // One Counter block is produced per counter, with its id and data list; the order follows
		 // the map's key set.
		 for (Iterator<IPACounter> countersitrator = mhaCountersValues.keySet().iterator(); countersitrator.hasNext();) {
			 IPACounter counter = countersitrator.next();
			 Block blkCounter;
			try {
				blkCounter = BlockFactory.getInstance().newBlock(BLK_COUNTER);
				blkCounter.getProperty(BLP_COUNTER_ID).setValue(counter.getId());
				BlockList counterDataList = buildCounterDataBlock(mhaCountersValues.get(counter), datapoints);
				blkCounter.getProperty(BLP_COUNTER_COUNTERDATALIST).setValue(counterDataList);
				blkCountersList.add(blkCounter);
			} catch (Exception e) {
				// Any block-building failure aborts the whole output and is reported as a
				// configuration error.
				throw new TaskConfigurationException("Unable to retrive block: " + e.getMessage());
			}
		 }
	}

    /**
     * Builds the output counter block list
     * @param counterValues The counter values
     * @param datapoints The number of datapoints to output
     * @return The output counter values
     * @throws TaskConfigurationException
     */
	private BlockList buildCounterDataBlock(Collection<IPACounterValue> counterValues, int datapoints) throws TaskConfigurationException {
		Block blkCounterData;
		BlockList counterDataList = BlockFactory.getInstance().newBlockList();

		//Only output the last datapoints values
		ArrayList<IPACounterValue> values = (ArrayList<IPACounterValue>) counterValues;
		// Only the newest values are kept. For example, 200 values with datapoints 120 gives a
		// start index of 80, so values 80 through 199 are output.
		int iStartingPoint = values.size() - datapoints;
		// With fewer values than requested, every value is output; a datapoints of zero or less
		// outputs nothing.
		if (iStartingPoint < 0){
			iStartingPoint = 0;
		}
		int i;
		for (i = iStartingPoint; i < values.size(); i++) {
			IPACounterValue value = values.get(i);
			try {
				blkCounterData = BlockFactory.getInstance().newBlock(BLK_COUNTERDATA);
				// Timestamps are sent as GMT date strings, matching the GMT start point of the
				// request.
				String timestamp = IPAUtils.getGMTDateAsString(value.getDate());
				blkCounterData.getProperty(BLP_COUNTERDATA_TIMESTAMP).setValue(timestamp);
				blkCounterData.getProperty(BLP_COUNTERDATA_VALUE).setValue(value.getValue());
				counterDataList.add(blkCounterData);
			} catch (Exception e) {
				throw new TaskConfigurationException("Unable to retrive block: " + e.getMessage());
			}
		}
		return counterDataList;
	}
}
