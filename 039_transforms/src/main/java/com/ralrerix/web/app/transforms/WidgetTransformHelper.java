package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.objects.WebViewMediaSettings;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameters;
import com.ralrerix.web.transform.KeyDoesNotExistException;
import com.ralrerix.web.transform.TransformDoesNotExistException;
import com.ralrerix.web.transform.WebTransformException;

/**
 * A helper class for the transforms used to generate the html of widgets
 */
public class WidgetTransformHelper {

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.WidgetTransformHelper";

    /**
     * Get the generated html for a child of the current widget
     * 
     * @param webBean The bean to transform
     * @param style The style to get the transform for
     * @param formalParams The formal parameters to use to initialize the transform. The key is the parameter name and the value is the parameter value
     * @return the first block of the generated output, or null
     * @see {@link #getChildWidget(WebBean, String, String[], Object[])}
     */
    public static Block getChildWidget(WebBean webBean, String style, FormalParameter[] formalParams) {
        // Both arrays stay null when formalParams is null, so the four-argument overload takes its
        // no-parameter path.
        String[] paramNames = null;
        Object[] paramValues = null;
        if (formalParams != null) {
            paramNames = new String[formalParams.length];
            paramValues = new Object[formalParams.length];
            for (int i = 0; i < formalParams.length; i++) {
                paramNames[i] = formalParams[i].getName();
                paramValues[i] = formalParams[i].getValue();
            }
        }
        return getChildWidget(webBean, style, paramNames, paramValues);
    }

    /**
     * Get the generated html for a child of the current widget
     * 
     * @param webBean The bean to transform
     * @param style The style to get the transform for
     * @return the first block of the generated output, or null
     * @see {@link #getChildWidget(WebBean, String, String[], Object[])}
     */
    public static Block getChildWidget(WebBean webBean, String style) {
        // The cast picks the FormalParameter[] overload; a bare null would be ambiguous between
        // the two array overloads.
        return getChildWidget(webBean, style, (FormalParameter[]) null);
    }

