/*
 * Keeps the state of one document execution and rebuilds or restores the document instance from
 * that state. Identity data (object ID, name, message ID, state ID, instance) is read and written
 * through whichever of three transition objects is current. setTransitionBase pushes the current
 * one and switches to the base transition, and revertFromTransitionBase pops it again, so internal
 * reads are wrapped in push/pop pairs. update() builds the instance according to the change-by
 * flag and then switches to the updated transition; restoring flat or XML state ends on the stale
 * transition. Partial display keys gathered by callers and by the nested view beans are applied to
 * the instance as filters in doCollectData.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.EnumTriStateIndicator;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebURLDecoder;
import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.web.objects.RWIterateSettings;
import com.ralrerix.web.objects.MojoRWUpdatedObjectsSettings;
import com.ralrerix.web.objects.RWSettings;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebDerivedElements;
import com.ralrerix.web.objects.WebFeatures;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebGraphProperties;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebMessage;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPercentToTotalMetric;
import com.ralrerix.web.objects.WebProperties;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertyGroup;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebRankMetric;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.objects.WebResultSetInstance;
import com.ralrerix.web.objects.WebSchedule;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebViewInstance;
import com.ralrerix.web.objects.WebViewMediaSettings;
import com.ralrerix.web.objects.WebVisualizationSettings;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWExportSettings;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWGridGraphObject;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWManipulation;
import com.ralrerix.web.objects.rw.RWObject;
import com.ralrerix.web.objects.rw.RWSection;
import com.ralrerix.web.objects.rw.RWSectionDef;
import com.ralrerix.web.objects.rw.RWSource;
import com.ralrerix.web.objects.rw.RWUnit;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.objects.rw.RWUserMetrics;
import com.ralrerix.web.objects.rw.Report2RWSettings;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.transform.KeyAlreadyExistsException;
import com.ralrerix.web.transform.Transform;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Bean bound to a Report Services document instance.
 */
class RWBeanImpl extends AbstractResultSetBean implements RWBean, TransitionManager {
	/**
	 * Logging class name used only by getDefaultViewMode; every other log call in the outer class
	 * uses CLASSNAME.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.RWBeanImpl";

	/**
	 * Change-by value that makes update() ask the source for a new instance in the current
	 * execution mode and copy its message ID, state ID, object ID and display name onto the bean.
	 * As 0x1000 (4096) it differs from the other change-by values update handles: 1, 2, 8, 16, 256
	 * and 1024.
	 */
	static final int CHANGE_BY_REPORT_CONVERSION = 0x1000;

	/**
	 * Read directly by getRWSettings, getExportSettings, cancelRequest, setVisualizationViewMode,
	 * setCurrentLayoutKey and getMessage, whereas getRWInstance asks the current transition;
	 * clean() sets it to null.
	 */
	RWInstance _rwInstance;
	/**
	 * Name given to the graph beans that RWDefinitionViewBean.getGraphBean creates, applied only
	 * when non-empty; carried in flat state.
	 */
	private String _graphBeanName;

	/**
	 * Target of every identity getter and setter below; it always points at one of the three
	 * transitions built in initTransitions.
	 */
	StaleRWTransition _currentTransition;
	StaleRWTransition _baseTransition;
	StaleRWTransition _updatedTransition;
	StaleRWTransition _staleTransition;
	/**
	 * Stack of the transitions saved by setTransitionBase. revertFromTransitionBase pops the
	 * newest one, so nested helpers such as getExecutionMode called inside another push/pop pair
	 * unwind in LIFO order.
	 */
	List<StaleRWTransition> _previousTransitions = new ArrayList<StaleRWTransition>();

	/**
	 * Cache of the definition and data view beans of units; doCollectData and discardState clear
	 * it before talking to the instance.
	 */
	private EmbeddedBeans _embeddedBeans = new EmbeddedBeans(this);

	/**
	 * View filter and limit expression beans keyed by getExprBeanKey, e.g. the filter bean of unit
	 * K1 is stored under "K1_6"; saveXMLState writes each one as an exp_bean element.
	 */
	private HashMap<String, RWViewExpressionBeanBase> _expressionBeans = new HashMap<String, RWViewExpressionBeanBase>();

	// ViewBeanEventHandler
	private GenericEventHandler viewEventHandler = new ViewEventHandlerImpl();
	/**
	 * null means not yet known: getVisualizationViewMode fills it lazily from the object info (or
	 * 0), and clean() sets it back to null.
	 */
	private Integer _visualizationViewMode;

	/* The previous execution mode */
	private int previousExecutionMode = -1;

	/**
	 * Cached execution mode, set to 1 by the constructor. getExecutionMode overwrites it from the
	 * instance when one exists, so the cached value decides the mode only while there is no
	 * instance.
	 */
	private int execMode;
	/**
	 * Copied onto the source by getRWSource before each instance is created; update() clears it
	 * when instance creation fails with one specific error code.
	 */
	private boolean saveToInbox;

	// name of xml serialization tag for RWViewExpressionBeanBase
	private static final String TAG_EXPBEAN_STATE = "exp_bean";

	/**
	 * Logging class name for most log calls in the outer class.
	 */
	private static final String CLASSNAME = "com.ralrerix.web.beans.RWBeanImpl";
	/**
	 * XML state attribute holding the visualization view mode; written only when the mode is
	 * known.
	 */
	private static final String ATT_VISUALIZATION_MODE = "vis_mode";
	/**
	 * XML state attribute holding the new analysis flag as "1" or "0".
	 */
	private static final String ATT_NEW_ANALYSIS = "new_analysis";

	/**
	 * Name of the document property set read by getRWProperty for style and view mode properties.
	 */
	private static final String PROPERTYSET_NAME_FORMATTING_PAGE = "FormattingPage";
	private static final String PROPERTY_DEFAULT_VIEW_MODE = "DefaultViewMode";
	private static final String PROPERTY_AVAILABLE_VIEW_MODES = "AvailableViewModes";
	private static final String PROPERTY_DEFAULT_GRID_STYLE = "DefaultGridStyle";
	private static final String PROPERTY_ALLOW_EDIT_VIEW_MODE = "EditableViewMode";
	/**
	 * Marker for "not cached yet" in _availableViewModes. A resolved value of 0 equals this
	 * marker, so such a value is resolved again on every call.
	 */
	private static final int AVAILABLE_VIEW_MODES_NOTDEFINED = 0;

	/**
	 * XML state attribute for the partial display flag, written as "1" or "0".
	 */
	private static final String ATT_PARTIAL_DISPLAY_ENABLED = "partial";
	/**
	 * XML state attribute holding the partial display unit keys joined by getPartialKeysAsString.
	 */
	private static final String ATT_PARTIAL_DISPLAY_KEYS = "partialKeys";

	/**
	 * available view modes cache
	 */
	private int _availableViewModes = AVAILABLE_VIEW_MODES_NOTDEFINED;

	/**
	 * cached current layout key
	 * 
	 */
	private String _curLayoutKey = "";

    /**
     * Whether data set caches are updated; lazily loaded from the user preferences
     * unless it has been set explicitly.
     */
	private EnumTriStateIndicator _updateDSCaches = EnumTriStateIndicator.MAYBE;

	/**
	 * New analysis flag; saved and restored with both flat state and XML state.
	 */
	private boolean isNewAnalysis;
	/**
	 * Created lazily by getReport2RWSettings; the same object is returned on every later call.
	 */
	private Report2RWSettings report2RWSettings;

	/**
	 * Unit keys to redisplay partially. It stays null until the first add, which is one of the
	 * conditions isPartialDisplayEnabled checks. Only String keys are added.
	 */
	private Set _partialDisplayUnits;
	/**
	 * Control unit keys passed to the instance as the control filter; null until
	 * addUpdatedControlUnit is first called.
	 */
	private Set<String> _updatedControlUnits;
	/**
	 * Unit keys passed as the nodes filter. Drilling and partial updates add to it, and
	 * eventPostProcessing skips units already in it.
	 */
	private Set<String> _updatedNodes;
	/**
	 * Changed objects passed as the updated objects filter when partial display is on; null until
	 * the first add.
	 */
	private Set<MojoRWUpdatedObjectsSettings> _updatedObjects;
	/**
	 * Filter definitions per unit key, always created together with _partialDisplayFilterData and
	 * filled with the same keys.
	 */
	private Map<String, String> _partialDisplayFilterDefns;
	private Map<String, String> _partialDisplayFilterData;

	/*
	 * Partial Display flag
	 */
	private boolean _partialDisplayFlag = true;

	/* creates a blank RWBeanImpl */
	RWBeanImpl() {
		// initTransitions runs before init(), so _currentTransition is already non-null when
		// init() or any getter runs.
		super();
		// With no instance yet, this cached mode is what getExecutionMode returns.
		this.execMode = 1;
		initTransitions();
		init();
	}

	/**
	 * Lazily creates a notifier bound to this bean and returns the same one on every later call.
	 */
	public Report2RWSettings getReport2RWSettings() {
		if (this.report2RWSettings == null) {
			this.report2RWSettings = new Report2RWSettingsNotifier(this);
		}
		return this.report2RWSettings;
	}

	/**
	 * True when the message of the current instance, fetched with the argument true, reports
	 * request type 10.
	 */
	boolean isUnsavedConvertedReport() throws WebObjectsException, WebBeanException {
		RWInstance instance = getRWInstance();
		WebMessage m = instance.getMessage(true);
		return m.getRequestType() == 10;
	}

	/**
	 * Applies the style through the instance's manipulator, passing the name together with the ID.
	 */
	void setAutoStyle(String recommendedStyleName, String recommendedStyleID, boolean resolve) throws WebObjectsException,
			WebBeanException, WebReportValidationException {
		RWManipulation manip = getRWInstance().getRWManipulator();
		manip.applyStyleByID(recommendedStyleName, recommendedStyleID);
	}

