/*
 * Swaps bracketed macros in a command string for values: page tokens, the current date and time,
 * and the project and user of the active session. The name and value tables are built on the first
 * call and reused, so date and time keep the values from that first call.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppComponent;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

public class MacroHelper
{

    public MacroHelper(AppComponent parent)
    {
        _parent = parent;
    }

    public String replaceMacros(String command)
    {
        // Builds the tables lazily; later calls reuse the stored date, time, project and user.
        if(macroValues == null)
            initMacroMap();
        // Each name is replaced by the value at the same index, one macro after another over the
        // whole string.
        for(int i = 0; i < macroNames.length; i++)
            command = StringUtils.replaceString(command, macroNames[i], macroValues[i]);

        return command;
    }

    private void initMacroMap()
    {
        macroNames = new String[6];
        // Pre-filled so the project and user slots hold empty strings rather than null if the
        // session lookup fails.
        Arrays.fill(macroNames, "");
        macroValues = new String[6];
        Arrays.fill(macroValues, "");
        int i = 0;
        macroNames[i] = "[Pages]";
        macroValues[i++] = "%%TOTALPAGES%%";
        macroNames[i] = "[Page]";
        macroValues[i++] = "%%CURRENTPAGE%%";
        macroNames[i] = "[Date]";
        macroValues[i++] = getDate();
        macroNames[i] = "[Time]";
        macroValues[i++] = getTime();
        try
        {
            // If this lookup throws, the project and user entries stay empty while the four
            // entries set before it are kept.
            WebIServerSession session = _parent.getAppContext().getAppSessionManager().getActiveSession();
            macroNames[i] = "[Project]";
            macroValues[i++] = session.getProjectName();
            macroNames[i] = "[UID]";
            macroValues[i++] = session.getUserInfo().getName();
        }
        catch(WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MacroHelper", "initMacroMap", e.getMessage());
        }
    }

    private String getTime()
    {
        Date currentTime = new Date();
        // Uses the default locale's default time style; the date below uses the matching date
        // style.
        return DateFormat.getTimeInstance().format(currentTime);
    }

    private String getDate()
    {
        Date currentTime = new Date();
        return DateFormat.getDateInstance().format(currentTime);
    }

    private String macroNames[];
    private String macroValues[];
    private AppComponent _parent;
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.MacroHelper";
}
