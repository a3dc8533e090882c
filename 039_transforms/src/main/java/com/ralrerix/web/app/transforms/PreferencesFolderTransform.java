/*
 * Renders folder-related preferences as rows of an HTML table, and writes rows only for
 * admin-level users. transformBody writes the shared-reports row, then the hide-my-reports row,
 * with a rule after each. Each row method writes a header cell and then calls renderPreference,
 * which dispatches by preference name to the method that draws the controls. renderSharedReports
 * offers up to three radio choices: the default empty folder, the saved folder, and a folder taken
 * from the session's "lf" browser setting.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.WebURLDecoder;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.EnumWebPreferences;
import com.ralrerix.web.tags.InputTag;

import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

/**
 * A transform object responsible for handling sections of preference related to
 * folders.
 */
public class PreferencesFolderTransform extends PreferencesGenericTransform
    implements EnumWebPreferences {

	/**
	 * Class name passed to the logger's entering, exiting and warning calls.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PreferencesFolderTransform";
	
    @Override
    public void transformBody(MarkupOutput output) {
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "transformBody", new Object[] {output});
    	}
    	
    	output.append("<TABLE CELLSPACING=0 CELLPADDING=2 class=\"preferenceList\">\n");

		// Non-admin users get an empty table.
		if (isAdminLevel()){           	            	
			renderSharedReportsSection(output);           	    
			
			output.append("    <TR><TD COLSPAN=2><HR SIZE=1 /></TD></TR>\n");
			
			renderHideMyReportsSection(output);
			
			output.append("    <TR><TD COLSPAN=2><HR SIZE=1 /></TD></TR>\n");
		}
		
      
		output.append("</TABLE>\n");
    	
    	
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "transformBody");
    	}

    }
    
    @Override
    @Deprecated
    public void renderPreference(String preferenceName, MarkupOutput output) {
    	if (preferenceName.equals("hideMyReports")){
    		renderHideMyReports(output);
    	}
    	else if (preferenceName.equals("sharedReportsFolderID")){
    		renderSharedReports(output);
    	}
    }
    
    
    /**
     * Builds the folder choices in a fixed order: default, saved folder, session folder. The
     * session value "lf" is read as "id:name", e.g. "F1:My%20Reports" gives id "F1" and, after
     * UTF-8 URL decoding, the name "My Reports".
     */
    public void renderSharedReports(MarkupOutput output) {
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "renderSharedReports", new Object[] {output});
    	}
    	
    	String l_callerId = null;
    	String l_callerName = "";
    	boolean bCallerDifferentFromDefault = false;
   
    	String l_BrowserSettings_LF = getPreferencesBean().getAppContext().getBrowserSettings().getSessionValue("lf");
    	if (l_BrowserSettings_LF!=null) {
        	StringTokenizer st = new StringTokenizer(l_BrowserSettings_LF, ":");
    		// Only a value with exactly two tokens is used, so a value with no colon or with extra
    		// colons is ignored.
    		if (st.countTokens()==2) {
    			l_callerId = st.nextToken();
    			bCallerDifferentFromDefault = false;
    		}
    	}
    	
    	
    	String l_sharedReportsFolderID = getPreference("sharedReportsFolderID");
    	
    	
       	// Another choice exists when the session folder differs from the saved one or a saved
       	// folder is set; e.g. saved "F1" and session "F1" still gives true because the saved
       	// folder is non-empty.
       	boolean bOtherFolderExists = (((l_callerId!=null) && (!l_callerId.equals(l_sharedReportsFolderID))) || (bCallerDifferentFromDefault) || 
       			((l_sharedReportsFolderID!=null) && (l_sharedReportsFolderID.length()>0)));

        // the default folder is a selectable radio only when another folder option is listed
        if (bOtherFolderExists) {
             // The default radio has an empty value and is checked only when no folder is saved.
             HTMLHelper.newInputRadio("sharedReportsFolderID", "",
                     getPreference("sharedReportsFolderID").length() == 0 ? true : false, newNamespaceEncoder()).render(output);
        } else {
            // With no alternative to choose from, the empty value goes out through a hidden input
            // instead of a lone radio.
            InputTag l_ladel = HTMLHelper.newInputHidden(("sharedReportsFolderID"), "", newNamespaceEncoder());
            l_ladel.setChecked(getPreference("sharedReportsFolderID").length() == 0 ? true : false);
            l_ladel.render(output);
        }
        
        renderPreferenceBodyText("sharedReportsFolderID", getDescriptor(2570), output);
        output.append("<BR>\n");

        // This block runs only when a folder is saved, so the default radio above is unchecked and
        // this one is checked.
        if ((l_sharedReportsFolderID != null) && (l_sharedReportsFolderID.length() > 0)) {
            String l_folderName = getPreference("sharedReportsFolderName");
            if (l_folderName != null) {
                // The stored name is HTML-encoded before it is placed inside the highlighted span.
                l_folderName = HTMLHelper.encode(l_folderName);
            }

            HTMLHelper.newInputRadio("sharedReportsFolderID", l_sharedReportsFolderID, true, newNamespaceEncoder()).render(output);
            output.append("&nbsp;");
            renderPreferenceBodyText("sharedReportsFolderID", getDescriptor(2571) + ": " + "<SPAN CLASS=\"highlighted\">" + l_folderName + "</SPAN>", output);
            output.append("<BR>\n");
        }

        // The session value is parsed again here to read the name as well as the id.
        if (l_BrowserSettings_LF!=null && l_BrowserSettings_LF.length()>0) {
        	StringTokenizer st = new StringTokenizer(l_BrowserSettings_LF, ":");
    		if (st.countTokens()==2) {
    			l_callerId = st.nextToken();
    			try {
    				// If decoding fails, a warning is logged and the name stays the empty string
    				// set at the start.
    				l_callerName = WebURLDecoder.decode(st.nextToken(), "UTF-8");
    			} catch (UnsupportedEncodingException e) {
    				Log.logger.logp(Level.WARNING, CLASS_NAME, "renderSharedReports", e.getMessage());
    			}
				// The session folder is listed only when it differs from the saved one, so the
				// same folder never appears twice.
				if (!l_callerId.equals(l_sharedReportsFolderID)) {
                    HTMLHelper.newInputRadio("sharedReportsFolderID", l_callerId, false, newNamespaceEncoder()).render(output);
                    // overwrite folder name from the session's object type
	        		String l_BrowserSettings_LSF = getPreferencesBean().getAppContext().getBrowserSettings().getSessionValue("lsf");
                    // When "lsf" matches one of the listed numbers, the decoded name is replaced
                    // by a localized message string.
                    if (l_BrowserSettings_LSF!=null && l_BrowserSettings_LSF.length()>0) {
                        if (l_BrowserSettings_LSF.equals(String.valueOf(7))) {
                        	l_callerName = getPreferencesBean().getAppContext().getMessages().getString("mstrWeb.2");
                        } else if (l_BrowserSettings_LSF.equals(String.valueOf(20))) {
                        	l_callerName = getPreferencesBean().getAppContext().getMessages().getString("mstrWeb.3");
                        } else if (l_BrowserSettings_LSF.equals(String.valueOf(16))) {
                        	l_callerName = getPreferencesBean().getAppContext().getMessages().getString("mstrWeb.5");
                        } else if (l_BrowserSettings_LSF.equals(String.valueOf(60))) {
                        	l_callerName = getPreferencesBean().getAppContext().getMessages().getString("mstrWeb.2918");
                        }
                    }
                    // Encoding here covers both the hidden field value and the visible label
                    // below.
                    l_callerName=HTMLHelper.encode(l_callerName);
                    InputTag l_callerFolderNameLabel = HTMLHelper.newInputHidden("sharedReportsFolderName", l_callerName, newNamespaceEncoder());
                    l_callerFolderNameLabel.render(output);
                    output.append("&nbsp;");

                    renderPreferenceBodyText("sharedReportsFolderID", getDescriptor(2572) + ": " + "<SPAN CLASS=\"highlighted\">" + l_callerName + "</SPAN>", output);
				}
    		}
        }

    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "renderSharedReports");
    	}
    }
    
    
    
	
    /**
     * Writes one table row: the header text in the left cell and the folder choices, through
     * renderPreference, in the right cell.
     */
    public void renderSharedReportsSection(MarkupOutput output) {
    	 if (Log.logger.isLoggable(Level.FINE)) {
         		Log.logger.entering(CLASS_NAME, "renderSharedReportsSection", output);
         }

		output.append("    <TR>\n");
        output.append("      <TD VALIGN=TOP>");
        
        renderPreferenceHeader("sharedReportsFolderID", (getDescriptor(2569) + ":"), output);

        output.append("</TD>");
        
        output.append("      <TD VALIGN=TOP>");
        renderPreference("sharedReportsFolderID",output);
        output.append("</TD>\n");
		output.append("    </TR>\n");        
        

    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "renderSharedReportsSection");
    	}

    }
    
    /**
     * A checkbox with value "1" is paired with a hidden "0" of the same name, so the field is sent
     * even when the box is unchecked. The box is checked only when the stored value is exactly
     * "1".
     */
    public void renderHideMyReports(MarkupOutput output) {
    	String pref = "hideMyReports";
        String value = (String) getPreference(pref);
        
        HTMLHelper.newInputCheck(pref, "1", ( value!=null && value.equals("1") ),newNamespaceEncoder()).render(output);
        HTMLHelper.newInputHidden(pref, "0",newNamespaceEncoder()).render(output);
        
        renderPreferenceBodyText(pref, getDescriptor(2445), output);
    }

    /**
     * The body cell goes through renderPreference, which dispatches "hideMyReports" to
     * renderHideMyReports.
     */
    public void renderHideMyReportsSection(MarkupOutput output) {
    	String pref = "hideMyReports";
		output.append("    <TR>\n");
        output.append("      <TD VALIGN=TOP>");
      
        
        renderPreferenceHeader(pref, ( getDescriptor(3) +":"), output);
        output.append("</TD>");
        output.append("      <TD VALIGN=TOP>");
        renderPreference("hideMyReports" ,output);
        output.append("</TD>\n");
		output.append("    </TR>\n");    
    }
    
    
    /**
     * Kept for callers; writes nothing.
     */
    @Deprecated
    public void renderFilterTemplateSection(MarkupOutput output) {
    // not supported
    }

    /**
     * Kept for callers; writes nothing.
     */
    @Deprecated
    public void renderFilterTemplate(MarkupOutput output) {
    // not supported
    }
    
    /**
     * Same checkbox-plus-hidden-"0" pattern as renderHideMyReports, for the "showFooterPath"
     * preference, followed by a space and its descriptor text.
     */
    public void renderFooterPath(MarkupOutput output) {
    	 if (Log.logger.isLoggable(Level.FINE)) {
         	Log.logger.entering(CLASS_NAME, "renderFilterTemplate", output);
    	 }
    	 
    	 String pref = "showFooterPath";

	        HTMLHelper.newInputCheck(pref,
	                "1",
	                "1".equals(getPreference(pref)),
	                newNamespaceEncoder())
	                .render(output);

	        HTMLHelper.newInputHidden(pref, "0",newNamespaceEncoder()).render(output);
    	
	        output.append(" ");
	        
	        renderPreferenceBodyText("showFooterPath", getDescriptor(9294), output);
    	
    	 if (Log.logger.isLoggable(Level.FINE)) {
         	Log.logger.exiting(CLASS_NAME, "renderFilterTemplate");
    	 }
    }
    
   
    
    
}
