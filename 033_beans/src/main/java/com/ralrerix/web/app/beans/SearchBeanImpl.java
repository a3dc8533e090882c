/*
 * Holds the criteria of an object search (name pattern, wildcard mode, folder, date filter, owner,
 * description, domain and object types) and runs the search through a folder bean child. When a
 * request carries event 2003, handleRequest reads the fields from the request keys, validates
 * them, configures the folder bean's search object, copies the fields into an event and hands that
 * event to the folder bean. getFolderBean finds that folder bean among the children, or creates it
 * on first use, and caches it in _folderBean. Validation failures are recorded in _invalidList and
 * in the _invalid and _advanced flags, which isFieldValid, showResults and the error path read
 * back. State is saved and restored either as a flat token stream in doFlatState, where the write
 * and read order must match, or as XML through saveXMLState and the nested SearchStateHandler.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.ValidationHelper;
import com.ralrerix.utils.WebURLDecoder;
import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.BeanFactory;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.GenericEventHandler;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebSearch;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Represents an object search in the RalreRix Web application.
 * 
 * @exclude
 */
class SearchBeanImpl extends AbstractPersistableAppComponent implements
        SearchBean {
    // Class name for logging purpose.
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.SearchBeanImpl"; //$NON-NLS-1$

    /**
     * Starts at 3 in the constructor and becomes 5 when event 2005 is handled; getXMLStatus
     * returns it, except that when it is not 5 a folder bean XML status of 2 takes precedence.
     */
    private int _status;

    /**
     * Search identifier, read from request argument 2007 and sent back under the same id; it is
     * kept in both the flat and the XML state.
     */
    private String _id;

    /**
     * Name pattern; validation adds the code "nm" to _invalidList when it is null or empty, so a
     * search cannot run without it.
     */
    private String _name;

    /**
     * Wildcard mode, exchanged as argument 2009 and persisted as an int.
     */
    private int _wildCards;

    /**
     * Folder type; when it is 0, validation also requires a non-empty _folderId and reports "fi"
     * otherwise.
     */
    private int _folderType;

    /**
     * Folder identifier; when it is empty, doCollectData does not look anything up and uses
     * descriptor 1131 as the folder name.
     */
    private String _folderId;

    /**
     * Display name of the folder, resolved in doCollectData; it is not part of the flat or the XML
     * state, so it is rebuilt on each data collection.
     */
    private String _folderName;

    /**
     * Integer object types to search for; the constructor fills a default list, and setTypes, flat
     * restore and the XML handler replace it; populateSearchEvent joins it with commas into
     * argument 2012.
     */
    protected SimpleListObj _types;

    /**
     * Date filter mode; only the value 2 switches on the date checks in isValidSearchArguments.
     */
    private int _dateType;

    /**
     * With _dateType 2, a value of 2 means the start and end dates are validated; any other value
     * means _intervalValue is validated instead.
     */
    private int _dateSubType;

    /**
     * Date-created selector, passed through as argument 2015 without validation.
     */
    private int _dateCreated;

    /**
     * Unit that goes with _intervalValue, passed through as argument 2016 without validation.
     */
    private int _intervalUnit;

    /**
     * Kept as the raw request string; it is checked as an integer in the range 1 to 9999 only when
     * the interval branch of the date validation applies.
     */
    private String _intervalValue;

    /**
     * Raw start date string, validated against the locale derived from the browser/server locale
     * id.
     */
    private String _startDate;

    /**
     * Raw end date string, validated with the same locale as _startDate.
     */
    private String _endDate;

    /**
     * Owner filter, passed through as argument 2020.
     */
    private int _ownerType;

    /**
     * Description pattern; it is written to the XML state but not to the flat state.
     */
    private String _description;

    /**
     * Set true when validation fails in handleRequest and cleared just before a valid search is
     * dispatched; showResults returns false while it is set.
     */
    private boolean _invalid = false;

    /**
     * Set true when validation fails for any reason other than a missing name alone, and cleared
     * on a valid search; setAdvanced can also change it.
     */
    private boolean _advanced = false;

    /**
     * Codes of the fields that failed the last validation ("nm", "fi", "sd", "ed", "iv"); it is
     * cleared at the start of each validation and read by isFieldValid.
     */
    private ArrayList _invalidList;

    /**
     * Copied into the search object's max wait before each search.
     */
    private int _maxWait = 500;

    /**
     * Copied into the search object's polling frequency before each search.
     */
    private int _pollingFrequency = 150;

    /**
     * Result limit used only when the maxSearchResults preference is missing or empty; see
     * getMaxObjects.
     */
    protected int _maxObjects = 50;

    /**
     * Passed to the folder bean as its block count before each search, together with a block begin
     * of 1.
     */
    private int _blockCount = 10;

    /**
     * Cached folder bean; it stays null until getFolderBean first runs, which either finds an
     * existing child or creates one.
     */
    private FolderBean _folderBean;

    /**
     * Search domain; unlike most of the criteria setters, setDomain does not invalidate child
     * state.
     */
    private int _domain;

    /**
     * Defaults to true; a request value of "0" clears it and any other non-null value sets it; it
     * is sent as "1" or "0".
     */
    private boolean _derefrenceShortcut = true;

    // default values for properties
    protected final static String DEFAULT_ID = ""; //$NON-NLS-1$

    protected final static String DEFAULT_NAME = ""; //$NON-NLS-1$

    /**
     * The constructor copies these defaults into the fields; the integer codes are passed on
     * unchanged in the search event and are not interpreted here.
     */
    protected final static int DEFAULT_WILDCARDS = 1;

    protected final static int DEFAULT_FOLDER_TYPE = 39;

    protected final static String DEFAULT_FOLDER_ID = ""; //$NON-NLS-1$

    protected final static int DEFAULT_DATE_TYPE = 1;

    protected final static int DEFAULT_DATE_SUBTYPE = 2;

    protected final static int DEFAULT_DATE_CREATED = 1;

    protected final static int DEFAULT_INTERVAL_UNIT = 1;

    protected final static String DEFAULT_INTERVAL_VALUE = ""; //$NON-NLS-1$

    protected final static String DEFAULT_START_DATE = ""; //$NON-NLS-1$

    protected final static String DEFAULT_END_DATE = ""; //$NON-NLS-1$

    protected final static int DEFAULT_OWNER_TYPE = 1;

    protected final static String DEFAULT_DESCRIPTION = ""; //$NON-NLS-1$

    protected final static int DEFAULT_DOMAIN = 2;

    private static final String TYPES_DELIMITER = "@"; //$NON-NLS-1$

    // XML state persistence tags and attributes
    protected static final String TAG_BEAN = "bean"; //$NON-NLS-1$

    /**
     * The XML state is a bean element that carries every scalar field as an attribute, with an
     * objecttypes child that holds one type element per entry of _types.
     */
    protected static final String TAG_OBJECT_TYPES = "objecttypes"; //$NON-NLS-1$

    /**
     * Written from the howMuchState argument of saveXMLState; SearchStateHandler does not read it
     * back.
     */
    protected static final String ATT_HOW_MUCH_STATE = "howmuchstate"; //$NON-NLS-1$

    protected static final String ATT_ID = "id"; //$NON-NLS-1$

    protected static final String ATT_NAME = "name"; //$NON-NLS-1$

    protected static final String ATT_WILD_CARDS = "wildcards"; //$NON-NLS-1$

    protected static final String ATT_FOLDER_TYPE = "foldertype"; //$NON-NLS-1$

    protected static final String ATT_FOLDER_ID = "folderid"; //$NON-NLS-1$

    protected static final String ATT_DATE_TYPE = "datetype"; //$NON-NLS-1$

    protected static final String ATT_DATE_SUBTYPE = "datesubtype"; //$NON-NLS-1$

    protected static final String ATT_DATE_CREATED = "datecreated"; //$NON-NLS-1$

    protected static final String ATT_INTERVAL_UNIT = "intervalunit"; //$NON-NLS-1$

    protected static final String ATT_INTERVAL_VAL = "interval"; //$NON-NLS-1$

    protected static final String ATT_START_DATE = "startdate"; //$NON-NLS-1$

    protected static final String ATT_END_DATE = "enddate"; //$NON-NLS-1$

    protected static final String ATT_OWNER_TYPE = "ownertype"; //$NON-NLS-1$

    protected static final String ATT_DESCRIPTION = "desc"; //$NON-NLS-1$

    protected static final String TAG_TYPE = "type"; //$NON-NLS-1$

    /**
     * checkBeanType requires this attribute to equal SEARCH_BEAN_HEADER, so XML saved by a
     * different bean type is rejected.
     */
    protected static final String ATT_BEAN_TYPE = "bt"; //$NON-NLS-1$

    protected final static String SEARCH_BEAN_HEADER = "sb"; //$NON-NLS-1$

    protected final static String ATT_DOMAIN = "domain"; //$NON-NLS-1$

    /**
     * Written with addBoolAttribute and read back with getBoolValue.
     */
    protected final static String ATT_DEREF_SHORTCUT = "derefsc"; //$NON-NLS-1$

    /**
     * Constructor for SearchBeanImpl object
     */
    SearchBeanImpl() {
        // Each criterion starts at its default, so a new bean can be serialized or validated
        // before any request has been read.
        _id = DEFAULT_ID;
        _name = DEFAULT_NAME;
        _wildCards = DEFAULT_WILDCARDS;
        _folderType = DEFAULT_FOLDER_TYPE;
        _folderId = DEFAULT_FOLDER_ID;
        // Kept empty until doCollectData resolves it from _folderId or falls back to a descriptor.
        _folderName = ""; //$NON-NLS-1$
        _dateType = DEFAULT_DATE_TYPE;
        _dateSubType = DEFAULT_DATE_SUBTYPE;
        _dateCreated = DEFAULT_DATE_CREATED;
        _intervalUnit = DEFAULT_INTERVAL_UNIT;
        _intervalValue = DEFAULT_INTERVAL_VALUE;
        _startDate = DEFAULT_START_DATE;
        _endDate = DEFAULT_END_DATE;
        _ownerType = DEFAULT_OWNER_TYPE;
        _description = DEFAULT_DESCRIPTION;
        _domain = DEFAULT_DOMAIN;

        // The default type list is nine fixed codes followed by up to two codes that depend on
        // enabled features; a non-empty types argument in a request replaces the whole list.
        _types = new SimpleListObj();

        _types.add(3);
        _types.add(768);
        _types.add(769);
        _types.add(774);
        _types.add(770);
        _types.add(773);
        _types.add(14081);
        _types.add(14080);
        _types.add(8);

        //DataMart objects
        if (isFeatureAvailable("datamart-execution")) { //$NON-NLS-1$
            _types.add(772);
        }

        if (isFeatureAvailable("bulk-export-execution")) { //$NON-NLS-1$
            _types.add(775);
        }

        // Initial capacity only; a failed validation adds at most five codes.
        _invalidList = new ArrayList(16);

        // Initial status; getXMLStatus may still report 2 from the folder bean until event 2005
        // sets 5.
        _status = 3;
    }

    /**
     * Via this method, the WebApp will ask Bean for their new Web Event. You can
     * use argument to implement different events.
     * 
     * @param argEvent
     * @return WebEvent
     */
    public WebEvent getWebEvent(int argEvent) {
        final String METHOD_NAME = "getWebEvent"; //$NON-NLS-1$        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, String.valueOf(argEvent));
        }

        WebEvent event = null;
        // Event 2003 is built by the folder bean, so its argument names are the ones the folder
        // bean defines; handleRequest relies on the same event when it reads the request fields.
        switch (argEvent) {
        case 2003:
            event = getFolderBean().getWebEvent(argEvent);
            break;
        default:
            event = super.getWebEvent(argEvent);
            break;
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, event);
        }
        return event;
    }

    /**
     * Handles the request described by the given request keys.
     * 
     * @param WebKeys
     * @throws WebException
     */
    public boolean handleRequest(RequestKeys WebKeys) throws WebException {
        final String METHOD_NAME = "handleRequest"; //$NON-NLS-1$        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, WebKeys);
        }
        boolean handled = false;

        // When an event handler is attached, it receives the whole request and the built-in
        // dispatch below is skipped.
        if (getWebEventHandler() != null) {
            handled = getWebEventHandler().handleRequest(WebKeys);
        } else {
            // Without an event name the method returns false and does not touch the fields.
            String value = WebKeys
                    .getValue(GenericWebEvent.URL_EVENT_NAME);

            if (value != null) {

                WebEvent newEvent = null;
                // Integer.parseInt throws NumberFormatException if the event value is not numeric,
                // and that exception propagates to the caller.
                switch (Integer.parseInt(value)) {
                case 2003:

                    // The event is fetched first because readFieldsFromRequest asks it for the
                    // request argument name of each field id.
                    newEvent = getFolderBean().getWebEvent(2003);
                    // Fields are read before validation, so an invalid request still leaves the
                    // submitted values in the bean and the form can show them again.
                    readFieldsFromRequest(WebKeys, newEvent);

                    if (!isValidSearchArguments()) {
                        _invalid = true;

                        // Only the name is missing: show the name warning;
                        // otherwise show the general warning and switch to the advanced criteria
                        String errorMessage;
                        // For example, if only the name is empty the list is ["nm"] and descriptor
                        // 552 is used; if the name and folder are both missing the list is
                        // ["nm","fi"], so descriptor 460 is used and the advanced view is turned
                        // on.
                        if ((_invalidList.size() <= 1) && _invalidList.contains("nm")) { //$NON-NLS-1$
                            errorMessage = getDescriptor(552);
                        } else {
                            errorMessage = getDescriptor(460);
                            _advanced = true;
                        }

                        // The exception carries code -10; the SEVERE log entry is written before
                        // the throw, so every rejected search is logged.
                        WebAppException ex = new WebAppException(errorMessage, -10);

                        Log.logger.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, "EXCEPTION", ex); //$NON-NLS-1$
                        throw ex;
                    }

                    // The search object is configured before the event is dispatched, so the
                    // folder bean runs the search with these limits and flags.
                    WebSearch search = getFolderBean().getSearchObject();
                    search.setSearchFlags(264);

                    search.setFlags(getSearchObjectFlags());

                    search.setDomain(_domain);

                    // getMaxObjects may parse the maxSearchResults preference, so a non-numeric
                    // preference makes this step throw.
                    search.setMaxObjects(getMaxObjects());
                    search.setMaxWait(_maxWait);

                    search.setPollingFrequency(_pollingFrequency);

                    // The search object's own type list is emptied; the bean's types reach the
                    // folder bean as argument 2012 of the populated event.
                    search.types().clear();

                    // Paging restarts at the first block on every new search.
                    getFolderBean().setBlockCount(_blockCount);
                    getFolderBean().setBlockBegin(1);

                    // The flags are cleared only after validation has passed and before the event
                    // is dispatched, so showResults can return true for this search.
                    _invalid = false;
                    _advanced = false;
                    populateSearchEvent(newEvent);
                    // The populated event is wrapped as request keys (with 352) and handled by the
                    // folder bean; its return value becomes the result of this method.
                    handled = getFolderBean()
                            .handleRequest(
                                    new StringRequestKeys(
                                            newEvent,
                                            352));
                    break;

                case 2005:
                    // Event 2005 sets the status to 5, which getXMLStatus then reports without
                    // consulting the folder bean; the original keys go to the folder bean and the
                    // request is reported as handled whatever that call returns.
                    _status = 5;
                    getFolderBean().handleRequest(WebKeys);
                    handled = true;
                    break;

                default:
                    // Any other event is routed by source name: getNextSourceName finds the next
                    // child on the path from this bean, and the request is left unhandled when no
                    // source or no child name is found.
                    String src = WebKeys
                            .getValue(GenericWebEvent.URL_SOURCE_NAME);
                    if (src != null) {
                        String name = GenericEventHandler.getNextSourceName(
                                getPath(), src);
                        if (name != null) {
                            handled = getChild(name).handleRequest(WebKeys);
                        }
                    }
                    break;

                } // switch
            }// if
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, String.valueOf(handled));
        }
        return handled;
    }

    /**
     * Returns the flags set on the search object. Derived beans may override it.
     */
    protected int getSearchObjectFlags() {
        // Constant flag set applied to the search object in handleRequest; a subclass can override
        // this method to change it.
        return 805324291;
    }

    /**
     * Read parameters of the search process from the request keys.
     */
    private void readFieldsFromRequest(RequestKeys keys, WebEvent event) {
        final String METHOD_NAME = "readFieldsFromRequest"; //$NON-NLS-1$        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { keys,
                                                                       event });
        }

        // Each field is read under the argument name that the event gives for its id, with the
        // current value as the fallback argument, so the same ids round-trip through
        // populateSearchEvent.
        _id = HTTPHelper.fixString(keys,
                event
                        .getArgumentName(2007),
                _id);

        // The name and, further down, the description pass an extra true flag that the other
        // string fields do not pass.
        _name = HTTPHelper
                .fixString(
                        keys,
                        event
                                .getArgumentName(2008),
                        _name, true);

        _wildCards = HTTPHelper
                .fixInt(keys,
                        event
                                .getArgumentName(2009),
                        _wildCards);

        _folderType = HTTPHelper
                .fixInt(keys,
                        event
                                .getArgumentName(2011),
                        _folderType);

        _folderId = HTTPHelper
                .fixString(keys,
                        event
                                .getArgumentName(2010),
                        _folderId);

        _dateType = HTTPHelper
                .fixInt(keys,
                        event
                                .getArgumentName(2013),
                        _dateType);

        _dateSubType = HTTPHelper
                .fixInt(keys,
                        event
                                .getArgumentName(2014),
                        _dateSubType);

        _dateCreated = HTTPHelper
                .fixInt(keys,
                        event
                                .getArgumentName(2015),
                        _dateCreated);

        _intervalUnit = HTTPHelper
                .fixInt(keys,
                        event
                                .getArgumentName(2016),
                        _intervalUnit);

        _intervalValue = HTTPHelper
                .fixString(keys,
                        event
                                .getArgumentName(2017),
                        _intervalValue);

        _startDate = HTTPHelper
                .fixString(keys,
                        event
                                .getArgumentName(2018),
                        _startDate);

        _endDate = HTTPHelper
                .fixString(keys,
                        event
                                .getArgumentName(2019),
                        _endDate);

        _ownerType = HTTPHelper
                .fixInt(keys,
                        event
                                .getArgumentName(2020),
                        _ownerType);

        _description = HTTPHelper
                .fixString(
                        keys,
                        event
                                .getArgumentName(2021),
                        _description, true);

        _domain = HTTPHelper.fixInt(keys,
                event.getArgumentName(2026),
                _domain);

        // Only an explicit "0" turns dereferencing off; when the argument is absent the previous
        // value is kept.
        String isBoolDerefShortcut = keys.getValue(event.getArgumentName(2032));

        if (isBoolDerefShortcut != null) {
            if ("0".equals(isBoolDerefShortcut)) //$NON-NLS-1$
            {
                _derefrenceShortcut = false;
            } else {
                _derefrenceShortcut = true;
            }
        }

        // setTypes leaves _types unchanged for a null or empty value and throws
        // WebAppRuntimeException for a non-numeric token; because this call comes last, the other
        // fields have already been updated when it throws.
        setTypes(keys
                .getValue(event
                        .getArgumentName(2012)));

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Fills the parameter of the search event.
     */
    protected void populateSearchEvent(WebEvent event) {
        // Builds a comma-joined list of the types, for example [3, 768, 8] gives "3,768,8", with
        // no trailing comma.
        StringBuffer types = new StringBuffer();

        for (int i = 0; i < _types.size(); i++) {
            if (i > 0) {
                types.append(","); //$NON-NLS-1$
            }
            types.append(_types.item(i));
        }
        // Each field is written under the same argument id that readFieldsFromRequest reads it
        // from, so a field set here can be read back by the next request.
        event.setArgumentValue(2007, _id);
        event.setArgumentValue(2008,
                _name);
        event.setArgumentValue(2009,
                String.valueOf(_wildCards));
        event.setArgumentValue(
                2011,
                String.valueOf(_folderType));
        event.setArgumentValue(
                2010, _folderId);
        event.setArgumentValue(2013,
                String.valueOf(_dateType));
        event.setArgumentValue(2014,
                String.valueOf(_dateSubType));
        event.setArgumentValue(2015,
                String.valueOf(_dateCreated));
        event.setArgumentValue(2016,
                String.valueOf(_intervalUnit));
        event.setArgumentValue(2017,
                _intervalValue);
        event.setArgumentValue(2018,
                _startDate);
        event.setArgumentValue(2019,
                _endDate);
        event.setArgumentValue(2020,
                String.valueOf(_ownerType));
        event.setArgumentValue(2021,
                _description);
        event.setArgumentValue(2012,
                types.toString());
        event.setArgumentValue(2026,
                String.valueOf(_domain));
        // The flag is encoded as "1" or "0", which matches the "0" check in readFieldsFromRequest.
        event.setArgumentValue(2032,
                _derefrenceShortcut ? "1" : "0"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Returns <code>true</code> if the parameters of the search process are valid,
     * <code>false</code> otherwise.
     */
    private boolean isValidSearchArguments() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "isValidSearchArguments"); //$NON-NLS-1$
        }
        boolean isValid = true;
        // Cleared first so that codes from an earlier failed attempt do not outlive a corrected
        // request.
        _invalidList.clear();
        // All checks run, not just the first failing one, so _invalidList can list several fields
        // at once.
        if ((_name == null) || (_name.length() == 0)) {
            _invalidList.add("nm"); //$NON-NLS-1$
            isValid = false;
        }

        if ((_folderType == 0)
                && ((_folderId == null) || (_folderId.length() == 0))) {
            _invalidList.add("fi"); //$NON-NLS-1$
            isValid = false;
        }

        if (_dateType == 2) {
            if (_dateSubType == 2) {
                Locale locale = null;
                // The locale id is expected to be numeric; a value that does not parse falls back
                // to the JVM default locale instead of failing validation.
                String lcid = getAppContext().getBrowserServerLocaleId();

                try {
                    locale = ErrorMsgLib.convertLCIDToJavaLocale(Integer
                            .parseInt(lcid));
                } catch (NumberFormatException e) {
                    locale = Locale.getDefault();
                }

                // Both dates are checked separately, so one bad date flags only "sd" or only "ed".
                if (!ValidationHelper.isValidDate(_startDate, locale)) {
                    _invalidList.add("sd"); //$NON-NLS-1$
                    isValid = false;
                }
                if (!ValidationHelper.isValidDate(_endDate, locale)) {
                    _invalidList.add("ed"); //$NON-NLS-1$
                    isValid = false;
                }
            } else if (!ValidationHelper.isValidInt(_intervalValue, 1, 9999)) {
                _invalidList.add("iv"); //$NON-NLS-1$
                isValid = false;
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "isValidSearchArguments", String.valueOf(isValid)); //$NON-NLS-1$
        }
        return isValid;
    }

    public void doCollectData() {
        final String METHOD_NAME = "doCollectData"; //$NON-NLS-1$
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME);
        }
        // The superclass collects its data first; the folder name is resolved afterwards.
        super.doCollectData();
        if (_folderId.length() > 0) {
            try {
                // The folder is looked up by id with object type 8 and a true flag; any exception
                // during the lookup is logged as a warning and the descriptor 1131 text is shown
                // instead.
                _folderName = getWebObjectsFactory(getFolderBean()).getObjectSource().getObject(
                        _folderId,
                        8,
                        true).getName();
            } catch (Exception ex) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
                        "Couldn't find folder with id " + _folderId); //$NON-NLS-1$
                _folderName = getDescriptor(1131);
            }
        } else {
            _folderName = getDescriptor(1131);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Returns <code>true</code> if the result page should be displayed, otherwise
     * <code>false</code> is returned. Condition for display the content of result
     * page is: 1. Search is defined. 2. Search object status is 0. 3. Search
     * arguments are valid.
     * 
     */
    public boolean showResults() {
        final String METHOD_NAME = "showResults"; //$NON-NLS-1$
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME);
        }

        boolean shouldShow = false;

        // Results are shown only when the folder bean has a search defined, its search object
        // reports status 0 and the last validation did not fail.
        if (getFolderBean().isSearchDefined()) {
            shouldShow = (getFolderBean().getSearchObject().getStatus() == 0)
                    && !_invalid;
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, String.valueOf(shouldShow));
        }
        return shouldShow;
    }

    public boolean isFieldValid(String field) {
        final String METHOD_NAME = "isFieldValid"; //$NON-NLS-1$
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, field);
        }

        // Takes one of the codes recorded by isValidSearchArguments; any other string, or a field
        // that was never validated, counts as valid.
        boolean isValid = !_invalidList.contains(field);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, String.valueOf(isValid));
        }

        return isValid;
    }

    protected void doFlatState(FlatStateSerializer argSerializer,
            int howMuchState, FlatStateTokenizer argFlatStateTokenizer) {
        final String METHOD_NAME = "doFlatState"; //$NON-NLS-1$

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME);
        }
        // Superclass state is written or read first, so its tokens come before this bean's tokens
        // in the stream.
        super.doFlatState(argSerializer, howMuchState, argFlatStateTokenizer);

        // A non-null serializer means save; otherwise the state is restored from the tokenizer,
        // and the order of the add calls must match the next calls exactly.
        if (argSerializer != null) { // save
            argSerializer.addStr(_id);

            // use the UTF-8 encoder twice to allow for a double decode
            String encodedName = _name;
            // Only a non-empty name is double-encoded; if UTF-8 encoding fails, the raw name is
            // written and a warning is logged.
            if (!StringUtils.isEmpty(_name)) {
                try {
                    encodedName = WebURLEncoder.doubleEncode(_name, "UTF-8"); //$NON-NLS-1$
                } catch (UnsupportedEncodingException e) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, e.getMessage());
                }
            }

            argSerializer.addStr(encodedName);
            argSerializer.addInt(_wildCards);
            argSerializer.addInt(_folderType);
            // The description and folder name are not written, so after a flat restore they keep
            // their current values.
            argSerializer.addStr(_folderId);
            argSerializer.addInt(_dateType);
            argSerializer.addInt(_dateSubType);
            argSerializer.addInt(_dateCreated);
            argSerializer.addInt(_intervalUnit);
            argSerializer.addStr(_intervalValue);
            argSerializer.addStr(_startDate);
            argSerializer.addStr(_endDate);
            argSerializer.addInt(_ownerType);
            argSerializer.addInt(_domain);
            argSerializer.addBoolean(_derefrenceShortcut);
            // The types go out as a group of values, which restore reads back through a nested
            // tokenizer.
            argSerializer.addValues(_types.elements());
        } else { // restore
            // Restore goes through the setters, so most of them also call invalidateChildrenState;
            // setDomain and setDerefrenceShortcut do not.
            setSearchID(argFlatStateTokenizer.nextStr());

            // use the UTF-8 decoder twice to get the actual name back.
            String searchName = argFlatStateTokenizer.nextStr();
            // Reverses the double encoding applied at save; a decoding failure keeps the
            // still-encoded string as the name.
            if (!StringUtils.isEmpty(searchName)) {
                try {
                    searchName = WebURLDecoder.doubleDecode(searchName, "UTF-8"); //$NON-NLS-1$
                } catch (UnsupportedEncodingException e) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, e.getMessage());
                }
            }
            setNamePattern(searchName);

            setWildCards(argFlatStateTokenizer.nextInt());
            setFolderType(argFlatStateTokenizer.nextInt());
            setFolderID(argFlatStateTokenizer.nextStr());
            setDateType(argFlatStateTokenizer.nextInt());
            setDateSubType(argFlatStateTokenizer.nextInt());
            setDateCreated(argFlatStateTokenizer.nextInt());
            setIntervalUnit(argFlatStateTokenizer.nextInt());
            setIntervalValue(argFlatStateTokenizer.nextStr());
            setStartDate(argFlatStateTokenizer.nextStr());
            setEndDate(argFlatStateTokenizer.nextStr());
            setOwnerType(argFlatStateTokenizer.nextInt());
            setDomain(argFlatStateTokenizer.nextInt());
            setDerefrenceShortcut(argFlatStateTokenizer.nextBoolean());

            // A null nested tokenizer leaves the current type list in place; otherwise the list is
            // rebuilt, and a non-numeric token makes Integer.valueOf throw NumberFormatException.
            FlatStateTokenizer tokenizer = argFlatStateTokenizer.nextTokenizer();
            if (tokenizer != null) {
                this._types = new SimpleListObj();

                while (tokenizer.hasMoreTokens()) {
                    this._types.add(Integer.valueOf(tokenizer.nextStr()));
                }
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }

    }

    protected void saveXMLState(XMLStateSerializer paramSerializer, int howMuchState)
            throws UnsupportedOperationException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "saveXMLState", "ENTRY", String.valueOf(howMuchState)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // A howMuchState of 0 is rejected with UnsupportedOperationException and any value other
        // than 1 or 2 with IllegalArgumentException, each logged before it is thrown.
        if (howMuchState == 0) {
            UnsupportedOperationException ex = new UnsupportedOperationException(
                    "Search Bean does not support this method for howMuchState = " + howMuchState); //$NON-NLS-1$
            Log.logger.logp(Level.WARNING, CLASS_NAME, "saveXMLState", "EXCEPTION", ex); //$NON-NLS-1$ //$NON-NLS-2$
            throw ex;
        } else if (!((howMuchState == 1) || (howMuchState == 2))) {
            IllegalArgumentException ex = new IllegalArgumentException(
                    "Input parameter for howMuchState should be a value in EnumWebPersistableState."); //$NON-NLS-1$
            Log.logger.logp(Level.WARNING, CLASS_NAME, "saveXMLState", "EXCEPTION", ex); //$NON-NLS-1$ //$NON-NLS-2$
            throw ex;
        }
        // The bean element is tagged with bt="sb", which checkBeanType requires when the state is
        // loaded.
        paramSerializer.addChild(TAG_BEAN).addAttribute(ATT_BEAN_TYPE, SEARCH_BEAN_HEADER);
        paramSerializer.addAttribute(ATT_HOW_MUCH_STATE, howMuchState);
        paramSerializer.addAttribute(ATT_ID, _id);
        // Unlike the flat state, the name is written as is, since the XML builder stores it as an
        // attribute.
        paramSerializer.addAttribute(ATT_NAME, _name);
        paramSerializer.addAttribute(ATT_WILD_CARDS, _wildCards);
        paramSerializer.addAttribute(ATT_FOLDER_TYPE, _folderType);
        paramSerializer.addAttribute(ATT_FOLDER_ID, _folderId);
        paramSerializer.addAttribute(ATT_DATE_TYPE, _dateType);
        paramSerializer.addAttribute(ATT_DATE_SUBTYPE, _dateSubType);
        paramSerializer.addAttribute(ATT_DATE_CREATED, _dateCreated);
        paramSerializer.addAttribute(ATT_INTERVAL_UNIT, _intervalUnit);
        paramSerializer.addAttribute(ATT_INTERVAL_VAL, _intervalValue);
        paramSerializer.addAttribute(ATT_START_DATE, _startDate);
        paramSerializer.addAttribute(ATT_END_DATE, _endDate);
        paramSerializer.addAttribute(ATT_OWNER_TYPE, _ownerType);
        // The description is included here although the flat state leaves it out.
        paramSerializer.addAttribute(ATT_DESCRIPTION, _description);
        paramSerializer.addAttribute(ATT_DOMAIN, _domain);
        paramSerializer.addBoolAttribute(ATT_DEREF_SHORTCUT, _derefrenceShortcut);
        // Each entry of _types becomes a type element under objecttypes; the loop casts each entry
        // to Integer.
        XMLBuilder objectTypesElt = paramSerializer.addChild(TAG_OBJECT_TYPES);
        for (Enumeration typesEnum = _types.elements(); typesEnum.hasMoreElements();) {
            Integer type = (Integer) typesEnum.nextElement();
            objectTypesElt.addValueTag(TAG_TYPE, type);
        }

        // Elements are closed innermost first, objecttypes before bean.
        paramSerializer.closeElements(TAG_OBJECT_TYPES, true);
        paramSerializer.closeElements(TAG_BEAN, true);
    }

    /**
     * Core method of SAX2 implementation: allows to receive SAX2 callback events to load
     * the XML state of this Web bean.
     * 
     * @returns SAX2 handler that delegates events to the calling bean.
     * 
     */
    protected AbstractHandler getStateHandler() {
        // A new handler is returned on each call; it writes straight into this bean's fields as
        // parse events arrive.
        return new SearchStateHandler();
    }

    //
    // accessor methods implementing the SearchBean interface
    //

    public void setAdvanced(boolean isAdvanced) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setAdvanced", "Property value", String.valueOf(isAdvanced)); //$NON-NLS-1$
        }
        _advanced = isAdvanced;
    }

    public boolean isAdvanced() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "isAdvanced", "Property value", String.valueOf(_advanced)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return _advanced;
    }

    public String getFolderID() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getFolderID", "Property value", _folderId); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return _folderId;
    }

    public void setFolderID(String folderId) {
        final String METHOD_NAME = "setFolderID"; //$NON-NLS-1$        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, folderId);
        }
        this._folderId = folderId;
        // Changing a search criterion marks the children's state as out of date; the other
        // criteria setters do the same.
        invalidateChildrenState();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    public int getFolderType() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getFolderType", "Property value", String.valueOf(_folderType)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return _folderType;
    }

    public void setFolderType(int folderType) {
        final String METHOD_NAME = "setFolderType"; //$NON-NLS-1$
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, String.valueOf(folderType));
        }
        this._folderType = folderType;
        invalidateChildrenState();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    public void setMaxWait(int maxWait) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setMaxWait", "Property value", String.valueOf(maxWait)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        _maxWait = maxWait;
    }

    public int getMaxWait() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getMaxWait", "Property value", String.valueOf(_maxWait)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return _maxWait;
    }

    /**
     * Sets only the fallback limit; a non-empty maxSearchResults preference still wins in
     * getMaxObjects.
     */
    public void setMaxObjects(int maxObjects) {
        _maxObjects = maxObjects;
    }

    public int getMaxObjects() {

        int result = 0;
        // A preference of " 200 " is trimmed and gives 200; a missing or empty preference gives
        // _maxObjects (50 by default); a non-numeric preference throws NumberFormatException.
        String prop = getAppContext().getPreferences().getValue("maxSearchResults"); //$NON-NLS-1$
        if (prop != null && prop.length() > 0) {

            result = Integer.parseInt(prop.trim());
        } else {
            result = _maxObjects;
        }
        return result;
    }

    public void setBlockCount(int blockCount) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setBlockCount", "Property value", String.valueOf(blockCount)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        _blockCount = blockCount;
    }

    public int getBlockCount() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getBlockCount", "Property value", String.valueOf(_blockCount)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return _blockCount;
    }

    public void setPollingFrequency(int pollingFrequency) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setPollingFrequency", "Property value", //$NON-NLS-1$ //$NON-NLS-2$
                    String.valueOf(pollingFrequency));
        }
        _pollingFrequency = pollingFrequency;
    }

    public int getPollingFrequency() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getPollingFrequency", "Property value", //$NON-NLS-1$ //$NON-NLS-2$
                    String.valueOf(_pollingFrequency));
        }
        return _pollingFrequency;
    }

    public FolderBean getFolderBean() {
        final String METHOD_NAME = "getFolderBean"; //$NON-NLS-1$
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME);
        }
        // The children are scanned only while nothing is cached; the first FolderBean child found
        // is kept.
        if (_folderBean == null) {
            for (int i = 0; i < getChildCount(); i++) {
                WebComponent bean = getChild(i);

                if (bean instanceof FolderBean) {
                    _folderBean = (FolderBean) bean;
                    break;
                }
            }
        }
        // When no child is a FolderBean, one is created from the factory, named after this bean
        // plus "_fb" (for example "search" gives "search_fb"), and given the session, context,
        // output format and this bean as parent.
        if (_folderBean == null) {
            // create sub-bean only when it is needed
            _folderBean = (FolderBean) BeanFactory.getInstance()
                    .newBean("FolderBean"); //$NON-NLS-1$
            _folderBean.setName(getName() + "_fb"); //$NON-NLS-1$
            _folderBean.setSessionInfo(getActiveSession());
            _folderBean.setBeanContext(getAppContext());
            _folderBean.setOutputFormat(getOutputFormat());
            _folderBean.setParent(this);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, _folderBean);
        }
        return _folderBean;
    }

    /**
     * Returns the the active connection to the metadata repository.
     * 
     * @returns the active connection to the metadata repository.
     */
    private WebIServerSession getActiveSession() {
        // Returns null when there is no application context or no session manager; the new folder
        // bean is then given a null session.
        if (getAppContext() != null && getAppContext().getAppSessionManager() != null) {
            return getAppContext().getAppSessionManager().getActiveSession();
        }
        return null;
    }

    public int getXMLStatus() {
        final String METHOD_NAME = "getXMLStatus"; //$NON-NLS-1$
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME);
        }
        FolderBean folderBean = getFolderBean();
        int status = _status;
        // For example, _status 3 with a folder bean status of 2 gives 2, and _status 5 gives 5
        // whatever the folder bean reports.
        if (_status != 5) {
            if ((folderBean != null)
                    && (folderBean.getXMLStatus() == 2)) {
                status = 2;
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, String.valueOf(status));
        }
        return status;
    }

    public String getSearchID() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getSearchID", "Property value", _id); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return _id;
    }

    public void setSearchID(String searchID) {
        final String METHOD_NAME = "setSearchID"; //$NON-NLS-1$        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, searchID);
        }

        _id = searchID;
        invalidateChildrenState();

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    public String getNamePattern() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getNamePattern", "Property value", _name); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return _name;
    }

    public void setNamePattern(String name) {
        final String METHOD_NAME = "setNamePattern"; //$NON-NLS-1$
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, name);
        }

        _name = name;

        invalidateChildrenState();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    public int getWildCards() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getWildCards", "Property value", String.valueOf(_wildCards)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return _wildCards;
    }

    public void setWildCards(int wildCards) {
        final String METHOD_NAME = "setWildCards"; //$NON-NLS-1$        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, String.valueOf(_wildCards));
        }

        this._wildCards = wildCards;
        invalidateChildrenState();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    public String getFolderName() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getFolderName", "Property value", _folderName); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return _folderName;
    }

    public int getDateType() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getDateType", "Property value", String.valueOf(_dateType)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return _dateType;
    }

    public void setDateType(int dateType) {
        final String METHOD_NAME = "setDateType"; //$NON-NLS-1$        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, String.valueOf(dateType));
        }
        this._dateType = dateType;

        invalidateChildrenState();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    public int getDateSubType() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getDateSubType", "Property value", String.valueOf(_dateSubType)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return _dateSubType;
    }

    public void setDateSubType(int dateSubType) {
        final String METHOD_NAME = "setDateSubType"; //$NON-NLS-1$
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, String.valueOf(dateSubType));
        }
        this._dateSubType = dateSubType;
        invalidateChildrenState();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    public int getDateCreated() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getDateCreated", "Property value", String.valueOf(_dateCreated)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return _dateCreated;
    }

    public void setDateCreated(int dateCreated) {
        final String METHOD_NAME = "setDateCreated"; //$NON-NLS-1$
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, String.valueOf(dateCreated));
        }
        this._dateCreated = dateCreated;
        invalidateChildrenState();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    public int getIntervalUnit() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getIntervalUnit", "Property value", String.valueOf(_intervalUnit)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return _intervalUnit;
    }

    public void setIntervalUnit(int intervalUnit) {
        final String METHOD_NAME = "setIntervalUnit"; //$NON-NLS-1$        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, String.valueOf(intervalUnit));
        }
        this._intervalUnit = intervalUnit;
        invalidateChildrenState();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    public String getIntervalValue() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getIntervalValue", "Property value", _intervalValue); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return _intervalValue;
    }

    public void setIntervalValue(String intervalValue) {
        final String METHOD_NAME = "setIntervalValue"; //$NON-NLS-1$
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, intervalValue);
        }
        this._intervalValue = intervalValue;
        invalidateChildrenState();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    public String getStartDate() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getStartDate", "Property value", _startDate); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return _startDate;
    }

    public void setStartDate(String startDate) {
        final String METHOD_NAME = "setStartDate"; //$NON-NLS-1$        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, startDate);
        }
        this._startDate = startDate;
        invalidateChildrenState();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    public String getEndDate() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getEndDate", "Property value", _endDate); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return _endDate;
    }

    public void setEndDate(String endDate) {
        final String METHOD_NAME = "setEndDate"; //$NON-NLS-1$        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, endDate);
        }
        this._endDate = endDate;
        invalidateChildrenState();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    public int getOwnerType() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getOwnerType", "Property value", String.valueOf(_ownerType)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return _ownerType;
    }

    public void setOwnerType(int ownerType) {
        final String METHOD_NAME = "setOwnerType"; //$NON-NLS-1$        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, String.valueOf(ownerType));
        }
        this._ownerType = ownerType;
        invalidateChildrenState();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    public String getDescriptionPattern() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getDescriptionPattern", "Property value", _description); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return _description;
    }

    public void setDescriptionPattern(String pattern) {
        final String METHOD_NAME = "setDescriptionPattern"; //$NON-NLS-1$
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, pattern);
        }
        this._description = pattern;
        invalidateChildrenState();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    public SimpleListObj getTypes() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getTypes", "Property value", _types.toString()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return _types;
    }

    public void setTypes(String typesStr) {
        // A null or empty string leaves the current list unchanged; otherwise the list is rebuilt
        // from the tokens.
        if (StringUtils.isNotEmpty(typesStr)) {
            _types.clear();
            try {
                // Tokens may be separated by spaces, commas or semicolons, so "3, 8;55" gives the
                // tokens 3, 8 and 55.
                StringTokenizer tokenizer = new StringTokenizer(typesStr,
                        " ,;"); //$NON-NLS-1$
                // The feature checks below ask the folder bean, which may be created by this call.
                FolderBean folderBean = getFolderBean();
                while (tokenizer.hasMoreElements()) {
                    int objectType = Integer.parseInt(tokenizer.nextToken());

                    // A zero token is skipped and does not end up in the list.
                    if (objectType == 0) {
                        continue;
                    }

                    _types.add(objectType);

                    // Type 3 is expanded with its related codes; for example "3,55" gives 3, 768,
                    // 769, 774, 770, 773, then 772 and 775 when those features are enabled, then
                    // 55, 14080, 14081.
                    if (objectType == 3) {
                        _types.add(768);
                        _types.add(769);
                        _types.add(774);
                        _types.add(770);
                        _types.add(773);

                        // DataMart objects
                        if (folderBean != null && folderBean.isFeatureAvailable("datamart-execution")) { //$NON-NLS-1$
                            _types.add(772);
                        }

                        if (folderBean != null && folderBean.isFeatureAvailable("bulk-export-execution")) { //$NON-NLS-1$
                            _types.add(775);
                        }

                        continue;
                    }

                    if (objectType == 55) {
                        _types.add(14080);
                        _types.add(14081);
                        continue;
                    }
                }
            } catch (NumberFormatException ex) {
                Log.logger
                        .logp(
                                Level.SEVERE,
                                CLASS_NAME,
                                "setTypes",
                                "Invalid object types:'" + typesStr + "'. Object types should be comma separated list of integers, whose values are taken from EnumDSSXMLObjectTypes or EnumDSSXMLObjectSubTypes", //$NON-NLS-1$ //$NON-NLS-2$
                                ex);
                _types.clear();
                throw new WebAppRuntimeException("Invalid object types:'" + typesStr //$NON-NLS-1$
                        + "'. Object types should be comma separated list of integers, whose values are taken from EnumDSSXMLObjectTypes or EnumDSSXMLObjectSubTypes", //$NON-NLS-1$
                        ex);
            }
        }
    }

    public int getDomain() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getDomain", "Property value", String.valueOf(_domain)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return _domain;
    }

    public void setDomain(int domain) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setDomain", "Property value", String.valueOf(domain)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // Unlike the criteria setters above, this does not call invalidateChildrenState.
        _domain = domain;

    }

    public boolean isDerefrenceShortcut() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getDerefrenceShortcut", "Property value", String.valueOf(_derefrenceShortcut)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return _derefrenceShortcut;
    }

    public void setDerefrenceShortcut(boolean derefrenceShortcut) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setDerefrenceShortcut", "Property value", String.valueOf(derefrenceShortcut)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // Does not call invalidateChildrenState either, so a flat restore of this value alone does
        // not mark the children out of date.
        _derefrenceShortcut = derefrenceShortcut;
    }

    /**
     * Nested class to parse this Web bean state from XML
     * 
     */
    private class SearchStateHandler extends AbstractHandler {

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.ralrerix.utils.xml.AbstractHandler#doStartElement(java.lang
         * .String, java.lang.String, java.lang.String,
         * com.ralrerix.utils.xml.AttributesXt)
         */
        protected void doStartElement(String namespaceURI, String localName,
                String strQName, AttributesXt attrs) throws Exception {
            // Depth 1 is the bean element; checkBeanType runs first, so a mismatched or missing
            // bean type throws before any field is overwritten.
            if (depth == 1) {
                if (TAG_BEAN.equals(localName)) {
                    checkBeanType(attrs, SEARCH_BEAN_HEADER);
                    _id = attrs.getValue(ATT_ID);
                    _name = attrs.getValue(ATT_NAME);
                    // Integer.parseInt throws NumberFormatException if an int attribute is missing
                    // or not numeric, and the fields assigned before it keep their new values.
                    _wildCards = Integer.parseInt(attrs.getValue(ATT_WILD_CARDS));
                    _folderType = Integer.parseInt(attrs.getValue(ATT_FOLDER_TYPE));
                    _folderId = attrs.getValue(ATT_FOLDER_ID);
                    _dateType = Integer.parseInt(attrs.getValue(ATT_DATE_TYPE));
                    _dateSubType = Integer.parseInt(attrs.getValue(ATT_DATE_SUBTYPE));
                    _dateCreated = Integer.parseInt(attrs.getValue(ATT_DATE_CREATED));
                    _intervalUnit = Integer.parseInt(attrs.getValue(ATT_INTERVAL_UNIT));
                    _intervalValue = attrs.getValue(ATT_INTERVAL_VAL);
                    _startDate = attrs.getValue(ATT_START_DATE);
                    _endDate = attrs.getValue(ATT_END_DATE);
                    _ownerType = Integer.parseInt(attrs.getValue(ATT_OWNER_TYPE));
                    _description = attrs.getValue(ATT_DESCRIPTION);
                    _domain = Integer.parseInt(attrs.getValue(ATT_DOMAIN));
                    _derefrenceShortcut = attrs.getBoolValue(ATT_DEREF_SHORTCUT);
                }
            } else if (depth == 2) {
                if (TAG_OBJECT_TYPES.equals(localName)) {
                    // The type list is replaced only when an objecttypes element is present, so
                    // XML without it keeps the current list.
                    _types = new SimpleListObj();
                }
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.ralrerix.utils.xml.AbstractHandler#doEndElement(java.lang
         * .String, java.lang.String, java.lang.String)
         */
        protected void doEndElement(String namespaceURI, String localName,
                String strQName) {
            // Depth 3 is a type element inside objecttypes; its text is read when the element
            // closes, when it is complete.
            if (depth == 3) {
                if (TAG_TYPE.equals(localName)) {
                    String type = getText();
                    // Empty type elements are skipped, and non-numeric text makes Integer.valueOf
                    // throw NumberFormatException.
                    if (type != null && !type.equals("")) { //$NON-NLS-1$
                        _types.add(Integer.valueOf(type));
                    }
                }
            }
        }

        /**
         * Verify the persisted Web bean type attribute matches this Web bean type
         * 
         * @param attrs
         * @param type
         */
        protected void checkBeanType(AttributesXt attrs, String type)
                throws IllegalArgumentException {
            // Rejects both a missing bt attribute and one that differs from the expected type,
            // with a message for each case.
            String beanType = attrs.getValue(ATT_BEAN_TYPE);
            if (StringUtils.isEmpty(beanType))
                throw new IllegalArgumentException("Bean Type not present"); //$NON-NLS-1$
            if (!type.equals(beanType))
                throw new IllegalArgumentException("Bean Type incorrect : " + beanType); //$NON-NLS-1$
        }
    }

}
