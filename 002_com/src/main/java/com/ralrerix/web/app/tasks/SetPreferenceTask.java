/*
 * Applies a batch of user preferences sent in one request parameter. The value is split on
 * PREF_SEPARATOR into pairs, and each pair on NAME_VALUE_SEPARATOR into a name and a value. Each
 * value is then set on the application context's Preferences and saved before the next pair.
 * Nothing is written to the output.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class SetPreferenceTask extends AbstractAppTask {
	private static final String TASK_DESC = "This task updates one User Preference value.";
	private static final String NAME_VALUE_SEPARATOR = "\u001e";
	private static final String PREF_SEPARATOR = "\u001f";
	public static final String PARAM_PREFS = "prefs";
	private static final String PARAM_DESC_PREFS = "A group of Preference name/value pairs. The separator between name and value is \u001e; the separator between perferences is \u001f.";
	protected TaskParameterMetadata userPrefsParam;

	public SetPreferenceTask() {
		this(TASK_DESC);
	}
	
	public SetPreferenceTask(String description) {
		super(description);
		addSessionStateParam(false, null);
		userPrefsParam = addParameterMetadata(PARAM_PREFS, PARAM_DESC_PREFS, true,null, "simplestring", null);
	}
	
	@Override
	public void processRequest(TaskRequestContext context, TaskOutput output) 
	throws TaskException
	{
		RequestKeys requestKeys = context.getRequestKeys();
		checkForRequiredParameters(requestKeys);
		String userPrefs = userPrefsParam.getValue(requestKeys);
		// ensures a session is available; the result itself is not needed
		context.getWebIServerSession("sessionState", null);
		
		// The cast requires the context to be an AppTaskRequestContext.
		Preferences prefs = ((AppTaskRequestContext)context).getAppContext().getPreferences();
		
		// If there is no Preferences object or no parameter value, the task returns without
		// changing anything.
		if (prefs != null && userPrefs != null)
		{
			//parse preferences
			String[] namePairs = userPrefs.split(PREF_SEPARATOR);
			for (int i=0; i<namePairs.length; ++i) {
				String namePairstr = namePairs[i];
				String userPref[]= namePairstr.split(NAME_VALUE_SEPARATOR);
				String setPrefName = userPref[0];
				// Only the first two pieces of a pair are used, so text after a second
				// NAME_VALUE_SEPARATOR is dropped.
				String setPrefValue = userPref[1];
				
				try {
					prefs.setValue(setPrefName, setPrefValue);
					// Saving inside the loop stores each pair as soon as it is set. A
					// PreferencesException for one pair is caught, and the loop goes on to the
					// next pair.
					prefs.save();
				} catch (PreferencesException e) {
				}
			}
		}
		
	}
}
