package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWDataSets;
import com.ralrerix.web.objects.rw.RWUserMetric;

/**
 * This class provides the information for the <b>Number</b> tab of a user controlled metric in the format dialog box.
 */
class FormatNumberTabBeanImpl extends FormatTabBeanImpl implements FormatNumberTabBean
{
	/**
	 * The name of this class.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.FormatNumberTabBeanImpl";

	/**
	 * The one-based position of the user metric within its data set; 0 means none has been set.
	 */
	private int _userMetricKey;
	private String _dataSetID;
	private String _userMetricID;
	/**
	 * The format and ID are derived from the key and data set and filled lazily by
	 * prepareUserMetric; they are not serialized.
	 */
	private WebFormat _userMetricFormat;
	/**
	 * Default constructor.
	 */
	FormatNumberTabBeanImpl()
	{
		// do nothing
	}
	
	/**
	 * Always returns true.
	 *
	 * @return boolean true
	 */
	public boolean isAvailable()
	{
		boolean result = true;

		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "isAvailable", "Property value", String.valueOf(result));
		return result;
	}
	
	/**
	 * Gets the key of the user controlled metric
	 *
	 * @return key of user metric
	 */
	public int getUserMetricKey() {
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "getUserMetricKey", "Property value", String.valueOf(_userMetricKey));
		return _userMetricKey;
	}
	
	/**
	 * Sets the key of the user controlled metric
	 *
	 * @param key the user metric key
	 */
	public void setUserMetricKey(int key) {
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "setUserMetricKey", "Property value", String.valueOf(key));
		_userMetricKey = key;
	}

	/**
	 * Sets the data set for the user controlled metric
	 *
	 * @param dataSetId the key of the data set.
	 */
	public void setDataSetId(String dataSetId) {
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "setDataSetId", "Property value", dataSetId);
		_dataSetID = dataSetId;
	}
	
	/**
	 * Gets the data set for the user controlled metric
	 *
	 * @return dataSetId String the key of the data set.
	 */
	public String getDataSetId() {
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "getDataSetId", "Property value", _dataSetID);
		return _dataSetID;
	}

	/**
	 * Returns the user controlled metrics format
	 *
	 * @return WebFormat user controlled metrics format
	 */
	public WebFormat getUserMetricFormat() {
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "getUserMetricFormat");
		// The format is resolved on first use and cached; if resolution fails it stays null and is
		// retried on the next call.
		if(_userMetricFormat == null)
			prepareUserMetric();
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "getUserMetricFormat", new Object[]{_userMetricFormat});
		return _userMetricFormat;
	}

	/**
	 * Looks up the user metric in the data set of the target report bean and caches its format and
	 * ID. It does nothing without a data set ID or when the target is not an RWBean.
	 */
	private void prepareUserMetric()
	{
		// get the user metric
		if (_dataSetID != null && _dataSetID.length() > 0)
		{
			WebComponent dataTarget = getTargetBean();
			if (dataTarget instanceof RWBean)
			{
				RWBean rwBean = (RWBean) dataTarget;
				try
				{
					RWDataSets dataSets = rwBean.getRWInstance().getDefinition().getDataSets();
					if (dataSets != null)
					{
						RWDataSet dataSet = dataSets.getByKey(_dataSetID);
						if (dataSet != null)
						{
							// the user metric key is one-based
							RWUserMetric userMetric = (RWUserMetric) dataSet.getUserMetrics().get(_userMetricKey - 1);
							if (userMetric != null)
							{
								_userMetricFormat = userMetric.getFormat();
								_userMetricID = userMetric.getID();
							}
						}
					}
				}
				catch (Exception e)
				{
					// Errors are logged and swallowed, leaving the format and ID null.
					Log.logger.logp(Level.WARNING, CLASS_NAME, "prepareUserMetric", "Error retrieving data elements: " + e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Returns the ID of the user controlled metric
	 *
	 * @return String user controlled metric ID
	 */
	public String getUserMetricID()
	{
		if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME,  "getUserMetricID");
		// A null ID triggers another lookup even when the format is already cached.
		if(_userMetricID == null) prepareUserMetric();
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "getUserMetricID", new Object[]{_userMetricID});
		return _userMetricID;
	}

	/**
	 * @see WebBean#doFlatState(com.ralrerix.utils.serialization.FlatStateSerializer, int,
	 * com.ralrerix.utils.serialization.FlatStateTokenizer)
	 */
	@Override
	protected void doFlatState(FlatStateSerializer writer, int flags, FlatStateTokenizer tokenizer)
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "doFlatState", new Object[]{writer, String.valueOf(flags), tokenizer});
		
		// The base class state is written or read first, so this order must match on save and
		// restore.
		super.doFlatState(writer, flags, tokenizer);

		// A non-null writer means saving; otherwise the state is read back from the tokenizer.
		final boolean save = writer != null;

		if (save) {
			// The key and data set ID are written in this order and must be read in the same order
			// below.
			writer.addInt(_userMetricKey);
			writer.addStr(_dataSetID);
		} else {
			// The setters are used on restore, so the restored values are also logged.
			setUserMetricKey(tokenizer.nextInt());
			setDataSetId(tokenizer.nextStr());
		}
		
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "doFlatState");
	}
}
