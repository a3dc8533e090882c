/*
 * Backs an admin diagnostics page. It holds the page's view settings (display flag, a from/to date
 * range, show state, page number and sort), reads diagnostic and statistics settings from the
 * system preferences, and edits logger configuration through a LoggingManagementBean that is
 * created lazily and pointed at a resolved logger properties file. collectData fills in defaults
 * before rendering, and generateOutput then renders through the bean's transform or a
 * DiagnosticsPropertiesTransform fallback. doFlatState writes and reads the ten view integers in
 * one fixed order, so saved state only restores correctly while both branches keep that order. The
 * view setters call invalidateChildrenState after storing a value.
 */
package com.ralrerix.web.admin.beans;

import com.ralrerix.utils.FileFinder;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerHelper;
import com.ralrerix.utils.log.editor.EditableHandler;
import com.ralrerix.utils.log.editor.EditableLogger;
import com.ralrerix.utils.log.editor.LoggingManagementBean;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.admin.transforms.DiagnosticsPropertiesTransform;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.beans.AbstractPersistableAppComponent;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.AppEventHandlerFactory;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.transform.Transform;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

class DiagnosticsBeanImpl extends AbstractPersistableAppComponent implements
		DiagnosticsBean {
	/**
	 * Source class name passed to the logger calls in this class.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.admin.beans.DiagnosticsBeanImpl";
	/**
	 * Maps a field name to its failure message. It is created on the first failure, so null means
	 * no failure has been recorded yet.
	 */
	private HashMap<String, String> validationErrors;
	/**
	 * -9999 is set in the constructor as a "not yet loaded" marker. collectData replaces it from
	 * preferences only while it still holds that marker.
	 */
	private int _diagnosticType;
	private String _diagnosticsFileLocation;
	/**
	 * Resolved path of the logger properties file. It stays null until
	 * getDefaultDiagnosticsFileLocation(true) confirms the file exists, and is never reset
	 * afterwards.
	 */
	private String _defaultDiagnosticFileLocation;
	private String _errorField = "";
	private String _statisticsFileLocation;
	private String _statisticsMode;
	private int _showState;
	private int _page;
	private int _displayFlag;
	/**
	 * A value of 0 here makes collectData set both ends of the date range to today.
	 */
	private int _fromDay;
	private int _fromMonth;
	private int _fromYear;
	private int _toDay;
	private int _toMonth;
	private int _toYear;
	/**
	 * Expected to be 0 or one of the single bits 1 to 64. getSort resets any other value to 0.
	 */
	private int _sort;
	/**
	 * Created on first use by getLoggingManagementBean.
	 */
	private LoggingManagementBean _loggingBean;

	public DiagnosticsBeanImpl() {
		this(true);
	}

	/**
	 * Starts with display flag 1, show state 0 and the diagnostic type marker. The other view
	 * integers keep Java's default of 0, so the first collectData fills in today's date.
	 */
	DiagnosticsBeanImpl(boolean caching) {
		super(caching);

		this._displayFlag = 1;

		this._diagnosticType = -9999;
		this._showState = 0;
	}

	public int getCurrentPage() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getCurrentPage",
					"Property value", String.valueOf(this._page));
		}
		return this._page;
	}

	/**
	 * A later failure for the same field replaces the earlier message.
	 */
	public void addValidationFailure(String fieldName, String string) {
		if (this.validationErrors == null) {
			this.validationErrors = new HashMap();
		}
		this.validationErrors.put(fieldName, string);
	}

	/**
	 * Returns true when no failure is recorded for the field, including when the map was never
	 * created.
	 */
	public boolean isValidField(String fieldName) {
		if (this.validationErrors != null) {
			return !this.validationErrors.containsKey(fieldName);
		}

		return Boolean.TRUE.booleanValue();
	}

	/**
	 * Returns null both when nothing was ever recorded and when this field has no entry.
	 */
	public String getValidationFailureValue(String fieldName) {
		if ((this.validationErrors != null)
				&& (this.validationErrors.containsKey(fieldName))) {
			return (String) this.validationErrors.get(fieldName);
		}

		return null;
	}

	public void setCurrentPage(int i) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setCurrentPage",
					"Property value", String.valueOf(i));
		}

		this._page = i;
		invalidateChildrenState();
	}

	public String getErrorField() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getErrorField",
					"Property value", String.valueOf(this._errorField));
		}

		return this._errorField;
	}

	public void setErrorField(String field) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setErrorField",
					"Property value", field);
		}
		this._errorField = field;
	}

	public void setShowState(int showState) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setShowState",
					"Property value", String.valueOf(showState));
		}

		this._showState = showState;
		invalidateChildrenState();
	}

	public int getShowState() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getShowState",
					"Property value", String.valueOf(this._showState));
		}

		return this._showState;
	}

	/**
	 * Prepares the bean for display. It seeds the date range, resolves the logger properties path,
	 * and copies diagnostic and statistics settings from the system default preferences into the
	 * bean. A failure to read preferences ends the call with a WebAppRuntimeException.
	 */
	public void collectData() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "collectData");
		}

		// Calendar fields 5, 2 and 1 are day of month, zero-based month and year. Month 2 (the
		// third month) is therefore stored as 3. Both ends of the range get the same day.
		if (getFromDay() == 0) {
			Date today = new Date();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(today);
			setFromDay(calendar.get(5));
			setFromMonth(1 + calendar.get(2));
			setFromYear(calendar.get(1));
			setToDay(calendar.get(5));
			setToMonth(1 + calendar.get(2));
			setToYear(calendar.get(1));
		}

		// Called for its side effect of caching the properties path; the returned value is not
		// used here.
		getDefaultDiagnosticsFileLocation(true);

		try {
			Preferences preferences = null;
			try {
				preferences = PreferencesMgr.getInstance()
						.getSysDefaultPreferences();
			} catch (Exception e) {
				// The failure is printed, logged and rethrown wrapped, so the remaining preference
				// reads are skipped. The finally block still logs the method exit.
				e.printStackTrace();

				WebAppRuntimeException webAppRuntimeException = new WebAppRuntimeException(
						e);

				Log.logger
						.logp(Level.WARNING,
								CLASS_NAME,
								"collectData",
								"System Preferences could not be obtained: "
										+ webAppRuntimeException.getMessage(),
								webAppRuntimeException);

				throw webAppRuntimeException;
			}
			if (preferences != null) {
				// Only the first collection loads the type from preferences; later calls keep a
				// value already set through setDiagnosticType. 0 is the default handed to fixInt.
				if (this._diagnosticType == -9999) {
					int type = HTTPHelper.fixInt(preferences
							.getValue("diagnosticType"), 0);
					setDiagnosticType(type);
				}
				String logFile = preferences.getValue("diagnosticFileLocation");

				// A missing preference is stored as an empty string, so the getter returns ""
				// instead of null.
				if (logFile == null) {
					logFile = "";
				}
				setCustomDiagnosticsFileLocation(logFile);

				String statisticsFile = preferences.getValue("statisticsFile");
				if (statisticsFile == null) {
					statisticsFile = "";
				}
				setStatisticsFileLocation(statisticsFile);

				String statisticsMode = preferences.getValue("statisticsMode");
				if (statisticsMode == null) {
					// With no stored mode, the statistics mode falls back to the string "8".
					statisticsMode = String.valueOf(8);
				}
				setStatisticsMode(statisticsMode);
			} else {
				Log.logger
						.logp(Level.WARNING,
								CLASS_NAME,
								"collectData",
								"Bean could not be correctly initialized. Administrator Preferences was null");
			}

			// Persist mode 1 is chosen only while the show state is 0.
			if (getShowState() == 0)
				setPersistMode(1);
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASS_NAME, "collectData");
		}
	}

	public String getDefaultDiagnosticsFileLocation() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME,
					"getDefaultDiagnosticsFileLocation", "Property value",
					this._defaultDiagnosticFileLocation);
		}

		return this._defaultDiagnosticFileLocation;
	}

	/**
	 * Resolves the logger properties path only when refresh is true and nothing is cached yet. A
	 * found file is cached for good. A missing file is logged and leaves the cache null, so the
	 * next refreshing call tries again.
	 */
	public String getDefaultDiagnosticsFileLocation(boolean refresh) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,
					"getDefaultDiagnosticsFileLocation", String
							.valueOf(refresh));
		}
		if ((refresh) && (getDefaultDiagnosticsFileLocation() == null)) {
			AppContext appContext = getAppContext();
			// The default name is replaced by the serverLogPropertiesFile config parameter when
			// that parameter is non-empty.
			String defaultLoggerProperties = "logger.properties";

			String serverLogPropertiesFile = appContext
					.getConfigParameter("serverLogPropertiesFile");

			if ((serverLogPropertiesFile != null)
					&& (serverLogPropertiesFile.length() > 0)) {
				defaultLoggerProperties = serverLogPropertiesFile;
			}

			serverLogPropertiesFile = appContext
					.getConfigParameter("serverLogFilesDefaultLocation")
					+ defaultLoggerProperties;

			// A bare file name with no slash or backslash is placed under
			// serverConfigFilesDefaultLocation. For example, "logger.properties" becomes that
			// location plus "logger.properties", while "conf/log.props" is used unchanged.
			if (defaultLoggerProperties.length() > 0) {
				if ((defaultLoggerProperties.indexOf("\\") < 0)
						&& (defaultLoggerProperties.indexOf("/") < 0)) {
					serverLogPropertiesFile = appContext
							.getConfigParameter("serverConfigFilesDefaultLocation")
							+ defaultLoggerProperties;
				} else {
					serverLogPropertiesFile = defaultLoggerProperties;
				}

			}

			// The path is mapped to a file system path through the application context before it
			// is checked.
			serverLogPropertiesFile = appContext
					.getRealPath(serverLogPropertiesFile);

			try {
				// check throws IOException when the file cannot be found, in which case the next
				// line is skipped and nothing is cached.
				FileFinder.check(serverLogPropertiesFile);
				this._defaultDiagnosticFileLocation = serverLogPropertiesFile;
			} catch (IOException e) {
				Log
						.logger
						.logp(Level.WARNING,
								CLASS_NAME,
								"getDefaultDiagnosticsFileLocation",
								"logger.properties file ("
										+ serverLogPropertiesFile
										+ ") could not be found: "
										+ e.getMessage(), e);
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,
					"getDefaultDiagnosticsFileLocation",
					getDefaultDiagnosticsFileLocation());
		}

		// Returns through the no-argument getter so both overloads report the same cached field.
		return getDefaultDiagnosticsFileLocation();
	}

	/**
	 * Renders through the configured transform instance when it exists and accepts this bean.
	 * Otherwise DiagnosticsPropertiesTransform writes the markup. Any exception is logged, and the
	 * output built so far is returned rather than thrown.
	 */
	public MarkupOutput generateOutput() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "generateOutput");
		}
		MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();

		try {
			TransformInstance ti = null;

			ti = getTransformInstance();

			if ((ti == null) || (!ti.getTransform().canTransform(this))) {
				Log.logger
						.logp(Level.WARNING, CLASS_NAME, "generateOutput",
								"No transform was found to use with DiagnosticsBean. Default will be used.");

				Transform diagnosticsPropertiesTransform = new DiagnosticsPropertiesTransform();
				diagnosticsPropertiesTransform.transform(this, output);
			} else {
				output.append(transform(ti));
			}
		} catch (Exception e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "generateOutput",
					"Error while transforming DiagnosticsBean: "
							+ e.getMessage(), e);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "generateOutput", output);
		}
		return output;
	}

	public int getDiagnosticType() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getDiagnosticType",
					"Property value", String.valueOf(this._diagnosticType));
		}

		return this._diagnosticType;
	}

	/**
	 * Reads the level from the root editable logger (empty name) on each call; this bean keeps no
	 * copy.
	 */
	public String getDiagnosticLevel() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getDiagnosticLevel",
					"Property value", String.valueOf(getDefaultLogger()
							.getLevel()));
		}

		return getDefaultLogger().getLevel();
	}

	public String getLogFileFolder() {
		String value = "";
		// The folder is the fileH.pattern property of the root editable logger, returned as
		// stored.
		value = getDefaultLogger().getProperty("fileH.pattern");
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getLogFileFolder",
					"Property value", value);
		}

		return value;
	}

	public String getCustomDiagnosticsFileLocation() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME,
					"getCustomDiagnosticsFileLocation", "Property value",
					this._diagnosticsFileLocation);
		}

		return this._diagnosticsFileLocation;
	}

	public String getStatisticsFileLocation() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME,
					"getStatisticsFileLocation", "Property value",
					this._statisticsFileLocation);
		}

		return this._statisticsFileLocation;
	}

	public String getStatisticsMode() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getStatisticsMode",
					"Property value", this._statisticsMode);
		}

		return this._statisticsMode;
	}

	public String saveState() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "saveState");
		}

		// The no-argument form saves with persist mode 0.
		String returnString = saveState(0);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "saveState", returnString);
		}

		return returnString;
	}

	public String saveState(int persistMode) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "saveState", String
					.valueOf(persistMode));
		}
		String returnString = null;

		FlatStateSerializer serializer = new FlatStateSerializer();

		// Passing a null tokenizer is fine here because a non-null serializer selects the writing
		// branch.
		doFlatState(serializer, persistMode, null);

		returnString = serializer.getState();

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "saveState", returnString);
		}

		return returnString;
	}

	/**
	 * Writes state when a serializer is given; otherwise it reads from the tokenizer, which must
	 * then be non-null. The ten integers go in the order display flag, from day, month, year, to
	 * day, month, year, show state, page, sort. Adding, removing or reordering one on a single
	 * side breaks restoring strings saved earlier.
	 */
	protected void doFlatState(FlatStateSerializer serializer, int persistMode,
			FlatStateTokenizer tokenizer) {
		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.entering(CLASS_NAME, "doFlatState", new Object[] {
					serializer, String.valueOf(persistMode), tokenizer });
		}

		boolean saveState = serializer != null;

		if (saveState) {
			serializer.addInt(this._displayFlag);
			serializer.addInt(this._fromDay);
			serializer.addInt(this._fromMonth);
			serializer.addInt(this._fromYear);
			serializer.addInt(this._toDay);
			serializer.addInt(this._toMonth);
			serializer.addInt(this._toYear);
			serializer.addInt(this._showState);
			serializer.addInt(this._page);
			serializer.addInt(this._sort);
		} else {
			// Reads must mirror the write order above. Restoring goes through the setters, so each
			// value is logged and triggers invalidateChildrenState.
			setDisplayFlag(tokenizer.nextInt());
			setFromDay(tokenizer.nextInt());
			setFromMonth(tokenizer.nextInt());
			setFromYear(tokenizer.nextInt());
			setToDay(tokenizer.nextInt());
			setToMonth(tokenizer.nextInt());
			setToYear(tokenizer.nextInt());
			setShowState(tokenizer.nextInt());
			setCurrentPage(tokenizer.nextInt());
			setSort(tokenizer.nextInt());
		}

		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.exiting(CLASS_NAME, "doFlatState");
	}

	public void setFromDay(int day) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setFromDay", String.valueOf(day));
		}

		this._fromDay = day;
		invalidateChildrenState();

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setFromDay");
	}

	public int getFromDay() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getFromDay",
					"Property value", String.valueOf(this._fromDay));
		}

		return this._fromDay;
	}

	public void setFromYear(int year) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setFromYear", String
					.valueOf(year));
		}

		this._fromYear = year;
		invalidateChildrenState();

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setFromYear");
	}

	public int getFromYear() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getFromYear",
					"Property value", String.valueOf(this._fromYear));
		}

		return this._fromYear;
	}

	public void setFromMonth(int month) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setFromMonth", String
					.valueOf(month));
		}

		this._fromMonth = month;
		invalidateChildrenState();

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setFromMonth");
	}

	public int getFromMonth() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getFromMonth",
					"Property value", String.valueOf(this._fromMonth));
		}

		return this._fromMonth;
	}

	public void setToDay(int day) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setToDay", String.valueOf(day));
		}

		this._toDay = day;
		invalidateChildrenState();

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setToDay");
	}

	public int getToDay() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getToDay",
					"Property value", String.valueOf(this._toDay));
		}

		return this._toDay;
	}

	public void setToYear(int year) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setToYear", String.valueOf(year));
		}

		this._toYear = year;
		invalidateChildrenState();

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setToYear");
	}

	public int getToYear() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getToYear",
					"Property value", String.valueOf(this._toYear));
		}

		return this._toYear;
	}

	public void setToMonth(int month) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setToMonth", String.valueOf(month));
		}

		this._toMonth = month;
		invalidateChildrenState();

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setToMonth");
	}

	public int getToMonth() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getToMonth",
					"Property value", String.valueOf(this._toMonth));
		}

		return this._toMonth;
	}

	public void setDisplayFlag(int displayFlag) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setDisplayFlag", String
					.valueOf(displayFlag));
		}

		this._displayFlag = displayFlag;
		invalidateChildrenState();

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setDisplayFlag");
	}

	public int getDisplayFlag() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getDisplayFlag",
					"Property value", String.valueOf(this._displayFlag));
		}

		return this._displayFlag;
	}

	public void setSort(int sort) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setSort", String.valueOf(sort));
		}

		this._sort = sort;
		invalidateChildrenState();

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setSort");
	}

	/**
	 * Normalizes as well as reads. Any value other than 0, 1, 2, 4, 8, 16, 32 or 64 is replaced by
	 * 0 and stored, so a restored 3 comes back as 0.
	 */
	public int getSort() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getSort");
		}
		switch (this._sort) {
		case 0:
		case 1:
		case 2:
		case 4:
		case 8:
		case 16:
		case 32:
		case 64:
			break;
		default:
			this._sort = 0;
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getSort", String.valueOf(this._sort));
		}

		return this._sort;
	}

	/**
	 * Unlike the view setters, this one does not invalidate children, and the type is not part of
	 * the flat state.
	 */
	public void setDiagnosticType(int type) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setDiagnosticType",
					"Property value", String.valueOf(type));
		}

		this._diagnosticType = type;
	}

	/**
	 * The level is written to the root editable logger. An IOException is only logged, so the
	 * caller gets no signal that the change failed.
	 */
	public void setDiagnosticLevel(String level) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setDiagnosticLevel",
					"Property value", String.valueOf(level));
		}
		try {
			getDefaultLogger().setLevel(level);
		} catch (IOException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "setDiagnosticLevel",
					"Diagnostics Level could not be set: " + e.getMessage(), e);
		}
	}

	public void setLogFileFolder(String value) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setLogFileFolder",
					"Property value", value);
		}
		try {
			// Stores the folder as the fileH.pattern property of the root logger. A failure is
			// logged and swallowed, as in setDiagnosticLevel.
			getDefaultLogger().setProperty("fileH.pattern", value);
		} catch (IOException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "setLogFileFolder",
					"Default logger could not be set: " + e.getMessage(), e);
		}
	}

	public void setCustomDiagnosticsFileLocation(String location) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME,
					"setCustomDiagnosticsFileLocation", "Property value",
					location);
		}

		this._diagnosticsFileLocation = location;
	}

	public void setStatisticsFileLocation(String location) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME,
					"setStatisticsFileLocation", "Property value", location);
		}

		this._statisticsFileLocation = location;
	}

	public void setStatisticsMode(String mode) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setStatisticsMode",
					"Property value", mode);
		}

		this._statisticsMode = mode;
	}

	/**
	 * Collects the names of configured loggers that carry a handler aliased
	 * "AdvancedLoggerHandler", in the order the management bean lists them.
	 */
	public List getAdvancedLoggerNames() {
		EditableLogger[] loggers = getLoggingManagementBean()
				.getConfiguredLoggers();
		List<String> advLoggers = new ArrayList();
		for (int i = 0; i < loggers.length; i++) {
			if (isAdvancedLogger(loggers[i])) {
				advLoggers.add(loggers[i].getName());
			}
		}
		return advLoggers;
	}

	/**
	 * The empty name selects the root logger entry in the properties file.
	 */
	public EditableLogger getDefaultLogger() {
		return getLoggingManagementBean().getEditableLogger("");
	}

	/**
	 * Looks up the basic logger by name and fetches the editable logger of the same name. It then
	 * adds the dated file, console and Java console handlers, each only when its alias is missing,
	 * so repeated calls do not duplicate them. If one add fails, the later ones are skipped and
	 * the logger is returned with whatever it already had.
	 */
	public EditableLogger getAdvancedLogger(String basicLoggerName) {
		Logger basicLogger = LoggerHelper.getLogger(basicLoggerName);
		EditableLogger advLogger = getLoggingManagementBean()
				.getEditableLogger(basicLogger.getName());
		try {
			if (advLogger.getHandler("AdvancedLoggerHandler") == null) {
				advLogger
						.addHandler(
								"com.ralrerix.utils.log.DatedFileHandler",
								"AdvancedLoggerHandler");
			}
			if (advLogger.getHandler("ConsoleHandler") == null) {
				advLogger.addHandler(
						"com.ralrerix.utils.log.ConsoleHandler",
						"ConsoleHandler");
			}

			if (advLogger.getHandler("JavaConsoleHandler") == null) {
				advLogger.addHandler(
						"com.ralrerix.utils.log.JavaConsoleHandler",
						"JavaConsoleHandler");
			}
		} catch (IOException e) {
			Log.logger
					.logp(
							Level.WARNING,
							CLASS_NAME,
							"getAdvancedLogger",
							"New advanced logger could not be created: "
									+ e.getMessage(), e);
		} catch (ClassNotFoundException e) {
			Log.logger
					.logp(
							Level.WARNING,
							CLASS_NAME,
							"getAdvancedLogger",
							"New advanced logger could not be created: "
									+ e.getMessage(), e);
		}

		return advLogger;
	}

	protected WebEventHandler newDefaultEventHandler() {
		// The default event handler comes from the application factory using id 62.
		return AppEventHandlerFactory.getInstance().newEventHandler(62);
	}

	/**
	 * Creates the management bean on first use and points it at the resolved properties path. If
	 * setFilePath fails, this call returns null but the field keeps the new bean, so later calls
	 * return it without setting the path again.
	 */
	private LoggingManagementBean getLoggingManagementBean() {
		if (this._loggingBean == null) {
			this._loggingBean = new LoggingManagementBean();

			try {
				this._loggingBean.setFilePath(getDefaultDiagnosticsFileLocation(true));
			} catch (IOException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME,
						"getLoggingManagementBean",
						"Error obtaining Editable logger: " + e.getMessage(), e);

				return null;
			}
		}

		return this._loggingBean;
	}

	/**
	 * A logger counts as advanced when any of its handlers has the alias "AdvancedLoggerHandler".
	 * An IOException while reading handlers is logged and treated as false.
	 */
	private boolean isAdvancedLogger(EditableLogger logger) {
		try {
			EditableHandler[] handlers = logger.getHandlers();
			for (int i = 0; i < handlers.length; i++) {
				if (handlers[i].getAlias().equals("AdvancedLoggerHandler")) {
					return true;
				}
			}
			return false;
		} catch (IOException e) {
			Log.logger
					.logp(
							Level.WARNING,
							CLASS_NAME,
							"isAdvancedLogger",
							"New advanced logger could not be created: "
									+ e.getMessage(), e);
		}
		return false;
	}
}
