package com.ralrerix.web.app.beans;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.ValidationHelper;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.WebAppSessionManager;
import com.ralrerix.web.app.transforms.AbstractPreferencesTransform;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.cache.ResourceCacheManager;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.controller.ControllerHelper;
import com.ralrerix.web.objects.FeatureInfo;
import com.ralrerix.web.objects.FeatureInfoImpl;
import com.ralrerix.web.objects.FeatureInfos;
import com.ralrerix.web.objects.FeatureInfosImpl;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.preferences.EnumPreferenceLevels;
import com.ralrerix.web.preferences.PreferenceLevel;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.transform.DefaultStyleRequestContext;
import com.ralrerix.web.transform.StyleRequestContext;
import com.ralrerix.web.transform.Transform;
import com.ralrerix.web.transform.WebTransformException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implementation of preferences Bean.
 *
 * This bean loads its group sets and groups from the configuration file
 * <code>preferencesGroups.xml</code> and renders the transform of the
 * current group.
 */
@Deprecated
public class PreferencesBeanImpl extends AbstractPersistableAppComponent implements PreferencesBean {

    private static HashList _globalGroupSets = null;
    private static Object _globalGroupSync = new Object();

    private HashList _groupSets;
    private HashMap<String, String> _tempPreferences;
    private HashMap<String, String> _advSettingsVisibility;
    private FeatureInfos _featureInfos;

    protected String _currentGroupSet = "";
    protected String _currentGroup = "";
    protected String _prevGroupName = "";
    protected String _applyToAllProjects = "1";

    /**
     * Flag to know if the user must be logged for accessing this page.
     */
    private boolean _isLoginRequired = false;

    private static final String TAG_GROUP_SET = "group-set";
    private static final String TAG_GROUP = "group";

    private static final String ATT_DESC = "desc";
    private static final String ATT_NAME = "name";
    private static final String ATT_DESC_ID = "desc-id";
    private static final String ATT_URL = "url";
    private static final String ATT_EVENT = "event";
    private static final String ATT_FEATURE_ID = "feature-id";
    private static final String ATT_VISIBLE = "visible";
    private static final String ATT_LEVEL = "level";
    private static final String ATT_TRANSFORM = "transform";
    private static final String ATT_STYLE = "style";
    private static final String ATT_ALL_PROJECTS = "all-projects";

    /**
     * Token used by WebComponent state.
     */
    protected final String TOKEN_DIV=";";
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.PreferencesBeanImpl";

    //Map with last values updated by user 
    private Map values;
    //Current validation errors
    private PreferencesException validationErrors;
    /**
     * Implements {@link PreferencesBean#afterUpdate(Map, PreferencesException)}.
     */
    public void afterUpdate(Map values, PreferencesException ex) {
        this.values = values;
        this.validationErrors = ex;
    }

    /**
     * Implements {@link PreferencesBean#getValues()}.
     */
    public Map getValues(){
        // Log properties 
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getValues", "Property value", values); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return values;
    }

