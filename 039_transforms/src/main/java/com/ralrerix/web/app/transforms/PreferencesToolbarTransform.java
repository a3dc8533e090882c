package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.admin.beans.AdminServersHelper;
import com.ralrerix.web.app.beans.PreferencesBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.preferences.EnumPreferenceLevels;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;

/**
 * Renders the toolbar of the preferences page, including the pulldown
 * that selects the level the preferences are applied to.
 */

public class PreferencesToolbarTransform extends AbstractAppTransform{
	/** The CLASS NAME for logging */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PreferencesToolbarTransform";

	// the preferences bean
	private PreferencesBean _prefsBean = null;

	/**
	 * Overridden to do some initialization at this point.
	 * @param  targetBean Bean to assign to this transform
	 */
	public void initializeTransform(Transformable targetBean) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(PreferencesToolbarTransform.CLASS_NAME, "initializeTransform", targetBean);

		super.initializeTransform(targetBean);

		// The cast fails if the bean is not a PreferencesBean.
		_prefsBean = (PreferencesBean)targetBean;
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(PreferencesToolbarTransform.CLASS_NAME, "initializeTransform");
	}

	/**
	 * This is called when the bean has all the information it needs to
	 * render successfully. It renders the layout, or the pulldown button
	 * if no layout was rendered.
	 *
	 * @param output stream to output HTML to
	 */
	public void transformForRequestSuccessful( MarkupOutput output ) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(PreferencesToolbarTransform.CLASS_NAME, "transformForRequestSuccessful", output);

		// If renderLayout reports that it rendered nothing, the pulldown is drawn in its place, so
		// the toolbar never comes out empty.
		if (! renderLayout(output)){
			renderPulldownButton( output);
		}
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(PreferencesToolbarTransform.CLASS_NAME, "transformForRequestSuccessful");
	}

	/**
	 * Renders the same output as for a successful request.
	 *
	 * @param output stream to output HTML to
	 */
	public void transformForRequestWaitingForUserInput( MarkupOutput output ) {
		transformForRequestSuccessful(output);
	}

	/**
	 * This method should be overridden in the Transform subclass to provide a
	 * one-line description of the functionality of the Transform.
	 *
	 * @return String representing transform description
	 */
	public String getDescription() {
		String description = "This displays the toolbar buttons on preferences page.";
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(
				Level.FINE,
				PreferencesToolbarTransform.CLASS_NAME,
				"getDescription",
				"Property value",
				description);

		return description;
	}

	public void renderPulldownButton(MarkupOutput out){
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(PreferencesToolbarTransform.CLASS_NAME, "renderPulldownButton", out);

		// The level pulldown is shown for every non-admin level, and at server or project level
		// only when both the group and the system default allow applying to all projects.
		if (!isAdminLevel() || allowApplyAllProjectsOption()){
			SelectTag select = (SelectTag)getTagsFactory().newSelectTag();
			select.setAttribute("style", "float: left");
			select.setId("projectLevel");
		
			//get default project level options
			String serverName = "";
			String projectName = "";
			// With no active session, server and project name stay empty strings when the apply
			// options are looked up.
			WebIServerSession session = getAppContext().getAppSessionManager().getActiveSession();
			if(session != null)
			{
				serverName = session.getServerName();
				projectName = session.getProjectName();
			}
	
			String[][] options = AdminServersHelper.getUserPrefApplyOptions(serverName, projectName, this);
			// The onchange handler copies the selected index of "projectLevel" to the
			// "allProjects" element, so both lists must list their options in the same order.
			String onChange = "document.getElementById('allProjects').options[document.getElementById('projectLevel').options.selectedIndex].selected=true;";
			String defaultValue = getAppContext().getPreferences().getValue( "defaultApplyOption" );
	
			select.setAttribute("onchange",  onChange);
			if (options != null)
				for (int i = 0; i < options.length; i++){
					// Entries with a null value are skipped, which shifts the indexes of the later
					// options.
					if (options[i][0] != null){
						Tag option = select.addOption();
						// Marks as selected the option whose value equals the "defaultApplyOption"
						// preference; if none matches, no option gets the attribute.
						if (options[i][0].equals(defaultValue))
							option.setAttribute("selected","1");
						option.addTextChild(options[i][1], true);
					}
				}
		
		// The select is rendered even when the options are null, giving an empty list.
		select.render(out);
		}
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(PreferencesToolbarTransform.CLASS_NAME, "renderPulldownButton");
	}

	public String getStyleShellDiv() {
		String base = super.getStyleShellDiv();
		// Appends to the inherited style so the toolbar sits inline beside other content.
		base += "display:inline;";
		return base;
	}
	
	public Class getSupportedBeanType() {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(
				Level.FINE,
				PreferencesToolbarTransform.CLASS_NAME,
				"getSupportedBeanType",
				"Property value",
				PreferencesBean.class);
		
		return PreferencesBean.class;
	}
	
	protected boolean isAdminLevel(){
		boolean isAdminLevel = false;
		// With no bean set, the level is never treated as admin, so the pulldown is always shown.
		if (_prefsBean != null)
			isAdminLevel = _prefsBean.getCurrentLevel() == EnumPreferenceLevels.SERVER
				|| _prefsBean.getCurrentLevel() == EnumPreferenceLevels.PROJECT;
		
		return isAdminLevel;
	}
	
	
	private boolean allowApplyAllProjectsOption(){
		boolean returnValue = true;
		
		//check for group level setting
		if (_prefsBean != null)
			returnValue = _prefsBean.getCurrentGroupInfo().isApplyAllProjectsEnabled();
		
		//check for system default level setting
		try {
                    // The system default counts as allowed only for the value "1", and "1" is used
                    // when the preference is absent; the result is combined with the group
                    // setting.
                    returnValue &= "1".equals(PreferencesMgr.getInstance().getSysDefaultPreferences().getValue("allowAdminApplyAllProjects", "1"));
                } catch (PreferencesException pe){
                    // If the system defaults cannot be read, the group setting alone decides.
                    returnValue &= true;
                }

		
		return returnValue;
	}
}
