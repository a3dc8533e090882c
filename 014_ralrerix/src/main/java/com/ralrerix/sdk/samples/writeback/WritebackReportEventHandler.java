package com.ralrerix.sdk.samples.writeback;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.AggregatedEventHandler;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanUtils;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Handles the writeback event (4601): parses the posted point list, hands it to the configured
 * writer, then optionally re-executes the report.
 */
public class WritebackReportEventHandler extends AggregatedEventHandler {

	/***
	 * Public constants -- writeback status codes & descriptions
	 */
	public static final String WRITEBACKSTATUSCODE = "WriteBackStatusCode";
	public static final String WRITEBACKSTATUSDESC = "WriteBackStatusDesc";

	
	protected static final String SLEEP_TIME = "SleepTime";
	protected static final String AUTO_REEXECUTE = "AutoReexecute";
	protected static final String VALUE_LIST_SEPARATOR = "ValueListSeparator";
	protected static final String WRITER_CLASS = "WriterClass";
	
	/**
	 * One edited cell: the point values, the new value and the metric guid; the original value is
	 * always "" here.
	 */
	class PointValue {

		private ArrayList _point = null;
		private String _value = null;
		private String _originalValue = null;
		private String _metricGuid = null;

		PointValue(ArrayList point, String value, String originalValue,
				String metricGuid) {
			_point = point;
			_value = value;
			_originalValue = originalValue;
			_metricGuid = metricGuid;
		}

		public ArrayList getPoint() {
			return _point;
		}

		public String getValue() {
			return _value;
		}

		public String getOriginalValue() {
			return _originalValue;
		}

		public String getMetricGuid() {
			return _metricGuid;
		}

		@Override
		public String toString() {
			return getPoint().toString() + "\t" + getValue() + "\t"
					+ getOriginalValue() + "\t" + getMetricGuid();
		}
	}

	// back end writer
	protected static final int LIST_SIZE = 5;
	protected WritebackWriter _writer = null;

	public WritebackReportEventHandler() {
		// 4 is passed unchanged to AggregatedEventHandler.
		super(4);
	}

	/**
	 * Define the writeback event and its arguments
	 */
	@Override
	public WebEvent getWebEvent(int eventId) {
		WebEvent event = null;
		switch (eventId) {
		// Event 4601 carries argument 4610, the encoded point/value list, and 4611; only 4610 is
		// read in processRequest.
		case 4601:
			event = new GenericWebEvent(4601,
					"Writeback");
			event
					.putArgument(4610, "point");
			event.putArgument(4611, "value");
			event.setSource(this.getWebComponent());
			break;
		default:
			event = super.getWebEvent(eventId);
			break;
		}
		return event;
	}


	ReportBean _rb = null;

	public boolean processRequest(RequestKeys keys) throws WebException {

		WebEvent event = getWebEvent(keys);
		if (event == null)
			return handleDefaultRequest(keys);

		//Store the pointer to the report bean
		_rb = (ReportBean) getWebComponent();

		//Determine which event we are processing 
		switch (event.getID()) {
		// The re-execute runs even when the writeback returned early on a missing writer or a
		// missing metric guid.
		case 4601:

			//Perform the writeback
			handleWriteBackEvent(event
					.getArgumentValue(4610));

			//After the writeback, we send off the reexecute
			handleReexecuteEvent();

			return true;

		default:
			return handleDefaultRequest(keys);
		}
	}