	/*
	 * Returns the requested property of the document properties,
	 * or null if it is not found.
	 * 
	 * @param String psName Property Set Name
	 * 
	 * @param String pName Property Name
	 * 
	 * @return WebProperty
	 */
	public WebProperty getRWProperty(String psName, String pName) {
		// Stays null when the property group, the set or the property is missing.
		WebProperty retVal = null;
		WebPropertySet propertySet;
		// Any exception, including one from getRWInstance, is logged as a warning and null is
		// returned. Callers therefore cannot tell a missing property from a failed lookup.
		try {
			WebPropertyGroup docProps = this.getRWInstance().getDocumentProperties();
			if (docProps != null) {
				// hasItemByName is checked before each lookup, so an absent set or property leads
				// to null without calling the lookup methods.
				if (docProps.hasItemByName(psName)) {
					propertySet = docProps.findItemByName(psName);
				} else {
					propertySet = null;
				}

				if (propertySet != null) {
					if (propertySet.hasItemByName(pName))
						retVal = propertySet.getItemByName(pName);
				}
			}

		} catch (Exception e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "getRWProperty", "Property not found (" + pName + "):" + e.getMessage());
		}
		return retVal;
	}

	/**
	 * The document's FormattingPage/DefaultGridStyle property wins. When it is missing or empty,
	 * the superclass resolves the style with the given flag.
	 */
	String getStyleID(boolean resolvePreferencesOnly) throws WebObjectsException, WebBeanException {
		String styleID = null;
		Object obj = null;
		WebProperty propertyObj = getRWProperty(PROPERTYSET_NAME_FORMATTING_PAGE, PROPERTY_DEFAULT_GRID_STYLE);
		if (propertyObj != null) {
			styleID = propertyObj.getValue();
		}

		if (StringUtils.isEmpty(styleID)) {
			styleID = super.getStyleID(resolvePreferencesOnly);
		}
		return styleID;
	}

	/**
	 * Ignores the document property and returns the superclass style resolved with
	 * resolvePreferencesOnly set to false.
	 */
	String getPrefLevelDefaultStyleID() throws WebObjectsException, WebBeanException {
		return super.getStyleID(false);
	}

	/**
	 * Creates the features object on first use and keeps it in the inherited _features field.
	 */
	public WebFeatures getFeaturesManager() {
		if (_features == null) {
			_features = new RWBeanFeaturesImpl(this);
		}
		return _features;
	}

	/**
	 * The instance's result settings are used only when their type equals the current execution
	 * mode. Otherwise, or with no instance, the source supplies fresh settings for that mode.
	 * getExecutionMode pushes and pops the base transition on its own.
	 */
	public RWSettings getRWSettings() {
		RWSettings settings = null;
		if (_rwInstance != null) {
			settings = _rwInstance.getResultSettings();
		}

		if (settings == null || settings.getType() != getExecutionMode()) {
			settings = getWebObjectsFactory().getRWSource().getRWSettings(getExecutionMode());
		}

		return settings;
	}

	/**
	 * Without an instance, the export settings come from the source for the current execution
	 * mode.
	 */
	public RWExportSettings getExportSettings() {
		if (_rwInstance == null) {
			return getWebObjectsFactory().getRWSource().getExportSettings(getExecutionMode());
		} else {
			return _rwInstance.getExportSettings();
		}
	}

	public int getObjectType() {
		// Fixed object type; update() also passes it to searchObject when it looks a document up
		// by name.
		return 55;
	}

	/**
	 * Falls back to the embedded definition beans. An MSTRUncheckedException from that lookup is
	 * swallowed, so the child is simply null.
	 */
	public WebComponent getChild(String bName) {
		WebComponent webbean = super.getChild(bName);

		// Look in the embedded definition beans
		if (webbean == null) {
			try {
				webbean = getDefinitionWebBean(bName);
			} catch (MSTRUncheckedException ex) {
			}
		}
		return webbean;
	}

	public WebResultSetInstance getResultSetInstance() throws WebBeanException {
		return getRWInstance();
	}

	/*
	 * RWBean methods
	 */

	public RWInstance getRWInstance() throws WebBeanException {
		// The result depends on which transition is current, which is why internal callers push
		// the base transition first.
		RWInstance instance = _currentTransition.getRWInstance();

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getRWInstance", "Property value", instance);
		return instance;
	}

	public void setRWInstance(RWInstance instance) {
		// The public setter also marks data as collected and sets the XML status;
		// setRWInstanceInternal does neither.
		setRWInstance(instance, true);
	}
	
	void setRWInstanceInternal(RWInstance instance) {
		setRWInstance(instance, false);
	}

	/**
	 * Stores the instance through the current transition. Then, with the base transition pushed,
	 * it copies the bean's cached polling frequency, max wait and layout key onto the instance,
	 * plus undo support and the page key when they are set. A null instance is stored and nothing
	 * else happens.
	 */
	private void setRWInstance(RWInstance instance, Boolean notifyObservers) {

		_currentTransition.setRWInstance(instance);
		if (instance != null) {
			setTransitionBase();
			instance.setPollingFrequency(_pollingFrequency);
			instance.setMaxWait(_maxWait);
			instance.setCurrentLayoutKey(_curLayoutKey);
			if (_supportsUndo != null) {
				instance.setSupportsUndo(_supportsUndo.booleanValue());
			}
			if (_currentPageKey != null) {
				instance.setCurrentPageKey(_currentPageKey);
			}
			revertFromTransitionBase();

            // Only the public setter marks data as collected with XML status 3; update, refresh
            // and state restoration leave the status as it is.
            if (notifyObservers != null && notifyObservers) {
			    // this does not set state to stale
			    this._hasCollectedData = true;
			    setXMLStatus(3);
            }
		}
	}

	public String getMessageID() throws WebBeanException {
		String messageID = _currentTransition.getMessageID();

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getMessageID", "Property value", messageID);
		return messageID;
	}

	/**
	 * Reads the message ID with the base transition pushed and returns null instead of throwing;
	 * the finally block pops the transition even when the read fails.
	 */
	String getMessageIDImpl() {
		try {
			setTransitionBase();
			return _currentTransition.getMessageID();
		} catch (WebBeanException e) {
			return null;
		} finally {
			revertFromTransitionBase();
		}
	}

	public void setMessageID(String messageID) {
		_currentTransition.setMessageID(messageID);
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setMessageID", "Property value", messageID);
	}

	public int getStateID() throws WebBeanException {
		int stateID = _currentTransition.getStateID();
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getStateID", "Property value", String.valueOf(stateID));
		return stateID;
	}

	public void setStateID(int stateID) {
		_currentTransition.setStateID(stateID);
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setStateID", "Property value", String.valueOf(stateID));
	}

	public String getObjectID() throws WebBeanException {
		String objectID = _currentTransition.getObjectID();
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getObjectID", "Property value", objectID);
		return objectID;
	}

	public void setObjectID(String cubeid) {
		_currentTransition.setObjectID(cubeid);
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setObjectID", "Property value", cubeid);
	}

	public String getObjectName() throws WebBeanException {

		String objName = _currentTransition.getObjectName();
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getObjectName", "Property value", objName);
		return objName;
	}

	public void setObjectName(String cubeName) {
		_currentTransition.setObjectName(cubeName);
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setObjectName", "Property value", cubeName);
	}

	void reportSettingsConfigured() {
		// Forwards the notice to the current transition.
		_currentTransition.reportSettingsConfigured();
	}

	/**
	 * Builds or reattaches the instance according to getChangeBy(): look up by name (1), new
	 * instance by object ID (2), reopen an existing message (8 or 16), re-read the IDs from the
	 * current instance (1024), or report conversion. All of it runs with the base transition
	 * pushed. On failure the transition is popped and the exception rethrown; on success the bean
	 * moves to the updated transition, which also resets change-by to 0.
	 */
	protected void update() throws WebBeanException {
		// Stays true except in report conversion, where an unpopulated message makes update pop
		// back to the previous transition instead of marking the bean updated.
		boolean populateCalled = true;
		setTransitionBase();
		try {
			switch (getChangeBy()) {
			case 1:
				try {
					// A failed name lookup raises IllegalStateException, which the
					// RuntimeException handler below reverts and rethrows.
					_objectInfo = searchObject(getObjectName(), getObjectType());
					if (getObjectInfo() == null)
						throw new IllegalStateException("Could not locate object: " + getObjectName() + " (type=" + getObjectType() + ")");
					setRWInstanceInternal(getNewInstance(getObjectInfo().getID()));
				} catch (WebObjectsException e) {
					// When inbox saving is on and creation fails with this particular error code,
					// inbox saving is switched off before the failure is rethrown, so a later
					// attempt runs without it.
					if (e.getErrorCode() == -2147206497 && getSaveToInbox()) {
						setSaveToInbox(false);
					}
					throw new WebBeanException(e);
				}
				break;

			case 2:
				try {
					setRWInstanceInternal(getNewInstance(getObjectID()));
				} catch (WebObjectsException e) {
					if (e.getErrorCode() == -2147206497 && getSaveToInbox()) {
						setSaveToInbox(false);
					}
					throw new WebBeanException(e);
				}
				break;

			case 8:
			case 16:
				try {
					// The source gets the previous execution mode before the message is reopened.
					// The bean's cached execMode then overrides the instance's mode, and nonzero
					// execution flags are copied into its result settings.
					getRWSource().setPreviousExecutionMode(previousExecutionMode);
					setRWInstanceInternal(getRWSource().getInstance(getMessageID()));
					getRWInstance().setExecutionMode(execMode);
					if (_executionFlags != 0)
						getRWInstance().getResultSettings().setExecutionFlags(_executionFlags);
				} catch (WebObjectsException e) {
					throw new WebBeanException(e);
				}
				break;

			case 1024:
				// No new instance here; the message and state IDs are taken from the instance
				// already held.
				setMessageID(getRWInstance().getMessageID());
				setStateID(getRWInstance().getStateID());
				break;

			case 256:
				// Change-by 256 is rejected outright.
				throw new UnsupportedOperationException();
			case CHANGE_BY_REPORT_CONVERSION:
				try {
					// Get new message
					setRWInstanceInternal(getRWSource().getNewInstance(getExecutionMode()));
					// set message & state id accordingly for Report Services..
					setMessageID(getRWInstance().getMessageID());
					setStateID(getRWInstance().getStateID());
					// The bean's object ID and name follow the new message, so later lookups see
					// the object behind the conversion.
					setObjectID(getRWInstance().getMessage().getObjectID());
					setObjectName(getRWInstance().getMessage().getDisplayName());
					populateCalled = getRWInstance().getMessage().isPopulated();
				} catch (WebObjectsException e) {
					throw new WebBeanException(e);
				}
				break;

			default:
				break;
			}
		} catch (WebBeanException e) {
			// Failures pop the pushed base transition before the exception propagates, so the
			// stack stays balanced.
			revertFromTransitionBase();
			throw e;
		} catch (RuntimeException e) {
			revertFromTransitionBase();
			throw e;
		}
		if (populateCalled) {
			// The base transition pushed at the start is not popped here; the bean switches
			// straight to the updated transition.
			setTransitionUpdated();
		} else {
			revertFromTransitionBase();
		}
	}

	/**
	 * Takes settings for the current execution mode from the source. When getExecutionFlags is
	 * nonzero, it writes the flags into those settings and then creates the instance for the given
	 * object ID. Exceptions propagate unchanged.
	 */
	private RWInstance getNewInstance(String objectID) throws WebObjectsException, WebBeanException {
		RWInstance instance2 = null;
		try {
			RWSource source = getRWSource();
			RWSettings settings = source.getRWSettings(getExecutionMode());
			int executionFlags = getExecutionFlags();
			if (executionFlags != 0)
				settings.setExecutionFlags(executionFlags);
			instance2 = source.getNewInstance(objectID, settings);
		} catch (WebObjectsException e) {
			throw e;
		}

		return instance2;
	}

	public WebBean getDefinitionWebBean(String uid) {
		// Delegates to the embedded bean cache, which holds one definition bean per unit key.
		return _embeddedBeans.getDefinition(uid);
	}

	public RWViewBean getDefinitionViewBean(String uid) {
		WebBean bean = getDefinitionWebBean(uid);
		return (bean instanceof RWViewBean) ? (RWViewBean) bean : null;
	}

	public List getDataWebBeans(String uid) {
		// Returns the populated data beans that the embedded bean cache holds for the unit key.
		return _embeddedBeans.getPopulatedData(uid);
	}

	// Returns the max wait time for executions. A value of 0 means, no wait and
	// execution runs in async mode
	public int getMaxWait() {
		// Starts from the cached _maxWait and prefers the instance's value when an instance
		// exists. A WebBeanException from getRWInstance is ignored, which leaves the cached value.
		int maxWait = _maxWait;
		setTransitionBase();
		try {
			if (getRWInstance() != null) maxWait = getRWInstance().getMaxWait();
		} catch (WebBeanException we) {
		} finally {
			revertFromTransitionBase();
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getMaxWait", "Property value", String.valueOf(maxWait));
		return maxWait;
	}

	// Sets the max wait time for executions. A value of 0 means, no wait and
	// execution runs in async mode
	public void setMaxWait(int maxWait) {
		// Only a changed value clears the state cache and reaches the instance. A max wait of 0
		// also switches the instance to async mode; any other value switches it out of async mode.
		if (maxWait != _maxWait) {
			clearStateCache(0);
			_maxWait = maxWait;
			setTransitionBase();
			try {
				if (getRWInstance() != null) {
					getRWInstance().setMaxWait(maxWait);
					getRWInstance().setAsync(maxWait == 0);
				}
			} catch (WebBeanException we) {
			} finally {
				revertFromTransitionBase();
			}
		}
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setMaxWait", "Property value", String.valueOf(_maxWait));
	}

	public int getPollingFrequency() {
		// Falls back to the cached value when there is no instance or getRWInstance fails.
		int pollingFrequency = _pollingFrequency;
		setTransitionBase();
		try {
			if (getRWInstance() != null) pollingFrequency = getRWInstance().getPollingFrequency();
		} catch (WebBeanException we) {
		} finally {
			revertFromTransitionBase();
		}
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getPollingFrequency", "Property value", String.valueOf(pollingFrequency));
		return pollingFrequency;
	}

	public void setPollingFrequency(int pollingFrequency) {
		// As with max wait, only a changed value clears the state cache and is copied to the
		// instance.
		if (pollingFrequency != _pollingFrequency) {
			clearStateCache(0);
			_pollingFrequency = pollingFrequency;
			setTransitionBase();
			try {
				if (getRWInstance() != null) getRWInstance().setPollingFrequency(pollingFrequency);
			} catch (WebBeanException we) {
			} finally {
				revertFromTransitionBase();
			}
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setPollingFrequency", "Property value", String.valueOf(_pollingFrequency));
	}

	public int getExpiration() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getExpiration", "Property value", String.valueOf(_expirationTime));
		return _expirationTime;
	}

	public void setExpiration(int seconds) {
		// Only a changed expiration clears the state cache; the instance is not touched.
		if (seconds != _expirationTime) {
			_expirationTime = seconds;
			clearStateCache(0);
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setExpiration", "Property value", String.valueOf(_expirationTime));
	}

	/*
	 * Refresh the results
	 * Call super to generate a new stateid for partial display.
	 */
	public void refresh() throws WebBeanException {
		refresh(false);
	}

	public void refresh(boolean isDataOnly) throws WebBeanException {
		refresh(isDataOnly, false, false);
	}

	/*
	 * Refresh the results
	 * Call super to generate a new stateid for partial display.
	 */
	public void refresh(boolean isDataOnly, boolean bForce) throws WebBeanException {
		refresh(isDataOnly, bForce, false);
	}

	/**
	 * Clears the partial CSS of the settings even when the bean is not ready. When ready, it runs
	 * the superclass refresh and then replaces the instance with the one returned by the
	 * manipulator's refresh, without notifying observers.
	 */
	public void refresh(boolean isDataOnly, boolean bForce, boolean allReaders) throws WebBeanException {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "refresh", "ENTRY", String.valueOf(isDataOnly));
		try {
			RWSettings settings = getRWSettings();
			settings.clearPartialCSS();

			if (isReady()) {
				super.refresh(isDataOnly);
				RWManipulation manip = getRWInstance().getRWManipulator();
				setRWInstanceInternal(manip.refresh(isDataOnly, bForce, allReaders));
			}
		} catch (WebObjectsException e) {
			throw new WebBeanException(e);
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "refresh", "RETURN");
		}
	}

	/** cancel the running request
	*/
	public boolean cancelRequest() {
		// After the superclass cancels, status 5 is set only when an instance exists and has not
		// been reprompted; the superclass result is returned either way.
		boolean retVal = super.cancelRequest();
		if (_rwInstance != null && !_rwInstance.isReprompted())
			setXMLStatus(5);
		return retVal;
	}

	public void initializeFromSchedule(WebSchedule schedule) throws WebBeanException {
		initializeFromScheduleOrSubscription(schedule);
	}

	public void initializeFromSubscription(WebSubscription sub) throws WebBeanException {
		initializeFromScheduleOrSubscription(sub);
	}

	/**
	 * Accepts only a schedule or a subscription. Any other object leaves inst null, and the null
	 * is then stored, which clears the current instance.
	 */
	private void initializeFromScheduleOrSubscription(Object obj) throws WebBeanException {
		RWInstance inst = null;
		try {
			if (obj instanceof WebSchedule) {
				inst = getRWSource().getInstanceFromSchedule((WebSchedule) obj);
			} else if (obj instanceof WebSubscription) {
				inst = getRWSource().getInstanceFromSubscription((WebSubscription) obj);
			}
		} catch (WebObjectsException e) {
			throw new WebBeanException(e);
		}
		setRWInstanceInternal(inst);
	}

	public boolean getSaveToInbox() {
		boolean saveToInbox = this.saveToInbox;
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getSaveToInbox", "Property value", String.valueOf(saveToInbox));
		return saveToInbox;
	}

	/**
	 * MAYBE means not decided yet. The user preference createDSCachesOnRWExecution is read once,
	 * with "1" meaning true, and cached as a definite value. Any exception, including a session
	 * that is not a WebIServerSession, is swallowed: true is returned and nothing is cached.
	 */
	public boolean getUpdateDSCaches() {
        boolean updateDSCaches = true;
        try {
            if (_updateDSCaches == EnumTriStateIndicator.MAYBE){
                //need to lazy load from user  preference
                WebIServerSession session = (WebIServerSession) getSessionInfo();
                updateDSCaches = "1".equals(PreferencesMgr.getInstance().getUserPreferences(session).getValue("createDSCachesOnRWExecution"));
                _updateDSCaches = EnumTriStateIndicator.mapFromBoolean(updateDSCaches);
            }else{
                updateDSCaches = _updateDSCaches.mapToBoolean();
            }
        }catch (Exception e){ }
		return updateDSCaches;
	}

	public void setSaveToInbox(boolean save) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setSaveToInbox", "ENTRY", String.valueOf(save));
		try {
			this.saveToInbox = save;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "setSaveToInbox", "RETURN");
		}
	}

	public boolean getUseCaches() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getUseCaches", "ENTRY");

		boolean useCaches = false;
		boolean bReturn = useCaches;

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getUseCaches", "RETURN", String.valueOf(useCaches));

		return bReturn;
	}

	public void setUseCaches(boolean caches) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setUseCaches", "ENTRY", String.valueOf(caches));

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setUseCaches", "RETURN");
	}

	/**
	 * Rejects null, and handlers not derived from GenericEventHandler, with
	 * IllegalArgumentException. Each RWDefinitionViewBean clones this handler when it is built, so
	 * view beans that already exist keep their earlier copy.
	 */
	public void setViewBeanEventHandler(WebEventHandler eventHandler) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setViewBeanEventHandler", "ENTRY", eventHandler);

		try {
			if (eventHandler == null) throw new IllegalArgumentException("Handler may not be null");

			try {
				viewEventHandler = (GenericEventHandler) eventHandler;
			} catch (ClassCastException cast) {
				throw new IllegalArgumentException("Handler should be a derived from GenericEventHandler: " + eventHandler);
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "setViewBeanEventHandler", "RETURN");
		}
	}

	public WebEventHandler getViewBeanEventHandler() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getViewBeanEventHandler", "ENTRY");
		try {
			return viewEventHandler;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "getViewBeanEventHandler", "RETURN", viewEventHandler);
		}
	}

	public void iterate(RWBeanVisitor visitor, boolean includeDesignRWU, MarkupOutput mo) throws WebBeanException {
		iterate(visitor, null, includeDesignRWU, mo);
	}

	/**
	 * Implements visitor pattern for RW document.
	 * Visits all RW nodes within document at requested level including template, page by, and data
	 */
	public void iterate(RWBeanVisitor visitor, String layoutKey, boolean includeDesignRWU, MarkupOutput mo) throws WebBeanException {
		// Builds iterate settings from the source with the layout key (null from the
		// three-argument overload) and the design-mode flag.
		RWIterateSettings settings = getWebObjectsFactory().getRWSource().createIterateSettings();
		settings.setLayoutKey(layoutKey);
		settings.setDesignMode(includeDesignRWU);
		iterate(visitor, settings, mo);
	}
	
	/**
	 * A RWBeanVisitor2 is wrapped in RWBeanRevisitor2, any other visitor in RWBeanRevisitor. The
	 * instance then drives the traversal with the settings, and a WebObjectsException is rethrown
	 * as WebBeanException with its message.
	 */
	public void iterate(RWBeanVisitor visitor, RWIterateSettings settings, MarkupOutput mo) throws WebBeanException {
		try {
			RWBeanRevisitor v2 = null;
			if (visitor instanceof RWBeanVisitor2) {
				v2 = new RWBeanRevisitor2(mo, (RWBeanVisitor2) visitor, this, settings);
			} else {
				v2 = new RWBeanRevisitor(mo, visitor, this, settings);
			}
			getRWInstance().iterate(v2, settings);
		} catch (WebObjectsException we) {
			throw new WebBeanException(we.getMessage(), we);
		}
	}

	/**
	 * Collects data first when needed, then parses the instance's XML results into a DOM. Returns
	 * null when there is no instance or no XML.
	 */
	public Document getDocument() throws WebBeanException {
		Document doc = null;

		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASSNAME, "getDocument", "ENTRY");

		try {
			if (getRWInstance() != null) {
				// Collect data if it is not already available.
				internalCollectData();

				String xml = getRWInstance().getResultsAsXML();

				if (xml != null) {
					doc = DOMSupport.newInstance().parse(xml);
				}
			}

		} catch (WebObjectsException e) {
			throw new WebBeanException(e);
		} catch (XMLSupportException e) {
			throw new WebBeanException(e);
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "getDocument", "RETURN", doc);
		}

		return doc;
	}

	/*
	 * ResultSetViewerBean methods
	 */
	public int getType() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getType", "Property value", String.valueOf(1024));
		// Fixed viewer type reported for this bean.
		return 1024;
	}

	/**
	 * Clears the last error, drops the cached embedded beans and, when partial display is enabled,
	 * pushes its filters onto the instance. It then polls the status and maps it through
	 * checkStatus. Any WebBeanException records the error, sets XML status 4 and is rethrown.
	 */
	protected void doCollectData() throws WebBeanException {
		setErrorInfo(null);

		if (getRWInstance() == null) {
			// no rw instance, nothing to collect
			return;
		}

		int status = 4;

		try {
			_embeddedBeans.clear();

			try {
				// Filters are set only when the partial flag is on and at least one key set
				// exists. The updated objects and the per-unit filter properties are added only
				// when they were collected.
				if (isPartialDisplayEnabled()) {
					getRWInstance().setUnitsFilter(getPartialDisplayUnits());
					getRWInstance().setControlFilter(getUpdatedControlUnits());
					getRWInstance().setNodesFilter(getUpdatedNodes());
					if (this._updatedObjects != null) {
						getRWInstance().setUpdatedObjectsFilter(this._updatedObjects);
					}
					if (this._partialDisplayFilterDefns != null) {
						getRWInstance().setUnitsFilterProps(this._partialDisplayFilterDefns, this._partialDisplayFilterData);
					}

					// Once includeFilterUnits() has been called, every later partial collection
					// includes filter units, because the flag is never cleared.
					if (_includeFilterUnits) {
						getRWInstance().includeFilterUnits();
					}
				}

				status = getRWInstance().pollStatus();

			} catch (WebObjectsException e) {
				throw new WebBeanException(e.getMessage(), e.getErrorCode(), e);
			}

			// checkStatus may collect the prompts bean's data as well, for the prompt status.
			checkStatus(status);

			if (getRWInstance().isResultOrPromptStatus(status)) {
				isPrompted();
			}

		} catch (WebBeanException e) {
			setErrorInfo(new WebBeanErrorImpl(e));
			setXMLStatus(4);
			throw e;
		}
	}

	/**
	 * Clears the error and the embedded bean cache, then asks the instance to discard its state;
	 * with no instance only the error is cleared.
	 */
	public void discardState() throws WebBeanException {
		setErrorInfo(null);

		if (getRWInstance() == null) return;

		_embeddedBeans.clear();

		try {
			// Do not set state to stale.
			getRWInstance().discardState();
		} catch (WebObjectsException e) {
			throw new WebBeanException(e.getMessage(), e.getErrorCode(), e);
		}
	}

	/**
	 * Maps poll responses to XML statuses: 2 becomes 6 and the prompts bean collects its data, 3
	 * becomes 4, 1 and 21 adjust the history list and become 3, and any other value becomes 2.
	 */
	private void checkStatus(int pollResponse) throws WebBeanException {
		switch (pollResponse) {
		case 2:
			// waiting for prompt answers
			setXMLStatus(6);
			getPromptsBean().collectData();
			break;

		case 3:
			setXMLStatus(4);
			break;

		case 1:
        case 21:
			onRepromptSuccessAdjustHistoryList();

            setXMLStatus(3);

			break;

		default:
			setXMLStatus(2);
			break;
		}// End of switch
	}

	/*
	 * XMLState - RWBean
	 */

	protected void doFlatState(FlatStateSerializer ss, int howMuchState, FlatStateTokenizer knt) {
		// One method writes and reads flat state: with a tokenizer (m true) each field is read and
		// applied, without one it is written through ss, so both branches must keep the same
		// order. The order is: minimal marker 0, object ID, double-encoded name, expiration,
		// save-to-inbox flag, instance flag, layout key, then either the instance or its message
		// ID, mode, flags, max wait and polling frequency. Visualization mode, partial display,
		// last prompt data, DS cache tri-state, graph bean name and new analysis flag follow.
		boolean m = knt != null;
		long count = 0;

		setTransitionBase();
		try {
			if (m) {
				int minimal = knt.nextInt();
				// Only the minimal marker 0 can be read; any other value throws, and the finally
				// block still marks the bean stale.
				if (minimal != 0) {
					throw new UnsupportedOperationException("Only minimal flat state is supported");
				}
			} else {
				ss.addInt(0);
			}

			if (m) {
				setObjectID(knt.nextStr());
			} else {
				ss.addStr(getObjectID());
			}

			if (m) {
				String name = knt.nextStr();
				// A null or empty name keeps the current name, and a decoding failure is skipped
				// silently.
				if (name != null && name.length() > 0) {
					try {
						name = WebURLDecoder.doubleDecode(name, "UTF-8");
						setObjectName(name);
					} catch (UnsupportedEncodingException e) {
					}
				}
			} else {
				try {
					String name = getObjectName();
					// The reader undoes this with doubleDecode using the same charset.
					name = WebURLEncoder.doubleEncode(name, "UTF-8");
					ss.addStr(name);
				} catch (UnsupportedEncodingException e) {
					// fallback: unencoded name
					ss.addStr(getObjectName());
				}
			}

			if (m) {
				setExpiration(knt.nextInt());
			} else {
				ss.addInt(getExpiration());
			}

			if (m) {
				setSaveToInbox(knt.nextBoolean());
			} else {
				ss.addBoolean(getSaveToInbox());
			}

			boolean instanceExists;
			if (m) {
				/* instance exists */instanceExists = knt.nextBoolean();
				// A saved "no instance" clears any current instance before the message and
				// execution settings are read below.
				if (!instanceExists) {
					setRWInstanceInternal(null);
				}
			} else {
				instanceExists = getRWInstance() != null;
				ss.addBoolean(instanceExists);
			}

			if (m) {
				// Assigned directly instead of through setCurrentLayoutKey, so no instance is
				// touched. Because it is read before the instance, setRWInstanceInternal then
				// copies this key onto the restored instance.
				this._curLayoutKey = knt.nextStr();
			} else {
				ss.addStr(getCurrentLayoutKey());
			}

			if (instanceExists) {
				if (m) {
					// The source rebuilds the instance from its serialized string. The bean's
					// cached polling frequency, max wait and layout key are then copied onto it.
					setRWInstanceInternal(getRWSource().getInstanceFromState(knt.nextStr()));
				} else {
					ss.addObject(getRWInstance());
				}
			} else {
				if (m) {
					setMessageID(knt.nextStr());
				} else {
					ss.addStr(getMessageID());
				}

				if (m) {
					// Mode and flags are assigned to the fields directly. Max wait and polling
					// frequency below go through their setters, which clear the state cache when
					// the value changes.
					this.execMode = knt.nextInt();
				} else {
					ss.addInt(getExecutionMode());
				}

				if (m) {
					this._executionFlags = knt.nextInt();
				} else {
					ss.addInt(this._executionFlags);
				}

				if (m) {
					setMaxWait(knt.nextInt());
				} else {
					ss.addInt(getMaxWait());
				}

				if (m) {
					setPollingFrequency(knt.nextInt());
				} else {
					ss.addInt(getPollingFrequency());
				}
			}

			if (m) {
				String value = knt.nextStr();

				// An empty or missing value keeps the visualization mode already cached; null is
				// written when no mode is known.
				if (StringUtils.isNotEmpty(value)) {
					this._visualizationViewMode = Integer.valueOf(value);
				}
			} else {
				ss.addStr(this._visualizationViewMode != null ? this._visualizationViewMode.toString() : null);
			}

			/*
			 * Partial Display Extension
			 */
			if (m) {
				/* extension */boolean fp = knt.nextBoolean();
				// A true flag turns partial display back on and adds the saved keys to any already
				// present. A false flag leaves the current flag and keys unchanged.
				if (fp) {
					this._partialDisplayFlag = true;
					String key = knt.nextStr();
					restorePartialDisplayKeys(key);
				}
			} else {
				// Keys are written only when partial display is on and the XML status is not 3.
				// The reader reads the boolean first and reads a key string only when it is true.
				ss.addBoolean(this._partialDisplayFlag && getXMLStatus() != 3);
				if (this._partialDisplayFlag && getXMLStatus() != 3) {
					ss.addStr(getPartialKeysAsString());
				}
			}

			if (m) {
				/* last prompt message id */this._lastPromptMsgID = knt.nextStr();
				this._lastPromptMsgInInbox = knt.nextBoolean();
				this._isLastPromptMsgChild = knt.nextBoolean();
				this._displayName = knt.nextStr();
			} else {
				ss.addStr(this._lastPromptMsgID);
				ss.addBoolean(this._lastPromptMsgInInbox);
				ss.addBoolean(this._isLastPromptMsgChild);
				ss.addStr(this._displayName);
			}

			if (m) {
				// The tri-state travels as an int, so an undecided MAYBE survives the round trip
				// and is still resolved lazily afterwards.
				this._updateDSCaches = EnumTriStateIndicator.mapFromInt(knt.nextInt());
			} else {

				ss.addInt(this._updateDSCaches.mapToInt());
			}

			if (m) {
				this._graphBeanName = knt.nextStr();
			} else {
				ss.addStr(this._graphBeanName);
			}

			if (m) {
				if (instanceExists) {
					// Only a restored instance gets its data level reset through initDataSettings.
					initDataSettings();
				}
			}

			if (m) {
				this.isNewAnalysis = knt.nextBoolean();
			} else {
				ss.addBoolean(this.isNewAnalysis);
			}

		} catch (WebObjectsException e) {
		} catch (WebBeanException e) {
		} finally {
			// restoring leaves the bean stale; saving reverts setTransitionBase()
			if (m) {
				setTransitionStale();
			} else {
				revertFromTransitionBase();
			}
		}
	}

	/**
	 * Sets data level 0 on the instance when its execution mode is 1 or 8; a WebBeanException
	 * becomes unchecked. doFlatState calls it only after an instance was restored.
	 */
	private void initDataSettings() {

		try {
			RWInstance inst = getRWInstance();
			if (inst.getExecutionMode() == 1 || inst.getExecutionMode() == 8) {
				inst.getDataSettings().setDataLevel(0);
			}
		} catch (WebBeanException e) {
			throw new MSTRUncheckedException(e);
		}
	}

	protected boolean isXMLStateZipped() {
		// Whether XML state is compressed depends on the CompressXMLState feature.
		return isFeatureAvailable("CompressXMLState");
	}

	protected void saveXMLState(XMLStateSerializer ss, int howMuchState) {
		// Uses change comparison flags 0, so partial display data and expression beans are always
		// included.
		saveXMLState(ss, howMuchState, 0);
	}

	/**
	 * Clears the recorded changes of every cached expression bean; the beans stay in the map.
	 */
	void resetExpressionBeans() {
		if (this._expressionBeans != null) {
			for (RWViewExpressionBeanBase bean : this._expressionBeans.values()) {
				bean.resetChanges();
			}
		}
	}

	/**
	 * Accepts only howMuchState 1 or 2: 0 throws UnsupportedOperationException and any other value
	 * IllegalArgumentException, both logged first. The output is a bean element (bt=rwb)
	 * containing an rwb element with the identity, expiration, flag and mode attributes, followed
	 * by request attributes or an it child, the exp_bean children and the prompts bean. These sit
	 * at depths 1, 2 and 3, where StateHandler expects them.
	 */
	protected void saveXMLState(XMLStateSerializer ss, int howMuchState, int changeComparisonFlags) {
		if (howMuchState == 0) {
			UnsupportedOperationException ex = new UnsupportedOperationException(
					"RWBean does not support this method for howMuchState = " + howMuchState);
			Log.logger.logp(Level.WARNING, CLASSNAME, "saveXMLState", "EXCEPTION", ex);
			throw ex;
		} else if ((howMuchState != 1) && (howMuchState != 2)) {
			IllegalArgumentException ex = new IllegalArgumentException(
					"Input parameter for howMuchState should be a value in EnumWebPersistableState.");
			Log.logger.logp(Level.WARNING, CLASSNAME, "saveXMLState", "EXCEPTION", ex);
			throw ex;
		}

		setTransitionBase();
		try {
			// Begin: Bean
			ss.addChild("bean").addAttribute("bt", "rwb");

			// Begin: Persistables
			ss.addChild("rwb");
			ss.addAttribute("hms", howMuchState);

			ss.addAttribute("n", getObjectName());
			ss.addAttribute("did", getObjectID());
			ss.addAttribute("et", getExpiration());

			ss.addAttribute("sti", this.saveToInbox ? "1" : "0");
			ss.addAttribute("updDSC", this._updateDSCaches.mapToInt());

			/*
			 * Partial Display Extension
			 */
			if (!isChangeComparisonFlagSet(changeComparisonFlags)) {
				if (getXMLStatus() != 3) {
					ss.addAttribute(ATT_PARTIAL_DISPLAY_ENABLED, this._partialDisplayFlag ? "1" : "0");
					// The key list is written only when units exist; the flag alone is still
					// written when partial display is off.
					if (this._partialDisplayFlag && this._partialDisplayUnits != null) {
						ss.addAttribute(ATT_PARTIAL_DISPLAY_KEYS, getPartialKeysAsString());
					}
				}
			}

			if (this._visualizationViewMode != null) {
				ss.addAttribute(ATT_VISUALIZATION_MODE, this._visualizationViewMode.toString());
			}

			ss.addAttribute(ATT_NEW_ANALYSIS, this.isNewAnalysis ? "1" : "0");

			// last prompt message id
			if (StringUtils.isNotEmpty(getLastPromptMessageID())) {
				ss.addAttribute("lpmid", getLastPromptMessageID());
				ss.addAttribute("lpmidin", this._lastPromptMsgInInbox ? "1" : "0");
				ss.addAttribute("lpmidc", this._isLastPromptMsgChild ? "1" : "0");
			}
			if (StringUtils.isNotEmpty(this._displayName)) {
				ss.addAttribute("disp_n", this._displayName);
			}

			ss.addAttribute("em", this.execMode);
			ss.addAttribute("ef", this._executionFlags);

			// With no instance, the message ID, max wait, polling frequency and layout key are
			// saved so the request can be made again on restore. With an instance, the instance's
			// own state carries them.
			if (null == getRWInstance()) {
				// saves request originality in absence of it
				ss.addAttribute("mid", getMessageID());

				// saves important original request components
				ss.addAttribute("mw", getMaxWait());
				ss.addAttribute("pf", getPollingFrequency());

				/* store current layout */
				ss.addAttribute("curLayout", getCurrentLayoutKey());
			} else {
				ss.addChild("it");

				ss.addChildStage(getRWInstance(), howMuchState);
				ss.closeElements("it", true);
			}

			// don't cascade changes..
			if (!isChangeComparisonFlagSet(changeComparisonFlags)) {
				// The unit key and type are saved so StateHandler can rebuild each bean through
				// createVieExpressionBean.
				for (RWViewExpressionBeanBase bean : this._expressionBeans.values()) {
					ss.addChild(TAG_EXPBEAN_STATE);

					ss.addAttribute("key", bean.getUnitKey());
					ss.addAttribute("type", bean.getExpressionBeanType());
					bean.saveXMLState(ss, howMuchState, 0);

					ss.closeElements(TAG_EXPBEAN_STATE, true);
				}
			}

			// The prompts bean is written only when an instance exists and the prompts bean has
			// already been created.
			if (getRWInstance() != null && this._promptsBean != null) {
				// This is a member variable not the abstract result set
				// method...
				ss.addChildStage(this._promptsBean, howMuchState);
			}

			ss.closeElements("bean", true);
		} catch (WebBeanException e) {

		} finally {

			// A WebBeanException ends the output early without a closing bean element, but the
			// pushed transition is still popped.
			revertFromTransitionBase();
		}
	}

	/**
	 * Joins the unit keys with the separator character that restorePartialDisplayKeys splits on;
	 * e.g. keys A and B give A, separator, B. The order is the set's iteration order, not
	 * insertion order. A null set gives "".
	 */
	private String getPartialKeysAsString() {
		if (this._partialDisplayUnits == null) {
			return "";
		}
		Iterator iter = this._partialDisplayUnits.iterator();
		StringBuffer buffer = new StringBuffer();
		while (iter.hasNext()) {
			buffer.append(iter.next());
			if (iter.hasNext()) {
				buffer.append("\u001e");
			}
		}
		return buffer.toString();
	}

	protected AbstractHandler getStateHandler() {
		// A new handler per parse, so the handler's per-parse flag starts fresh.
		return new StateHandler();
	}

	// XMLPersistable
	public WebObjectInfo getObjectInfo() throws WebBeanException {
		return this._currentTransition.getObjectInfo();
	}

	/**
	 * Saves the current transition on the stack and switches to the base one. Each call needs a
	 * matching revertFromTransitionBase, otherwise the stack keeps growing.
	 */
	public void setTransitionBase() {
		_previousTransitions.add(_currentTransition);
		_currentTransition = _baseTransition;
	}

	/**
	 * Resets change-by to 0 and switches to the updated transition without popping the stack.
	 */
	public void setTransitionUpdated() {
		setChangeBy(0);
		_currentTransition = _updatedTransition;
	}

	/**
	 * Switches to the stale transition and discards everything derived from earlier data: the
	 * transform cache, the collected-data flag, the XML status (set to 1), the state cache, the
	 * children's state and, when present, the prompt source info.
	 */
	public void setTransitionStale() {
		_currentTransition = _staleTransition;
		invalidateTransformCache();
		this._hasCollectedData = false;
		setXMLStatus(1);
		clearStateCache(0);
		invalidateChildrenState();

		if (_mpsi != null) {
			_mpsi.clean();
		}
	}

	public void revertFromTransitionBase() {
		// On an empty stack the current transition is left as it is.
		if (!_previousTransitions.isEmpty()) {
			_currentTransition = _previousTransitions.remove(_previousTransitions.size() - 1);
		}
	}

	/**
	 * Runs the update a stale bean would otherwise defer to its next read, moving it to the
	 * updated transition; an updated bean is left as it is.
	 */
	public void freezeState() throws WebBeanException {
		if (_currentTransition == _staleTransition) {
			update();
		}
	}

	public TransformInstance getTransformInstance() {
		// Without an own transform instance, the prompts bean is created if needed and its
		// transform instance is returned.
		TransformInstance instance = super.getTransformInstance();
		if (instance == null) {
			// lazy initialization
			return initPromptsBean().getTransformInstance();
		}
		return instance;
	}

	public void setGraphBeanName(String graphBeanName) {
		this._graphBeanName = graphBeanName;
	}

	public String getGraphBeanName() {
		return this._graphBeanName;
	}

	/**
	 * Each call copies inbox saving onto the source. DS cache updating is copied only once it has
	 * a definite value; while it is MAYBE the source keeps its own setting.
	 */
	RWSource getRWSource() {
		RWSource source = getWebObjectsFactory().getRWSource();

		source.setSaveToInbox(this.saveToInbox);
		
        if (this._updateDSCaches != EnumTriStateIndicator.MAYBE) {
            // enable lazy load from user preference levels unless user has touched the API
            source.setUpdateDSCaches(getUpdateDSCaches());
        }

		return source;
	}

	EmbeddedBeans getEmbeddedBeans() {
		return _embeddedBeans;
	}

	/**
	 * initializes transitions to const object instances in lieu of creating
	 * objects each time
	 */
	private void initTransitions() {
		// The three transitions are created once and reused; the bean starts in the updated
		// transition.
		_baseTransition = new TransitionRWBeanBase(this);
		_updatedTransition = new TransitionRWBeanUpdated(this);
		_staleTransition = new TransitionRWBeanStale(this);
		_currentTransition = _updatedTransition;
	}

	/**
	 * Copies this bean's transforms to a new view bean. Transforms that do not support the bean's
	 * class are skipped, and a keyed transform already present on the target is not added again.
	 * The default flag and the key binding are carried over.
	 */
	private void copyTransforms(ViewBeanImpl newBean) {

		Enumeration transformInstances = getMyTransformInstances();
		Transform transform;
		TransformInstance transformInstance;
		TransformInstance newTransformInstance = null;

		while (transformInstances.hasMoreElements()) {
			transformInstance = (TransformInstance) transformInstances.nextElement();
			transform = transformInstance.getTransform();

			if (!transform.supports(newBean.getClass())) continue;

			if (transformInstance.getKey() != null && newBean.hasTransform(transformInstance.getKey())) continue;

			newTransformInstance = newBean.addTransform(transform);
			if (transformInstance.isDefault()) newTransformInstance.setDefault(true);
			if (transformInstance.getKey() != null) {
				try {
					newBean.bindKeyWithTransform(transformInstance.getKey(), newTransformInstance);
				} catch (KeyAlreadyExistsException e) {
					// will not occur because already checked hasTransform()
					// before.
				}
			}
		}
	}

	/**
	 * For RWDViews which are part of a report, we want to be able to obtain a
	 * ViewBean that contains
	 * the RWDView defined for the unit given a unitKey.
	 * 
	 * RWDView definitions are not per sections,
	 * so this requires iterating through the children of the enclosing section.
	 * 
	 * @param viewBean the data view bean to start from
	 * @param targetUnitKey key of the unit to look for
	 * @return the view bean of the unit, or null if it is not found
	 * @throws WebBeanException
	 */
	public ViewBean getRelatedViewBean(ViewBean viewBean, String targetUnitKey) throws WebBeanException {
		ViewBean newBean = null;

		// The view bean must be a data view bean; any other type throws ClassCastException.
		RWDataViewBean rwViewBean = (RWDataViewBean) viewBean;

		try {

			RWDefinition def = getRWInstance().getDefinition();
			RWUnitDef unitDef = def.findUnit(targetUnitKey);
			if (unitDef == null) {
				// give up and return null.
				return newBean;
			}

			// The target unit's parent section definition is the one to find among the data view's
			// enclosing section instances.
			RWSectionDef unitSectionDef = unitDef.getParent();

			RWSection sectionInstance = rwViewBean.ob.getParent();

			// Find the parent section which corresponds to the unit section.
			while (sectionInstance != null) {
				// Definitions are compared by reference, so only the very same definition object
				// matches.
				if (sectionInstance.getDefinition() == unitSectionDef) {
					break;
				}
				sectionInstance = sectionInstance.getParent();
			}

			if (sectionInstance == null) {
				// give up and return null.
				return newBean;
			}

			RWUnit unitInstance = null;

			// Iterate through children in this section instance and find the
			// unit
			// that corresponds to the targetKey.
			int childCount = sectionInstance.getChildCount();
			String childUnitKey;
			// Linear scan of the section's children; the first child whose definition key equals
			// the target key is used.
			for (int i = 0; i < childCount; i++) {
				RWUnit child = sectionInstance.getChild(i);
				childUnitKey = child.getDefinition().getKey();
				if (childUnitKey.equals(targetUnitKey)) {
					unitInstance = child;
					break;
				}
			}

			if (unitInstance == null) {
				// give up and return null.
				return newBean;
			}

			// The embedded bean cache supplies, or builds, the view bean for the unit instance
			// found.
			newBean = _embeddedBeans.getViewBean((RWObject) unitInstance);

		} catch (WebObjectsException e) {
			throw new WebBeanException(e);
		}

		return newBean;
	}

	/**
	 * False until the document has an instance.
	 */
	public boolean getIsPVPartialExecution() {
		return _rwInstance != null && _rwInstance.getIsPVPartialExecution();
	}

	public PromptsBean getPromptsBean() {
		PromptsBeanImpl bean = null;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "getPromptsBean");
			}
			// Creates the prompts bean on first use; the field is then returned.
			initPromptsBean();
			bean = this._promptsBean;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "getPromptsBean", bean);
			}
		}
		return bean;
	}

	/**
	 * Refreshes the cached mode from the instance when there is one; otherwise returns the cached
	 * value, which is 1 initially.
	 */
	public int getExecutionMode() {
		setTransitionBase();
		try {
			if (getRWInstance() != null) {
				this.execMode = getRWInstance().getExecutionMode();
			}
		} catch (WebBeanException we) {
			// don't care
		}
		revertFromTransitionBase();
		return this.execMode;
	}

	/**
	 * Writes the mode to the instance when present. A changed mode also clears the state cache and
	 * disables partial display, so the next display is a full one.
	 */
	public void setExecutionMode(int execMode) {
		setTransitionBase();
		try {
			if (getRWInstance() != null) {
				getRWInstance().setExecutionMode(execMode);
			}
		} catch (WebBeanException we) {

		} finally {
			revertFromTransitionBase();
		}// don't care

		if (this.execMode != execMode) {
			this.execMode = execMode;
			clearStateCache(0);

			disablePartialDisplay();
		}
	}

	/**
	 * Refreshes the cached flags from the instance's result settings when an instance exists.
	 */
	public int getExecutionFlags() {
		setTransitionBase();
		try {
			if (getRWInstance() != null) _executionFlags = getRWInstance().getResultSettings().getExecutionFlags();
		} catch (WebBeanException we) {
		}
		revertFromTransitionBase();
		return _executionFlags;
	}

	/**
	 * Same rules as setExecutionMode: a changed value clears the state cache and turns partial
	 * display off.
	 */
	public void setExecutionFlags(int execFlags) {
		setTransitionBase();
		try {
			if (getRWInstance() != null) getRWInstance().getResultSettings().setExecutionFlags(execFlags);
		} catch (WebBeanException we) {
		} finally {
			revertFromTransitionBase();
		}

		if (_executionFlags != execFlags) {
			_executionFlags = execFlags;
			clearStateCache(0);

			disablePartialDisplay();
		}
	}

	public int getDefaultViewMode() {
		return getDefaultViewMode(false);
	}
	
	/**
	 * The DefaultViewMode document property comes first; unparsable text is logged and ignored.
	 * Next, when useViewMedia is true, the view media default of the object info is used. Last,
	 * the result is 4 when EditableViewMode is "-1" and 1 otherwise. Example: no DefaultViewMode,
	 * useViewMedia false and EditableViewMode "-1" give 4.
	 */
	public int getDefaultViewMode(boolean useViewMedia) {
		int viewMode = -1;
		Object obj = null;

		// first, get property from display property group
		WebProperty propertyObj = getRWProperty(PROPERTYSET_NAME_FORMATTING_PAGE, PROPERTY_DEFAULT_VIEW_MODE);
		if (propertyObj != null && StringUtils.isNotEmpty(propertyObj.getValue())) {
			try {
				viewMode = Integer.parseInt(propertyObj.getValue());
			} catch (Exception e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getDefaultViewMode", "Exception when parsing the viewMedia", e);
			}
		}
		
		// second, get attribute from viewMedia
		if (viewMode != -1) {
			return viewMode;
		}
		
		if (useViewMedia) {
			WebViewMediaSettings viewMedia = null;
			try {
				viewMedia = getObjectInfo().getViewMediaSettings();
			} catch (WebBeanException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getDefaultViewMode", "WebBeanException when getting the viewMedia", e);
			}
			if (viewMedia == null) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getDefaultViewMode", "Unable to get the viewMedia");
			} else {
				viewMode = viewMedia.getDefaultMode();			
			}	
		}

		if (viewMode != -1) {
			return viewMode;
		}

		// last, get editable from display property group
		boolean editable = false;
		propertyObj = getRWProperty(PROPERTYSET_NAME_FORMATTING_PAGE, PROPERTY_ALLOW_EDIT_VIEW_MODE);
		if (propertyObj != null && StringUtils.isNotEmpty(propertyObj.getValue())) {
			editable = propertyObj.getValue().equalsIgnoreCase("-1");
		}

		if (editable)
			return 4;
		return 1;
	}

	/*
	 * Stores the default view mode in the document property.
	 */
	public void setDefaultViewMode(int viewMode) {
		// Does nothing when the document lacks the property; it never creates it.
		Object obj = null;
		WebProperty propertyObj = getRWProperty(PROPERTYSET_NAME_FORMATTING_PAGE, PROPERTY_DEFAULT_VIEW_MODE);
		if (propertyObj == null) return;

		propertyObj.setValue(String.valueOf(viewMode));
	}

	/**
	 * Resolves once and caches the result. A parsed AvailableViewModes property wins; otherwise
	 * the result is 7 when EditableViewMode is "-1" and 5 when it is not. A parsed value of 0
	 * equals the not-defined marker and is resolved again on each call.
	 */
	public int getAvailableViewModes() {

		// first, check cached value
		if (this._availableViewModes != AVAILABLE_VIEW_MODES_NOTDEFINED) {
			return this._availableViewModes;
		}

		int viewModes = -1;
		Object obj = null;

		// then, get property from display property group
		WebProperty propertyObj = getRWProperty(PROPERTYSET_NAME_FORMATTING_PAGE, PROPERTY_AVAILABLE_VIEW_MODES);
		if (propertyObj != null && StringUtils.isNotEmpty(propertyObj.getValue())) {
			// Unparsable text is ignored and resolution falls through to the editable check.
			try {
				viewModes = Integer.parseInt(propertyObj.getValue());
				this._availableViewModes = viewModes; // cache it
			} catch (Exception e) {
			}
		}

		if (viewModes != -1) {
			return viewModes; // no allow edit view mode overwrite
		}

		// last, get editable from display property group
		boolean editable = false;
		propertyObj = getRWProperty(PROPERTYSET_NAME_FORMATTING_PAGE, PROPERTY_ALLOW_EDIT_VIEW_MODE);
		if (propertyObj != null && StringUtils.isNotEmpty(propertyObj.getValue())) {
			editable = propertyObj.getValue().equalsIgnoreCase("-1");
		}

		if (editable) {
			_availableViewModes = 7;
		} else {
			_availableViewModes = 5;
		}

		return _availableViewModes;
	}

	public void setAvailableViewModes(int viewModes) {
		// Like setDefaultViewMode, only an existing property is updated, and the cached
		// _availableViewModes is not changed.
		Object obj = null;
		WebProperty propertyObj = getRWProperty(PROPERTYSET_NAME_FORMATTING_PAGE, PROPERTY_AVAILABLE_VIEW_MODES);
		if (propertyObj == null) return;

		propertyObj.setValue(String.valueOf(viewModes));
	}

	/**
	 * Returns a view filter expression bean given a unitkey
	 */
	public ExpressionBean getViewFilterBean(String unitKey) throws WebBeanException {
		// Type 6 selects the filter bean implementation in createVieExpressionBean.
		return getViewExpressionBean(unitKey, 6);
	}

	/**
	 * Returns a view limit expression bean given a unitkey
	 */
	public ExpressionBean getViewLimitBean(String unitKey) throws WebBeanException {
		// Type 12 selects the limit bean implementation.
		return getViewExpressionBean(unitKey, 12);
	}

	/**
	 * Returns the cached bean for the unit and type, and creates and caches it on first use.
	 */
	private ExpressionBean getViewExpressionBean(String unitKey, int type) throws WebBeanException {
		RWViewExpressionBeanBase col = this._expressionBeans.get(getExprBeanKey(unitKey, type));
		if (col != null) {
			return col;
		}
		try {
			return this.createVieExpressionBean(unitKey, type);
		} catch (WebObjectsException e) {
			throw new WebBeanException(e);
		}
	}

	/**
	 * Only a unit of type 52 gets an expression bean. A missing unit, a unit of another type, or
	 * an expression type other than 6 or 12 throws MSTRUncheckedException. A new bean replaces any
	 * cached one under the same key, uses persist mode 1 and is returned.
	 */
	private RWViewExpressionBeanBase createVieExpressionBean(String unitKey, int type) throws WebObjectsException, WebBeanException {
		RWUnitDef unitDef = getRWInstance().getDefinition().findUnit(unitKey);
		if (unitDef != null && unitDef.getType() == 52) {
			RWViewExpressionBeanBase filterBean;
			if (type == 6) {
				filterBean = new RWViewFilterExpressionBeanImpl(getSessionInfo(), this, unitKey);
			} else if (type == 12) {
				filterBean = new RWViewLimitBeanImpl(getSessionInfo(), this, unitKey);
			} else {
				throw new MSTRUncheckedException("Invalid expression type");
			}

			this._expressionBeans.put(getExprBeanKey(unitKey, type), filterBean);
			filterBean.setPersistMode(1);
			return filterBean;
		}

		throw new MSTRUncheckedException("Invalid key " + unitKey);
	}

	/**
	 * Example: unit key "K1" with type 12 gives "K1_12".
	 */
	private String getExprBeanKey(String unitKey, int type) {
		return unitKey + "_" + type;
	}

	public int getVisualizationViewMode() throws WebBeanException {
		// Resolved lazily: from the object info when there is one, otherwise 0, and then cached.
		if (this._visualizationViewMode == null) {
			WebObjectInfo info = getObjectInfo();
			if (info != null) {
				this._visualizationViewMode = info.getVisualizationViewMode();
			} else {
				this._visualizationViewMode = 0;
			}
		}

		return this._visualizationViewMode;
	}

	/**
	 * Changes the instance's visualization settings only when their mode differs, and caches the
	 * mode even when there is no instance.
	 */
	public void setVisualizationViewMode(int mode) throws WebBeanException {
		try {
			WebVisualizationSettings info = null;
			if (this._rwInstance != null) {
				info = this._rwInstance.getVisualizationSettings();
				if (info != null && info.getMode() != mode) {
					info.setMode(mode);
				}
			}
			this._visualizationViewMode = mode;
		} catch (WebObjectsException e) {
			throw new WebBeanException(e);
		}
	}

	/**
	 * Needs the flag and at least one collected key set. The flag starts true, so adding a single
	 * unit key turns partial display on. Once disabled, only restored state with the partial flag
	 * set turns it on again.
	 */
	public boolean isPartialDisplayEnabled() {
		return (this._partialDisplayFlag && (this._partialDisplayUnits != null || this._updatedControlUnits != null
				|| this._updatedNodes != null));
	}

	/**
	 * always perform a full display, not just partial.
	 */
	public void disablePartialDisplay() {
		this._partialDisplayFlag = false;
	}

	// Boolean to indicate filter units should be included in the partial display
	private boolean _includeFilterUnits = false;

	public void includeFilterUnits() {
		this._includeFilterUnits = true;
	}

	/**
	 * Elements must be RWUnitDef objects; their keys are added.
	 */
	public void addPartialDisplayUnits(Enumeration units) {

		while (units.hasMoreElements()) {
			addPartialDisplayUnit((RWUnitDef) units.nextElement());
		}
	}

	/**
	 * Elements must be String unit keys.
	 */
	public void addPartialDisplayUnitKeys(Enumeration unitKeys) {
		while (unitKeys.hasMoreElements()) {
			addPartialDisplayUnit((String) unitKeys.nextElement());
		}
	}

	public void addPartialDisplayUnit(RWUnitDef unitDef) {
		addPartialDisplayUnit(unitDef.getKey());
	}

	/**
	 * Keys are held in a set, so adding the same key twice has no effect.
	 */
	public void addPartialDisplayUnit(String unitKey) {
		if (this._partialDisplayUnits == null) {
			this._partialDisplayUnits = new HashSet<String>();
		}
		this._partialDisplayUnits.add(unitKey);
	}

	/**
	 * Sets the filter definition and the filter data the partial display of a unit is retrieved
	 * with.
	 */
	public void addPartialDisplayUnitFilterProps(String unitKey, String filterDefn, String filterData) {
		// Both maps are created together and written under the same key, so each key in the
		// definitions map also has an entry, possibly null, in the data map.
		if (this._partialDisplayFilterDefns == null) {
			this._partialDisplayFilterDefns = new HashMap<String, String>();
			this._partialDisplayFilterData = new HashMap<String, String>();
		}
		this._partialDisplayFilterDefns.put(unitKey, filterDefn);
		this._partialDisplayFilterData.put(unitKey, filterData);
	}

	/**
	 * Adds an object whose change the partial update of the document reports.
	 */
	public void addUpdatedObjects(String objectID, int objectType, int flag) {
		// Created on first use; doCollectData passes the set as the updated objects filter when
		// partial display is on.
		if (this._updatedObjects == null) {
			this._updatedObjects = new HashSet<MojoRWUpdatedObjectsSettings>();
		}
		this._updatedObjects.add(new MojoRWUpdatedObjectsSettings(objectID, objectType, flag));
	}

	/**
	 * Whether the document instance returns its results as JSON; false without an instance.
	 */
	public boolean isJsonMode() {
		try {
			RWInstance instance = getRWInstance();
			return instance != null && instance.getResultSettings().isJsonMode();
		} catch (WebBeanException e) {
			return false;
		}
	}

	/**
	 * With no instance the call does nothing; only a WebBeanException from getRWInstance is
	 * logged.
	 */
	public void setJsonMode(boolean jsonMode) {
		try {
			RWInstance instance = getRWInstance();
			if (instance != null) {
				instance.getResultSettings().setJsonMode(jsonMode);
			}
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "setJsonMode", "No document instance to set the JSON mode on", e);
		}
	}

	public Set getPartialDisplayUnits() {
		// Returns the live set rather than a copy, so changes made by callers affect later
		// collections.
		return this._partialDisplayUnits;
	}

	public WebBean getDataWebBean(RWUnit rwunit) throws WebBeanException {
		return this._embeddedBeans.getDataBean(rwunit);
	}

	/**
	 * This method restores the partial display unit keys
	 * from their serialized, record-separator delimited form.
	 */
	private void restorePartialDisplayKeys(String keys) {
		// Null or empty input adds nothing; restored keys join any already present rather than
		// replacing them.
		if (StringUtils.isNotEmpty(keys)) {
			String[] units;
			units = keys.split("\u001e");
			for (int i = 0; i < units.length; i++) {
				addPartialDisplayUnit(units[i]);
			}
		}
	}

	protected WebEventHandler newDefaultEventHandler() {
		return new RWEventHandlerImpl();
	}

	/**
	 * Refreshes the cached layout key from the instance, under the base transition, when an
	 * instance exists.
	 */
	public String getCurrentLayoutKey() {
		setTransitionBase();
		try {
			if (getRWInstance() != null) this._curLayoutKey = getRWInstance().getCurrentLayoutKey();
		} catch (WebBeanException we) {
		}
		revertFromTransitionBase();
		return this._curLayoutKey;
	}

	public void setCurrentLayoutKey(String layoutKey) {
		this._curLayoutKey = layoutKey;

		// Uses the _rwInstance field directly rather than the current transition.
		if (this._rwInstance != null) this._rwInstance.setCurrentLayoutKey(layoutKey);
	}

	WebResultSetInstance getResultsetInstanceImpl() {
		return this._rwInstance;
	}

	/**
	 * Returns null when no instance is attached.
	 */
	WebMessage getMessage() throws WebBeanException {
		try {
			/* if this bean has been connected to a rwinstance */
			return (_rwInstance == null) ? null : _rwInstance.getMessage();

		} catch (WebObjectsException e) {
			throw new WebBeanException(e);
		}
	}

	/**
	 * Set previous execution mode
	 * 
	 * @param lastexemode
	 */
	public void setPreviousExecutionMode(int lastexemode) {
		// Handed to the source before a message is reopened in update().
		this.previousExecutionMode = lastexemode;
	}

	public int getPreviousExecutionMode() {
		return this.previousExecutionMode;
	}

	// for RW
	void setSubTypeOnPromptSource() {
		// Applied only when prompt source info exists.
		if (_mpsi != null) _mpsi.setObjectSubType(14081);
	}

	protected void clean() {
		// Drops the instance reference and the cached visualization mode after the superclass
		// cleanup.
		super.clean();
		_rwInstance = null;
		_visualizationViewMode = null;
	}

	public ViewBean getViewBean(RWGridGraphObject ob) {
		return this.getEmbeddedBeans().getViewBean(ob);
	}

	public WebViewMediaSettings getViewMedia() {
		try {
			return getRWInstance().getViewMediaSettings();
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.SEVERE, CLASSNAME, "getViewMedia", "Could not obtain ViewMedia property: (" + e.getErrorCode() + ")"
					+ e.getMessage());
			return null;
		} catch (WebBeanException e) {
			Log.logger.logp(Level.SEVERE, CLASSNAME, "getViewMedia", "Could not obtain ViewMedia property: (" + e.getErrorCode() + ")"
					+ e.getMessage());
			return null;
		}
	}

	/**
	 * With no view media, or only default view media, the result starts from 48 and copies bits 1,
	 * 2, 4 and 8 from getAvailableViewModes. Example: available modes 5 (bits 1 and 4) give 48|4|1
	 * = 53, and modes 7 give 55. Higher bits are not copied. Explicit view media return their own
	 * available modes.
	 */
	public int getAvailableViewMedia() {
		WebViewMediaSettings viewMedia = getViewMedia();
		if (viewMedia == null || viewMedia.isDefault()) {
			// get default view media
			int viewMediaSettings = 48;
			int viewMode = getAvailableViewModes();

			if ((viewMode & 4) > 0) {
				viewMediaSettings |= 4;
			}
			
			if ((viewMode & 8) > 0) {
				viewMediaSettings |= 8;
			}
			
			if ((viewMode & 2) > 0) {
				viewMediaSettings |= 2;
			}
			
			if ((viewMode & 1) > 0) {
				viewMediaSettings |= 1;
			}
			
			return viewMediaSettings;
		} else {
			// get viewMedia
			return viewMedia.getAvailableModes();
		}
	}		

    public void addUpdatedControlUnit(String unitKey) {
		// Created on first use; passed as the control filter in doCollectData.
		if (this._updatedControlUnits == null) {
			this._updatedControlUnits = new HashSet<String>();
		}
		this._updatedControlUnits.add(unitKey);
	}

	public void addUpdatedNode(String unitKey) {
		// Created on first use; passed as the nodes filter, and also checked by
		// eventPostProcessing.
		if (this._updatedNodes == null) {
			this._updatedNodes = new HashSet<String>();
		}
		this._updatedNodes.add(unitKey);
	}

	public Set<String> getUpdatedControlUnits() {
		return this._updatedControlUnits;
	}

	private Set<String> getUpdatedNodes() {
		return this._updatedNodes;
	}

	/**
	 * Returns the new analysis flag.
	 */
	public boolean getNewAnalysis() {
		return this.isNewAnalysis;
	}

	public void setNewAnalysis(boolean isNewAnalysis) {
		this.isNewAnalysis = isNewAnalysis;
	}

	public void setHasCollectedData(boolean hasCollectedData) {
		this._hasCollectedData = hasCollectedData;
	}

	private Boolean _supportsUndo;

	/**
	 * null leaves the instance's undo support untouched in setRWInstance.
	 */
	public void setSupportsUndo(Boolean supportsUndo) {
		this._supportsUndo = supportsUndo;
	}

	private boolean _isDossier = false;

	public void setIsDossier(boolean isDossier) {
		this._isDossier = isDossier;
	}

	public boolean getIsDossier() {
		return this._isDossier;
	}

	private String _saveFolderId;

	public String getSaveFolderId() {
		return this._saveFolderId;
	}

	public void setSaveFolderId(String folderId) {
		this._saveFolderId = folderId;
	}

	private boolean _isFromTemplate = false;

	public boolean getIsFromTemplate() {
		return this._isFromTemplate;
	}

	public void setIsFromTemplate(boolean isFromTemplate) {
		this._isFromTemplate = isFromTemplate;
	}

	private int _innerWidth;

	private int _innerHeight;

	public int getInnerWidth() {
		return this._innerWidth;
	}

	public void setInnerWidth(int innerWidth) {
		this._innerWidth = innerWidth;
	}

	public int getInnerHeight() {
		return this._innerHeight;
	}

	public void setInnerHeight(int innerHeight) {
		this._innerHeight = innerHeight;
	}

	private String _currentPageKey;

	/**
	 * Caches the key so setRWInstance can apply it to later instances, and applies it to the
	 * current instance right away.
	 */
	public void addCurrentPageKey(String pageKey) {
		this._currentPageKey = pageKey;
		try {
			RWInstance instance = getRWInstance();
			if (instance != null) {
				instance.setCurrentPageKey(pageKey);
			}
		} catch (WebBeanException e) {
			// the key is set on the instance the bean gets next
			Log.logger.logp(Level.FINE, CLASSNAME, "addCurrentPageKey", e.getMessage());
		}
	}
	
	private String execDelta;
	
	public void setExecDelta(String execDelta) {
		this.execDelta = execDelta;
	}
	
	public String getExecDelta() {
		return this.execDelta;
	}

	/**
	 * @return true if the user preference is set to use RW manipulation for Drill, false otherwise
	 */
	boolean useManipulatorForDrill() {
		// Only the preference value "1", in any case, counts as true; a PreferencesException gives
		// false.
		try {
			WebIServerSession sessionInfo = (WebIServerSession) getSessionInfo();
			return "1".equalsIgnoreCase(PreferencesMgr.getInstance().getUserPreferences(sessionInfo)
					.getValue("UseRWManipulationForDrill"));
		} catch (PreferencesException e) {
			return false;
		}
	}

	/**
	 * Return true if the object info of the RW document lacks the write access bit.
	 * @return true if RW is readonly, otherwise false.
	 */
	public boolean isRWReadonly() {
		// Example: an access mask of 255 has bit 8 set and gives false, while a mask of 5 gives
		// true. No object info, or a failed lookup, also gives false.
		try {
			WebObjectInfo objectInfo = this.getObjectInfo();
			return objectInfo != null && (objectInfo.getAccessGranted() & 8) == 0;
		} catch (WebBeanException e) {
			return false;
		}
	}

	/**
	 * View bean for one populated grid or graph object of the document. The object's view instance
	 * and slice ID are captured at construction, and definition-level questions go to the
	 * definition bean with the same key.
	 */
	class RWDataViewBean extends RWDefinitionViewBean {

		RWGridGraphObject ob;
		WebViewInstance view;
		private int sliceID;

		RWDataViewBean(RWGridGraphObject ob) {
			super(ob.getDefinition().getKey());
			this.ob = ob;
			// The object's value is cast to a view instance once and kept for getViewInstance.
			this.view = (WebViewInstance) this.ob.getValue();
			this.sliceID = this.ob.getSliceID();

			/* give data views (in the context of reports) the report's transform */
			RWBeanImpl.this.copyTransforms(this);
		}

		public WebViewInstance getViewInstance() {
			return view;
		}

		public int getSliceID() {
			return sliceID;
		}

		/**
		 * Looks the graph object up by key and slice, unlike the definition bean's lookup by key
		 * alone.
		 */
		public WebGraphProperties getGraphProperties() throws WebBeanException, WebObjectsException {
			RWInstance ins = RWBeanImpl.this.getRWInstance();
			return ins.getGraphObject(getKey(), this.sliceID).getGraphProperties();
		}

		public void setChanged(boolean value) {
			// Also marks the definition bean with the same key, so both views of the unit report
			// the change.
			super.setChanged(value);
			RWBeanImpl.this.getDefinitionWebBean(getKey()).setChanged(value);
		}

		/**
		 * Public Method - returns the grid graph object for a data view
		 */
		public RWGridGraphObject getGridGraphObject() {
			return this.ob;
		}

		/**
		 * Check whether a RW template is empty
		 * 
		 * @return true if the template of the definition view bean is empty
		 */
		public boolean isTemplateEmpty() {
			// Emptiness is judged on the template of the definition bean, not on this populated
			// object.
			return ((ViewBean) RWBeanImpl.this.getDefinitionWebBean(getKey())).isTemplateEmpty();
		}
	}

	/**
	 * View bean over one grid or graph unit definition of the document, built from its unit key.
	 * Edits go through the instance's manipulator or the unit definition. Operations that only
	 * make sense for reports throw UnsupportedOperationException or do nothing.
	 */
	class RWDefinitionViewBean extends ViewBeanImpl implements RWViewBean {
		private GraphBeanImpl graphBean;
		private static final String CLASSNAME = "com.ralrerix.web.beans.RWBeanImpl$RWDefinitionViewBean";

		RWDefinitionViewBean(String key) {
			// Each definition bean gets its own clone of the document's view event handler, and
			// then the document's transforms.
			super(RWBeanImpl.this, key, (WebEventHandler) RWBeanImpl.this.viewEventHandler.clone());
			/* give report definition views the report's transform */
			RWBeanImpl.this.copyTransforms(this);
		}

		// from ViewBean interface
		public WebViewInstance getViewInstance() {
			return getDefinitionViewInstance();
		}

		void applyGraphPropertiesBeforeDrilling(String cacheDefKey3, String advGraphKey) throws WebBeanException, WebObjectsException {
			// no-op
		}

		void defineDatamart(String datamartName, String targetTableName, boolean newTable, boolean header) throws WebBeanException, WebObjectsException {
			throw new UnsupportedOperationException("Datamart operations not supported for RWD");
		}

		void clearDatamart() throws WebBeanException, WebObjectsException {
			throw new UnsupportedOperationException("Datamart operations not supported for RWD");
		}

		void validateWorkingSetReady() throws WebException, WebObjectsException, WebBeanException {
		}

		/*
		 * falls back to the user metrics of the data set when the metric is
		 * not in the working set
		 */
		WebTemplateMetric addMetricFromDefinition(WebObjectInfo wfo, int tpos) throws WebObjectsException, WebBeanException {
			// The working set is tried first; the data set's user metrics are searched only when
			// that yields null.
			WebTemplateMetric tm = null;
			tm = super.addMetricFromWorkingSet(wfo, tpos);

			if (tm == null) {
				tm = addMetricFromDataset(wfo, tpos);
			}

			return tm;
		}

		/**
		 * Returns null when the data set has no user metrics, when the metric ID is not among
		 * them, or when adding throws a RuntimeException, which is logged. A tpos of -1 uses the
		 * overload without a position.
		 */
		WebTemplateMetric addMetricFromDataset(WebObjectInfo wfo, int tpos) throws WebObjectsException, WebBeanException {
			RWUserMetrics ums = getGridGraphDef().getDataSet().getUserMetrics();

			if (ums == null) {
				return null;
			}

			try {
				WebTemplateMetric tm;

				if (ums.get(wfo.getID()) == null) {
					return null;
				}
				if (tpos != -1) {
					tm = getGridGraphDef().addUserMetric(ums.get(wfo.getID()), tpos);

				} else {
					tm = getGridGraphDef().addUserMetric(ums.get(wfo.getID()));
				}

				return tm;
			} catch (RuntimeException m) {
				Log.logger.logp(Level.WARNING, CLASSNAME, "addMetricFromDataset",
						"Exception while searching for a metric in RW User Metrics collection", m);
			}

			// none found
			return null;
		}

		public WebVisualizationSettings getVisualizationSettings() throws WebBeanException, WebObjectsException {
			// Settings come from this unit's definition rather than the document instance.
			RWGridGraphDef def = getGridGraphDef();
			return def.getVisualizationSettings();
		}

		/**
		 * Built once per view bean and bound to it; named after the document's graph bean name
		 * when that is non-empty.
		 */
		public GraphBean getGraphBean() {
			if (graphBean == null) {
				graphBean = (GraphBeanImpl) BeanFactory.getInstance().newBean("GraphBean");
				graphBean.setSessionInfo(getSessionInfo());
				graphBean.setOwnerViewType(GraphViewType.RW_GRAPH);
				graphBean.setViewBean(this);
				if (RWBeanImpl.this.getGraphBeanName() != null && RWBeanImpl.this.getGraphBeanName().length() > 0) {
					graphBean.setName(RWBeanImpl.this.getGraphBeanName());
				}
			}
			return graphBean;
		}

		String getMessageID() throws WebBeanException {
			return RWBeanImpl.this.getMessageID();
		}

		int getStateID() throws WebBeanException {
			return RWBeanImpl.this.getStateID();
		}

		public void associateDataSet(String dataSetKey) throws WebBeanException {
			// A null or blank key is ignored. Otherwise the data set with that key from the
			// document definition is assigned to this unit.
			if (dataSetKey == null || "".equals(dataSetKey.trim())) {
				return;
			}

			try {
				RWInstance instance = RWBeanImpl.this.getRWInstance();
				RWDefinition def = instance.getDefinition();

				getGridGraphDef().setDataSet(def.getDataSets().getByKey(dataSetKey));
			} catch (WebObjectsException e) {
				throw new WebBeanException(e);
			}

		}

		void validateDrillReadyState(String cacheDefKey, boolean bGridMetricTreeDrilling, boolean bAttrElemGridDrilling)
				throws WebBeanException, WebException, WebObjectsException {
			/* this enforces data presence needed for drilling */
			collectMinimalData();
		}

		/*
		 * Report properties are not supported for RW.
		 */
		EnumTriStateIndicator getReportProperty(String propertyName) throws WebObjectsException, WebBeanException {
			throw new UnsupportedOperationException("Not supported for RW");
		}

		/*
		 * Template properties are not supported for RW.
		 */
		EnumTriStateIndicator getTemplateProperty(String templKey, String propertyName) throws WebObjectsException, IllegalArgumentException,
				WebBeanException, WebException {
			throw new UnsupportedOperationException("Not supported for RW");
		}

		public void drillByPathKey(String unitKey, String[] aggrKeys, Map parameters) throws WebObjectsException, WebBeanException {
			// When the user preference for manipulator drilling is on, the unit is also queued as
			// an updated node so only it is redisplayed.
			getRWManipulator().drill(unitKey, aggrKeys, parameters);
			if (RWBeanImpl.this.useManipulatorForDrill())
				RWBeanImpl.this.addUpdatedNode(getName());
		}

		public void filterOnSelections(String[] elemKeys, Map exprMap) throws WebObjectsException, WebBeanException {
			// The unit's name is passed so the manipulator filters on this unit's selections.
			getRWManipulator().filterOnSelections(elemKeys, exprMap, getName());
			if (RWBeanImpl.this.useManipulatorForDrill())
				RWBeanImpl.this.addUpdatedNode(getName());
		}

		public WebTemplate getTemplate() throws WebObjectsException {
			return getDefinitionViewInstance().getTemplate();
		}

		public void showAllThresholds(boolean showAll) throws WebBeanException, WebObjectsException {
			getRWManipulator().showAllThresholds(getName(), showAll);
		}

		public void addDerivedMetric(String formula, int axis, String name) throws WebObjectsException, WebBeanException {
			getRWManipulator().addDerivedMetricToTemplate(getName(), formula, axis, name);
		}

        /**
         * Adds a new derived metric to template
         *
         * @throws WebObjectsException, WebBeanException
         */
        public void addDerivedMetric(String formula, int axis, String name,
                Boolean isLatticeNew) throws WebObjectsException, WebBeanException {
            getRWManipulator().addDerivedMetricToTemplate(getName(), formula, axis, name, isLatticeNew);
        }

		/*
		 * Modifies a derived metric. Both formula and alias
		 * can be modified using this method.
		 */
        public void changeDerivedMetric(int metricId, String newFormula, String newAlias)
                throws WebBeanException {
            changeDerivedMetric(metricId, newFormula, newAlias, null);
        }

		/**
		 * An unknown key throws IllegalArgumentException. Otherwise the alias and formula are set
		 * on the template metric and applyChanges runs. The three-argument form passes null for
		 * isLatticeNew.
		 */
		public void changeDerivedMetric(int metricKey, String formula, String alias, Boolean isLatticeNew) throws WebBeanException {
			WebTemplateMetric tm = null;
			try {
				WebTemplate wt = getTemplate();
				WebTemplateMetrics metrics = wt.getTemplateMetrics();

				tm = metrics.getItemByKey(metricKey);
				if (tm == null) {
					throw new IllegalArgumentException("Metric with the given key, " + metricKey + ", cannot be found");
				}
				tm.setAlias(alias);
                tm.setFormula(formula, isLatticeNew);
				applyChanges();
			} catch (WebObjectsException e) {
				throw new WebBeanException(e);
			}
		}

		/*
		 * Adds a rank metric to the template of the view bean.
		 * It is a wrapper around RWManipulation.addRankMetric.
		 * 
		 * @param String
		 * metricID - Template Metric that will be used to create Rank metric.
		 * String breakByID - The break by unit that will be the basis of rank
		 * metric values.
		 * boolean ascending - Sorting direction passed to setAscending.
		 */
		void insertRankMetric(String metricID, String breakByID, boolean ascending) throws WebObjectsException, WebBeanException {
			// Resolves metricID as an object of type 4 to its key on the template and builds a
			// rank metric for it through the manipulator. A null result adds nothing. The break-by
			// unit is set only when breakByID, trimmed, is exactly 32 characters long.
			WebTemplate wt = null;
			WebObjectInfo wfo = null;
			int metricKey;

			wt = getTemplate();
			metricKey = wt.getTemplateMetrics().keyOf(getSessionInfo().getFactory().getObjectSource().getObject(metricID,
					4, false));
			WebMetric metric = wt.getTemplateMetrics().getItemByKey(metricKey).getMetric();

			WebRankMetric rwr = getRWManipulator().getNewRankMetric(getKey(), metric);
			if (rwr != null) {
				rwr.setAscending(ascending); // set the direction

				// Find the object for BreakBy Unit
				if (breakByID != null && breakByID.trim().length() == 32) {
					rwr.setBreakByUnit(getSessionInfo().getFactory().getObjectSource().getObject(breakByID, 12,
							false));
				}
				getRWManipulator().addRankMetric(getKey(), rwr);
			}
		}

		void insertTransformationMetric(String metricID, String unitID, int flags) throws WebObjectsException, WebBeanException {
			throw new UnsupportedOperationException("Transformation Metric not supported for RW");
		}

		/*
		 * Adds a % of total metric to the template of the view bean.
		 * The metric is modeled on an existing metric on the template.
		 * 
		 * @param String
		 * metricID - Template metric that will be used to base the newly
		 * defined metric on.
		 * 
		 * @param int axesBitMap - Bit mask indicating which axes of the report
		 * the % is computed on.
		 * 
		 * @param String[] AxesUnits - The units (attribute) that the % is
		 * computed against on each of the axis (rows/cols).
		 * 
		 * @param String[] Units - Attributes that control
		 * the behavior of the % to total calculations.
		 */
		void insertPercentToTotalMetric(String metricID, int axesBitMap, String[] AxesUnits, String[] Units) throws WebObjectsException, WebBeanException {
			// Resolves the base metric as in insertRankMetric. A null array leaves the matching
			// list as it is. A non-null array clears the list first and adds each non-blank ID as
			// an object of type 12. Example: AxesUnits {id1, "", null} leaves only id1 in the axes
			// units.
			WebTemplate wt = null;
			int metricKey;
			wt = getTemplate();
			metricKey = wt.getTemplateMetrics().keyOf(getSessionInfo().getFactory().getObjectSource().getObject(metricID,
					4, false));
			WebMetric metric = wt.getTemplateMetrics().getItemByKey(metricKey).getMetric();

			WebPercentToTotalMetric rwp = getRWManipulator().getNewPercentToTotalMetric(getKey(), metric);
			if (rwp != null) {
				rwp.setAxesBitMap(axesBitMap); // set the axes

				// Set the axes units.
				if (AxesUnits != null) {
					SimpleList units = rwp.getAxesUnits();
					units.clear();
					for (int i = 0; i < AxesUnits.length; i++) {
						if (AxesUnits[i] != null && AxesUnits[i].trim().length() > 0) {
							units.add(getSessionInfo().getFactory().getObjectSource().getObject(AxesUnits[i], 12, false));
						}
					}
				}

				// Set the units.
				if (Units != null) {
					SimpleList units = rwp.getUnits();
					units.clear();
					for (int i = 0; i < Units.length; i++) {
						if (Units[i] != null && Units[i].trim().length() > 0) {
							units.add(getSessionInfo().getFactory().getObjectSource().getObject(Units[i], 12, false));
						}
					}
				}

				getRWManipulator().addPercentToTotalMetric(getKey(), rwp);
			}
		}

		/**
		 * Applying a style by name is not supported.
		 * 
		 * @param styleName
		 * @throws WebBeanException
		 */
		public void applyStyleByName(String styleName) throws WebBeanException {
			throw new UnsupportedOperationException("Apply Style By Name not supported");
		}

		/**
		 * A missing instance throws IllegalStateException before the manipulator is requested.
		 */
		private RWManipulation getRWManipulator() throws WebObjectsException, WebBeanException {
			if (RWBeanImpl.this.getRWInstance() == null) throw new IllegalStateException("Could not obtain RWInstance from RWBean - bean not properly configured");
			return RWBeanImpl.this.getRWInstance().getRWManipulator();
		}

		public void applyStyleByID(String styleId) throws WebObjectsException, WebBeanException {
			try {
				// A validation failure is rethrown as WebBeanException.
				getRWManipulator().applyStyleByID(getName(), styleId);
			} catch (WebReportValidationException e) {
				throw new WebBeanException(e);
			}
		}

		public WebGraphProperties getGraphProperties() throws WebBeanException, WebObjectsException {
			RWInstance ins = RWBeanImpl.this.getRWInstance();
			// Unsliced lookup by the unit key.
			return ins.getGraphObject(getKey()).getGraphProperties();
		}

		/**
		 * There are no propertySets under report view
		 */
		public WebProperties getProperties() {
			throw new UnsupportedOperationException();
		}

		public void setVisualizationViewMode(int vizMode) {
			// The mode is written only when it differs; checked exceptions become unchecked.
			try {
				WebVisualizationSettings viz = getGridGraphDef().getVisualizationSettings();
				if (viz != null && viz.getMode() != vizMode) {
					viz.setMode(vizMode);
				}
			} catch (MSTRCheckedException aex) {
				throw new MSTRUncheckedException(aex);
			}
		}

		public int getVisualizationViewMode() {
			try {
				return getGridGraphDef().getVisualizationSettings().getMode();
			} catch (MSTRCheckedException aex) {
				throw new MSTRUncheckedException(aex);
			}
		}

		/**
		 * Maps view mode 1 to display mode 1, 2 to 2 and 3 to 7; any other value is logged and
		 * rejected. Modes 2 and 3 also apply the manipulator's changes at once, mode 1 does not.
		 */
		public void setViewMode(int viewMode) {
			int displayMode = -1;
			boolean dirty = false;
			switch (viewMode) {
			case 1:
				displayMode = 1;
				break;
			case 2:
				displayMode = 2;
				dirty = true;
				break;
			case 3:
				displayMode = 7;
				dirty = true;
				break;
			default: {
				IllegalArgumentException e = new IllegalArgumentException("Incorrect View Mode Specified");
				Log.logger.logp(Level.WARNING, CLASSNAME, "setViewMode", "EXCEPTION", e);
				throw e;
			}
			}
			try {
				getGridGraphDef().setDisplayMode(displayMode);
				if (dirty) {
					RWBeanImpl.this.getRWInstance().getRWManipulator().applyChanges();
				}
			} catch (MSTRCheckedException aex) {
				throw new MSTRUncheckedException(aex);
			}
		}

		public int getViewMode() {
			int retVal;
			try {
				// Converts the stored display mode back to a view mode through
				// ViewDisplayModeHelper.
				retVal = ViewDisplayModeHelper.display2ViewMode(getGridGraphDef().getDisplayMode());
				return retVal;
			} catch (MSTRCheckedException aex) {
				throw new MSTRUncheckedException(aex);
			}
		}

		public String getViewName() throws WebBeanException {
			String viewName = null;
			RWGridGraphDef ggdef = null;

			try {
				ggdef = getGridGraphDef();

				viewName = ggdef.getName();
			} catch (WebObjectsException e) {
				throw new WebBeanException(e);
			}

			return viewName;
		}

		/**
		 * Finds the unit by this bean's name anywhere in the definition and requires type 52
		 * before the cast. A missing instance, a missing unit or a different type throws
		 * MSTRUncheckedException.
		 */
		public RWGridGraphDef getGridGraphDef() throws WebBeanException, WebObjectsException {
			if (RWBeanImpl.this.getRWInstance() == null) {
				throw new MSTRUncheckedException("Cannot complete method call because getRWInstance is null - please ensure object is in correct state");
			}

			RWUnitDef targetDef = RWBeanImpl.this.getRWInstance().getDefinition().findUnitAnywhere(getName());

			if (targetDef == null) {
				throw new MSTRUncheckedException("Could not find RWUnitDef with ViewBean key " + getName());
			}

			if (targetDef.getType() != 52) {
				throw new MSTRUncheckedException("RWUnitDef " + getName() + " had unexpected type " + targetDef.getType() + " instead of type "
						+ 52);
			}

			return (RWGridGraphDef) targetDef;
		}

		/**
		 * Any exception, checked or not, is rethrown as MSTRUncheckedException.
		 */
		WebViewInstance getDefinitionViewInstance() {
			try {
				return getGridGraphDef().getViewInstance();
			} catch (Exception aex) {
				throw new MSTRUncheckedException(aex);
			}
		}

		/**
		 * For the four listed event IDs, an argument 4229 equal to "1" forces a full display;
		 * otherwise only this unit is queued as an updated node. Event 4096024 always forces a
		 * full display. Other events change nothing.
		 */
		public void eventPreprocessing(WebEvent webEvent) {
			switch (webEvent.getID()) {
			case 4096007:
			case 4096008:
			case 4096027:
			case 4096028:
				// drilling updates only this node, unless the AJAX update is disabled
				String disableAJAX = (String) webEvent.getArgumentValue(4229);
				if ("1".equals(disableAJAX)) {
					// full display instead of a partial one
					RWBeanImpl.this.disablePartialDisplay();
				} else {
					RWBeanImpl.this.addUpdatedNode(getName());
				}
				break;

			case 4096024:
				RWBeanImpl.this.disablePartialDisplay();
				break;

			default:
				break;
			}
		}

		/**
		 * Queues the unit for partial redisplay unless it is already an updated node, and always
		 * adds it to the instance's data settings. A graph update in execution mode 2 also applies
		 * pending changes.
		 */
		void eventPostProcessing(boolean graphUpdate) throws WebBeanException, WebObjectsException {
			String unitKey = getName();
			if (RWBeanImpl.this.getUpdatedNodes() == null || !RWBeanImpl.this.getUpdatedNodes().contains(unitKey)) {
				RWBeanImpl.this.addPartialDisplayUnit(unitKey);
			}
			RWBeanImpl.this.getRWInstance().getDataSettings().addUnit(unitKey);
			if (graphUpdate && RWBeanImpl.this.getExecutionMode() == 2) {
				getRWManipulator().applyChanges();
			}
		}

		void setShowSubtotalsCheckbox(boolean isChecked) throws WebBeanException, WebObjectsException {
			// no-op
		}

		void disableSubtotalsCheckbox() throws WebBeanException, WebObjectsException {
			// no-op
		}

		void checkNeedToApplyOldStyleAndTemplateReady(String applied_old_xtab_style_ID) throws WebObjectsException {
			// no-op
		}

		void clearFilters() {
			// no-op
		}

		public void addQuickListGroup(String groupName, String showUnitKey, int groupType, int[] units, String orderUnitKey)
				throws WebObjectsException, WebBeanException {
			try {
				getRWManipulator().addQuickListGroup(getKey(), groupName, showUnitKey, groupType, units, orderUnitKey);
			} catch (WebReportValidationException e) {
				throw new WebBeanException(e);
			}
		}

		public void addQuickCalculationGroup(String calName, String showUnitKey, int groupType, int[] units, int calcType, String calcUnitKey)
				throws WebObjectsException, WebBeanException {
			try {
				getRWManipulator().addQuickCalculationGroup(getKey(), calName, showUnitKey, groupType, units, calcType, calcUnitKey);
			} catch (WebReportValidationException e) {
				throw new WebBeanException(e);
			}
		}

		/**
		 * Removes the control of the unit from the view definition
		 * and marks its targets for redisplay.
		 */
		void removeControl(WebTemplateUnit wtu) throws WebObjectsException, WebBeanException {
			// Returns quietly when the unit has no control. Otherwise the control's targets are
			// read and queued for partial redisplay before the control is removed from the unit
			// definition.
			RWControl ctrl = wtu.getControl();
			if (ctrl == null) return;

			if (ctrl.getTargetCount() > 0) {
				RWBeanImpl.this.addPartialDisplayUnits(ctrl.getTargets());
			}
			getGridGraphDef().removeControl(ctrl.getKey());
		}
		
		public WebFormat getFormat(int areaType) {
			try {
				return getGridGraphDef().getFormat(areaType);
			} catch (WebBeanException wbe) {
				throw new MSTRUncheckedException(wbe);
			} catch (WebObjectsException woe) {
				throw new MSTRUncheckedException(woe);
			}
		}

		public void setRedisplay() {
			// Besides the superclass work, the unit key joins the partial display units.
			super.setRedisplay();
			RWBeanImpl.this.addPartialDisplayUnit(getKey());
		}

		public void setPartialUpdate() {
			// Besides the superclass work, the unit key joins the updated nodes.
			super.setPartialUpdate();
			RWBeanImpl.this.addUpdatedNode(getKey());
		}

		public RWBean getRWBean() {
			return RWBeanImpl.this;
		}

		public RWGridGraphObject getGridGraphObject() {
			// Definition beans have no populated object; RWDataViewBean overrides this to return
			// its own.
			return null;
		}

		/**
		 * The template unit for the attribute must target a WebTemplateAttribute, whose derived
		 * elements are returned.
		 */
		public WebDerivedElements getDerivedElements(WebAttribute attr) throws WebObjectsException, WebBeanException {
			WebTemplate template = getTemplate();
			WebTemplateUnit unit = template.getTemplateUnit(attr);
			WebTemplateAttribute attribute = (WebTemplateAttribute) unit.getTarget();
			return attribute.getDerivedElements();
		}

		void changeDerivedMetricAggFromBase(String newFormula, int changeFlags, String newAlias, Boolean isLatticeNew)
				throws WebObjectsException, WebBeanException {
		}

		/**
		 * Derived metrics of a document unit are added through addDerivedMetric(formula, axis,
		 * name); the report form with aggregation and object types does not apply to documents.
		 */
		void addDerivedMetric(String name, int id, String formula, int aggType, int objectType, Boolean areNamesChanged,
				boolean isFromQuickCalRef, String key) throws WebObjectsException, WebBeanException {
			throw new UnsupportedOperationException("Adding a derived metric by aggregation type is not supported on document views");
		}

		/**
		 * Derived metrics of a document unit are changed through changeDerivedMetric(key, formula,
		 * alias); the report form with aggregation and object types does not apply to documents.
		 */
		void changeDerivedMetric(String key, String metname, String formula, int id, int objectType,
				Boolean areNamesChanged, boolean isFromQuickCalRef) throws WebBeanException {
			throw new UnsupportedOperationException("Changing a derived metric by object type is not supported on document views");
		}

		void changeDerivedMetric(int id, String metname, String formula, int newaggType, int objectType,
				Boolean areNamesChanged, boolean isFromQuickCalRef, String key) throws WebBeanException {
			throw new UnsupportedOperationException("Changing a derived metric by aggregation type is not supported on document views");
		}
	}

	/**
	 * Handler for xml state - implementation of SAX interface extending handler
	 * helper AbstractHandler
	 * 
	 */
	private class StateHandler extends AbstractHandler {

		private boolean resetExprs = false;
		private static final String CLASSNAME = "com.ralrerix.web.beans.RWBeanImpl$StateHandler";

		/**
		 * At depth 1, the bean element checks for type rwb, marks the bean stale and pushes the
		 * base transition for the rest of the parse. At depth 2, the rwb element restores fields
		 * from attributes, with defaults of mode 1, flags 0, polling 250, max wait 180000 and an
		 * empty layout key. At depth 3, it restores the instance, exp_bean rebuilds expression
		 * beans and pb is handed to the prompts bean.
		 */
		protected void doStartElement(String uri, String localName, String name, AttributesXt atts) throws SAXException {
			if ((depth == 1) && "bean".equals(localName)) {
				RWBeanImpl.this.checkBeanType(atts, "rwb");
				RWBeanImpl.this.setTransitionStale();
				RWBeanImpl.this.setTransitionBase();
			} else if ((depth == 2) && "rwb".equals(localName)) {
				RWBeanImpl.this.checkHowMuchState(atts);

				RWBeanImpl.this.setObjectID(atts.getValue("did"));
				RWBeanImpl.this.setObjectName(atts.getValue("n"));
				RWBeanImpl.this.setExpiration(atts.getIntValue("et", -1));
				RWBeanImpl.this.setSaveToInbox(atts.getBoolValue("sti"));

				// No default is given for this attribute, so the tri-state comes from whatever int
				// getIntValue returns when the attribute is absent.
				RWBeanImpl.this._updateDSCaches = EnumTriStateIndicator.mapFromInt(atts.getIntValue("updDSC"));

				/* execution mode */
				RWBeanImpl.this.execMode = atts.getIntValue("em", 1);

				/* switches for execution */
				RWBeanImpl.this._executionFlags = atts.getIntValue("ef", 0);

				RWBeanImpl.this._curLayoutKey = atts.getStrValue("curLayout", "");

				/* message id needs to be reset irrel of message instance */
				RWBeanImpl.this.setMessageID(atts.getStrValue("mid", null));

				/* visualization mode */
				String value = atts.getValue(ATT_VISUALIZATION_MODE);
				if (StringUtils.isNotEmpty(value)) {
					RWBeanImpl.this._visualizationViewMode = Integer.valueOf(value);
				}

				RWBeanImpl.this.isNewAnalysis = atts.getBoolValue(ATT_NEW_ANALYSIS);
				
				/* values are restored for remaking request */
				RWBeanImpl.this.setPollingFrequency(atts.getIntValue("pf", 250));
				RWBeanImpl.this.setMaxWait(atts.getIntValue("mw", 180000));

				/*
				 * Partial Display Extension
				 */
				if (atts.getBoolValue(ATT_PARTIAL_DISPLAY_ENABLED, false)) {
					RWBeanImpl.this._partialDisplayFlag = true;
					String keys = atts.getStrValue(ATT_PARTIAL_DISPLAY_KEYS, null);
					RWBeanImpl.this.restorePartialDisplayKeys(keys);
				}

				RWBeanImpl.this._lastPromptMsgID = atts.getStrValue("lpmid", null);
				RWBeanImpl.this._lastPromptMsgInInbox = atts.getBoolValue("lpmidin", true);
				RWBeanImpl.this._isLastPromptMsgChild = atts.getBoolValue("lpmidc", false);
				RWBeanImpl.this._displayName = atts.getStrValue("disp_n", null);

			} else if ((depth == 3) && "it".equals(localName)) {
				try {
					// The parser is handed to the source, which reads the instance element in
					// place. setRWInstanceInternal then copies the polling, max wait and layout
					// key restored above.
					RWBeanImpl.this.setRWInstanceInternal(RWBeanImpl.this.getRWSource().getInstanceFromState(parser, uri, localName, name, atts));
				} catch (WebObjectsException e) {
					throw new SAXException(e);
				}
			} else if ((depth == 3) && TAG_EXPBEAN_STATE.equals(localName)) {
				if (!resetExprs) {
					resetExprs = true;
				}

				String key = atts.getStrValue("key");
				int type = atts.getIntValue("type");
				RWViewExpressionBeanBase col;
				try {
					// A fresh bean replaces any cached one for the same key. Checked creation
					// errors are logged and the element is skipped, while an unchecked error for a
					// bad key or type propagates.
					col = RWBeanImpl.this.createVieExpressionBean(key, type);
					col.restoreState(parser, uri, localName, name, atts);
				} catch (WebObjectsException e) {
					Log.logger.logp(Level.WARNING, CLASSNAME, "doStartElement",
							"error when trying to get RW node for expression bean.", e);
				} catch (WebBeanException e) {
					Log.logger.logp(Level.WARNING, CLASSNAME, "doStartElement",
							"error when trying to get RW node for expression bean.", e);
				}
			} else if ((depth == 3) && "pb".equals(localName))

				((PromptsBeanImpl) RWBeanImpl.this.getPromptsBean()).handleEmbedded(parser, localName, atts);
		}

		/**
		 * Closing the top-level bean pops the transition pushed at its start and resets the data
		 * level through initDataSettings.
		 */
		protected void doEndElement(String uri, String localName, String name) throws SAXException {
			if ("bean".equals(localName) && depth == 1) {
				RWBeanImpl.this.revertFromTransitionBase();
				RWBeanImpl.this.initDataSettings();
			}
		}

		/**
		 * Parse errors also pop the transition pushed for the bean element before the superclass
		 * handles them.
		 */
		public void error(SAXParseException ex) throws SAXException {
			RWBeanImpl.this.revertFromTransitionBase();
			super.error(ex);
		}

		/**
		 * Fatal errors pop the transition the same way before delegating.
		 */
		public void fatalError(SAXParseException ex) throws SAXException {
			RWBeanImpl.this.revertFromTransitionBase();
			super.fatalError(ex);
		}
	}
}
