/*
 * Updates a theme on the server in one UpdateTheme call made with the session's ID: it sets the
 * theme's default palette and adds or removes a comma-separated list of palettes. processRequest
 * first checks the required parameters, then reads the theme ID, default palette, palette list and
 * action. It maps the action to a number and wraps server errors as TaskInternalException.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.MSTRWebAPIException;

/**
 * This task updates a theme: adds palettes to or removes them from the theme, and sets its default palette.
 */
public class UpdateThemeTask extends AbstractBaseTask
{    
    private TaskParameterMetadata themeIDParam;
    private TaskParameterMetadata defaultPaletteIDParam;
    private TaskParameterMetadata paletteIDsParam;
    /**
     * Whether to add or remove palettes
     */
    private TaskParameterMetadata paletteActionParam;
    
    public UpdateThemeTask(String taskDescription)
    {
        super(taskDescription);

        // Only the theme ID is required; the other three parameters are optional.
        themeIDParam = addParameterMetadata("themeID", "ID of theme to be updated", true, "", "guid", null);
        defaultPaletteIDParam = addParameterMetadata("defPaletteID", "Default palette of theme", false, "", "guid", null);
        paletteIDsParam = addParameterMetadata("paletteIDs", "Palette IDs that will be added to or removed from theme, seperated by comma", false, "", "simplestring", null);
        paletteActionParam = addParameterMetadata("pltAction", "What to do with received palettes, pass 'add' to add palettes to theme, or 'remove' to remove from theme", false, Boolean.valueOf(true), "string", null);
    }

    /**
     * Supplies the default description; the other constructor lets a caller give its own.
     */
    public UpdateThemeTask(){
        this("This task updates theme info, such as adding/removing palettes to/from theme, and setting theme default palette.");
    }

    @Override
    public void processRequest(TaskRequestContext reqCtx, MarkupOutput output) throws TaskException
    {
        RequestKeys k = reqCtx.getRequestKeys();
        checkForRequiredParameters(k);
        
        String themeID = themeIDParam.getValue(k);
        String defaultPaletteID = defaultPaletteIDParam.getValue(k);
        String palettesStr = paletteIDsParam.getValue(k);
        // No trimming is done: "a, b" gives "a" and " b", and an empty string gives one empty
        // element.
        String palettes[] = palettesStr.split(",");
        
        // 1 adds the palettes, 2 removes them, -1 for any other action
        int paletteAction = -1;
        // Any value other than exactly add or remove leaves paletteAction at -1, which is still
        // sent to UpdateTheme.
        String action = paletteActionParam.getValue(k);
        if(StringUtils.isEqual(action, "add"))
            paletteAction = 1;
        else if(StringUtils.isEqual(action, "remove"))
            paletteAction = 2;
        
        // Fetched outside the try, so a TaskException from it propagates unwrapped.
        WebIServerSession session = reqCtx.getWebIServerSession("sessionState", "mstrSessionID");
        try
        {        
            DSSXMLClassFactory.getServerSessionInstance().getObjectServer()
                    .UpdateTheme(session.getSessionID(), themeID, defaultPaletteID, palettes, paletteAction);
        }
        catch (MSTRWebAPIException e)
        {
            // TaskInternalException sets status 500 and copies the error code from the caught
            // exception.
            throw new TaskInternalException(e);
        }
        catch (WebObjectsException e)
        {
            throw new TaskInternalException(e);
        }
    }
}