    /**
     * Get the generated html for a child of the current widget
     * 
     * @param webBean The bean to transform
     * @param style The style to get the transform for
     * @param paramNames The names of the formal parameters to initialize the transform with. The order matches the values
     * @param paramValues The values of the formal parameters to initialize the transform with. They order matches the names
     * @return the first block of the generated output, or null
     */
    public static Block getChildWidget(WebBean webBean, String style, String[] paramNames, Object[] paramValues) {
        Block widgetBlock = null;
        // A names/values count mismatch is only logged, not rejected; rendering still goes ahead,
        // and values are applied only when both arrays are present.
        if ((paramNames == null && paramValues != null) || (paramNames != null && paramValues == null)
                || (paramNames != null && paramValues != null && paramNames.length != paramValues.length)) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getChildWidget", "The count of parameter names does not match the parameter values.", new Object[] {
                paramNames,
                paramValues });
        }
        MarkupOutput markupOutput = null;
        try {
            TransformInstance transformInstance = webBean.addTransformByStyle(style);
            FormalParameters formalParameters = transformInstance.getTransform().getFormalParams();
            if (paramNames != null && paramValues != null) {
                // The loop is bounded by paramNames, so a values array shorter than the names
                // array throws ArrayIndexOutOfBoundsException here, which none of the catches
                // below handle.
                for (int i = 0; i < paramNames.length; i++) {
                    // Empty names and names the transform does not declare are skipped silently
                    // rather than treated as errors.
                    if (StringUtils.isNotEmpty(paramNames[i]) && formalParameters.containsFormalParameter(paramNames[i])) {
                        formalParameters.getFormalParameter(paramNames[i]).setValue(paramValues[i]);
                    }
                }
            }
            // Parameters must be set before transforming by key, since the transform reads them
            // while generating output.
            markupOutput = webBean.transform(transformInstance.getKey());
        } catch (TransformDoesNotExistException tdnee) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getChildWidget", tdnee.getMessage(), tdnee);
        } catch (WebTransformException wte) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getChildWidget", wte.getMessage(), wte);
        } catch (KeyDoesNotExistException knee) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getChildWidget", knee.getMessage(), knee);
        }
        // Failures caught above leave markupOutput null, so every failure path returns null rather
        // than throwing; only the first block is returned, and any further blocks are dropped.
        if (markupOutput != null && markupOutput.getBlockCount() > 0) {
            widgetBlock = markupOutput.getBlock(0);
        }
        return widgetBlock;
    }

    /**
     * Get the CSS class names for an object, based on its type and, failing that, its subtype.
     * 
     * @param webObjectInfo The object to get the class names for
     * @param webComponent The web component used to check feature availability
     * @param checkRoot Whether a root folder gets the project class name
     * @return the class names, or an empty string
     */
    public static String getCssName(WebObjectInfo webObjectInfo, WebComponent webComponent, boolean checkRoot) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getCssName", webObjectInfo);
        }
        // When checkRoot is set, a type 8 object is cast to WebFolder; a root folder returns "p"
        // before any type mapping, and if the root check throws, the folder falls back to the
        // ordinary "f" name.
        if (checkRoot && webObjectInfo.getType() == 8) {
            WebFolder folder = (WebFolder) webObjectInfo;
            try {
                if (folder.isRoot()) {
                    return "p"; // use the project CSS for root folders
                }
            } catch (WebObjectsException woe) {
            }
        }
        String classnames = "";
        switch (webObjectInfo.getType()) {
        case 2:
            classnames = "t";
            break;
        case 8: // folder
            classnames = "f";
            break;
        case 10:
            classnames = "pr";
            break;
        case 39: // search
            classnames = "srch";
            break;
        case 3: { // Report object
            // Report names depend on view mode first: mode 3 gives "gpgs" and mode 2 gives "gp";
            // only the default mode falls through to the subtype checks.
            switch (getReportViewMode(webObjectInfo, webComponent)) {
            case 3: // grid and graph
                classnames = "gpgs";
                break;
            case 2: // graph
                classnames = "gp";
                break;
            default:
                if (webObjectInfo.getSubType() == 772) {
                    classnames = "dm";
                } else if (webObjectInfo.getSubType() == 776
                        || webObjectInfo.getSubType() == 779) {
                    classnames = "cb";
                } else if (webObjectInfo.getSubType() == 775) {
                    classnames = "b";
                } else if (webObjectInfo.getSubType() == 777) {
                    classnames = "ir";
                } else {
                    classnames = "g";
                }
                break;
            }
        }
            break;
        case 4: //Simple Metric
            if (webObjectInfo.getSubType() == 1027) {
                classnames = "pm";
            } else {
                classnames = "m";
            }
            break;
        case 18: { // Shortcut
            WebShortcut webShortcut = (WebShortcut) webObjectInfo;
            WebObjectInfo target = webShortcut.getTarget();
            // A shortcut takes its target's names plus "_sc"; for example a folder target gives
            // "f_sc". Only the last class in the target's result gets the suffix, so "rw avm"
            // becomes "rw avm_sc".
            classnames = getCssName(target, webComponent, checkRoot) + "_sc";
        }
            break;
        case 11: //Function
            classnames = "fun";
            break;
        case 34: //User
            classnames = "u";
            if (webObjectInfo.getSubType() == 8705) { // User Group
                classnames = "ug";
            }
            break;
        case 12:
        case 59:
            classnames = "a";
            break;
        case 58:
            classnames = "sf";
            break;
        case 14:
            classnames = "hi";
            break;
        case 13:
            classnames = "fa";
            break;
        case 15:
            classnames = "ta";
            break;
        case 44:
            classnames = "sr";
            break;
        case 55:
            if (webObjectInfo.getSubType() == 14081) {
                classnames = "rw";
                WebViewMediaSettings viewMedia = webObjectInfo.getViewMediaSettings();
                // " avm" is appended only when the view media settings are not default and the
                // default mode is 2048 or 8192.
                if (!viewMedia.isDefault()
                        && (viewMedia.getDefaultMode() == 2048 || viewMedia.getDefaultMode() == 8192)) {
                    classnames += " avm"; // automatically set view media
                }
            } else {
                classnames = "d";
            }
            break;
        default:
            break;
        }
        // The subtype lookup runs only when no type case set a name; unmatched subtypes leave the
        // empty string as the result.
        if (StringUtils.isEmpty(classnames)) {
            // Try subtypes if object type does not work
            switch (webObjectInfo.getSubType()) {
            case 256: //filter
                classnames = "fi";
                break;
            case 257: //Custom Group
                classnames = "cg";
                break;
            case 11009: //transformation
                classnames = "trans";
                break;
            case 5376: //attribute form
                classnames = "af";
                break;
            case 12032: //consolidation
                classnames = "co";
                break;
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getCssName", classnames);
        }
        return classnames;
    }

    /**
     * Get the display name for a given webobjectInfo and webComponent. It will run the folder name through the
     * folder name helper to translate system or non-custom folders
     * 
     * @param webObjectInfo The object info to retrieve the name from
     * @param webComponent The web component that provides a localization
     *            context to get system folder names from
     * @return the name
     */
    public static String getDisplayName(WebObjectInfo webObjectInfo, WebComponent webComponent) {
        String displayName = webObjectInfo.getDisplayName();
        // For folders the folder name helper's result replaces the object's display name entirely,
        // so the getDisplayName value is not used for them.
        if (webObjectInfo.getType() == 8) {
            WebFolder folder = (WebFolder) webObjectInfo;
            displayName = FolderNameHelper.getFolderName(folder, webComponent);
        }
        return displayName;
    }

    /**
     * Get the report view mode
     * @param webObjectInfo The report object info
     * @param webComponent The web component used to check feature availability
     * @return the view mode
     */
    static int getReportViewMode(WebObjectInfo webObjectInfo, WebComponent webComponent) {
        int viewMode;
        // Subtype 769 gives mode 3 only when the "graph-show-grid-graph" feature is available,
        // otherwise 2; subtype 774 always gives 3, and every other subtype gives 1.
        if (webObjectInfo.getSubType() == 769) {// Reports with a Grid settings
            // determine if the grid and graph view is available
            if (webComponent.isFeatureAvailable("graph-show-grid-graph")) {
                viewMode = 3;
            } else {
                viewMode = 2;
            }
        } else if (webObjectInfo.getSubType() == 774) {
            viewMode = 3;
        } else {
            viewMode = 1;
        }
        return viewMode;
    }
}
