package com.ralrerix.web.app.beans;

import com.ralrerix.utils.HashList;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestPersistable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.FeatureInfos;
import com.ralrerix.web.preferences.PreferenceLevel;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.transform.Transform;

import java.util.Map;

import org.w3c.dom.Element;

public interface PreferencesBean extends AppComponent,
RequestPersistable {
    
    /**
     * Values for keeping or saving temporary preferences: "0" saves them, "1" keeps them.
     */
    public final static String SAVE_TEMP_PREFERENCE = "0";
    public final static String KEEP_TEMP_PREFERENCE = "1";
    
    /**
     * Called after an update attempt. errorsMap holds per-setting errors and updateException the
     * overall failure, if any.
     */
    public void afterUpdate(Map errorsMap, PreferencesException updateException);

    public Map getValues();

    /***
     * Check for if Preference has validation errors.
     * @return True if there are validation errors.
     */
    public boolean hasValidationErrors();

    /***
     * Get the validation message for given preference name.
     * @param mid String contains the preference name.
     * @return String containing the validation message, or null
     */
    public String getValidationMessage(String mid);

    /***
     * Is given setting a valid preference.
     * @param key String. preference name.
     * @return boolean. True, if it is a valid Preference name; False, otherwise.
     */
    public boolean isValidPreference(String key);

    /***
     * Returns True if the preferences require login.
     * @return boolean
     */
    public boolean isLoginRequired();
    
    /**
     * Deprecated setter that pairs with isLoginRequired.
     */
    @Deprecated
    public void setIsLoginRequired(boolean value);

    /***
     * Returns True if the level value is a valid level
     * @param level
     * @return boolean
     */
    public boolean isValidLevel(String level);


    public MarkupOutput renderGroupsList( );

    public MarkupOutput renderGroupsList(boolean verticalStyle);

    public boolean initFromXML( org.w3c.dom.Element xmlRoot);


    /**
     * PreferencesPageComponentImpl uses this value as the page title when it is non-empty.
     */
    public String getCurrentGroupSet();


    public void setCurrentGroupSet( String sCurrentGroupSet);


    public PreferenceLevel getCurrentLevel();


    public String getCurrentGroup();


    /**
     * PreferenceSettingPageComponentFeaturesImpl compares this value to "general" to decide on
     * theme-specific CSS loading.
     */
    public String getCurrentGroupName();

    public void setCurrentGroup( String sCurrentGroup);


    public Map getTemporalValues();


        public FeatureInfos getFeatureInfos();


    public int getType();

    public void setXMLStatus(int status);

    public String getApplyToAllProjects();


    public void setApplyToAllProjects( String sApplyToAllProjects);

    /**
     * Name of the group shown before the current one.
     */
    public String getPrevGroupName();

    public void setPrevGroupName( String sPrevGroupName);

    public GroupInfo getCurrentGroupSetInfo();


    public GroupInfo getCurrentGroupInfo();


    public GroupInfo getGroupSetInfo( String sGroupSet);


    public boolean havePreferencesChanged();

    /**
     * visibility is passed as a String, while getSettingVisibility returns a boolean.
     */
    public void setSettingVisibility(String settingName,String visibility);

    /**
     * Return true if the setting is visible, false if not
     * @param settingName
     * @return true or false
     */
    public boolean getSettingVisibility(String settingName);

    public void toggleSettingsVisibility(String preId);

    
    /**
     * Describes one preference group or group set; TYPE_GROUP and TYPE_GROUP_SET tell the two
     * kinds apart.
     */
    public static interface GroupInfo {

        public final static int TYPE_GROUP     = 0;
        public final static int TYPE_GROUP_SET = 1;


        public String getDesc();

        public String getDescId();

        public String getName();

        public String getUrl();

        public String getEvent();

        public String getFeatureId();

        public String getVisible();

        public HashList getGroups();

        public Transform getTransform();
        
        /**
         * Builds the event that opens this group for the given bean.
         */
        public WebEvent getEventInstance( PreferencesBean bean);

        public boolean isApplyAllProjectsEnabled();

    }

};