	private void handleReexecuteEvent() {

		boolean autoReexecute = WritebackUtils
				.getSafeBooleanProperty(AUTO_REEXECUTE);
		int sleepTime = WritebackUtils.getSafeIntegerProperty(SLEEP_TIME);

		if (autoReexecute) {

			//wait for the back end server to process the request
			try {
				// A negative SleepTime makes Thread.sleep throw IllegalArgumentException, which is
				// not caught here.
				Thread.sleep(sleepTime);
			} catch (InterruptedException e2) {
				// ignored, go on with the reexecute
			}

			// reexecute the report without re-prompting
			WebBeanUtils.SimpleRequestKeys reExecuteRequestKeys = new WebBeanUtils.SimpleRequestKeys();
			// Fresh execution without prompting, so the grid shows the values just written.
			reExecuteRequestKeys.add("evt", "4047");
			reExecuteRequestKeys.add("src", "mstrWeb.report.frame.rb.4047");
			reExecuteRequestKeys.add("fresh", "true");
			reExecuteRequestKeys.add("rePrompt", "false");

			try {
				_rb.handleRequest(reExecuteRequestKeys);
			} catch (WebException e) {
				Log.logger.log(Level.WARNING,
						"*** Error during rexecute ***" + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	//Core method that does the writeback - reads the writeback point and values 
	//and calls the writer
	private void handleWriteBackEvent(String valueList) {

		// Format of valueList: entries split by ValueListSeparator; each entry is point, metric
		// guid and optional new value split by PointValueSeparator; the point is split again by
		// PointSeparator in readValues.
		String valueSeparator = WritebackUtils
				.getSafeStringProperty(VALUE_LIST_SEPARATOR);
		String pointValueSeparator = WritebackUtils
				.getSafeStringProperty("PointValueSeparator");
		String writerClassName = WritebackUtils
				.getSafeStringProperty(WRITER_CLASS);

		// load the writer class
		_writer = WritebackUtils.getWriterClass(writerClassName);
		if (_writer == null) {
			Log.logger.log(Level.WARNING,
					"A writer class could not be loaded: " + writerClassName);
			return;
		}

		//parse the value list
		StringTokenizer st = new StringTokenizer(valueList, valueSeparator);
		ArrayList pointValues = new ArrayList(LIST_SIZE);
		while (st.hasMoreTokens()) {

			//The point values
			String pointValueString = st.nextToken();
			StringTokenizer st2 = new StringTokenizer(pointValueString,
					pointValueSeparator);

			//The writeback points 
			ArrayList point = readValues(st2.nextToken());

			// the second token is the metric guid
			if (!st2.hasMoreTokens()) {
				Log.logger.log(Level.WARNING,
						"No metric value was found during writeback:"
								+ pointValueString);
				// One entry without a guid abandons the whole batch; no entry is written and no
				// status is stored.
				return;
			}

			String pointGuid = st2.nextToken();

			// the third token, if it exists, is the modified point value
			String pointValue = "";
			if (st2.hasMoreTokens()) {
				pointValue = st2.nextToken();
			}

			String cleanValue = WritebackUtils.convertCurrencyToNumber(
					pointValue, _rb.getSessionInfo().getLocale());

			
			PointValue pv = new PointValue(point, cleanValue,
					"", pointGuid);
			pointValues.add(pv);

		}

		//Get the writeback info bean
		WritebackInfoBean wBean = WritebackUtils
				.getWritebackInfoBean(_rb.getRoot());
		// Reloaded before each writeback so the writer sees the report's current writeback
		// settings.
		wBean.loadFromReport();

		//Perform writeback
		_writer.performWriteback(_rb, WritebackUtils.getWritebackResource(),
				wBean, pointValues);

		//Store the writeback status in the request keys,
		//this is used for the reports to read back status for writebacks
		AppContext ac = (AppContext) _rb.getBeanContext();
		// Status is read back by the re-executed report, so it must be added before the request
		// returns.
		ac.getRequestKeys().add(WRITEBACKSTATUSCODE,
				Integer.toString(_writer.getResultCode()));
		ac.getRequestKeys().add(WRITEBACKSTATUSDESC, _writer.getResultDesc());
	}

	/**
	 * Read the values into an array list
	 */
	protected ArrayList readValues(String str) {
		String separator = WritebackUtils
				.getSafeStringProperty("PointSeparator");
		StringTokenizer st = new StringTokenizer(str, separator);
		ArrayList values = new ArrayList(LIST_SIZE);
		while (st.hasMoreTokens()) {
			String pointValue = st.nextToken();
			pointValue = WritebackUtils.convertCurrencyToNumber(pointValue,
					_rb.getSessionInfo().getLocale());
			values.add(pointValue);
		}
		return values;
	}

}