    /**
     * Implements {@link PreferencesBean#hasValidationErrors()}.
     */
    public boolean hasValidationErrors(){
        // The result is true whenever the last update passed any exception, whether or not it
        // holds per-preference errors.
        Boolean b = validationErrors != null ? Boolean.TRUE : Boolean.FALSE;
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.logp(Level.FINE, CLASS_NAME, "hasValidationErrors", "Property value", b);
        }
        return b;
    }

    //Return exceptions from last update
    public PreferencesException getValidationErrors() {
        return validationErrors;
    }

    /**
     * Implementacion de {@link PreferencesBean#getValidationMessage(String)}.
     */
    public String getValidationMessage(String preferenceName) {
        String msg = null;
        if (validationErrors != null){
            // A message specific to the preference wins. Otherwise the general exception message
            // is shown only for preferences present in the last submitted values, so unrelated
            // fields show nothing. This assumes afterUpdate was given a non-null values map
            // whenever it was given an exception.
            Object ex = validationErrors.getValidationExceptions().get(preferenceName);
            if (ex != null){
                msg = ((Throwable)ex).getMessage();
            }else if (values.containsKey(preferenceName)){
                msg = validationErrors.getMessage();
            }
        }
        return msg;
    }

    /**
     * Indicates valid value for provided preference.
     * @param preferenceName The name of the preference to check.
     * @return True if value is valid, false in other case.
     */
    public boolean isValidPreference(String preferenceName){
        boolean valid = true;
        if (validationErrors != null && validationErrors.getValidationExceptions().get(preferenceName) != null){
            valid = false;
        }
        return valid;
    }

    /**
     * status of getting one XML file.
     */
    private int _status = 6;

    private String _version = "1.0";
    static protected final String SEPARATOR = ":";
    static protected final String PREFERENCE_CURRENT_GROUP_SET = "cgs";
    static protected final String PREFERENCE_CURRENT_GROUP = "cg";
    /**
     * Constructor.
     *
     */
    PreferencesBeanImpl() {

        _groupSets = new HashList();
        _tempPreferences = new HashMap<String, String>();
        _advSettingsVisibility = new HashMap<String, String>();
        _isLoginRequired = false;
        _featureInfos = new FeatureInfosImpl();
    }

    /**
     * Implementacion de {@link PreferencesBean#isLoginRequired()}.
     */
    public boolean isLoginRequired() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "isLoginRequired", "Property value", String.valueOf(_isLoginRequired)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return _isLoginRequired;
    }

    /**
     * Implementacion de {@link PreferencesBean#setIsLoginRequired(boolean)}.
     */
    @Deprecated
    public void setIsLoginRequired(boolean isLoginRequired) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setIsLoginRequired", "Property value", String.valueOf(isLoginRequired)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        _isLoginRequired = isLoginRequired;
    }

    /**
     * Obtain the proper transform to run (based on current group-set&group).
     */
    public MarkupOutput generateOutput() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "generateOutput");
        }

        MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();

        // Both lookups assume the current group set and group exist. An empty _currentGroupSet or
        // an empty _currentGroup gives null here, and the field accesses below fail with a
        // NullPointerException.
        GroupInfoImpl groupSet = (GroupInfoImpl)_groupSets.get(_currentGroupSet);
        GroupInfoImpl group = (GroupInfoImpl)getCurrentGroupInfo();

        //Verificamos que el usuario cuente con los privilegios necesarios para poder ver el contenido.
        if (groupSet.featureId.length() != 0 && !isFeatureAvailable(groupSet.featureId)){
            String errorMsg = getDescriptor(726);
            String errorDesc = getDescriptor(727)+" "+groupSet.featureId+"<BR><BR>"+getDescriptor(728);
            renderError(output, CLASS_NAME, "generateOutput", null, errorMsg, errorDesc, true);
            //Now verify if the group this convination can display the page.
        } else if (group.featureId.length() != 0 && !isFeatureAvailable(group.featureId)){
            String errorMsg = getDescriptor(726);
            String errorDesc = getDescriptor(727)+" "+group.featureId+"<BR><BR>"+getDescriptor(728);
            renderError(output, CLASS_NAME, "generateOutput", null, errorMsg, errorDesc, true);
        } else {
            group.transform.transform(this, output);
        }

        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.exiting(CLASS_NAME, "generateOutput", output);
        }
        return output;
    }

    /**
     * Helper method to be called from the transfrom.
     */
    public MarkupOutput renderGroupsList() {
        return renderGroupsList(false);
    }
    public MarkupOutput renderGroupsList(boolean noHighlight) {
        String currentLocale = this.getAppContext().getBrowserLocaleId();
        Locale locale = null;
        try {
            // The browser locale id is a numeric LCID. A value that does not parse as an integer
            // falls back to English for upper-casing the titles.
            locale = ErrorMsgLib.convertLCIDToJavaLocale(Integer.parseInt(currentLocale));
        }
        catch(NumberFormatException e) {
            locale = Locale.ENGLISH;
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderGroupsList", String.valueOf(noHighlight));
        }

        MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();
        output.append("<div class='bullets'>\n"); //$NON-NLS-1$

        // We are going to render the group set list only if there's more than 1 group set available
        // for the current connection.
        if (getVisibleGroupSetCount() > 1){

            output.append("<div class='title'>"); //$NON-NLS-1$
            output.append(getDescriptor(14).toUpperCase(locale));
            output.append("</div>\n"); //$NON-NLS-1$

            for (int i = 0; i < _groupSets.size(); i++) {
                GroupInfoImpl gs = (GroupInfoImpl)_groupSets.get(i);

                String desc = gs.desc;
                if((getAppContext() != null) && (getAppContext().getMessages() != null) && gs.descId.length() > 0)
                    desc = getDescriptor(gs.descId);

                //Verificamos que el GF es visible sino continue hasta el siguiente.
                if (gs.featureId.length() != 0 && !isFeatureAvailable(gs.featureId)) continue;
                output.append("<div>"); //$NON-NLS-1$
                if (!noHighlight && gs.name.equals(_currentGroupSet)){
                    output.append(" <SPAN CLASS=\"mstrStandardHighlighted\">"); //$NON-NLS-1$
                    output.appendHtml(desc);
                    output.append("</SPAN>"); //$NON-NLS-1$
                } else {

                    if (gs.url != null && gs.url.length() != 0) {
                        getEventManager().generateOpenAnchor(output, gs.url);
                        output.appendHtml(desc);
                        HTMLHelper.generateCloseAnchor(output);
                    } else {
                        WebEvent we = null;
      
                        //We want to promote the current GROUP if the new selected GROUPSET contains it.
                        GroupInfoImpl currentGroup = (GroupInfoImpl)((GroupInfoImpl)_groupSets.get(_currentGroupSet)).groups.get(_currentGroup);
                        GroupInfoImpl groupInfo = (GroupInfoImpl)gs.groups.get(_currentGroup);
      
                        //Verify that the user has access to this group.
                        if (groupInfo != null && (groupInfo.featureId.length() == 0 || isFeatureAvailable(groupInfo.featureId))){
                            we = currentGroup.getEventInstance(this); //crear enveto para este nuevo grupo.
                            if (we != null && we.getArgumentName(3033) != null){
                                we.setArgumentValue(3033, gs.name);
                            }
                        }
                        // The fallback order is: the promoted group event, then the group set's
                        // own configured event, then the default event 3041.
                        if (we == null) we = gs.getEventInstance(this);

                        //If the event couldn't be instantiated, we call the default (ShowGroup)
                        // that will get the default one.
                        if (we == null) {
                            we = (WebEvent)getWebEvent(3041);
                            if (we != null){
                                we.setArgumentValue(3033, gs.name);
                            }
                        }

                        if(we != null){
                            getEventManager().generateOpenAnchor(output, we);
                        }
                        // If no event could be built, the description is written as plain text
                        // with no anchor.
                        output.appendHtml(desc); 
                        if(we != null){
                            HTMLHelper.generateCloseAnchor(output);
                        }
                    }
                }
                output.append("  </div>\n"); //$NON-NLS-1$
            }

        }

        /////////////Inicializacion de los grupos//////////
        GroupInfoImpl groupSet = (GroupInfoImpl)_groupSets.get(_currentGroupSet);

        //Verificamos que el usuario cuente con los privilegios necesarios para poder ver el contenido.
        if (groupSet.featureId.length() != 0 && !isFeatureAvailable(groupSet.featureId)){
            //Then don't show the groups available
        } else {
            output.append("<div class='title'>"); //$NON-NLS-1$
            output.append(getDescriptor(862).toUpperCase(locale));
            output.append("</div>\n"); //$NON-NLS-1$
            for (int i = 0; i < groupSet.groups.size(); i++) {
                GroupInfoImpl gs = (GroupInfoImpl)groupSet.groups.get(i);
                String desc = gs.desc;
                if((getAppContext() != null) && (getAppContext().getMessages() != null) && gs.descId.length() > 0)
                    desc = getDescriptor(gs.descId);

                //Groups may have the visible flag set to false, in which case they are not listed.
                boolean visible = true;
                // Only the exact lower-case text "false" hides a group. An empty or missing
                // attribute keeps it visible.
                if(gs.visible != null && gs.visible.equals("false")) visible = false;

                //Verificamos si el grupo tiene el privilegio necesario para mostrarse.
                if (gs.featureId.length() != 0 && !isFeatureAvailable(gs.featureId)) continue;
                if (visible){
                    output.append("<div>"); //$NON-NLS-1$
                    if (!noHighlight && gs.name.equals(_currentGroup)){
                        output.append(" <SPAN CLASS=\"mstrStandardHighlighted\">"); //$NON-NLS-1$
                        output.appendHtml(desc);
                        output.append("</SPAN>"); //$NON-NLS-1$
                    } else {

                        if (gs.url != null && gs.url.length() != 0) {
                            getEventManager().generateOpenAnchor(output, gs.url);
                            output.appendHtml(desc);
                            HTMLHelper.generateCloseAnchor(output);
                        } else {
                            WebEvent we = gs.getEventInstance(this);
                            if (we != null) {
                                // The configured event receives the group set and group only if it
                                // declares arguments 3033 and 3034. The default event 3041 below
                                // receives only the group name.
                                if (we.getArgumentName(3033) != null ) {
                                    we.setArgumentValue(3033, _currentGroupSet);
                                }
                                if (we.getArgumentName(3034) != null ) {
                                    we.setArgumentValue(3034, gs.name);
                                }
                            }

                            //If the event couldn't be instantiated, we call the default (ShowGroup)
                            // that will get the default one.
                            if (we == null) {
                                we = (WebEvent)getWebEvent(3041);
                                if (we != null){
                                    we.setArgumentValue(3034, gs.name);
                                }
                            }

                            if(we != null) {
                                getEventManager().generateOpenAnchor(output, we);
                            }

                            output.appendHtml(desc); 
                            if(we != null) {
                                HTMLHelper.generateCloseAnchor(output);
                            }
                        }
                    }
                    output.append("  </div>\n"); //$NON-NLS-1$
                }
            }
        }
        output.append("</div>\n"); //$NON-NLS-1$

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderGroupsList", output);
        }

        return output;
    }

    /**
     * @return Gets the number of group-sets which are visible given the current connection privileges.
     */
    protected int getVisibleGroupSetCount(){
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getVisibleGroupSetCount");
        }

        int count = 0;
        for (int i = 0;i<_groupSets.size();i++) {
            GroupInfoImpl gs = (GroupInfoImpl)_groupSets.get(i);
            //skip the group sets that the user does not have the required privileges for viewing.
            if (gs.featureId.length() != 0 && !isFeatureAvailable(gs.featureId)) continue;
            count++; //if the user can access this group set, increment the count
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getVisibleGroupSetCount", String.valueOf(count));
        }
        return count;
    }


    /**
     * Configures this WebComponent from the contents of an XML document.
     *
     * @param currentElement The root element of the preferences groups configuration.
     */
    public boolean initFromXML(Element currentElement) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initFromXML", currentElement);
        }

        // Clearing _groupSets also empties the shared global list when this bean already holds it,
        // since both names point to the same HashList.
        _groupSets.clear();
        _currentGroupSet = "";

        String strVersion = currentElement.getAttribute("version");
        if (strVersion != null && strVersion.length() > 0) {
            _version = strVersion;
        }

        // Only version "1.0" is understood. A document with any other version leaves no group
        // sets, and the method still returns true.
        if (_version != null && _version.equals("1.0")) {
            NodeList nl = currentElement.getChildNodes();
            for (int i = 0; i < nl.getLength(); i++) {
                Node n = nl.item(i);
                if (TAG_GROUP_SET.equals(n.getNodeName())) {
                    GroupInfoImpl groupSet = new GroupInfoImpl(GroupInfoImpl.TYPE_GROUP_SET, this);
                    if (groupSet.initFromXML((Element)n)) {
                        _groupSets.add(groupSet.name, groupSet);
                        // The first group set that parses successfully becomes current, so the
                        // group set order in the XML sets the default.
                        if (_currentGroupSet.length() == 0)
                            setCurrentGroupSet(groupSet.name);
                    }
                }
            }
        }

        // The first bean to finish initFromXML publishes its group sets as the shared copy; later
        // beans reuse it through setBeanContext instead of parsing the file again.
        synchronized(_globalGroupSync) {
            if (_globalGroupSets == null)
                _globalGroupSets = _groupSets;
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initFromXML", Boolean.TRUE);
        }

        return true;
    }

    /**
     * Saves and loads the state of this component:<br>
     * <ul>
     * <li> CurrentGroupSet
     * <li> CurrentGroup
     * <li> _tempPreferences
     * <li> _advSettingsVisibility
     * <li> ApplyToAllProjects
     * <li> PrevGroupName
     * </ul>
     *
     * (This format is the valid one for the flat state serializer class).
     */
    protected void doFlatState(FlatStateSerializer fsSerializer, int flatStateVersionIn, FlatStateTokenizer fsTokenizer) {
        super.doFlatState(fsSerializer, flatStateVersionIn, fsTokenizer);
        boolean isSaving = (fsSerializer != null)?true:false;

        // The order of the saved fields is part of the state format: group set, group, temporary
        // preferences, setting visibility, apply to all projects, then previous group name.
        // Loading reads them in the same order, so both branches must change together.
        if (isSaving) {

            //Saving component state to string.
            fsSerializer.addStr(_currentGroupSet);
            fsSerializer.addStr(_currentGroup);

            // Each map is stored as one string made of nested (key, value) serializers, so it
            // takes a single token in the outer state. An empty map writes an empty string.
            FlatStateSerializer fsTemporalPreferences = new FlatStateSerializer();
            Set tempPreferencesSet = _tempPreferences.entrySet();
            Iterator temporalPreferencesIterator = tempPreferencesSet.iterator();

            while (temporalPreferencesIterator.hasNext()) {
                Map.Entry thisEntry = (Map.Entry) temporalPreferencesIterator.next();
                FlatStateSerializer fsEachTemporalPreferenceValue = new FlatStateSerializer();
                fsEachTemporalPreferenceValue.addStr((String) thisEntry.getKey());
                fsEachTemporalPreferenceValue.addStr((String) thisEntry.getValue());

                fsTemporalPreferences.addStr(fsEachTemporalPreferenceValue.getState());
            }

            fsSerializer.addStr(fsTemporalPreferences.getState());

            FlatStateSerializer fsAdvSettingsVisibility = new FlatStateSerializer();
            Set advSettingsSet = _advSettingsVisibility.entrySet();
            Iterator advSettingsIterator = advSettingsSet.iterator();

            while (advSettingsIterator.hasNext()) {
                Map.Entry thisEntry = (Map.Entry) advSettingsIterator.next();
                FlatStateSerializer fsEachAdvSettingValue = new FlatStateSerializer();
                fsEachAdvSettingValue.addStr((String) thisEntry.getKey());
                fsEachAdvSettingValue.addStr((String) thisEntry.getValue());

                fsAdvSettingsVisibility.addStr(fsEachAdvSettingValue.getState());
            }

            fsSerializer.addStr(fsAdvSettingsVisibility.getState());

            //Apply to all projects support
            fsSerializer.addStr(_applyToAllProjects);
            //prev group name.
            fsSerializer.addStr(_prevGroupName); 
        } else {

            //Loading in the component the required state from the information saved in the string.
            setCurrentGroupSet(fsTokenizer.nextStr());
            setCurrentGroup(fsTokenizer.nextStr());

            // (id, val) pairs: _tempPreferences
            String temporalPreferencesState = fsTokenizer.nextStr();

            // An empty string means the map was empty when saved. The loaded pairs are added to
            // the existing map, not put in place of it.
            if (temporalPreferencesState.length() > 0) {
                FlatStateTokenizer fsHTemporalPreferences = new FlatStateTokenizer(temporalPreferencesState);
                while (fsHTemporalPreferences.hasMoreTokens()) {
                    FlatStateTokenizer fseEachTemporalPreferenceValue = new FlatStateTokenizer(fsHTemporalPreferences.nextStr());
                    String preferenceId = fseEachTemporalPreferenceValue.nextStr();
                    String temporalPreferenceValue = fseEachTemporalPreferenceValue.nextStr();
                    _tempPreferences.put(preferenceId, temporalPreferenceValue);
                }
            }

            // (id, val) pairs: _advSettingsVisibility
            String advSettingsState = fsTokenizer.nextStr();

            if (advSettingsState.length() > 0) {
                FlatStateTokenizer fsAdvSettingsVisibility = new FlatStateTokenizer(advSettingsState);
                while (fsAdvSettingsVisibility.hasMoreTokens()) {
                    FlatStateTokenizer fsEachAdvSettingValue = new FlatStateTokenizer(fsAdvSettingsVisibility.nextStr());
                    String settingId = fsEachAdvSettingValue.nextStr();
                    String settingValue = fsEachAdvSettingValue.nextStr();
                    _advSettingsVisibility.put(settingId, settingValue);
                }
            }

            // An empty saved value keeps the default "1", because setApplyToAllProjects ignores
            // empty input.
            setApplyToAllProjects(fsTokenizer.nextStr());
            setPrevGroupName(fsTokenizer.nextStr());
        }

    }

    /**
     * Serializes the list of FeatureInfos (dont use the .deserialize of FeatureInfos since it holds the whole data
     * and all of its XML!!!).
     */
    private String serializeFeatureInfoList(FeatureInfos featureInfos) {
        FlatStateSerializer fsFeatures = new FlatStateSerializer();

        //1. Set the "hasData" attribute.
        fsFeatures.addBoolean(featureInfos.hasData());

        //2. Put the list.
        ArrayList features = featureInfos.getFeatureInfos();
        for (int i = 0;i<features.size();i++) {
            FlatStateSerializer fsFeature = new FlatStateSerializer();

            FeatureInfo aFeatureInfo = (FeatureInfo)features.get(i); 
            fsFeature.addStr(aFeatureInfo.getID());
            fsFeature.addStr(aFeatureInfo.getName());
            fsFeature.addStr(aFeatureInfo.getDesc());
            fsFeature.addStr(aFeatureInfo.getDisclaim());
            fsFeature.addInt(aFeatureInfo.getIsInternal());
            fsFeature.addInt(aFeatureInfo.getStatus());
            fsFeature.addInt(aFeatureInfo.getDefaultStatus());

            fsFeatures.addStr(fsFeature.getState());

        }
        return fsFeatures.getState();
    }

    /**
     * Deserializes the list of FeatureInfos (dont use the .deserialize of FeatureInfos since it holds the whole data
     * and all of its XML!!!).
     */
    private void deSerializeFeatureInfolists(String serializedFeatureLists, FeatureInfos featureInfos) {

        // An empty string leaves featureInfos untouched. Parsed entries are appended to the
        // existing list.
        if (serializedFeatureLists.length() > 0) {
            FlatStateTokenizer fsTokenizer = new FlatStateTokenizer(serializedFeatureLists);
            featureInfos.setHasData(fsTokenizer.nextBoolean());
            while (fsTokenizer.hasMoreTokens()) {
                FlatStateTokenizer fsFeatureInfo = new FlatStateTokenizer(fsTokenizer.nextStr());
                FeatureInfo aFeatureInfo = new FeatureInfoImpl();

                aFeatureInfo.setID(fsFeatureInfo.nextStr());
                aFeatureInfo.setName(fsFeatureInfo.nextStr());
                aFeatureInfo.setDesc(fsFeatureInfo.nextStr());
                aFeatureInfo.setDisclaim(fsFeatureInfo.nextStr());
                aFeatureInfo.setIsInternal(fsFeatureInfo.nextInt());
                aFeatureInfo.setStatus(fsFeatureInfo.nextInt());
                aFeatureInfo.setDefaultStatus(fsFeatureInfo.nextInt());

                featureInfos.getFeatureInfos().add(aFeatureInfo); 
            }
        }
    }

    public String getCurrentGroupSet() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getCurrentGroupSet");
        }
        GroupInfoImpl gs = (GroupInfoImpl)_groupSets.get(_currentGroupSet);

        String desc = gs.desc;
        if((getAppContext() != null) && (getAppContext().getMessages() != null) && gs.descId.length() > 0)
            desc = getDescriptor(gs.descId);
        String ret = desc;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getCurrentGroupSet", ret);
        }

        return ret;
    }

    public void setCurrentGroupSet(String id) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setCurrentGroupSet", id);
        }

        //Después de validar el acceso al grupo set, lo devolveremos.
        GroupInfoImpl group = null;
        boolean hasAccess = true;

        // An unknown id, or one whose feature is unavailable, leaves the current group set
        // unchanged and only logs a warning. A null id is ignored without a warning.
        if (_groupSets.containsKey(id)) {
            //obtenemos el GroupSet
            group = (GroupInfoImpl)_groupSets.get(id);

            String featureId = group.featureId;
            if (featureId != null && featureId.length() > 0){
                if (!getAppContext().getFeatures().isFeatureAvailable(featureId)){
                    hasAccess = false;
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "setCurrentGroupSet", "User tried to access group set ("+id+") when not enough privileges ("+featureId+") were available, request will be ignored.");
                }
            }

        } else if (id != null) {
            hasAccess = false;
            Log.logger.logp(Level.WARNING, CLASS_NAME, "setCurrentGroupSet", "User tried to access non existing group set ("+id+"), request will be ignored.");
        }

        //Si el usuario tenia acceso al GroupSet seleccionado, entoces ser cambia el valor.
        if (hasAccess && group != null) {
            _currentGroupSet = id;

            // validate if there's a current group and that it exists in the new group set!
            boolean validGroup = group.groups.containsKey(_currentGroup);
            if (validGroup){
                String groupFeatureId = ((GroupInfoImpl)group.groups.get(_currentGroup)).featureId;
                if (groupFeatureId != null && groupFeatureId.length() > 0){
                    if (!getAppContext().getFeatures().isFeatureAvailable(groupFeatureId)){
                        validGroup = false;
                    }
                }
            }
            if (!validGroup) {
                _currentGroup = "";
                //Cuando se establece un nuevo GroupSet se debe de validar que se tenga el privilegio necesario para poder ver el contenido.
                for (int i=0,size=group.groups.size();i<size && _currentGroup.length() == 0;i++) {
                    //setCurrentGroup validates the feature of each group.
                    setCurrentGroup(((GroupInfoImpl)group.groups.get(i)).name);
                }
            }
        }
        // Child state is invalidated even when the request was ignored.
        invalidateChildrenState();

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setCurrentGroupSet");
        }
    }

    public GroupInfo getCurrentGroupInfo() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getCurrentGroupInfo");
        }

        GroupInfoImpl group = (GroupInfoImpl)getCurrentGroupSetInfo();
        GroupInfoImpl ret = (GroupInfoImpl)group.groups.get(_currentGroup);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getCurrentGroupInfo", ret);
        }

        return ret;
    }

    public GroupInfo getCurrentGroupSetInfo() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getCurrentGroupSetInfo");
        }

        GroupInfoImpl ret = (GroupInfoImpl)_groupSets.get(_currentGroupSet);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getCurrentGroupSetInfo", ret);
        }

        return ret;
    }

    public GroupInfo getGroupSetInfo(String groupSetName) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getGroupSetInfo");
        }

        GroupInfoImpl ret = (GroupInfoImpl)_groupSets.get(groupSetName);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getGroupSetInfo", ret);
        }

        return ret;
    }

    /**
     * Obtains the default group for the current group set.
     *
     * @return GroupInfo
     */
    private GroupInfo getDefaultGroupInfo() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getDefaultGroupInfo");
        }

        GroupInfoImpl group = (GroupInfoImpl)_groupSets.get(_currentGroupSet);

        GroupInfo ret = null;

        // The default group is the first group in document order. The result is null when the set
        // has no groups.
        if (group.groups.size() > 0) {
            ret = (GroupInfo)group.groups.get(0);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getDefaultGroupInfo", ret);
        }

        return ret;
    }

    /**
     * Valida si un nivel en particular es aceptado (se valida actualmente el grupo seleccionado).
     * @param levelType El nivel que desea ser verificado.
     * @return True si el nivel es aceptado, false en caso contrario.
     */
    public boolean isValidLevel(String levelType){
        boolean valid = false;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "isValidLevel", levelType);
        }

        //Tenemos el grupo.
        GroupInfoImpl groupSet = (GroupInfoImpl)_groupSets.get(_currentGroupSet);
        // Only the group set's level is compared with the requested level. A set with a feature id
        // is also valid only when that feature is available.
        if (groupSet == null){
            valid = false;
            Log.logger.logp(Level.WARNING, CLASS_NAME, "isValidLevel", "There's no current group set selected where to save the preferences.");
        } else {
            //Comprobamos el grupo.
            if (groupSet.level.getLabel().equals(levelType)){
                //Now verify the FeatureId
                String featureId = groupSet.featureId;

                if (featureId != null && featureId.length() > 0){
                    boolean hasAccess = getAppContext().getFeatures().isFeatureAvailable(featureId);
                    if (hasAccess){
                        valid = true;
                    } else {
                        valid = false;
                        Log.logger.logp(Level.WARNING, CLASS_NAME, "isValidLevel", "Level requested ("+levelType+") is not accessible to user given the lack of privileges ("+featureId+").");
                    }
                } else {
                    //Entonces no necesita privilegio alguno. 
                    valid = true;
                }
            } else {
                valid = false;
                Log.logger.logp(Level.WARNING, CLASS_NAME, "isValidLevel", "Level requested ("+levelType+") is not the same as the current selected for the bean ("+groupSet.level.getLabel()+").");
            }
        }
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.exiting(CLASS_NAME, "isValidLevel", String.valueOf(valid));
        }
        return valid;
    }

    /**
     * Get current modified level for the selected preferences transform.
     *
     * @return The level of the current group set.
     */
    public PreferenceLevel getCurrentLevel() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getCurrentLevel");
        }
        GroupInfoImpl group = (GroupInfoImpl)_groupSets.get(_currentGroupSet);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getCurrentLevel", String.valueOf(group.level));
        }
        return group.level;
    }

    public String getCurrentGroup() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getCurrentGroup");
        }

        GroupInfo gi = getCurrentGroupInfo();

        String desc = gi.getDesc();
        if((getAppContext() != null) && (getAppContext().getMessages() != null) && gi.getDescId().length() > 0)
            desc = getDescriptor(gi.getDescId());
        String ret = desc;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getCurrentGroup", ret);
        }
        return ret;
    }

    public String getCurrentGroupName() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getCurrentGroupName");
        }

        GroupInfo gi = getCurrentGroupInfo();
        String ret = gi.getName();

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getCurrentGroupName", ret);
        }
        return ret;
    }

    public void setCurrentGroup(String id) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setCurrentGroup", id);
        }
        GroupInfoImpl group = (GroupInfoImpl)_groupSets.get(_currentGroupSet);
        // An unknown id, or a group whose feature is unavailable, leaves _currentGroup as it was,
        // even though the warning says the value will be reset.
        if (group.groups.containsKey(id)) {
            //Se debe verificar si se tiene el privilegio necesario para poder ver el grupo en este momento.
            String groupFeatureId = ((GroupInfoImpl)group.groups.get(id)).featureId;
            if (groupFeatureId != null && groupFeatureId.length() > 0){
                //Asi que necesitamos un privilegio y checamos si lo tiene.
                if (!getAppContext().getFeatures().isFeatureAvailable(groupFeatureId)){
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "setCurrentGroup", "The user does not have all the privileges required ("+groupFeatureId+") for accessing the requested group ("+id+"). Value will be reset.");
                } else {
                    //asignamos el valor.
                    _currentGroup = id;
                }
            } else {
                _currentGroup = id;
            }
        }
        invalidateChildrenState();

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setCurrentGroup");
        }

    }


    /**
     * Gets the Map with temporal preferences changed by the user via a transform.
     */
    public Map getTemporalValues() {
        return _tempPreferences;
    }
    public FeatureInfos getFeatureInfos() {
        // Data is collected only once per bean. A WebObjectsException is swallowed, so hasData
        // stays false and the next call tries again.
        if (!_featureInfos.hasData()){

            WebIServerSession s = getAppContext().getAppSessionManager().getActiveSession();

            try{
                _featureInfos.collectData(s.getSessionID());
            }
            catch(WebObjectsException woe) {}            
        }
        return _featureInfos;
    }

    public void setBeanContext(BeanContext context) {
        super.setBeanContext(context);

        // Initialize shared resources.
        synchronized(_globalGroupSync) {
            // The check and the load run under one lock, so concurrent beans parse
            // preferencesGroups.xml once. An empty resolved path returns before the load, leaving
            // _globalGroupSets null, so the next bean tries again.
            if (_globalGroupSets == null) {
                AppContext appContext = getAppContext();
                String configFile = ControllerHelper.resolveFilePathParameter(appContext, "preferencesGroups.xml", "preferencesGroupsFile"); //$NON-NLS-1$ 
                if (configFile.equals("")) { //$NON-NLS-1$
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "setBeanContext", "Could not find preferencesGroupsFile config parameter in AppContext. You'll need to manually invoke initFromXml method."); //$NON-NLS-1$ //$NON-NLS-2$
                    return;
                }
                appContext.putConfigParameter("preferencesGroupsFile", configFile); //$NON-NLS-1$

                initFromXML(ResourceCacheManager.getInstance().getResourceObjectDocument(configFile).getDocumentElement());
            }
        }

        // Every bean shares the one global HashList, so changing _groupSets in place affects all
        // sessions. If no config file was found, the early return above skips this line and the
        // bean keeps its own empty list.
        _groupSets = _globalGroupSets;

        // Initialize with the default group set
        if (_groupSets.size() > 0) {
            // The first group set in document order becomes the default. setCurrentGroupSet also
            // picks the first accessible group inside it.
            setCurrentGroupSet(((GroupInfoImpl)_groupSets.get(0)).name);
        }
    }

    /**
     * WebComponent type.
     */
    public int getType() {
        int type = 25;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getType", "Property value", String.valueOf(type)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return type;
    }

    public int getXMLStatus() {
        return _status;
    }

    /**
     * Obtains the data for this and all contained WebComponents.
     * Allows setting the XML status for this WebComponent, but results
     * are overwritten if server-generated XML is loaded.
     */
    public void collectData() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "collectData");
        }

        WebIServerSession s = getAppContext().getAppSessionManager().getActiveSession();
        PreferencesMgr prefMgr;
        try{
            // A failure loading the user preferences sets status 4 and returns before the children
            // collect data or the group is checked.
            prefMgr = PreferencesMgr.getInstance();
            prefMgr.getUserPreferences(s);
        }
        catch(PreferencesException pe){
            _status = 4;
            return;
        }

        //Check to continue the collection of the rest of the properties 
        for (int i = 0; i < getChildCount(); i++){
            try {
                getChild(i).collectData();
            }catch (WebBeanException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "collectData", e.getMessage(), e);
            }
        }

        // Redirect the PDF group to the PDF print group when that feature is available
        if (isFeatureAvailable("pdf-print") && getCurrentGroup().equalsIgnoreCase("pdf")) //$NON-NLS-1$
            setCurrentGroup("pdfPrint"); //$NON-NLS-1$

        //Now verify the correct group sets and groups, before continuing the collection of data.
        GroupInfoImpl groupSet = (GroupInfoImpl)_groupSets.get(_currentGroupSet);
        GroupInfo group = getCurrentGroupInfo();

        //Verificando que tenga el feature ractivo, en el grupo set.
        if (groupSet.featureId.length() == 0 || isFeatureAvailable(groupSet.featureId)){
            //Si se tiene el acceso entoces verificar el grupo.
            if (group.getFeatureId().length() > 0 && !isFeatureAvailable(group.getFeatureId())){
                //Entonces no pudimos acceder al grupo validar entonces cual es el default.

                //Then we'll redirect the user to the first group available in the group set.
                Log.logger.logp(Level.WARNING, CLASS_NAME, "collectData", getDescriptor(726)+getDescriptor(727)+" "+group.getFeatureId());

                //Now set the default to the group set obtained.
                group = getDefaultGroupInfo();
                if (group != null){
                    setCurrentGroup(group.getName());
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "collectData");
        }
        return;
    }

    /**
     * Returns XML status for this component derived from
     * properties and status of child objects.
     */
    int internalGetXMLStatus() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "internalGetXMLStatus");
        }

        // The status starts at 3 and children override it by priority: 4 stops the scan at once; 5
        // beats 2, 2 beats 1, and 1 beats 6. For example, children with statuses 6, 1 and 2 give
        // 2.
        int status = 3;
        for(int i=0;i<getChildCount();i++){
            switch (getChild(i).getXMLStatus()) {
            case 1:
                if (status != 5 && status != 2) {
                    status = 1;
                }
                break;
            case 2:
                if (status != 5) {
                    status = 2;
                }
                break;
            case 4:
                status = 4;
                break;
            case 5:
                status = 5;
                break;
            case 6:
                if (status != 5 && status != 2 && status != 1)
                    status = 6;
                break;
            }
            // a child in status 4 ends the scan
            if (status == 4)
                break;
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "internalGetXMLStatus", String.valueOf(status));
        }

        return status;
    }
    public void setXMLStatus(int xmlStatus) {
        _status = xmlStatus;
    }
    public String getApplyToAllProjects() {
        return _applyToAllProjects;
    }
    public void setApplyToAllProjects(String v) {
        // A null or empty value is ignored, so the previous setting is kept.
        if (v!=null && v.length()>0)
            _applyToAllProjects=v;
    }
    public String getPrevGroupName() {
        return _prevGroupName;
    }
    public void setPrevGroupName(String group) {
        _prevGroupName = group;
    }
    public void setSettingVisibility(String settingId, String opened){
        if (_advSettingsVisibility.containsKey(settingId))
            _advSettingsVisibility.remove(settingId);
        _advSettingsVisibility.put(settingId, opened);
    }

    public void toggleSettingsVisibility(String settingId) {
        //Tenemos que obtener el valor del settingsId en el HashMap y toggle the value!.
        if (_advSettingsVisibility.containsKey(settingId)){
            String opened = (String)_advSettingsVisibility.get(settingId);
            _advSettingsVisibility.remove(settingId);
            // Values are stored as "1" for open and "0" for closed. A missing entry toggles to
            // "1", and any stored value other than "1" toggles to "1".
            if (opened.equals("1"))
                _advSettingsVisibility.put(settingId, "0");
            else 
                _advSettingsVisibility.put(settingId, "1");
        } else {
            //it was not added to the Map, so we put it as true!
            _advSettingsVisibility.put(settingId, "1");
        }
    }

    /**
     * A setting is open only when it is stored as exactly "1". Missing or other values count as
     * closed.
     */
    public boolean getSettingVisibility(String settingId){
        if (_advSettingsVisibility.containsKey(settingId)){
            if (((String)_advSettingsVisibility.get(settingId)).equals("1"))
                return true;
            else 
                return false;
        } else {
            //Entonces que no aparezca abierto.
            return false;
        }
    }

    // Tells whether any preference was changed in the page.
    public boolean havePreferencesChanged() {
        boolean changed = false;
        // A change is reported only when this bean's status is 3 and the parent page has no error.
        // The cast assumes the parent is a PageComponent.
        if (getXMLStatus() == 3 && ((PageComponent)getParent()).getErrorInfo() == null) {
            //Then preferences were changed if the result code wasn't an error.
            changed = true;
        }

        return changed;
    }

    /**
     * Obtiene el WebEventHandler.
     * @return Una instancia de {@link WebEventHandler}.
     */
    protected WebEventHandler newDefaultEventHandler() {
        return new PreferencesEventHandler();
    }

    /**
     * Encapsulates a group set / group / preferences category.
     */
    protected class GroupInfoImpl implements PreferencesBean.GroupInfo {

        private static final String INNER_CLASS_NAME = "com.ralrerix.web.app.beans.PreferencesBeanImpl$GroupInfoImpl";

        static final int TYPE_GROUP = 0;
        static final int TYPE_GROUP_SET = 1;

        private int type;
        String desc;
        String descId;
        String name;
        String url;
        String event;
        String featureId;
        String visible;
        //Whether the group's preferences apply to all projects; true by default.
        boolean applyToAllProjects = true;
        PreferenceLevel level;
        HashList groups;
        Transform transform = null;
        PreferencesBean pb;

        /**
         * Constructor.
         */
        GroupInfoImpl(int type, PreferencesBean pb) {
            this.type = type;
            // Only group sets hold a child list. For a plain group, groups is null.
            if (this.type == GroupInfoImpl.TYPE_GROUP_SET)
                groups = new HashList();
            else
                groups = null;
            this.pb = pb;
        }

        public boolean initFromXML(Element ge) {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(INNER_CLASS_NAME, "initFromXML", ge);
            }

            url = ge.getAttribute(ATT_URL);
            event = ge.getAttribute(ATT_EVENT);
            descId = ge.getAttribute(ATT_DESC_ID);
            desc = ge.getAttribute(ATT_DESC);
            name = ge.getAttribute(ATT_NAME);
            // The description is used as the name when no name is given. An element with neither
            // is rejected, so the parent skips it.
            if (name == null || name.length() == 0) 
                name = desc;
            if (name.length() == 0) {
                //No tiene nombre asi que no se puede crear el objeto. 
                Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "initFromXML", "Found a groupInfo with no name " + name);
                if (Log.logger.isLoggable(Level.FINE)) {
                    Log.logger.exiting(INNER_CLASS_NAME, "initFromXML", Boolean.FALSE);
                }
                return false;
            }

            featureId = ge.getAttribute(ATT_FEATURE_ID);
            //Now load the visible property.
            visible = ge.getAttribute(ATT_VISIBLE);

            if (type == GroupInfoImpl.TYPE_GROUP) {
                //All projects is true by default, unless specified something different.
                String allProjects = ge.getAttribute(ATT_ALL_PROJECTS);
                // Group preferences apply to all projects unless the attribute is "false", in any
                // case.
                if (StringUtils.isNotEmpty(allProjects) && "false".equalsIgnoreCase(allProjects))
                    applyToAllProjects = false;

            	String transformName = ge.getAttribute(ATT_TRANSFORM);
                //Allow the configured transform class to be instantiated by reflection
                ReflectionHelper.addAllowedClassName(transformName); 
                if (transformName == null || transformName.length() == 0) {

                    String styleName = ge.getAttribute(ATT_STYLE);

                    if (styleName != null && styleName.length() > 0) {

                        try {

                            AppContext ctx = PreferencesBeanImpl.this.getAppContext();
                            // The style is resolved only when an app context, session manager and
                            // active session all exist. Otherwise transform stays null and the
                            // group is still accepted, so rendering it later fails.
                            if (ctx != null) {
                                WebAppSessionManager asm = ctx.getAppSessionManager();
                                if (asm != null) {
                                    WebIServerSession ss = asm.getActiveSession();
                                    if (ss != null) {
                                        StyleRequestContext src = new DefaultStyleRequestContext();
                                        src.setWebIServerSession(ss);
                                        src.setWebComponent(pb);
                                        transform = ctx.getStyleCatalog().getTransformByStyle(styleName, src);
                                    }
                                }
                            }
                        } catch (WebTransformException wte) {
                            Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "initFromXML", "Found a groupInfo with invalid style: " + name);
                            if (Log.logger.isLoggable(Level.FINE)) {
                                Log.logger.exiting(INNER_CLASS_NAME, "initFromXML", Boolean.FALSE);
                            }
                            return false;
                        }

                    } else {
                        Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "initFromXML", "Found a groupInfo with no transform defined: " + name);
                        // With neither a transform nor a style, a placeholder transform is used
                        // that asks for one to be configured, so the group still loads.
                        transform = new AbstractPreferencesTransform(){
                            public void transformBody(MarkupOutput output) {
                                output.append("<H2>Please specify a transform for the group \"<I>"); //$NON-NLS-1$
                                output.appendHtml(PreferencesBeanImpl.this.getCurrentGroup());
                                output.append("</I>\"</H2>"); //$NON-NLS-1$
                                return;
                            }

                            public void renderPreference(String preferenceId, MarkupOutput output) {
                                return;
                            }
                        };

                    }
                } else {
                    try {
                        // Any failure to create the transform rejects the group, so it is left out
                        // of its group set.
                        transform = (Transform)ReflectionHelper.newInstance(transformName);
                    } catch (Exception e) {
                        Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "initFromXML", "Found a groupInfo with invalid transform: " + name);
                        if (Log.logger.isLoggable(Level.FINE)) {
                            Log.logger.exiting(INNER_CLASS_NAME, "initFromXML", Boolean.FALSE);
                        }
                        return false;
                    }

                }
            } else {
                // Only group sets carry a level and child groups. Groups nested inside a group are
                // not read.
                String level = ge.getAttribute(ATT_LEVEL);
                this.level = EnumPreferenceLevels.getApplicationInstance().parse(level);

                NodeList nl = ge.getChildNodes();

                for (int i = 0; i < nl.getLength(); i++) {
                    Node n = nl.item(i);
                    if (TAG_GROUP.equals(n.getNodeName())) {
                        GroupInfoImpl group = new GroupInfoImpl(GroupInfoImpl.TYPE_GROUP, pb);
                        if (group.initFromXML((Element)n)) {
                            // Groups are keyed by name, so list order follows the XML and index 0
                            // is the default group.
                            groups.add(group.name, group);
                        }
                    }
                }
            }

            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(INNER_CLASS_NAME, "initFromXML", Boolean.TRUE);
            }
            return true;
        }

        public WebEvent getEventInstance(PreferencesBean pb) {
            WebEvent we = null;
            if (event != null && event.length() > 0) {
                String value = HTTPHelper.getEnumerationValue(event);
                // The event attribute is resolved to an enumeration value, and an event is built
                // only when that value is a valid integer. Otherwise the caller gets null.
                if (ValidationHelper.isValidInt(value)){
                    we = pb.getWebEvent(HTTPHelper.fixInt(value, 0));
                }
            }
            return we;
        }
        public String getDesc() {
            return desc;
        }
        public String getDescId() {
            return descId;
        }
        public String getName() {
            return name;
        }
        public String getUrl() {
            return url;
        }
        public String getEvent() {
            return event;
        }
        public String getFeatureId() {
            return featureId;
        }
        public String getVisible() {
            return visible;
        }

        public HashList getGroups() {
            return groups;
        }
        public Transform getTransform() {
            return transform;
        }
        public boolean isApplyAllProjectsEnabled() {
            return applyToAllProjects;
        }
    }
}
